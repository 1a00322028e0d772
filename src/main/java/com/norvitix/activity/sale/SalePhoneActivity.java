/*
 * Displays a single call button that opens the phone dialer with the number passed in the phone
 * extra.
 */
package com.norvitix.activity.sale;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

public class SalePhoneActivity extends BaseActivity {
	//招商电话号码
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_phone);
		initUIAcionBar("招商电话");
		phone = getIntent().getStringExtra("phone");
		initViews();
	}

	/**
	 * 初始化UI
	 */
	private void initViews(){
		((Button) findViewById(R.id.bt_call)).setOnClickListener(this);
	}

	/**
	 * 处理点击事件，打开拨号界面
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()){
			case R.id.bt_call:
				// ACTION_DIAL only opens the dialer with the tel: number filled in; the user still
				// has to place the call.
				Uri uri = Uri.parse("tel:" + phone);
				startActivity(new Intent(Intent.ACTION_DIAL, uri));
				break;
			default:break;
		}
	}
}
