/*
 * Runs one answering session for an exam paper, showing its topics one per page in a ViewPager and
 * keeping the answers in an AnswerRecord chosen by an answer batch number. onCreate loads the
 * answer record and starts an async fetch of the paper; once the view exists, updateView fills in
 * the headers, starts a Chronometer and schedules a repeating swipe hint. On timed papers the
 * chronometer's tick listener counts down the minutes left, warns once at five minutes and ends
 * the exam at zero. overExam picks one of three OverExamDialogs, and submit sends the answers in
 * the background and opens the result screen on success. Elapsed whole minutes are kept in the
 * record's "duration" remark across sessions, and the chronometer base is moved after each submit
 * so no minute is counted twice.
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
import com.valteza.api.impl.AbstractExamApi;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.dao.bean.exam.AnswerRecord;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.xmuedu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * Also serves as the TopicFragment.CallBack, so each page's TopicFragment reads the shared answer
 * record and exam data through the fragment that hosts it.
 */
public class ExamFragment extends ProgressFragment implements View.OnClickListener, TopicFragment.CallBack {

    /**
     * Argument keys, used both by newFragment and getBundle and by the getters below, so all of
     * them must stay in step.
     */
    private static final String COURSEID = "courseId";
    private static final String PAPERID = "paperId";
    private static final String PAPERNUM = "paperNum";
    private static final String ANSWERBATCHES = "answerbatches";
    /**
     * Request code for the answer sheet screen; onActivityResult reacts only to results that carry
     * it.
     */
    private static final int SHEET = 110;
    /**
     * True only between onActivityCreated and onDestroyView; updateView and refresh check it so
     * that no view work runs while contentView is not installed.
     */
    private boolean createView = false;
    private TitleBar titleBar;
    /**
     * Answers for the current batch, keyed by topic id; TopicFragments reach it through
     * getAnswerRecord.
     */
    AnswerRecord answerRecord;
    View contentView;
    /**
     * Null until the first fetch finishes; a resultCode other than 0 means the paper could not be
     * loaded.
     */
    ExamResult examResult;
    AbstractExamService examService;
    private String examName;

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    /**
     * Builds the fragment with its four ids as arguments; pass -1 as answerbatches to have
     * getAnswerbatches ask the service for a new batch.
     */
    public static Fragment newFragment(int courseId, int paperId, int paperNum, int answerbatches) {
        ExamFragment fragment = new ExamFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(COURSEID, courseId);
        bundle.putInt(PAPERID, paperId);
        bundle.putInt(PAPERNUM, paperNum);
        bundle.putInt(ANSWERBATCHES, answerbatches);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same bundle as newFragment builds, but without creating the fragment, for callers that set
     * up the fragment some other way.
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
     * Missing arguments give 0 here and in the two getters below.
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
     * -1 marks a missing batch number. In that case the service hands out a new batch for this
     * course, paper and paper number.
     */
    private int getAnswerbatches() {
        int ret = getArguments() == null ? -1 : getArguments().getInt(ANSWERBATCHES, -1);
        if (ret == -1) {
            ret = examService.getNewAnswerbatches(getCourseId(), getPaperId(), getPaperNum());
            // Writing the new batch back into the arguments makes every later call, such as the
            // one from submit or the answer sheet, get this same batch and not open another one.
            getArguments().putInt(ANSWERBATCHES, ret);
        }
        return ret;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a ContainerActivity host has this back button.
        if (activity instanceof ContainerActivity) {
            ((ContainerActivity) activity).getBackBtn().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a loaded paper, the user must confirm leaving because leaving throws
                    // away the answers. Without one, there is nothing to lose, so the activity
                    // just closes.
                    if (hasData()) {
                        back();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is looked up as a custom system service name on the activity; the title is
        // set later in onActivityCreated.
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");

        // examService must be set before getAnswerbatches runs on the next line, because that call
        // may need the service to create a new batch.
        examService = AbstractExamService.newInstance(getActivity());
        answerRecord = examService.getAnswerRecord(getAnswerbatches());
        // Starts the paper fetch early, before the view exists; updateView ignores the result
        // until createView is true.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated here but handed to the ProgressFragment through setContentView in
        // onActivityCreated, because onCreateView returns the superclass's loading container.
        contentView = inflater.inflate(R.layout.exam, container, false);

        ViewPager viewPager = contentView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                // No pages until a successful result with a non-null topic list arrives, so the
                // pager stays empty during loading and after errors.
                return examResult == null || examResult.resultCode != 0 ? 0 : (examResult.getData() == null || examResult.getData().data == null ? 0 : examResult.getData().data.size());
            }

            @Override
            public Fragment getItem(int position) {
                // TopicFragment takes a 1-based topic number, so page 0 shows topic 1.
                return TopicFragment.newFragment(position + 1);
            }

        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ((TextView) contentView.findViewById(R.id.tv_topicNo)).setText(Html.fromHtml("<font color='#0F9E59'>" + (position + 1) + "</font>/" + examResult.getData().data.size()));
                // 已翻页，不再提示左右滑动
                needAnimHint = false;
                // Once the user has swiped, any pending show message is dropped and a hide message
                // goes out at once. With needAnimHint false, the hide branch does not post another
                // show.
                animHintHandler.removeMessages(0);
                animHintHandler.sendEmptyMessage(1);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The icon and text of each pair share one handler, so tapping either runs the same action
        // in onClick.
        contentView.findViewById(R.id.iv_collect).setOnClickListener(this);
        contentView.findViewById(R.id.tv_collect).setOnClickListener(this);
        contentView.findViewById(R.id.iv_exam_sheet).setOnClickListener(this);
        contentView.findViewById(R.id.tv_exam_sheet).setOnClickListener(this);
        contentView.findViewById(R.id.btn_submit).setOnClickListener(this);
        // The swipe hint view that animHintHandler shows and hides.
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
        // Installs the inflated layout in the progress container; this is the first point where
        // updateView may touch views, so createView is set just after it.
        setContentView(contentView);

        if (getActivity() instanceof ContainerActivity) {
            titleBar.setTitle(getString(R.string.exam_answer));
        }

        createView = true;
    }

    /**
     * A loaded paper means a non-null result with resultCode 0; the back button, the sheet button
     * and refresh all use this test.
     */
    private boolean hasData() {
        return examResult != null && examResult.resultCode == 0;
    }

    @Override
    public void refresh() {
        super.refresh();

        // A refresh over a view that shows no paper switches it back to the loading state until
        // the new result arrives.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        // The paper is fetched off the UI thread, and the UIRunnable's run stores it and redraws
        // on the UI thread.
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

    /**
     * Cleared on the first page change so the swipe hint stops repeating.
     */
    private boolean needAnimHint = true;
    /**
     * Delay in milliseconds before the swipe hint is shown, both at first and after each time it
     * is hidden.
     */
    private int animdelay = 5000;

    @SuppressLint("NewApi")
    private void updateView() {
        // Results that arrive before the view is installed, or after it is gone, are dropped here.
        if (!createView)
            return;

        if (hasData()) {
            ((TextView) contentView.findViewById(R.id.tv_title)).setText(examResult.getData().name);
            setExamName(examResult.getData().name);
            ViewPager viewPager = contentView.findViewById(R.id.viewPager);
            // The pager adapter reads examResult in getCount, so it must be told the data changed
            // before the page count can grow from 0.
            viewPager.getAdapter().notifyDataSetChanged();
            ((TextView) contentView.findViewById(R.id.tv_topicNo)).setText(Html.fromHtml("<font color='#0F9E59'>" + (viewPager.getCurrentItem() + 1) + "</font>/" + examResult.getData().data.size()));
            ((TextView) contentView.findViewById(R.id.tv_collect)).setText(examResult.getData().collect ? R.string.exam_cancelCollect : R.string.exam_collect);

            ((TextView) contentView.findViewById(R.id.tv_time)).setText(examResult.getData().answerTime > 0 ? "距结束还有" + examResult.getData().answerTime + "分" : "无限时");

            // The chronometer keeps its own base, which elapsedTime uses, and drives the
            // per-second tick below.
            timer = contentView.findViewById(com.valteza.comm.R.id.chronometer);
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

                TextView textView = contentView.findViewById(R.id.tv_time);
                // Arms the five-minute warning. It only turns true while more than 5 minutes
                // remain, so a session opened with 5 or fewer minutes left never shows the
                // warning.
                boolean needHintHaveTime = false;

                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // 仅限时试卷更新剩余时间，并在剩余5分钟时提醒、时间到时结束答题
                    if (examResult.getData().answerTime > 0) {
                        // Whole minutes left, for example answerTime 60 with 15 minutes used gives
                        // 45.
                        long haveTime = haveTime();
                        textView.setText("距结束还有" + haveTime + "分");
                        if (haveTime > 5) {
                            needHintHaveTime = true;
                        }
                        // Trace: 6 minutes left arms the flag, 5 shows the dialog and disarms it,
                        // and 4 and later ticks show nothing more.
                        if (haveTime <= 5 && needHintHaveTime) {
                            needHintHaveTime = false;
                            hintHaveTime(5);
                        }
                        // At zero the clock stops first so that no later tick calls overExam
                        // again, then overExam shows the forced-submit dialog.
                        if (haveTime <= 0) {
                            timer.stop();
                            overExam();
                        }
                    }
                }
            });// 注册监听器

            // Starts this session's clock and records the start time if the record has none yet.
            startTime();// 启动计时器

            // 开启提示左右滑动
            animHintHandler.sendEmptyMessageDelayed(0, animdelay);

            setContentEmpty(false);
            setContentShown(true);

        } else {
            // A null result or a failed one shows the network error state in place of the pager.
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes any pending or late async result skip its view updates.
        createView = false;
    }

    @Override
    public void onDestroy() {
        // Only when the clock was started: saves total minutes (earlier duration plus this
        // session) so a later session for the same batch resumes counting from there.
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
        // Always false here; TopicFragments read this through the CallBack interface to tell this
        // answering screen apart from an analysis one.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The submit button also gets clicked from onActivityResult when the answer sheet asks for
        // submission.
        case R.id.btn_submit:
            overExam();
            break;
        case R.id.iv_exam_sheet:
        case R.id.tv_exam_sheet:
            // The answer sheet needs the topic list, so the button does nothing until a paper has
            // loaded.
            if (examResult == null || examResult.resultCode != 0)
                break;

            Intent intent = new Intent(getActivity(), ContainerActivity.class);
            intent.putExtra("className", AnswerSheetFragment.class.getName());
            // The sheet gets the paper, the batch and how many topics are still blank.
            intent.putExtra("bundleExtra1", AnswerSheetFragment.getBundle(examResult.getData(), getAnswerbatches(), getNoAnswerCount()));
            startActivityForResult(intent, SHEET);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sheet, or any other request code, leaves the page as it is.
        if (requestCode == SHEET && resultCode == Activity.RESULT_OK) {
            if (AnswerSheetFragment.getSubmit(data)) {
                // Goes through the button's click so submitting from the sheet follows the same
                // overExam path as tapping submit.
                contentView.findViewById(R.id.btn_submit).performClick();
            } else {
                ((ViewPager) contentView.findViewById(R.id.viewPager)).setCurrentItem(AnswerSheetFragment.getTopicNo(data) - 1);
            }
        }
    }

    /**
     * Marks that timing began so onDestroy saves the duration, and resets the chronometer base to
     * now, which is the zero point for this session.
     */
    private void startTime() {
        startExam = true;
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        // The start time is written only once per answer record, so a resumed batch keeps its
        // first start time, which submit sends formatted as a date.
        if (getAnswerRecord().getRemark("startTime") == null) {
            getAnswerRecord().putRemark("startTime", String.valueOf(new Date().getTime()));
        }
    }

    /**
     * Whole minutes since the chronometer base, plus any minutes saved earlier. For example, a
     * base 630000 ms ago gives 10 minutes, and with a saved duration of "5" the result is 15.
     */
    private long elapsedTime() {
        if (getAnswerRecord().getRemark("duration") != null) {
            return (SystemClock.elapsedRealtime() - timer.getBase()) / 60 / 1000 + Long.parseLong(getAnswerRecord().getRemark("duration"));
        }
        return (SystemClock.elapsedRealtime() - timer.getBase()) / 60 / 1000;
    }

    /**
     * Untimed papers return Long.MAX_VALUE, so time-left tests such as haveTime() <= 0 never fire
     * for them.
     */
    private long haveTime() {
        if (examResult.getData().answerTime > 0) {
            return examResult.getData().answerTime - elapsedTime();
        }

        return Long.MAX_VALUE;
    }

    /**
     * Built once on first use and reused, so it is never shown twice at the same time. It is a
     * plain Dialog and not gated by OverExamDialog.mShow.
     */
    Dialog hintHaveTime;
    private boolean startExam = false;

    private void hintHaveTime(final int minute) {

        // The text uses the minute value from the call that built the dialog, because later calls
        // reuse this instance.
        if (hintHaveTime == null) {
            hintHaveTime = new Dialog(getActivity(), R.style.MyTransparent) {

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

                @Override
                public void show() {
                    setCancelable(false);
                    setContentView(R.layout.activity_dialog);

                    findViewById(R.id.dialog_title).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.dialog_content)).setText("距离考试结束剩余" + minute + "分钟");
                    Button button = findViewById(R.id.dialog_button_positive);
                    button.setVisibility(View.GONE);
                    findViewById(R.id.dialog_line_gray1).setVisibility(View.GONE);
                    button = findViewById(R.id.dialog_button_neutral);
                    button.setVisibility(View.GONE);
                    findViewById(R.id.dialog_line_gray2).setVisibility(View.GONE);
                    button = findViewById(R.id.dialog_button_negative);
                    button.setVisibility(View.VISIBLE);
                    button.setText(R.string.confirm);
                    button.setOnClickListener(onClickListener);
                    super.show();
                }

            };
        }
        // A warning that is already on screen is left as is and not shown again.
        if (!hintHaveTime.isShowing()) {
            hintHaveTime.show();
        }
    }

    /**
     * Confirms giving up the session. The positive button, labelled no, only closes the dialog.
     * The negative one, labelled yes, deletes this batch's answer record and closes the activity.
     */
    private void back() {
        new OverExamDialog(getActivity(), R.style.MyTransparent) {

            View.OnClickListener onClickListener = new View.OnClickListener() {

                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.dialog_button_positive:
                        dismiss();
                        break;
                    case R.id.dialog_button_negative:
                        dismiss();
                        // Deleting the record means a later session for this paper gets a new
                        // batch through getAnswerbatches and starts empty.
                        examService.deleteAnswerRecord(getAnswerbatches());
                        getActivity().finish();
                        break;
                    }
                }
            };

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
                button = findViewById(R.id.dialog_button_neutral);
                button.setVisibility(View.GONE);
                button = findViewById(R.id.dialog_button_negative);
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.yes);
                button.setOnClickListener(onClickListener);
                super.show();
            }
        }.show();
    }

    private Chronometer timer;

    // 结束答题：时间到则强制提交，否则确认提交或提示未答完
    private void overExam() {
        // 限时已到
        if (examResult.getData().answerTime > 0 && haveTime() <= 0) {
            // Time is up: the dialog can't be cancelled and shows only the negative button,
            // relabelled as submit, so the user's only way out is to submit.
            new OverExamDialog(getActivity(), R.style.MyTransparent) {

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

                @Override
                public void show() {
                    setCancelable(false);
                    setContentView(R.layout.activity_dialog);

                    findViewById(R.id.dialog_title).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.dialog_content)).setText(R.string.exam_aoto_submit);
                    Button button = findViewById(R.id.dialog_button_positive);
                    button.setVisibility(View.GONE);
                    findViewById(R.id.dialog_line_gray1).setVisibility(View.GONE);
                    button = findViewById(R.id.dialog_button_neutral);
                    button.setVisibility(View.GONE);
                    findViewById(R.id.dialog_line_gray2).setVisibility(View.GONE);
                    button = findViewById(R.id.dialog_button_negative);
                    button.setVisibility(View.VISIBLE);
                    button.setText(R.string.exam_submit);
                    button.setOnClickListener(onClickListener);
                    super.show();
                }
            }.show();
        }
        else {
            // Blank or whitespace-only answers count as unanswered; one of them is enough to block
            // submission.
            int noAnswerCounter = getNoAnswerCount();
            // 提交
            // 是/否
            if (noAnswerCounter == 0) {
                // Every topic is answered: the positive button cancels and the negative one
                // submits.
                new OverExamDialog(getActivity(), R.style.MyTransparent) {

                    View.OnClickListener onClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                            case R.id.dialog_button_positive:
                                dismiss();
                                break;
                            case R.id.dialog_button_negative:
                                submit();
                                dismiss();
                                break;
                            }
                        }
                    };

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
                        button = findViewById(R.id.dialog_button_neutral);
                        button.setVisibility(View.GONE);
                        button = findViewById(R.id.dialog_button_negative);
                        button.setVisibility(View.VISIBLE);
                        button.setText(R.string.submit);
                        button.setOnClickListener(onClickListener);
                        super.show();
                    }
                }.show();
            }
            // 题目未答完
            else {
                // Some topics are still blank, so this dialog only informs and closes through its
                // single neutral button; nothing is submitted.
                new OverExamDialog(getActivity(), R.style.MyTransparent) {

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

                    @Override
                    public void show() {
                        setCancelable(false);
                        setContentView(R.layout.activity_dialog);

                        findViewById(R.id.dialog_title).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.dialog_content)).setText("还有题目未完成");
                        Button button = findViewById(R.id.dialog_button_positive);
                        button.setVisibility(View.GONE);
                        button = findViewById(R.id.dialog_button_neutral);
                        button.setVisibility(View.VISIBLE);
                        button.setText(R.string.confirm);
                        button.setOnClickListener(onClickListener);
                        button = findViewById(R.id.dialog_button_negative);
                        button.setVisibility(View.GONE);
                        super.show();
                    }
                }.show();
            }

        }
    }

    /**
     * Counts topics with no answer in the record, for example answers "A", "  " and none give 2.
     * It needs a loaded paper, since it walks examResult's topic list.
     */
    private int getNoAnswerCount() {
        int counter = 0;
        for (ExamItemBean.Topic topic : examResult.getData().data) {
            String answer = answerRecord.get(topic.id);
            if (answer == null || "".equals(answer.trim())) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * The submit button is shown as selected only when every topic has a non-blank answer.
     */
    public void checkNoAnswerCount() {
        int noAnswerCount = getNoAnswerCount();
        Log.d("11111", "noAnswerCount = " + noAnswerCount);
        if (noAnswerCount > 0) {
            contentView.findViewById(R.id.btn_submit).setSelected(false);
        } else {
            contentView.findViewById(R.id.btn_submit).setSelected(true);
        }
    }

    /**
     * Stops the clock and saves the total minutes before sending, because the request reads the
     * "duration" remark.
     */
    private void submit() {
        timer.stop();
        getAnswerRecord().putRemark("duration", String.valueOf(elapsedTime()));
        // The saved duration now holds the whole minutes of this session, so the base moves past
        // them; a later submit or onDestroy then adds only the time after this one.
        timer.setBase(SystemClock.elapsedRealtime() - (SystemClock.elapsedRealtime() - timer.getBase()) % 60000);

        // The upload runs off the UI thread, with a non-cancelable progress dialog shown in
        // onPreExecute and closed in run.
        AsyncHelper.getInstance().async(new Callable<SubmitExamResult>() {

            @Override
            public SubmitExamResult call() throws Exception {
                SubmitExamResult result;
                try {
                    UserBean userBean = examService.getCurrentUser();

                    String jsonStr = answerRecord.getJsonStr(examResult.getData());

                    // Sends the answers as JSON built from the record and paper, with the user's
                    // id and token, the start time formatted from its saved epoch milliseconds,
                    // and the saved duration.
                    result = AbstractExamApi.getInstance().submitExam(jsonStr, userBean.userId, answerRecord.courseId, answerRecord.paperId, answerRecord.paperNum, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(answerRecord.getRemark("startTime")))), answerRecord.getRemark("duration"), userBean.token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON build failure becomes a result with code 4, which the UI side treats
                    // as a failed submit like any other nonzero code.
                    result = new SubmitExamResult();
                    result.resultCode = 4;
                }
                return result;
            }
        }, new AsyncHelper.UIRunnable<SubmitExamResult>() {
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
                // On failure the activity stays open and the clock stays stopped, so the user can
                // try submitting again.
                progressDialog.dismiss();
                if (t != null && t.resultCode == 0) {
                    Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_LONG).show();

                    // finish() only schedules the activity to close, so getActivity() is still
                    // usable to start the result screen just after.
                    getActivity().finish();

                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                    intent.putExtra("className", ExamResultFragment.class.getName());
                    // The result screen gets the same ids and batch plus the counter returned by
                    // the server and the whole paper.
                    Bundle bundle = ExamResultFragment.getBundle(getCourseId(), getPaperId(), getPaperNum(), t.counter);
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
     * Base for the confirm dialogs in this fragment; the shared mShow flag keeps a second one from
     * stacking on top of the first.
     */
    static class OverExamDialog extends Dialog {

        /**
         * This flag is static, so it is shared by every OverExamDialog. While any one of them is
         * showing, show() on another does nothing until dismiss() or the fragment's onDestroy
         * clears it.
         */
        static boolean mShow = false;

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
         * The flag is set before super.show(), so a second show() while one of these dialogs is up
         * returns without doing anything.
         */
        @Override
        public void show() {
            if (mShow) {
                return;
            } else {
                mShow = true;
                super.show();
            }
        }

        @Override
        public void dismiss() {
            mShow = false;
            super.dismiss();
        }

    }

    /**
     * Drives the swipe hint as a loop: message 0 shows the hint for 10 seconds, then message 1
     * hides it. While needAnimHint holds, message 1 schedules the next show after animdelay.
     */
    Handler animHintHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Showing always schedules the matching hide 10000 ms later.
            case 0:
                exam_huadong_anim.setVisibility(View.VISIBLE);
                animHintHandler.sendEmptyMessageDelayed(1, 10000);
                break;
            case 1:
                exam_huadong_anim.setVisibility(View.GONE);
                // After the user has swiped, the loop ends here with the hint hidden.
                if (needAnimHint) {
                    animHintHandler.sendEmptyMessageDelayed(0, animdelay);
                }
                break;

            default:
                break;
            }
        }
    };
    /**
     * Set in onCreateView; the handler may only run after that, which holds because the first
     * message is posted from updateView.
     */
    View exam_huadong_anim;
}
