/*
 * Builds the order confirmation screen for one car. It reads the car, shop, colour, price and
 * deposit details from the launching intent, fills the views, and prefills name and phone from
 * shared preferences. The pay button responds only while the agreement box is ticked. A click
 * checks the name and then the phone before submitOrder posts the order. On a "1" result it stores
 * the name and phone, then hands the order id and deposit to OrderPayActivity and closes itself.
 */
package com.norvitix.carstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.Act;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 * 
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {

	private TextView shopCityView;
	private TextView shopNameView;
	private TextView colorDesView;
	private TextView colorSquareView;
	private TextView priceView;
	private TextView agreeTextView;
	private EditText nameEdit;
	private EditText phoneEdit;
	private RelativeLayout agreeLayout;
	private ImageView carImageView;
	private TextView guidePriceView;
	private TextView carNameView;
	private Button uploadButton;
	private TextView depositView;
	private CheckBox agreeCheckBox;
	private LinearLayout selfSupportLayout;
	private TextView totalMoneyView;
	private TextView depositMoneyView;
	private TextView residueMoneyView;
	private TextView selfSupportTipView;
	private RelativeLayout subActivityLayout;

	// intent
	private int carId;
	private int shopId;
	private String imageUrl;
	private String carName;
	private int price;
	private int guidePrice;
	/**
	 * Kept as the raw string from the intent, shown on the button and passed on to payment, and
	 * parsed as a number only for the self-support breakdown.
	 */
	private String deposit;
	private String colorName;
	private String colorValue;
	private String shopName;
	private String shopCity;
	// 自营或非自营
	private int selfSupport;
	// edit text
	private String userName;
	/**
	 * Captured from the edit texts on each pay click, then sent with the order and saved to
	 * preferences after success.
	 */
	private String userPhone;
	// map
	private HashMap<String, String> colorMap;
	private HashMap<String, String> shopMap;

	private InputMethodManager inputMethodManager;

	/**
	 * Intent extras must be read before fillViews runs, because fillViews reads these fields
	 * directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode keeps the focused name or phone field visible above the soft keyboard without
		// resizing the layout.
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_submit_order);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initUIAcionBar("提交订单");
		initViews();
		// 获取车辆id
		carId = getIntent().getIntExtra("tid", 0);
		shopId = getIntent().getIntExtra("s4_id", 0);
		imageUrl = getIntent().getStringExtra("img");
		carName = getIntent().getStringExtra("car_detail_name");
		price = getIntent().getIntExtra("price", 0);
		guidePrice = getIntent().getIntExtra("zhidaojia", 0);
		deposit = getIntent().getStringExtra("dingjin");
		selfSupport = getIntent().getIntExtra("ziying", 0);
		colorMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"color");
		shopMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"4S");
		// 遍历颜色map
		if (colorMap.size() != 0) {
			Iterator iterator = colorMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				colorName = key;
				colorValue = colorMap.get(key);
			}
		}
		// 遍历商店地址map
		if (shopMap.size() != 0) {
			Iterator iterator = shopMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				shopCity = key;
				shopName = shopMap.get(key);
			}
		}

		fillViews();
	}

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone_num);
		shopCityView = (TextView) findViewById(R.id.tv_order_4s_city);
		shopNameView = (TextView) findViewById(R.id.tv_order_4s_name);
		carImageView = (ImageView) findViewById(R.id.iv_submit_order);
		colorSquareView = (TextView) findViewById(R.id.tv_color_squre);
		colorDesView = (TextView) findViewById(R.id.tv_order_color_des);
		priceView = (TextView) findViewById(R.id.tv_order_price);
		depositView = (TextView) findViewById(R.id.tv_order_dingjin);
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_select);
		agreeTextView = (TextView) findViewById(R.id.tv_is_agree);
		guidePriceView = (TextView) findViewById(R.id.tv_order_zhidaojia);
		carNameView = (TextView) findViewById(R.id.tv_submit_order_car);
		uploadButton = (Button) findViewById(R.id.btn_order_upload);
		selfSupportTipView = (TextView) findViewById(R.id.tv_order_ismyself);
		selfSupportLayout = (LinearLayout) findViewById(R.id.ll_ziying);
		totalMoneyView = (TextView) findViewById(R.id.tv_total_money);
		depositMoneyView = (TextView) findViewById(R.id.tv_dingjin);
		residueMoneyView = (TextView) findViewById(R.id.tv_residue_money);
		agreeLayout = (RelativeLayout) findViewById(R.id.rl_is_agree);
		subActivityLayout = (RelativeLayout) findViewById(R.id.rl_sub_activity);

	}

	private void fillViews() {

		// An empty stored string counts as absent, so the layout's default text stays.
		String nameString = LocalApplication.getInstance().prefs.getString(
				"u_name", "");
		String phoneString = LocalApplication.getInstance().prefs.getString(
				"u_phone", "");
		if (!TextUtils.isEmpty(nameString)) {
			nameEdit.setText(nameString);
		}
		if (!TextUtils.isEmpty(phoneString)) {
			phoneEdit.setText(phoneString);
		}
		shopCityView.setText(shopCity);
		shopNameView.setText(shopName);
		priceView.setText(MoneyFormatUtil.formatWanAmount(price));
		depositView.setText("订金：" + deposit);
		// colorValue must be bare hex digits without '#', e.g. "FF0000" becomes "#FF0000".
		// With no colour the square is left as is; any other value parseColor rejects throws here.
		if (colorValue != null) {
			colorSquareView
					.setBackgroundColor(Color.parseColor("#" + colorValue));
		}
		colorDesView.setText(colorName);
		guidePriceView.setText(MoneyFormatUtil.formatWanAmount(guidePrice)
				+ "万");
		// 设置横线
		guidePriceView.setPaintFlags(guidePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// With self support, the remainder is price minus the deposit parsed as a double. For
		// example, price 150000 and deposit "5000" give "145000.0", which is passed to
		// formatAmount. A deposit that isn't numeric makes Double.valueOf throw here.
		if (selfSupport == 1) {
			// The eight leading spaces go in only when the self-support tip view is made visible.
			carNameView.setText("        " + carName);
			selfSupportTipView.setVisibility(View.VISIBLE);
			selfSupportLayout.setVisibility(View.VISIBLE);
			totalMoneyView.setText("￥"
					+ MoneyFormatUtil.formatAmount(price + ""));
			depositMoneyView.setText("￥"
					+ MoneyFormatUtil.formatAmount(deposit));
			residueMoneyView.setText("￥"
					+ MoneyFormatUtil.formatAmount((price - Double
							.valueOf(deposit).doubleValue()) + ""));
		} else {
			carNameView.setText(carName);
			selfSupportTipView.setVisibility(View.GONE);
			selfSupportLayout.setVisibility(View.GONE);
		}
		ImageDisplayUtils.displayUnscaled(carImageView, imageUrl);

		// 点击查看协议
		agreeLayout.setOnClickListener(this);

		uploadButton.setText("支付定金" + " ￥" + deposit);
		// The pay button gets this activity as its click listener only the first time the box is
		// ticked. Until then a click on it never reaches onClick. Unticking keeps the listener but
		// turns clickability off.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (agreeCheckBox.isChecked()) {
					uploadButton.setBackgroundColor(getResources().getColor(
							R.color.text_red));
					uploadButton.setClickable(true);
					uploadButton.setOnClickListener(SubmitOrderActivity.this);
				} else {
					uploadButton.setBackgroundColor(getResources().getColor(
							R.color.c6));
					uploadButton.setClickable(false);
				}
			}
		});

	}

	// 提交订单
	private void submitOrder() {
		// Called only after both fields are non-empty. The dialog is dismissed on both the success
		// and failure paths.
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tid", carId);
		// A user without a stored uid is sent as "0".
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid",
				"0"));
		params.put("u_name", userName);
		params.put("u_phone", userPhone);
		params.put("s4_id", shopId);
		params.put("color", colorName);
		params.put("colorValue", colorValue);

		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.tejiache4AddOrderUrl,
				params, new ResponseCallback() {

					@Override
					public void onSuccess(Object object) {
						Log.e("haha", "object == " + object);
						dissmissDialog();
						try {
							String result = new JSONObject(object.toString())
									.optString("result");
							String order_id = new JSONObject(object.toString())
									.optString("order_id");
							// Any result other than "1" only dismisses the dialog, with no message
							// and the screen left open. A missing order_id comes back from
							// optString as an empty string.
							if ("1".equals(result)) {
								// 保存姓名和手机号码
								LocalApplication.getInstance().editor.putString(
										"u_name", userName);
								LocalApplication.getInstance().editor.putString(
										"u_phone", userPhone);
								// The two values are committed together so that the next order
								// screen prefills both.
								LocalApplication.getInstance().editor
										.commit();
								// 支付定金
								Intent intent = new Intent(mContext,
										OrderPayActivity.class);
								intent.putExtra("ding_jin", deposit);
								// The car id goes to the payment screen as a string under both
								// "crId" and "id".
								intent.putExtra("crId", carId + "");
								intent.putExtra("id", carId + "");
								intent.putExtra("type", "3");
								intent.putExtra("order_id", order_id);
								intent.putExtra("name", userName);
								intent.putExtra("phone", userPhone);
								intent.putExtra("act", Act.SPECIALORDER);
								startActivity(intent);
								// Finishing here means Back from payment skips this form.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String message) {
						dissmissDialog();
						showToast(message);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the ids below are matched.
		super.onClick(v);
		switch (v.getId()) {
		// 协议
		case R.id.rl_is_agree:
			Intent intent = new Intent(mContext, AMiShiTreatyActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_order_upload:
			StatService.onEvent(mContext, "Order_Confirm", "订单-确认订单");
			userName = nameEdit.getText().toString().trim();
			userPhone = phoneEdit.getText().toString().trim();

			// The name is checked first, so when both fields are empty only the name prompt shows.
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPhone)) {
				submitOrder();
			} else if (TextUtils.isEmpty(userName)) {
				showToast("请输入真实姓名");
			} else {
				showToast("请输入手机号码");
			}

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	protected void onResume() {
		// The page name matches the one in onPause so the statistics service can pair start and
		// end.
		StatService.onPageStart(mContext, "特价车提交订单");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(mContext, "特价车提交订单");
		super.onPause();
	}
}
