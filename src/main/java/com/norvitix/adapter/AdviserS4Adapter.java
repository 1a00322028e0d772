/*
 * Lists 4S names from the items held by BaseListAdapter and highlights one row as selected.
 * selectedIndex starts at 0, so the first row is highlighted until it changes; setSelectedIndex
 * stores the new index and calls notifyDataSetChanged so visible rows redraw their backgrounds.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AdviserS4;

public class AdviserS4Adapter extends BaseListAdapter<AdviserS4> {

    /**
     * Public and writable directly, but a direct write does not redraw the list; only
     * setSelectedIndex triggers notifyDataSetChanged.
     */
    public int selectedIndex = 0;

    public AdviserS4Adapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        S4Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_dealer_list, parent, false);
            holder = new S4Holder();
            holder.name = (TextView) convertView.findViewById(R.id.item_select_dealer_list_province);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_select_dealer_list_province_layout);
            convertView.setTag(holder);
        } else {
            holder = (S4Holder) convertView.getTag();
        }
        // items and context come from BaseListAdapter.
        AdviserS4 s4 = items.get(position);
        holder.name.setText(s4.s4name);

        // Both branches set a background because a recycled row may carry the highlight from
        // another position; an index outside the list highlights no row.
        if (selectedIndex == position) {
            holder.layout.setBackgroundResource(R.color.white);
        } else {
            holder.layout.setBackgroundResource(R.color.line_color);
        }

        return convertView;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    static class S4Holder {
        TextView name;
        RelativeLayout layout;
    }
}
