/*
 * Shows academic records, one row per AcademicRecord, with its grade entries under the course
 * name. getItemViewType puts a record in one of three kinds: no entries (-1), one entry (1) or
 * several (2). getView fills entry 0 into the row's own fields. For several entries, it builds a
 * vertical LinearLayout of the rest, caches it by position in llytSparseArray, and moves it into
 * the row's container. getLearnResult turns each score string into display text and a color, and
 * clear drops both the cached layouts and the data.
 */
package com.valteza.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.api.bean.user.AcademicRecordResult;
import com.valteza.api.bean.user.AcademicRecordResult.AcademicRecord;
import com.valteza.api.bean.user.AcademicRecordResult.AcademicRecord.ExamGradeVos;
import com.valteza.xmuedu.R;

import java.util.List;

public class LearnResultAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private AcademicRecordResult result;
	private Context mContext;
	/**
	 * Nested layouts keyed by list position. An entry stays until clear runs, so it is reused for
	 * whatever record sits at that position.
	 */
	private SparseArray<LinearLayout> llytSparseArray;

	public LearnResultAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		llytSparseArray = new SparseArray<LinearLayout>();
	}

	public AcademicRecordResult getResult() {
		return result;
	}

	public void setResult(AcademicRecordResult result) {
		this.result = result;
	}

	@Override
	public int getCount() {
		return result != null && result.getData() != null ? result.getData()
				.size() : 0;
	}

	@Override
	public AcademicRecord getItem(int position) {
		return result.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The record's own id is the row id.
		return getItem(position).id;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHoler holer;
		// The kind is worked out before binding and decides which parts of the row are filled
		// below.
		int type = getItemViewType(position);
		if (convertView == null) {
			holer = new viewHoler();
			// Inflated with a null parent, so the layout params on the item layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.learn_result_list_item,
					null);
			holer.tv_name = convertView
					.findViewById(R.id.tv_course_name);
			holer.tv_batch = convertView
					.findViewById(R.id.tv_course_batch);
			holer.tv_score = convertView
					.findViewById(R.id.tv_course_result);
			holer.llyt_result = convertView
					.findViewById(R.id.llyt_result_much);
			convertView.setTag(holer);
		} else {
			holer = (viewHoler) convertView.getTag();
		}

		AcademicRecord record = getItem(position);
		holer.tv_name.setText(record.name);
		// Entry 0 fills the row; a record without entries (type -1) shows its name only.
		if (type > 0) {
			holer.tv_batch.setText(record.examGradeVos.get(0).courseBatchName);
			LearnResult learnResult = getLearnResult(record.examGradeVos.get(0).finalScore);
			holer.tv_score.setText(learnResult.result);
			holer.tv_score.setTextColor(learnResult.colorId);
		}
		if (type > 1) {
			LinearLayout nestedLayout = null;
			// Built once per position; later binds reuse the cached layout instead of inflating
			// the sub-rows again.
			if (llytSparseArray.get(position) == null) {

				nestedLayout = new LinearLayout(mContext);
				nestedLayout.setOrientation(LinearLayout.VERTICAL);
				nestedLayout.removeAllViews();

				// Starts at 1 because entry 0 is already shown in the row's own batch and score
				// views; three entries give two sub-rows.
				for (int i = 1; i < record.examGradeVos.size(); i++) {
					View view = inflater.inflate(
							R.layout.learn_result_list_item2, null);
					TextView tv_batch2 = view
							.findViewById(R.id.tv_course_batch2);
					tv_batch2.setText(record.examGradeVos.get(i).courseBatchName);
					TextView tv_score2 = view
							.findViewById(R.id.tv_course_result2);
					LearnResult learnResult2 = getLearnResult(record.examGradeVos
							.get(i).finalScore);
					tv_score2.setText(learnResult2.result);
					tv_score2.setTextColor(learnResult2.colorId);
					nestedLayout.addView(view);
				}

				llytSparseArray.put(position, nestedLayout);
			} else {
				nestedLayout = llytSparseArray.get(position);
			}

			holer.llyt_result.setVisibility(View.VISIBLE);
			// Drops whatever the recycled row held before this position's layout is added, and
			// takes the cached layout off a row it is still attached to.
			holer.llyt_result.removeAllViews();
			if (nestedLayout.getParent() != null)
				((ViewGroup) nestedLayout.getParent()).removeView(nestedLayout);
			holer.llyt_result.addView(nestedLayout);
		} else {
			// Hidden for records with fewer than two entries, so a recycled row does not show
			// another record's sub-rows.
			holer.llyt_result.setVisibility(View.GONE);
		}

		return convertView;
	}

	@SuppressWarnings("deprecation")
	private LearnResult getLearnResult(String score) {
		LearnResult result = new LearnResult();
		Resources resources = mContext.getResources();
		// Stays -2 when score does not parse as an integer, including null. Such a score then
		// reaches only the text cases or the last branch.
		int int_score = -2;

		try {
			int_score = Integer.parseInt(score);
		} catch (Exception e) {
		}

		// The fixed strings are tested before the numeric ranges; none of them parse, so they
		// always take one of these three branches.
		if ("无效".equals(score) || "未考".equals(score)) {
			result.colorId = resources.getColor(R.color.content_red);
			result.result = score;
		} else if ("免考".equals(score) || "免修".equals(score)) {
			result.colorId = resources.getColor(R.color.text_green2);
			result.result = score;
		} else if ("不及格".equals(score)) {
			result.colorId = resources.getColor(R.color.content_red);
			result.result = score;
		} else if (int_score >= 0 && int_score < 60) {
			result.colorId = resources.getColor(R.color.content_red);
			result.result = score + mContext.getString(R.string.score);
		} else if (int_score > 59) {
			result.colorId = resources.getColor(R.color.title_bar_bg);
			result.result = score + mContext.getString(R.string.score);
		} else if (-1 == int_score) {
			result.colorId = resources.getColor(R.color.content_gray2);
			result.result = "未发布";
		} else {
			result.colorId = resources.getColor(R.color.title_bar_bg);
			result.result = score;
		}

		return result;
	}

	@Override
	public int getItemViewType(int position) {
		// -1 covers both a null list and an empty one.
		int type = -1;
		AcademicRecord item = getItem(position);
		List<ExamGradeVos> examGradeVos = item.examGradeVos;
		if (examGradeVos != null && 1 == examGradeVos.size()) {
			type = 1;
		} else if (examGradeVos != null && examGradeVos.size() > 1) {
			type = 2;
		}
		return type;
	}

	/**
	 * getViewTypeCount reports ten, which is more than the values getItemViewType returns.
	 */
	private final int TYPE_MAX_COUNT = 10;

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	class viewHoler {
		private TextView tv_name;
		private TextView tv_batch;
		private TextView tv_score;
		private LinearLayout llyt_result;
	}

	/**
	 * Clearing the cache along with the data keeps layouts built for old records from being reused
	 * at the same positions. The list still needs notifyDataSetChanged.
	 */
	public void clear() {
		if (llytSparseArray != null) {
			llytSparseArray.clear();
		}
		result = null;
	}

	public class LearnResult {
		public String result;
		public int colorId;
	}

}
