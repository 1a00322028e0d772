/*
 * Counts down to a groupon item's end and turns the time left into a days, hours, minutes and
 * seconds text. Each tick stores that text in the item at the timer's position in the shared list
 * and passes it, with total hours, minutes and seconds as separate strings, to the registered
 * listener. On finish, a fixed ended text goes the same way, or to a text view if one is set. The
 * listener has to be set before start, because onFinish calls it without a null check.
 */
package com.norvitix.carmall;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarMallItemBeen;

import java.util.List;

public class GrouponCountDownTimer extends CountDownTimer {

    private Context context;
    /**
     * Whole seconds left at the latest tick, truncated: 59,999 ms gives 59.
     */
    private long secondsLeft = 0;
    private long lastSeconds = 0;

    private OnTimeChangedListener listener;
    private OnFinishListener finishListener;

    private List<CarMallItemBeen> items;
    /**
     * Index in items of the cell this timer counts for. It is public so GrouponOneAdapter can tell
     * whether a stored timer was made for the row being bound.
     */
    public int position = -1;

    private TextView  timeView;

    public GrouponCountDownTimer(long millisInFuture, long countDownInterval,Context context, List<CarMallItemBeen> items,int position) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.items = items;
        this.position = position;
    }

    /**
     * Any exception, such as a position past the end of the list or no listener set, is caught and
     * dropped, so a failing tick never reaches the timer's handler.
     */
    private void updateText(String text,String hours,String minutes,String second) {
        try {
            items.get(position).timeText  =  SpannableString.valueOf(text);
            listener.onTimeChanged(SpannableString.valueOf(text),hours,minutes,second);
        } catch (Exception e) {

        }

    }

    public void setListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * With a text view set, a finish listener takes over, or else the view turns red and shows the
     * ended text. Without one, the item's timeText and the listener get the ended text with 0 for
     * hour, minute and second.
     */
    @Override
    public void onFinish() {
        if(timeView!=null){
            if(finishListener != null) {
                finishListener.onFinished();
            }else {
                timeView.setTextColor(context.getResources().getColor(R.color.red));
                timeView.setText("已结束");
            }
        }else{
            items.get(position).timeText  =  SpannableString.valueOf("已结束");
            listener.onTimeChanged(SpannableString.valueOf("已结束"),"0","0","0");
        }

    }

    @Override
    public void onTick(long millisUntilFinished) {
        secondsLeft = millisUntilFinished / 1000;
        long day = secondsLeft / 86400;
        long hour = secondsLeft % 86400 / 3600 + day * 24;
        long minute = secondsLeft % 3600 / 60;
        long second = secondsLeft % 60;

        updateText(day + "天" +(hour - day * 24)+ "时" + minute + "分" + second +"秒","" +hour,""+minute,""+second);
    }

    public  interface OnFinishListener {
        void onFinished();
    }

    public interface OnTimeChangedListener {
        /**
         * hour includes whole days, and hour, minute and second are unpadded decimal strings.
         */
        void onTimeChanged(SpannableString text,String hour,String minute,String second);
    }
}
