/*
 * Shows a three-choice dialog for an ad (refresh, share, open) and forwards the tapped choice to a
 * caller-supplied listener. The layout is inflated in onCreate, and one shared click handler
 * closes the dialog and then dispatches on the id of the tapped view.
 */
package com.norvitix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvitix.activity.R;

/**
 * 广告操作选择(刷新、分享、打开)
 * 
 */
public class AdSelectDialog extends Dialog implements View.OnClickListener {
	private TextView refreshView;
	private TextView shareView;
	private TextView openView;

	/**
	 * Receives the chosen action and must be non-null, since onClick calls it without a check.
	 */
	private OnAdActionListener listener;

	public AdSelectDialog(Context context, OnAdActionListener listener) {
		super(context, R.style.Customdialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_ad);
		refreshView = (TextView) findViewById(R.id.dialog_select_ad_refresh);
		shareView = (TextView) findViewById(R.id.dialog_select_ad_share);
		openView = (TextView) findViewById(R.id.dialog_select_ad_open);

		// All three views share this dialog's onClick, so a new option needs its id added to the
		// switch there.
		refreshView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		openView.setOnClickListener(this);
	}

	public interface OnAdActionListener {
		public void onRefresh();

		public void onShare();

		public void onOpen();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.dialog_select_ad_refresh:
			listener.onRefresh();
			break;
		case R.id.dialog_select_ad_share:
			listener.onShare();
			break;
		case R.id.dialog_select_ad_open:
			listener.onOpen();
			break;

		default:
			break;
		}
	}
}
