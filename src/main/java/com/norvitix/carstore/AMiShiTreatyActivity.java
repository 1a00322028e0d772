/*
 * Shows the user service agreement by loading the fixed ApiEndpoints.carAgreementUrl into a
 * WebView. A progress dialog is shown before loading and dismissed only once the page finishes.
 */
package com.norvitix.carstore;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;

/**
 * 用户服务协议界面
 * 
 */
public class AMiShiTreatyActivity extends BaseActivity {
	
	//界面控件
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ami_shi_treaty);
		
		initUIAcionBar("千城特卖用户服务协议");
		 
		initUI();
		initData();
	}
	
	private void initUI(){
		webView = (WebView) findViewById(R.id.wv_amishi);
	}
	
	private void initData(){
		showProcessDilaog();
		
		String url = ApiEndpoints.carAgreementUrl;
		Log.e("haha", "id introduce = " + url);
		
		if(webView != null){
			// The client is set before loadUrl so that onPageFinished is received, which is the
			// only place the dialog is dismissed.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					dissmissDialog();
				}
			});
			webView.loadUrl(url);
		}
	}

}
