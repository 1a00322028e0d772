/*
 * Overrides only touch interception. Any IllegalArgumentException thrown by ViewPager's own check
 * is caught, and the event is reported as not intercepted; everything else behaves as a normal
 * ViewPager.
 */
package com.norvitix.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager。双指缩放时 ViewPager 拦截触摸可能因手指序号失效而抛出
 * IllegalArgumentException，这里不拦截这次事件。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Not intercepting leaves the event with the child page, so the pinch carries on in
			// the image instead of crashing the pager.
			return false;
		}
	}
}
