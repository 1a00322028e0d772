/*
 * Form for publishing a car listing. The user picks a model in SelectCarAction, then fills in
 * colour, price, sale area, location, count and remarks. The pick returns through onActivityResult
 * under request code 1 and stores carDetailId, which submit checks first. submit validates the
 * fields in a fixed order, converts the price and posts everything to the publish endpoint. After
 * a successful reply the form and carDetailId are cleared, so the next listing must pick its model
 * again.
 */
package com.norvitix.selectcar;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.PriceInputFilter;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

public class LaunchVehicleActivity extends BaseActivity {
	private LinearLayout styleLayout;
	private TextView carStyleView;
	private EditText colorEdit;
	private EditText priceEdit;
	private EditText sellAddressEdit;
	private EditText carAddressEdit;
	private EditText countEdit;
	private EditText remarksEdit;
	private Button submitButton;

	/**
	 * Set only from the model picker's result; while it is null or empty, submission is blocked
	 * with a toast.
	 */
	private String carDetailId;
	private String cppDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_vehicle);
		initUIAcionBar("发布车源");
		initViews();
		// The filter limits what can be typed into the price field, whose text submit later parses
		// with Double.valueOf.
		priceEdit.setFilters(new InputFilter[] { new PriceInputFilter() });
		setListeners();
	}

	private void initViews() {
		styleLayout = (LinearLayout) findViewById(R.id.ll_launch_vehicle_car_style);
		carStyleView = (TextView) findViewById(R.id.tv_launch_vehicle_car_style);
		colorEdit = (EditText) findViewById(R.id.et_launch_vehicle_car_color);
		priceEdit = (EditText) findViewById(R.id.et_launch_vehicle_car_price);
		sellAddressEdit = (EditText) findViewById(R.id.et_launch_vehicle_sell_address);
		carAddressEdit = (EditText) findViewById(R.id.et_launch_vehicle_car_address);
		countEdit = (EditText) findViewById(R.id.et_launch_vehicle_car_count);
		remarksEdit = (EditText) findViewById(R.id.et_launch_vehicle_remarks);
		submitButton = (Button) findViewById(R.id.btn_launch_vehicle);
	}

	private void setListeners() {
		styleLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_launch_vehicle_car_style:
			Intent intent = new Intent(mContext, SelectCarAction.class);
			// The picker is launched with a type extra of 5 and request code 1, which
			// onActivityResult matches to read the chosen model.
			intent.putExtra("type", 5);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_launch_vehicle:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A cancelled pick leaves the previous selection and label untouched, because data is
			// read only when the result is OK.
			if (resultCode == RESULT_OK) {
				cppDid = data.getStringExtra("cpp_DID");
				carDetailId = data.getStringExtra("carDetailId");
				String carName = data.getStringExtra("carName");
				carStyleView.setText(carName);
			}
			break;

		default:
			break;
		}
	}

	private void submit() {
		String count = countEdit.getText().toString().trim();
		String color = colorEdit.getText().toString().trim();
		String price = priceEdit.getText().toString().trim();
		String sellScope = sellAddressEdit.getText().toString().trim();
		String carAddress = carAddressEdit.getText().toString().trim();
		String remarks = remarksEdit.getText().toString().trim();
		// The checks run in this order and only the first failing one is reported; remarks is
		// never checked, so it may be sent empty.
		if (TextUtils.isEmpty(carDetailId)) {
			showToast("请选择车款");
		} else if (TextUtils.isEmpty(color)) {
			showToast("请输入颜色");
		} else if (TextUtils.isEmpty(price)) {
			showToast("请输入报价");
		} else if (TextUtils.isEmpty(sellScope)) {
			showToast("请输入可售区域");
		} else if (TextUtils.isEmpty(carAddress)) {
			showToast("请输入车源地");
		} else if (TextUtils.isEmpty(count)) {
			showToast("请输入数量");
		} else {
			// 报价以万为单位输入，提交时换算
			int fixedPrice = (int) Math.round(Double.valueOf(price) * 10000);
			showProcessDilaog();
			HashMap<String, Object> params = new HashMap<>();
			NetworkRequest request = new NetworkRequest();
			params.put("carDetailId", carDetailId);
			params.put("colorString", color);
			// realPrice carries the converted whole number: typing 12.5 gives 125000, and
			// Math.round keeps a floating-point product such as 124999.99… from truncating to
			// 124999.
			params.put("realPrice", fixedPrice);
			params.put("enableSaleScope", sellScope);
			params.put("carsBelonging", carAddress);
			// inventory is sent as the raw trimmed string, not parsed as a number.
			params.put("inventory", count);
			params.put("remark", remarks);

			request.requestWithAuthCallback(ApiEndpoints.merchantPublishCarSourceUrl, params, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					dissmissDialog();
					// The fields are cleared only on success; on failure the typed input stays so
					// the user can resend it.
					carStyleView.setText("");
					colorEdit.setText("");
					priceEdit.setText("");
					sellAddressEdit.setText("");
					carAddressEdit.setText("");
					countEdit.setText("");
					remarksEdit.setText("");
					carDetailId = "";
					showToast("提交成功");
				}

				@Override
				public void onFailure(String error) {
					dissmissDialog();
					showToast(error);
				}
			});

		}

	}
}
