/*
 * Shows the buyer details for one order, either as an editable form to submit or as a read-only
 * view, chosen by the gouche_type extra. onCreate reads every value from the launching intent.
 * initState then sets focusability, prefill and the upload button's visibility, and bindListeners
 * routes the date row and the upload button to onClick. In upload mode the date comes back from a
 * picker screen through onActivityResult, and submitUserInfo validates the form, posts it and
 * finishes with RESULT_OK on success.
 */
package com.norvitix.carstore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.profile.MyProfile_NameActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

/**
 *@描述：上传用户信息
 */
public class UploadUserInfoActivity extends BaseActivity {

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText payWayEdit;
	private EditText carModelEdit;
	private TextView buyDateText;
	private LinearLayout buyDateLayout;

	private Button uploadButton;

	private String orderId;
	private String buyerName;
	private String buyerPhone;
	private String payWay;
	private String buyTime;
	private String carModel;
	private int buyType;//0：上传 其他：查看

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_user_info);

		orderId = getIntent().getStringExtra("order_id");
		carModel = getIntent().getStringExtra("car_model");
		// A missing extra defaults to 0, which opens the editable upload mode.
		buyType = getIntent().getIntExtra("gouche_type", 0);
		buyerName = getIntent().getStringExtra("gouche_name");
		buyerPhone = getIntent().getStringExtra("gouche_phone");
		payWay = getIntent().getStringExtra("gouche_zhifu");
		buyTime = getIntent().getStringExtra("gouche_time");

		initUIAcionBar("购车用户信息");

		initViews();

		initState();

		bindListeners();
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.et_user_name);
		phoneEdit = (EditText) findViewById(R.id.et_user_phonenum);
		payWayEdit = (EditText) findViewById(R.id.et_user_pay_way);
		buyDateText = (TextView) findViewById(R.id.et_user_buy_data);
		carModelEdit = (EditText) findViewById(R.id.et_user_car_model);
		buyDateLayout = (LinearLayout) findViewById(R.id.ll_user_buy_data);
		uploadButton = (Button) findViewById(R.id.btn_upload_user_info);
	}

	/**
	 * 初始化状态
	 */
	private void initState() {
		// Upload mode leaves the fields empty for input, while view mode fills them from the
		// extras and hides the upload button. The car model is never editable and is filled in
		// both modes.
		if (buyType == 0) {
			nameEdit.setFocusable(true);
			phoneEdit.setFocusable(true);
			payWayEdit.setFocusable(true);
			carModelEdit.setFocusable(false);

			uploadButton.setVisibility(View.VISIBLE);
		} else {
			nameEdit.setFocusable(false);
			phoneEdit.setFocusable(false);
			payWayEdit.setFocusable(false);
			carModelEdit.setFocusable(false);

			uploadButton.setVisibility(View.GONE);

			// bindListeners runs after initState and replaces this empty listener with the
			// activity. In view mode the date row therefore reaches onClick, where the buyType
			// check keeps the picker closed.
			buyDateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			nameEdit.setText(buyerName);
			phoneEdit.setText(buyerPhone);
			buyDateText.setText(TimeUtils.formatTime(buyTime));
			payWayEdit.setText(payWay);
		}
		carModelEdit.setText(carModel);
	}
	
	/**
	 * 添加监听器
	 */
	private void bindListeners() {
		buyDateLayout.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_user_buy_data:
			// Request code 11 ties the picker's reply to onActivityResult, and the "type" extra
			// tells the picker to act as a date chooser.
			if (buyType == 0) {
				Intent intentBirthdy = new Intent(this,
						MyProfile_NameActivity.class);
				intentBirthdy.putExtra("type", "choose_data");
				startActivityForResult(intentBirthdy, 11);
			}
			break;
		case R.id.btn_upload_user_info:
			submitUserInfo();
			break;
		}

	}

	/**
	 * 提交用户信息
	 */
	private void submitUserInfo() {
		String buyerName = nameEdit.getText().toString().trim();
		String buyerPhone = phoneEdit.getText().toString().trim();
		String zhifu = payWayEdit.getText().toString().trim();
		String buyDate = buyDateText.getText().toString().trim();
		String carModel = carModelEdit.getText().toString().trim();

		// The checks run in form order and stop at the first empty field, so only one toast shows
		// per press.
		if (TextUtils.isEmpty(buyerName)) {
			showToast("请输入用户姓名");
			return;
		}
		if (TextUtils.isEmpty(buyerPhone)) {
			showToast("请输入用户手机号");
			return;
		}
		if (TextUtils.isEmpty(zhifu)) {
			showToast("请输入付款方式");
			return;
		}
		if (TextUtils.isEmpty(buyDate)) {
			showToast("请输入购买日期");
			return;
		}
		if (TextUtils.isEmpty(carModel)) {
			showToast("请输入车辆型号");
			return;
		}

		showProcessDilaog();
		// 上传购车用户信息
		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries the order id, name, phone, payment method and the date text exactly
		// as shown on screen.
		params.put("order_id", orderId);// 订单ID
		params.put("name", buyerName);// 用户姓名
		params.put("phone", buyerPhone);// 用户手机号
		params.put("zhifu", zhifu);// 购车时付款方式
		params.put("time", buyDate);// 购车时间
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.addBuyInfoUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object object) {
						dissmissDialog();
						showToast("提交成功");
						Intent dataIntent = new Intent();
						// The caller receives RESULT_OK with an intent that carries no extras.
						setResult(RESULT_OK, dataIntent);
						finish();
					}

					@Override
					public void onFailure(String error) {
						dissmissDialog();
						showToast(error);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the chosen date under the "birthday" key. It is copied into the date
		// text unchanged, and that text is what submitUserInfo sends.
		if (resultCode == RESULT_OK
				&& requestCode == 11) {
			Bundle birthdyBundle = data.getExtras();
			String birthday = birthdyBundle.getString("birthday");
			buyDateText.setText(birthday);
		}
	}
}
