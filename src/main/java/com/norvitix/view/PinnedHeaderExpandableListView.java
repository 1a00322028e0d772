/*
 * Expandable list that pins the header of the first visible group over its top. The listener
 * supplies the header view once and refreshes its content with a group index. The header is
 * measured with the list, placed by refreshHeader after each layout and scroll, and drawn after
 * the children so it covers them. The class keeps the list's real scroll listener slot for itself
 * and forwards scroll events to the listener that callers set.
 */
package com.norvitix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 顶部固定当前分组标题的 ExpandableListView，标题由 OnHeaderUpdateListener 提供和更新；
 * 下一组到达顶部时把标题顶上去。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener headerUpdateListener;
	private OnScrollListener scrollListener;
	private View headerView;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers through super, because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The caller's listener is kept only for forwarding, so onScroll can still refresh the
		// header.
		scrollListener = l;
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		headerUpdateListener = listener;
		// The header view is fetched once here; a null listener turns pinning off.
		headerView = listener == null ? null : listener.getPinnedHeader();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not a child, so it has to be measured here to have a size for layout.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		refreshHeader();
	}

	private void refreshHeader() {
		if (headerView == null) {
			return;
		}
		// Maps the first visible flat position to its group; a negative group means nothing is
		// pinned.
		int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (group < 0) {
			return;
		}
		headerUpdateListener.updatePinnedHeader(headerView, group);
		int height = headerView.getMeasuredHeight(), y = 0;
		// 下一组的第一行是下一组标题时，它顶住当前标题往上推
		int next = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition() + 1));
		View second = getChildAt(1);
		// When the second row starts the next group and its top is above the header's bottom, the
		// header moves up by the overlap: height 40 and top 25 give y = -15.
		if (next == group + 1 && second != null && second.getTop() < height) {
			y = second.getTop() - height;
		}
		headerView.layout(0, y, headerView.getMeasuredWidth(), y + height);
		// Redraws so dispatchDraw paints the header at its new place.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Skipped when there are no children, so an empty list shows no header.
		if (headerView != null && getChildCount() > 0) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		refreshHeader();
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
