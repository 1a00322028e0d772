/*
 * Lets the user request a withdrawal. It shows the balance passed in the "tixian_gold" extra and
 * collects amount, holder name, card number and opening bank. It checks these fields locally, then
 * posts them to the transfer-record endpoint. When the opening-bank field gains focus and the card
 * number is longer than 8 characters, it asks the card-lookup endpoint for the bank name and fills
 * that field. A successful submit opens WithdrawResultActivity with the returned "oid" and
 * finishes this screen.
 */
package com.norvitix.mypage;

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
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity {
	private TextView balanceText;
	private EditText withdrawCountInput;
	private EditText bankNameInput;
	private EditText bankCodeInput;
	private EditText openBankInput;
	private LinearLayout openBankLayout;
	private Button withdrawButton;

	/**
	 * Balance text from the launching intent; shown as "0" when it is null or empty.
	 */
	private String withdrawGold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		initUIAcionBar("提现");
		withdrawGold = getIntent().getStringExtra("tixian_gold");
		// Views must be looked up before the balance is shown and listeners are bound, because
		// both steps read the fields set here.
		findViews();
		balanceText
				.setText(TextUtils.isEmpty(withdrawGold) ? "0" : withdrawGold);
		bindListeners();
	}

	private void bindListeners() {
		// onClick below acts only on the withdraw button id, so a tap on this layout only reaches
		// BaseActivity's onClick.
		openBankLayout.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);
		openBankInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String cardId = bankCodeInput.getText().toString().trim();
					// Example: "123456789" (9 characters) triggers the lookup and "12345678" does
					// not; the lookup repeats on every focus gain.
					if (cardId.length() > 8) {
						lookupBankName();
					}
				}
			}
		});
	}

	private void findViews() {
		balanceText = (TextView) findViewById(R.id.tv_current_balance);
		withdrawCountInput = (EditText) findViewById(R.id.et_withdraw_count);
		bankNameInput = (EditText) findViewById(R.id.et_bank_name);
		bankCodeInput = (EditText) findViewById(R.id.et_bank_code);
		openBankInput = (EditText) findViewById(R.id.tv_open_bank);
		openBankLayout = (LinearLayout) findViewById(R.id.ll_open_bank);
		withdrawButton = (Button) findViewById(R.id.btn_withdraw);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_withdraw:
			submitWithdraw();
			break;
		}
	}

	/**
	 * Sends the token and the trimmed card number. On success, the response's "info" string
	 * becomes the opening-bank text. On a JSON error or a failure, the field keeps what it had,
	 * and only the progress dialog is dismissed.
	 */
	private void lookupBankName() {
		showProcessDilaog();
		String token = LocalApplication.getInstance().prefs.getString("token",
				"");
		String cardId = bankCodeInput.getText().toString().trim();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("transfer_account", cardId);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.idCardUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object jsonObject) {
						dissmissDialog();
						try {
							JSONObject json = new JSONObject(jsonObject
									.toString());
							String bankName = json.getString("info").toString();
							openBankInput.setText(bankName);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errMsg) {
						dissmissDialog();
					}
				});
	}

	/**
	 * True for any text Double.valueOf accepts, for example "150.5" or "1e3"; false when it throws
	 * NumberFormatException.
	 */
	private static boolean isAmount(String text) {
		try {
			Double.valueOf(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Checks run in order and only the first failing one shows a toast. For example, "99.9" passes
	 * isAmount but stops at the under-100 check. The amount is sent as the trimmed text, not as
	 * the parsed number.
	 */
	private void submitWithdraw() {
		String token = LocalApplication.getInstance().prefs.getString("token",
				"");
		String money = withdrawCountInput.getText().toString().trim();
		String transferName = bankNameInput.getText().toString().trim();
		String transferAccount = bankCodeInput.getText().toString().trim();
		String transferOpenBank = openBankInput.getText().toString().trim();
		if (TextUtils.isEmpty(money) || !isAmount(money)) {
			showToast("请输入提现金额");
		} else if (Double.valueOf(money) < 100) {
			showToast("小于100元");
		} else if (TextUtils.isEmpty(transferName)) {
			showToast("姓名不能为空");
		} else if (TextUtils.isEmpty(transferAccount)) {
			showToast("请输入银行卡号");
		} else if (TextUtils.isEmpty(transferOpenBank)) {
			showToast("请输入开户行");
		} else {
			showProcessDilaog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("money", money);
			params.put("transfer_name", transferName);
			params.put("transfer_bank", transferOpenBank);
			params.put("transfer_account", transferAccount);
			NetworkRequest request = new NetworkRequest();
			request.requestWithAuthCallback(ApiEndpoints.addTransferRecordUrl,
					params, new ResponseCallback() {

						@Override
						public void onSuccess(Object jsonObject) {
							dissmissDialog();
							try {
								JSONObject json = new JSONObject(jsonObject
										.toString());
								// The toast is shown before "oid" is read, so a response without
								// "oid" still shows its info but throws JSONException, and the
								// screen stays open.
								showToast(json.getString("info").toString());
								Intent it = new Intent(mContext,
										WithdrawResultActivity.class);
								it.putExtra("oid", new JSONObject(jsonObject
										.toString()).getString("oid")
										.toString());
								startActivity(it);
								// Finishing here takes this form off the back stack, so Back from
								// the result screen does not return to it.
								finish();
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
	}
}
