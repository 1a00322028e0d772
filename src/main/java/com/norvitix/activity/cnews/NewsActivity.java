package com.norvitix.activity.cnews;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;

public class NewsActivity extends BaseFragmentActivity {

	private NewsFragment newsFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		getActionBar().hide();
		showNewsFragment();
	}

	private void showNewsFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// A new fragment is created on every call, so isAdded() is false at this point and the add
		// branch is the one that runs.
		newsFragment = new NewsFragment();
		if (!newsFragment.isAdded()) {
			transaction.add(R.id.news_fl, newsFragment);
		} else {
			transaction.show(newsFragment);
		}
		transaction.commit();
	}
	
}
