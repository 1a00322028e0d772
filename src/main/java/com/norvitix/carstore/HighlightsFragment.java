/*
 * Shows a web page in a NoScrollWebView: onCreateView reads the URL from the car_info argument and
 * passes it to loadPage, which configures the view and starts the load, and onDestroy destroys the
 * view. Links the page follows are loaded in this same view.
 */
package com.norvitix.carstore;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

/**
 * 功能：车辆配置的详细说明(包含图片和文字描述)界面
 */

public class HighlightsFragment extends BaseV4Fragment {
    private NoScrollWebView webView;
    private String carInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be given an arguments bundle; without one this call throws. A missing
        // car_info key gives null, which is passed to loadUrl unchanged.
        carInfo = getArguments().getString("car_info");
        View view = inflater.inflate(R.layout.fragment_highlights, container, false);
        webView = (NoScrollWebView) view.findViewById(R.id.wv_car_configuration);
        loadPage(carInfo);
        return view;
    }


    private void loadPage(String url) {
        // The settings are applied before the client is set and before the load, so the first
        // request already runs with JavaScript and DOM storage on and file-URL cross access off.
        webView.removeAllViews();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true keeps every navigation, link taps
                    // included, inside this WebView.
                    view.loadUrl(url);
                    return true;
                }

                // 证书错误时由默认实现取消加载
                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });
            // TEXT_AUTOSIZING is used only from API 19 (KITKAT); older releases get NORMAL layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } else {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
            webView.loadUrl(url);
            webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is set only in onCreateView, so it must have run before the fragment is
        // destroyed.
        webView.destroy();
    }
}
