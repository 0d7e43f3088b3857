/*
 * Plays a video full screen, from the intent's data URI or a path extra, and records the viewing
 * session with the course service when playback ends or the user backs out. A non-cancelable
 * dialog stays up until the video is prepared; startPlay then seeks to the saved position and
 * starts both the video and a chronometer that serves only as a clock. onPause saves the position
 * so the next prepare resumes there. finishPlay stops the clock, adds the elapsed time to the
 * total, starts a background recordCoursewarePlay call and finishes without waiting for it.
 */
package com.valteza.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.valteza.api.bean.course.CommentResult;
import com.valteza.comm.lowlevel.videoviewcompat.MediaController;
import com.valteza.comm.lowlevel.videoviewcompat.VideoView;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

public class VideoPlayActivity extends BaseFragmentActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	VideoView videoView;
	Dialog dialog;
	MediaController mediaController;
	/**
	 * PATH is used only when there is no data URI, TITLE is shown in the controller, and COURSEID
	 * names what the play record belongs to.
	 */
	public static final String PATH = "path";
	public static final String TITLE = "title";
	/**
	 * Milliseconds saved in onPause and used as the seek target on the next non-replay start.
	 */
	private int currentPosition = 0;
	/**
	 * Cleared when playback completes; while false, startPlay only seeks unless it is called as a
	 * replay.
	 */
	private boolean autoPlay = true;
	public static final String COURSEID = "courseId";
	private int courseId;
	private AbstractCourseService courseService;
	private Chronometer chronometer;
	/**
	 * Wall-clock start of the latest play, sent with the end time in the play record.
	 */
	private long startTime = 0;
	/**
	 * Elapsed milliseconds summed across finishPlay calls; convertTime is that total in whole
	 * minutes, so 150000 gives 2.
	 */
	private int totalTime;
	private int convertTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplay);
		// Built in code and never added to the layout; only its base time and start and stop are
		// used.
		chronometer = new Chronometer(this);

		courseId = getIntent().getIntExtra(COURSEID, 0);
		courseService = AbstractCourseService.newInstance(this);
		videoView = findViewById(R.id.videoView);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);

		Uri uri = getIntent().getData();
		String path = getIntent().getStringExtra(PATH);
		try {
			// A data URI takes precedence over the path; setup exceptions are only logged, and the
			// screen still opens with the caching dialog.
			if (uri != null) {
				videoView.setVideoURI(uri);
			} else {
				videoView.setVideoPath(path);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		String title = getIntent().getStringExtra(TITLE);
		if (!TextUtils.isEmpty(title)) {
			mediaController.setTitle(title);
		}

		showProgressDialog();

	}

	@Override
	protected void onPause() {
		currentPosition = videoView.getCurrentPosition();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		hideProgressDialog();
		// Always a resume, so it seeks to currentPosition, which is 0 on first open.
		startPlay(false);
	}

	public void startPlay(boolean isReplay) {
		if (isReplay) {
			// A replay rewinds to 0 and turns autoPlay back on after completion cleared it.
			videoView.seekTo(0);
			autoPlay = true;
		} else {
			videoView.seekTo(currentPosition);
		}
		if (autoPlay) {
			videoView.start();
			// The chronometer base marks this start for finishPlay's elapsed time, and startTime
			// records the same moment in wall-clock milliseconds.
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
			startTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		autoPlay = false;
		finishPlay();
	}

	@Override
	public void onBackPressed() {
		// super is not called; finishPlay records the session and finishes the activity itself.
		finishPlay();
	}

	private void finishPlay() {
		if (chronometer != null) {
			chronometer.stop();
			videoView.pause();
			// Time since the latest start is added to the total; a start 90000 ms ago adds 90000,
			// and convertTime becomes 1.
			totalTime = (int) (totalTime + (SystemClock.elapsedRealtime() - chronometer
					.getBase()));
			convertTime = totalTime / (1000 * 60);
			// The record call runs with empty callbacks, and finish below does not wait for it.
			AsyncHelper.getInstance().async(new Callable<CommentResult>() {
				@Override
				public CommentResult call() throws Exception {
					return courseService
							.recordCoursewarePlay(
									courseId,
									startTime,
									System.currentTimeMillis());
				}
			}, new AsyncHelper.UIRunnable<CommentResult>() {

				@Override
				public void onPreExecute() {
				}

				@Override
				public void run(CommentResult t) {

				}

			});
		}
		finish();
	}

	void showProgressDialog() {
		// Not cancelable, so the user waits until onPrepared hides it.
		dialog = ProgressDialog.show(this, "提示", "缓存中...", false, false);
	}

	void hideProgressDialog() {
		// The null check and reset make repeated hides harmless.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
