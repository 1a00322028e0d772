/*
 * Shows one special-price car order: loadOrder fetches its detail from the server, by order id or
 * by product id plus the stored user id, fills the text views and reveals the status panels that
 * match status, pay_status and vali_code_status. An unpaid valid order gets an OrderCountdown for
 * what remains of a 30-minute window, and the timer's finish swaps in the cancelled panel. The
 * cancel button posts a cancel request and, on success, resets the views and reloads. The pay
 * button hands the order to PayActivity and closes this screen. The single countdown field is
 * cancelled before it is replaced and in onDestroy.
 */
package com.norvitix.specialcar;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.PayActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.ViolateAddressMapActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.PriceOrderBeen;
import com.norvitix.util.Act;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceDetailActivity extends BaseActivity {

	private ImageView image;
	/**
	 * Every panel here starts GONE in initViews, and loadOrder makes visible only those that match
	 * the loaded order.
	 */
	private LinearLayout addressLayout, countdownLayout, zhifuLayout,
			zhifuSuccessLayout, expiredLayout, successLayout,
			unpaidCancelLayout, expiredRefundLayout, paidRefundLayout;
	private TextView name, price, people, phone, buyType, city, shop4s, address,
			color, orderNum, time, amsTejia, deposit, money, economize,
			cancelOrderButton, countdownText, zhifuDingjin, zhifuPay,
			zhifuSuccessVoucher, expiredDingjin, expiredType, successVoucher,
			unpaidCancelReason, expiredRefundDingjin, paidRefundDingjin;
	/**
	 * Null until the first successful load; the address click checks for this before using it.
	 */
	private PriceOrderBeen order;
	private OrderCountdown countdown;

	// 待支付倒计时：半小时
	private long remainSeconds = 0;
	/**
	 * Scratch values rewritten on each countdown tick to build the minutes and seconds text.
	 */
	private long secondsPart = 0;
	private long unusedHours = 0;
	private long minutesLeft = 0;
	private long unusedMillis = 0;
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, the window for paying the deposit.
	 */
	private final long payTimeoutMillis = 30 * 60 * 1000;
	/**
	 * 7 × 24 × 3600 × 1000 = 604,800,000 ms, within int range, so the int multiplication does not
	 * overflow before widening to long.
	 */
	private final long weekMillis = 7 * 24 * 3600 * 1000;

	private String orderId;
	private String productId;
	private String payId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_detail);
		// Any of these extras may be absent; loadOrder falls back to product id plus user id when
		// there is no order id.
		orderId = getIntent().getStringExtra("oid");
		productId = getIntent().getStringExtra("id");
		payId = getIntent().getStringExtra("pay_id");
		// Views must be found before listeners are bound and before the load callback writes into
		// them.
		initUIAcionBar("订单详情");
		initViews();
		bindListeners();
		loadOrder();

	}

	@Override
	protected void onDestroy() {
		// Stops ticks and onFinish from updating views after the screen is gone.
		if (countdown != null) {
			countdown.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Besides looking up views, it hides the cancel button and every status panel, which is why
	 * cancelOrder calls it again before reloading.
	 */
	private void initViews() {
		image = (ImageView) findViewById(R.id.price_detail_image);
		name = (TextView) findViewById(R.id.price_detail_name);
		price = (TextView) findViewById(R.id.price_detail_price);
		people = (TextView) findViewById(R.id.price_detail_people);
		phone = (TextView) findViewById(R.id.price_detail_phone);
		buyType = (TextView) findViewById(R.id.price_detail_buy);
		city = (TextView) findViewById(R.id.price_detail_city);
		shop4s = (TextView) findViewById(R.id.price_detail_4s);
		address = (TextView) findViewById(R.id.price_detail_address);
		color = (TextView) findViewById(R.id.price_detail_color);
		orderNum = (TextView) findViewById(R.id.price_detail_order_num);
		time = (TextView) findViewById(R.id.price_detail_time);
		amsTejia = (TextView) findViewById(R.id.price_detail_ams_tejia);
		deposit = (TextView) findViewById(R.id.price_detail_deposit);
		money = (TextView) findViewById(R.id.price_detail_money);
		economize = (TextView) findViewById(R.id.price_detail_economize);

		addressLayout = (LinearLayout) findViewById(R.id.price_detail_address_layout);

		cancelOrderButton = (TextView) findViewById(R.id.price_detail_cancel_order);
		cancelOrderButton.setVisibility(View.GONE);

		countdownLayout = (LinearLayout) findViewById(R.id.price_detail_countdown_layout);
		countdownLayout.setVisibility(View.GONE);
		countdownText = (TextView) findViewById(R.id.price_detail_countdown);

		zhifuLayout = (LinearLayout) findViewById(R.id.price_detail_zhifu);
		zhifuLayout.setVisibility(View.GONE);
		zhifuDingjin = (TextView) findViewById(R.id.price_detail_zhifu_dingjin);
		zhifuPay = (TextView) findViewById(R.id.price_detail_zhifu_pay);

		zhifuSuccessLayout = (LinearLayout) findViewById(R.id.price_detail_zhifuchenggong);
		zhifuSuccessLayout.setVisibility(View.GONE);
		zhifuSuccessVoucher = (TextView) findViewById(R.id.price_detail_zhifuchenggong_pingzheng);

		expiredLayout = (LinearLayout) findViewById(R.id.price_detail_guoqi);
		expiredLayout.setVisibility(View.GONE);
		expiredDingjin = (TextView) findViewById(R.id.price_detail_guoqi_dingjing);
		expiredType = (TextView) findViewById(R.id.price_detail_guoqi_type);

		successLayout = (LinearLayout) findViewById(R.id.price_detail_chenggong);
		successLayout.setVisibility(View.GONE);
		successVoucher = (TextView) findViewById(R.id.price_detail_chenggong_pingzheng);

		unpaidCancelLayout = (LinearLayout) findViewById(R.id.price_detail_weizhifuquxiao);
		unpaidCancelLayout.setVisibility(View.GONE);
		unpaidCancelReason = (TextView) findViewById(R.id.price_detail_weizhifuquxiao_zhudongquxiao);

		expiredRefundLayout = (LinearLayout) findViewById(R.id.price_detail_guoqiweituikuan);
		expiredRefundLayout.setVisibility(View.GONE);
		expiredRefundDingjin = (TextView) findViewById(R.id.price_detail_guoqiweituikuan_dingjing);

		paidRefundLayout = (LinearLayout) findViewById(R.id.price_detail_guoqiyituikuan);
		paidRefundLayout.setVisibility(View.GONE);
		paidRefundDingjin = (TextView) findViewById(R.id.price_detail_guoqiyituikuan_dingjing);

	}

	/**
	 * The activity itself is the listener; onClick tells the three views apart by id.
	 */
	private void bindListeners() {
		addressLayout.setOnClickListener(this);
		cancelOrderButton.setOnClickListener(this);
		zhifuPay.setOnClickListener(this);
	}

	private void loadOrder() {
		showProcessDilaog();
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();

		// Without an order id, the order is looked up by product id ("tid") and the uid from
		// preferences, which defaults to "0".
		if (TextUtils.isEmpty(orderId)) {
			params.put("tid", productId);
			params.put("uid",
					LocalApplication.getInstance().prefs.getString("uid", "0"));
		} else {
			params.put("order_id", orderId);
		}

		params.put("pay_id", payId);
		request.requestWithAuthCallback(ApiEndpoints.tejiacheOrderDetailUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object response) {
						dissmissDialog();
						try {
							JSONObject json = new JSONObject(
									response.toString());
							// The order sits under the "order" key; if it is missing,
							// getJSONObject throws and the catch shows the parse-failure toast.
							json = json.getJSONObject("order");
							order = JSON.parseObject(json.toString(),
									PriceOrderBeen.class);
							ImageDisplayUtils
									.displayUnscaled(image,
											order.cpp_detail_image);
							name.setText(order.cpp_detail_name
									+ order.car_detail_name);
							// The guide price is divided as a double to show units of 万, e.g.
							// 158000 becomes 15.8万 instead of being truncated to 15.
							price.setText("官方指导价："
									+ (double) order.zhi_dao_jia / 10000 + "万");
							people.setText(order.u_name);
							phone.setText(order.u_phone);
							// A shop_way other than 0 or 1 leaves the purchase-type text
							// unchanged.
							switch (order.shop_way) {
							case 0:
								buyType.setText("新车全款");
								break;
							case 1:
								buyType.setText("贷款");
								break;
							}
							city.setText(order.s4_city_name);
							shop4s.setText(order.s4_name);
							address.setText(order.s4_sale_address);
							color.setText(order.cheshen_color);
							orderNum.setText(order.id);
							// A create_time of 0 leaves the time view unset.
							if (order.create_time != 0) {
								time.setText(TimeUtils.formatTime(order.create_time
										+ ""));
							}
							amsTejia.setText("¥"
									+ MoneyFormatUtil
											.formatAmount(order.current_price
													+ ""));
							deposit.setText("¥"
									+ MoneyFormatUtil.formatAmount(order.ding_jin
											+ ""));

							// With deposit status 0 the total adds the deposit and the saving
							// subtracts it; e.g. guide 200000, price 180000, deposit 5000 gives
							// 185000 and 15000. With status 1 the remaining amount is 180000 −
							// 5000 = 175000 and the saving is 20000. Other statuses leave both
							// views empty.
							switch (order.ding_jin_status) {
							case 0:
								money.setText("¥"
										+ MoneyFormatUtil
												.formatAmount((order.current_price + order.ding_jin)
														+ ""));
								economize.setText("¥"
										+ MoneyFormatUtil
												.formatAmount((order.zhi_dao_jia
														- order.current_price - order.ding_jin)
														+ ""));
								break;
							case 1:
								long amountLeft = order.current_price
										- order.ding_jin;
								money.setText("¥"
										+ MoneyFormatUtil
												.formatAmount(amountLeft + ""));
								economize.setText("¥"
										+ MoneyFormatUtil
												.formatAmount((order.zhi_dao_jia - order.current_price)
														+ ""));
								break;
							}

							switch (order.status) {
							case 0:// 有效
								switch (order.pay_status) {
								case 0:// 待支付
										// 倒计时半小时
									if (order.server_time
											- order.create_time < payTimeoutMillis) {
										// A reload after cancelling reaches this branch again, so
										// any older timer is stopped first to keep one timer
										// writing the countdown text.
										if (countdown != null) {
											countdown.cancel();
										}
										countdown = new OrderCountdown(
												payTimeoutMillis
														- (order.server_time - order.create_time),
												1000);
										countdown.start();
										countdownLayout
												.setVisibility(View.VISIBLE);
										zhifuLayout.setVisibility(View.VISIBLE);
										// The deposit is shown here without MoneyFormatUtil,
										// unlike the summary fields above.
										zhifuDingjin.setText("¥"
												+ order.ding_jin);
										cancelOrderButton
												.setVisibility(View.VISIBLE);
									} else {
										unpaidCancelLayout
												.setVisibility(View.VISIBLE);
										unpaidCancelReason
												.setText("你未在限定时间内完成支付，订单取消");
									}

									break;
								case 1:// 已支付
									switch (order.vali_code_status) {
									case 0:// 待消费
										// A paid but unused order becomes expired once a week or
										// more has passed since creation; otherwise the voucher
										// code is shown and cancelling is still offered.
										if (order.server_time
												- order.create_time >= weekMillis) {
											expiredLayout
													.setVisibility(View.VISIBLE);
											expiredDingjin.setText("¥"
													+ order.ding_jin);
											switch (order.pay_status) {
											case 1:
											case 3:
											case 6:
												expiredType.setText("会在5个工作日内退款");
												break;
											case 4:
												expiredType.setText("已退款");
												break;
											}
										} else {
											zhifuSuccessLayout
													.setVisibility(View.VISIBLE);
											zhifuSuccessVoucher
													.setText(order.vali_code);
											cancelOrderButton
													.setVisibility(View.VISIBLE);
										}
										break;
									case 1:// 已消费
										successLayout
												.setVisibility(View.VISIBLE);
										successVoucher
												.setText(order.vali_code);
										break;
									}

									break;
								}
								break;
							// For an invalid order, unpaid means the user cancelled; pay_status 1,
							// 3 and 6 show the refund-pending panel; 4 shows the refunded panel.
							case 1:// 无效
								switch (order.pay_status) {
								case 0:// 未支付
									unpaidCancelLayout
											.setVisibility(View.VISIBLE);
									unpaidCancelReason.setText("你已成功取消订单");
									break;
								case 1:// 已支付
								case 3:
								case 6:
									expiredRefundLayout
											.setVisibility(View.VISIBLE);
									expiredRefundDingjin.setText("订金¥"
											+ order.ding_jin);
									break;
								case 4:// 已支付 已退款
									paidRefundLayout.setVisibility(View.VISIBLE);
									paidRefundDingjin.setText("订金¥"
											+ order.ding_jin);
									break;
								}
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							showToast("订单数据解析失败");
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
		Intent intent = null;
		switch (v.getId()) {
		case R.id.price_detail_address_layout:
			if (order != null) {
				intent = new Intent(mContext, ViolateAddressMapActivity.class);
				intent.putExtra("lng", order.s4_map_lng);
				intent.putExtra("lat", order.s4_map_lat);
				intent.putExtra("adr", order.s4_name);
				intent.putExtra("info", order.s4_sale_address);
				startActivity(intent);
			}
			break;
		// cancelOrder only starts an async request, so RESULT_OK is set before the server answers,
		// whatever the outcome.
		case R.id.price_detail_cancel_order:
			cancelOrder();
			setResult(RESULT_OK);
			break;
		case R.id.price_detail_zhifu_pay:
			// Passes the deposit as the amount, type "3" and the special-order act code; the
			// detail screen then finishes, so after paying it is not still on the back stack.
			intent = new Intent(mContext, PayActivity.class);
			intent.putExtra("id", order.tid + "");
			intent.putExtra("money", order.ding_jin + "");
			intent.putExtra("type", "3");
			intent.putExtra("order_id", order.id);
			intent.putExtra("name", order.u_name);
			intent.putExtra("phone", order.u_phone);
			intent.putExtra("act", Act.SPECIALORDER);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	// 取消订单
	private void cancelOrder() {
		// The server identifies the order by its id under the "oid" key.
		showProcessDilaog();
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oid", order.id);
		request.requestWithAuthCallback(ApiEndpoints.tejiacheCancelOrderUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object response) {
						dissmissDialog();
						// Clearing the field after cancelling lets the reload create a fresh timer
						// only if the order is still pending.
						if (countdown != null) {
							countdown.cancel();
							countdown = null;
						}
						// initViews hides every panel again, listeners are bound to the looked-up
						// views, and loadOrder then shows the order's new state.
						initViews();
						bindListeners();
						loadOrder();
						showToast("订单取消成功");
					}

					@Override
					public void onFailure(String error) {
						dissmissDialog();
						showToast(error);
					}
				});
	}

	/**
	 * 待支付倒计时
	 */
	class OrderCountdown extends CountDownTimer {

		/**
		 * millisInFuture is what remains of the payment window; the interval is one second.
		 */
		public OrderCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Only the screen changes here; no cancel request is sent. The text matches what
			// loadOrder shows for an order already past the window.
			unpaidCancelLayout.setVisibility(View.VISIBLE);
			unpaidCancelReason.setText("你未在限定时间内完成支付，订单取消");
			countdownLayout.setVisibility(View.GONE);
			zhifuLayout.setVisibility(View.GONE);
			cancelOrderButton.setVisibility(View.GONE);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Under 60 s only padded seconds are shown, e.g. 7 → "07秒". Otherwise minutes and
			// seconds are padded, e.g. 754 s → "12分34秒", 65 s → "01分05秒", 600 s → "10分00秒".
			remainSeconds = millisUntilFinished / 1000;
			if (remainSeconds < 60) {
				countdownText
						.setText("请在30分钟内完成支付，剩余"
								+ (remainSeconds < 10 ? "0" + remainSeconds
										: remainSeconds) + "秒");
			} else {
				secondsPart = remainSeconds % 60;
				minutesLeft = remainSeconds / 60;
				if (secondsPart == 0) {
					countdownText
							.setText("请在30分钟内完成支付，剩余"
									+ (minutesLeft < 10 ? "0" + minutesLeft
											: minutesLeft) + "分00秒");
				} else {
					countdownText
							.setText("请在30分钟内完成支付，剩余"
									+ (minutesLeft < 10 ? "0" + minutesLeft
											: minutesLeft)
									+ "分"
									+ (secondsPart < 10 ? "0" + secondsPart
											: secondsPart) + "秒");
				}
			}

		}
	}
}
