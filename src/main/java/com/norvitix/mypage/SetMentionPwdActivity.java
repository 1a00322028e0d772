/*
 * Collects a withdrawal password; the Next button is enabled only while the field holds non-blank
 * text. On Next, the password and the stored token are sent to the withdrawal-password endpoint. A
 * successful reply opens InputWithdrawPwdActivity, and a failure shows the server's message. The
 * progress dialog is closed in both callbacks.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置提现密码
 */
public class SetMentionPwdActivity extends BaseActivity {

	private EditText pwdEdit;
	
	private Button nextButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_mention_pwd);
		initUIAcionBar("设置提现密码");
		initViews();
		bindListeners();
	}
	
	private void bindListeners() {
		nextButton.setOnClickListener(this);
		// Next is enabled only while the field holds at least one non-blank character. This check
		// counts trimmed text, as submitPassword sends the trimmed value.
		pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.toString().trim().length() > 0){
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
		pwdEdit = (EditText)findViewById(R.id.et_mention_pwd);
		nextButton = (Button)findViewById(R.id.btn_next_step);
	}
	
	private void submitPassword() {
		// A missing token falls back to an empty string, so the request is still made, with an
		// empty token value.
		String token = LocalApplication.getInstance().prefs.getString("token", "");
		String pwd = pwdEdit.getText().toString().trim();
		
		showProcessDilaog();
		Map<String,String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("account_password", pwd);
		// This activity is not finished on success, so Back from the next screen returns here.
		new NetworkRequest().requestWithAuthCallback(
				ApiEndpoints.updateWithdrawPasswordUrl, params, new ResponseCallback() {
					
					@Override
					public void onSuccess(Object data) {
						dissmissDialog();
						showToast("绑定成功");
						Intent intent = new Intent(mContext,InputWithdrawPwdActivity.class);
						startActivity(intent);
					}
					
					@Override
					public void onFailure(String msg) {
						dissmissDialog();
						showToast(msg);
					}
				});
	}
	
	@Override
	public void onClick(View view) {
		// The base class handles the click first, then the Next button is handled here.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_next_step:
			submitPassword();
			break;
		}
	}
}
