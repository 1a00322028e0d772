/*
 * Takes the deposit payment for an order through Alipay or WeChat Pay and then reports the payment
 * to the server. The pay button asks the server to create a payment order. For Alipay, the
 * returned order id and key are used to build and sign an order string, the SDK call runs on a
 * worker thread, and its result returns to payHandler on the UI thread. A success result sends the
 * auction_action_refresh broadcast, which payResultReceiver turns into saved ids and an
 * updateOrder call; that call marks the order paid and opens the order status screen. The receiver
 * is registered in onCreate and removed in onDestroy, and payId must come from a server reply
 * before updateOrder sends it.
 */
package com.norvitix.carstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.PayApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.PayResult;
import com.norvitix.util.SignUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * @desc 定金支付界面
 */
public class OrderPayActivity extends BaseActivity {

    /**
     * The two checkboxes act as one choice: tapping either row in onClick checks one and clears
     * the other.
     */
    private CheckBox zhiCheck, weiCheck;
    private TextView payButton;
    private String money;
    private String earnestMoney;
    private String carId;
    /**
     * Server order id from the last create-order reply of either payment method; updateOrder sends
     * it as pay_id, and it is saved to preferences alongside orderId.
     */
    private String payId;
    private String name;
    private String phone;
    private String orderId;
    private String type;
    /**
     * Sent as the aid parameter of both create-order requests; onCreate overwrites this empty
     * initial value with the intent extra, so it becomes null when the extra is missing.
     */
    private String crId = "";
    /**
     * 支付宝SDK的支付回调通知
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A Handler built with no arguments binds to the looper of the thread that creates the
            // activity, which is the main thread. So the toasts and the broadcast below run on the
            // UI thread even though the SDK result comes from payThread. what = 1 is the only
            // value handled, and it matches the message built in payWithAlipay.
            switch (msg.what) {
                case 1:
                    // 获取支付宝SDK返回信息
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.parseResult();
                    String result = payResult.getResultStatus();
                    // Only the status toasted as success starts the order update, through the
                    // broadcast that payResultReceiver picks up; the confirming, cancelled and any
                    // other status only show a toast and leave the order unchanged.
                    if (TextUtils.equals(result, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("auction_action_refresh");
                        sendBroadcast(intent);


                    } else if (TextUtils.equals(result, "8000")) {
                        Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.equals(result, "6001")) {
                        Toast.makeText(mContext, "取消支付", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oder_pay);
        initUIAcionBar("支付定金");
        // All extras are read before initViews, because initViews shows earnestMoney and both
        // payment paths send earnestMoney, name, phone and crId.
        earnestMoney = getIntent().getStringExtra("ding_jin");
        carId = getIntent().getStringExtra("id");
        orderId = getIntent().getStringExtra("order_id");
        money = getIntent().getStringExtra("money");
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        crId = getIntent().getStringExtra("crId");
        initViews();
        // Registered here and unregistered in onDestroy, so a success broadcast is handled for as
        // long as the activity exists, including while it is behind the payment app.
        registerPayReceiver();
    }

    private void initViews() {
        zhiCheck = (CheckBox) findViewById(R.id.order_car_pay_zhi_check);
        weiCheck = (CheckBox) findViewById(R.id.order_car_pay_wei_check);
        payButton = (TextView) findViewById(R.id.order_car_earnest_money_pay);
        TextView ernestMoneyTextView = (TextView) findViewById(R.id.tv_money);
        ernestMoneyTextView.setText(earnestMoney);

        // Both row layouts and the pay button route to this activity's onClick, which either picks
        // the method or starts payment.
        findViewById(R.id.lay_ali).setOnClickListener(this);
        findViewById(R.id.lay_weixin).setOnClickListener(this);
        payButton.setOnClickListener(this);

    }

    /**
     * 支付宝付款
     */
    private void payWithAlipay() {
        // The progress dialog is dismissed in both callbacks, before the SDK starts or the error
        // is shown.
        showProcessDilaog();
        PayApi api = PayApi.getInstance11();
        HashMap params = new HashMap<String, String>();
        params.put("aid", crId);
        // Falls back to "0" when no uid has been stored.
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        params.put("u_name", name);
        params.put("u_phone", phone);
        params.put("total_fee", earnestMoney);
        params.put("order_type", "3");
        api.addAlipayOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                AlipayaddBeen been = (AlipayaddBeen) object;
                // 订单
                String orderInfo = buildOrderInfo("订金", "千城特卖", earnestMoney, been.oid);
                payId = been.oid;
                // 对订单做RSA 签名
                String sign = signContent(orderInfo, been.private_key);
                try {
                    // 对sign 做URL编码
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // 完整的符合支付宝参数规范的订单信息
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                        + getSignType();

                // The SDK call runs on a new thread, not the UI thread; its returned string is
                // wrapped in a Message with what = 1 and posted to payHandler, which parses it on
                // the main thread.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造支付对象
                        com.alipay.sdk.app.a alipay = new com.alipay.sdk.app.a(OrderPayActivity.this);
                        // 调用支付接口，获取支付结果
                        String result = alipay.a(payInfo);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };

                // 在子线程中调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });

    }

