/*
 * Lists the exams of one category in a pull-to-refresh list, loading pages from
 * AbstractExamService off the UI thread through AsyncHelper. Loading starts in onCreate, and each
 * result is stored in examListResult on the UI thread; updateView draws only while createView is
 * true, which onActivityCreated sets and onDestroyView clears. Pulling down reloads page one and
 * replaces the stored result, while pulling up fetches the next page and appends its items to the
 * stored list. Tapping an exam of the current batch opens ExamFragment inside ContainerActivity.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ExamsAdapter;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class ExamsFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {
    /**
     * Argument key under which the category id is kept in the fragment's Bundle.
     */
    private static final String CATEGORYID = "categoryId";

    private ExamsAdapter myAdapter;

    private PullToRefreshListView pullToRefreshListView;
    private View contentView;
    private TitleBar titleBar;
    private ExamListResult examListResult;
    private AbstractExamService abstractExamService;
    private boolean createView = false;
    /**
     * Last page merged into examListResult: a successful refresh resets it to 1 and each
     * successful more() increments it.
     */
    int page = 1;

    /**
     * Stores categoryId in the arguments so getCategoryId can read it back whenever the service is
     * called.
     */
    public static Fragment newFragment(int categoryId) {
        ExamsFragment categoryFragment = new ExamsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORYID, categoryId);
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    /**
     * Builds the same argument Bundle as newFragment without creating the fragment.
     */
    public static Bundle getBundle(int categoryId) {
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORYID, categoryId);
        return bundle;
    }


    /**
     * Falls back to 0 when there are no arguments or no id stored under the key.
     */
    private int getCategoryId() {
        if (getArguments() != null) {
            return getArguments().getInt(CATEGORYID, 0);
        } else {
            return 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must supply a TitleBar under this service name.
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        abstractExamService = AbstractExamService.newInstance(getActivity());
        myAdapter = new ExamsAdapter(getActivity());
        // Loading starts before any view exists. The result is stored, but updateView does nothing
        // until createView is true; onActivityCreated then draws it.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.exam_list, container, false);
        pullToRefreshListView = contentView.findViewById(R.id.listView);

        pullToRefreshListView.setOnRefreshListener(this);
        // Starts with pull-down only; updateView enables pull-up once hasMore reports more data.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setAdapter(myAdapter);
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.getRefreshableView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        // contentView is not returned here; onActivityCreated places it inside the superclass
        // view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        // The title is set only when hosted by ContainerActivity.
        if (getActivity() instanceof ContainerActivity) {
            titleBar.setTitle(getString(R.string.homework));
        }
        createView = true;
        // Draws a result that arrived before the view existed.
        if (examListResult != null) {
            updateView();
        }
    }

    private boolean hasData() {
        return examListResult != null;
    }

    private boolean hasMore() {
        // pageCount is summed across loaded pages. Example: a first page with pageCount 20 and
        // dataCount 25 gives 25 > 20, so pull-up stays on; a second page with pageCount 5 raises
        // the total to 25, which no longer exceeds 25, so pull-up is turned off.
        return examListResult != null && examListResult.dataCount > examListResult.pageCount;
    }

    @Override
    public void refresh() {
        super.refresh();
        // The loading state is shown only when a view exists and nothing is held yet, so
        // refreshing with data on screen keeps the list visible.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<ExamListResult>() {
            @Override
            public ExamListResult call() throws Exception {
                return abstractExamService.getExams(getCategoryId(), 1, -1);
            }
        }, new AsyncHelper.UIRunnable<ExamListResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ExamListResult result) {
                // A null result or non-zero resultCode keeps the previous result and page;
                // updateView still runs, so a failed first load shows the network error.
                if (null != result && result.resultCode == 0) {
                    page = 1;
                    examListResult = result;
                }
                updateView();
            }
        });

    }

    /**
     * Expects examListResult to hold a loaded page, because the success branch merges into it
     * directly; pull-up, which calls this, is enabled by updateView only while data is held.
     */
    public void more() {
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(new Callable<ExamListResult>() {
            @Override
            public ExamListResult call() throws Exception {
                // Requests the page after the last merged one; page advances only on success, so a
                // failed request is retried with the same number.
                return abstractExamService.getExams(getCategoryId(), page + 1, -1);
            }
        }, new AsyncHelper.UIRunnable<ExamListResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ExamListResult result) {
                if (null != result && result.resultCode == 0) {
                    page++;
                    examListResult.getData().addAll(result.getData());
                    // pageCount accumulates while dataCount takes the latest total, which is the
                    // pair hasMore compares.
                    examListResult.pageCount += result.pageCount;
                    examListResult.dataCount = result.dataCount;
                }
                updateView();
            }
        });
    }

    private void updateView() {
        // Results that arrive before the view exists or after it is destroyed are not drawn here;
        // onActivityCreated draws a held result once the view exists.
        if (!createView) {
            return;
        }
        if (hasData()) {
            // A held result whose list is null or empty shows the no-exam message instead of the
            // list.
            if (examListResult.getData() != null && examListResult.getData().size() > 0) {
                // Ends any pull animation still running from refresh or more.
                pullToRefreshListView.onRefreshComplete();
                // Puts the list back in case an earlier empty result replaced it with the message.
                setContentView(contentView);
                myAdapter.setExamList(examListResult);
                myAdapter.notifyDataSetChanged();
                if (hasMore()) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } else {
                // Inflated without a parent; setContentView places it inside the progress
                // container.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_null,null);
                TextView tv_null = view.findViewById(R.id.tv_null_content);
                tv_null.setText(R.string.no_exam);
                setContentView(view);
            }
            setContentEmpty(false);
            setContentShown(true);
        } else {
            // No load has succeeded yet, so the network error state is shown.
            setContentEmpty(true);
            setNetworkError(true);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so callbacks arriving after the view is gone skip drawing while still storing
        // their result.
        createView = false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down replaces the list with a fresh first page.
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up appends the next page.
        more();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh header occupies position 0
        ExamListResult.Exam exam = myAdapter.getItem(position - 1);
        // Only exams of the current batch can be opened
        if (exam.currentBatch != 1) {
            return;
        }
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        // The target fragment is named by class and given its arguments through these extras.
        intent.putExtra("className", ExamFragment.class.getName());
        intent.putExtra("bundleExtra1", ExamFragment.getBundle(exam.courseId, exam.examinationPaperId
                , exam.examinationPaperNum, -1));
        startActivity(intent);
    }
}
