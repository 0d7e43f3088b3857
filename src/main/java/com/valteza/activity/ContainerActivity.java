package com.valteza.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.fragment.NoticeWebFragment;
import com.valteza.xmuedu.R;

/**
 * 通用容器页：按 className 创建 Fragment，参数取自 bundleExtra1，标题取自 title
 */
public class ContainerActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout comes first: fragments restored by super.onCreate take the back button on attach.
		setContentView(R.layout.activity_container);
		super.onCreate(savedInstanceState);
		if (!getIntent().getBooleanExtra("showTitleBar", true)) {
			findViewById(R.id.titlebar).setVisibility(View.GONE);
		}
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setActivityTitle(title);
		}
		String className = getIntent().getStringExtra("className");
		if (savedInstanceState == null && !TextUtils.isEmpty(className)) {
			Fragment fragment = Fragment.instantiate(this, className, getIntent().getBundleExtra("bundleExtra1"));
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	/** The back key does what the title bar's back button does; a web page first steps back through its history. */
	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment instanceof NoticeWebFragment) {
			((NoticeWebFragment) fragment).backPressed();
		} else {
			getBackBtn().performClick();
		}
	}

	public View getBackBtn() {
		return findViewById(R.id.back);
	}

	public void setActivityTitle(CharSequence title) {
		((TitleBar) getSystemService("titlebar_service")).setTitle(title);
	}
}
