/*
 * Binds comment rows that show the commenter's nickname, the formatted post time and the comment
 * text. The first bind of a row inflates it and caches its three text views in a ViewHolder kept
 * in the row tag. Recycled rows read that holder back and only reset the text.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CarSetComment;
import com.norvitix.util.TimeUtils;

public class CarSetCommentAdapter extends BaseListAdapter<CarSetComment> {

    public CarSetCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView == null) {
            // Inflated with a null parent, so the row root uses default layout params.
            convertView=inflater.inflate(R.layout.item_car_set_comment, null);
            holder = new ViewHolder();
            holder.nameView=(TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView=(TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView=(TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarSetComment item=getItem(position);
        holder.nameView.setText(item.u_nick);
        // create_time is passed to TimeUtils.formatTime before display.
        holder.timeView.setText(TimeUtils.formatTime(item.create_time));
        holder.contentView.setText(item.content);
        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView contentView;
    }

}
