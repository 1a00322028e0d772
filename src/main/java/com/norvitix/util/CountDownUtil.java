/*
 * Counts down to an event and, on each tick, splits the remaining time into two-digit hours,
 * minutes and seconds. It builds an "HH:MM:SS" string with red digits and passes both to the
 * TickListener. onFinish reuses onTick with 0, so the listener's last call shows 00:00:00. Set the
 * listener before start(), because ticks that arrive without one are dropped.
 */
package com.norvitix.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.norvitix.activity.R;

/**
 * 活动倒计时：每次计时把剩余时间拆成时、分、秒（两位数，小时可超过 24）交给 TickListener，
 * 同时给出 "HH:MM:SS" 中数字标红的文字；结束时给出 00:00:00。
 */
public class CountDownUtil extends CountDownTimer {

	public interface TickListener {
		void onTick(SpannableString formatTime, String hours, String minutes, String seconds);
	}

	private Context context;
	private TickListener tickListener;

	public CountDownUtil(long millisInFuture, long countDownInterval, Context context) {
		super(millisInFuture, countDownInterval);
		this.context = context;
	}

	public void setTickListener(TickListener tickListener) {
		this.tickListener = tickListener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Without a listener nothing is computed, and this also covers the final 00:00:00 call
		// from onFinish.
		if (tickListener == null) {
			return;
		}
		// Example: 90061000 ms gives s = 90061, so hours = 25, minutes = "01" and seconds = "01",
		// shown as "25:01:01".
		long s = millisUntilFinished / 1000;
		String hours = twoDigits(s / 3600), minutes = twoDigits(s % 3600 / 60), seconds = twoDigits(s % 60);
		SpannableString text = new SpannableString(hours + ":" + minutes + ":" + seconds);
		int color = ContextCompat.getColor(context, R.color.text_red);
		// Each span covers one number; start then skips that number and its colon, so hours of
		// three digits stay aligned.
		int start = 0;
		for (String part : new String[]{hours, minutes, seconds}) {
			text.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start += part.length() + 1;
		}
		tickListener.onTick(text, hours, minutes, seconds);
	}

	@Override
	public void onFinish() {
		onTick(0);
	}

	/**
	 * Pads only values below 10, so 100 hours stays "100".
	 */
	private static String twoDigits(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
