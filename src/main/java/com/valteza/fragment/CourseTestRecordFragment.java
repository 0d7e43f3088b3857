/*
 * Hosts two tabs, exam records and wrong-answer records, in a TabHost whose contents are views
 * already in the layout. It moves the shared title bar's menu from one tab's fragment to the next.
 * Fragments are looked up by tag, so each must be added under the same string as its tab's title.
 * A fragment that is absent or is not a MenuCallBack is skipped.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.tools.MenuCallBack;
import com.valteza.xmuedu.R;

/** 答题记录fragment */
public class CourseTestRecordFragment extends android.support.v4.app.Fragment
		implements OnTabChangeListener {

	private TabHost mTabHost;
	private TitleBar titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the hosting activity to return a TitleBar for this service name.
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_test_record, container,false);

		mTabHost = view.findViewById(android.R.id.tabhost);
		// setup must run before addTab when the TabHost is found by id rather than through a
		// TabActivity.
		mTabHost.setup();

		String[] titles = new String[] { getString(R.string.exam_record),
				getString(R.string.exam_error_record) };
		int[] contentIds = new int[] { R.id.exam_record,
				R.id.exam_error_record };
		final int count = titles.length;
		for (int i = 0; i < count; i++) {
			mTabHost.addTab(mTabHost
					.newTabSpec(titles[i])
					.setIndicator(
							getIndicatorView(inflater, titles[i],
									R.layout.top_tab_indicator))
					.setContent(contentIds[i]));
		}
		mTabHost.setOnTabChangedListener(this);

		// The starting tab is recorded so that the first onTabChanged knows whose menu to remove.
		mLastTabId =mTabHost.getCurrentTabTag();
		// 让当前标签对应的fragment创建菜单
		Fragment fragment = getActivity().getSupportFragmentManager()
				.findFragmentByTag(mLastTabId);
		if (fragment instanceof MenuCallBack) {
			((MenuCallBack) fragment).createMenu(titleBar);
		}

		return view;
	}

	private View getIndicatorView(LayoutInflater inflater, String title,
			int layoutId) {
		View v = inflater.inflate(layoutId, null);
		TextView tv = v.findViewById(R.id.tv_title);
		tv.setText(title);
		return v;
	}

	private String mLastTabId;

	@Override
	public void onTabChanged(String tabId) {
		// Removes the menu of the tab being left, then builds the menu for tabId, and stores tabId
		// for the next change.
		Fragment fragment = getActivity().getSupportFragmentManager()
				.findFragmentByTag(mLastTabId);
		if (fragment instanceof MenuCallBack) {
			((MenuCallBack) fragment).destroyMenu(titleBar);
		}

		fragment = getActivity().getSupportFragmentManager().findFragmentByTag(
				tabId);
		if (fragment instanceof MenuCallBack) {
			((MenuCallBack) fragment).createMenu(titleBar);
		}
		mLastTabId = tabId;
	}
}
