/*
 * Shows a student's graduation-thesis status by loading one ThesisAllInfoResult in the background
 * and drawing one of four layouts from it. refresh fetches the result through the course service,
 * and its callback stores it and calls updateView. updateView branches: no elective or no tutor
 * gives a placeholder, a tutor with unconfirmed info gives the confirmation form, confirmed info
 * gives a five-step progress list, and published final grades with entries give a grade summary.
 * Each layout is inflated once and cached, and later updates only rewrite its text, visibility and
 * badges. The createView flag, set in onActivityCreated and cleared in onDestroyView, gates all
 * view work, so results that arrive with no view are only stored.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.course.ApplyPreDefenseResult;
import com.valteza.api.bean.course.InfoConfirmResult;
import com.valteza.api.bean.course.ThesisAllInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.util.FileUtils;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.tools.MyDialog;
import com.valteza.xmuedu.R;

import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * 毕业论文
 */
public class ThesisFragment extends ProgressFragment {
    /**
     * Created in onCreate before the first refresh, because every background call in this class
     * goes through it.
     */
    private AbstractCourseService courseService;

    /**
     * The single result every method and click listener reads at the moment it runs. Null means
     * nothing is loaded or the result was dropped. Each refresh callback replaces it whole, and
     * nsqbd patches one field of it in place.
     */
    ThesisAllInfoResult thesisAllInfoResult;
    /**
     * Saved in onCreateView, so it is set before any updateView method can run past the createView
     * check.
     */
    LayoutInflater inflater;
    /**
     * An empty TextView that the fragment shows until the loaded data picks a real layout.
     */
    View mContentView;

    /**
     * Shared placeholder layout for both the "no elective" and the "no tutor" cases. Its title is
     * rewritten every time it is shown.
     */
    View mContentView0;
    /**
     * Layouts for the confirmation form, the step list and the grade summary. Each stays null
     * until its branch is first drawn and is reused afterwards.
     */
    View mContentView1;
    View mContentView2;
    View mContentView3;

    // 第1阶段确认信息
    TextView name;
    TextView phone;
    TextView email;

    /**
     * Must be ticked before confirm sends anything. The agreement dialog's read button also ticks
     * it.
     */
    CheckBox checkBox;

    /**
     * Bound on the first inflation of the step layout and null before that, so only updateView2
     * and its listeners may touch these.
     */
    TextView step1_title;
    TextView step2_title;
    TextView step3_title;
    TextView step4_title;
    TextView step5_title;

    TextView step1_msg;
    TextView step2_msg;
    TextView step3_msg;
    TextView step4_msg;

    /**
     * Its visibility, set in updateView2, decides whether a tap on step 4 opens the defense page.
     */
    TextView step4_btn;

    TextView step5_btn;

    /**
     * Both dialogs are created on first use and reused, with fresh content passed on each show.
     */
    MyDialog xyDialog;
    MyDialog nsqdbDialog;

    /**
     * True only between onActivityCreated and onDestroyView. refresh and updateView check it
     * before touching any view.
     */
    private boolean createView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before refresh, whose background call uses the service.
        courseService = AbstractCourseService.newInstance(getActivity());

        // Loading starts before any view exists. updateView ignores the result until
        // onActivityCreated has set createView, which then draws a result already held.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the lazy inflations in the updateView methods, which run only after createView
        // is set.
        this.inflater = inflater;

