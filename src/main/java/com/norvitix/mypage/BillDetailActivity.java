/*
 * Shows a single bill page in a WebView, set up like the bill list with JavaScript and the HostApp
 * bridge. The address comes entirely from the intent extra, and no token is appended here.
 */
package com.norvitix.mypage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

/**
 * 一条账单的详情页，地址是账单页经 JsBridge.recordInfo 传来的 "bill_url"。
 */
public class BillDetailActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypage_web);
		initUIAcionBar("账单详情");
		WebView webView = (WebView) findViewById(R.id.mypage_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// The bridge name HostApp is the same on every web screen in this package, so pages can
		// call the bridge the same way everywhere.
		webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
		webView.loadUrl(getIntent().getStringExtra("bill_url"));
	}
}
