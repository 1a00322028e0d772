/*
 * Pages between two fragments, MySaleFragment then MyGrouponFragment, with a radio group kept in
 * step with the pager. Checking a radio button moves the pager to its page. Selecting a page
 * checks the radio button at the same child index, so the group's children must be ordered like
 * the fragments list. A top back view finishes the activity.
 */
package com.norvitix.activity.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MyEventActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	private ViewPager pager;
	private RadioGroup radioGroup;
	private List<Fragment> fragments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_event);
		// initFragments must run before initViews, because the pager adapter reads the fragments
		// list as soon as it is set.
		initFragments();
		initViews();
	}
	
	private void initFragments() {
		// The order here fixes each page's index: 0 for sale and 1 for groupon, matching
		// rb_my_event1 and rb_my_event2.
		fragments = new ArrayList<Fragment>();
		fragments.add(new MySaleFragment());
		fragments.add(new MyGrouponFragment());
	}
	
	/**
	 * 初始化ViewPager、RadioGroup
	 */
	private void initViews() {
		pager = (ViewPager) findViewById(R.id.vp_my_event);
		PageAdapter adapter= new PageAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// A limit of 3 exceeds the two pages, so both fragments stay attached while swiping
		// instead of being rebuilt.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.rg_my_event);
		radioGroup.setOnCheckedChangeListener(this);
		// The back view shares the activity's onClick, which matches it by id.
		findViewById(R.id.top_lift).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_lift:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_my_event1:
			pager.setCurrentItem(0);
			break;
		case R.id.rb_my_event2:
			pager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Checking the button at the selected index calls onCheckedChanged, which sets the pager to
	 * that same page. The cast fails if that child is not a RadioButton.
	 */
	@Override
	public void onPageSelected(int index) {
		((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
	}

	private class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count follows the fragments list, and getItem returns the prebuilt instances in
			// list order.
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
	}
	
}
