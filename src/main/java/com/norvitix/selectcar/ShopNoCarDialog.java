/*
 * Collects a car model, a registration city, a phone number and an optional price, then posts them
 * as a purchase request. The car picker answers under request code 1 and the city picker under
 * code 2. Both results are stored in fields that submitRequest validates. A successful post clears
 * the form, opens NeedBuyCarResultActivity and finishes this screen. A failed post only shows the
 * server's message and leaves the inputs as they were.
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

import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.PriceInputFilter;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 求购提交弹框
 * 
 */
public class ShopNoCarDialog extends BaseActivity {

	private LinearLayout brandLayout;// 选择品牌
	private TextView brandText;// 车型

	private LinearLayout cityLayout;// 城市
	private TextView cityText;

	private Button submitButton;
	private Button cancelButton;

	private EditText priceInput;
	private EditText phoneInput;// 手机号

	/**
	 * Text form of the picker's integer city code. While it is null or empty, submit stops with
	 * the choose-city toast.
	 */
	private String cityId;// 城市id
	/**
	 * cppId, cppDisplayName, carImage and price are kept from the car picker, but only cppDid and
	 * cityId are sent in the request.
	 */
	private String cppId;// 车系id
	private String cppDid;// 车款did
	private String cppDisplayName;// 车款名称
	private String carImage;// 车图
	private String price;// 车价

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_car_dialog);
		cityLayout = (LinearLayout) findViewById(R.id.ll_dialog_select_city);
		cityText = (TextView) findViewById(R.id.tv_dialog_city);
		brandLayout = (LinearLayout) findViewById(R.id.ll_dialog_select_brand);
		brandText = (TextView) findViewById(R.id.tv_dialog_brand);
		phoneInput = (EditText) findViewById(R.id.et_dialog_phone);
		priceInput = (EditText)findViewById(R.id.et_dialog_price);
		submitButton = (Button) findViewById(R.id.btn_dialog_submit);
		cancelButton = (Button) findViewById(R.id.btn_dialog_cancle);
		// Replaces any other filters on the price field with PriceInputFilter, which limits what
		// can be typed there.
		priceInput.setFilters(new InputFilter[]{new PriceInputFilter()});
		bindClickListeners();
	}

	private void bindClickListeners() {
		brandLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
			case R.id.btn_dialog_cancle:
				// Cancel just closes the screen and sends nothing.
				finish();
				break;
			case R.id.ll_dialog_select_brand:
				intent = new Intent(mContext, SelectCarAction.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.ll_dialog_select_city:
				intent = new Intent(mContext,
						MySetting_selectCityActivity.class);
				intent.putExtra("type", "MyProfileActivity_city");
				startActivityForResult(intent, 2);
				break;

			case R.id.btn_dialog_submit:
				submitRequest();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					cppId = data.getStringExtra("cppId");
					String brand = data.getStringExtra("cppName");
					cppDid = data.getStringExtra("cpp_DID");
					cppDisplayName = data.getStringExtra("cpp_DName");
					carImage = data.getStringExtra("img");
					price = data.getStringExtra("price");
					// The label joins the brand and the model name with one space. For example "X"
					// and "Y" show as "X Y".
					brandText.setText(brand + " " + cppDisplayName);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					// A missing "cityCode" extra falls back to the default before it is turned
					// into text. For example 2501 becomes "2501".
					cityId = data.getIntExtra("cityCode", 2501) + "";
					String city = data.getStringExtra("selectCity");
					cityText.setText(city);
				}
				break;
			default:
				break;
		}
	}

	/** 提交请求 */
	private void submitRequest() {
		String phone = phoneInput.getText().toString().trim();
		String priceStr = priceInput.getText().toString().trim();
		// Model, city and phone are required and checked in this order, and only the first gap is
		// reported. The price may be sent empty.
		if (TextUtils.isEmpty(cppDid)) {
			showToast("请选择车系");
		} else if (TextUtils.isEmpty(cityId)) {
			showToast("请选择上牌城市");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else {
			showProcessDilaog();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cityId", cityId);
			params.put("phoneNum", phone);
			params.put("cppDetailId", cppDid);
			params.put("price", priceStr);
			// Because the map holds Objects, "device" is sent as the Integer 1, while the other
			// values are strings.
			params.put("device", 1);
			NetworkRequest mNetworkRequest = new NetworkRequest();
			mNetworkRequest.postRequest(ApiEndpoints.qgSubmitUrl,
					params, new ResponseCallback() {

						@Override
						public void onSuccess(Object result) {
							dissmissDialog();
							cityText.setText("");
							brandText.setText("");
							phoneInput.setText("");
							priceInput.setText("");
							cityId = "";
							cppDid = "";

							// Opens the result screen and finishes this one, so pressing back does
							// not return to the cleared form.
							startActivity(new Intent(mContext,
									NeedBuyCarResultActivity.class));
							finish();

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
