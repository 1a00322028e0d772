/*
 * Shows one circle message's detail in a WebView. The page URL is built from the stored token and
 * the message id taken from the launching intent's "id" extra. A loading dialog appears before the
 * page loads, and each time the page finishes, the WebViewClient sends message 1 to the handler
 * after one second to close the dialog if it is still showing. onDestroy drops pending messages
 * and closes the dialog.
 */
package com.norvitix.activity.circle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;
import com.norvitix.view.loading.LoadingDialog;

/**
 * 圈子消息
 */
public class CircleNewsDetailActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private WebView webView;
    private String newsId;
    private String url;
    /**
     * Runs on the main thread. Message 1 closes the loading dialog, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // onPageFinished can fire more than once, and this check makes the repeated
                // messages harmless.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_news_detail);
        initUIAcionBar("圈子详情");
        newsId = getIntent().getStringExtra("id");
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
        bindViews();
        loadWebPage();
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.circle_news_detail_webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadWebPage() {
        // The token falls back to "0" when none is stored. action=msg is fixed for this screen.
        url = ApiEndpoints.fcircleDetailNewUrl + "?token=" +
                mApp.preferences.getString("token", "0") + "&fcid=" + newsId + "&action=msg";

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The one-second delay keeps the dialog visible briefly after loading ends.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        webView.requestFocus();
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Removes pending messages first so a delayed message cannot reach the dialog after
        // teardown.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
