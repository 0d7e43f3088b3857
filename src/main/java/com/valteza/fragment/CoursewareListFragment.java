/*
 * Lists a course's coursewares in a pull-to-refresh list, lets each one be downloaded, and plays
 * it once the download is complete. Pages load on a background thread into coursewareListResult:
 * refresh replaces it and more appends the next page. Download state comes from the course service
 * as sync task info keyed by the adapter's item ids. It is fetched again on every updateView and
 * whenever the download observer registered in onCreate fires, and that observer is removed in
 * onDestroy. The adapter subclass turns row actions into either a download to a path built from
 * the courseware name or playback of the downloaded file.
 */
package com.valteza.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.ValtezaConfig;
import com.valteza.adapter.CoursewaresAdapter;
import com.valteza.api.bean.course.CoursewareListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

public class CoursewareListFragment extends ProgressFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private AbstractCourseService courseService;
	private PullToRefreshListView pullToRefreshListView;
	private CoursewaresAdapter myAdapter;
	/**
	 * Number of the last page merged; it advances only when more() succeeds.
	 */
	private int page = 1;
	private boolean createView = false;
	private CoursewareListResult coursewareListResult;

	/**
	 * Obtained from the activity under the synctask_service name. Its observer registration in
	 * onCreate is paired with the unregistration in onDestroy.
	 */
	private SyncTaskHelper syncTaskHelper;
	/**
	 * On each change it re-reads sync task info for the current item ids, and redraws only while
	 * the fragment is added, since the callback can arrive after it has been detached.
	 */
	private DataSetObserver downloadObserver;

	private int getCourseId() {
		return getActivity().getIntent().getIntExtra("courseId", -1);
	}

	/**
	 * Replaces forward and back slashes with underscores so the name stays a single path segment.
	 * Example: Unit 1/Intro becomes Unit 1_Intro. A null name is returned as null.
	 */
	private static String toFileName(String name) {
		if (name == null)
			return null;
		return name.replace('/', '_').replace('\\', '_');
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService(
				"synctask_service");
		courseService = AbstractCourseService.newInstance(getActivity());
		downloadObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// 局部刷新
				myAdapter
						.setSyncTaskInfos(courseService
								.getSyncTaskInfo(myAdapter
										.getItemIds()));
				if(isAdded())
					myAdapter.notifyDataSetChanged();
			}
		};
		syncTaskHelper.registerDownloadObserver(downloadObserver);
		myAdapter = new CoursewaresAdapter(getActivity()) {
			@Override
			public void startActivity(SyncTaskInfo syncTaskInfo, int position) {
				// position indexes coursewareListResult's data list, which is the same result the
				// adapter was given in updateView.
				CoursewareListResult.Courseware data = coursewareListResult
						.getData().get(position);
				HelpTools
						.playVideo(
								getActivity(),
								data.name,
								courseService.getResParamBean(syncTaskInfo)
										.getDestPath(), data.id);
			}

			@Override
			public void download(int position) {
				CoursewareListResult.Courseware data = coursewareListResult
						.getData().get(position);
				// The destination is the configured download folder joined directly, with no
				// separator added, to the sanitized name, a dot and the video suffix string.
				// Example: a name of A/B gives folder + A_B + . + suffix.
				String destPath = ValtezaConfig.getInstance()
						.getCoursewareDownloadPath()
						+ toFileName(data.name)
						+ "."
						+ getString(R.string.VideoSuffix);
				courseService.download(data.id,
						1,
						data.url, destPath, data.name);
			}
		};
		refresh();// 第一次初始化数据
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_courselist, container,
				false);
		// 获取listView
		ListView listView = this.pullToRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setContentView(pullToRefreshListView);
		this.createView = true;
		if (this.coursewareListResult != null)
			updateView();
	}

	private void updateView() {
		if (!this.createView)
			return;
		if (this.hasData()) {
			List<CoursewareListResult.Courseware> data = coursewareListResult
					.getData();
			// resultCode is already 0 by hasData, so this branch only checks for a non-empty list.
			if (coursewareListResult.resultCode == 0 && data != null
					&& data.size() > 0) {
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setCoursewareListResult(coursewareListResult);
				// Download state is looked up for the ids now in the adapter, so this must come
				// after setCoursewareListResult.
				SparseArray<SyncTaskInfo> syncTaskInfos = courseService
						.getSyncTaskInfo(myAdapter
								.getItemIds());
				myAdapter.setSyncTaskInfos(syncTaskInfos);
				myAdapter.notifyDataSetChanged();
				if (hasMore()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					pullToRefreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}else {
				// A successful but empty load swaps the list for a notice.
				View view = HelpTools.getContentIsNullView(
						getActivity(), "暂无课件");
				this.setContentView(view);
			}
			this.setContentEmpty(false);
			this.setContentShown(true);
		} else {
			this.setContentEmpty(true);
			this.setNetworkError(true);
		}
	}

	private boolean hasData() {
		return this.coursewareListResult != null
				&& this.coursewareListResult.resultCode == 0;
	}

	private boolean hasMore() {
		return this.coursewareListResult != null
				&& this.coursewareListResult.dataCount > this.coursewareListResult.pageCount;
	}

	@Override
	public void refresh() {
		// The loading state is shown only when the view exists and nothing usable is displayed.
		if (this.createView && !hasData()) {
			this.setContentEmpty(true);
			this.setContentShown(false);
		}
		AsyncHelper.getInstance()
				.async(new Callable<CoursewareListResult>() {

					@Override
					public CoursewareListResult call() throws Exception {
						return courseService.getCoursewareListResult(
								getCourseId(), 1,
								-1);
					}

				}, new AsyncHelper.UIRunnable<CoursewareListResult>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void run(CoursewareListResult t) {
						// Stored even when null or failed, which sends updateView into the network
						// error state.
						coursewareListResult = t;
						page = 1;
						updateView();
					}
				});
	}
	
	private void more(){
		AsyncHelper.getInstance().async(new Callable<CoursewareListResult>() {

			@Override
			public CoursewareListResult call() throws Exception {
				return courseService.getCoursewareListResult(getCourseId(), page+1, -1);
			}
		}, new AsyncHelper.UIRunnable<CoursewareListResult>() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void run(CoursewareListResult t) {
				// A failed page leaves the stored list and page alone, and updateView still runs.
				if (t != null && t.resultCode == 0) {
					page += 1;
					coursewareListResult.getData().addAll(t.getData());
					coursewareListResult.pageCount += t.pageCount;
					// Counts are summed and dataCount replaced, so hasMore turns pull-up off once
					// the sum reaches the total. Example: pages of 20 and 7 with dataCount 27
					// leave pageCount 27.
					coursewareListResult.dataCount = t.dataCount;
				}
				updateView();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		int delta = pullToRefreshListView.getRefreshableView()
				.getHeaderViewsCount();
		// Subtracts the list's header views to get the adapter index, and clamps anything at or
		// before the headers to 0. Example: with one header, position 2 maps to item 1.
		if ((position - delta) > 0) {
			position -= delta;
		} else {
			position = 0;
		}
		SyncTaskInfo syncTaskInfo = myAdapter.getSyncTaskInfo(position);
		// 任务不存在或仍未完成，忽略
		if (syncTaskInfo == null || syncTaskInfo.progress < 100)
			return;
		else
			myAdapter.startActivity(syncTaskInfo, position);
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
	public void onDestroy() {
		// Unregisters before super.onDestroy, so the observer stops calling into this fragment's
		// adapter once the fragment is destroyed.
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}
}
