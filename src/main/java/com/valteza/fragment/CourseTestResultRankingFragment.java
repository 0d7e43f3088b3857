/*
 * Shows a paged exam ranking for one attempt, chosen by the counter argument, in a pull-to-refresh
 * list. refresh loads the page holding the current user and scrolls to that user's row. top10
 * replaces it with page one. more fetches one neighbouring page and merges it into the held
 * result, widening its startPage–endPage window. All three fetch through AsyncHelper and end in
 * updateView, which touches views only while createView is true (from onActivityCreated until
 * onDestroyView) and picks the pull directions from the loaded window.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ResultRankingAdapter;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractCourseTestService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * 考试结果排行榜
 * 
 */
public class CourseTestResultRankingFragment extends ProgressFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String PAPERID = "paperId";
    private static final String PAPERNUM = "paperNum";
    private static final String COUNTER = "counter";
    private TitleBar titleBar;
    private boolean createView = false;
    View contentView;
    ResultRankingAdapter myAdapter;
    PullToRefreshListView pullToRefreshListView;

    AbstractCourseTestService examService;

    ResultRankListResult resultRankListResult;

    /**
     * getBundle writes the same three keys without creating the fragment, so either route yields
     * identical arguments.
     */
    public static Fragment newFragment(int paperId, int paperNum, int counter) {
        CourseTestResultRankingFragment fragment = new CourseTestResultRankingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PAPERID, paperId);
        bundle.putInt(PAPERNUM, paperNum);
        bundle.putInt(COUNTER, counter);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle getBundle(int paperId, int paperNum, int counter) {
        Bundle bundle = new Bundle();
        bundle.putInt(PAPERID, paperId);
        bundle.putInt(PAPERNUM, paperNum);
        bundle.putInt(COUNTER, counter);
        return bundle;
    }

    private int getPaperId() {
        return getArguments() != null ? getArguments().getInt(PAPERID, 0) : 0;
    }

    private int getPaperNum() {
        return getArguments() != null ? getArguments().getInt(PAPERNUM, 0) : 0;
    }

    /**
     * A missing argument yields -1 here rather than the 0 used by the other getters, and this
     * value is passed unchanged to every ranking request.
     */
    private int getCounter() {
        return getArguments() != null ? getArguments().getInt(COUNTER, -1) : -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        examService = AbstractCourseTestService.newInstance(getActivity());
        myAdapter = new ResultRankingAdapter(getActivity());
        // The first load starts before any view exists. If it finishes first, updateView returns
        // early and onActivityCreated replays it. A successful result already held skips the
        // fetch.
        if (!hasData())
            refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.exam_result_ranking, container, false);

        contentView.findViewById(R.id.tv_top10).setOnClickListener(this);

        pullToRefreshListView = contentView.findViewById(R.id.listView);
        pullToRefreshListView.setOnRefreshListener(this);
        // The mode is BOTH while the start-side proxy is requested so the header layout is covered
        // when its labels are set. Pulling is then disabled until updateView chooses a mode from
        // the loaded pages.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        ILoadingLayout loadingLayoutProxy = pullToRefreshListView.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy.setPullLabel(getString(R.string.pull_to_refresh_pull_label2));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label2));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.pull_to_refresh_release_label2));
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        pullToRefreshListView.setAdapter(myAdapter);
        // contentView is not returned here; it is handed to setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        if (getActivity() instanceof ContainerActivity)
            titleBar.setTitle(getString(R.string.ranking2));
        // Setting the flag before the check lets updateView show data that arrived while no view
        // existed.
        createView = true;
        if (hasData())
            updateView();
    }

    private boolean hasData() {
        // Success means a non-null result with resultCode 0; a held failed response counts as no
        // data.
        return (resultRankListResult != null && resultRankListResult.resultCode == 0) ? true : false;
    }

    /**
     * Together with hasNextPage this describes the loaded window: with startPage 3, endPage 4 and
     * totalPage 6 both are true, so updateView enables pulling both ways, while a single-page
     * result disables pulling.
     */
    private boolean hasUpPage() {
        return resultRankListResult != null && resultRankListResult.startPage > 1;
    }

    private boolean hasNextPage() {
        return resultRankListResult != null && (resultRankListResult.endPage < resultRankListResult.totalPage);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The loading state appears only when nothing is displayed yet, so a reload over existing
        // rows keeps them visible until the reply.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ResultRankListResult>() {

            @Override
            public ResultRankListResult call() throws Exception {
                // page -1 asks for the page holding the current user
                return examService.getExamDenseRank(getCounter(), -1, 10);
            }
        },

        new AsyncHelper.UIRunnable<ResultRankListResult>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ResultRankListResult result) {
                // The reply replaces the held result unconditionally, so a failed reload drops the
                // rows and updateView switches to the network error state.
                resultRankListResult = result;
                updateView();
                UserBean user = examService.getCurrentUser();
                // The list then scrolls to the first row whose userId matches the current user's;
                // without a user, -1 is compared instead.
                int userId = user == null ? -1 : user.userId;
                if (resultRankListResult == null || resultRankListResult.getData() == null)
                    return;
                int size = resultRankListResult.getData().size();
                for (int i = 0; i < size; i++) {
                    if (resultRankListResult.getData().get(i).userId == userId) {
                        pullToRefreshListView.getRefreshableView().setSelection(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Called from the pull callbacks, which updateView enables only after a successful load, so
     * resultRankListResult is non-null while merging.
     */
    public void more(final int page) {
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ResultRankListResult>() {

            @Override
            public ResultRankListResult call() throws Exception {
                return examService.getExamDenseRank(getCounter(), page, 10);
            }
        },

        new AsyncHelper.UIRunnable<ResultRankListResult>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ResultRankListResult result) {
                boolean addFirst = true;
                // A page before the window lowers startPage and is prepended; a page after it
                // raises endPage and is appended. Example: with pages 3–4 loaded, a pull-down asks
                // for 2, so startPage becomes 2 and its rows go to the front.
                if (result != null && result.resultCode == 0) {
                    if (result.currentPage < resultRankListResult.startPage) {
                        resultRankListResult.startPage = result.currentPage;
                        addFirst = true;
                    } else if (result.currentPage > resultRankListResult.endPage) {
                        resultRankListResult.endPage = result.currentPage;
                        addFirst = false;
                    }
                    resultRankListResult.totalPage = result.totalPage;

                    if (addFirst)
                        resultRankListResult.getData().addAll(0, result.getData());
                    else
                        resultRankListResult.getData().addAll(result.getData());
                    // pageCount is summed across merged pages and is also used below as the row
                    // shift, while dataCount and totalPage come from the latest reply.
                    resultRankListResult.pageCount += result.pageCount;
                    resultRankListResult.dataCount = result.dataCount;
                }
                updateView();
                if (result == null)
                    return;
                ListView listView = pullToRefreshListView.getRefreshableView();
                // Prepending pushes existing rows down by the reply's pageCount, so the selection
                // moves by that amount to stay on the same row, e.g. position 4 becomes 14 after
                // ten rows are added.
                if (addFirst)
                    listView.setSelection(listView.getSelectedItemPosition() + result.pageCount);
                else
                    listView.setSelection(listView.getSelectedItemPosition() - result.pageCount);
            }
        });
    }

    private void top10() {
        // Unlike refresh and more, the loading state is shown even with rows present, since the
        // whole result is replaced.
        if (createView) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ResultRankListResult>() {
            @Override
            public ResultRankListResult call() throws Exception {
                return examService.getExamDenseRank(getCounter(), 1, 10);
            }
        }, new AsyncHelper.UIRunnable<ResultRankListResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ResultRankListResult result) {
                resultRankListResult = result;
                updateView();
            }
        });
    }

    private void updateView() {
        if (!createView) return;
        if (hasData()) {
            pullToRefreshListView.onRefreshComplete();
            myAdapter.setResultRankListResult(resultRankListResult);
            myAdapter.notifyDataSetChanged();
            if (hasNextPage() && hasUpPage())
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            else if (hasNextPage())
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            else if (hasUpPage())
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            else
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that replies arriving after the view is gone make updateView skip all view
        // work.
        createView = false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page just before the window. The modes set in updateView keep this from
        // asking for page 0, and keep pull-up from asking beyond totalPage.
        more(resultRankListResult.startPage - 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        more(resultRankListResult.endPage + 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_top10) {
            TextView tv = (TextView) v;
            String str = tv.getText().toString();
            // The button's own label holds the toggle state. While it offers the top ten, a click
            // loads page one and relabels it to offer the user's own ranking; otherwise refresh
            // reloads around the user.
            if ("查看前10名 >>".equals(str)) {
                top10();
                tv.setText("查看我的排名 >>");
            } else {
                refresh();
                tv.setText("查看前10名 >>");
            }
        }
    }

}
