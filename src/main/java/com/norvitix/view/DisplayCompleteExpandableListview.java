/*
 * An ExpandableListView that measures itself tall enough for every row, whatever height its parent
 * offers.
 */
package com.norvitix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class DisplayCompleteExpandableListview extends ExpandableListView {

	public DisplayCompleteExpandableListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, so with AT_MOST the list
		// reports its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
