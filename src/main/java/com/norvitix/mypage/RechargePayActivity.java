/*
 * Collects a deposit payment for the amount passed in the launching intent, after the user picks
 * one of two payment channels. Tapping pay asks the backend to create an order with order_type 6
 * for that amount. On the Alipay path, the app builds and signs an order string, runs PayTask on a
 * worker thread and posts the raw result to payResultHandler on the main thread. On the WeChat
 * path, it copies the server's fields into a PayReq and sends it to the WeChat app. Success after
 * a WeChat request can only reach this class through refreshReceiver, which calls the same
 * onPaySuccess that an Alipay status of 9000 calls.
 */
package com.norvitix.mypage;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norvitix.api.PayApi;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.util.Act;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.SignUtils;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class RechargePayActivity extends BaseActivity {

    /**
     * The row click handlers in onClick check one of these and clear the other, so after any row
     * tap exactly one channel is selected.
     */
    private CheckBox alipayCheck, wechatCheck;
    private TextView payButton;
    /**
     * Amount string from the "money" extra; it is shown on screen, sent as total_fee, used as the
     * Alipay total_fee and forwarded to the success screen.
     */
    private String money;
    /**
     * Read only in onPaySuccess, where it decides which follow-up steps run before the activity
     * finishes.
     */
    private Act act;
    /**
     * Holds the oid of the most recent order the backend created, written by whichever payment
     * path ran last.
     */
    private String orderId;
    private LinearLayout promptLayout;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can show toasts and start activities for results posted from the PayTask worker thread.
     */
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Only the status string is used to choose the branch; the return value of
                    // getResult is ignored.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only this status leaves the screen; every other status shows a toast and
                        // keeps the activity open so the user can retry.
                        onPaySuccess();
                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // “6001”代表取消支付，其他值代表支付失败
                            if (TextUtils.equals(resultStatus, "6001")) {
                                Toast.makeText(mContext, "取消支付", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay);
        initUIAcionBar("支付定金");
        initViews();
        registerRefreshReceiver();
    }

    private void initViews() {
        // The extras are read once here; money and act are kept in fields for the payment and
        // success steps.
        money = getIntent().getStringExtra("money");
        act = (Act) getIntent().getSerializableExtra("act");
        boolean isPrompt = getIntent().getBooleanExtra("prompt", false);
        alipayCheck = (CheckBox) findViewById(R.id.order_car_pay_zhi_check);
        wechatCheck = (CheckBox) findViewById(R.id.order_car_pay_wei_check);
        payButton = (TextView) findViewById(R.id.order_car_earnest_money_pay);
        TextView moneyText = (TextView) findViewById(R.id.tv_money);
        moneyText.setText("¥" + money + "元");

        // Both rows and the pay button go through onClick, which tells them apart by view id.
        findViewById(R.id.lay_ali).setOnClickListener(this);
        findViewById(R.id.lay_weixin).setOnClickListener(this);
        payButton.setOnClickListener(this);

        promptLayout = (LinearLayout) findViewById(R.id.lay_prompt);

        // The prompt row is only ever made visible here; without the extra it keeps the visibility
        // set in the layout.
        if (isPrompt){
            promptLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 签名字符串
     *
     * @param content       需要签名的内容
     * @param privateKey    私钥
     * @return 签名结果
     */
    public String signContent(String content, String privateKey) {
        // Signs with the key passed in; in payByAlipay that key comes from the backend's order
        // response.
        String sign = SignUtils.sign(content, privateKey);
        return sign;
    }

    /**
     * get the sign type we use.
     */
    public String getSignType() {
        // Appended as the last field of payInfo, after the sign field, so the signed content never
        // includes it.
        return "sign_type=\"RSA\"";
    }

    /**
     * create the order info. 创建订单信息
     */
    public String buildOrderInfo(String subject, String body, String price, String orderNo) {
        // Builds key="value" pairs joined by '&', with every value wrapped in double quotes. For
        // example, orderNo "A1" and price "100" give
        // ...&out_trade_no="A1"&subject=...&total_fee="100"&... The signature is computed over
        // exactly this string, so nothing may be changed after signing.
        StringBuilder orderInfo = new StringBuilder();
        orderInfo.append("partner=\"YOUR_ALIPAY_PARTNER_ID\"");
        orderInfo.append("&seller_id=\"seller@shop.example\"");
        orderInfo.append("&out_trade_no=" + "\"" + orderNo + "\"");
        orderInfo.append("&subject=" + "\"" + subject + "\"");
        orderInfo.append("&body=" + "\"" + body + "\"");
        orderInfo.append("&total_fee=" + "\"" + price + "\"");
        orderInfo.append("&notify_url=" + "\"" + ApiEndpoints.apiBaseUrl + "alipaynotify.x" + "\""); // 支付结果回调的接口
        orderInfo.append("&service=\"mobile.securitypay.pay\""); // 服务接口名称
        orderInfo.append("&payment_type=\"1\""); // 支付类型
        orderInfo.append("&_input_charset=\"utf-8\""); // 参数编码
        orderInfo.append("&it_b_pay=\"30m\""); // 超时时间
        return orderInfo.toString();
    }

    private void payByAlipay() {

        // Both callbacks dismiss this dialog before doing anything else.
        showProcessDilaog();
        // The token falls back to an empty string when none is stored in preferences.
        String token = LocalApplication.getInstance().prefs.getString("token", "");
        PayApi linkNorvitixApi = PayApi.getInstance11();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("total_fee", money);
        // Uses the same order_type as the WeChat path, so both channels create the same kind of
        // backend order.
        params.put("order_type", 6);
        linkNorvitixApi.addAlipayOrderQctm(params, new ResponseCallback() {

            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                AlipayaddBeen bean = (AlipayaddBeen) object;
                // Subject and body are fixed texts, the price is the intent amount, and the
                // backend oid becomes out_trade_no.
                final String orderInfo = buildOrderInfo("订金", "千城特卖", money, bean.oid);
                orderId = bean.oid;
                String sign = signContent(orderInfo, bean.private_key);

                try {
                    // The signature is URL-encoded before it is wrapped in quotes. UTF-8 is a
                    // charset every Java platform must support, so the catch branch is not
                    // expected to run.
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Produces orderInfo&sign="<encoded sign>"&sign_type="RSA", the single string that
                // PayTask.pay receives.
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(RechargePayActivity.this);
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(payInfo);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        payResultHandler.sendMessage(msg);
                    }
                };

                // 支付在子线程中进行，结果通过 Handler 返回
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

    private void onPaySuccess() {
        // Only SPECIALORDER runs any steps. For any other value, the switch does nothing and the
        // activity just finishes without setting a result.
        Intent intent = new Intent(mContext, RechargePayOkActivity.class);
        switch (act) {
            case SPECIALORDER:
                intent.putExtra("money", money);
                startActivity(intent);
                Intent intent1 = new Intent();
                // Sends the same action that RegisterOkActivity broadcasts when registration is
                // confirmed.
                intent1.setAction("auth_login_status_success");
                sendBroadcast(intent1);
                // The result is set before finish so the calling activity receives RESULT_OK.
                setResult(RESULT_OK);
                break;
        }
        finish();
    }

    private void payByWechat() {
        showProcessDilaog();
        String token = LocalApplication.getInstance().prefs.getString("token", "");
        PayApi linkNorvitixApi = PayApi.getInstance11();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("total_fee", money);
        params.put("order_type", 6);
        linkNorvitixApi.addWechatOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                WechatPayBeen bean = (WechatPayBeen) object;
                PayReq req = new PayReq();
                // The app is registered before the install and API-support checks. If either check
                // fails, only a toast is shown and no request is sent.
                IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                if (!msgApi.isWXAppInstalled()) {
                    showToast("没有安装微信");
                } else if (!msgApi.isWXAppSupportAPI()) {
                    showToast("当前版本不支持支付功能");
                } else {
                    // 调用支付
                    LocalApplication.getInstance().hostUrl = bean.oid;
                    orderId = bean.oid;
                    req.appId = "YOUR_WECHAT_APP_ID";
                    // Every field, including sign, is copied unchanged from the server response.
                    // The client computes no WeChat signature, so these values must stay exactly
                    // as returned.
                    req.partnerId = bean.partnerid;
                    req.prepayId = bean.prepayid;
                    req.packageValue = bean.package_c;
                    req.nonceStr = bean.noncestr;
                    req.timeStamp = bean.timestamp;
                    req.sign = bean.sign;
                    msgApi.sendReq(req);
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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_ali:
                alipayCheck.setChecked(true);
                wechatCheck.setChecked(false);
                break;
            case R.id.lay_weixin:
                alipayCheck.setChecked(false);
                wechatCheck.setChecked(true);
                break;
            case R.id.order_car_earnest_money_pay:
                // Pay requires a selected channel, and Alipay is tried first whenever its box is
                // checked.
                if (!alipayCheck.isChecked() && !wechatCheck.isChecked()) {
                    showToast("请选择一种付款方式");
                    return;
                } else {

                    if (alipayCheck.isChecked()) {
                        payByAlipay();
                    } else {
                        payByWechat();
                    }
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterRefreshReceiver();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("auction_action_refresh");
        // A maximum priority only affects the order of ordered broadcasts; for normal broadcasts
        // every matching receiver gets the intent.
        filter.setPriority(Integer.MAX_VALUE);
        // Registered in onCreate and unregistered in onDestroy, so the receiver is live for the
        // whole life of the activity.
        registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Receivers registered without a handler run on the main thread, so onPaySuccess can
            // start activities from here.
            if (action.equals("auction_action_refresh")) {
                onPaySuccess();
            }
        }
    };
}
