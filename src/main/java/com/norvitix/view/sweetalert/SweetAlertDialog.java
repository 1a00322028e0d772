/*
 * Builds its whole layout in code: an icon, a progress wheel, the title, the content and a
 * cancel/confirm button row, stacked in a padded white panel. changeAlertType picks the icon or
 * the progress state and can be called again to switch. The builder-style setters return this for
 * chaining, and one onClick serves both buttons.
 */
package com.norvitix.view.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.view.ProgressWheel;

/**
 * 带类型图标的提示对话框：1 错误（红 ✕）、2 成功（绿 ✓）、3 警告（橙 !）、5 处理中（转圈，
 * 不显示按钮）。确定按钮交给 OnSweetClickListener，没有监听器时关闭对话框。
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	private static final int PROGRESS_TYPE = 5;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private TextView iconView, titleView, contentView;
	private ProgressWheel progressWheel;
	private LinearLayout buttonLayout;
	private Button cancelButton, confirmButton;
	private OnSweetClickListener confirmListener;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 20 dp on each side, for example 40 px at density 2.0.
		layout.setPadding(Math.round(20 * dp), Math.round(20 * dp), Math.round(20 * dp), Math.round(20 * dp));
		layout.setBackgroundColor(Color.WHITE);

		iconView = new TextView(context);
		iconView.setGravity(Gravity.CENTER);
		iconView.setTextColor(Color.WHITE);
		iconView.setTextSize(28);
		// A 56 dp square; the oval background set in changeAlertType turns it into a coloured
		// circle.
		layout.addView(iconView, new LinearLayout.LayoutParams(Math.round(56 * dp), Math.round(56 * dp)));
		progressWheel = new ProgressWheel(context, null);
		// Same slot size as the icon; changeAlertType shows at most one of the two.
		layout.addView(progressWheel, new LinearLayout.LayoutParams(Math.round(56 * dp), Math.round(56 * dp)));
		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setPadding(0, Math.round(12 * dp), 0, Math.round(6 * dp));
		layout.addView(titleView);
		contentView = new TextView(context);
		contentView.setGravity(Gravity.CENTER);
		layout.addView(contentView);

		buttonLayout = new LinearLayout(context);
		buttonLayout.setPadding(0, Math.round(16 * dp), 0, 0);
		cancelButton = new Button(context);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(this);
		confirmButton = new Button(context);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(this);
		buttonLayout.addView(cancelButton);
		buttonLayout.addView(confirmButton);
		layout.addView(buttonLayout);
		setContentView(layout);
		// Runs last because it touches the views created above.
		changeAlertType(alertType);
	}

	public SweetAlertDialog setTitleText(String text) {
		titleView.setText(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentView.setText(text);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmButton.setText(text);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}

	public void changeAlertType(int alertType) {
		// Values 1, 2 and 3 show a coloured icon. Any other value hides the icon, and only 5 also
		// shows the spinning wheel and hides the buttons.
		boolean progress = alertType == PROGRESS_TYPE;
		progressWheel.setVisibility(progress ? View.VISIBLE : View.GONE);
		if (progress) {
			progressWheel.spin();
		} else {
			// Stops the wheel when a dialog switches away from the progress state.
			progressWheel.stopSpinning();
		}
		buttonLayout.setVisibility(progress ? View.GONE : View.VISIBLE);
		int color;
		switch (alertType) {
		case ERROR_TYPE:
			iconView.setText("✕");
			color = 0xFFE53935;
			break;
		case SUCCESS_TYPE:
			iconView.setText("✓");
			color = 0xFF43A047;
			break;
		case WARNING_TYPE:
			iconView.setText("!");
			color = 0xFFFB8C00;
			break;
		default:
			iconView.setVisibility(View.GONE);
			return;
		}
		// A new oval is made on each call, so switching type also recolours the circle.
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		iconView.setBackgroundDrawable(circle);
		iconView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Cancel goes through cancel(), so a cancel listener set on the dialog runs. A confirm
		// listener replaces the default dismiss, so it must close the dialog itself if it should
		// close.
		if (v == cancelButton) {
			cancel();
		} else if (confirmListener != null) {
			confirmListener.onClick(this);
		} else {
			dismiss();
		}
	}
}
