/*
 * Shows a student's thesis defense record in one of three stages chosen by the integer `step`, and
 * lets the student apply for a defense or cancel an application. `onCreate` reads the thesis data
 * and `step` from the arguments and calls `refresh`. `refresh` fetches the record for the current
 * stage on a background thread through `AsyncHelper` and stores it in one of three result fields.
 * `updateView` then writes that record into parallel view/text arrays, hiding every row whose text
 * is null, and shows the buttons only inside the application period. A successful apply (request
 * 1001) moves `step` to 1 and a successful cancel moves it to 0. Either way all cached results are
 * cleared, the page is re-fetched and the host activity's result is set to OK.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.course.CancleApplyDefenseResult;
import com.valteza.api.bean.course.DefenseApplyInfoResult;
import com.valteza.api.bean.course.DefenseCancelInfoResult;
import com.valteza.api.bean.course.DefenseInfoResult;
import com.valteza.api.bean.course.ThesisAllInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.tools.MyDialog;
import com.valteza.xmuedu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

public class ThesisDefenseFragment  extends ProgressFragment   {
    /**
     * Becomes true only after `onActivityCreated` installs the content. `refresh` is first called
     * from `onCreate`, before any view exists, so it must not touch the progress states until this
     * is set.
     */
    private boolean createView = false;
    private AbstractCourseService courseService;
    /**
     * Argument keys written by `getBundle` and read back in `onCreate`.
     */
    public static final String DATA = "data";
    public static final String STEP = "step";
    ThesisAllInfoResult thesisAllInfoResult;
    private TitleBar titleBar;
    DefenseApplyInfoResult defenseApplyInfoResult;
    DefenseCancelInfoResult defenseCancelInfoResult;
    DefenseInfoResult defenseInfoResult;
    /**
     * Stage selector. 0 uses `defenseApplyInfoResult`, 1 uses `defenseCancelInfoResult`, and any
     * other value uses `defenseInfoResult`, in both `hasData` and `refresh`.
     */
    int step;
    /**
     * Parses a period date with a time appended into epoch millis in the device's default time
     * zone.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Builds the arguments this fragment reads in `onCreate`. `putSerializable` requires the
     * thesis data to be `Serializable`.
     */
    public static Bundle getBundle(ThesisAllInfoResult data, int step) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA, data);
        bundle.putInt(STEP, step);
        return  bundle;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the thesis data stays null and the stage defaults to 0.
        thesisAllInfoResult = (ThesisAllInfoResult) (getArguments() == null? null : getArguments().getSerializable(DATA));
        step = (getArguments() == null? 0 : getArguments().getInt(STEP, 0));
        // The title bar is obtained from the hosting activity as a named system service and cast
        // directly.
        titleBar = (TitleBar)getActivity().getSystemService("titlebar_service");
        courseService = AbstractCourseService.newInstance(getActivity());
        // Starts loading at creation. Because `createView` is still false, only the fetch is
        // issued and no progress state is changed.
        refresh();
    }

    View mContentView;
    private View rightMenu;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each time the view is built, the title is set and a "defense notes" button is added to
        // the right of the title bar; tapping it opens `showdbsm`.
        getActivity().setTitle("毕业论文答辩");
        rightMenu = inflater.inflate(R.layout.exam_rule_button, null);
        ((TextView) rightMenu.findViewById(R.id.btn_rule)).setText("答辩说明");
        rightMenu.findViewById(R.id.btn_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdbsm();
            }
        });
        titleBar.addRightMenu(rightMenu);

        // The page is inflated here but installed later by `setContentView` in
        // `onActivityCreated`. The view returned below is the `ProgressFragment` frame.
        mContentView = inflater.inflate(R.layout.fragment_thesis_defense,null);
        mContentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the apply screen hosted in `ContainerActivity`, named by class name plus a
                // bundle extra. Request code 1001 is what `onActivityResult` checks.
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("className", ThesisDefenseApplyFragment.class.getName());
                intent.putExtra("bundleExtra1", ThesisDefenseApplyFragment.getBundle(thesisAllInfoResult));
                ThesisDefenseFragment.this.startActivityForResult(intent,1001);
            }
        });
        mContentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel request runs off the UI thread and is keyed by the tutor's course
                // batch name; its result arrives in `run`.
                AsyncHelper.getInstance().async(new Callable<CancleApplyDefenseResult>() {
                    @Override
                    public CancleApplyDefenseResult call() throws Exception {
                        return  courseService.cancleApplyDefense(thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName());
                    }
                }, new AsyncHelper.UIRunnable<CancleApplyDefenseResult>() {

                    // Created when this runnable is constructed, that is on each cancel tap, so
                    // every request gets its own dialog.
                    ProgressDialog progressDialog = HelpTools.getProgressDialog(getActivity(), false);
                    @Override
                    public void onPreExecute() {
                        progressDialog.show();
                    }

                    @Override
                    public void run(CancleApplyDefenseResult t) {

                        progressDialog.dismiss();
                        // A null result is reported as a network error, and a non-zero
                        // `resultCode` as a server error.
                        if (t == null) {
                            Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
                        } else {
                            if (t.resultCode == 0) {
                                Toast.makeText(getActivity(), "取消申请成功", Toast.LENGTH_LONG).show();
                                // Clearing all three caches makes `hasData` false, so `refresh`
                                // shows the loading state while the stage-0 record reloads.
                                defenseApplyInfoResult = null;
                                defenseCancelInfoResult = null;
                                defenseInfoResult = null;
                                step = 0;
                                refresh();
                                // Tells the activity that started this screen that the defense
                                // state changed.
                                getActivity().setResult(Activity.RESULT_OK);
                            } else {
                                Toast.makeText(getActivity(), R.string.serverErr, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Installed here because the `ProgressFragment` frame returned from `onCreateView` must
        // exist first.
        setContentView(mContentView);
        createView = true;
    }

    /**
     * Checks only the field for the current stage, and counts it only if it is non-null with
     * `resultCode` 0. For example, with `step` 2 and only `defenseApplyInfoResult` loaded, it
     * returns false.
     */
    private boolean hasData() {
        if (step == 0) {
            return defenseApplyInfoResult != null && defenseApplyInfoResult.resultCode == 0;
        } else if (step == 1) {
            return defenseCancelInfoResult != null && defenseCancelInfoResult.resultCode == 0;
        } else {
            return defenseInfoResult != null && defenseInfoResult.resultCode == 0;
        }

    }

    @Override
    public void refresh(){
        // Once the view exists and the stage has no usable data, the empty and hidden flags are
        // set so loading is shown instead of stale content.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        // All three branches have the same shape: fetch by course batch name, store the result
        // even if null, then call `updateView`. `onPreExecute` is left empty because loading is
        // already shown above.
        if (step == 0) {
            AsyncHelper.getInstance().async(new Callable<DefenseApplyInfoResult>() {
                @Override
                public DefenseApplyInfoResult call() throws Exception {
                    return  courseService.getDefenseApplyInfo(thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName());
                }
            }, new AsyncHelper.UIRunnable<DefenseApplyInfoResult>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void run(DefenseApplyInfoResult t) {
                    defenseApplyInfoResult = t;
                    updateView();
                }
            });
        } else if (step == 1) {
            AsyncHelper.getInstance().async(new Callable<DefenseCancelInfoResult>() {
                @Override
                public DefenseCancelInfoResult call() throws Exception {
                    return  courseService.getDefenseCancelInfo(thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName());
                }
            }, new AsyncHelper.UIRunnable<DefenseCancelInfoResult>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void run(DefenseCancelInfoResult t) {
                    defenseCancelInfoResult = t;
                    updateView();
                }
            });
        } else {
            AsyncHelper.getInstance().async(new Callable<DefenseInfoResult>() {
                @Override
                public DefenseInfoResult call() throws Exception {
                    return  courseService.getDefenseInfo(thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName());
                }
            }, new AsyncHelper.UIRunnable<DefenseInfoResult>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void run(DefenseInfoResult t) {
                    defenseInfoResult = t;
                    updateView();
                }
            });
        }
    }

    private void updateView() {
        // Usable data fills the page; a null or failed result falls through to the network-error
        // state at the end.
        if (hasData()) {
            long now = System.currentTimeMillis();


            // Stays false unless the current time is inside the application period. A date that
            // fails to parse also leaves it false, which hides both buttons below.
            boolean canOpt = false;
            mContentView.findViewById(R.id.confirm).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.cancel).setVisibility(View.VISIBLE);

            // Parallel arrays: `contents[i]` becomes the text of view `cons[i]`, and a null entry
            // hides that view. Non-text entries such as separators, rows and buttons are always
            // paired with null.
            int[] cons = null;
            String[] contents = null;
            if (step == 0) {
                // Stage 0 hides rows 6 and 7, their separators, the cancel button and the
                // arrangement rows. Only confirm can remain, and only if inside the period.
                cons = new int[] { R.id.tv_content1, R.id.tv_content2, R.id.tv_content3, R.id.tv_content4, R.id.tv_content5, R.id.line_5,R.id.tr_6, R.id.line_6, R.id.tr_7,  R.id.cancel,
                        R.id.dbap_line1, R.id.dbap, R.id.dbap_line2 };
                // Maps the grade to a label: 1 fail, 2 pass, 3 good, 4 excellent, and 0 gives an
                // empty string. For example, grade 3 shows "良好". A grade outside 0..4 throws.
                String[] scores = new String[]{"", "不及格","及格", "良好", "优秀"};
                String dbzt = scores[defenseApplyInfoResult.getData().draftingGrade.grade];
                // The period is shown as "begin - end".
                String sxsj = defenseApplyInfoResult.getData().period.defenseReqBegin + " - " + defenseApplyInfoResult.getData().period.defenseReqEnd;
                contents = new String[] {defenseApplyInfoResult.getData().finalDraft.title,defenseApplyInfoResult.getData().finalDraft.draft.title, dbzt, sxsj, "未申请", null, null, null, null,null,null,null,null};

                try {
                    // The window opens at 00:00:00 on the begin date (inclusive) and closes at
                    // 23:59:59 on the end date (exclusive). So a one-day period covers that whole
                    // day up to that last second.
                    canOpt = now >= simpleDateFormat.parse(defenseApplyInfoResult.getData().period.defenseReqBegin + " 00:00:00").getTime() && now < simpleDateFormat.parse(defenseApplyInfoResult.getData().period.defenseReqEnd + " 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else if (step == 1) {

                // Views hidden while in stage 0 stay GONE, so after a successful apply these rows
                // and separators must be made visible again.
                int[] ids = new int[]{R.id.line_5,R.id.tr_6, R.id.line_6, R.id.tr_7};
                for (int i : ids) {
                    mContentView.findViewById(i).setVisibility(View.VISIBLE);
                }


                // Confirm is paired with null and so hidden; the cancel button is handled
                // separately below.
                cons = new int[] { R.id.tv_content1, R.id.tv_content2, R.id.tv_content3, R.id.tv_content4, R.id.tv_content5, R.id.tv_content6, R.id.tv_content7,  R.id.confirm,
                    R.id.dbap_line1, R.id.dbap, R.id.dbap_line2 };
                String[] scores = new String[]{"", "不及格","及格", "良好", "优秀"};
                String dbzt = scores[defenseCancelInfoResult.getData().draftingGrade.grade];
                String sxsj = defenseCancelInfoResult.getData().period.defenseReqBegin+ " - " + defenseCancelInfoResult.getData().period.defenseReqEnd;
                contents = new String[] {defenseCancelInfoResult.getData().finalDraft.title,defenseCancelInfoResult.getData().finalDraft.draft.title, dbzt,sxsj, defenseCancelInfoResult.getData().defenseState,defenseCancelInfoResult.getData().defenseThesis.title,defenseCancelInfoResult.getData().repetitionReport.title, null, null,null,null};

                // The listener stays attached after `step` changes, so it re-checks the stage. It
                // opens the dialog only when a rejection reason exists.
                mContentView.findViewById(R.id.tv_content5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (step == 1 && defenseCancelInfoResult.getData().unpassReason != null) {
                            showUnpassReason();
                        }
                    }
                });

                // Cancel is shown only when the server sets `canCancel` to 1. The period check
                // below can still hide it.
                mContentView.findViewById(R.id.cancel).setVisibility(defenseCancelInfoResult.getData().canCancel == 1? View.VISIBLE : View.GONE);


                try {
                    canOpt = now >= simpleDateFormat.parse(defenseCancelInfoResult.getData().period.defenseReqBegin + " 00:00:00").getTime() && now < simpleDateFormat.parse(defenseCancelInfoResult.getData().period.defenseReqEnd + " 23:59:59").getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {

                // Stage "arranged": both buttons are paired with null and hidden, and `canOpt` is
                // never set. Content rows 9–11 show time, format and location.
                cons = new int[] { R.id.tv_content1, R.id.tv_content2, R.id.tv_content3, R.id.tv_content4, R.id.tv_content5,R.id.tv_content6,R.id.tv_content7,  R.id.confirm,
                        R.id.cancel, R.id.tv_content9, R.id.tv_content10,R.id.tv_content11};
                String[] scores = new String[]{"", "不及格","及格", "良好", "优秀"};
                String dbzt = scores[defenseInfoResult.getData().draftingGrade.grade];
                String sxsj = defenseInfoResult.getData().period.defenseReqBegin+ " - " + defenseInfoResult.getData().period.defenseReqEnd;
                // Only `defenseWay` equal to "SPOT" shows on-site defense; any other value,
                // including null, shows video defense.
                contents = new String[] {defenseInfoResult.getData().finalDraft.title,defenseInfoResult.getData().finalDraft.draft.title, dbzt,sxsj, "答辩已安排",defenseInfoResult.getData().defenseThesis.title,defenseInfoResult.getData().repetitionReport.title, null, null,defenseInfoResult.getData().defenseTime,
                        "SPOT".equals(defenseInfoResult.getData().defenseWay)?"现场答辩":"视频答辩",defenseInfoResult.getData().degfenseLocal};

            }

            // views whose text is null are hidden
            if (cons != null && contents != null) {
                // Both arrays must have the same length; a shorter `contents` would throw here.
                // Iteration order does not affect the result.
                for (int i = cons.length -1; i >= 0; i --) {
                    if (contents[i] == null) {
                        mContentView.findViewById(cons[i]).setVisibility(View.GONE);
                    } else {
                        ((TextView)mContentView.findViewById(cons[i])).setText(contents[i]);
                    }
                }
            }

            // Outside the period, both buttons are hidden regardless of the stage logic above.
            if (!canOpt) {
                mContentView.findViewById(R.id.confirm).setVisibility(View.GONE);
                mContentView.findViewById(R.id.cancel).setVisibility(View.GONE);
            }


            // Leaves the loading state and shows the filled page.
            setContentEmpty(false);
            setContentShown(true);

        } else {
            // A null or failed result shows the empty page with the network-error indicator.
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    /**
     * Created lazily on first use and reused for every later tap.
     */
    MyDialog dbsmDialog;

    public void showdbsm() {
        if (dbsmDialog == null) {
            dbsmDialog = new MyDialog(getActivity(), getActivity().getWindow()) {
                @Override
                public void ClickNeutralButton() {

                }
            };
        }

        MyDialog.DialogBean update = new MyDialog.DialogBean();
        update.title = "答辩说明";
        update.content = "1、拟申请学士学位者必须申请答辩，其他学生自愿参加申请答辩。\n" +
            "2、参加答辩者的毕业论文最终成绩以答辩成绩为准。\n" +
            "3、拟评成绩为优者，如不申请答辩，毕业论文最终成绩降为良。\n" +
            "4、答辩安排确定后，答辩者不得无故缺席，无故缺席者，毕业论文最终成绩在拟评成绩基础上降级。";

        update.neutral = "关闭";
        // Anchored to the activity's root content view.
        dbsmDialog.show(update, getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
    }

    MyDialog unpassReasonDialog;
    private void showUnpassReason() {
        if (unpassReasonDialog == null) {
            unpassReasonDialog = new MyDialog(getActivity(), getActivity().getWindow()) {
                @Override
                public void ClickNeutralButton() {

                }
            };
        }

        MyDialog.DialogBean update = new MyDialog.DialogBean();
        update.title = "答辩审核不通过原因";
        // Reads from the stage-1 record, so it is valid only in stage 1; the tap listener guards
        // this.
        update.content = defenseCancelInfoResult.getData().unpassReason;

        update.neutral = "关闭";
        unpassReasonDialog.show(update, getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful apply clears all caches, moves to stage 1 so the cancel-info record is
        // fetched, and passes OK up to the activity's caller.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            defenseApplyInfoResult = null;
            defenseCancelInfoResult = null;
            defenseInfoResult = null;
            step = 1;
            refresh();
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

}
