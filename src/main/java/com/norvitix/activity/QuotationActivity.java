/*
 * Shows a market-quote page in a WebView. If the intent carries a url it is loaded right away; if
 * not, the quote is fetched by id and handleQuote fills in the title and cover and works out the
 * url before loading the page. The share menu item opens the share screen with the title, id,
 * cover and url when a uid is stored, and otherwise opens login and finishes. Back steps through
 * the web history before it closes the screen.
 */
package com.norvitix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.PreferentialApi;
import com.norvitix.entity.PushQuotes;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

import java.util.HashMap;

/**
 * 行情报价
 */
public class QuotationActivity extends BaseActivity {

    public Menu optionsMenu;
    private WebView webView;
    private String coverImage; // 封面地址
    private String title; // 标题
    private String id;
    private String url; // 链接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation);
        initData();
        initViews();
        // A url from the intent skips the network request entirely.
        if (url != null) {
            loadWebPage();
        } else {
            requestQuote();
        }
    }


    public void initData() {
        if (getIntent().getExtras() != null) {
            coverImage = getIntent().getExtras().getString("cover_image");
            title = getIntent().getExtras().getString("title");
            id = getIntent().getExtras().getString("id");
            url = getIntent().getExtras().getString("url");
        }
        // Called with a null title; no title is set in this code.
        initUIAcionBar(null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // Item id 1 is the value onOptionsItemSelected checks for.
        MenuItem shareItem = menu.add(0, 1, 0, "分享");
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            String uid = mApp.preferences.getString("uid", "");
            // An empty stored uid is treated as not logged in; the screen closes after opening
            // login.
            if (TextUtils.isEmpty(uid)) {
                Intent intent = new Intent(this, Login2Activity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, ShareTalkCarAction.class);
                intent.putExtra("name", title);
                intent.putExtra("id", id + "");
                intent.putExtra("price", "");
                intent.putExtra("image", coverImage);
                intent.putExtra("commentType", false);
                intent.putExtra("type", 2);
                // Replaces one fixed host fragment in the url before sharing; a null url is passed
                // on as is.
                intent.putExtra("url", url != null && url.contains("amishii") ? url.replace("amishii",
                        "dazhongkanche") : url);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.quotation_webView);
    }

    private void loadWebPage() {
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The chrome client connects page JavaScript to JsBridge under the name "HostApp".
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        webView.requestFocus();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the pages loaded in this view before finishing the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void requestQuote() {
        PreferentialApi preferentialApi = PreferentialApi.newInstance();
        HashMap<String, String> map = new HashMap<>();
        // The quote id from the intent is sent as "pid".
        map.put("pid", id);
        preferentialApi.getQuotesById(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleQuote(data);
            }

            @Override
            public void onFailure(String errorString) {
                showToast("服务器信息出错，请稍后再试");
            }
        });
    }

    private void handleQuote(Object data) {
        PushQuotes pushquote = new PushQuotes();
        pushquote = (PushQuotes) data;
        // Only result 1 counts as success; any other value shows the same error toast as a network
        // failure.
        if (pushquote.result == 1) {
            title = pushquote.info.title;
            coverImage = pushquote.info.cover_image;
            // Example: type2 0 with id "57" gives apiBaseUrl + "app/hangqing/57/0/"; any other
            // type2 uses the server's point_to_url as given.
            if (pushquote.info.type2 == 0) {
                String hangqingUrl = ApiEndpoints.apiBaseUrl + "app/hangqing/";
                url = hangqingUrl + id + "/" + "0" + "/";
            } else {
                url = pushquote.info.point_to_url;
            }
            // Runs only after url has been set, which loadWebPage needs.
            loadWebPage();

        } else {
            showToast("服务器信息出错，请稍后再试");
        }
    }

}
