/*
 * Lets the user set a new password for a phone number checked on an earlier screen; the phone and
 * the code arrive as intent extras. Typing enables the next button once six characters are
 * present. The button calls submit, which validates the password and sends it to the server with
 * the phone, code, device id and push token. The screen closes on success.
 */
package com.norvitix.mypage;

import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

/************************************************************
 * 描    述：设置密码
 *************************************************************/
public class NewPwdActivity extends BaseActivity {
	private LinearLayout backLayout;
	private EditText passwordInput;
	private Button nextButton;
	private String phone, verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_pwd);
		getActionBar().hide();
		phone = getIntent().getStringExtra("phone");
		verifyCode = getIntent().getStringExtra("code");
		initViews();
		setListeners();
	}

	private void setListeners() {
		backLayout.setOnClickListener(NewPwdActivity.this);
		nextButton.setOnClickListener(NewPwdActivity.this);
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Enables the button at six or more characters of untrimmed text, but submit
				// checks the trimmed value, so "ab12  " enables the button and then fails
				// validation.
				if (s.length() > 5) {
					nextButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
					nextButton.setEnabled(true);
				} else {
					nextButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
					nextButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		passwordInput = (EditText) findViewById(R.id.et_create_password);
		nextButton = (Button) findViewById(R.id.btn_next_step);
	}

	public static boolean isValidPassword(String pwd) {
		// The lookaheads reject passwords made only of digits, only of letters or only of other
		// characters, and the length must be 6 to 16: "123456" and "abcdef" fail, while "abc123"
		// passes.
		String regex = "^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,16}$";
		return pwd.matches(regex);
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_next_step:
			submit();
			break;
		}
	}

	private void submit() {
		if (isValidPassword(passwordInput.getText().toString().trim())) {
			showProcessDilaog();
			// ANDROID_ID identifies the device to the server alongside the stored push token,
			// which defaults to an empty string if none was saved.
			String device = Settings.Secure.getString(getBaseContext()
					.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			String pushToken = LocalApplication.getInstance().prefs.getString(
					"push_token", "");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("push_token", pushToken);
			params.put("phone", phone);
			params.put("code", verifyCode);
			params.put("pass", passwordInput.getText().toString().trim());
			params.put("plat", 1);
			params.put("device", device);
			NetworkRequest request = new NetworkRequest();
			request.requestWithAuthCallback(ApiEndpoints.setUserPasswordUrl,
					params, new ResponseCallback() {

						@Override
						public void onSuccess(Object responseInfo) {
							dissmissDialog();
							showToast("修改成功");
							// The screen closes only on success; on failure it stays open so the
							// user can try again.
							finish();
						}

						@Override
						public void onFailure(String errorMessage) {
							dissmissDialog();
							showToast(errorMessage);
						}
					});
		} else {
			showToast("请输入6-16位，至少包含数字或字母的密码");
		}
	}
}
