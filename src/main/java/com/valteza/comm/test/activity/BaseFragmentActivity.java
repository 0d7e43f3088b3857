/*
 * Shared base of the activities. It answers three custom service names with per-activity objects,
 * each created lazily on first request: the title bar, the sync-task helper and the camera.
 * Title-bar wiring is redone on every onContentChanged, and the title is reapplied after it. The
 * sync-task helper is detached from the engine in onDestroy. A camera capture keeps its two
 * callbacks in fields until onActivityResult, or a failed start, runs one of them.
 */
package com.valteza.comm.test.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.MainActivity;
import com.valteza.comm.R;
import com.valteza.comm.sync.imp.SyncTaskHelperImpl;
import com.valteza.comm.test.activity.i.Camera;
import com.valteza.comm.test.activity.i.ContextThreadLocal;
import com.valteza.comm.test.activity.i.TitleBar;

import java.io.File;

/**
 * Base of all activities. Answers the custom services "titlebar_service" (the title bar in the
 * content layout: R.id.titlebar with back, title, right_menu and home), "synctask_service" and
 * "camera_service", and tracks the foreground activity for ContextThreadLocal.
 */
public class BaseFragmentActivity extends FragmentActivity {
	private static final String TITLEBAR_SERVICE = "titlebar_service";
	private static final String SYNCTASK_SERVICE = "synctask_service";
	private static final String CAMERA_SERVICE = "camera_service";
	/** Request code of the camera intent; low 16 bits only, as FragmentActivity requires. */
	private static final int REQUEST_CAMERA = 0x7f01;

	private TitleBar titleBar;
	private SyncTaskHelperImpl syncTaskHelper;
	private Camera camera;
	private Runnable cameraSuccess, cameraFail;
	/** Set once setTitle was called, so a title written in the layout is kept otherwise. */
	private boolean titleSet;

	/**
	 * Each name maps to a single instance per activity. Any other name falls through to the
	 * platform.
	 */
	@Override
	public Object getSystemService(String name) {
		if (TITLEBAR_SERVICE.equals(name)) {
			if (titleBar == null) {
				titleBar = new SimpleTitleBar();
			}
			return titleBar;
		}
		if (SYNCTASK_SERVICE.equals(name)) {
			// Created only on request, so an activity that never asks for it never registers with
			// the engine.
			if (syncTaskHelper == null) {
				syncTaskHelper = new SyncTaskHelperImpl(this);
			}
			return syncTaskHelper;
		}
		if (CAMERA_SERVICE.equals(name)) {
			if (camera == null) {
				camera = new SimpleCamera();
			}
			return camera;
		}
		return super.getSystemService(name);
	}

	/** Default title-bar wiring, done each time a content layout is set. */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View back = titleBarChild(R.id.back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		View home = titleBarChild(R.id.home);
		if (home != null) {
			// The home button shows only when the starting intent carries showHomeBtn = true.
			// Clicking it returns to MainActivity with CLEAR_TOP, so activities above it are
			// removed.
			home.setVisibility(getIntent().getBooleanExtra("showHomeBtn", false) ? View.VISIBLE : View.GONE);
			home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseFragmentActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}
		// A new layout brings a fresh title view, so a title set earlier is written into it again.
		if (titleSet) {
			showTitle(getTitle());
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// The flag has to be set before super.setTitle, because that call reaches onTitleChanged,
		// which shows the title only when titleSet is true.
		titleSet = true;
		super.setTitle(title);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (titleSet) {
			showTitle(title);
		}
	}

	private void showTitle(CharSequence title) {
		View tv = titleBarChild(R.id.title);
		if (tv instanceof TextView) {
			((TextView) tv).setText(title);
		}
	}

	/** A view inside the title bar (or the root for R.id.titlebar); null before setContentView or without one. */
	private View titleBarChild(int id) {
		// Looking at peekDecorView first means a lookup made before any content was set returns
		// null and does not install the window decor.
		if (getWindow() == null || getWindow().peekDecorView() == null) {
			return null;
		}
		View root = findViewById(R.id.titlebar);
		// For R.id.titlebar the bar itself is returned; other ids are looked up only inside the
		// bar.
		return root == null || id == R.id.titlebar ? root : root.findViewById(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// set on resume is paired with clear(this) in onPause and again in onDestroy.
		ContextThreadLocal.set(this);
	}

	@Override
	protected void onPause() {
		ContextThreadLocal.clear(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ContextThreadLocal.clear(this);
		// Removes the helper's listener from the engine and drops its observers.
		if (syncTaskHelper != null) {
			syncTaskHelper.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result is handled before super passes it on to the fragments.
		if (requestCode == REQUEST_CAMERA) {
			cameraDone(resultCode == RESULT_OK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void cameraDone(boolean ok) {
		// Both callbacks are cleared before one runs. Each capture thus runs at most one callback,
		// once, and a callback that starts a new capture keeps that capture's callbacks.
		Runnable r = ok ? cameraSuccess : cameraFail;
		cameraSuccess = null;
		cameraFail = null;
		if (r != null) {
			r.run();
		}
	}

	private class SimpleTitleBar implements TitleBar, TitleBar.TitleBarView {

		@Override
		public void setTitle(CharSequence title) {
			BaseFragmentActivity.this.setTitle(title);
		}

		@Override
		public void addRightMenu(View view) {
			View menu = titleBarChild(R.id.right_menu);
			if (menu instanceof ViewGroup && view != null) {
				// A view that already has a parent is detached first, because addView rejects a
				// view that has a parent.
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				((ViewGroup) menu).addView(view);
			}
		}

		@Override
		public void removeRightMenu(View view) {
			View menu = titleBarChild(R.id.right_menu);
			if (menu instanceof ViewGroup && view != null) {
				((ViewGroup) menu).removeView(view);
			}
		}

		@Override
		public TitleBarView getTitleBarView() {
			return this;
		}

		@Override
		public View getView() {
			return titleBarChild(R.id.titlebar);
		}
	}

	private class SimpleCamera implements Camera {

		@Override
		public void getPhotoFromCamera(String outputPath, Runnable onSuccess, Runnable onFail) {
			File file = new File(outputPath);
			// The parent directories are created so the camera app can write to outputPath.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// Only one capture is tracked at a time: a second call before the result replaces the
			// pending callbacks.
			cameraSuccess = onSuccess;
			cameraFail = onFail;
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Granting the output Uri ourselves, as the platform did before API 30, keeps it a file
			// Uri (no MediaStore conversion on start).
			intent.setClipData(ClipData.newRawUri("", uri));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				startActivityForResult(intent, REQUEST_CAMERA);
			} catch (ActivityNotFoundException e) {
				// With no app to handle the capture, the fail callback runs at once.
				cameraDone(false);
			}
		}
	}
}
