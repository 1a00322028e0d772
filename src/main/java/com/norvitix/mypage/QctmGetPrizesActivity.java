/*
 * Shows a prize-claim web page for the logged-in user. onCreate appends the stored token as a
 * query parameter to topicReceiveUrl. loadPage then configures the WebView, keeps every navigation
 * inside it, picks a layout algorithm by API level, loads the URL and installs a chrome client
 * built with the name "HostApp" and the JsBridge class. onDestroy releases the WebView.
 */
package com.norvitix.mypage;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

public class QctmGetPrizesActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_qctm_get_prizes);

        initUIAcionBar("千城特卖奖品领取");

        webView = (WebView) findViewById(R.id.wv_qctm_prizes);

        String token = LocalApplication.getInstance().sharedPreferences.getString("token", "");

        // The token defaults to empty, so without a stored value the URL still ends in "?token="
        // with nothing after it.
        loadPage(ApiEndpoints.topicReceiveUrl + "?token=" + token);
    }

    private void loadPage(String url) {
        webView.removeAllViews();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The URL is loaded in the same view and true is returned, so links open here
                    // rather than being handed to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // the default implementation cancels the load on certificate errors
                    super.onReceivedSslError(view, handler, error);
                }
            });
            // TEXT_AUTOSIZING is used from KitKat (API 19) onward, and NORMAL on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } else {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
            webView.loadUrl(url);
            // The chrome client receives the bridge name and class, which ties page scripts in
            // this view to JsBridge.
            webView.setWebChromeClient(new JsBridgeChromeClient("HostApp",
                    JsBridge.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed after super.onDestroy so the WebView's resources are released with the
        // activity.
        webView.destroy();
    }
}
