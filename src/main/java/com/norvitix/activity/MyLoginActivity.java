/*
 * Handles sign-in either with an account and password typed into the form or through QQ or Sina
 * Weibo authorization via ShareSDK. onCreate pre-fills both fields from stored preferences. The
 * login button builds a JSON request on a background thread, saves the credentials and hands a
 * Base64 payload to AsyncHttpPostLogin together with loginhandler. Third-party sign-in goes
 * through login(), which either posts the platform user id at once or starts authorization, whose
 * LoginActionListener forwards results to loginhandler. The id is then posted to
 * AsyncHttpPostThirdLogin, whose replies reach thirdLoginhandler; both handlers set loginState and
 * close the screen on success.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.norvitix.application.LocalApplication;
import com.norvitix.mypage.PerfectInformationActivity;
import com.norvitix.http.AsyncHttpPostLogin;
import com.norvitix.http.AsyncHttpPostThirdLogin;
import com.norvitix.util.ConstantsUtil;
import com.norvitix.util.Base64Util;
import com.norvitix.util.StringUtil;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面,包括第三方登录
 *
 */
@SuppressLint("HandlerLeak")
public class MyLoginActivity extends FinalActivity {

	@ViewInject(click = "onClick", id = R.id.norvitix_ll_login_back)
	LinearLayout norvitix_ll_login_back;
	@ViewInject(click = "onClick", id = R.id.norvitix_ll_login_zhuce)
	LinearLayout norvitix_ll_login_zhuce;
	@ViewInject(click = "onClick", id = R.id.norvitix_llyt_login_forget)
	LinearLayout norvitix_llyt_login_forget;

	@ViewInject(click = "onClick", id = R.id.norvitix_lv_login_qqlogin)
	ImageView norvitix_lv_login_qqlogin;
	@ViewInject(click = "onClick", id = R.id.norvitix_lv_login_weibologin)
	ImageView norvitix_lv_login_weibologin;
	@ViewInject(click = "onClick", id = R.id.norvitix_btn_login_login)
	Button norvitix_btn_login_login;

	@ViewInject(id = R.id.login_id)
	EditText login_id;
	@ViewInject(id = R.id.login_word)
	EditText login_word;

	private String account;
	private String password;
	/**
	 * Set by each platform click before login(), then read when the request is built and again
	 * when extras are passed to the next screen.
	 */
	private int source = 1;// 第三方登录来源：1 QQ，2 新浪微博
	/**
	 * The platform chosen by the last QQ or Weibo click; thirdLoginhandler reads its stored user
	 * data, so it must still be the platform whose id was posted.
	 */
	private Platform currentPlatform;