    /**
     * 获取签名方式
     */
    public String getSignType() {
        // Appended after the signature in payInfo to name RSA as the signature method.
        return "sign_type=\"RSA\"";
    }

    public String signContent(String content, String key) {
        return SignUtils.sign(content, key);
    }

    /**
     * 构建支付宝订单信息
     */
    public String buildOrderInfo(String subject, String body, String total_fee, String out_trade_no) {
        // Builds key="value" pairs joined by &, in a fixed order that the signature then covers.
        // For example, subject 订金, body 千城特卖, fee 500 and trade number A1 give
        // partner="…"&seller_id="…"&out_trade_no="A1"&subject="订金"&body="千城特卖"&total_fee="500"&notify_url="…alipaynotify.x",
        // followed by the four fixed service fields.
        String partner = "YOUR_ALIPAY_PARTNER_ID";
        String seller_id = "seller@shop.example";

        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append(partner);
        sb.append("\"");

        sb.append("&seller_id=\"");
        sb.append(seller_id);
        sb.append("\"");


        sb.append("&out_trade_no=\"");
        sb.append(out_trade_no); // 单号
        sb.append("\"");

        sb.append("&subject=\"");
        sb.append(subject);
        sb.append("\"");

        sb.append("&body=\"");
        sb.append(body);
        sb.append("\"");

        sb.append("&total_fee=\"");
        sb.append(total_fee);
        sb.append("\"");

        sb.append("&notify_url=\"");
        // The notify URL is the API base plus alipaynotify.x, so it follows whatever
        // ApiEndpoints.apiBaseUrl holds.
        sb.append(ApiEndpoints.apiBaseUrl + "alipaynotify.x");
        sb.append("\"");

        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    /**
     * 微信支付
     */
    private void payWithWechat() {
        // Sends the same fields as the Alipay request plus goodsName; the reply carries the prepay
        // data that fills the PayReq.
        showProcessDilaog();
        PayApi api = PayApi.getInstance11();
        HashMap params = new HashMap<String, String>();
        params.put("aid", crId);
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        params.put("u_name", name);
        params.put("u_phone", phone);
        params.put("goodsName", "保证金");
        params.put("total_fee", earnestMoney);
        params.put("order_type", "3");
        api.addWechatOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                WechatPayBeen been = (WechatPayBeen) object;
                PayReq req = new PayReq();
                // This local IWXAPI shadows the PayApi variable of the enclosing method; it is
                // created and registered with the app id before the installation and API-support
                // checks.
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                // When WeChat is missing or unsupported, only a toast is shown, and payId and
                // hostUrl keep their previous values.
                if (!api.isWXAppInstalled()) {
                    showToast("没有安装微信");
                } else if (!api.isWXAppSupportAPI()) {
                    // 判断当前版本是否支持微信支付
                    showToast("当前版本不支持支付功能");
                } else {
                    // The server order id is stored both in the application's hostUrl and in payId
                    // before the request is sent.
                    LocalApplication.getInstance().hostUrl = been.oid;
                    payId = been.oid;
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = been.partnerid;
                    req.prepayId = been.prepayid;
                    req.packageValue = been.package_c;
                    req.nonceStr = been.noncestr;
                    req.timeStamp = been.timestamp;
                    req.sign = been.sign;
                    // Every request field except appId is copied from the server reply; this
                    // activity handles no WeChat result itself, and updateOrder is called only
                    // from the auction_action_refresh receiver.
                    api.sendReq(req);
                }

            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Records a leave-payment event before the normal back handling closes the screen.
        StatService.onEvent(mContext, "Order_Payment_pay_return", "支付-支付跳出");
        super.onBackPressed();
    }

    @Override
    public void onClick(View arg0) {
        // The base class handling runs first for every click.
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.lay_ali:
                zhiCheck.setChecked(true);
                weiCheck.setChecked(false);
                break;
            case R.id.lay_weixin:
                zhiCheck.setChecked(false);
                weiCheck.setChecked(true);
                break;
            case R.id.order_car_earnest_money_pay:
                StatService.onEvent(mContext, "Order_Payment_pay", "支付-立即支付");
                // When both boxes are checked, Alipay is used; when neither is checked, no request
                // is made and a toast asks for a method.
                if (zhiCheck.isChecked() || weiCheck.isChecked()) {
                    if (zhiCheck.isChecked()) {
                        payWithAlipay();
                    } else {
                        payWithWechat();
                    }
                } else {
                    showToast("请选择一种付款方式");
                }
                break;
        }
    }

