/*
 * Shows on-site photos by loading a web page for the id from the "id" extra into a
 * JavaScript-enabled WebView, whose chrome client is a JsBridgeChromeClient given the name HostApp
 * and the JsBridge class.
 */
package com.norvitix.activity.sale;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

/**
 * 现场照片
 */
public class MorePictureActivity extends BaseActivity {
    private String pictureId;
    private WebView webView;
    private String pictureUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_picture);
        initUIAcionBar("现场照片");
        pictureId = getIntent().getStringExtra("id");
        webView = (WebView) findViewById(R.id.more_picture_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        // Example: id 12 gives apiBaseUrl followed by wap/temaihui/more_image/12/; a missing extra
        // puts null into the path.
        pictureUrl = ApiEndpoints.apiBaseUrl + "wap/temaihui/more_image/" + pictureId + "/";
        webView.loadUrl(pictureUrl);
    }
}
