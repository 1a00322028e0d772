/*
 * Vertical container whose only child is the view made by createRefreshableView. Subclasses supply
 * that view, the loading layout and the end of a refresh, while this class holds the refresh
 * listener.
 */
package com.norvitix.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norvitix.view.listview.layout.ILoadingLayout;

/**
 * 包着一个可刷新视图的下拉刷新容器。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected final T refreshableView;
	/**
	 * Protected so subclasses can call it when a refresh begins.
	 */
	protected OnRefreshListener<T> onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Called from this constructor, so subclass fields are not yet initialised while
		// createRefreshableView runs; it can use only its argument and fields of this class.
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** 刷新栏的文字和图标 */
	public abstract ILoadingLayout getLoadingLayoutProxy();

	public abstract void onRefreshComplete();

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public T getRefreshableView() {
		return refreshableView;
	}
}
