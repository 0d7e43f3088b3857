/*
 * Builds a two-tab TabHost from the mycourse layout, pairing each tab tag with a content view id
 * by position. Each indicator is inflated from top_tab_indicator with the tab's title, and tab
 * changes are listened to without any action.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.valteza.xmuedu.R;

public class MyCourseFragment extends Fragment implements TabHost.OnTabChangeListener{

	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mycourse, container, false);
		
		mTabHost = view.findViewById(android.R.id.tabhost);
		// setup() must run before addTab when the TabHost is found with findViewById rather than
		// hosted by a TabActivity.
		mTabHost.setup();
		
		String[] tabTags = new String[]{
				getString(R.string.courseware_play_recored),
				getString(R.string.download_history),
		};
		
		int[] contentIds = new int[]{
				R.id.book_history,
				R.id.my_collect,
		};
		// j advances together with i, so contentIds must be at least as long as tabTags, or the
		// loop throws ArrayIndexOutOfBoundsException.
		int j = 0;
		for (int i = 0, size = tabTags.length; i < size; i++) {
			mTabHost.addTab(mTabHost
					.newTabSpec(tabTags[i])
					.setIndicator(
							getIndicatorView(inflater, tabTags[i],//设置tab的名称
									R.layout.top_tab_indicator))
					.setContent(contentIds[j++]));
		}

		mTabHost.setOnTabChangedListener(this);
		return view;
	}
	
	private View getIndicatorView(LayoutInflater inflater, String title,
			int resId) {
		View v = inflater.inflate(resId, null);
		TextView tv = v.findViewById(R.id.tv_title);
		tv.setText(title);
		return v;
	}

	@Override
	public void onTabChanged(String tabId) {
		
	}
	
}
