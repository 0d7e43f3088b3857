/*
 * Lists exam courses in a pull-to-refresh list and opens a course's tests when one is tapped.
 * refresh() loads every course in one request from the course-test service on a background thread,
 * and the result goes to updateView on the UI thread. Pulling down runs refresh() again.
 * createView is true from onActivityCreated until onDestroyView, and keeps updateView away from
 * views that don't exist. createMenu sets the title bar's title through MainFragment.CallBack.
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
import com.valteza.service.impl.AbstractCourseTestService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * 考試課程列表
 */
public class CourseTestCoursesFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener, MainFragment.CallBack {

	private boolean createView = false;

	private ExamCoursesAdapter myAdapter;
	private TitleBar titleBar;
	
	private View contentView;
	private AbstractCourseTestService courseTestService;
	/**
	 * Holds the latest load result, or null until the first load finishes.
	 */
	private CourseListResult courseListResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		courseTestService = AbstractCourseTestService.newInstance(getActivity());
		myAdapter = new ExamCoursesAdapter(getActivity(), R.drawable.ol_test);
		// Loading starts before the view exists. updateView skips drawing while createView is
		// false, and onActivityCreated draws a result that came earlier.
		refresh();
	}

	private PullToRefreshListView pullToRefreshListView;
	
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
		
		if(getActivity() instanceof ContainerActivity)
			titleBar.setTitle(getString(R.string.exam_course_list));
		createView = true;
		if(courseListResult != null)
			updateView();
	}

	private boolean hasData(){
		return courseListResult != null && courseListResult.resultCode==0;
	}
	
	/**
	 * The loading state is shown only when the view exists and there is no good result, so an
	 * existing list stays visible while it reloads.
	 */
	public void refresh(){
		super.refresh();
		if(createView && !hasData()){
			setContentEmpty(true);
			setContentShown(false);
		}
		
		AsyncHelper.getInstance().async(new Callable<CourseListResult>() {

			@Override
			public CourseListResult call() throws Exception {
				// Page 1 with a page size of Integer.MAX_VALUE requests every course at once.
				return courseTestService.getCourses(1, Integer.MAX_VALUE);
			}
		}, new AsyncHelper.UIRunnable<CourseListResult>() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void run(CourseListResult t) {
				courseListResult = t;
				updateView();
			}
		});
	}

	private void updateView(){
		if(!createView)
			return ;
		
		// Ends the pull indicator before the success check, so it stops whether the load worked or
		// not.
		pullToRefreshListView.onRefreshComplete();
		if(hasData()){
			// Puts the list back in case an earlier empty result replaced it with the placeholder.
			setContentView(contentView);
			myAdapter.setCourseList(courseListResult);
			myAdapter.notifyDataSetChanged();
			setContentEmpty(false);
			setContentShown(true);
			// A successful but empty result replaces the list with a message view.
			if(courseListResult.getData()==null||courseListResult.getData().size()==0) {
				View view=HelpTools.getContentIsNullView(getActivity(),"暂无作业");
				setContentView(view);
			}
		}else{
			setContentEmpty(true);
			setNetworkError(true);
		}
	}

	/**
	 * Resetting createView stops later results from touching views that are gone. The next
	 * onActivityCreated draws any result it finds.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.refresh();
	}

	/**
	 * This stays empty because the mode set in onCreateView allows pulling from the start only.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The click position is one ahead of the adapter index. For example, position 1 reads
		// course 0.
		CourseListResult.Course course = myAdapter.getItem(position-1);
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className", CourseTestsFragment.class.getName());
		intent.putExtra("bundleExtra1", CourseTestsFragment.getBundle(course.id));
		startActivity(intent);
	}

	@Override
	public void createMenu(TitleBar titleBar) {
		titleBar.setTitle(getString(R.string.test));
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
	}

}
