/*
 * Home screen: on creation it tints the status bar, hides the title bar's back button and checks a
 * remote version list in the background. If that list names a newer Android build, a dialog offers
 * it, and its positive button hands the APK download to the user service. Leaving takes two back
 * presses within two seconds. A new intent that arrives after logout sends the user to the login
 * screen.
 */
package com.valteza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valteza.activity.LoginActivity;
import com.valteza.api.bean.app.AppVersionResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.MyDialog;
import com.valteza.tools.Toasts;
import com.valteza.xmuedu.R;

import java.io.File;
import java.util.concurrent.Callable;

public class MainActivity extends BaseFragmentActivity {
	/**
	 * Assigned in onCreate before checkAppVersion runs; both the background callable and the
	 * dialog button read it, so that order must be kept.
	 */
	private AbstractUserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		userService = AbstractUserService.newInstance(this);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusBar);

		findViewById(R.id.titlebar).findViewById(R.id.back).setVisibility(View.GONE);
		this.checkAppVersion();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A fresh service instance is asked for the logout flag; if it is set, the login screen is
		// started and this one finishes.
		if (AbstractUserService.newInstance(this).isHaslogout()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * time1 marks the press that opened the current two-second window, and 0 means no press has
	 * happened yet.
	 */
	long time1 = 0L;
	long time2 = 0L;

	@Override
	public void onBackPressed() {
		final String content = "再按一次返回退出！";
		if (0 == time1) {
			time1 = System.currentTimeMillis();
			Toasts.showShort(this, content);
		} else {
			time2 = System.currentTimeMillis();
			// Example: a first press at 10000 ms and a second at 11500 gives 1500, so the app
			// exits; a second press at 12500 gives 2500, so the hint shows again and the window
			// restarts from 12500.
			if (time2 - time1 < 2000) {
				super.onBackPressed();
			} else {
				Toasts.showShort(this, content);
				time1 = time2;
			}
		}
	}

	private void checkAppVersion() {
		// The callable runs off the UI thread and its result is passed to the UIRunnable; a null
		// result, a non-zero resultCode or a null list ends the check silently.
		AsyncHelper.getInstance().async(new Callable<AppVersionResult>() {

			@Override
			public AppVersionResult call() throws Exception {
				return userService.checkAppVersion(MainActivity.this.getString(R.string.versionUpdateUrl));
			}
		}, new AsyncHelper.UIRunnable<AppVersionResult>() {

			@Override
			public void run(AppVersionResult t) {
				if (t == null || t.resultCode != 0 || t.result == null) {
					return;
				}
				boolean hasNewVerion = false;
				int verionCode = 0;
				String verionName = "";
				String remark = "";
				String downloadPath = "";
				// Takes the first entry whose type matches android in any case and whose code
				// beats the installed versionCode. For example, installed 5 with listed codes 4,
				// 7, 9 selects 7 and stops; an unparsable code is logged and skipped.
				for (AppVersionResult.Details details : t.result) {
					if (!"android".equals(details.type.toLowerCase()))
						continue;
					try {
						verionCode = Integer.parseInt(details.verionCode);
						if (verionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
							hasNewVerion = true;
							verionName = details.verionName;
							remark = details.remark;
							downloadPath = details.downloadPath;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (hasNewVerion) {
					updateApp(verionCode, verionName, remark, downloadPath);
				}

			}

			@Override
			public void onPreExecute() {

			}
		});
	}

	private void updateApp(int verionCode, String verionName, String remark, String downloadPath) {
		MyDialog myDialog = new MyDialog(this, getWindow()) {

			@Override
			public void ClickPositiveButton() {
				// The APK is saved in the configured download folder as "xmuedu" plus the version
				// code, so code 7 becomes xmuedu7.apk.
				userService
						.downloadAPP(
								downloadPath,
								new File(new File(ValtezaConfig.getInstance().getDownloadPath()), "xmuedu" + verionCode
										+ ".apk").getPath());
				Toast.makeText(MainActivity.this, "已添加后台下载", Toast.LENGTH_LONG).show();
			}

		};
		MyDialog.DialogBean update = new MyDialog.DialogBean();
		update.title = getString(R.string.foundNewVersion);
		update.content = "发现新版本 " + verionName + "\n" + "更新内容：" + remark;
		update.positive = getString(R.string.download);
		update.negative = getString(R.string.cance);
		myDialog.show(update, getWindow().getDecorView().findViewById(android.R.id.content));
	}

}
