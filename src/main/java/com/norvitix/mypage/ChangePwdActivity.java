/*
 * A change-password form. The new password is checked only on the device, for length and for
 * matching the confirmation. The old password is sent as typed, with no local check. The request
 * goes out with auth to the endpoint chosen by type, and both callbacks hide the progress dialog
 * before reporting.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

/**
 * 修改密码："type" 1 为登录密码，2 为提现密码。改了登录密码要重新登录：清除登录信息并广播
 * "change_password_destory"（设置、账号管理页随之关闭），再打开登录页。
 */
public class ChangePwdActivity extends BaseActivity {
	private EditText oldEdit, newEdit, confirmEdit;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		// Any type other than 1, including a missing extra with a different default, selects the
		// withdrawal title and endpoint; a missing extra defaults to 1.
		type = getIntent().getIntExtra("type", 1);
		initUIAcionBar(type == 1 ? "修改登录密码" : "修改提现密码");
		oldEdit = (EditText) findViewById(R.id.et_change_pwd_old);
		newEdit = (EditText) findViewById(R.id.et_change_pwd_new);
		confirmEdit = (EditText) findViewById(R.id.et_change_pwd_confirm);
		findViewById(R.id.btn_change_pwd_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_change_pwd_ok) {
			submit();
		}
	}

	private void submit() {
		String newPwd = newEdit.getText().toString().trim();
		// Length is counted after trimming, so "  abc123  " counts as 6 and passes.
		if (newPwd.length() < 6 || newPwd.length() > 16) {
			showToast("请输入6-16位新密码");
			return;
		}
		if (!newPwd.equals(confirmEdit.getText().toString().trim())) {
			showToast("两次输入的新密码不一致");
			return;
		}
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("old_password", oldEdit.getText().toString().trim());
		params.put("new_password", newPwd);
		NetworkRequest.getInstance().requestWithAuthCallback(type == 1 ? ApiEndpoints.updateAccountPasswordUrl
				: ApiEndpoints.updateWithdrawPwdUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				dissmissDialog();
				showToast("修改成功");
				if (type == 1) {
					// Preferences are cleared before the login screen starts, so it finds no
					// stored token.
					LocalApplication.getInstance().clearPreferences();
					sendBroadcast(new Intent("change_password_destory"));
					startActivity(new Intent(mContext, Login2Activity.class));
				}
				finish();
			}

			@Override
			public void onFailure(String error) {
				dissmissDialog();
				showToast(error);
			}
		});
	}
}
