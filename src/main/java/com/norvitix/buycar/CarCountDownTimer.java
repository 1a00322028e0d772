/*
 * Counts down to a deadline and renders the remaining time either into one TextView or into a list
 * item's timeText field. The constructors pick the mode. The list form stores the item list and
 * index, and a TextListener must then be set through setListener before ticks arrive, because each
 * list update notifies it. The view forms take the label and optionally a CountDownCallback, which
 * receives the separate time fields instead. Time is shown only once the remaining time falls to
 * thresholdMillis or less.
 */
package com.norvitix.buycar;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.BuyCarPaiMai;

import java.util.List;

public class CarCountDownTimer extends CountDownTimer {

    private Context context;
    private TextListener listener;
    private TextView timeView;
    private CountDownCallback callback;
    private long remainingSeconds = 0;
    private long thresholdMillis = 0;

    private List<BuyCarPaiMai> items;
    /**
     * Index into items for list mode; it stays -1 with the view constructors, where the list
     * branch is not reached because timeView is set.
     */
    public int position = -1;

    public CarCountDownTimer(long millisInFuture, long countDownInterval, Context context, List<BuyCarPaiMai> items, int position, long thresholdMillis) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.items = items;
        this.position = position;
        this.thresholdMillis = thresholdMillis;
    }

    public CarCountDownTimer(long millisInFuture, long countDownInterval, TextView timeView, Context context, long thresholdMillis) {
        super(millisInFuture, countDownInterval);
        this.timeView = timeView;
        this.context = context;
        this.thresholdMillis = thresholdMillis;
    }

    public CarCountDownTimer(long millisInFuture, long countDownInterval, TextView timeView, Context context, long thresholdMillis, CountDownCallback callback) {
        super(millisInFuture, countDownInterval);
        this.timeView = timeView;
        this.context = context;
        this.thresholdMillis = thresholdMillis;
        this.callback = callback;
    }

    /**
     * The mode is decided by timeView alone: with no view, both the list item and the listener are
     * updated, so position must be valid and the listener non-null.
     */
    private void updateText(String cleanText) {
        if (timeView != null) {
            timeView.setText(cleanText);
        } else {
            items.get(position).timeText = SpannableString.valueOf(cleanText);
            listener.onTextChanged(SpannableString.valueOf(cleanText));
        }
    }


    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {

        if (timeView != null) {
            // A callback takes over finishing entirely; without one, the label turns red and its
            // text is emptied.
            if (callback != null) {
                callback.onFinish2();
            } else {
                timeView.setTextColor(context.getResources().getColor(R.color.red));
                timeView.setText("");
            }
        } else {
            items.get(position).timeText = SpannableString.valueOf("");
            listener.onTextChanged(SpannableString.valueOf(""));
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Splits whole seconds into fields. For example, 90,061,500 ms gives 90,061 s, which is 1
        // day, 1 hour, 1 minute and 1 second; sub-second remainders are dropped.
        remainingSeconds = millisUntilFinished / 1000;
        long day = remainingSeconds / (24 * 3600);
        long hour = remainingSeconds % (24 * 3600) / 3600;
        long mint = remainingSeconds % 3600 / 60;
        long sec = remainingSeconds % 60;
        // Above the threshold the display is blanked through updateText even when a callback is
        // present, so the callback only sees ticks inside the threshold.
        if (millisUntilFinished <= thresholdMillis) {
            if (callback != null) {
                callback.onTick2(day + "", hour + "", mint + "", sec + "");
            } else {
                updateText(day + "" + hour + "" + mint + "" + sec + "");
            }
        } else {
            updateText("");
        }
    }

    public interface TextListener {
        public void onTextChanged(SpannableString ss1);
    }

    public interface CountDownCallback {
        public void onFinish2();

        public void onTick2(String day, String hour, String mint, String sec);
    }
}
