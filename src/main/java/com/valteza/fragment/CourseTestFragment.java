/*
 * Runs one exam attempt. refresh loads the paper through examService on a background thread, and
 * updateView then fills a ViewPager of TopicFragment pages, starts a Chronometer and schedules a
 * swipe hint. The topic pages, the answer sheet screen and the submit path all share examResult
 * and answerRecord, which is keyed by an answer batch. onCreate must create examService before
 * getAnswerbatches runs, and updateView does nothing until onActivityCreated sets createView.
 * Submitting or leaving goes through OverExamDialog confirmations; a successful submit opens the
 * result screen and closes this one.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.exam.ExamItemBean;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.api.impl.AbstractCourseTestApi;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractCourseTestService;
import com.valteza.xmuedu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * 答题
 */
public class CourseTestFragment extends ProgressFragment implements View.OnClickListener, TopicFragment.CallBack {
    /**
     * Argument keys. newFragment and getBundle write them, and the private getters below read
     * them.
     */
    private static final String COURSEID = "courseId";
    private static final String PAPERID = "paperId";
    private static final String PAPERNUM = "paperNum";
    private static final String ANSWERBATCHES = "answerbatches";
    /**
     * Inflated in onCreateView but not returned from it; onActivityCreated hands it to
     * ProgressFragment via setContentView. Every later view lookup goes through it.
     */
    View contentView;
    /**
     * True from onActivityCreated until onDestroyView. While false, updateView returns at once and
     * refresh does not touch the empty state.
     */
    private boolean createView = false;
    /**
     * Null until the load started in refresh returns; hasData treats resultCode 0 as usable.
     */
    ExamResult examResult;
    AbstractCourseTestService examService;
    /**
     * Loaded in onCreate for the current answer batch. It holds answers per topic id plus the
     * "startTime" and "duration" remarks used for timing and submission.
     */
    AnswerRecord answerRecord;

    private TitleBar titleBar;

    private Chronometer timer;
    /**
     * Set by startTime. onDestroy saves the elapsed duration only when the timer was actually
     * started.
     */
    private boolean startExam = false;

    private String examName;

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    /**
     * Passing -1 as answerbatches makes getAnswerbatches ask the service for a new batch on first
     * use.
     */
    public static Fragment newFragment(int courseId, int paperId, int paperNum, int answerbatches) {
        CourseTestFragment examFragment = new CourseTestFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(COURSEID, courseId);
        bundle.putInt(PAPERID, paperId);
        bundle.putInt(PAPERNUM, paperNum);
        bundle.putInt(ANSWERBATCHES, answerbatches);

        examFragment.setArguments(bundle);
        return examFragment;
    }

    /**
     * Holds the same four keys as newFragment, returned as a bare Bundle for callers that create
     * the fragment themselves.
     */
    public static Bundle getBundle(int courseId, int paperId, int paperNum, int answerbatches) {
        Bundle bundle = new Bundle();
        bundle.putInt(COURSEID, courseId);
        bundle.putInt(PAPERID, paperId);
        bundle.putInt(PAPERNUM, paperNum);
        bundle.putInt(ANSWERBATCHES, answerbatches);
        return bundle;
    }

    /**
     * Like the two getters below, this yields 0 when there are no arguments or the key is absent.
     */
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
     * -1 means no batch yet, whether the arguments lack the key or are missing. In that case the
     * service issues a new batch, and it is written back into the arguments so every later call
     * returns the same one. For example, a first call with -1 stores the service's value, and a
     * second call reads that stored value instead of creating another batch. examService must
     * already be set.
     */
    private int getAnswerbatches() {
        int answerbatches = -1;

        if (getArguments() == null) {
            answerbatches = -1;
        } else {
            answerbatches = getArguments().getInt(ANSWERBATCHES, -1);
        }
        if (answerbatches == -1) {
            answerbatches = examService.getNewAnswerbatches(getCourseId(), getPaperId(), getPaperNum());
            getArguments().putInt(ANSWERBATCHES, answerbatches);
        }
        return answerbatches;
    }

