/*
 * Shows the service terms page in a JavaScript-enabled WebView, loading a fixed path under
 * ApiEndpoints.apiBaseUrl.
 */
package com.norvitix.activity.auth;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;

/**服务条款
 */
public class TermsServiceAction extends BaseActivity{

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_service_action);
        initUIAcionBar("服务条款");
        webView=(WebView)findViewById(R.id.terms_service_webview);
        loadAgreement();
    }

    private void loadAgreement() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps clicked links inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
     webView.loadUrl(ApiEndpoints.apiBaseUrl + "wap/addons/user_agreement/");
    }
}
