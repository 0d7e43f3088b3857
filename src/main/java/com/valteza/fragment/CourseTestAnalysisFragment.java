/*
 * Shows a read-only, swipeable analysis of a finished exam, with one page per question, where each
 * TopicFragment page reads the exam and the answer record back through the CallBack methods. Data
 * comes from one of three argument sets: the exam plus its record, the exam plus a stored answer
 * batch, or course, paper and counter ids that refresh() loads in the background. The createView
 * flag ties data to the view lifecycle. Results that arrive before onActivityCreated are kept and
 * applied there, and results that arrive after onDestroyView leave the view alone.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.valteza.activity.ContainerActivity;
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
 * 试题解析
 */
public class CourseTestAnalysisFragment extends ProgressFragment implements TopicFragment.CallBack {

  private static final String EXAM = "exam";

  private static final String EXAMRECORD = "examRecord";

  private static final String COURSEID = "courseId";

  private static final String PAPERID = "paperId";

  private static final String PAPERNUM = "paperNum";

  private static final String TOPICNO = "topicNo";

  private static final String ANSWERBATCHES = "answerbatches";

  private static final String COUNTER = "counter";

  ExamResult examResult;

  ExamRecordResult examRecordResult;

  private TitleBar titleBar;

  AnswerRecord answerRecord;

  ExamService examService;

  StickyGridHeadersGridView gridView;

  View contentView;

  private boolean createView = false;

  /**
   * Builds a map from question id to the chosen option ids joined by commas, for example answerIds
   * [3, 7] gives "3,7", while null or empty answerIds give "". A missing record or a nonzero
   * resultCode sets answerRecord to null, which makes hasData() false.
   */
  private void initAnswerRecord() {
    if (examRecordResult != null && examRecordResult.resultCode == 0) {
      final SparseArray<String> data = new SparseArray<String>();
      if (examRecordResult.answer != null) {
        for (ExamRecordResult.Item item : examRecordResult.answer) {
          String answer = "";
          if (item.answerIds != null)
            for (int id : item.answerIds) {
              answer += id + ",";
            }
          // Drops the comma left after the last id.
          if (answer.endsWith(",")) {
            answer = answer.substring(0, answer.length() - 1);
          }
          data.put(item.questionId, answer);
        }
      }
      // Read-only record: analysis mode never persists answers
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

  /**
   * Each newFragment overload stores its arguments under the same keys that its matching getBundle
   * overload uses, so either can build this fragment's arguments.
   */
  public static Fragment newFragment(ExamResult exam, ExamRecordResult examRecord, int topicNo) {
    CourseTestAnalysisFragment examAnalysisFragment = new CourseTestAnalysisFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(EXAM, exam);
    bundle.putSerializable(EXAMRECORD, examRecord);
    bundle.putSerializable(TOPICNO, topicNo);
    examAnalysisFragment.setArguments(bundle);
    return examAnalysisFragment;
  }

  public static Bundle getBundle(ExamResult exam, ExamRecordResult examRecord, int topicNo) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(EXAM, exam);
    bundle.putSerializable(EXAMRECORD, examRecord);
    bundle.putSerializable(TOPICNO, topicNo);
    return bundle;
  }

  /**
   * With this argument set there is no exam in the arguments, so onCreate finds no data and
   * refresh() fetches it using these ids.
   */
  public static Fragment newFragment(int courseId, int paperId, int paperNum, int counter, int topicNo) {
    CourseTestAnalysisFragment examAnalysisFragment = new CourseTestAnalysisFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(COURSEID, courseId);
    bundle.putInt(PAPERID, paperId);
    bundle.putInt(PAPERNUM, paperNum);
    bundle.putInt(COUNTER, counter);
    bundle.putSerializable(TOPICNO, topicNo);
    examAnalysisFragment.setArguments(bundle);
    return examAnalysisFragment;
  }

  public static Bundle getBundle(int courseId, int paperId, int paperNum, int counter, int topicNo) {
    Bundle bundle = new Bundle();
    bundle.putInt(COURSEID, courseId);
    bundle.putInt(PAPERID, paperId);
    bundle.putInt(PAPERNUM, paperNum);
    bundle.putInt(COUNTER, counter);
    bundle.putSerializable(TOPICNO, topicNo);
    return bundle;
  }

  /**
   * The answer batch id is looked up in ExamService during onCreate.
   */
  public static Fragment newFragment(ExamResult exam, int answerbatches, int topicNo) {
    CourseTestAnalysisFragment examAnalysisFragment = new CourseTestAnalysisFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(EXAM, exam);
    bundle.putSerializable(ANSWERBATCHES, answerbatches);
    bundle.putSerializable(TOPICNO, topicNo);
    examAnalysisFragment.setArguments(bundle);
    return examAnalysisFragment;
  }

  public static Bundle getBundle(ExamResult exam, int answerbatches, int topicNo) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(EXAM, exam);
    bundle.putSerializable(ANSWERBATCHES, answerbatches);
    bundle.putSerializable(TOPICNO, topicNo);
    return bundle;
  }

  /**
   * The int getters return the default when there are no arguments or the key is absent.
   */
  private int getCourseId() {
    return getArguments() != null ? getArguments().getInt(COURSEID, 0) : 0;
  }

  private ExamResult getExam() {
    return (ExamResult) getArguments().getSerializable(EXAM);
  }

  private ExamRecordResult getExamRecord() {
    return (ExamRecordResult) getArguments().getSerializable(EXAMRECORD);
  }

  private int getPaperId() {
    return getArguments() != null ? getArguments().getInt(PAPERID, 0) : 0;
  }

