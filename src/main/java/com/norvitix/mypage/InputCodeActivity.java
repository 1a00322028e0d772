/*
 * A code-entry step shared by registration and password recovery. The type read in onCreate picks
 * three things: the SMS kind used for a resend, the verification endpoint, and the screen opened
 * after a successful check. Resend and verify both need the phone extra passed in by the previous
 * step.
 */
package com.norvitix.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.Md5Util;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

/**
 * 输入短信验证码。"type" 1 为注册：校验后去设置密码（CreatePasswordActivity）；
 * 2 为找回密码：校验后去设置新密码（NewPwdActivity）。两者都带 "phone"、"code"。
 */
public class InputCodeActivity extends BaseActivity {
	private EditText codeEdit;
	private String phone;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_code);
		initUIAcionBar("输入验证码");
		phone = getIntent().getStringExtra("phone");
		// Defaults to 1, so a start without the extra behaves as registration.
		type = getIntent().getIntExtra("type", 1);
		((TextView) findViewById(R.id.tv_input_code_phone)).setText("验证码已发送至 " + phone);
		codeEdit = (EditText) findViewById(R.id.et_input_code);
		findViewById(R.id.btn_input_code_resend).setOnClickListener(this);
		findViewById(R.id.btn_input_code_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_input_code_resend:
			// Maps the screen type to the SMS type: 1 (registration) sends 0, and any other value
			// sends 3.
			sendCode(mContext, phone, type == 1 ? 0 : 3, new ResponseCallback() {
				@Override
				public void onSuccess(Object result) {
					showToast("验证码已发送至您的手机...");
				}

				@Override
				public void onFailure(String error) {
					showToast(error);
				}
			});
			break;
		case R.id.btn_input_code_next:
			verifyCode();
			break;
		}
	}

	private void verifyCode() {
		final String code = codeEdit.getText().toString().trim();
		// Only emptiness is checked locally; whether the code is right is decided by the
		// verification request.
		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
			return;
		}
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("code", code);
		NetworkRequest.getInstance().requestWithAuthCallback(type == 1 ? ApiEndpoints.regVerifyPhoneUrl
				: ApiEndpoints.verifyUserPhoneUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				dissmissDialog();
				Intent intent = new Intent(mContext, type == 1 ? CreatePasswordActivity.class : NewPwdActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("code", code);
				startActivity(intent);
				// finish drops this step, so going back from the password screen does not return
				// to code entry.
				finish();
			}

			@Override
			public void onFailure(String error) {
				dissmissDialog();
				showToast(error);
			}
		});
	}

	/** 发短信验证码，报文同注册页；smsType 0 为注册，3 为找回密码 */
	static void sendCode(Context context, String phone, int smsType, ResponseCallback callback) {
		// The device's ANDROID_ID is placed in the message as its device field.
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// time stays null, so string concatenation writes the text null into the time field of the
		// message.
		String time = null;
		String msg = "{'content':'code','phone':'" + phone + "','device':'" + device + "','time':'" + time + "','csid':'6747'}";
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Both parameters come from the same msg string: Base64 of its bytes in the platform
		// default charset, and its MD5 as sign.
		params.put("msg", Base64Util.base64Encode(msg.getBytes()));
		params.put("sign", Md5Util.md5(msg));
		params.put("type", smsType);
		NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.smsServerUrl, params, callback);
	}
}
