/*
 * Binds a list of group-buy car items into list rows, reusing each inflated row through a
 * ViewHolder kept in the row's tag. getView fills in the title and image. It picks which of ten
 * message views are shown, and what they say, from the item's desc_type. It then shows a day
 * count, an ended notice or a live hour/minute/second countdown, depending on the time left before
 * the item's end time. Each live countdown is a GrouponCountDownTimer held both in the timers map
 * under the item id and in the row's holder; cancelTimer removes it from both when the row is
 * rebound to another item or detached from its window. Tapping a row opens GrouponDetailActivity
 * with the item's id.
 */
package com.norvitix.activity.my;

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
import com.norvitix.carmall.GrouponCountDownTimer;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;

public class GrouponListAdapter extends BaseAdapter {

    private Context context;
    private List<CarMallItemBeen> items;

    /**
     * Holds the GrouponCountDownTimer instances started by getView so a row can tell whether it
     * already has a running timer. An entry is cancelled and removed when its row is bound to
     * another item or leaves the window.
     */
    private HashMap timers;

    /**
     * Subtracted, together with the current clock time, from each item's end_time to get the
     * milliseconds left, so every countdown decision below depends on it.
     */
    private long timeOffset;
    
    /**
     * Caches a row's child views, found once when the row is inflated, so later binds skip
     * findViewById. There is one instance per inflated row, stored as that row's tag. The ten msg
     * views together form one line of text whose visible pieces depend on desc_type.
     */
    static class ViewHolder {
        // 标题
        TextView title;
        // 消息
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
        // 图片
        ImageView image;
        // 倒计时
        TextView countdownHint;
        LinearLayout timeLayout;
        LinearLayout timeDayLayout;
        TextView timeDays;
        TextView timeHours;
        TextView timeMinutes;
        TextView timeSeconds;
        
        // 参与
        TextView joinButton;
        // the countdown this row runs
        GrouponCountDownTimer timer;
    }

    public GrouponListAdapter(Context context, List<CarMallItemBeen> items) {
        super();
        this.context = context;
        this.items = items;

        this.timers = new HashMap();
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list keeps the list from calling getView, which reads the list
        // without a null check.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or a negative position gives null. A position at or past the size goes to
        // List.get, which throws IndexOutOfBoundsException.
        return items != null && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row looks up its views and registers the detach listener; a
        // recycled row gets both back through its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_groupon_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.my_groupon_title);
            holder.msgOne = (TextView) convertView
                    .findViewById(R.id.my_groupon_msg_one);
            holder.msgTwo = (TextView) convertView
                    .findViewById(R.id.my_groupon_msg_two);
            holder.msgThree = (TextView) convertView
                    .findViewById(R.id.my_groupon_msg_three);
            holder.msgFour = (TextView) convertView
                    .findViewById(R.id.my_groupon_msg_four);
            holder.msgFive = (TextView) convertView
                    .findViewById(R.id.my_groupon_msg_five);
            holder.msgSix = (TextView) convertView
                    .findViewById(R.id.my_groupon_msg_six);
            holder.msgSeven = (TextView) convertView
                    .findViewById(R.id.my_groupon_msg_seven);
            holder.msgEight = (TextView) convertView
                    .findViewById(R.id.my_groupon_msg_eight);
            // Keeps the layout text so prompts that show it can restore it on a recycled row.
            holder.msgEight.setTag(holder.msgEight.getText());
            holder.msgNine = (TextView) convertView
                    .findViewById(R.id.my_groupon_msg_nine);
            holder.msgTen = (TextView) convertView
                    .findViewById(R.id.my_groupon_msg_ten);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.my_groupon_image);

