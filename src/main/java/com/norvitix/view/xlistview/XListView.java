/*
 * Adapts PullableView to an XListViewListener. Refresh is reported one message-loop turn later
 * through post, and load-more is reported at once. Each header height change is forwarded to the
 * scroll listener when that listener also implements OnXScrollListener.
 */
package com.norvitix.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norvitix.view.pullableview.PullableView;

/**
 * 下拉刷新、上拉加载的列表，刷新和加载都交给 XListViewListener。
 */
public class XListView extends PullableView {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 与 XListViewListener 相同 */
	public interface IXListViewListener extends XListViewListener {
	}

	/** 除滚动外，刷新栏随手指展开或收起时也得到通知 */
	public interface OnXScrollListener extends OnScrollListener {
		void onXScrolling(View view);
	}

	private XListViewListener listener;
	private OnXScrollListener xScrollListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only an OnXScrollListener is kept for onPull; any other listener, or null, clears it,
		// while the list still receives it as usual.
		xScrollListener = l instanceof OnXScrollListener ? (OnXScrollListener) l : null;
		super.setOnScrollListener(l);
	}

	@Override
	protected void onRefreshing() {
		// 页面常在设置监听之前就 startRefresh，故在下一轮消息（挂上窗口后）再通知
		post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the runnable runs, so one set after startRefresh but
				// before then is the one called.
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
	}

	@Override
	protected void onLoading() {
		// Unlike refresh, this is reported synchronously.
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	protected void onPull() {
		if (xScrollListener != null) {
			xScrollListener.onXScrolling(this);
		}
	}

	public void autoRefresh() {
		startRefresh();
	}

	public void setRefreshTime(String time) {
		// The text is shown as given; null or empty hides the time line.
		setLastUpdatedLabel(time);
	}
}
