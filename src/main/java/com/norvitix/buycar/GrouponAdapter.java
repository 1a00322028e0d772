/*
 * Binds Groupon entries to list rows, showing the cover, title, brand and sign-up count. Each row
 * also shows either a days-left counter or a status label, depending on where a fixed reference
 * time falls between the entry's start and end. That reference time is set once in the
 * constructor, so rows reflect the state at that moment. getView checks a per-position view cache
 * first, and the cache is emptied whenever the item list is set or replaced, so rows cached for
 * old data are not returned.
 */
package com.norvitix.buycar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.adapter.BaseListAdapter;
import com.norvitix.entity.Groupon;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;

public class GrouponAdapter extends BaseListAdapter<Groupon> {

    private HashMap tagMap;
    private long currentTime;
    /**
     * Keyed by list position; a hit returns the stored row without binding it again.
     */
    private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

    public GrouponAdapter(Context context, long currentTime) {
        super(context);
        this.currentTime = currentTime;
        tagMap = new HashMap();
        viewCache.clear();
    }

    @Override
    public void setItems(List<Groupon> items) {
        viewCache.clear();
        super.setItems(items);
    }

    @Override
    public void replaceItems(List<Groupon> items) {
        viewCache.clear();
        super.replaceItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;

        if (viewCache.get(position) != null) {

            view = viewCache.get(position);
        } else {

            GrouponViewHolder holder = null;

            // Holder pattern: a new row has its child views looked up once and stored as its tag,
            // and a recycled row reads them back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.buy_car_groupon_item, parent, false);
                holder = new GrouponViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_buycar_groupon_image);
                holder.name = (TextView) convertView.findViewById(R.id.item_buycar_groupon_name);
                holder.brand = (TextView) convertView.findViewById(R.id.item_buycar_groupon_brand);
                holder.people = (TextView) convertView.findViewById(R.id.item_buycar_groupon_people);
                holder.time = (TextView) convertView.findViewById(R.id.item_buycar_groupon_time);
                holder.container = (LinearLayout) convertView.findViewById(R.id.item_buycar_groupon_ll);
                holder.type = (TextView) convertView.findViewById(R.id.item_buycar_groupon_type);

                convertView.setTag(holder);
            } else {
                holder = (GrouponViewHolder) convertView.getTag();
            }

            Groupon baojiaItem = getItem(position);
            ImageDisplayUtils.displayUnscaled(holder.image, baojiaItem.cover_photo);
            holder.name.setText(baojiaItem.title);
            holder.brand.setText(baojiaItem.pin_pai + "");
            holder.people.setText(baojiaItem.baoming_count);
            // The comparisons are strict, so at exactly start_time or end_time the entry falls
            // into the else branch. Days left are rounded up by adding one to the whole-day
            // quotient. For example, 36 hours left is 129,600,000 ms, which divides to 1 and shows
            // 2; the divisor treats the times as milliseconds.
            if (baojiaItem.start_time < currentTime && currentTime < baojiaItem.end_time) {
                //进行中
                holder.container.setVisibility(View.VISIBLE);
                holder.type.setVisibility(View.GONE);
                holder.time.setText(((baojiaItem.end_time - currentTime) / (1000 * 60 * 60 * 24) + 1) + "");
            } else {
                //已结束或提前预约
                if (currentTime>baojiaItem.end_time){
                	holder.container.setVisibility(View.GONE);
                	holder.type.setVisibility(View.VISIBLE);
                	holder.type.setText("");
                }else{
                	holder.container.setVisibility(View.GONE);
                	holder.type.setVisibility(View.VISIBLE);
                	holder.type.setText("");
                }
                
            }

            view = convertView;
        }

        return view;
    }

    /**
     * Holds a row's child views so recycled rows skip repeated findViewById lookups.
     */
    public class GrouponViewHolder {
        ImageView image;
        TextView name;
        TextView brand;
        TextView people;
        TextView time;
        LinearLayout container;
        TextView type;
    }
}
