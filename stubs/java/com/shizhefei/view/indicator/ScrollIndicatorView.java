// Stand-in for the indicator library (not served by any registry here): only what NewsFragment needs.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontally scrolling row of tabs. A tap selects the tab and tells the OnItemSelectedListener.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
	private final LinearLayout tabs;
	private Adapter adapter;
	private int current = 0;
	private OnItemSelectedListener onItemSelectedListener;
	private OnTransitionListener onTransitionListener;

	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < tabs.getChildCount() ? tabs.getChildAt(i) : null;
			View tab = adapter.getView(i, old, tabs);
			if (tab != old) {
				if (old != null) {
					tabs.removeViewAt(i);
				}
				tabs.addView(tab, i);
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pre = current;
					setCurrentItem(position);
					if (onItemSelectedListener != null) {
						onItemSelectedListener.onItemSelected(v, position, pre);
					}
				}
			});
		}
		while (tabs.getChildCount() > count) {
			tabs.removeViewAt(count);
		}
		setCurrentItem(current < count ? current : 0);
	}

	@Override
	public void setCurrentItem(int position) {
		current = position;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			tab.setSelected(i == position);
			if (onTransitionListener != null) {
				// Each tab here gets a select percent of exactly 1 (the selected tab) or 0 (the
				// others). The library also calls onTransition with fractional percents while a
				// page scrolls, so listeners here never see in-between states.
				onTransitionListener.onTransition(tab, i, i == position ? 1 : 0);
			}
		}
		if (position < tabs.getChildCount()) {
			final View tab = tabs.getChildAt(position);
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public int getCurrentItem() {
		return current;
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public void setOnTransitionListener(OnTransitionListener listener) {
		onTransitionListener = listener;
		setCurrentItem(current);
	}
}
