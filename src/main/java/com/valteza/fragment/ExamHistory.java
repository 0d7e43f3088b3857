/*
 * Shows the user's exam records in a pull-to-refresh expandable list grouped by course, and opens
 * a record's result page when a child row is clicked. refresh() fetches the first page off the UI
 * thread and replaces the stored result. more() fetches the next page and merges it into that same
 * result. Both pass through updateView(), which draws only while createView is true. A load that
 * finishes before the view exists, or after it is destroyed, is kept and drawn in
 * onActivityCreated.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ExamRecordAdapter;
import com.valteza.api.bean.exam.ExamRecordListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class ExamHistory extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView>, ExpandableListView.OnChildClickListener {

    /**
     * The inflated list layout; it is not returned from onCreateView but installed through
     * setContentView once the activity exists.
     */
    private View contentView;
    private AbstractExamService abstractExamService;
    private ExamRecordAdapter myAdapter;
    private PullToRefreshExpandableListView pullToRefreshListView;

    /**
     * True between onActivityCreated and onDestroyView; updateView touches views only while it is
     * set.
     */
    private boolean createView = false;
    /**
     * Merged result of every page loaded so far, or null until a load succeeds; shared by refresh,
     * more and updateView.
     */
    private ExamRecordListResult examRecordListResult;
    /**
     * Number of the last page loaded; more() asks for page + 1 and advances it only on a
     * successful response.
     */
    int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        abstractExamService = AbstractExamService.newInstance(getActivity());
        myAdapter = new ExamRecordAdapter(getActivity());
        // Loading starts before the view exists. A result that arrives while createView is false
        // is stored, and drawn in onActivityCreated.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.exam_expandablelist, container, false);
        pullToRefreshListView = contentView.findViewById(R.id.listView);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getRefreshableView().setAdapter(myAdapter);
        pullToRefreshListView.getRefreshableView().setOnChildClickListener(this);
        pullToRefreshListView.getRefreshableView().setChoiceMode(ExpandableListView.CHOICE_MODE_NONE);
        // The superclass builds the returned view; the list becomes its content in
        // onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        createView = true;
        if (examRecordListResult != null) {
            updateView();
        }
    }

    private void clearData() {
        this.examRecordListResult = null;
    }

    private boolean hasData() {
        return this.examRecordListResult != null;
    }

    private boolean hasMore() {
        // Going by more(), pageCount is summed over loaded pages and dataCount is the newest
        // total. With dataCount 25 and pages of 10, pageCount runs 10, 20, 25, so this is true
        // after the first two loads and false after the third.
        return examRecordListResult != null && examRecordListResult.dataCount > examRecordListResult.pageCount;
    }

    @Override
    public void refresh() {
        super.refresh();

        // The progress indicator appears only when nothing is shown yet; with data on screen the
        // pull indicator is the only feedback.
        if (createView && !hasData()) {
            // 显示一个进度条
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ExamRecordListResult>() {

            @Override
            public ExamRecordListResult call() throws Exception {
                return abstractExamService.getExamRecord(1, -1);
            }
        }, new AsyncHelper.UIRunnable<ExamRecordListResult>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ExamRecordListResult t) {
                // On a null or failed response the old result is kept, but updateView still runs
                // to settle the pull indicator or show the error state.
                if (t != null && t.resultCode == 0) {
                    // A successful refresh replaces all loaded pages, so paging restarts from the
                    // first page.
                    page = 1;
                    examRecordListResult = t;
                }
                updateView();
            }

        });

    }

    public void more() {

        if (createView && !hasData()) {
            // 显示一个进度条
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<ExamRecordListResult>() {

            @Override
            public ExamRecordListResult call() throws Exception {

                // Asks for the page after the last one loaded; page itself changes only when the
                // response succeeds.
                return abstractExamService.getExamRecord(page + 1, -1);
            }
        }, new AsyncHelper.UIRunnable<ExamRecordListResult>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ExamRecordListResult t) {
                if (t != null && t.resultCode == 0) {
                    page++;
                    // Merges into the stored result: records are appended, pageCount adds up the
                    // loaded counts and dataCount takes the newest total.
                    examRecordListResult.getData().addAll(t.getData());
                    examRecordListResult.pageCount += t.pageCount;
                    examRecordListResult.dataCount = t.dataCount;
                }
                updateView();
            }

        });
    }

    private void updateView() {
        // With no views to draw, the stored result waits for the next onActivityCreated.
        if (!createView) {
            return;
        }

        if (hasData()) {
            if (examRecordListResult.getData() != null && examRecordListResult.getData().size() > 0) {
                pullToRefreshListView.onRefreshComplete();
                myAdapter.setExamRecordListResult(examRecordListResult);
                myAdapter.notifyDataSetChanged();

                // 更新下拉刷新 上拉加载
                if (hasMore()) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } else {
                // A successful response with no records swaps the list for a message layout.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_null, null);
                ((TextView) view.findViewById(R.id.tv_null_content)).setText(R.string.you_have_no_any_exam_history);
                setContentView(view);
            }

            setContentEmpty(false);
            setContentShown(true);
        } else {
            // No successful load yet: the adapter is emptied and pull-up is turned off, leaving
            // pull-down to retry.
            myAdapter.setExamRecordListResult(null);
            myAdapter.notifyDataSetChanged();
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps a pending load's updateView from touching the destroyed views.
        createView = false;
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ExpandableListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        more();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        ExamRecordListResult.Course course = myAdapter.getGroup(groupPosition);
        ExamRecordListResult.ExamRecord examRecord = myAdapter.getChild(groupPosition, childPosition);

        // ContainerActivity gets the fragment to host by class name and that fragment's arguments
        // in bundleExtra1, built from the course and record ids.
        Intent intent = new Intent(getActivity(),
                ContainerActivity.class);
        intent.putExtra("className",
                ExamResultFragment.class.getName());
        intent.putExtra("bundleExtra1",
                ExamResultFragment.getBundle(course.courseId, examRecord.appScopeId,
                        examRecord.paperId, examRecord.recordId));
        startActivity(intent);


        // Returning true marks the click as handled.
        return true;
    }
}
