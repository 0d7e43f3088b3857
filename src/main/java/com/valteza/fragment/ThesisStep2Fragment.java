/*
 * Drives the second step of a thesis workflow. It shows the thesis title, an outline attachment, a
 * draft summary and a draft attachment, plus the reviewer's remark once one exists, and lets the
 * student edit and submit them. The parent ThesisEditFragment supplies several things: the loaded
 * draft info (entry 1 of its data list), the time-window check, the open and download helpers, the
 * activity-result proxy and the submit confirmation. onViewCreated binds and wires the widgets,
 * then onActivityCreated fills them through updateView. Each attachment container's tag records
 * where its file lives: "id" for a server copy, "filePath" for a locally picked file, or an empty
 * string once removed. submit and _submit read these tags to decide what to send.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.api.bean.course.CommitDraftResult;
import com.valteza.api.bean.course.ThesisDraftInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Every field below is a view bound in onViewCreated, so none may be touched before that call.
 */
public class ThesisStep2Fragment extends Fragment {

    // 左侧的标题
    TextView left_title;

    // 左侧的信息
    TextView left_msg;

    // 右侧的标题
    TextView right_title;

    // 右侧信息
    TextView right_msg;

    // 论文题目输入框
    EditText tv_lwtm;

    // 论文题目 文字限制
    TextView tv_wzxz;

    // 论文提纲 标题
    TextView tv_lwtg;

    // 论文提纲 附件
    View tgfj;

    // 初稿 内容
    EditText tv_cgnr;

    // 初稿 文字限制
    TextView tv_cg_wzxz;

    // 初稿 标题
    TextView tv_cgfj;

    // 初稿 附件
    View cgfj;

    // 批语模板
    View plmb;

    // 批语内容
    TextView tv_pynr;

    // 批语附件
    View pyfj;

    /**
     * Submit button. Its visibility also acts as the edit switch: the outline and draft header
     * clicks only open the file picker while it is VISIBLE, and updateView hides it outside the
     * time window or after review.
     */
    View confirm;

