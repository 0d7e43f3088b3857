/*
 * Process-wide setup: it relaxes StrictMode, builds the HTTP helper, installs the concrete path
 * and host configuration, starts the notification and network services and registers a crash
 * handler. HTTP callbacks post their type codes to a main-thread Handler, which rate-limits the
 * resulting toasts and redirects. getContext exposes the instance for code that has no Context.
 */
package com.valteza;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.widget.Toast;

import com.valteza.api.impl.AbstractApi;
import com.valteza.comm.cache.imp.SimpleDiscCache;
import com.valteza.comm.test.BaseCommInit;
import com.valteza.comm.test.activity.i.ContextThreadLocal;
import com.valteza.service.NetListenService;
import com.valteza.tools.HttpHelper;
import com.valteza.xmuedu.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyApplication extends Application {
	private static MyApplication instance;
	private long currentTime = -1;

	/**
	 * All three cases share currentTime, so one handled message suppresses any other within the
	 * next second; currentTime starts at -1 so that the first message always passes.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.TOKEN_INVALID_TIP:
				// The token-invalid tip only refreshes the shared timestamp, which still mutes the
				// other cases for one second.
				if ((System.currentTimeMillis() - currentTime) > 1000 || currentTime < 0) {
					currentTime = System.currentTimeMillis();
				}
				break;
			case 1:
				if ((System.currentTimeMillis() - currentTime) > 1000 || currentTime < 0) {
					currentTime = System.currentTimeMillis();
					Toast.makeText(getApplicationContext(), "无法连接服务器!", Toast.LENGTH_SHORT).show();
				}
				break;
			case HttpHelper.TOKEN_INVALID_JUMP:
				// The redirect needs the context that ContextThreadLocal holds; when there is
				// none, the message is dropped without touching the timestamp.
				if (getCurrentThreadContext() == null)
					return;
				if ((System.currentTimeMillis() - currentTime) > 1000 || currentTime < 0) {
					currentTime = System.currentTimeMillis();
					// CLEAR_TOP brings MainActivity to the top of the task, and its onNewIntent
					// then checks the logout flag.
					Intent intent = new Intent(getCurrentThreadContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getCurrentThreadContext().startActivity(intent);

					Toast.makeText(getCurrentThreadContext(), "请重新登陆!", Toast.LENGTH_SHORT).show();
				}
			}

		}
	};

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= 28){
			disableAPIDialog();
		}
		if (Build.VERSION.SDK_INT >= 24) {
			// An empty builder gives a VM policy with no detections enabled, and it replaces
			// whatever policy was set before.
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
		// Set before any service starts, so that getContext already returns this instance to them.
		instance = this;

		new BaseCommInit().init(this);
		HttpHelper httpHelper = new HttpHelper(new SimpleDiscCache<>(getCacheDir()), MyApplication.this);
		httpHelper.setTokenInvalidTip(new HttpHelper.TokenInvalidTip() {

			@Override
			public void tokenInvalidTip(int type) {
				// Forwarding to the handler moves the toast and activity work onto the thread that
				// created the handler.
				handler.sendEmptyMessage(type);
			}

		});
		httpHelper.setNetworkInformationTips(new com.valteza.comm.net.HttpHelper.NetworkInformationTips() {

			@Override
			public void networkInformationTip(int informationType) {
				handler.sendEmptyMessage(informationType);
			}
		});

		new ValtezaConfig() {

			@Override
			public String getString(int id) {
				return MyApplication.this.getString(id);
			}

			@Override
			public String getDatabaseDir() {
				return null;
			}

			@Override
			public String getHost() {
				return getString(R.string.host);
			}

			@Override
			public String getHomePath() {
				// Every path ends in a separator so that resource suffixes can be appended
				// directly. Download, cache and users sit under home, and attachments sit under
				// cache.
				return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ getString(R.string.path_home)).getAbsolutePath()
						+ File.separator;
			}

			@Override
			public String getDownloadPath() {
				return new File(getHomePath() + getString(R.string.path_download)).getAbsolutePath() + File.separator;
			}

			@Override
			public String getCachePath() {
				return new File(getHomePath() + getString(R.string.path_cache)).getAbsolutePath() + File.separator;
			}

			@Override
			public String getAttachmentPath() {
				return new File(getCachePath() + getString(R.string.path_attachment)).getAbsolutePath() + File.separator;
			}

			@Override
			public String getResourceDownloadPath() {
				return new File(getHomePath() + getString(R.string.path_users)).getAbsolutePath() + File.separator;
			}

			@Override
			public String getBookDownloadPath() {
				// No separator is added here, so the result is whatever the resource string makes
				// it.
				return getResourceDownloadPath() + getString(R.string.path_books);
			}

			@Override
			public String getCoursewareDownloadPath() {
				return getResourceDownloadPath() + getString(R.string.path_videos);
			}

		};
		AbstractApi.setHost(ValtezaConfig.getInstance().getHost());

		startService(new Intent(this, MyNotificationService.class));
		startService(new Intent(this,NetListenService.class));

		AppUncaughtExceptionHandler crashHandler = AppUncaughtExceptionHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	public static MyApplication getContext() {
		return instance;
	}

	public Context getCurrentThreadContext() {
		return ContextThreadLocal.myContext();
	}

	private void disableAPIDialog(){
		try {
			// Reflection on ActivityThread sets its mHiddenApiWarningShown flag on API 28 and
			// above; any failure is only logged.
			Class<?> clazz = Class.forName("android.app.ActivityThread");
			Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
			currentActivityThread.setAccessible(true);
			Object activityThread = currentActivityThread.invoke(null);
			Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
