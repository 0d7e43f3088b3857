/*
 * Adds a title line above the platform media controls. The constructor makes a hidden, white,
 * single-line TextView. setAnchorView moves the controls that the platform built into a vertical
 * column under that title, on a translucent black background. setTitle sets the text and shows the
 * line only when the text is non-empty.
 */
package com.valteza.comm.lowlevel.videoviewcompat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The platform MediaController with a title line above the controls.
 */
public class MediaController extends android.widget.MediaController {
	private final TextView titleView;

	public MediaController(Context context) {
		super(context);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine(true);
		titleView.setPadding(16, 8, 16, 0);
		titleView.setVisibility(View.GONE);
	}

	/** Wraps the controls built by the platform in a column with the title on top. */
	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		View controls = getChildAt(0);
		if (controls == null) {
			return;
		}
		removeView(controls);
		// On a repeated setAnchorView the title is still inside the old column. A view that has a
		// parent cannot be added elsewhere, so it is detached first.
		if (titleView.getParent() != null) {
			((LinearLayout) titleView.getParent()).removeView(titleView);
		}
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		column.setBackgroundColor(0xCC000000);
		column.addView(titleView);
		column.addView(controls, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
