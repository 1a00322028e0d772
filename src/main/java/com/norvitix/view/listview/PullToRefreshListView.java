/*
 * Pull-to-refresh wrapper around a PullableView list. A pull calls the refresh listener, and
 * onRefreshComplete ends the refresh through stopRefresh. The list's own load-more is off; instead
 * a scroll listener reports when the last item comes into view, once for each item count.
 */
package com.norvitix.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvitix.view.listview.layout.ILoadingLayout;
import com.norvitix.view.pullableview.PullableView;

/**
 * 下拉刷新的 ListView 容器；列表滚到最后一项时通知 OnLastItemVisibleListener。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener lastItemVisibleListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// Anonymous subclass routes the list's refresh hook to this container's listener.
		PullableView list = new PullableView(context, null) {
			@Override
			protected void onRefreshing() {
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(PullToRefreshListView.this);
				}
			}

			@Override
			protected void onLoading() {
			}
		};
		// 加载更多由调用方的 OnLastItemVisibleListener 完成
		list.setPullLoadEnable(false);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemTotal;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen: rows 40 to 49 visible in a list of 50
				// count.
				boolean shown = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				// Fires once per item count; after more items load, the larger total lets it fire
				// again.
				if (lastItemVisibleListener != null && shown && totalItemCount != lastItemTotal) {
					lastItemVisibleListener.onLastItemVisible();
				}
				// Leaving the end resets to 0, so coming back to the last item fires again even
				// with the same count.
				lastItemTotal = shown ? totalItemCount : 0;
			}
		});
		return list;
	}

	@Override
	public ILoadingLayout getLoadingLayoutProxy() {
		// The list itself serves as the loading layout.
		return (PullableView) refreshableView;
	}

	@Override
	public void onRefreshComplete() {
		((PullableView) refreshableView).stopRefresh();
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemVisibleListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}
}
