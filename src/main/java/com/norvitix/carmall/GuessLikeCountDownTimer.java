/*
 * Counts down to an item's end. On each tick it splits the time left into days, hours, minutes and
 * seconds, stores the text in the item at position and hands hour, minute and second strings to
 * the tick listener. On finish, with no timeText view, it marks the item ended and reports zeros.
 */
package com.norvitix.carmall;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.GuessLikeBeen;

import java.util.List;

public class GuessLikeCountDownTimer extends CountDownTimer {
    private TextView timeText;
    private long totalSeconds = 0L;
    private long tickCount = 0L;
    public int position = -1;

    private Context context;
    private List<GuessLikeBeen> items;

    public GuessLikeCountDownTimer(long millisInFuture, long countDownInterval, Context context, List<GuessLikeBeen> items, int position) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.items = items;
        this.position = position;
    }

    /**
     * Any exception, such as no tick listener set or a position past the list's end, is caught and
     * that tick's update is dropped.
     */
    private void updateText(String timeString, String hour, String minute, String second) {
        try {
            items.get(position).timeText = SpannableString.valueOf(timeString);
            tickListener.onTimeChanged(SpannableString.valueOf(timeString), hour, minute, second);
        } catch (Exception e) {

        }
    }

    public interface FinishListener {
        public void onFinished();
    }

    public interface TickListener {
        public void onTimeChanged(SpannableString timeText, String hour, String minute, String second);
    }

    private FinishListener finishListener;
    private TickListener tickListener;

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    @Override
    public void onFinish() {
        if (timeText != null) {
            if (finishListener != null) {
                finishListener.onFinished();
            } else {
                timeText.setTextColor(context.getResources().getColor(R.color.red));
                timeText.setText("已结束");
            }
        } else {
            items.get(position).timeText = SpannableString.valueOf("已结束");
            tickListener.onTimeChanged(SpannableString.valueOf("已结束"), "0", "0", "0");
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Hours include whole days, so the listener may get more than 23. For 90,061 s: day 1,
        // hour 1 + 24 = 25, minute 1, second 1; the text subtracts the days back out and reads 1
        // day 1 hour 1 minute 1 second, while the listener receives "25", "1", "1".
        totalSeconds = millisUntilFinished / 1000;
        StringBuilder timeString = new StringBuilder();

        long day = totalSeconds / (24 * 3600);
        long hour = totalSeconds % (24 * 3600) / 3600 + day * 24;
        long minute = totalSeconds % 3600 / 60;
        long second = totalSeconds % 60;

        timeString.append(day + "天" + (hour - day * 24) + "时" + minute + "分" + second + "秒");
        updateText(timeString.toString(), hour + "", minute + "", second + "");
    }
}
