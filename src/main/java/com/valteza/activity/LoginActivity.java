/*
 * Shows the login layout on the shared base activity and adds no behavior of its own.
 */
package com.valteza.activity;

import android.os.Bundle;

import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.xmuedu.R;

public class LoginActivity extends BaseFragmentActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}
}
