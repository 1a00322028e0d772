/*
 * Runs a group-buy signup form that collects name, phone, purchase mode, city and dealer, takes a
 * deposit through Alipay or WeChat Pay, and then files the signup. Picker screens for city and
 * dealer return their choices through onActivityResult, which overwrites the id and name fields
 * that readIntentExtras first filled from the launching intent. Submitting first creates a payment
 * order on the server and stores its id in payId. For Alipay, a success code in payHandler sends
 * the refresh broadcast, and refreshReceiver then calls submitSignup, which sends payId with the
 * form. A separate countdown Handler disables the code button while an SMS verification code is
 * requested.
 */
package com.norvitix.activity.groupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.api.PayApi;
import com.norvitix.activity.SelectGrouponDealerActivity;
import com.norvitix.activity.ViolateAddressMapActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ConstantsUtil;
import com.norvitix.util.LogUtils;
import com.norvitix.util.Md5Util;
import com.norvitix.util.PayResult;
import com.norvitix.util.SignUtils;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.BottomMenuDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 团购活动报名页面
 */
public class GrouponSignupActivity extends BaseActivity implements View.OnClickListener, BottomMenuDialog.OnItemSelectedListener {

    private Button submitButton;
    private EditText nameInput;                         // 姓名输入框
    private EditText phoneInput;                        // 手机号码输入框
    private EditText codeInput;                         // 验证码输入框
    private TextView payModeText;                       // 购车方式(全款,贷款)
    /**
     * Holds this activity so the purchase-mode dialog reports its choice to onItemSelected.
     */
    private BottomMenuDialog.OnItemSelectedListener payModeListener;        // 购车方式选择监听

    private TextView modelsText;    // 车型
    private TextView cityText;      // 城市
    private TextView dealerText;    // 经销商
    private TextView addressText;   // 经销商地址

    private Button codeButton;
    /**
     * Model text shown in modelsText; cppDetailId is sent to the dealer picker as its "id" extra.
     */
    private String cppDetail;
    private String cppDetailId;
    /**
     * Sent to the dealer picker and replaced by the province and city that picker returns.
     */
    private String defaultProvince;
    private String defaultCity;
    private String city;
    private String cityId;
    private String dealerName;
    private String dealerId;
    private String address;
    /**
     * Dealer coordinates for the map screen; they default to 0.0 when the intent or the dealer
     * result lacks them.
     */
    private double lat, lng;

    // 附加信息
    private String groupId;     // 团购id
    /**
     * Set only by the city picker result, so it is null until a city has been picked there.
     */
    private String provinceId;  // 省id
    /**
     * Deposit amount shown in earnestNumText and sent as total_fee by both payment paths; the
     * Alipay order string also carries it.
     */
    private String money;

    // 支付相关
    private LinearLayout payLayout;         // 支付layout
    private RelativeLayout alipayLayout;    // 支付宝布局
    private RelativeLayout wechatLayout;    // 微信布局
    private CheckBox alipayCheck;           // 支付宝复选框
    private CheckBox wechatCheck;           // 微信复选框
    private TextView earnestNumText;        // 订金金额
    private TextView earnestText;           // 订金
    /**
     * Order data returned by the server; its oid and private_key feed the Alipay order string and
     * signature.
     */
    private AlipayaddBeen alipayBeen;       // 支付宝订单数据
    private WechatPayBeen wechatPayBeen;    // 微信订单支付数据

    // 短信验证码发送参数
    private String phone;
    /**
     * These fields are refilled on every code request and feed the content string that is encoded
     * and hashed.
     */
    private String deviceId;                      // 设备id
    private String smsType;                       // 请求验证码功能区分标识
    private String time;                          // 时间戳
    private Integer csid;

    // 支付宝支付相关
    public final String partnerId = "YOUR_ALIPAY_PARTNER_ID";
    public final String sellerEmail = "seller@shop.example";

