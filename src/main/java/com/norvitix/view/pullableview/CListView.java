/*
 * Adapts PullableView to an OnRefreshListener. The refresh and load hooks forward to that
 * listener, and the extra setters and finish methods are aliases for the base class's enable,
 * label and stop calls.
 */
package com.norvitix.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载的列表，刷新和加载都交给 PullableView.OnRefreshListener。
 */
public class CListView extends PullableView {

	private OnRefreshListener listener;

	public CListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onRefreshing() {
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	@Override
	protected void onLoading() {
		if (listener != null) {
			listener.onLoadMore(this);
		}
	}

	public void autoRefresh() {
		startRefresh();
	}

	public void setCanPullDown(boolean canPullDown) {
		setPullRefreshEnable(canPullDown);
	}

	public void setCanPullUp(boolean canPullUp) {
		setPullLoadEnable(canPullUp);
	}

	public void setRefreshTime(Date date) {
		// Shown on the header's second line to the minute, in year-month-day hour:minute form.
		setLastUpdatedLabel(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date));
	}

	/**
	 * 结束正在进行的刷新或加载。result 为 0 表示成功，其他值表示失败。
	 */
	public void refreshFinish(int result) {
		// Ends both states in one call, so it serves whichever of refresh or load-more was
		// running. The result text appears only while a refresh header is open; otherwise the
		// header just closes.
		showRefreshResult(result == 0 ? "刷新成功" : "刷新失败");
		stopLoadMore();
	}

	/**
	 * finishRefresh, finishLoading and finishLoadMore all behave exactly like refreshFinish.
	 */
	public void finishRefresh(int result) {
		refreshFinish(result);
	}

	public void finishLoading(int result) {
		refreshFinish(result);
	}

	public void finishLoadMore(int result) {
		refreshFinish(result);
	}

	public void addHeader(View view) {
		addHeaderView(view);
	}

	public void addHeadView(View view) {
		addHeader(view);
	}

	public void removeHeader(View view) {
		removeHeaderView(view);
	}
}
