/*
 * Shows a finished exam as an answer-sheet grid. Each question is a numbered cell, grouped under
 * sticky headers by question type, and its background marks it right, wrong or unanswered. The
 * input comes from one of three argument sets built by newFragment or getBundle: an exam plus a
 * record, an exam plus an answer batch number for answers the service already holds, or course,
 * paper and counter ids that refresh() uses to fetch both on a background thread. initAnswerRecord
 * turns a record into an in-memory AnswerRecord, and hasData decides whether there is anything to
 * draw. Tapping a cell opens the analysis screen with the same source and the one-based question
 * number.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.exam.ExamItemBean;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.service.ExamService;
import com.valteza.service.impl.AbstractCourseTestService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * 考試答題卡頁面
 */
public class CourseTestAnalysisSheetFragment extends ProgressFragment {

	/**
	 * Argument keys. Each factory writes one subset of them, and the getters below read them back
	 * with fallbacks.
	 */
	private static final String ANSWERBATCHES = "answerbatches";
	private static final String COUNTER = "counter";
	private static final String PAPERNUM = "paperNum";
	private static final String PAPERID = "paperId";
	private static final String COURSEID = "courseId";
	private static final String EXAM = "exam";
	private static final String EXAMRECORD = "examRecord";
	
	private TitleBar titleBar;
	ExamService examService;
	ExamResult examResult;
	ExamRecordResult examRecordResult;
	AnswerRecord answerRecord;
	
	/**
	 * Becomes true in onActivityCreated. Until then updateView returns without touching any view.
	 */
	private boolean createView = false;
	
	View contentView;
	StickyGridHeadersGridView gridView;
	
	/**
	 * Builds answers only when the record's resultCode is 0. Otherwise answerRecord becomes null,
	 * which makes hasData false. Each question's answer ids are joined with commas: ids [2, 5]
	 * give "2,5", and no ids give "". Entries are keyed by questionId, so a repeated id keeps only
	 * the last answer.
	 */
	private void initAnswerRecord(){
		if(examRecordResult != null && examRecordResult.resultCode == 0){
			SparseArray<String> data = new SparseArray<String>();
			if(examRecordResult.answer != null){
				for (ExamRecordResult.Item item : examRecordResult.answer) {
					String answer = "";
					if(item.answerIds!=null){
						for(int i : item.answerIds){
							answer += i+",";
						}
					}
					// Without the check, an empty answer would be cut by one character and fail.
					if(answer.endsWith(","))
						answer = answer.substring(0, answer.length()-1);
					data.put(item.questionId, answer);
				}
			}
			// The empty overrides mean this record only lives in memory and nothing is written
			// back.
			answerRecord = new AnswerRecord(data) {

				@Override
				public void putRemarkDB(String key, String value) {
				}
				
				@Override
				public void putDB(int questionId, String answer) {
				}
			};
		}else
			answerRecord = null;
	}

