/*
 * Shows the page given in the "url" extra in a WebView, with JavaScript on and a JsBridge chrome
 * client installed, and keeps followed links inside the view. currentUrl tracks the last URL
 * loaded and is what the menu opens in an external browser or copies to the clipboard. The
 * action-bar title comes from the "title" extra, with a default when it is empty. The back key
 * walks the web history before it closes the activity.
 */
package com.norvitix.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

public class ViewEventDetailsActivity extends BaseActivity {
	private WebView webView;
	private String url;
	private String title;
	/**
	 * Set to url just before the first load, then updated on each link the WebView follows.
	 */
	private String currentUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quotation);
		initTitle();
		initWebView();
		setupWebView();
	}

	public void initTitle() {
		// With no extras, url and title stay null, and the null title falls back to the default
		// text below.
		if (getIntent().getExtras() != null) {
			url =getIntent().getExtras().getString("url");
			title =getIntent().getStringExtra("title");
		}
		if (TextUtils.isEmpty(title)) {
			initUIAcionBar("查看活动详情");
		} else {
			initUIAcionBar(title);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A missing title stays null, so the menu still shows; it is hidden only when the title
		// extra equals the default text exactly.
		if(!"查看活动详情".equals(title))
		getMenuInflater().inflate(R.menu.alliance_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.open_with_brower) {
			// Parse or launch failures, for example when no app can view the URL, are printed and
			// otherwise ignored.
			try {
				Uri uri = Uri.parse(currentUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (item.getItemId() == R.id.copy_url) {
			ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText("", currentUrl));
			showToast("已经拷贝到剪贴版中");
		}
		return super.onOptionsItemSelected(item);
	}

	private void initWebView() {
		webView = (WebView) this.findViewById(R.id.app_details_webView);
	}

	private void setupWebView() {
		webView.setVisibility(View.VISIBLE);
		webView.setDownloadListener(new DownloadStartListener());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Storing the URL and invalidating the options panel rebuilds the menu; loading in
				// this view and returning true keeps the navigation out of external apps.
				currentUrl = url;
				getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
		webView.requestFocus();
		currentUrl = url;
		webView.loadUrl(url);
	}

	/**
	 * Downloads are not handled in the WebView; the URL is handed to whatever app answers
	 * ACTION_VIEW, and failures are only printed.
	 */
	private class DownloadStartListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			// The menu is rebuilt after going back, but currentUrl keeps the last value set in
			// shouldOverrideUrlLoading.
			getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		} else {
			finish();
		}
	}
}
