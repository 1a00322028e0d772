/*
 * Lists PopAdviser entries by name. An entry with type 1 shows a check image and red text, and any
 * other type shows the normal text colour with no check. Rows are recycled through a
 * PopAdviserViewHolder kept in each row's tag.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.PopAdviser;

import java.util.List;

public class PopAdviserAdapter extends BaseAdapter {

    private Context context;
    private List<PopAdviser> advisers;

    public PopAdviserAdapter(Context context, List<PopAdviser> advisers) {
        this.context = context;
        this.advisers = advisers;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return advisers != null ? advisers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Negative positions give null; any other position is passed to List.get.
        return advisers != null && position >= 0 ? advisers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopAdviserViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_adviser_list, parent, false);
            holder = new PopAdviserViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.item_pop_adviser_list_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.item_pop_adviser_list_check);
            convertView.setTag(holder);
        } else {
            holder = (PopAdviserViewHolder) convertView.getTag();
        }
        PopAdviser adviser = advisers.get(position);
        holder.nameView.setText(adviser.name);
        // Each branch sets both the visibility and the colour, because a recycled row may still
        // carry the other state.
        if (adviser.type == 1) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        return convertView;
    }

    /**
     * Holds the looked-up views so that findViewById runs only when a row is first inflated.
     */
    static class PopAdviserViewHolder {

        TextView nameView;
        ImageView checkView;
    }
}
