/*
 * Settings screen that sends each row to its own screen, shows the app version and cache size,
 * clears cached files, and logs the user out. Login state is read from the stored token in
 * onCreate. A broadcast receiver, registered in onCreate and unregistered in onDestroy, keeps that
 * state current. On API 23 and up, clearing the cache first needs read storage permission; if it
 * is missing, the permission result callback does the same clearing once granted. Logging out
 * broadcasts the exit action, wipes the app preferences and closes the screen.
 */
package com.norvitix.mypage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.MySettingAboutActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.CacheManager;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.NumberFormatUtil;

import java.io.File;

public class SettingActivity extends BaseActivity {

	private RelativeLayout accountScoreLayout;
	private RelativeLayout accountManagementLayout; // 账号管理
	private RelativeLayout checkLayout;
	private RelativeLayout aboutLayout; // 关于
	private RelativeLayout shareLayout; // 分享
	private RelativeLayout clearLayout; // 清理缓存
	private RelativeLayout cityLayout; // 选择城市
	private LinearLayout settingLayout;
	private LinearLayout qaLayout; // 在线咨询
	private LinearLayout phoneLayout; // 拨打400电话
	private Button quitButton; // 退出登录按钮
	private TextView checkText;
	private TextView clearText; // 清理缓存文字
	private TextView cityText; // 选择城市文字
	private RelativeLayout aboutShareLayout;
	private View lineView;

