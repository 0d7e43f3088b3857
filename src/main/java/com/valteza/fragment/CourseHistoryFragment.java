/*
 * Shows the user's downloaded courseware, grouped by course, in a pull-to-refresh expandable list.
 * The first page loads in the background from onCreate. Pulling down reloads page 1, and pulling
 * up appends the next page. A download observer registered on the activity's sync-task service
 * refreshes per-item task state while the fragment lives. Tapping a finished item plays its file,
 * and a confirm dialog restarts downloads for every courseware in one course. Results that arrive
 * before the view exists are held in downHistoryListResult and drawn in onActivityCreated.
 */
package com.valteza.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valteza.ValtezaConfig;
import com.valteza.adapter.CoursewareHistoryAdapter;
import com.valteza.api.bean.course.DownHistoryListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.tools.MyDialog;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 已下载章节
 * 
 */
public class CourseHistoryFragment extends ProgressFragment implements
		ExpandableListView.OnChildClickListener,
		PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

	private CoursewareHistoryAdapter myAdapter;
	private SyncTaskHelper syncTaskHelper;
	private AbstractCourseService courseService;
	private TitleBar titleBar;
	/**
	 * Last page merged into the list; refresh resets it to 1, and more() raises it only after a
	 * successful fetch, so a failed page is requested again on the next pull-up.
	 */
	private int page = 1;
	private View contentView;
	private PullToRefreshExpandableListView pullToRefreshListView;
	private DownHistoryListResult downHistoryListResult;
	private boolean createView = false;
	/**
	 * Group chosen in downloadAllTip and read by downloadAll when the dialog is confirmed; it
	 * stays -1 until a tip has been shown.
	 */
	private int groupPosition = -1;
	private MyDialog downloadAllDialog;
	private MyDialog.DialogBean dialogBean;
	private DataSetObserver downloadObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the hosting activity to return a SyncTaskHelper for this service name;
		// the observer registration below depends on it.
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService(
				"synctask_service");
		courseService = AbstractCourseService.newInstance(getActivity());
		dialogBean = new MyDialog.DialogBean();
		// The positive button runs downloadAll on the group that downloadAllTip stored just before
		// showing the dialog.
		downloadAllDialog = new MyDialog(getActivity(), getActivity()
				.getWindow()) {
			@Override
			public void ClickPositiveButton() {
				downloadAll();
			}
		};

		// Adapter callbacks receive group and child positions that index downHistoryListResult's
		// groups and each group's coursewareVos, so the adapter and this result must hold the same
		// data.
		myAdapter = new CoursewareHistoryAdapter(getActivity(), true) {
			@Override
			public void startActivity(SyncTaskInfo syncTaskInfo,
					int groupPosition, int childPosition) {
				DownHistoryListResult.DownHistory.CoursewareVos courseware = downHistoryListResult
						.getData().get(groupPosition).coursewareVos
						.get(childPosition);

				// Plays the file from the existing sync task's destination path rather than a path
				// rebuilt from the name.
				String videoFullPath = courseService.getResParamBean(
						syncTaskInfo).getDestPath();

				HelpTools.playVideo(getActivity(), courseware.name,
						videoFullPath, courseware.id);
			}

			@Override
			public void download(int groupPosition, int childPosition) {
				DownHistoryListResult.DownHistory.CoursewareVos courseware = downHistoryListResult
						.getData().get(groupPosition).coursewareVos
						.get(childPosition);

				String destPath = CourseHistoryFragment.this
						.buildDestPath(courseware.name);
				courseService.download(courseware.id, 1,
						courseware.url, destPath, courseware.name);
			}

			@Override
			public void setTitleDeleteState(String state) {
				if (titleBar != null) {
					titleBar.setTitle(state);
				}
			}

			@Override
			public void downloadAllTip(int groupPosition) {
				CourseHistoryFragment.this.groupPosition = groupPosition;
				dialogBean.title = "下载提示";
				dialogBean.content = "确定下载本课程下的所有课件吗？";
				dialogBean.positive = "确定";
				dialogBean.negative = "取消";
				downloadAllDialog.show(dialogBean, getView());
			}
		};

		// Fires on any download change and reloads task infos for every item id in the adapter, so
		// progress stays current; the redraw is skipped while the fragment is not added.
		downloadObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				myAdapter
						.setSyncTaskInfos(courseService
								.getSyncTaskInfo(myAdapter.getItemIds()));
				if (isAdded()) {
					myAdapter.notifyDataSetChanged();
				}
			}
		};
		// Registered in onCreate and unregistered in onDestroy, so it spans view teardown and
		// recreation.
		syncTaskHelper.registerDownloadObserver(downloadObserver);
		// Starts loading before onCreateView; the createView flag keeps updateView from touching
		// views that do not exist yet.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.exam_expandablelist, container,
				false);
		pullToRefreshListView = contentView
				.findViewById(R.id.listView);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.getRefreshableView().setAdapter(myAdapter);
		pullToRefreshListView.getRefreshableView().setOnChildClickListener(
				this);

		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ExpandableListView.CHOICE_MODE_NONE);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		// Gates updateView: results that arrive before this point or after onDestroyView are
		// stored, and drawn here once the view exists again.
		createView = true;
		if (downHistoryListResult != null)
			updateView();
	}

	private boolean hasData() {
		return (downHistoryListResult != null && downHistoryListResult.resultCode == 0);
	}

	private boolean hasMore() {
		// more() adds each page's pageCount into this field, so it grows with the loaded pages and
		// is compared with the total dataCount: with dataCount 25 and pages of 10, the sums 10 and
		// 20 give true, and 30 gives false.
		return (downHistoryListResult != null && downHistoryListResult.dataCount > downHistoryListResult.pageCount);
	}

	@Override
	public void refresh() {
		super.refresh();
		// The spinner is shown only when nothing valid is on screen; otherwise the current list
		// stays visible while it reloads.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<DownHistoryListResult>() {
			@Override
			public DownHistoryListResult call() throws Exception {
				return courseService.getHistoryList(1, -1);
			}
		}, new AsyncHelper.UIRunnable<DownHistoryListResult>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(DownHistoryListResult t) {
				// The whole result is replaced, even by null or a failed result, and updateView
				// then shows the network-error state.
				page = 1;
				downHistoryListResult = t;
				updateView();
			}
		});
	}

	private void more() {
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<DownHistoryListResult>() {
			@Override
			public DownHistoryListResult call() throws Exception {
				return courseService.getHistoryList(page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<DownHistoryListResult>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(DownHistoryListResult t) {
				// On failure the merged list and page stay as they were. Pull-up is enabled only
				// after hasMore succeeded on loaded data, so downHistoryListResult is non-null
				// here.
				if (t != null && t.resultCode == 0) {
					page++;
					downHistoryListResult.getData().addAll(t.getData());
					// The summed pageCount feeds hasMore, while dataCount takes the latest total
					// from the server.
					downHistoryListResult.pageCount += t.pageCount;
					downHistoryListResult.dataCount = t.dataCount;
				}
				updateView();
			}
		});
	}

	private void updateView() {
		if (!createView)
			return;
		if (hasData()) {
			if (downHistoryListResult.getData() != null
					&& downHistoryListResult.getData().size() > 0) {
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setDownHistoryListResult(downHistoryListResult);
				myAdapter.setSyncTaskInfos(courseService
						.getSyncTaskInfo(myAdapter.getItemIds()));
				myAdapter.notifyDataSetChanged();
				// Pull-up, which triggers more(), is enabled only while dataCount exceeds the
				// loaded count.
				if (hasMore()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				// An empty successful list swaps in a placeholder view instead of the list.
				View view = HelpTools.getContentIsNullView(getActivity(),
						"暂无下载历史");
				setContentView(view);
			}
			setContentEmpty(false);
			setContentShown(true);
		} else {
			setContentEmpty(true);
			setNetworkError(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onDestroy() {
		syncTaskHelper.unregisterDownloadObserver(downloadObserver);
		super.onDestroy();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		SyncTaskInfo syncTaskInfo = myAdapter.getSyncTaskInfo(groupPosition,
				childPosition);
		// only open fully downloaded items
		if (syncTaskInfo != null
				&& syncTaskInfo.progress >= 100) {
			myAdapter.startActivity(syncTaskInfo, groupPosition, childPosition);
		}
		return true;
	}

	/**
	 * For each courseware in the stored group, any existing task is stopped and deleted before a
	 * new download to the same path starts, so each file is fetched again.
	 */
	private void downloadAll() {
		if (downHistoryListResult != null) {
			List<DownHistoryListResult.DownHistory.CoursewareVos> cws = downHistoryListResult.getData()
					.get(groupPosition).coursewareVos;
			for (DownHistoryListResult.DownHistory.CoursewareVos courseware : cws) {
				SyncTaskInfo syncTaskInfo = courseService
						.getSyncTaskInfo(courseware.id).get(courseware.id);
				if (syncTaskInfo != null) {
					syncTaskHelper.stopTask(syncTaskInfo);
					syncTaskHelper.deleteTask(syncTaskInfo);
				}
				String destPath = buildDestPath(courseware.name);
				courseService.download(courseware.id, 1,
						courseware.url, destPath, courseware.name);
			}
		}
	}

	/**
	 * Slashes and backslashes become underscores so a name cannot add folder levels: "Unit
	 * 1/Intro" gives "Unit 1_Intro" plus the video suffix. A null name gives the literal text
	 * "null".
	 */
	private String buildDestPath(String name) {
		String fileName = name == null ? null : name.replace('/', '_')
				.replace('\\', '_');
		return ValtezaConfig.getInstance().getCoursewareDownloadPath()
				+ fileName + "." + getString(R.string.VideoSuffix);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		more();
	}

}
