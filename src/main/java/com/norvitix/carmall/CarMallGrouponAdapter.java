/*
 * Binds groupon items to list rows: a title, a promotional phrase picked by desc_type, an image,
 * an optional mark, and the time left until end_time. Time left is end_time minus timeOffset minus
 * the device clock. Above two days the row shows whole days; otherwise it runs a countdown timer.
 * Timers live both in the row's holder and in timerMap under the item id, and are cancelled when a
 * row is rebound to another item or position or leaves the window. Tick updates are dropped once
 * the row's time layout is tagged with another item, and a tap opens the groupon detail screen for
 * the row's id.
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
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.groupon.GrouponDetailActivity;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;

public class CarMallGrouponAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and also handed to every countdown timer made in getView, so changes the
     * caller makes show up once the list is rebound.
     */
    private List<CarMallItemBeen> items;
    /**
     * Raw map that holds the countdown timers started in getView. An entry is cancelled and
     * removed when its row is bound to another item or leaves the window.
     */
    private HashMap timerMap;
    /**
     * Shift subtracted from end_time before comparing with System.currentTimeMillis. For example,
     * end_time 10,000, offset 2,000 and a clock at 5,000 leave 3,000 ms. Stays 0 until
     * setTimeOffset is called.
     */
    private long timeOffset;
    /**
     * When true every row shows the mark image; it is set only at construction.
     */
    private boolean showMark = false;

    /**
     * Keeps the caller's list and flag; the timer map starts empty.
     */
    public CarMallGrouponAdapter(Context context, List<CarMallItemBeen> items, boolean showMark) {
        this.context = context;
        this.items = items;
        this.showMark = showMark;
        timerMap = new HashMap();
    }

    /**
     * Rebinding through notifyDataSetChanged recomputes the day count with the new offset; a row
     * whose timer already matches its item and position keeps running that timer.
     */
    public void setTimeOffset(long offset) {
        this.timeOffset = offset;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of an exception.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or a negative position yields null; any other position goes straight to
        // List.get.
        return items != null && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the item's id field.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrouponViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_groupon_two_type_item, parent, false);
            holder = new GrouponViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_title);
            holder.msgOne = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_msg_one);
            holder.msgTwo = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_msg_two);
            holder.msgThree = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_msg_three);
            holder.msgFour = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_msg_four);
            holder.msgFive = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_msg_five);
            holder.msgSix = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_msg_six);
            holder.msgSeven = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_msg_seven);
            holder.msgEight = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_msg_eight);
            holder.msgNine = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_msg_nine);
            holder.msgTen = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_msg_ten);
            holder.image = (ImageView) convertView.findViewById(R.id.car_mall_groupon_two_image);
            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.car_mall_groupon_two_type_item_time_layout);
            holder.timeDayLayout = (LinearLayout) convertView.findViewById(R.id.car_mall_groupon_two_type_item_timeday_layout);
            holder.timeDays = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_time_d);
            holder.timeHours = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_time_h);
            holder.timeMinutes = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_time_m);
            holder.timeSeconds = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_time_s);
            holder.joinButton = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_join);
            holder.markImage = (ImageView) convertView.findViewById(R.id.car_mall_groupon_two_biaoji);
            // The tag carries the holder for later binds and for the detach listener below.
            convertView.setTag(holder);
            // A row the list lets go of (a new adapter, the screen closing) stops its countdown; a
            // later bind starts a new one.
            convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // v.getTag() is the holder set above, so this cancels whichever timer the row
                    // runs at the moment it detaches.
                    cancelTimer((GrouponViewHolder) v.getTag());
                }
            });
        } else {
            holder = (GrouponViewHolder) convertView.getTag();
        }
        // Final copy so the tick listener can reach this row's views.
        final GrouponViewHolder timerHolder = holder;
        final CarMallItemBeen been = items.get(position);
        // cpp_detail_name, a space, then car_detail_name with every occurrence of cpp_detail_name
        // removed. For example, "A" and "A 1.5L" give "A" + " " + " 1.5L", which reads "A  1.5L".
        holder.title.setText(been.cpp_detail_name + " " + been.car_detail_name.replace(been.cpp_detail_name, ""));
        // Each case sets the visibility of all ten message views so nothing carries over from a
        // recycled row; a desc_type outside 1 to 7 matches no case and changes none of them.
        switch (been.desc_type) {
            // No join count here: msgOne hides, and msgFour shows desc_price through
            // MoneyFormatUtil.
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
            // Cases 2 and 3 differ only in msgNine's text and colour; both show the join count in
            // msgOne and desc_xc in msgSeven.
            case 2:
                holder.msgOne.setVisibility(View.VISIBLE);
                // Appending "" turns the count into a String; an int passed straight to setText
                // would be taken as a string resource id.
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
                // Kept visible but emptied, so any text a recycled row held there is cleared.
                holder.msgEight.setText("");
                holder.msgNine.setVisibility(View.VISIBLE);
                holder.msgNine.setText("最低");
                // The colour is set in each case that shows msgNine, because cases 2, 3 and 7 use
                // different colours and a recycled row keeps the last one.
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
            // Cases 4 to 6 show the join count and price but hide msgSeven to msgTen; they differ
            // only in the phrases in msgTwo and msgSix, and case 5 hides msgSix too.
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
            // Only msgSix to msgNine show, with fixed phrases and no count or price.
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
        }

        ImageDisplayUtils.displayUnscaled(holder.image, been.cpp_detail_image);
        // A row bound to another item stops the countdown it ran for the earlier one.
        if (holder.timer != null && (holder.timer != timerMap.get(been.id) || holder.timer.position != position)) {
            cancelTimer(holder);
        }
        // More than two days left: show whole days only; otherwise run a per-second countdown
        holder.timeLayout.setTag(been);
        // Two days is 172,800,000 ms, which fits in int arithmetic. With 3 days 5 hours left
        // (277,200,000 ms) the integer division below shows 3. Exactly two days or less, or an end
        // already past, falls to the countdown branch.
        if (been.end_time - timeOffset - System.currentTimeMillis() > 1000 * 60 * 60 * 24 * 2) {
            holder.timeDayLayout.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.GONE);
            holder.timeDays.setText((been.end_time - timeOffset - System.currentTimeMillis()) / (1000 * 60 * 60 * 24) + "");
        } else {
            holder.timeDayLayout.setVisibility(View.GONE);
            holder.timeLayout.setVisibility(View.VISIBLE);
            // Cast needed because the map is raw; null when no timer is stored for this id.
            GrouponCountDownTimer timer = (GrouponCountDownTimer) timerMap.get(been.id);
            // A fresh timer is made when none exists for the id, when the stored one was created
            // for another position, or when it is not the one this row already runs.
            boolean isNew = timer == null || timer.position != position || timer != holder.timer;
            if (isNew) {
                long millisLeft = been.end_time - timeOffset - System.currentTimeMillis();
                // The timer gets the list and position along with the time left measured at this
                // bind.
                timer = new GrouponCountDownTimer(millisLeft, 1000, context, items, position);
                timerMap.put(been.id, timer);
                // Map and holder now point at the same timer, which later binds compare against.
                holder.timer = timer;
            }
            // The listener writes into this row's views while they still show this item.
            timer.setListener(new GrouponCountDownTimer.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(SpannableString text, String hour, String minute, String second) {
                    // Reference comparison: once the row is rebound to another item, ticks from
                    // this timer are dropped.
                    if (timerHolder.timeLayout.getTag() != been) {
                        return;
                    }
                    timerHolder.timeHours.setText(hour);
                    timerHolder.timeMinutes.setText(minute);
                    timerHolder.timeSeconds.setText(second);
                }
            });
            // Started only when just made, and only after its listener is set; a reused timer
            // keeps running without a restart.
            if (isNew) {
                timer.start();
            }
        }

        if (showMark) {
            holder.markImage.setVisibility(View.VISIBLE);
        } else {
            holder.markImage.setVisibility(View.GONE);
        }

        // Set on each bind so the tap uses the item shown now, not the one the view was first
        // inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GrouponDetailActivity.class);
                intent.putExtra("id", been.id);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Cancels the holder's timer, drops its map entry and clears the holder field; a holder with
     * no timer is left as is, so a second call does nothing. Called both on rebind and on detach.
     */
    private void cancelTimer(GrouponViewHolder holder) {
        if (holder.timer != null) {
            holder.timer.cancel();
            // Removing through values() deletes the matching entry from timerMap itself; only the
            // first entry equal to the timer goes.
            timerMap.values().remove(holder.timer);
            holder.timer = null;
        }
    }

    /**
     * Cached row views plus the row's timer; one per inflated row, stored in that row's tag.
     */
    static class GrouponViewHolder {
        ImageView image;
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

        /**
         * Also tagged with the bound item, which the tick listener compares against.
         */
        LinearLayout timeLayout;
        LinearLayout timeDayLayout;
        TextView timeDays;
        TextView timeHours;
        TextView timeMinutes;
        TextView timeSeconds;
        TextView joinButton;
        ImageView markImage;
        // the countdown this row runs
        GrouponCountDownTimer timer;
    }
}
