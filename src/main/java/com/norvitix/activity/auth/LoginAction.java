/*
 * Runs the login screen with two ways in: account/password, or a third-party platform through
 * ShareSDK. Password login builds a JSON parameter object, wraps it with msgType, encodes it as
 * Base64 and sends it through LoginRequest. Third-party login either binds directly when the
 * platform reports valid, or opens authorization through showUser. In that case PlatformListener
 * turns the outcome into handler messages 2, 3 or 4. Success paths end in onLoginSuccess, which
 * starts the RongIM chat connection. After two seconds it then broadcasts success, stores
 * loginState and finishes, with fromType choosing an extra refresh broadcast.
 */
package com.norvitix.activity.auth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import com.baidu.mobstat.StatService;
import com.norvitix.api.LoginRequest;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.profile.InfoBinding;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.entity.LoginInfo;
import com.norvitix.entity.UserInfo;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.LogUtils;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.loading.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginAction extends BaseActivity {

	EditText accountEdit;
	EditText passwordEdit;
	private String account;
	private String password;

	private Platform platform;
	/**
	 * 1, 2 and 3 are set in onClick for QQ, Weibo and WeChat. The value is passed to bindWechat as
	 * the platform kind.
	 */
	private int loginType = 1; // 默认登录方式
	LoadingDialog loadingDialog = null;
	/**
	 * Read from the "type" intent extra, defaulting to 0. Only 1 and 2 cause an extra refresh
	 * broadcast in onLoginSuccess.
	 */
	private int fromType;
	
	private TextView forgetText;
	LinearLayout qqLayout;    //qq登陆按钮
	LinearLayout weiboLayout; //weibo登陆按钮
	LinearLayout wxLayout;    //微信登陆按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_login);

		fromType = getIntent().getIntExtra("type", 0);
		accountEdit = (EditText) findViewById(R.id.login_id);
		passwordEdit = (EditText) findViewById(R.id.login_word);

		initUIAcionBar("登录");
		
		//共享工程获取手机号码
		if(StringUtil.isNotBlank(LocalApplication.getInstance().prefs.getString("account", ""))) {
			account = LocalApplication.getInstance().prefs.getString("account", "");
			accountEdit.setText(account);
			accountEdit.setSelection(account.length());
		}
		
		//共享工程获取账号密码
		if(StringUtil.isNotBlank(LocalApplication.getInstance().prefs.getString("password", ""))) {
			password = LocalApplication.getInstance().prefs.getString("password", "");
			passwordEdit.setText(password);
		}
		
		loadingDialog = new LoadingDialog(mContext);
		initViews();
		
		// 异地登录
		if (getIntent().getBooleanExtra("disconnnect", false)) {
			showErrorDialog("该账号已在其他设备登录，请重新登录");
		}
	}

	private void initViews() {
		qqLayout = (LinearLayout) findViewById(R.id.norvitix_lv_login_qqlogin);
		qqLayout.setOnClickListener(this);
		
		weiboLayout = (LinearLayout) findViewById(R.id.norvitix_lv_login_weibologin);
		weiboLayout.setOnClickListener(this);
		
		wxLayout = (LinearLayout) findViewById(R.id.norvitix_lv_login_wxlogin);
		wxLayout.setOnClickListener(this);

		forgetText = (TextView) findViewById(R.id.tv_forget);
		forgetText.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is matched in onOptionsItemSelected to open RegisterAction.
		MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "注册");
		item.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			Intent intent = new Intent(this, RegisterAction.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	// 点击事件分发
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.norvitix_lv_login_wxlogin: // 点击微信登录
            // Each third-party branch shows the dialog before authorization. It is dismissed by
            // the cancel, error and failure paths, or by onLoginSuccess after its delay.
            loadingDialog.show();
            loginType = 3;
            platform = ShareSDK.getPlatform(Wechat.NAME);
            thirdPartyLogin();
			break;
			
		case R.id.norvitix_lv_login_weibologin: // 点击微博登录
            loadingDialog.show();
            loginType = 2;
            platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            thirdPartyLogin();
			break;
			
		case R.id.norvitix_lv_login_qqlogin: // 点击QQ登录
			loadingDialog.show();
            loginType = 1;
            platform = ShareSDK.getPlatform(QQ.NAME);
            thirdPartyLogin();
			break;
			
		case R.id.tv_forget:
			startActivity(new Intent(this, ForgetAction.class));
			break;

		case R.id.norvitix_btn_login_login:
			// Both fields must be non-blank before anything is saved or sent.
			if (StringUtil.isNotBlank(accountEdit.getText().toString()) && StringUtil.isNotBlank(passwordEdit.getText().toString())) {
				account = accountEdit.getEditableText().toString();
				password = passwordEdit.getEditableText().toString();
				String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				String push_token = LocalApplication.getInstance().prefs.getString("push_token", "");

				JSONObject jobject = new JSONObject();
				try {
					jobject.put("account", account);
					jobject.put("password", password);
					jobject.put("device", deviceId);
					jobject.put("plat", 1);
					jobject.put("push_token", push_token);

					if (account.contains("@")) {
						jobject.put("type", 1);
					} else {
						jobject.put("type", 2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The account is written under both "account" and "phone" before the request, so
				// it is stored even when login fails.
				LocalApplication.getInstance().prefsEditor.putString("account", account);
				LocalApplication.getInstance().prefsEditor.putString("phone", account);
				LocalApplication.getInstance().prefsEditor.commit();

				String headField;
				// The outer wrapper has unquoted keys and is built by concatenation around the
				// JSON text of jobject. The whole string is then Base64-encoded.
				headField = "{msgType:" + ApiEndpoints.requestCode101 + ",param:" + jobject.toString() + "}";

				byte[] headBytes = headField.getBytes();
				String base64Str = Base64Util.base64Encode(headBytes);

				loadingDialog.show();
				LoginRequest.newInstance().login(base64Str, new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						mApp.loginInfo = (LoginInfo) response;
						//账号登录且邮箱未激活时，跳转到邮箱激活页面
						if (mApp.loginInfo.loginType == 1 && mApp.loginInfo.info.emailBind == 0) {
							loadingDialog.dismiss();
							Intent activationIntent = new Intent();
							activationIntent.setClass(mContext, InfoBinding.class);
							activationIntent.putExtra("bindingtype", 6);
							activationIntent.putExtra("activationemail", mApp.loginInfo.info.email);
							startActivity(activationIntent);
						} else {
							// Copies id, head, sex and nick into a fresh UserInfo and saves
							// invite_code to preferences.
							mApp.userInfo = new UserInfo();
							mApp.userInfo.id = mApp.loginInfo.info.id;
							mApp.userInfo.head = mApp.loginInfo.info.head;
							mApp.userInfo.sex = mApp.loginInfo.info.sex;
							mApp.userInfo.nick = mApp.loginInfo.info.nick;
							mApp.prefs.edit().putString("invite_code", mApp.loginInfo.info.invite_code).commit();

							if(mApp != null) {
								onLoginSuccess();
							}
						}
					}

					@Override
					public void onFailure(String msg) {
						loadingDialog.dismiss();
						showToast(msg);
					}
				});
			} else {
				showToast("请输入账号和密码");
			}
			break;
		}
	}
	
	/**
	 * 第三方登录
	 */
	private void thirdPartyLogin() {
        // Clears any stored authorization for the platform before isValid is checked.
        platform.removeAccount();

		// A valid platform goes straight to the server bind. Otherwise, authorization results
		// reach PlatformListener, and case 4 of handler performs the same bind.
		if (platform.isValid()) {
			LoginRequest.newInstance().bindWechat(new ResponseCallback() {
				@Override
				public void onSuccess(Object response) {
					onLoginSuccess();
				}

				@Override
				public void onFailure(String msg) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					showToast(msg);
				}
			}, platform, loginType);
		} else {
            platform.setPlatformActionListener(new PlatformListener());
            platform.SSOSetting(false);
            platform.showUser(null);
        }
	}
	
	/**
	 * Reacts only to ACTION_USER_INFOR events and forwards them through handler: cancel becomes 2,
	 * error becomes 3 and complete becomes 4. The follow-up therefore runs on the thread the
	 * handler was created on.
	 */
	private class PlatformListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int i) {
			if (i == Platform.ACTION_USER_INFOR) {
				handler.sendEmptyMessage(2);
			}
		}

		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			if (i == Platform.ACTION_USER_INFOR) {
				// Stores the platform object from the callback so the bind in case 4 uses it.
				LoginAction.this.platform = platform;
				handler.sendEmptyMessage(4);
			}
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			if (i == Platform.ACTION_USER_INFOR) {
				handler.sendEmptyMessage(3);
			}
		}
    }

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {

			// Cases -1 and 0 both broadcast the failure action. -1 shows the text carried in
			// message.obj, while 0 shows a fixed network message.
			case -1:
                Intent intent = new Intent();
				intent.setAction("auth_login_status_fail");
				sendBroadcast(intent);
				String tips = (String) message.obj;
				Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
				break;

			case 0:
                Intent i = new Intent();
				i.setAction("auth_login_status_fail");
				sendBroadcast(i);
				showToast("连接服务器失败，请检查网络后重试");
				break;

			case 1:
				// Case 1 expects message.obj to be a LoginInfo and fills userInfo the same way as
				// the password path.
				mApp.loginInfo = (LoginInfo) message.obj;
				mApp.userInfo = new UserInfo();
				mApp.userInfo.id = mApp.loginInfo.info.id;
				mApp.userInfo.head = mApp.loginInfo.info.head;
				mApp.userInfo.sex = mApp.loginInfo.info.sex;
				mApp.userInfo.nick = mApp.loginInfo.info.nick;
				mApp.prefs.edit().putString("invite_code", mApp.loginInfo.info.invite_code).commit();

				if(mApp != null) {
					onLoginSuccess();
				}
				break;

			case 2:
				if (null != loadingDialog && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				showToast("授权取消");
				break;

			case 3:
				if (null != loadingDialog && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				showToast("授权失败");
				break;

			case 4: //第三方授权完成
				// Binds using the platform saved by onComplete and the loginType chosen in
				// onClick.
				LoginRequest.newInstance().bindWechat(new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						mApp.loginInfo = (LoginInfo) response;
						mApp.userInfo = new UserInfo();
						mApp.userInfo.id = mApp.loginInfo.info.id;
						mApp.userInfo.head = mApp.loginInfo.info.head;
						mApp.userInfo.sex = mApp.loginInfo.info.sex;
						mApp.userInfo.nick = mApp.loginInfo.info.nick;
						mApp.prefs.edit().putString("invite_code", mApp.loginInfo.info.invite_code).commit();

						onLoginSuccess();
					}

					@Override
					public void onFailure(String msg) {
						if (null != loadingDialog && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						showToast(msg);
					}
				}, platform, loginType);
				break;
				
			default:
				break;
			}

		}

	};
	
	//登陆成功回调
	private void onLoginSuccess() {
		// The chat connection runs asynchronously and is not awaited. The delayed block below runs
		// whether or not it succeeds.
		connectChat();
		// After 2000 ms, dismisses the dialog, broadcasts success, sets RESULT_OK and persists
		// loginState before finishing.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadingDialog.dismiss();
				Intent i = new Intent();
				i.setAction("auth_login_status_success");
				sendBroadcast(i);
				setResult(RESULT_OK);
				showToast("登录成功");

				LocalApplication.getInstance().prefsEditor.putBoolean("loginState", true);
				LocalApplication.getInstance().prefsEditor.commit();
				
				// fromType 1 sends "com.lottery.refresh" and 2 sends "com.novice.refresh", both as
				// ordered broadcasts with no permission. Other values send nothing extra.
				if (fromType == 1) {
					Intent refreshIntent = new Intent();
					refreshIntent.setAction("com.lottery.refresh");
					sendOrderedBroadcast(refreshIntent, null);
				} else if (fromType == 2) {
					Intent refreshIntent = new Intent();
					refreshIntent.setAction("com.novice.refresh");
					sendOrderedBroadcast(refreshIntent, null);
				}
				finish();
			}
		}, 2000);
	}
	
	/**
	 * 融云连接
	 */
	public void connectChat() {
		// 清空融云token后重新获取
		LocalApplication.getInstance().chatToken = "";
		// Skips the token request when uid is "0", which is also the value returned when no uid is
		// stored.
		if (!"0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
			params.put("userName", LocalApplication.getInstance().prefs.getString("nick", ""));
			params.put("head", LocalApplication.getInstance().prefs.getString("headUrl", ""));
			String token_url = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
			NetworkRequest mNetRequest = new NetworkRequest();
			LogUtils.debug("TAG", token_url + params.toString());

			mNetRequest.requestWithAuthCallback(token_url, params, new ResponseCallback() {
				@Override
				public void onSuccess(Object response) {
					LogUtils.debug("TAG", "token response received");
					try {
						// Requires result "1". The token sits in info.result, which is itself a
						// JSON string, so it is parsed a second time before "token" is read.
						if ("1".equals(new JSONObject(response.toString()).optString("result"))) {
							JSONObject result = new JSONObject(new JSONObject(
									response.toString()).getJSONObject("info").optString(
									"result"));
							mApp.chatToken = result.optString("token");
							// Only the onSuccess callback does anything beyond logging: it
							// registers the unread-count listener and initializes RongChatManager.
							RongIM.connect(mApp.chatToken, new RongIMClient.ConnectCallback() {
								@Override
								public void onTokenIncorrect() {
									LogUtils.debug("TAG", "chat connect fail");
								}

								@Override
								public void onSuccess(String appConnectToken) {
									onChatConnected(appConnectToken);
								}

								@Override
								public void onError(RongIMClient.ErrorCode connetCallbackErrorCode) {
								}

								private void onChatConnected(String appConnectToken) {
									LogUtils.debug("TAG", "chat connect success");
									if (RongIM.getInstance() != null) {
										RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadCountListener());
										RongChatManager.getInstance().initRongIm();
										LogUtils.debug("TAG", "set other listener");
									}
								}
							});
						} else {
							showToast("获取token失败");
						}
					} catch (Exception ex) {
						LogUtils.error("TAG", "token..............." + ex.getMessage());
					}
				}

				@Override
				public void onFailure(String msg) {
				}
			});
		}
	}


	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity is destroyed while it is still showing, for example
		// during the two-second delay.
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected void onResume() {
		// Starts the "登录" page timing, which onPause ends with the matching onPageEnd call.
		StatService.onPageStart(mContext, "登录");
		super.onResume();
	}

	protected void onPause() {
		StatService.onPageEnd(mContext, "登录");
		super.onPause();
	}
}
