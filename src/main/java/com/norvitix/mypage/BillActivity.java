/*
 * Shows the bill list page in a WebView with JavaScript turned on. The host bridge is exposed to
 * the page as HostApp, and the stored login token is appended as a query parameter, empty when
 * absent.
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
 * 我的账单（网页）。点某条账单时页面经 JsBridge.recordInfo 打开 BillDetailActivity。
 */
public class BillActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypage_web);
		initUIAcionBar("账单");
		WebView webView = (WebView) findViewById(R.id.mypage_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to an
		// external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
		webView.loadUrl(ApiEndpoints.myBillUrl + "?token=" + LocalApplication.getInstance().prefs.getString("token", ""));
	}
}
