/*
 * Splits a brand list into ViewPager pages of up to 10 brands each, every page a
 * GrouponBrandFragment built from a copy of its slice.
 */
package com.norvitix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvitix.activity.groupon.GrouponBrandFragment;
import com.norvitix.entity.GrouponBrandBeen;

import java.util.ArrayList;
import java.util.List;

/**
 * 开团品牌使用的ViewPager适配器。
 */
public class GrouponViewpagerAdapter extends FragmentPagerAdapter {

	private List<GrouponBrandBeen> brands;

	public GrouponViewpagerAdapter(FragmentManager fm, List<GrouponBrandBeen> brands) {
		super(fm);
		this.brands = brands;
	}

	@Override
	public Fragment getItem(int position) {
        List<GrouponBrandBeen> mList = new ArrayList<GrouponBrandBeen>();
		// E.g. 23 brands give 3 pages, and page 2 takes subList(20, 23); the copy gives the
		// fragment its own list, and the flag tells it whether it is the only page.
		mList.addAll(brands.subList(position*10, brands.size()>=(position*10+10)?(position*10+10):brands.size()));
		return GrouponBrandFragment.newInstance(mList,getCount()==1);
	}

	@Override
	public int getCount() {
        // 分屏显示，一屏显示10个品牌元素
		return brands.size()%10 != 0?brands.size()/10+1:brands.size()/10;
	}

}
