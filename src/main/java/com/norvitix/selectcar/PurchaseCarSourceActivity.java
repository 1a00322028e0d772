/*
 * Lets a user post a wanted-car request by picking a car style and a city in other screens, typing
 * a count, a colour and optional expiry days and remarks, then posting them to the seek endpoint.
 * Picker results come back through onActivityResult under request code 1 for the car and 2 for the
 * city. They are kept in fields that submitPurchase checks and sends. A successful post clears the
 * form and the chosen ids, so the next request needs fresh picks.
 */
package com.norvitix.selectcar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 求购车源
 * 
 */
public class PurchaseCarSourceActivity extends BaseActivity {

	private LinearLayout carStyleLayout;
	private TextView carStyleText;

	private EditText carCountInput;// 数量

	private LinearLayout cityLayout;// 城市
	private TextView cityText;

	private EditText colorInput;// 颜色
	private EditText expiryDateInput;// 过期天数
	private EditText remarksInput;// 备注

	private Button submitButton;

	private String cppDid;
	/**
	 * Filled only from a successful car-style pick. It is the car value that submitPurchase checks
	 * and sends, so a missing value blocks the post.
	 */
	private String carDetailId;

	/**
	 * City id kept as text and built from the picker's integer result. While it is null or empty,
	 * submit stops with the choose-city toast.
	 */
	private String cityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_car_source);
		initUIAcionBar("求购车源");
		findViews();
		bindClickListeners();
	}

	/**
	 * The activity itself is the listener for all three views, and onClick tells them apart by
	 * view id.
	 */
	private void bindClickListeners() {
		cityLayout.setOnClickListener(this);
		carStyleLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Must run after setContentView, because findViewById searches the layout inflated there and
	 * would return null before it.
	 */
	private void findViews() {
		carStyleLayout = (LinearLayout) findViewById(R.id.ll_purchase_car_style);
		carStyleText = (TextView) findViewById(R.id.tv_purchase_car_style);
		carCountInput = (EditText) findViewById(R.id.et_purchase_car_count);
		cityLayout = (LinearLayout) findViewById(R.id.ll_purchase_car_city);
		cityText = (TextView) findViewById(R.id.tv_purchase_car_city);
		colorInput = (EditText) findViewById(R.id.et_purchase_car_color);
		expiryDateInput = (EditText) findViewById(R.id.et_purchase_expiry_date);
		remarksInput = (EditText) findViewById(R.id.et_purchase_remarks);
		submitButton = (Button) findViewById(R.id.btn_purchase_submit);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
			case R.id.ll_purchase_car_style:// 选择车款
				intent = new Intent(mContext, SelectCarAction.class);
				intent.putExtra("type", 5);
				// Request code 1 is the value onActivityResult matches to read the chosen car's
				// ids and name.
				startActivityForResult(intent, 1);
				break;
			
			case R.id.ll_purchase_car_city:// 选择城市
				intent = new Intent(mContext, MySetting_selectCityActivity.class);
				intent.putExtra("type", "MyProfileActivity_city");
				// Request code 2 routes the picker's answer to the city branch of
				// onActivityResult.
				startActivityForResult(intent, 2);
				break;

			case R.id.btn_purchase_submit:// 提交求购
				submitPurchase();
				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// Only RESULT_OK updates the fields, so backing out of the picker keeps any
				// earlier choice.
				if (resultCode == RESULT_OK) {
					cppDid = data.getStringExtra("cpp_DID");
					carDetailId = data.getStringExtra("carDetailId");
					String carStyle = data.getStringExtra("carName");
					carStyleText.setText(carStyle);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					// A result without "cityCode" falls back to the default, and the int is turned
					// into text. For example 2501 becomes "2501".
					cityCode = data.getIntExtra("cityCode", 2501) + "";
					String city = data.getStringExtra("selectCity");
					cityText.setText(city);
				}
				break;
			default:
				break;
		}
	}

	/** 提交求购 */
	private void submitPurchase() {
		// Trimming makes input that is only spaces count as empty in the checks below.
		String carCount = carCountInput.getText().toString().trim();
		String color = colorInput.getText().toString().trim();
		String expiryDate = expiryDateInput.getText().toString().trim();
		String remarks = remarksInput.getText().toString().trim();
		// Checks run in a fixed order and only the first missing value is reported. Expiry days
		// and remarks are not checked and may be sent as empty strings.
		if (TextUtils.isEmpty(carDetailId)) {
			showToast("请选择车款");
		} else if (TextUtils.isEmpty(carCount)) {
			showToast("请输入数量");
		} else if (TextUtils.isEmpty(cityCode)) {
			showToast("请选择城市");
		} else if (TextUtils.isEmpty(color)) {
			showToast("请输入颜色");
		} else {
			// The progress dialog is dismissed in both callbacks, so every reply, success or
			// failure, closes it.
			showProcessDilaog();
			Map<String, Object> params = new HashMap<String, Object>();
			NetworkRequest mNetworkRequest = new NetworkRequest();
			params.put("carDetailId", carDetailId);// 车款id
			params.put("inventory", carCount);// 数量
			params.put("cityId", cityCode);// 城市
			params.put("colorString", color);// 颜色
			params.put("expireDays", expiryDate);// 过期天数
			params.put("remark", remarks);// 备注
			mNetworkRequest.postRequest(ApiEndpoints.merchantPublishSeekUrl,
					params, new ResponseCallback() {

						@Override
						public void onSuccess(Object result) {
							dissmissDialog();
							// Clearing the text and the two ids resets the form, so submitting
							// again without new picks stops at the validation toasts.
							carStyleText.setText("");
							carCountInput.setText("");
							cityText.setText("");
							colorInput.setText("");
							expiryDateInput.setText("");
							remarksInput.setText("");
							carDetailId = "";
							cityCode = "";
							
							showToast("提交成功");
							
						}

						@Override
						public void onFailure(String info) {
							dissmissDialog();
							showToast(info);

						}
					});
		}
	}
}
