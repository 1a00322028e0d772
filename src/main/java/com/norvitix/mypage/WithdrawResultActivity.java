/*
 * Shows the details of one withdrawal record. It reads the order id from the "oid" extra and
 * requests the transfer-record-info endpoint with the token and that id. The response's "info"
 * object is mapped with fastjson onto WithdrawResultBean. The amount, the bank with the account's
 * last four characters, and the formatted creation time are then filled in. The OK button finishes
 * the screen.
 */
package com.norvitix.mypage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.WithdrawResultBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawResultActivity extends BaseActivity {
	private TextView moneyText;
	private TextView bankText;
	private TextView timeText;
	private Button okButton;

	/**
	 * Order id from the "oid" extra; if the extra is absent, null is placed in the request
	 * parameters.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_result);
		initUIAcionBar("结果详情");
		orderId = getIntent().getStringExtra("oid");
		findViews();
		// Runs after findViews because the success callback writes into the looked-up text views.
		loadResult();
		bindListeners();
	}

	private void bindListeners() {
		okButton.setOnClickListener(this);
	}

	private void findViews() {
		moneyText = (TextView) findViewById(R.id.tv_application_money);
		bankText = (TextView) findViewById(R.id.tv_application_bank_code);
		timeText = (TextView) findViewById(R.id.tv_application_time);
		okButton = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_ok:
			finish();
			break;
		}
	}

	private void loadResult() {
		showProcessDilaog();
		String token = LocalApplication.getInstance().prefs.getString("token",
				"");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("oid", orderId);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.transferRecordInfoUrl,
				params, new ResponseCallback() {

					@Override
					public void onSuccess(Object jsonObject) {
						dissmissDialog();
						try {
							JSONObject json = new JSONObject(jsonObject
									.toString());
							// org.json picks out "info" and fastjson maps it onto the bean. A
							// missing "info" throws JSONException, which is caught and leaves the
							// views unfilled.
							WithdrawResultBean withdrawResultBean = JSON
									.parseObject(
											json.getJSONObject("info")
													.toString(),
											WithdrawResultBean.class);
							showResult(withdrawResultBean);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errMsg) {
						dissmissDialog();
						showToast(errMsg);
					}
				});
	}

	private void showResult(WithdrawResultBean withdrawResultBean) {
		moneyText.setText(withdrawResultBean.transfer_money);
		bankText.setText(withdrawResultBean.transfer_bank + " "
				+ withdrawResultBean.transfer_account.substring(withdrawResultBean.transfer_account.length() - 4));
		timeText.setText(TimeUtils.formatDateTime(withdrawResultBean.create_time));
	}
}
