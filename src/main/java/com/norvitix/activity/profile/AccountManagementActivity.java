/*
 * Shows the signed-in account's avatar, nickname, login method and phone and email binding state.
 * Taps on the phone, email and password rows open InfoBinding, with a bindingtype extra that picks
 * the form. onCreate reads uid and loginType from the application preferences, binds the views,
 * then requests the user record from UserApi. onResume requests it again, so the screen is
 * refreshed each time it returns to the foreground. The load callback fills userInfo, and onClick
 * reads it, so taps do nothing until a record has arrived.
 */
package com.norvitix.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.UserApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.MyUserInfo;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;

public class AccountManagementActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_management);
		readPreferences();
		initViews();
		loadAccountInfo();
	}

	/**
	 * 获取参数值
	 */
	public void readPreferences() {
		if (getIntent().getExtras() != null) {

		}
		// The "0" defaults apply when nothing is stored. userId becomes the uid request parameter,
		// and loginType selects the label in showUserInfo.
		userId = LocalApplication.getInstance().prefs.getString("uid", "0");
		loginType = LocalApplication.getInstance().prefs.getString("loginType",
				"0");
		initUIAcionBar("账户管理");
	}

	/**
	 * 初始化views对象
	 */
	private void initViews() {
		headImage = (ImageView) findViewById(R.id.account_management_image);
		nameView = (TextView) findViewById(R.id.account_management_name);
		typeView = (TextView) findViewById(R.id.account_management_type);
		phoneView = (TextView) findViewById(R.id.account_management_phone);
		emailView = (TextView) findViewById(R.id.account_management_email);
		emailStatusView = (TextView) findViewById(R.id.email_textview);
		
		// Only these three rows get click handling; the text views only display values.
		phoneLayout = (RelativeLayout) findViewById(R.id.phonelayout);
		emailLayout = (RelativeLayout) findViewById(R.id.emaillayout);
		passwordLayout = (RelativeLayout) findViewById(R.id.passwordlayout);

		phoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
	}

	private ImageView headImage;
	private TextView nameView;
	private TextView typeView;
	private TextView phoneView;
	private TextView emailView;
	private TextView emailStatusView;
	private RelativeLayout phoneLayout;
	private RelativeLayout emailLayout;
	private RelativeLayout passwordLayout;
	/**
	 * Stays null until the first load callback delivers a non-null record, and onClick depends on
	 * that.
	 */
	private MyUserInfo userInfo;
	/**
	 * Set in onClick just before it is sent as the bindingtype extra; InfoBinding shows a
	 * different form for each of the values 1 to 6.
	 */
	private int bindingType;
	private String userId;
	private String loginType;

	/**
	 * 加载个人信息
	 */
	private void loadAccountInfo() {
		UserApi userApi = UserApi.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		// onSuccess passes the raw object to showUserInfo, which casts it. onFailure only shows a
		// timeout toast and leaves any values already on screen in place.
		userApi.loadUserInfo(params, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				showUserInfo(obj);
			}

			@Override
			public void onFailure(String e) {
				showToast("连接服务器超时，请检查网络后重试");
			}

		});
	}

	/**
	 * 显示账户信息
	 * 
	 * @param obj
	 * 			后台返回的数据
	 */
	private void showUserInfo(Object obj) {
		userInfo = new MyUserInfo();
		// A null result skips to the else branch below and shows the same toast as a network
		// failure.
		userInfo = (MyUserInfo) obj;
		if (userInfo != null) {
			// A null or empty avatar URL falls back to the bundled default picture.
			if (userInfo.head == null || userInfo.head.equals("")) {
				headImage.setImageResource(R.drawable.norvitix_btn_default_pic);
			} else {
				ImageDisplayUtils.displayAvatar(headImage, userInfo.head);
			}
			nameView.setText(userInfo.nick);

			// loginType values "1" to "4" each set one login-method label; any other value,
			// including the default "0", leaves the layout's own text.
			if (loginType.equals("1")) {
				typeView.setText("邮箱登陆");
			}
			if (loginType.equals("2")) {
				typeView.setText("手机登陆");
			}
			if (loginType.equals("3")) {
				typeView.setText("QQ登陆");
			}
			if (loginType.equals("4")) {
				typeView.setText("新浪登陆");
			}
			// A null or empty phone shows the not-bound text in red.
			if (userInfo.phone_num == null || userInfo.phone_num.equals("")) {
				phoneView.setText("未绑定");
				phoneView.setTextColor(getResources().getColor(R.color.red));
			} else {
				phoneView.setText(userInfo.phone_num);

			}
			// Only a null email counts as not bound here. An email with email_bind 0 shows the
			// not-activated text in red and moves the address into emailStatusView.
			if (userInfo.email == null) {
				emailView.setText("未绑定");
				emailView.setTextColor(getResources().getColor(R.color.red));
			} else {
				if (userInfo.email_bind == 0) {
					emailView.setText("未激活");
					emailView.setTextColor(getResources().getColor(R.color.red));
					emailStatusView.setText(userInfo.email);
				}else{
					emailView.setText(userInfo.email);
				}
				
			}
		} else {
			showToast("连接服务器超时，请检查网络后重试");
		}

	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		// Every branch below reads userInfo, so taps before the first successful load are ignored.
		if (userInfo == null) {
			return;
		}
		switch (arg0.getId()) {
		case R.id.phonelayout:
			// Only null counts as unbound in these checks. Example: phone_num and email both null
			// gives bindingType 1 (phone plus password form); either one set gives 2 (phone form
			// only).
			if (userInfo.email == null && userInfo.phone_num == null) {
				// 手机未绑定，邮箱未绑定
				bindingType = 1;// 从账户管理进入绑定界面的类型：bindingType为1
				Intent intent = new Intent(this, InfoBinding.class);
				intent.putExtra("bindingtype", bindingType);
				startActivity(intent);
			} else {
				// 手机或邮箱已绑定
				bindingType = 2;// 从账户管理进入绑定界面的类型：bindingType为2
				Intent intent = new Intent(this, InfoBinding.class);
				intent.putExtra("bindingtype", bindingType);
				startActivity(intent);
			}
			break;
		case R.id.emaillayout:
			// Neither bound gives 3 (email plus password form). Otherwise the inner test picks 4
			// (email form) or 6 (activation screen).
			if (userInfo.email == null && userInfo.phone_num == null) {
				// 手机未绑定&邮箱未绑定
				bindingType = 3;// 从账户管理进入绑定界面的类型：bindingType为3
				Intent intent = new Intent(this, InfoBinding.class);
				intent.putExtra("bindingtype", bindingType);
				startActivity(intent);
			} else {
				// The outer else guarantees one of the two is non-null, so a null email here means
				// only the phone is bound.
				if (userInfo.email_bind == 0 && userInfo.email == null) {
					// 邮箱未绑定&邮箱未激活
					bindingType = 4;// 从账户管理进入绑定界面的类型：bindingType为4
					Intent intent = new Intent(this, InfoBinding.class);
					intent.putExtra("bindingtype", bindingType);
					startActivity(intent);
				} else {
					bindingType = 6;// 从账户管理进入邮箱激活界面的类型：bindingType为6
					Intent intent = new Intent(this, InfoBinding.class);
					intent.putExtra("bindingtype", bindingType);
					// The address is only attached when non-empty; InfoBinding shows it and builds
					// the mail page from it.
					if (userInfo.email != null && !userInfo.email.equals("")) {
						intent.putExtra("activationemail", userInfo.email);
					}
					startActivity(intent);
				}
			}
			break;
		case R.id.passwordlayout:
			// Changing the password requires at least one of phone or email to be bound.
			if (userInfo.email == null && userInfo.phone_num == null) {
				// 手机未绑定&邮箱未绑定
				showToast("请先绑手机或邮箱");
			} else {
				bindingType = 5;// 从账户管理进入修改密码界面的类型：bindingType为5
				Intent intent = new Intent(this, InfoBinding.class);
				intent.putExtra("bindingtype", bindingType);
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// 账户信息每次都刷新一遍
		super.onResume();
		// InfoBinding calls finish() after a successful submit, so reloading here shows any
		// binding it just made.
		loadAccountInfo();
	}

}