    private final int messageWhat = 1;
    /**
     * Stays "0" until a payment order is created; submitSignup sends whatever value it holds as
     * pay_id.
     */
    private String payId = "0";    // 支付订单号
    /**
     * Restored to SERVER_TIME_NUM when a countdown ends, so the next request starts from the full
     * count.
     */
    private int countdownSeconds = ConstantsUtil.SERVER_TIME_NUM;  // 重发验证码倒计时秒数
    // 计时器Handler
    final Handler countdownHandler = new Handler() {
        @Override
        @SuppressLint("ResourceAsColor")
        public void handleMessage(Message msg) {
            // Each what=1 message is one tick: decrement, show the number, and reschedule one
            // second later until the count reaches zero.
            switch (msg.what) {
                case 1:
                    countdownSeconds--;
                    codeButton.setText("" + countdownSeconds);
                    // With a start value of 3, the first tick shows 2 at once and the next shows 1
                    // a second later; one second after that the count hits 0 and the button is
                    // restored, so it stays disabled for about two seconds.
                    if (countdownSeconds > 0) {
                        Message mm = countdownHandler.obtainMessage(1);
                        countdownHandler.sendMessageDelayed(mm, 1000);
                    } else {
                        codeButton.setText("获取");
                        codeButton.setClickable(true);
                        codeButton.setBackgroundColor(getResources().getColor(R.color.red));
                        // Re-enables the button with its red background and resets the counter, so
                        // the display never stays on "0".
                        countdownSeconds = ConstantsUtil.SERVER_TIME_NUM;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 支付宝支付结果处理
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, receiving the result string the payment thread posts with
            // what=1, so the Toasts and broadcast are issued from here.
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    // Only the "9000" status sends auction_action_refresh, and that broadcast is
                    // what triggers submitSignup; every other status shows a message and leaves
                    // the signup unsent.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("auction_action_refresh");
                        sendBroadcast(intent);
                    } else if(TextUtils.equals(resultStatus, "8000")){
                        Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(mContext, "取消支付", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Completes the signup after a payment: on the refresh action it submits the form with the
     * current groupId, and by then payId already holds the order id.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction is compared without a null check; only the single action in the filter
            // reaches this receiver.
            if (action.equals("auction_action_refresh")) {
                LogUtils.debug("TAG", "支付成功刷新页面");
                submitSignup(groupId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupon_signup);
        initUIAcionBar("团购报名");
        // Extras must be read before showExtraInfo, and views must exist before showExtraInfo and
        // setChecked use them.
        readIntentExtras();
        initViews();

        // Registered before any payment can start, so the success broadcast always has a listener
        // while the activity lives.
        registerRefreshReceiver();  // 注册广播
        showExtraInfo();
        // Alipay starts selected, so submit never hits the no-method branch unless both boxes were
        // cleared.
        alipayCheck.setChecked(true);
    }

    private void initViews() {
        payModeListener = this;
        submitButton = (Button) findViewById(R.id.groupon_btn_submit);
        nameInput = (EditText) findViewById(R.id.group_edt_name);
        phoneInput = (EditText) findViewById(R.id.group_edt_phone);
        codeInput = (EditText) findViewById(R.id.group_edt_yzm);
        payModeText = (TextView) findViewById(R.id.group_edt_gcfs);
        codeButton = (Button) findViewById(R.id.group_btn_yzm);
        modelsText = (TextView) findViewById(R.id.txt_regist_models);
        cityText = (TextView) findViewById(R.id.txt_regist_city);               // 城市选择
        dealerText = (TextView) findViewById(R.id.txt_regist_4s);               // 经销商选择
        addressText = (TextView) findViewById(R.id.txt_regist_address);         // 经销商地址

        payLayout = (LinearLayout) findViewById(R.id.car_regis_ll_pay);
        alipayLayout = (RelativeLayout) findViewById(R.id.car_regis_rl_alipay);
        wechatLayout = (RelativeLayout) findViewById(R.id.car_regis_rl_wechat);
        alipayCheck = (CheckBox) findViewById(R.id.car_regis_cbx_alipay);
        wechatCheck = (CheckBox) findViewById(R.id.car_regis_cbx_wechat);
        earnestNumText = (TextView) findViewById(R.id.include_txt_earnest_num);
        earnestText = (TextView) findViewById(R.id.include_txt_earnest);

        alipayCheck.setOnClickListener(this);
        wechatCheck.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        payModeText.setOnClickListener(this);  // 购车方式(全款?贷款?)
        modelsText.setOnClickListener(this);
        cityText.setOnClickListener(this);      // 城市选择
        dealerText.setOnClickListener(this);      // 经销商选择
        addressText.setOnClickListener(this);      // 经销商地址
        earnestText.setOnClickListener(this);
    }

    private void readIntentExtras() {
        groupId = getIntent().getStringExtra("tid");
        cppDetail = getIntent().getStringExtra("cppDetail");
        cppDetailId = getIntent().getStringExtra("cppDetailId");
        defaultProvince = getIntent().getStringExtra("defaultProvince");
        defaultCity = getIntent().getStringExtra("defaultCity");
        city = getIntent().getStringExtra("city");
        cityId = getIntent().getStringExtra("city_id");
        dealerName = getIntent().getStringExtra("dealerIdName");
        dealerId = getIntent().getStringExtra("dealerId");
        address = getIntent().getStringExtra("address");
        money = getIntent().getStringExtra("money");
        // Missing coordinates become 0.0 rather than failing.
        lat = getIntent().getDoubleExtra("lat", 0.0d);
        lng = getIntent().getDoubleExtra("lng", 0.0d);
    }

    private void showExtraInfo() {
        if (!TextUtils.isEmpty(cppDetail)) {
            modelsText.setText(cppDetail);
        }
        if (!TextUtils.isEmpty(city)) {
            cityText.setText(city);
        }
        if (!TextUtils.isEmpty(dealerName)) {
            dealerText.setText(dealerName);
        }
        // With no address the address view is made unclickable, so the map screen cannot open
        // without one.
        if (!TextUtils.isEmpty(address)) {
            addressText.setClickable(true);
            addressText.setText(address);
        } else {
            addressText.setClickable(false);
        }
        if (!TextUtils.isEmpty(money)) {
            earnestNumText.setText(money);
        }
    }

    /**
     * Sends the signup together with payId to the group-buy order endpoint; on success it opens
     * GrouponDetailsActivity with the returned order id and finishes this screen. It is called
     * only from refreshReceiver.
     */
    private void submitSignup(String groupId) {
        showProcessDilaog();
        String url = ApiEndpoints.tuangouAddOrderUrl;
        Map<String, Object> map = new HashMap<>();
        map.put("tgcdid", groupId);
        // A user with no stored uid is sent as "0".
        map.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        map.put("u_name", nameInput.getText().toString());
        map.put("u_phone", phoneInput.getText().toString());
        map.put("city_id", cityId);
        map.put("s4_id", dealerId);
        // Only the exact text 全款 maps to 0; 贷款 or any other text, including an empty one, maps to
        // 1.
        if (payModeText.getText().toString().equals("全款")) {
            map.put("shop_way", 0);
        } else {
            map.put("shop_way", 1);
        }
        map.put("pay_id", payId);

        NetworkRequest.getInstance().requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jo = new JSONObject(result.toString());
                    // The order id is read from the "info" field; a missing field or bad JSON
                    // lands in the catch and shows the failure toast.
                    String order_id = jo.getString("info");
                    Intent oIntent = new Intent(GrouponSignupActivity.this, GrouponDetailsActivity.class);
                    oIntent.putExtra("tgcdid", GrouponSignupActivity.this.groupId);
                    oIntent.putExtra("order_id", order_id);
                    startActivity(oIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("报名失败，请稍后重试");
                } finally {
                    // The dialog is dismissed whether parsing succeeded or not.
                    dissmissDialog();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                showToast(errMsg);
                dissmissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first, then the switch handles this screen's views.
        super.onClick(v);
        switch (v.getId()) {
            // Row and checkbox clicks both set the two boxes opposite each other, so at most one
            // payment method is checked.
            case R.id.car_regis_rl_alipay:
            case R.id.car_regis_cbx_alipay:
                alipayCheck.setChecked(true);
                wechatCheck.setChecked(false);
                break;
            case R.id.car_regis_rl_wechat:
            case R.id.car_regis_cbx_wechat:
                alipayCheck.setChecked(false);
                wechatCheck.setChecked(true);
                break;
            case R.id.txt_regist_city:
                // Request code 16 ties the city result to the first branch of onActivityResult; ""
                // + cityId passes the text "null" when no city id is known.
                Intent cityIntent = new Intent(this, SelectAddressActivity.class);
                cityIntent.putExtra("id", "" + groupId);
                cityIntent.putExtra("provinces_id", provinceId);
                cityIntent.putExtra("city_id", "" + cityId);
                startActivityForResult(cityIntent, 16);
                break;
            case R.id.txt_regist_4s:
                // Request code 17 routes the dealer result; the current province and city narrow
                // the list there.
                Intent d4sIntent = new Intent(this, SelectGrouponDealerActivity.class);
                d4sIntent.putExtra("id", "" + cppDetailId);
                d4sIntent.putExtra("tid", groupId);
                d4sIntent.putExtra("dealerId", "" + dealerId);
                d4sIntent.putExtra("province", "" + defaultProvince);
                d4sIntent.putExtra("city", "" + defaultCity);
                startActivityForResult(d4sIntent, 17);
                break;
            case R.id.txt_regist_address: { // 地址查看
                // Opens the map with the dealer name as "adr" and the address text as "info".
                Intent i = new Intent(this, ViolateAddressMapActivity.class);
                i.putExtra("lng", lng);
                i.putExtra("lat", lat);
                i.putExtra("adr", dealerName);
                i.putExtra("info", address);
                startActivity(i);
                break;
            }
            case R.id.group_btn_yzm:
                // The number is trimmed, so input made of spaces alone is treated as blank.
                phone = phoneInput.getText().toString().trim();
                if (StringUtil.isNotBlank(phone)) {
                    //   已输入手机号码,发送短信请求,禁用获取验证码,启动并显示计时器.
                    codeButton.setBackgroundColor(Color.parseColor("#C8C8C8"));
                    codeButton.setClickable(false);
                    Message mm = countdownHandler.obtainMessage(1);  // 启动定时器
                    countdownHandler.sendMessage(mm);

                    // The device id comes from Settings.Secure.ANDROID_ID and is placed in the SMS
                    // payload.
                    deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    smsType = "code";
                    // Because time is null, string concatenation writes the word null into the
                    // payload.
                    time = null;
                    csid = 6747;
                    // The payload is hand-built with single-quoted fields, and the phone and
                    // device values are inserted without escaping.
                    String content = "{'content':'" + smsType + "','phone':'" + phone + "','device':'" + deviceId + "','time':'" + time + "','csid':'" + csid + "'}";

                    // The server gets two forms of the same content string: Base64 of its
                    // default-charset bytes as "msg", and its MD5 as "sign".
                    String Base64Msg = Base64Util.base64Encode(content.getBytes());
                    String msgMd5 = Md5Util.md5(content);

                    //报名点击验证码时，需要一条发送验证码的短信
                    //执行网络交互
                    String url = ApiEndpoints.smsServerUrl;

                    Map<String, Object> map = new HashMap<>();
                    map.put("msg", Base64Msg);
                    map.put("sign", msgMd5);
                    map.put("type", 4);

                    NetworkRequest.getInstance().requestWithAuthCallback(url, map, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // The only confirmation is a Toast, and the countdown keeps running on
                            // both success and failure.
                            GrouponSignupActivity.this.showToast("验证码已发送至您的手机...");
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            showToast(errMsg);
                        }
                    });
                } else {
                    showToast("请输入手机号码");
                }
                break;
            case R.id.group_edt_gcfs:
                // The list order sets the positions: 全款 is 0 and 贷款 is 1, matching onItemSelected.
                List<String> payModes = new ArrayList<String>();
                payModes.add("全款");
                payModes.add("贷款");
                BottomMenuDialog payModeDialog = new BottomMenuDialog(this, payModes, payModeListener);
                payModeDialog.show();
                break;
            case R.id.groupon_btn_submit:
                // Checks run in order, name, phone, purchase mode, then payment method, and only
                // the first gap is reported; the code field is not checked here.
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    showToast("请输入姓名");
                } else if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    showToast("请输入手机号");
                } else if (TextUtils.isEmpty(payModeText.getText().toString())) {
                    showToast("请选择购车方式");
                } else if (!alipayCheck.isChecked() && !wechatCheck.isChecked()) {
                    showToast("请选择付款方式");
                } else if (alipayCheck.isChecked()) {   // 支付宝支付
                    payByAlipay();
                } else if (wechatCheck.isChecked()) {
                    payByWechat();
                }
                break;
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Position 1 gives 贷款, and any other position falls back to 全款.
        if (position == 1) {
            payModeText.setText("贷款");
        } else {
            payModeText.setText("全款");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // City result: updates the province id, city id and city name used by the next signup.
        if (resultCode == Activity.RESULT_OK && requestCode == 16) {
            provinceId = data.getStringExtra("provinces_id").toString();
            cityId = data.getStringExtra("city_id").toString();
            city = data.getStringExtra("city_name").toString();
            cityText.setText("" + city);
        }
        // Dealer result: replaces the dealer id, name, coordinates, address, city and province,
        // and re-enables the address link that showExtraInfo may have disabled.
        if (resultCode == Activity.RESULT_OK && requestCode == 17) {
            dealerId = data.getStringExtra("id").toString();
            dealerName = data.getStringExtra("name").toString();
            lat = data.getDoubleExtra("lat", 0.0d);
            lng = data.getDoubleExtra("lng", 0.0d);
            address = data.getStringExtra("address").toString();
            defaultCity = data.getStringExtra("city").toString();
            defaultProvince = data.getStringExtra("province").toString();
            dealerText.setText("" + dealerName);
            addressText.setClickable(true);
            addressText.setText("" + address);
        }
    }

    /**
     * 支付宝付款接口--获取订单相关信息
     */
    private void payByAlipay() {
        // Creates the deposit order on the server, signs an Alipay order string with the key it
        // returns, and runs the payment on a worker thread whose result goes to payHandler.
        showProcessDilaog();
        PayApi api = PayApi.getInstance();
        Map<String, Object> map = new HashMap<>();
        map.put("aid", "" + groupId);
        map.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        map.put("u_name", nameInput.getText().toString());
        map.put("u_phone", phoneInput.getText().toString());
        // "" + money sends the text "null" when no amount came with the intent.
        map.put("total_fee", "" + money);
        map.put("order_type", "5");

        api.addAlipayOrder(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();
                // The callback result is cast to AlipayaddBeen; this path relies on addAlipayOrder
                // supplying that type.
                alipayBeen = (AlipayaddBeen) result;

                String orderInfo = GrouponSignupActivity.this.buildOrderInfo("订金", "千城特卖", "" + money, alipayBeen.oid);
                // payId must be set here, before payment, because submitSignup reads it once the
                // success broadcast arrives.
                payId = alipayBeen.oid;
                // 对订单做RSA 签名
                String sign = GrouponSignupActivity.this.rsaSign(orderInfo, alipayBeen.private_key);
                // Only the signature is URL-encoded; orderInfo stays raw, and the pay string
                // becomes orderInfo, then &sign="<encoded>", then &sign_type="RSA".
                try {
                    // 仅需对sign 做URL编码
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // 完整的符合支付宝参数规范的订单信息
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                        + GrouponSignupActivity.this.getSignType();
                // The SDK call runs off the main thread, and its result string is posted to
                // payHandler to reach the UI.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造支付对象
                        com.alipay.sdk.app.a alipay = new com.alipay.sdk.app.a(GrouponSignupActivity.this);
                        // 调用支付接口，获取支付结果
                        String result = alipay.a(payInfo);

                        // what=1 matches the only case payHandler handles.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };
                // 在子线程中调用支付
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailure(String errMsg) {
                dissmissDialog();
                showToast(errMsg);
            }
        });
    }

    /**
     * 获取签名方式
     */
    public String getSignType() {
        // Appended after the signature; it names the RSA scheme used by rsaSign.
        return "sign_type=\"RSA\"";
    }

    /**
     * 使用商户的私钥对订单信息进行签名
     */
    public String rsaSign(String content, String private_key) {
        // Passes the content and key to SignUtils.sign, whose output payByAlipay URL-encodes.
        return SignUtils.sign(content, private_key);
    }

    /**
     * 使用商户的PID等构建订单信息
     */
    public String buildOrderInfo(String subject, String body, String price, String orederid) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + partnerId + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + sellerEmail + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orederid + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + ApiEndpoints.apiBaseUrl + "alipaynotify.x" + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间为30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // Every value is wrapped in double quotes and joined with &, without escaping. For an
        // order id A1 and money 100 the middle reads
        // &out_trade_no="A1"&subject="订金"&body="千城特卖"&total_fee="100", followed by notify_url
        // built from apiBaseUrl and the fixed fields.
        return orderInfo;
    }

    /**
     * 微信付款接口--获取订单相关信息
     */
    private void payByWechat() {
        // Creates the deposit order on the server and hands its prepay data to the WeChat app.
        // This method does not receive the payment result and sends no refresh broadcast itself.
        showProcessDilaog();
        PayApi api = PayApi.getInstance();
        Map<String, Object> map = new HashMap<>();
        // Unlike the Alipay path, groupId is sent as is, not through "" +.
        map.put("aid", groupId);
        map.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        map.put("u_name", nameInput.getText().toString());
        map.put("u_phone", phoneInput.getText().toString());
        map.put("goodsName", "订金");
        map.put("total_fee", "" + money);
        map.put("order_type", "5");
        api.addWechatOrder(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();
                // The callback result is cast to WechatPayBeen; every PayReq field below is copied
                // from it.
                wechatPayBeen = (WechatPayBeen) result;

                PayReq req = new PayReq();
                // The app id passed here, to registerApp and to req.appId must be the same value.
                IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
                // 将该app注册到微信
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                // If WeChat is missing or too old, only a Toast is shown; no order is paid and
                // payId keeps its earlier value.
                if (!msgApi.isWXAppInstalled()) {
                    showToast("没有安装微信");
                } else if (!msgApi.isWXAppSupportAPI()) {
                    showToast("当前版本不支持支付功能");
                } else {
                    // The order id is also stored on the application instance, where code outside
                    // this activity can read it.
                    LocalApplication.getInstance().hostUrl = wechatPayBeen.oid;

                    // Set before sendReq, so a later signup submission carries this order id.
                    payId = wechatPayBeen.oid;
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = wechatPayBeen.partnerid;
                    req.prepayId = wechatPayBeen.prepayid;
                    req.packageValue = wechatPayBeen.package_c;
                    req.nonceStr = wechatPayBeen.noncestr;
                    req.timeStamp = wechatPayBeen.timestamp;
                    req.sign = wechatPayBeen.sign;
                    // Hands the request to the WeChat app; this method does nothing after sending
                    // it.
                    msgApi.sendReq(req);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                dissmissDialog();
                showToast(errMsg);
            }
        });
    }

    /**
     * 注册支付成功刷新广播
     */
    private void registerRefreshReceiver() {
        // Listens only for the refresh action that payHandler sends on Alipay success.
        IntentFilter filter = new IntentFilter();
        filter.addAction("auction_action_refresh");
        filter.setPriority(Integer.MAX_VALUE);
        // The overload with a flags argument exists from API 33, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }
    }

    /**
     * 解除广播
     */
    private void unregisterRefreshReceiver() {
        // The receiver field is assigned at construction, so this check passes and unregistering
        // matches the registration in onCreate.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so the Handler does not touch the button after the
        // activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreate, so the receiver cannot call submitSignup after
        // destruction.
        unregisterRefreshReceiver();
    }
}
