/*
 * Shows the lottery page for one lottery in a WebView, built from the API base URL with the
 * lottery id from the launching intent and the stored user id. A loading dialog stays up until one
 * second after the page finishes loading. A "com.lottery.refresh" broadcast, such as the one sent
 * after the car information form is submitted, either rebuilds the URL or reloads the current
 * page. The back key walks the WebView history, except that on the main raffle page it closes the
 * screen.
 */
package com.norvitix.activity.lottery;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;
import com.norvitix.view.loading.LoadingDialog;

/**
 * 抽奖
 */
public class LotteryAction extends BaseActivity {

	private WebView webView;
	private LoadingDialog loadingDialog;
	
	private String pageUrl;
	private String lotteryId, userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_action);
		initUIAcionBar("欢乐大抽奖");
		// May be null when the intent has no "id" extra; the rules menu then does nothing.
		lotteryId = getIntent().getStringExtra("id"); 

		registerRefreshReceiver();

		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.show();

		initWebView();
		loadPage();
	}
	
	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lottery.refresh");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(refreshReceiver, filter);
	}

	private void unregisterRefreshReceiver() {
		if(refreshReceiver != null){
			try {
				unregisterReceiver(refreshReceiver);
			} catch (IllegalArgumentException e){ }
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 添加 actionbar 的菜单按钮，参数三标识其位置
		MenuItem item = menu.add(Menu.NONE, 1, 0, "活动规则");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 1 && !TextUtils.isEmpty(lotteryId)){
			Intent intent = new Intent(LotteryAction.this, LotteryRuleAction.class);
			intent.putExtra("id", lotteryId);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initWebView() {
		webView   = (WebView) findViewById(R.id.lottery_webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadPage() {
		userId = LocalApplication.getInstance().sharedPreferences.getString("uid", "0");
		// The uid is read again on each call, so a type 0 refresh picks up a user change.
		pageUrl = ApiEndpoints.apiBaseUrl + "raffle/index.x?id=" + lotteryId+"&uid="+userId;
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Message 1 dismisses the loading dialog after one second; this runs on every page
				// finish, including reloads.
				loadingHandler.sendEmptyMessageDelayed(1, 1000);
			}
		});
		webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
		webView.requestFocus();
		webView.loadUrl(pageUrl);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lottery.refresh")) {
				int type = intent.getIntExtra("type", 0);
				// Type 0, also the default when no extra is given, rebuilds the URL and loads it;
				// any other type reloads the current page.
				if (type == 0) {
					loadPage();
				} else {
					webView.reload();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRefreshReceiver();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			// Even with history, being on the main raffle page closes the screen instead of going
			// back into older pages.
			if (webView.getUrl().contains("raffle/index.x")) {
				finish();
			} else {
				webView.goBack();
			}
		} else {
			finish();
		}
	}

	private Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				loadingDialog.dismiss();
			}
		}
	};

}
