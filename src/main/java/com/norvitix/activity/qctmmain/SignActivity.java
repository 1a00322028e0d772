/*
 * Shows the rewarded sign-in page in a WebView. The URL is a fixed endpoint plus the saved token,
 * with JavaScript enabled and a bridge chrome client registered as "HostApp". A loading dialog
 * shown in onCreate is closed by the handler one second after the page finishes loading.
 */
package com.norvitix.activity.qctmmain;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;
import com.norvitix.view.loading.LoadingDialog;

/**
 * 签到
 */
public class SignActivity extends BaseActivity {
    private WebView webView;
    private LoadingDialog loadingDialog;
    private String url;

    /**
     * Created on the main thread, so message 1 closes the dialog there; isShowing guards against
     * repeated page-finished events.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initUIAcionBar("有奖签到");
        loadingDialog = new LoadingDialog(mContext);
        // Shown before loadPage starts, so it covers the whole page load.
        loadingDialog.show();
        initViews();
        loadPage();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.sign_webview);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage() {
        // The token is an empty string when none is saved.
        url = ApiEndpoints.jifenRecordAltUrl + "?token=" + mApp.preferences.getString("token", "");
        webView.setVisibility(View.VISIBLE);
        WebSettings websetting = webView.getSettings();
        websetting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keeps the dialog up for 1000 ms after the page finishes, then message 1 closes
                // it.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });


        // Unlike the city sale page, this bridge client is built without a title view.
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        webView.requestFocus();

        webView.loadUrl(url);
    }
}
