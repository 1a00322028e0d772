/*
 * Displays a picture-stories web page in a WebView that has JavaScript enabled and a JsBridge
 * chrome client, and keeps a progress wheel up until the page finishes loading.
 */
package com.norvitix.activity.cnews;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;
import com.norvitix.view.ProgressWheel;

public class NewsPictureStoriesFragment extends BaseV4Fragment {

	private WebView webView;
	private ProgressWheel progressWheel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_news_picture_stories, container, false);

		webView = (WebView) v.findViewById(R.id.news_picture_stories_detail_wv);
		progressWheel = (ProgressWheel) v.findViewById(R.id.news_picture_stories_pw);

		loadPage();

		return v;
	}

	/**
	 * Public and self-contained: calling it again reapplies the settings and reloads the page, but
	 * does not show the wheel again.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadPage() {

		webView.setVisibility(View.VISIBLE);
		// JavaScript has to be on for the page's calls through the bridge set up below.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs on every page finish, including later navigations inside the view.
				progressWheel.setVisibility(View.GONE);
				progressWheel.stopSpinning();
			}
		});

		// 监听JavaScript方法
		webView.setWebChromeClient(new JsBridgeChromeClient("HostApp",JsBridge.class));

		webView.requestFocus();

		// The address is the API base URL plus a fixed relative path.
		webView.loadUrl(ApiEndpoints.apiBaseUrl + "moblie/app_dutu.x");
	}
}
