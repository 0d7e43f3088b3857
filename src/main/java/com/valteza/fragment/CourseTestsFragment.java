/*
 * Lists the exams of one category in a pull-to-refresh list, loading page 1 on creation and on
 * pull-down and appending the next page on pull-up. Both loads run through AsyncHelper and end in
 * updateView, which touches views only while createView is true, shows a placeholder for an empty
 * list and picks the pull directions from hasMore. The page field records the last page merged, so
 * it must stay in step with examListResult. Tapping an exam in the current batch opens the test
 * screen in a ContainerActivity.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valteza.service.impl.AbstractCourseTestService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * 考试列表
 * 
 */
public class CourseTestsFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private static final String CATEGORYID = "categoryId";
    private TitleBar titleBar;
    private boolean createView = false;
    private View contentView;
    private ExamsAdapter myAdapter;
    private PullToRefreshListView pullToRefreshListView;
    private AbstractCourseTestService courseTestService;

    private ExamListResult examListResult;

    /**
     * Last page merged into examListResult. A successful refresh resets it to 1, and it advances
     * only when a more call succeeds, so a failed load retries the same page next time.
     */
    int page = 1;

    /**
     * getBundle writes the same key for callers that need the arguments without creating the
     * fragment.
     */
    public static Fragment newFragment(int categoryId) {
        CourseTestsFragment categoryFragment = new CourseTestsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORYID, categoryId);
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    public static Bundle getBundle(int categoryId) {
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORYID, categoryId);
        return bundle;
    }

    private int getCategoryId() {
        return getArguments() != null ? getArguments().getInt(CATEGORYID, 0) : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        courseTestService = AbstractCourseTestService.newInstance(getActivity());
        myAdapter = new ExamsAdapter(getActivity());
        // Reloads on every creation, unlike the ranking screen. The reply may arrive before the
        // view exists, a case onActivityCreated covers.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.exam_list, container, false);

        pullToRefreshListView = contentView.findViewById(R.id.listView);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setAdapter(myAdapter);
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        if (getActivity() instanceof ContainerActivity)
            titleBar.setTitle(getString(R.string.test));
        createView = true;
        if (examListResult != null)
            updateView();
    }

    private boolean hasData() {
        // A failed refresh never replaces the held list, so after one success this stays true and
        // old rows remain visible.
        return examListResult != null;
    }

    private boolean hasMore() {
        // pageCount is summed over appended pages. With dataCount 25 and pages reporting 10, 10
        // and 5, this is true after one or two pages and false after the third, when pull-up is
        // switched off.
        return examListResult != null && examListResult.dataCount > examListResult.pageCount;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ExamListResult>() {
            @Override
            public ExamListResult call() throws Exception {
                return courseTestService.getExams(getCategoryId(), 1, -1);
            }
        }, new AsyncHelper.UIRunnable<ExamListResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ExamListResult result) {
                if (result != null && result.resultCode == 0) {
                    page = 1;
                    examListResult = result;
                }
                updateView();
            }
        });
    }

    public void more() {
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ExamListResult>() {
            @Override
            public ExamListResult call() throws Exception {
                // Asks for the page after the last merged one. Its reply is appended to the
                // existing list, which exists because pull-up is only enabled once a list has been
                // shown.
                return courseTestService.getExams(getCategoryId(), page + 1, -1);
            }
        }, new AsyncHelper.UIRunnable<ExamListResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ExamListResult result) {
                if (result != null && result.resultCode == 0) {
                    page++;
                    examListResult.getData().addAll(result.getData());
                    examListResult.pageCount += result.pageCount;
                    examListResult.dataCount = result.dataCount;
                }
                updateView();
            }
        });
    }

    private void updateView() {
        if (!createView) return;
        if (hasData()) {
            // An empty list swaps the whole content for a placeholder, hiding the list and its
            // pull gestures; the else branch restores contentView.
            if (examListResult.getData() == null || examListResult.getData().size() <= 0) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_null, null);
                ((TextView) view.findViewById(R.id.tv_null_content)).setText(R.string.no_exam);
                setContentView(view);
            } else {
                pullToRefreshListView.onRefreshComplete();
                // Puts the list back in case an earlier empty result replaced it with the placeholder.
                setContentView(contentView);
                myAdapter.setExamList(examListResult);
                myAdapter.notifyDataSetChanged();
                if (hasMore()) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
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
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        more();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the pull-to-refresh header occupies position 0
        ExamListResult.Exam exam = myAdapter.getItem(position - 1);
        // Only exams whose currentBatch is 1 respond to a tap.
        if (exam.currentBatch != 1) return;
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", CourseTestFragment.class.getName());
        // ContainerActivity receives the fragment class name and its argument bundle as extras.
        // The bundle comes from CourseTestFragment.getBundle with -1 as the last value.
        intent.putExtra("bundleExtra1", CourseTestFragment.getBundle(exam.courseId, exam.examinationPaperId , exam.examinationPaperNum ,-1));
        startActivity(intent);
    }
}
