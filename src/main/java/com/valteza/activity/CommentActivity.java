/*
 * Lets the user rate a courseware item, write a comment, and submit both through the course
 * service, then reports the outcome to the launching screen. onCreate reads the courseware id from
 * the intent and routes the back, home and submit buttons to onClick. Submitting checks the text,
 * reads the rating bar and hands the service call to AsyncHelper, with a progress dialog shown
 * until the result arrives. finish is overridden, so every exit returns the launching intent with
 * a success flag as an OK result.
 */
package com.valteza.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valteza.MainActivity;
import com.valteza.api.bean.course.CommentResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class CommentActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button btn_comment;
	private EditText et_content;
	private RatingBar ratingBar;
	private TitleBar titleBar;
	private int coursewareId;
	private AbstractCourseService courseService;
	public static final int REQUEST_CODE = 1002;
	/**
	 * Key of the courseware id extra read in onCreate.
	 */
	public static final String COURSEWAREID = "coursewareId";
	/**
	 * Key of the boolean extra that finish adds to the result intent.
	 */
	public static final String IS_COMMENT_SUCCESS = "isCommentSuccess";
	/**
	 * Set only by the submit callback, so it stays false if the user leaves before a successful
	 * submit.
	 */
	private boolean isCommentSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(R.color.statusBar);
		courseService = AbstractCourseService.newInstance(this);
		// The title bar is looked up under a custom service name, and the cast assumes that lookup
		// returns a TitleBar.
		titleBar = (TitleBar) getSystemService("titlebar_service");
		titleBar.setTitle(getString(R.string.course_comment));
		// A missing extra gives 0, and that 0 is then sent with the comment.
		coursewareId = getIntent().getIntExtra(COURSEWAREID, 0);
		ratingBar = findViewById(R.id.ratingbar);
		et_content = findViewById(R.id.et_comment_content);
		// The hint is built from HTML so it shows in light gray (#CCCCCC).
		et_content
				.setHint(Html
						.fromHtml("<font color='#CCCCCC'>"
								+ getString(R.string.say_two_sentence)
								+ "</font>"));
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		// Home comes from the library's R class, and onClick compares against that same id.
		View home = findViewById(com.valteza.comm.R.id.home);
		home.setOnClickListener(this);
		home.setVisibility(View.VISIBLE);
		btn_comment = findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == com.valteza.comm.R.id.home) {
			Intent intent=new Intent(this, MainActivity.class);
			// CLEAR_TOP removes the activities above an existing MainActivity in the task,
			// including this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (id == R.id.btn_comment) {
			sumbitComment();
		}

	}

	private void sumbitComment() {
		final String content = et_content.getText().toString();
		// Only an exactly empty string is rejected; text made only of spaces is submitted.
		if (content == null || "".equals(content)) {
			Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The score sent is the bar's integer progress, not its float rating.
		int score = ratingBar.getProgress();
		Comment(content, score);
	}

	private void Comment(final String content, final int score) {
		AsyncHelper.getInstance().async(new Callable<CommentResult>() {
			@Override
			public CommentResult call() throws Exception {
				return courseService.submitComment(coursewareId, content, score);
			}
		}, new AsyncHelper.UIRunnable<CommentResult>() {

			// The dialog makes itself non-cancelable inside show, so the user cannot dismiss it
			// while the request is pending.
			ProgressDialog progressDialog = new ProgressDialog(
					CommentActivity.this) {
				@Override
				public void show() {
					this.setCancelable(false);
					this.setMessage(getString(R.string.comment_summbit));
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
				// Success needs a non-null result with resultCode 0; a null result or any other
				// code takes the failure branch.
				if (t != null && t.resultCode==0) {
					isCommentSuccess = true;
					Toast.makeText(CommentActivity.this,
							getString(R.string.comment_summbit_success),
							Toast.LENGTH_LONG).show();
					finish();

				} else {
					// The screen stays open on failure, so the user can retry with the same text.
					isCommentSuccess = false;
					Toast.makeText(CommentActivity.this, getString(R.string.comment_summbit_fail),
								 Toast.LENGTH_LONG).show();
				}
			}

		});
	}
	
	@Override
	public void finish() {
		// The launching intent is reused as the result, so the caller gets its own extras back
		// plus the flag.
		Intent i = getIntent();
		i.putExtra(IS_COMMENT_SUCCESS, isCommentSuccess);
		// RESULT_OK is set even when nothing was posted; callers must read the flag to tell
		// success apart.
		setResult(Activity.RESULT_OK, i);
		super.finish();
	}
}
