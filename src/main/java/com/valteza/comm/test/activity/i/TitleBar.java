package com.valteza.comm.test.activity.i;

import android.view.View;

/**
 * The activity's title bar, handed out by getSystemService("titlebar_service").
 */
public interface TitleBar {

	void setTitle(CharSequence title);

	/** Appends a view to the right-hand menu area. */
	void addRightMenu(View view);

	void removeRightMenu(View view);

	TitleBarView getTitleBarView();

	interface TitleBarView {
		/** The title bar root, or null when the layout has none. */
		View getView();
	}
}
