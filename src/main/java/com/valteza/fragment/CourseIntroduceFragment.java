/*
 * Loads one course's details in the background, with the course id read from the activity intent,
 * and shows its summary text. The load starts in onCreate, and onActivityCreated draws any result
 * that arrived before the view existed. A missing or blank summary shows a fixed placeholder
 * string. A null or failed result shows the network-error state.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.api.bean.course.CourseDetailResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class CourseIntroduceFragment extends ProgressFragment {
	private View contentView;
	private CourseDetailResult courseDetailResult;
	private AbstractCourseService courseService;

	private boolean createView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseService = AbstractCourseService.newInstance(getActivity());
		refresh();
	}

	private int getCourseId() {
		// A missing courseId extra gives -1, which is passed to the service unchanged.
		return getActivity().getIntent().getIntExtra("courseId", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.fragment_course_introduce,
				container, false);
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
		// updateView draws nothing until this is set; a detail that arrived earlier, or is held
		// when the view is rebuilt, is drawn here.
		createView = true;
		if (courseDetailResult != null)
			updateView();
	}

	@Override
	public void refresh() {
		super.refresh();
		// The spinner is shown only when no valid detail is held; otherwise the current text stays
		// during reload.
		if (createView && !hasData()) {
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<CourseDetailResult>() {
			@Override
			public CourseDetailResult call() throws Exception {
				return courseService.getCourseDetailResult(getCourseId());
			}
		}, new AsyncHelper.UIRunnable<CourseDetailResult>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(CourseDetailResult t) {
				// Stored even when null or failed, so a view rebuilt later draws the same result.
				courseDetailResult = t;
				updateView();
			}
		});
	}

	private void updateView() {
		if (!createView)
			return;

		if (hasData()) {
			TextView tv_course_detail = contentView.findViewById(R.id.tv_course_detail);
			// "".equals is null-safe, so the empty test can come before the null test; a null data
			// object, an empty summary or a null summary all fall back to the placeholder.
			tv_course_detail.setText(courseDetailResult.getData() == null
					|| "".equals(courseDetailResult.getData().summary)
					|| courseDetailResult.getData().summary == null ? getString(R.string.temporary_none_introduce)
					: courseDetailResult.getData().summary);
			setContentShown(true);
		} else {
			setNetworkError(true);
		}
	}

	private boolean hasData() {
		return (courseDetailResult != null && courseDetailResult.resultCode == 0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}
}
