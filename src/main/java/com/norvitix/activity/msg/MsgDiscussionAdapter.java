/*
 * Binds a list of MsgDiscussionBeen messages to rows of item_msg_discussion, reusing each row's
 * child views through a ViewHolder kept in the view tag. getView picks the row form from topic_id.
 * A value of 0 shows a discussion-post reply with the original post's title and text, and tapping
 * the row opens NoviceDetailActivity. Every other value shows a comment reply with the replied-to
 * user's name marked by a ClickableLinkSpan, and tapping the row reports through
 * OnMsgActionListener.onCommentClick. Both forms then fill the avatar, name and time, and route
 * taps on the reply area to onReplyClick with the row position.
 */
package com.norvitix.activity.msg;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.cnews.NoviceDetailActivity;
import com.norvitix.entity.MsgDiscussionBeen;
import com.norvitix.util.ClickableLinkSpan;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class MsgDiscussionAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and, for topic 0, to start NoviceDetailActivity.
     */
    private Context context;
    /**
     * Held by reference as passed in; a null list makes getCount report zero rows, so getView is
     * not reached.
     */
    private List<MsgDiscussionBeen> msgList;
    private OnMsgActionListener listener;

    public MsgDiscussionAdapter(Context context, List<MsgDiscussionBeen> msgList, OnMsgActionListener listener) {
        this.context = context;
        this.msgList = msgList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return msgList != null && position >= 0 ? msgList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when the list offers no recycled view; otherwise the holder
        // in the tag supplies the same child views without repeated findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_discussion, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_msg_discussion_title);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_msg_discussion_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_msg_discussion_time);
            holder.headImage = (ImageView) convertView.findViewById(R.id.item_msg_discussion_image);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.item_msg_discussion_reply);
            holder.textOne = (TextView) convertView.findViewById(R.id.item_msg_discussion_text_one);
            holder.textTwo = (TextView) convertView.findViewById(R.id.item_msg_discussion_text_two);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final MsgDiscussionBeen item = msgList.get(position);
        // Any topic_id other than 0 falls to the default branch; placing default first in the
        // switch does not change which case matches.
        switch (item.topic_id) {
            default:
                holder.titleView.setText("评论回复");
                holder.textTwo.setText(item.r_u_name + "：" + item.r_content);
                // The link span starts after the two-character 回复 prefix and covers the @name：
                // part; for r_u_name "Li" the text is 回复@Li： plus content, and the span covers
                // offsets 2 to 6.
                SpannableString span = new SpannableString("回复@" + item.r_u_name + "：" + item.content);
                span.setSpan(new ClickableLinkSpan(context) {
                    @Override
                    public void onClick(View widget) {

                    }
                }, "回复".length(), "回复".length() + ("@" + item.r_u_name + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.textOne.setText(span);

                // Here the span starts at 0 and covers the name plus the full-width colon, so for
                // "Li" it covers offsets 0 to 3.
                SpannableString spannableString = new SpannableString(item.r_u_name + "：" + item.r_content);
                spannableString.setSpan(new ClickableLinkSpan(context) {
                    @Override
                    public void onClick(View widget) {
                    }
                }, 0, (item.r_u_name + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.textTwo.setText(spannableString);
                // Set on every bind because rows are recycled; otherwise a reused row would keep
                // the handler from its previous position or from the topic-0 form.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCommentClick(position);
                    }
                });
                break;
            case 0:
                holder.titleView.setText("讨论帖回复");
                holder.textOne.setText(item.content);
                if (!TextUtils.isEmpty(item.bid)) {
                    // With bid set, the original-post line shows the blog title in 《》 followed by
                    // the blog content; each part is dropped when empty, leaving only 原贴： if both
                    // are empty.
                    holder.textTwo.setText(new StringBuilder().append("原贴：").append(TextUtils.isEmpty(item.blog_title) ? "" : "《" + item.blog_title + "》").append(TextUtils.isEmpty(item.blog_content) ? "" : item.blog_content).toString());
                } else {
                    // Without bid, the article title is used instead and no body text follows.
                    holder.textTwo.setText(new StringBuilder().append("原贴：").append(TextUtils.isEmpty(item.article_title) ? "" : "《" + item.article_title + "》").toString());
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NoviceDetailActivity.class);
                        // This listener is attached whichever title branch ran, so the id extra is
                        // bid in both cases.
                        intent.putExtra("id", item.bid);
                        context.startActivity(intent);
                    }
                });
                break;
        }

        // These fields are common to both row forms, so they are filled after the switch.
        ImageDisplayUtils.displayAvatar(holder.headImage, item.u_head);
        holder.nameView.setText(item.u_name);
        holder.timeView.setText(TimeUtils.formatTime(item.create_time));

        // Rebound on each bind for the same recycling reason, so onReplyClick receives this row's
        // position.
        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyClick(position);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView nameView;
        TextView timeView;
        ImageView headImage;
        LinearLayout replyLayout;
        TextView textOne;
        TextView textTwo;
    }

    /**
     * Callbacks receive the adapter position, not the message, so the implementer resolves it
     * against the list it passed to the constructor.
     */
    public interface OnMsgActionListener {
        void onReplyClick(int position);

        /*评论*/
        void onCommentClick(int position);
    }
}
