// Stand-in for the indicator library (not served by any registry here): only what NewsFragment needs.
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

/**
 * Colours a tab's text: the select colour on the selected tab, the unselect colour on the others.
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {
	private int selectColor = Color.BLACK;
	private int unSelectColor = Color.GRAY;

	public OnTransitionTextListener() {
	}

	public OnTransitionTextListener setColorId(Context context, int selectColorRes, int unSelectColorRes) {
		selectColor = ContextCompat.getColor(context, selectColorRes);
		unSelectColor = ContextCompat.getColor(context, unSelectColorRes);
		return this;
	}

	@Override
	public void onTransition(View view, int position, float selectPercent) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(selectPercent >= 0.5f ? selectColor : unSelectColor);
		}
	}
}
