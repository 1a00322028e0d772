/*
 * The first step of password recovery. After checking that the phone field has 11 characters, it
 * asks for an SMS code. On success it opens the code screen with the phone and the recovery type,
 * then closes itself.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.http.ResponseCallback;

/**
 * 忘记密码：输入手机号发验证码，再到 InputCodeActivity（type 2）校验并设置新密码。
 */
public class ForgetPasswordActivity extends BaseActivity {
	private EditText phoneEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initUIAcionBar("忘记密码");
		phoneEdit = (EditText) findViewById(R.id.et_forget_phone);
		findViewById(R.id.btn_forget_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_forget_next) {
			final String phone = phoneEdit.getText().toString().trim();
			// Only the length is checked here, so any 11 characters pass.
			if (phone.length() != 11) {
				showToast("请输入正确的手机号");
				return;
			}
			showProcessDilaog();
			// SMS type 3 selects the recovery message, while the code screen is started with type
			// 2; the two numberings are separate.
			InputCodeActivity.sendCode(mContext, phone, 3, new ResponseCallback() {
				@Override
				public void onSuccess(Object result) {
					dissmissDialog();
					Intent intent = new Intent(mContext, InputCodeActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("type", 2);
					startActivity(intent);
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
}
