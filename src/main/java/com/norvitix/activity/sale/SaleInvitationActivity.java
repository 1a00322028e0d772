/*
 * Collects a buyer's sign-up for a sale: the chosen car, name, phone, full-payment or loan
 * purchase mode and whether a deposit is paid, then posts it to the sign-up endpoint. Without a
 * deposit the submit menu item posts the sign-up directly. With a deposit it first creates a
 * server order, then hands off either to the Alipay SDK on a worker thread or to the WeChat SDK.
 * An Alipay result comes back through payHandler, which on success broadcasts a refresh action
 * that refreshReceiver turns into the sign-up call, carrying the order id kept in orderId.
 */
package com.norvitix.activity.sale;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norvitix.api.PayApi;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.Sale;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.PhoneUtil;
import com.norvitix.util.LogUtils;
import com.norvitix.util.PayResult;
import com.norvitix.util.SignUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SaleInvitationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, BottomMenuDialog.OnItemSelectedListener {

    private TextView carEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView buyWayView;
    private TextView payView;

    private Sale sale;

    private ArrayList<String> paymentTypes;

    private RadioButton payRadio;
    private RadioButton noPayRadio;
    private CheckBox aliCheck;
    private CheckBox wechatCheck;
    private LinearLayout payLayout;
    private WechatPayBeen wechatPay;

    private AlipayaddBeen alipayInfo;

    /**
     * Read from the "money" extra, -1 when absent; it is shown and sent as float text, so 500
     * becomes "500.0".
     */
    private float depositMoney;
    /**
     * Request code matched in onActivityResult to pick up the car chosen in SelectCarAction.
     */
    private final int selectCarRequest = 1001;
    private final int requestCodeTwo = 1002;
    private final int requestCodeThree = 1003;

    /**
     * Holds the index of the chosen entry in paymentTypes as text, "0" for the first or "1" for
     * the second; onItemSelected keeps them in step.
     */
    private String shopWay = "0";
    /**
     * Stay empty until SelectCarAction returns a car; checkInput refuses to submit while any of
     * the four is empty.
     */
    private String carTypeId = "", carTypeName = "";
    private String carDetailId = "", carDetailName = "";

    public final String partnerId = "YOUR_ALIPAY_PARTNER_ID";
    public final String sellerId = "seller@shop.example";

    private final int defaultPayMode = 1;
    /**
     * Sent as pay_id by submitSignUp; stays "0" when no deposit is paid and is replaced by the
     * server order id once an Alipay or WeChat order is created.
     */
    private String orderId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saleinvitation);

        // sale must be present, since initViews, setPayText and onCheckedChanged read its fields
        // without a null check.
        sale = (Sale) getIntent().getSerializableExtra("data");
        depositMoney = getIntent().getFloatExtra("money", -1);

        initUIAcionBar("预购车型");

        initViews();

        registerRefreshReceiver();
        // Runs after initViews has attached the radio group listener, so onCheckedChanged fires
        // and shows the payment rows and the deposit summary on first display.
        payRadio.setChecked(true);
    }

    private void initViews() {
        carEdit = (EditText) findViewById(R.id.et_inv_car);
        nameEdit = (EditText) findViewById(R.id.et_inv_name);
        phoneEdit = (EditText) findViewById(R.id.et_inv_phone);
        // Prefills from the values submitSignUp saved on the previous sign-up.
        nameEdit.setText(LocalApplication.getInstance().preferences.getString("uName", ""));
        phoneEdit.setText(LocalApplication.getInstance().preferences.getString("uPhone", ""));
        buyWayView = (TextView) findViewById(R.id.tv_inv_buy_way);

        payView = (TextView) findViewById(R.id.tv_pay);
        payRadio = (RadioButton) findViewById(R.id.rb_pay);
        noPayRadio = (RadioButton) findViewById(R.id.rb_nopay);

        aliCheck = (CheckBox) findViewById( R.id.auction_pay_zhi_check );
        wechatCheck = (CheckBox) findViewById( R.id.auction_pay_wei_check );

        payLayout = (LinearLayout) findViewById( R.id.lay_pay );

        TextView gifTextView = (TextView) findViewById(R.id.tv_gif);

        if (TextUtils.isEmpty(sale.baoming_gift)) {
            gifTextView.setVisibility(View.GONE);
        } else {
            gifTextView.setVisibility(View.VISIBLE);
            gifTextView.setText("报名后成功购车即赠" + sale.baoming_gift);
        }

        // Needs depositMoney and sale to be set already, as both are read while building the
        // label.
        setPayText();
        setNoPayText();

        carEdit.setOnClickListener(this);
        findViewById(R.id.lay_pay_way).setOnClickListener(this);
        findViewById( R.id.lay_ali ).setOnClickListener( this );
        findViewById( R.id.lay_weixin ).setOnClickListener( this );

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_pay);

        radioGroup.setOnCheckedChangeListener(this);

        // Together with the listener below this keeps the two payment boxes mutually exclusive:
        // checking one clears the other, though both may end up unchecked.
        aliCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (aliCheck.isChecked()) {
                    wechatCheck.setChecked(false);
                }
            }
        });

        wechatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (wechatCheck.isChecked()) {
                    aliCheck.setChecked(false);
                }
            }
        });

        // The order of this list is the index that onItemSelected maps to shopWay.
        paymentTypes = new ArrayList<>();

        paymentTypes.add("全款");
        paymentTypes.add("贷款");
    }

    private void setNoPayText() {
        SpannableString spannableString = new SpannableString("不缴纳订金");
        noPayRadio.setText(spannableString);
    }

    /**
     * Builds the deposit label from four styled ranges: the first four characters in title colour
     * at 14sp-equivalent, the amount and unit in red, then, if a deposit gift exists, the
     * six-character prefix (newline plus five characters) in hint colour and the gift name in red
     * at the smaller size. For example, depositMoney 500 with gift "AB" gives title length 10 and
     * ranges 0–4, 4–10, 10–16 and 16–18.
     */
    private void setPayText() {

        String title = "缴纳订金" + depositMoney + "元";
        String gift = TextUtils.isEmpty(sale.deposit_gift) ? "" : "\n可额外获得" + sale.deposit_gift;
        SpannableString spannableString = new SpannableString(title + gift);

        // ClickableSpan is used only for its updateDrawState hook to style the text; onClick does
        // nothing.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mContext.getResources().getColor(R.color.text_titile));
                // Multiplies by the stored screen density so the size scales with the display.
                ds.setTextSize(14 * LocalApplication.getInstance().screenDensity);
            }
        }, 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mContext.getResources().getColor(R.color.red));
                ds.setTextSize(14 * LocalApplication.getInstance().screenDensity);
            }
        }, 4, title.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (gift.length() > 0) {

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(mContext.getResources().getColor(R.color.hint_color));
                    ds.setTextSize(10 * LocalApplication.getInstance().screenDensity);
                }
            }, title.length(), title.length() + 6, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(mContext.getResources().getColor(R.color.red));
                    ds.setTextSize(10 * LocalApplication.getInstance().screenDensity);
                }
            }, title.length() + 6, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        payRadio.setText(spannableString);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one handled by case 1 in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, "提交报名").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // checkInput returns true when a check failed, so the negation means every field
                // passed.
                if (!checkInput()) {

                    if (payRadio.isChecked()) {
                        payOrder();
                    } else {
                        // No deposit, so the sign-up is posted at once with orderId still at its
                        // default.
                        submitSignUp();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_ali:
                // Tapping a row only ever checks its box; the other box is cleared by the check
                // listeners, never by this click.
                if (!aliCheck.isChecked()) {
                    aliCheck.setChecked( true );
                }
                break;
            case R.id.lay_weixin:
                if (!wechatCheck.isChecked()) {
                    wechatCheck.setChecked(true);
                }
                break;
            case R.id.et_inv_car:
                startActivityForResult(new Intent(mContext, SelectCarAction.class), selectCarRequest);
                break;
            case R.id.lay_pay_way:
                new BottomMenuDialog(mContext, paymentTypes, this).show();
                break;
        }
    }

    private void payOrder() {
        // Anything other than Alipay goes to WeChat; checkInput has already ensured one of the two
        // boxes is checked when paying.
        if (aliCheck.isChecked()) {
            payByAlipay();
        } else {
            payByWechat();
        }
    }

    /**
     * Asks the server to create a deposit order, then signs an order string with the key returned
     * and runs the Alipay PayTask on a new thread, whose result is handled by payHandler.
     */
    private void payByAlipay() {
        showProcessDilaog();
        PayApi payApi = PayApi.getInstance();

        HashMap<String, String> params = new HashMap<>();

        params.put("aid", "" + sale.id);
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        params.put("u_name", nameEdit.getText().toString());
        params.put("u_phone", phoneEdit.getText().toString());
        params.put("total_fee", "" + depositMoney);
        params.put("order_type", "1");

        payApi.addAlipayOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();

                alipayInfo = (AlipayaddBeen) result;
                // The server order id becomes out_trade_no, and the same id is later sent as
                // pay_id.
                String orderInfo = buildOrderInfo("订金", "千城特卖", depositMoney + "", alipayInfo.oid);

                orderId = alipayInfo.oid;
                // The signature covers this exact string, so nothing may be added to orderInfo
                // before payInfo is built.
                String sign = signContent(orderInfo, alipayInfo.private_key);

                try {
                    // The signature is percent-encoded as UTF-8 before being quoted into payInfo;
                    // if encoding throws, the raw signature is used.
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Result has the form orderInfo&sign="…"&sign_type="RSA".
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // pay blocks until the SDK finishes, which is why it runs off the main
                        // thread; the raw result string goes to payHandler with what 1.
                        PayTask paytask = new PayTask(SaleInvitationActivity.this);
                        String result = paytask.pay(payInfo);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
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

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public String signContent(String content, String privateKey) {
        return SignUtils.sign(content, privateKey);
    }

    /**
     * Joins key="value" pairs with "&", in a fixed order that the signature is computed over; the
     * amount is passed as text and the notify URL is built from ApiEndpoints.apiBaseUrl.
     */
    public String buildOrderInfo(String subject, String body, String price, String outTradeNo) {
        StringBuilder orderInfo = new StringBuilder();
        orderInfo.append("partner=" + "\"" + partnerId + "\"");
        orderInfo.append("&seller_id=" + "\"" + sellerId + "\"");
        orderInfo.append("&out_trade_no=" + "\"" + outTradeNo + "\"");
        orderInfo.append("&subject=" + "\"" + subject + "\"");
        orderInfo.append("&body=" + "\"" + body + "\"");
        orderInfo.append("&total_fee=" + "\"" + price + "\"");
        orderInfo.append("&notify_url=" + "\"" + ApiEndpoints.apiBaseUrl + "alipaynotify.x" + "\"");
        orderInfo.append("&service=" + "\"mobile.securitypay.pay\"");
        orderInfo.append("&payment_type=" + "\"1\"");
        orderInfo.append("&_input_charset=" + "\"utf-8\"");
        orderInfo.append("&it_b_pay=\"30m\"");

        return orderInfo.toString();
    }

    /**
     * Asks the server to create a deposit order, then builds a PayReq from the returned fields and
     * sends it to the WeChat app.
     */
    private void payByWechat() {
        showProcessDilaog();
        PayApi payApi = PayApi.getInstance();

        HashMap<String, String> params = new HashMap<>();

        params.put("aid", "" + sale.id);
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        params.put("u_name", nameEdit.getText().toString());
        params.put("u_phone", phoneEdit.getText().toString());
        params.put("goodsName", "保证金");
        params.put("total_fee", "" + depositMoney);
        params.put("order_type", "1");

        payApi.addWechatOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();

                wechatPay = (WechatPayBeen) result;

                PayReq request = new PayReq();
                IWXAPI api;

                // The API is created and registered with the same app id that is put into the
                // request below.
                api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");

                // The order is only started when WeChat is installed and supports payment;
                // otherwise a toast is shown and orderId stays unchanged.
                if (!api.isWXAppInstalled()) {
                    showToast("没有安装微信");
                } else if (!api.isWXAppSupportAPI()) {
                    showToast("当前版本不支持支付功能");
                } else {
                    // Stores the order id both application-wide and in orderId for the later
                    // sign-up.
                    LocalApplication.getInstance().hostUrl = wechatPay.oid;
                    orderId = wechatPay.oid;

                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.partnerId = wechatPay.partnerid;
                    request.prepayId = wechatPay.prepayid;
                    request.packageValue = wechatPay.package_c;
                    request.nonceStr = wechatPay.noncestr;
                    request.timeStamp = wechatPay.timestamp;
                    request.sign = wechatPay.sign;

                    api.sendReq(request);
                }

            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                showToast(msg);
            }
        });
    }

    /**
     * Constructed with the activity, so it is bound to the main thread's looper and its toasts and
     * broadcast run there.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();

                    // Status "9000" shows success and broadcasts the refresh action that triggers
                    // submitSignUp; "8000" and "6001" show pending and cancelled toasts; anything
                    // else is reported as a failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("auction_action_refresh");
                        sendBroadcast(intent);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(mContext, "取消支付", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    // Submits the sign-up once a payment has been reported as successful
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any other action reaching the receiver, even though the filter registers
            // only this one.
            if (intent.getAction().equals("auction_action_refresh")) {
                submitSignUp();
            }
        }
    };

    /**
     * Saves name and phone first so initViews can prefill them next time, then posts the car,
     * buyer, purchase mode and orderId. A reply with result 0 shows its info text; any other
     * result opens the sign-up detail screen, sets RESULT_OK and closes this activity. A reply
     * that is not JSON is only logged.
     */
    private void submitSignUp() {
        LocalApplication.getInstance().editor.putString("uName", nameEdit.getText().toString());
        LocalApplication.getInstance().editor.putString("uPhone", phoneEdit.getText().toString());
        LocalApplication.getInstance().editor.commit();

        HashMap<String, String> params = new HashMap<>();
        params.put("tid", String.valueOf(sale.id));
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        params.put("cpp_id", carTypeId);
        params.put("cpp_name", carTypeName);
        params.put("cpp_detail_id", carDetailId);
        params.put("cpp_detail_name", carDetailName);
        params.put("u_name", nameEdit.getText().toString());
        params.put("u_phone", phoneEdit.getText().toString());
        params.put("shop_way", shopWay);
        params.put("pay_id", orderId);


        String url = ApiEndpoints.apiBaseUrl + "zsmc3/temaihuibaoming.x?";
        NetworkRequest request = new NetworkRequest();
        LogUtils.log("TAG", url + params.toString());
        request.requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtils.log("TAG", result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.optInt("result") == 0) {
                        showToast(jsonObject.optString("info"));
                    } else {
                        showToast("报名成功");

                        Intent intent = new Intent(mContext, SaleInvDetailActivity.class);
                        intent.putExtra("data", sale);

                        startActivity(intent);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Returns true on the first failed check and shows its message; checks run in order: login,
     * car, name, phone, then payment method.
     */
    private boolean checkInput() {
        boolean hasError = true;

        // A stored uid of "0" (the default) means not logged in, so the login screen opens instead
        // of a toast.
        if (TextUtils.equals(LocalApplication.getInstance().preferences.getString("uid", "0"), "0")) {
            startActivity(new Intent(mContext, Login2Activity.class));
        } else if (TextUtils.isEmpty(carTypeId) || TextUtils.isEmpty(carTypeName) || TextUtils.isEmpty(carDetailId) || TextUtils.isEmpty(carDetailName)) {
            showToast("请选择购买车型");
        } else if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            showToast("请输入姓名");
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString()) || !PhoneUtil.isValidPhone(phoneEdit.getText().toString())) {
            showToast("请输入正确的手机号");

        } else if (payRadio.isChecked() && !aliCheck.isChecked() && !wechatCheck.isChecked()) {
            showToast("请选择一种支付方式");
        } else {
            hasError = false;
        }
        return hasError;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving the earlier car choice in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case selectCarRequest:
                    carTypeId = data.getStringExtra("cppId");
                    carTypeName = data.getStringExtra("cppName");

                    carDetailId = data.getStringExtra("cpp_DID");
                    carDetailName = data.getStringExtra("cpp_DName");

                    carEdit.setText(carDetailName);
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(int index) {
        // Only indices 0 and 1 exist, so shopWay always matches the label shown.
        buyWayView.setText(paymentTypes.get(index));
        switch (index) {
            case 0:
                shopWay = "0";
                break;
            case 1:
                shopWay = "1";
                break;
        }
    }

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("auction_action_refresh");
        // Maximum priority lets this receiver run before other receivers of the same action when
        // it is sent as an ordered broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver is not leaked once the activity
        // is gone.
        unregisterRefreshReceiver();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_pay:
                payLayout.setVisibility(View.VISIBLE);
                // Combines the sign-up gift and deposit gift: both present gives "A和B", only one
                // gives that one, neither gives an empty string and no gift suffix.
                String payGift = TextUtils.isEmpty(sale.baoming_gift) ? (TextUtils.isEmpty(sale.deposit_gift) ? "" : sale.deposit_gift) : sale.baoming_gift + (TextUtils.isEmpty(sale.deposit_gift) ? "" : ("和" + sale.deposit_gift));
                SpannableString spannableString = new SpannableString("您选择了缴纳订金" + depositMoney + "元" + (TextUtils.isEmpty(payGift) ? "" : (",可获得" + payGift)));
                payView.setText(spannableString);
                break;
            case R.id.rb_nopay:
                payLayout.setVisibility(View.GONE);
                // Without a deposit only the sign-up gift is mentioned, and the payment rows are
                // hidden.
                SpannableString spannableString1 = new SpannableString("您选择了不缴纳订金" + (TextUtils.isEmpty(sale.baoming_gift) ? "" : (",可获得" + sale.baoming_gift)));
                payView.setText(spannableString1);
                break;
        }
    }
}
