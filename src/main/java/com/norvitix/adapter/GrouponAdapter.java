/*
 * Feeds group-buy entries to a list view from one of two sources. With source 1 it reads data.list
 * and shows at most three rows; otherwise it shows every entry of the items list. getView recycles
 * rows through a holder, loads the car image from a URL built from cpp_detail_id, and uses
 * desc_type to choose which of ten message views are shown and what they say. It then shows the
 * days left until end_time and sets a click handler that opens GrouponDetailActivity with the
 * entry's tgcdid. getCount and getGrouponAt use the same source test, so both read the same
 * collection.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.groupon.GrouponDetailActivity;
import com.norvitix.entity.TuanGousBean;
import com.norvitix.entity.TuanGousBean.TuanGousList;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 团购Adapter
 */

public class GrouponAdapter extends BaseAdapter {

    private Context context;
    private int source; // 1: at most three entries from data, otherwise all of items
    private TuanGousBean data = null;
    private ArrayList<TuanGousList> items = new ArrayList<TuanGousBean.TuanGousList>();
    private HashMap cache;
    private long timeOffset;

    /**
     * Used for the capped source. data must be non-null, and data.list must hold at least as many
     * entries as getCount returns, because rows are fetched from it by position.
     */
    public GrouponAdapter(Context _context, TuanGousBean _data, int _source) {
        this.context = _context;
        this.data = _data;
        this.source = _source;
        cache = new HashMap();
    }

    /**
     * With this constructor, data stays null, so source must not be 1: getCount would read
     * data.total and fail. cache also stays null here.
     */
    public GrouponAdapter(Context _context, int _source, ArrayList<TuanGousList> _items) {
        this.context = _context;
        this.source = _source;
        this.items = _items;
    }

    @Override
    public int getCount() {
        // The count comes from data.total, not from the list's size, clamped to 0..3. A total of 0
        // gives 0, 2 gives 2, and 7 gives 3.
        if (source == 1) {
            if (data.total == 0) {
                return 0;
            } else if (data.total <= 3) {
                return data.total;
            } else {
                return 3;
            }
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return getGrouponAt(position);
    }

    public TuanGousList getGrouponAt(int position) {
        // Picks the same collection that getCount counted. A position below getCount is valid only
        // while the chosen list holds that many entries.
        return source == 1 ? data.list.get(position) : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrouponHolder holder = null;
        // A new row inflates search_result_tuangou and caches its child views in the tag. A
        // recycled row takes them back from the tag, still showing the last entry's visibility,
        // text and colors until the steps below overwrite them.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.search_result_tuangou, null);
            holder = new GrouponHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_tuangou);
            holder.title = (TextView) convertView.findViewById(R.id.tv_tuangou_title);
            holder.peopleCount = (TextView) convertView.findViewById(R.id.tv_people_count);
            holder.price = (TextView) convertView.findViewById(R.id.tv_tuangou_price);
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

            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.car_mall_groupon_two_type_item_time_layout);
            holder.timeDayLayout = (LinearLayout) convertView.findViewById(R.id.car_mall_groupon_two_type_item_timeday_layout);

