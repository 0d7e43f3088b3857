/*
 * Binds a list of reviews to ListView rows showing a one-based row number, the review name and its
 * course batch. setReviewList stores the result, and getCount derives the row count from it,
 * returning 0 while it or its data list is null. The row checkbox follows the parent ListView's
 * choice mode on each bind.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.api.bean.exam.ReviewListResult;
import com.valteza.xmuedu.R;

import java.text.DecimalFormat;

public class ReviewsAdapter extends BaseAdapter {

	private ReviewListResult reviewListResult;
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	
	private Context context;

	public ReviewsAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return reviewListResult == null || reviewListResult.getData() == null ? 0 : reviewListResult.getData().size();
	}

	@Override
	public ReviewListResult.Review getItem(int position) {
		return reviewListResult.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewListResult.Review review = getItem(position);
		ViewHolder viewHolder;
		// Child views are found once per inflated row and cached in the tag; reused rows read them
		// back.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.review_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
			viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
			viewHolder.tv_describe = convertView.findViewById(R.id.tv_describe);
			viewHolder.tv_describe2 = convertView.findViewById(R.id.tv_describe2);
			viewHolder.tv_no = convertView.findViewById(R.id.tv_no);
			viewHolder.kaishidati = convertView.findViewById(R.id.kaishidati);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//单选or多选
		if(parent instanceof ListView){
			if(((ListView) parent).getChoiceMode() == ListView.CHOICE_MODE_NONE){
				viewHolder.checkBox.setVisibility(View.GONE);
			}else {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}
		}
		
		viewHolder.tv_no.setText(position + 1 + "");
		viewHolder.tv_title.setText(TextUtils.isEmpty(review.name) ? "" : review.name);
		// With a null or empty batch name only the label prefix is shown.
		viewHolder.tv_describe.setText(TextUtils.isEmpty(review.courseBatchName) ? "开课批次：" : "开课批次：" + review.courseBatchName);
		return convertView;
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView tv_title;
		TextView tv_describe;
		TextView tv_describe2;
		TextView tv_no;
		View kaishidati;
	}

	public ReviewListResult getReviewList() {
		return reviewListResult;
	}

	/**
	 * Only swaps the reference; the list redraws after notifyDataSetChanged.
	 */
	public void setReviewList(ReviewListResult reviewListResult) {
		this.reviewListResult = reviewListResult;
	}

}