	public static Fragment newFragment(ExamResult examResult, ExamRecordResult examRecordResult){
		CourseTestAnalysisSheetFragment fragment = new CourseTestAnalysisSheetFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		bundle.putSerializable(EXAMRECORD, examRecordResult);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Builds the same arguments as the matching newFragment, for callers that pass a Bundle
	 * instead of a fragment.
	 */
	public static Bundle getBundle(ExamResult examResult, ExamRecordResult examRecordResult){
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		bundle.putSerializable(EXAMRECORD, examRecordResult);
		return bundle;
	}
	
	public static Fragment newFragment(int courseId, int paperId, int paperNum, int counter){
		CourseTestAnalysisSheetFragment fragment = new CourseTestAnalysisSheetFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(COURSEID, courseId);
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(COUNTER, counter);
		fragment.setArguments(bundle);
		return fragment;
	}
	public static Bundle getBundle(int courseId, int paperId, int paperNum, int counter){
		Bundle bundle = new Bundle();
		bundle.putInt(COURSEID, courseId);
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(COUNTER, counter);
		return bundle;
	}
	
	public static Fragment newFragment(ExamResult examResult, int answerbatches){
		CourseTestAnalysisSheetFragment fragment = new CourseTestAnalysisSheetFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		// The int is stored boxed through putSerializable, and getAnswerbatches can still read it
		// with getInt.
		bundle.putSerializable(ANSWERBATCHES, answerbatches);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public static Bundle getBundle(ExamResult examResult, int answerbatches){
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXAM, examResult);
		bundle.putSerializable(ANSWERBATCHES, answerbatches);
		return bundle;
	}
	
	/**
	 * The id getters fall back to 0 when there are no arguments. getCounter and getAnswerbatches
	 * fall back to -1, which onCreate treats as "not given".
	 */
	private int getCourseId(){
		return getArguments() != null ? getArguments().getInt(COURSEID, 0) : 0;
	}

	/**
	 * Returns null when the fragment was built from ids. This getter and getExamRecord assume that
	 * arguments exist.
	 */
	private ExamResult getExam(){
		return (ExamResult) getArguments().getSerializable(EXAM);
	}
	
	private ExamRecordResult getExamRecord(){
		return (ExamRecordResult) getArguments().getSerializable(EXAMRECORD);
	}
	
	private int getPaperId(){
		return getArguments() != null ? getArguments().getInt(PAPERID, 0) : 0;
	}
	
	private int getPaperNum(){
		return getArguments() != null ? getArguments().getInt(PAPERNUM, 0) : 0;
	}
	
	private int getCounter(){
		return getArguments() != null ? getArguments().getInt(COUNTER, -1) : -1;
	}
	
	private int getAnswerbatches(){
		return getArguments() != null ? getArguments().getInt(ANSWERBATCHES, -1) : -1;
	}
	
	/**
	 * The order matters here. Stored answers from the batch are tried first, then answers built
	 * from the record. A network fetch starts only if neither gives usable data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		
		examService = AbstractCourseTestService.newInstance(getActivity());
		examResult = getExam();
		examRecordResult = getExamRecord();
		if(getAnswerbatches()!=-1){
			answerRecord = examService.getAnswerRecord(getAnswerbatches());
		}
		if(answerRecord == null)
			initAnswerRecord();
		
		if(!hasData()){
			refresh();
		}
	}

	/**
	 * The inflated sheet is kept in contentView, while super returns the progress container. The
	 * sheet is attached later in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.answersheet, container, false);
		contentView.findViewById(R.id.exam_hint).setVisibility(View.VISIBLE);
		gridView = contentView.findViewById(R.id.gridview);
		gridView.setAdapter(new MyAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				intent.putExtra("className", CourseTestAnalysisFragment.class.getName());
				// Without a usable exam, the id-based arguments are forwarded so the next screen
				// loads its own data. Otherwise it gets the exam with the record, or the exam with
				// the batch number. For example, tapping the third cell sends 3.
				if(examResult==null || examResult.resultCode!=0){
					intent.putExtra("bundleExtra1", CourseTestAnalysisFragment.getBundle(getCourseId(), getPaperId(), getPaperNum(), getCounter(), position+1));
				}else if(examRecordResult!=null && examRecordResult.resultCode==0){
					intent.putExtra("bundleExtra1", CourseTestAnalysisFragment.getBundle(examResult, examRecordResult, position+1));
				}else{
					intent.putExtra("bundleExtra1", CourseTestAnalysisFragment.getBundle(examResult,getAnswerbatches(), position+1));
				}
				startActivity(intent);
			}
				
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Marks the view as ready, then draws any data that already arrived, such as from the
		// arguments or a fast fetch.
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		if(getActivity() instanceof ContainerActivity)
			titleBar.setTitle(getString(R.string.exam_answerAnalysis));
		
		createView = true;
		if(hasData())
			updateView();
	}
	
	private boolean hasData(){
		return examResult != null && examResult.resultCode==0 && answerRecord!=null;
	}
	
	/**
	 * Shows the empty state only once the view exists and there is no data. The fetch always uses
	 * the id getters, even when the fragment was built from objects.
	 */
	@Override
	public void refresh() {
		super.refresh();
		if(createView && !hasData()){
			setContentEmpty(true);
			setContentShown(false);
		}
		
		AsyncHelper.getInstance().async(new Callable<Data>() {

			@Override
			public Data call() throws Exception {
				Data data = new Data();
				data.examResult = examService.getExam(getCourseId(),getPaperId(), getPaperNum());
				data.examRecordResult = examService.getExamRecord(getCounter());
				return data;
			}
		}, new AsyncHelper.UIRunnable<Data>() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void run(Data t) {
				// Replaces both results and rebuilds the answers before redrawing, because the
				// adapter reads these fields directly.
				examResult = t.examResult;
				examRecordResult = t.examRecordResult;
				initAnswerRecord();
				updateView();
			}
		});
	}

