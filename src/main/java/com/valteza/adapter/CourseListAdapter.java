/*
 * Shows a course list as rows with a name, a summary, a courseware count, a learner count and a
 * cover image. The rows are backed by a CourseListResult whose data list the caller replaces
 * through setCourseListResult. Rows are recycled through a holder stored in the view tag. Covers
 * load through the shared ImageLoader, stretched exactly to the view, with the courseware drawable
 * for empty or failed URLs.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.api.bean.course.CourseListResult;
import com.valteza.api.bean.course.CourseListResult.Course;
import com.valteza.xmuedu.R;

public class CourseListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private CourseListResult courseListResult;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * EXACTLY_STRETCHED scales the decoded cover to the target size, stretching it if needed, so
	 * the cover fills the icon view.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.courseware)
			.showImageOnFail(R.drawable.courseware).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public CourseListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
	}


	public CourseListResult getCourseListResult() {
		return courseListResult;
	}

	public void setCourseListResult(CourseListResult courseListResult) {
		this.courseListResult = courseListResult;
	}

	@Override
	public int getCount() {
		// Either a null result or a null data list yields zero rows.
		return courseListResult == null || courseListResult.getData() == null ? 0
				: courseListResult.getData().size();
	}

	@Override
	public Course getItem(int position) {
		// Assumes the data list is non-null; it is only reached for positions below getCount.
		return courseListResult.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the course's id.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Course itemBean = getItem(position);
		ViewHolder viewHolder;
		// A new row is inflated and its views are cached on the tag; a recycled row reuses the
		// cached holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.course_list_item, null);
			viewHolder.iv_icon = convertView
					.findViewById(R.id.iv_course_icon);
			viewHolder.tv_name = convertView
					.findViewById(R.id.tv_course_name);
			viewHolder.tv_content = convertView
					.findViewById(R.id.tv_course_meno);
			viewHolder.tv_courseware_counts = convertView
					.findViewById(R.id.tv_courseware_counts);
			viewHolder.tv_man_counts = convertView
					.findViewById(R.id.tv_man_counts);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(itemBean.name);
		viewHolder.tv_content
				.setText((itemBean.summary == null || "".equals(itemBean.summary)) ? mContext
						.getString(R.string.temporary_none_introduce)
						: itemBean.summary);
		// Both counts get fixed Chinese suffixes; for example, coursewareCount 12 renders as "12"
		// followed by the courseware suffix.
		viewHolder.tv_courseware_counts.setText(String
				.valueOf(itemBean.coursewareCount) + "个课件");
		viewHolder.tv_man_counts.setText(String
				.valueOf(itemBean.studyingCount) + "人在学");
		// Runs on every bind, so recycled rows show the current course's cover.
		imageLoader.displayImage(itemBean.coverUrl, viewHolder.iv_icon, options);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_content;
		TextView tv_courseware_counts;
		TextView tv_man_counts;
	}

}
