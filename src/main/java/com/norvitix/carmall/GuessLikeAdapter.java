/*
 * Binds a mixed list of recommended items to three row layouts picked by the item's type: 0 a car
 * with current price, struck-through guide price and a discount label; 1 a groupon with a tiered
 * price; 2 an auction with the current or starting bid. Types 1 and 2 show whole days when more
 * than two days remain, and otherwise run a GuessLikeCountDownTimer. Timers are kept both in the
 * row's holder and in timers under the item id; a rebind to another item or position cancels the
 * row's timer, and so does detaching from the window. A tap logs a stats event and opens the
 * detail screen for the row's type.
 */
package com.norvitix.carmall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.auction.AuctionDetailActivity;
import com.norvitix.activity.groupon.GrouponDetailActivity;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.entity.GuessLikeBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;

public class GuessLikeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and passed to each countdown timer, which writes its text back into the
     * item at its position.
     */
    private List<GuessLikeBeen> items;

    /**
     * Raw map from item id to the GuessLikeCountDownTimer started for it; entries leave through
     * cancelTimer.
     */
    private HashMap timers;
    private long timeOffset;

    /**
     * View-type values must run from 0 to getViewTypeCount() - 1, as the adapter's recycling
     * contract requires.
     */
    private final int typeOne = 0;
    private final int typeTwo = 1;
    private final int typeThree = 2;

    public GuessLikeAdapter(Context context, List<GuessLikeBeen> items) {
        this.context = context;
        this.items = items;
        timers = new HashMap();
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
    public int getViewTypeCount() {
        // Three layouts, so the list hands a recycled row only to a position of the same type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Item types 0, 1 and 2 map onto typeOne, typeTwo and typeThree; any other type returns
        // -1.
        int ret = -1;
        switch (items.get(position).type) {
            case 0:
                ret = typeOne;
                break;
            case 1:
                ret = typeTwo;
                break;
            case 2:
                ret = typeThree;
                break;
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GuessViewHolder holder = null;
        // Computed once here and captured by the click handler below, so the tap opens the screen
        // for this row's type.
        final int itemViewType = getItemViewType(position);
        if (convertView == null) {
            switch (itemViewType) {
                case typeOne:
                    OneTypeHolder oneTypeHolder = new OneTypeHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_guess_one_type_item, parent, false);
                    oneTypeHolder.image = (ImageView) convertView.findViewById(R.id.car_mall_guess_one_type_image);
                    oneTypeHolder.title = (TextView) convertView.findViewById(R.id.car_mall_guess_one_type_title);
                    oneTypeHolder.price = (TextView) convertView.findViewById(R.id.car_mall_guess_one_type_price);
                    oneTypeHolder.zhidaoPrice = (TextView) convertView.findViewById(R.id.car_mall_guess_one_type_zhidao_price);
                    oneTypeHolder.discountLabel = (TextView) convertView.findViewById(R.id.car_mall_guess_one_type_jiangjia);
                    // The holder records its own layout type, which the bind switch uses instead
                    // of asking the item again.
                    oneTypeHolder.viewType = typeOne;
                    holder = oneTypeHolder;
                    break;
                case typeTwo:
                    TwoTypeHolder twoTypeHolder = new TwoTypeHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_guess_two_type_item, parent, false);
                    twoTypeHolder.msg = (TextView) convertView.findViewById(R.id.car_mall_guess_two_type_msg);
                    twoTypeHolder.msgOne = (TextView) convertView.findViewById(R.id.car_mall_guess_two_type_msg_1);
                    twoTypeHolder.image = (ImageView) convertView.findViewById(R.id.car_mall_guess_two_type_image);
                    twoTypeHolder.title = (TextView) convertView.findViewById(R.id.car_mall_guess_two_type_title);
                    twoTypeHolder.price = (TextView) convertView.findViewById(R.id.car_mall_guess_two_type_price);
                    twoTypeHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.car_mall_guess_two_type_item_time_layout);
                    twoTypeHolder.timeDayLayout = (LinearLayout) convertView.findViewById(R.id.car_mall_guess_two_type_item_timeday_layout);
                    twoTypeHolder.timeDays = (TextView) convertView.findViewById(R.id.car_mall_guess_two_time_d);
                    twoTypeHolder.timeHours = (TextView) convertView.findViewById(R.id.car_mall_guess_two_time_h);
                    twoTypeHolder.timeMinutes = (TextView) convertView.findViewById(R.id.car_mall_guess_two_time_m);
                    twoTypeHolder.timeSeconds = (TextView) convertView.findViewById(R.id.car_mall_guess_two_time_s);
                    twoTypeHolder.viewType = typeTwo;
                    holder = twoTypeHolder;
                    break;
                case typeThree:
                    ThreeTypeHolder threeTypeHolder = new ThreeTypeHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_guess_three_type_item, parent, false);
                    threeTypeHolder.msg = (TextView) convertView.findViewById(R.id.car_mall_guess_three_type_msg);
                    threeTypeHolder.image = (ImageView) convertView.findViewById(R.id.car_mall_guess_three_type_image);
                    threeTypeHolder.title = (TextView) convertView.findViewById(R.id.car_mall_guess_three_type_title);
                    threeTypeHolder.price = (TextView) convertView.findViewById(R.id.car_mall_guess_three_type_price);
                    threeTypeHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.car_mall_guess_three_type_item_time_layout);
                    threeTypeHolder.timeDayLayout = (LinearLayout) convertView.findViewById(R.id.car_mall_guess_three_type_item_timeday_layout);
                    threeTypeHolder.timeDays = (TextView) convertView.findViewById(R.id.car_mall_guess_three_time_d);
                    threeTypeHolder.timeHours = (TextView) convertView.findViewById(R.id.car_mall_guess_three_time_h);
                    threeTypeHolder.timeMinutes = (TextView) convertView.findViewById(R.id.car_mall_guess_three_time_m);
                    threeTypeHolder.timeSeconds = (TextView) convertView.findViewById(R.id.car_mall_guess_three_time_s);
                    threeTypeHolder.viewType = typeThree;
                    holder = threeTypeHolder;
                    break;
            }
            convertView.setTag(holder);
            // A row the list lets go of (a new adapter, the screen closing) stops its countdown; a
            // later bind starts a new one.
            convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // The tag holds the holder set above, so the timer cancelled is the one the
                    // row runs when it detaches.
                    cancelTimer((GuessViewHolder) v.getTag());
                }
            });
        } else {
            holder = (GuessViewHolder) convertView.getTag();
        }
        final GuessLikeBeen been = items.get(position);
        // The row's timer is cancelled when the map no longer holds it for this id or it was made
        // for another position. OneTypeHolder rows never get a timer, so for them this test does
        // nothing.
        if (holder.timer != null && (holder.timer != timers.get(been.id) || holder.timer.position != position)) {
            cancelTimer(holder);
        }
        // Switches on the holder's type; the recycling contract hands over only a convertView made
        // for the same type as the position.
        switch (holder.viewType) {
            case typeOne:
                final OneTypeHolder oneTypeHolder = (OneTypeHolder) holder;
                ImageDisplayUtils.displayUnscaled(oneTypeHolder.image, been.cpp_detail_image);
                // cpp_detail_name, a space, then car_detail_name with cpp_detail_name cut out
                // wherever it appears.
                oneTypeHolder.title.setText(been.cpp_detail_name + " " + been.car_detail_name.replace(been.cpp_detail_name, ""));
                oneTypeHolder.price.setText(MoneyFormatUtil.formatAmount(been.current_price));
                // Guide price shown as ¥, the formatted amount and 万, drawn struck through.
                oneTypeHolder.zhidaoPrice.setText("¥" + MoneyFormatUtil.formatAmount(been.zhi_dao_jia) + "万");
                // OR adds strike-through while keeping the other paint flags, so repeating it on
                // each rebind changes nothing.
                oneTypeHolder.zhidaoPrice.setPaintFlags(oneTypeHolder.zhidaoPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The label shows only when the guide price exceeds the current price. For
                // example, 20 and 18 give a gap of 2, followed by 万.
                if ((been.zhi_dao_jia - been.current_price) > 0) {
                    oneTypeHolder.discountLabel.setVisibility(View.VISIBLE);
                    oneTypeHolder.discountLabel.setText(MoneyFormatUtil.formatAmount(been.zhi_dao_jia - been.current_price) + "万");
                } else {
                    oneTypeHolder.discountLabel.setVisibility(View.GONE);
                }
                break;
            case typeTwo:
                final TwoTypeHolder twoTypeHolder = (TwoTypeHolder) holder;
                ImageDisplayUtils.displayUnscaled(twoTypeHolder.image, been.cpp_detail_image);
                twoTypeHolder.title.setText("     " + been.cpp_detail_name + " " + been.car_detail_name.replace(been.cpp_detail_name, ""));
                // Price tier, for example with u_count1 at 10 and u_count3 at 30: 35 joined gives
                // price3, 20 gives price2, and exactly 10 gives price1, since both tests are
                // strict.
                if (been.baoming_count > 0) {
                    twoTypeHolder.msg.setText("当前团购价");
                    twoTypeHolder.msgOne.setVisibility(View.GONE);
                    if (been.baoming_count > been.u_count3) {
                        twoTypeHolder.price.setText(MoneyFormatUtil.formatAmount(been.price3));
                    } else if (been.baoming_count > been.u_count1) {
                        twoTypeHolder.price.setText(MoneyFormatUtil.formatAmount(been.price2));
                    } else {
                        twoTypeHolder.price.setText(MoneyFormatUtil.formatAmount(been.price1));
                    }
                } else {
                    // With nobody joined yet, the row shows price1.
                    twoTypeHolder.msg.setText("参团享");
                    twoTypeHolder.msgOne.setVisibility(View.GONE);
                    twoTypeHolder.msgOne.setText("团购价");
                    twoTypeHolder.price.setText(MoneyFormatUtil.formatAmount(been.price1));
                }
                // More than 172,800,000 ms (two days) left shows whole days by integer division;
                // anything less, including an end already past, runs the countdown.
                if (been.end_time - timeOffset - System.currentTimeMillis() > 1000 * 60 * 60 * 24 * 2) {
                    twoTypeHolder.timeDayLayout.setVisibility(View.VISIBLE);
                    twoTypeHolder.timeLayout.setVisibility(View.GONE);
                    twoTypeHolder.timeDays.setText((been.end_time - timeOffset - System.currentTimeMillis()) / (1000 * 60 * 60 * 24) + "");
                } else {
                    twoTypeHolder.timeDayLayout.setVisibility(View.GONE);
                    twoTypeHolder.timeLayout.setVisibility(View.VISIBLE);
                    // A timer is made when none is stored for the id or the stored one is not this
                    // row's. After the cancel above, a row rebound to another item or position has
                    // no timer, so it gets a fresh one.
                    if (timers.get(been.id) == null || timers.get(been.id) != twoTypeHolder.timer) {
                        long millisLeft = been.end_time - timeOffset - System.currentTimeMillis();
                        // Given the list and position; it stores its formatted text in
                        // items.get(position).
                        GuessLikeCountDownTimer timer = new GuessLikeCountDownTimer(millisLeft, 1000, context, items, position);
                        // The listener is set only when the timer is made and writes to this
                        // holder, which stays correct because a timer is reused only by the holder
                        // that already owns it.
                        timer.setTickListener(new GuessLikeCountDownTimer.TickListener() {
                            @Override
                            public void onTimeChanged(SpannableString timeText, String hour, String minute, String second) {
                                twoTypeHolder.timeHours.setText(hour);
                                twoTypeHolder.timeMinutes.setText(minute);
                                twoTypeHolder.timeSeconds.setText(second);
                            }
                        });
                        timer.start();
                        // Map and holder now share the timer that later binds compare against.
                        timers.put(been.id, timer);
                        twoTypeHolder.timer = timer;
                    }
                }
                break;
            case typeThree:
                final ThreeTypeHolder threeTypeHolder = (ThreeTypeHolder) holder;
                ImageDisplayUtils.displayUnscaled(threeTypeHolder.image, been.cpp_detail_image);
                threeTypeHolder.title.setText("     " + been.cpp_detail_name + " " + been.car_detail_name.replace(been.cpp_detail_name, ""));
                // With baoming_count above 0 the row shows current_price, otherwise init_price.
                if (been.baoming_count > 0) {
                    threeTypeHolder.msg.setText("当前出价：");
                    threeTypeHolder.price.setText(MoneyFormatUtil.formatAmount(been.current_price));
                } else {
                    threeTypeHolder.msg.setText("起拍价：");
                    threeTypeHolder.price.setText(MoneyFormatUtil.formatAmount(been.init_price));
                }
                // Same two-day split and timer handling as the groupon branch, writing to this
                // holder's time views.
                if (been.end_time - timeOffset - System.currentTimeMillis() > 1000 * 60 * 60 * 24 * 2) {
                    threeTypeHolder.timeDayLayout.setVisibility(View.VISIBLE);
                    threeTypeHolder.timeLayout.setVisibility(View.GONE);
                    threeTypeHolder.timeDays.setText((been.end_time - timeOffset - System.currentTimeMillis()) / (1000 * 60 * 60 * 24) + "");
                } else {
                    threeTypeHolder.timeDayLayout.setVisibility(View.GONE);
                    threeTypeHolder.timeLayout.setVisibility(View.VISIBLE);
                    if (timers.get(been.id) == null || timers.get(been.id) != threeTypeHolder.timer) {
                        long millisLeft = been.end_time - timeOffset - System.currentTimeMillis();
                        GuessLikeCountDownTimer timer = new GuessLikeCountDownTimer(millisLeft, 1000, context, items, position);
                        timer.setTickListener(new GuessLikeCountDownTimer.TickListener() {
                            @Override
                            public void onTimeChanged(SpannableString timeText, String hour, String minute, String second) {
                                threeTypeHolder.timeHours.setText(hour);
                                threeTypeHolder.timeMinutes.setText(minute);
                                threeTypeHolder.timeSeconds.setText(second);
                            }
                        });
                        timer.start();
                        timers.put(been.id, timer);
                        threeTypeHolder.timer = timer;
                    }
                }
                break;
        }
        // Set on each bind so the tap uses the item and type shown now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is logged as a stats event before any screen opens.
                StatService.onEvent(context, "Main_Guess", "首页-猜你喜欢");
                switch (itemViewType) {
                    case typeOne:
                        Intent intent1 = new Intent(context, CarsStyleDetailNewActivity.class);
                        // Car rows pass the id under "tid", wrapped by Integer.valueOf.
                        intent1.putExtra("tid", Integer.valueOf(been.id));
                        context.startActivity(intent1);
                        break;
                    case typeTwo:
                        Intent intent2 = new Intent(context, GrouponDetailActivity.class);
                        intent2.putExtra("id", been.id);
                        context.startActivity(intent2);
                        break;
                    case typeThree:
                        Intent intent3 = new Intent(context, AuctionDetailActivity.class);
                        // Auction rows pass the id under "aid" and the image address as well.
                        intent3.putExtra("aid", been.id);
                        intent3.putExtra("image", been.cpp_detail_image);
                        context.startActivity(intent3);
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Cancels the holder's timer, removes its map entry and clears the field; a holder with no
     * timer is left untouched. Runs on rebind and on detach.
     */
    private void cancelTimer(GuessViewHolder holder) {
        if (holder.timer != null) {
            holder.timer.cancel();
            // Removing through values() deletes the matching entry from the map itself; only one
            // entry equal to the timer goes.
            timers.values().remove(holder.timer);
            holder.timer = null;
        }
    }

    /**
     * Fields every layout shares: its view type and the timer it runs, which stays null for
     * typeOne rows.
     */
    static class GuessViewHolder {
        int viewType;
        GuessLikeCountDownTimer timer;
    }

    /**
     * Views of the car row.
     */
    static class OneTypeHolder extends GuessViewHolder {
        ImageView image;
        TextView title;
        TextView price;
        TextView zhidaoPrice;
        TextView discountLabel;
    }

    /**
     * Views of the groupon row, including the day display and the hour, minute and second
     * countdown.
     */
    static class TwoTypeHolder extends GuessViewHolder {
        TextView msg;
        TextView msgOne;
        ImageView image;
        TextView title;
        TextView price;
        LinearLayout timeLayout;
        LinearLayout timeDayLayout;
        TextView timeDays;
        TextView timeHours;
        TextView timeMinutes;
        TextView timeSeconds;
    }

    /**
     * Views of the auction row, with the same day and countdown displays.
     */
    static class ThreeTypeHolder extends GuessViewHolder {
        TextView msg;
        ImageView image;
        TextView title;
        TextView price;
        LinearLayout timeLayout;
        LinearLayout timeDayLayout;
        TextView timeDays;
        TextView timeHours;
        TextView timeMinutes;
        TextView timeSeconds;
    }
}
