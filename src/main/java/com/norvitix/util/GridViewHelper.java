/*
 * Sizes a grid to fit its content. The column count becomes the item count capped at
 * maxColumnCount, and the width becomes one row's measured item widths plus spacing, cached per
 * column count.
 */
package com.norvitix.util;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.activity.R;
import com.norvitix.view.DisplayCompleteGridView;

/**
 * 用于调整表格的大小（宽度）
 * 
 */
public class GridViewHelper {
/**
 * Keyed by column count and shared by every grid, so the first grid measured with a given count
 * fixes the width reused for later grids. A value of 0 means there is no entry.
 */
static SparseIntArray widthCache = new SparseIntArray();
/**
 * 在GridView通过Adapter设置列表项之后才能运行此方法，否则没效果
 */
public static void adjustGridWidth(DisplayCompleteGridView grid,
		int maxColumnCount, Context ctx) {
	int totalWidth = 0;
	int n = grid.getAdapter().getCount();
	int cellPadding = ctx.getResources().getDimensionPixelSize(R.dimen.gridview_space);
	if (n > 0) {
		int col = maxColumnCount;
		if (n < maxColumnCount) {
			col = n % maxColumnCount;
		}
		grid.setNumColumns(col);
		int cacheItemWidth = widthCache.get(col);
		if(cacheItemWidth == 0) {
			if (n < maxColumnCount) {
				col = n;
			}
			for (int i = 0; i < col; i++) {
				View view = grid.getAdapter().getView(i, null, grid);
				view.measure(0, 0);
				totalWidth += view.getMeasuredWidth();
			}
		} else {
			totalWidth = cacheItemWidth;
		}
		ViewGroup.LayoutParams params = grid.getLayoutParams();
		// For example, three 100-pixel items with a cap of 4 and 10-pixel spacing give 3 columns
		// and a width of 300 + 10 * 2 = 320.
		params.width = totalWidth + cellPadding * (col - 1);
		grid.setLayoutParams(params);
		if(widthCache.get(col) == 0) {
			widthCache.append(col, totalWidth);
		}
	}
}
}