    /**
     * Takes over ContainerActivity's back button. Once an exam is loaded, back asks whether to
     * abandon the attempt; before that, the activity simply finishes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ContainerActivity) {
            ((ContainerActivity) activity).getBackBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasData()) {
                        back();
                    } else {
                        CourseTestFragment.this.getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * The order matters: examService is needed by getAnswerbatches, and the record must exist
     * before refresh's result reaches updateView and the timing code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched from the activity by this service name and used in onActivityCreated to set the
        // title.
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        examService = AbstractCourseTestService.newInstance(getActivity());
        //答题记录
        answerRecord = examService.getAnswerRecord(getAnswerbatches());
        refresh();
    }

    /**
     * Wires the pager, the page listener and the click targets on contentView, but returns the
     * superclass view. The content is attached later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.exam, container, false);
        ViewPager viewPager = contentView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Reports zero pages until a successful result with a non-null topic list arrives;
                // updateView's notifyDataSetChanged then makes the pages appear.
                return examResult != null && examResult.resultCode == 0 && examResult.getData() != null && examResult.getData().data != null ? examResult.getData().data.size() : 0;
            }

            @Override
            public Fragment getItem(int position) {
                // Pages are numbered from 1 for TopicFragment, so position 0 is topic 1.
                return TopicFragment.newFragment(position + 1);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((TextView) contentView.findViewById(R.id.tv_topicNo)).setText
                        (Html.fromHtml("<font color='#0F9E59'>" + (position + 1) + "</font>/" + examResult.getData().data.size()));
                needAnimHint = false;
                animHintHandler.removeMessages(0);
                animHintHandler.sendEmptyMessage(1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        contentView.findViewById(R.id.iv_collect).setOnClickListener(this);
        contentView.findViewById(R.id.tv_collect).setOnClickListener(this);
        contentView.findViewById(R.id.iv_exam_sheet).setOnClickListener(this);
        contentView.findViewById(R.id.tv_exam_sheet).setOnClickListener(this);
        contentView.findViewById(R.id.btn_submit).setOnClickListener(this);
        // The hint view that animHintHandler shows and hides.
        exam_huadong_anim = contentView.findViewById(R.id.exam_huadong_anim);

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
        if (getActivity() instanceof ContainerActivity) {
            titleBar.setTitle(getString(R.string.exam_answer));
        }
        createView = true;
    }

    /**
     * Checks only resultCode, not whether getData() is present.
     */
    private boolean hasData() {
        return (examResult != null && examResult.resultCode == 0);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ExamResult>() {
            @Override
            public ExamResult call() throws Exception {
                return examService.getExam(getCourseId(), getPaperId(), getPaperNum());
            }
        }, new AsyncHelper.UIRunnable<ExamResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ExamResult t) {
                examResult = t;
                updateView();
            }
        });
    }

    @SuppressLint("NewApi")
	private void updateView() {
        if (!createView) {
            return;
        }
        if (hasData()) {
            ((TextView) contentView.findViewById(R.id.tv_title)).setText(examResult.getData().name);
            setExamName(examResult.getData().name);
            ViewPager viewPager = contentView.findViewById(R.id.viewPager);
            viewPager.getAdapter().notifyDataSetChanged();
            ((TextView) contentView.findViewById(R.id.tv_topicNo)).setText
                    (Html.fromHtml("<font color='#0F9E59'>" + (viewPager.getCurrentItem() + 1) + "</font>/" + examResult.getData().data.size()));
            ((TextView) contentView.findViewById(R.id.tv_collect)).setText(examResult.getData().collect ? R.string.exam_cancelCollect : R.string.exam_collect);
            ((TextView) contentView.findViewById(R.id.tv_time)).setText(examResult.getData().answerTime > 0 ? "距结束还有" + examResult.getData().answerTime + "分" : "无限时");

            timer = contentView.findViewById(com.valteza.comm.R.id.chronometer);
            // The Chronometer ticks about once a second. Each tick recomputes the whole minutes
            // left and updates the label; at 0 or less it stops the timer and calls overExam,
            // which then takes its time-out branch.
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                TextView textView = contentView.findViewById(R.id.tv_time);
                boolean needHintHaveTime = false;

                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    if (examResult.getData().answerTime > 0) {
                        long haveTime = haveTime();//剩余时间
                        textView.setText("距结束还有" + haveTime + "分");
                        // The 5-minute warning is armed only by a tick with more than 5 minutes
                        // left, so it fires once when that mark is crossed. With answerTime 30 it
                        // appears after 25 whole minutes; a session resumed with 3 minutes left
                        // never arms it.
                        if (haveTime > 5) {
                            needHintHaveTime = true;//提示过尽快完成的，可以继续
                        }
                        if (haveTime <= 5 && needHintHaveTime) {
                            needHintHaveTime = false;
                            hintHaveTime(5);
                        }
                        if (haveTime <= 0) {
                            timer.stop();
                            overExam();
                        }
                    }
                }
            });
            // Each successful load restarts the chronometer from now. Minutes from earlier
            // sessions come back only through the saved "duration" remark.
            startTime();

            // The first hint appears after animdelay milliseconds unless a page change has already
            // removed the message.
            animHintHandler.sendEmptyMessageDelayed(0, animdelay);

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

    @Override
    public void onDestroy() {
        if (startExam) {
            getAnswerRecord().putRemark("duration", String.valueOf(elapsedTime()));
        }
        // A dialog still up when the screen goes is never dismissed, so its flag is cleared here,
        // and the self-reposting swipe hint is stopped.
        OverExamDialog.mShow = false;
        animHintHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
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
        return false;
    }

    /**
     * Request code for the answer sheet screen, matched in onActivityResult.
     */
    private static final int SHEET = 110;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                overExam();
                break;

            case R.id.iv_exam_sheet:
            case R.id.tv_exam_sheet:
                if (examResult != null && examResult.resultCode == 0) {
                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                    intent.putExtra("className", AnswerSheetFragment.class.getName());
                    intent.putExtra("bundleExtra1", AnswerSheetFragment.getBundle(examResult.getData(), getAnswerbatches(), getNoAnswerCount()));
                    startActivityForResult(intent, SHEET);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHEET && resultCode == Activity.RESULT_OK) {
            if (AnswerSheetFragment.getSubmit(data)) {
                contentView.findViewById(R.id.btn_submit).performClick();
            } else {
                ((ViewPager) contentView.findViewById(R.id.viewPager)).setCurrentItem(AnswerSheetFragment.getTopicNo(data) - 1);
            }
        }
    }

    /**
     * The chronometer base is set to now, so elapsedTime counts this session only. "startTime" is
     * written only when absent, so a resumed batch keeps its first start moment for submission.
     */
    private void startTime() {
        startExam = true;
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        if (getAnswerRecord().getRemark("startTime") == null) {
            getAnswerRecord().putRemark("startTime", String.valueOf(new Date().getTime()));//开始答题的时间
        }
    }

    /**
     * Elapsed milliseconds since the base are truncated to whole minutes, and the saved "duration"
     * is added. With 150000 ms since the base and "duration" of "12", this gives 2 + 12 = 14.
     */
    private long elapsedTime() {
        if (getAnswerRecord().getRemark("duration") != null) {
            return (SystemClock.elapsedRealtime() - timer.getBase()) / 60 / 1000 + Long.parseLong(getAnswerRecord().getRemark("duration"));
        } else {
            return (SystemClock.elapsedRealtime() - timer.getBase()) / 60 / 1000;
        }
    }

    /**
     * Time limit minus elapsed minutes; with answerTime 30 and 14 elapsed it returns 16. With no
     * limit it returns Long.MAX_VALUE, so the "<= 0" and "<= 5" checks never trigger.
     */
    private long haveTime() {
        if (examResult.getData().answerTime > 0) {
            return examResult.getData().answerTime - elapsedTime();
        }
        return Long.MAX_VALUE;
    }

    /**
     * Created once on first use and reused afterwards. The minute value shown is the one captured
     * when it was created.
     */
    Dialog hintHaveTime;

    private void hintHaveTime(final int minute) {
        if (hintHaveTime == null) {
            hintHaveTime = new Dialog(getActivity(), R.style.MyTransparent) {

                @Override
                public void show() {
                    setCancelable(false);
                    setContentView(R.layout.activity_dialog);
                    findViewById(R.id.dialog_title).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.dialog_content)).setText("距离考试结束剩余" + minute + "分钟");

                    Button button = findViewById(R.id.dialog_button_positive);
                    button.setVisibility(View.GONE);
                    findViewById(R.id.dialog_line_gray1).setVisibility(View.GONE);
                    Button dialogButtonNeutral = findViewById(R.id.dialog_button_neutral);
                    dialogButtonNeutral.setVisibility(View.GONE);
                    findViewById(R.id.dialog_line_gray2).setVisibility(View.GONE);
                    button = findViewById(R.id.dialog_button_negative);
                    button.setVisibility(View.VISIBLE);
                    button.setText(R.string.confirm);
                    button.setOnClickListener(onClickListener);

                    super.show();
                }

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_button_negative:
                                dismiss();
                                break;
                        }
                    }
                };
            };
        }

        // The guard stops a second copy from being stacked when a warning is already on screen.
        if (!hintHaveTime.isShowing()) {
            hintHaveTime.show();
        }
    }

    /**
     * Confirms abandoning the attempt. The negative button, labelled yes, deletes this batch's
     * answer record and finishes the activity; the positive button, labelled no, only closes the
     * dialog.
     */
    private void back() {
        new OverExamDialog(getActivity(), R.style.MyTransparent) {

            @Override
            public void show() {
                setCancelable(false);
                setContentView(R.layout.activity_dialog);
                findViewById(R.id.dialog_title).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.dialog_content)).setText("是否放弃本次答题");

                Button button = findViewById(R.id.dialog_button_positive);
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.no);
                button.setOnClickListener(onClickListener);
                Button dialogButtonNeutral = findViewById(R.id.dialog_button_neutral);
                dialogButtonNeutral.setVisibility(View.GONE);
                button = findViewById(R.id.dialog_button_negative);
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.yes);
                button.setOnClickListener(onClickListener);

                super.show();
            }

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialog_button_negative:
                            dismiss();
                            examService.deleteAnswerRecord(getAnswerbatches());
                            CourseTestFragment.this.getActivity().finish();
                            break;
                        case R.id.dialog_button_positive:
                            dismiss();
                            break;
                    }

                }
            };
        }.show();
    }

    /**
     * There are three outcomes. Once a time limit has run out, a non-cancelable dialog offers only
     * submission. When every topic is answered, the user can submit or cancel. Otherwise a notice
     * with a single confirm button appears, and nothing is submitted.
     */
    private void overExam() {
        if (examResult.getData().answerTime > 0 && haveTime() <= 0) {
            new OverExamDialog(getActivity(), R.style.MyTransparent) {

                @Override
                public void show() {
                    setCancelable(false);
                    setContentView(R.layout.activity_dialog);
                    findViewById(R.id.dialog_title).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.dialog_content)).setText(R.string.exam_aoto_submit);

                    Button button = findViewById(R.id.dialog_button_positive);
                    button.setVisibility(View.GONE);
                    findViewById(R.id.dialog_line_gray1).setVisibility(View.GONE);
                    Button dialogButtonNeutral = findViewById(R.id.dialog_button_neutral);
                    dialogButtonNeutral.setVisibility(View.GONE);
                    findViewById(R.id.dialog_line_gray2).setVisibility(View.GONE);
                    button = findViewById(R.id.dialog_button_negative);
                    button.setVisibility(View.VISIBLE);
                    button.setText(R.string.exam_submit);
                    button.setOnClickListener(onClickListener);

                    super.show();
                }

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_button_negative:
                                submit();
                                dismiss();
                                break;
                        }

                    }
                };
            }.show();
        } else {
            // Counted fresh from answerRecord each time, so answers entered on the topic pages
            // since load are included.
            final int noAnswerCount = getNoAnswerCount();
            if (noAnswerCount == 0) {
                new OverExamDialog(getActivity(), R.style.MyTransparent) {

                    @Override
                    public void show() {
                        setCancelable(false);
                        setContentView(R.layout.activity_dialog);
                        findViewById(R.id.dialog_title).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.dialog_content)).setText("是否提交？");

                        Button button = findViewById(R.id.dialog_button_positive);
                        button.setVisibility(View.VISIBLE);
                        button.setText(R.string.cance);
                        button.setOnClickListener(onClickListener);
                        Button dialogButtonNeutral = findViewById(R.id.dialog_button_neutral);
                        dialogButtonNeutral.setVisibility(View.GONE);
                        button = findViewById(R.id.dialog_button_negative);
                        button.setVisibility(View.VISIBLE);
                        button.setText(R.string.submit);
                        button.setOnClickListener(onClickListener);

                        super.show();
                    }

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.dialog_button_negative:
                                    submit();
                                    dismiss();
                                    break;
                                case R.id.dialog_button_positive:
                                    dismiss();
                                    break;
                            }

                        }
                    };
                }.show();
            } else {
                new OverExamDialog(getActivity(), R.style.MyTransparent) {

                    @Override
                    public void show() {
                        setCancelable(false);
                        setContentView(R.layout.activity_dialog);
                        findViewById(R.id.dialog_title).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.dialog_content)).setText("还有题目未完成");

                        Button button = findViewById(R.id.dialog_button_positive);
                        button.setVisibility(View.GONE);
                        Button dialogButtonNeutral = findViewById(R.id.dialog_button_neutral);
                        dialogButtonNeutral.setVisibility(View.VISIBLE);
                        dialogButtonNeutral.setText(R.string.confirm);
                        dialogButtonNeutral.setOnClickListener(onClickListener);
                        button = findViewById(R.id.dialog_button_negative);
                        button.setVisibility(View.GONE);

                        super.show();
                    }

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.dialog_button_neutral:
                                    dismiss();
                                    break;
                            }

                        }
                    };
                }.show();

            }
        }
    }

    /**
     * The swipe hint view; its visibility is toggled by animHintHandler and nothing else.
     */
    View exam_huadong_anim;

    /**
     * A topic counts as unanswered when its record entry is null or blank after trimming. Topics
     * answered "A", " " and null give 2.
     */
    private int getNoAnswerCount() {
        int noAnswerCount = 0;
        for (ExamItemBean.Topic topic : examResult.getData().data) {
            String answer = answerRecord.get(topic.id);
            if (answer == null || "".equals(answer.trim())) {
                noAnswerCount++;
            }
        }
        return noAnswerCount;
    }

    /**
     * needAnimHint keeps the hint cycle going until the first page change. animdelay is the hidden
     * gap in milliseconds before each reappearance.
     */
    private boolean needAnimHint = true;
    private int animdelay = 5000;
    /**
     * Message 0 shows the hint and schedules message 1 after 10 seconds. Message 1 hides it and,
     * while still needed, schedules message 0 after animdelay. The result is 5 seconds hidden and
     * 10 seconds shown, repeating until a swipe.
     */
    Handler animHintHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    exam_huadong_anim.setVisibility(View.VISIBLE);
                    animHintHandler.sendEmptyMessageDelayed(1, 10000);
                    break;
                case 1:
                    exam_huadong_anim.setVisibility(View.GONE);
                    if (needAnimHint) {
                        animHintHandler.sendEmptyMessageDelayed(0, animdelay);
                    }
                    break;
            }
        }
    };

    /**
     * Marks the submit button as selected only when every topic has an answer, using the same
     * count as overExam.
     */
    public void checkNoAnswerCount() {
        int noAnswerCount = getNoAnswerCount();
        Log.d("11111", "noAnswerCount = " + noAnswerCount);
        if (noAnswerCount == 0) {
            contentView.findViewById(R.id.btn_submit).setSelected(true);
        } else {
            contentView.findViewById(R.id.btn_submit).setSelected(false);
        }
    }

    /**
     * Stops the clock, stores the total minutes as "duration", and then sends the answers off the
     * UI thread along with the user id, token, formatted start time and duration.
     */
    private void submit() {
        timer.stop();
        getAnswerRecord().putRemark("duration", String.valueOf(elapsedTime()));
        // The saved duration now holds the whole minutes of this session, so the base moves past
        // them; a later submit or onDestroy then adds only the time after this one.
        timer.setBase(SystemClock.elapsedRealtime() - (SystemClock.elapsedRealtime() - timer.getBase()) % 60000);
        AsyncHelper.getInstance().async(new Callable<SubmitExamResult>() {
            @Override
            public SubmitExamResult call() throws Exception {
                SubmitExamResult submitExamResult = null;
                try {

                    UserBean user = examService.getCurrentUser();
                    String answer = answerRecord.getJsonStr(examResult.getData());
                    submitExamResult = AbstractCourseTestApi.getInstance().submitExam(
                            answer, user.userId, answerRecord.courseId, answerRecord.paperId, answerRecord.paperNum,
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(answerRecord.getRemark("startTime")))),
                            answerRecord.getRemark("duration"), user.token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    submitExamResult = new SubmitExamResult();
                    submitExamResult.resultCode = 4;
                }
                return submitExamResult;
            }
        }, new AsyncHelper.UIRunnable<SubmitExamResult>() {
            // Non-cancelable. It is shown in onPreExecute before the background call and dismissed
            // in run whatever the outcome.
            ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
                @Override
                public void show() {
                    setCancelable(false);
                    setMessage("提交试卷中...");
                    super.show();
                }
            };

            @Override
            public void onPreExecute() {
                progressDialog.show();
            }

            @Override
            public void run(SubmitExamResult t) {
                progressDialog.dismiss();
                // On success the exam screen is closed, and a result screen is opened with the
                // server's counter, the exam and the batch. On failure the user stays here and can
                // submit again.
                if (t != null && t.resultCode == 0) {
                    Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_LONG).show();
                    getActivity().finish();

                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                    intent.putExtra("className", CourseTestResultFragment.class.getName());
                    Bundle bundle = CourseTestResultFragment.getBundle(getCourseId(), getPaperId(), getPaperNum(), t.counter);
                    bundle.putSerializable("exam", examResult);
                    bundle.putSerializable("answerbatches", getAnswerbatches());
                    intent.putExtra("bundleExtra1", bundle);

                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * A Dialog that refuses to show while another OverExamDialog is already up, which keeps a
     * repeated tap or timer expiry from stacking confirmations.
     */
    static class OverExamDialog extends Dialog {

        public OverExamDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public OverExamDialog(Context context, int theme) {
            super(context, theme);
        }


        public OverExamDialog(Context context) {
            super(context);
        }

        /**
         * Static, so it is shared by all OverExamDialog instances: only one can be on screen at a
         * time. It is reset through dismiss(), which every button path in this class calls, and in
         * the fragment's onDestroy for a dialog that goes with the screen.
         */
        static boolean mShow = false;


        @Override
        public void show() {
            // A second show call is ignored, and the dialog that is already up stays as it is.
            if (mShow) {
                return;
            }
            mShow = true;
            super.show();
        }

        @Override
        public void dismiss() {
            // The flag is cleared before the superclass dismisses, so the next OverExamDialog can
            // appear.
            mShow = false;
            super.dismiss();
        }
    }
}
