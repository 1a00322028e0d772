/*
 * Loading spinner: a faint ring with a 90-degree arc that turns once a second while spinning, plus
 * optional centred text. spin records the time and asks for a draw. Each draw advances the angle
 * by the time elapsed and, while spinning, schedules the next frame, so speed does not depend on
 * frame rate. stopSpinning ends the chain at the next draw.
 */
package com.norvitix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的转圈：灰色圆环上转动的一段蓝色弧，中间可显示文字。
 */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private String text = "";
	private boolean spinning;
	/** 弧起点角度，每秒转一圈 */
	private float angle;
	private long lastDrawTime;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * density);
		rimPaint.setColor(0x33000000);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * density);
		barPaint.setColor(0xFF1E88E5);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		// Null becomes an empty string so drawText always has text.
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void spin() {
		spinning = true;
		// Resetting the clock keeps the time spent stopped from jumping the arc forward on the
		// first frame.
		lastDrawTime = SystemClock.uptimeMillis();
		invalidate();
	}

	public void startSpinning() {
		spin();
	}

	public void stopSpinning() {
		spinning = false;
		invalidate();
	}

	/** wrap_content 时为 48dp 的圆，不占满父布局 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps 48dp unless the spec is exact or sets a smaller limit.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = barPaint.getStrokeWidth();
		// Subtracting one stroke width keeps the stroke, which is centred on the path, inside the
		// view.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		bounds.set(left, top, left + size, top + size);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			long now = SystemClock.uptimeMillis();
			// 0.36 degrees per ms is 360 per second; 50 ms since the last frame adds 18 degrees.
			angle = (angle + (now - lastDrawTime) * 0.36f) % 360;
			lastDrawTime = now;
			// Minus 90 moves the arc start from the 3 o'clock position to 12 o'clock when angle is
			// 0.
			canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
		}
		// Shifting the baseline by half of descent plus ascent centres the text vertically.
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		if (spinning) {
			postInvalidateOnAnimation();
		}
	}
}