            holder.dayText = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_time_d);
            holder.hourText = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_time_h);
            holder.minuteText = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_time_m);
            holder.secondText = (TextView) convertView.findViewById(R.id.car_mall_groupon_two_time_s);
            convertView.setTag(holder);
        } else {
            holder = (GrouponHolder) convertView.getTag();
        }

        final TuanGousList item = getGrouponAt(position);

        // The image path uses cpp_detail_id twice, once as the folder and once as the file name,
        // with a _3.jpg suffix.
        String url = "http://www.carcover.example/file/a/carcover/" + item.cpp_detail_id + "/" + item.cpp_detail_id + "_3.jpg";
        ImageDisplayUtils.displayUnscaled(holder.image, url);
        // The title is cpp_detail_name followed by car_detail_name with every occurrence of
        // cpp_detail_name removed, so a car name that repeats the model name does not show it
        // twice.
        holder.title.setText(item.cpp_detail_name + " " + item.car_detail_name.replace(item.cpp_detail_name, ""));
        int type = item.desc_type;
        // Each case from 1 to 7 sets the visibility of all ten message views, which a recycled row
        // needs. Any other desc_type sets none of them, so the row keeps the layout of the entry
        // it last showed.
        switch (type) {
            case 1: /** 立即参团 享 X 劲爆团购价 */
                // Only the price in msgFour carries entry data here. msgThree and msgFive are
                // shown around it, but this method sets no text for them.
                holder.msgOne.setVisibility(View.GONE);
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("立即参团 享 ");

                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);
                holder.msgFour.setText(MoneyFormatUtil.formatAmount(item.desc_price));


                holder.msgFive.setVisibility(View.VISIBLE);
                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText(" 劲爆团购价");


                holder.msgSeven.setVisibility(View.GONE);
                holder.msgEight.setVisibility(View.GONE);

                holder.msgNine.setVisibility(View.GONE);
                holder.msgTen.setVisibility(View.GONE);

                break;
            case 2: /** XX人已参团 享 X 团购价 还差 X 最低   */
                holder.msgOne.setVisibility(View.VISIBLE);
                // Appending an empty string makes setText receive text rather than a number, which
                // setText(int) would read as a resource id.
                holder.msgOne.setText(item.baoming_count + "");
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("人已参团 享");

                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);

                holder.msgFour.setText(MoneyFormatUtil.formatAmount(item.desc_price));

                holder.msgFive.setVisibility(View.VISIBLE);
                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText("团购价 还差");

                holder.msgSeven.setVisibility(View.VISIBLE);
                // desc_xc is the value shown after 还差, turned into text the same way by appending
                // an empty string.
                holder.msgSeven.setText(item.desc_xc + "");

                holder.msgEight.setVisibility(View.VISIBLE);
                holder.msgEight.setText("");


                holder.msgNine.setVisibility(View.VISIBLE);
                holder.msgNine.setText("最低");
                // Cases 2, 3 and 7 each set msgNine's color, because a recycled row may carry the
                // other color. Cases that hide msgNine leave its color unchanged.
                holder.msgNine.setTextColor(context.getResources().getColor(R.color.text_red));
                holder.msgTen.setVisibility(View.VISIBLE);

                break;
            case 3: /** XX人已参团 享 X 团购价 还差 X 下级   */
                holder.msgOne.setVisibility(View.VISIBLE);
                holder.msgOne.setText(item.baoming_count + "");
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("人已参团 享");

                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);

                holder.msgFour.setText(MoneyFormatUtil.formatAmount(item.desc_price));

                holder.msgFive.setVisibility(View.VISIBLE);
                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText("团购价 还差");

                holder.msgSeven.setVisibility(View.VISIBLE);
                holder.msgSeven.setText(item.desc_xc + "");

                holder.msgEight.setVisibility(View.VISIBLE);
                holder.msgEight.setText("");


                holder.msgNine.setVisibility(View.VISIBLE);
                // This case differs from case 2 only in msgNine's text and its hint color.
                holder.msgNine.setText("下级");
                holder.msgNine.setTextColor(context.getResources().getColor(R.color.hint_color));
                holder.msgTen.setVisibility(View.VISIBLE);

                break;
            case 4: /** XX人已参团 享 X 团购价 */
                holder.msgOne.setVisibility(View.VISIBLE);
                holder.msgOne.setText(item.baoming_count + "");
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("人已参团 享");

                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);
                holder.msgFour.setText(MoneyFormatUtil.formatAmount(item.desc_price));


                holder.msgFive.setVisibility(View.VISIBLE);
                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText("团购价");

                holder.msgSeven.setVisibility(View.GONE);
                holder.msgEight.setVisibility(View.GONE);

                holder.msgNine.setVisibility(View.GONE);
                holder.msgTen.setVisibility(View.GONE);

                break;
            case 5: /** XX人已参团 享 最低团购价 X */
                holder.msgOne.setVisibility(View.VISIBLE);
                holder.msgOne.setText(item.baoming_count + "");
                holder.msgTwo.setVisibility(View.VISIBLE);
                // Here the label already ends with 最低团购价, so msgSix is hidden and the price in
                // msgFour ends the message.
                holder.msgTwo.setText("人已参团 享最低团购价");

                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);
                holder.msgFour.setText(MoneyFormatUtil.formatAmount(item.desc_price));

                holder.msgFive.setVisibility(View.VISIBLE);


                holder.msgSix.setVisibility(View.GONE);


                holder.msgSeven.setVisibility(View.GONE);


                holder.msgEight.setVisibility(View.GONE);


                holder.msgNine.setVisibility(View.GONE);


                holder.msgTen.setVisibility(View.GONE);
                break;
            case 6: /** X 人已参团 最低享 X 团购价 */
                holder.msgOne.setVisibility(View.VISIBLE);
                holder.msgOne.setText(item.baoming_count + "");
                holder.msgTwo.setVisibility(View.VISIBLE);
                holder.msgTwo.setText("人已参团 最低享");

                holder.msgThree.setVisibility(View.VISIBLE);
                holder.msgFour.setVisibility(View.VISIBLE);
                holder.msgFour.setText(MoneyFormatUtil.formatAmount(item.desc_price));

                holder.msgFive.setVisibility(View.VISIBLE);


                holder.msgSix.setVisibility(View.VISIBLE);
                holder.msgSix.setText("团购价");


                holder.msgSeven.setVisibility(View.GONE);


                holder.msgEight.setVisibility(View.GONE);


                holder.msgNine.setVisibility(View.GONE);


                holder.msgTen.setVisibility(View.GONE);
                break;
            case 7:  /** 团购火爆进行中 立即参与 享 劲爆团购价 */
                // Case 7 shows no count and no price. msgOne to msgFive are hidden, and the whole
                // message is spread over msgSix to msgNine.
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

        // more than two days left: show whole days, otherwise show one day
        if (item.end_time-timeOffset - System.currentTimeMillis() > 172800000) {
            // 172800000 ms is two days (2 × 86400000). end_time minus timeOffset is compared with
            // the clock, so both must be in milliseconds.
            holder.timeDayLayout.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.GONE);
            // Integer division drops the partial day: 3.5 days left, which is 302400000 ms, shows
            // 3.
            holder.dayText.setText("" + (item.end_time-timeOffset - System.currentTimeMillis()) / 86400000);

        } else{
            // Both branches show the day layout and hide timeLayout. This branch also covers an
            // end time that has already passed, where the difference is negative, and it still
            // shows 1.
            holder.timeDayLayout.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.GONE);
            holder.dayText.setText("" + 1);
        }

        // A listener is set on every bind, not only on inflation, so a recycled row opens the
        // entry it now shows. The anonymous class captures the final item.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GrouponDetailActivity.class);
                intent.putExtra("id", item.tgcdid);

                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the views of one row, found once per inflated row and reused through the tag.
     */
    private static class GrouponHolder {
        ImageView image;
        TextView title;
        TextView peopleCount;
        TextView price;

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

        LinearLayout timeLayout;

        LinearLayout timeDayLayout;

        TextView dayText;
        TextView hourText;
        TextView minuteText;
        TextView secondText;


    }

}
