/*
 * Takes a deposit payment for the order passed in as the "data" OrderInfoBeen extra, with the crId
 * extra as the order id. Tapping the Alipay or WeChat row ticks that method's check box and
 * unticks the other, and the pay button runs the chosen path. Both paths first ask the server
 * through PayApi to create a payment order for the deposit amount. The Alipay path signs an order
 * string and runs the payment on a worker thread that posts its result to resultHandler, while the
 * WeChat path builds a PayReq from the server reply. An Alipay success broadcasts
 * auction_action_refresh, and the receiver registered in onCreate turns that into opening
 * OrderDetailActivity and finishing.
 */
package com.norvitix.activity.order;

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

import com.norvitix.api.PayApi;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.OrderInfoBeen;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.PayResult;
import com.norvitix.util.SignUtils;
import com.norvitix.util.http.ResponseCallback;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 支付定金
 */
public class PayOrderActivity extends BaseActivity {

    /**
     * Read from the extras in initViews; its deposit is displayed and sent as total_fee by both
     * payment paths.
     */
    private OrderInfoBeen orderInfo;
    private CheckBox aliCheckBox, weixinCheckBox;
    private TextView earnestMoneyText;

    /**
     * The server order number from the latest create call, set by both payment paths.
     */
    private String orderId;

    /**
     * On the refresh action, opens OrderDetailActivity with this screen's crId and closes this
     * screen.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("auction_action_refresh")) {
                Intent orderIntent = new Intent(PayOrderActivity.this.mContext, OrderDetailActivity.class);
                orderIntent.putExtra("crId", PayOrderActivity.this.getIntent().getStringExtra("crId"));
                PayOrderActivity.this.startActivity(orderIntent);
                PayOrderActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_order);
        initUIAcionBar("支付定金");

        initViews();
        // The receiver stays registered for the activity's lifetime and is removed in onDestroy.
        registerRefreshReceiver();
    }

    private void initViews() {
        // deposit is read right below, so this extra must be present.
        orderInfo = (OrderInfoBeen) getIntent().getSerializableExtra("data");

        aliCheckBox = (CheckBox) findViewById(R.id.order_car_pay_zhi_check);
        weixinCheckBox = (CheckBox) findViewById(R.id.order_car_pay_wei_check);
        earnestMoneyText = (TextView) findViewById(R.id.order_car_earnest_money_pay);

        TextView moneyText = (TextView) findViewById(R.id.tv_money);
        moneyText.setText("¥" + orderInfo.deposit + "元");

        findViewById(R.id.lay_ali).setOnClickListener(this);
        findViewById(R.id.lay_weixin).setOnClickListener(this);
        earnestMoneyText.setOnClickListener(this);
    }


    /**
     * Sends aid (the crId extra), uid, blank name and phone, the deposit as total_fee and
     * order_type "2" to create an Alipay order.
     */
    private void payWithAlipay(){
        showProcessDilaog();
        PayApi api = PayApi.getInstance11();
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", getIntent().getStringExtra("crId"));
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("u_name", "");
        params.put("u_phone", "");
        params.put("total_fee", orderInfo.deposit + "");
        params.put("order_type", "2");
        api.addAlipayOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                AlipayaddBeen bean = (AlipayaddBeen) object;

                // The local orderInfo string shadows the field, which is why the deposit is read
                // through PayOrderActivity.this.orderInfo. The server's oid becomes out_trade_no.
                String orderInfo = buildOrderInfo("订金", "千城特卖", PayOrderActivity.this.orderInfo.deposit + "", bean.oid);

                orderId = bean.oid;  // 记录当前用户的订单编号

                // Signed through SignUtils with the private_key from the server reply, then
                // URL-encoded. UTF-8 is a charset every Java platform must support, so the catch
                // is not expected to run.
                String sign = signContent(orderInfo, bean.private_key);

                try {
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Final string is the order fields, then &sign="<encoded signature>", then
                // &sign_type="RSA".
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                // The payment call runs on its own thread, and its string result reaches
                // resultHandler as a Message whose what is SDK_PAY_FLAG.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        com.alipay.sdk.app.a alipay = new com.alipay.sdk.app.a(PayOrderActivity.this);
                        // 调用支付接口，获取支付结果
                        String result = alipay.a(payInfo);

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                showToast(msg);
            }
        });
    }


    // 签名方式的类型
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public String signContent(String content,String private_key){
        return SignUtils.sign(content,private_key);
    }

    /**
     * Builds &-joined key="value" pairs with every value in double quotes: for example outTradeNo
     * "123" adds &out_trade_no="123". notify_url is apiBaseUrl followed by alipaynotify.x, and
     * it_b_pay is fixed at "30m".
     */
    public String buildOrderInfo(String subject, String body, String price, String outTradeNo) {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"YOUR_ALIPAY_PARTNER_ID\"").append("&seller_id=\"seller@shop.example\"");

        sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");

        sb.append("&subject=\"").append(subject).append("\"");

        sb.append("&body=\"").append(body).append("\"");

        sb.append("&total_fee=\"").append(price).append("\"");

        sb.append("&notify_url=\"").append(ApiEndpoints.apiBaseUrl).append("alipaynotify.x").append("\"");

        sb.append("&service=\"mobile.securitypay.pay\"");

        sb.append("&payment_type=\"1\"");

        sb.append("&_input_charset=\"utf-8\"");

        sb.append("&it_b_pay=\"30m\"");

        return sb.toString();
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created while the activity is constructed on the main thread, so the worker thread's message
     * is handled on the main thread.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the returned string, and its status code picks the toast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("auction_action_refresh");
                        // Only this success branch sends the refresh broadcast; 8000, 6001
                        // (cancel) and every other code just show a toast and leave this screen
                        // open.
                        PayOrderActivity.this.sendBroadcast(intent);

                    } else {
                        // “8000”代表支付结果还在确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(mContext, "取消支付", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Same request as the Alipay path plus goodsName, sent to create a WeChat order.
     */
    private void payWithWechat() {
        showProcessDilaog();
        PayApi api = PayApi.getInstance11();
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", getIntent().getStringExtra("crId"));
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("u_name", "");
        params.put("u_phone", "");
        params.put("goodsName","保证金");
        params.put("total_fee", orderInfo.deposit + "");
        params.put("order_type", "2");
        api.addWechatOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                WechatPayBeen bean = (WechatPayBeen) object;
                PayReq req = new PayReq();
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");

                // If WeChat is missing or does not support the API, the method returns after a
                // toast and sends nothing.
                if (!api.isWXAppInstalled()) {
                    showToast("没有安装微信");
                    return;
                } else if (!api.isWXAppSupportAPI()) {
                    showToast("当前版本不支持支付功能");
                    return;
                } else {

                    // The oid is also kept on the application singleton, so it outlives this
                    // activity.
                    LocalApplication.getInstance().hostUrl = bean.oid;
                    orderId = bean.oid;
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = bean.partnerid;
                    req.prepayId = bean.prepayid;
                    // The reply's package_c field is what fills packageValue.
                    req.packageValue = bean.package_c;
                    req.nonceStr = bean.noncestr;
                    req.timeStamp = bean.timestamp;
                    req.sign = bean.sign;
                    // Nothing in this class handles the WeChat result; only the Alipay path
                    // reaches resultHandler.
                    api.sendReq(req);
                }
            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                showToast(msg);
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_ali:
                aliCheckBox.setChecked(true);
                weixinCheckBox.setChecked(false);
                break;
            case R.id.lay_weixin:
                aliCheckBox.setChecked(false);
                weixinCheckBox.setChecked(true);
                break;
            case R.id.order_car_earnest_money_pay: // 支付定金
                 // With neither box ticked nothing is sent. Otherwise Alipay is used when its box
                 // is ticked, and WeChat in every other case.
                 if (!aliCheckBox.isChecked() && !weixinCheckBox.isChecked()){
                    showToast("请选择一种付款方式");
                    return;
                 }

                if (aliCheckBox.isChecked()){ // 支付宝支付
                    payWithAlipay();
                }else { // 微信支付
                    payWithWechat();
                }
                break;
        }
    }


    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("auction_action_refresh");
        filter.setPriority(Integer.MAX_VALUE);
        // From Android 13, a receiver registered at runtime must say whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterRefreshReceiver();
    }
}
