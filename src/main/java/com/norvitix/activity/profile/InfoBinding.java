/*
 * Hosts several account forms in one layout and shows one of them according to the bindingtype
 * extra. Types 1 and 2 bind a phone, 3 and 4 bind an email, 5 changes the password and 6 offers
 * email activation. initViews hides the unused sections and sets the title. The single menu item
 * then calls submitPhoneBinding, submitEmailBinding or submitPasswordChange according to
 * bindingType, and it is hidden for type 6. Phone binding depends on the verification button
 * having been pressed first, since that stores the phone number that submitPhoneBinding sends. A
 * success reply, meaning a result other than 0, finishes the activity and returns to the caller.
 */
package com.norvitix.activity.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.UserApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.util.Base64Util;
import com.norvitix.util.Md5Util;
import com.norvitix.util.PhoneUtil;
import com.norvitix.util.http.ResponseCallback;

import com.norvitix.view.loading.LoadingDialog;

import java.util.HashMap;

public class InfoBinding extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts from the intent extra; the change-mail button can switch it from 6 to 4 while the
	 * screen is open.
	 */
	private int bindingType;
	private String userId;
	/**
	 * Set only when the verification button is pressed and then sent by submitPhoneBinding.
	 */
	private String phone;
	private String password;
	/**
	 * Comes from the activationemail extra, and submitEmailBinding overwrites it with the typed
	 * address when binding a new email.
	 */
	private String activationEmail;
	/**
	 * When the oldemail extra is present, submitEmailBinding sends request 112 with old and new
	 * address instead of request 108.
	 */
	private String oldEmail;
	private LinearLayout phoneLayout;
	private LinearLayout emailLayout;
	private LinearLayout passwordLayout;
	private LinearLayout changePasswordLayout;
	private LinearLayout activationMailLayout;
	private EditText phoneEdit;
	private EditText verificationEdit;
	private EditText emailEdit;
	private EditText passwordEdit;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText repeatPasswordEdit;
	private Button verificationButton;
	private Button activationMailButton;
	private Button sendMailButton;
	private Button changeMailButton;
	private TextView noActivationMailText;
	private WebView activationWebView;
	private String loginType;
	private LoadingDialog loadingDialog;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infobinding);
		readArguments();
		initViews();
	}

	/**
	 * 获取传递过来的参数值
	 */
	public void readArguments() {
		if (getIntent().getExtras() != null) {
			// getInt returns 0 when the key is absent. That value matches no case in initViews or
			// in the menu handler, so no section is hidden and submit does nothing.
			bindingType = getIntent().getExtras().getInt("bindingtype");
			oldEmail = getIntent().getExtras().getString("oldemail");
			activationEmail = getIntent().getExtras().getString(
					"activationemail");
		}
		userId = LocalApplication.getInstance().prefs.getString("uid", "0");
		loginType = LocalApplication.getInstance().prefs.getString("loginType",
				"0");
	}

	/**
	 * 初始化views对象，并设置actionbar标题
	 */
	private void initViews() {
		phoneLayout = (LinearLayout) findViewById(R.id.phonelayout);
		emailLayout = (LinearLayout) findViewById(R.id.emaillayout);
		passwordLayout = (LinearLayout) findViewById(R.id.passwordlayout);
		changePasswordLayout = (LinearLayout) findViewById(R.id.change_passwordlayout);
		activationMailLayout = (LinearLayout) findViewById(R.id.activation_mail_layout);
		phoneEdit = (EditText) findViewById(R.id.phone_editText);
		verificationEdit = (EditText) findViewById(R.id.verification_editText);
		emailEdit = (EditText) findViewById(R.id.email_editText);
		passwordEdit = (EditText) findViewById(R.id.password_editText);
		oldPasswordEdit = (EditText) findViewById(R.id.old_password_editText);
		newPasswordEdit = (EditText) findViewById(R.id.new_password_editText);
		repeatPasswordEdit = (EditText) findViewById(R.id.Repeat_password_editText);
		noActivationMailText = (TextView) findViewById(R.id.no_activation_mail);
		activationWebView = (WebView) findViewById(R.id.activation_webView);

		verificationButton = (Button) findViewById(R.id.verification_Button);
		verificationButton.setOnClickListener(this);
		activationMailButton = (Button) findViewById(R.id.activation_mail_btn);
		activationMailButton.setOnClickListener(this);
		sendMailButton = (Button) findViewById(R.id.send_mail_btn);
		sendMailButton.setOnClickListener(this);
		changeMailButton = (Button) findViewById(R.id.change_mail_btn);
		changeMailButton.setOnClickListener(this);
		// Each case hides the sections its form does not use. Types 1 and 3 keep the password
		// field for a first-time binding; types 2 and 4 hide it.
		switch (bindingType) {
		case 1:
			emailLayout.setVisibility(View.GONE);
			changePasswordLayout.setVisibility(View.GONE);
			activationMailLayout.setVisibility(View.GONE);
			initUIAcionBar("绑定手机号");
			break;
		case 2:
			emailLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
			changePasswordLayout.setVisibility(View.GONE);
			activationMailLayout.setVisibility(View.GONE);
			initUIAcionBar("绑定手机号");
			break;
		case 3:
			phoneLayout.setVisibility(View.GONE);
			changePasswordLayout.setVisibility(View.GONE);
			activationMailLayout.setVisibility(View.GONE);
			initUIAcionBar("绑定邮箱");
			break;
		case 4:
			phoneLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
			changePasswordLayout.setVisibility(View.GONE);
			activationMailLayout.setVisibility(View.GONE);
			initUIAcionBar("绑定邮箱");
			break;
		case 5:
			phoneLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
			activationMailLayout.setVisibility(View.GONE);
			initUIAcionBar("修改密码");
			break;
		// Type 6 leaves only the activation section visible and shows the address to activate; it
		// falls through into default, which only breaks.
		case 6:
			phoneLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
			changePasswordLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
			initUIAcionBar("激活邮箱");
			noActivationMailText.setText(activationEmail);
		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 *
	 * @param phone
	 * 			手机号
	 */
	private void sendVerificationCode(String phone) {

		// The message is built by string concatenation from the phone number and the device's
		// ANDROID_ID, so a quote in the input becomes part of the text.
		String msg = "{phone:'" + phone
				+ "',device:'"
				+ Settings.Secure.getString(getBaseContext()
				.getContentResolver(),Settings.Secure.ANDROID_ID)
				+ "',content:'code',time:" + null + ",csid:" + 1993 + "}";

		UserApi userApi = UserApi.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		// Both parameters come from the same string: msg carries it Base64-encoded and sign
		// carries its MD5 digest.
		params.put("msg", Base64Util.base64Encode(msg.getBytes()));
		params.put("sign", Md5Util.md5(msg));
		userApi.sendSms(params, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				SubmitReturns submitReturns = (SubmitReturns) obj;
				showToast(submitReturns.info);
			}

			@Override
			public void onFailure(String e) {
				showToast(e);
			}

		});
	}

	/**
	 * 绑定手机号，bindingType为1时同时设置密码
	 */
	private void submitPhoneBinding() {
		// An empty code stops here with a toast and no request is sent.
		String verificationNo = verificationEdit.getText().toString();
		if (!verificationNo.isEmpty()) {
			// Only type 1 reads and sends a password; type 2 sends the phone, code, uid and
			// loginType alone.
			if (bindingType == 1) {
				password = passwordEdit.getText().toString();
			}
			UserApi userApi = UserApi.getInstance();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", userId);
			// phone is the value stored when the verification button was last pressed, not the
			// current field text.
			params.put("phone", phone);
			params.put("code", verificationNo);
			params.put("loginType", loginType);
			if (bindingType == 1) {
				params.put("password", password);
			}

			userApi.bindPhone(params, new ResponseCallback() {
				@Override
				public void onSuccess(Object obj) {
					SubmitReturns submitReturns = (SubmitReturns) obj;
					// A result of 0 shows the server's message and keeps the form open; any other
					// value counts as success.
					if (submitReturns.result == 0) {
						showToast(submitReturns.info);
					} else {
						showToast("绑定成功");
						finish();
					}
				}

				@Override
				public void onFailure(String e) {
					showToast(e);
				}

			});
		} else {
			showToast("验证码不能为空");
		}
	}

	/**
	 * 绑定邮箱，有旧邮箱时更换绑定的邮箱
	 */
	private void submitEmailBinding() {
		// Without an old address this binds a new one with request 108, and a password is required
		// only for type 3. Example: type 4 with an address and an empty password passes the check.
		if (oldEmail == null) {
			activationEmail = emailEdit.getText().toString();
			password = passwordEdit.getText().toString();
			if (activationEmail.isEmpty() || (bindingType == 3 && password.isEmpty())) {
				showToast("邮箱或密码不可为空");
			} else {
				UserApi userApi = UserApi.getInstance();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("email", activationEmail);
				if (bindingType == 3) {
					params.put("password", password);
				}

				userApi.requestMessage(108, params,
						new ResponseCallback() {
							@Override
							public void onSuccess(Object obj) {
								handleResult(obj);
							}

							@Override
							public void onFailure(String e) {
								showToast(e);
							}

						});
			}
		} else {
			// Changing the address sends the field text without the empty check used for a new
			// binding.
			String newEmail = emailEdit.getText().toString();
			UserApi userApi = UserApi.getInstance();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", userId);
			params.put("oldemail", oldEmail);
			params.put("newemail", newEmail);
			userApi.requestMessage(112, params,
					new ResponseCallback() {
						@Override
						public void onSuccess(Object obj) {
							handleResult(obj);
						}

						@Override
						public void onFailure(String e) {
							showToast(e);
						}

					});
		}

	}

	/**
	 * Both branches show the server's message; only a nonzero result also closes the screen.
	 */
	private void handleResult(Object obj) {
		SubmitReturns submitReturns = (SubmitReturns) obj;
		if (submitReturns.result == 0) {
			showToast(submitReturns.info);
		} else {
			showToast(submitReturns.info);
			finish();
		}
	}

	/**
	 * 修改密码
	 */
	private void submitPasswordChange() {
		String oldPwd = oldPasswordEdit.getText().toString();
		String newPwd = newPasswordEdit.getText().toString();
		String repeat = repeatPasswordEdit.getText().toString();
		// All three fields must be non-empty, and the new password must match its repeat, before
		// request 110 is sent.
		if (oldPwd.isEmpty() || newPwd.isEmpty() || repeat.isEmpty()) {
			showToast("密码不得为空");
		} else {
			if (newPwd.equals(repeat)) {
				UserApi userApi = UserApi.getInstance();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("oldPwd", oldPwd);
				params.put("newPwd", newPwd);
				userApi.requestMessage(110, params,
						new ResponseCallback() {
							@Override
							public void onSuccess(Object obj) {
								SubmitReturns submitReturns = (SubmitReturns) obj;
								if (submitReturns.result == 0) {
									showToast(submitReturns.info);
								} else {
									showToast("修改成功");
									finish();
								}
							}

							@Override
							public void onFailure(String e) {
								showToast(e);
							}

						});
			} else {
				showToast("两次密码输入不同，请重新输入");
			}
		}

	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.activation_mail_btn:
			loadActivationPage();
			break;
		case R.id.send_mail_btn:
			sendActivationMail();
			break;
		case R.id.change_mail_btn:
			// Switches the activation screen into the type 4 email form.
			phoneLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
			changePasswordLayout.setVisibility(View.GONE);
			activationMailLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.VISIBLE);
			bindingType = 4;
			// Rebuilds the options menu so it is prepared again with bindingType 4, and the submit
			// item hidden for type 6 is no longer hidden.
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
			initUIAcionBar("绑定邮箱");
			break;
		case R.id.verification_Button:
			// A code is requested only when PhoneUtil accepts the text and it is 11 characters
			// long. phone is stored either way and used later by submitPhoneBinding.
			phone = phoneEdit.getText().toString();
			if (PhoneUtil.isValidPhone(phone)) {
				if (phone.length() == 11) {
					sendVerificationCode(phone);
				} else {
					showToast("请输入手机号码");
				}
			} else {
				showToast("手机号码不允许为空");
			}
			break;

		default:
			break;
		}

	}

	public Menu menu;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Item id 1 is the id that onPrepareOptionsMenu hides and onOptionsItemSelected handles.
		menu.add(Menu.NONE, 1, 0, "提交").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (bindingType==6) {
			menu.findItem(1).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			// Type 6 and any unknown type do nothing on submit.
			switch (bindingType) {
			case 1:
				submitPhoneBinding();
				break;
			case 2:
				submitPhoneBinding();
				break;
			case 3:
				submitEmailBinding();
				break;
			case 4:
				submitEmailBinding();
				break;
			case 5:
				submitPasswordChange();
				break;
			default:
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 加载邮箱连接界面
	 */
	private void loadActivationPage() {
		// The dialog is dismissed by the handler one second after a page finishes loading.
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.show();
		activationWebView.setVisibility(View.VISIBLE);
		activationMailLayout.setVisibility(View.GONE);

		WebSettings webSettings = activationWebView.getSettings();
		// JavaScript is enabled for the mail provider's page.
		webSettings.setJavaScriptEnabled(true);
		activationWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				return true;
			}
		});
		
		activationWebView.setWebChromeClient(new WebChromeClient());
		activationWebView.requestFocus();
		activationWebView.loadUrl("http://" + getMailHost(activationEmail));
		// This client keeps link navigation inside the WebView and, after each finished page,
		// posts message 1 to the handler with a 1000 ms delay.
		activationWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				handler.sendEmptyMessageDelayed(1, 1000);

			}

		});

	}

	/*
	 * 根据邮箱后缀返回对应的网页邮箱地址，未知的后缀返回空串
	 */
	private String getMailHost(String mail) {
		String postfix = mail.substring(mail.lastIndexOf("@") + 1);
		if (postfix.equals("163.com")) {

			return "mail.163.com";

		} else if (postfix.equals("vip.163.com")) {

			return "vip.163.com";

		} else if (postfix.equals("126.com")) {

			return "mail.126.com";

		} else if (postfix.equals("qq.com")
				|| postfix.equals("vip.qq.com")
				|| postfix.equals("foxmail.com")) {

			return "mail.qq.com";

		} else if (postfix.equals("gmail.com")) {

			return "mail.google.com";

		} else if (postfix.equals("sohu.com")) {

			return "mail.sohu.com";

		} else if (postfix.equals("tom.com")) {

			return "mail.tom.com";

		} else if (postfix.equals("vip.sina.com")) {

			return "vip.sina.com";

		} else if (postfix.equals("sina.com.cn")
				|| postfix.equals("sina.com")) {

			return "mail.sina.com.cn";

		} else if (postfix.equals("tom.com")) {

			return "mail.tom.com";

		} else if (postfix.equals("yahoo.com.cn")
				|| postfix.equals("yahoo.cn")) {

			return "mail.cn.yahoo.com";

		} else if (postfix.equals("tom.com")) {

			return "mail.tom.com";

		} else if (postfix.equals("yeah.net")) {

			return "www.yeah.net";

		} else if (postfix.equals("21cn.com")) {

			return "mail.21cn.com";

		} else if (postfix.equals("hotmail.com")) {

			return "www.hotmail.com";

		} else if (postfix.equals("sogou.com")) {

			return "mail.sogou.com";

		} else if (postfix.equals("188.com")) {

			return "www.188.com";

		} else if (postfix.equals("139.com")) {

			return "mail.10086.cn";

		} else if (postfix.equals("189.cn")) {

			return "webmail15.189.cn/webmail";

		} else if (postfix.equals("wo.com.cn")) {

			return "mail.wo.com.cn/smsmail";

		} else if (postfix.equals("139.com")) {

			return "mail.10086.cn";
		}else {

			return "";
		}

	}

	/**
	 * Message 1 from onPageFinished closes the loading dialog opened by loadActivationPage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				loadingDialog.dismiss();

			}
		}

	};

	/**
	 * 发送激活邮件
	 */
	private void sendActivationMail() {
		// Sends request 108, the same request a new email binding uses, for activationEmail with a
		// null password, and handles the reply through handleResult.
		UserApi userApi = UserApi.getInstance();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", activationEmail);
		params.put("password", null);

		userApi.requestMessage(108, params,
				new ResponseCallback() {
					@Override
					public void onSuccess(Object obj) {
						handleResult(obj);
					}

					@Override
					public void onFailure(String e) {
						showToast(e);
					}

				});
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView's history first and closes the screen only when there is
		// no earlier page.
		if (activationWebView.canGoBack()) {
			activationWebView.goBack();
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		} else {
			finish();
		}
	}
}
