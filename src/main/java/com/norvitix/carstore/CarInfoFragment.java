/*
 * Shows a web page whose URL comes from the fragment's "url" argument. JavaScript is enabled and a
 * bridge chrome client is registered under the name "HostApp". The loading indicator is hidden
 * once the page finishes.
 */
package com.norvitix.carstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

/**
 * 配置参数界面Fragment
 */
public class CarInfoFragment extends BaseV4Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_info, container, false);
        webView = (WebView) view.findViewById(R.id.wv_car_configuration);
        initWebView();
        return view;
    }

    /**
     * 加载车配置参数页面
     */
    private void initWebView() {
        // The fragment must be created with an arguments bundle holding "url".
        String url = getArguments().getString("url");
        webView.removeAllViews();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Lets the page's own viewport settings decide its layout width.
        webView.getSettings().setUseWideViewPort(true);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The loading indicator is hidden only when a page finishes, not when loading
                    // fails.
                    hideLoading();
                }
            });
            webView.loadUrl(url);
            webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        }
    }
}
