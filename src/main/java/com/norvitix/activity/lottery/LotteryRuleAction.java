/*
 * Shows the rules page for one lottery in a WebView with JavaScript and a JsBridge chrome client.
 * A loading dialog opens in onCreate. When the page finishes, the WebViewClient posts message 1 to
 * the handler after one second, and the handler then dismisses the dialog.
 */
package com.norvitix.activity.lottery;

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
 * 功能：抽奖规则页面
 */
public class LotteryRuleAction extends BaseActivity {
    private WebView webView;
    private String lotteryId;
    private String rulesUrl;

    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_rule_action);
        // The "id" extra is placed into the rules URL query as it is.
        lotteryId=getIntent().getStringExtra("id");
        initUIAcionBar("活动规则");
        loadingDialog=new LoadingDialog(mContext);
        loadingDialog.show();
        initViews();
        loadRules();
    }
    private void initViews(){
        webView=(WebView) findViewById(R.id.lottery_rule_webview);
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void loadRules(){
        rulesUrl= ApiEndpoints.apiBaseUrl+"raffle/rafflerules.x?id="+lotteryId;
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waits 1000 ms after the page finishes before the handler dismisses the dialog.
                handler.sendEmptyMessageDelayed(1,1000);
            }
        });
        // The chrome client is built with the name "HostApp" and the JsBridge class.
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        webView.requestFocus();
        webView.loadUrl(rulesUrl);
    }

    /**
     * A field initializer, so it exists before onCreate starts the load that posts to it; only
     * message 1 is handled.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    loadingDialog.dismiss();
                    break;
            }
        }
    };
}
