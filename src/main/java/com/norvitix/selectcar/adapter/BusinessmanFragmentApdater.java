/*
 * Feeds a ViewPager one page per entry of the caller's fragment list, in list order; the list is
 * kept by reference, so the page count follows its current size.
 */
package com.norvitix.selectcar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BusinessmanFragmentApdater extends FragmentPagerAdapter {
	List<Fragment> fragments = new ArrayList<Fragment>();
	public BusinessmanFragmentApdater(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
