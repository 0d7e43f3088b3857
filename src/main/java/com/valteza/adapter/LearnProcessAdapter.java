/*
 * Lists learning-progress items from a LearnProcessResult, one row per LearnProcess. Each row
 * shows the item name, its current value, its requirement, and a pass or no-pass icon. Data comes
 * in through setLearnProcessResult, and getCount is zero while the result or its data is null.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.api.bean.user.LearnProcessResult;
import com.valteza.api.bean.user.LearnProcessResult.LearnProcess;
import com.valteza.xmuedu.R;

public class LearnProcessAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private LearnProcessResult learnProcessResult;
	/**
	 * Tag put on each row's content layout when the row is first inflated; nothing in this class
	 * reads it back.
	 */
	private final String ON = "ON";

	public LearnProcessAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public LearnProcessResult getLearnProcessResult() {
		return learnProcessResult;
	}

	public void setLearnProcessResult(LearnProcessResult learnProcessResult) {
		this.learnProcessResult = learnProcessResult;
	}

	@Override
	public int getCount() {
		return learnProcessResult != null && learnProcessResult.getData() != null ? learnProcessResult
				.getData().size() : 0;
	}

	@Override
	public LearnProcess getItem(int position) {
		return learnProcessResult.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LearnProcess itemBean = getItem(position);

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the item layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.learn_process_list_item,
					null);
			holder.llyt_content = convertView
					.findViewById(R.id.llyt_graduate_application_content);
			// Set only when the view is created, not on reuse, so the tag holds the same value on
			// every recycled row.
			holder.llyt_content.setTag(ON);
			holder.iv_state = convertView
					.findViewById(R.id.iv_state_pass);
			holder.tv_item = convertView.findViewById(R.id.tv_item);
			holder.tv_current = convertView
					.findViewById(R.id.tv_currently);
			holder.tv_requirement = convertView
					.findViewById(R.id.tv_ask_for);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item name falls back to a fixed label. current is set as it stands, and TextView
		// shows a null there as empty text.
		holder.tv_item.setText(itemBean.item == null ? "项目" : itemBean.item);
		holder.tv_current.setText(itemBean.current);

		String requirement = itemBean.requirement;
		holder.tv_requirement
				.setText(requirement == null || "未设置".equals(requirement) ? ""
						: requirement);

		// The icon is chosen on every bind because a recycled row may still show the previous
		// item's state.
		if (itemBean.pass) {

			holder.iv_state.setImageResource(R.drawable.state_pass);
		} else {

			holder.iv_state.setImageResource(R.drawable.state_no_pass);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_state;
		TextView tv_item;
		TextView tv_current;
		TextView tv_requirement;
		LinearLayout llyt_content;
	}
}
