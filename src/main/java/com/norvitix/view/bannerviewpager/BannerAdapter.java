/*
 * Pager adapter for BannerViewPager: each page inflates the same layout, and a BannerItemRenderer
 * fills it with that page's item. Instances come from BannerBuilder, which copies items into its
 * own list. The layout and renderer arrive later through setItemLayout, which BannerViewPager
 * calls before it attaches the adapter.
 */
package com.norvitix.view.bannerviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * BannerViewPager 的适配器：每页用同一个布局，由 BannerItemRenderer 填数据。
 */
public class BannerAdapter<T> extends PagerAdapter {

	private final List<T> items;
	private int layoutId;
	private BannerItemRenderer renderer;

	private BannerAdapter(List<T> items) {
		this.items = items;
	}

	void setItemLayout(int layoutId, BannerItemRenderer renderer) {
		this.layoutId = layoutId;
		this.renderer = renderer;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is returned as its own view, so matching by identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
		renderer.render(view, position, items.get(position));
		// The pager expects instantiateItem to add the page to the container itself.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public static class BannerBuilder<T> {
		private final List<T> items = new ArrayList<T>();

		public BannerBuilder<T> setItems(List<T> items) {
			// Appends to the list, so repeated calls add up.
			this.items.addAll(items);
			return this;
		}

		public BannerAdapter<T> build() {
			return new BannerAdapter<T>(items);
		}
	}
}
