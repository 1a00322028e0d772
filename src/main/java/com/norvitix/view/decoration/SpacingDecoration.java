/*
 * Adds a fixed dp gap after each RecyclerView item except the last: to its right in horizontal
 * LinearLayoutManager lists, and below it otherwise.
 */
package com.norvitix.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 项之间的间距（dp）：横向列表留在每项右边，纵向列表留在每项下边，最后一项不留。
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

	private final int spacingDp;

	public SpacingDecoration(int spacingDp) {
		this.spacingDp = spacingDp;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Converts dp to px: 8 dp at density 2 is 16 px, truncated.
		int spacing = (int) (spacingDp * view.getResources().getDisplayMetrics().density);
		int position = parent.getChildAdapterPosition(view);
		// The last position of the current item count gets no trailing gap.
		if (position == state.getItemCount() - 1) {
			outRect.set(0, 0, 0, 0);
		} else if (parent.getLayoutManager() instanceof LinearLayoutManager
				&& ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
			outRect.set(0, 0, spacing, 0);
		} else {
			// Vertical lists and layout managers other than LinearLayoutManager put the gap below.
			outRect.set(0, 0, 0, spacing);
		}
	}
}
