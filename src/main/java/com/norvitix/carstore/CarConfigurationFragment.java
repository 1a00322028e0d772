/*
 * Loads the page named by the fragment's "url" argument into a WebView, with the cache cleared,
 * JavaScript on, a wide viewport and a narrow-column layout. The loading indicator is hidden when
 * the page finishes, and a JsBridgeChromeClient named "HostApp" is attached.
 */
package com.norvitix.carstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

/**
 * 车辆配置
 */
public class CarConfigurationFragment extends BaseV4Fragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflaterView = inflater.inflate(R.layout.fragment_car_info,
				container, false);
		webView = (WebView) inflaterView
				.findViewById(R.id.wv_car_configuration);
		setupWebView();
		return inflaterView;
	}

	private void setupWebView() {
		String url = getArguments().getString("url");
		webView.removeAllViews();
		// Passing true also clears cached files on disk, so each open fetches the page again.
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setUseWideViewPort(true);
		// The wide viewport lets the page's viewport meta tag set its width, and NARROW_COLUMNS
		// fits text columns to the screen.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		if (webView != null) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					hideLoading();
				}
			});

			webView.loadUrl(url);
			webView.setWebChromeClient(new JsBridgeChromeClient("HostApp",JsBridge.class));
		}
	}
}
