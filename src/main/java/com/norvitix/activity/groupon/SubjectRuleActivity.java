/*
 * Loads a rules page in a WebView for the "id" extra and an integer "type" extra. Type 1 (also the
 * default when the extra is absent), 2 and 3 map to the query values 8, 6 and 7, each with its own
 * title.
 */
package com.norvitix.activity.groupon;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;

/**
 * 描述：竞拍专题/团购专题/特价车——规则页面
 */
public class SubjectRuleActivity extends BaseActivity {
    private WebView webView;
    private String subjectId;
    private String ruleUrl;
    private int ruleType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_rule);
        subjectId = getIntent().getStringExtra("id");
        ruleType =getIntent().getIntExtra("type",1);
        webView = (WebView) findViewById(R.id.subject_rule_webview);
        // Type values other than 1 to 3 set neither a URL nor a title.
        switch (ruleType){
            case 1:
                ruleUrl = ApiEndpoints.apiBaseUrl + "wap/tejiache/rules.x?id=" + subjectId + "&type=8";
                initUIAcionBar("特价车规则");
                break;
            case 2:
                ruleUrl = ApiEndpoints.apiBaseUrl + "wap/tejiache/rules.x?id="+subjectId+"&type=6";
                initUIAcionBar("团购专题规则");
                break;
            case 3:
                ruleUrl = ApiEndpoints.apiBaseUrl + "wap/tejiache/rules.x?id="+subjectId+"&type=7";
                initUIAcionBar("竞拍专题规则");
                break;
            default:
                break;
        }
        initWebView();
    }
    private void initWebView(){
        webView.getSettings().setJavaScriptEnabled(true); //以支持js
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(ruleUrl);
    }

}
