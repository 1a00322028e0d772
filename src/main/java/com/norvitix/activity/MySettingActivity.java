/*
 * Settings screen: it shows the installed version name, the cache size in MB and the chosen city.
 * onClick routes each row tap to store rating, login or account management, city selection,
 * version check, cache clearing, logout, about or feedback. onCreate and onStart both bind views
 * and call loadVersionInfo, so the labels are refreshed each time the page becomes visible. The
 * version check runs through VersionRequest, whose result arrives on versionHandler and may start
 * DownloadService. Shared preferences in LocalApplication carry login state, the selected city and
 * the isDownload and times flags between this screen and others.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.R;
import com.norvitix.api.VersionRequest;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.profile.AccountManagementActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.cache.CacheManager;
import com.norvitix.entity.Version;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.service.DownloadService;
import com.norvitix.util.VersionManager;
import com.norvitix.util.NumberFormatUtil;

import java.io.File;

/**
 * 设置页面
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MySettingActivity extends BaseActivity {

	private RelativeLayout accountScoreLayout, accountManagementLayout;
	private RelativeLayout detectLayout;
	private RelativeLayout suggestLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout clearLayout;
	private RelativeLayout cityLayout;
	private Button quitButton;
	private TextView detectText;
	private TextView clearText;
	private TextView cityText;
	// Read from the loginState preference in onStart; onClick uses it to choose between the login
	// screen and account management.
	private boolean loginState;
	int mode =1;
	// Recreated on each version-check tap; it reports back through versionHandler.
	private VersionRequest checker;
	// Set in onCreate before loadVersionInfo, which needs it to read the installed package's
	// versionName.
	private PackageManager packageManager;
	private PackageInfo packageInfo;
	// versionName of the installed package; it is shown as the current version, compared with the
	// server version and passed to the about screen.
	private String currentVersion;
	private LinearLayout settingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_self_setting);
		packageManager = getApplicationContext().getPackageManager();

		bindViews();
		loadVersionInfo();

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloaded on every start, so a login or logout done in another screen shows when the user
		// comes back.
		loginState = LocalApplication.getInstance().prefs.getBoolean("loginState", false);
		// The 成都 default applies only here; loadVersionInfo below overwrites the label from
		// selectCity or currentcity.
		cityText.setText(LocalApplication.getInstance().prefs.getString("selectCity", "成都"));
		// Views were already bound in onCreate. Binding again re-registers the same click
		// listeners, and loadVersionInfo refreshes the version, city, cache size and logout
		// button.
		bindViews();
		loadVersionInfo();
		initUIAcionBar("设置");
	}
	// Looks up each row and label and makes the activity the click handler for all rows and the
	// logout button; onClick then dispatches on the view id.
	private void bindViews() {

		accountScoreLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_account_score);
		accountManagementLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_account_management);
		detectLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_jiance);
		suggestLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_yijianfankui);
		aboutLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_about);
		shareLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_share);
		clearLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_clear);
		cityLayout = (RelativeLayout) findViewById(R.id.norvitix_re_setting_city);
		settingLayout = (LinearLayout) findViewById(R.id.ll_setting);
		quitButton = (Button) findViewById(R.id.norvitix_btn_setting_quit);
		detectText = (TextView) findViewById(R.id.norvitix_tv_setting_jiance);
		clearText = (TextView) findViewById(R.id.norvitix_tv_setting_clear);
		cityText = (TextView) findViewById(R.id.norvitix_tv_setting_city);
		
		cityLayout.setOnClickListener(this);
		detectLayout.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		suggestLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		accountManagementLayout.setOnClickListener(this);
		accountScoreLayout.setOnClickListener(this);

	}

	// Fills the labels from package info and preferences. If the package lookup fails,
	// currentVersion keeps its previous value, which is null on the first run.
	private void loadVersionInfo() {

		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			currentVersion = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String currentcity = LocalApplication.getInstance().prefs.getString("currentcity", "未定位");
		String selectcity = LocalApplication.getInstance().prefs.getString("selectCity", "未定位");
		// A selected city wins over the located one; with neither stored, both lookups return 未定位
		// and that text is shown.
		if(selectcity.equals("未定位")){
			cityText.setText(currentcity);
		}else{
			cityText.setText(selectcity);
		}
		detectText.setText("当前版本:" + currentVersion);
		// 转MB单位
		Double size = CacheManager.getInstance(this).getCacheSize() / (1024.0 * 1024.0);
		clearText.setText(NumberFormatUtil.format3(size) + "M");
		// The logout button is visible only while the loginState preference is true.
		if(LocalApplication.getInstance().prefs.getBoolean("loginState", false)){
			quitButton.setVisibility(View.VISIBLE);
		}else {
			quitButton.setVisibility(View.GONE);
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.norvitix_re_setting_account_score:
			// Opens this app's page through a market: URI built from the package name. With no app
			// to handle it, ActivityNotFoundException is caught and nothing else happens.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.norvitix_re_setting_account_management:
			// loginState comes from the last onStart, so a logged-out user is sent to login first.
			if(!loginState){
			startActivity(new Intent(this,Login2Activity.class));
			}else{
				startActivity(new Intent(this,AccountManagementActivity.class));
			}
			break;
		case R.id.norvitix_re_setting_city:
			// Uses request code 1. onActivityResult looks only at resultCode, and onStart also
			// reloads the city label when this screen returns.
			startActivityForResult(new Intent(this, MySetting_selectCityActivity.class), 1);
			break;
		case R.id.norvitix_re_setting_jiance:
			// A new request is built on each tap; its outcome arrives on versionHandler as what
			// -1, 0 or 1.
			checker = new VersionRequest(versionHandler);
			checker.appendType(1);
			checker.fetch();
			break;
		case R.id.norvitix_re_setting_clear:
			// 清楚缓存
			clearCache();
			// CacheManager clears its own store here on the UI thread, separately from the thread
			// started above.
			CacheManager.getInstance(this).clear();

			LayoutInflater inflater = getLayoutInflater();
			// Inflated with a null parent because the layout only serves as the custom view of a
			// centred toast.
			View layout = inflater.inflate(R.layout.toast_chace_layout, null);
			cleanToast = new Toast(getApplicationContext());
			cleanToast.setGravity(Gravity.CENTER, 0, 0);
			cleanToast.setDuration(Toast.LENGTH_SHORT);

			cleanToast.setView(layout);
			cleanToast.show();
			clearText.setText("0M");
			break;
		case R.id.norvitix_btn_setting_quit:
			showQuitDialog();
			break;
		case R.id.norvitix_re_setting_about:
			Intent aboutIntent = new Intent(this, MySettingAboutActivity.class);
			// Passes the installed version name under localVersion for the about screen.
			aboutIntent.putExtra("localVersion", currentVersion);
			startActivity(aboutIntent);
			break;
		case R.id.norvitix_re_setting_yijianfankui:
			startActivity(new Intent(this, MySetttingSuggestActivity.class));
			break;
		case R.id.default_back_layout:
			finish();
			break;
		default:
			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 refreshes the label here; other codes leave it until the next
		// onStart.
		if (resultCode == 2) {
			cityText.setText(LocalApplication.getInstance().prefs.getString("selectCity", "成都"));	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Toast cleanToast;
	private Toast versionToast;
	// Receives the version-check outcome on the main thread: what -1 is a timeout, 0 a failure,
	// and 1 carries a Version in obj.
	@SuppressLint("HandlerLeak")
	private Handler versionHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				final Version serviceVersion = (Version) msg.obj;
				// An empty version string from the server is treated as no data.
				if (serviceVersion.getVersion().length() > 0) {

					// Plain string equality is used, so any difference from the local versionName,
					// older or newer, counts as a new version.
					if (currentVersion.equals(serviceVersion.getVersion())) {
						versionToast = Toast.makeText(getApplicationContext(), "当前已是最新版本", Toast.LENGTH_SHORT);
						versionToast.setGravity(Gravity.CENTER, 0, 0);
						versionToast.show();

					} else if (!currentVersion.equals(serviceVersion.getVersion())
							&& !LocalApplication.getInstance().prefs.getBoolean("isDownload", false)) {

						// The prompt appears only while isDownload is false. The server's
						// update_content is rendered as HTML under a red heading.
						new AlertDialog.Builder(MySettingActivity.this)
								.setMessage(
										Html.fromHtml("<p><font color='#c40000'><strong>发现新版本！</strong></font></p>"
												+ serviceVersion.getUpdate_content()))
								.setPositiveButton("更新", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Starts the download and commits isDownload as true, so
										// later checks here do not prompt again while the flag
										// stays set.
										Intent serviceIntent = new Intent(MySettingActivity.this, DownloadService.class);
										startService(serviceIntent);
										LocalApplication.getInstance().editor.putBoolean("isDownload", true);
										LocalApplication.getInstance().editor.commit();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();

					}

				} else {
					Toast.makeText(getApplicationContext(), "服务器暂无数据", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	// Deletes the contents of the cache, temp and image directories whose paths come from
	// LocalApplication.
	private class CacheRunnable implements Runnable {
		@Override
		public void run() {
			String cacheFilePath = LocalApplication.cacheDir;
			String tmpFilePath = LocalApplication.tempDir;
			String imgFilePath = LocalApplication.imageDir;
			File cacheFile = new File(cacheFilePath);
			File tmpFile = new File(tmpFilePath);
			File imgFile = new File(imgFilePath);
			deleteRecursively(cacheFile);
			deleteRecursively(tmpFile);
			deleteRecursively(imgFile);
		}
	}

	public void clearCache() {
		// Runs the deletion off the UI thread; the caller does not wait for it to finish.
		new Thread(new CacheRunnable()).start();
	}

	// Walks the tree depth first and deletes each file it reaches. Directories are descended into
	// and left in place, and a path that does not exist is ignored.
	public void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
		}
	}

	// Asks for confirmation before logging out; cancelling only closes the dialog.
	protected void showQuitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "退出登录成功", Toast.LENGTH_SHORT).show();
				// The preferences reference is taken before clearPreferences so that times can be
				// written to it afterwards.
				SharedPreferences prefs = LocalApplication.getInstance().prefs;
				LocalApplication.getInstance().clearPreferences();
				// Written after clearPreferences has run, so this value is not removed by it.
				prefs.edit().putInt("times", 2).commit();
				finish();
				finish();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		// 显示
		builder.create().show();
	}

	// Path of the downloaded APK, taken from apkHandler's success message.
	private String apkPath;

	// Handles an APK download outcome. Every branch first dismisses progressPopup, then reports a
	// timeout or failure, or on success commits times=1 and passes the file to VersionManager for
	// installation.
	@SuppressLint("HandlerLeak")
	private Handler apkHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case -1:
				progressPopup.dismiss();
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				progressPopup.dismiss();
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				progressPopup.dismiss();
				apkPath = (String) msg.obj;
				File apkFile = new File(apkPath);
				LocalApplication.getInstance().editor.putInt("times", 1);
				LocalApplication.getInstance().editor.commit();
				VersionManager.installApk(apkFile, getBaseContext());
				break;
			}
		}
	};

	private PopupWindow progressPopup;
}
