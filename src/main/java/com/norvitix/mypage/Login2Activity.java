/*
 * Runs the login screen, which offers three ways to sign in: an SMS code, a password, or QQ, Weibo
 * or WeChat authorization through ShareSDK. Each way posts a form to a server endpoint through
 * NetworkRequest. On success, the returned "info" object is stored in LocalApplication
 * preferences, the "auth_login_status_success" broadcast is sent, the chat connection is opened
 * with connectChatServer, and the activity finishes with RESULT_OK. loginHandler moves platform
 * callbacks onto the main thread, and countdownHandler drives the resend timer. A receiver
 * registered in onCreate and released in onDestroy also closes the screen once a success broadcast
 * arrives and a non-"0" uid is stored.
 */
package com.norvitix.mypage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.auth.RegistAdviserActivity;
import com.norvitix.activity.auth.UnreadCountListener;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.entity.LoginInfo;
import com.norvitix.entity.UserInfo;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.LogUtils;
import com.norvitix.util.Md5Util;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login2Activity extends BaseActivity {

	private LinearLayout backLayout;

	private EditText phoneEdit;

	private EditText passwordEdit;

	private Button loginButton;

	private TextView forgetPasswordView;

	private TextView registerView;

	private TextView adviserRegistView;

	private LinearLayout codeLoginLayout;
	private TextView codeLoginView;
	private TextView codeLoginLine;

	private LinearLayout passwordLoginLayout;
	private TextView passwordLoginView;
	private TextView passwordLoginLine;

	private LinearLayout inputCodeLayout;
	private LinearLayout agreementLayout;
	
	private EditText codeEdit;

	private Button getCodeButton;
	
	LinearLayout qqLoginLayout;
	LinearLayout weiboLoginLayout;
	LinearLayout wechatLoginLayout;
	private Platform platform;

	/**
	 * Seconds left before the code button can be pressed again; it starts at
	 * ApiEndpoints.countdownStart and is reset to that value when it reaches zero.
	 */
	private Integer countdown = ApiEndpoints.countdownStart;

	// 0：验证码登录 1：密码登录
	private int loginMode = 0;
	/**
	 * Value sent as "source" by loginByPlatform; onClick sets it to 1 for QQ, 2 for Weibo and 3
	 * for WeChat before starting authorization.
	 */
	private int platformType = 1;
	
	/**
	 * Created when the activity is constructed, so its messages run on the main thread; this lets
	 * listener callbacks touch views. The message codes are: 1 carries a LoginInfo, 0 means a
	 * network failure, -1 carries an error string, 2 is a cancel, 3 is an error, and 4 means the
	 * platform is authorized.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Copies id, head, sex and nick from the LoginInfo into a fresh UserInfo and saves
			// invite_code, then defers the success steps to onLoginSuccessDelayed.
			case 1:
				mApp.loginInfo = (LoginInfo) msg.obj;
				mApp.userInfo = new UserInfo();
				mApp.userInfo.id = mApp.loginInfo.info.id;
				mApp.userInfo.head = mApp.loginInfo.info.head;
				mApp.userInfo.sex = mApp.loginInfo.info.sex;
				mApp.userInfo.nick = mApp.loginInfo.info.nick;
				mApp.prefs.edit().putString("invite_code", mApp.loginInfo.info.invite_code).commit();

				if (mApp != null) {
					onLoginSuccessDelayed();// 登录成功延时关闭
				}

				break;
			// Both failure cases send "auth_login_status_fail" so listeners learn the attempt
			// ended; case 0 shows a fixed network message and case -1 shows the string the sender
			// put in msg.obj.
			case 0:
				Intent errorIntent2 = new Intent();
				errorIntent2.setAction("auth_login_status_fail");
				sendBroadcast(errorIntent2);
				showToast("连接服务器失败，请检查网络后重试");
				break;
			case -1:
				Intent errorIntent = new Intent();
				errorIntent.setAction("auth_login_status_fail");
				sendBroadcast(errorIntent);
				String error = (String) msg.obj;
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				break;
			// Cases 2 and 3 close the progress dialog opened in onClick when authorization was
			// cancelled or failed.
			case 2:
				dissmissDialog();
				showToast("授权取消");
				break;
			case 3:
				dissmissDialog();
				showToast("授权失败");
				break;
			// Posted by PlatformLoginListener.onComplete after the user info arrives, so
			// loginByPlatform runs with the updated platform field.
			case 4:
				loginByPlatform();
                break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login3);
		getActionBar().hide();

		// initViews must run before bindListeners, because binding dereferences every view field.
		initViews();

		bindListeners();

		registerLoginReceiver();

		// The extra key has three n's and must match the sender exactly; when true, an error
		// dialog says the account was signed in on another device.
		if (getIntent().getBooleanExtra("disconnnect", false) == true) {
			showErrorDialog("该账号已在其他设备登录，请重新登录");
		}
	}

	// 绑定监听器
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		phoneEdit.setOnClickListener(this);
		passwordEdit.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		codeLoginLayout.setOnClickListener(this);
		passwordLoginLayout.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		agreementLayout.setOnClickListener(this);
		qqLoginLayout.setOnClickListener(this);
		weiboLoginLayout.setOnClickListener(this);
		wechatLoginLayout.setOnClickListener(this);
		adviserRegistView.setOnClickListener(this);
		
		// Enables the login button only when the typed password is non-empty and the trimmed phone
		// is non-empty. For example, phone "" with password "a" leaves it gray and disabled. Only
		// password edits trigger this check; edits to the phone field do not re-evaluate it.
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
						loginButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
						loginButton.setEnabled(false);
					}else{
						loginButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
						loginButton.setEnabled(true);
					}
				} else {
					loginButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
					loginButton.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// The same enable rule as the password watcher, applied to the SMS code field.
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
						loginButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
						loginButton.setEnabled(false);
					}else{
						loginButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
						loginButton.setEnabled(true);
					}
				} else {
					loginButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
					loginButton.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}

	// 初始化控件
	private void initViews() {
		adviserRegistView = (TextView) findViewById(R.id.login_adviser_regist);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		phoneEdit = (EditText) findViewById(R.id.et_login_phone);
		passwordEdit = (EditText) findViewById(R.id.et_login_password);
		loginButton = (Button) findViewById(R.id.btn_to_login);
		forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
		registerView = (TextView) findViewById(R.id.tv_new_user_registration);
		codeLoginLayout = (LinearLayout) findViewById(R.id.ll_code_login);
		codeLoginView = (TextView) findViewById(R.id.tv_code_login);
		codeLoginLine = (TextView) findViewById(R.id.tv_code_login_line);
		passwordLoginLayout = (LinearLayout) findViewById(R.id.ll_password_login);
		passwordLoginView = (TextView) findViewById(R.id.tv_password_login);
		passwordLoginLine = (TextView) findViewById(R.id.tv_password_login_line);
		inputCodeLayout = (LinearLayout) findViewById(R.id.ll_input_code);
		agreementLayout = (LinearLayout) findViewById(R.id.ll_login_agreement);
		codeEdit = (EditText) findViewById(R.id.et_login_code);
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
		qqLoginLayout = (LinearLayout) findViewById(R.id.norvitix_lv_login_qqlogin);
		weiboLoginLayout = (LinearLayout) findViewById(R.id.norvitix_lv_login_weibologin);
		wechatLoginLayout = (LinearLayout) findViewById(R.id.norvitix_lv_login_wxlogin);
	}

	public void onClick(View v) {
		// BaseActivity gets the click first, then the switch handles the views bound in
		// bindListeners.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_get_code:
			sendVerifyCode();
			break;
		case R.id.btn_to_login:
			// loginMode 0 means code login; any other value goes to password login.
			if (loginMode == 0) {
				loginByCode();
			} else {
				loginByPassword();
			}
			break;
		case R.id.tv_forget_password:
			// 忘记密码
			Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_new_user_registration:
			// Finishes before opening registration, so this screen is not left in the back stack.
			this.finish();
			// 注册新用户
			Intent it = new Intent(mContext, RegisteredUserActivity.class);
			startActivity(it);
			break;
		case R.id.login_adviser_regist:
			//显示顾问注册
			Intent adviserIntent = new Intent(mContext, RegistAdviserActivity.class);
			startActivity(adviserIntent);
			break;
		// Switches to code mode: the code tab and its underline are highlighted, the code input
		// and agreement are shown, the password field and forgot link are hidden, and loginMode
		// becomes 0. The login button's enabled state is not recomputed here.
		case R.id.ll_code_login:
			codeLoginView.setTextColor(getResources().getColor(R.color.new_red));
			codeLoginLine.setTextColor(getResources().getColor(R.color.new_red));
			passwordLoginView.setTextColor(getResources().getColor(R.color.text_color));
			passwordLoginLine.setTextColor(getResources().getColor(R.color.text_color));

			passwordLoginLine.setVisibility(View.GONE);
			codeLoginLine.setVisibility(View.VISIBLE);

			agreementLayout.setVisibility(View.VISIBLE);
			forgetPasswordView.setVisibility(View.GONE);
			inputCodeLayout.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.GONE);
			loginMode = 0;
			break;
		// Mirror of the code tab: highlights password login, shows the password field and forgot
		// link, hides the code input and agreement, and sets loginMode to 1.
		case R.id.ll_password_login:
			passwordLoginView.setTextColor(getResources().getColor(R.color.new_red));
			passwordLoginLine.setTextColor(getResources().getColor(R.color.new_red));
			codeLoginView.setTextColor(getResources().getColor(R.color.text_color));
			codeLoginLine.setTextColor(getResources().getColor(R.color.text_color));


			codeLoginLine.setVisibility(View.GONE);
			passwordLoginLine.setVisibility(View.VISIBLE);


			agreementLayout.setVisibility(View.GONE);
			forgetPasswordView.setVisibility(View.VISIBLE);
			inputCodeLayout.setVisibility(View.GONE);
			passwordEdit.setVisibility(View.VISIBLE);
			loginMode = 1;
			break;
		case R.id.ll_login_agreement:
			Intent serviceAgreoment = new Intent(mContext, ServiceAgreementActivity.class);
			startActivity(serviceAgreoment);
			break;
		case R.id.norvitix_lv_login_wxlogin:
			// The dialog is shown first and closed later by loginByPlatform's callbacks or by
			// handler cases 2 and 3. platformType is set before thirdPartyLogin because
			// loginByPlatform reads it.
			showProcessDilaog();
			platformType = 3;
			platform = ShareSDK.getPlatform(Wechat.NAME);
            thirdPartyLogin();
			break;
		case R.id.norvitix_lv_login_weibologin:
			showProcessDilaog();
			platformType = 2;
			platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            thirdPartyLogin();
			break;
		case R.id.norvitix_lv_login_qqlogin:
			showProcessDilaog();
			platformType = 1;
			platform = ShareSDK.getPlatform(QQ.NAME);
            thirdPartyLogin();
			break;
		}
	}
	
	private void thirdPartyLogin() {
		// Calls removeAccount before checking isValid. If the platform still reports valid, the
		// stored profile is saved and the server login runs at once. Otherwise a listener is
		// attached and showUser(null) starts authorization, whose result comes back through
		// PlatformLoginListener.
		platform.removeAccount();
        	if(platform.isValid()) {
        		String userName = platform.getDb().getUserName();
				String userId = platform.getDb().getUserId();
				String platName = platform.getName();
				String userIcon = platform.getDb().getUserIcon();
				LocalApplication.getInstance().editor.putString("platform_userName", userName);
				LocalApplication.getInstance().editor.putString("platform_userId", userId);
				LocalApplication.getInstance().editor.putString("platform_platName", platName);
				LocalApplication.getInstance().editor.putString("platform_userIcon", userIcon);
				LocalApplication.getInstance().editor.commit();
				loginByPlatform();
        	} else {
        		platform.setPlatformActionListener(new PlatformLoginListener());
    			platform.SSOSetting(false);
    			platform.showUser(null);
        	}
        }
	
	 /**
	  * Reacts only to ACTION_USER_INFOR callbacks and forwards each outcome to loginHandler as
	  * code 4, 3 or 2 instead of touching views itself. onComplete also replaces the outer
	  * platform field with the instance from the callback.
	  */
	 private class PlatformLoginListener implements PlatformActionListener {
		  public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		   if (action == Platform.ACTION_USER_INFOR) {
			   Login2Activity.this.platform = platform;
			   loginHandler.sendEmptyMessage(4);
		   } 
		  }
		  public void onError(Platform platform, int action, Throwable t) {
		   if (action == Platform.ACTION_USER_INFOR) {
		    loginHandler.sendEmptyMessage(3);
		   }
		  }
		  public void onCancel(Platform platform, int action) {
		   if (action == Platform.ACTION_USER_INFOR) {
		    loginHandler.sendEmptyMessage(2);
		   }
		  }
		 }
	 
	 private void loginByPlatform() {
		// The device id is the system ANDROID_ID, and push_token falls back to "" when none is
		// stored.
		String deviceId = Settings.Secure.getString(LocalApplication
				.getInstance().getBaseContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String pushToken = LocalApplication.getInstance().prefs.getString(
				"push_token", "");
		HashMap<String,Object>params=new HashMap<String, Object>();
		// open_id, unionid and access_token come from the platform's local database. plat is
		// always 1 and source is platformType. price and fun_point are copied from the "carPrice"
		// and "carType" preferences, defaulting to "".
		params.put("open_id", platform.getDb().getUserId());
		params.put("unionid", platform.getDb().get("unionid"));
		params.put("plat", 1);
		params.put("source", platformType);
		params.put("device", deviceId);
		params.put("push_token", pushToken);
		params.put("access_token", platform.getDb().getToken());
		params.put("price", LocalApplication.getInstance().prefs.getString("carPrice", ""));
		params.put("fun_point", LocalApplication.getInstance().prefs.getString("carType", ""));
		NetworkRequest mNetworkRequest = new NetworkRequest();
		mNetworkRequest.requestWithAuthCallback(ApiEndpoints.registAddonsUrl,
				params, new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						dissmissDialog();
						try {
							JSONObject jo = new JSONObject(object.toString());
							// isVerify equal to 1 sends the user to PerfectInformationActivity
							// instead of logging in: the platform profile is saved, the raw "info"
							// string is passed as extra "id", and the screen finishes without a
							// success broadcast or setResult.
							if(jo.optInt("isVerify")==1){
								String userName = platform.getDb().getUserName();
								String userId = platform.getDb().getUserId();
								String platName = platform.getName();
								String userIcon = platform.getDb().getUserIcon();
								LocalApplication.getInstance().editor.putString("platform_userName", userName);
								LocalApplication.getInstance().editor.putString("platform_userId", userId);
								LocalApplication.getInstance().editor.putString("platform_platName", platName);
								LocalApplication.getInstance().editor.putString("platform_userIcon", userIcon);
								LocalApplication.getInstance().editor.commit();
								String retJson=new JSONObject(object.toString()).optString("info");// 将info串传入下一个页面
								Intent it=new Intent(mContext,PerfectInformationActivity.class);
								it.putExtra("id", retJson);
								startActivity(it);
								finish();
							}else{
								// getJSONObject throws JSONException when "info" is missing. That
								// is caught below and only printed, so the dialog is already
								// closed but the screen stays open.
								LoginInfo loginInfo = JSON.parseObject(
										new JSONObject(object.toString())
												.getJSONObject("info").toString(),
										LoginInfo.class);
								// A sex of 1 stores 男; every other value, including 0, stores 女.
								if (loginInfo.sex == 1) {
									LocalApplication.getInstance().editor.putString("sex",
											"男");
								} else {
									LocalApplication.getInstance().editor.putString("sex",
											"女");
								}
								String nick = loginInfo.nick;
								String headUrl = loginInfo.head;
								LocalApplication.getInstance().editor.putString("session",
										loginInfo.session);
								LocalApplication.getInstance().editor.putString("uid", loginInfo.id);
								LocalApplication.getInstance().editor.putString("invite_code", loginInfo.invite_code);
								LocalApplication.getInstance().editor.putString("nick", nick);
								LocalApplication.getInstance().editor.putString("headUrl", headUrl);
								LocalApplication.getInstance().editor.putString("loginType",
										String.valueOf(loginInfo.loginType));
								LocalApplication.getInstance().editor.putString("token",
										loginInfo.token);
								LocalApplication.getInstance().editor.putString("phone",
										loginInfo.phone);
								LocalApplication.getInstance().editor.putBoolean("loginState", true);
								LocalApplication.getInstance().editor.commit();

								// The success broadcast also reaches loginStatusReceiver, which
								// finishes this activity when a non-"0" uid is stored.
								Intent loginStatusIntent = new Intent();
								loginStatusIntent.setAction("auth_login_status_success");
								sendBroadcast(loginStatusIntent);
								connectChatServer();
								setResult(RESULT_OK);
								showToast("登录成功");
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String message) {
						dissmissDialog();
						showToast(message);
					}
				});
	}

	// 登录成功后连接聊天服务器，延时两秒关闭进度框并结束页面
	private void onLoginSuccessDelayed() {
		connectChatServer();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dissmissDialog();
				Intent loginStatusIntent = new Intent();
				loginStatusIntent.setAction("auth_login_status_success");
				sendBroadcast(loginStatusIntent);
				setResult(RESULT_OK);
				showToast("登录成功");
				LocalApplication.getInstance().editor.putBoolean("loginState", true);
				LocalApplication.getInstance().editor.commit();
				// After the delay, loginMode 1 sends the ordered broadcast "com.lottery.refresh"
				// and loginMode 2 sends "com.novice.refresh"; any other mode sends neither.
				if(loginMode==1){
					Intent refreshIntent = new Intent();
					refreshIntent.setAction("com.lottery.refresh");
					sendOrderedBroadcast(refreshIntent, null);
				}else if(loginMode==2){
					Intent refreshIntent = new Intent();
					refreshIntent.setAction("com.novice.refresh");
					sendOrderedBroadcast(refreshIntent, null);
				}
				finish();
			}
		}, 2000);
	}

	// 登录到服务器，登录完成后保存用户信息
	private void loginByCode() {
		// Phone and code are trimmed. The checks run in order and stop at the first failure with
		// one toast. For example, "1380013800" has 10 characters, so it shows the 11-digit message
		// and no request is sent.
		String phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String pushToken = LocalApplication.getInstance().prefs.getString("push_token", "");
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else if (phone.length() != 11) {
			showToast("请输入11位手机号");
		} else if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
		} else {
			// The dialog shown here is closed in both onSuccess and onFailure.
			showProcessDilaog();

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("phone", phone);
			hashMap.put("code", code);
			hashMap.put("plat", 1);
			hashMap.put("device", deviceId);
			hashMap.put("push_token", pushToken);
			hashMap.put("price", LocalApplication.getInstance().prefs.getString("carPrice", ""));
			hashMap.put("fun_point", LocalApplication.getInstance().prefs.getString("carType", ""));
			NetworkRequest mNetworkRequest = new NetworkRequest();
			mNetworkRequest.requestWithAuthCallback(ApiEndpoints.codeLoginUrl, hashMap, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					dissmissDialog();
					try {
						// The server's "info" object is re-serialized and mapped onto LoginInfo by
						// fastjson.
						LoginInfo loginInfo = JSON
								.parseObject(new JSONObject(object.toString()).getJSONObject("info").toString(), LoginInfo.class);

						if (loginInfo.sex == 1) {
							LocalApplication.getInstance().editor.putString("sex", "男");
						} else {
							LocalApplication.getInstance().editor.putString("sex", "女");
						}
						String nick = loginInfo.nick;
						String headUrl = loginInfo.head;
						LocalApplication.getInstance().editor.putString("session", loginInfo.session);
						LocalApplication.getInstance().editor.putString("uid", loginInfo.id);
						LocalApplication.getInstance().editor.putString("invite_code", loginInfo.invite_code);
						LocalApplication.getInstance().editor.putString("nick", nick);
						LocalApplication.getInstance().editor.putString("headUrl", headUrl);
						LocalApplication.getInstance().editor.putString("loginType", String.valueOf(loginInfo.loginType));
						LocalApplication.getInstance().editor.putString("token", loginInfo.token);
						LocalApplication.getInstance().editor.putString("phone", loginInfo.phone);
						LocalApplication.getInstance().editor.putBoolean("loginState", true);
						LocalApplication.getInstance().editor.commit();

						Intent loginStatusIntent = new Intent();
						loginStatusIntent.setAction("auth_login_status_success");
						sendBroadcast(loginStatusIntent);
						// connectChatServer reads uid, nick and headUrl through LocalApplication
						// prefs, and it is called only after the editor commit above.
						connectChatServer();
						setResult(RESULT_OK);
						showToast("登录成功");
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String message) {
					dissmissDialog();
					showToast(message);
				}
			});
		}
	}

	// 登录到服务器，登录完成后保存用户信息
	private void loginByPassword() {

		// Unlike the code path, these values are not trimmed. A phone with a leading space, such
		// as " 13800138000", is 12 characters long and gets the 11-digit message.
		String phone = phoneEdit.getEditableText().toString();
		String password = passwordEdit.getEditableText().toString();
		String deviceId = Settings.Secure.getString(
				getBaseContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String pushToken = LocalApplication.getInstance().prefs.getString(
				"push_token", "");

		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else if (phone.length() != 11) {
			showToast("请输入11位手机号");
		} else if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
		} else {
			showProcessDilaog();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("phone", phone);
			// The password is sent under the key "pass" exactly as typed.
			hashMap.put("pass", password);
			hashMap.put("plat", 1);
			hashMap.put("device", deviceId);
			hashMap.put("push_token", pushToken);
			hashMap.put("price", LocalApplication.getInstance().prefs.getString("carPrice", ""));
			hashMap.put("fun_point", LocalApplication.getInstance().prefs.getString("carType", ""));
			NetworkRequest mNetworkRequest = new NetworkRequest();
			mNetworkRequest.requestWithAuthCallback(ApiEndpoints.loginUrl,
					hashMap, new ResponseCallback() {
						@Override
						public void onSuccess(Object object) {
							dissmissDialog();
							try {
								LoginInfo loginInfo = JSON
										.parseObject(
												new JSONObject(object.toString())
														.getJSONObject("info").toString(),
										LoginInfo.class);

								if (loginInfo.sex == 1) {
									LocalApplication.getInstance().editor.putString(
											"sex", "男");
								} else {
									LocalApplication.getInstance().editor.putString(
											"sex", "女");
								}
								String nick = loginInfo.nick;
								String headUrl = loginInfo.head;
								LocalApplication.getInstance().editor.putString(
										"session", loginInfo.session);
								LocalApplication.getInstance().editor.putString(
										"uid", loginInfo.id);
								LocalApplication.getInstance().editor.putString(
										"invite_code", loginInfo.invite_code);
								LocalApplication.getInstance().editor.putString("nick",
										nick);
								LocalApplication.getInstance().editor.putString(
										"headUrl", headUrl);
								LocalApplication.getInstance().editor.putString(
										"loginType",
										String.valueOf(loginInfo.loginType));
								LocalApplication.getInstance().editor.putString(
										"token", loginInfo.token);
								LocalApplication.getInstance().editor.putString(
										"phone", loginInfo.phone);
								LocalApplication.getInstance().editor.putBoolean("loginState", true);
								LocalApplication.getInstance().editor.commit();

								// Same preference writes as the code login. Here the toast comes
								// before the broadcast, and connectChatServer runs after
								// setResult.
								showToast("登录成功");
								Intent loginStatusIntent = new Intent();
								loginStatusIntent.setAction("auth_login_status_success");
								sendBroadcast(loginStatusIntent);

								setResult(RESULT_OK);
								connectChatServer();
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(String message) {
							dissmissDialog();
							showToast(message);
						}
					});
		}
	}

	// 发送短信验证码
	private void sendVerifyCode() {
		// Only empty input and numbers shorter than 11 characters are rejected here, so a
		// 12-character entry still reaches the request.
		String phoneNumber = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast("请输入手机号");
		} else if (phoneNumber.length() < 11) {
			showToast("请输入11位手机号");
		} else {
			// The button is disabled and the countdown starts before the request is sent. The
			// timer keeps running even if onFailure reports an error.
			getCodeButton.setBackgroundResource(R.drawable.btn_bg_gray_upload);
			getCodeButton.setClickable(false);

			Message msg = countdownHandler.obtainMessage(1);
			countdownHandler.sendMessage(msg);

			String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			// Builds a single-quoted text payload. msg is its Base64 encoding and sign is the MD5
			// of the same text, so both must be computed from the identical string. type is fixed
			// at 4.
			String content = "{" + "'content':'code',";
			content += "'phone':'" + phoneNumber + "',";
			content += "'device':'" + deviceId + "'," + "'time':'" + null + "'," + "'csid':'6747'}";
			String msg1 = com.norvitix.util.Base64Util.base64Encode(content.getBytes());
			String sign = com.norvitix.util.Md5Util.md5(content);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("msg", msg1);
			param.put("sign", sign);
			param.put("type", 4);

			// Uses the shared NetworkRequest instance, while the login methods create a new one
			// per call.
			NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.smsServerUrl, param, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					showToast("验证码已发送至您的手机...");
				}

				@Override
				public void onFailure(String message) {
					showToast(message);
				}
			});
		}
	}

	// 验证码重发倒计时，每秒减一
	final Handler countdownHandler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick decrements, shows the remaining seconds and reschedules itself 1000 ms
				// later while the count is above zero. If the start value were 60, the first tick
				// shows "59s" immediately. At 0 the button reads "重发", becomes clickable and turns
				// red again, and the count is reset.
				countdown--;
				getCodeButton.setText(countdown + "s");
				getCodeButton.setClickable(false);
				if (countdown > 0) {
					Message msg2 = countdownHandler.obtainMessage(1);
					countdownHandler.sendMessageDelayed(msg2, 1000);
				} else {
					getCodeButton.setText("重发");
					getCodeButton.setClickable(true);
					getCodeButton.setBackgroundResource(R.drawable.btn_bg_red_upload);
					countdown = ApiEndpoints.countdownStart;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void connectChatServer() {

		// The chat token is cleared first, so a failed or skipped fetch leaves it empty. The fetch
		// is skipped when the stored uid is missing or "0".
		LocalApplication.getInstance().chatToken = "";
		if (!"0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
			params.put("userName", LocalApplication.getInstance().prefs.getString("nick", ""));
			params.put("head", LocalApplication.getInstance().prefs.getString("headUrl", ""));
			String mURL = ApiEndpoints.apiBaseUrl+ "chat/gettoken.x?";
			NetworkRequest mNetworkRequest = new NetworkRequest();
			LogUtils.debug("TAG", mURL + params.toString());
			mNetworkRequest.requestWithAuthCallback(mURL, params,new ResponseCallback() {

						@Override
						public void onSuccess(Object object) {
							LogUtils.debug("TAG", "chat token response received");
							try {

								if ("1".equals(new JSONObject(object
										.toString()).optString("result"))) {
									// The token is nested twice: the "result" field inside "info"
									// is itself a JSON string, parsed again to read "token". An
									// example shape is
									// {"result":"1","info":{"result":"{\"token\":\"...\"}"}}.
									mApp.chatToken = new JSONObject(
											new JSONObject(object.toString())
													.getJSONObject("info")
													.optString("result"))
											.optString("token");

									// A rejected token and connection errors are only logged or
									// ignored, so login itself still counts as successful.
									RongIM.connect(mApp.chatToken, new RongIMClient.ConnectCallback() {

														@Override
														public void onTokenIncorrect() {
															LogUtils.debug("TAG","chat connect fail");
														}

														@Override
														public void onSuccess(Object userId) {
															// 融云登录成功回调
															onChatConnected((String)userId);
														}

														// The unread-count listener and RongChatManager
														// setup run only when RongIM.getInstance() returns
														// non-null.
														public void onChatConnected(String userId) {
															LogUtils.debug("TAG","chat connect success");
															if (RongIM.getInstance() != null) {
																RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadCountListener());
																// 融云IM初始化
																RongChatManager.getInstance().initRongIm();
																LogUtils.debug("TAG","set other listener");
															}
														}

														@Override
														public void onError(RongIMClient.ErrorCode e) {

														}
													});

								} else {
									showToast("获取token失败");
								}
							} catch (Exception e) {
								// Any parse or connect exception in this block is logged and does
								// not reach the user.
								LogUtils.error("TAG", "token..............." + e.getMessage());
							}
						}

						@Override
						public void onFailure(String msg) {

						}
					});
		}
	}

	private void registerLoginReceiver() {
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("auth_login_status_success");
		// Maximum priority puts this receiver first for ordered broadcasts. Only the success
		// action is added, so that is the only one of the three actions checked in the receiver
		// that arrives through this registration.
		loginFilter.setPriority(Integer.MAX_VALUE);
		mContext.registerReceiver(loginStatusReceiver, loginFilter);
	}

	private void unregisterLoginReceiver() {
		mContext.unregisterReceiver(loginStatusReceiver);
	}

	/**
	 * Closes the screen when a success-type action arrives, but only if the stored uid is not "0".
	 * A success broadcast that comes before any uid is saved therefore leaves the screen open.
	 */
	private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null) {
				if (intent.getAction().equals("auth_login_status_success")
						|| intent.getAction().equals("exit_login_state")
						|| intent.getAction().equals("change_password_destory")) {
					// 修改密码返回 销毁
					if (Boolean.valueOf(!LocalApplication.getInstance().prefs
							.getString("uid", "0").equals("0"))) {
						finish();
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so no delayed message updates the button after
		// destruction. The unregister pairs with the single registration made in onCreate.
		countdownHandler.removeCallbacksAndMessages(null);
		unregisterLoginReceiver();
	}
}
