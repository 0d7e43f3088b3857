/*
 * Binds a list of offline homework entries to ListView rows. setData stores the result, and
 * getCount reads its size. getView inflates or reuses a row and fills in the entry's row number,
 * name, batch, deadline and status.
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

import com.valteza.api.bean.course.OfflineWorkListResult;
import com.valteza.xmuedu.R;

import java.text.DecimalFormat;

public class PaperPracticesAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Null until setData is called; getCount then reports 0, so getItem is never reached for a
	 * missing list.
	 */
	private OfflineWorkListResult data;
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	
	public PaperPracticesAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return data == null || data.getData() == null ? 0 : data.getData().size();
	}

	@Override
	public OfflineWorkListResult.OfflineWork getItem(int position) {
		return data.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OfflineWorkListResult.OfflineWork item = getItem(position);
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row and cached in the tag, so reused rows
		// skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.paperpractice_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
			viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
			viewHolder.tv_describe = convertView.findViewById(R.id.tv_describe);
			viewHolder.tv_describe2 = convertView.findViewById(R.id.tv_describe2);
			viewHolder.tv_describe3 = convertView.findViewById(R.id.tv_describe3);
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
		
		// One-based row number: position 0 shows 1.
		viewHolder.tv_no.setText(position + 1 + "");
		viewHolder.tv_title.setText(TextUtils.isEmpty(item.name) ? "" : item.name);
		// The label prefix is always shown, with nothing after it when the batch name is null or
		// empty.
		viewHolder.tv_describe.setText(TextUtils.isEmpty(item.courseBatchName) ? "开课批次：" :  "开课批次：" + item.courseBatchName);
		viewHolder.tv_describe2.setText(TextUtils.isEmpty(item.submitDeadline) ? "提交截止：" : "提交截止：" + item.submitDeadline);
		// Status 0, 1 and 2 map to not submitted, submitted and graded; any other value, e.g. 5,
		// shows the unknown text.
		viewHolder.tv_describe3.setText("作业状态：" + 
				(item.workStatus == 0 ? "未提交" :
				(item.workStatus == 1 ? "已提交" :
				(item.workStatus == 2 ? "已批改" : "未知" ) ) ));
		return convertView;
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView tv_title;
		TextView tv_describe;
		TextView tv_describe2;
		TextView tv_describe3;
		TextView tv_no;
		View kaishidati;
	}

	public OfflineWorkListResult getData() {
		return data;
	}

	/**
	 * Only stores the reference; the owner must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(OfflineWorkListResult data) {
		this.data = data;
	}

}
