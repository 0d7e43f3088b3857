/*
 * Loads the student's academic records in the background and shows them in a list with
 * pull-to-refresh turned off. It uses the same store-then-draw pattern as the graduation screen:
 * the reply is kept in recordResult, and updateView draws it only while createView is true.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.adapter.LearnResultAdapter;
import com.valteza.api.bean.user.AcademicRecordResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

public class LearnResultFragment extends ProgressFragment {
	private AbstractUserService userService;
	private AcademicRecordResult recordResult;
	private PullToRefreshListView pullToRefreshListView;
	private LearnResultAdapter myAdapter;
	/**
	 * Set in onActivityCreated and cleared in onDestroyView. It decides whether a reply can be
	 * drawn or only stored.
	 */
	private boolean createView = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = AbstractUserService.newInstance(getActivity());
		myAdapter = new LearnResultAdapter(getActivity());
		refresh();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated here but installed through setContentView in onActivityCreated. The base class
		// supplies the view that is returned.
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_learnrsults, container, false);
		pullToRefreshListView.getRefreshableView().setSelector(
						android.R.color.transparent);
		// 设置刷新模式
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setAdapter(myAdapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(pullToRefreshListView);
		createView = true;
		if (recordResult != null)
			updateView();
	}

	private void updateView() {
		if (!createView) {
			return;
		}
		if (hasData()) {
			List<AcademicRecordResult.AcademicRecord> list = recordResult.getData();
			// A successful reply with a null or empty list swaps the list for a fixed no-records
			// message. A null reply or a nonzero resultCode leads to the network-error state.
			if (recordResult.resultCode == 0 && list != null && list.size() > 0) {
				myAdapter.setResult(recordResult);
				myAdapter.notifyDataSetChanged();
			} else {
				View view = HelpTools.getContentIsNullView(getActivity(),"暂无学习成绩记录");
				setContentView(view);
			}
			setContentEmpty(false);
			setContentShown(true);
		} else {
			setContentEmpty(true);
			setNetworkError(true);
		}
	}

	private boolean hasData() {
		return recordResult != null && recordResult.resultCode == 0;
	}

	@Override
	public void refresh() {
		// Content is hidden only when a view exists and no good reply is held yet, so a reload
		// over existing records keeps them visible.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<AcademicRecordResult>() {
					@Override
					public AcademicRecordResult call() throws Exception {
						return userService.getAcademicRecordResult();
					}
				},
				new AsyncHelper.UIRunnable<AcademicRecordResult>() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void run(AcademicRecordResult t) {
						// Drawn only if the view still exists; otherwise the result is kept and
						// drawn in onActivityCreated.
						recordResult = t;
						updateView();
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Prevents a pending reply from drawing into the destroyed view. The adapter is emptied
		// along with it, and refilled in onActivityCreated.
		createView = false;
		if (myAdapter != null) {
			myAdapter.clear();
		}
	}
}
