/*
 * State lives in flags. refreshing and loading block repeated triggers, and only stopRefresh and
 * stopLoadMore clear them. Touch handling tracks raw Y between events: pulling down at the top
 * grows the header, pulling up at the last row arms load-more, and release decides between
 * refreshing and collapsing. Subclasses supply onRefreshing and onLoading and may override onPull
 * to hear each header height change. The footer is attached in setAdapter.
 */
package com.norvitix.view.pullableview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.view.listview.layout.ILoadingLayout;

/**
 * 下拉刷新、上拉加载的列表基类。列表第一个头部是刷新栏：在顶部下拉时展开，松手时高于 60dp
 * 就刷新；列表最后是加载栏：在底部上拉松手或点击它时加载更多。刷新和加载交给子类的监听器，
 * 调用方数据回来后用 stopRefresh / stopLoadMore 收起。
 */
public abstract class PullableView extends ListView implements ILoadingLayout {

	public interface OnRefreshListener {
		void onRefresh(PullableView pullableView);

		void onLoadMore(PullableView pullableView);
	}

	private LinearLayout headerView;
	private ProgressBar headerProgress;
	private TextView headerHint, headerTime;
	private LinearLayout footerView, footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;

	/**
	 * These are defaults, replaced through the ILoadingLayout setters.
	 */
	private CharSequence pullLabel = "下拉刷新", releaseLabel = "松开刷新", refreshingLabel = "正在刷新...";
	/** 松手即刷新的高度，也是刷新中刷新栏的高度 */
	private int refreshHeight;
	/**
	 * -1 means no drag is being tracked; it is reset on up and on cancel.
	 */
	private float lastY = -1;
	private boolean refreshEnabled = true, loadEnabled = true;
	/**
	 * pullingUp is set during a drag and consumed on release; footerAdded makes sure the footer is
	 * added only once.
	 */
	private boolean refreshing, loading, pullingUp, footerAdded;

	public PullableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp, for example 120 px at density 2.0.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerView.addView(headerProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		headerHint = new TextView(context);
		headerHint.setText(pullLabel);
		headerTime = new TextView(context);
		headerTime.setVisibility(View.GONE);
		texts.addView(headerHint);
		texts.addView(headerTime);
		headerView.addView(texts);
		// 列表按自身内容量头部高度，0 高度要放在一层内部容器上才收得起来
		LinearLayout headerFrame = new LinearLayout(context);
		headerFrame.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added in the constructor and not selectable, so it is always the first header, ahead of
		// any header a caller adds.
		addHeaderView(headerFrame, null, false);

		footerView = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		// The footer is at least two thirds of the refresh height, which is 40 dp.
		footerContent.setMinimumHeight(refreshHeight * 2 / 3);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerHint = new TextView(context);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerContent.addView(footerProgress);
		footerContent.addView(footerHint);
		footerView.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A tap is another way to load more; startLoadMore ignores it while loading is disabled or
		// already running.
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/** 下拉刷新时调用 */
	protected abstract void onRefreshing();

	/** 加载更多时调用 */
	protected abstract void onLoading();

	/** 刷新栏高度随手指变化时调用 */
	protected void onPull() {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 加载栏在第一次设置适配器时加入，排在调用方之前加入的底部视图之后
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	private int getHeaderHeight() {
		// Reads back the height last set, not the measured height.
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		// Negative heights from upward drags become 0, so the header just closes.
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
		onPull();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Covers a move without a tracked down, so that first move counts as zero distance.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Once the header is open, upward moves shrink it; while it is closed, only a downward
			// move opens it.
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				// 阻尼：手指移动 1.8 像素，刷新栏展开 1 像素
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				// For example, at density 2 the threshold is 120 px, which is crossed after
				// roughly 216 px of finger travel.
				headerHint.setText(getHeaderHeight() > refreshHeight ? releaseLabel : pullLabel);
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
			} else if (loadEnabled && !loading && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				pullingUp = true;
				footerHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Released past the threshold, the header starts a refresh; below it, the header snaps
			// shut. Skipped while refreshing so the open header keeps its height.
			if (!refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > refreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (pullingUp) {
				pullingUp = false;
				startLoadMore();
			}
			break;
		}
		// The list still receives every event, so ordinary scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	/** 展开刷新栏并通知刷新；刷新被关闭时只通知 */
	public void startRefresh() {
		// Set even when refresh is disabled, so a later showRefreshResult or stopRefresh still
		// ends it.
		refreshing = true;
		if (refreshEnabled) {
			setHeaderHeight(refreshHeight);
			headerHint.setText(refreshingLabel);
			headerProgress.setVisibility(View.VISIBLE);
		}
		onRefreshing();
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerProgress.setVisibility(View.GONE);
			headerHint.setText(pullLabel);
			setHeaderHeight(0);
		}
	}

	/** 在刷新栏显示结果 0.5 秒后收起 */
	protected void showRefreshResult(CharSequence result) {
		if (!refreshing || getHeaderHeight() == 0) {
			stopRefresh();
			return;
		}
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(result);
		// stopRefresh checks refreshing again when it runs, so an earlier stop makes this delayed
		// call do nothing.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				stopRefresh();
			}
		}, 500);
	}

	private void startLoadMore() {
		// Restores the normal footer text, which a drag may have changed to the ready hint.
		if (!loadEnabled || loading) {
			footerHint.setText(R.string.xlistview_footer_hint_normal);
			return;
		}
		loading = true;
		footerHint.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		onLoading();
	}

	public void stopLoadMore() {
		// Unconditional, so calling it when no load is running is harmless.
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerHint.setVisibility(View.VISIBLE);
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		// A refresh in progress keeps its header; stopRefresh closes it later.
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	/** 关闭时加载栏收起为 0 高度 */
	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		if (!refreshing) {
			headerHint.setText(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		headerHint.setTypeface(tf);
		headerTime.setTypeface(tf);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		headerProgress.setIndeterminateDrawable(imageDrawable);
	}

	/** 刷新栏第二行，显示上次刷新时间 */
	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		headerTime.setText(label);
		// Null or empty text hides this line.
		headerTime.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
