/*
 * Binds comment beans to rows of item_friend_circle_detail, one row per list entry. Each row shows
 * avatar, nickname, formatted time and text. When a comment has parentInfo, the row is drawn as a
 * reply, with the parent's text on a second line. Tapping an avatar opens
 * PersonFriendCircleActivity for that commenter. The list is held by reference, so the caller must
 * call notifyDataSetChanged after changing it.
 */
package com.norvitix.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.FriendCircleCommentBean;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

/*
 * 评论列表适配器
 * */
public class CommentAdapter extends BaseAdapter{
    private Context context;
    /**
     * May be null, in which case getCount reports 0 and no rows are built.
     */
    private List<FriendCircleCommentBean> comments;

    public CommentAdapter(Context context, List<FriendCircleCommentBean> comments){
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount(){
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position){
        return comments != null && position >= 0 ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        CommentViewHolder holder;
        // Recycled rows come back with their CommentViewHolder in the tag, so the findViewById
        // lookups run only once per inflated row.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_circle_detail, parent, false);
            holder = new CommentViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.item_friend_circle_detail_head);
            holder.name = (TextView) convertView.findViewById(R.id.item_friend_circle_detail_name);
            holder.time = (TextView) convertView.findViewById(R.id.item_friend_circle_detail_time);
            holder.content = (TextView) convertView.findViewById(R.id.item_friend_circle_detail_content);
            holder.msg = (TextView) convertView.findViewById(R.id.item_friend_circle_detail_msg);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        final FriendCircleCommentBean comment = comments.get(position);
        ImageDisplayUtils.displayHeadAvatar(holder.head, comment.head);
        holder.name.setText(comment.nick);
        holder.time.setText(TimeUtils.formatTime(comment.create_time));

        // Both branches set msg visibility because a recycled row may keep the state of the reply
        // it showed before. Example: a parent with nick "A" and message "hi", answered with "ok",
        // gives content "回复 A：ok" and msg "A：hi".
        if(comment.parentInfo == null){
            holder.msg.setVisibility(View.GONE);
            holder.content.setText(comment.message);
        } else {
            holder.msg.setVisibility(View.VISIBLE);
            holder.content.setText("回复 " + comment.parentInfo.nick + "：" + comment.message);
            holder.msg.setText(comment.parentInfo.nick + "：" + comment.parentInfo.message);
        }
        // A new listener is set on every bind, so a recycled avatar opens the profile of the
        // comment now shown; the uid goes in the "uid" extra.
        holder.head.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent data = new Intent(context, PersonFriendCircleActivity.class);
                data.putExtra("uid", comment.uid);
                context.startActivity(data);
            }
        });

        return convertView;
    }

    static class CommentViewHolder{
        ImageView head;
        TextView name, time, content, msg;
    }
}
