/*
 * List adapter showing courses from a CourseListResult, each row with the course name, its summary
 * and a paper count. The two-argument constructor supplies a drawable that replaces the layout's
 * icon for every row. The setter only stores the result reference.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.api.bean.course.CourseListResult;
import com.valteza.xmuedu.R;

/**
 * 课程列表内容适配器
 */
public class ExamCoursesAdapter extends BaseAdapter {
	private Context context;
	private CourseListResult courseListResult;

	/**
	 * -1 means no replacement icon, so the icon from the layout stays.
	 */
	private int resId = -1;

	public ExamCoursesAdapter(Context context) {
		this.context = context;
	}

	public ExamCoursesAdapter(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}

	public int getCount() {
		return courseListResult != null && courseListResult.getData() != null ? courseListResult.getData().size() : 0;
	}

	public CourseListResult.Course getItem(int position) {
		return courseListResult.getData().get(position);
	}

	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        CourseListResult.Course course = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.exam_course_list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.iv_icon = convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
            viewHolder.tv_content = convertView.findViewById(R.id.tv_describe);
            viewHolder.tv_count = convertView.findViewById(R.id.tv_count);

            convertView.setTag(viewHolder);

            // Set only when a row is first inflated. This is enough because every row gets the
            // same icon, and recycled rows keep it.
            if (resId != -1) {
                viewHolder.iv_icon.setImageResource(resId);
            }
		}else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

		// Concatenating with "" turns a null name into the text "null".
		viewHolder.tv_title.setText(course.name + "");
		viewHolder.tv_content.setText(course.summary);
        // A count of 3 shows as "3套".
        viewHolder.tv_count.setText(course.paperCount + "套");

		return convertView;
	}

	public CourseListResult getCourseList() {
		return courseListResult;
	}

	public void setCourseList(CourseListResult courseListResult) {
		this.courseListResult = courseListResult;
	}

	private class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_content;
        TextView tv_count;
	}
}
