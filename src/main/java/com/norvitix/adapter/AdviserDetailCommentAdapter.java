/*
 * Binds comment entries to rows of the adviser detail comment layout: avatar, nickname, a prefixed
 * creation time, an invoice label, a service-attitude score and the comment text. Rows are
 * recycled through a holder stored as the view tag, so getView sets every visible field, including
 * the invoice label's visibility, each time a position is bound. The constructor keeps the
 * caller's list itself, so after changing that list the caller must call notifyDataSetChanged for
 * the list view to redraw.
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
import com.norvitix.entity.AdviserDetailCommentBeen;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class AdviserDetailCommentAdapter extends BaseAdapter {

    private Context context;
    private List<AdviserDetailCommentBeen> comments;

    public AdviserDetailCommentAdapter(Context context, List<AdviserDetailCommentBeen> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which keeps getView from being called.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Guards only against a null list and a negative position before calling get.
        return comments != null && position >= 0 ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdviserCommentHolder holder;
        // A fresh row is inflated and its child views found once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adviser_detail_comment, parent, false);
            holder = new AdviserCommentHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_adviser_detail_comment_image);
            holder.nick = (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_name);
            holder.time = (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_time);
            holder.invoice = (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_fapiao);
            holder.rating = (RatingBar) convertView.findViewById(R.id.item_adviser_detail_comment_ratingbar);
            holder.score = (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_star);
            holder.assess = (TextView) convertView.findViewById(R.id.item_adviser_detail_comment_assess);
            convertView.setTag(holder);
        } else {
            holder = (AdviserCommentHolder) convertView.getTag();
        }
        AdviserDetailCommentBeen comment = comments.get(position);
        // Avatar loading is handed to ImageDisplayUtils with the commenter's u_image.
        ImageDisplayUtils.displayAvatar(holder.avatar, comment.u_image);
        holder.nick.setText(comment.u_nick);
        // TimeUtils.formatTime turns create_time into the text placed after the fixed prefix.
        holder.time.setText("发表于：" + TimeUtils.formatTime(comment.create_time));
        // is_invoice equal to 2 shows the invoice label and any other value hides it; both
        // branches are needed because rows are recycled.
        if (comment.is_invoice == 2) {
            holder.invoice.setVisibility(View.VISIBLE);
        } else {
            holder.invoice.setVisibility(View.GONE);
        }
        // service_attitude feeds both the score text, e.g. 5 becomes "5分", and the rating bar.
        holder.score.setText(comment.service_attitude + "分");
        holder.rating.setRating(comment.service_attitude);
        holder.assess.setText(comment.content);

        return convertView;
    }

    /**
     * Holds one row's child views so rebinding a recycled row needs no findViewById calls.
     */
    public class AdviserCommentHolder {

        ImageView avatar;
        TextView nick;
        TextView time;
        TextView invoice;
        RatingBar rating;
        TextView score;
        TextView assess;
    }
}
