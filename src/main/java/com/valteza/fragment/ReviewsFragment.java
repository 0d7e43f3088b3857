/*
 * Lists reviews for one category, which is passed as a fragment argument, with pull-down reload
 * and pull-up paging. Tapping a review opens it as an attachment page. refresh and more fetch
 * through AsyncHelper and merge into reviewListResult, which updateView draws only between
 * onActivityCreated and onDestroyView. A result that arrives earlier is kept and drawn in
 * onActivityCreated. Taps build an intent for ContainerActivity that names the fragment class to
 * host and passes its arguments.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ReviewsAdapter;
import com.valteza.api.bean.exam.ReviewListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.util.FileUtils;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class ReviewsFragment extends ProgressFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	private View contentView;

	private PullToRefreshListView pullToRefreshListView;

	private AbstractCourseService courseService;

	/**
	 * Last page merged; refresh resets it to 1, and more advances it only after a successful
	 * fetch.
	 */
	int page = 1;

	private ReviewsAdapter myAdapter;

	private boolean createView = false;

	private TitleBar titleBar;

	private ReviewListResult reviewListResult;

	private static final String CATEGORYID = "categoryId";

	/**
	 * Wraps the category id in the arguments that getCategoryId reads.
	 */
	public static Fragment newFragment(int categoryId) {
		ReviewsFragment categoryFragment = new ReviewsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		categoryFragment.setArguments(bundle);
		return categoryFragment;
	}

	/**
	 * Builds the same arguments for callers that host this fragment elsewhere and pass the bundle
	 * themselves.
	 */
	public static Bundle getBundle(int categoryId) {
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		return bundle;
	}

	private int getCategoryId() {
		// With no arguments, or arguments without the key, the category is 0.
		return getArguments() != null ? getArguments().getInt(CATEGORYID, 0)
				: 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar comes from the activity under a custom service name; its title is set only
		// when the host is ContainerActivity.
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
		courseService = AbstractCourseService.newInstance(getActivity());
		myAdapter = new ReviewsAdapter(getActivity());
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.exam_list, container, false);

		pullToRefreshListView = contentView
				.findViewById(R.id.listView);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ListView.CHOICE_MODE_NONE);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		if (getActivity() instanceof ContainerActivity) {
			titleBar.setTitle(getString(R.string.review));
		}
		createView = true;
		if (reviewListResult != null)
			updateView();
	}

	private boolean hasData() {
		// Any non-null result counts, because refresh stores and more merges only results whose
		// resultCode is 0.
		return reviewListResult != null;
	}

	private boolean hasMore() {
		// pageCount grows in more while dataCount holds the latest total, so with 10 of 25 loaded,
		// pull-up stays available.
		return reviewListResult != null
				&& reviewListResult.dataCount > reviewListResult.pageCount;
	}

	public void refresh() {
		super.refresh();
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ReviewListResult>() {

			@Override
			public ReviewListResult call() throws Exception {
				// Asks for page 1 of the category; more passes page + 1 in the same slot.
				return courseService.getReviews(getCategoryId(), 1, 10);
			}
		}, new AsyncHelper.UIRunnable<ReviewListResult>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(ReviewListResult t) {
				// A failed reload keeps the list already stored and only redraws it; only a
				// success resets paging.
				if (t != null && t.resultCode == 0) {
					page = 1;
					reviewListResult = t;
				}
				updateView();
			}
		});

	}

	public void more() {
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}

		AsyncHelper.getInstance().async(new Callable<ReviewListResult>() {

			@Override
			public ReviewListResult call() throws Exception {
				return courseService.getReviews(getCategoryId(), page + 1, 10);
			}

		}, new AsyncHelper.UIRunnable<ReviewListResult>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(ReviewListResult t) {
				if (t != null && t.resultCode == 0) {
					page++;
					// Appends the new rows, adds this page's count to pageCount and takes the
					// latest total as dataCount.
					reviewListResult.getData().addAll(t.getData());
					reviewListResult.pageCount += t.pageCount;
					reviewListResult.dataCount = t.dataCount;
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
			if (reviewListResult.getData() != null
					&& reviewListResult.getData().size() > 0) {
				// Ends the pull gesture and pushes the merged result to the adapter before
				// choosing the pull mode.
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setReviewList(reviewListResult);
				myAdapter.notifyDataSetChanged();
				if (hasMore()) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					pullToRefreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				// A successful result with no rows replaces the list with the layout_null view
				// showing the no_exam text.
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_null, null);
				TextView tv = view
						.findViewById(R.id.tv_null_content);
				tv.setText(R.string.no_exam);
				setContentView(view);
			}
			setContentEmpty(false);
			setContentShown(true);
		} else {
			// Reached only when no successful result has ever been stored.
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		more();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is one less than the list position, so position 1 maps to item 0.
		ReviewListResult.Review one = myAdapter.getItem(position - 1);
		downloadAttachment(one.name, one.filePath, one.fileName, one.id);
	}

	/**
	 * Opens ContainerActivity hosting NoticeWebFragment, with the url inside the bundleExtra1
	 * arguments.
	 */
	private void jumpWebPager(String url, String title) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className",
				NoticeWebFragment.class.getName());
		intent.putExtra("title", title);
		Bundle mBundle = new Bundle();
		mBundle.putString(NoticeWebFragment.WEBURL, url);
		intent.putExtra("bundleExtra1", mBundle);
		startActivity(intent);
	}

	public void downloadAttachment(String title, String url, String fileName,
			int attachmentId) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className",
				AttachmentDetailFragment.class.getName());
		intent.putExtra("title", title);
		// The saved name gets the attachment id inserted before its suffix, so two attachments
		// with the same file name get different names. Without a usable fileName, the name comes
		// from the url. For notes.pdf with id 42, if getFileSuffix gives pdf, the name becomes
		// notes42.pdf; String.replace changes every occurrence of .pdf in the name.
		String newName = "";
		if (fileName == null || "".equals(fileName.trim())) {
			newName = FileUtils.getFileName(url);
		} else {
			newName = fileName.replace("."
					+ FileUtils.getFileSuffix(fileName),
					String.valueOf(attachmentId)
							+ "."
							+ FileUtils.getFileSuffix(fileName));
		}
		intent.putExtra("bundleExtra1",
				AttachmentDetailFragment.getBundle(url, newName));
		startActivity(intent);
	}


}
