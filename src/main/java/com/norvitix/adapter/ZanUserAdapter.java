/*
 * Lists users in rows of the zan people layout, showing each one's avatar and nickname. The list
 * given to the constructor is read directly by getCount, getItem and getView, and rows are
 * recycled through a static holder stored in the view's tag.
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
import com.norvitix.entity.ZanUser;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class ZanUserAdapter extends BaseAdapter {

    private Context context;
    private List<ZanUser> users;

    public ZanUserAdapter(Context context, List<ZanUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so getView is never asked for one.
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a negative position instead of calling get.
        return users != null && position >= 0 ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZanUserHolder holder;
        // Only fresh rows are inflated and searched with findViewById; recycled rows take their
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zan_people_list, parent, false);
            holder = new ZanUserHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.item_zan_people_head);
            holder.brand = (ImageView) convertView.findViewById(R.id.item_zan_people_brand);
            holder.name = (TextView) convertView.findViewById(R.id.item_zan_people_name);
            holder.content = (TextView) convertView.findViewById(R.id.item_zan_people_content);

            convertView.setTag(holder);
        } else {
            holder = (ZanUserHolder) convertView.getTag();
        }
        ZanUser user = users.get(position);
        // Avatar loading is handed to ImageDisplayUtils with the user's u_head.
        ImageDisplayUtils.displayAvatar(holder.head, user.u_head);
        holder.name.setText(user.u_nick);

        return convertView;
    }

    /**
     * Static holder caching one row's child views so rebinding skips the view lookups.
     */
    static class ZanUserHolder {
        ImageView head;
        ImageView brand;
        TextView name;
        TextView content;
    }
}
