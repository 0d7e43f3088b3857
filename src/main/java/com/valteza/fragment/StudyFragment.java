/*
 * Lists the user's courses with pull-to-refresh and load-more paging, and opens a course's details
 * when a row is tapped. refresh() reloads page 1 and replaces courseListResult, while more()
 * fetches the next page and merges it into the same object. Both end in updateView(), which draws
 * only while createView is true (set in onActivityCreated, cleared in onDestroyView). The first
 * load starts in onCreate, so a result that arrives before the view exists is drawn once
 * onActivityCreated runs.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.StudyListAdapter;
import com.valteza.api.bean.course.CourseListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

public class StudyFragment extends ProgressFragment implements MainFragment.CallBack, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private boolean createView = false;
    private StudyListAdapter myAdapter;
    /**
     * Last page number merged into the list; refresh resets it to 1 and only a successful more()
     * advances it.
     */
    private int page = 1;
    private PullToRefreshListView pullToRefreshListView;
    private AbstractCourseService courseService;
    /**
     * Holds all loaded pages merged together: pageCount is summed across them and dataCount is the
     * server's latest total.
     */
    private CourseListResult courseListResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseService = AbstractCourseService.newInstance(getActivity());
        // Created in onCreate rather than with the view, so it lives across view recreation.
        myAdapter = new StudyListAdapter(getActivity());
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_courselist, container, false);
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setFooterDividersEnabled(true);
        listView.setOnItemClickListener(this);

        // Starts with pull-down only; updateView enables pulling up once more data is known to
        // exist.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        pullToRefreshListView.setAdapter(myAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(pullToRefreshListView);
        createView = true;
        if (courseListResult != null)
            updateView();
    }

    private void updateView() {
        if (!createView) return;

        // Called first so the pull indicator stops in every branch, errors included.
        pullToRefreshListView.onRefreshComplete();
        if (hasData()) {
            List<CourseListResult.Course> data = courseListResult.getData();
            if (data != null && data.size() > 0) {
                // Puts the list back in case an earlier empty response replaced it with the
                // placeholder.
                setContentView(pullToRefreshListView);
                myAdapter.setCourseListResult(courseListResult);
                myAdapter.notifyDataSetChanged();
                // Example: with dataCount 25 and pageCount 10 after the first page, BOTH is set so
                // pulling up loads more. Once merged pages bring pageCount to 25, hasMore is false
                // and only pull-down remains.
                if (hasMore())
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                else
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                View view = HelpTools.getContentIsNullView(getActivity(), "暂无课程");
                setContentView(view);
            }
            setContentEmpty(false);
            setContentShown(true);
        } else {
            // A null result or a non-zero resultCode shows the network-error state.
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    private boolean hasData() {
        return courseListResult != null && courseListResult.resultCode == 0;
    }

    private boolean hasMore() {
        return courseListResult != null && courseListResult.dataCount > courseListResult.pageCount;
    }


    @Override
    public void refresh() {
        // The spinner is shown only when nothing usable is loaded yet, so a pull over existing
        // data keeps the list on screen.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<CourseListResult>() {
            @Override
            public CourseListResult call() throws Exception {
                // Always page 1, with -1 as the second argument, as more() also passes.
                return courseService.getCourseListResult(1, -1);
            }
        }, new AsyncHelper.UIRunnable<CourseListResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(CourseListResult courseListResult) {
                StudyFragment.this.courseListResult = courseListResult;
                // A fresh first page restarts paging and drops the pages that more() had merged.
                page = 1;
                updateView();
            }
        });
    }

    private void more() {
        AsyncHelper.getInstance().async(new Callable<CourseListResult>() {
            @Override
            public CourseListResult call() throws Exception {
                return courseService.getCourseListResult(page + 1, -1);
            }
        }, new AsyncHelper.UIRunnable<CourseListResult>() {
            @Override
            public void run(CourseListResult result) {
                // A failed page leaves page and the merged list unchanged; updateView still runs,
                // so the pull indicator is released.
                if (result != null && result.resultCode == 0) {
                    page++;
                    // Appends to the current result's list; updateView passes that result to the
                    // adapter again before notifying it.
                    courseListResult.getData().addAll(result.getData());
                    courseListResult.pageCount += result.pageCount;
                    courseListResult.dataCount = result.dataCount;
                }
                updateView();
            }

            @Override
            public void onPreExecute() {

            }

        });
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int headerViewsCount = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        // Positions include header rows, so those are subtracted. For example, with one header,
        // position 3 maps to item 2, and anything at or before the header is clamped to item 0.
        int i = position - headerViewsCount > 0 ? position - headerViewsCount : 0;
        CourseListResult.Course item = myAdapter.getItem(i);

        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("title", item.name);
        intent.putExtra("className", StudyDetailsFragment.class.getName());
        // The whole course object goes to StudyDetailsFragment through its getBundle, and the
        // course name becomes the title.
        intent.putExtra("bundleExtra1", StudyDetailsFragment.getBundle(item));
        startActivity(intent);

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling up loads the next page rather than reloading the list.
        more();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        createView = false;
    }

    @Override
    public void createMenu(TitleBar titleBar) {
        // Only the title is set; destroyMenu leaves the bar unchanged.
        titleBar.setTitle(getString(R.string.app_title));
    }

    @Override
    public void destroyMenu(TitleBar titleBar) {

    }
}
