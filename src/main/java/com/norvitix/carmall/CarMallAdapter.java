/*
 * Turns a list of mall sections into list rows, each drawn with one of eight layouts: a section
 * title or a special, ad, groupon or auction block. getItemViewType picks the layout from the
 * section's type and arr_mode. getView inflates that layout once per recycled row, keeps its views
 * in a holder subclass tagged on the row, and on every bind builds a fresh child adapter over the
 * section's cells. The server time given through setServerTime is handed to both groupon child
 * adapters and the second auction adapter as they are built, and each setter redraws every row.
 */
package com.norvitix.carmall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.auction.AuctionListActivity;
import com.norvitix.activity.groupon.GrouponNewListActivity;
import com.norvitix.carstore.CarDetailInformationActivity;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.entity.CarMallStyleBeen;
import com.norvitix.view.DisplayCompleteLineGridView;
import com.norvitix.view.DisplayCompleteListView;

import java.util.List;

public class CarMallAdapter extends BaseAdapter {
    private Context context;
    /**
     * Sections shown, one per row. The list is kept as passed in, not copied, and is read on every
     * call, so a caller that changes it must call notifyDataSetChanged for the rows to follow.
     */
    private List<CarMallStyleBeen> styles;

    /**
     * Row view types. getViewTypeCount and the holder casts in getView rely on the values 0 to 7
     * staying distinct and below that count.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_SPECIAL_ONE = 1;
    private final int TYPE_SPECIAL_TWO = 2;
    private final int TYPE_AD = 3;
    private final int TYPE_GROUPON_ONE = 4;
    private final int TYPE_GROUPON_TWO = 5;
    private final int TYPE_AUCTION_ONE = 6;
    private final int TYPE_AUCTION_TWO = 7;
    private final int TYPE_UNUSED = 8;

    /**
     * Child adapter most recently built for each block type. getView replaces it on every bind, so
     * each field refers only to the last row of its type that was drawn, not to every row of that
     * type.
     */
    private CarMallOneTypeAdapter specialOneAdapter;
    private CarMallTwoTypeAdapter specialTwoAdapter;
    private CarMallStyleAdapter adAdapter;
    private GrouponOneAdapter grouponOneAdapter;
    private CarMallGrouponAdapter grouponTwoAdapter;
    private AuctionOneTypeAdapter auctionOneAdapter;
    private AuctionTwoTypeAdapter auctionTwoAdapter;

    private long currentTime;
    /**
     * Passed as the time offset to the groupon adapters and the second auction adapter when their
     * rows are bound; it is 0 until setServerTime is called.
     */
    private long serverTime;

    public CarMallAdapter(Context context, List<CarMallStyleBeen> styles) {
        this.context = context;
        this.styles = styles;
    }

    public void setCurrentTime(long current) {
        this.currentTime = current;
        notifyDataSetChanged();
    }

