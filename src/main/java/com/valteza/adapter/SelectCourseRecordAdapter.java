/*
 * Feeds a sticky-header list of elective course records, with rows grouped under one header per
 * course batch. setResult flattens the nested batches into a single row list. It also builds two
 * arrays parallel to that list, holding each row's batch id and batch name. getView binds rows
 * from the flat list, while getHeaderId and getHeaderView read the arrays at the same position, so
 * rows of one batch share a header.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.api.bean.user.ElectiveRecordResult;
import com.valteza.xmuedu.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SelectCourseRecordAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context mContext;
	private List<ElectiveRecordResult.ElectiveRecord.Electives> datas;
	/**
	 * Batch id per flattened row, indexed like datas and returned as the header id.
	 */
	private int[] indexs;
	private String[] names;

	public SelectCourseRecordAdapter(Context context) {
		
		mContext = context;
	}

	/**
	 * A null result leaves the previous rows and arrays untouched. Example: batch A with two
	 * electives and batch B with one give three rows, with indexs beginning A.id, A.id, B.id and
	 * names A, A, B.
	 */
	public void setResult(ElectiveRecordResult electiveRecordResult) {
		if (electiveRecordResult != null) {
			datas = new ArrayList<ElectiveRecordResult.ElectiveRecord.Electives>();
			int count = 0;
			// The first pass collects and counts rows so the arrays can be sized before the second
			// pass fills them in the same order.
			for (int i = 0; i < (electiveRecordResult.getData() == null ? 0 : electiveRecordResult.getData().size()); i++) {
				List<ElectiveRecordResult.ElectiveRecord.Electives> electiveses = electiveRecordResult
						.getData().get(i).electives;
				for (int j = 0; j < electiveses.size(); j++) {
					datas.add(electiveses.get(j));
					count++;
				}
			}
			indexs = new int[count + 1];
			names = new String[count + 1];
			count = 0;

			// header id and name of the course batch for every flattened row
			for (int i = 0; i < (electiveRecordResult.getData() == null ? 0 : electiveRecordResult.getData().size()); i++) {
				List<ElectiveRecordResult.ElectiveRecord.Electives> electiveses = electiveRecordResult
						.getData().get(i).electives;
				for (int j = 0; j < electiveses.size(); j++) {
					names[count] = electiveRecordResult.getData().get(i).courseBatch.name;
					indexs[count] = electiveRecordResult.getData().get(i).courseBatch.id;
					count++;
				}
			}
		}

	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public ElectiveRecordResult.ElectiveRecord.Electives getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from electiveId rather than from the position.
		return datas.get(position).electiveId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.selectcourse_item_list, null);
			holder.tv_date = convertView
					.findViewById(R.id.tv_select_date);
			holder.tv_name = convertView
					.findViewById(R.id.tv_select_name);
			holder.iv_detail = convertView
					.findViewById(R.id.iv_select_detail);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		ElectiveRecordResult.ElectiveRecord.Electives data = datas.get(position);
		holder.tv_date.setText(data.elected);
		holder.tv_name.setText(data.courseName);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		headViewHolder holder;
		if (convertView == null) {
			holder = new headViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.selectcourse_item_head, null);
			holder.tv_name = convertView
					.findViewById(R.id.tv_selectcourse_name);
			convertView.setTag(holder);
		} else {
			holder = (headViewHolder) convertView.getTag();
		}
		// Every row of a batch holds the same name, so whichever row position the list passes
		// yields the same header text.
		holder.tv_name.setText("开课批次：" + names[position]);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The sticky-header library puts adjacent rows with equal ids under one header.
		return indexs[position];
	}

	class viewHolder {
		TextView tv_name;
		TextView tv_date;
		ImageView iv_detail;
	}

	class headViewHolder {
		TextView tv_name;
	}

}
