/*
 * Shows one sale registration, passed in the intent under "data", together with the user's
 * registration, purchase record and refund state fetched from the server. loadData fills
 * baoMingInfo, buyCarer, refundStatus and refundAmount from a single response, and updateViews
 * then sets labels, button text and section visibility from them. Until that callback runs,
 * baoMingInfo and buyCarer stay null, so the click handlers check them first. Clicks open the
 * purchase verification form with prefilled extras, confirm and send a refund request, or open the
 * invoice image full screen. Any load failure shows a message and closes the screen.
 */
package com.norvitix.activity.sale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BaoMingInfo;
import com.norvitix.entity.BuyCarer;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.entity.Sale;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 报名详细活动
 */
public class SaleInvDetailActivity extends BaseActivity {

	private int refundStatus; // 申请退款状态 0:未申请过 1未退款 2 转购 3退款中 4已退款 5退款失败
	private float refundAmount; // 退款金额
	private Sale sale;;
	private TextView carNameView;
	private TextView nameView;
	private TextView phoneView;
	private TextView payWayView;
	private TextView carerView;
	private TextView carerPhoneView;
	private TextView carConsView;
	private TextView addressView;
	private TextView baoMingGiftView;
	private TextView depositGiftView;
	private TextView moneyView;
	private ImageView invoiceView;

