/*
 * Builds the home screen's three bottom tabs and keeps the shared title bar's menu in step with
 * the tab on show. Each tab's label doubles as its TabHost tag. A child fragment that is
 * registered under that same tag and implements CallBack gets createMenu when its tab is shown and
 * destroyMenu when another tab takes over. mLastTabId remembers whose menu is current.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.xmuedu.R;

/**
 * 主页面
 * 
 */
public class MainFragment extends Fragment implements TabHost.OnTabChangeListener {

	private TabHost mTabHost;
	private TitleBar titleBar;
	private String[] tags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is looked up from the activity under this service name and passed
		// unchanged to each tab's CallBack.
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		mTabHost = view.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		tags = new String[] { getString(R.string.study),
				getString(R.string.query), getString(R.string.mine) };

		// Index i of tags, imageIds and contentIds describes one tab, so the three arrays must
		// keep the same length and order.
		int[] imageIds = new int[] { R.drawable.bottom_tab_study,
				R.drawable.bottom_tab_query, R.drawable.bottom_tab_mine };

		int[] contentIds = new int[] { R.id.study, R.id.query, R.id.mine };

		for (int i = 0, length = tags.length; i < length; i++) {
			mTabHost.addTab(mTabHost
					.newTabSpec(tags[i])
					.setIndicator(
							getIndicatorView(inflater, tags[i],
									R.layout.bottom_tab_indicator, imageIds[i]))
					.setContent(contentIds[i]));
		}
		
		mTabHost.setOnTabChangedListener(this);
		mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		// Creates the menu for the tab that is current right after setup. If no child fragment
		// holds that tag yet, the lookup yields null and no menu is made.
		mLastTabId = mTabHost.getCurrentTabTag();
		// 为当前标签的页面创建标题栏菜单
		Fragment f = getChildFragmentManager().findFragmentByTag(mLastTabId);
		if(f instanceof CallBack) {
			((CallBack)f).createMenu(titleBar);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private View getIndicatorView(LayoutInflater inflater, String tag,
			int layoutId, int imageId) {
		View v = inflater.inflate(layoutId, null);
		ImageView iv = v.findViewById(R.id.iv_icon);
		TextView tv = v.findViewById(R.id.tv_title);
		tv.setText(tag);
		iv.setImageResource(imageId);
		return v;
	}
	
	private String mLastTabId;
	
	@Override
	public void onTabChanged(String tabId) {
		// 移除上一个标签页面的菜单
		Fragment f = getChildFragmentManager().findFragmentByTag(mLastTabId);
		// The old tab's menu is removed before the new one is created, so two tabs never add menu
		// items at the same time.
		if(f instanceof CallBack) {
			((CallBack)f).destroyMenu(titleBar);
		}
		
		// 创建新标签页面的菜单
		f = getChildFragmentManager().findFragmentByTag(tabId);
		if(f instanceof CallBack) {
			((CallBack)f).createMenu(titleBar);
		}
		
		mLastTabId = tabId;
	}
	
	/**
	 * Implemented by tab child fragments that add items to the shared title bar when their tab is
	 * shown and take them away when it is left.
	 */
	interface CallBack {
		public void createMenu(TitleBar titleBar);
		public void destroyMenu(TitleBar titleBar);
	}
}