  private int getPaperNum() {
    return getArguments() != null ? getArguments().getInt(PAPERNUM, 0) : 0;
  }

  /**
   * A counter of -1 means none was supplied.
   */
  private int getCounter() {
    return getArguments() != null ? getArguments().getInt(COUNTER, -1) : -1;
  }

  /**
   * Returns -1 when the key is absent, and onCreate reads -1 as "no stored batch to load".
   */
  private int getAnswerbatches() {
    return getArguments() == null ? 0 : getArguments().getInt(ANSWERBATCHES, -1);
  }

  private int getTopicNo() {
    return getArguments() != null ? getArguments().getInt(TOPICNO, 0) : 0;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
    examService = AbstractCourseTestService.newInstance(getActivity());
    examResult = getExam();
    examRecordResult = getExamRecord();
    // Sources are tried in order: a stored answer batch first, then the record from the arguments,
    // and only if data is still missing, a background load.
    if (getAnswerbatches() != -1) {
      answerRecord = examService.getAnswerRecord(getAnswerbatches());
    }
    if (answerRecord == null) {
      initAnswerRecord();
    }
    // createView is still false here, so the load result waits for onActivityCreated.
    if (!hasData()) {
      refresh();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.exam, container, false);

    ViewPager viewPager = contentView.findViewById(R.id.viewPager);
    viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

      @Override
      public int getCount() {
        // Reports zero pages until both the exam and the answer record exist. updateView later
        // calls notifyDataSetChanged to show the real count.
        return examResult != null && examResult.resultCode == 0 && examResult.getData() != null
            && examResult.getData().data != null && answerRecord != null
            ? examResult.getData().data.size() : 0;
      }

      @Override
      public Fragment getItem(int position) {
        // TopicFragment is given a 1-based question number.
        return TopicFragment.newFragment(position + 1);
      }
    });

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {

        ((TextView) contentView.findViewById(R.id.tv_topicNo)).setText(Html.fromHtml("<font color='#0F9E59'>" + (position + 1) + "</font>/"
            + examResult.getData().data.size()));
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    contentView.findViewById(R.id.exam_info1).setBackgroundResource(R.drawable.topic_bg);
    contentView.findViewById(R.id.exam_info2).setVisibility(View.GONE);
    contentView.findViewById(R.id.btn_submit).setVisibility(View.GONE);
    // Returns the progress container from the parent class. The inflated contentView is only
    // attached later, in onActivityCreated.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Puts the inflated layout into the progress container built by super.onCreateView.
    setContentView(contentView);
    if (getActivity() instanceof ContainerActivity) {
      titleBar.setTitle(getString(R.string.exam_answerAnalysis));
    }
    // Must be set before updateView, which does nothing while createView is false.
    createView = true;
    if (hasData()) {
      updateView();
    }
  }

  /**
   * The exam's question list is not checked here, and getCount guards that separately.
   */
  private boolean hasData() {
    return examResult != null && examResult.resultCode == 0 && answerRecord != null;
  }

  @Override
  public void refresh() {
    super.refresh();
    // Shows the loading state only when a view exists and nothing has been loaded yet.
    if (createView && !hasData()) {
      setContentEmpty(true);
      setContentShown(false);
    }

    // The exam and its record are fetched together in one background call and handed to the
    // callback in a single Data object.
    AsyncHelper.getInstance().async(new Callable<Data>() {
      @Override
      public Data call() throws Exception {
        Data data = new Data();
        data.examResult = examService.getExam(getCourseId(), getPaperId(), getPaperNum());
        data.examRecordResult = examService.getExamRecord(getCounter());
        return data;
      }
    }, new AsyncHelper.UIRunnable<Data>() {

      @Override
      public void onPreExecute() {

      }

      @Override
      public void run(Data t) {
        examResult = t.examResult;
        examRecordResult = t.examRecordResult;

        // Rebuilds answerRecord from the fetched record, replacing any record taken from an answer
        // batch.
        initAnswerRecord();
        updateView();
      }
    });
  }

  private void updateView() {
    // Without a view the loaded data stays in the fields, and onActivityCreated calls this method
    // again.
    if (!createView) {
      return;
    }
    if (hasData()) {
      ((TextView) contentView.findViewById(R.id.tv_title)).setText(examResult.getData().name);
      ViewPager viewPager = contentView.findViewById(R.id.viewPager);
      viewPager.getAdapter().notifyDataSetChanged();
      // topicNo is 1-based, so the default of 0 asks for item -1, which ViewPager clamps to the
      // first page.
      viewPager.setCurrentItem(getTopicNo() - 1);
      ((TextView) contentView.findViewById(R.id.tv_topicNo)).setText(Html.fromHtml("<font color='#0F9E59'>" + (viewPager.getCurrentItem() + 1)
          + "</font>/" + examResult.getData().data.size()));

      setContentEmpty(false);
      setContentShown(true);
    } else {
      // Reached when loading returned no exam, no record, or a nonzero resultCode.
      setContentEmpty(true);
      setNetworkError(true);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Keeps updateView from touching views after they are destroyed when a background result
    // arrives late.
    createView = false;
  }

  @Override
  public AnswerRecord getAnswerRecord() {
    return answerRecord;
  }

  @Override
  public ExamResult getExamResult() {
    return examResult;
  }

  @Override
  public boolean isAnalysis() {
    // Always reports analysis mode to the pages that use this CallBack.
    return true;
  }

  /**
   * Carries both load results from the background call to the result callback.
   */
  class Data {
    ExamResult examResult;

    ExamRecordResult examRecordResult;
  }
}
