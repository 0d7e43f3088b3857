/*
 * Adds pull-to-refresh to a list with sticky section headers by letting PullToRefreshBase wrap a
 * StickyListHeadersListView and answering its readiness checks from the plain ListView inside it.
 * A pull from the top is allowed only when the first item sits fully below the top padding, and a
 * pull from the bottom only when the last item ends above the bottom padding.
 */
package com.valteza.comm.test.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Pull-to-refresh around a StickyListHeadersListView. Readiness is checked on the wrapped
 * ListView: first item fully visible for pull-start, last item fully visible for pull-end.
 */
public class PullToRefreshStickyListHeadersListView extends PullToRefreshBase<StickyListHeadersListView> {

	public PullToRefreshStickyListHeadersListView(Context context) {
		super(context);
	}

	public PullToRefreshStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
		StickyListHeadersListView lv = new StickyListHeadersListView(context, attrs);
		// The XML id stays on this view, as PullToRefreshListView does.
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView().getWrappedList();
		ListAdapter adapter = list.getAdapter();
		// An empty or missing adapter allows pulling in both directions, since there is nothing to
		// scroll.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (list.getFirstVisiblePosition() == 0) {
			View first = list.getChildAt(0);
			return first != null && first.getTop() >= list.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView().getWrappedList();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastItemPosition = list.getCount() - 1;
		int lastVisiblePosition = list.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition) {
			// getChildAt takes an index among the visible children, so the adapter position is
			// offset by the first visible one; with positions 10 to 14 visible, the last item is
			// child 4.
			View last = list.getChildAt(lastVisiblePosition - list.getFirstVisiblePosition());
			return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		return false;
	}
}
