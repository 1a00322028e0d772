/*
 * Shows a lottery web page in a WebView and reloads it when a login succeeds. The page URL is
 * built from a base URL, the "id" extra and the stored uid. onCreate registers the login receiver
 * before loading the page, so a login finished while the page is open reloads it with the new uid.
 * onDestroy unregisters the receiver. A JsBridgeChromeClient exposes JsBridge to the page's
 * scripts under the name "HostApp".
 */
package com.norvitix.activity.sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

public class BuyCarLotteryActivity extends BaseActivity {
    private WebView webView;
    private String activityId,url;
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the login-success action reloads the page. The uid is read from prefs again
            // here because it has changed since onCreate built the first URL.
            if (intent.getAction().equals("auth_login_status_success")){
                url= ApiEndpoints.apiBaseUrl +"wap/temaihui/new/app_goucheraffle.x?tid="+activityId+"&uid="+LocalApplication.getInstance().prefs.getString("uid","0");
                webView.loadUrl(url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_car_lottery);
        initUIAcionBar("购车抽大奖");
        activityId = getIntent().getStringExtra("id");
        registerLoginReceiver();
        webView= (WebView) findViewById(R.id.buy_car_lottery_webview);
        // Scripts must be enabled for the page and for its calls through the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }
        });
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        // The uid falls back to "0" when no user is stored. For example, activityId "7" and uid
        // "42" give ...app_goucheraffle.x?tid=7&uid=42. A missing "id" extra leaves activityId
        // null, and the URL then contains "tid=null".
        url= ApiEndpoints.apiBaseUrl +"wap/temaihui/new/app_goucheraffle.x?tid="+activityId+"&uid="+LocalApplication.getInstance().prefs.getString("uid","0");
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        unregisterLoginReceiver();
        super.onDestroy();
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("auth_login_status_success");
        // Maximum priority only orders this receiver first among receivers of an ordered
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(loginReceiver, filter);
    }


    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }
}
