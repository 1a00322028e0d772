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
		setContentView(R.layout.activity_fragment);
		//隐藏标题栏
		getActionBar().hide();
		initFragment();
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		// Builds a new SaleFragment and adds it into R.id.fl every time the activity is created.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		fragment = new SaleFragment();
		if (!fragment.isAdded()) {
			transaction.add(R.id.fl, fragment);
		}else{
			transaction.show(fragment);
		}
		transaction.commit();
	}
}
