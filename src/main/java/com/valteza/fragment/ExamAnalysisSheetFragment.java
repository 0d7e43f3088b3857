/*
 * Shows an exam's answer sheet as a grid of numbered question cells, grouped under sticky headers
 * by question type and marked right, wrong or unanswered. The paper and answers come from the
 * fragment arguments in one of three ways: an exam with a fetched answer history, an exam with an
 * answer batch looked up through ExamService, or only ids, in which case refresh loads both in the
 * background. onCreate resolves the data, onActivityCreated installs the content view and sets
 * createView, and updateView draws only once both data and view exist. Tapping a cell opens
 * ExamAnalysisFragment in a ContainerActivity at that question.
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
import com.valteza.service.impl.AbstractExamService;
import com.valteza.xmuedu.R;

import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * 答案分析
 */
public class ExamAnalysisSheetFragment extends ProgressFragment {

    /**
     * Argument keys are shared by the newFragment factories, the matching getBundle builders and
     * the private getters below. A getter returns its default when the chosen factory did not set
     * its key.
     */
    private final static String ANSWERBATCHES = "answerbatches";
    private final static String COUNTER = "counter";

    private final static String COURSEID = "courseId";
    private final static String PAPERID = "paperId";
    private final static String PAPERNUM = "paperNum";

    private final static String EXAM = "exam";
    private final static String EXAMRECORD = "examRecord";

    /**
     * The paper is usable only when it is non-null with resultCode 0, as hasData checks.
     */
    ExamResult examResult;//考试卷详情
    ExamRecordResult examRecordResult;// 历史作答记录List

    View contentView;
    StickyGridHeadersGridView gridView;
    private TitleBar titleBar;
    /**
     * Maps question ids to answer strings and drives the colour of each cell. It stays null until
     * onCreate or a refresh resolves it.
     */
    AnswerRecord answerRecord;

    ExamService examService;
    /**
     * Set in onActivityCreated. Until then refresh and updateView leave the view alone, so a
     * result that arrives early is drawn later.
     */
    private boolean createView = false;

    /**
     * 已做好答案和考试题目的构造方式
     */
    public static Fragment newFragment(ExamResult examResult, ExamRecordResult examRecordResult) {
        ExamAnalysisSheetFragment fragment = new ExamAnalysisSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        bundle.putSerializable(EXAMRECORD, examRecordResult);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the arguments the matching newFragment would set, without creating a fragment.
     */
    public static Bundle getBundle(ExamResult examResult, ExamRecordResult examRecordResult) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        bundle.putSerializable(EXAMRECORD, examRecordResult);
        return bundle;
    }


    /**
     * 从网络请求考试题目的构造方式
     *
     * @param courseId
     * @param paperId
     * @param paperNum
     * @param counter
     * @return
     */
    public static Fragment newFragment(int courseId, int paperId,
                                       int paperNum, int counter) {
        // With only ids, examResult stays null, so hasData is false and onCreate calls refresh to
        // fetch the paper and the record for counter.
        ExamAnalysisSheetFragment fragment = new ExamAnalysisSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(COURSEID, courseId);
        bundle.putInt(PAPERID, paperId);
        bundle.putInt(PAPERNUM, paperNum);
        bundle.putInt(COUNTER, counter);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle getBundle(int courseId, int paperId,
                                   int paperNum, int counter) {
        Bundle bundle = new Bundle();
        bundle.putInt(COURSEID, courseId);
        bundle.putInt(PAPERID, paperId);
        bundle.putInt(PAPERNUM, paperNum);
        bundle.putInt(COUNTER, counter);
        return bundle;
    }

    /**
     * 已做好答案和考试题目的构造方式
     */
    public static Fragment newFragment(ExamResult examResult, int answerbatches) {
        ExamAnalysisSheetFragment fragment = new ExamAnalysisSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        // The int is boxed to an Integer and stored as a Serializable; getAnswerbatches reads it
        // back with getInt.
        bundle.putSerializable(ANSWERBATCHES, answerbatches);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle getBundle(ExamResult examResult, int answerbatches) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXAM, examResult);
        bundle.putSerializable(ANSWERBATCHES, answerbatches);
        return bundle;
    }


