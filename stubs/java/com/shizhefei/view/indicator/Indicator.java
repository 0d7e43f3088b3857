// Stand-in for the indicator library (not served by any registry here): only what NewsFragment needs.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * A row of tabs built from an adapter, one of them selected.
 */
public interface Indicator {

	/** Rebuilds the tabs from the adapter, keeping the selection when it is still in range. */
	void setAdapter(Adapter adapter);

	void setCurrentItem(int position);

	int getCurrentItem();

	/** Told when the user taps a tab. */
	void setOnItemSelectListener(OnItemSelectedListener listener);

	/** Told for every tab how selected it is whenever the selection changes. */
	void setOnTransitionListener(OnTransitionListener listener);

	interface Adapter {
		int getCount();

		View getView(int position, View convertView, ViewGroup container);
	}

	interface OnItemSelectedListener {
		void onItemSelected(View selectItemView, int select, int preSelect);
	}

	interface OnTransitionListener {
		/** selectPercent is 1 for the selected tab and 0 for the others. */
		void onTransition(View view, int position, float selectPercent);
	}
}
