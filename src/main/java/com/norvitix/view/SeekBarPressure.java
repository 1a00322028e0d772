/*
 * Two-thumb range picker over the fixed MARKS scale. Positions are indexes into MARKS, and low
 * stays at or below high both in the setters and during a drag. xOf maps an index to evenly spaced
 * pixels inside the thumb radius, and a move maps the finger back to the nearest index. Down picks
 * a thumb, each move that changes an index reports the new range, and any other action ends the
 * drag and reports release.
 */
package com.norvitix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 价格区间（万元）双滑块：两个滑块停在刻度 0、5、8 … 100、100+ 上，低端不超过高端。
 * 拖动时每换一个刻度回调 onRangeChanged，松手回调 onRangeReleased。拖动期间 isScrollAllowed
 * 为 false，外层滚动视图不拦截触摸。
 */
public class SeekBarPressure extends View {

	public interface OnSeekBarChangeListener {
		void onRangeChanged(SeekBarPressure seekBar, double minValue, double maxValue, int minPosition, int maxPosition,
				double minRate, double maxRate, String currentMinValue, String currentMaxValue);

		void onRangeReleased();
	}

	private static final String[] MARKS = { "0", "5", "8", "10", "15", "20", "25", "30", "40", "50", "70", "100", "100+" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	/**
	 * Starts with the full range, from index 0 to the last mark.
	 */
	private int low = 0, high = MARKS.length - 1;
	/** 正在拖动的滑块：0 低端，1 高端，-1 没有 */
	private int dragging = -1;
	private boolean scrollAllowed = true;
	private OnSeekBarChangeListener listener;

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setMinimumHeight((int) (48 * density));
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Clamps to 0..high, so raising high first leaves room for a larger low; call refresh to
	 * redraw.
	 */
	public void setProgressLowInt(int position) {
		low = Math.max(0, Math.min(position, high));
	}

	/**
	 * Clamps to low..last index; like the low setter, it does not redraw by itself.
	 */
	public void setProgressHighInt(int position) {
		high = Math.max(low, Math.min(position, MARKS.length - 1));
	}

	public void refresh() {
		invalidate();
	}

	public boolean isScrollAllowed() {
		return scrollAllowed;
	}

	private float radius() {
		return 10 * density;
	}

	private float xOf(int position) {
		// The track runs from radius to width minus radius; at density 1 with width 260, the 12
		// gaps span 240 px and index 6 sits at 10 + 6 * 240 / 12 = 130.
		return radius() + position * (getWidth() - 2 * radius()) / (MARKS.length - 1);
	}

	/** 刻度数值，100+ 表示不封顶，记为 -1 */
	private static double valueOf(int position) {
		return MARKS[position].endsWith("+") ? -1 : Double.parseDouble(MARKS[position]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		paint.setStrokeWidth(3 * density);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(xOf(0), y, xOf(MARKS.length - 1), y, paint);
		paint.setColor(0xFFE53935);
		canvas.drawLine(xOf(low), y, xOf(high), y, paint);
		canvas.drawCircle(xOf(low), y, radius(), paint);
		canvas.drawCircle(xOf(high), y, radius(), paint);
		paint.setColor(Color.GRAY);
		paint.setTextSize(10 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < MARKS.length; i++) {
			canvas.drawText(MARKS[i], xOf(i), y + radius() + 12 * density, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Takes the nearer thumb, with ties going to low; when both thumbs share an index, a
			// touch to their right takes high so the range can open rightward.
			dragging = Math.abs(x - xOf(low)) <= Math.abs(x - xOf(high)) && !(low == high && x > xOf(high)) ? 0 : 1;
			scrollAllowed = false;
			// Keeps a parent such as a scroll view from taking the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Inverse of xOf, rounded to the nearest mark: at width 260 and density 1, x 138 gives
			// round(128 * 12 / 240) = round(6.4) = 6.
			int position = Math.round((x - radius()) * (MARKS.length - 1) / (getWidth() - 2 * radius()));
			position = Math.max(0, Math.min(MARKS.length - 1, position));
			int oldLow = low, oldHigh = high;
			if (dragging == 0) {
				// Neither thumb can pass the other; dragging low beyond high stops at high.
				low = Math.min(position, high);
			} else if (dragging == 1) {
				high = Math.max(position, low);
			}
			// Reports only when an index changed, so the listener fires once per mark crossed
			// rather than once per pixel.
			if ((low != oldLow || high != oldHigh) && listener != null) {
				int last = MARKS.length - 1;
				// Rates are fractions of the scale, so index 6 of 12 gives 0.5; the 100+ end
				// reports a value of -1.
				listener.onRangeChanged(this, valueOf(low), valueOf(high), low, high, (double) low / last,
						(double) high / last, MARKS[low], MARKS[high]);
			}
			invalidate();
			return true;
		default:
			// Up, cancel and every other action end the drag.
			dragging = -1;
			scrollAllowed = true;
			if (listener != null) {
				listener.onRangeReleased();
			}
			return true;
		}
	}
}
