/*
 * List adapter for degree-application requirement items, where each row has a content section that
 * can be expanded or collapsed. The expanded state of each position lives in a SparseBooleanArray.
 * getView calls setIsShow with isAdapter true to apply the stored state to a possibly recycled
 * row. A caller passing false flips it instead. on and off write the new state back and swap the
 * arrow image. The pass value picks the status icon and decides whether the "current" row and its
 * divider line are shown.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.api.bean.user.DegreeApplicationResult;
import com.valteza.xmuedu.R;

public class DegreeApplicationAdapter extends BaseAdapter {

	/**
	 * ON and OFF are the tag values placed on the content layout to carry the state that setIsShow
	 * applies.
	 */
	private final String ON = "ON";
	private final String OFF = "OFF";
	private LayoutInflater inflater;
	private DegreeApplicationResult degreeApplicationResult;
	/**
	 * Keyed by list position; replacing the result does not clear it, so stored states stay tied
	 * to positions.
	 */
	private SparseBooleanArray booleanArray;

	public DegreeApplicationAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		booleanArray = new SparseBooleanArray();
	}

	public DegreeApplicationResult getDegreeApplicationResult() {
		return degreeApplicationResult;
	}

	public void setDegreeApplicationResult(
			DegreeApplicationResult degreeApplicationResult) {
		this.degreeApplicationResult = degreeApplicationResult;
	}

	public int getCount() {
		return degreeApplicationResult != null && degreeApplicationResult.getData() != null ? degreeApplicationResult.getData().size() : 0;
	}

	@Override
	public DegreeApplicationResult.DegreeApplication getItem(int position) {
		return degreeApplicationResult.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * 设置适配器的状态
	 * 
	 * @param llyt_content
	 *            多变的控件
	 * @param iv_online_autz_graduate_application_state_pass
	 *            展开和关闭的标记
	 * @param isAdapter
	 *            是否在适配器中调用,调用时为true，否则 false
	 * @param position
	 *            适配器索引
	 */
	public void setIsShow(LinearLayout llyt_content,
			ImageView iv_online_autz_graduate_application_state_pass,
			boolean isAdapter, int position) {
		// 默认显示
		boolean isShow = true;
		// Positions not yet stored default to expanded.
		if (booleanArray.indexOfKey(position) >= 0) {
			// A stored value overrides the expanded default.
			isShow = booleanArray.get(position);
		}

		// 设置显示状态与集合中的状态相同
		if (isAdapter) {
			if (isShow) {
				llyt_content.setTag(ON);
			} else {
				llyt_content.setTag(OFF);
			}
		}
		// 设置显示状态与集合中的状态相反
		else {
			if (isShow) {
				llyt_content.setTag(OFF);
			} else {
				llyt_content.setTag(ON);
			}
		}
		// Reads back the tag set just above, so the action follows the chosen mode. For example,
		// position 3 stored as false with isAdapter false gets ON, and on() stores true, which
		// toggles the row open.
		String currentTag = (String) llyt_content.getTag();
		// 设置为隐藏
		if (OFF.equals(currentTag)) {
			off(llyt_content, iv_online_autz_graduate_application_state_pass,
					position);
		} else {
			on(llyt_content, iv_online_autz_graduate_application_state_pass,
					position);
		}

	}

	private void on(LinearLayout llyt_content,
			ImageView iv_online_autz_graduate_application_state_pass,
			int position) {

		// Storing the state here keeps the next getView for this position in the same state.
		booleanArray.put(position, true);
		llyt_content.setVisibility(View.VISIBLE);
		iv_online_autz_graduate_application_state_pass
				.setImageResource(R.drawable.graduate_application_item_up);

	}

	private void off(LinearLayout llyt_content,
			ImageView iv_online_autz_graduate_application_state_pass,
			int position) {
		booleanArray.put(position, false);
		iv_online_autz_graduate_application_state_pass
				.setImageResource(R.drawable.graduate_application_item_down);
		llyt_content.setVisibility(View.GONE);
	}

	class ViewHolder {
		ImageView iv_state;
		LinearLayout llyt_content;
		TextView tv_item;
		TextView tv_requirement;
		TextView tv_current;
		LinearLayout llyt_currently;
		View gray_line;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		DegreeApplicationResult.DegreeApplication degreeApplication = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so layout params from the item's root are not applied.
			convertView = inflater.inflate(R.layout.degree_application_list_item, null);
			holder.llyt_content = convertView
					.findViewById(R.id.llyt_graduate_application_content);
			holder.llyt_currently = convertView
					.findViewById(R.id.llyt_currently);
			holder.gray_line = convertView.findViewById(R.id.line_currently);
			holder.iv_state = convertView
					.findViewById(R.id.iv_state_pass);
			holder.tv_item = convertView.findViewById(R.id.tv_item);
			holder.tv_current = convertView
					.findViewById(R.id.tv_currently);
			holder.tv_requirement = convertView
					.findViewById(R.id.tv_ask_for);
			convertView.setTag(holder);
		}else{
            holder = (ViewHolder)convertView.getTag();
        }

		// Applies the stored state before binding, so a recycled view does not keep another row's
		// expanded state.
		setIsShow(holder.llyt_content, holder.iv_state, true, position);

		String pass = null;
		// A null item name shows "项目".
		holder.tv_item.setText(degreeApplication.item == null ? "项目" : degreeApplication.item);
		pass = degreeApplication.pass;

		final String ask_forStr = degreeApplication.requirement;
		// The requirement is rendered as HTML; null or an empty string shows "未设置".
		holder.tv_requirement.setText(ask_forStr == null || "".equals(ask_forStr) ? "未设置" : Html.fromHtml(ask_forStr));
		// A null pass hides the current value and its divider but still shows the pass icon.
		// Otherwise only the exact string "true" gives the pass icon, and any other text gives the
		// no-pass icon.
		if (pass == null) {
			holder.iv_state.setImageResource(R.drawable.state_pass);
			holder.llyt_currently.setVisibility(View.GONE);
			holder.gray_line.setVisibility(View.GONE);
		} else {
			holder.llyt_currently.setVisibility(View.VISIBLE);
			holder.gray_line.setVisibility(View.VISIBLE);

			holder.tv_current.setText(degreeApplication.current);
			if ("true".equals(pass)) {
				holder.iv_state.setImageResource(R.drawable.state_pass);
			} else {
				holder.iv_state.setImageResource(R.drawable.state_no_pass);
			}
		}

		return convertView;
	}

}
