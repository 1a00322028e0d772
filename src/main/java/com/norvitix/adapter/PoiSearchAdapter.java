/*
 * Shows PoiItem search results as rows with a title and a snippet, and marks one row with a check
 * image. The selected index starts at 0, so the first row is marked until setSelectedPosition
 * changes it. That call also tells the list to redraw. Rows are reused through a PoiViewHolder
 * kept in each row's tag.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.norvitix.activity.R;

import java.util.List;

public class PoiSearchAdapter extends BaseAdapter {

    static class PoiViewHolder {
        TextView titleView;
        TextView addressView;
        ImageView checkView;
    }

    private Context context;
    private List<PoiItem> poiItems;
    /**
     * Defaults to 0, so the first row shows the check before any selection is set; a value outside
     * 0 to count - 1 marks no row.
     */
    private int selectedPosition;

    public PoiSearchAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
    }

    @Override
    public int getCount() {
        // A null result list shows no rows.
        return poiItems != null ? poiItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only negative positions return null; any other position goes to List.get.
        return poiItems != null && position >= 0 ? poiItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiViewHolder holder;
        if (convertView == null) {
            // attachToRoot false lets the row take the parent's layout params while the ListView
            // adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_poi_search, parent, false);
            holder = new PoiViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_poi_search_title);
            holder.addressView = (TextView) convertView.findViewById(R.id.item_poi_search_address);
            holder.checkView = (ImageView) convertView.findViewById(R.id.item_poi_search_check);
            convertView.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
        }
        PoiItem poiItem = poiItems.get(position);
        holder.titleView.setText(poiItem.getTitle());
        holder.addressView.setText(poiItem.getSnippet());
        // Both branches set the same text colours, so the rows differ only in the check image's
        // visibility. The colours and the visibility are set on every bind because the row may be
        // recycled.
        if (selectedPosition == position) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.addressView.setTextColor(context.getResources().getColor(R.color.hint_color));
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.addressView.setTextColor(context.getResources().getColor(R.color.hint_color));
            holder.checkView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Stores the new index and calls notifyDataSetChanged, so every visible row is rebound and the
     * check moves to the new row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

}
