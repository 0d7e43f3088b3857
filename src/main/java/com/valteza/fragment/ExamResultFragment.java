/*
 * Shows a summary of one exam result: right and wrong counts for each question type, the paper
 * name, the full marks and the user's score. Its arguments hold either ready results (exam plus
 * answer record, or exam plus an answer-batch number) or the course, paper, paper-number and
 * counter ids needed to fetch them. onCreate turns what it has into an AnswerRecord and then an
 * AnswerProfile. When that yields no usable data, it calls refresh to load the results in the
 * background. The createView flag gates every view update, so results that arrive before the view
 * exists are drawn once it does. Two buttons open the ranking and answer-analysis screens in
 * ContainerActivity.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.exam.ExamRecordResult;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.dao.bean.exam.AnswerProfile;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class ExamResultFragment extends ProgressFragment implements View.OnClickListener {
    /**
     * The four fields feed each other: examResult and examRecordResult are the raw results,
     * answerRecord is built from the record or loaded by batch, and answerProfile is derived from
     * the record against the exam data.
     */
    ExamResult examResult;
    ExamRecordResult examRecordResult;
    AnswerRecord answerRecord;
    AnswerProfile answerProfile;

    /**
     * Argument keys shared by the static builders and the private getters, so a key renamed in one
     * place must be renamed in both.
     */
    private final static String PAPERID = "paperId";
    private final static String PAPERNUM = "paperNum";
    private final static String COUNTER = "counter";
    private final static String EXAM = "exam";
    private final static String EXAMRECORD = "examRecord";
    private final static String ANSWERBATCHES = "answerbatches";
    private final static String COURSEID = "courseId";
    private final static String SHOWRANKING = "showRanking";
    private String examName;
    /**
     * True only between onActivityCreated and onDestroyView; updateView returns early while it is
     * false.
     */
    private boolean createView = false;

    private TitleBar titleBar;
    AbstractExamService examService;
    View contentView;

    /**
     * Builds answerRecord from examRecordResult, mapping each question id to its chosen answer ids
     * joined by commas; a missing record or a resultCode other than 0 leaves answerRecord null,
     * which in turn makes answerProfile null.
     */
    private void initAnswerRecord() {
        if (examRecordResult == null || examRecordResult.resultCode != 0) {
            answerRecord = null;
            return;
        }

        SparseArray<String> data = new SparseArray<String>();
        if (examRecordResult.answer != null) {
            String answer;
            for (ExamRecordResult.Item item : examRecordResult.answer) {
                // Example: answerIds [4, 7] builds "4,7," and the trailing comma is cut to give
                // "4,7"; null or empty answerIds leave an empty answer and the trim is skipped.
                answer = "";
                if (item.answerIds != null)
                    for (int id : item.answerIds) {
                        answer += id + ",";
                    }
                if (answer.endsWith(",")) {
                    answer = answer.substring(0, answer.length() - 1);
                }
                // A repeated questionId overwrites the earlier entry in the SparseArray.
                data.put(item.questionId, answer);
            }
        }

        // Both hooks are overridden with empty bodies, so putDB and putRemarkDB calls on this
        // record have no effect.
        answerRecord = new AnswerRecord(data) {
            @Override
            public void putDB(int qusetionId, String answerId) {

            }

            @Override
            public void putRemarkDB(String key, String value) {

            }
        };
    }

    /**
     * Needs answerRecord and a successful examResult carrying data; otherwise answerProfile
     * becomes null and hasData reports false.
     */
    private void initAnswerProfile() {
        if (answerRecord != null && examResult != null && examResult.resultCode == 0 && examResult.getData() != null) {
            answerProfile = answerRecord.getAnswerProfile(examResult.getData());
        } else
            answerProfile = null;
    }

    /**
     * For results already in hand; no ids or batch number are stored, so getAnswerbatches yields
     * -1 and getShowRanking false, which hides the ranking button.
     */
    public static Fragment newFragment(ExamResult examResult, ExamRecordResult examRecordResult) {
        ExamResultFragment fragment = new ExamResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        bundle.putSerializable(EXAMRECORD, examRecordResult);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle getBundle(ExamResult examResult, ExamRecordResult examRecordResult) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        bundle.putSerializable(EXAMRECORD, examRecordResult);
        return bundle;
    }

    /**
     * The id-based variants default showRanking to true; with no results in the arguments, getExam
     * returns null and onCreate fetches the results.
     */
    public static Fragment newFragment(int courseId, int paperId, int paperNum, int counter) {
        return newFragment(courseId, paperId, paperNum, counter, true);
    }

    public static Bundle getBundle(int courseId, int paperId, int paperNum, int counter) {
        return getBundle(courseId, paperId, paperNum, counter, true);
    }

    public static Fragment newFragment(int courseId, int paperId, int paperNum, int counter, boolean showRanking) {
        ExamResultFragment fragment = new ExamResultFragment();
        fragment.setArguments(getBundle(courseId, paperId, paperNum, counter, showRanking));
        return fragment;
    }

    public static Bundle getBundle(int courseId, int paperId, int paperNum, int counter, boolean showRanking) {
        Bundle bundle = new Bundle();
        bundle.putInt(COURSEID, courseId);
        bundle.putInt(PAPERID, paperId);
        bundle.putInt(PAPERNUM, paperNum);
        bundle.putInt(COUNTER, counter);
        bundle.putBoolean(SHOWRANKING, showRanking);
        return bundle;
    }

    public static Fragment newFragment(ExamResult examResult, int answerbatches) {
        ExamResultFragment fragment = new ExamResultFragment();
        fragment.setArguments(getBundle(examResult, answerbatches));
        return fragment;
    }

    public static Bundle getBundle(ExamResult examResult, int answerbatches) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        bundle.putSerializable(ANSWERBATCHES, answerbatches);
        return bundle;
    }

    /**
     * Reads the arguments without a null test; an absent key gives null.
     */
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

    /**
     * Defaults to -1 rather than 0 when absent, and is passed unchanged to getExamRecord and to
     * the ranking and analysis bundles.
     */
    private int getCounter() {
        return getArguments() != null ? getArguments().getInt(COUNTER, -1) : -1;
    }

    /**
     * Returns 0 when there are no arguments but -1 when only the key is absent; onCreate treats
     * only -1 as "no batch", so with no arguments it asks the service for batch 0.
     */
    private int getAnswerbatches() {
        return getArguments() == null ? 0 : getArguments().getInt(ANSWERBATCHES, -1);
    }

    private boolean getShowRanking() {
        return getArguments() != null ? getArguments().getBoolean(SHOWRANKING, false) : false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        examService = AbstractExamService.newInstance(getActivity());

        examResult = getExam();
        examRecordResult = getExamRecord();

        // A stored answer batch takes priority; the record from the arguments is used only when no
        // batch was given or the service returned null.
        if (getAnswerbatches() != -1) {
            answerRecord = examService.getAnswerRecord(getAnswerbatches());
        }
        if (answerRecord == null)
            initAnswerRecord();
        initAnswerProfile();

        // refresh runs here before the view exists, so its empty-state branch is skipped and only
        // the background load starts.
        if (!hasData()) {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.exam_result, container, false);
        ListView listView = contentView.findViewById(R.id.listView);
        listView.setAdapter(new BaseAdapter() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // One row per entry of answerProfile.topicType; the type code is the key into the
                // right and wrong count tables.
                int topicType = answerProfile.topicType[position];
                int rightCount = answerProfile.rightCount.get(topicType);
                int wrongCount = answerProfile.wrongCount.get(topicType);
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.exam_result_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                    viewHolder.tv_right = convertView.findViewById(R.id.tv_right);
                    viewHolder.tv_wrong = convertView.findViewById(R.id.tv_wrong);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Type codes 1, 2 and 3 get their own labels; any other code gets the last,
                // fallback label.
                viewHolder.tv_title.setText(topicType == 1 ? "单选题" : topicType == 2 ? "多选题" : topicType == 3 ? "判断题" : "未知");
                viewHolder.tv_right.setText("正确：" + rightCount + "道题");
                viewHolder.tv_wrong.setText("错误：" + wrongCount + "道题");
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return answerProfile.topicType[position];
            }

            @Override
            public Object getItem(int position) {
                return answerProfile.topicType[position];
            }

            @Override
            public int getCount() {
                // Returns 0 while answerProfile is null, so the other adapter methods are never
                // asked for rows before data exists.
                return answerProfile == null ? 0 : answerProfile.topicType.length;
            }

            class ViewHolder {
                TextView tv_title;
                TextView tv_right;
                TextView tv_wrong;
            }
        });
        // Visible only when showRanking was set to true, which only the id-based builders do.
        contentView.findViewById(R.id.btn_ranking).setVisibility(getShowRanking() ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.btn_ranking).setOnClickListener(this);
        contentView.findViewById(R.id.btn_analysis).setOnClickListener(this);
        // The inflated contentView stays in the field and is passed to setContentView in
        // onActivityCreated; the view returned here comes from the superclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreateView having already inflated contentView.
        setContentView(contentView);
        if (getActivity() instanceof ContainerActivity) {
            titleBar.setTitle(getString(R.string.exam_result));
        }
        // Set before updateView, which would otherwise return at once.
        createView = true;
        if (hasData()) {
            updateView();
        }
    }

    /**
     * The record is not tested here, but answerProfile can only be non-null once answerRecord was
     * built, so it is required indirectly.
     */
    private boolean hasData() {
        return examResult != null && examResult.resultCode == 0 && answerProfile != null;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Content is hidden only when the view exists and nothing usable is held; with data
        // already on screen it stays visible until the new results replace it.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        // Both requests run inside the background callable; the UI callback then rebuilds
        // answerRecord and answerProfile from the fresh results, replacing any batch-based record
        // set in onCreate.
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
                // Order matters: initAnswerProfile reads the answerRecord that initAnswerRecord
                // has just set.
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

    /**
     * With data it fills the header, redraws the list and shows the content; otherwise it shows
     * the empty state with the network-error flag.
     */
    private void updateView() {
        if (!createView)
            return;
        if (hasData()) {
            ((TextView) contentView.findViewById(R.id.tv_title)).setText(examResult.getData().name);
            // Stores the paper name so getExamName returns it.
            setExamName(examResult.getData().name);
            ((TextView) contentView.findViewById(R.id.tv_totalPoints)).setText("满分(" + examResult.getData().totalPoints + ")");
            ((BaseAdapter) ((ListView) contentView.findViewById(R.id.listView)).getAdapter()).notifyDataSetChanged();
            ((TextView) contentView.findViewById(R.id.tv_results)).setText(Html.fromHtml("您的成绩：<u><font color='#f0970a'>" + answerProfile.results + "分</font></u>"));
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
        // Cleared so results arriving after the view is gone skip updateView.
        createView = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ranking:
                // ContainerActivity gets the target fragment class name under "className" and its
                // argument bundle under "bundleExtra1".
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("className", ExamResultRankingFragment.class.getName());
                intent.putExtra("bundleExtra1", ExamResultRankingFragment.getBundle(getPaperId(), getPaperNum(), getCounter()));
                startActivity(intent);
                break;
            case R.id.btn_analysis:
                intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("className", ExamAnalysisSheetFragment.class.getName());
                // Chooses what to pass on: exam plus record when both succeeded, exam plus the
                // answer-batch number when only the exam did, and only the ids otherwise.
                if (examResult != null && examResult.resultCode == 0) {
                    if (examRecordResult != null && examRecordResult.resultCode == 0)
                        intent.putExtra("bundleExtra1", ExamAnalysisSheetFragment.getBundle(examResult, examRecordResult));
                    else
                        intent.putExtra("bundleExtra1", ExamAnalysisSheetFragment.getBundle(examResult, getAnswerbatches()));
                } else
                    intent.putExtra("bundleExtra1", ExamAnalysisSheetFragment.getBundle(getCourseId(), getPaperId(), getPaperNum(), getCounter()));
                startActivity(intent);
                break;
        }
    }

    /**
     * Carries both background results from the callable to the UI callback in one object.
     */
    class Data {
        ExamResult examResult;
        ExamRecordResult examRecordResult;
    }
}
