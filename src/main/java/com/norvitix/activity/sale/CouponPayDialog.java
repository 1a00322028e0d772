/*
 * Shows a paid coupon offer and lets the user buy it with Alipay or WeChat Pay after entering an
 * 11-character phone number. Confirming creates a server order through PayApi, then passes the
 * returned order data to the chosen payment SDK. The Alipay result comes back through payHandler
 * on the thread that created the dialog. A receiver registered in onCreate listens for
 * auction_action_refresh, which the Alipay success path itself sends. It then reports the purchase
 * to the server with the saved order id and phone before closing. The phone and orderId fields
 * carry state from the click and order callbacks into that final report, and dismiss unregisters
 * the receiver.
 */
package com.norvitix.activity.sale;

import android.app.Dialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norvitix.activity.R;
import com.norvitix.api.PayApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.exception.AppManager;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.PayResult;
import com.norvitix.util.SignUtils;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.loading.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class CouponPayDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Sent as aid when creating orders and as yid when reporting the completed purchase.
     */
    private String auctionId;
    /**
     * Amount as a string; it is formatted by MoneyFormatUtil only for display and sent unchanged
     * to both order APIs and the Alipay order string.
     */
    private String money;
    private String validDate;

    private TextView moneyText;
    private TextView expireText;
    private TextView msgText;
    private EditText phoneEdit;
    private RelativeLayout alipayLayout;
    private RelativeLayout wechatLayout;
    private CheckBox alipayCheck;
    private CheckBox wechatCheck;
    private TextView cancelButton;
    private TextView okButton;
    private String message;

    /**
     * Only stores the arguments; views are looked up in onCreate, so the texts are filled when the
     * dialog is first shown, not here.
     */
    public CouponPayDialog(Context context, String auctionId, String money, String validDate, String message) {
        super(context, R.style.Customdialog);
        this.auctionId = auctionId;
        this.context = context;
        this.money = money;
        this.validDate = validDate;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in dialog_coupon_pay, otherwise findViewById returns
        // null and the listener and setText calls that follow throw.
        setContentView(R.layout.dialog_coupon_pay);

        moneyText = (TextView) findViewById(R.id.dialog_coupon_money);
        expireText = (TextView) findViewById(R.id.dialog_coupon_time);
        msgText = (TextView) findViewById(R.id.dialog_coupon_msg);
        phoneEdit = (EditText) findViewById(R.id.dialog_coupon_phone);
        alipayLayout = (RelativeLayout) findViewById(R.id.dialog_coupon_pay_zhi_rl);
        wechatLayout = (RelativeLayout) findViewById(R.id.dialog_coupon_pay_wei_rl);
        alipayCheck = (CheckBox) findViewById(R.id.dialog_coupon_pay_zhi_check);
        wechatCheck = (CheckBox) findViewById(R.id.dialog_coupon_pay_wei_check);
        cancelButton = (TextView) findViewById(R.id.dialog_coupon_cancel);
        okButton = (TextView) findViewById(R.id.dialog_coupon_ok);

        // Taps on the whole rows, not on the checkboxes themselves, drive the payment choice in
        // onClick.
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        moneyText.setText("支付" + MoneyFormatUtil.formatAmount(money) + "元");
        expireText.setText("有效期至：" + TimeUtils.formatDate(validDate));
        msgText.setText(message);

        // Registered here and released in dismiss, so the receiver is active from first creation
        // until the dialog closes.
        registerRefreshReceiver();
    }

    public void showDialog() {
        // Touching outside cancels the dialog, and Dialog.cancel ends in dismiss, so the override
        // below still unregisters the receiver.
        setCanceledOnTouchOutside(true);
        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_coupon_cancel:
                dismiss();
                break;
            case R.id.dialog_coupon_ok:
                // Stored in a field because both order calls and refreshPayStatus read it later.
                phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the trimmed length is checked here; the characters themselves are not
                // validated in this method.
                if (phone.length() != 11) {
                    Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                // The two checks are independent, so each checked box starts its own order; the
                // row taps below keep exactly one checked once either row has been tapped.
                if (alipayCheck.isChecked()) {
                    payByAlipay();
                }
                if (wechatCheck.isChecked()) {
                    payByWechat();
                }
                break;
            // Selecting a row checks its box and clears the other, which keeps the choice
            // exclusive.
            case R.id.dialog_coupon_pay_zhi_rl:
                alipayCheck.setChecked(true);
                wechatCheck.setChecked(false);
                break;
            case R.id.dialog_coupon_pay_wei_rl:
                alipayCheck.setChecked(false);
                wechatCheck.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * 支付宝
     */
    private void payByAlipay() {
        // Shows a new loading dialog; both callbacks hide it before doing anything else.
        showLoading();
        PayApi api = PayApi.getInstance11();
        HashMap<String, String> params = new HashMap<>();
        params.put("aid", auctionId);
        // Falls back to 0 when no uid is stored, the same value JsBridge treats as logged out.
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("u_name", "");
        params.put("u_phone", phone);
        params.put("total_fee", money);
        // Sent as a string here, while payByWechat sends the same order type as an Integer.
        params.put("order_type", "4");
        api.addAlipayOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                AlipayaddBeen been = (AlipayaddBeen) data;
                // Uses the server's oid as out_trade_no and this dialog's money as total_fee, so
                // the Alipay charge refers to the order just created.
                String orderInfo = buildOrderInfo("抵用券", "千城特卖", money, been.oid);
                orderId = been.oid;//保存订单id
                // Signed with the key returned in the order response, then URL-encoded so
                // characters such as + and / survive inside payInfo; UTF-8 is a charset every Java
                // platform must support, so the catch is not expected to run.
                String sign = sign(orderInfo, been.private_key);
                try {
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Example: an orderInfo ending in &it_b_pay="30m" becomes
                // ...&it_b_pay="30m"&sign="<encoded>"&sign_type="RSA".
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // PayTask.pay blocks until the user finishes in Alipay, so it runs on this
                        // new thread; the host is the first entry of AppManager's activities list,
                        // and get(0) throws if that list is empty.
                        PayTask payTask = new PayTask(AppManager.getInstance().activities.get(0));
                        String result = payTask.pay(payInfo);
                        Message msg = new Message();
                        // what 1 is the only case payHandler handles; the raw result string goes
                        // in obj for PayResult to parse.
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                showToast(message);
            }
        });
    }

    /**
     * 支付宝支付结果处理
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that built the dialog, so
            // this runs there rather than on the pay thread.
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status 9000 counts as paid and sends the refresh broadcast that leads
                    // to refreshPayStatus; 8000 shows a pending message, 6001 a cancelled message
                    // and anything else a failure message, and none of these reports to the
                    // server.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        sendRefreshBroadcast();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the action this dialog's own receiver listens for, so an Alipay success loops back
     * into refreshPayStatus; any other receiver registered for the action also gets it.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("auction_action_refresh");
        context.sendBroadcast(intent);
    }

    /**
     * Returns the fixed sign_type field that is appended last in payInfo.
     */
    public String getSignType() {
        String getSignType = "sign_type=\"RSA\"";
        return getSignType;
    }

    /**
     * Delegates to SignUtils with the key from the order response; the caller URL-encodes the
     * result.
     */
    public String sign(String content, String priKey) {
        return SignUtils.sign(content, priKey);
    }

    /**
     * Set from the oid of whichever order call last succeeded; it stays null until then and is
     * sent as pay_id in refreshPayStatus.
     */
    private String orderId;//接口返回
    /**
     * The trimmed 11-character value from onClick, reused by both order calls and the final
     * report.
     */
    private String phone;//输入

    /**
     * Builds Alipay's key="value" order string joined by &, in a fixed field order, and the
     * signature covers that exact text. For example, orderId 123 and price 9.90 put
     * out_trade_no="123" and total_fee="9.90" in the middle of the string.
     */
    public String buildOrderInfo(String subject, String body, String price, String orderId) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + "ALIPAY_PARTNER_ID" + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + "seller@mail.example" + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";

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
        // Sets the unpaid-order timeout to 30 minutes.
        orderInfo += "&it_b_pay=\"30m\"";

        return orderInfo;
    }

    /**
     * 微信
     */
    private void payByWechat() {
        // Follows the same order flow as payByAlipay, but the map holds Objects so order_type can
        // go as an Integer, and goodsName is added.
        showLoading();
        PayApi api = PayApi.getInstance11();
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", auctionId);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("u_name", "");
        params.put("u_phone", phone);
        params.put("goodsName", "抵用券");
        params.put("total_fee", money);
        params.put("order_type", 4);
        api.addWechatOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                WechatPayBeen been = (WechatPayBeen) data;

                PayReq req = new PayReq();
                // The API object is created and registered on every payment attempt, and
                // registration comes before sendReq.
                IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", true);
                // 将该app注册到微信
                msgApi.registerApp("WECHAT_APP_ID");
                // These checks run after the server order exists, so returning here leaves that
                // order unpaid and orderId unchanged.
                if (!msgApi.isWXAppInstalled()) {// 判断是否安装微信
                    showToast("没有安装微信");
                    return;
                }

                if (!msgApi.isWXAppSupportAPI()) {// 判断当前版本是否支持微信支付
                    showToast("当前版本不支持支付功能");
                    return;
                }

                // 保存服务器接口的回传参数
                LocalApplication.getInstance().hostUrl = been.oid;
                // The same oid also goes into the shared LocalApplication.hostUrl field, where
                // code outside this dialog can read it after WeChat returns.
                orderId = been.oid;//保存订单id
                // Every PayReq field except appId is copied from the server response, sign
                // included, so no signing happens in the app for WeChat.
                req.appId = "WECHAT_APP_ID";
                req.partnerId = been.partnerid;
                req.prepayId = been.prepayid;
                req.packageValue = been.package_c;
                req.nonceStr = been.noncestr;
                req.timeStamp = been.timestamp;
                req.sign = been.sign;
                // sendReq only hands the request to WeChat and returns no result here; this dialog
                // reacts only if an auction_action_refresh broadcast arrives later.
                msgApi.sendReq(req);
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                showToast(message);
            }
        });
    }

    /**
     * Reports the completed purchase to yhqBuyUrl with the coupon id as yid and the saved order id
     * as pay_id. On success it broadcasts com.refresh_salewebdetail.com and closes this dialog; on
     * failure it only shows a toast, and the dialog and receiver stay in place.
     */
    private void refreshPayStatus() {
        NetworkRequest networkRequest = NetworkRequest.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("yid", auctionId);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("u_phone", phone);
        params.put("pay_id", orderId);
        networkRequest.requestWithAuthCallback(ApiEndpoints.yhqBuyUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                Intent intent = new Intent("com.refresh_salewebdetail.com");
                context.sendBroadcast(intent);
                dismiss();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    //加载loading
    public LoadingDialog loadingDialog;

    /**
     * Creates a new LoadingDialog on each call and keeps only the latest in loadingDialog.
     */
    public void showLoading() {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Safe to call before any showLoading, and does nothing if the loading dialog is already
        // gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //注册广播
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("auction_action_refresh");
        // Priority only orders delivery of ordered broadcasts; sendRefreshBroadcast sends a normal
        // one.
        intentFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            context.unregisterReceiver(refreshReceiver);
        }
    }


    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Receivers registered without a handler run on the main thread, so this starts the
            // network report from there.
            if (intent.getAction().equals("auction_action_refresh")) {
                refreshPayStatus();
            }
        }
    };

    @Override
    public void dismiss() {
        // Unregisters first so the receiver from onCreate is released on every close path,
        // including cancel and refreshPayStatus success.
        unregisterRefreshReceiver();
        super.dismiss();
    }
}
