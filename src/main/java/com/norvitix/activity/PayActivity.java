/*
 * Takes a deposit payment for an order described by intent extras. Two checkboxes work as a radio
 * pair to choose Alipay or WeChat, and the pay button creates a server-side order through PayApi.
 * For Alipay, the returned order id and key are used to build and RSA-sign an order string
 * locally. PayTask.pay then runs it on a background thread and its result comes back through
 * payResultHandler. For WeChat, a PayReq built from server fields is handed to the WeChat app. A
 * 9000 Alipay status and the "auction_action_refresh" broadcast both lead to onPayFinished, which
 * chooses the next screen from act.
 */
package com.norvitix.activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norvitix.api.PayApi;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.specialcar.PriceDetailActivity;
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
import java.util.Map;

/**
 * 
 * 支付定金
 */
public class PayActivity extends BaseActivity {

	private LinearLayout promptLayout;
	private TextView earnestMoneyView;

	private CheckBox aliCheck;
	private CheckBox wxCheck;

	private String money;
	private String carId;
	private String orderId;
	private String orderType;// 订单类型
	/**
	 * act is switched on in onPayFinished, so it must be present in the intent; a null enum in a
	 * switch throws NullPointerException.
	 */
	private Act act;
	private String payerName; // 支付人姓名
	private String payerPhone;// 支付人手机号
	/**
	 * Set from the server's oid in both payment flows and forwarded to PriceDetailActivity after
	 * payment.
	 */
	private String payId;// 支付Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		initUIAcionBar("支付定金");
		readIntentExtras();
		registerRefreshReceiver();
	}

	/**
	 * Also binds views and click listeners, so it must run after setContentView.
	 */
	private void readIntentExtras() {
		// 获取加入页面的参数
		carId = getIntent().getStringExtra("id");
		orderId = getIntent().getStringExtra("order_id");
		money = getIntent().getStringExtra("money");
		orderType = getIntent().getStringExtra("type");
		payerName = getIntent().getStringExtra("name");
		payerPhone = getIntent().getStringExtra("phone");
		// If the extra is absent, isPrompt defaults to false and the prompt layout keeps its
		// visibility from the layout file.
		boolean isPrompt = getIntent().getBooleanExtra("prompt", false);
		act = (Act) getIntent().getSerializableExtra("act");
		aliCheck = (CheckBox) findViewById(R.id.order_car_pay_zhi_check);
		wxCheck = (CheckBox) findViewById(R.id.order_car_pay_wei_check);
		earnestMoneyView = (TextView) findViewById(R.id.order_car_earnest_money_pay);
		TextView moneyView = (TextView) findViewById(R.id.tv_money);
		// The amount is shown exactly as passed; for example, "500" displays as "¥500元".
		moneyView.setText("\u00a5" + money + "元");
		findViewById(R.id.lay_ali).setOnClickListener(this);
		findViewById(R.id.lay_weixin).setOnClickListener(this);
		earnestMoneyView.setOnClickListener(this);
		promptLayout = (LinearLayout) findViewById(R.id.lay_prompt);
		if (isPrompt) {
			promptLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 支付宝支付
	 */
	private void payByAlipay() {

		// Every payment request shows this dialog first, and both callbacks dismiss it.
		showProcessDilaog();
		PayApi api = PayApi.getInstance();
		Map<String, String> params = new HashMap<>();
		params.put("aid", carId);
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("u_name", payerName);
		params.put("u_phone", payerPhone);
		params.put("total_fee", money);
		params.put("order_type", orderType);
		api.addAlipayOrder(params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				AlipayaddBeen obj = (AlipayaddBeen) response;
				// The fixed deposit text becomes the subject and the server's oid becomes
				// out_trade_no, because buildOrderInfo's parameter names do not match what they
				// carry.
				final String orderInfo = buildOrderInfo("订金", "示例商城", money, obj.oid);
				payId = obj.oid;
				// 对订单做RSA 签名
				String sign = signOrderInfo(orderInfo, obj.private_key);
				try {
					/**
					 * 仅需对sign 做URL编码
					 */
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// If URL encoding fails, the unencoded signature is still appended.
					e.printStackTrace();
				}

				/**
				 * 完整的符合支付宝参数规范的订单信息
				 */
				final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
				// PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread.
				// The raw result string is posted to payResultHandler with what = 1 so it is
				// handled on the main thread.
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(PayActivity.this);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						payResultHandler.sendMessage(msg);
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

	/**
	 * ORDER broadcasts a refresh of the seckill order state. SPECIALORDER opens
	 * PriceDetailActivity with the car id, order id and payId. Any other act value only closes the
	 * screen, and every path ends with finish().
	 */
	private void onPayFinished() {
		Intent intent = new Intent();
		switch (act) {
		case ORDER:
			// 秒杀更新状态
			sendBroadcast(new Intent("fresh_seckill_order_state"));
			break;
		case SPECIALORDER:
			intent.setClass(PayActivity.this, PriceDetailActivity.class);
			intent.putExtra("id", carId);
			intent.putExtra("oid", orderId);
			intent.putExtra("pay_id", payId);
			startActivity(intent);
			break;
		}
		finish();
	}

	/**
	 * ****************************************
	 * 
	 * 
	 * 支付宝支付
	 **************************************** 
	 **/

	private Handler payResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					onPayFinished();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(mContext, "取消支付", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * create the order info. 创建订单信息
	 */
	public String buildOrderInfo(String orderId, String body, String price, String payId) {

		// Builds key="value" pairs joined by "&". For example, a payId of "123" adds
		// &out_trade_no="123", and notify_url is ApiEndpoints.apiBaseUrl followed by
		// "alipaynotify.x".
		String orderInfo = "partner=" + "\"YOUR_ALIPAY_PARTNER_ID\"";

		orderInfo += "&seller_id=" + "\"seller@shop.example\"";

		orderInfo += "&out_trade_no=\"" + payId + "\"";

		orderInfo += "&subject=\"" + orderId + "\"";

		orderInfo += "&body=\"" + body + "\"";

		orderInfo += "&total_fee=\"" + price + "\"";

		orderInfo += "&notify_url=" + "\"" + ApiEndpoints.apiBaseUrl + "alipaynotify.x\"";

		orderInfo += "&service=\"mobile.securitypay.pay\"";

		orderInfo += "&payment_type=\"1\"";

		orderInfo += "&_input_charset=\"utf-8\"";

		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;
	}

	public String getSignType() {
		// This pair is appended after the sign in payByAlipay, so it is not part of the signed
		// content.
		return "sign_type=\"RSA\"";
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String signOrderInfo(String content, String rsaPrivate) {
		// The private key comes from the server's order reply, not from the app.
		return SignUtils.sign(content, rsaPrivate);
	}

	// 微信

	private void payByWechat() {
		showProcessDilaog();
		PayApi api = PayApi.getInstance();
		Map<String, String> params = new HashMap<>();
		params.put("aid", carId);
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("u_name", payerName);
		params.put("u_phone", payerPhone);
		params.put("goodsName", "保证金");
		params.put("total_fee", money);
		params.put("order_type", orderType);
		api.addWechatOrder(params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				WechatPayBeen obj = (WechatPayBeen) response;
				PayReq req = new PayReq();
				// Checks that WeChat is installed and supports the payment API before filling the
				// request; if either check fails, only a toast is shown.
				IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
				api.registerApp("YOUR_WECHAT_APP_ID");
				if (!api.isWXAppInstalled()) {
					showToast("没有安装微信");
				} else if (!api.isWXAppSupportAPI()) {
					showToast("当前版本不支持支付功能");
				} else {
					// The oid is kept both in payId and in the application-wide hostUrl field.
					LocalApplication.getInstance().hostUrl = obj.oid;
					payId = obj.oid;
					req.appId = "YOUR_WECHAT_APP_ID";
					req.partnerId = obj.partnerid;
					req.prepayId = obj.prepayid;
					req.packageValue = obj.package_c;
					req.nonceStr = obj.noncestr;
					req.timeStamp = obj.timestamp;
					req.sign = obj.sign;
					// sendReq only hands the request to WeChat; no payment result is read in this
					// method.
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
			// Tapping either row checks its box and clears the other, keeping at most one method
			// selected through the rows.
			aliCheck.setChecked(true);
			wxCheck.setChecked(false);
			break;
		case R.id.lay_weixin:
			aliCheck.setChecked(false);
			wxCheck.setChecked(true);
			break;
		case R.id.order_car_earnest_money_pay:
			// If both boxes end up checked, Alipay takes precedence.
			if (aliCheck.isChecked() || wxCheck.isChecked()) {
				if (aliCheck.isChecked()) {
					payByAlipay();
				} else {
					payByWechat();
				}
			} else {
				showToast("请选择一种付款方式");
			}
			break;
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits this action, so the equals check matches every broadcast the
			// receiver gets.
			if (intent.getAction().equals("auction_action_refresh")) {
				onPayFinished();
			}
		}
	};

	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("auction_action_refresh");
		filter.setPriority(Integer.MAX_VALUE);
		// From API level 33, registration needs an export flag; RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}
	}

	private void unregisterRefreshReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on the registration done in onCreate.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRefreshReceiver();
	}
}
