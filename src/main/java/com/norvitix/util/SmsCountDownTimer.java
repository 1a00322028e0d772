/*
 * Drives the button that requests an SMS code during a countdown. Each tick disables it, sets a
 * grey background and shows the remaining seconds. onFinish re-enables it with a red background
 * and the default label. remaining records the countdown for callers.
 */
package com.norvitix.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.norvitix.activity.R;

/**
 * 获取短信验证码按钮的倒计时：计时中按钮不可点、灰底并显示剩余秒数，结束后恢复为红底可点
 */
public class SmsCountDownTimer extends CountDownTimer {

	private TextView button;
	/** 剩余秒数，未计时为 0 */
	private long remaining;

	public SmsCountDownTimer(Context context, long millisInFuture, long countDownInterval, TextView button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Truncates to whole seconds, so 59999 ms shows 59.
		remaining = millisUntilFinished / 1000;
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.regist_gray_background);
		button.setText(remaining + "后重新获取");
	}

	@Override
	public void onFinish() {
		// Reset to 0 so getRemaining can tell a finished countdown from a running one.
		remaining = 0;
		button.setEnabled(true);
		button.setBackgroundResource(R.drawable.regist_red_background);
		button.setText("获取验证码");
	}

	public long getRemaining() {
		return remaining;
	}
}
