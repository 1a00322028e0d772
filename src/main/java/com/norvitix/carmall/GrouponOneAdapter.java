/*
 * Binds each groupon cell of one block into a row with its title, a description line picked by
 * desc_type, a wide image and an end-time display. When more than two days remain, the row shows
 * only the whole days. Otherwise it runs a GrouponCountDownTimer that ticks once a second and
 * writes hours, minutes and seconds into the row's views. Timers are kept both in the row's holder
 * and in a map keyed by item id; a timer is cancelled when its row is detached from the window or
 * rebound to another item. Tapping a row opens GrouponSubjectActivity with the cell's tid.
 */
package com.norvitix.carmall;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.groupon.GrouponSubjectActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;

public class GrouponOneAdapter extends BaseAdapter {
    private Context context;
    private List<CarMallItemBeen> items;
    /**
     * Maps an item id to the timer last created for it. getView compares the entry with the
     * holder's timer to decide whether to keep, cancel or replace a countdown.
     */
    private HashMap countDownTimers;
    /**
     * Subtracted from each end_time before it is compared with the device clock; it is 0 until
     * setServerOffset is called.
     */
    private long serverOffset;

    public  GrouponOneAdapter(Context context,List<CarMallItemBeen> items) {
        this.context = context;
        this.items = items;
        countDownTimers = new HashMap();
    }



