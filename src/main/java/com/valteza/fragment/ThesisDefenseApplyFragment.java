/*
 * Lets a student apply for a thesis defense by attaching two files and entering a repetition rate,
 * then submits them through the course service. The thesis info arrives in the arguments built by
 * getBundle, and updateView fills the name and phone fields from it. Each of the two attachment
 * panels, dblw and ckbg, is filled through chooseFile, which opens the system file picker and
 * remembers the panel in chooseFileView. onActivityResult then checks the extension for that
 * panel, and setFile checks the size and fills the panel. The confirm button requires both panels
 * to be filled and a rate of at most 30 before it submits asynchronously.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.api.bean.course.ApplyDefenseResult;
import com.valteza.api.bean.course.ThesisAllInfoResult;
import com.valteza.api.bean.course.ThesisDraftInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.io.File;
import java.util.concurrent.Callable;

public class ThesisDefenseApplyFragment extends ProgressFragment {

    private TitleBar titleBar;
    View mContentView;
    /**
     * The panel that the pending file-picker result belongs to; chooseFile sets it, and
     * onActivityResult and setFile read it.
     */
    View chooseFileView;
    private View rightMenu;
    TextView tv_dblw;
    TextView tv_ckbg;
    View dblw;
    View ckbg;
    TextView tv_cfl;
    private boolean createView = false;

    /**
     * Argument key under which getBundle stores the thesis info and onCreate reads it back.
     */
    public static final String DATA = "data";
    ThesisAllInfoResult thesisAllInfoResult;
    ThesisDraftInfoResult thesisDraftInfoResult;
    private AbstractCourseService courseService;

    public static Bundle getBundle(ThesisAllInfoResult thesisAllInfoResult) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA, thesisAllInfoResult);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thesisAllInfoResult = getArguments() == null ? null : (ThesisAllInfoResult) (getArguments().getSerializable(DATA));
        titleBar = (TitleBar) this.getActivity().getSystemService("titlebar_service");
        courseService = AbstractCourseService.newInstance(getActivity());
        this.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("申请答辩");
        // Inflated without a parent; the view is installed through setContentView in
        // onActivityCreated rather than returned.
        mContentView = inflater.inflate(R.layout.fragment_thesis_defense_apply, null);
        tv_dblw = mContentView.findViewById(R.id.tv_dblw);
        tv_dblw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseFile(dblw);
            }
        });
        dblw = mContentView.findViewById(R.id.dblw);
        dblw.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Closing a panel clears both of its tags and both texts, so the confirm check treats that
        // file as not chosen.
        dblw.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dblw.setVisibility(View.GONE);
                dblw.setTag("");
                dblw.findViewById(R.id.tv_title).setTag("");
                ((TextView) dblw.findViewById(R.id.tv_title)).setText("");
                ((TextView) dblw.findViewById(R.id.tv_msg)).setText("");
            }
        });
        // Both panels start hidden and appear only after setFile accepts a file.
        dblw.setVisibility(View.GONE);


        tv_ckbg = mContentView.findViewById(R.id.tv_ckbg);
        tv_ckbg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseFile(ckbg);
            }
        });
        ckbg = mContentView.findViewById(R.id.ckbg);
        ((ImageView) ckbg.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.pdf80);
        ckbg.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        ckbg.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ckbg.setVisibility(View.GONE);
                ckbg.setTag("");
                ckbg.findViewById(R.id.tv_title).setTag("");
                ((TextView) ckbg.findViewById(R.id.tv_title)).setText("");
                ((TextView) ckbg.findViewById(R.id.tv_msg)).setText("");
            }
        });
        ckbg.setVisibility(View.GONE);



        mContentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A panel counts as filled when its own tag is non-empty. setFile sets that tag,
                // and the close button resets it to an empty string.
                if (dblw.getTag() != null && !"".equals(dblw.getTag().toString())) {
                    if (ckbg.getTag() != null && !"".equals(ckbg.getTag().toString())) {
                        final TextView tv_cfl = mContentView.findViewById(R.id.tv_cfl);
                        // An empty rate is refused before any parsing.
                        if (TextUtils.isEmpty(tv_cfl.getText())) {
                            Toast.makeText(getActivity(), "请填写重复率", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // The rate must parse as a number no greater than 30. For example, 30
                            // passes, 30.5 is refused, and text such as "abc" lands in the catch
                            // below.
                            if (Double.parseDouble(tv_cfl.getText().toString()) > 30) {
                                Toast.makeText(getActivity(), "重复率不能大于30", Toast.LENGTH_LONG).show();
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "重复率填写错误", Toast.LENGTH_LONG).show();
                            return;
                        }



                        AsyncHelper.getInstance().async(new Callable<ApplyDefenseResult>() {
                            @Override
                            public ApplyDefenseResult call() throws Exception {
                                // The paths sent are the tags on the title views, where setFile
                                // stored each full file path; the panel tags only mark that a file
                                // is chosen.
                                final TextView tv_dblw_title = dblw.findViewById(R.id.tv_title);
                                final TextView tv_ckbg_title = ckbg.findViewById(R.id.tv_title);
                                TextView tv_cfl = mContentView.findViewById(R.id.tv_cfl);
                                // The course batch name comes from the thesis info passed in the
                                // arguments.
                                return courseService.applyDefense(thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName(), tv_dblw_title.getTag().toString(), tv_ckbg_title.getTag().toString(), tv_cfl.getText().toString());
                            }
                        }, new AsyncHelper.UIRunnable<ApplyDefenseResult>() {
                            // Created together with the callback object, so the dialog already
                            // exists when onPreExecute shows it.
                            ProgressDialog progressDialog = HelpTools.getProgressDialog(ThesisDefenseApplyFragment.this.getActivity(), false);

                            @Override
                            public void onPreExecute() {
                                progressDialog.show();
                            }

                            @Override
                            public void run(ApplyDefenseResult t) {
                                // The dialog is dismissed before the isAdded check, so it closes
                                // even after the screen has been left.
                                progressDialog.dismiss();
                                // After the user has left the screen there is nothing left to show.
                                if (!isAdded())
                                    return;
                                // A null result is reported as a network failure and a nonzero
                                // resultCode as a server error. Only success sets RESULT_OK and
                                // closes the activity.
                                if (t == null)
                                    Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
                                else if (t.resultCode == 0) {
                                    Toast.makeText(getActivity(), "申请成功", Toast.LENGTH_LONG).show();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else
                                    Toast.makeText(getActivity(), R.string.serverErr, Toast.LENGTH_LONG).show();

                            }
                        });


                    } else {
                        Toast.makeText(getActivity(), "请添加查看报告", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请添加答辩论文", Toast.LENGTH_LONG).show();
                }
            }
        });
        mContentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling closes the activity without setting a result.
                getActivity().finish();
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
        setContentView(mContentView);
        createView = true;
        // The view is filled at once, because the fields it shows come from the arguments and not
        // from the request started in onCreate.
        updateView();
    }

    private boolean hasData() {
        return thesisDraftInfoResult != null && thesisDraftInfoResult.resultCode == 0;
    }

    private void updateView() {
        // Each text fills the view at the same index: the student name goes to tv_content1 and the
        // phone to tv_content2. A null text hides its view instead.
        int[] ids = new int[]{R.id.tv_content1, R.id.tv_content2};
        String[] texts = new String[]{thesisAllInfoResult.getData().getStudentName(), thesisAllInfoResult.getData().getPhone()};
        for (int i = ids.length - 1; i >= 0; i--) {
            if (texts[i] == null)
                mContentView.findViewById(ids[i]).setVisibility(View.GONE);
            else
                ((TextView) mContentView.findViewById(ids[i])).setText(texts[i]);
        }
        setContentEmpty(false);
        setContentShown(true);
    }

    public void chooseFile(View view) {
        chooseFileView = view;
        // The picker accepts any type of openable content; the type is checked after the pick, in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // onActivityResult matches this request code, 1001.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // A file URI gives its path directly; other schemes are resolved to a path through
            // HelpTools.
            Uri uri = data.getData();
            String filePath = null;
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                filePath = uri.getPath();
            } else {
                filePath = HelpTools.getFilePathByUri(getActivity(), uri);
            }
            // The path must point to an existing file, because setFile reads its name and length.
            File file = new File(filePath);
            if (file.exists()) {
                // The name is lowercased only for this check, so "Thesis.PDF" passes as a PDF.
                String fj_name = file.getName().toLowerCase();
                if (chooseFileView == ckbg) {
                    if (fj_name.endsWith(".pdf")) {
                        setFile(file);
                    } else {

                        Toast.makeText(getActivity(), "请选pdf文档", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The thesis panel accepts .doc, .docx, .zip and .rar files.
                    if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx") || fj_name.endsWith(".zip") || fj_name.endsWith(".rar")) {
                        setFile(file);
                    } else {

                        Toast.makeText(getActivity(), "请选word文档(doc、docx),或者压缩文档(zip、rar)", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), "找不到文件路径", Toast.LENGTH_LONG).show();
            }
        }
    }

    void setFile(File file) {
        // The limit is 30 MiB (1024 * 1024 * 30 = 31,457,280 bytes). A larger file is refused and
        // the panel is left unchanged.
        if (file.length() > (1024 * 1024 * 30)) {
            Toast.makeText(getActivity(), "文件必须小于30M", Toast.LENGTH_LONG).show();
        } else {
            chooseFileView.setVisibility(View.VISIBLE);
            // This fixed tag only marks the panel as filled for the confirm check; the real path
            // goes on the title view below.
            chooseFileView.setTag("filePath");
            String fj_name = file.getName();
            // The icon is chosen from the name in its original case. A PDF matches neither branch
            // and keeps the icon set in onCreateView.
            if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx")) {
                ((ImageView) chooseFileView.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
            } else if (fj_name.endsWith(".zip") || fj_name.endsWith(".rar")) {
                ((ImageView) chooseFileView.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
            }
            chooseFileView.findViewById(R.id.tv_title).setTag(file.getPath());
            ((TextView) chooseFileView.findViewById(R.id.tv_title)).setText(file.getName());
            ((TextView) chooseFileView.findViewById(R.id.tv_msg)).setText(android.text.format.Formatter.formatFileSize(getActivity(), file.length()));
        }
    }
}
