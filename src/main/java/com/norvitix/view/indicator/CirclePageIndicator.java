/*
 * Row of dots under a ViewPager, one per page, centred, with the current page filled and the
 * others outlined. setViewPager reads the current page and registers a listener that updates it
 * and redraws. onDraw reads the page count on every draw.
 */
package com.norvitix.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 下方的一排圆点，当前页的圆点实心。
 */
public class CirclePageIndicator extends View {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
		fillPaint.setColor(0xFFE53935);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(radius / 3);
		strokePaint.setColor(0xFF9E9E9E);
		// A minimum height of four radii fits a dot with room around it.
		setMinimumHeight((int) (radius * 4));
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		currentPage = pager.getCurrentItem();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// No pager or no adapter means no dots.
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		float gap = radius * 3;
		// Dots are three radii apart: with 5 dots and radius 8, the row spans 96 px and starts at
		// width / 2 - 48.
		float x = (getWidth() - gap * (count - 1)) / 2f, y = getHeight() / 2f;
		for (int i = 0; i < count; i++, x += gap) {
			canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : strokePaint);
		}
	}
}
