/*
 * Shows the user's past exam records as an expandable list of courses and their records, loaded
 * from AbstractCourseTestService on a background thread through AsyncHelper. refresh loads page 1
 * and replaces the stored result, while more asks for the next page and appends it. Both finish in
 * updateView on the UI callback. Pulling down calls refresh and pulling up calls more, and
 * updateView turns pull-up on only while hasMore holds. Tapping a record opens
 * CourseTestResultFragment inside a ContainerActivity.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ExamRecordAdapter;
import com.valteza.api.bean.exam.ExamRecordListResult;
import com.valteza.api.bean.exam.ExamRecordListResult.Course;
import com.valteza.api.bean.exam.ExamRecordListResult.ExamRecord;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.net.AsyncHelper.UIRunnable;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseTestService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/** 考试记录 */
public class CourseTestHistory extends ProgressFragment implements
		OnRefreshListener2<ExpandableListView>, OnChildClickListener {

	private AbstractCourseTestService courseTestService;
	private PullToRefreshExpandableListView pullToRefreshListView;
	private ExamRecordAdapter myAdapter;
	private View contentView;
	/**
	 * True only between onActivityCreated and onDestroyView. While it is false, updateView returns
	 * at once, so a result that arrives then is stored, and drawn in onActivityCreated.
	 */
	private boolean createView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The service and adapter are made before refresh, because the background call uses the
		// service and updateView fills the adapter.
		courseTestService = AbstractCourseTestService
				.newInstance(getActivity());
		myAdapter = new ExamRecordAdapter(getActivity());

		// The first load starts here, before any view exists, so the request runs while the layout
		// is being built.
		refresh();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.exam_expandablelist,
				container, false);
		pullToRefreshListView = contentView
				.findViewById(R.id.listView);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		pullToRefreshListView.getRefreshableView().setAdapter(myAdapter);
		pullToRefreshListView.getRefreshableView().setOnChildClickListener(this);
		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ExpandableListView.CHOICE_MODE_NONE);
		// The inflated list is not returned; the superclass view is. setContentView in
		// onActivityCreated puts contentView into it, so the list must be fully set up before
		// then.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		createView = true;
		if (examRecordListResult != null) {
			updateView();
		}
	}

	private ExamRecordListResult examRecordListResult;

	private void clearData() {
		examRecordListResult = null;
	}

	private boolean hasData() {
		return examRecordListResult != null;
	}

	/**
	 * Compares the total with the records loaded so far. With dataCount 25 and a first page of
	 * pageCount 10, 10 < 25, so pull-up is offered. After further pages adding 10 and 5, pageCount
	 * reaches 25 and pull-up is turned off.
	 */
	private boolean hasMore() {
		return examRecordListResult != null
				&& examRecordListResult.dataCount > examRecordListResult.pageCount;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The loading state is shown only when the view exists and nothing has been loaded yet, so
		// a pull-down over an existing list keeps the list visible.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<ExamRecordListResult>() {

					@Override
					public ExamRecordListResult call() throws Exception {
						return courseTestService.getExamRecord(1, -1);
					}
				},
				new UIRunnable<ExamRecordListResult>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void run(ExamRecordListResult t) {
						// A null or failed reply leaves the previous result in place. updateView
						// then redraws that result, or shows the network error if there was none.
						if (t != null && t.resultCode == 0) {
							// Paging is reset so that a later more asks for page 2.
							page = 1;
							examRecordListResult = t;
						}
						updateView();
					}

				});
	}

	int page = 1;

	public void more() {
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}

		AsyncHelper.getInstance().async(new Callable<ExamRecordListResult>() {

			@Override
			public ExamRecordListResult call() throws Exception {
				// Asks for page + 1, but page is raised only on success, so a failed pull-up
				// retries the same page.
				return courseTestService.getExamRecord(page + 1, -1);
			}
		}, new UIRunnable<ExamRecordListResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ExamRecordListResult t) {
				if (t != null && t.resultCode == 0) {
					page++;

					// Appends to the first page's result, so examRecordListResult must already be set.
					// Pull-up is enabled only in Mode.BOTH, which is set only when hasMore, and
					// hasMore needs data.
					examRecordListResult.getData().addAll(t.getData());
					examRecordListResult.pageCount += t.pageCount;
					// dataCount takes the newest total while pageCount grows with each appended
					// page, which keeps hasMore in step with what has been loaded.
					examRecordListResult.dataCount = t.dataCount;
				}
				updateView();
			}

		});
	}

	private void updateView() {
		if (!createView) {
			return;
		}
		if (hasData()) {
			// A successful reply with no records replaces the list with the layout_null view,
			// which carries a no-history message.
			if (examRecordListResult.getData() != null && examRecordListResult.getData().size()>0) {
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setExamRecordListResult(examRecordListResult);
				myAdapter.notifyDataSetChanged();
				// 上拉加载更多
				if (hasMore()) {
					pullToRefreshListView.setMode(Mode.BOTH);
				} else {
					pullToRefreshListView.setMode(Mode.PULL_FROM_START);
				}
			}else{
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_null, null);
				((TextView) view.findViewById(R.id.tv_null_content)).setText(R.string.you_have_no_any_exam_history);
				setContentView(view);
			}
			setContentEmpty(false);
			setContentShown(true);
		} else {
			// With no result the list is cleared and only pull-down is left, so the user can retry
			// from the network error view.
			myAdapter.setExamRecordListResult(null);
			myAdapter.notifyDataSetChanged();
			// 下拉刷新
			pullToRefreshListView.setMode(Mode.PULL_FROM_START);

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
	public void onPullDownToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		more();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Course course = myAdapter.getGroup(groupPosition);
		ExamRecord item = myAdapter.getChild(groupPosition, childPosition);

		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className",
				CourseTestResultFragment.class.getName());
		// The record id goes in the counter slot, which CourseTestResultFragment later passes to
		// getExamRecord.
		intent.putExtra(
				"bundleExtra1",
				CourseTestResultFragment.getBundle(course.courseId,
						item.appScopeId, item.paperId, item.recordId));
		startActivity(intent);

		// Returning true marks the click as handled.
		return true;
	}
}
