/*
 * Shows per-course study progress: course name, courseware count and three scores, on rows whose
 * background alternates by position. There are two view types, one per background color. The list
 * recycles a row only into a position of the same type, so the color is set once at inflation.
 * setScore formats each score and colors it by range.
 */
package com.valteza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.api.bean.course.StudyProgressResult;
import com.valteza.xmuedu.R;

public class StudyProgressAdapter extends BaseAdapter{

	private StudyProgressResult studyProgressResult;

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

	public StudyProgressAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public StudyProgressResult getStudyProgressResult() {
		return studyProgressResult;
	}

	public void setStudyProgressResult(StudyProgressResult studyProgressResult) {
		this.studyProgressResult = studyProgressResult;
	}

	public int getCount() {
		return studyProgressResult == null || studyProgressResult.getData() == null ? 0 : studyProgressResult.getData().size();
	}

	public StudyProgressResult.StudyProgress getItem(int position) {
		return studyProgressResult.getData().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.study_progress_item, null);
				holder.tv_title = convertView.findViewById(R.id.tv_title);
				holder.tv_playCount = convertView.findViewById(R.id.tv_playCount);
				holder.tv_homework = convertView.findViewById(R.id.tv_homework);
				holder.tv_test = convertView.findViewById(R.id.tv_test);
				holder.tv_offLine_homework = convertView.findViewById(R.id.tv_offLine_homework);

				// alternating row background, one view type per colour
				if(getItemViewType(position) == 0){
					convertView.setBackgroundColor(Color.parseColor("#F0F0F0"));
				}else{
					convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			StudyProgressResult.StudyProgress studyProgress = getItem(position);
			holder.tv_title.setText(studyProgress.courseName);
			Integer coursewareCount = studyProgress.coursewareCount;
			// Null or negative counts show a dash instead of a number, always in text_score_1.
			holder.tv_playCount.setText((coursewareCount != null && coursewareCount >= 0) ? (coursewareCount + "") : "—");
			holder.tv_playCount.setTextColor(holder.tv_playCount.getResources().getColor(R.color.text_score_1));
			setScore(holder.tv_homework, studyProgress.onlineWork);
			setScore(holder.tv_test, studyProgress.onlineTest);
			setScore(holder.tv_offLine_homework, studyProgress.offlineWork);
			
		return convertView;
	}
	
	/**
	 * Null or negative scores show a dash. Scores 0 through 60 inclusive use text_score_2, and
	 * every other case uses text_score_1. E.g. 60 shows in text_score_2, while 61 and -1 show in
	 * text_score_1.
	 */
	public void setScore(TextView textView, Integer score){
		textView.setText((score != null && score >= 0) ? (score + "") : "—");
		textView.setTextColor(	score != null && score >= 0 && score <= 60 ? 
						textView.getResources().getColor(R.color.text_score_2) : textView.getResources().getColor(R.color.text_score_1) );
	}
	
	/**
	 * Must match the number of distinct values getItemViewType returns, here 0 and 1.
	 */
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Parity of the position: 4 gives 0, 5 gives 1.
	 */
	public int getItemViewType(int position) {
		return position % getViewTypeCount();
	}
	
	class ViewHolder {
		TextView tv_title;
		TextView tv_playCount;
		TextView tv_homework;
		TextView tv_test;
		TextView tv_offLine_homework;
	}

}
