/*
 * Shows a read-only, page-per-question analysis of an exam: an ExamResult with the questions plus
 * a record of the answers given. The data comes from fragment arguments, from a locally stored
 * record keyed by answer batch, or from the network through refresh. initAnswerRecord turns an
 * ExamRecordResult into an AnswerRecord whose writes do nothing. The ViewPager creates one
 * TopicFragment per question, and the host is exposed through the TopicFragment.CallBack methods.
 * Because the data can arrive before or after the view exists, the createView flag decides whether
 * updateView may touch views.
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
import com.valteza.service.impl.AbstractExamService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class ExamAnalysisFragment extends ProgressFragment implements TopicFragment.CallBack {
    private static final String EXAM = "exam";
    private static final String EXAMRECORD = "examRecord";
    private static final String TOPICNO = "topicNo";
    private static final String ANSWERBATCHES = "answerbatches";
    private static final String COUNTER = "counter";
    private static final String PAPERNUM = "paperNum";
    private static final String PAPERID = "paperId";
    private static final String COURSEID = "courseId";
    StickyGridHeadersGridView gridView;
    View contentView;
    ExamResult examResult;
    ExamRecordResult examRecordResult;
    AnswerRecord answerRecord;
    ExamService examService;
    private boolean createView = false;
    private TitleBar titleBar;

    public ExamAnalysisFragment() {

    }

    /**
     * Builds a map from question id to a comma-joined list of chosen answer ids; for example,
     * answerIds {3, 5} produce "3,5", and a null or empty list produces "". A missing or failed
     * record (resultCode not 0) leaves answerRecord null, which makes hasData false.
     */
    private void initAnswerRecord() {
        if (examRecordResult == null || examRecordResult.resultCode != 0) {
            answerRecord = null;
            return;
        }
        SparseArray<String> data = new SparseArray<String>();
        if (examRecordResult.answer != null) {
            for (ExamRecordResult.Item item : examRecordResult.answer) {
                String answer = "";
                if (item.answerIds != null) {
                    for (int i : item.answerIds)
                        answer += i + ",";
                }
                // Each id is appended with a trailing comma, so one trailing comma is cut off
                // here.
                if (answer.endsWith(",")) {
                    answer = answer.substring(0, answer.length() - 1);
                }
                data.put(item.questionId, answer);
            }
        }
        // Read-only record: analysis never writes answers back
        answerRecord = new AnswerRecord(data) {
            @Override
            public void putDB(int qusetionId, String value) {

            }

            @Override
            public void putRemarkDB(String remark, String val) {

            }
        };
    }

    /**
     * Each newFragment overload has a matching getBundle that builds the same arguments without
     * creating the fragment. This pair carries both results directly, so no request is needed when
     * both are usable.
     */
    public static Fragment newFragment(ExamResult examResult, ExamRecordResult examRecordResult, int topicNo) {
        ExamAnalysisFragment fragment = new ExamAnalysisFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        bundle.putSerializable(EXAMRECORD, examRecordResult);
        bundle.putSerializable(TOPICNO, topicNo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle getBundle(ExamResult examResult, ExamRecordResult examRecordResult, int topicNo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        bundle.putSerializable(EXAMRECORD, examRecordResult);
        bundle.putSerializable(TOPICNO, topicNo);
        return bundle;
    }

    /**
     * Passes only identifiers; getExam and getExamRecord then return null, hasData is false, and
     * onCreate starts refresh, which loads both results with these ids.
     */
    public static Fragment newFragment(int courseId, int paperId, int paperNum, int counter, int topicNo) {
        ExamAnalysisFragment fragment = new ExamAnalysisFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(COURSEID, courseId);
        bundle.putInt(PAPERID, paperId);
        bundle.putInt(PAPERNUM, paperNum);
        bundle.putInt(COUNTER, counter);
        bundle.putSerializable(TOPICNO, topicNo);
        fragment.setArguments(bundle);
        return fragment;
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
     * Passes the exam together with an answer batch number, which onCreate uses to look up a
     * stored AnswerRecord through examService.
     */
    public static Fragment newFragment(ExamResult examResult, int answerbatches, int topicNo) {
        ExamAnalysisFragment fragment = new ExamAnalysisFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        bundle.putSerializable(ANSWERBATCHES, answerbatches);
        bundle.putSerializable(TOPICNO, topicNo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle getBundle(ExamResult examResult, int answerbatches, int topicNo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        bundle.putSerializable(ANSWERBATCHES, answerbatches);
        bundle.putSerializable(TOPICNO, topicNo);
        return bundle;
    }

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
     * The -1 default here and in getAnswerbatches means the key was never put in the arguments.
     */
    private int getCounter() {
        return getArguments() != null ? getArguments().getInt(COUNTER, -1) : -1;
    }

    private int getAnswerbatches() {
        return getArguments() == null ? 0 : getArguments().getInt(ANSWERBATCHES, -1);
    }

    private int getTopicNo() {
        return getArguments() != null ? getArguments().getInt(TOPICNO, 0) : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is looked up as a custom system service by name, and this lookup relies on
        // the host activity providing it.
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        examService = AbstractExamService.newInstance(getActivity());
        examResult = getExam();
        examRecordResult = getExamRecord();
        // A stored record found through the batch number takes priority; initAnswerRecord runs
        // only when none was found.
        if (getAnswerbatches() != -1) {
            answerRecord = examService.getAnswerRecord(getAnswerbatches());
        }
        if (answerRecord == null) {
            initAnswerRecord();
        }
        // refresh is called from onCreate, before any view exists, so its result only fills the
        // fields until onActivityCreated calls updateView.
        if (!hasData()) {
            refresh();
        }
    }

    /**
     * Holds both results from one background call so the UI thread assigns them together.
     */
    class Data {
        ExamResult examResult;
        ExamRecordResult examRecordResult;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.exam, container, false);

        ViewPager pager = contentView.findViewById(R.id.viewPager);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                // Reports zero pages until the exam, its question list and the answer record are
                // all present, so the pager stays empty while data is still loading.
                return examResult != null && examResult.resultCode == 0 && examResult.getData() != null && examResult.getData().data != null && answerRecord != null ? examResult.getData().data.size() : 0;
            }

            @Override
            public Fragment getItem(int position) {
                // Pager positions start at 0 and topic numbers at 1, so position 0 becomes topic
                // 1.
                return TopicFragment.newFragment(position + 1);
            }

        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            // Updates the "current/total" label, with the current number highlighted, each time a
            // new page is selected.
            @Override
            public void onPageSelected(int i) {
                ((TextView) contentView.findViewById(R.id.tv_topicNo)).setText(Html.fromHtml("<font color='#0F9E59'>" + (i + 1) + "</font>/" + examResult.getData().data.size()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Switches the shared exam layout to analysis mode by hiding the second info block and the
        // submit button.
        contentView.findViewById(R.id.exam_info1).setBackgroundResource(R.drawable.topic_bg);
        contentView.findViewById(R.id.exam_info2).setVisibility(View.GONE);
        contentView.findViewById(R.id.btn_submit).setVisibility(View.GONE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);

        if (getActivity() instanceof ContainerActivity) {
            titleBar.setTitle(getString(R.string.exam_answerAnalysis));
        }
        // From here on updateView may use contentView; onDestroyView clears the flag again.
        createView = true;
        if (hasData()) {
            updateView();
        }
    }

    private boolean hasData() {
        return examResult != null && examResult.resultCode == 0 && answerRecord != null;
    }


    @Override
    public void refresh() {
        super.refresh();
        if (createView) {
            if (!hasData()) {
                setContentEmpty(true);
                setContentShown(false);
            }
        }
        AsyncHelper.getInstance().async(new Callable<Data>() {
            @Override
            public Data call() throws Exception {
                Data data = new Data();
                // Uses the ids from the arguments; the fragments made from exam results carry
                // none, so the defaults (0, or -1 for counter) are sent.
                data.examResult = examService.getExam(getCourseId(), getPaperId(), getPaperNum());
                data.examRecordResult = examService.getExamRecord(getCounter());
                return data;
            }
        }, new AsyncHelper.UIRunnable<Data>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(Data data) {
                examResult = data.examResult;
                examRecordResult = data.examRecordResult;
                initAnswerRecord();
                updateView();
            }
        });
    }

    /**
     * Does nothing before the view exists. With data, it sets the exam name, refreshes the page
     * count, jumps to the requested topic (topicNo 3 selects page index 2) and writes the
     * "n/total" label. Without data, it shows the empty and network-error states.
     */
    private void updateView() {
        if (!createView) return;
        if (hasData()) {
            ((TextView) contentView.findViewById(R.id.tv_title)).setText(examResult.getData().name);
            ViewPager viewPager = contentView.findViewById(R.id.viewPager);

            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(getTopicNo() - 1);
            ((TextView) contentView.findViewById(R.id.tv_topicNo)).setText(Html.fromHtml("<font color='#0F9E59'>" + (viewPager.getCurrentItem() + 1) + "</font>/" + examResult.getData().data.size()));
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        createView = false;
    }


    /**
     * This and the next two methods form the TopicFragment.CallBack interface, through which each
     * TopicFragment page obtains the answers and questions from this host.
     */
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
        // Always true, so the host always reports analysis mode to its pages.
        return true;
    }
}
