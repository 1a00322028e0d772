/*
 * Shows the "My coupons" layout with its action bar title and does nothing else.
 */
package com.norvitix.activity.my;

import android.os.Bundle;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

public class MyConponsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_conpons);
		
		initUIAcionBar("我的优惠券");
		
		
	}
}
