/*
 * Lists exam courses in a pull-to-refresh list and opens a course's ExamsFragment when one is
 * tapped. onCreate starts a background fetch of every course in a single page, onActivityCreated
 * installs the list and sets createView, and updateView fills the adapter. When the list is empty
 * it shows a notice instead, and when the fetch failed it shows a network error. onDestroyView
 * clears createView, so results arriving without a view are kept but not drawn. As a
 * MainFragment.CallBack it also sets the title bar when asked.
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
import com.valteza.adapter.ExamCoursesAdapter;
import com.valteza.api.bean.course.CourseListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * 课程列表
 */
public class ExamCoursesFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, MainFragment.CallBack {
    private View contentView;
    private PullToRefreshListView pullToRefreshListView;
    private ExamCoursesAdapter myAdapter;
    private AbstractExamService abstractExamService;
    private TitleBar titleBar;
    private CourseListResult courseListResult;
    /**
     * Guards updateView and is true only between onActivityCreated and onDestroyView.
     */
    private boolean createView = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        abstractExamService = AbstractExamService.newInstance(getActivity());
        myAdapter = new ExamCoursesAdapter(getActivity(), R.drawable.ol_prac);
        // This loads before the view exists. updateView() skips results until createView is true,
        // and onActivityCreated draws a result that came earlier.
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
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        if (getActivity() instanceof ContainerActivity) {
            titleBar.setTitle(getString(R.string.exam_course_list));

        }
        createView = true;
        // A failed result also goes through updateView, which then shows the network error.
        if (courseListResult != null)
            updateView();
    }


    private boolean hasData() {
        // resultCode 0 marks a successful fetch.
        return courseListResult != null && courseListResult.resultCode == 0;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Shows the loading state only once a view exists and no good list is on screen; a
        // pull-down while data is shown keeps the list visible as it loads.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<CourseListResult>() {
            @Override
            public CourseListResult call() throws Exception {
                // Requesting page 1 with Integer.MAX_VALUE as the page size asks for all courses
                // at once.
                return abstractExamService.getCourses(1, Integer.MAX_VALUE);
            }
        }, new AsyncHelper.UIRunnable<CourseListResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(CourseListResult result) {
                courseListResult = result;
                updateView();
            }
        });
    }


    private void updateView() {
        if (!createView) return;
        // Ends the pull-to-refresh spinner whether the fetch succeeded or failed.
        pullToRefreshListView.onRefreshComplete();
        if (hasData()) {
            // Puts the list back in case an earlier empty result replaced it with the notice.
            setContentView(contentView);
            myAdapter.setCourseList(courseListResult);
            myAdapter.notifyDataSetChanged();
            setContentEmpty(false);
            setContentShown(true);
            // A successful fetch with no courses replaces the list with a notice reading "no
            // homework yet".
            if (null == courseListResult.getData() || courseListResult.getData().size() == 0) {
                View examCustomEmptyView = HelpTools.getContentIsNullView(getActivity(), "暂无作业");
                setContentView(examCustomEmptyView);
            }
        } else {
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later results are stored but not drawn until the view is recreated.
        createView = false;
    }

    /**
     * 实现每课刷新的接口
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }


    /**
     * 添加每课item点击跳转 事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts 1 because the pull-to-refresh list places a header view before the courses, so
        // the first course arrives as position 1.
        CourseListResult.Course course = myAdapter.getItem(position - 1);
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", ExamsFragment.class.getName());
        // Only the course id is passed on to ExamsFragment.
        intent.putExtra("bundleExtra1", ExamsFragment.getBundle(course.id));
        startActivity(intent);
    }

    /**
     * 标题修改为作业
     */
    @Override
    public void createMenu(TitleBar tb) {
        // Sets the host's title bar to the homework string.
        tb.setTitle(getString(R.string.homework));
    }

    @Override
    public void destroyMenu(TitleBar tb) {

    }
}
