/*
 * Builds a sticky-header list of planned courses, grouped under a term heading. setResult flattens
 * every group's course list into one row list and fills two arrays that run parallel to it: each
 * row's term number and its heading text. getCount and getView read the rows, while getHeaderId
 * and getHeaderView read the parallel arrays by the same position. So setResult must run before
 * the list is shown.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.api.bean.user.TeachPlanResult;
import com.valteza.api.bean.user.TeachPlanResult.TeachPlan.TeachingPlanInfos;
import com.valteza.xmuedu.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 计划内课程adapter
 * 
 */
public class TeachPlanAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	private TeachPlanResult result;
	private List<TeachPlanResult.TeachPlan.TeachingPlanInfos> datas;
	/**
	 * Term number of each row, at the same position as the row in datas; the arrays have one slot
	 * more than the row count.
	 */
	private int[] indexs;
	/**
	 * Heading text of each row, built from the same term number as indexs.
	 */
	private String[] names;
	private Context mContext;
	

	public TeachPlanAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public TeachPlanResult getResult() {
		return result;
	}
	public void setResult(TeachPlanResult result) {
		// Makes two passes in the same nested order, so slot i of the arrays matches row i of
		// datas. For example, term 1 with two courses and term 3 with one gives three rows, indexs
		// {1,1,3,0} and names {"第一学期","第一学期","第三学期",null}.
		this.result = result;
		if(null != result){
			//动态数组生成数据源
			datas = new ArrayList<TeachingPlanInfos>();
			int count=0;
			for(int i=0;i<(result.getData() == null ? 0 : result.getData().size());i++){
				List<TeachingPlanInfos> teachingPlanInfos = result.getData().get(i).teachingPlanInfos;
				for(int j=0;j<teachingPlanInfos.size();j++){
					datas.add(teachingPlanInfos.get(j));
					count += 1;
				}
			}
			
			//动态数组生成标题
			indexs = new int[count+1];
			names = new String[count+1];
			int index = 0;
			for(int i=0;i<(result.getData() == null ? 0 : result.getData().size());i++){
				List<TeachingPlanInfos> teachingPlanInfos = result.getData().get(i).teachingPlanInfos;
				for(int j=0;j<teachingPlanInfos.size();j++){
					// Each course in a group takes its group's term, so every row of a group gets
					// the same key.
					int key = result.getData().get(i).term;
					names[index] = getTitleName(key);
					indexs[index] = key;
					index += 1;
				}
			}
		}
	}
	
	/**
	 * 根据学期数获取标题名称
	 */
	private String getTitleName(int key) {
		String titleName = "";
		// Terms 1 to 10 get their own heading; any other value, 0 included, gets "未知".
		switch (key) {
		case 1:
			titleName = "第一学期";
			break;
		case 2:
			titleName = "第二学期";
			break;
		case 3:
			titleName = "第三学期";
			break;
		case 4:
			titleName = "第四学期";
			break;
		case 5:
			titleName = "第五学期";
			break;
		case 6:
			titleName = "第六学期";
			break;
		case 7:
			titleName = "第七学期";
			break;
		case 8:
			titleName = "第八学期";
			break;
		case 9:
			titleName = "第九学期";
			break;
		case 10:
			titleName = "第十学期";
			break;
		default:
			titleName = "未知";
			break;
		}
		return titleName;
	}
	
	
	
	
	@Override
	public int getCount() {
		return null == datas ? 0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if(null == convertView){
			holder = new viewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.teachplan_item_list, null);
			holder.tv_code = convertView.findViewById(R.id.tv_teachplan_code);
			holder.tv_name = convertView.findViewById(R.id.tv_teachplan_name);
			holder.tv_score= convertView.findViewById(R.id.tv_teachplan_score);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder)convertView.getTag();
		}
		
		// Positions run from 0 to below getCount, so they stay within datas.
		TeachingPlanInfos data = datas.get(position);
		holder.tv_code.setText(data.courseCode);
		holder.tv_name.setText(data.courseName);
		holder.tv_score.setText(String.valueOf(data.credit));
		
		return convertView;
	}
	
	

	@Override
	public long getHeaderId(int position) {
		// The library treats neighbouring rows with an equal id as one section, so each run of
		// rows from the same term shares a single header.
		return indexs[position];
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		headViewHolder holder = null;
		if(null == convertView){
			holder = new headViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.teachplan_item_head, null);
			holder.tv_name = convertView.findViewById(R.id.tv_teachplan_name);
			convertView.setTag(holder);
		}else{
			holder = (headViewHolder)convertView.getTag();
		}
		holder.tv_name.setText(names[position]);
		return convertView;
	}

	
	class viewHolder{
		TextView tv_code;
		TextView tv_name;
		TextView tv_score;
	} 	
	
	class headViewHolder{
		TextView tv_name;
	}


}
