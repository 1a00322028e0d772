/*
 * Hosts one SaleFragment in the container R.id.fl of a shared fragment layout, with the action bar
 * hidden.
 */
package com.norvitix.activity.sale;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;

public class SaleActivity extends BaseFragmentActivity {
	private SaleFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide R.id.fl, because initFragment looks the fragment up there and
		// adds it there.
		setContentView(R.layout.activity_fragment);
		//隐藏标题栏
		getActionBar().hide();
		initFragment();
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		// Reuses the SaleFragment in R.id.fl if one was restored, otherwise builds and adds a new one.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		fragment = (SaleFragment) getSupportFragmentManager().findFragmentById(R.id.fl);
		if (fragment == null) {
			fragment = new SaleFragment();
		}
		// A fragment restored into R.id.fl is already added, so it is only shown; adding it a
		// second time would throw.
		if (!fragment.isAdded()) {
			transaction.add(R.id.fl, fragment);
		}else{
			transaction.show(fragment);
		}
		transaction.commit();
	}
}