        // 先用占位视图作为内容
        mContentView = new TextView(getActivity());
        // ProgressFragment builds its own frame here. The real content is attached later in
        // onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Attaches the placeholder, so the frame has content even before the first result arrives.
        setContentView(mContentView);
        // From here until onDestroyView, results from refresh may touch the views. A result
        // delivered before this point, or held when the view is rebuilt, is drawn here.
        createView = true;
        if (thesisAllInfoResult != null)
            updateView();
    }

    /**
     * Chooses the layout from the held result. For example, electiveState 1,
     * publishFinalGradeState 0 and a tutor whose infoConfirmTime is null lead to updateView1. When
     * the final grade is published but the grade list is null or empty, no branch sets a layout,
     * so the previous content stays and is still marked shown.
     */
    private void updateView() {
        // Before the view exists the result stays in the field and is drawn later by
        // onActivityCreated.
        if(!createView) return;

        if(hasData()) {
            //　初次进入的页面(毕业论文)>没有选修
            if(thesisAllInfoResult.getData().getElectiveState() == 0) {
                if (mContentView0 == null) {
                    mContentView0 = inflater.inflate(R.layout.fragment_thesis_null, null);
                }
                ((TextView)mContentView0.findViewById(R.id.tv_title)).setText("您当前无选修毕业论文");
                setContentView(mContentView0);
            } else {
                // 尚未发布最终成绩
                if(thesisAllInfoResult.getData().getPublishFinalGradeState() == 0) {
                    // 没有毕业论文指导老师
                    if (thesisAllInfoResult.getData().getThesisTutor() == null) {
                        if (mContentView0 == null) {
                            mContentView0 = inflater.inflate(R.layout.fragment_thesis_null, null);
                        }
                        ((TextView) mContentView0.findViewById(R.id.tv_title)).setText("您的指导教师暂未安排");
                        setContentView(mContentView0);
                    }

                    // 毕业论文的老师有安排，但第1阶段的信息还没有确认
                    else if (thesisAllInfoResult.getData().getThesisTutor().getInfoConfirmTime() == null) {
                        updateView1();
                    }
                    // 信息已确认
                    else {
                        updateView2();
                    }
                }
                // 已经出成绩
                else if(thesisAllInfoResult.getData().getFinalGrades() != null && thesisAllInfoResult.getData().getFinalGrades().size() > 0) {
                    updateView3();
                }
            }
            // Clears the empty and loading state that refresh sets while no valid data is held.
            setContentEmpty(false);

            setContentShown(true);
        } else {
            // A null result and a nonzero resultCode both end here and show the same network-error
            // state.
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    /**
     * Fills the grade summary from the first final-grade entry. updateView calls this only when
     * that list is non-empty.
     */
    private void updateView3() {
        if(mContentView3 == null) {
            mContentView3 = inflater.inflate(R.layout.fragment_thesis3, null);
            mContentView3.findViewById(R.id.tv_content3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the first grade at click time from whatever data is current, not the
                    // data present when the listener was set. A grade without a final thesis
                    // shows an empty row, and tapping it does nothing.
                    ThesisAllInfoResult.FinalGrades finalGrades = thesisAllInfoResult.getData().getFinalGrades().get(0);
                    if (finalGrades.getFinalThesis() == null)
                        return;

                    downloadAttachment(finalGrades.getFinalThesis().getPath(), finalGrades.getFinalThesis().getTitle(),
                            finalGrades.getFinalThesis().getId());
                }

                // Opens the attachment page for the thesis file. The id is placed before the
                // suffix in the file name, so a title "thesis.pdf" with id 42 gives
                // "thesis42.pdf", assuming the suffix comes back as "pdf". The unchanged title
                // becomes the page title.
                public void downloadAttachment(String url, String fileName, int id) {
                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                    intent.putExtra("className", AttachmentDetailFragment.class.getName());
                    intent.putExtra("title", fileName);
                    String name = fileName.replace("." + FileUtils.getFileSuffix(fileName) , id + "." + FileUtils.getFileSuffix(fileName));
                    intent.putExtra("bundleExtra1", AttachmentDetailFragment.getBundle(url, name));
                    startActivity(intent);
                }
            });
        }

        // ids and texts are parallel by index: batch name, thesis title, file title, draft grade
        // and final grade.
        int[] ids = new int[]{R.id.tv_content1, R.id.tv_content2, R.id.tv_content3, R.id.tv_content4, R.id.tv_content5};

        ThesisAllInfoResult.FinalGrades finalGrades = thesisAllInfoResult.getData().getFinalGrades().get(0);

        // Grade codes index this array directly, so they must be 0 to 4. For example, code 3 gives
        // 良好, and 0 gives an empty label.
        String[] values = new String[]{"", "不及格", "及格", "良好", "优秀"};
        String draftGrade = values[finalGrades.getDraftGrade()];
        String finalGrade = values[finalGrades.getFinalGrade()];


        // The file-title slot uses "" rather than null when there is no file, so its row stays
        // visible and is only blank.
        String[] texts = new String[]{finalGrades.getCourseBatchName(),
                finalGrades.getFinalThesisTitle(),
                finalGrades.getFinalThesis()==null?"":finalGrades.getFinalThesis().getTitle(),
                draftGrade, finalGrade};

        if(ids == null || texts == null) return;

        // A null text hides its row with GONE. For example, a null batch name hides tv_content1. A
        // row hidden here is never made visible again on later calls.
        for(int i=ids.length-1; i >= 0; i--) {
            if(texts[i]!=null)
                ((TextView)mContentView3.findViewById(ids[i])).setText(texts[i]);
            else {
                mContentView3.findViewById(ids[i]).setVisibility(View.GONE);
            }

        }

        setContentView(mContentView3);
    }

    /**
     * Shows the student's contact details for confirmation. The views and listener are bound once,
     * and the three text fields are refilled on every call.
     */
    private void updateView1() {
        if(mContentView1 == null) {
            mContentView1 = inflater.inflate(R.layout.fragment_thesis1, null);
            name = mContentView1.findViewById(R.id.name);
            phone = mContentView1.findViewById(R.id.phone);
            email = mContentView1.findViewById(R.id.email);
            checkBox = mContentView1.findViewById(R.id.checkBox);

            // One listener serves both the confirm button and the agreement link, switching on the
            // clicked view's id.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // 确认
                        case R.id.confirm:
                            // 未勾选已阅读
                            if (!checkBox.isChecked()) {
                                Toast.makeText(getActivity(), "请阅读《学位论文作假行为处理办法》，并勾选确认已阅读", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // 确认信息
                            AsyncHelper.getInstance().async(new Callable<InfoConfirmResult>() {
                                @Override
                                public InfoConfirmResult call() throws Exception {
                                    // Runs in the background and reads the tutor's batch name from
                                    // whatever result is held when the call executes.
                                    return courseService.infoConfirm(thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName());
                                }
                            }, new AsyncHelper.UIRunnable<InfoConfirmResult>() {
                                // 进度条
                                ProgressDialog progressDialog = HelpTools.getProgressDialog(getActivity(), false);

                                // Shows the non-cancelable progress dialog before the background
                                // call starts. The dialog is created together with this runnable.
                                @Override
                                public void onPreExecute() {
                                    progressDialog.show();
                                }

                                @Override
                                public void run(InfoConfirmResult t) {
                                    // Dismissed first, so the dialog closes on success, on a
                                    // server error and on a null result alike.
                                    progressDialog.dismiss();
                                    // A null result is reported as a network error, and the form
                                    // stays as it is.
                                    if (t == null) {
                                        Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
                                    } else {
                                        if (t.resultCode == 0) {
                                            Toast.makeText(getActivity(), "确认信息成功", Toast.LENGTH_LONG).show();
                                            // Dropping the result makes updateView take the
                                            // no-data branch. refresh then hides the content while
                                            // loading, and the reloaded result chooses the next
                                            // layout.
                                            thesisAllInfoResult = null;
                                            updateView();
                                            refresh();
                                        } else {
                                            // Any nonzero code is shown as a generic server error,
                                            // and the held data is kept.
                                            Toast.makeText(getActivity(), R.string.serverErr, Toast.LENGTH_LONG).show();

                                        }
                                    }
                                }
                            });
                            break;
                        // 协议
                        case R.id.tv_protocol:
                            showXy();
                            break;
                    }
                }
            };

            // The listener is attached only to the agreement link and the confirm button.
            mContentView1.findViewById(R.id.tv_protocol).setOnClickListener(onClickListener);
            mContentView1.findViewById(R.id.confirm).setOnClickListener(onClickListener);
        }

        // 填充学生信息
        name.setText(thesisAllInfoResult.getData().getStudentName());
        phone.setText(thesisAllInfoResult.getData().getPhone());
        email.setText(thesisAllInfoResult.getData().getEmail());

        setContentView(mContentView1);
    }

    /**
     * Shows the five-step progress list. The swipe listener, click listener and step views are
     * bound on first inflation only, and texts, button state and badge are recomputed from the
     * current result on every call.
     */
    private void updateView2() {
        if (mContentView2 == null) {
            mContentView2 = inflater.inflate(R.layout.fragment_thesis2, null);

            SwipeRefreshLayout swipeRefreshLayout = mContentView2.findViewById(R.id.swipeRefreshLayout);
            // Pull-to-refresh reloads while keeping the current content, because refresh hides
            // content only when no valid data is held.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });

            // 初始化ui
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.step4:
                        case R.id.step4_btn: {
                            // Acts only while the button is visible. type is 2 when the defense is
                            // published, 1 when already applied (id > 0), and 0 otherwise. Without
                            // data or a defense object the tap does nothing.
                            if (!hasData() || thesisAllInfoResult.getData().getDefense() == null)
                                break;
                            if (hasData() && step4_btn.getVisibility() == View.VISIBLE) {
                                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                                intent.putExtra("className", ThesisDefenseFragment.class.getName());
                                int type = 0;
                                if (thesisAllInfoResult.getData().getDefense().getPublishState() == 1)
                                    type = 2;
                                else if (thesisAllInfoResult.getData().getDefense().getId() > 0)
                                    type = 1;
                                intent.putExtra("bundleExtra1", ThesisDefenseFragment.getBundle(thesisAllInfoResult, type));
                                ((StudyAndThesisFragment) getParentFragment()).proxyStartActivityForResult(ThesisFragment.this, intent, 1001);
                            }
                            if (thesisAllInfoResult.getData().getDefense().getId() > 0) {

                            } else if (thesisAllInfoResult.getData().getDefense().getCanApply() == 1) {

                            }
                        }
                        break;
                        // While preDefenseApplyState is 0, a tap first asks the pre-defense
                        // question. After that, the tap opens the thesis editor only when the
                        // tutor's publishState is 1, and otherwise does nothing.
                        case R.id.step1:
                            if (hasData()) {
                                if (thesisAllInfoResult.getData().getThesisTutor().getPreDefenseApplyState() == 0) {
                                    showNsqdb();
                                } else if (thesisAllInfoResult.getData().getThesisTutor().getPublishState() == 1) {
                                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                                    intent.putExtra("className", ThesisEditFragment.class.getName());
                                    intent.putExtra("bundleExtra1", ThesisEditFragment.getBundle(thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName()));
                                    startActivity(intent);
                                }
                            }
                            break;
                        case R.id.step5:
                            // Hides the unread badge locally. The next updateView2 shows it again
                            // if the reloaded count is still above zero.
                            if (hasData()) {
                                // 相应点击的时候，清空小圆点
                                mContentView2.findViewById(R.id.step5_num).setVisibility(View.GONE);

                                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                                intent.putExtra("className", ThesisMessageFragment.class.getName());
                                intent.putExtra("bundleExtra1", ThesisMessageFragment.getBundle(thesisAllInfoResult));
                                startActivity(intent);
                            }
                            break;
                    }
                }
            };
            // step2 and step3 get the same listener, but the switch has no case for them, so taps
            // on them do nothing.
            int[] ids = new int[]{R.id.step1, R.id.step2, R.id.step3, R.id.step4, R.id.step4_btn, R.id.step5};
            for (int id : ids) {
                mContentView2.findViewById(id).setOnClickListener(onClickListener);
            }

            // 获取控件
            step1_title = mContentView2.findViewById(R.id.step1_title);
            step2_title = mContentView2.findViewById(R.id.step2_title);
            step3_title = mContentView2.findViewById(R.id.step3_title);
            step4_title = mContentView2.findViewById(R.id.step4_title);
            step5_title = mContentView2.findViewById(R.id.step5_title);

            step1_msg = mContentView2.findViewById(R.id.step1_msg);
            step2_msg = mContentView2.findViewById(R.id.step2_msg);
            step3_msg = mContentView2.findViewById(R.id.step3_msg);
            step4_msg = mContentView2.findViewById(R.id.step4_msg);
            step4_btn = mContentView2.findViewById(R.id.step4_btn);
            step5_btn = mContentView2.findViewById(R.id.step5_btn);

        }

        // 停止刷新动画
        SwipeRefreshLayout swipeRefreshLayout = mContentView2.findViewById(R.id.swipeRefreshLayout);
        // Runs on every update, so the swipe spinner stops whichever call started the reload.
        swipeRefreshLayout.setRefreshing(false);

        // 更新ui
        // 第1、2步
        if(thesisAllInfoResult.getData().getThesisTutor().getPublishState() == 1) {
            step1_title.setText("撰写毕业论文");
            step1_msg.setText(thesisAllInfoResult.getData().getThesisPeriod().getTitleSubmittalBegin()
                    + " - " + thesisAllInfoResult.getData().getThesisPeriod().getFinalDraftSubmittalEnd());

            // 设置老师
            if (TextUtils.isEmpty(thesisAllInfoResult.getData().getThesisTutor().getJobTitle())) {
                step2_msg.setText(thesisAllInfoResult.getData().getThesisTutor().getTeacherName());
            } else {
                step2_msg.setText(thesisAllInfoResult.getData().getThesisTutor().getTeacherName() + "(" + thesisAllInfoResult.getData().getThesisTutor().getJobTitle() + ")");
            }
        }
        else {
            // 标题
            step1_title.setText(Html.fromHtml("撰写毕业论文<small><font color='659b64'>(指导老师未安排，暂不能撰写论文)</font></small>"));
            // 时间
            step1_msg.setText(thesisAllInfoResult.getData().getThesisPeriod().getTitleSubmittalBegin()
                    + " - " + thesisAllInfoResult.getData().getThesisPeriod().getFinalDraftSubmittalEnd());
            // 老师
            step2_msg.setText("待安排");
        }

        // 第3步
        if (thesisAllInfoResult.getData().getDraftingGrade() == null) {
            step3_msg.setText("未发布");
        } else {
            // Only grades 1 to 4 are written. Any other value leaves the previous text in
            // step3_msg.
            if (thesisAllInfoResult.getData().getDraftingGrade().getGrade() >= 1 && thesisAllInfoResult.getData().getDraftingGrade().getGrade() <= 4) {

                String[] values = new String[]{"", "不及格", "及格", "良好", "优秀"};
                step3_msg.setText(values[thesisAllInfoResult.getData().getDraftingGrade().getGrade()]);
            }
        }

        // 第4步
        if (thesisAllInfoResult.getData().getDefense() != null) {
            // A published defense shows its time and a view button. Otherwise the state of the
            // application decides the title and the button.
            if (thesisAllInfoResult.getData().getDefense().getPublishState() == 1) {
                step4_title.setText("毕业论文答辩");
                step4_msg.setText(thesisAllInfoResult.getData().getDefense().getDefenseTime());
                step4_btn.setVisibility(View.VISIBLE);
                step4_btn.setText("查看");
            } else {
                // An id above zero means an application already exists, so the button offers to
                // cancel it.
                if (thesisAllInfoResult.getData().getDefense().getId() > 0) {
                    step4_title.setText(Html.fromHtml("毕业论文答辩<small><font color='#659b64'>(已申请答辩)</font></small>"));
                    step4_btn.setVisibility(View.VISIBLE);
                    step4_btn.setText("取消申请");
                } else {
                    // canApply codes -1, -2 and -3 each put a refusal reason in the title and hide
                    // the button. 1 offers to apply. 0 and any other value hide the button with no
                    // reason.
                    switch (thesisAllInfoResult.getData().getDefense().getCanApply()) {
                        case -1:
                            step4_title.setText(Html.fromHtml("毕业论文答辩<small><font color='#659b64'>(拟评成绩未发布，不能申请)</font></small>"));
                            step4_btn.setVisibility(View.GONE);
                            break;
                        case -2:
                            step4_title.setText(Html.fromHtml("毕业论文答辩<small><font color='#659b64'>(拟评成绩未达标，不能申请)</font></small>"));
                            step4_btn.setVisibility(View.GONE);
                            break;
                        case -3:
                            step4_title.setText(Html.fromHtml("毕业论文答辩<small><font color='#659b64'>(不在申请时间范围内)</font></small>"));
                            step4_btn.setVisibility(View.GONE);
                            break;
                        case 1:
                            step4_title.setText(Html.fromHtml("毕业论文答辩"));
                            step4_btn.setVisibility(View.VISIBLE);
                            step4_btn.setText("申请答辩");
                            break;
                        case 0:
                        default:
                            step4_title.setText("毕业论文答辩");
                            step4_btn.setVisibility(View.GONE);
                            break;
                    }
                }
                // Every unpublished state shows the application window dates. When the defense is
                // null, step 4 is left untouched.
                step4_msg.setText(thesisAllInfoResult.getData().getThesisPeriod().getDefenseReqBegin() + " - " + thesisAllInfoResult.getData().getThesisPeriod().getDefenseReqEnd());
            }
        }

        // 第5步
        TextView step5_num = mContentView2.findViewById(R.id.step5_num);
        // For example, a noReadCount of 3 shows the badge with "3", and 0 hides it.
        if(thesisAllInfoResult.getData().getNoReadCount() > 0) {
            step5_num.setText("" + thesisAllInfoResult.getData().getNoReadCount());
            step5_num.setVisibility(View.VISIBLE);
        }
        else {
            step5_num.setVisibility(View.GONE);
        }
        setContentView(mContentView2);
    }

    /**
     * Valid data means a non-null result with resultCode 0. updateView and the step click handlers
     * all rely on this check.
     */
    private boolean hasData() {
        return thesisAllInfoResult != null && thesisAllInfoResult.resultCode == 0;
    }

    @Override
    public void refresh() {
        // Loading is shown only when a view exists and no valid data is held. With valid data the
        // old content stays visible during the reload.
        if(createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ThesisAllInfoResult>() {

            @Override
            public ThesisAllInfoResult call() throws Exception {
                return courseService.findThesisAllInfo();
            }
        }, new AsyncHelper.UIRunnable<ThesisAllInfoResult>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ThesisAllInfoResult t) {
                // Stores whatever the call returned, even null. A failed reload therefore replaces
                // good data and updateView shows the error state.
                ThesisFragment.this.thesisAllInfoResult = t;
                updateView();
            }
        });
    }

    // 用户协议
    void showXy() {
        // The dialog is built once. Its overrides refer to the checkbox field, which updateView1
        // binds before the agreement link can be tapped.
        if (xyDialog == null) {
            xyDialog = new MyDialog(getActivity(), getActivity().getWindow()) {
                @Override
                public void ClickNegativeButton() {
                    super.ClickNegativeButton();
                    // The read button is wired as the negative button, so choosing it also ticks
                    // the confirmation checkbox.
                    checkBox.setChecked(true);
                }

                @Override
                public void show(DialogBean dialogBean, View parentView, boolean isDismiss) {
                    super.show(dialogBean, parentView, isDismiss);

                    // 修改按钮字体颜色
                    Button btn_positive = (Button) getContentView().findViewById(R.id.dialog_button_positive);
                    // Turns the cancel button grey after each show, because show rebuilds the
                    // dialog content.
                    btn_positive.setTextColor(btn_positive.getResources().getColor(R.color.content_gray));
                }
            };
        }
        MyDialog.DialogBean update = new MyDialog.DialogBean();
        update.title = "学位论文作假行为处理办法";
        // The agreement text is an HTML page from the app's assets, loaded by URL.
        update.webUrl = "file:///android_asset/xy.html";
        update.positive = "取消";
        update.negative = "已阅读";
        xyDialog.show(update, getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * Reads an asset whole into a buffer sized by available() and decodes it as UTF-8. Any
     * exception is printed, and "" is returned.
     */
    public String getFromAssets(String fileName) {
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 拟申请答辩
    void showNsqdb() {
        // In this dialog the positive button means no and sends 0, while the negative button means
        // yes and sends 1.
        if (nsqdbDialog == null) {
            nsqdbDialog = new MyDialog(getActivity(), getActivity().getWindow()) {
                // 否
                @Override
                public void ClickPositiveButton() {
                    nsqbd(0);
                }

                @Override
                public void ClickNegativeButton() {
                    // 是
                    nsqbd(1);
                }

                @Override
                public void show(DialogBean dialogBean, View parentView, boolean isDismiss) {
                    super.show(dialogBean, parentView, isDismiss);

                    // 修改按钮字体颜色
                    Button btn_positive = (Button) getContentView().findViewById(R.id.dialog_button_positive);
                    btn_positive.setTextColor(btn_positive.getResources().getColor(R.color.content_gray));
                }
            };
        }
        MyDialog.DialogBean update = new MyDialog.DialogBean();
        update.title = "拟申请答辩";
        update.content = "为了更好地进行论文指导，请您先确定是否拟申请答辩。";
        update.positive = "否";
        update.negative = "是";
        // Anchored to the activity's content view so the dialog covers the whole screen.
        nsqdbDialog.show(update, getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
    }

    // 拟申请答辩网络
    void nsqbd(final int preApply) {
        AsyncHelper.getInstance().async(new Callable<ApplyPreDefenseResult>() {
            @Override
            public ApplyPreDefenseResult call() throws Exception {
                return courseService.applyPreDefense(thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName(), preApply);
            }
        }, new AsyncHelper.UIRunnable<ApplyPreDefenseResult>() {
            // 进度条
            ProgressDialog progressDialog = HelpTools.getProgressDialog(getActivity(), false);

            @Override
            public void onPreExecute() {
                progressDialog.show();
            }

            @Override
            public void run(ApplyPreDefenseResult t) {
                progressDialog.dismiss();
                if(t == null) {
                    Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
                } else {
                    if(t.resultCode == 0) {
                        // Patches the held result instead of reloading, so the repeated step1
                        // click skips the question.
                        thesisAllInfoResult.getData().getThesisTutor().setPreDefenseApplyState(1);
                        // Re-runs the step1 handler. It opens the thesis editor when the tutor's
                        // publishState is 1 and otherwise does nothing.
                        mContentView2.findViewById(R.id.step1).performClick();
                    } else{
                        Toast.makeText(getActivity(), R.string.serverErr, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, refresh callbacks only store their result. The cached layouts are kept and
        // reused if the view is rebuilt.
        createView = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code used to open the defense page, and only a RESULT_OK return
        // triggers the reload.
        super.onActivityResult(requestCode, resultCode, data);

        // 答辩页面返回成功后重新加载
        if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The data is dropped so refresh shows progress instead of the old defense state.
            thesisAllInfoResult = null;
            refresh();
        }
    }
}
