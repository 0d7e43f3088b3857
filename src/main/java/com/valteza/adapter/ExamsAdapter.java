/*
 * Binds an ExamListResult to a flat list of exam rows. Data comes through setExamList, and
 * getCount is zero until that result and its data are set. Each row shows a one-based index, the
 * exam name, the course batch label, either the best score or a not-tested label, and a marker
 * that appears only for the current batch.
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

import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamListResult.Exam;
import com.valteza.xmuedu.R;

import java.text.DecimalFormat;

public class ExamsAdapter extends BaseAdapter {
	private Context context;
	private ExamListResult examListResult;

	/**
	 * Prints at most two decimals and drops trailing zeros: 87.456 shows as 87.46 and 90.0 as 90.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");

	public ExamsAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return examListResult != null && examListResult.getData() != null ? examListResult
				.getData().size() : 0;
	}

	public Exam getItem(int position) {
		return examListResult.getData().get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids follow row order, not the exam.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Exam current = getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.exam_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = convertView
					.findViewById(R.id.checkBox);
			viewHolder.tv_title = convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_describe = convertView
					.findViewById(R.id.tv_describe);
			viewHolder.tv_describe2 = convertView
					.findViewById(R.id.tv_describe2);
			viewHolder.tv_no = convertView.findViewById(R.id.tv_no);
			viewHolder.kaishidati = convertView
					.findViewById(R.id.kaishidati);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A ListView without a choice mode hides the checkbox; any other mode shows it. Other
		// parents leave it as it was.
		if (parent instanceof ListView) {
			if (((ListView) parent).getChoiceMode() == ListView.CHOICE_MODE_NONE) {
				viewHolder.checkBox.setVisibility(View.GONE);
			} else {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}
		}
		viewHolder.tv_no.setText(position + 1 + "");
		viewHolder.tv_title.setText(TextUtils.isEmpty(current.examName) ? ""
				: current.examName);
		viewHolder.tv_describe.setText(TextUtils
				.isEmpty(current.courseBatchName) ? "开课批次："
				: "开课批次：" + current.courseBatchName);
		viewHolder.tv_describe2
				.setText("测试情况："
						+ (current.score == -1.0 ? "未测试" : "最高分 "
								+ decimalFormat.format(current.score)));
		// Only currentBatch equal to 1 shows the marker. INVISIBLE keeps the marker's space in the
		// layout, unlike GONE.
		viewHolder.kaishidati.setVisibility(current.currentBatch==1?View.VISIBLE:View.INVISIBLE);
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

	public ExamListResult getExamList() {
		return examListResult;
	}

	/**
	 * Replaces the data reference only; the list needs notifyDataSetChanged to show it.
	 */
	public void setExamList(ExamListResult examList) {
		this.examListResult = examList;
	}

}
