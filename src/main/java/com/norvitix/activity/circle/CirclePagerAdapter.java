/*
 * Feeds a list of fragments to a ViewPager, taking both the pages and their count straight from
 * that list.
 */
package com.norvitix.activity.circle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子pagerAdapter
 */
public class CirclePagerAdapter extends FragmentPagerAdapter
{
	List<Fragment> fragments = new ArrayList<Fragment>();

	public CirclePagerAdapter(FragmentManager fm, List<Fragment> fragments)
	{
		super(fm);
		// Keeps the caller's list object, so later changes to that list change the pages and
		// count.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}
	@Override
	public int getCount()
	{
		return fragments.size();
	}
}
