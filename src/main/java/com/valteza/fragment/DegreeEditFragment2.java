/*
 * Collects a personal summary for a degree application and submits it together with the fields of
 * a DegreeAppEditBean that arrives in the host activity's intent. The typed view is built in
 * onCreateView but only handed to ProgressFragment in onActivityCreated. On submit, onClick checks
 * the input, runs the request on a background thread through AsyncHelper, and shows a
 * non-cancelable progress dialog meanwhile. A resultCode of 0 opens a confirmation dialog that
 * returns to MainActivity, and any other outcome is reported with a toast.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valteza.MainActivity;
import com.valteza.api.bean.course.CommentResult;
import com.valteza.api.bean.user.DegreeAppEditBean;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.MyDialog;
import com.valteza.tools.Toasts;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class DegreeEditFragment2 extends ProgressFragment implements View.OnClickListener {
    private View contentView;
    private AbstractUserService userService;
    private DegreeAppEditBean degreeAppEditBean;
    private MyDialog myDialog;

    public DegreeEditFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = AbstractUserService.newInstance(getActivity());
        // The bean is read once here; if the intent lacks it, the field stays null and every later
        // submit click returns without doing anything.
        degreeAppEditBean = (DegreeAppEditBean) getActivity().getIntent().getSerializableExtra("DegreeAppEditBean");
        // The positive button goes back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an
        // existing MainActivity instance on the back stack comes to the front and the activities
        // above it, including this form, are finished.
        myDialog= new MyDialog(getActivity(),getActivity().getWindow()){
            @Override
            public void ClickPositiveButton() {
                Intent intent =new Intent(getActivity(),MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_degreeapp_edit2, container, false);
        contentView.findViewById(R.id.btn_submit).setOnClickListener(this);
        ((EditText) contentView.findViewById(R.id.et_resume_of_personal)).setHint(Html.fromHtml("<font color='#CCCCCC'>"+getActivity().getString(R.string.enter_resume_of_personal)+"</font>"));
        // The inflated layout is not returned here: ProgressFragment builds its own container, and
        // contentView is attached to it later with setContentView in onActivityCreated.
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
        setContentShown(true);
        setContentEmpty(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            if (degreeAppEditBean == null) {
                return;
            }
            // Declared final so the background Callable below can capture the text as it was at
            // click time.
            final String summary=((EditText)contentView.findViewById(R.id.et_resume_of_personal)).getText().toString();
            // Empty text stops the submission with a short toast, and no request is sent.
            if(summary==null||"".equals(summary)){
                Toasts.showShort(getActivity(),"需要填写的内容不能为空");
                return;
            }
            AsyncHelper.getInstance().async(new Callable<CommentResult>() {
                @Override
                public CommentResult call() throws Exception {
                    return userService.DegreeApplication(degreeAppEditBean.getCertificateDate, degreeAppEditBean.englishLevel, degreeAppEditBean.result, degreeAppEditBean.isCrime, degreeAppEditBean.isCheat, summary);
                }
            }, new AsyncHelper.UIRunnable<CommentResult>() {
                // Created when the UIRunnable is constructed on the UI thread, so the dialog is
                // bound to the activity current at click time; the overridden show applies the
                // non-cancelable flag and message just before each display.
                ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
                    @Override
                    public void show() {
                        setCancelable(false);
                        setMessage(getString(R.string.application_summbit));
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
                    if (t != null) {
                        if (t.resultCode == 0) {
                            // The request can finish after the fragment has been detached, so the
                            // success dialog is shown only while it is still added and getView()
                            // can act as its anchor.
                            if (isAdded()) {
                                MyDialog.DialogBean dialogBean = new MyDialog.DialogBean();
                                dialogBean.title = "成功提示";
                                dialogBean.content = "学位申请成功，待审核";
                                dialogBean.positive = "确定";
                                myDialog.show(dialogBean, getView(), false);
                            }
                        } else {
                            // A non-zero resultCode shows the server's info text, and falls back
                            // to a fixed label when info is null or empty.
                            String content;
                            if (t.info != null && !"".equals(t.info)) {
                                content = t.info;
                            } else {
                                content = "未知";
                            }
                            Toasts.showLong(getActivity(), content);
                        }
                    } else {
                        Toasts.showShort(getActivity(), "申请失败");
                    }
                }
            });
        }
    }
}
