/*
 * Handles the first step of a thesis edit: a title of at most 35 characters and an outline
 * attachment, submitted as a draft. It relies on the parent ThesisEditFragment for the loaded
 * draft info, the time-window check, opening and downloading attachments, the file-chooser proxy,
 * the confirmation prompt and the course batch name. updateView runs once in onActivityCreated and
 * uses the first draft entry to pick one of three states: not submitted, submitted but not
 * reviewed, or reviewed. Editing is locked outside the time window and after review. The outline
 * row's tag records where the attachment comes from: "filePath" for a local file whose path is on
 * the title tag, or "id" for the server copy whose id is on the title tag. _submit sends one or
 * the other.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.api.bean.course.CommitDraftResult;
import com.valteza.api.bean.course.ThesisDraftInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.net.AsyncHelper.UIRunnable;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.io.File;
import java.util.concurrent.Callable;

public class ThesisStep1Fragment extends Fragment {

	TextView left_title;
	TextView left_msg;
	TextView right_title;
	TextView right_msg;
	EditText tv_lwtm;
	TextView tv_wzxz;
	TextView tv_lwtg;
	View tgfj;
	View plmb;
	TextView tv_pynr;
	View pyfj;
	View confirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseService = AbstractCourseService.newInstance(getActivity());
	}
    private AbstractCourseService courseService;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_thesis_step1, null, false);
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
		tv_lwtm.addTextChangedListener(new TextWatcher() {
			// Example: typing a 36th character trims the text back to the first 35 and shows a
			// toast. The counter then reads "35/35".
			int limitSize = 35;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable != null) {
					if (editable.length() > limitSize) {
						Toast.makeText(getActivity(),
								"不能超过" + limitSize + "字", Toast.LENGTH_SHORT)
								.show();
						tv_lwtm.setText(editable.toString().substring(0,
								limitSize));
						tv_lwtm.setSelection(limitSize);
					}
					if (tv_wzxz != null)
						tv_wzxz.setText((editable.length() > limitSize ? limitSize
								: editable.length()) + "/" + limitSize);
				}
			}
		});

		tv_lwtg = view.findViewById(R.id.tv_lwtg);
		view.findViewById(R.id.tv_lwtg).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Picking a file only works while confirm is visible, and updateView hides
						// confirm outside the time window and after review.
						if(confirm.getVisibility() == View.VISIBLE)
							chooseFile();
					}
				});

		tgfj = view.findViewById(R.id.tgfj);
		tgfj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = tgfj.findViewById(R.id.tv_title);
				// A newly picked local file is opened from its path. Otherwise the outline's path,
				// name and id are taken from the first draft entry and the parent downloads it.
				if ("filePath".equals(tgfj.getTag().toString())) {
					((ThesisEditFragment) getParentFragment())
							.openAttachment(tv.getTag().toString());
				} else {
					ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment) getParentFragment())
							.getThesisDraftInfoResult();
					ThesisDraftInfoResult.Data data = thesisDraftInfoResult
							.getData().get(0);
					((ThesisEditFragment) getParentFragment())
							.downloadAttachment(data.getOutline().getPath(),
									data.getOutline().getName(), data
											.getOutline().getId());
				}
			}
		});
		tgfj.findViewById(R.id.iv_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						tgfj.setVisibility(View.GONE);
						// Setting the tag to "" makes submit refuse with the missing-outline toast
						// until another file is chosen.
						tgfj.setTag("");
						tgfj.findViewById(R.id.tv_title).setTag("");
						((TextView) tgfj.findViewById(R.id.tv_title))
								.setText("");
						((TextView) tgfj.findViewById(R.id.tv_msg))
								.setText("");
					}
				});
		plmb = view.findViewById(R.id.plmb);
		tv_pynr = view.findViewById(R.id.tv_pynr);

		pyfj = view.findViewById(R.id.pyfj);
		pyfj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The review attachment always comes from the server copy described in the first
				// draft entry.
				ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment) getParentFragment())
						.getThesisDraftInfoResult();
				ThesisDraftInfoResult.Data data = thesisDraftInfoResult
						.getData().get(0);
				((ThesisEditFragment) getParentFragment()).downloadAttachment(
						data.getRemarkDraft().getPath(), data.getRemarkDraft()
								.getName(), data.getRemarkDraft().getId());
			}
		});
		confirm = view.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateView();
	}

	private void updateView() {
		ThesisDraftInfoResult thesisDraftInfoResult = ((ThesisEditFragment) getParentFragment())
				.getThesisDraftInfoResult();
		if (thesisDraftInfoResult != null
				&& thesisDraftInfoResult.resultCode == 0) {
			ThesisDraftInfoResult.Data data = thesisDraftInfoResult.getData()
					.get(0);
			
			// When the parent reports that argument 0 is outside its time window, the title, the
			// close button and the submit button are locked or hidden. The existing data below is
			// still filled in.
			if(! ((ThesisEditFragment)getParentFragment()).isWithinTime(0)) {
				tv_lwtm.setEnabled(false);
				tgfj.findViewById(R.id.iv_close).setVisibility(View.GONE);
				confirm.setVisibility(View.GONE);
			}
			// An empty submitted value means no draft exists yet, so the submission window is
			// shown instead of a submit time.
			if (TextUtils.isEmpty(data.getSubmited())) {
				left_msg.setText("未提交");
				right_title.setText("完成时间:");
				right_msg.setText(data.getSubmitStartTime() + " 至 "
						+ data.getSubmitEndTime());

				tgfj.setVisibility(View.GONE);
				plmb.setVisibility(View.GONE);
			} else {
				if (TextUtils.isEmpty(data.getMarked())) {
					left_msg.setText("未评阅");
					right_title.setText("提交时间:");
					right_msg.setText(data.getSubmited());

					tv_lwtm.setText(data.getTitle());
					// The "id" tag makes a later _submit send the existing outline by its id
					// instead of uploading a file.
					tgfj.setTag("id");
					{
						String fj_name = data.getOutline().getName();
						// Only doc/docx and zip/rar names get an icon here; any other name keeps
						// the icon set in the layout.
						if (fj_name.endsWith(".doc")
								|| fj_name.endsWith(".docx")) {
							((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon))
									.setImageResource(R.drawable.word80);
						} else if (fj_name.endsWith(".zip")
								|| fj_name.endsWith(".rar")) {
							((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon))
									.setImageResource(R.drawable.rar);
						}
					}
					tgfj.findViewById(R.id.tv_title).setTag(data.getOutline().getId());
					((TextView) tgfj.findViewById(R.id.tv_title)).setText(data
							.getOutline().getName());
					((TextView) tgfj.findViewById(R.id.tv_msg)).setText("");

					plmb.setVisibility(View.GONE);
				} else {
					left_msg.setText("已评阅");
					right_title.setText("提交时间:");
					right_msg.setText(data.getSubmited());

					tv_lwtm.setText(data.getTitle());
					// Once the draft is reviewed it is read-only: the title is locked, the counter
					// is hidden, and the compound drawables on the outline label are removed.
					tv_lwtm.setEnabled(false);
					tv_wzxz.setVisibility(View.INVISIBLE);
					tv_lwtg.setCompoundDrawables(null, null, null, null);
					tgfj.setTag("id");
					{
						String fj_name = data.getOutline().getName();
						if (fj_name.endsWith(".doc")
								|| fj_name.endsWith(".docx")) {
							((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon))
									.setImageResource(R.drawable.word80);
						} else if (fj_name.endsWith(".zip")
								|| fj_name.endsWith(".rar")) {
							((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon))
									.setImageResource(R.drawable.rar);
						}
					}
					tgfj.findViewById(R.id.tv_title).setTag(data.getOutline().getId());
					((TextView) tgfj.findViewById(R.id.tv_title)).setText(data
							.getOutline().getName());
					((TextView) tgfj.findViewById(R.id.tv_msg)).setText("");
					tgfj.findViewById(R.id.iv_close).setVisibility(View.GONE);

					plmb.setVisibility(View.VISIBLE);
					tv_pynr.setText(data.getRemark());

					// The review attachment is optional, and without it the review attachment row
					// is hidden.
					if (data.getRemarkDraft() != null) {
						((TextView) pyfj.findViewById(R.id.tv_title))
								.setText(data.getRemarkDraft().getName());
						((TextView) pyfj.findViewById(R.id.tv_msg))
								.setText("");
						pyfj.findViewById(R.id.iv_close).setVisibility(
								View.GONE);
					} else {
						pyfj.setVisibility(View.GONE);
					}
					confirm.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void chooseFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		((ThesisEditFragment) getParentFragment())
				.proxyStartActivityForResult(this, intent, 1001);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
            String path = null;
            // A file: URI already holds the path; any other scheme is resolved through HelpTools.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            } else {
                path = HelpTools.getFilePathByUri(getActivity(),  uri);
            }
			File file = new File(path);
			if (file.exists()) {
				String name = file.getName().toLowerCase();
				// The type check uses the lower-cased name, but the icon block below matches the
				// name as it is, so a file named with an upper-case extension is accepted but
				// keeps the default icon.
				if (!(name.endsWith(".doc") || name.endsWith(".docx")
						|| name.endsWith(".zip") || name.endsWith(".rar"))) {
					Toast.makeText(getActivity(),
							"请选word文档(doc、docx),或者压缩文档(zip、rar)",
							Toast.LENGTH_LONG).show();
				} else {
					// The cap is 31,457,280 bytes, the same as on the reply screen.
					if (file.length() > 1024 * 1024 * 30) {
						Toast.makeText(getActivity(), "文件必须小于30M",
								Toast.LENGTH_LONG).show();
					} else {
						tgfj.setVisibility(View.VISIBLE);
						tgfj.setTag("filePath");
						{
							String fj_name = file.getName();
							if (fj_name.endsWith(".doc")
									|| fj_name.endsWith(".docx")) {
								((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon))
										.setImageResource(R.drawable.word80);
							} else if (fj_name.endsWith(".zip")
									|| fj_name.endsWith(".rar")) {
								((ImageView) tgfj.findViewById(com.valteza.comm.R.id.icon))
										.setImageResource(R.drawable.rar);
							}
						}
						tgfj.findViewById(R.id.tv_title).setTag(file.getPath());
						((TextView) tgfj.findViewById(R.id.tv_title)).setText(file
								.getName());
						((TextView) tgfj.findViewById(R.id.tv_msg)).setText("");
					}
				}
			}else {
				Toast.makeText(getActivity(),"找不到文件路径",Toast.LENGTH_LONG).show();
			}
		}
	}

	void _submit() {
		AsyncHelper.getInstance().async(new Callable<CommitDraftResult>() {

			@Override
			public CommitDraftResult call() throws Exception {
				TextView tv = tgfj.findViewById(R.id.tv_title);
				int oriOutlineId;
				String outline;
				// Example: a local file sends oriOutlineId -1 and the path as outline. A server
				// copy sends the id parsed from the title tag and a null outline.
				if ("filePath".equals(tgfj.getTag().toString())) {
					oriOutlineId = -1;
					outline = tv.getTag().toString();
				} else {
					oriOutlineId = Integer.valueOf(tv.getTag().toString());
					outline = null;
				}
				return courseService.commitDraft(
						((ThesisEditFragment) getParentFragment()).courseBatchName,
						"0", tv_lwtm.getText().toString(), oriOutlineId,
						outline, -1, null, "");
			}
		}, new UIRunnable<CommitDraftResult>() {
			ProgressDialog progressDialog = HelpTools.getProgressDialog(
					getActivity(), false);
			
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void run(CommitDraftResult t) {
				progressDialog.dismiss();
				// After the user has left the screen there is nothing left to show.
				if (!isAdded())
					return;
				if (t == null) {
					Toast.makeText(getActivity(), R.string.networkErr,
							Toast.LENGTH_LONG).show();
				} else {
					if (t.resultCode == 0) {
						((ThesisEditFragment) getParentFragment()).resetData(true);
					} else {
						Toast.makeText(getActivity(), R.string.serverErr,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	void submit() {
		if (TextUtils.isEmpty(tv_lwtm.getText())) {
			Toast.makeText(getActivity(), "请填写论文题目", Toast.LENGTH_LONG)
					.show();
		} else {
			// A null tag means no attachment was ever set, and "" means it was closed; either way
			// the draft cannot be sent.
			if (tgfj.getTag() == null || "".equals(tgfj.getTag().toString())) {
				Toast.makeText(getActivity(), "请添加提纲附件", Toast.LENGTH_LONG).show();
			} else {
				((ThesisEditFragment)getParentFragment()).showTjts(new Runnable() {
					
					@Override
					public void run() {
						_submit();
					}
				});
			}
		}
	}

}
