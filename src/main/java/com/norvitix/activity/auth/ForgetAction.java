/*
 * Runs the password-reset screen, which has two separate network calls. The code button checks the
 * phone number and disables itself. It then starts a countdown on countdownHandler and posts a
 * Base64-encoded payload with an MD5 signature to the SMS endpoint. The "提交" menu item checks that
 * phone, code and new password are all non-empty and posts them to the verify endpoint, closing
 * the screen only on success. The countdown field is shared by onClick and countdownHandler, and
 * the handler restores it to ApiEndpoints.countdownStart when it reaches zero.
 */
package com.norvitix.activity.auth;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.Md5Util;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class ForgetAction extends BaseActivity {
	
	EditText phoneEdit;
	EditText codeEdit;
	Button codeButton;
	EditText pwdEdit;
	
	private String phone;           //手机号码
	private String type;            //当前操作类型
	private String time;            //请求相应时间
	private Integer csid;           //请求流水号
	private String deviceId;        // 设备id
	
	// Seconds left before another code can be requested. The handler decrements it before showing
	// it, so the first label shows countdownStart minus one.
	private Integer countdown = ApiEndpoints.countdownStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_forget);
		initUIAcionBar("忘记密码");
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending delayed countdown messages so the handler stops rescheduling itself
		// once the activity is destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.regist_edt_phone);
		codeEdit = (EditText) findViewById(R.id.regist_edt_code);
		codeButton = (Button) findViewById(R.id.regist_btn_code);
		codeButton.setClickable(true);
		codeButton.setOnClickListener(this);
		pwdEdit = (EditText) findViewById(R.id.regist_edt_pwd);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the value onOptionsItemSelected checks for to trigger submission.
		MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "提交");
		item.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			String phone = phoneEdit.getText().toString().trim();
			String code = codeEdit.getText().toString().trim();
			String pwd = pwdEdit.getText().toString().trim();
			
			// The checks run in order, so only the first empty field is reported and no request is
			// sent.
			if (TextUtils.isEmpty(phone)) {
				showToast("请输入手机号");
			} else if (TextUtils.isEmpty(code)) {
				showToast("请输入验证码");
			} else if (TextUtils.isEmpty(pwd)) {
				showToast("请输入密码");
			} else {
				resetPassword(phone, code, pwd);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the code button is handled here; all other clicks go only to the base class.
		if (R.id.regist_btn_code == v.getId()) {
			phone = phoneEdit.getText().toString().trim();
			if (StringUtil.isNotBlank(phone)){		
				if (isValidPhone(phone)) {
					codeButton.setBackgroundColor(Color.parseColor("#C8C8C8"));
					// The button is disabled before the request is sent, so repeated taps during
					// the countdown are ignored whether or not the SMS call succeeds.
					codeButton.setClickable(false);
					Message message = countdownHandler.obtainMessage(1); 
					// Sent without delay, so the label switches to the countdown text immediately.
					// Each later tick is scheduled by the handler itself.
					countdownHandler.sendMessage(message);

					deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
					type = "code";
					// time is null, so the string concatenation below writes the literal text null
					// into the payload.
					time = null;
					csid = 6747;
					//拼接请求内容
					String content = "{'content':'" + type + "','phone':'" + phone + "','device':'" + deviceId + "','time':'" + time + "','csid':'" + csid + "'}";
					// The Base64 message and the MD5 sign are both computed from the same content
					// string, so any change to the content changes both.
					String base64Str = Base64Util.base64Encode(content.getBytes());
					String md5Str = Md5Util.md5(content);

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("msg", base64Str);
					params.put("sign", md5Str);
					params.put("type", 3);
					//联网发送请求
					NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.smsServerUrl, params, new ResponseCallback() {
						@Override
						public void onSuccess(Object response) {
							showToast("验证码已发送至您的手机...");
						}

						@Override
						public void onFailure(String error) {
							showToast(error);
						}
					});
				}else {
					showToast("请检查手机号码的合法性");
				}
			} else {
				showToast("请输入手机号码");
			}
		}
	}
	
	
	//验证是不是有效手机号码
	private boolean isValidPhone(String phoneString) {
		// Accepts exactly 11 characters that parse as a long. For example, "13800000000" passes, a
		// 10-digit string fails the length check, and "1380000000a" fails the parse.
		if (11 == phoneString.length()) {
			try {
				Long.parseLong(phoneString);
			} catch (Exception e) {
				return false;
			}
			return true;
		} 
		return false;
	}
	
	private void resetPassword(String phone, String code, String pwd) {
		// Both callbacks dismiss this dialog. On failure the screen stays open with its inputs so
		// the user can retry.
		showProcessDilaog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("code", code);
		params.put("pass", pwd);

		NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.verifyPhoneUrl,
				params, new ResponseCallback() {
			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				showToast("密码重置成功");
				finish();
			}

			@Override
			public void onFailure(String error) {
				dissmissDialog();
				showToast(error);
			}
		});
	}

	/**
	 * 定时器倒计时
	 */
	final Handler countdownHandler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Decrements and then displays. If countdownStart were 3, ticks one second apart
				// would show 2, then 1, and at 0 the else branch would replace the label and
				// re-enable the button.
				countdown = countdown - 1;
				codeButton.setText(countdown + "后重新获取");
				if (countdown > 0) {
					countdownHandler.sendMessageDelayed(obtainMessage(1),1000);
				} else {
					codeButton.setText("获取验证码");
					codeButton.setClickable(true);
					// Resets the counter so the next code request starts a full countdown.
					countdown =  ApiEndpoints.countdownStart;
				}
				break;
			}
			super.handleMessage(msg);
		}
		
	};
}
