/*
 * Loads the user's teaching plans through the user service and shows them in a sticky-header list.
 * onCreate starts the load before the view exists, and the result is kept in teachPlanResult.
 * updateView draws it only while createView is true, which holds from onActivityCreated until
 * onDestroyView.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.adapter.TeachPlanAdapter;
import com.valteza.api.bean.user.TeachPlanResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.test.view.PullToRefreshStickyListHeadersListView;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TeachPlansFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView> {
	private AbstractUserService userService;
	private TeachPlanResult teachPlanResult;
	private PullToRefreshStickyListHeadersListView listView;
	private TeachPlanAdapter myAdapter;
        private boolean createView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = AbstractUserService.newInstance(getActivity());
		this.refresh();
	}

	private View contentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_teachplans, container, false);
		listView = contentView.findViewById(R.id.list);
		// A new adapter is made with each view, so it starts empty after the view is recreated until
		// onActivityCreated draws the held result.
		myAdapter = new TeachPlanAdapter(getActivity());
		listView.getRefreshableView().setAdapter(myAdapter);
		listView.setOnRefreshListener(this);
		// With the mode DISABLED the list offers no pull gesture, even though both pull callbacks
		// below are wired to refresh.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		createView = true;
		if (teachPlanResult != null)
			updateView();
	}
	
	private boolean hasData() {
		return this.teachPlanResult != null && this.teachPlanResult.resultCode == 0;
	}

	@Override
	public void refresh() {
		// The base refresh runs first. Then, if the view exists and no valid result is held, the
		// content is hidden so the loading state shows while the request runs.
		super.refresh();
                if(createView){
                    if(!hasData())
                        setContentShown(false);
                }
		AsyncHelper.getInstance().async(new Callable<TeachPlanResult>() {
			@Override
			public TeachPlanResult call() throws Exception {
				return userService.getTeachPlanResult();
			}
		}, new AsyncHelper.UIRunnable<TeachPlanResult>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(TeachPlanResult t) {
				teachPlanResult = t;
				updateView();
			}
		});
	}

	private void updateView() {
            if(!createView)
                return;
		if (this.hasData()) {
			List<TeachPlanResult.TeachPlan> data = teachPlanResult.getData();
			// A successful result whose data list is null leaves the adapter unchanged, but the
			// content is still shown.
			if (teachPlanResult.resultCode == 0 && data != null) {
				myAdapter.setResult(teachPlanResult);
				myAdapter.notifyDataSetChanged();
			}
			setContentShown(true);
		} else {
			// A null result or a nonzero resultCode is shown as a network error.
			setNetworkError(true);
		}
	}
        
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            createView = false;
        }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
		this.refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
		// Both pull directions reload the whole list, because no paging state is kept.
		this.refresh();
	}
}