    private int getCourseId() {
        // 0 stands for an id the arguments did not set.
        return getArguments() != null ? getArguments().getInt(COURSEID, 0) : 0;
    }

    private ExamResult getExam() {
        // Returns null when the fragment was built from ids, since EXAM is then never put.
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

    private int getCounter() {
        // -1 marks counter as not supplied.
        return getArguments() != null ? getArguments().getInt(COUNTER, -1) : -1;
    }

    private int getAnswerbatches() {
        // -1 marks no answer batch, and onCreate then skips the ExamService lookup.
        return getArguments() != null ? getArguments().getInt(ANSWERBATCHES, -1) : -1;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is obtained from the activity as a system service keyed
        // "titlebar_service".
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        examService = AbstractExamService.newInstance(getActivity());
        examResult = getExam();
        examRecordResult = getExamRecord();
        // A stored answer batch takes priority. The record passed in is converted only when this
        // lookup was skipped or returned null.
        if (getAnswerbatches() != -1)
            answerRecord = examService.getAnswerRecord(getAnswerbatches());
        if (answerRecord == null)
            initAnswerRecord();
        // Loads from the network when there is no successful exam or no answers could be built,
        // for example with the id-based factory or with a record whose resultCode is not 0.
        if (!hasData())
            refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The sheet layout is inflated here but installed only in onActivityCreated through
        // setContentView; the view returned below is ProgressFragment's own.
        contentView = inflater.inflate(
                R.layout.answersheet, container, false);
        contentView.findViewById(R.id.exam_hint).setVisibility(View.VISIBLE);
        gridView = contentView.findViewById(R.id.gridview);
        gridView.setAdapter(new MyAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("className", ExamAnalysisFragment.class.getName());
                // Picks a bundle that lets ExamAnalysisFragment reuse what this fragment already
                // holds: exam with record, or exam with answer batch when the record is missing or
                // failed, otherwise the ids. position + 1 turns the zero-based grid position into
                // a question number, so the first cell opens question 1.
                if (examResult != null && examResult.resultCode == 0) {
                    if (examRecordResult != null && examRecordResult.resultCode == 0) {
                        intent.putExtra("bundleExtra1",
                                ExamAnalysisFragment.getBundle(examResult, examRecordResult, position + 1));
                    } else
                        intent.putExtra("bundleExtra1",
                                ExamAnalysisFragment.getBundle(examResult, getAnswerbatches(), position + 1));
                } else {
                    intent.putExtra("bundleExtra1",
                            ExamAnalysisFragment.getBundle(getCourseId(), getPaperId(), getPaperNum(),
                                    getCounter(), position + 1));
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
        super.onActivityCreated(savedInstanceState);
        // Swaps the sheet into ProgressFragment's container. This happens here because contentView
        // was only created in onCreateView.
        setContentView(contentView);
        if (getActivity() instanceof ContainerActivity) {
            titleBar.setTitle(getString(R.string.exam_answerAnalysis));
        }
        createView = true;
        // Draws data that was ready before the view existed, such as data from the arguments or a
        // refresh that finished earlier.
        if (hasData())
            updateView();
    }

    /**
     * 初始化历史答卷信息
     */
    private void initAnswerRecord() {
        // A missing or failed record leaves answerRecord null, which keeps hasData false.
        if (examRecordResult == null || examRecordResult.resultCode != 0) {
            answerRecord = null;
            return;
        }
        SparseArray<String> examAnswerRecord = new SparseArray<String>();
        if (examRecordResult.answer != null) {
            Iterator<ExamRecordResult.Item> it = examRecordResult.answer
                    .iterator();
            while (it.hasNext()) {
                ExamRecordResult.Item record = it.next();
                // Joins each question's selected answer ids with commas. For example, answerIds
                // [3, 5] builds "3,5," and the trailing comma is then cut to give "3,5"; null or
                // empty answerIds give "".
                String answer = "";
                if (record.answerIds != null)
                    for (int i : record.answerIds) {
                        answer += i + ",";
                    }
                if (answer.endsWith(","))
                    answer = answer.substring(0, answer.length() - 1);
                examAnswerRecord.put(record.questionId, answer);
            }
        }
        // Builds a read-only record from the fetched answers: both write hooks are left empty, so
        // nothing is stored.
        answerRecord = new AnswerRecord(examAnswerRecord) {
            @Override
            public void putDB(int qusetionId, String value) {
            }

            @Override
            public void putRemarkDB(String key, String value) {
            }
        };
    }

    private boolean hasData() {
        // Both the paper and the answer map are needed, because the grid colours its cells against
        // the map.
        return examResult != null && examResult.resultCode == 0 && answerRecord != null;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Shows the loading state only when the view already exists and has nothing to keep
        // showing; a refresh that runs before onActivityCreated just loads.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<Data>() {
            @Override
            public Data call() throws Exception {
                Data data = new Data();
                // Both calls run off the UI thread, and the record is fetched by counter rather
                // than by paper id.
                data.examResult = examService.getExam(getCourseId(), getPaperId(), getPaperNum());
                data.examRecordResult = examService.getExamRecord(getCounter());
                return data;
            }
        }, new AsyncHelper.UIRunnable<Data>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(Data result) {
                examResult = result.examResult;
                examRecordResult = result.examRecordResult;
                // Rebuilds the answer map from the new record before drawing, because hasData,
                // which updateView checks, depends on it.
                initAnswerRecord();
                updateView();
            }
        });
    }


