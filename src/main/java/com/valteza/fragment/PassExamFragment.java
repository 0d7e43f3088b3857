/*
 * Shows a pull-to-refresh list of exam plans from the user service, loaded one page at a time.
 * refresh requests page 1, and more requests the page after page and appends it. Both pass their
 * reply through AsyncHelper to updateView. updateView draws only between onActivityCreated and
 * onDestroyView, as tracked by createView. It chooses between the list, an empty-list message and
 * the network error, based on hasData and the list contents.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.adapter.ExamPlanAdapter;
import com.valteza.api.bean.user.ExamPlanResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 已参加的考试（考试计划）
 */
public class PassExamFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private AbstractUserService userService;
    private PullToRefreshListView pullToRefreshListView;
    private ExamPlanAdapter myAdapter;
    private ExamPlanResult examPlanResult;
    /**
     * Last page loaded, counted from 1; refresh resets it and a successful more increments it.
     */
    private int page = 1;
    private boolean createView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = AbstractUserService.newInstance(getActivity());
        myAdapter = new ExamPlanAdapter(getActivity());
        // Loading starts in onCreate. Results that arrive before onActivityCreated are stored and
        // drawn there.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is the pull-to-refresh list itself, which onActivityCreated later passes
        // to setContentView.
        pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_examplans, container, false);
        ListView listView = pullToRefreshListView.getRefreshableView();
        // A transparent selector gives taps no highlight; the list has no item click listener.
        listView.setSelector(android.R.color.transparent);
        listView.setFooterDividersEnabled(true);
        // Both pull directions are on from the start, before any page has loaded; updateView
        // narrows this to pull-down when hasMore is false.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setAdapter(myAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(pullToRefreshListView);
        createView = true;
        if (examPlanResult != null)
            updateView();
    }

    private void updateView() {
        if (!createView) {
            return;
        }
        if (hasData()) {
            List<ExamPlanResult.ExamPlan> examPlans = examPlanResult.getData();
            if (examPlanResult.resultCode == 0 && examPlans != null && examPlans.size() > 0) {
                pullToRefreshListView.onRefreshComplete();
                myAdapter.setResult(examPlanResult);
                myAdapter.notifyDataSetChanged();
                if (hasMore()) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } else {
                // A successful reply with no plans replaces the list with a message view; only
                // onActivityCreated sets the list as content again.
                View view = HelpTools.getContentIsNullView(getActivity(), "暂无已考试安排");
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
        // Unlike hasMore, this requires resultCode 0. A refresh that gets no reply keeps a loaded
        // list; one with a non-zero resultCode replaces it with the error view.
        return examPlanResult != null && examPlanResult.resultCode == 0;
    }

    private boolean hasMore() {
        // In more, pageCount grows by each appended page's pageCount; pull-up stays on while the
        // sum is below the reported total dataCount.
        return examPlanResult != null && examPlanResult.dataCount > examPlanResult.pageCount;
    }

    @Override
    public void refresh() {
        // The loading state is shown only when nothing has loaded yet; a reload over a shown list
        // keeps the list on screen.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ExamPlanResult>() {
            @Override
            public ExamPlanResult call() throws Exception {
                // Requests page 1 with the fixed arguments -1 and true, the same ones more passes
                // with its page number.
                return userService.geteExamPlanResult(1, -1, true);
            }
        }, new AsyncHelper.UIRunnable<ExamPlanResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ExamPlanResult result) {
                // A failed reload keeps the list already shown (and its paging); otherwise the
                // result is stored and hasData() decides what is shown.
                if (result != null || !hasData()) {
                    examPlanResult = result;
                    page = 1;
                }
                updateView();
            }
        });
    }

    /**
     * Unlike refresh, no loading state is shown. A missing or non-zero reply leaves the stored
     * list and page unchanged.
     */
    private void more() {

        AsyncHelper.getInstance().async(new Callable<ExamPlanResult>() {
            @Override
            public ExamPlanResult call() throws Exception {
                return userService.geteExamPlanResult(page + 1, -1, true);
            }
        }, new AsyncHelper.UIRunnable<ExamPlanResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ExamPlanResult result) {
                if (result != null && result.resultCode == 0) {
                    page++;
                    // Appends the new plans and takes the latest dataCount, so hasMore compares
                    // the summed pageCount with the current total.
                    examPlanResult.getData().addAll(result.getData());
                    examPlanResult.pageCount += result.pageCount;
                    examPlanResult.dataCount = result.dataCount;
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
        // Blocks later async callbacks from touching the destroyed views; their result is drawn
        // when the view is rebuilt.
        createView = false;
    }
}
