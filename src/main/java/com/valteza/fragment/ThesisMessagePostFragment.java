/*
 * Composes a new message for a thesis course batch: the user types up to 500 characters, may pick
 * one attachment through the system file chooser, and submit sends text and file path to
 * courseService in the background. The chosen file's path lives as the tag of the attachment title
 * view; onActivityResult sets it, the close button clears it, and submit reads it. On resultCode 0
 * the host activity finishes with RESULT_OK, which ThesisMessageFragment answers by reloading its
 * list.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.course.ThesisAllInfoResult;
import com.valteza.api.bean.course.ThesisDraftInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * 毕业论文交流 写留言
 */
public class ThesisMessagePostFragment extends ProgressFragment {
	public static final String DATA = "data";
	View mContentView;
	ThesisAllInfoResult thesisAllInfoResult;
	ThesisDraftInfoResult thesisDraftInfoResult;
	private AbstractCourseService courseService;
	
	/**
	 * Packs the thesis info under DATA, the key onCreate reads back.
	 */
	public static Bundle getBundle(ThesisAllInfoResult thesisAllInfoResult){
		Bundle bundle = new Bundle();
		bundle.putSerializable(DATA, thesisAllInfoResult);
		return bundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		thesisAllInfoResult = getArguments() == null ? null :(ThesisAllInfoResult)getArguments().getSerializable(DATA);
		courseService = AbstractCourseService.newInstance(getActivity());
	}
	
	EditText tv_ly;
	TextView tv_lyxz;
	TextView tv_fj;
	View fj;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle("写留言");
		
		mContentView = inflater.inflate(R.layout.fragment_thesis_message_post, null);
		tv_ly = mContentView.findViewById(R.id.tv_ly);
		tv_lyxz = mContentView.findViewById(R.id.tv_lyxz);
		tv_ly.addTextChangedListener(new TextWatcher() {
			// The limit counts the Editable's characters as Java string length.
			int limitSize = 500;
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				if(editable != null){
					// Over the limit the text is cut to its first 500 characters and the caret
					// moved to the end; setText fires afterTextChanged again with length 500,
					// which only updates the counter. Pasting 520 characters thus leaves 500 and
					// shows "500/500".
					if(editable.length() > limitSize ){
						Toast.makeText(getActivity(), "不能超过"+limitSize+"字", Toast.LENGTH_SHORT).show();
						tv_ly.setText(editable.toString().substring(0, limitSize));
						tv_ly.setSelection(limitSize);
					}
					if(tv_lyxz != null){
						tv_lyxz.setText((editable.length() > limitSize ? limitSize :editable.length())+"/"+limitSize);
					}
				}
			}
		});

		tv_fj = mContentView.findViewById(R.id.tv_fj);
		tv_fj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseFile();
			}
		});
		fj = mContentView.findViewById(R.id.fj);
		fj.findViewById(R.id.tv_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		fj.findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fj.setVisibility(View.GONE);
						// After closing, the title tag is null, so submit sends no file.
						fj.setTag("");
						fj.findViewById(R.id.tv_title).setTag(null);
						((TextView) fj.findViewById(R.id.tv_title))
								.setText("");
						((TextView) fj.findViewById(R.id.tv_msg)).setText("");
					}
				});
		// The attachment row stays hidden until a file is accepted in onActivityResult.
		fj.setVisibility(View.GONE);
		
		mContentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	private boolean createView = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
		createView = true;
		
		setContentEmpty(false);
		setContentShown(true);
	}
	
	public void chooseFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// 设置类型
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Request code 1001 is the only one onActivityResult acts on.
		startActivityForResult(intent, 1001);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			String path = null;
			// A file-scheme URI yields its path directly; other schemes, such as content URIs, go
			// through HelpTools.getFilePathByUri.
			String scheme = uri.getScheme();
			if ("file".equalsIgnoreCase(scheme)) {
				path = uri.getPath();
			} else {
				path = HelpTools.getFilePathByUri(getActivity(), uri);
			}
			File file = new File(path);
			if (file.exists()) {
				String filename = file.getName();
				// Lowercasing is only for the suffix test, so "Thesis.DOCX" is accepted.
				filename = filename.toLowerCase();
				if (!(filename.endsWith(".doc") || filename.endsWith(".docx")
						|| filename.endsWith(".zip")
						|| filename.endsWith(".rar")
						|| filename.endsWith(".bmp")
						|| filename.endsWith(".png") || filename.endsWith(".jpg"))) {
					Toast.makeText(
							getActivity(),
							"请选word文档(doc、docx),或者压缩文档(zip、rar),以及图片(bmp,png,jpg)",
							Toast.LENGTH_LONG).show();
					return;
				}
				// 30 * 1024 * 1024 is 31,457,280 bytes; a larger file is rejected and any earlier
				// choice stays as it was.
				if (file.length() > 30 * 1024 * 1024) {
					Toast.makeText(getActivity(), "文件必须小于30M",
							Toast.LENGTH_LONG).show();
					return;
				}
				fj.setVisibility(View.VISIBLE);
				// The full path goes on the title view's tag, which submit sends.
				fj.setTag("filePath");
				fj.findViewById(R.id.tv_title).setTag(file
						.getPath());
				((TextView) fj.findViewById(R.id.tv_title)).setText(file
						.getName());
				((TextView) fj.findViewById(R.id.tv_msg)).setText("");
			} else {
				Toast.makeText(getActivity(), "找不到文件路径", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	
	void submit(){
		// TextUtils.isEmpty checks only length, so whitespace-only text passes.
		if(TextUtils.isEmpty(tv_ly.getText())){
			Toast.makeText(getActivity(), "请填写留言内容", Toast.LENGTH_LONG).show();
			return;
		}
		AsyncHelper.getInstance().async(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				// The title tag is null when no file was chosen or the close button cleared it,
				// and null is then sent as the path.
				TextView tv = fj.findViewById(R.id.tv_title);
				return courseService.submitThesisPost(
						thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName(),
						tv_ly.getText().toString(),
						tv.getTag() == null ? null : tv.getTag().toString());
			}

		}, new AsyncHelper.UIRunnable<Result>() {
			// The dialog is created with the callback, shown in onPreExecute and dismissed first
			// in run, so it closes on every outcome.
			ProgressDialog progressDialog = HelpTools.getProgressDialog(getActivity(), false);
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
					Toast.makeText(getActivity(), R.string.networkErr, Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (t.resultCode == 0) {
					Toast.makeText(getActivity(), "留言成功", Toast.LENGTH_LONG).show();
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), R.string.serverErr, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}
}
