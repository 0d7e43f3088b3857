/*
 * List adapter for exam arrangements, where each row shows the date, room, method, address, course
 * name and seat number. Every text goes through setText, which turns null or empty values into an
 * empty string. The date, method, room and seat rows are hidden when their value equals the marker
 * text "无此字段". This code never hides the address and course name. The setter only stores the
 * result reference.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.api.bean.user.ExamPlanResult;
import com.valteza.xmuedu.R;

public class ExamPlanAdapter extends BaseAdapter {

	private ExamPlanResult result;

	public ExamPlanResult getResult() {
		return result;
	}

	public void setResult(ExamPlanResult result) {
		this.result = result;
	}

	private Context mContext;

	public ExamPlanAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return result != null && result.getData() != null ? result.getData().size() : 0;
	}

	@Override
	public ExamPlanResult.ExamPlan getItem(int position) {
		return result.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	class viewHolder {
		TextView tv_date;
		TextView tv_spot;
		TextView tv_way;
		TextView tv_address;
		TextView tv_name;
        TextView tv_seatNo;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so layout params from the item's root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.exam_plan_list_item, null);
			holder = new viewHolder();
			holder.tv_date = convertView.findViewById(R.id.tv_exam_date);
			holder.tv_spot = convertView.findViewById(R.id.tv_exam_spot);
			holder.tv_way = convertView.findViewById(R.id.tv_exam_way);
			holder.tv_address = convertView.findViewById(R.id.tv_exam_address);
			holder.tv_name=convertView.findViewById(R.id.tv_exam_name);
			holder.tv_seatNo=convertView.findViewById(R.id.tv_exam_seatNo);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		ExamPlanResult.ExamPlan item = getItem(position);
		setText(holder.tv_address, item.examRoomAddress);
		setText(holder.tv_spot, item.examRoomName);
		setText(holder.tv_way, item.examMethodName);
		setText(holder.tv_date, item.examDate);
		setText(holder.tv_name, item.courseName);
		setText(holder.tv_seatNo, item.seatNo);
		// These container views are looked up on every bind, not cached in the holder. Visibility
		// is set on every bind, so a recycled row does not keep a hidden row from an earlier item.
		convertView.findViewById(R.id.llyt_exam_date).setVisibility("无此字段".equals(item.examDate) ? View.GONE: View.VISIBLE);
		convertView.findViewById(R.id.llyt_exam_way).setVisibility("无此字段".equals(item.examMethodName) ? View.GONE: View.VISIBLE);
		convertView.findViewById(R.id.llyt_exam_spot).setVisibility("无此字段".equals(item.examRoomName) ? View.GONE: View.VISIBLE);
		convertView.findViewById(R.id.llyt_exam_seatNo).setVisibility("无此字段".equals(item.seatNo) ? View.GONE: View.VISIBLE);
		return convertView;
	}

	/**
	 * An empty default leaves the field blank when there is no content.
	 */
	private void setText(TextView tv, String content) {
		setText(tv, content, "");
	}

	private void setText(TextView tv, String content, String defaultContent) {
		// TextUtils.isEmpty is true for both null and "", so either one shows the default.
		if (TextUtils.isEmpty(content)) {
			tv.setText(defaultContent);
		} else {
			tv.setText(content);
		}
	}
}
