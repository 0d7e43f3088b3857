/*
 * Shows the user's study progress in a pull-to-refresh list inside a progress-style fragment.
 * onCreate starts the first load through AsyncHelper, and the UI callback stores the result and
 * hands it to updateView. updateView only touches views while createView is true;
 * onActivityCreated sets it and onDestroyView clears it. A pull from the top runs the same
 * refresh, and the counts in the latest result decide whether a pull from the bottom is offered.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.adapter.StudyProgressAdapter;
import com.valteza.api.bean.course.StudyProgressResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class StudyProgressFragment extends ProgressFragment implements MainFragment.CallBack, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private AbstractCourseService courseService;
	private StudyProgressAdapter myAdapter;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Page index of the list; every completed refresh sets it back to 1.
	 */
	private int page = 1;
        /**
         * True only between onActivityCreated and onDestroyView, and it guards every view update
         * that an async callback makes.
         */
        private boolean createView = false;
	/**
	 * Latest result from the course service, kept across view recreation so that a new view can be
	 * filled without reloading.
	 */
	private StudyProgressResult studyProgressResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseService = AbstractCourseService.newInstance(getActivity());
		myAdapter = new StudyProgressAdapter(getActivity());
		// Loading starts before the view exists. If the result arrives first, it is kept in
		// studyProgressResult and drawn in onActivityCreated.
		this.refresh();
	}

	private View contentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_studyprogress, container, false);
		pullToRefreshListView = contentView.findViewById(R.id.listView);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		listView.setOnItemClickListener(this);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setAdapter(myAdapter);
		// The inflated layout is not returned here; it is handed to the base class through
		// setContentView in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		createView = true;
		if (studyProgressResult != null)
			updateView();
	}

	private void updateView() {
            if(!createView)
                return;
		// Stops the pull indicator before either branch runs, so a failed load does not leave the
		// list spinning.
		this.pullToRefreshListView.onRefreshComplete();
		if (this.hasData()) {
			myAdapter.setStudyProgressResult(studyProgressResult);
			myAdapter.notifyDataSetChanged();
			// Pull-up is enabled only when there are more items than one page holds: dataCount 25
			// with pageCount 10 gives BOTH, while 10 with 10 keeps PULL_FROM_START.
			if (this.hasMore()) {
				this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			setContentEmpty(false);
			setContentShown(true);
		} else {
			// A null result or a nonzero resultCode shows the empty state with the network error
			// flag set.
			setContentEmpty(true);
			setNetworkError(true);
		}
	}

	private boolean hasData() {
		return (this.studyProgressResult != null && this.studyProgressResult.resultCode == 0);
	}

	private boolean hasMore() {
		return (this.studyProgressResult != null && this.studyProgressResult.dataCount > this.studyProgressResult.pageCount);
	}

	@Override
	public void refresh() {
            // If the view exists and no valid data is held yet, the view switches to its loading
            // state; data already shown stays on screen while the reload runs.
            if(createView){
                if(!hasData()){
                    setContentEmpty(true);
                    setContentShown(false);
                }
            }
		AsyncHelper.getInstance().async(new Callable<StudyProgressResult>() {
			@Override
			public StudyProgressResult call() throws Exception {
				return StudyProgressFragment.this.courseService.getStudyProgress();
			}
		}, new AsyncHelper.UIRunnable<StudyProgressResult>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(StudyProgressResult t) {
				// The result is stored even when no view exists, so that onActivityCreated can
				// draw it later.
				StudyProgressFragment.this.studyProgressResult = t;
				page = 1;
				updateView();
			}
		});
	}

	private void more() {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}

	@Override
	public void createMenu(TitleBar titleBar) {
		titleBar.setTitle(getString(R.string.query_study_progress));
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.more();
	}

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            createView = false;
        }
        
}
