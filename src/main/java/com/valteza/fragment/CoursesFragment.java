/*
 * Shows the course list in a pull-to-refresh list that loads page by page from the course service
 * on a background thread. onCreate starts the first load before any view exists, so the result is
 * kept in courseListResult and drawn by updateView once onActivityCreated installs the list.
 * Pulling down calls refresh, which replaces the stored result and resets page to 1. Pulling up
 * calls more, which appends the next page into the same result. Tapping a row opens the course
 * detail screen through ContainerActivity.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.CourseListAdapter;
import com.valteza.api.bean.course.CourseListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 课程列表
 * 
 */
public class CoursesFragment extends ProgressFragment implements
		MainFragment.CallBack,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private AbstractCourseService courseService;
	private PullToRefreshListView pullToRefreshListView;
	private CourseListAdapter myAdapter;
	/**
	 * Number of the last page merged into courseListResult. more() requests page + 1 and advances
	 * this only when that page loads with resultCode 0.
	 */
	private int page = 1;
	/**
	 * Set true once the list is installed in onActivityCreated and false again in onDestroyView.
	 * updateView returns early while it is false, so async results that arrive without a view are
	 * stored and drawn once onActivityCreated sets it again.
	 */
	private boolean createView = false;
	/**
	 * Current list result. refresh replaces it whole and more extends it in place; it is null
	 * until the first load returns, or when a load returns null.
	 */
	private CourseListResult courseListResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseService = AbstractCourseService.newInstance(getActivity());
		myAdapter = new CourseListAdapter(getActivity());
		refresh();// 第一次初始化数据
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_courselist, container, false);
		// 获取listView
		ListView listView = this.pullToRefreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		listView.setOnItemClickListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);
		// The list inflated here is not returned; it is handed to setContentView in
		// onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setContentView(pullToRefreshListView);
		this.createView = true;
		if (this.courseListResult != null)
			updateView();
	}

	private void updateView() {
		if (!this.createView)
			return;
		// Runs before any branch, so the pull indicator from refresh or more stops whether or not
		// the load worked.
		pullToRefreshListView.onRefreshComplete();
		if (this.hasData()) {
			List<CourseListResult.Course> data = courseListResult.getData();
			if (data != null && data.size() > 0) {
				this.setContentView(pullToRefreshListView);
				myAdapter.setCourseListResult(courseListResult);
				myAdapter.notifyDataSetChanged();
				// Pull-up is enabled only while hasMore holds. Example: pages of 10, 10 and 5 with
				// dataCount 25 give pageCount 10, 20, then 25, so the mode is BOTH, BOTH, then
				// PULL_FROM_START.
				if (hasMore()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					pullToRefreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				// A successful load with no courses swaps the list for a notice, which is why the
				// branch above calls setContentView again to bring the list back.
				View view = HelpTools.getContentIsNullView(getActivity(), "暂无课程");
				this.setContentView(view);
			}
			this.setContentEmpty(false);
			this.setContentShown(true);
		} else {
			// Reached for both a null result and a non-zero resultCode.
			this.setContentEmpty(true);
			this.setNetworkError(true);
		}
	}

	private boolean hasData() {
		return this.courseListResult != null
				&& this.courseListResult.resultCode == 0;
	}

	private boolean hasMore() {
		// more() sums pageCount over every merged page, so this compares that running sum with
		// dataCount.
		return this.courseListResult != null && this.courseListResult.dataCount > this.courseListResult.pageCount;
	}

	@Override
	public void refresh() {
		// The loading state is shown only when the view exists and nothing usable is displayed. If
		// data is already shown, a pull-down keeps the old list visible while reloading.
		if (this.createView && !hasData()) {
			this.setContentEmpty(true);
			this.setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<CourseListResult>() {

					@Override
					public CourseListResult call() throws Exception {
						// Always asks for page 1, so whatever more had appended is dropped when
						// the result is replaced.
						return courseService.getCourseListResult(1, -1);
					}

				}, new AsyncHelper.UIRunnable<CourseListResult>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void run(CourseListResult t) {
						// Stored even when t is null or failed, so a failed reload shows the
						// network error rather than the old list.
						courseListResult = t;
						page = 1;
						updateView();
					}
				});
	}
	
	private void more(){
		AsyncHelper.getInstance().async(new Callable<CourseListResult>() {

			@Override
			public CourseListResult call() throws Exception {
				return courseService.getCourseListResult(page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<CourseListResult>() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void run(CourseListResult t) {
				// A failed page leaves the stored result and page untouched, and updateView still
				// runs to end the pull-up animation.
				if (t != null && t.resultCode == 0) {
					page += 1;
					// Items are appended to the existing list object, page counts are summed, and
					// dataCount takes the newest total for hasMore.
					courseListResult.getData().addAll(t.getData());
					courseListResult.pageCount += t.pageCount;
					courseListResult.dataCount = t.dataCount;
				}
				updateView();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		int delta = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
		// ListView positions include header views. Subtracting their count gives the adapter
		// index, and anything at or before the headers is clamped to 0. Example: with one header,
		// position 3 maps to item 2 and position 1 maps to item 0.
		if((position-delta) > 0) {
			position -= delta;
		} else {
			position = 0;
		}
		CourseListResult.Course course = myAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("title", course.name);
		intent.putExtra("courseId", course.id);
		// The detail fragment class is passed by name, alongside the title and course id extras.
		intent.putExtra("className", CourseDetailFragment.class.getName());
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		more();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.createView = false;
	}

	@Override
	public void createMenu(TitleBar titleBar) {
		titleBar.setTitle(getString(R.string.app_title));
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
		
	}
	
}
