/*
 * Lists courses by name, one row per course in the held result. getCount reads the result size,
 * returning 0 while the result or its data list is null. getView inflates or reuses a row and sets
 * the course name.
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
import com.valteza.xmuedu.R;

public class StudyListAdapter extends BaseAdapter{

    private CourseListResult courseListResult;

	private LayoutInflater inflater;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.courseware)
	.showImageOnFail(R.drawable.courseware) // 加载失败显示的图片
	.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
	.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
	.considerExifParams(false)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.build();
	private Context mContext;

	public StudyListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	public CourseListResult getCourseListResult() {
		return courseListResult;
	}

	/**
	 * Stores the reference only; the list refreshes after notifyDataSetChanged.
	 */
	public void setCourseListResult(CourseListResult courseListResult) {
		this.courseListResult = courseListResult;
	}

	public int getCount() {
		return courseListResult == null || courseListResult.getData() == null ? 0 : courseListResult.getData().size();
	}

	public CourseListResult.Course getItem(int position) {
		return courseListResult.getData().get(position);
	}

	/**
	 * Ids come from the course id, not the position, so an id stays with its course if rows
	 * reorder.
	 */
	public long getItemId(int position) {
		return getItem(position).id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
			final CourseListResult.Course itemBean = getItem(position);
			ViewHolder holder;
			// Icon and name views are cached in the tag on first inflate; only the name is bound
			// afterwards.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.study_list_item, null);
				holder.iv_icon = convertView
						.findViewById(R.id.iv_course_icon);
				holder.tv_name = convertView
						.findViewById(R.id.tv_course_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(itemBean.name);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}

}
