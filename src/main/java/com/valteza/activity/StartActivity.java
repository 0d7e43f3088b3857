/*
 * Hands the permission check to StartActivityPermissionsDispatcher on creation and forwards each
 * permission result to it. toHome replaces this screen with LoginActivity, and closeApp only
 * finishes it.
 */
package com.valteza.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valteza.comm.test.activity.BaseFragmentActivity;

/**
 * 启动页：取得存储、网络和相机权限后进入登录页（登录页按设置自动登录），任一权限被拒绝则关闭应用
 */
public class StartActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartActivityPermissionsDispatcher.toHomeWithPermissionCheck(this);
	}

	void toHome() {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes the start screen from the back stack, so back from the login page does
		// not return here.
		finish();
	}

	void closeApp() {
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		StartActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}
}
