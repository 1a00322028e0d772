/*
 * Shows a flash-sale item as a web page plus a native button whose label and color follow the
 * state returned by the detail request. onCreate registers a broadcast receiver, builds the page
 * URL from the "tsid" extra and the saved token, then loads the page and the detail. What a button
 * tap does depends on the label currently shown: the reservation label opens JoinSeckillActivity
 * and the buy-now label submits a request. The page can call methods exposed as "HostApp" to open
 * a car style screen or to turn a waiting button into buy-now. A "fresh_seckill_order_state"
 * broadcast reloads both the page and the detail.
 */
package com.norvitix.activity.qctmmain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.car.CarStyleSettingAction;
import com.norvitix.entity.SeckillDetailBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秒杀详情页
 */
public class SecKillDetailActivity extends BaseActivity {
    private WebView webView;
    private Button buyButton;
    private String url;
    /**
     * -1 when the "tsid" extra is absent.
     */
    private int seckillId;
    /**
     * Starts as an empty bean so that clicks and JS calls before the first reply read defaults
     * rather than null; each successful detail load replaces it.
     */
    private SeckillDetailBean detail = new SeckillDetailBean();
    //更新秒杀按钮接收者
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction can be null, so it is checked before equals is called on it.
            if (intent.getAction() != null && intent.getAction().equals("fresh_seckill_order_state")) {
                loadWeb(url);
                loadDetail();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sec_kill_detail);
        initUIAcionBar("商品详情");
        // Paired with the unregister call in onDestroy.
        registerReceiver();
        seckillId = getIntent().getIntExtra("tsid", -1);
        webView = (WebView) findViewById(R.id.wv_seclill_detail);
        buyButton = (Button) findViewById(R.id.btn_seckill_detail);
        // The token comes from saved preferences and is an empty string when none is stored.
        url = ApiEndpoints.apiBaseUrl + "qctm/app/seckill.x?tsid=" + seckillId + "&token=" + mApp.preferences.getString("token", "");
        loadWeb(url);
        loadDetail();
        initListeners();
    }


    private void initListeners() {
        buyButton.setOnClickListener(this);
    }

    //获取商品详细信息
    private void loadDetail() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("tsid", seckillId);
        new NetworkRequest().request(ApiEndpoints.seckillDetailUrl, param, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj) {
                try {
                    // The "info" object is turned back into a string and mapped onto the bean by
                    // fastjson, replacing the previous detail.
                    detail = JSON
                            .parseObject(new JSONObject(obj.toString())
                                    .getJSONObject("info").toString(),
                                    SeckillDetailBean.class);
                    // A payOrder outside 0–3 leaves the button as it was, and that text still
                    // decides what onClick does.
                    switch (detail.payOrder) {//0预约报名 1等待活动开始 2立即秒杀 3结束活动
                        case 0:
                            buyButton.setText("预约报名");
                            buyButton.setBackgroundColor(mContext.getResources()
                                    .getColor(R.color.new_red));
                            break;
                        case 1:
                            buyButton.setText("等待活动开始");
                            buyButton.setBackgroundColor(mContext.getResources()
                                    .getColor(R.color.red_3));
                            break;
                        case 2:
                            buyButton.setText("立即秒杀");
                            buyButton.setBackgroundColor(mContext.getResources()
                                    .getColor(R.color.new_red));
                            break;
                        case 3:
                            buyButton.setText("已经结束");
                            buyButton.setBackgroundColor(mContext.getResources()
                                    .getColor(R.color.c6));
                            break;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                dissmissDialog();
                showToast(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_seckill_detail:
                // The visible label is the state here: after trimming, only the reservation and
                // buy-now labels act, so taps on the waiting or ended labels do nothing.
                if ("预约报名".equals(buyButton.getText().toString().trim())) {
                    // seckill is null until a detail reply provides it, and in that case a tap
                    // does nothing.
                    if (detail.seckill != null) {
                        Intent intent = new Intent(mContext, JoinSeckillActivity.class);
                        intent.putExtra("price", detail.seckill.ding_jin + "");
                        intent.putExtra("tsid", seckillId + "");
                        startActivity(intent);
                    }
                } else if ("立即秒杀".equals(buyButton.getText().toString().trim())) {
                    // The toast appears before the request, so the user gets feedback even while
                    // the reply is still pending.
                    showToast("正在秒杀，请等待结果");
                    submitSeckill();
                }
                break;
        }
    }

    //提交秒杀请求
    private void submitSeckill() {
        showProcessDilaog();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("tsid", seckillId);
        new NetworkRequest().request(ApiEndpoints.seckillDetailUrl, param, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj) {
                dissmissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    int result = jsonObject.getInt("result");
                    // Only result 1 changes the button to the ended state; any other result leaves
                    // it as it is.
                    if (result == 1) {
                        buyButton.setText("已经结束");
                        buyButton.setBackgroundColor(mContext.getResources()
                                .getColor(R.color.c6));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                dissmissDialog();
                showToast(message);
            }
        });
    }

    /**
     * 加载秒杀页面
     */
    private void loadWeb(String url) {
        // Runs again on every refresh broadcast, so settings, clients and the JS interface are set
        // up again each time.
        this.webView.removeAllViews();
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.loadUrl(url);
        if (this.webView != null) {
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Together with onPageStarted, this shows the progress dialog while each page
                    // loads and closes it when loading ends.
                    dissmissDialog();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showProcessDilaog();
                }
            });
            // Exposes this activity's @JavascriptInterface methods to the page as window.HostApp.
            this.webView.addJavascriptInterface(this, "HostApp");
            this.webView.setWebChromeClient(new WebChromeClient());
        }

    }

    @android.webkit.JavascriptInterface
    public void goCarDetailId(final String carId) {
        // JS interface calls arrive on a WebView background thread, so the screen change is posted
        // to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(mContext, CarStyleSettingAction.class);
                // carId must be a decimal integer string, because Integer.valueOf throws on
                // anything else.
                intent.putExtra("id", Integer.valueOf(carId));
                startActivity(intent);
            }
        });

    }

    @JavascriptInterface
    public void goStautMessage() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only the waiting state (1) is switched to buy-now; detail.payOrder itself stays
                // 1 and no new detail request is made.
                if (detail.payOrder == 1) {
                    buyButton.setText("立即秒杀");
                    buyButton.setBackgroundColor(mContext.getResources()
                            .getColor(R.color.new_red));
                }

            }
        });

    }

    //注册接收器
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("fresh_seckill_order_state");
        // The maximum priority only affects ordering when the broadcast is sent as an ordered
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(receiver, filter);
    }

    //取消注册接收器
    private void unregisterReceiver() {
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the same mContext used in registerReceiver, ending the reloads
        // triggered by broadcasts.
        unregisterReceiver();
    }
}
