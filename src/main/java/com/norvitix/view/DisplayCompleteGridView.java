/*
 * A GridView that measures itself tall enough for all its rows, ignoring the height limit from its
 * parent; the width spec is passed through unchanged.
 */
package com.norvitix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DisplayCompleteGridView extends GridView {

	public DisplayCompleteGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DisplayCompleteGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisplayCompleteGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The height spec becomes AT_MOST with the largest size a MeasureSpec can hold, so
		// GridView sums all its row heights.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
