/*
 * Shows the user's wrong course-test answers in an expandable list grouped by course. Pull-down
 * reloads the first page and pull-up appends the next one. Each fetch runs through AsyncHelper,
 * and results are stored in examRecordListResult. updateView draws only while createView is true,
 * which onActivityCreated sets and onDestroyView clears. A result that arrives with no view is
 * therefore kept and drawn later. Tapping a record opens ContainerActivity hosting
 * CourseTestResultFragment for that course and record.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ExamErrorRecordAdapter;
import com.valteza.api.bean.exam.ExamRecordListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseTestService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class MyCourseTestWrongTopicFragment extends ProgressFragment implements
		PullToRefreshBase.OnRefreshListener2<ExpandableListView>, ExpandableListView.OnChildClickListener {

	private PullToRefreshExpandableListView pullToRefreshListView;
	private ExamErrorRecordAdapter myAdapter;
	private AbstractCourseTestService courseTestService;
	private ExamRecordListResult examRecordListResult;
	private View contentView;
	/**
	 * True only between onActivityCreated and onDestroyView; it guards every view access in
	 * updateView and refresh.
	 */
	private boolean createView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseTestService = AbstractCourseTestService
				.newInstance(getActivity());
		myAdapter = new ExamErrorRecordAdapter(getActivity());
		// Loading starts before any view exists. The result is stored, and drawn in
		// onActivityCreated once createView is true.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//设置View
		contentView = inflater
				.inflate(R.layout.exam_expandablelist, container, false);
		pullToRefreshListView = contentView
				.findViewById(R.id.listView);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		/** 设置数据适配器*/
		pullToRefreshListView.getRefreshableView().setAdapter(myAdapter);
		/** 设置Child的点击事件*/
		pullToRefreshListView.getRefreshableView().setOnChildClickListener(
				this);

		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ListView.CHOICE_MODE_NONE);
		
		// Returns ProgressFragment's own container; contentView is placed inside it later by
		// setContentView in onActivityCreated.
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

	private void clearData(){
		examRecordListResult = null;
	}

	private boolean hasData() {
		return examRecordListResult != null;
	}
	
	/**
	 * pageCount is treated as the number of records held, summed across pages by more(). With
	 * dataCount 25 and two pages of 10, 20 < 25 keeps pull-up on; after a third page of 5, 25 is
	 * not greater and pull-up turns off.
	 */
	private boolean hasMore(){
		return examRecordListResult != null && examRecordListResult.dataCount > examRecordListResult.pageCount;
	}
	/**
	 * The last page number loaded. refresh resets it to 1, and more increments it only on success,
	 * so a failed load-more retries the same page.
	 */
	int page = 1;
	@Override
	public void refresh() {
		super.refresh();
		
		// The loading state replaces the list only when nothing is loaded yet; with existing data
		// the list stays visible during the reload.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		
		AsyncHelper.getInstance().async(new Callable<ExamRecordListResult>() {
			@Override
			public ExamRecordListResult call() throws Exception {
				return courseTestService.getErrorTopic(1, -1);
			}
		}, new AsyncHelper.UIRunnable<ExamRecordListResult>() {
			@Override
			public void onPreExecute() {}
			
			@Override
			public void run(ExamRecordListResult t) {
				// A failed reload keeps the previous data. updateView still runs, either redrawing
				// the old list or showing the network-error state.
				if(t != null && t.resultCode == 0){
					page = 1;
					examRecordListResult = t;
				}
				updateView();
			}
		});
	}

	public void more(){
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ExamRecordListResult>() {
			@Override
			public ExamRecordListResult call() throws Exception {
				// Asks for the page after the last one loaded; page itself is not changed until
				// the response succeeds.
				return courseTestService.getErrorTopic(page+1, -1);
			}
		}, new AsyncHelper.UIRunnable<ExamRecordListResult>() {
			@Override
			public void onPreExecute() {}
			
			@Override
			public void run(ExamRecordListResult t) {
				if(t != null && t.resultCode == 0){
					page++;
					// Appends the new page's records to the existing list and takes the latest
					// total from the server.
					examRecordListResult.getData().addAll(t.getData());
					examRecordListResult.pageCount += t.pageCount;
					examRecordListResult.dataCount = t.dataCount;
				}
				updateView();
			}
		});
	}
	
	/**
	 * Has three outcomes: records present, a result with an empty list, or no result at all, which
	 * shows the network-error state and clears the adapter.
	 */
	private void updateView() {
		
		if (!createView) return;
		if(hasData()){
			if(examRecordListResult.getData() != null && examRecordListResult.getData().size() > 0){
				myAdapter.setExamRecordListResult(examRecordListResult);
				myAdapter.notifyDataSetChanged();
				// Stops the pull indicator before the mode changes, so the spinner does not stay
				// visible after a reload or load-more.
				pullToRefreshListView.onRefreshComplete();
				// BOTH enables pull-up for the next page; PULL_FROM_START allows only a reload
				// from the top.
				if(hasMore()){
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				myAdapter.notifyDataSetChanged();
			}else{
				/** 显示无数据界面*/
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_null, null);
				TextView textView = view
						.findViewById(R.id.tv_null_content);
				textView.setText(R.string.you_have_no_any_exam_error);
				// Replaces the list with an empty-state layout that shows the no-wrong-answers
				// message.
				setContentView(view);
			}
			setContentEmpty(false);
			setContentShown(true);
		}else{
			myAdapter.setExamRecordListResult(null);
			myAdapter.notifyDataSetChanged();
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			setContentEmpty(true);
			setNetworkError(true);
		}

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the flag stops pending callbacks from touching views that no longer exist.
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
		// Groups are courses and children are test records; the course id comes from the group,
		// and the paper and record ids come from the child.
		ExamRecordListResult.Course course = myAdapter.getGroup(groupPosition);
		ExamRecordListResult.ExamRecord item = myAdapter.getChild(groupPosition,
				childPosition);
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className", CourseTestResultFragment.class.getName());
		intent.putExtra("bundleExtra1", CourseTestResultFragment.getBundle(course.courseId,item.appScopeId,item.paperId,item.recordId));
		startActivity(intent);
		// Returning true marks the click as handled by this listener.
		return true;
	}

}
