/*
 * Shows a coupon passed in through the intent, prefills the buyer's phone and intended car model
 * from the server, and lets the user either claim the coupon for free or pay for it first. The
 * price extra decides the path: above zero, the payment rows show and the confirm button creates
 * an Alipay or WeChat order; at zero, the confirm button claims the coupon directly. payId is the
 * state the payment and claim steps share: each payment path stores its order id there, and
 * receiveCoupon sends it as pay_id. After an Alipay success this activity broadcasts a refresh
 * action that its own registered receiver answers by calling receiveCoupon, so the claim follows
 * the payment.
 */
package com.norvitix.activity.sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.PayApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.UserPhoneAndCarBeen;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.exception.AppManager;
import com.norvitix.mypage.Login2Activity;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券售卖详情
 */
public class SaleCouponDetailActivity extends BaseActivity {

    private TextView            nameView;
    private TextView            msgView;
    private EditText            phoneEdit;
    private TextView            carView;
    private LinearLayout        carLayout;
    private LinearLayout        payLayout;
    private LinearLayout        alipayLayout;
    private CheckBox            alipayCheck;
    private LinearLayout        wechatLayout;
    private CheckBox            wechatCheck;
    private LinearLayout        moneyLayout;
    private TextView            moneyView;
    private TextView            okView;

    /**
     * Server copy of the user's phone and car, read only while loadUserInfo fills the views.
     */
    private UserPhoneAndCarBeen userPhoneAndCar;
    /**
     * Chosen car model id and name, set by loadUserInfo or by the car picker result; the confirm
     * button refuses to go on while carId is empty, and receiveCoupon sends both.
     */
    private String              carId;
    private String              carName;

    /**
     * yid goes to the info and claim requests, aid to both payment order requests; both come from
     * intent extras and are null if the caller leaves them out.
     */
    private String              yid;
    private String              aid;
    /**
     * Stays null until a payment order is created; receiveCoupon adds pay_id only when it is
     * non-empty.
     */
    private String              payId;      //支付id
    private Float               money;      //价格
    private String              couponName; //优惠券名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_coupon_detail);

