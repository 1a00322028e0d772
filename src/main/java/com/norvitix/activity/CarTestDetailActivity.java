/*
 * Shows one article in a WebView at the base URL followed by the "id" extra, and displays the
 * "count" extra followed by "+". Links stay inside the same WebView, and the back key walks its
 * history before the screen closes.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CarTestDetailActivity extends FinalActivity {

	@ViewInject(id = R.id.car_test_detail_wv)
	WebView car_test_detail_wv;

	@ViewInject(click = "onClick", id = R.id.car_test_detail_llyt_back)
	LinearLayout car_test_detail_llyt_back;
	@ViewInject(click = "onClick", id = R.id.car_test_detail_iv_share)
	ImageView car_test_detail_iv_share;
	@ViewInject(click = "onClick", id = R.id.car_test_detail_tv_count)
	TextView car_test_detail_tv_count;
	
	private String url = "http://www.autoreview.example/m_article/";
	private int id;
	private int count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_test_detail_main);
		id = getIntent().getExtras().getInt("id");
		count = getIntent().getExtras().getInt("count");
		car_test_detail_tv_count.setText(count +"+");
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		// For example, id 42 yields the base URL plus "42/"; since the field itself is extended,
		// this must run only once per instance.
		url = url + id + "/";
		
		car_test_detail_wv.getSettings().setJavaScriptEnabled(true);//设置支持js

		car_test_detail_wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				//设置在webView点击打开的新链接在当前webView打开，不跳用户默认浏览器
				view.loadUrl(url);
				// Returning true tells the WebView the load has been handled here, after loadUrl
				// has already been issued on the same view.
				return true;
			}
		});
		car_test_detail_wv.requestFocus();
		car_test_detail_wv.loadUrl(url);
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_test_detail_llyt_back:
			finish();
			break;
		}
	}
	
	/**
	 * back返回键事件监听，确保webView能返回上一级
	 */
	@Override
	public void onBackPressed() {
		// Back steps through pages opened inside the WebView first, and only closes the screen
		// once there is no history left.
		if(car_test_detail_wv.canGoBack()){
			car_test_detail_wv.goBack();
		}else{

			finish();
		}
	}
}