	/**
	 * On success it sets the title from the exam's name, or "" when the exam has no data, then
	 * refreshes the grid and shows it. Otherwise it shows the network-error state.
	 */
	private void updateView(){
		if(!createView)
			return ;
		
		if(hasData()){
			((TextView)contentView.findViewById(R.id.tv_title)).setText(examResult.getData()==null?"":examResult.getData().name+"");
			((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();
			setContentEmpty(false);
			setContentShown(true);
		}else{
			setContentEmpty(true);
			setNetworkError(true);
		}
	}
	
	/**
	 * Carries both results from the worker thread to the UI callback in one object.
	 */
	class Data{
		ExamResult examResult;
		ExamRecordResult examRecordResult;
	}
	
	class MyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{
		LayoutInflater mInflater;
		
		MyAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}
		
		/**
		 * The adapter holds no copy of its own and reads examResult and answerRecord from the
		 * fragment, so notifyDataSetChanged is enough after they change.
		 */
		@Override
		public int getCount() {
			// A missing exam (not fetched yet) or topic list counts as zero questions.
			return examResult!=null && examResult.getData()!=null && examResult.getData().data != null ? examResult.getData().data.size() : 0;
		}

		@Override
		public ExamItemBean.Topic getItem(int position) {
			return examResult.getData().data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).id;
		}

		/**
		 * Returns false when there is no record at all.
		 */
		private boolean isRight(int position){
			if(answerRecord == null) return false;
			ExamItemBean.Topic topic = getItem(position);
			return AnswerRecord.isRight(topic, answerRecord.get(topic.id));
		}
		
		/**
		 * Wrong means a non-blank answer that is not right. A missing or whitespace-only answer is
		 * neither right nor wrong, so it gets the third background.
		 */
		private boolean isWrong(int position){
			if(answerRecord == null) return false;
			ExamItemBean.Topic topic = getItem(position);
			String userAnswer = answerRecord.get(topic.id);
			return userAnswer!=null && !"".equals(userAnswer.trim()) && !AnswerRecord.isRight(topic, userAnswer);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.answersheet_item, parent, false);
				holder.tv_title = (TextView) convertView;
				convertView.setTag(holder);
			}else
				holder = (ViewHolder) convertView.getTag();
			
			holder.tv_title.setText(position+1+"");
			// Right is checked before wrong, and anything else falls through to the unanswered
			// drawable.
			holder.tv_title.setBackgroundResource(isRight(position) ? R.drawable.exam_datika1 : isWrong(position)?R.drawable.exam_datika2:R.drawable.exam_datika3);
			return convertView;
		}

		/**
		 * The topic type value serves as the header id, so neighbouring questions of the same type
		 * share one header.
		 */
		@Override
		public long getHeaderId(int position) {
			return getItem(position).topicType.getValue();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder = null;
			if(convertView == null){
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.answersheet_type_head, null);
				holder.tv_title = convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			}else
				holder = (HeaderViewHolder) convertView.getTag();
			// Only type values 1, 2 and 3 set a label. Any other value keeps whatever text a
			// recycled header view already had.
			switch ((int)getHeaderId(position)) {
			case 1:
				holder.tv_title.setText("单选题");
				break;
			case 2:
				holder.tv_title.setText("多选题");
				break;
			case 3:
				holder.tv_title.setText("判断题");
				break;
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_title;
		}
		
		class HeaderViewHolder{
			TextView tv_title;
		}
	}

}
