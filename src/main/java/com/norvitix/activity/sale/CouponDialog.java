/*
 * Shows a coupon-claim dialog that displays the coupon's validity date and message and asks for a
 * phone number. The constructor only stores the coupon data, and onCreate builds the views from
 * it. Pressing OK checks the phone number, then submitCoupon posts the claim while a loading
 * dialog covers the screen. On success the dialog closes and broadcasts a refresh action; on
 * failure it stays open and shows the error.
 */
package com.norvitix.activity.sale;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.loading.LoadingDialog;

import java.util.HashMap;

public class CouponDialog extends Dialog implements View.OnClickListener{

	private TextView timeText,msgText,okText,cancelText;
	private EditText phoneEdit;
	private Context context;
	/**
	 * phone is set only when OK is pressed, and submitCoupon sends it.
	 */
	private String couponId,validDate,message,phone;
    /**
     * Holds the most recent loading dialog so that hideLoading can close it when the request
     * finishes.
     */
    public LoadingDialog loadingDialog;
	public CouponDialog(Context context, String couponId,String validDate,String message) {
		super(context, R.style.Customdialog);
		this.couponId = couponId;
		this.context = context;
		this.validDate = validDate;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_coupon);
		timeText = (TextView) findViewById(R.id.dialog_coupon_time);
		msgText = (TextView) findViewById(R.id.dialog_coupon_msg);
		phoneEdit = (EditText) findViewById(R.id.dialog_coupon_phone);
		cancelText = (TextView) findViewById(R.id.dialog_coupon_cancel);
		okText = (TextView) findViewById(R.id.dialog_coupon_ok);
		cancelText.setOnClickListener(this);
		okText.setOnClickListener(this);
		timeText.setText("有效期至："+ TimeUtils.formatDate(validDate));
		msgText.setText(message);
	}

	public void showDialog() {
		setCanceledOnTouchOutside(true);
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_coupon_cancel:
			dismiss();
			break;
		case R.id.dialog_coupon_ok:
			// The phone is trimmed first, then it must be non-empty and exactly 11 characters
			// long. Digits are not checked, so a 10-character entry is rejected but any 11
			// characters pass.
			phone = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
				return;
			}
			if(phone.length()!=11){
				Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				return;
			}
			submitCoupon();
			break;
		default:
			break;
		}
	}
	
	
	
	private void submitCoupon() {
		showLoading();
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, String> parames = new HashMap<String, String>();
		parames.put("yid", couponId);
		// The user id comes from shared preferences and falls back to "0" when none is stored.
		parames.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		parames.put("u_phone",phone);
		parames.put("pay_id","");
		request.requestWithAuthCallback(ApiEndpoints.yhqBuyUrl, parames,new ResponseCallback() {

			@Override
			public void onSuccess(Object object) {
				hideLoading();
				// Dismissing closes the claim dialog, and the broadcast then lets any receiver of
				// this action reload.
				dismiss();
				Intent intent = new Intent("com.refresh_salewebdetail.com");
				context.sendBroadcast(intent);
				
			}

			@Override
			public void onFailure(String error) {
				// On failure the dialog stays open, so the user can correct the number and press
				// OK again.
				hideLoading();
				showToast(error);
			}
		});

	}


	public void showLoading() {
		// A new LoadingDialog is created on each call, so hideLoading only reaches the latest one.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
	}

	public void hideLoading() {
		if ( loadingDialog != null && loadingDialog.isShowing() ) {
			loadingDialog.dismiss();
		}
	}

	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
