/*
 * A GridView that measures its full height, like the other DisplayComplete views, and then draws
 * divider lines over its children. After the normal child drawing, dispatchDraw works out the
 * column count from the first child's width. It gives each cell a right line, a bottom line or
 * both, depending on where the cell sits in the grid. It then draws vertical lines where the empty
 * cells of an incomplete last row would be.
 */
package com.norvitix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.norvitix.activity.R;
import com.norvitix.util.DensityUtil;

/**
 * gridview右侧和底部有分割线
 */
public class DisplayCompleteLineGridView extends GridView {
	private Context context;
	/**
	 * Reused on every draw; its style, color and 0.5dp width are set again in each dispatchDraw.
	 */
	private Paint dividerPaint = new Paint();

	public DisplayCompleteLineGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public DisplayCompleteLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DisplayCompleteLineGridView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the lines land on top of them.
		super.dispatchDraw(canvas);
		View view = getChildAt(0);
		// 没有item时不画分割线
		if (view == null) {
			return;
		}
		// Assumes equal-width cells: a 300px grid with 100px children gives 3 columns.
		int columns = getWidth() / view.getWidth();
		int childCount = getChildCount();
		dividerPaint.setStyle(Paint.Style.STROKE);
		dividerPaint.setColor(getContext().getResources().getColor(
				R.color.line_color));
		dividerPaint.setStrokeWidth(DensityUtil.dip2px(context, 0.5f));
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// The last cell of each row gets only a bottom line, which leaves the grid's right
			// edge bare.
			if ((i + 1) % columns == 0) {
				canvas.drawLine(childView.getLeft(), childView.getBottom(),
						childView.getRight(), childView.getBottom(),
						dividerPaint);
			} else if ((i + 1) > (childCount - (childCount % columns))) {
				canvas.drawLine(childView.getRight(), childView.getTop(),
						childView.getRight(), childView.getBottom(),
						dividerPaint);
			} else {
				canvas.drawLine(childView.getRight(), childView.getTop(),
						childView.getRight(), childView.getBottom(),
						dividerPaint);
				canvas.drawLine(childView.getLeft(), childView.getBottom(),
						childView.getRight(), childView.getBottom(),
						dividerPaint);

			}
		}
		int childAt = getChildCount();
		// 每行都有item 不需要补空白
		if (childAt % columns != 0) {
			// 补空白
			for (int i = 0; i < (columns - childAt % columns); i++) {
				View lastChildView = getChildAt(childAt - 1);
				canvas.drawLine(
						lastChildView.getRight() + lastChildView.getWidth() * i,
						lastChildView.getTop(),
						lastChildView.getRight() + lastChildView.getWidth() * i,
						lastChildView.getBottom(), dividerPaint);
			}
		}
	}
}
