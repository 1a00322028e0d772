/*
 * Shows a post's comments as rows of commenter name, formatted time and text, with a divider under
 * every row except the last. The caller supplies the list, and it is read again on each bind. Rows
 * reuse their views through a holder kept in the view tag.
 */
package com.norvitix.activity.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.CircleCommentBean;
import com.norvitix.util.TimeUtils;

import java.util.List;

public class CircleCommentAdapter extends BaseAdapter {

    private Context context;
    private List<CircleCommentBean> comments;

    public CircleCommentAdapter(Context context, List<CircleCommentBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return comments != null && i >= 0 ? comments.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CommentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_comment, viewGroup, false);
            holder = new CommentViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_circle_comment_name);
            holder.time = (TextView) convertView.findViewById(R.id.item_circle_comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.item_circle_comment_content);
            holder.divider = convertView.findViewById(R.id.item_circle_comment_line);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        CircleCommentBean bean = comments.get(position);

        // A full-width colon follows the name.
        holder.name.setText(bean.nick + "：");
        holder.time.setText(TimeUtils.formatCircleTime(bean.create_time));
        holder.content.setText(bean.message);

        // The last row hides its divider with INVISIBLE, which keeps the row's height; with 3
        // comments, position 2 matches because 3 == 2 + 1. Every other row sets VISIBLE again,
        // since a recycled view may come from a last row.
        if (comments.size() == position + 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static class CommentViewHolder {
        TextView name;
        TextView time;
        TextView content;
        View divider;
    }
}