    /**
     * Course API used by _submit. It is created in onCreate so it exists before any view can
     * trigger a submit.
     */
    private AbstractCourseService courseService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseService = AbstractCourseService.newInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it is not attached here; the fragment manager
        // adds the returned view itself.
        return inflater.inflate(R.layout.fragment_thesis_step2, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        left_title = view.findViewById(R.id.left_title);
        left_msg = view.findViewById(R.id.left_msg);
        right_title = view.findViewById(R.id.right_title);
        right_msg = view.findViewById(R.id.right_msg);

        tv_lwtm = view.findViewById(R.id.tv_lwtm);
        tv_wzxz = view.findViewById(R.id.tv_wzxz);
        // Caps the title at 35 characters and keeps the counter in sync. Pasting 40 characters
        // shows the toast, trims the text to 35 and leaves the counter at "35/35".
        tv_lwtm.addTextChangedListener(new TextWatcher() {
            int limitSize = 35;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.length() > limitSize) {
                        Toast.makeText(getActivity(), "不能超过" + limitSize + "字", Toast.LENGTH_SHORT).show();
                        // setText fires afterTextChanged again, but the new text is exactly
                        // limitSize long, so the second pass skips this branch and cannot loop.
                        // setSelection(limitSize) is valid because the text now has that length.
                        tv_lwtm.setText(s.toString().substring(0, limitSize));
                        tv_lwtm.setSelection(limitSize);
                    }
                    if (tv_wzxz != null) {
                        // Clamped to limitSize so the counter never shows a value above the limit,
                        // even when s still reports the longer length.
                        int len = s.length() > limitSize ? limitSize : s.length();
                        tv_wzxz.setText(len + "/" + limitSize);
                    }
                }
            }
        });

        tv_lwtg = view.findViewById(R.id.tv_lwtg);


        // Tapping the outline header picks a new outline file, but only while the form is
        // editable.
        view.findViewById(R.id.tv_lwtg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirm.getVisibility() == View.VISIBLE)
                    chooseFile(tgfj);
            }
        });

        tgfj = view.findViewById(R.id.tgfj);
        // With tag "filePath" the title's tag holds a local path, which the parent opens directly.
        // Otherwise the outline is downloaded from the server using entry 1 of the parent's draft
        // info. Both paths expect the container tag to have been set by updateView or the picker.
        tgfj.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = tgfj.findViewById(R.id.tv_title);
                if ("filePath".equals(tgfj.getTag().toString())) {
                    ((ThesisEditFragment) getParentFragment()).openAttachment(tv.getTag().toString());
                } else {
                    ThesisDraftInfoResult result = ((ThesisEditFragment) getParentFragment()).getThesisDraftInfoResult();
                    com.valteza.api.bean.course.ThesisDraftInfoResult.Data data = result.getData().get(1);
                    ((ThesisEditFragment) getParentFragment()).downloadAttachment(data.getOutline().getPath(), data.getOutline().getName(), data.getOutline().getId());
                }
            }
        });
        // Removing the outline sets both tags to "". submit treats an empty container tag as "no
        // outline attached".
        tgfj.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tgfj.setVisibility(View.GONE);
                tgfj.setTag("");
                tgfj.findViewById(R.id.tv_title).setTag("");
                ((TextView) tgfj.findViewById(R.id.tv_title)).setText("");
                ((TextView) tgfj.findViewById(R.id.tv_msg)).setText("");
            }
        });

        // Draft summary input. It uses the same watcher pattern as the title, with a limit of 400
        // characters.
        tv_cgnr = view.findViewById(R.id.tv_cgnr);
        tv_cg_wzxz = view.findViewById(R.id.tv_cg_wzxz);
        tv_cgnr.addTextChangedListener(new TextWatcher() {
            int limitSize = 400;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.length() > limitSize) {
                        Toast.makeText(getActivity(), "不能超过" + limitSize + "字", Toast.LENGTH_SHORT).show();
                        // Same re-entry rule as the title: the trimmed text is exactly 400
                        // characters long, so the second callback does not trim again.
                        tv_cgnr.setText(s.toString().substring(0, limitSize));
                        tv_cgnr.setSelection(limitSize);
                    }
                    if (tv_cg_wzxz != null) {
                        int len = s.length() > limitSize ? limitSize : s.length();
                        tv_cg_wzxz.setText(len + "/" + limitSize);
                    }
                }
            }
        });
        tv_cgfj = view.findViewById(R.id.tv_cgfj);
        // Tapping the draft header picks a new draft file, guarded by the same editable check.
        view.findViewById(R.id.tv_cgfj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirm.getVisibility() == View.VISIBLE)
                    chooseFile(cgfj);
            }
        });

        cgfj = view.findViewById(R.id.cgfj);
        // Here the whole draft container takes the click, not just its title. It uses the same
        // local-path-or-server-download choice as the outline.
        cgfj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = cgfj.findViewById(R.id.tv_title);
                if ("filePath".equals(cgfj.getTag().toString())) {
                    ((ThesisEditFragment) getParentFragment()).openAttachment(tv.getTag().toString());
                } else {
                    ThesisDraftInfoResult result = ((ThesisEditFragment) getParentFragment()).getThesisDraftInfoResult();
                    com.valteza.api.bean.course.ThesisDraftInfoResult.Data data = result.getData().get(1);
                    ((ThesisEditFragment) getParentFragment()).downloadAttachment(data.getDraft().getPath(), data.getDraft().getName(), data.getDraft().getId());
                }
            }
        });
        // Removing the draft clears its tags, so submit will ask for a draft again.
        cgfj.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cgfj.setVisibility(View.GONE);
                cgfj.setTag("");
                cgfj.findViewById(R.id.tv_title).setTag("");
                ((TextView) cgfj.findViewById(R.id.tv_title)).setText("");
                ((TextView) cgfj.findViewById(R.id.tv_msg)).setText("");
            }
        });

        plmb = view.findViewById(R.id.plmb);
        tv_pynr = view.findViewById(R.id.tv_pynr);

        pyfj = view.findViewById(R.id.pyfj);
        // The remark attachment only ever comes from the server, so the click always downloads it
        // and never opens a local path.
        pyfj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThesisDraftInfoResult result = ((ThesisEditFragment) getParentFragment()).getThesisDraftInfoResult();
                com.valteza.api.bean.course.ThesisDraftInfoResult.Data data = result.getData().get(1);
                ((ThesisEditFragment) getParentFragment()).downloadAttachment(data.getRemarkDraft().getPath(), data.getRemarkDraft().getName(), data.getRemarkDraft().getId());
            }
        });

        confirm = view.findViewById(R.id.confirm);

        // The button only starts validation. Nothing is sent until the parent's confirmation calls
        // _submit.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filled here rather than in onViewCreated, relying on the parent having its draft info by
        // this point. If the result is absent or failed, updateView leaves the layout defaults.
        updateView();
    }

    /**
     * Picks one of three states from entry 1 of the draft info. An empty submitted time means not
     * submitted, an empty marked time means submitted but not reviewed, and anything else means
     * reviewed. Each state sets the status text, fills the fields and decides which sections are
     * visible.
     */
    private void updateView() {
        ThesisDraftInfoResult result = ((ThesisEditFragment) getParentFragment()).getThesisDraftInfoResult();
        if (result == null || result.resultCode != 0) return;
        com.valteza.api.bean.course.ThesisDraftInfoResult.Data data = result.getData().get(1);

        // Outside the step's time window, the title and summary are locked, the attachment remove
        // buttons disappear and the submit button is hidden, whatever the state. The branches
        // below only hide or lock more, never re-enable.
        if (!((ThesisEditFragment) getParentFragment()).isWithinTime(1)) {
            tv_lwtm.setEnabled(false);
            tgfj.findViewById(R.id.iv_close).setVisibility(View.GONE);
            tv_cgnr.setEnabled(false);
            cgfj.findViewById(R.id.iv_close).setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
        }

        // Not submitted yet: the right side shows the allowed submission window. The draft
        // container stays hidden and untagged, so submit asks for a draft until one is picked.
        if (TextUtils.isEmpty(data.getSubmited())) {
            left_msg.setText("未提交");
            right_title.setText("完成时间:");
            right_msg.setText(data.getSubmitStartTime() + " 至 " + data.getSubmitEndTime());


            tv_lwtm.setText(data.getTitle());
            if (data.getOutline() != null) {
                tgfj.setTag("id");
                String fj_name = data.getOutline().getName();
                // endsWith is case-sensitive, so a name such as "A.DOC" matches neither test and
                // keeps the layout's default icon.
                if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx"))
                    ((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
                else if (fj_name.endsWith(".zip") || fj_name.endsWith(".rar"))
                    ((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
                // The server id goes into the title's tag, where _submit parses it back into an
                // int when the file is not replaced.
                tgfj.findViewById(R.id.tv_title).setTag(data.getOutline().getId());
                ((TextView) tgfj.findViewById(R.id.tv_title)).setText(data.getOutline().getName());
                ((TextView) tgfj.findViewById(R.id.tv_msg)).setText("");
            } else
                tgfj.setVisibility(View.GONE);
            cgfj.setVisibility(View.GONE);
            plmb.setVisibility(View.GONE);

        } else if (TextUtils.isEmpty(data.getMarked())) {
            left_msg.setText("未评阅");
            right_title.setText("提交时间:");
            right_msg.setText(data.getSubmited());

            tv_lwtm.setText(data.getTitle());
            if (data.getOutline() != null) {
                tgfj.setTag("id");
                String fj_name = data.getOutline().getName();
                if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx"))
                    ((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
                else if (fj_name.endsWith(".zip") || fj_name.endsWith(".rar"))
                    ((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
                tgfj.findViewById(R.id.tv_title).setTag(data.getOutline().getId());
                ((TextView) tgfj.findViewById(R.id.tv_title)).setText(data.getOutline().getName());
                ((TextView) tgfj.findViewById(R.id.tv_msg)).setText("");
            } else
                tgfj.setVisibility(View.GONE);

            tv_cgnr.setText(data.getSummary());
            cgfj.setTag("id");
            // This branch expects a draft record to exist, since getDraft is dereferenced without
            // a null check.
            String fj_name = data.getDraft().getName();
            if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx"))
                ((ImageView) cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
            else if (fj_name.endsWith(".zip") || fj_name.endsWith(".rar"))
                ((ImageView) cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
            cgfj.findViewById(R.id.tv_title).setTag(data.getDraft().getId());
            ((TextView) cgfj.findViewById(R.id.tv_title)).setText(data.getDraft().getName());
            ((TextView) cgfj.findViewById(R.id.tv_msg)).setText("");

            plmb.setVisibility(View.GONE);

        } else {
            left_msg.setText("已评阅");
            right_title.setText("提交时间:");
            right_msg.setText(data.getSubmited());

            tv_lwtm.setText(data.getTitle());
            tv_lwtm.setEnabled(false);
            tv_wzxz.setVisibility(View.INVISIBLE);
            // Clearing the header icons removes the visual "add file" cue. The header clicks still
            // do nothing, because confirm is hidden at the end of this branch.
            tv_lwtg.setCompoundDrawables(null, null, null, null);
            tv_cg_wzxz.setVisibility(View.INVISIBLE);
            tv_cgfj.setCompoundDrawables(null, null, null, null);

            tgfj.setTag("id");
            String fj_name = data.getOutline().getName();
            if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx"))
                ((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
            else if (fj_name.endsWith(".zip") || fj_name.endsWith(".rar"))
                ((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
            tgfj.findViewById(R.id.tv_title).setTag(data.getOutline().getId());
            ((TextView) tgfj.findViewById(R.id.tv_title)).setText(data.getOutline().getName());
            ((TextView) tgfj.findViewById(R.id.tv_msg)).setText("");
            tgfj.findViewById(R.id.iv_close).setVisibility(View.GONE);

            tv_cgnr.setText(data.getSummary());
            tv_cgnr.setEnabled(false);
            cgfj.setTag("id");
            fj_name = data.getDraft().getName();
            if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx"))
                ((ImageView) cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
            else if (fj_name.endsWith(".zip") || fj_name.endsWith(".rar"))
                ((ImageView) cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
            cgfj.findViewById(R.id.tv_title).setTag(data.getDraft().getId());
            ((TextView) cgfj.findViewById(R.id.tv_title)).setText(data.getDraft().getName());
            ((TextView) cgfj.findViewById(R.id.tv_msg)).setText("");
            cgfj.findViewById(R.id.iv_close).setVisibility(View.GONE);

            plmb.setVisibility(View.VISIBLE);

            tv_pynr.setText(data.getRemark());

            // The remark attachment is optional. Without one its container is hidden, so its
            // download click cannot fire.
            if (data.getRemarkDraft() != null) {
                ((TextView) pyfj.findViewById(R.id.tv_title)).setText(data.getRemarkDraft().getName());
                ((TextView) pyfj.findViewById(R.id.tv_msg)).setText("");
                pyfj.findViewById(R.id.iv_close).setVisibility(View.GONE);
            } else
                pyfj.setVisibility(View.GONE);


            confirm.setVisibility(View.GONE);
        }

    }

    /**
     * 选择文件 按钮
     *
     * @param view
     */
    public void chooseFile(View view) {
        // Remembers which container, outline or draft, should receive the picked file. Request
        // code 1001 must match the check in onActivityResult, and the request is routed through
        // the parent's proxy.
        chooseFileView = view;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ((ThesisEditFragment) getParentFragment()).proxyStartActivityForResult(this, intent, 1001);
    }

    /**
     * Target container for the pending file pick. It is set only by chooseFile and read when the
     * result returns.
     */
    View chooseFileView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results of this fragment's picker are handled; a cancelled pick changes
        // nothing.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path;
            // A file URI already carries a filesystem path. Other schemes, such as content URIs,
            // are resolved through HelpTools.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            } else {
                path = HelpTools.getFilePathByUri(getActivity(), uri);
            }
            File file = new File(path);
            if (file.exists()) {
                // The name is lowercased only for this filter, so "A.DOCX" is accepted even though
                // the icon check below uses the original case.
                String name = file.getName().toLowerCase();
                if (name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".zip") || name.endsWith(".rar")) {
                    // The limit is 30 * 1024 * 1024 = 31,457,280 bytes. A file of exactly that
                    // size passes, and one byte more is rejected with no change to the container.
                    if (file.length() > 30 * 1024 * 1024) {
                        Toast.makeText(getActivity(), "文件必须小于30M", Toast.LENGTH_LONG).show();
                        return;
                    }
                    chooseFileView.setVisibility(View.VISIBLE);
                    // Marks the container as holding a local file, so its click opens the path and
                    // _submit uploads it instead of sending an id.
                    chooseFileView.setTag("filePath");
                    String fj_name = file.getName();
                    if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx"))
                        ((ImageView) chooseFileView.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
                    else if (fj_name.endsWith(".zip") || fj_name.endsWith(".rar"))
                        ((ImageView) chooseFileView.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
                    // The chosen file's path is stored on the title, where both the open handler
                    // and _submit read it.
                    chooseFileView.findViewById(R.id.tv_title).setTag(file.getPath());
                    ((TextView) chooseFileView.findViewById(R.id.tv_title)).setText(file.getName());
                    ((TextView) chooseFileView.findViewById(R.id.tv_msg)).setText("");
                } else
                    Toast.makeText(getActivity(), "请选word文档(doc、docx),或者压缩文档(zip、rar)", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "找不到文件路径", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks run in order: title, outline, summary, draft. The first missing item shows a toast
     * and stops; only a complete form reaches the parent's confirmation prompt, which then runs
     * _submit.
     */
    void submit() {
        if (TextUtils.isEmpty(tv_lwtm.getText())) {
            Toast.makeText(getActivity(), "请填写论文题目", Toast.LENGTH_LONG).show();
            return;
        }
        // A null tag means the container was never filled, and "" means its attachment was
        // removed.
        if (tgfj.getTag() == null || "".equals(tgfj.getTag().toString())) {
            Toast.makeText(getActivity(), "请添加提纲附件", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(tv_cgnr.getText())) {
            Toast.makeText(getActivity(), "请填写初稿摘要", Toast.LENGTH_LONG).show();
            return;
        }
        if (cgfj.getTag() == null || "".equals(cgfj.getTag().toString())) {
            Toast.makeText(getActivity(), "请添加论文初稿", Toast.LENGTH_LONG).show();
            return;
        }
        ((ThesisEditFragment) getParentFragment()).showTjts(new Runnable() {
            @Override
            public void run() {
                _submit();
            }
        });
    }

    void _submit() {
        // Builds the commit request off the UI thread. Each attachment is sent either as a new
        // local path with id -1, or as its existing server id with a null path. For example, tag
        // "id" with title tag "57" gives oriOutlineId 57 and outline null.
        AsyncHelper.getInstance().async(new Callable<CommitDraftResult>() {
            @Override
            public CommitDraftResult call() throws Exception {
                int oriOutlineId;
                String outline = null;
                TextView tv = tgfj.findViewById(R.id.tv_title);
                if ("filePath".equals(tgfj.getTag().toString())) {
                    oriOutlineId = -1;
                    outline = tv.getTag().toString();
                } else {
                    oriOutlineId = Integer.valueOf(tv.getTag().toString());
                }

                int oriDraftId;
                String draft = null;
                tv = cgfj.findViewById(R.id.tv_title);
                if ("filePath".equals(cgfj.getTag().toString())) {
                    oriDraftId = -1;
                    draft = tv.getTag().toString();
                } else {
                    oriDraftId = Integer.valueOf(tv.getTag().toString());
                }
                return courseService.commitDraft(((ThesisEditFragment) getParentFragment()).courseBatchName,
                        "1", tv_lwtm.getText().toString(), oriOutlineId, outline, oriDraftId, draft, tv_cgnr.getText().toString());
            }
        }, new AsyncHelper.UIRunnable<CommitDraftResult>() {
            // Created when this runnable is constructed, before the task starts, so onPreExecute
            // can show it at once.
            ProgressDialog progressDialog = HelpTools.getProgressDialog(getActivity(), false);

            @Override
            public void onPreExecute() {
                progressDialog.show();
            }

            @Override
            public void run(CommitDraftResult t) {
                // Dismissed before the isAdded check so the dialog never stays on screen after the
                // user leaves.
                progressDialog.dismiss();
                // After the user has left the screen there is nothing left to show.
                if (!isAdded())
                    return;
                // A null result means the call itself failed. Result code 0 asks the parent to
                // reload its data, and any other code is reported as a server error.
                if (t == null) {
                    Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
                } else if (t.resultCode == 0) {
                    ((ThesisEditFragment) getParentFragment()).resetData(true);
                } else {
                    Toast.makeText(getActivity(), R.string.serverErr, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Only delegates to the superclass; the view fields are not released here.
        super.onDestroyView();
    }
}