	private Button submitButton;
	private Button statusButton;
	private Button refundButton;
	private BaoMingInfo baoMingInfo;
	private BuyCarer buyCarer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_inv_detail);
		initUIAcionBar("报名详细");
		// sale must be present: loadData and requestRefund both read sale.id, and
		// getSerializableExtra returns null when the extra is missing.
		sale = (Sale) getIntent().getSerializableExtra("data");
		initViews();
		loadData();
	}

	private void initViews() {
		depositGiftView = (TextView) findViewById(R.id.tv_gift2);
		moneyView = (TextView) findViewById(R.id.tv_money);
		carNameView = (TextView) findViewById(R.id.tv_car_name);
		nameView = (TextView) findViewById(R.id.tv_name);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		payWayView = (TextView) findViewById(R.id.tv_pay_way);
		carerView = (TextView) findViewById(R.id.tv_carer);
		carerPhoneView = (TextView) findViewById(R.id.tv_carer_phone);
		carConsView = (TextView) findViewById(R.id.tv_car_cons);
		addressView = (TextView) findViewById(R.id.tv_address);
		baoMingGiftView = (TextView) findViewById(R.id.tv_baoming_gif);
		invoiceView = (ImageView) findViewById(R.id.iv_invoice);
		submitButton = (Button) findViewById(R.id.bt_submit);
		statusButton = (Button) findViewById(R.id.bt_status);
		refundButton = (Button) findViewById(R.id.bt_refund);
		// Only the submit button, refund button and invoice image get listeners here; statusButton
		// just displays the audit state.
		submitButton.setOnClickListener(this);
		invoiceView.setOnClickListener(this);
		refundButton.setOnClickListener(this);
	}

	// 加载报名信息
	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tid",  String.valueOf(sale.id));
		// The uid falls back to "0" when no user id is stored in the preferences.
		params.put("uid",  LocalApplication.getInstance().prefs.getString("uid", "0"));

		String url = ApiEndpoints.apiBaseUrl + "zsmc3/temaihuigetuserinfo.x?";
		final NetworkRequest networkRequest = new NetworkRequest();
		LogUtils.debug("TAG",url+params.toString());
		networkRequest.requestWithAuthCallback(url, params,
				new ResponseCallback() {
					@Override
					public void onSuccess(Object result) {
						LogUtils.debug("TAG",result.toString());
						try {
							JSONObject obj=new JSONObject(result.toString());
							// A result of 0 marks failure and carries the message in "info". Any
							// other value means "info" is an object holding baoMingInfo,
							// maiCheInfo, yxjStatus and yxjNum.
							if (obj.optInt("result")==0){
								showToast(obj.optString("info"));
								finish();
							}else{
								baoMingInfo = NetworkRequest.parseValue(obj.getJSONObject("info").toString(), "baoMingInfo", BaoMingInfo.class);
								buyCarer = NetworkRequest.parseValue(obj.getJSONObject("info").toString(), "maiCheInfo", BuyCarer.class);
								// optInt gives 0 when yxjStatus is absent, so a missing status
								// takes the status-0 branch, which hides the amount row.
								refundStatus = obj.getJSONObject("info").optInt("yxjStatus");
								refundAmount = (float) obj.getJSONObject("info").optDouble("yxjNum");
								// An id of 0 counts the same as no registration record, so the
								// screen closes rather than showing empty fields.
								if (baoMingInfo == null || baoMingInfo.id == 0) {
									showToast("获取数据失败");
									finish();
								} else {
									updateViews();
								}
							}
						} catch (Exception e) {
							// Parse errors are logged, and the screen closes instead of staying
							// open with the views unfilled.
							e.printStackTrace();
							showToast("获取数据失败");
							finish();
						}



					}

					@Override
					public void onFailure(String error) {
						showToast(error);
						finish();
					}
				});
	}

	private void updateViews() {
		carNameView.setText(baoMingInfo.cpp_detail_name);
		nameView.setText(baoMingInfo.u_name);
		phoneView.setText(baoMingInfo.u_phone);
		// A shop_way of 0 shows the full-payment label, and any other value shows the loan label.
		payWayView.setText(baoMingInfo.shop_way == 0 ? "全款" : "贷款");
		// Nothing in this class sets these views back to VISIBLE. If updateViews runs again after
		// the reload in requestRefund's onFailure, views hidden earlier stay hidden.
		if (TextUtils.isEmpty(sale.baoming_gift)) {
			baoMingGiftView.setVisibility(View.GONE);
		}
		baoMingGiftView.setText(sale.baoming_gift);
		if (TextUtils.isEmpty(sale.deposit_gift)) {
			depositGiftView.setVisibility(View.GONE);
		}
		depositGiftView.setText(sale.deposit_gift);
		// The float is joined to the text as is, so an amount of 200 shows as "200.0元".
		moneyView.setText(refundAmount + "元");
		// Only statuses 1 and 5 leave the refund button enabled; 0, 2, 3, 4 and 6 disable it.
		// Status 6 gets the same label that requestRefund sets after a successful request. Any
		// other value leaves the button as laid out.
		if (refundStatus == 1) {
			// 未退款
			refundButton.setText("申请退款");
		} else if (refundStatus == 0) {
			// 未申请过
			refundButton.setEnabled(false);
			depositGiftView.setVisibility(View.GONE);
			findViewById(R.id.lay_money).setVisibility(View.GONE);
		} else if (refundStatus == 4) {
			// 已退款
			refundButton.setText("已退款,5个工作日内到账");
			depositGiftView.setVisibility(View.GONE);
			refundButton.setEnabled(false);
		} else if (refundStatus == 2) {
			refundButton.setText("已转购");
			refundButton.setEnabled(false);
		} else if (refundStatus == 3) {
			// 退款中
			refundButton.setText("退款中");
			refundButton.setEnabled(false);
		} else if (refundStatus == 5) {
			refundButton.setText("退款失败");
		} else if (refundStatus == 6) {
			refundButton.setText("申请退款中");
			refundButton.setEnabled(false);
		}

		// An absent or id-0 purchase record hides the purchase and address sections. Submit then
		// opens the form prefilled with the registration name and phone.
		if (buyCarer == null || buyCarer.id == 0) {
			// 没买发票
			findViewById(R.id.lay_buycar).setVisibility(View.GONE);
			findViewById(R.id.lay_adrress).setVisibility(View.GONE);
			submitButton.setText("购车成功，领取奖品");
		} else {
			// 买了发票
			carerView.setText(buyCarer.name);
			carerPhoneView.setText(buyCarer.phone);
			carConsView.setText(buyCarer.seller);
			ImageLoader.getInstance().displayImage(buyCarer.car_invoice,
					invoiceView);
			addressView.setText(buyCarer.address);
			// Only an approved audit (1) disables submit and hides the bottom bar and refund
			// button. Under review (0) and rejected (2) keep submit enabled so the record can be
			// edited or resubmitted.
			if (buyCarer.audit_status == 0) {
				statusButton.setText("审核中");
				submitButton.setText("已提交验证，正在审核，点击修改");
			} else if (buyCarer.audit_status == 1) {
				statusButton.setText("审核通过");
				submitButton.setEnabled(false);
				findViewById(R.id.lay_bottom).setVisibility(View.GONE);
				refundButton.setVisibility(View.GONE);
			} else if (buyCarer.audit_status == 2) {
				statusButton.setText("审核未通过");
				submitButton.setText("审核不通过，查看原因并重新提交");
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 提交验证的信息
		case R.id.bt_submit:
			// Guards taps made before loadData's callback has set baoMingInfo.
			if (baoMingInfo == null)
				break;
			Intent intent = new Intent(mContext, SaleCheckActivity.class);
			intent.putExtra("crId", sale.id+"");
			if (buyCarer == null || buyCarer.id == 0) {
				// 没买车
				intent.putExtra("name", baoMingInfo.u_name);
				intent.putExtra("phone", baoMingInfo.u_phone);
			} else {
				// Statuses 0 and 2 pass the existing record id so the form edits it; a rejection
				// also passes the audit reason. With status 1 no id is sent, but submit is
				// disabled in that case.
				if (buyCarer.audit_status == 0) {
					// 修改买车信息
					intent.putExtra("id", buyCarer.id);
				} else if (buyCarer.audit_status == 2) {
					// 审核未通过
					intent.putExtra("id", buyCarer.id);
					intent.putExtra("error", true);
					intent.putExtra("errorContent", buyCarer.audit_content);
				}
				intent.putExtra("image", buyCarer.car_invoice);
				intent.putExtra("address", buyCarer.address);
				intent.putExtra("name", buyCarer.name);
				intent.putExtra("phone", buyCarer.phone);
				intent.putExtra("consult", buyCarer.seller);
			}

			startActivity(intent);
			// This screen closes after launching the form, so leaving the form does not come back
			// here.
			finish();
			break;
		case R.id.bt_refund:
			// 申请退款
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("你确定要申请退款吗？");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestRefund();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();

			break;
		case R.id.iv_invoice:
			// The viewer gets a one-item list starting at index 0 with deletion turned off, and
			// opens only when the invoice URL is non-empty.
			if (buyCarer == null)
				break;
			Intent intent1 = new Intent();
			intent1.setClass(mContext, ImageScanAction.class);
			intent1.putExtra("index", 0);
			ArrayList<CarStylePicture> list = new ArrayList<CarStylePicture>();
			CarStylePicture pictureData = new CarStylePicture();
			pictureData.setUrl(buyCarer.car_invoice);
			list.add(pictureData);
			intent1.putExtra("list", list);
			intent1.putExtra("isDelete", false);
			if (!TextUtils.isEmpty(buyCarer.car_invoice))
				startActivity(intent1);
			break;
		}
	}

	// 申请退款
	private void requestRefund() {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("tid",  String.valueOf(sale.id));
		params.put("uid",  LocalApplication.getInstance().prefs.getString("uid", "0"));

		String url = ApiEndpoints.apiBaseUrl + "zsmc3/temaihuituikuan.x?";
		final NetworkRequest networkRequest = new NetworkRequest();
		LogUtils.debug("TAG",url+params.toString());
		networkRequest.requestWithAuthCallback(url, params,
				new ResponseCallback() {
					@Override
					public void onSuccess(Object result) {
						LogUtils.debug("TAG",result.toString());
						try {
							JSONObject obj=new JSONObject(result.toString());
							// On result 0 the server message is shown and the button is left
							// unchanged. Otherwise the button is disabled with the status-6 label,
							// without reloading from the server.
							if (obj.optInt("result")==0){
								showToast(obj.optString("info"));
							}else{
								showToast("退款成功,订金稍后会退到支付账户");
								refundButton.setText("申请退款中");
								refundButton.setEnabled(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String error) {
						showToast(error);
						// After a network failure the whole screen is reloaded, so updateViews
						// runs again on the same views with fresh server state.
						loadData();
					}
				});

	}
}
