/*
 * Turns a list of Sale entries into list rows, choosing a layout style from each sale's version
 * field. Versions 1 and 2 share one row type and version 3 has its own. Each version shows one of
 * the layout's two panels and hides the other. getItemViewType maps version to type, getView
 * inflates a row and a holder that records that type, and the bind step then switches on the
 * holder's recorded type. Filling a panel means loading the cover image, showing a location marker
 * when the sale's city matches the "selectCity" preference, formatting dates and registration
 * counts, and styling the status button from the current time. Row taps are passed back as
 * positions through OnSaleClickListener.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Sale;
import com.norvitix.util.image.ImageDisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SaleListAdapter extends BaseAdapter {

    /**
     * Base holder that records which row type built the view. The bind step switches on this
     * recorded type, not on the type worked out again from the item.
     */
    public static class ViewHolder {
        int viewType;
    }

    /**
     * Holds both panels of the shared layout. Version 1 fills the second panel and version 2 fills
     * the first.
     */
    static class DualViewHolder extends ViewHolder {
        ImageView ivLocation;
        ImageView ivSale;
        TextView tvTitle;
        TextView tvCity;
        TextView tvTime;
        TextView tvDesc;
        RelativeLayout llItem1;
        RelativeLayout llItem2;
        ImageView ivSale2;
        TextView tvTitle2;
        TextView tvCity2;
        TextView tvTime2;
        TextView tvDesc2;
        ImageView ivLocation2;
    }

    /**
     * Has the same fields as DualViewHolder and is filled from the same layout. Only the first
     * panel is bound, and the second is kept hidden.
     */
    static class SingleViewHolder extends ViewHolder {
        ImageView ivLocation;
        ImageView ivSale;
        TextView tvTitle;
        TextView tvCity;
        TextView tvTime;
        TextView tvDesc;
        RelativeLayout llItem1;
        RelativeLayout llItem2;
        ImageView ivSale2;
        TextView tvTitle2;
        TextView tvCity2;
        TextView tvTime2;
        TextView tvDesc2;
        ImageView ivLocation2;
    }

    /**
     * The list is kept by reference and returned as is by getSales, so a caller holds the same
     * list the adapter reads from.
     */
    private Context context;
    private List<Sale> sales;

    /**
     * Receives the position of a tapped row. Each bind assigns the click handler again, so a
     * recycled row reports its current position.
     */
    private OnSaleClickListener listener;

    public SaleListAdapter(Context context, List<Sale> sales, OnSaleClickListener listener) {
        this.context = context;
        this.sales = sales;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return sales != null ? sales.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A negative position gives null. Positions past the end still throw from List.get.
        return sales == null || position < 0 ? null : sales.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two row types are counted, 0 and 1, matching the types that getItemViewType returns for
        // versions 1 to 3.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at -1, so any version other than 1, 2 or 3 is reported as -1. The list view never
        // recycles rows of that type.
        int viewType = -1;
        // Version 1 and version 2 rows share a holder type, so a row built for one version can be
        // rebound to the other.
        switch (sales.get(position).version) {
            case 1:
            case 2: // 样式1，样式2
                viewType = VIEW_TYPE_DUAL;
                break;
            case 3:
                viewType = VIEW_TYPE_SINGLE;
                break;
        }
        return viewType;
    }

    /**
     * DUAL and SINGLE are the values getItemViewType returns. OTHER is only written into holders
     * of unmapped rows, and the bind switch has no case for it.
     */
    private final int VIEW_TYPE_DUAL = 0;
    private final int VIEW_TYPE_SINGLE = 1;
    private final int VIEW_TYPE_OTHER = 2;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The type is worked out before inflation, because the layout and holder class for a new
        // row depend on it.
        int viewType = getItemViewType(position);

        if (convertView == null) {
            switch (viewType) {
                case VIEW_TYPE_DUAL:
                    // Both mapped types inflate the same layout and look up the same fourteen
                    // child views. Only the holder class and the recorded type differ.
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.sale_list_versions_1_item, parent, false);
                    viewHolder = new DualViewHolder();
                    ((DualViewHolder) viewHolder).ivSale = (ImageView) convertView.findViewById(R.id.iv_sale);
                    ((DualViewHolder) viewHolder).ivLocation = (ImageView) convertView.findViewById(R.id.iv_location);
                    ((DualViewHolder) viewHolder).tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    ((DualViewHolder) viewHolder).tvCity = (TextView) convertView.findViewById(R.id.tv_city);
                    ((DualViewHolder) viewHolder).tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                    ((DualViewHolder) viewHolder).tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                    //样式1，样式2控件
                    ((DualViewHolder) viewHolder).llItem1 = (RelativeLayout) convertView.findViewById(R.id.sale_list_item_ll_1);
                    ((DualViewHolder) viewHolder).llItem2 = (RelativeLayout) convertView.findViewById(R.id.sale_list_item_ll_2);
                    ((DualViewHolder) viewHolder).ivLocation2 = (ImageView) convertView.findViewById(R.id.iv_location2);
                    ((DualViewHolder) viewHolder).ivSale2 = (ImageView) convertView.findViewById(R.id.iv_sale2);
                    ((DualViewHolder) viewHolder).tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title2);
                    ((DualViewHolder) viewHolder).tvCity2 = (TextView) convertView.findViewById(R.id.tv_city2);
                    ((DualViewHolder) viewHolder).tvTime2 = (TextView) convertView.findViewById(R.id.tv_time2);
                    ((DualViewHolder) viewHolder).tvDesc2 = (TextView) convertView.findViewById(R.id.tv_desc2);

                    // The recorded type lets a recycled row be bound without checking the item's
                    // version again.
                    viewHolder.viewType = VIEW_TYPE_DUAL;
                    break;
                case VIEW_TYPE_SINGLE:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.sale_list_versions_1_item, parent, false);

                    viewHolder = new SingleViewHolder();
                    ((SingleViewHolder) viewHolder).ivSale = (ImageView) convertView.findViewById(R.id.iv_sale);
                    ((SingleViewHolder) viewHolder).ivLocation = (ImageView) convertView.findViewById(R.id.iv_location);
                    ((SingleViewHolder) viewHolder).tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    ((SingleViewHolder) viewHolder).tvCity = (TextView) convertView.findViewById(R.id.tv_city);
                    ((SingleViewHolder) viewHolder).tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                    ((SingleViewHolder) viewHolder).tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                    //样式1，样式2控件
                    ((SingleViewHolder) viewHolder).llItem1 = (RelativeLayout) convertView.findViewById(R.id.sale_list_item_ll_1);
                    ((SingleViewHolder) viewHolder).llItem2 = (RelativeLayout) convertView.findViewById(R.id.sale_list_item_ll_2);
                    ((SingleViewHolder) viewHolder).ivLocation2 = (ImageView) convertView.findViewById(R.id.iv_location2);
                    ((SingleViewHolder) viewHolder).ivSale2 = (ImageView) convertView.findViewById(R.id.iv_sale2);
                    ((SingleViewHolder) viewHolder).tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title2);
                    ((SingleViewHolder) viewHolder).tvCity2 = (TextView) convertView.findViewById(R.id.tv_city2);
                    ((SingleViewHolder) viewHolder).tvTime2 = (TextView) convertView.findViewById(R.id.tv_time2);
                    ((SingleViewHolder) viewHolder).tvDesc2 = (TextView) convertView.findViewById(R.id.tv_desc2);

                    // Marks the row as single so the bind step casts the holder to
                    // SingleViewHolder.
                    viewHolder.viewType = VIEW_TYPE_SINGLE;
                    break;
                default:
                    // An unmapped version gets an empty row; its type is ignored for recycling.
                    convertView = new View(context);
                    viewHolder = new ViewHolder();
                    viewHolder.viewType = VIEW_TYPE_OTHER;
                    break;
            }
            // The holder is attached to the row here and read back from the tag when the row is
            // recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The list cannot be null at this point, because getItemViewType has already read from it,
        // so getItem returns the entry.
        final Sale item = (Sale) getItem(position);

        // An OTHER holder matches no case, so its empty row is returned without being bound.
        switch (viewHolder.viewType) {
            case VIEW_TYPE_DUAL:
                // Version 1 uses the second panel. The first is set to GONE so it takes no space,
                // even if this row last showed a version 2 item.
                if (item.version == 1) {
                    ((DualViewHolder) viewHolder).llItem1.setVisibility(View.GONE);
                    ((DualViewHolder) viewHolder).llItem2.setVisibility(View.VISIBLE);
                    // Loads the cover image URL into the second panel's picture.
                    ImageDisplayUtils.displayUnscaled(((DualViewHolder) viewHolder).ivSale2, item.cover_image);
                    ((DualViewHolder) viewHolder).tvTitle2.setText(item.title);
                    // The formatter uses the device's default time zone. The long millisecond
                    // times are formatted as Numbers, so a province "P", a city "C" and a sale
                    // running from March 5 to March 9 show as "P C 03/05-03/09".
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
                    ((DualViewHolder) viewHolder).tvCity2.setText(item.map_province+" "+item.map_city+" "+sdf.format(item.start_time)+"-"+sdf.format(item.end_time));
                    ((DualViewHolder) viewHolder).tvDesc2.setText(item.desc);
                    ((DualViewHolder) viewHolder).tvTime2.setText(context.getResources().getString(R.string.sale_register_count, (item.baoming_count_gm + item.baoming_count)));
                    // The location marker shows only when the sale's city equals the saved
                    // "selectCity" preference, which falls back to "成都" when unset. Both outcomes
                    // set the visibility so a recycled row drops a stale marker.
                    if(LocalApplication.getInstance().prefs.getString("selectCity","成都").equals(item.map_city)){
                        ((DualViewHolder) viewHolder).ivLocation2.setVisibility(View.VISIBLE);
                    }else{
                        ((DualViewHolder) viewHolder).ivLocation2.setVisibility(View.GONE);
                    }
                    // Assigns a new click handler on each bind, so a tap reports the position this
                    // row now holds.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSaleClick(position);
                        }
                    });
                }
                else if (item.version == 2) {
                    ((DualViewHolder) viewHolder).llItem2.setVisibility(View.GONE);
                    ((DualViewHolder) viewHolder).llItem1.setVisibility(View.VISIBLE);
                    // Version 2 uses the first panel, which has a location marker, a registration
                    // count, a city, a date range and a status button.
                    ImageDisplayUtils.displayUnscaled(((DualViewHolder) viewHolder).ivSale, item.cover_image);
                    // Applies the same city-match rule as version 1, this time to the first
                    // panel's marker.
                    if(LocalApplication.getInstance().prefs.getString("selectCity","成都").equals(item.map_city)){
                    ((DualViewHolder) viewHolder).ivLocation.setVisibility(View.VISIBLE);
                    }else{
                        ((DualViewHolder) viewHolder).ivLocation.setVisibility(View.GONE);
                    }

                    ((DualViewHolder) viewHolder).tvTitle.setText(
                            context.getResources().getString(R.string.sale_register_count,
                            (item.baoming_count_gm + item.baoming_count)));
                    ((DualViewHolder) viewHolder).tvCity.setText(item.map_city + " ");
                    // The full "yyyy/MM/dd" form is used here, with " 至 " between the start and
                    // end dates.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    ((DualViewHolder) viewHolder).tvTime.setText(sdf.format(item.start_time) + " 至 " + sdf.format(item.end_time));

                    // The button state depends on where the device clock falls against start_time
                    // and end_time, both in epoch milliseconds.
                    long curTime = new Date().getTime();
                    // The two comparisons are strict, so a clock reading exactly equal to
                    // start_time or end_time falls through to the ended branch.
                    if (curTime < item.start_time) {//未开始
                        ((DualViewHolder) viewHolder).tvDesc.setText("立即报名");
                        ((DualViewHolder) viewHolder).tvDesc.setTextColor(context.getResources().getColor(R.color.white));
                        ((DualViewHolder) viewHolder).tvDesc.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                        // The switch sets the text, color and background again in both of its
                        // cases, so the values set just above never remain. A baoming_flag of -1
                        // shows the register button in white, and any other value shows the
                        // registered state in red.
                        switch (item.baoming_flag) {
                            // -1 is the only value that keeps the register button.
                            case -1:
                                ((DualViewHolder) viewHolder).tvDesc.setText("立即报名");
                                ((DualViewHolder) viewHolder).tvDesc.setTextColor(context.getResources().getColor(R.color.white));
                                ((DualViewHolder) viewHolder).tvDesc.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                                break;
                            default:
                                ((DualViewHolder) viewHolder).tvDesc.setText("已报名");
                                ((DualViewHolder) viewHolder).tvDesc.setTextColor(context.getResources().getColor(R.color.red));
                                ((DualViewHolder) viewHolder).tvDesc.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_red_sing));
                                break;
                        }

                    } else if (curTime > item.start_time && curTime < item.end_time) {
                        ((DualViewHolder) viewHolder).tvDesc.setText("立即报名");
                        ((DualViewHolder) viewHolder).tvDesc.setTextColor(context.getResources().getColor(R.color.red));
                        ((DualViewHolder) viewHolder).tvDesc.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                        // While the sale is running, the red text set just above is also replaced.
                        // This switch decides the final look using the same -1 rule.
                        switch (item.baoming_flag) {
                            case -1:
                                ((DualViewHolder) viewHolder).tvDesc.setText("立即报名");
                                ((DualViewHolder) viewHolder).tvDesc.setTextColor(context.getResources().getColor(R.color.white));
                                ((DualViewHolder) viewHolder).tvDesc.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                                break;
                            default:
                                ((DualViewHolder) viewHolder).tvDesc.setText("已报名");
                                ((DualViewHolder) viewHolder).tvDesc.setTextColor(context.getResources().getColor(R.color.red));
                                ((DualViewHolder) viewHolder).tvDesc.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_red_sing));
                                break;
                        }

                    } else {
                        ((DualViewHolder) viewHolder).tvDesc.setTextColor(context.getResources().getColor(R.color.white));
                        ((DualViewHolder) viewHolder).tvDesc.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_red_gray));
                        ((DualViewHolder) viewHolder).tvDesc.setText("已结束");
                    }
                    // Assigns a new click handler for the same reason as in version 1. A DUAL
                    // holder whose item is neither version 1 nor version 2 gets no new handler
                    // here.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSaleClick(position);
                        }
                    });
                }
                break;
            // Version 3 rows bind only the first panel and always hide the second.
            case VIEW_TYPE_SINGLE:
                ((SingleViewHolder) viewHolder).llItem2.setVisibility(View.GONE);
                ((SingleViewHolder) viewHolder).llItem1.setVisibility(View.VISIBLE);
                // Loads the cover image into the first panel's picture.
                ImageDisplayUtils.displayUnscaled(((SingleViewHolder) viewHolder).ivSale, item.cover_image);
                // Applies the same city-match rule as the other versions to decide whether the
                // location marker shows.
                if(LocalApplication.getInstance().prefs.getString("selectCity","成都").equals(item.map_city)){
                    ((SingleViewHolder) viewHolder).ivLocation.setVisibility(View.VISIBLE);
                }else{
                    ((SingleViewHolder) viewHolder).ivLocation.setVisibility(View.GONE);
                }
                ((SingleViewHolder) viewHolder).tvTitle.setText(
                        context.getResources().getString(R.string.sale_register_count,
                                (item.baoming_count_gm + item.baoming_count)));
                ((SingleViewHolder) viewHolder).tvCity.setText(item.map_city + " ");
                // Uses the same long date format and " 至 " separator as version 2.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                ((SingleViewHolder) viewHolder).tvTime.setText(sdf.format(item.start_time) + " 至 " + sdf.format(item.end_time));

                // The status button is compared against the device clock, as in version 2, with
                // the same strict comparisons.
                long curTime = new Date().getTime();
                // The not-started and running branches give the same details button, so version 3
                // rows change look only once the sale has ended.
                if (curTime < item.start_time) {//未开始
                    ((SingleViewHolder) viewHolder).tvDesc.setText("查看详情");
                    ((SingleViewHolder) viewHolder).tvDesc.setTextColor(context.getResources().getColor(R.color.white));
                    ((SingleViewHolder) viewHolder).tvDesc.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                } else if (curTime > item.start_time && curTime < item.end_time) {
                    ((SingleViewHolder) viewHolder).tvDesc.setText("查看详情");
                    ((SingleViewHolder) viewHolder).tvDesc.setTextColor(context.getResources().getColor(R.color.white));
                    ((SingleViewHolder) viewHolder).tvDesc.setBackground(context.getResources().getDrawable(R.drawable.sale_list_but_bg));
                } else {
                    ((SingleViewHolder) viewHolder).tvDesc.setTextColor(context.getResources().getColor(R.color.white));
                    ((SingleViewHolder) viewHolder).tvDesc.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_red_gray));
                    ((SingleViewHolder) viewHolder).tvDesc.setText("已结束");
                }
                // Assigns a new click handler on each bind, so a tap reports this row's current
                // position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSaleClick(position);
                    }
                });
                break;
        }
        // Returns the inflated or recycled row, bound for every mapped type.
        return convertView;
    }

    /**
     * Implemented by the owner of the list to react to taps. It receives the adapter position of
     * the tapped row.
     */
    public interface OnSaleClickListener {
        void onSaleClick(int position);
    }

    /**
     * Returns the same list instance the adapter reads from, not a copy.
     */
    public List<Sale> getSales() {
        return sales;
    }
}
