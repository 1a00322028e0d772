/*
 * Shows the customer-service help page in a WebView, passing the stored token as a query
 * parameter. loadPage sets up the WebView settings. Links to the same host stay inside the view
 * and all others go to the system. Loading is cancelled on SSL errors. A chrome client exposes
 * JsBridge to page scripts as "HostApp".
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
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

public class CustomerServiceActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);

        initUIAcionBar("常见问题");

        webView = findViewById(R.id.wv_customer_service);

        String token = LocalApplication.getInstance().prefs.getString("token", "");
        // With no stored token, the page still loads with an empty token value.
        loadPage(ApiEndpoints.customerUrl + "?token=" + token);
    }

    private void loadPage(String theUrl) {
        webView.removeAllViews();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        if (this.webView != null) {
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if (isServicePage(uri)) {
                        view.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    // 证书校验失败时不继续加载
                    handler.cancel();
                }
            });
        }
        // Text autosizing is available from KitKat onward; older versions use the normal layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webView.loadUrl(theUrl);
        // Page scripts reach the JsBridge class through the name "HostApp".
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
    }

    /**
     * Scheme and host are compared case-insensitively. If customerUrl has no host, every link
     * returns false and opens outside.
     */
    private static boolean isServicePage(Uri uri) {
        String scheme = uri.getScheme();
        String host = Uri.parse(ApiEndpoints.customerUrl).getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && host.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources once the activity itself is destroyed.
        webView.destroy();
    }
}
