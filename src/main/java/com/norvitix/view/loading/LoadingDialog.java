/*
 * A title-less dialog whose only content is a ProgressWheel labelled "loading", set spinning
 * before the dialog is shown and drawn on a white window background.
 */
package com.norvitix.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.norvitix.view.ProgressWheel;

/**
 * 请求网络时显示的转圈对话框。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ProgressWheel wheel = new ProgressWheel(context, null);
		wheel.setText("loading");
		wheel.spin();
		// 72 dp converted to pixels, for example 144 px at density 2.0; the wheel gets this square
		// size through its layout params.
		int size = (int) (72 * context.getResources().getDisplayMetrics().density);
		setContentView(wheel, new ViewGroup.LayoutParams(size, size));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