	private AsyncHttpPostLogin loginPost;
	private AsyncHttpPostThirdLogin postThirdLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_login);
		// Blank stored values leave the fields empty; setSelection puts the cursor after the
		// pre-filled account.
		if (StringUtil.isNotBlank(LocalApplication.getInstance().sharereferences.getString("account", ""))) {
			this.account = LocalApplication.getInstance().sharereferences.getString("account", "");
			login_id.setText(LocalApplication.getInstance().sharereferences.getString("account", ""));
			login_id.setSelection(account.length());
		}
		if (StringUtil.isNotBlank(LocalApplication.getInstance().sharereferences.getString("password", ""))) {
			this.password = LocalApplication.getInstance().sharereferences.getString("password", "");
			login_word.setText(password);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.norvitix_ll_login_back:
			this.finish();
			break;
		case R.id.norvitix_ll_login_zhuce:
			Intent intent = new Intent(MyLoginActivity.this, MyRegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.norvitix_btn_login_login:
			// Both fields must be non-blank; otherwise only a toast is shown and no thread starts.
			if (StringUtil.isNotBlank(login_id.getText().toString()) && StringUtil.isNotBlank(login_word.getText().toString())) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						account = login_id.getEditableText().toString();
						password = login_word.getEditableText().toString();
						JSONObject json = new JSONObject();
						try {
							json.put("account", account);
							json.put("password", password);
							// type 1 marks an account containing "@" and 2 anything else: "a@b"
							// gives 1 and "12345" gives 2.
							if (account.contains("@")) {
								json.put("type", 1);
							} else {
								json.put("type", 2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The account is stored under both account and phone, along with the
						// password, before any reply arrives, so onCreate pre-fills them next time
						// even if the login fails.
						LocalApplication.getInstance().sharereferences.edit().putString("account", account).commit();
						LocalApplication.getInstance().sharereferences.edit().putString("password", password).commit();
						LocalApplication.getInstance().sharereferences.edit().putString("phone", account).commit();
						// The envelope is hand-built text, so its msgType and param keys stay
						// unquoted, with the JSON object's text embedded; the whole string is
						// Base64-encoded before being passed on.
						String param = "{msgType:" + ConstantsUtil.SERVER_LOGIN_TYPE + ",param:" + json.toString() + "}";
						String loginmsg = Base64Util.base64Encode(param.getBytes());
						loginPost = new AsyncHttpPostLogin(loginhandler);
						loginPost.setParams(loginmsg);
					}
				}).start();

			} else {
				Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.norvitix_lv_login_qqlogin:
			// 第三方登录的QQ
			source = 1;
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			currentPlatform = qq;
			login();
			break;

		case R.id.norvitix_lv_login_weibologin:
			// 第三方登录新浪微博
			source = 2;
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			currentPlatform = sina;
			login();
			break;

		}

	}

	/**
	 * 账户登录
	 */
	@SuppressLint("HandlerLeak")
	private Handler loginhandler = new Handler() {
		// Handles both the account-login replies (1 success, -1 server message, 0 connection
		// failure) and the authorization messages sent by LoginActionListener.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
				LocalApplication.getInstance().sharereferences.edit().putBoolean("loginState", true).commit();
				finish();
				break;
			case -1:
				// A -1 reply carries the server's message as a String in msg.obj, which is shown
				// as is.
				String info = (String) msg.obj;
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "连接服务器失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			// 授权成功，回调用户信息
			case MSG_AUTH_COMPLETE:
				Platform tmpPlatform = (Platform) msg.obj;
				// Authorization counts only when the platform reports a valid session; the same
				// openId and source request as in login() is then built off the main thread.
				if (tmpPlatform.isValid()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject projson = new JSONObject();
							try {
								projson.put("openId", tmpPlatform.getDb().getUserId());
								projson.put("source", source);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String param = "{msgType:130,clientType:1,param:" + projson.toString() + "}"; // 没有userId
							String codeParam = Base64Util.base64Encode(param.getBytes());
							postThirdLogin = new AsyncHttpPostThirdLogin(thirdLoginhandler);
							postThirdLogin.setParams(codeParam);
						}
					}).start();
				}
				break;
			case MSG_AUTH_ERROR:
				Toast.makeText(MyLoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_CANCEL:
				Toast.makeText(MyLoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

	/**
	 * 第三方登录
	 */
	private void login() {
		// removeAccount clears any cached authorization first; if isValid still holds, the user id
		// is posted directly, otherwise authorization runs.
		currentPlatform.removeAccount();
		if (currentPlatform.isValid()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject projson = new JSONObject();
					try {
						projson.put("openId", currentPlatform.getDb().getUserId());
						projson.put("source", source);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String param = "{msgType:130,clientType:1,param:" + projson.toString() + "}";
					String codeParam = Base64Util.base64Encode(param.getBytes());
					postThirdLogin = new AsyncHttpPostThirdLogin(thirdLoginhandler);
					postThirdLogin.setParams(codeParam);
				}
			}).start();
		} else {
			currentPlatform.setPlatformActionListener(new LoginActionListener());
			currentPlatform.SSOSetting(true);
			// showUser(null) asks for the authorized user's own profile, whose result arrives as
			// an ACTION_USER_INFOR callback on LoginActionListener.
			currentPlatform.showUser(null);
		}

	}

	/**
	 * Turns ShareSDK callbacks into loginhandler messages, so the reaction runs on the thread that
	 * created that handler; callbacks for other actions are ignored. onComplete passes the
	 * Platform itself as msg.obj, which the MSG_AUTH_COMPLETE case unpacks.
	 */
	private class LoginActionListener implements PlatformActionListener {
		@Override
		public void onError(final Platform platform, int action, Throwable t) {
			if (action == Platform.ACTION_USER_INFOR) {
				loginhandler.sendEmptyMessage(MSG_AUTH_ERROR);
			}
		}

		@Override
		public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
			if (action == Platform.ACTION_USER_INFOR) {
				Message msg = loginhandler.obtainMessage(MSG_AUTH_COMPLETE);
				msg.obj = platform;
				loginhandler.sendMessage(msg);
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {
			if (action == Platform.ACTION_USER_INFOR) {
				loginhandler.sendEmptyMessage(MSG_AUTH_CANCEL);
			}
		}
	}

	/**
	 * Authorization codes sent to loginhandler; they start at 2 to stay clear of the 1, 0 and -1
	 * login replies that the same handler also handles.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	/**
	 * 第三方登录
	 */
	@SuppressLint("HandlerLeak")
	private Handler thirdLoginhandler = new Handler() {
		// Code 0 from the third-party request leads to profile completion: the platform's icon,
		// nickname and gender are stored, and PerfectInformationActivity receives source, open_id
		// and access_token.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
				LocalApplication.getInstance().sharereferences.edit().putBoolean("loginState", true).commit();
				finish();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// Without a valid session, code 0 does nothing and the screen stays open.
				if (currentPlatform.isValid()) {
					String gender = currentPlatform.getDb().getUserGender();
					LocalApplication.getInstance().sharereferences.edit().putString("headUrl", currentPlatform.getDb().getUserIcon()).commit();
					LocalApplication.getInstance().sharereferences.edit().putString("nick", currentPlatform.getDb().getUserName()).commit();
					// Only "m" maps to 男; any other gender value, including an empty one, is
					// stored as 女.
					if (gender.equals("m")) {
						LocalApplication.getInstance().sharereferences.edit().putString("sex", "男").commit();
					} else {
						LocalApplication.getInstance().sharereferences.edit().putString("sex", "女").commit();
					}
					LocalApplication.getInstance().sharereferences.edit().putString("headUrl", currentPlatform.getDb().getUserIcon()).commit();
					Intent intent = new Intent(MyLoginActivity.this, PerfectInformationActivity.class);
					intent.putExtra("source", source);
					intent.putExtra("open_id", currentPlatform.getDb().getUserId());
					intent.putExtra("access_token", currentPlatform.getDb().getToken());
					startActivity(intent);
					finish();
				}
				break;
			}
		}
	};
}
