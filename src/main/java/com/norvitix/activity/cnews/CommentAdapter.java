/*
 * Binds a list of comment records to rows showing avatar, name, time, like count and text, and
 * turns taps into like requests or reply/delete callbacks. getView inflates or reuses a row, fills
 * it from the comment at that position, and wires two click handlers on each row. Liked state
 * lives in the app-wide preferences keyed by comment id, so it is checked both when drawing a row
 * and before sending a like. The bbsMode flag chosen at construction decides which endpoint and
 * parameter format a like uses. setUid must run before the list is drawn because getView compares
 * against uid.
 */
package com.norvitix.activity.cnews;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CommentInfoListBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ClickableLinkSpan;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list read by getCount, getItem and getView; a successful like increments zan_count
     * on these objects in place.
     */
    private List<CommentInfoListBeen> comments;
    private ReplyListener listener;
    /**
     * Compared with each comment's r_uid in getView; it stays null until setUid is called.
     */
    private String uid;
    /**
     * False sends likes as a base64-wrapped message; true sends them to the blog like endpoint
     * with uid and bid.
     */
    private boolean bbsMode;

    /**
     * Builds an adapter in the default, non-bbs like mode.
     */
    public CommentAdapter(Context context, List<CommentInfoListBeen> comments, ReplyListener listener) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;
        this.bbsMode = false;
    }

    public CommentAdapter(Context context, List<CommentInfoListBeen> comments, ReplyListener listener, boolean
            bbsMode) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;
        this.bbsMode = bbsMode;
    }

    /**
     * Replaces the compared user id and redraws the rows so each reply prefix is recomputed.
     */
    public void setUid(String uid) {
        this.uid = uid;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // A null list or a negative index yields null; an index past the end still throws from
        // List.get.
        return comments != null && i >= 0 ? comments.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommentViewHolder holder;
        // A fresh row is inflated and its child views cached in a holder stored as the view tag,
        // so recycled rows skip findViewById.
        if (view == null) {
            holder = new CommentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_comment_news_detail, viewGroup, false);
            holder.nameText = (TextView) view.findViewById(R.id.item_comment_news_detail_name);
            holder.timeText = (TextView) view.findViewById(R.id.item_comment_news_detail_time);
            holder.avatarImage = (ImageView) view.findViewById(R.id.item_comment_news_detail_image);
            holder.zanLayout = (LinearLayout) view.findViewById(R.id.item_comment_news_detail_zan_layout);
            holder.zanImage = (ImageView) view.findViewById(R.id.item_comment_news_detail_zan_image);
            holder.zanNumText = (TextView) view.findViewById(R.id.item_comment_news_detail_zan_num);
            holder.contentText = (TextView) view.findViewById(R.id.item_comment_news_detail_content);
            holder.replyImage = (ImageView) view.findViewById(R.id.item_comment_news_detail_reply);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }
        final CommentInfoListBeen comment = comments.get(i);
        ImageDisplayUtils.displayAvatar(holder.avatarImage, comment.u_head);
        holder.nameText.setText(comment.u_name);
        // The stored "offset" preference, 0 if absent, is added to the comment's create_time
        // parsed as a long; a non-numeric create_time throws NumberFormatException here.
        long time = LocalApplication.getInstance().prefs.getLong("offset", 0) + Long.valueOf(comment.create_time);
        holder.timeText.setText(TimeUtils.formatTime("" + time));
        // When uid matches the comment's r_uid the raw content is shown; otherwise the text gets a
        // reply prefix and the target user's name.
        if (uid.equals(comment.r_uid))
            holder.contentText.setText(comment.content);
        else {
            SpannableString string = new SpannableString("回复@" + comment.r_u_name + "：" + comment.content);
            // The span starts at index 2, just after the two-character prefix, and ends after the
            // "@", the name and the full-width colon; for r_u_name "Tom" that is "@Tom：", length
            // 5, so it covers indices 2 to 7. Its onClick does nothing, so only the link styling
            // applies.
            string.setSpan(new ClickableLinkSpan(context) {
                @Override
                public void onClick(View widget) {
                }
            }, 2, ("@" + comment.r_u_name + "：").length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(string);
        }
        // The logged-in user's id comes from preferences, defaulting to "0"; rows that user wrote
        // get a delete icon instead of reply, matching the click handler below.
        if (LocalApplication.getInstance().prefs.getString("uid", "0").equals(comment.uid))
            holder.replyImage.setImageResource(R.drawable.icon_delete_msg);
        else
            holder.replyImage.setImageResource(R.drawable.icon_reply);
        holder.zanNumText.setText("" + comment.zan_count);
        // Liked state is a boolean preference keyed by the comment id as a string; when set, the
        // row shows the filled icon and red count.
        if (LocalApplication.getInstance().prefs.getBoolean("" + comment.id, false)) {
            holder.zanImage.setImageResource(R.drawable.icon_liked_msg);
            holder.zanNumText.setTextColor(context.getResources().getColor(R.color.text_red));
        } else {
            holder.zanImage.setImageResource(R.drawable.icon_like_msg);
            holder.zanNumText.setTextColor(context.getResources().getColor(R.color.hint_color));
        }
        // A new listener is set on every bind so the captured comment matches the row's current
        // position after recycling.
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an already-liked comment are ignored, so a like is sent at most once per
                // id while the preference stays set.
                if (!LocalApplication.getInstance().prefs.getBoolean("" + comment.id, false)) {
                    if (!bbsMode) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("aid", comment.aid);
                            object.put("cid", comment.id);
                            // Non-bbs likes wrap aid and cid in a message envelope, base64-encode
                            // its bytes in the platform default charset, and send the result as
                            // the single "msg" parameter.
                            String base64Param = Base64Util.base64Encode(("{msgType:106,clientType:1,param:"
                                    + object.toString() + "}").getBytes());
                            NetworkRequest networkRequest = NetworkRequest.getInstance();
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("msg", base64Param);
                            networkRequest.requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x",
                                    params, new ResponseCallback() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            // On success the flag is persisted with commit, then
                                            // the local count is bumped and the list redrawn; the
                                            // response body itself is not read.
                                            LocalApplication.getInstance().prefs.edit().putBoolean("" +
                                                    comment.id, true).commit();
                                            ++comment.zan_count;
                                            CommentAdapter.this.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String errorStr) {
                                            // On failure the error text is shown and the flag
                                            // stays unset, so the user can tap again.
                                            Toast.makeText(context, errorStr, Toast.LENGTH_LONG).show();
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // bbs mode posts the current uid, the comment's bid and its id as plain
                        // parameters; success and failure handling mirror the other branch.
                        NetworkRequest networkRequest = NetworkRequest.getInstance();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
                        params.put("bid", comment.bid);
                        params.put("cid", comment.id);
                        networkRequest.requestWithAuthCallback(ApiEndpoints.blogLikeUrl, params, new
                                ResponseCallback() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        LocalApplication.getInstance().prefs.edit().putBoolean("" + comment.id, true)
                                                .commit();
                                        ++comment.zan_count;
                                        CommentAdapter.this.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(String errorStr) {
                                        Toast.makeText(context, errorStr, Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }
            }
        });
        holder.replyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same ownership test as the icon choice: own comments call onDelete with
                // the id, others call onReply with the id and a reply label built from the author
                // name.
                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals(comment.uid))
                    listener.onDelete("" + comment.id);
                else
                    listener.onReply("" + comment.id, "回复：" + comment.u_name);
            }
        });
        return view;
    }

    /**
     * Per-row cache of child views, stored as the row's tag.
     */
    static class CommentViewHolder {
        TextView nameText;
        TextView timeText;
        ImageView avatarImage;
        LinearLayout zanLayout;
        ImageView zanImage;
        TextView zanNumText;
        TextView contentText;
        ImageView replyImage;
    }

    /**
     * Callbacks the hosting screen supplies for reply and delete taps; both receive the comment id
     * as a string.
     */
    public interface ReplyListener {
        void onReply(String id, String name);

        void onDelete(String id);
    }
}
