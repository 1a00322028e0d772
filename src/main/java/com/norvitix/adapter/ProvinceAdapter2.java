/*
 * Lists province names from BaseListAdapter's items and highlights the selected province with a
 * white background while the others get the line color. selectedIndex starts at 0, so the first
 * province is highlighted until setSelectedIndex stores a new index and calls notifyDataSetChanged
 * to redraw the visible rows.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.Provinces;

public class ProvinceAdapter2 extends BaseListAdapter<Provinces> {

    /**
     * Public and writable directly, but a direct write does not redraw the list the way
     * setSelectedIndex does.
     */
    public int selectedIndex = 0;

    public ProvinceAdapter2(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProvinceHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_dealer_list, parent, false);
            holder = new ProvinceHolder();
            holder.province = (TextView) convertView.findViewById(R.id.item_select_dealer_list_province);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_select_dealer_list_province_layout);
            convertView.setTag(holder);
        } else {
            holder = (ProvinceHolder) convertView.getTag();
        }
        // items and context come from BaseListAdapter.
        Provinces provinces = items.get(position);
        holder.province.setText(provinces.provinces_name);

        // Both branches set a background because recycled rows may carry the highlight from
        // another position; an index outside the list highlights no row.
        if (selectedIndex == position) {
            holder.layout.setBackgroundResource(R.color.white);
        } else {
            holder.layout.setBackgroundResource(R.color.line_color);
        }

        return convertView;
    }

    /**
     * The stored index is compared with each position in getView after notifyDataSetChanged
     * triggers a redraw.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    static class ProvinceHolder {
        TextView province;
        RelativeLayout layout;
    }


}