            holder.countdownHint = (TextView) convertView
                    .findViewById(R.id.my_groupon_type_item_shenyu);
            holder.timeLayout = (LinearLayout) convertView
                    .findViewById(R.id.my_groupon_type_item_time_layout);
            holder.timeDayLayout = (LinearLayout) convertView
                    .findViewById(R.id.my_groupon_type_item_timeday_layout);
            holder.timeDays = (TextView) convertView
                    .findViewById(R.id.my_groupon_time_d);
            holder.timeHours = (TextView) convertView
                    .findViewById(R.id.my_groupon_time_h);
            holder.timeMinutes = (TextView) convertView
                    .findViewById(R.id.my_groupon_time_m);
            holder.timeSeconds = (TextView) convertView
                    .findViewById(R.id.my_groupon_time_s);

            holder.joinButton = (TextView) convertView
                    .findViewById(R.id.my_groupon_join);
            // The detach listener and every later bind read the holder back from this tag.
            convertView.setTag(holder);
            // A row the list lets go of (a new adapter, the screen closing) stops its countdown; a
            // later bind starts a new one.
            convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    cancelTimer((ViewHolder) v.getTag());
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the tick and click listeners created below act on the item this
        // bind shows.
        final CarMallItemBeen item = items.get(position);
        // Every occurrence of cpp_detail_name is stripped from car_detail_name so the first name
        // appears once, at the front. For example "Alpha" and "Alpha Sport" give "Alpha" + " " + "
        // Sport".
        holder.title.setText(item.cpp_detail_name + " "
                + item.car_detail_name.replace(item.cpp_detail_name, ""));
        // Each case from 1 to 7 sets the visibility of all ten message views, so a recycled row
        // keeps nothing from its previous item. Any other desc_type leaves all ten as the previous
        // bind left them. msgThree and msgFive only change visibility, so they always show their
        // layout text.
        switch (item.desc_type) {
        case 1:
            holder.msgOne.setVisibility(View.GONE);
            holder.msgTwo.setVisibility(View.VISIBLE);
            holder.msgTwo.setText("立即参团 享 ");
            holder.msgThree.setVisibility(View.VISIBLE);
            holder.msgFour.setVisibility(View.VISIBLE);
            // The price is divided by 10000.0 and turned into text by concatenation, so 125000
            // shows as "12.5" and 100000 as "10.0".
            holder.msgFour.setText(item.desc_price / 10000.0 + "");
            holder.msgFive.setVisibility(View.VISIBLE);
            holder.msgSix.setVisibility(View.VISIBLE);
            holder.msgSix.setText(" 劲爆团购价");
            holder.msgSeven.setVisibility(View.GONE);
            holder.msgEight.setVisibility(View.GONE);
            holder.msgNine.setVisibility(View.GONE);
            holder.msgTen.setVisibility(View.GONE);
            break;
        // Cases 2 and 3 differ only in msgNine's text and its colour (text_red here, hint_color in
        // case 3).
        case 2:
            holder.msgOne.setVisibility(View.VISIBLE);
            holder.msgOne.setText(item.baoming_count + "");
            holder.msgTwo.setVisibility(View.VISIBLE);
            holder.msgTwo.setText("人已参团 享");
            holder.msgThree.setVisibility(View.VISIBLE);
            holder.msgFour.setVisibility(View.VISIBLE);
            holder.msgFour.setText(item.desc_price / 10000.0 + "");
            holder.msgFive.setVisibility(View.VISIBLE);
            holder.msgSix.setVisibility(View.VISIBLE);
            holder.msgSix.setText("团购价 还差");
            holder.msgSeven.setVisibility(View.VISIBLE);
            holder.msgSeven.setText(item.desc_xc + "");
            holder.msgEight.setVisibility(View.VISIBLE);
            // Case 7 overwrites msgEight, so this restores the layout text saved at inflation.
            holder.msgEight.setText((CharSequence) holder.msgEight.getTag());
            holder.msgNine.setVisibility(View.VISIBLE);
            holder.msgNine.setText("最低");
            // The colour is set in every case that shows msgNine (2, 3 and 7), because a recycled
            // view keeps whatever colour it had last.
            holder.msgNine.setTextColor(context.getResources().getColor(
                    R.color.text_red));
            holder.msgTen.setVisibility(View.VISIBLE);
            break;
        case 3:
            holder.msgOne.setVisibility(View.VISIBLE);
            holder.msgOne.setText(item.baoming_count + "");
            holder.msgTwo.setVisibility(View.VISIBLE);
            holder.msgTwo.setText("人已参团 享");
            holder.msgThree.setVisibility(View.VISIBLE);
            holder.msgFour.setVisibility(View.VISIBLE);
            holder.msgFour.setText(item.desc_price / 10000.0 + "");
            holder.msgFive.setVisibility(View.VISIBLE);
            holder.msgSix.setVisibility(View.VISIBLE);
            holder.msgSix.setText("团购价 还差");
            holder.msgSeven.setVisibility(View.VISIBLE);
            holder.msgSeven.setText(item.desc_xc + "");
            holder.msgEight.setVisibility(View.VISIBLE);
            holder.msgEight.setText((CharSequence) holder.msgEight.getTag());
            holder.msgNine.setVisibility(View.VISIBLE);
            holder.msgNine.setText("下级");
            holder.msgNine.setTextColor(context.getResources().getColor(
                    R.color.hint_color));
            holder.msgTen.setVisibility(View.VISIBLE);
            break;
        case 4:
            holder.msgOne.setVisibility(View.VISIBLE);
            holder.msgOne.setText(item.baoming_count + "");
            holder.msgTwo.setVisibility(View.VISIBLE);
            holder.msgTwo.setText("人已参团 享");
            holder.msgThree.setVisibility(View.VISIBLE);
            holder.msgFour.setVisibility(View.VISIBLE);
            holder.msgFour.setText(item.desc_price / 10000.0 + "");
            holder.msgFive.setVisibility(View.VISIBLE);
            holder.msgSix.setVisibility(View.VISIBLE);
            holder.msgSix.setText("团购价");
            holder.msgSeven.setVisibility(View.GONE);
            holder.msgEight.setVisibility(View.GONE);
            holder.msgNine.setVisibility(View.GONE);
            holder.msgTen.setVisibility(View.GONE);
            break;
        // The "lowest group price" wording is folded into msgTwo here, so msgSix is hidden.
        case 5:
            holder.msgOne.setVisibility(View.VISIBLE);
            holder.msgOne.setText(item.baoming_count + "");
            holder.msgTwo.setVisibility(View.VISIBLE);
            holder.msgTwo.setText("人已参团 享最低团购价");
            holder.msgThree.setVisibility(View.VISIBLE);
            holder.msgFour.setVisibility(View.VISIBLE);
            holder.msgFour.setText(item.desc_price / 10000.0 + "");
            holder.msgFive.setVisibility(View.VISIBLE);
            holder.msgSix.setVisibility(View.GONE);
            holder.msgSeven.setVisibility(View.GONE);
            holder.msgEight.setVisibility(View.GONE);
            holder.msgNine.setVisibility(View.GONE);
            holder.msgTen.setVisibility(View.GONE);
            break;
        case 6:
            holder.msgOne.setVisibility(View.VISIBLE);
            holder.msgOne.setText(item.baoming_count + "");
            holder.msgTwo.setVisibility(View.VISIBLE);
            holder.msgTwo.setText("人已参团 最低享");
            holder.msgThree.setVisibility(View.VISIBLE);
            holder.msgFour.setVisibility(View.VISIBLE);
            holder.msgFour.setText(item.desc_price / 10000.0 + "");
            holder.msgFive.setVisibility(View.VISIBLE);
            holder.msgSix.setVisibility(View.VISIBLE);
            holder.msgSix.setText("团购价");
            holder.msgSeven.setVisibility(View.GONE);
            holder.msgEight.setVisibility(View.GONE);
            holder.msgNine.setVisibility(View.GONE);
            holder.msgTen.setVisibility(View.GONE);
            break;
        // Hides the count and the price entirely and shows only fixed text across msgSix to
        // msgNine.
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
            holder.msgNine.setTextColor(context.getResources().getColor(
                    R.color.text_red));
            holder.msgTen.setVisibility(View.GONE);
            break;
        default:
        }
        // 加载图片
        ImageDisplayUtils.displayUnscaled(holder.image,
                item.cpp_detail_image);
        // A row bound to another item stops the countdown it ran for the earlier one.
        if (holder.timer != null && (holder.timer != timers.get(item.id) || holder.timer.position != position)) {
            // Cancelling also clears holder.timer and the timer's map entry, so the countdown
            // branch below sees no timer on this row and creates a new one.
            cancelTimer(holder);
        }
        // 显示倒计时
        holder.timeLayout.setTag(item);
        // More than 172,800,000 ms (two days) left shows only a whole-day count; no timer is
        // created or started in this branch.
        if (item.end_time - timeOffset - System.currentTimeMillis() > 1000 * 60 * 60 * 24 * 2) {
            holder.countdownHint.setText("距离团购结束还剩");
            holder.timeDayLayout.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.GONE);
            // Milliseconds left are divided by 86,400,000, so 259,200,000 ms shows "3".
            holder.timeDays.setText(""
                    + (item.end_time - timeOffset - System.currentTimeMillis()) / (60 * 60 * 1000 * 24));
        } else if(item.end_time - timeOffset - System.currentTimeMillis() < 0){
            holder.countdownHint.setText("团购已结束");
            holder.timeDayLayout.setVisibility(View.GONE);
            holder.timeLayout.setVisibility(View.GONE);
        } else {
            holder.countdownHint.setText("距离团购结束还剩");
            holder.timeDayLayout.setVisibility(View.GONE);
            holder.timeLayout.setVisibility(View.VISIBLE);
            // A new timer is created when none is found under this item's id, the stored one
            // reports a different position or this row does not run it.
            GrouponCountDownTimer timer = (GrouponCountDownTimer) timers.get(item.id);
            boolean isNew = timer == null || timer.position != position || timer != holder.timer;
            if (isNew) {
                // Starts from the milliseconds left at this moment, with 1000L, the item list and
                // the position. Storing it under item.id replaces any timer already kept for that
                // id.
                timer = new GrouponCountDownTimer(item.end_time
                        - timeOffset - System.currentTimeMillis(), 1000L, context, items, position);
                timers.put(item.id, timer);
                holder.timer = timer;
            }
            // Copied into a final local so the anonymous listener can capture it.
            final ViewHolder holder1 = holder;
            // The listener writes into this holder's views while they still show this item. The
            // SpannableString argument is not used here.
            timer.setListener(new GrouponCountDownTimer.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(SpannableString ss, String hour,
                        String minute, String second) {
                    // A reference comparison: once the row has been rebound to any other item
                    // object, later ticks from this timer are ignored.
                    if (holder1.timeLayout.getTag() != item) {
                        return;
                    }
                    holder1.timeHours.setText(hour);
                    holder1.timeMinutes.setText(minute);
                    holder1.timeSeconds.setText(second);
                }
            });
            // The listener is replaced on every bind, but start runs only for a timer created in
            // this bind, so a reused timer keeps counting from where it was.
            if (isNew) {
                timer.start();
            }
        }
        // Replaced on every bind so a recycled row opens the item it now shows, passing that
        // item's id under the "id" extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(context, GrouponDetailActivity.class);
                intent2.putExtra("id", item.id);
                context.startActivity(intent2);
            }
        });
        return convertView;
    }

    /**
     * Does nothing when the holder has no timer. Removing through values() drops a map entry whose
     * value is this timer, whatever id it is stored under, so a newer timer stored under the same
     * id stays in place.
     */
    private void cancelTimer(ViewHolder holder) {
        if (holder.timer != null) {
            holder.timer.cancel();
            timers.values().remove(holder.timer);
            holder.timer = null;
        }
    }

}
