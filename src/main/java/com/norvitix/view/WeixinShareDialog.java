/*
 * Offers two share targets, the friend view and the circle view, and reports the tapped one
 * through its matching listener callback. Taps close the dialog first, and showDialog also lets a
 * touch outside the dialog cancel it.
 */
package com.norvitix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvitix.activity.R;

/**
 * 微信转发选择朋友或者朋友圈
 * 
 */
public class WeixinShareDialog extends Dialog implements View.OnClickListener {
	private TextView friendView;
	private TextView circleView;

	private Window window = null;
	/**
	 * Must be non-null, since onClick calls it without a check.
	 */
	private OnShareTargetListener listener;

	public WeixinShareDialog(Context context, OnShareTargetListener listener) {
		super(context, R.style.Customdialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_weixin);
		friendView = (TextView) findViewById(R.id.dialog_select_friend);
		circleView = (TextView) findViewById(R.id.dialog_select_quan);

		friendView.setOnClickListener(this);
		circleView.setOnClickListener(this);
	}

	public void showDialog() {
		// 设置点击对话框外部可以取消
		setCanceledOnTouchOutside(true);
		show();
	}

	public interface OnShareTargetListener {
		public void onFriendClick();

		public void onCircleClick();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.dialog_select_friend:
			listener.onFriendClick();
			break;
		case R.id.dialog_select_quan:
			listener.onCircleClick();
			break;

		default:
			break;
		}
	}
}
