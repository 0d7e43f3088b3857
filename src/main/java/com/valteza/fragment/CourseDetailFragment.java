/*
 * Builds a two-tab course detail page on a TabHost: a course introduction tab and a comment list
 * tab, each showing a child view already present in the inflated layout. Each tab's indicator is
 * inflated from the same gray-line indicator layout, with the tab label as its text. Tab changes
 * are delivered to this fragment, whose handler does nothing.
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

public class CourseDetailFragment extends Fragment implements TabHost.OnTabChangeListener {

	public final static String COURSEID = "courseId";

	private View contentView;
	private String[] tags;
	TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater
				.inflate(R.layout.fragment_course_detail, container, false);
		mTabHost = contentView.findViewById(R.id.tabhost);
		// setup() must run before any tab is added, since a TabHost found by id is not yet
		// initialised.
		mTabHost.setup();
		// tags and ContentIds are parallel arrays: entry i names a tab and points to its content
		// view, so both must keep the same length and order.
		tags = new String[] { getString(R.string.course_introduce),
				getString(R.string.comment_list) };
		int[] ContentIds = { R.id.course_introduce, R.id.comment_list };
		for (int i = 0; i < tags.length; i++) {
			mTabHost.addTab(mTabHost
					.newTabSpec(tags[i])
					.setIndicator(
							getIndicatorView(inflater, tags[i],
									R.layout.tab_indicator_gray_line))
					.setContent(ContentIds[i]));
		}
		mTabHost.setOnTabChangedListener(this);
		return contentView;
	}

	private View getIndicatorView(LayoutInflater inflater, String tag,
			int layoutId) {
		View v = inflater.inflate(layoutId, null);
		TextView tv = v.findViewById(R.id.tv_title);
		tv.setText(tag);
		return v;
	}

	@Override
	public void onTabChanged(String tabId) {

	}
}
