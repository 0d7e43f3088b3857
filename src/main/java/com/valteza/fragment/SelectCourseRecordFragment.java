/*
 * Loads the user's course-selection records in the background and shows them in a sticky-header
 * list, opening a detail screen when a row is tapped. refresh() starts the first load from
 * onCreate, before any view exists. The result is kept in electiveRecordResult and drawn by
 * updateView() only while createView is true, which onActivityCreated sets and onDestroyView
 * clears. A result that arrives early is therefore drawn once the view is ready, and one that
 * arrives after the view is gone waits for the next view.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.SelectCourseRecordAdapter;
import com.valteza.api.bean.user.ElectiveRecordResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.test.view.PullToRefreshStickyListHeadersListView;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SelectCourseRecordFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>, AdapterView.OnItemClickListener {

    /**
     * True only between onActivityCreated and onDestroyView; every touch of the list or the
     * progress container checks it.
     */
    private boolean createView = false;
    private PullToRefreshStickyListHeadersListView listView;
    private SelectCourseRecordAdapter myAdapter;
    private View contentView;
    private AbstractUserService userService;

    /**
     * Last result from the service, null until the first load finishes; it is kept across view
     * recreation.
     */
    private ElectiveRecordResult electiveRecordResult;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = AbstractUserService.newInstance(getActivity());
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_teachplans, container, false);
        listView = contentView.findViewById(R.id.list);

        myAdapter = new SelectCourseRecordAdapter(getActivity());
        listView.getRefreshableView().setAdapter(myAdapter);
        listView.setOnRefreshListener(this);
        // Pull gestures are off, so the list is filled by the load that onCreate starts.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        StickyListHeadersListView refreshableView = listView.getRefreshableView();
        refreshableView.setOnItemClickListener(this);
        // The inflated contentView is not returned here; onActivityCreated hands it to the
        // progress container.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        createView = true;
        // Covers the case where the load finished before the view existed.
        if (electiveRecordResult != null)
            updateView();
    }

    private boolean hasData() {
        // A response is usable only with resultCode 0; a null result or any other code leads to
        // the network-error state.
        return electiveRecordResult != null && electiveRecordResult.resultCode == 0;
    }

    @Override
    public void refresh() {
        super.refresh();

        // The spinner is shown only when nothing usable is loaded yet, so a reload over good data
        // keeps the current list visible.
        if (createView && !hasData()) {
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<ElectiveRecordResult>() {
            @Override
            public ElectiveRecordResult call() throws Exception {
                return userService.geteElectiveRecordResult();
            }
        }, new AsyncHelper.UIRunnable<ElectiveRecordResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ElectiveRecordResult result) {
                // Stored even when the view is gone, so onActivityCreated can draw it later.
                electiveRecordResult = result;
                updateView();
            }
        });
    }

    private void updateView() {
        if (!createView) return;

        if (hasData()) {
            List<ElectiveRecordResult.ElectiveRecord> data = electiveRecordResult.getData();
            // A usable response with a null or empty list replaces the list with a "no records"
            // placeholder view.
            if (electiveRecordResult.resultCode == 0 && data != null && data.size() > 0) {
                myAdapter.setResult(electiveRecordResult);
                myAdapter.notifyDataSetChanged();
            } else {
                View view = HelpTools.getContentIsNullView(getActivity(), "暂无选课记录");
                setContentView(view);
            }
            setContentShown(true);
        } else {
            setNetworkError(true);
        }

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped row's id, narrowed to int, becomes the "ElectiveId" argument;
        // ContainerActivity receives the detail fragment's class name, a title and that bundle as
        // extras.
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("showHomeBtn", true);
        intent.putExtra("title", getString(R.string.elective_record_detail));
        Bundle mBundle = new Bundle();
        mBundle.putInt("ElectiveId", (int) id);
        intent.putExtra("bundleExtra1", mBundle);
        intent.putExtra("className", SelectCourseDetailFragment.class.getName());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Results that arrive later are still stored, but they are not drawn until a new view is
        // created.
        createView = false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
        refresh();
    }
}
