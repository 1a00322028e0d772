/*
 * Collects a car purchase request and sends it to the submit endpoint. The request holds a chosen
 * car series, a registration city, a phone number and an optional price. onCreate pre-fills the
 * series id and label from the launching Intent, installs the price filter and fetches the current
 * application count for the header. Two pickers return through onActivityResult, code 1 for the
 * car and code 2 for the city, and they fill cppDetailId and cityId, which submit requires before
 * it posts. A successful submit clears the form and both ids, then opens NeedBuyCarResultActivity.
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

import org.json.JSONException;
import org.json.JSONObject;

public class NeedBuyCarActivity extends BaseActivity {
	private TextView applyCountView;
	private LinearLayout carStyleLayout;
	private LinearLayout cityLayout;
	private EditText phoneEdit;
	private EditText priceEdit;
	private Button submitButton;
	private TextView carStyleView;
	private TextView cityView;

	/**
	 * Stays null until a city is picked, so submit asks for one first; it is stored as text
	 * because the picker returns an int.
	 */
	private String cityId;
	private String cppId;
	/**
	 * Pre-filled from the cppId extra in onCreate and overwritten by the picker's cpp_DID result;
	 * submit sends it as cppDetailId.
	 */
	private 	String cppDetailId;

	private String cppName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_buy_car);
		initUIAcionBar("我要买车");
		cppDetailId = getIntent().getStringExtra("cppId");
		cppName = getIntent().getStringExtra("cppName");
		initViews();
		// Shows the name passed in by the caller before any pick, so a series chosen elsewhere
		// needs no trip through the picker.
		carStyleView.setText(cppName);
		priceEdit.setFilters(new InputFilter[] { new PriceInputFilter() });
		loadApplyCount();
		setListeners();
	}


	private void initViews() {
		applyCountView = (TextView) findViewById(R.id.tv_need_car_count);
		carStyleLayout = (LinearLayout) findViewById(R.id.ll_select_car_style);
		cityLayout = (LinearLayout) findViewById(R.id.ll_formalities_city);
		phoneEdit = (EditText) findViewById(R.id.et_need_car_phone);
		priceEdit = (EditText) findViewById(R.id.et_need_car_price);
		submitButton = (Button) findViewById(R.id.btn_need_car_submit);
		carStyleView = (TextView) findViewById(R.id.tv_need_car_style);
		cityView = (TextView) findViewById(R.id.tv_need_car_city);
	}

	private void setListeners() {
		carStyleLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_select_car_style:
			startActivityForResult(new Intent(mContext, SelectCarAction.class), 1);

			break;
		case R.id.ll_formalities_city: {
			Intent intent = new Intent(mContext, MySetting_selectCityActivity.class);
			// The city picker receives a fixed string type extra, and its choice comes back under
			// request code 2.
			intent.putExtra("type", "MyProfileActivity_city");
			startActivityForResult(intent, 2);
		}
			break;
		case R.id.btn_need_car_submit:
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
			if (resultCode == RESULT_OK) {

				cppId = data.getStringExtra("cppId");
				String cppName = data.getStringExtra("cppName");
				cppDetailId = data.getStringExtra("cpp_DID");
				String carName = data.getStringExtra("cpp_DName");
				String imageUrl = data.getStringExtra("img");
				String price = data.getStringExtra("price");
				// The label joins series name and model name with a space; only cppDetailId from
				// this result is sent with the request.
				carStyleView.setText(cppName + " " + carName);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// getIntExtra falls back to a fixed code when cityCode is absent, and appending ""
				// turns the int into the String that submit checks and sends.
				cityId = data.getIntExtra("cityCode",2501) + "";
				String place = data.getStringExtra("selectCity");
				cityView.setText(place);

			}
			break;

		default:
			break;
		}
	}

	private void loadApplyCount() {
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<>();
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.seekCountUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				dissmissDialog();
				try {
					JSONObject jo = new JSONObject(object.toString());
					// apply_count is read as a string and shown as is; a missing key throws
					// JSONException and leaves the label unchanged.
					String count = jo.getJSONObject("info").getString("apply_count").toString();
					applyCountView.setText(count + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				dissmissDialog();
				showToast(error);
			}
		});
	}

	private void submit() {
		String phone = phoneEdit.getText().toString().trim();
		String price = priceEdit.getText().toString().trim();
		// Price is not validated, so an empty price is posted as an empty string, and it is sent
		// as typed with no unit conversion.
		if (TextUtils.isEmpty(cppDetailId)) {
			showToast("请选择车系");
		} else if (TextUtils.isEmpty(cityId)) {
			showToast("请选择上牌城市");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else {
			showProcessDilaog();
			HashMap<String, Object> params = new HashMap<>();
			params.put("cityId", cityId);
			params.put("phoneNum", phone);
			params.put("cppDetailId", cppDetailId);
			params.put("price", price);
			// device is sent as the constant 1 with every submission.
			params.put("device", 1);
			NetworkRequest request = new NetworkRequest();
			request.requestWithAuthCallback(ApiEndpoints.qgSubmitUrl, params, new ResponseCallback() {
				@Override
				public void onSuccess(Object object) {
					dissmissDialog();
					// Resetting cityId and cppDetailId to "" makes the next submit stop at the
					// first check until both are picked again, even if the series came pre-filled.
					applyCountView.setText("");
					phoneEdit.setText("");
					priceEdit.setText("");
					carStyleView.setText("");
					cityView.setText("");
					cityId = "";
					cppDetailId = "";
					startActivity(new Intent(mContext, NeedBuyCarResultActivity.class));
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
