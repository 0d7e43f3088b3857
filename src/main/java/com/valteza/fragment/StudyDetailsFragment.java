/*
 * Shows the counts for one course's study sections and opens each section's screen when it is
 * tapped. The course arrives as a serialized argument built by getBundle and is read back in
 * onCreate. onViewCreated then uses it for both the labels and the click targets.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.course.CourseListResult;
import com.valteza.xmuedu.R;

public class StudyDetailsFragment extends Fragment implements View.OnClickListener {

    private static final String COURSE = "course";
    private CourseListResult.Course course;

    /**
     * Callers pass this bundle as the fragment's arguments; it stores the course under the COURSE
     * key, which onCreate reads back.
     */
    public static Bundle getBundle(CourseListResult.Course course) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(COURSE, course);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the course stays null, and onViewCreated then leaves the layout
        // untouched.
        course = getArguments() == null ? null : (CourseListResult.Course) getArguments().getSerializable(COURSE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.study_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Click listeners are attached only inside this block, so onClick can rely on the course
        // being non-null.
        if (course != null) {

            ((TextView) (view.findViewById(R.id.homework_count))).setText(course.paperCount + "套");
            ((TextView) (view.findViewById(R.id.test_count))).setText(course.onlineTestCount + "套");

            // Any flag value other than 1 hides the review row together with its top and bottom
            // neighbours; the count is still written to the hidden label.
            if (course.reviewShowFlag != 1)
                for (int id : new int[]{R.id.review_top, R.id.review, R.id.review_bottom}) {
                    view.findViewById(id).setVisibility(View.GONE);
                }
            ((TextView) (view.findViewById(R.id.review_count))).setText(course.reviewQuestionCount + "套");
            // The offline-work row follows the same rule through offlineWorkShowFlag.
            if (course.offlineWorkShowFlag != 1)
                for (int id : new int[]{R.id.paper_practice_top, R.id.paper_practice, R.id.paper_practice_bottom}) {
                    view.findViewById(id).setVisibility(View.GONE);
                }

            ((TextView) (view.findViewById(R.id.paper_practice_count))).setText(course.offlineWorkCount + "套");

            // Hidden rows still get the listener, but a GONE view receives no taps.
            for (int id : new int[]{R.id.coursewarePlay, R.id.homework, R.id.test, R.id.review, R.id.paper_practice}) {
                view.findViewById(id).setOnClickListener(this);
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), ContainerActivity.class);

        switch (v.getId()) {
            case R.id.coursewarePlay:
                // The courseware screen receives the course name as its title and the id as a
                // plain extra. The other sections get their arguments from the target fragment's
                // own getBundle.
                intent.putExtra("title", course.name);
                intent.putExtra("courseId", course.id);
                intent.putExtra("className", CourseDetailFragment.class.getName());
                startActivity(intent);
                break;

            case R.id.homework:
                intent.putExtra("className", ExamsFragment.class.getName());
                intent.putExtra("bundleExtra1", ExamsFragment.getBundle(course.id));
                startActivity(intent);
                break;

            case R.id.test:
                intent.putExtra("className", CourseTestsFragment.class.getName());
                intent.putExtra("bundleExtra1", CourseTestsFragment.getBundle(course.id));
                startActivity(intent);
                break;

            case R.id.review:
                intent.putExtra("className", ReviewsFragment.class.getName());
                intent.putExtra("bundleExtra1", ReviewsFragment.getBundle(course.id));
                startActivity(intent);
                break;

            case R.id.paper_practice:
                intent.putExtra("className", PaperPracticesFragment.class.getName());
                intent.putExtra("bundleExtra1", PaperPracticesFragment.getBundle(course.id));
                startActivity(intent);
                break;
        }
    }
}
