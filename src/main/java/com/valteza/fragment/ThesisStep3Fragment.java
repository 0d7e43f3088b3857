/*
 * Shows and edits one stage of a thesis record, the entry at index 2 of the parent
 * ThesisEditFragment's draft data: a title, a summary, an uploaded attachment and any reviewer
 * remark. After the views are bound, onActivityCreated calls updateView, which picks one of three
 * display states from the submitted and marked fields. A file picked through the parent's proxy
 * comes back in onActivityResult and is recorded in the attachment view's tags. submit checks the
 * inputs, then has the parent show its confirmation before _submit sends the data through
 * courseService and asks the parent to reset. The attachment rows keep their state in view tags:
 * "filePath" marks a local file and "id" a server attachment, and the tv_title child's tag holds
 * the path or the id.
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

public class ThesisStep3Fragment extends Fragment
{
	TextView left_title;
	TextView left_msg;
	TextView right_title;
	TextView right_msg;
	EditText tv_lwtm;
	TextView tv_wzxz;
	TextView tv_lwtg;
	/**
	 * Holds the same tag scheme as cgfj, but submit and _submit never read it, so its content is
	 * not sent.
	 */
	View tgfj;
	EditText tv_cgnr;
	TextView tv_cg_wzxz;
	TextView tv_cgfj;
	/**
	 * Attachment row whose tags decide what _submit uploads: a "filePath" tag sends the tv_title
	 * tag as a path, and any other non-empty tag is parsed as an existing draft id.
	 */
	View cgfj;
	View plmb;
	TextView tv_pynr;
	View pyfj;
	/**
	 * Its visibility is also the switch for editing, because both file-choose handlers only act
	 * while it is VISIBLE.
	 */
	View confirm;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created here so that _submit, which runs only after the view exists, always has a
		// service to call.
		courseService = AbstractCourseService.newInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_thesis_step3, null, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		left_title = view.findViewById(R.id.left_title);
		left_msg = view.findViewById(R.id.left_msg);
		right_title = view.findViewById(R.id.right_title);
		right_msg = view.findViewById(R.id.right_msg);
		tv_lwtm = view.findViewById(R.id.tv_lwtm);
		tv_wzxz = view.findViewById(R.id.tv_wzxz);
		tv_lwtm.addTextChangedListener(new TextWatcher()
		{
			// Counts chars, not bytes. Pasting 40 chars cuts the text to 35, and the counter then
			// shows "35/35".
			int limitSize = 35;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if(s != null){
					if(s.length() > limitSize){
						Toast.makeText(getActivity(), "不能超过" + limitSize + "字", Toast.LENGTH_SHORT).show();
						// setText fires afterTextChanged again with the cut text, which is within
						// the limit, so this branch runs at most once per edit.
						tv_lwtm.setText(s.toString().substring(0, limitSize));
						tv_lwtm.setSelection(limitSize);
					}
					
					if(tv_wzxz != null) {
						// The clamp only matters on the pass that still sees the over-long text,
						// where the counter is written just before the re-entrant pass rewrites
						// it.
						int _includeCount =  s.length() > limitSize ? limitSize : s.length();
						tv_wzxz.setText(_includeCount + "/" + limitSize);
					}
				}
			}
		});
		tv_lwtg = view.findViewById(R.id.tv_lwtg);
		view.findViewById(R.id.tv_lwtg).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Picking a file is allowed only while the confirm button shows, which updateView
				// hides when out of time or after marking.
				if(confirm.getVisibility() == View.VISIBLE) {
					chooseFile(tgfj);
				}
			}
		});
		tgfj = view.findViewById(R.id.tgfj);
		tgfj.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TextView tv = tgfj.findViewById(R.id.tv_title);
				// A "filePath" tag means a local pick, so the file at the stored path is opened.
				// Otherwise the server copy from the parent's data is downloaded.
				if("filePath".equals(tgfj.getTag().toString())){
					((ThesisEditFragment) getParentFragment()).openAttachment(tv.getTag().toString());
				}else{
					ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment) getParentFragment()).getThesisDraftInfoResult();
					ThesisDraftInfoResult.Data data = thesisDraftInfoResult.getData().get(2);
					((ThesisEditFragment) getParentFragment()).downloadAttachment(data.getOutline().getPath(), data.getOutline().getName(), data.getOutline().getId());
				}
			}
		});
		tgfj.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the tag to "" makes the row count as empty for later checks.
				tgfj.setVisibility(View.GONE);
				tgfj.setTag("");
				tgfj.findViewById(R.id.tv_title).setTag("");
				((TextView) tgfj.findViewById(R.id.tv_title)).setText("");
				((TextView) tgfj.findViewById(R.id.tv_msg)).setText("");
			}
		});
		
		tv_cgnr = view.findViewById(R.id.tv_cgnr);
		tv_cg_wzxz = view.findViewById(R.id.tv_cg_wzxz);
		tv_cgnr.addTextChangedListener(new TextWatcher()
		{
			// Same truncate-and-count scheme as the title field, with a limit of 400.
			int limitSize = 400;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if(s != null) {
					if(s.length() > limitSize) {
						Toast.makeText(getActivity(), "不能超过" + limitSize + "字", Toast.LENGTH_SHORT).show();
						tv_cgnr.setText(s.toString().substring(0, limitSize));
						tv_cgnr.setSelection(limitSize);
					}
					
					if(tv_cg_wzxz != null) {
						int _includeCount = s.length() > limitSize ? limitSize : s.length();
						tv_cg_wzxz.setText(_includeCount + "/" + limitSize);
					}
				}
			}
		});
		tv_cgfj = view.findViewById(R.id.tv_cgfj);
		view.findViewById(R.id.tv_cgfj).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(confirm.getVisibility() == View.VISIBLE) {
					chooseFile(cgfj);
				}
			}
		});
		cgfj = view.findViewById(R.id.cgfj);
		cgfj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				TextView tv = cgfj.findViewById(R.id.tv_title);
				// Same branch as the tgfj title handler, but the server copy taken here is the
				// draft, not the outline.
				if("filePath".equals(cgfj.getTag().toString())){
					((ThesisEditFragment) getParentFragment()).openAttachment(tv.getTag().toString());
				}else{
					ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment) getParentFragment()).getThesisDraftInfoResult();
					ThesisDraftInfoResult.Data data = thesisDraftInfoResult.getData().get(2);
					((ThesisEditFragment) getParentFragment()).downloadAttachment(data.getDraft().getPath(), data.getDraft().getName(), data.getDraft().getId());
				}
			}
		});
		cgfj.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cgfj.setVisibility(View.GONE);
				// An empty tag makes submit refuse with its missing-attachment toast until a new
				// file is picked.
				cgfj.setTag("");
				cgfj.findViewById(R.id.tv_title).setTag("");
				((TextView) cgfj.findViewById(R.id.tv_title)).setText("");
				((TextView) cgfj.findViewById(R.id.tv_msg)).setText("");
			}
		});
		
		plmb = view.findViewById(R.id.plmb);
		tv_pynr = view.findViewById(R.id.tv_pynr);
		pyfj = view.findViewById(R.id.pyfj);
		// Only offers a download of the reviewer's file, and is hidden by updateView when there is
		// none.
		pyfj.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment) getParentFragment()).getThesisDraftInfoResult();
				ThesisDraftInfoResult.Data data = thesisDraftInfoResult.getData().get(2);
				((ThesisEditFragment) getParentFragment()).downloadAttachment(data.getRemarkDraft().getPath(), data.getRemarkDraft().getName(), data.getRemarkDraft().getId());
			}
		});
		
		confirm = view.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so every field used by updateView is already bound.
		updateView();
	}
	
	private void updateView(){
		ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment) getParentFragment()).getThesisDraftInfoResult();
		// With no parent data or a non-zero resultCode, the layout stays as inflated.
		if(thesisDraftInfoResult != null && thesisDraftInfoResult.resultCode == 0) {
			ThesisDraftInfoResult.Data data = thesisDraftInfoResult.getData().get(2);
			// Outside the time window for stage 2, the text fields and the remove button are
			// locked and submit is hidden, whatever the state below.
			if(!((ThesisEditFragment) getParentFragment()).isWithinTime(2)){
				tv_lwtm.setEnabled(false);
				tv_cgnr.setEnabled(false);
				cgfj.findViewById(R.id.iv_close).setVisibility(View.GONE);
				confirm.setVisibility(View.GONE);
			}
			// Not submitted: stored text is shown, and both attachment rows and the remark block
			// stay hidden until a file is picked.
			if(TextUtils.isEmpty(data.getSubmited())){ // 尚未提交
				left_msg.setText("未提交");
				right_title.setText("完成时间:");
				right_msg.setText(data.getSubmitStartTime() + " 至 " + data.getSubmitEndTime());
				tv_lwtm.setText(data.getTitle());
				tv_cgnr.setText(data.getSummary());
				tgfj.setVisibility(View.GONE);
				cgfj.setVisibility(View.GONE);
				plmb.setVisibility(View.GONE);
				return;
			}
			if(TextUtils.isEmpty(data.getMarked())){ // 未评阅
				left_msg.setText("未评阅");
				right_title.setText("提交时间:");
				right_msg.setText(data.getSubmited());
				tv_lwtm.setText(data.getTitle());
				tv_cgnr.setText(data.getSummary());
				// "id" marks the row as holding a server draft, so _submit sends its id and no
				// file path.
				cgfj.setTag("id");
				String fj_name = data.getDraft().getName();
				// Extension checks here are case-sensitive, so any other name keeps the layout's
				// default icon.
				if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx")) {
					((ImageView) cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
				}
				else if (fj_name.endsWith(".zip") || fj_name.endsWith(".rar"))
				{
					((ImageView) cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
				}
				// This id string is later parsed by Integer.valueOf in _submit.
				cgfj.findViewById(R.id.tv_title).setTag(data.getDraft().getId());
				((TextView) cgfj.findViewById(R.id.tv_title)).setText(data.getDraft().getName());
				((TextView) cgfj.findViewById(R.id.tv_msg)).setText("");
				plmb.setVisibility(View.GONE);
				
				return;
			}
			
			// 已评阅
			left_msg.setText("已评阅");
			right_title.setText("提交时间:");
			right_msg.setText(data.getSubmited());
			tv_lwtm.setText(data.getTitle());
			// Marked records are read-only: the counters and the pick icons of the labels are
			// removed, and confirm is hidden below.
			tv_lwtm.setEnabled(false);
			tv_wzxz.setVisibility(View.INVISIBLE);
			tv_lwtg.setCompoundDrawables(null,null,null,null);
			tv_cg_wzxz.setVisibility(View.INVISIBLE);
			tv_cgfj.setCompoundDrawables(null,null,null,null);
			tv_cgnr.setText(data.getSummary());
			tv_cgnr.setEnabled(false);
			cgfj.setTag("id");
			String fj_name = data.getDraft().getName();
			if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx")) {
				((ImageView) cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
			}
			else if (fj_name.endsWith(".zip") || fj_name.endsWith(".rar"))
			{
				((ImageView) cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
			}
			cgfj.findViewById(R.id.tv_title).setTag(data.getDraft().getId());
			((TextView) cgfj.findViewById(R.id.tv_title)).setText(data.getDraft().getName());
			((TextView) cgfj.findViewById(R.id.tv_msg)).setText("");

			// The draft cannot be removed once marked, since the row's close button is hidden.
			cgfj.findViewById(R.id.iv_close).setVisibility(View.GONE);
			plmb.setVisibility(View.VISIBLE);
			tv_pynr.setText(data.getRemark());
			
			// The remark file row is shown only when the server returned one.
			if(data.getRemarkDraft() != null){
				((TextView) pyfj.findViewById(R.id.tv_title)).setText(data.getRemarkDraft().getName());
				((TextView) pyfj.findViewById(R.id.tv_msg)).setText("");
				pyfj.findViewById(R.id.iv_close).setVisibility(View.GONE);
			}else{
				pyfj.setVisibility(View.GONE);
			}
			confirm.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The row that the pending pick will fill. It is set before the picker starts and read in
	 * onActivityResult.
	 */
	View chooseFileView;
	
	public void chooseFile(View view) {
		// Only one pick can be pending, and a later call replaces the target row.
		chooseFileView = view;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // The parent starts the picker for this fragment, and the result comes back with this same
        // request code.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ((ThesisEditFragment)getParentFragment()).proxyStartActivityForResult(this, intent, 0x3e9);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored, which leaves the row as it was.
		if (requestCode == 0x3e9 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			// file-scheme Uris carry the path directly, while other schemes are resolved through
			// HelpTools.
			String path = "";
			// 如果是file类型的Uri，直接获取路径
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				path = uri.getPath();
			}
			// 如果是content类型的Uri，进行查询处理
			else {
				path = HelpTools.getFilePathByUri(getActivity(), uri);
			}
			File file = new File(path);
			// If the Uri cannot be resolved to a real file, the "not found" toast is shown and the
			// row is left untouched.
			if(file.exists()) {
				String filename = file.getName().toLowerCase();
				// The type check uses the lowercased name, so "A.DOCX" is accepted.
				if (filename.endsWith(".doc") || filename.endsWith(".docx") || filename.endsWith(".zip") || filename.endsWith(".rar")){
					// 30 * 1024 * 1024 = 31,457,280 bytes. A larger file is rejected and the row
					// is not changed.
					if(file.length() > 30 * 1024 * 1024) {
						Toast.makeText(getActivity(), "文件必须小于30M", Toast.LENGTH_LONG).show();
						return;
					}
					// Showing the row and tagging it "filePath" lets the title click open the
					// local file and lets _submit upload it.
					chooseFileView.setVisibility(View.VISIBLE);
					chooseFileView.setTag("filePath");
					String fj_name = file.getName();
					if (fj_name.endsWith(".doc") || fj_name.endsWith(".docx")) {
						((ImageView) chooseFileView.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
					}
					else if (fj_name.endsWith(".zip") || fj_name.endsWith(".rar"))
					{
						((ImageView) chooseFileView.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
					}
					chooseFileView.findViewById(R.id.tv_title).setTag(file.getPath());
					((TextView) chooseFileView.findViewById(R.id.tv_title)).setText(file.getName());
					((TextView) chooseFileView.findViewById(R.id.tv_msg)).setText("");
				} else {
					Toast.makeText(getActivity(), "请选word文档(doc、docx),或者压缩文档(zip、rar)", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), "找不到文件路径", Toast.LENGTH_LONG).show();
			}
		}
	}
	private AbstractCourseService courseService;
	
	/**
	 * Sends stage "2" with the current title, summary and draft. outline stays null and
	 * oriOutlineId stays -1, so no outline is sent.
	 */
	void _submit(){
		AsyncHelper.getInstance().async(new Callable<CommitDraftResult>()
		{
			@Override
			public CommitDraftResult call() throws Exception
			{
				int oriOutlineId = -1, oriDraftId = -1;
				String outline = null, draft = null;
				TextView tv = cgfj.findViewById(R.id.tv_title);
				// Exactly one of draft and oriDraftId is filled: a local path, or the server id
				// stored by updateView.
				if("filePath".equals(cgfj.getTag().toString())){
					draft = tv.getTag().toString();
				}else{
					oriDraftId = Integer.valueOf(tv.getTag().toString());
				}
				return courseService.commitDraft(((ThesisEditFragment) getParentFragment()).courseBatchName, "2", tv_lwtm.getText().toString(), oriOutlineId, outline, oriDraftId, draft, tv_cgnr.getText().toString());
			}
		}, new AsyncHelper.UIRunnable<CommitDraftResult>()
		{
			// Created as the runnable is built, before onPreExecute shows it. It is dismissed
			// first in run, whatever the result.
			ProgressDialog progressDialog = HelpTools.getProgressDialog(getActivity(), false);
			@Override
			public void onPreExecute()
			{
				progressDialog.show();
			}

			@Override
			public void run(CommitDraftResult t)
			{
				progressDialog.dismiss();
				// After the user has left the screen there is nothing left to show.
				if (!isAdded())
					return;
				// A null result gets the network error toast, and a non-zero resultCode gets the
				// server error toast.
				if (t == null) {
					Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
					return;
				}
				// On success the parent reloads its data with resetData(true).
				if (t.resultCode == 0) {
					((ThesisEditFragment) getParentFragment()).resetData(true);
				} else {
					Toast.makeText(getActivity(), R.string.serverErr, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Checks run in order (title, summary, draft attachment), and only the first missing item is
	 * reported.
	 */
	void submit(){
		if(TextUtils.isEmpty(tv_lwtm.getText())) {
			Toast.makeText(getActivity(), "请填写论文题目", Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.isEmpty(tv_cgnr.getText())) {
			Toast.makeText(getActivity(), "请填写二稿摘要", Toast.LENGTH_LONG).show();
			return;
		}
		// A row emptied through its close button has tag "", so it fails here the same as a row
		// never filled.
		if(cgfj.getTag() == null || "".equals(cgfj.getTag().toString())){
			Toast.makeText(getActivity(), "请添加论文二稿", Toast.LENGTH_LONG).show();
			return;
		}
		
		((ThesisEditFragment)getParentFragment()).showTjts(new Runnable()
		{
			@Override
			public void run()
			{
				_submit();
			}
		});
		
	}
	@Override
	public void onDestroyView()
	{
		// Only defers to the base class. No views are released here.
		super.onDestroyView();
	}
}
