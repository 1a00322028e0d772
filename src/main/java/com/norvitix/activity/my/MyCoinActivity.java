/*
 * Shows the "My car coins" layout with its action bar title; click handling only passes through to
 * the base activity.
 */
package com.norvitix.activity.my;

import android.os.Bundle;
import android.view.View;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;

public class MyCoinActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoin);
		
		initUIAcionBar("我的车币");
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
}
