/*
 * Feeds an expandable list from an ExamRecordListResult: each Course in its data is a group row,
 * and each ExamRecord in that course's records list is a child row. The result is handed in
 * through setExamRecordListResult, and the group count stays zero while it or its data is null.
 * Group rows show the course name, the number of records and an open or closed icon. Child rows
 * show a one-based index, the record's name, and its submit date cut to the day followed by the
 * course's batch label.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.api.bean.exam.ExamRecordListResult;
import com.valteza.api.bean.exam.ExamRecordListResult.Course;
import com.valteza.api.bean.exam.ExamRecordListResult.ExamRecord;
import com.valteza.xmuedu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ExamRecordAdapter extends BaseExpandableListAdapter {

	ExamRecordListResult examRecordListResult;
	/**
	 * Output pattern: keeps only year, month and day of a submitDate that simpleDateFormat2 has
	 * parsed.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Pattern a submitDate must match to be reformatted; its time part is read here and then
	 * dropped by simpleDateFormat on output.
	 */
	SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private LayoutInflater inflater;

	public ExamRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// Returns zero before setExamRecordListResult is called, so the list shows no rows until
		// data arrives.
		return examRecordListResult != null && examRecordListResult.getData() != null ? examRecordListResult.getData().size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A course whose records list is null has no children, matching the zero count its group
		// row shows.
		return getGroup(groupPosition).records != null ? getGroup(groupPosition).records.size() : 0;
	}

	@Override
	public Course getGroup(int groupPosition) {
		// Assumes a result with data is set; the list only asks for positions below getGroupCount,
		// which is zero otherwise.
		return examRecordListResult.getData().get(groupPosition);
	}

	@Override
	public ExamRecord getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).records.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The course id is the group id; since hasStableIds returns false, the list does not rely
		// on it staying tied to a row.
		return getGroup(groupPosition).courseId;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).appScopeId;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Course current = getGroup(groupPosition);
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			// Inflated with a null parent, so the layout params on the root of the header layout
			// are not applied.
			convertView = inflater.inflate(R.layout.exam_record_head, null);
			holder.tv_title = convertView.findViewById(R.id.tv_title);
			holder.tv_content = convertView.findViewById(R.id.tv_content);
			holder.iv_state = convertView.findViewById(R.id.iv_state);
			// The holder rides on the view's tag, so a recycled header skips the findViewById
			// lookups in the else branch.
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The icon is set on every bind because a recycled header may come from a group in the
		// other state.
		if (!isExpanded) {
			holder.iv_state.setImageResource(R.drawable.group_closed);
		} else {
			holder.iv_state.setImageResource(R.drawable.group_opened);
		}
		holder.tv_title.setText(TextUtils.isEmpty(current.courseName) ? "" : current.courseName);
		// Shows the number of records followed by a fixed suffix; a null list counts as zero.
		holder.tv_content.setText(current.records == null ? "0个" : current.records.size() + "个");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Course course = getGroup(groupPosition);
		ExamRecord current = getChild(groupPosition, childPosition);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated against parent without attaching, so the item layout's own layout params
			// are kept.
			convertView = inflater.inflate(R.layout.exam_expandablelist_item,parent, false);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = convertView
					.findViewById(R.id.checkBox);
			viewHolder.tv_title = convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_describe = convertView
					.findViewById(R.id.tv_describe);
			viewHolder.tv_no = convertView.findViewById(R.id.tv_no);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The checkbox is hidden when the hosting ListView has no choice mode and shown otherwise.
		// For any other parent, its visibility stays as inflated or as last set on the recycled
		// view.
		if (parent instanceof ListView) {
			if (((ListView) parent).getChoiceMode() == ListView.CHOICE_MODE_NONE) {
				viewHolder.checkBox.setVisibility(View.GONE);
			} else {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}
		}
		// childPosition is zero-based, so the first record in each course shows as 1.
		viewHolder.tv_no.setText(childPosition + 1 + "");
		viewHolder.tv_title.setText(TextUtils.isEmpty(current.appScopeName) ? "": current.appScopeName);
		try {
			// Parsing runs before any text is set, so a failure leaves nothing half-written for
			// the catch to build on. The batch label is always appended, with the course's batch
			// name after it only when that name is not empty.
			viewHolder.tv_describe.setText(simpleDateFormat.format(simpleDateFormat2.parse(current.submitDate))+ ((TextUtils.isEmpty(course.courseBatchName) ? " 开课批次：": " 开课批次：" + course.courseBatchName)));
		} catch (ParseException | NullPointerException e) {
			// If submitDate is missing or does not match the pattern, the raw text (or nothing) is
			// shown as it is.
			viewHolder.tv_describe.setText((TextUtils.isEmpty(current.submitDate) ? "" : current.submitDate) + ((TextUtils.isEmpty(course.courseBatchName) ? " 开课批次：" : " 开课批次：" + course.courseBatchName)));
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every record row can be selected, so the checkbox choice mode can act on children.
		return true;
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView tv_title;
		TextView tv_describe;
		TextView tv_no;
	}

	class GroupHolder {
		TextView tv_title;
		TextView tv_content;
		ImageView iv_state;
	}

	public ExamRecordListResult getExamRecordListResult() {
		return examRecordListResult;
	}

	/**
	 * Only swaps the reference; the list redraws only after the caller calls notifyDataSetChanged.
	 */
	public void setExamRecordListResult(ExamRecordListResult examRecordListResult) {
		this.examRecordListResult = examRecordListResult;
	}
}
