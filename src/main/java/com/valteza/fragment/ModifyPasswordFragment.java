/*
 * Lets the signed-in user change their password. onClick reads the three text fields, checkContent
 * validates them locally, and resetUserPassWord sends the change through AsyncHelper, with the
 * result handled in the UIRunnable callback. The progress dialog built in onCreate is shown before
 * the request and dismissed in that callback. A successful change logs the user out and returns to
 * MainActivity; any other outcome only shows a toast.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valteza.MainActivity;
import com.valteza.api.bean.Result;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.util.StringUtils;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * 修改用户密码
 */
public class ModifyPasswordFragment extends Fragment implements View.OnClickListener {

	private View mContentView;
	private EditText et_new_password;
	private EditText et_ensure_password;
	private EditText et_old_password;
	private AbstractUserService mUserService;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserService = AbstractUserService.newInstance(getActivity());
		// The subclass makes the dialog non-cancelable on every show(), so Back cannot dismiss it
		// while the request is still running.
		mProgressDialog = new ProgressDialog(getActivity()) {
			@Override
			public void show() {
				super.show();
				setCancelable(false);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_modifypassword,
				container, false);

		et_old_password = mContentView.findViewById(R.id.et_old_password);
		et_new_password = mContentView.findViewById(R.id.et_new_password);
		et_ensure_password = mContentView.findViewById(R.id.et_ensure_password);
		et_old_password.setHintTextColor(getResources().getColor(R.color.text_gray));
		et_new_password.setHintTextColor(getResources().getColor(R.color.text_gray));
		et_ensure_password.setHintTextColor(getResources().getColor(R.color.text_gray));
		mContentView.findViewById(R.id.btn_submit).setOnClickListener(this);
		return mContentView;
	}
	
	/**
	 * Returns an empty string if the view has not been inflated yet, so checkContent reports the
	 * field as missing instead of throwing.
	 */
	private String getEnsurePassword(){
		if(et_ensure_password == null) return "";
		return et_ensure_password.getText().toString();
	}
	
	private String getNewPassword(){
		if(et_new_password == null) return "";
		return et_new_password.getText().toString();
	}
	
	private String getOldPassword(){
		if(et_old_password == null) return "";
		return et_old_password.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit : {
			final String oldPassword = getOldPassword();
			final String newPassword = getNewPassword();
			String ensurePassword = getEnsurePassword();
			
			// checkContent returns an empty string when the input is valid; any non-empty message
			// is shown and the request is never sent.
			String msg = checkContent(oldPassword, newPassword, ensurePassword);
			if(!TextUtils.isEmpty(msg)){
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			resetUserPassWord(oldPassword, newPassword);
			break;
		 }
		
		default:
			break;
		}
		
	}

	/** 检测输入内容 */
	private String checkContent(String oldPassword, String newPassword, String ensurePassword) {
		// Checks run in a fixed order and the first failure wins: empty fields, then new-password
		// length, then confirmation match, then the old password against the locally stored user.
		if(StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(ensurePassword)) 
			return "原密码、新密码和确认新密码都必须填写";
		 else {
			 // Both bounds are inclusive: a 5-character password is rejected, 6 and 30 pass, and
			 // 31 is rejected.
			 if(newPassword.length() < 6 || newPassword.length() > 30){
				 return "新密码的长度必须是6到30字符";
			 } else if(newPassword == null || newPassword.equals(ensurePassword)){
				 // If there is no current user, the old-password check is skipped and validation
				 // passes; the server call then decides.
				 UserBean userBean = mUserService.getCurrentUser();
				 if(userBean != null && !oldPassword.equals(userBean.password)){  //再次确认输入的密码是否正确
					 return "原密码输入有误";
				 }
				 return "";
			 }
			 // Reached when the two new passwords differ, e.g. "abc123" against "abc124".
			 return "新密码与确认密码必须一致";
		}
	}

	/**
	 * modifyPassword runs inside the Callable, off the calling thread; its Result is handed to
	 * run, which updates the UI.
	 */
	private void resetUserPassWord(final String oldPassword, final String newPassword) {
		mProgressDialog.setMessage("修改中...");
		mProgressDialog.show();
		AsyncHelper.getInstance().async(new Callable<Result>() {

			@Override
			public Result call() throws Exception {
				return mUserService.modifyPassword(oldPassword, newPassword);
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(Result t) {
				// The screen may be gone by now (rotated or closed): only the logout still applies.
				if (getActivity() == null) {
					if (t != null && t.resultCode == 0)
						mUserService.logout();
					return;
				}
				// The dialog is dismissed only when the fragment is still attached, because the
				// early return above skips all UI work.
				mProgressDialog.dismiss();
				
				String msg = "修改失败";
				// Only resultCode 0 counts as success; a null result or any other code shows the
				// failure toast.
				if (t != null && t.resultCode == 0) {
					msg = "修改成功";
					mUserService.logout();
					//退出之后跳转到主界面
					Intent intent = new Intent(getActivity(),
							MainActivity.class);
					// CLEAR_TOP removes the activities above an existing MainActivity, so this
					// screen does not stay on the back stack after logout.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
