/*
 * Collects the bidder's name and phone for an auction deposit and lets them pick one of two
 * payment channels. It then asks the server to create an order and passes the returned data to the
 * WeChat or Alipay SDK. Item details and the amount arrive as intent extras and are only shown or
 * forwarded, never computed here. On the Alipay path the SDK call runs on a worker thread, and its
 * result string comes back to the main thread through payHandler. A success status broadcasts
 * auction_action_refresh, which the receiver registered in onCreate catches to finish this screen.
 */
package com.norvitix.activity.auction;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.api.PayApi;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.PhoneUtil;
import com.norvitix.util.PayResult;
import com.norvitix.util.SignUtils;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Implementing OnCheckedChangeListener lets the two checkboxes act as an exclusive pair. Because
 * setOnClickListener(this) compiles, a superclass must supply View.OnClickListener, whose onClick
 * is overridden below.
 */
public class AuctionPayActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    private TextView submitButton;
    private ImageView imageView;
    private TextView nameText;
    private TextView priceText;
    private EditText userNameEdit;
    private EditText userPhoneEdit;
    private CheckBox alipayCheck;
    private CheckBox wechatCheck;
    private TextView moneyText;
    private RelativeLayout alipayLayout;
    private RelativeLayout wechatLayout;
    /**
     * Set from the server response on the WeChat path and read right away to fill the PayReq.
     */
    private WechatPayBeen wechatPayInfo;
    /**
     * Set from the server response on the Alipay path; its oid becomes out_trade_no and its
     * private_key signs the order string.
     */
    private AlipayaddBeen alipayInfo;
    private String goodsName;
    private String imageUrl;
    private String price;
    /**
     * Kept as the raw extra string and never parsed. It goes unchanged into total_fee for the
     * server request and for the Alipay order string.
     */
    private String payMoney;
    private String auctionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_pay);
        initUIAcionBar("缴纳竞拍保证金");
        // The auction id is sent as "aid" with both order requests.
        auctionId = getIntent().getStringExtra("aid");
        goodsName = getIntent().getStringExtra("name");
        imageUrl = getIntent().getStringExtra("image");
        price = getIntent().getStringExtra("price");
        payMoney = getIntent().getStringExtra("money");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerRefreshReceiver();
        initViews();
        bindListeners();
    }

    private void initViews() {
        submitButton = (TextView) findViewById(R.id.auction_pay_submit);
        imageView = (ImageView) findViewById(R.id.auction_pay_image);
        nameText = (TextView) findViewById(R.id.auction_pay_name);
        priceText = (TextView) findViewById(R.id.auction_pay_price);
        userNameEdit = (EditText) findViewById(R.id.auction_pay_user_name);
        userPhoneEdit = (EditText) findViewById(R.id.auction_pay_user_phone);
        alipayCheck = (CheckBox) findViewById(R.id.auction_pay_zhi_check);
        wechatCheck = (CheckBox) findViewById(R.id.auction_pay_wei_check);
        moneyText = (TextView) findViewById(R.id.auction_pay_money);
        alipayLayout = (RelativeLayout) findViewById(R.id.auction_pay_zhi_rl);
        wechatLayout = (RelativeLayout) findViewById(R.id.auction_pay_wei_rl);
        ImageDisplayUtils.displayUnscaled(imageView, imageUrl);
        nameText.setText(goodsName);
        priceText.setText("¥ " + price);
        moneyText.setText(payMoney + "元");
        // Reads the same preference keys that a submit writes, so the fields are pre-filled from
        // the last attempt. The empty-string default leaves them blank on a first visit.
        userNameEdit.setText(LocalApplication.getInstance().prefs.getString(
                "uName", ""));
        userPhoneEdit.setText(LocalApplication.getInstance().prefs.getString(
                "uPhone", ""));
    }

    private void bindListeners() {
        // Rows and checkboxes both route here. Tapping a row only checks its box, and
        // onCheckedChanged then clears the other one.
        submitButton.setOnClickListener(this);
        alipayCheck.setOnCheckedChangeListener(this);
        wechatCheck.setOnCheckedChangeListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.auction_pay_zhi_rl:
                alipayCheck.setChecked(true);
                break;
            case R.id.auction_pay_wei_rl:
                wechatCheck.setChecked(true);
                break;
            case R.id.auction_pay_submit:
                String uName = userNameEdit.getText().toString().trim();
                String uPhone = userPhoneEdit.getText().toString().trim();
                // The checks run in order and stop at the first failure, so only one toast is
                // shown per tap.
                if (TextUtils.isEmpty(uName)) {
                    showToast("请输入您的姓名");
                    break;
                }
                if (TextUtils.isEmpty(uPhone)) {
                    showToast("请输入您的手机号");
                    break;
                }
                if (!PhoneUtil.isValidPhone(uPhone)) {
                    showToast("请输入正确的手机号");
                    break;
                }
                // Preferences receive the untrimmed field text, while the order request gets the
                // trimmed uName and uPhone.
                LocalApplication.getInstance().editor.putString("uName",
                        userNameEdit.getText().toString());
                LocalApplication.getInstance().editor.putString("uPhone",
                        userPhoneEdit.getText().toString());
                // commit writes synchronously, so the values are stored before any order request
                // starts.
                LocalApplication.getInstance().editor.commit();
                // Alipay is tried first. onCheckedChanged keeps at most one box checked, and with
                // neither checked no request is made.
                if (alipayCheck.isChecked()) {
                    payWithAlipay(uName, uPhone);
                } else if (wechatCheck.isChecked()) {
                    payWithWechat(uName, uPhone);
                } else {
                    showToast("请选择一种支付方式");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for a WeChat order. The success value is cast to WechatPayBeen, so
     * addWechatOrder must deliver that type.
     */
    private void payWithWechat(String uName, String uPhone) {
        showProcessDilaog();
        PayApi payApi = PayApi.getInstance11();
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", auctionId);
        // Falls back to "0" when no user id has been stored.
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid",
                "0"));
        params.put("u_name", uName);
        params.put("u_phone", uPhone);
        // Only the WeChat request carries goodsName. The Alipay path puts the same text into its
        // signed order string instead.
        params.put("goodsName", "示例商城竞拍保证金");
        params.put("total_fee", payMoney);
        params.put("order_type", "0");
        payApi.addWechatOrder(params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                // The dialog closes before any branch, so the toasts below show without the
                // progress indicator.
                dissmissDialog();
                wechatPayInfo = (WechatPayBeen) response;
                PayReq req = new PayReq();
                IWXAPI api = WXAPIFactory.createWXAPI(AuctionPayActivity.this,
                        "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                // The install and API-support checks run only after the server has created the
                // order, so the request goes out even when payment cannot start.
                if (!api.isWXAppInstalled()) {
                    showToast("没有安装微信");
                } else if (!api.isWXAppSupportAPI()) {
                    showToast("当前版本不支持支付功能");
                } else {
                    // Keeps the order id in application-wide state. Nothing in this activity reads
                    // it back.
                    LocalApplication.getInstance().hostUrl = wechatPayInfo.oid;
                    req.appId = "YOUR_WECHAT_APP_ID";
                    // Every request field except appId is copied unchanged from the server
                    // response.
                    req.partnerId = wechatPayInfo.partnerid;
                    req.prepayId = wechatPayInfo.prepayid;
                    req.packageValue = wechatPayInfo.package_c;
                    req.nonceStr = wechatPayInfo.noncestr;
                    req.timeStamp = wechatPayInfo.timestamp;
                    req.sign = wechatPayInfo.sign;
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

    /**
     * Asks the server for an order id and signing key, then builds and signs the Alipay order
     * string on the device.
     */
    private void payWithAlipay(String uName, String uPhone) {
        showProcessDilaog();
        PayApi payApi = PayApi.getInstance11();
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", auctionId);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid",
                "0"));
        params.put("u_name", uName);
        params.put("u_phone", uPhone);
        params.put("total_fee", payMoney);
        params.put("order_type", "0");
        payApi.addAlipayOrder(params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                alipayInfo = (AlipayaddBeen) response;
                String orderInfo = buildAlipayOrderInfo("示例商城竞拍保证金",
                        "示例商城", payMoney, alipayInfo.oid);
                // Signs only orderInfo; the sign_type pair appended later is outside the signed
                // content.
                String sign = sign(orderInfo, alipayInfo.private_key);
                try {
                    /**
                     * 对sign 做URL编码
                     */
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                /**
                 * 完整的订单信息
                 */
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                        + getSignTypeParam();

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造支付宝支付对象
                        com.alipay.sdk.app.a alipay = new com.alipay.sdk.app.a(AuctionPayActivity.this);
                        // 调用支付接口，获取支付结果
                        String result = alipay.a(payInfo);

                        // what = 1 matches the only case payHandler handles; any other value would
                        // be ignored.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        // The SDK call blocks, so it runs on this thread. The handler brings the
                        // result back to the UI thread, where toasts are allowed.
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
     * The no-argument Handler binds to the Looper of the thread that creates it. The field is
     * initialised while the activity is constructed on the main thread, so handleMessage runs
     * there.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // PayResult parses the raw string returned by the SDK; only its status code
                    // decides the toast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // Caught by refreshReceiver in this activity, which finishes it. Any other
                        // receiver for the same action is triggered as well.
                        Intent broadintent = new Intent();
                        broadintent.setAction("auction_action_refresh");
                        sendBroadcast(broadintent);
                    } else {
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(mContext, "取消支付",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(mContext, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        };
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.auction_pay_zhi_check:
                if (isChecked) {
                    wechatCheck.setChecked(false);
                }
                break;
            case R.id.auction_pay_wei_check:
                if (isChecked) {
                    alipayCheck.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds quoted key="value" pairs joined by "&" in a fixed order, and the signature covers
     * this exact string. For example, orderId "123" gives &out_trade_no="123".
     */
    public String buildAlipayOrderInfo(String subject, String body,
                                       String price, String orderId) {
        StringBuilder orderInfo = new StringBuilder();

        // 签约合作者身份ID
        orderInfo.append("partner=\"YOUR_ALIPAY_PARTNER_ID\"");
        // 签约卖家支付宝账号
        orderInfo.append("&seller_id=\"seller@shop.example\"");
        // 商户网站唯一订单号
        orderInfo.append("&out_trade_no=\"" + orderId + "\"");
        // 商品名称
        orderInfo.append("&subject=\"" + subject + "\"");
        // 商品详情
        orderInfo.append("&body=\"" + body + "\"");
        // 商品金额
        orderInfo.append("&total_fee=\"" + price + "\"");
        // 服务器异步通知页面路径
        orderInfo.append("&notify_url=\"" + ApiEndpoints.apiBaseUrl
                + "alipaynotify.x" + "\"");
        // 服务接口名称， 固定值
        orderInfo.append("&service=\"mobile.securitypay.pay\"");
        // 支付类型， 固定值
        orderInfo.append("&payment_type=\"1\"");
        // 参数编码， 固定值
        orderInfo.append("&_input_charset=\"utf-8\"");
        // 设置未付款交易的超时时间，30分钟
        orderInfo.append("&it_b_pay=\"30m\"");

        return orderInfo.toString();
    }

    /**
     * Thin wrapper over SignUtils; the key comes from the Alipay order response, not from the app.
     */
    public String sign(String content, String privet_key) {
        return SignUtils.sign(content, privet_key);
    }

    /**
     * Appended after the signature, so it is not part of the signed content.
     */
    public String getSignTypeParam() {
        return "sign_type=\"RSA\"";
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("auction_action_refresh");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Finishes this screen when a successful payment is broadcast.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("auction_action_refresh")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerRefreshReceiver in onCreate.
        unregisterRefreshReceiver();
    }
}
