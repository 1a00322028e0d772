/*
 * A footer for a swipe-to-load layout that shows a hint text and a progress indicator inflated
 * from a footer layout. The layout drives it through the trigger callbacks. While the user drags,
 * onMove switches the hint between normal and ready text. onLoadMore hides the hint and shows the
 * progress bar, and onReset puts back the normal hint and hides the progress bar. The other
 * callbacks only log.
 */
package com.norvitix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.norvitix.activity.R;
import com.norvitix.util.LogUtils;

public class LoadMoreFooterView extends LinearLayout implements SwipeLoadMoreTrigger,
		SwipeTrigger {
	private Context context;

	private View contentView;
	private View progressBar;
	private TextView hintView;

	public LoadMoreFooterView(Context context) {

		super(context);
		initView(context);
	}

	public LoadMoreFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Both constructors call this, and the callbacks below use hintView and progressBar, so it has
	 * to run first.
	 */
	private void initView(Context context) {
		this.context = context;
		// Inflated without a parent, so the root's XML layout params are dropped and addView gives
		// it default LinearLayout params.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context)
				.inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		contentView = moreView
				.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView
				.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
	}

	@Override
	public void onLoadMore() {
		hintView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		LogUtils.log("my","--onLoadMore--");
	}

	@Override
	public void onPrepare() {
		LogUtils.log("my","--onPrepare--");

	}

	@Override
	public void onMove(int y, boolean isComplete, boolean automatic) {
		// While the footer scrolls back after release (isComplete true), the hint text is left as
		// it was.
		if(!isComplete) {
			// y is negative when dragging up. Once the drag reaches the footer's height, the hint
			// switches to the release text. Dragging back below that height restores the normal text.
			if(y <= -this.getHeight()) {
				hintView.setText(R.string.xlistview_footer_hint_ready);
				LogUtils.log("my","RELEASE TO LOAD MORE");
			} else {
				hintView.setText(R.string.xlistview_footer_hint_normal);
				LogUtils.log("my","SWIPE TO LOAD MORE");
			}
		} else {
			LogUtils.log("my","LOAD MORE RETURNING");
		}

	}

	@Override
	public void onRelease() {
		LogUtils.log("my","--onRelease--");

	}

	@Override
	public void onComplete() {
		LogUtils.log("my","--onComplete--");

	}

	@Override
	public void onReset() {
		LogUtils.log("my","--onReset--");
		// Reverses onLoadMore, so the footer is ready for the next pull.
		hintView.setText(R.string.xlistview_footer_hint_normal);
		hintView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
}