        aid = getIntent().getStringExtra("aid");
        couponName = getIntent().getStringExtra("name");
        // getFloatExtra falls back to 0, so money is never null and a missing extra means a free
        // claim.
        money = getIntent().getFloatExtra("money", 0);
        yid = getIntent().getStringExtra("yid");
        initUIAcionBar("优惠券");
        initViews();
        setListeners();
        registerRefreshReceiver();
        // A price above zero shows the payment method and amount rows; zero or a negative value
        // hides them, which matches the branch the confirm button takes.
        if (money > 0) {
            payLayout.setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.VISIBLE);
        } else {
            payLayout.setVisibility(View.GONE);
            moneyLayout.setVisibility(View.GONE);
        }
        nameView.setText(couponName);
        msgView.setText("使用范围 本场特卖汇 不用可随时退");
        // Float concatenation prints Java's float form, e.g. 9.9f shows as ¥9.9 and 10f as ¥10.0.
        moneyView.setText("¥" + money);
        // Runs after initViews so that the callback can fill phoneEdit and carView.
        loadUserInfo();
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.sale_coupon_detail_name);
        msgView = (TextView) findViewById(R.id.sale_coupon_detail_msg);
        phoneEdit = (EditText) findViewById(R.id.sale_coupon_detail_phone);
        carView = (TextView) findViewById(R.id.sale_coupon_detail_car);
        carLayout = (LinearLayout) findViewById(R.id.sale_coupon_detail_car_ll);
        payLayout = (LinearLayout) findViewById(R.id.sale_coupon_detail_pay_ll);
        alipayLayout = (LinearLayout) findViewById(R.id.sale_coupon_detail_alipay_ll);
        alipayCheck = (CheckBox) findViewById(R.id.sale_coupon_detail_alipay_check);
        wechatLayout = (LinearLayout) findViewById(R.id.sale_coupon_detail_wechat_ll);
        wechatCheck = (CheckBox) findViewById(R.id.sale_coupon_detail_wechat_check);
        moneyLayout = (LinearLayout) findViewById(R.id.sale_coupon_detail_money_ll);
        moneyView = (TextView) findViewById(R.id.sale_coupon_detail_money);
        okView = (TextView) findViewById(R.id.sale_coupon_detail_ok);
    }

    private void setListeners() {
        carLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sale_coupon_detail_car_ll://意向车型
                Intent carIntent = new Intent(mContext, SelectCarAction.class);
                carIntent.putExtra("type", 6);
                // onActivityResult matches request code 1 to read the picked car; type 6 is passed
                // to the picker as it is.
                startActivityForResult(carIntent, 1);
                break;
            case R.id.sale_coupon_detail_alipay_ll://选择支付宝支付方式
                // Tapping a row makes its box the only checked one, so at most one method is
                // selected.
                alipayCheck.setChecked(true);
                wechatCheck.setChecked(false);
                break;
            case R.id.sale_coupon_detail_wechat_ll://选择微信支付方式
                alipayCheck.setChecked(false);
                wechatCheck.setChecked(true);
                break;
            case R.id.sale_coupon_detail_ok://确定
                // A stored uid of "0", which is also the default when none is saved, means not
                // logged in: the login screen opens and nothing is sent.
                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                    startActivity(new Intent(this, Login2Activity.class));
                    return;
                }
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    showToast("请输入手机号");
                    return;
                }
                // Only the length is checked, so any input of exactly 11 characters passes.
                if (phoneEdit.getText().toString().length() != 11) {
                    showToast("请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(carId)) {
                    showToast("请选择你的意向车型");
                    return;
                }
                if (money > 0) {
                    // Any state other than Alipay checked, including no box checked, takes the
                    // WeChat path.
                    if (alipayCheck.isChecked()) {
                        payWithAlipay();
                    } else {
                        payWithWechat();
                    }
                } else {
                    receiveCoupon();
                }
                break;
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // The progress dialog shown here is dismissed in both callbacks.
        showProcessDilaog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("yid", yid);
        map.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        NetworkRequest quest = new NetworkRequest();
        String url = ApiEndpoints.yhqBuyInfoUrl;
        quest.sendRequest(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // Reads the info object of the response; a response without it throws
                    // JSONException, which is only logged, and the phone and car fields stay
                    // empty.
                    userPhoneAndCar = JSON.parseObject(object.getJSONObject("info").toString(), UserPhoneAndCarBeen.class);
                    phoneEdit.setText(userPhoneAndCar.phone == null ? "" : userPhoneAndCar.phone);
                    // A null car name leaves the prompt text in place and copies whatever id the
                    // server sent, so a user without a saved car must still pick one before
                    // confirming.
                    carView.setText(userPhoneAndCar.cpp_detail_name == null ? "请选择你的意向车型" : userPhoneAndCar.cpp_detail_name);
                    carId = userPhoneAndCar.cpp_detail_id;
                    carName = userPhoneAndCar.cpp_detail_name;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    /**
     * 领取优惠券
     */
    private void receiveCoupon() {
        showProcessDilaog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("yid", yid);
        map.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        map.put("u_phone", phoneEdit.getText().toString());
        // pay_id is sent only after a payment order was created on this screen, e.g. when the
        // refresh receiver calls this after an Alipay success; a free claim leaves it out.
        if (!TextUtils.isEmpty(payId)) {
            map.put("pay_id", payId);
        }
        map.put("cpp_detail_id", carId);
        map.put("cpp_detail_name", carName);
        NetworkRequest quest = new NetworkRequest();
        String url = ApiEndpoints.yhqBuyTwoUrl;
        quest.sendRequest(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                showToast("优惠券领取成功！");
                // Reports success to the caller with an empty result intent, then closes the
                // screen.
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    /**
     * 支付宝支付订单
     */
    private void payWithAlipay() {
        showProcessDilaog();
        PayApi payApi = PayApi.getInstance11();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("aid", aid);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("u_name", "");
        params.put("u_phone", phoneEdit.getText().toString());
        // The same Float amount is used for total_fee in buildOrderInfo.
        params.put("total_fee", money);
        params.put("order_type", "4");
        payApi.addAlipayOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                AlipayaddBeen alipayaddBeen = (AlipayaddBeen) response;
                // The order string is built locally from the server-issued oid, then signed with
                // the private key returned in the same response.
                String orderInfo = buildOrderInfo("优惠券", "千城特卖", money, alipayaddBeen.oid);
                // Stored so that a later receiveCoupon sends it as pay_id.
                payId = alipayaddBeen.oid;
                String sign = signContent(orderInfo, alipayaddBeen.private_key);
                try {
                    // Percent-encodes the signature so that characters reserved in URLs survive
                    // inside the query-style payInfo; if encoding fails, the raw signature is
                    // kept.
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Final form: the order pairs, then &sign="<encoded>", then &sign_type="RSA".
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // PayTask.pay returns its result string only when the payment finishes, so
                        // it runs on a new thread; the first activity in AppManager's list hosts
                        // it.
                        PayTask alipay = new PayTask(AppManager.getInstance().activities.get(0));
                        String result = alipay.pay(payInfo);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        // Handing the result to payHandler brings it back to the main thread,
                        // where the toasts are shown.
                        payHandler.sendMessage(msg);
                    }
                };
                new Thread(payRunnable).start();
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    /**
     * Handles only what == 1, the Alipay result posted from the payment thread.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();

                    // Status 9000 counts as paid and sends the refresh broadcast, which this
                    // activity's own receiver turns into a receiveCoupon call; 8000, 6001 and any
                    // other status only show a toast, so no claim is made.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        sendRefreshBroadcast();
                    } else {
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
        }
    };

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public String signContent(String content, String pri) {
        return SignUtils.sign(content, pri);
    }

    /**
     * Builds key="value" pairs joined by &, with each value in double quotes; e.g. subject 优惠券,
     * price 9.9 and oid 123 give ...&out_trade_no="123"&subject="优惠券"...&total_fee="9.9". The
     * caller signs this exact string, so any change to it has to happen before signing.
     */
    public String buildOrderInfo(String subject, String body, Float price, String out_trade_no) {
        String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
        orderInfo += "&seller_id=" + "\"" + "seller@shop.example" + "\"";
        orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";//商户唯一的订单号
        orderInfo += "&subject=" + "\"" + subject + "\"";//商品名称
        orderInfo += "&body=" + "\"" + body + "\"";//商品详情
        orderInfo += "&total_fee=" + "\"" + price + "\"";//商品金额
        // The notify address is built on the same base URL as the other API calls.
        orderInfo += "&notify_url=" + "\"" + ApiEndpoints.apiBaseUrl + "alipaynotify.x\"";//回调地址
        orderInfo += "&service=" + "\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=" + "\"1\"";
        orderInfo += "&_input_charset=" + "\"utf-8\"";
        orderInfo += "&it_b_pay=" + "\"30m\"";//未付款交易的超时时间
        return orderInfo;
    }

    private void payWithWechat() {
        showProcessDilaog();
        PayApi payApi = PayApi.getInstance11();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("aid", aid);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("u_name", "");
        params.put("u_phone", phoneEdit.getText().toString());
        params.put("goodsName", "优惠券");
        params.put("total_fee", money);
        params.put("order_type", 4);
        payApi.addWechatOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                WechatPayBeen wechatPayBeen = (WechatPayBeen) response;
                PayReq req = new PayReq();
                IWXAPI api;
                // The API object is created and registered on every successful order response,
                // before the install and support checks.
                api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                // If WeChat is missing or does not support the payment API, no payment request is
                // sent and payId stays unchanged.
                if (!api.isWXAppInstalled()) {
                    showToast("没有安装微信");
                } else {
                    if (!api.isWXAppSupportAPI()) {
                        showToast("当前版本不支持支付功能");
                    } else {
                        // The order id goes both to the application-wide hostUrl field and to
                        // payId.
                        LocalApplication.getInstance().hostUrl = wechatPayBeen.oid;
                        payId = wechatPayBeen.oid;
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.partnerId = wechatPayBeen.partnerid;
                        req.prepayId = wechatPayBeen.prepayid;
                        req.packageValue = wechatPayBeen.package_c;
                        req.nonceStr = wechatPayBeen.noncestr;
                        req.timeStamp = wechatPayBeen.timestamp;
                        req.sign = wechatPayBeen.sign;
                        // No result is handled here; sendReq only launches WeChat with the
                        // server-signed fields.
                        api.sendReq(req);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }


    /**
     * 刷新特卖广播
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        // registerRefreshReceiver listens for this same action, so this activity receives its own
        // broadcast.
        intent.setAction("auction_action_refresh");
        mContext.sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1://意向车型
                if (resultCode == RESULT_OK) {
                    // data is read only on RESULT_OK; the picked name is both stored for the claim
                    // request and shown.
                    carId = data.getStringExtra("usercarid");
                    carName = data.getStringExtra("usercarname");
                    carView.setText(data.getStringExtra("usercarname"));
                }
                break;
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each matching broadcast triggers a claim request, whatever sent it.
            if (action.equals("auction_action_refresh")) {
                receiveCoupon();
            }
        }
    };


    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("auction_action_refresh");
        filter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            mContext.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps the receiver from outliving the activity and calling
        // receiveCoupon on a finished screen.
        unregisterRefreshReceiver();
        super.onDestroy();
    }
}
