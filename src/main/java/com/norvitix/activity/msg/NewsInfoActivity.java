/*
 * Shows the web page given by the "web_url" intent extra in a WebView with JavaScript enabled and
 * the action bar hidden. Links opened from the page load in the same WebView. The share button is
 * hidden, and tapping the news_info_ll container closes the screen. The WebView is torn down when
 * the activity is destroyed.
 */
package com.norvitix.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

public class NewsInfoActivity extends BaseActivity {

	private LinearLayout layout;
	private ImageButton shareButton;
	private WebView webView;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsinfo);
		actionBar.hide();
		initViews();
		bindListeners();
		setupWebView();
	}

	private void initViews() {
		url = getIntent().getStringExtra("web_url");
		layout = findViewById(R.id.news_info_ll);
		shareButton = findViewById(R.id.news_info_share);
		webView = findViewById(R.id.news_info_webView);
		// The share button is hidden, and even if its listener fires, its id falls to the default
		// branch and does nothing.
		shareButton.setVisibility(View.GONE);
	}

	private void bindListeners() {
		// The activity itself receives the clicks and handles them in onClick below.
		layout.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this container's id finishes the activity.
		case R.id.news_info_ll:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the WebView's child views and destroys it after the activity is destroyed.
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
