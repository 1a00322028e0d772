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
		// A fragment restored into the container is reused; otherwise a new one is created, so
		// isAdded() is false and the add branch is the one that runs.
		newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentById(R.id.news_fl);
		if (newsFragment == null) {
			newsFragment = new NewsFragment();
		}
		if (!newsFragment.isAdded()) {
			transaction.add(R.id.news_fl, newsFragment);
		} else {
			transaction.show(newsFragment);
		}
		transaction.commit();
	}
	
}
