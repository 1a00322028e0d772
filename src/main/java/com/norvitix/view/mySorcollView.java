/*
 * ScrollView that stops intercepting touches while a price-range seek bar inside it reports that
 * scrolling is not allowed, so drags reach the bar instead of scrolling the page.
 */
package com.norvitix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.norvitix.activity.R;

/**
 * 二手车筛选 -- 价格区间拖动条与上下滚动的冲突处理
 * 
 */
public class mySorcollView extends ScrollView {

	public mySorcollView(Context context) {
		super(context);
	}

	public mySorcollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public mySorcollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	SeekBarPressure seekBar;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The bar is looked up once, inside the first child, after inflation; if the layout lacks
		// it, seekBar stays null and the view scrolls normally.
		seekBar = (SeekBarPressure) ((this.getChildAt(0))
				.findViewById(R.id.filter_find_car_price_seekBar));

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		Log.d("onInterceptTouchEvent", ev.getX() + "" + ev.getY());
		// seekBar.isScrollAllowed()为false时不拦截触摸事件,交给拖动条处理
		if (seekBar != null) {
			if (seekBar.isScrollAllowed()) {
				return super.onInterceptTouchEvent(ev);
			} else {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);

	}

}