    /**
     * 更新订单支付成功
     */
    private void updateOrder() {
        // Tells the server which payment paid the order, reading orderId and payId as they are at
        // the time of the call.
        HashMap params = new HashMap<String, String>();
        params.put("order_id", orderId);
        params.put("pay_id", payId);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "tejiache/updateorder.x",
                params, new ResponseCallback() {

                    @Override
                    public void onSuccess(Object obj) {

                        // On success the pending ids are cleared and is_pay_ok is set to true. The
                        // order list is told to refresh by broadcast, the order status screen
                        // opens with orderId, and this screen finishes.
                        LocalApplication.getInstance().editor.putBoolean("is_pay_ok", true);
                        LocalApplication.getInstance().editor.putString("order_id", "");
                        LocalApplication.getInstance().editor.putString("pay_id", "");
                        LocalApplication.getInstance().editor.commit();
                        Intent intent = new Intent("fresh_order_list");
                        sendBroadcast(intent);
                        intent = new Intent(mContext , OrderFormCondition2Activity.class);
                        intent.putExtra("order_id", orderId);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        dissmissDialog();
                        // On failure the ids stay in preferences with is_pay_ok false, so the
                        // unfinished update remains recorded after the screen closes.
                        LocalApplication.getInstance().editor.putBoolean("is_pay_ok", false);
                        LocalApplication.getInstance().editor.putString("order_id", orderId);
                        LocalApplication.getInstance().editor.putString("pay_id", payId);
                        LocalApplication.getInstance().editor.commit();
                        showToast(error);
                    }

                });
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // The ids are written to preferences before the request, so they persist even if
            // updateOrder never returns; updateOrder then clears or keeps them depending on its
            // result.
            if (arg1.getAction().equals("auction_action_refresh")) {
                LocalApplication.getInstance().editor.putString("order_id", orderId);
                LocalApplication.getInstance().editor.putString("pay_id", payId);
                LocalApplication.getInstance().editor.commit();
                updateOrder();
            }

        }
    };

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("auction_action_refresh");

        // Priority only affects ordered broadcasts; payHandler sends with plain sendBroadcast.
        filter.setPriority(Integer.MAX_VALUE);
        // From API 33 a registration flag is passed, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }

    private void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerPayReceiver in onCreate, so the receiver does not outlive the
        // destroyed activity.
        unregisterPayReceiver();
    }

    @Override
    protected void onResume() {
        // 统计页面
        StatService.onPageStart(mContext, "特价车支付定金页面");

        // Page start here and page end in onPause bracket the time this screen is visible in the
        // statistics.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 统计页面
        StatService.onPageEnd(mContext, "特价车支付定金页面");
        super.onPause();
    }
}
