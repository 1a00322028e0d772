/*
 * Feeds a list view with comment rows, each showing the commenter's avatar, nickname, formatted
 * creation time, an optional invoice label, a service-attitude score as text and as rating stars,
 * and the comment body. The constructor stores the caller's list reference, and getCount, getItem
 * and getView read it on every call. Rows are recycled through a holder kept in the view's tag, so
 * getView must reset every field for each position it binds.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AdviserSubDetailListBeen;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class AdviserCommentAdapter2 extends BaseAdapter {

    private Context context;
    private List<AdviserSubDetailListBeen> comments;

    public AdviserCommentAdapter2(Context context, List<AdviserSubDetailListBeen> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getView for a row and the
        // direct get there is not reached.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a negative position instead of calling get.
        return comments != null && position >= 0 ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        // Only a fresh row is inflated and searched with findViewById; a recycled row already
        // carries its holder from setTag, which skips those lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adviser_detail_comment, parent, false);
            holder = new CommentHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_adviser_detail_comment_image);
            holder.nick = (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_name);
            holder.time = (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_time);
            holder.invoice = (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_fapiao);
            holder.rating = (RatingBar) convertView.findViewById(R.id.item_adviser_detail_comment_ratingbar);
            holder.score = (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_star);
            holder.assess = (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_assess);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        AdviserSubDetailListBeen comment = comments.get(position);
        ImageDisplayUtils.displayAvatar(holder.avatar, comment.u_image);
        holder.nick.setText(comment.u_nick);
        holder.time.setText("发表于：" + TimeUtils.formatTime(comment.create_time));
        // The invoice label is shown only when is_invoice equals 2; the else branch is needed
        // because a recycled row may still show the label from an earlier item.
        if (comment.is_invoice == 2) {
            holder.invoice.setVisibility(View.VISIBLE);
        } else {
            holder.invoice.setVisibility(View.GONE);
        }
        // One service_attitude value drives both the text and the stars: a value of 4 gives "4分"
        // and four filled stars.
        holder.score.setText(comment.service_attitude + "分");
        holder.rating.setRating(comment.service_attitude);
        holder.assess.setText(comment.content);

        return convertView;
    }

    /**
     * Caches one row's child views so each is looked up once per inflated row.
     */
    public class CommentHolder {

        ImageView avatar;
        TextView nick;
        TextView time;
        TextView invoice;
        RatingBar rating;
        TextView score;
        TextView assess;
    }

}
