/*
 * Shows a paged ranking list for one counter, fetched ten rows at a time through getExamDenseRank.
 * refresh requests page -1 and then scrolls to the current user's row, and the top-ten button
 * loads page 1. Pulling at either end loads the page just before or after the loaded range and
 * merges it into the same ResultRankListResult. That held result records the loaded range in
 * startPage and endPage, and updateView turns this range into the pull directions that are
 * enabled. The createView flag holds back view updates until onActivityCreated and again after
 * onDestroyView.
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
import com.valteza.service.impl.AbstractExamService;
import com.valteza.xmuedu.R;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class ExamResultRankingFragment extends ProgressFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Single accumulated result: its data list grows as pages are merged, and startPage to endPage
     * is the range of pages it holds.
     */
    ResultRankListResult resultRankListResult;
    ResultRankingAdapter myAdapter;

    private final static String PAPERID = "paperId";
    private final static String PAPERNUM = "paperNum";
    private final static String COUNTER = "counter";
    /**
     * True only between onActivityCreated and onDestroyView; updateView returns early while it is
     * false.
     */
    private boolean createView = false;

    PullToRefreshListView pullToRefreshListView;

    private TitleBar titleBar;
    AbstractExamService examService;
    View contentView;

    public static Fragment newFragment(int paperId, int paperNum, int counter) {
        ExamResultRankingFragment fragment = new ExamResultRankingFragment();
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
     * Defaults to -1 when absent; it is the only argument value sent to getExamDenseRank.
     */
    private int getCounter() {
        return getArguments() != null ? getArguments().getInt(COUNTER, -1) : -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        examService = AbstractExamService.newInstance(getActivity());
        // Created here so the adapter exists before onCreateView attaches it and before the first
        // refresh delivers data.
        myAdapter = new ResultRankingAdapter(getActivity());

        // On a new instance the result is still null, so a refresh starts here.
        if (!hasData()) {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.exam_result_ranking, container, false);
        contentView.findViewById(R.id.tv_top10).setOnClickListener(this);

        pullToRefreshListView = contentView.findViewById(R.id.listView);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The labels apply to the pull-from-start loading layout only, since start is true and end
        // is false.
        ILoadingLayout loadingLayoutProxy = pullToRefreshListView.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy.setPullLabel(getString(R.string.pull_to_refresh_pull_label2));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label2));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.pull_to_refresh_release_label2));
        // Pulling stays disabled until updateView knows which neighbouring pages exist.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(myAdapter);
        // contentView is passed to setContentView in onActivityCreated; the view returned here
        // comes from the superclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        if (getActivity() instanceof ContainerActivity) {
            titleBar.setTitle(getString(R.string.ranking2));
        }
        createView = true;
        if (hasData()) {
            updateView();
        }
    }

    private boolean hasData() {
        return resultRankListResult != null && resultRankListResult.resultCode == 0;
    }

    /**
     * Example: startPage 3 gives true, so page 2 can still be loaded above.
     */
    private boolean hasUpPage() {
        return resultRankListResult != null && resultRankListResult.startPage > 1;
    }

    /**
     * Example: endPage 4 with totalPage 6 gives true; with startPage 3 as well, updateView enables
     * both pull directions.
     */
    private boolean hasNextPage() {
        return resultRankListResult != null && resultRankListResult.endPage < resultRankListResult.totalPage;
    }


    @Override
    public void refresh() {
        super.refresh();
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ResultRankListResult>() {
            @Override
            public ResultRankListResult call() throws Exception {
                // Asks with page -1 and ten rows per page; the response replaces whatever was
                // held.
                return examService.getExamDenseRank(getCounter(), -1, 10);
            }
        }, new AsyncHelper.UIRunnable<ResultRankListResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ResultRankListResult t) {
                // Replaces the held result wholesale, page range included.
                resultRankListResult = t;
                updateView();
                UserBean userBean = examService.getCurrentUser();
                // Without a user, -1 is compared, so only a row whose userId equals -1 would be
                // selected.
                int userId = userBean == null ? -1 : userBean.userId;
                if (resultRankListResult != null && resultRankListResult.getData() != null) {
                    int l = resultRankListResult.getData().size();
                    // Stops at the first match; when none matches the selection is left as it was.
                    for (int i = 0; i < l; i++) {
                        if (resultRankListResult.getData().get(i).userId == userId) {
                            pullToRefreshListView.getRefreshableView().setSelection(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Merges one more page into the held result, so it needs resultRankListResult already loaded;
     * it is reached from the pull callbacks, which only updateView's success branch turns on.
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
        }, new AsyncHelper.UIRunnable<ResultRankListResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ResultRankListResult t) {
                // earlier pages are prepended, later pages appended
                boolean isUp = true;
                // A null or failed page changes nothing here, but updateView still runs below to
                // redraw.
                if (t != null && t.resultCode == 0) {
                    // A page inside the current range matches neither branch, so isUp stays true
                    // and its rows are prepended.
                    if (t.currentPage < resultRankListResult.startPage) {
                        resultRankListResult.startPage = t.currentPage;
                        isUp = true;
                    } else if (t.currentPage > resultRankListResult.endPage) {
                        resultRankListResult.endPage = t.currentPage;
                        isUp = false;
                    }
                    // totalPage and dataCount take the latest values, while pageCount is added to,
                    // summing the counts of every merged page.
                    resultRankListResult.totalPage = t.totalPage;
                    if (isUp)
                        resultRankListResult.getData().addAll(0, t.getData());
                    else
                        resultRankListResult.getData().addAll(t.getData());
                    resultRankListResult.pageCount += t.pageCount;
                    resultRankListResult.dataCount = t.dataCount;
                }
                updateView();
                if (t == null)
                    return;
                ListView listView = pullToRefreshListView.getRefreshableView();
                // Shifts the selection by the new page's pageCount: forward after rows were
                // inserted above, backward after rows were appended.
                if (isUp)
                    listView.setSelection(listView.getSelectedItemPosition() + t.pageCount);
                else
                    listView.setSelection(listView.getSelectedItemPosition() - t.pageCount);
            }
        });
    }

    private void top10() {
        // Unlike refresh, hides the content whenever the view exists, even when data is already
        // shown.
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
            public void run(ResultRankListResult t) {
                // Replaces the held result wholesale, page range included.
                resultRankListResult = t;
                updateView();
            }
        });
    }

    private void updateView() {
        if (!createView)
            return;
        if (hasData()) {
            // Ends any running pull animation before the adapter gets the merged data.
            pullToRefreshListView.onRefreshComplete();
            myAdapter.setResultRankListResult(resultRankListResult);
            myAdapter.notifyDataSetChanged();
            // Pulling from the start loads earlier pages and pulling from the end loads later
            // ones; with neither available, pulling is disabled.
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
        createView = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top10:
                TextView tv = (TextView) v;
                String text = tv.getText().toString();
                // The button text is its state: while it shows the top-ten label a tap loads page
                // 1 and switches to the my-ranking label, otherwise a tap calls refresh, which
                // scrolls to the user's row, and switches back.
                if ("查看前10名 >>".equals(text)) {
                    top10();
                    tv.setText("查看我的排名 >>");
                } else {
                    refresh();
                    tv.setText("查看前10名 >>");
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the page before the range, e.g. startPage 3 requests page 2.
        more(resultRankListResult.startPage - 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the page after the range, e.g. endPage 4 requests page 5.
        more(resultRankListResult.endPage + 1);
    }
}
