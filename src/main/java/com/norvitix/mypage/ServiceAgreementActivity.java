/*
 * Shows the user agreement page under the API base URL in a WebView with JavaScript and DOM
 * storage turned on. Links on the base URL's host over http or https stay in the WebView. Any
 * other link is handed to another app through ACTION_VIEW.
 */
package com.norvitix.mypage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

public class ServiceAgreementActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_service_agreement);
		initUIAcionBar("用户协议");

		webView = (WebView) findViewById(R.id.wv_serviceAgreement);
		showProcessDilaog();
		loadAgreement(ApiEndpoints.apiBaseUrl+"wap/addons/user_agreement.x");
	}

	/**
	 * 加载页面的方法
	 * 
	 * @param url
	 */
	private void loadAgreement(String url) {
		webView.removeAllViews();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源
		webView.getSettings().setAllowFileAccessFromFileURLs(false); // 是否允许通过file
																	// url加载的Javascript读取本地文件
		webView.getSettings().setAppCacheEnabled(true);
		// 设置此属性，可任意比例缩放
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setDomStorageEnabled(true);
		if (webView != null) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (isAppPage(url)) {
						view.loadUrl(url);
					} else {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// 证书校验失败时取消加载
					super.onReceivedSslError(view, handler, error);
				}
			});

			// Text autosizing is used from API 19 onward, with the normal layout below that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			} else {
				webView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.NORMAL);
			}
			webView.loadUrl(url);
			// loadUrl returns without waiting for the page, so the progress dialog opened in
			// onCreate closes as soon as loading starts.
			dissmissDialog();
			// The chrome client is set after the first loadUrl call, built with the name "HostApp"
			// and the JsBridge class.
			webView.setWebChromeClient(new JsBridgeChromeClient("HostApp",
            		JsBridge.class));
		}
	}
	/**
	 * A URL counts as an app page when its host equals the host of apiBaseUrl, ignoring case, and
	 * its scheme is http or https. A null URL, a base URL without a host, or a scheme such as tel:
	 * all give false.
	 */
	private boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(ApiEndpoints.apiBaseUrl);
		String scheme = target.getScheme();
		return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Releases the WebView once the base class has run its own teardown.
		 webView.destroy();
	}
}
