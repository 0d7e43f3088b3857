/*
 * Shows the user's wrong exam answers in an expandable list grouped by course. Pull-down reloads
 * page 1 and pull-up appends the next page. Each fetch runs through AsyncHelper, and results are
 * stored in examRecordListResult. updateView draws only while createView is true, which
 * onActivityCreated sets and onDestroyView clears. A result that arrives before the view exists is
 * therefore kept, not lost. Tapping a record opens ContainerActivity hosting ExamResultFragment
 * with that course and record.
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
import com.valteza.service.impl.AbstractExamService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class MyWrongTopicFragment extends ProgressFragment implements
		PullToRefreshBase.OnRefreshListener2<ExpandableListView>, ExpandableListView.OnChildClickListener {

	private PullToRefreshExpandableListView pullToRefreshListView;
	private ExamErrorRecordAdapter myAdapter;
	private AbstractExamService abstractExamService;
	private ExamRecordListResult examRecordListResult;
	private View contentView;
	/**
	 * Set in onActivityCreated and cleared in onDestroyView; updateView and refresh touch views
	 * only while it is true.
	 */
	private boolean createView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		abstractExamService = AbstractExamService
				.newInstance(getActivity());
		myAdapter = new ExamErrorRecordAdapter(getActivity());
		// Fetches before the view exists. The data is kept, and drawn in onActivityCreated once
		// createView is true.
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
		
		// Returns ProgressFragment's wrapper; contentView is attached to it later through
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
	 * pageCount is used as the number of records loaded, summed by more(), against the dataCount
	 * total. With dataCount 25 and 20 records loaded, more pages remain; at 25 they do not.
	 */
	private boolean hasMore(){
		return examRecordListResult != null && examRecordListResult.dataCount > examRecordListResult.pageCount;
	}
	/**
	 * The last page number loaded. It is reset to 1 by a successful refresh and incremented only
	 * by a successful more, so a failed load-more asks for the same page again.
	 */
	int page = 1;
	@Override
	public void refresh() {
		super.refresh();
		
		// The loading state appears only when the view exists and no data has been loaded;
		// otherwise the current list stays visible.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		
		AsyncHelper.getInstance().async(new Callable<ExamRecordListResult>() {
			@Override
			public ExamRecordListResult call() throws Exception {
				return abstractExamService.getErrorTopic(1, -1);
			}
		}, new AsyncHelper.UIRunnable<ExamRecordListResult>() {
			@Override
			public void onPreExecute() {}
			
			@Override
			public void run(ExamRecordListResult t) {
				// Non-zero or null results leave the old data untouched; updateView then redraws
				// it or shows the network-error state.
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
				// Requests the page after page; the counter advances only when this request
				// succeeds.
				return abstractExamService.getErrorTopic(page+1, -1);
			}
		}, new AsyncHelper.UIRunnable<ExamRecordListResult>() {
			@Override
			public void onPreExecute() {}
			
			@Override
			public void run(ExamRecordListResult t) {
				if(t != null && t.resultCode == 0){
					page++;
					// Adds the new records to the existing list, adds this page's count to
					// pageCount and replaces dataCount with the server's latest total.
					examRecordListResult.getData().addAll(t.getData());
					examRecordListResult.pageCount += t.pageCount;
					examRecordListResult.dataCount = t.dataCount;
				}
				updateView();
			}
		});
	}
	
	/**
	 * Either draws the records, swaps in the empty-state layout when the list is empty, or clears
	 * the adapter and flags a network error when nothing was loaded.
	 */
	private void updateView() {
		
		if (!createView) return;
		if(hasData()){
			if(examRecordListResult.getData() != null && examRecordListResult.getData().size() > 0){
				myAdapter.setExamRecordListResult(examRecordListResult);
				myAdapter.notifyDataSetChanged();
				// Ends any running pull-to-refresh animation before the pull mode is reset below.
				pullToRefreshListView.onRefreshComplete();
				// BOTH turns on pull-up loading while records remain; otherwise only pull-down
				// reload is allowed.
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
				// The list is replaced by a layout that shows the no-wrong-answers message.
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
		// Reset here so async callbacks that finish after the view is gone skip all view updates.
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
		// The course id comes from the group, and the scope, paper and record ids come from the
		// tapped child record.
		ExamRecordListResult.Course course = myAdapter.getGroup(groupPosition);
		ExamRecordListResult.ExamRecord item = myAdapter.getChild(groupPosition,
				childPosition);
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className", ExamResultFragment.class.getName());
		intent.putExtra("bundleExtra1", ExamResultFragment.getBundle(course.courseId,item.appScopeId,item.paperId,item.recordId));
		startActivity(intent);
		// Returning true consumes the click.
		return true;
	}

}
