/*
 * Collects a feedback text from the user and posts it through UserApi.submitFeedback, together
 * with the stored user id and nickname and the app and device details gathered in onCreate.
 * Tapping submit reads the text, rejects empty input with a toast, starts the request and shows a
 * loading dialog. On success, showSubmitResult dismisses the dialog and either shows the server's
 * message or shows a success toast and closes the screen. On failure, the dialog is dismissed and
 * resultHandler shows a timeout toast.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvitix.api.UserApi;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.loading.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class MySetttingSuggestActivity extends BaseActivity {

	EditText contentInput;
	Button submitButton;
	/**
	 * These public fields are filled in onCreate (user and device data) and onClick (content), and
	 * submitSuggestion reads all of them when it builds the request.
	 */
	public String userId;
	public String userNick;
	public String content;
	public String versionInfo;
	public String deviceModel;
	public String systemVersion;
	public int screenWidth;
	public int screenHeight;
	public String resolution;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_suggest);
		initUIAcionBar("意见反馈");

		contentInput = (EditText) findViewById(R.id.et_content);
		submitButton = (Button) findViewById(R.id.btn_tijiao);
		submitButton.setOnClickListener(this);

		// 获取用户信息
		userId = String.valueOf(LocalApplication.getInstance().prefs.getString("uid", "0"));
		// A missing uid falls back to "0", which counts as not logged in, so a fixed label is sent
		// as the nickname instead of the saved "nick" value.
		if (userId.equals("0")) {
			userNick = "未登录";
		} else {
			userNick = LocalApplication.getInstance().prefs.getString("nick", "");
		}

		// 获取用户手机信息
		versionInfo = "示例商城 Android V " + this.getVersionName();
		deviceModel = Build.MODEL;
		systemVersion = "Android " + Build.VERSION.RELEASE;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Width comes first, so a 1080 by 1920 display gives "1080*1920".
		resolution = screenWidth + "*" + screenHeight;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_tijiao:

			content = this.contentInput.getEditableText().toString();
			// Only an empty string is rejected; text made only of spaces passes this check and is
			// submitted.
			if (content != null && !content.equals("")) {
				submitSuggestion();
				// A new dialog is created on each valid click and stored in loadingDialog, and
				// both callback paths dismiss it.
				loadingDialog = new LoadingDialog(this.mContext);
				this.loadingDialog.show();
			}else {
				showToast("亲，提交的意见不能空");
			}
			break;
		}
	}

	/**
	 * Requires content to be set by onClick first; every other parameter comes from the fields
	 * filled in onCreate.
	 */
	private void submitSuggestion() {
		UserApi api = UserApi.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("u_nick", userNick);
		params.put("version", versionInfo);
		params.put("content", content);
		params.put("models", deviceModel);
		params.put("system_name", systemVersion);
		params.put("resolution", resolution);
		api.submitFeedback(params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				showSubmitResult(response);
			}

			@Override
			public void onFailure(String msg) {
				loadingDialog.dismiss();
				// resultHandler shows the timeout toast for what = -1.
				resultHandler.sendEmptyMessage(-1);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "意见反馈成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}

	};

	private Handler loadingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadingDialog.dismiss();
				break;
			}
		}
	};
	private LoadingDialog loadingDialog;

	/**
	 * The response is cast to SubmitReturns. A result of 0 counts as failure and shows the
	 * server's info text; any other value shows a success toast and closes the activity.
	 */
	private void showSubmitResult(Object response) {
		loadingDialog.dismiss();
		SubmitReturns obj = (SubmitReturns) response;
		if (obj.result == 0) {

			showToast(obj.info);
		} else {
			showToast("提交成功");
			finish();
		}
	}

	/**
	 * If the package lookup throws, a fixed unknown-version text is returned, so versionInfo is
	 * never built from an empty name.
	 */
	public String getVersionName() {
		String versionName = "";
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "未知版本";
		}
		return versionName;
	}
}