    public void setServerOffset(long serverOffset) {
        // Redrawing matters because the offset changes which rows fall on each side of the two-day
        // limit.
        this.serverOffset = serverOffset;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrouponOneItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_groupon_one_type_item, parent, false);
            holder = new GrouponOneItemHolder();
            holder.title = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_title);
            holder.msgOne = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_msg_one);
            holder.msgTwo = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_msg_two);
            holder.msgThree = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_msg_three);
            holder.msgFour = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_msg_four);
            holder.msgFive = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_msg_five);
            holder.msgSix = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_msg_six);
            holder.msgSeven = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_msg_seven);
            holder.msgEight = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_msg_eight);
            holder.msgNine = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_msg_nine);
            holder.msgTen = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_msg_ten);
            holder.image = (ImageView) convertView.findViewById(R.id.car_mall_groupon_one_image);
            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.car_mall_groupon_one_type_item_time_layout);
            holder.timeDayLayout = (LinearLayout) convertView.findViewById(R.id.car_mall_groupon_one_type_item_timeday_layout);
            holder.timeDay = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_time_d);
            holder.timeHour = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_time_h);
            holder.timeMinute = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_time_m);
            holder.timeSecond = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_time_s);
            holder.joinButton = (TextView) convertView.findViewById(R.id.car_mall_groupon_one_join);

            convertView.setTag(holder);
            // A row the list lets go of (a new adapter, the screen closing) stops its countdown; a
            // later bind starts a new one.
            convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    cancelTimer((GrouponOneItemHolder) v.getTag());
                }
            });
        } else {
            holder = (GrouponOneItemHolder) convertView.getTag();
        }

        final CarMallItemBeen been = items.get(position);

        holder.title.setText(been.name);
        // Each case sets the visibility of all ten message views, so a recycled row drops the
        // layout of its earlier item; msgThree and msgFive are only shown or hidden here, never
        // given text. A desc_type outside 1 to 7 changes none of them, so the row keeps whatever
        // its earlier bind set.
        switch (been.desc_type) {
            case 1:
                holder.msgOne.setVisibility(View.GONE);
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("立即参团 享 ");
                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);
                holder.msgFour.setText(MoneyFormatUtil.formatAmount(been.desc_price));
                holder.msgFive.setVisibility(View.VISIBLE);
                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText(" 劲爆团购价");
                holder.msgSeven.setVisibility(View.GONE);
                holder.msgEight.setVisibility(View.GONE);
                holder.msgNine.setVisibility(View.GONE);
                holder.msgTen.setVisibility(View.GONE);
                break;
            case 2:
                holder.msgOne.setVisibility(View.VISIBLE);
                holder.msgOne.setText(been.baoming_count + "");
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("人已参团 享");
                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);
                holder.msgFour.setText(MoneyFormatUtil.formatAmount(been.desc_price));
                holder.msgFive.setVisibility(View.VISIBLE);
                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText("团购价 还差");
                holder.msgSeven.setVisibility(View.VISIBLE);
                holder.msgSeven.setText(been.desc_xc + "");
                holder.msgEight.setVisibility(View.VISIBLE);
                holder.msgEight.setText("");
                holder.msgNine.setVisibility(View.VISIBLE);
                holder.msgNine.setText("最低");
                // msgNine's color is set in each case that shows it, because a recycled row may
                // still carry the other color.
                holder.msgNine.setTextColor(context.getResources().getColor(R.color.text_red));
                holder.msgTen.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.msgOne.setVisibility(View.VISIBLE);
                holder.msgOne.setText(been.baoming_count + "");
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("人已参团 享");
                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);
                holder.msgFour.setText(MoneyFormatUtil.formatAmount(been.desc_price));
                holder.msgFive.setVisibility(View.VISIBLE);
                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText("团购价 还差");
                holder.msgSeven.setVisibility(View.VISIBLE);
                holder.msgSeven.setText(been.desc_xc + "");
                holder.msgEight.setVisibility(View.VISIBLE);
                holder.msgEight.setText("");
                holder.msgNine.setVisibility(View.VISIBLE);
                holder.msgNine.setText("下级");
                holder.msgNine.setTextColor(context.getResources().getColor(R.color.hint_color));
                holder.msgTen.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.msgOne.setVisibility(View.VISIBLE);
                holder.msgOne.setText(been.baoming_count + "");
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("人已参团 享");
                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);
                holder.msgFour.setText(MoneyFormatUtil.formatAmount(been.desc_price));
                holder.msgFive.setVisibility(View.VISIBLE);
                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText("团购价");
                holder.msgSeven.setVisibility(View.GONE);
                holder.msgEight.setVisibility(View.GONE);
                holder.msgNine.setVisibility(View.GONE);
                holder.msgTen.setVisibility(View.GONE);
                break;
            case 5:
                holder.msgOne.setVisibility(View.VISIBLE);
                holder.msgOne.setText(been.baoming_count + "");
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("人已参团 享最低团购价");
                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);
                holder.msgFour.setText(MoneyFormatUtil.formatAmount(been.desc_price));
                holder.msgFive.setVisibility(View.VISIBLE);
                holder.msgSix.setVisibility(View.GONE);
                holder.msgSeven.setVisibility(View.GONE);
                holder.msgEight.setVisibility(View.GONE);
                holder.msgNine.setVisibility(View.GONE);
                holder.msgTen.setVisibility(View.GONE);
                break;
            case 6:
                holder.msgOne.setVisibility(View.VISIBLE);
                holder.msgOne.setText(been.baoming_count + "");
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("人已参团 最低享");
                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);
                holder.msgFour.setText(MoneyFormatUtil.formatAmount(been.desc_price));
                holder.msgFive.setVisibility(View.VISIBLE);
                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText("团购价");
                holder.msgSeven.setVisibility(View.GONE);
                holder.msgEight.setVisibility(View.GONE);
                holder.msgNine.setVisibility(View.GONE);
                holder.msgTen.setVisibility(View.GONE);
                break;
            case 7:
                holder.msgOne.setVisibility(View.GONE);
                holder.msgTwo.setVisibility(View.GONE);
                holder.msgThree.setVisibility(View.GONE);
                holder.msgFour.setVisibility(View.GONE);
                holder.msgFive.setVisibility(View.GONE);
                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText("团购");
                holder.msgSeven.setVisibility(View.VISIBLE);
                holder.msgSeven.setText("火爆进行中 ");
                holder.msgEight.setVisibility(View.VISIBLE);
                holder.msgEight.setText("立即参与 享");
                holder.msgNine.setVisibility(View.VISIBLE);
                holder.msgNine.setText("劲爆团购价");
                holder.msgNine.setTextColor(context.getResources().getColor(R.color.text_red));
                holder.msgTen.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // Integer division comes first: a 1080 px screen gives 1080 / 32 = 33, times 15 = 495 px,
        // a little under the exact 506 of a 32:15 ratio.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LocalApplication.getInstance().screenWidth,
                (LocalApplication.getInstance().screenWidth/32)*15
        );
        holder.image.setLayoutParams(layoutParams);
        // addRule acts on the params object already set on the image.
        layoutParams.addRule(RelativeLayout.BELOW,R.id.car_mall_groupon_one_msg_layout);
        ImageDisplayUtils.displayUnscaled(holder.image, been.image);
        // A row bound to another item stops the countdown it ran for the earlier one.
        if (holder.timer != null && (holder.timer != countDownTimers.get(been.id) || holder.timer.position != position)) {
            // For example, a row that ran the timer for position 3 and now binds position 5 fails
            // the position test, so its timer is cancelled before a new one is made below.
            cancelTimer(holder);
        }

        // more than two days left: show whole days only, otherwise run a countdown
        holder.timeLayout.setTag(been);
        // 24 * 60 * 60 * 1000 * 2 is 172,800,000 ms and fits in an int. With 1,000,000,000 ms
        // left, about 11.6 days, the row shows 11. With 150,000,000 ms left it is under the limit
        // and counts down.
        if (been.end_time - serverOffset - System.currentTimeMillis() > (24 * 60 * 60 * 1000 * 2)) {
            holder.timeDayLayout.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.GONE);
            holder.timeDay.setText((been.end_time - serverOffset - System.currentTimeMillis()) / (24 * 60 * 60 * 1000) + "");
        } else {
            holder.timeDayLayout.setVisibility(View.GONE);
            holder.timeLayout.setVisibility(View.VISIBLE);
            // A timer is created only when none is found for this item's id, the one found was
            // made for another position, or this row does not run it.
            GrouponCountDownTimer timer = (GrouponCountDownTimer) countDownTimers.get(been.id);
            boolean isNew = timer == null || timer.position != position || timer != holder.timer;
            if (isNew) {
                // If the end has passed, timeLeft is zero or negative; CountDownTimer.start then
                // calls onFinish at once, and the row shows 0, 0 and 0.
                long timeLeft = been.end_time - serverOffset - System.currentTimeMillis();
                // The timer gets the whole items list and this position, so each tick also stores
                // its text in that item's timeText.
                timer = new GrouponCountDownTimer(timeLeft, 1000, context, items, position);
                countDownTimers.put(been.id, timer);
                holder.timer = timer;
            }
            // The listener writes into this holder's views while they still show this item.
            final GrouponOneItemHolder finalHolder = holder;
            // The listener is set on every bind, even for a kept timer, so its ticks reach the
            // holder now showing the item.
            timer.setListener(new GrouponCountDownTimer.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(SpannableString s,String hour,String minute,String second) {
                    // timeLayout's tag is set to the item on every bind, before either branch, so
                    // once the row shows another item, even in days mode, a leftover listener
                    // writes nothing.
                    if (finalHolder.timeLayout.getTag() != been) {
                        return;
                    }
                    finalHolder.timeHour.setText(hour);
                    finalHolder.timeMinute.setText(minute);
                    finalHolder.timeSecond.setText(second);
                }
            });
            if (isNew) {
                // A kept timer is already running; calling start again would restart it from its
                // original length.
                timer.start();
            }
        }

        // Replaced on every bind so that a recycled row opens the item it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GrouponSubjectActivity.class);
                intent.putExtra("tgsId", been.tid);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Stops the row's timer and removes it from the map by value, since the holder does not keep
     * the id it was stored under. It then clears the holder, so the next bind in countdown mode
     * creates a fresh timer. A holder with no timer is left unchanged.
     */
    private void cancelTimer(GrouponOneItemHolder holder) {
        if (holder.timer != null) {
            holder.timer.cancel();
            countDownTimers.values().remove(holder.timer);
            holder.timer = null;
        }
    }

    static class GrouponOneItemHolder {
        TextView title;
        TextView msgOne;
        TextView msgTwo;
        TextView msgThree;
        TextView msgFour;
        TextView msgFive;
        TextView msgSix;
        TextView msgSeven;
        TextView msgEight;
        TextView msgNine;
        TextView msgTen;
        ImageView image;
        LinearLayout timeLayout;
        LinearLayout timeDayLayout;
        TextView timeDay;
        TextView timeHour;
        TextView timeMinute;
        TextView timeSecond;
        TextView joinButton;
        // the countdown this row runs
        GrouponCountDownTimer timer;
    }
}
