/*
 * Shows the points page in a WebView with JavaScript on. The host bridge is exposed as HostApp,
 * and the saved token is added as a query parameter.
 */
package com.norvitix.mypage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

/**
 * 我的积分（网页）。页面里的“积分规则”经 JsBridge.integralRules 打开 IntegralRulesActivity。
 */
public class IntegralActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypage_web);
		initUIAcionBar("我的积分");
		WebView webView = (WebView) findViewById(R.id.mypage_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
		// The token is read from preferences on each create, so an empty string is sent when the
		// user has none saved.
		webView.loadUrl(ApiEndpoints.myJifenUrl + "?token=" + LocalApplication.getInstance().prefs.getString("token", ""));
	}
}
