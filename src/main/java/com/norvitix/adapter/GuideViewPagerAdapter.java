/*
 * Serves a fixed list of ready-made Views as ViewPager pages. instantiateItem adds the View at
 * that position to the container and returns that same View as the page key, and destroyItem
 * removes it again. Because isViewFromObject compares by identity, each key matches only its own
 * View.
 */
package com.norvitix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组已经填好的 View 作页面的 ViewPager 适配器（引导页、找车筛选页）。
 */
public class GuideViewPagerAdapter extends PagerAdapter {
    private List<View> pageViews;

    public GuideViewPagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }
}
