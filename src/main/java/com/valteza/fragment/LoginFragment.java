/*
 * Runs the login screen. It prefills the saved user, may log in automatically, and otherwise looks
 * for a newer app release. Both the login and the version check go through AsyncHelper, with the
 * background call in a Callable and the UI follow-up in a UIRunnable. A successful login replaces
 * this screen with MainActivity. Each failure path (empty fields, an error reply, a null reply)
 * falls back to checkAppVersion, whose flag stops repeat checks.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.valteza.MainActivity;
import com.valteza.ValtezaConfig;
import com.valteza.api.bean.app.AppVersionResult;
import com.valteza.api.bean.user.UserLoginResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.MyDialog;
import com.valteza.tools.Toasts;
import com.valteza.xmuedu.R;

import java.io.File;
import java.util.concurrent.Callable;

public class LoginFragment extends Fragment implements View.OnClickListener {
	private Button btn_login;
	private EditText et_name;
	private EditText et_pwd;
	private CheckBox checkBox;
	// 是否自动登录
	private boolean isAutoLogin;
	private UserBean userBean;
	private AbstractUserService userService;
	/**
	 * Taken from userService. When true, the saved password is not used to log in automatically.
	 */
	private boolean isLoginOut = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = AbstractUserService.newInstance(this.getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		et_name = view.findViewById(R.id.et_username);
		et_pwd = view.findViewById(R.id.et_password);
		checkBox = view.findViewById(R.id.cb_auto_login);
		btn_login = view.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		// A saved user restores the auto-login box and the username. Auto-login runs only when the
		// user has not logged out, the box is checked and a saved user exists; every other case
		// goes to the version check.
		userBean = userService.getCurrentUser();
		isLoginOut = userService.isHaslogout();
		if (userBean != null) {
			checkBox.setChecked(userBean.isAutoLogin);
			et_name.setText(userBean.username);
		}
		isAutoLogin = checkBox.isChecked();
		if (!isLoginOut) {
			if (isAutoLogin && userBean != null) {
				et_pwd.setText(userBean.password);
				login();
			} else {
				checkAppVersion();
			}
		} else {
			checkAppVersion();
		}
	}

	private void login() {
		// Re-read so the value passed to userService.login matches the box at the moment of login.
		this.isAutoLogin = checkBox.isChecked();
		final String username = et_name.getText().toString();
		final String password = et_pwd.getText().toString();
		// Empty fields never reach the server. The user is told, and the version check still gets
		// its chance.
		if (username == null || "".equals(username) || password == null
				|| "".equals(password)) {
			Toasts.showShort(getActivity(), "用户名或者密码不能为空");
			checkAppVersion();
			return ;
		}
		AsyncHelper.getInstance().async(
				new Callable<UserLoginResult>() {
					@Override
					public UserLoginResult call() throws Exception {
						return userService.login(username, password,
								isAutoLogin);
					}
				},
				new AsyncHelper.UIRunnable<UserLoginResult>() {

					// Cannot be cancelled, so the user cannot dismiss it while the request is in
					// flight. It is shown in onPreExecute and dismissed first in run.
					ProgressDialog progressDialog = new ProgressDialog(
							getActivity()) {
						@Override
						public void show() {
							setCancelable(false);
							setMessage(getString(R.string.login_logining2));
							super.show();
						}
					};

					@Override
					public void onPreExecute() {
						btn_login
								.setText(getString(R.string.login_logining));
						btn_login.setEnabled(false);
						progressDialog.show();
					}

					@Override
					public void run(UserLoginResult t) {
						progressDialog.dismiss();
						if (t != null) {
							if (t.resultCode == 0) {
								Intent intent = new Intent(getActivity(),
										MainActivity.class);
								// CLEAR_TOP together with finish leaves MainActivity in place of
								// the login screen.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								LoginFragment.this.startActivity(intent);
								getActivity().finish();
							} else {
								String msg = t.getError();
								Toasts.showShort(getActivity(), msg);
								checkAppVersion();
							}
						} else {
							checkAppVersion();
						}
						// The fragment may have been removed while the request ran, so the button
						// is reset only while it is still attached.
						if (isAdded()) {
							btn_login
									.setText(getString(R.string.login_login));
							btn_login.setEnabled(true);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		}
	}

	boolean isCheckAppVersion = false;

	private void checkAppVersion() {
		// Set before the request starts and not cleared here, so later failed logins start no
		// second check.
		if (isCheckAppVersion) {
			return;
		}
		isCheckAppVersion = true;
		AsyncHelper.getInstance().async(
				new Callable<AppVersionResult>() {
					@Override
					public AppVersionResult call() throws Exception {
						return userService
								.checkAppVersion(getString(R.string.versionUpdateUrl));
					}
				},
				new AsyncHelper.UIRunnable<AppVersionResult>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void run(AppVersionResult t) {
						// Skips the result once the fragment is detached, because the code below
						// needs getActivity.
						if(isDetached()){
							return ;
						}
						boolean hasNewVerion = false;
						int verionCode = 0;
						String verionName = "";
						String remark = "";
						String downloadPath = "";
						if (t == null || t.resultCode != 0 || t.result == null) {
							return;
						}
						// Picks the first entry whose type is "android", compared
						// case-insensitively, and whose numeric code is above the installed
						// versionCode. For example, with version 5 installed, entries 4 and 7 give
						// 7. An entry whose code fails to parse is logged and skipped.
						for (AppVersionResult.Details details : t.result) {
							if (!"android".equals(details.type.toLowerCase())) {
								continue;
							}
							try {
								verionCode = Integer
										.parseInt(details.verionCode);
								if (verionCode <= getActivity()
										.getPackageManager().getPackageInfo(
												getActivity().getPackageName(),
												0).versionCode) {
									continue;
								}
								hasNewVerion = true;
								verionName = details.verionName;
								remark = details.remark;
								downloadPath = details.downloadPath;
								break;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (hasNewVerion) {
							updateApp(verionCode, verionName, remark,
									downloadPath);
						}
					}
				});

	}

	private void updateApp(int verionCode, String verionName, String remark,
			final String downloadPath) {

		// Used in the file name, so the download lands as xmuedu<code>.apk in the configured
		// download folder, for example xmuedu7.apk for code 7.
		final String _verionCode = verionCode + "";
		MyDialog myDialog = new MyDialog(getActivity(), getActivity()
				.getWindow()) {
			@Override
			public void ClickPositiveButton() {
				userService.downloadAPP(downloadPath, new File(new File(
						ValtezaConfig.getInstance().getDownloadPath()),
						"xmuedu" + _verionCode + ".apk").getPath());
				Toast.makeText(getActivity(), "已添加后台下载",  Toast.LENGTH_LONG).show();
			}
		};
		MyDialog.DialogBean update = new MyDialog.DialogBean();
		update.title = getString(R.string.foundNewVersion);
		update.content = "发现新版本 " + verionName + "\n更新内容：" + remark;
		update.positive = getString(R.string.download);
		update.negative = getString(R.string.cance);
		// The dialog is anchored to the activity's content view. Only the positive button starts
		// the download.
		myDialog.show(update, getActivity().getWindow().getDecorView()
				.findViewById(android.R.id.content));
	}

}
