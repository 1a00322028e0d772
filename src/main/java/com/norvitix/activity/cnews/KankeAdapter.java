/*
 * Adapter showing article entries with a title, a formatted date, a comment count and a cover
 * thumbnail; tapping a row opens KankeDetailActivity for that entry's id. Rows are recycled
 * through a view holder kept in the view tag.
 */
package com.norvitix.activity.cnews;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.KankeBeen;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class KankeAdapter extends BaseAdapter {
    private Context context;
    private List<KankeBeen> items;

    public KankeAdapter(Context context, List<KankeBeen> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // A null list or a negative index returns null; an index past the end throws from
        // List.get.
        return items != null && i >= 0 ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        KankeViewHolder holder;
        // The first use inflates the row and caches its children in the tag; later calls reuse
        // them.
        if (view == null) {
            holder = new KankeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.kanke_fragment_item, viewGroup, false);
            holder.nameText = (TextView) view.findViewById(R.id.item_kanke_name);
            holder.flagText = (TextView) view.findViewById(R.id.item_kanke_flag);
            holder.commentText = (TextView) view.findViewById(R.id.item_kanke_comment);
            holder.image = (ImageView) view.findViewById(R.id.item_kanke_image);
            view.setTag(holder);
        } else {
            holder = (KankeViewHolder) view.getTag();
        }
        final KankeBeen item = items.get(i);
        holder.nameText.setText(item.title);
        holder.flagText.setText(TimeUtils.formatDate(item.create_time));
        holder.commentText.setText(item.comment_count);
        // Cover URLs have "_6." replaced by "_w210.", so "a_6.jpg" becomes "a_w210.jpg"; an empty
        // or null cover loads an empty string instead.
        ImageDisplayUtils.displayUnscaled(holder.image, TextUtils.isEmpty(item.cover_image) ? "" : item.cover_image
                .replace("_6.", "_w210."));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, KankeDetailActivity.class);
                // The item's id is passed under the "id" extra to the detail screen.
                intent.putExtra("id", item.id);
                context.startActivity(intent);
            }
        });
        return view;
    }

    static class KankeViewHolder {
        TextView nameText;
        TextView commentText;
        TextView flagText;
        ImageView image;
    }
}
