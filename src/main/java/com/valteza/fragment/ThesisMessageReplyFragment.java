/*
 * Lets the user reply to a thesis post with text capped at 500 characters and an optional
 * attachment picked through the system content chooser, then sends both through the course
 * service. The caller passes the thesis info and the post being answered in the bundle from
 * getBundle. onCreate reads them back, and submit takes the course batch name from the first and
 * the post id from the second. The chosen file's path is kept as the tag of the attachment title
 * view: onActivityResult sets it, the close button clears it, and submit reads it. On success the
 * host activity finishes with RESULT_OK.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.course.PostListResult;
import com.valteza.api.bean.course.ThesisAllInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.net.AsyncHelper.UIRunnable;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.io.File;
import java.util.concurrent.Callable;

public class ThesisMessageReplyFragment extends ProgressFragment {
	public static final String DATA = "data";
	public static final String DATA2 = "data2";
	View mContentView;
	ThesisAllInfoResult thesisAllInfoResult;
	PostListResult.Data data;
	EditText tv_ly;
	TextView tv_lyxz;
	TextView tv_fj;
	View fj;
	/**
	 * Stores both objects as Serializable values under DATA and DATA2, which are the keys onCreate
	 * reads, so this bundle must be set as the fragment's arguments.
	 */
	public static Bundle getBundle(ThesisAllInfoResult thesisAllInfoResult,PostListResult.Data data){
		Bundle bundle = new Bundle();
		bundle.putSerializable(DATA, thesisAllInfoResult);
		bundle.putSerializable(DATA2, data);
		return bundle;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both fields stay null, but submit reads through both of them, so the
		// fragment must be created with getBundle's bundle before a reply can be sent.
		thesisAllInfoResult =getArguments() == null ? null : (ThesisAllInfoResult) getArguments().getSerializable(
				DATA);
		data =getArguments() != null ?(PostListResult.Data)  getArguments().getSerializable(
				DATA2): null;
		courseService = AbstractCourseService.newInstance(getActivity());
	}
	private boolean createView = false;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	getActivity().setTitle("回复留言");
	// The view is inflated without a parent and is not returned here; onActivityCreated hands it
	// to the progress container.
	mContentView = inflater.inflate(R.layout.fragment_thesis_message_reply, null);
	tv_ly = mContentView.findViewById(R.id.tv_ly);
	tv_lyxz = mContentView.findViewById(R.id.tv_lyxz);
	tv_ly.addTextChangedListener(new TextWatcher() {
		int limitSize = 500;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if(editable  != null) {
				// Example: pasting 520 characters keeps only the first 500 and puts the cursor at
				// the end. Because setText fires this watcher again, the counter then reads
				// "500/500".
				if (editable.length() > limitSize) {
					Toast.makeText(getActivity(), "不能超过" + limitSize + "字",
							Toast.LENGTH_SHORT).show();
					tv_ly.setText(editable.toString()
							.substring(0, limitSize));
					tv_ly.setSelection(limitSize);
				}
				if(tv_lyxz != null)
					tv_lyxz.setText((editable.length() > limitSize ? limitSize : editable
						.length()) + "/" + limitSize);
			}
		}
	});
	tv_fj = mContentView.findViewById(R.id.tv_fj);
	tv_fj.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			chooseFile();
		}
	});
	fj = mContentView.findViewById(R.id.fj);
	fj.findViewById(R.id.tv_title).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	});
	fj.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			fj.setVisibility(View.GONE);
			// After closing, the title tag is null, so submit() sends no file.
			fj.setTag("");
			fj.findViewById(R.id.tv_title).setTag(null);
			((TextView) fj
					.findViewById(R.id.tv_title)).setText("");
			((TextView) fj
					.findViewById(R.id.tv_msg)).setText("");
		}
	});
	// The attachment row stays hidden until onActivityResult accepts a file.
	fj.setVisibility(View.GONE);
	mContentView.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			submit();
		}
	});
	// Returns the progress container built by the superclass, not mContentView.
	return super.onCreateView(inflater, container, savedInstanceState);
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
}
@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// Nothing is loaded for this screen, so the content is shown at once with no empty or loading
	// state.
	setContentView(mContentView);
	createView = true;
	setContentEmpty(false);
	setContentShown(true);
}
	private AbstractCourseService courseService;
	public void chooseFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // onActivityResult matches on request code 1001.
        startActivityForResult(intent, 1001);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("onActivityResult", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			java.io.File file = new java.io.File(HelpTools.getFilePathByUri(getActivity(), data.getData()));
			String name = file.getName().toLowerCase();
			// A path that cannot be resolved or no longer exists leaves the attachment unchanged.
			if(!file.exists()) {
				Toast.makeText(getActivity(),"找不到文件路径", Toast.LENGTH_LONG).show();
			}else if(!(name.endsWith(".doc") 
					|| name.endsWith(".docx") 
					|| name.endsWith(".zip")
					|| name.endsWith(".rar") 
					|| name.endsWith(".bmp") 
					|| name.endsWith(".png") 
					|| name.endsWith(".jpg"))) {
				Toast.makeText(getActivity(),"请选word文档(doc、docx),或者压缩文档(zip、rar),以及图片(bmp,png,jpg)", Toast.LENGTH_LONG).show();
			}else {
				// The limit is 1024*1024*30 = 31,457,280 bytes, and the test is strictly greater
				// than, so a file of exactly that size is accepted.
				if(file.length()>1024*1024*30) {
					Toast.makeText(getActivity(),"文件必须小于30M", Toast.LENGTH_LONG).show();
				}else {
					fj.setVisibility(View.VISIBLE);
					// The title view's tag holds the absolute path, and submit sends that path as
					// the attachment.
					fj.setTag("filePath");
					fj.findViewById(R.id.tv_title).setTag(file.getPath());
					((TextView) fj
							.findViewById(R.id.tv_title)).setText(file.getName());
					((TextView) fj
							.findViewById(R.id.tv_msg)).setText("");
				}
			}
		}
	}
	
	void submit() {
		// Only empty text is rejected; text made only of spaces is still sent.
		if(TextUtils.isEmpty(tv_ly.getText())) {
			Toast.makeText(getActivity(),"请填写回复内容", Toast.LENGTH_LONG).show();
			return;
		}
		
		AsyncHelper.getInstance().async(new Callable<Result>() {

			@Override
			public Result call() throws Exception {
				TextView tv = fj.findViewById(R.id.tv_title);
				// If the title tag is null, no file was attached, and null is passed as the
				// attachment.
				return courseService.replayThesisPost(thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName(),tv_ly.getText().toString(), tv.getTag() == null?null:tv.getTag().toString(), data.id);
			}
		}, new UIRunnable<Result>() {
			// The dialog is created together with the runnable, shown before the call and
			// dismissed first in run, so it closes whatever the outcome.
			ProgressDialog progressDialog = HelpTools.getProgressDialog(
					getActivity(), false);

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void run(Result t) {
				progressDialog.dismiss();
				// After the user has left the screen there is nothing left to show.
				if (!isAdded())
					return;
				if (t == null) {
					Toast.makeText(getActivity(),
							R.string.networkErr, Toast.LENGTH_LONG).show();
				} else {
					// A resultCode of 0 counts as success, and RESULT_OK tells the calling
					// activity that a reply was posted.
					if (t.resultCode == 0) {
						Toast.makeText(getActivity(),
								"回复成功", Toast.LENGTH_LONG).show();
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(),
								R.string.serverErr, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
}