	private PackageManager packageManager;
	private PackageInfo packageInfo;
	private String localVersion;
	private Toast toast;
	/**
	 * True when a non-empty token is stored. Read in onCreate and updated when a login-success
	 * broadcast arrives.
	 */
	private boolean isLoggedIn;
	private RelativeLayout accountMsgLayout;
	/**
	 * Invite code from the intent, appended to the share link.
	 */
	private String inviteCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);
		initUIAcionBar("设置");
		registerLoginReceiver();
		inviteCode = getIntent().getStringExtra("invite_code");
		
		try {
			packageManager = getApplicationContext().getPackageManager();
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionName;

			// This check sits after getPackageInfo inside the try, so if the package lookup fails,
			// isLoggedIn stays false and localVersion stays null.
			isLoggedIn = !TextUtils.isEmpty(LocalApplication.getInstance().prefs.getString("token", ""));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		initViews();

		// The quit button and its divider are shown only if the user was logged in when the screen
		// was created. The receiver later updates the flag but not these views.
		if (isLoggedIn) {
			quitButton.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
		} else {
			quitButton.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}

		CacheManager cacheManager = CacheManager.getInstance(SettingActivity.this);
		// Treats getCacheSize as a byte count. Dividing by 1,048,576 (1024 × 1024) gives
		// megabytes, so 3,145,728 becomes 3.0 before formatting and the M suffix.
		Double catDouble = cacheManager.getCacheSize() / 1.048576E06;
		clearText.setText(NumberFormatUtil.format3(catDouble) + "M");

		bindListeners();
	}
	
	private void bindListeners() {
		checkLayout.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		accountManagementLayout.setOnClickListener(this);
		accountScoreLayout.setOnClickListener(this);
		aboutShareLayout.setOnClickListener(this);
		accountMsgLayout.setOnClickListener(this);
		qaLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
	}

	private void initViews() {
		accountScoreLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_account_score);
		accountManagementLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_account_management);
		checkLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_jiance);
		aboutLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_about);
		shareLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_share);
		clearLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_clear);
		cityLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_city);
		qaLayout = (LinearLayout) findViewById(R.id.norvitix_ll_qa);
		phoneLayout = (LinearLayout) findViewById(R.id.norvitix_ll_phone);
		settingLayout = (LinearLayout) findViewById(R.id.ll_setting);
		quitButton = (Button) findViewById(R.id.norvitix_btn_setting_quit);

		checkText = (TextView) findViewById(R.id.norvitix_tv_setting_jiance);
		clearText = (TextView) findViewById(R.id.norvitix_tv_setting_clear);
		cityText = (TextView) findViewById(R.id.norvitix_tv_setting_city);

		aboutShareLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_about_share);
		lineView = (View) findViewById(R.id.view_line);
		accountMsgLayout = (RelativeLayout)findViewById(R.id.norvitix_re_setting_account_msg);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.norvitix_re_setting_account_management: // 账号管理
			// Uses the flag held by this activity, so a login finished elsewhere counts here only
			// after the success broadcast has updated it.
			if (!isLoggedIn) {
				startActivity(new Intent(SettingActivity.this,
						Login2Activity.class));
			} else {
				startActivity(new Intent(SettingActivity.this,
						ManagementAccountActivity.class));
			}
			break;
		case R.id.norvitix_re_setting_account_msg: //系统消息
			Intent it = new Intent(mContext, SystemMsgActivity.class);
			startActivity(it);
			break;
		case R.id.norvitix_re_setting_about: // 关于我们
			Intent intent;
			intent = new Intent(this, MySettingAboutActivity.class);
			intent.putExtra("localVersion", localVersion);
			startActivity(intent);
			break;
		case R.id.norvitix_re_setting_about_share:// 分享
			// If the invite_code extra is null, the link ends with the text null.
			final String shareUrl = ApiEndpoints.mobileDownloadUrl + "?inviteCode=" + inviteCode;
			intent = new Intent(this, ShareAction.class);
			intent.putExtra("title", "好车汇，2亿人的购车平台");
			intent.putExtra("url", shareUrl);
			intent.putExtra("image", R.drawable.logo_android);
			intent.putExtra("type", 1);
			intent.putExtra("content", "国内领先的汽车OAO平台，线上选车、线下车展、专业顾问、门店体验，提车买车就找好车汇");
			startActivity(intent);
			break;
		case R.id.norvitix_re_setting_clear: // 清理缓存
			// From API 23 the permission must be granted at run time. On earlier versions,
			// clearing runs directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// 检查该权限是否已经获取
				int i = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
				// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
				if (i != PackageManager.PERMISSION_GRANTED) {
					// 如果没有授予该权限，就去提示用户请求
					if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						// The rationale check is true after an earlier denial, so the hint toast
						// shows alongside the new request.
						Toast.makeText(this, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();
					}
					// Request code 1 is matched in onRequestPermissionsResult, which clears the
					// cache when the grant arrives.
					requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,}, 1);
				} else {
					// clearCache deletes on a background thread, so the toast and the 0M label
					// appear before deletion finishes. The CacheManager clear is called directly
					// here.
					clearCache();
					CacheManager.getInstance(SettingActivity.this).clear();
					View toastView = getLayoutInflater().inflate(R.layout.toast_chace_layout, null);
					toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(toastView);
					toast.show();
					clearText.setText("0M");
				}
			} else {
				clearCache();
				CacheManager.getInstance(SettingActivity.this).clear();
				View toastView = getLayoutInflater().inflate(
						R.layout.toast_chace_layout, null);
				toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(toastView);
				toast.show();
				clearText.setText("0M");
			}
			break;
		case R.id.norvitix_ll_qa: // 在线咨询
			// Reads the token afresh rather than using isLoggedIn. Without a token, the login
			// screen opens instead of consultation.
			if (!TextUtils.isEmpty(mApp.prefs.getString("token", ""))) {
				Intent i = new Intent(mContext, CustomerServiceActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(mContext, Login2Activity.class);
				startActivity(i);
			}
			break;
		case R.id.norvitix_ll_phone: // 打开电话
			// ACTION_DIAL only fills in the dialer; the user still places the call.
			Intent i = new Intent(Intent.ACTION_DIAL);
			i.setData(Uri.parse("tel:" + "4000000000"));
			startActivity(i);
			break;
		case R.id.norvitix_btn_setting_quit: // 退出按钮
			showQuitDialog();
			break;
		}
	}

	/**
	 * 子线程 清理缓存
	 */
	public void clearCache() {
		// The three directories are emptied one after another on a new thread, so the click
		// handler returns at once.
		new Thread(new Runnable() {
			public void run() {
				File f_cache = new File(LocalApplication.getInstance().cacheDir);
				File f_temporary = new File(LocalApplication.getInstance().tempDir);
				File f_images = new File(LocalApplication.getInstance().imageDir);
				deleteRecursive(f_cache);
				deleteRecursive(f_temporary);
				deleteRecursive(f_images);
			}
		}).start();
	}
	/**
	 * 递归清理缓存文件
	 * @param f
	 */
	public void deleteRecursive(File f) {
		// Files are deleted, but directories are only walked and never deleted, so the folder tree
		// stays and only its files are removed. A path that does not exist is skipped.
		if (f.exists()) { //判断文件或者文件夹是否存在
			if (f.isFile()) { //判断是否为文件，如果是文件直接删除
				f.delete();
			} else if (f.isDirectory()) { // 否则如果它是一个目录
				File[] files = f.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteRecursive(files[i]);// 把每个文件用这个方法进行迭代
				}
			}
		}
	}

	/** 退出 */
	private void showQuitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("确认退出吗？");
		dialog.setTitle("提示");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent_login = new Intent();
				// The exit broadcast goes out before the preferences are cleared.
				intent_login.setAction("exit_login_state");
				sendBroadcast(intent_login);
				// The caller receives RESULT_OK when this screen finishes.
				setResult(RESULT_OK);
				Toast.makeText(getApplicationContext(), "退出登录成功", Toast.LENGTH_SHORT).show();
				SharedPreferences sp = LocalApplication.getInstance().prefs;
				// Preferences are cleared first and then times is written as 2, so this value
				// survives the logout. commit writes it before the screen closes.
				LocalApplication.getInstance().clearPreferences();
				sp.edit().putInt("times", 2).commit();
				SettingActivity.this.finish();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}
	
	/**
	 * 授权回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// An empty result array, as when the request is interrupted, returns without any
			// toast.
			if(grantResults==null||grantResults.length==0){
				return;
			}
			// Only the first entry is checked, because request 1 asks for a single permission.
			if (permissions[0]
					.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				clearCache();
				CacheManager.getInstance(SettingActivity.this).clear();
				View toastView = getLayoutInflater().inflate(R.layout.toast_chace_layout, null);
				toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(toastView);
				toast.show();
				clearText.setText("0M");
			} else {
				Toast.makeText(this, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 注册登录广播receiver
	 */
	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("auth_login_status_success");
		filter.addAction("auth_login_status_fail");
		filter.addAction("change_password_destory");
		// Integer.MAX_VALUE puts this receiver first among receivers of ordered broadcasts for
		// these actions.
		filter.setPriority(Integer.MAX_VALUE);
		// Registered once per created activity on mContext, and removed in onDestroy.
		mContext.registerReceiver(loginStatusReceiver, filter);
	}

	private void unregisterLoginReceiver() {
		mContext.unregisterReceiver(loginStatusReceiver);
	}

	/**
	 * 登录广播
	 */
	private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// auth_login_status_fail is in the filter but has no branch, so it changes nothing. On
			// success, the token is re-read from preferences to set the flag.
			if (intent.getAction() != null
					&& intent.getAction().equals("auth_login_status_success")) {
				String token = LocalApplication.getInstance().prefs.getString("token", "");
				isLoggedIn = !(TextUtils.isEmpty(token));
			}
			if (intent.getAction() != null
					&& intent.getAction().equals("change_password_destory")) {
				// A password-change broadcast closes this screen.
				SettingActivity.this.finish();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterLoginReceiver();
	}
}
