// Stand-in for Google's flexbox FlexboxLayoutManager (library not served): a RecyclerView
// LayoutManager that places the items left to right, wrapping into rows: flex direction 0 (row),
// flex wrap 1 (wrap, 0 one row), align items 4 (stretch: the items of a row take the row's height).
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
	private int flexWrap = 1, alignItems = 4;

	public FlexboxLayoutManager(Context context) {
	}

	/** Flex direction; the items are always laid out as a row, left to right (0), the one used. */
	public void setFlexDirection(int flexDirection) {
	}

	/** Flex wrap: 1 wraps into rows, 0 keeps one row. */
	public void setFlexWrap(int flexWrap) {
		this.flexWrap = flexWrap;
		requestLayout();
	}

	/** Align items: 4 stretches the items of a row to its height, others keep their own height. */
	public void setAlignItems(int alignItems) {
		this.alignItems = alignItems;
		requestLayout();
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		return true;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);
		int max = getWidth() - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowH = 0;
		List<View> row = new ArrayList<View>();
		for (int i = 0; i < state.getItemCount(); i++) {
			View v = recycler.getViewForPosition(i);
			addView(v);
			measureChildWithMargins(v, 0, 0);
			int w = getDecoratedMeasuredWidth(v) + margins(v, true);
			if (flexWrap != 0 && x > getPaddingLeft() && x + w > max) {
				placeRow(row, y, rowH);
				x = getPaddingLeft();
				y += rowH;
				rowH = 0;
			}
			row.add(v);
			x += w;
			rowH = Math.max(rowH, getDecoratedMeasuredHeight(v) + margins(v, false));
		}
		placeRow(row, y, rowH);
	}

	private void placeRow(List<View> row, int y, int rowH) {
		int x = getPaddingLeft();
		for (View v : row) {
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
			int h = alignItems == 4 ? rowH - lp.topMargin - lp.bottomMargin : getDecoratedMeasuredHeight(v);
			if (alignItems == 4 && h != getDecoratedMeasuredHeight(v)) {
				v.measure(View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(h - getDecoratedMeasuredHeight(v) + v.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
			}
			int w = getDecoratedMeasuredWidth(v);
			layoutDecoratedWithMargins(v, x, y, x + w + lp.leftMargin + lp.rightMargin, y + h + lp.topMargin + lp.bottomMargin);
			x += w + lp.leftMargin + lp.rightMargin;
		}
		row.clear();
	}

	private static int margins(View v, boolean horizontal) {
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
		return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
	}
}
