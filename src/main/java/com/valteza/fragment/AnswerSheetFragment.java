/*
 * Shows an exam's answer sheet: a grid of numbered question cells grouped under sticky headers by
 * question type, each shaded by whether the saved answer record holds a non-empty answer for that
 * question. A caller builds the arguments with newFragment or getBundle. onCreate reads them and
 * loads the answer record for the given batch through the exam service, and onViewCreated wires up
 * the grid and the submit button. Either kind of tap ends the hosting activity with RESULT_OK and
 * an Intent that the caller decodes with getTopicNo or getSubmit. The adapter reads the
 * examItemBean and answerRecord fields that onCreate sets.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.valteza.api.bean.exam.ExamItemBean;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.service.ExamService;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.xmuedu.R;

public class AnswerSheetFragment extends Fragment {
	private static final String EXAMITEMBEAN = "examItemBean";
	private static final String ANSWERBATCHES = "answerbatches";
	private static final String NOANSWERCOUNT = "noAnswerCount";
	private static final String TOPICNO = "topicNo";

	private static final String SUBMIT = "submit";

	ExamItemBean examItemBean;
	ExamService examService;
	StickyGridHeadersGridView gridView;
	AnswerRecord answerRecord;

	/**
	 * Reads the 1-based question number set by a grid tap and falls back to 1 when the extra is
	 * absent, as when the result came from the submit button.
	 */
	public static int getTopicNo(Intent data) {
		return data.getIntExtra(TOPICNO, 1);
	}

	/**
	 * True only when the result came from the submit button; a grid tap leaves the extra unset, so
	 * this returns false.
	 */
	public static boolean getSubmit(Intent data) {
		return data.getBooleanExtra(SUBMIT, false);
	}

	/**
	 * Stores the same three arguments as getBundle; the batch number goes in through
	 * putSerializable as a boxed Integer and is read back with getInt.
	 */
	public static Fragment newFragment(ExamItemBean examItemBean, int answerbatches, int noAnswerCount) {
		AnswerSheetFragment frg = new AnswerSheetFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAMITEMBEAN, examItemBean);
		bundle.putSerializable(ANSWERBATCHES, answerbatches);
		bundle.putInt(NOANSWERCOUNT, noAnswerCount);
		frg.setArguments(bundle);
		return frg;
	}

	public static Bundle getBundle(ExamItemBean examItemBean, int answerbatches, int noAnswerCount) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAMITEMBEAN, examItemBean);
		bundle.putSerializable(ANSWERBATCHES, answerbatches);
		bundle.putInt(NOANSWERCOUNT, noAnswerCount);
		return bundle;
	}

	/**
	 * Requires arguments to be set, since getArguments() is used here without a null check.
	 */
	private ExamItemBean getExamItemBean() {
		return (ExamItemBean) getArguments().getSerializable(EXAMITEMBEAN);
	}

	/**
	 * Returns 0 when there are no arguments at all and -1 when the batch key is missing, so only a
	 * missing key skips loading the answer record in onCreate.
	 */
	private int getAnswerbatches() {
		return getArguments() == null ? 0 : getArguments().getInt(ANSWERBATCHES, -1);
	}

	/**
	 * -1 stands for unknown in both the no-arguments case and the missing-key case; only an exact
	 * 0 turns on the submit button's selected state.
	 */
	private int getNoAnswerCount() {
		return getArguments() != null ? getArguments().getInt(NOANSWERCOUNT, -1) : -1;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		examService = AbstractExamService.newInstance(getActivity());
		examItemBean = getExamItemBean();
		// With no record loaded, every cell is drawn as unanswered.
		if (getAnswerbatches() != -1)
			answerRecord = examService.getAnswerRecord(getAnswerbatches());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.answersheet, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((TextView) view.findViewById(R.id.tv_title))
				.setText(examItemBean == null ? "" : "" + examItemBean.name);
		View btn_submit = view.findViewById(R.id.btn_submit);
		btn_submit.setVisibility(View.VISIBLE);
		Log.d("11111", "答题卡中----noAnswerCount = " + getNoAnswerCount());
		// Selected only when no question is left unanswered (noAnswerCount 0); a count of 3, or
		// the unknown -1, leaves it unselected, but the button still submits when tapped.
		btn_submit.setSelected(getNoAnswerCount() == 0);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(SUBMIT, true);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		});
		gridView = view.findViewById(R.id.gridview);
		gridView.setAdapter(new MyAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// Grid positions are 0-based while question numbers start at 1, so the third cell
				// (position 2) returns topic number 3.
				data.putExtra(TOPICNO, position + 1);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		});
		getActivity().setTitle(R.string.exam_answerSheet);
	}

	class MyAdapter extends BaseAdapter implements
			StickyGridHeadersSimpleAdapter {

		LayoutInflater mInflater = LayoutInflater.from(getActivity());

		public int getCount() {
			// Gives an empty grid when the exam or its topic list is null.
			return examItemBean != null && examItemBean.data != null ? examItemBean.data.size() : 0;
		}

		public ExamItemBean.Topic getItem(int i) {
			return examItemBean.data.get(i);
		}

		public long getItemId(int i) {
			return getItem(i).id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.answersheet_item,
						parent, false);
				holder.tv_title = (TextView) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell label is the 1-based position, not the topic id.
			holder.tv_title.setText("" + (position + 1));
			// A cell counts as answered only when the record holds a non-null, non-empty answer
			// for this topic's id; the lookup key is the id, not the position.
			String answer = answerRecord == null ? null : answerRecord
					.get(getItem(position).id);
			holder.tv_title
					.setBackgroundResource(answer != null && !"".equals(answer) ? R.drawable.exam_datika1
							: R.drawable.exam_datika3);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Cells that share this value share a header, so the topic type decides which section
			// a cell falls under.
			return getItem(position).topicType.getValue();
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(
						R.layout.answersheet_type_head, null);
				holder.tv_title = convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			// Type values 1, 2 and 3 label the single-choice, multiple-choice and true/false
			// sections; any other value sets no text, so a recycled header keeps whatever it
			// showed last.
			int type = (int) getHeaderId(position);
			switch (type) {
			case 1:
				holder.tv_title.setText("单选题");
				break;
			case 2:
				holder.tv_title.setText("多选题");
				break;
			case 3:
				holder.tv_title.setText("判断题");
				break;
			default:
				break;
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
		}

		class HeaderViewHolder {
			TextView tv_title;
		}

	}
}
