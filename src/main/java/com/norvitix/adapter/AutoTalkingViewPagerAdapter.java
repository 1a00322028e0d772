/*
 * Serves a fixed list of TalkCarFragment pages to a ViewPager: the page count is the list size and
 * each position returns the fragment at that index, so list order is page order.
 */
package com.norvitix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvitix.activity.talkcar.TalkCarFragment;

import java.util.List;

public class AutoTalkingViewPagerAdapter extends FragmentPagerAdapter {

	private List<TalkCarFragment> fragments;

	public AutoTalkingViewPagerAdapter(FragmentManager fm,
			List<TalkCarFragment> fragments) {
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
