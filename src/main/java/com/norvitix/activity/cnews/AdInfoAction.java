/*
 * Shows a web page whose address arrives in the launching intent, in a WebView with JavaScript and
 * a JS bridge, while a loading dialog covers it until a second after the page finishes. The
 * action-bar menu item opens an AdSelectDialog, and this activity answers its three callbacks:
 * refresh reloads the WebView, share starts ShareImageAction with the page's url, title and
 * digest, and open hands the url to whatever app handles ACTION_VIEW. Page start and end are
 * reported to StatService as the activity resumes and pauses.
 */
package com.norvitix.activity.cnews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareImageAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;
import com.norvitix.view.AdSelectDialog;
import com.norvitix.view.loading.LoadingDialog;

public class AdInfoAction extends BaseActivity implements AdSelectDialog.OnAdActionListener {
    private WebView webView;
    private String url;
    private String title;
    private String image;
    private String digest;
    private String articleId;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_info_action);
        initUIAcionBar("");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        image = getIntent().getStringExtra("image");
        // The id extra is read untyped and turned into text, so a missing id becomes the string
        // "null"; getExtras() must not return null here, so the intent has to carry extras.
        articleId = String.valueOf(getIntent().getExtras().get("id"));
        digest = getIntent().getStringExtra("digest");
        loadingDialog = new LoadingDialog(mContext);
        // Shown before loading starts; the handler below is the only place that dismisses it.
        loadingDialog.show();
        findWebView();
        setupWebView();
    }

    private void findWebView(){
        webView = (WebView)findViewById(R.id.ad_info_webview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one onOptionsItemSelected matches to open the AdSelectDialog.
        menu.add(Menu.NONE, 1, Menu.NONE, "更多").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case 1:
                new AdSelectDialog(mContext, AdInfoAction.this).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(){
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Message 1 reaches the handler one second later; a page with redirects or frames
                // can finish more than once, which the isShowing check in the handler tolerates.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
        // Page scripts reach Java through the bridge object named HostApp, backed by JsBridge.
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class, titleTv));
        //在js中调用本地java方法
        webView.requestFocus();
        webView.loadUrl(url);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if(loadingDialog.isShowing()) loadingDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        webView.reload();
    }

    @Override
    public void onShare() {
        Intent intent = new Intent(mContext, ShareImageAction.class);
        intent.putExtra("url", url);
        intent.putExtra("shareTitle", title);
        intent.putExtra("digest", digest);
        intent.putExtra("type", 1);
        intent.putExtra("ad", 1);
        startActivity(intent);
    }

    @Override
    public void onOpen() {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // The same page name is passed to onPageEnd so StatService can pair the two calls.
        StatService.onPageStart(mContext, "广告详情");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(mContext, "广告详情");
        super.onPause();
    }
}