    private void updateView() {
        // Results that arrive early stay in the fields and are drawn from onActivityCreated.
        if (!createView) return;
        if (hasData()) {
            ((TextView) contentView.findViewById(R.id.tv_title)).setText(examResult.getData() == null ? "" : examResult.getData().name + "");
            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            setContentEmpty(false);
            setContentShown(true);
        } else {
            // A failed exam fetch or record leaves the empty state showing the network-error
            // message.
            setContentEmpty(true);
            setNetworkError(true);
        }
    }
    /**
     * Carries both results from the background call to the UI callback.
     */
    class Data {
        ExamResult examResult;
        ExamRecordResult examRecordResult;
    }


    /**
     * The adapter reads examResult and answerRecord from the enclosing fragment on every call, so
     * notifyDataSetChanged is enough after they change.
     */
    class MyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // A missing exam (not fetched yet), exam body or topic list gives an empty grid rather
            // than an exception.
            return examResult == null || examResult.getData() == null || examResult.getData().data == null ? 0 : examResult.getData().data.size();
        }

        @Override
        public ExamItemBean.Topic getItem(int position) {
            return examResult.getData().data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The topic id serves as the item id.
            return getItem(position).id;
        }

        /**
         * With no answer map a question counts as not right; the comparison itself is left to
         * AnswerRecord.isRight.
         */
        private boolean isRight(int position) {
            if (answerRecord == null) return false;
            ExamItemBean.Topic topic = getItem(position);
            return AnswerRecord.isRight(topic, answerRecord.get(topic.id));
        }

        private boolean isWrong(int position) {
            if (answerRecord == null) return false;
            ExamItemBean.Topic topic = getItem(position);
            String answer = answerRecord.get(topic.id);
            // A blank or missing answer counts as unanswered rather than wrong, so its cell falls
            // through to the third background.
            if (answer == null || "".equals(answer.trim()))
                return false;
            return !AnswerRecord.isRight(topic, answer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.answersheet_item, parent, false);
                // The item layout's root is itself the TextView, so it is cast directly.
                holder.tv_title = (TextView) convertView;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_title.setText((position + 1) + "");
            // The background is exam_datika1 when the answer is right, exam_datika2 when it was
            // answered wrong, and exam_datika3 otherwise.
            holder.tv_title.setBackgroundResource(isRight(position) ? R.drawable.exam_datika1 : (isWrong(position) ? R.drawable.exam_datika2 : R.drawable.exam_datika3));
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The question type value serves as the header id, so the sticky grid groups cells of
            // the same type under one header.
            return getItem(position).topicType.getValue();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.answersheet_type_head, null);
                holder.tv_title = convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // Types 1, 2 and 3 are labelled single-choice, multiple-choice and true/false; any
            // other id sets no text.
            switch ((int) getHeaderId(position)) {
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

        class ViewHolder {
            TextView tv_title;
        }

        class HeaderViewHolder {
            TextView tv_title;
        }
    }
}