    /**
     * Stores the offset and redraws all rows, so each groupon block and second auction block is
     * rebuilt with the new value on its next bind.
     */
    public void setServerTime(long timeOffset) {
        this.serverTime = timeOffset;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        CarMallStyleBeen style = styles.get(position);
        int flag = -1;

        switch (style.type) {
            case 0:
                switch (style.arr_mode) {
                    case 0:
                        flag = TYPE_SPECIAL_ONE;
                        break;
                    case 1:
                        flag = TYPE_AD;
                        break;
                    case 2:
                        flag = TYPE_SPECIAL_TWO;
                        break;
                    case -1:
                        flag = TYPE_TITLE;
                        break;
                }
                break;
            case 1:
                switch (style.arr_mode) {
                    case 1:
                        flag = TYPE_AD;
                        break;
                    case 2:
                        // the first cell with a known type decides the layout
                        for (CarMallItemBeen item:style.cellList) {
                            if (item.type == 1) {
                                flag = TYPE_GROUPON_ONE;
                                break;
                            } else if (item.type == 0) {
                                flag = TYPE_GROUPON_TWO;
                                break;
                            }
                        }
                        break;
                    case -1:
                        flag = TYPE_TITLE;
                        break;
                }
                break;
            case 2:
                switch (style.arr_mode) {
                    case 1:
                        flag = TYPE_AD;
                        break;
                    case 2:
                        // the first cell with a known type decides the layout
                        for (CarMallItemBeen item:style.cellList) {
                            if (item.type == 1) {
                                flag = TYPE_AUCTION_ONE;
                                break;
                            } else if (item.type == 0) {
                                flag = TYPE_AUCTION_TWO;
                                break;
                            }
                        }
                        break;
                    case -1:
                        flag = TYPE_TITLE;
                        break;
                }
        }
        // Any type and mode pair not listed above, such as type 1 with mode 0, leaves flag at -1.
        return flag;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return styles != null ? styles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null is returned for a null list or a negative position; a position past the end still
        // reaches List.get, which throws IndexOutOfBoundsException.
        return styles != null && position >= 0 ? styles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only hands back a convertView that was made for the same view type, so the
        // holder read from a recycled row was built for this type.
        int type = getItemViewType(position);

        BaseHolder holder = null;
        if (convertView == null) {
            switch (type) {
                case TYPE_TITLE:
                    TitleHolder titleHolder = new TitleHolder();
                    // Inflating with the parent but without attaching gives the row the parent's
                    // layout params, and ListView adds the row itself.
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_title_type, parent, false);
                    titleHolder.titleText = (TextView) convertView.findViewById(R.id.car_mall_type_title);
                    titleHolder.layout = (RelativeLayout) convertView.findViewById(R.id.car_mall_type_title_layout);
                    titleHolder.viewType = TYPE_TITLE;
                    holder = titleHolder;
                    break;
                case TYPE_SPECIAL_ONE:
                    SpecialOneHolder specialOneHolder = new SpecialOneHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_special_one_type, parent, false);
                    specialOneHolder.gridView = (DisplayCompleteLineGridView) convertView.findViewById(R.id.car_mall_special_one_gridview);
                    specialOneHolder.viewType = TYPE_SPECIAL_ONE;
                    holder = specialOneHolder;
                    break;
                case TYPE_SPECIAL_TWO:
                    SpecialTwoHolder specialTwoHolder = new SpecialTwoHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_special_two_type, parent, false);
                    specialTwoHolder.listView = (DisplayCompleteListView) convertView.findViewById(R.id.car_mall_special_two_listview);
                    specialTwoHolder.viewType = TYPE_SPECIAL_TWO;
                    holder = specialTwoHolder;
                    break;
                case TYPE_AD:
                    AdViewHolder adViewHolder = new AdViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_ad_type, parent, false);
                    adViewHolder.listView = (DisplayCompleteListView) convertView.findViewById(R.id.car_mall_ad_listview);
                    adViewHolder.viewType = TYPE_AD;
                    holder = adViewHolder;
                    break;
                case TYPE_GROUPON_ONE:
                    GrouponOneHolder grouponOneHolder = new GrouponOneHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_groupon_one_type, parent, false);
                    grouponOneHolder.listView = (DisplayCompleteListView) convertView.findViewById(R.id.car_mall_groupon_one_listview);
                    grouponOneHolder.viewType = TYPE_GROUPON_ONE;
                    holder = grouponOneHolder;
                    break;
                case TYPE_GROUPON_TWO:
                    GrouponTwoHolder grouponTwoHolder = new GrouponTwoHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_groupon_two_type, parent, false);
                    grouponTwoHolder.listView = (DisplayCompleteListView) convertView.findViewById(R.id.car_mall_groupon_two_listview);
                    grouponTwoHolder.viewType = TYPE_GROUPON_TWO;
                    holder = grouponTwoHolder;
                    break;
                case TYPE_AUCTION_ONE:
                    AuctionOneHolder auctionOneHolder = new AuctionOneHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_auction_one_type, parent, false);
                    auctionOneHolder.listView = (DisplayCompleteListView) convertView.findViewById(R.id.car_mall_auction_one_listview);
                    auctionOneHolder.viewType = TYPE_AUCTION_ONE;
                    holder = auctionOneHolder;
                    break;
                case TYPE_AUCTION_TWO:
                    AuctionTwoHolder auctionTwoHolder = new AuctionTwoHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.car_mall_auction_two_type, parent, false);
                    auctionTwoHolder.listView = (DisplayCompleteListView) convertView.findViewById(R.id.car_mall_auction_two_listview);
                    auctionTwoHolder.viewType = TYPE_AUCTION_TWO;
                    holder = auctionTwoHolder;
                    break;
                // A type without a layout of its own gets a bare empty View and a plain
                // BaseHolder, and the bind switch below has no case for it, so nothing is drawn.
                default:
                    holder = new BaseHolder();
                    holder.viewType = type;
                    convertView = new View(context);
                    break;
            }
            // The holder travels with the row so that a later recycle can skip inflation and the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }

        // Final so the title click listener can read this row's section when it is tapped.
        final CarMallStyleBeen style = styles.get(position);

        // The holder's own type is used for the casts below, so each cast matches the layout the
        // row was inflated with.
        switch (holder.viewType) {
            case TYPE_TITLE:
                TitleHolder titleHolder = (TitleHolder) holder;
                // Title rows only arise from arr_mode -1, so this check holds for each of them.
                if (style.arr_mode == -1) {
                    titleHolder.titleText.setText(style.name);
                }

                // The listener is replaced on every bind, so a recycled title row opens the screen
                // for the section it shows now.
                titleHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs a StatService event, then opens the list screen for the section
                        // type: 0, 1 and 2 each have their own activity, and any other type does
                        // nothing on a tap.
                        switch (style.type) {
                            case 0:
                                StatService.onEvent(context,
                                        "Main_Sales",
                                        "首页-特价商城");
                                Intent intentLow = new Intent(context, CarDetailInformationActivity.class);
                                context.startActivity(intentLow);

                                break;
                            case 1:
                                StatService.onEvent(context,
                                        "Main_Groupon",
                                        "首页-低价团购");
                                Intent intent = new Intent(context, GrouponNewListActivity.class);
                                context.startActivity(intent);
                                break;
                            case 2:
                                StatService.onEvent(context,
                                        "Main_Auction",
                                        "首页-限时竞拍");
                                Intent intentTwo = new Intent(context, AuctionListActivity.class);
                                context.startActivity(intentTwo);
                                break;
                        }
                    }
                });

                break;
            case TYPE_SPECIAL_ONE:
                SpecialOneHolder specialOneHolder = (SpecialOneHolder) holder;
                // A new child adapter is built on every bind, even when a recycled row showed the
                // same section, so the inner grid is drawn from scratch each time.
                specialOneAdapter = new CarMallOneTypeAdapter(context, styles.get(position).cellList);
                specialOneHolder.gridView.setAdapter(specialOneAdapter);

                break;
            case TYPE_SPECIAL_TWO:
                SpecialTwoHolder specialTwoHolder = (SpecialTwoHolder) holder;
                specialTwoAdapter = new CarMallTwoTypeAdapter(context, styles.get(position).cellList);
                specialTwoHolder.listView.setAdapter(specialTwoAdapter);

                break;
            case TYPE_AD:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                // The ad block gets the whole section rather than only its cell list.
                adAdapter = new CarMallStyleAdapter(context, styles.get(position));
                adViewHolder.listView.setAdapter(adAdapter);
                break;
            case TYPE_GROUPON_ONE:
                GrouponOneHolder grouponOneHolder = (GrouponOneHolder) holder;
                grouponOneAdapter = new GrouponOneAdapter(context, styles.get(position).cellList);
                grouponOneHolder.listView.setAdapter(grouponOneAdapter);
                // The offset is handed over after setAdapter; setServerOffset calls
                // notifyDataSetChanged, so the rows are redrawn using it in their end-time
                // comparison.
                grouponOneAdapter.setServerOffset(serverTime);
                break;
            case TYPE_GROUPON_TWO:
                GrouponTwoHolder grouponTwoHolder = (GrouponTwoHolder) holder;
                grouponTwoAdapter = new CarMallGrouponAdapter(context, styles.get(position).cellList, true);
                grouponTwoHolder.listView.setAdapter(grouponTwoAdapter);
                grouponTwoAdapter.setTimeOffset(serverTime);
                break;
            case TYPE_AUCTION_ONE:
                AuctionOneHolder auctionOneHolder = (AuctionOneHolder) holder;
                auctionOneAdapter = new AuctionOneTypeAdapter(context, styles.get(position).cellList);
                auctionOneHolder.listView.setAdapter(auctionOneAdapter);
                break;
            case TYPE_AUCTION_TWO:
                AuctionTwoHolder auctionTwoHolder = (AuctionTwoHolder) holder;
                auctionTwoAdapter = new AuctionTwoTypeAdapter(context, styles.get(position).cellList, true);
                auctionTwoHolder.listView.setAdapter(auctionTwoAdapter);
                // Of the two auction blocks, only this one receives the server time.
                auctionTwoAdapter.setTimeOffset(serverTime);
                break;
        }
        return convertView;
    }

    /**
     * Base of every row tag. viewType records which layout the row was inflated for, so getView
     * can cast the tag to the matching subclass.
     */
    static class BaseHolder {
        int viewType;
    }

    static class TitleHolder extends BaseHolder {
        TextView titleText;
        /**
         * The clickable title area that carries the listener set in getView.
         */
        RelativeLayout layout;
    }

    static class SpecialOneHolder extends BaseHolder {
        DisplayCompleteLineGridView gridView;
    }

    static class SpecialTwoHolder extends BaseHolder {
        DisplayCompleteListView listView;
    }

    static class AdViewHolder extends BaseHolder {
        DisplayCompleteListView listView;
    }

    static class GrouponOneHolder extends BaseHolder {
        DisplayCompleteListView listView;
    }

    static class GrouponTwoHolder extends BaseHolder {
        DisplayCompleteListView listView;
    }

    static class AuctionOneHolder extends BaseHolder {
        DisplayCompleteListView listView;
    }

    static class AuctionTwoHolder extends BaseHolder {
        DisplayCompleteListView listView;
    }
}
