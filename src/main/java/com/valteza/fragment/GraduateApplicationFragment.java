/*
 * Shows a student's learning-progress list and their graduation application status, and lets them
 * submit a graduation application. refresh loads the progress result in the background, stores it
 * in learnProcessResult and calls updateView, which picks one of two list footers or a full
 * empty-state view from the server's status string. The footer button's tag holds that status, so
 * onClick can tell whether to open the confirmation dialog built in onCreate. The dialog's
 * positive button submits the application for the loaded graduation batch and calls refresh again
 * on success. The createView flag, shared by the lifecycle methods, keeps updateView from touching
 * views that do not exist.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.adapter.LearnProcessAdapter;
import com.valteza.api.bean.course.CommentResult;
import com.valteza.api.bean.user.LearnProcessResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.HelpTools;
import com.valteza.tools.MyDialog;
import com.valteza.tools.Toasts;
import com.valteza.xmuedu.R;

import java.util.List;
import java.util.concurrent.Callable;

public class GraduateApplicationFragment extends ProgressFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Tag values on an item's content layout: ON means expanded and OFF means collapsed; setIsShow
     * flips between them.
     */
    private final String ON = "ON";
    private final String OFF = "OFF";
    private ListView listView;
    private PullToRefreshListView pullToRefreshListView;
    private LearnProcessAdapter myAdapter;
    /**
     * True only between onActivityCreated and onDestroyView; updateView draws nothing while it is
     * false.
     */
    private boolean createView = false;
    private View bottomView1, bottomView2;
    private AbstractUserService userService;
    /**
     * Latest result from getLearnProcessResult, replaced on each refresh; onClick and the dialog
     * read its graduationBatch, and updateView reads its status and diplomaNo.
     */
    private LearnProcessResult learnProcessResult;
    private Button btn;
    private MyDialog myDialog;
    private TextView tv_title;
    private TextView tv_no;
    private TextView tv_state;
    private LinearLayout llyt_no;
    /**
     * Status strings from the server's result; getStateCode groups them and getState gives each
     * its on-screen text.
     */
    public final String NO_NEED_APPLY = "NO_NEED_APPLY";
    public final String GRAD_COND_NO_SET = "GRAD_COND_NO_SET";
    public final String STATUS_NO_ACTIVE = "STATUS_NO_ACTIVE";
    public final String NO_IN_APPLY_PERIOD = "NO_IN_APPLY_PERIOD";
    public final String NO_UP_TO = "NO_UP_TO";
    public final String UP_TO = "UP_TO";
    public final String NO_PRECHECK = "NO_PRECHECK";
    public final String PRECHECK_PASS = "PRECHECK_PASS";
    public final String PRECHECK_NO_PASS = "PRECHECK_NO_PASS";
    public final String FINAL_CHECK_PASS = "FINAL_CHECK_PASS";
    public final String FINAL_CHECK_NO_PASS = "FINAL_CHECK_NO_PASS";
    public final String GOT_DIPLOMA = "GOT_DIPLOMA";
    public final String GRADUATED = "GRADUATED";
    /**
     * Layout choices for updateView: an empty-state page, a footer with an action button, or a
     * footer with read-only status text.
     */
    public final int CODE_DATA_NULL = 0x01;
    public final int CODE_HAS_BUTTON = 0x02;
    public final int CODE_NO_BUTTON = 0x03;

    /**
     * Maps a status to a layout code. States that still allow an action get the button footer,
     * states after submission get the status footer, and states where applying is impossible get
     * the empty page. A null or unknown status returns -1, which updateView treats like
     * CODE_DATA_NULL.
     */
    private int getStateCode(String state) {
        if (NO_NEED_APPLY.equals(state)) {
            return CODE_HAS_BUTTON;
        } else if (GRAD_COND_NO_SET.equals(state)) {
            return CODE_DATA_NULL;
        } else if (STATUS_NO_ACTIVE.equals(state)) {
            return CODE_DATA_NULL;
        } else if (NO_IN_APPLY_PERIOD.equals(state)) {
            return CODE_DATA_NULL;
        } else if (NO_UP_TO.equals(state)) {
            return CODE_HAS_BUTTON;
        } else if (UP_TO.equals(state)) {
            return CODE_HAS_BUTTON;
        } else if (NO_PRECHECK.equals(state)) {
            return CODE_NO_BUTTON;
        } else if (PRECHECK_PASS.equals(state)) {
            return CODE_NO_BUTTON;
        } else if (PRECHECK_NO_PASS.equals(state)) {
            return CODE_NO_BUTTON;
        } else if (FINAL_CHECK_PASS.equals(state)) {
            return CODE_NO_BUTTON;
        } else if (FINAL_CHECK_NO_PASS.equals(state)) {
            return CODE_NO_BUTTON;
        } else if (GRADUATED.equals(state)) {
            return CODE_NO_BUTTON;
        } else if (GOT_DIPLOMA.equals(state)) {
            return CODE_NO_BUTTON;
        } else {
            return -1;
        }
    }

    /**
     * Text for a status, used on the button, in the status footer, in toasts and on the empty
     * page. A null or unknown status falls through to a generic fallback message. GRADUATED and
     * GOT_DIPLOMA share the same text.
     */
    public String getState(String state) {
        if (NO_NEED_APPLY.equals(state)) {
            return "高起专 学生无需申请毕业";
        } else if (GRAD_COND_NO_SET.equals(state)) {
            return "毕业条件未设置";
        } else if (STATUS_NO_ACTIVE.equals(state)) {
            return "学生不在籍，不能申请毕业";
        } else if (NO_IN_APPLY_PERIOD.equals(state)) {
            return "当前不在毕业申请时间内";
        } else if (NO_UP_TO.equals(state)) {
            return "未达毕业标准";
        } else if (UP_TO.equals(state)) {
            return "申请毕业";
        } else if (NO_PRECHECK.equals(state)) {
            return "已申请未初审";
        } else if (PRECHECK_PASS.equals(state)) {
            return "毕业初审通过";
        } else if (PRECHECK_NO_PASS.equals(state)) {
            return "毕业申初审不通过";
        } else if (FINAL_CHECK_PASS.equals(state)) {
            return "毕业终审通过";
        } else if (FINAL_CHECK_NO_PASS.equals(state)) {
            return "毕业终审不通过";
        } else if (GRADUATED.equals(state)) {
            return "已毕业";
        } else if (GOT_DIPLOMA.equals(state)) {
            return "已毕业";
        } else {
            return "暂无消息";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service, adapter and dialog are built before refresh runs, because refresh's
        // background call and updateView both use them.
        userService = AbstractUserService.newInstance(getActivity());
        myAdapter = new LearnProcessAdapter(getActivity());
        myDialog = new MyDialog(getActivity(), getActivity().getWindow()) {
            @Override
            public void ClickPositiveButton() {
                // Submits the application in the background for the graduation batch in
                // learnProcessResult; onClick opens this dialog only when that result is loaded
                // and its batch is above 0.
                AsyncHelper.getInstance().async(new Callable<CommentResult>() {
                    @Override
                    public CommentResult call() throws Exception {
                        return userService.GraduateApplicationResult(learnProcessResult.graduationBatch);
                    }
                }, new AsyncHelper.UIRunnable<CommentResult>() {
                    // Not cancelable, so the user cannot dismiss it while the submission runs; run
                    // dismisses it first thing.
                    ProgressDialog progressDialog = new ProgressDialog(GraduateApplicationFragment.this.getActivity()) {
                        @Override
                        public void show() {
                            setCancelable(false);
                            setMessage(GraduateApplicationFragment.this.getString(R.string.application_summbit));
                            super.show();
                        }
                    };

                    @Override
                    public void onPreExecute() {
                        progressDialog.show();
                    }

                    @Override
                    public void run(CommentResult t) {
                        progressDialog.dismiss();
                        // A null result closes the progress dialog and shows no message.
                        if (t != null) {
                            if (t.resultCode == 0) {
                                Toasts.showShort(GraduateApplicationFragment.this.getActivity(), "毕业申请成功，待审核");
                                // Reloads the status so the footer switches from the apply button
                                // to the read-only status text.
                                GraduateApplicationFragment.this.refresh();
                            } else {
                                Toasts.showShort(GraduateApplicationFragment.this.getActivity(), t.getError());
                            }
                        }
                    }
                });
            }
        };
        // The load can finish before the view exists. In that case updateView returns early and
        // learnProcessResult is drawn in onActivityCreated.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only inflated and wired here. The list is attached in onActivityCreated with
        // setContentView, because ProgressFragment's own layout is returned below. Both footers
        // are inflated once and reused on every updateView.
        pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_learnprocesss, container, false);
        bottomView1 = inflater.inflate(R.layout.learnprocess_bottom_view, null);
        btn = bottomView1.findViewById(R.id.btn_learn_process);
        btn.setOnClickListener(this);
        bottomView2 = inflater.inflate(R.layout.applictation_state_bottom, null);
        tv_title = bottomView2.findViewById(R.id.tv_application_title);
        tv_title.setText(getString(R.string.graduate_application_situation));
        ((TextView) bottomView2.findViewById(R.id.tv_certificate_number2)).setText(getString(R.string.certificate_number));
        tv_no = bottomView2.findViewById(R.id.tv_certificate_number);
        tv_state = bottomView2.findViewById(R.id.tv_audit_status);
        llyt_no = bottomView2.findViewById(R.id.llyt_certificate_number);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setSelector(android.R.color.transparent);
        listView.setFooterDividersEnabled(true);
        listView.setOnItemClickListener(this);
        // Pulling is turned off, so refresh runs only from onCreate or after a successful
        // submission.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(myAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(pullToRefreshListView);
        // Set after the list is attached. A result that arrived earlier is drawn now, because
        // updateView skipped it while this was false.
        createView = true;
        if (learnProcessResult != null)
            updateView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LinearLayout llyt_content = view.findViewById(R.id.llyt_graduate_application_content);
        ImageView iv = view.findViewById(R.id.iv_graduate_up);
        // Expands or collapses the tapped row's detail section, provided the row layout has both
        // views.
        setIsShow(llyt_content, iv);
    }

    private void setIsShow(LinearLayout llyt, ImageView iv) {
        if (llyt == null || iv == null)
            return;
        String tag = (String) llyt.getTag();
        // A tag that is neither ON nor OFF, including null, leaves the row unchanged.
        if (ON.equals(tag)) {
            llyt.setTag(OFF);
            iv.setImageResource(R.drawable.graduate_application_item_down);
            llyt.setVisibility(View.GONE);
        } else if (OFF.equals(tag)) {
            llyt.setTag(ON);
            llyt.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.graduate_application_item_up);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_learn_process:
                String tag = (String) v.getTag();
                // Only UP_TO with a positive batch opens the confirm dialog. Any other status,
                // such as NO_UP_TO, just shows its text from getState as a toast, so the button
                // also explains why the user cannot apply.
                if (UP_TO.equals(tag) && learnProcessResult != null && learnProcessResult.graduationBatch > 0) {
                    MyDialog.DialogBean dialogBean = new MyDialog.DialogBean();
                    dialogBean.title = "申请提示";
                    dialogBean.content = "确定要申请毕业吗？";
                    dialogBean.positive = "确定";
                    dialogBean.negative = "取消";
                    myDialog.show(dialogBean, getView());
                } else {
                    Toasts.showShort(getActivity(), getState(tag));
                }
                break;
        }
    }

    private void updateView() {
        if (!createView) {
            return;
        }
        if (hasData()) {
            // Both footers are removed before one is added, so repeated refreshes never stack
            // duplicate footers. Removing a footer that is not attached has no effect.
            listView.removeFooterView(bottomView1);
            listView.removeFooterView(bottomView2);
            List<LearnProcessResult.LearnProcess> data = learnProcessResult.getData();
            String status = learnProcessResult.status;
            // Example: status UP_TO gives CODE_HAS_BUTTON, so the button footer shows
            // getState("UP_TO") with the tag "UP_TO", which onClick accepts. Status NO_PRECHECK
            // gives CODE_NO_BUTTON and the status footer without a certificate row.
            switch (getStateCode(status)) {
                case CODE_HAS_BUTTON:
                    setData(data);
                    btn.setText(getState(status));
                    // The tag carries the status to onClick, which decides from it alone whether
                    // to open the dialog.
                    btn.setTag(status);
                    listView.addFooterView(bottomView1);
                    break;
                case CODE_NO_BUTTON:
                    setData(data);
                    tv_state.setText(getState(status));
                    if (GOT_DIPLOMA.equals(status) || GRADUATED.equals(status)) {
                        llyt_no.setVisibility(View.VISIBLE);
                        // A null or empty diplomaNo shows a placeholder text, so the number row is
                        // never blank once it is visible.
                        if (learnProcessResult.diplomaNo == null || "".equals(learnProcessResult.diplomaNo)) {
                            tv_no.setText("处理中");
                        } else {
                            tv_no.setText(learnProcessResult.diplomaNo);
                        }
                    } else {
                        llyt_no.setVisibility(View.GONE);
                    }
                    listView.addFooterView(bottomView2);
                    break;
                case CODE_DATA_NULL:
                // -1 from an unknown status also lands here. The whole content is replaced by a
                // message page built from the status text.
                default:
                    final int imageIconId = R.drawable.application_data_null;
                    View nullView = HelpTools.getContentIsNullView(getActivity(), getState(status), imageIconId);
                    setContentView(nullView);
                    break;
            }
            setContentEmpty(false);
            setContentShown(true);
        } else {
            // Covers both a null result (the load returned nothing) and a non-zero resultCode;
            // both show the network-error state.
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    public void setData(List<LearnProcessResult.LearnProcess> data) {
        // The adapter is updated only for a successful result with at least one process entry.
        // Otherwise it keeps whatever it showed before. The adapter reads the whole result object,
        // not the passed list.
        if (learnProcessResult.resultCode == 0 && data != null && data.size() > 0) {
            myAdapter.setLearnProcessResult(learnProcessResult);
            myAdapter.notifyDataSetChanged();
        }
    }

    private boolean hasData() {
        // A result counts as usable only when it exists and its resultCode is 0.
        return learnProcessResult != null && learnProcessResult.resultCode == 0;
    }

    @Override
    public void refresh() {
        // Shows the loading state only when the view exists and nothing usable is loaded yet. When
        // data is already shown, it stays visible while the reload runs.
        if (createView) {
            if (!hasData()) {
                setContentEmpty(true);
                setContentShown(false);
            }
        }
        AsyncHelper.getInstance().async(new Callable<LearnProcessResult>() {
            @Override
            public LearnProcessResult call() throws Exception {
                return userService.getLearnProcessResult();
            }
        }, new AsyncHelper.UIRunnable<LearnProcessResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(LearnProcessResult t) {
                // The result is stored even when the view is gone, so onActivityCreated can draw
                // it later.
                learnProcessResult = t;
                updateView();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, async results still update learnProcessResult, but updateView no longer
        // touches the destroyed views; onActivityCreated draws the result on the rebuilt view.
        createView = false;
    }
}
