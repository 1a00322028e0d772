/*
 * ViewPager that moves on one page every three seconds with a smooth scroll, wrapping from the
 * last page to the first. A handler message drives each step and queues the next one. setAdapter
 * with a layout starts the loop, detaching removes the pending message, and reattaching with an
 * adapter starts it again.
 */
package com.norvitix.view.bannerviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的 ViewPager：每 3 秒翻到下一页，最后一页后回到第一页。
 */
public class BannerViewPager extends ViewPager {

	private static final int MSG_NEXT = 1;
	private static final long INTERVAL = 3000;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PagerAdapter adapter = getAdapter();
			// With one page or none the move is skipped, but the timer keeps running, so pages
			// added later start rotating.
			if (adapter != null && adapter.getCount() > 1) {
				// With 4 pages, page 3 goes to (3 + 1) % 4 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			sendEmptyMessageDelayed(MSG_NEXT, INTERVAL);
		}
	};

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 每页用 layoutId 布局，由 renderer 填入 adapter 的数据，然后开始轮播 */
	public void setAdapter(BannerAdapter<?> adapter, int layoutId, BannerItemRenderer renderer) {
		// Layout and renderer are set before the pager can ask for pages.
		adapter.setItemLayout(layoutId, renderer);
		setAdapter(adapter);
		startAutoScroll();
	}

	public void startAutoScroll() {
		// Clearing first prevents two loops after repeated starts.
		handler.removeMessages(MSG_NEXT);
		handler.sendEmptyMessageDelayed(MSG_NEXT, INTERVAL);
	}

	public void stopAutoScroll() {
		handler.removeMessages(MSG_NEXT);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getAdapter() != null) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}
}
