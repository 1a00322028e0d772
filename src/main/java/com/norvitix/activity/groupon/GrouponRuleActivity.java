/*
 * Shows the group-buy rules page in a JavaScript-enabled WebView, for the id passed as the "id"
 * intent extra.
 */
package com.norvitix.activity.groupon;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;

public class GrouponRuleActivity extends BaseActivity {
    private WebView webView;

    private String ruleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUIAcionBar("团购活动细则");
        ruleId = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_groupon_rule);
        webView = (WebView) findViewById(R.id.groupon_rule_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // The id is concatenated as-is and type is fixed at 4; a missing extra puts the text
        // "null" into the query.
        String url = ApiEndpoints.apiBaseUrl + "wap/tejiache/rules.x?id=" + ruleId + "&type=4";
        // Setting a WebViewClient keeps link navigation inside this WebView, and the override only
        // defers to super.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(url);
    }
}
