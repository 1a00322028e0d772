/*
 * Lists advisers by name from BaseListAdapter's items, giving one row a white background as the
 * selection and the rest the line color. The selection lives in a private field starting at 0, so
 * outside code can change it only through setSelectedIndex, which also calls notifyDataSetChanged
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
import com.norvitix.entity.AdviserAdviser;

public class DealerSelectAdapter extends BaseListAdapter<AdviserAdviser> {

    private int selectedIndex = 0;

    public DealerSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DealerHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_dealer_list, parent, false);
            holder = new DealerHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_select_dealer_list_province);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_select_dealer_list_province_layout);
            convertView.setTag(holder);
        } else {
            holder = (DealerHolder) convertView.getTag();
        }
        // items and context come from BaseListAdapter.
        AdviserAdviser advisers = items.get(position);
        holder.name.setText(advisers.name);
        // Both branches set a background because a recycled row may still carry the highlight from
        // another position.
        if (selectedIndex == position) {
            holder.layout.setBackgroundResource(R.color.white);
        } else {
            holder.layout.setBackgroundResource(R.color.line_color);
        }

        return convertView;
    }

    /**
     * Accepts any int; an index past the end or negative leaves no row highlighted.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    static class DealerHolder {
        TextView name;
        RelativeLayout layout;
    }
}
