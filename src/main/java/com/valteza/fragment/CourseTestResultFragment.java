/*
 * Shows the result of one exam: its name, full marks, the score and, for each question type, how
 * many answers were right and wrong. Input arrives as arguments from three newFragment/getBundle
 * pairs: ready ExamResult and ExamRecordResult objects, an ExamResult with an answer batch number
 * for a stored AnswerRecord, or ids that refresh uses to fetch both results in the background. In
 * every case initAnswerRecord builds an AnswerRecord from the record, and initAnswerProfile scores
 * it against the exam into the AnswerProfile that drives the list and updateView. Two buttons open
 * the analysis sheet and the ranking in a ContainerActivity.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamRecordResult.Item;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.net.AsyncHelper.UIRunnable;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.dao.bean.exam.AnswerProfile;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.service.impl.AbstractCourseTestService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/** 考试结果 */
public class CourseTestResultFragment extends ProgressFragment implements
		OnClickListener {
	private static final String COURSEID = "courseId";
	private static final String PAPERID = "paperId";
	private static final String PAPERNUM = "paperNum";
	private static final String COUNTER = "counter";
	private static final String ANSWERBATCHES = "answerbatches";
	private static final String EXAM = "exam";
	private static final String EXAMRECORD = "examRecord";
	private static final String SHOWRANKING = "showRanking";

	private String examName;
	private TitleBar titleBar;
	ExamResult examResult;
	ExamRecordResult examRecordResult;
	AnswerProfile answerProfile;
	AnswerRecord answerRecord;
	AbstractCourseTestService examService;
	View contentView;
	/**
	 * Set only between onActivityCreated and onDestroyView. While it is false updateView does
	 * nothing, and a result stored earlier is drawn in onActivityCreated.
	 */
	private boolean createView = false;

	private void initAnswerRecord() {
		// Builds an in-memory AnswerRecord from a successful ExamRecordResult, or sets it to null
		// otherwise. Each question's answer ids are joined with commas, so ids 3 and 5 give "3,5"
		// and no ids give an empty string. A repeated questionId overwrites the earlier entry.
		if (examRecordResult != null && examRecordResult.resultCode == 0) {
			SparseArray<String> data = new SparseArray<String>();
			if (examRecordResult.answer != null) {
				for (Item item : examRecordResult.answer) {
					String answer = "";
					if (item.answerIds != null) {
						for (int answerId : item.answerIds) {
							answer += "" + answerId + ",";
						}
					}
					// Drops the trailing comma left by the loop.
					if (answer.endsWith(",")) {
						answer = answer.substring(0, answer.length() - 1);
					}
					data.put(item.questionId, answer);
				}
			}
			// putDB and putRemarkDB are overridden with empty bodies, so whatever the base class
			// does in them is skipped for this loaded record.
			answerRecord = new AnswerRecord(data) {
				@Override
				public void putDB(int qusetionId, String value) {
				}

				@Override
				public void putRemarkDB(String key, String value) {
				}
			};
		} else {
			answerRecord = null;
		}
	}

	private void initAnswerProfile() {
		// answerProfile stays null unless the record, a successful exam and its data all exist. A
		// null profile makes hasData false and leaves the list empty.
		if (answerRecord != null && examResult != null
				&& examResult.resultCode == 0) {
			if (examResult.getData() != null) {
				answerProfile = answerRecord.getAnswerProfile(examResult
						.getData());
				return;
			}
		}
		answerProfile = null;
	}

	public static Fragment newFragment(ExamResult examResult,
			ExamRecordResult examRecordResult) {
		CourseTestResultFragment fragment = new CourseTestResultFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		bundle.putSerializable(EXAMRECORD, examRecordResult);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static Bundle getBundle(ExamResult examResult,
			ExamRecordResult examRecordResult) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		bundle.putSerializable(EXAMRECORD, examRecordResult);
		return bundle;
	}

	public static Fragment newFragment(int courseId, int paperId,
			int paperNum, int counter) {

		// Defaults showRanking to true, whereas a bundle without that key reads as false in
		// getShowRanking.
		return newFragment(courseId, paperId, paperNum, counter, true);
	}

	public static Bundle getBundle(int courseId, int paperId, int paperNum,
			int counter) {

		return getBundle(courseId, paperId, paperNum, counter, true);
	}

	public static Fragment newFragment(int courseId, int paperId,
			int paperNum, int counter, boolean showRanking) {
		CourseTestResultFragment fragment = new CourseTestResultFragment();
		fragment.setArguments(getBundle(courseId, paperId, paperNum,
				counter, showRanking));
		return fragment;
	}

	public static Bundle getBundle(int courseId, int paperId, int paperNum,
			int counter, boolean showRanking) {
		Bundle bundle = new Bundle();
		bundle.putInt(COURSEID, courseId);
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(COUNTER, counter);
		bundle.putBoolean(SHOWRANKING, showRanking);
		return bundle;
	}

	public static Fragment newFragment(ExamResult examResult, int answerbatches) {
		CourseTestResultFragment fragment = new CourseTestResultFragment();
		fragment.setArguments(getBundle(examResult, answerbatches));
		return fragment;
	}

	public static Bundle getBundle(ExamResult examResult, int answerbatches) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		// The value is read back with getInt in getAnswerbatches, where an absent key gives -1.
		bundle.putSerializable(ANSWERBATCHES, answerbatches);
		return bundle;
	}

	private ExamResult getExam() {
		return (ExamResult) getArguments().getSerializable(EXAM);
	}

	private ExamRecordResult getExamRecord() {
		return (ExamRecordResult) getArguments().getSerializable(EXAMRECORD);
	}

	private int getCourseId() {
		return getArguments() != null ? getArguments().getInt(COURSEID, 0) : 0;
	}

	private int getPaperId() {
		return getArguments() != null ? getArguments().getInt(PAPERID, 0) : 0;
	}

	private int getPaperNum() {
		return getArguments() != null ? getArguments().getInt(PAPERNUM, 0) : 0;
	}

	private int getCounter() {
		return getArguments() != null ? getArguments().getInt(COUNTER, -1) : -1;
	}

	private int getAnswerbatches() {
		// Null arguments give 0 but a missing key gives -1, and onCreate treats only -1 as meaning
		// no batch.
		return getArguments() == null ? 0 : getArguments().getInt(
				ANSWERBATCHES, -1);
	}

	private boolean getShowRanking() {
		return getArguments() != null ? getArguments().getBoolean(SHOWRANKING,
				false) : false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");

		examService = AbstractCourseTestService.newInstance(getActivity());

		// Bundles built from ids carry no EXAM or EXAMRECORD. Both fields then start null, no
		// profile is built, and refresh fetches the results.
		examResult = getExam();
		examRecordResult = getExamRecord();
		// A batch number loads the AnswerRecord from the service. If that returns null, or there
		// is no batch, the record is rebuilt from examRecordResult.
		if (getAnswerbatches() != -1) {
			answerRecord = examService.getAnswerRecord(getAnswerbatches());
		}

		if (answerRecord == null) {
			initAnswerRecord();
		}
		initAnswerProfile();

		if (!hasData()) {
			refresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.exam_result, container, false);
		ListView listView = contentView.findViewById(R.id.listView);

		listView.setAdapter(new BaseAdapter() {
			LayoutInflater inflater = LayoutInflater
					.from(getActivity());

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder;
				// 题型
				int topicType = answerProfile.topicType[position];
				// 每个题型正确数量
				int right = answerProfile.rightCount.get(topicType);
				// 错误数量
				int wrong = answerProfile.wrongCount.get(topicType);
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.exam_result_item,
							parent, false);
					holder = new ViewHolder();
					holder.tv_title = convertView
							.findViewById(R.id.tv_title);
					holder.tv_right = convertView
							.findViewById(R.id.tv_right);
					holder.tv_wrong = convertView
							.findViewById(R.id.tv_wrong);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Type 1 is single choice, 2 is multiple choice, 3 is true/false, and any other
				// value is shown as unknown.
				holder.tv_title
						.setText(topicType == 1 ? "单选题"
								: topicType == 2 ? "多选题"
										: topicType == 3 ? "判断题" : "未知");
				holder.tv_right.setText("正确：" + right + "道题");
				holder.tv_wrong.setText("错误：" + wrong + "道题");

				return convertView;
			}

			class ViewHolder {
				TextView tv_title;
				TextView tv_right;
				TextView tv_wrong;
			}

			@Override
			public long getItemId(int position) {
				// The row id is the question type itself.
				return answerProfile.topicType[position];
			}

			@Override
			public Object getItem(int position) {
				return answerProfile.topicType[position];
			}

			@Override
			public int getCount() {
				// Returns 0 while answerProfile is null, so getView reads the profile only once it
				// exists.
				return answerProfile == null ? 0
						: answerProfile.topicType.length;
			}
		});

		// The ranking button is shown only when showRanking was set to true in the arguments.
		contentView.findViewById(R.id.btn_ranking).setVisibility(
				getShowRanking() ? View.VISIBLE : View.GONE);
		contentView.findViewById(R.id.btn_ranking).setOnClickListener(this);
		contentView.findViewById(R.id.btn_analysis).setOnClickListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);

		// The title is set only when the fragment is hosted by ContainerActivity.
		if (getActivity() instanceof ContainerActivity) {
			titleBar.setTitle(getString(R.string.exam_result));
		}

		createView = true;
		if (hasData()) {
			updateView();
		}
	}

	private boolean hasData() {
		// Requires both a successful exam and a profile, so a loaded exam whose record failed
		// still counts as missing.
		return examResult != null && examResult.resultCode == 0
				&& answerProfile != null;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		// Fetches the exam and then the record in one background call, so both fields are replaced
		// together on the UI thread.
		AsyncHelper.getInstance().async(new Callable<Data>() {

			@Override
			public Data call() throws Exception {
				Data data = new Data();
				data.examResult = examService.getExam(getCourseId(),
						getPaperId(), getPaperNum());
				data.examRecordResult = examService.getExamRecord(getCounter());
				return data;
			}
		}, new UIRunnable<Data>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(Data t) {
				// Both fields are replaced even when a call returned null. The record and profile
				// are rebuilt from them before drawing.
				examResult = t.examResult;
				examRecordResult = t.examRecordResult;

				initAnswerRecord();
				initAnswerProfile();

				updateView();
			}
		});
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	private void updateView() {
		if (!createView) {
			return;
		}
		if (hasData()) {
			((TextView) contentView.findViewById(R.id.tv_title))
					.setText(examResult.getData().name);
			setExamName(examResult.getData().name);
			((TextView) contentView.findViewById(R.id.tv_totalPoints))
					.setText("满分("
							+ examResult.getData().totalPoints
							+ ")");
			((BaseAdapter) ((ListView) contentView.findViewById(R.id.listView))
					.getAdapter()).notifyDataSetChanged();

			((TextView) contentView.findViewById(R.id.tv_results)).setText(Html
					.fromHtml("您的成绩：<u><font color='#f0970a'>"
							+ answerProfile.results + "分</font></u>"));

			setContentEmpty(false);
			setContentShown(true);
		} else {
			// Without data the view is marked empty and flagged with a network error through
			// ProgressFragment.
			setContentEmpty(true);
			setNetworkError(true);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_analysis: {
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("className",
					CourseTestAnalysisSheetFragment.class.getName());

			// The analysis bundle depends on what has been loaded. With no successful exam it gets
			// the ids, so the analysis can load them itself. With an exam but no successful record
			// it gets the exam and the answer batch. Otherwise it gets both loaded results.
			if (examResult == null || examResult.resultCode != 0) {
				intent.putExtra(
						"bundleExtra1",
						CourseTestAnalysisSheetFragment.getBundle(
								getCourseId(), getPaperId(), getPaperNum(),
								getCounter()));
			} else {
				if (examRecordResult == null || examRecordResult.resultCode != 0) {
					intent.putExtra("bundleExtra1",
							CourseTestAnalysisSheetFragment.getBundle(
									examResult, getAnswerbatches()));
				} else {
					intent.putExtra(
							"bundleExtra1",
							CourseTestAnalysisSheetFragment.getBundle(
									examResult, examRecordResult));
				}
			}
			startActivity(intent);
		}
			break;
		case R.id.btn_ranking: {
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("className",
					CourseTestResultRankingFragment.class.getName());
			// The ranking is keyed only by paper id, paper number and counter.
			intent.putExtra(
					"bundleExtra1",
					CourseTestResultRankingFragment.getBundle(getPaperId(),
							getPaperNum(), getCounter()));
			startActivity(intent);
		}
			break;
		}
	}

	/**
	 * Carries both replies out of the background call in refresh, so they reach the UI callback as
	 * one value.
	 */
	class Data {
		ExamResult examResult;
		ExamRecordResult examRecordResult;
	}
}
