/*
 * Expandable list adapter where the groups are courses and the children are exam records with
 * wrong answers. A group header shows the course name, its record count and an arrow that follows
 * the expanded state. A child row shows its 1-based number, its scope name, the submit date cut to
 * year-month-day, the question count, and the wrong count in a colored HTML span. Checkboxes
 * appear only when the hosting ListView has a choice mode set. Data comes from
 * setExamRecordListResult, and every lookup goes through getGroup into that result.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.Html;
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
import com.valteza.xmuedu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ExamErrorRecordAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	ExamRecordListResult examRecordListResult;
	/**
	 * Output pattern: only the date part of the submit time.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Input pattern: submitDate must match this full date-time form, or parsing throws and the raw
	 * string is shown.
	 */
	SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public ExamErrorRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return examRecordListResult != null && examRecordListResult.getData() != null ? examRecordListResult.getData().size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
        // A course with a null record list has no children.
        return getGroup(groupPosition).records != null ? getGroup(groupPosition).records.size() : 0;
	}

	@Override
	public ExamRecordListResult.Course getGroup(int groupPosition) {
        return examRecordListResult.getData().get(groupPosition);
	}

	@Override
	public ExamRecordListResult.ExamRecord getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).records.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are course ids and child ids are appScopeId values; hasStableIds is false.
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
	
	  class GroupHolder{
         TextView tv_title;
         TextView tv_content;
         ImageView iv_state;
   }
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExamRecordListResult.Course	headItem = getGroup(groupPosition);
		GroupHolder holder;
        if(convertView == null){
            holder = new GroupHolder();
            // Inflated with no parent, so layout params from the header's root are not applied.
            convertView = inflater.inflate(R.layout.exam_record_head, null);
            holder.tv_title=convertView.findViewById(R.id.tv_title);
            holder.tv_content=convertView.findViewById(R.id.tv_content);
            holder.iv_state=convertView.findViewById(R.id.iv_state);
            convertView.setTag(holder);
        }else{
            holder = (GroupHolder)convertView.getTag();
        }
		if (!isExpanded) {
			holder.iv_state.setImageResource(R.drawable.group_closed);
		} else {
			holder.iv_state.setImageResource(R.drawable.group_opened);
		}
        holder.tv_title.setText(TextUtils.isEmpty(headItem.courseName) ?  "" : headItem.courseName);
        // Four records show as "4个", and a null list shows "0个".
        holder.tv_content.setText(headItem.records == null ? "0个" : (headItem.records.size() + "个"));
		return convertView;
	}

    class ViewHolder{
        CheckBox checkBox;
        TextView tv_title;
        TextView tv_describe;
        TextView tv_no;
    }
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ExamRecordListResult.ExamRecord childItem = getChild(groupPosition, childPosition);
        ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exam_expandablelist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
            viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
            viewHolder.tv_describe = convertView.findViewById(R.id.tv_describe);
            viewHolder.tv_no = convertView.findViewById(R.id.tv_no);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The checkbox is shown only when the parent is a ListView whose choice mode is not NONE;
        // any other parent leaves its visibility unchanged.
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;

            if (list.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
                viewHolder.checkBox.setVisibility(View.GONE);
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        // Numbering restarts at 1 inside each group.
        viewHolder.tv_no.setText((childPosition + 1) + "");

		viewHolder.tv_title.setText(TextUtils.isEmpty(childItem.appScopeName) ? "" : childItem.appScopeName);
        try {
            // SimpleDateFormat.parse throws ParseException on a mismatch and NullPointerException
            // on a null submitDate; both go to the fallback below.
            viewHolder.tv_describe.setText(Html.fromHtml(simpleDateFormat.format(simpleDateFormat2.parse(childItem.submitDate)) + "  共"+ childItem.questionCount + "道题 " + "<font color='#EC3E40'>做错" + childItem.wrongCount + "道题</font>"));
        }catch (ParseException | NullPointerException e){
            e.printStackTrace();
            // If the date is missing or cannot be parsed, the raw submitDate string (or nothing) is
            // shown instead.
            viewHolder.tv_describe.setText(Html.fromHtml((TextUtils.isEmpty(childItem.submitDate) ? "" : childItem.submitDate) + "  共"+ childItem.questionCount + "道题 " + "<font color='#EC3E40'>做错" + childItem.wrongCount + "道题</font>"));
        }
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for clicks and choice-mode checks to reach them.
		return true;
	}

	public ExamRecordListResult getExamRecordListResult() {
		return examRecordListResult;
	}

	public void setExamRecordListResult(ExamRecordListResult examRecordListResult) {
		this.examRecordListResult = examRecordListResult;
	}
}
