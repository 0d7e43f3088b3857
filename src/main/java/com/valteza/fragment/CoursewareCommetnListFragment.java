/*
 * Shows a course's comments in a pull-to-refresh list, below the average score and a button for
 * writing a comment. Each load returns a wrapper that holds the average score and an inner page of
 * comments. refresh keeps only successful wrappers and resets page to 1, while more appends the
 * next page's comments to the data list. updateView draws the score and the list from these fields
 * once onActivityCreated has installed the content, and uses a list header as the empty-state
 * notice. After CommentActivity reports a successful comment, onActivityResult reloads from page
 * 1.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.CommentActivity;
import com.valteza.adapter.CommentListAdapter;
import com.valteza.api.bean.course.CommentListResult;
import com.valteza.api.bean.course.CommentListResult2;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 评论列表
 * 
 */
public class CoursewareCommetnListFragment extends ProgressFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private AbstractCourseService courseService;
	/**
	 * Inflated layout holding the list, score text, rating bar and button. It is installed as
	 * content in onActivityCreated.
	 */
	private View contentView;
	private PullToRefreshListView pullToRefreshListView;
	private CommentListAdapter myAdapter;
	private TextView tv_score;
	private RatingBar ratingBar;
	private Button btn_comment;
	private int page = 1;
	private boolean createView = false;
	private CommentListResult commentListResult;
	/**
	 * Outer result carrying averageScore. commentListResult is its inner page and is what hasData
	 * and hasMore check.
	 */
	private CommentListResult2 commentListResult2;

	/**
	 * Empty-state header added to the list when there are no comments. It is kept so the next
	 * updateView can remove it before redrawing.
	 */
	private View headView;
	
	/**
	 * Comments of the first loaded page. more appends later pages into it, and it is what the
	 * adapter is given.
	 */
	private List<CommentListResult.Comment> data;

	private int getCourseId() {
		// Course id from the hosting activity's intent, or -1 when absent. It is used for every
		// comment request and passed to CommentActivity as coursewareId.
		return getActivity().getIntent().getIntExtra("courseId", -1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseService = AbstractCourseService.newInstance(getActivity());
		myAdapter = new CommentListAdapter(getActivity());
		refresh();// 第一次初始化数据
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_commentlist,
				container, false);
		pullToRefreshListView = contentView
				.findViewById(R.id.listView);
		// 获取listView
		ListView listView = this.pullToRefreshListView.getRefreshableView();
		// A transparent selector means rows show no highlight when pressed.
		listView.setSelector(android.R.color.transparent);
		listView.setFooterDividersEnabled(true);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);

		tv_score = contentView.findViewById(R.id.tv_course_score);
		btn_comment = contentView.findViewById(R.id.btn_iwant_comment);
		btn_comment.setOnClickListener(this);
		ratingBar = contentView.findViewById(R.id.rb_course_score);
		// The inflated layout is not returned; it is handed to setContentView in
		// onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_iwant_comment:
			Intent intent = new Intent(getActivity(), CommentActivity.class);
			intent.putExtra("coursewareId", getCourseId());
			intent.putExtra("showHomeBtn", true);
			// The request code is matched in onActivityResult to reload the list after a comment
			// is posted.
			startActivityForResult(intent, CommentActivity.REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setContentView(contentView);
		this.createView = true;
		if (this.commentListResult2 != null)
			updateView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CommentActivity.REQUEST_CODE == requestCode
				&& Activity.RESULT_OK == resultCode) {
			// The list reloads only when the request code matches, the result is RESULT_OK and the
			// returned intent carries isCommentSuccess true. Any other result leaves the list as
			// it is.
			boolean isCommentSuccess = data
					.getBooleanExtra("isCommentSuccess", false);
			if (isCommentSuccess) {
				refresh();
			}
		}
	}

	private void updateView() {
		if (!this.createView)
			return;
		// Removes the header added by the previous call, so repeated updates do not stack copies
		// and a later load that has comments shows without it.
		if(headView!=null){
			if(pullToRefreshListView != null)
				pullToRefreshListView.getRefreshableView().removeHeaderView(headView);
		} 
			
		if (this.hasData()) {
			pullToRefreshListView.onRefreshComplete();
			tv_score.setText(HelpTools.doubleFormat(commentListResult2.averageScore)+getString(R.string.score));
			// The average is truncated to int for the bar. Example: 4.6 gives progress 4, while
			// the text uses HelpTools.doubleFormat on the full value.
			ratingBar.setProgress((int)commentListResult2.averageScore);
			// resultCode is already 0 by hasData, so this branch only checks that the stored data
			// holds at least one comment.
			if (commentListResult.resultCode == 0 && data != null && data.size() > 0) {
				myAdapter.setDatas(data);
				myAdapter.notifyDataSetChanged();
				if (hasMore()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					pullToRefreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				// Clears the adapter and shows the notice as a list header rather than replacing
				// the content. The score line and comment button stay visible and pull-down still
				// works.
				myAdapter.setDatas(null);
				myAdapter.notifyDataSetChanged();
				headView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_content_isnull_view2, null);
				((TextView)headView.findViewById(R.id.tv_null_content)).setText(R.string.no_comment);
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullToRefreshListView.getRefreshableView().addHeaderView(headView);
			}
			this.setContentEmpty(false);
			this.setContentShown(true);
			
			
		} else {
			// On failure the score display is reset to zero before the network error is shown.
			tv_score.setText(HelpTools.doubleFormat(0.0)+getString(R.string.score));
			ratingBar.setProgress(0);
			this.setContentEmpty(true);
			this.setNetworkError(true);
		}
	}

	private boolean hasData() {
		return this.commentListResult != null
				&& this.commentListResult.resultCode == 0;
	}

	private boolean hasMore() {
		// Compares the page counts summed by more with the total dataCount.
		return this.commentListResult != null
				&& this.commentListResult.dataCount > this.commentListResult.pageCount;
	}

	@Override
	public void refresh() {
		if (this.createView && !hasData()) {
			this.setContentEmpty(true);
			this.setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<CommentListResult2>() {

					@Override
					public CommentListResult2 call() throws Exception {
						return courseService.getCommentListResult(1, -1, getCourseId());
					}
				},
				new AsyncHelper.UIRunnable<CommentListResult2>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void run(CommentListResult2 t) {
						// A null or failed result leaves every stored field and page unchanged, so
						// the previous comments stay; updateView is still called.
						if(t != null && t.resultCode == 0 && t.commentListResult != null) {
							commentListResult2 = t;
							commentListResult = t.commentListResult;
							data = commentListResult.getData();
							page = 1;
						}
						updateView();
					}
				});
	}
	
	private void more(){
		AsyncHelper.getInstance().async(new Callable<CommentListResult2>() {

			@Override
			public CommentListResult2 call() throws Exception {
				return courseService.getCommentListResult(page+1, -1, getCourseId());
			}
		}, new AsyncHelper.UIRunnable<CommentListResult2>() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void run(CommentListResult2 t) {
				if (t != null && t.resultCode == 0 && t.commentListResult != null) {
					// The wrapper is replaced by the newer page's, so averageScore comes from the
					// latest response while comments accumulate in data.
					commentListResult2 = t;
					page += 1;
					// Appends to the list the adapter was given. Page counts are summed and
					// dataCount takes the newest value. Example: pages of 10 and 4 with dataCount
					// 14 leave pageCount 14, so hasMore turns pull-up off.
					data.addAll(t.commentListResult.getData());
					commentListResult.pageCount += t.commentListResult.pageCount;
					commentListResult.dataCount = t.commentListResult.dataCount;
				}
				updateView();
			}
		});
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
}
