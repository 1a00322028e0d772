/*
 * Shows a city's sale page in a WebView, with a URL built from a base address and the "id" extra,
 * and adds a share menu item that passes the same URL on. A loading dialog shown in onCreate is
 * closed by the handler one second after the page finishes loading. The page runs with JavaScript
 * enabled and a bridge chrome client registered under "HostApp", which also gets the title view.
 */
package com.norvitix.activity.qctmmain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;
import com.norvitix.view.loading.LoadingDialog;

public class SaleCityActivity extends BaseActivity {
    private WebView webView;
    private LoadingDialog loadingDialog;
    private String url;
    private String cityId;

    /**
     * Created as a field while the activity is built on the main thread, so its messages run
     * there; message 1 closes the dialog, and the isShowing check covers a page-finished event
     * firing more than once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_city);
        initUIAcionBar("");
        // Read before loadPage, which puts it into the page URL.
        cityId = getIntent().getStringExtra("id");
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
        initViews();
        loadPage();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.sale_city_webview);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage() {
        // Stored in a field because the share item sends this same URL.
        url = ApiEndpoints.temaihuiDetailNewBaseUrl + cityId + "/";
        webView.setVisibility(View.VISIBLE);
        WebSettings websetting = webView.getSettings();
        websetting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keeps the loading dialog up for 1000 ms after the page reports finished, then
                // message 1 closes it.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });


        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class, titleTv));
        webView.requestFocus();

        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id 1 set here is the id that onOptionsItemSelected checks.
        menu.add(0, 1, 0, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // The title and content are fixed texts; only the url depends on the city shown.
            Intent intent = new Intent(this, ShareAction.class);
            intent.putExtra("title", "千城特卖-O2O周末车展");
            intent.putExtra("content", "全国巡回O2O周末车展，线上报名，线下看车、试驾、购车，享百万购车大礼");
            intent.putExtra("url", url);
            intent.putExtra("commentType", false);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);

    }


}
