/*
 * Shows and edits the fourth entry of the parent ThesisEditFragment's ThesisDraftInfoResult, and
 * submits it as step "3". updateView picks one of three display states from the entry's submitted
 * and marked fields. Picking a file goes chooseFile, then onActivityResult, which checks the file
 * and fills the attachment row that asked for it. Submitting goes submit, then getqrInfo, then
 * showqr; the dialog's submit button goes through the parent's showTjts to _submit, which commits
 * and asks the parent to reset. The attachment rows carry their state in view tags, which submit
 * and _submit read later.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.api.bean.course.CommitDraftResult;
import com.valteza.api.bean.course.ConfirmFinalResult;
import com.valteza.api.bean.course.ThesisDraftInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.tools.MyDialog;
import com.valteza.xmuedu.R;

import java.io.File;
import java.util.concurrent.Callable;

public class ThesisStep4Fragment extends Fragment{

	TextView left_title,left_msg,right_title,right_msg;
	EditText tv_lwtm,tv_cgnr;
	TextView tv_wzxz,tv_lwtg,tv_cg_wzxz,tv_cgfj;
	/**
	 * Attachment row for tv_lwtg. Its tag becomes "filePath" once a local file is picked and ""
	 * after closing, and its tv_title child's tag holds the picked path.
	 */
	View tgfj;
	/**
	 * Draft attachment row. Its tag is "filePath" for a picked local file, "id" for a server
	 * draft, or "" after closing. Its tv_title tag holds the matching path or numeric id, and
	 * submit and _submit both read it.
	 */
	View cgfj;
	/**
	 * Its visibility also gates editing: the file pickers open only while it is visible, and
	 * updateView hides it once editing is over.
	 */
	View confirm;
	
	//评语
	View plmb; // 评语模板
	TextView tv_pynr;
	View pyfj;
	
	/**
	 * Created in onCreate and then called on AsyncHelper's background side in _submit and
	 * getqrInfo.
	 */
	private AbstractCourseService courseService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseService = AbstractCourseService.newInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent and attachToRoot false, so the fragment manager attaches the
		// view itself.
		return inflater.inflate(R.layout.fragment_thesis_step4, null,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		left_title=view.findViewById(R.id.left_title);
		left_msg=view.findViewById(R.id.left_msg);
		right_title=view.findViewById(R.id.right_title);
		right_msg=view.findViewById(R.id.right_msg);
		tv_lwtm=view.findViewById(R.id.tv_lwtm);
		tv_wzxz=view.findViewById(R.id.tv_wzxz);
		// Caps the field at 35 characters. Pasting 40 characters shows the toast and sets the
		// first 35. That setText re-enters this watcher with 35 characters, so the counter settles
		// at "35/35".
		tv_lwtm.addTextChangedListener(new TextWatcher() {
			int limitSize = 35;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null){
					if(s.length()>limitSize){
						Toast.makeText(getActivity(), "不能超过"+limitSize+"字", Toast.LENGTH_SHORT).show();
						tv_lwtm.setText(s.toString().substring(0,limitSize));
						// Moves the cursor to the end, since setText would otherwise leave it at
						// the start.
						tv_lwtm.setSelection(limitSize);
					}
					if(tv_wzxz != null){
						tv_wzxz.setText((s.length()>limitSize?limitSize:s.length())+"/"+limitSize);
					}
				}
			}
		});
		tv_lwtg=view.findViewById(R.id.tv_lwtg);
		// Opens the picker for the tgfj row, but only while confirm is visible.
		view.findViewById(R.id.tv_lwtg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(confirm.getVisibility()==View.VISIBLE){
					chooseFile(tgfj);
				}
			}
		});
		tgfj=view.findViewById(R.id.tgfj);
		tgfj.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv = tgfj.findViewById(R.id.tv_title);
				// A "filePath" tag means a local file was picked, so it is opened from the stored
				// path. Otherwise the outline attachment of data entry 3 is downloaded through the
				// parent.
				if("filePath".equals(tgfj.getTag().toString())){
					((ThesisEditFragment)getParentFragment()).openAttachment(tv.getTag().toString());
				}else{
					ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment)getParentFragment()).getThesisDraftInfoResult();
					ThesisDraftInfoResult.Data data = thesisDraftInfoResult.getData().get(3);
					
					((ThesisEditFragment)getParentFragment()).downloadAttachment(data.getOutline().getPath(), data.getOutline().getName(),data.getOutline().getId());
				}
			}
		});
		// Clearing both tags returns the row to its empty state.
		tgfj.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tgfj.setVisibility( View.GONE);
				tgfj.setTag("");
				tgfj.findViewById(R.id.tv_title).setTag("");
				((TextView)tgfj.findViewById(R.id.tv_title)).setText("");
				((TextView)tgfj.findViewById(R.id.tv_msg)).setText("");
				
			}
		});
		tv_cgnr=view.findViewById(R.id.tv_cgnr);
		tv_cg_wzxz=view.findViewById(R.id.tv_cg_wzxz);
		// Same capping and counting as the field above, with a limit of 400.
		tv_cgnr.addTextChangedListener(new TextWatcher() {
			int limitSize = 400;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null){
					if(s.length()>limitSize){
						Toast.makeText(getActivity(), "不能超过"+limitSize+"字", Toast.LENGTH_SHORT).show();
						tv_cgnr.setText(s.toString().substring(0,limitSize));
						tv_cgnr.setSelection(limitSize);
					}
					if(tv_cg_wzxz != null){
						tv_cg_wzxz.setText((s.length()>limitSize?limitSize:s.length())+"/"+limitSize);
					}
				}
			}
		});
		tv_cgfj=view.findViewById(R.id.tv_cgfj);
		view.findViewById(R.id.tv_cgfj).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(confirm.getVisibility()==View.VISIBLE){
					chooseFile(cgfj);
				}
			}
		});
		cgfj=view.findViewById(R.id.cgfj);
		// Unlike tgfj, the listener is on the whole row rather than only its title.
		cgfj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv = cgfj.findViewById(R.id.tv_title);
				// Local picks are opened from the stored path; anything else downloads the server
				// draft of entry 3.
				if("filePath".equals(cgfj.getTag().toString())){
					((ThesisEditFragment)getParentFragment()).openAttachment(tv.getTag().toString());
				}else{
					ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment)getParentFragment()).getThesisDraftInfoResult();
					ThesisDraftInfoResult.Data data = thesisDraftInfoResult.getData().get(3);
					
					((ThesisEditFragment)getParentFragment()).downloadAttachment(data.getDraft().getPath(), data.getDraft().getName(),data.getDraft().getId());
				}
			}
		});
		// Clearing the tag to "" makes submit refuse with the missing-draft toast until a new file
		// is picked.
		cgfj.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cgfj.setVisibility( View.GONE);
				cgfj.setTag("");
				cgfj.findViewById(R.id.tv_title).setTag("");
				((TextView)cgfj.findViewById(R.id.tv_title)).setText("");
				((TextView)cgfj.findViewById(R.id.tv_msg)).setText("");
				
			}
		});
		
		//评语
		plmb=view.findViewById(R.id.plmb);
		tv_pynr=view.findViewById(R.id.tv_pynr);
		pyfj=view.findViewById(R.id.pyfj);
		// The remark attachment only comes from the server, so there is no local-file branch.
		pyfj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment)getParentFragment()).getThesisDraftInfoResult();
					ThesisDraftInfoResult.Data data = thesisDraftInfoResult.getData().get(3);
					
					((ThesisEditFragment)getParentFragment()).downloadAttachment(data.getRemarkDraft().getPath(), data.getRemarkDraft().getName(),data.getRemarkDraft().getId());
				
				
			}
		});
		
		
		confirm=view.findViewById(R.id.confirm);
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
		// Runs after onViewCreated has bound every view, and relies on the parent already holding
		// the draft info.
		updateView();
	}
	
	private void updateView(){
		ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment)getParentFragment()).getThesisDraftInfoResult();
		// With no result or a non-zero resultCode, nothing is filled and the views keep their
		// layout defaults.
		if(thesisDraftInfoResult!=null&&thesisDraftInfoResult.resultCode==0){
			ThesisDraftInfoResult.Data data = thesisDraftInfoResult.getData().get(3);
			// Outside the time window for index 3, the fields are locked and confirm is hidden,
			// which also disables both pickers.
			if(!((ThesisEditFragment)getParentFragment()).isWithinTime(3)){
				tv_lwtm.setEnabled(false);
				tv_cgnr.setEnabled(false);
				cgfj.findViewById(R.id.iv_close).setVisibility(View.GONE);
				confirm.setVisibility(View.GONE);
			}
			// State order: an empty submitted value means not submitted; otherwise an empty marked
			// value means awaiting review; otherwise the entry is reviewed.
			if(TextUtils.isEmpty(data.getSubmited())){//未提交
				left_msg.setText("未提交");
				right_title.setText("完成时间:");
				right_msg.setText(data.getSubmitStartTime()+" 至 "+data.getSubmitEndTime());
				tv_lwtm.setText(data.getTitle());
				tv_cgnr.setText(data.getSummary());
				tgfj.setVisibility(View.GONE);
				cgfj.setVisibility(View.GONE);
				plmb.setVisibility(View.GONE);
			}else if(TextUtils.isEmpty(data.getMarked())){//未评阅
				left_msg.setText("未评阅");
				right_title.setText("提交时间:");
				right_msg.setText(data.getSubmited());
				tv_lwtm.setText(data.getTitle());
				tv_cgnr.setText(data.getSummary());
				
				// The "id" tag lets submit pass, and makes _submit parse the draft id from the
				// tv_title tag.
				cgfj.setTag("id");
				String fj_name = data.getDraft().getName();
				// The icon is picked by a case-sensitive suffix; any other suffix keeps the
				// layout's icon.
				if(fj_name.endsWith(".doc")||fj_name.endsWith(".docx")){
					((ImageView)cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
				}else if(fj_name.endsWith(".zip")||fj_name.endsWith(".rar")){
					((ImageView)cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
				}
				cgfj.findViewById(R.id.tv_title).setTag(data.getDraft().getId());
				((TextView)cgfj.findViewById(R.id.tv_title)).setText(data.getDraft().getName());
				((TextView)cgfj.findViewById(R.id.tv_msg)).setText("");
				plmb.setVisibility(View.GONE);
			}else{//已评阅
				left_msg.setText("已评阅");
				right_title.setText("提交时间:");
				right_msg.setText(data.getSubmited());
				tv_lwtm.setText(data.getTitle());
				
				// The reviewed state is read-only: both fields are disabled, the counters are
				// hidden, the label drawables are removed and the draft cannot be closed.
				tv_lwtm.setEnabled(false);
				tv_wzxz.setVisibility(View.INVISIBLE);
				tv_lwtg.setCompoundDrawables(null, null, null, null);
				tv_cg_wzxz.setVisibility(View.INVISIBLE);
				tv_cgfj.setCompoundDrawables(null, null, null, null);
				tv_cgnr.setText(data.getSummary());
				tv_cgnr.setEnabled(false);
				cgfj.setTag("id");
				String fj_name = data.getDraft().getName();
				if(fj_name.endsWith(".doc")||fj_name.endsWith(".docx")){
					((ImageView)cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
				}else if(fj_name.endsWith(".zip")||fj_name.endsWith(".rar")){
					((ImageView)cgfj.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
				}
				cgfj.findViewById(R.id.tv_title).setTag(data.getDraft().getId());
				((TextView)cgfj.findViewById(R.id.tv_title)).setText(data.getDraft().getName());
				((TextView)cgfj.findViewById(R.id.tv_msg)).setText("");
				cgfj.findViewById(R.id.iv_close).setVisibility(View.GONE);
					plmb.setVisibility(View.VISIBLE);
					tv_pynr.setText(data.getRemark());
					// Without a remark draft the whole pyfj row is hidden.
					if(data.getRemarkDraft()!=null){
						((TextView)pyfj.findViewById(R.id.tv_title)).setText(data.getRemarkDraft().getName());
						((TextView)pyfj.findViewById(R.id.tv_msg)).setText("");
						pyfj.findViewById(R.id.iv_close).setVisibility(View.GONE);
					}else{
						pyfj.setVisibility(View.GONE);
					}
				confirm.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Both rows share request code 1001, so this remembers which row asked, for onActivityResult.
	 */
	View chooseFileView;
	public void chooseFile(View view){
		chooseFileView = view;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    intent.setType("*/*");
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    ((ThesisEditFragment)getParentFragment()).proxyStartActivityForResult(this, intent, 1001);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
	    	Uri uri = data.getData();
	    	String path = null;
	    	// A file: Uri already carries a filesystem path; other schemes are resolved through
	    	// HelpTools.
	    	if ("file".equalsIgnoreCase(uri.getScheme())) {
	    		path = uri.getPath();
	    	} else {
	    		path = HelpTools.getFilePathByUri(getActivity(), uri);
	    	}
	    	File file = new File(path);
	    	if(file.exists()){
	    		String name = file.getName().toLowerCase();
	    		if(name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".zip") || name.endsWith(".rar")){
	    		}else{
	    			Toast.makeText(getActivity(), "请选word文档(doc、docx),或者压缩文档(zip、rar)", Toast.LENGTH_LONG).show();
	    			return;
	    		}
	    		// The limit is 30*1024*1024 = 31,457,280 bytes, so a 31,457,281-byte file is
	    		// rejected and the row stays unchanged.
	    		if(file.length()>30*1024*1024){
	    			Toast.makeText(getActivity(), "文件必须小于30M", Toast.LENGTH_LONG).show();
	    			return;
	    		}
	    		chooseFileView.setVisibility(View.VISIBLE);
	    		// Marks the row as a local pick, so clicks open the path and _submit sends the
	    		// path instead of an id.
	    		chooseFileView.setTag("filePath");
				
				String fj_name = file.getName();
				if(fj_name.endsWith(".doc")||fj_name.endsWith(".docx")){
				    ((ImageView)chooseFileView.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.word80);
				}else if(fj_name.endsWith(".zip")||fj_name.endsWith(".rar")){
					((ImageView)chooseFileView.findViewById(com.valteza.comm.R.id.icon)).setImageResource(R.drawable.rar);
				}
				chooseFileView.findViewById(R.id.tv_title).setTag(file.getPath());
				((TextView)chooseFileView.findViewById(R.id.tv_title)).setText(file.getName());
				((TextView)chooseFileView.findViewById(R.id.tv_msg)).setText("");
	    	}else{
	    		Toast.makeText(getActivity(), "找不到文件路径", Toast.LENGTH_LONG).show();
	    	}
		}
	}

	/**
	 * Commits the draft in the background. The outline is always sent as id -1 with a null path.
	 * The draft is sent either as a local path or, for an "id" tag, as the parsed integer id.
	 */
	void _submit(){
		AsyncHelper.getInstance().async(new Callable<CommitDraftResult>() {
			@Override
			public CommitDraftResult call() throws Exception {
				int oriOutlineId=-1;
				String outline=null;
				int oriDraftId=-1;
				String draft=null;
				TextView tv ;
				tv = cgfj.findViewById(R.id.tv_title);
				if("filePath".equals(cgfj.getTag().toString())){
					draft=tv.getTag().toString();
				}else{
					oriDraftId=Integer.valueOf(tv.getTag().toString());
				}
				// Sends step "3", the title text and the summary text. These are read inside
				// call(), so they are whatever the fields hold when the task runs.
				return courseService.commitDraft(((ThesisEditFragment)getParentFragment()).courseBatchName, "3", tv_lwtm.getText().toString(), oriOutlineId, outline, oriDraftId, draft, tv_cgnr.getText().toString());
			}
		}, new AsyncHelper.UIRunnable<CommitDraftResult>() {
			private ProgressDialog progressDialog;
			{
				// The dialog is built in the initializer, while the UIRunnable is being
				// constructed, before onPreExecute shows it.
				progressDialog = HelpTools.getProgressDialog(getActivity(), false);
			}
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}
	        @Override
	        public void run(CommitDraftResult t) {
	        	// Dismissed before the isAdded check, so the dialog closes even if the fragment
	        	// has gone.
	        	progressDialog.dismiss();
	        	// After the user has left the screen there is nothing left to show.
	        	if (!isAdded())
	        		return;
	        	if(t == null){
	        		Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
	        	}else if (t.resultCode == 0) {
	        		((ThesisEditFragment)getParentFragment()).resetData(true);
	        	}else{
	        		Toast.makeText(getActivity(), R.string.serverErr, Toast.LENGTH_LONG).show();
	        	}
	        }
	    });
	}
	
	/**
	 * Checks run in order: title, summary, then the draft row. The tgfj row is not required.
	 * Passing all checks only opens the confirmation; the commit waits for the dialog.
	 */
	void submit(){
		if(TextUtils.isEmpty(tv_lwtm.getText())){
			Toast.makeText(getActivity(), "请填写论文题目", Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.isEmpty(tv_cgnr.getText())){
			Toast.makeText(getActivity(), "请填写终稿摘要", Toast.LENGTH_LONG).show();
			return;
		}
		// A null tag or a "" tag (after closing) both count as having no draft.
		if(cgfj.getTag()==null||"".equals(cgfj.getTag().toString())){
			Toast.makeText(getActivity(), "请添加论文终稿", Toast.LENGTH_LONG).show();
		}else{
			getqrInfo();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	MyDialog qrDialog;
	View qrContentView;
	
	/**
	 * Fetches the student details for the confirmation dialog. A null result means a network
	 * failure, a non-zero resultCode shows the server error, and zero opens showqr.
	 */
	public void getqrInfo() {
		AsyncHelper.getInstance().async(new Callable<ConfirmFinalResult>() {

			@Override
			public ConfirmFinalResult call() throws Exception {
				return courseService.confirmFinal(((ThesisEditFragment)getParentFragment()).courseBatchName);
			}
		}, new AsyncHelper.UIRunnable<ConfirmFinalResult>() {
			private ProgressDialog progressDialog;
			{
				progressDialog = HelpTools.getProgressDialog(getActivity(), false);
			}
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}
			@Override
			public void run(ConfirmFinalResult t) {
				progressDialog.dismiss();
				if(t == null){
					Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG).show();
				}else if (t.resultCode == 0) {
					showqr(t);
				}else{
	        		Toast.makeText(getActivity(), R.string.serverErr, Toast.LENGTH_LONG).show();
	        	}
			}
		});
	}
	@SuppressWarnings("unchecked")
	public void showqr(ConfirmFinalResult t){
		// The dialog and its content view are built once and reused; later calls only refill the
		// texts.
		if(qrDialog==null){
			qrContentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_thesis_info, null);
			qrDialog=new MyDialog(getActivity(),getActivity().getWindow()){
				@Override
				public void ClickNegativeButton() {
					((ThesisEditFragment)getParentFragment()).showTjts(new Runnable() {
						@Override
						public void run() {
							_submit();
						}
					});
					
				}
				@Override
				public void setContentView(View contentView) {
					if(contentView!=null){
						// A View can have only one parent, so detaching it first keeps addView
						// from throwing on a later show.
						if(qrContentView.getParent()!=null){
							((ViewGroup)qrContentView.getParent()).removeView(qrContentView);
						}
						FrameLayout fl_container = contentView.findViewById(R.id.container);
						fl_container.setVisibility(View.VISIBLE);
						fl_container.addView(qrContentView);
					}
					super.setContentView(contentView);
				}
			};
		}
		MyDialog.DialogBean dialogBean = new MyDialog.DialogBean();
		dialogBean.title = "确认信息";
		dialogBean.content = "";
		dialogBean.positive = "取消";
		dialogBean.negative = "提交";
		// ids and contents are parallel arrays of nine entries. Slot 5 is blank, and the last two
		// take the current title and summary texts, so the dialog shows what will be submitted.
		int[] ids = new int[]{R.id.tv_content1,R.id.tv_content2,R.id.tv_content3,R.id.tv_content4,R.id.tv_content5,R.id.tv_content6,R.id.tv_content7,R.id.tv_content8,R.id.tv_content9};
		String[] contents = new String[]{t.getData().name,t.getData().studentNo,t.getData().entranceBatch,t.getData().major,t.getData().center,"",t.getData().eduLevel,tv_lwtm.getText().toString(),tv_cgnr.getText().toString()};
		for(int i=ids.length-1;i>=0;i--){
			((TextView)qrContentView.findViewById(ids[i])).setText(contents[i]);
		}
		
		// Anchored on the activity's android.R.id.content view.
		qrDialog.show(dialogBean,getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
	}
}
