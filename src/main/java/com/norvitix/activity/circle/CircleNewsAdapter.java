/*
 * Lists notifications about circle posts, each one a like or a comment, with the avatar, name, the
 * post's first picture, the time and, for comments, the comment text. Tapping a row does not open
 * a screen directly. It first fetches the post detail with the stored token and fcid, then picks
 * the type extra for FriendCircleDetailActivity from the post's type and its number of vote
 * options. A failed request shows its message as a toast.
 */
package com.norvitix.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.friendcircle.FriendCircleDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CircleNewsListBean;
import com.norvitix.entity.FriendCircleBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleNewsAdapter extends BaseAdapter {

    private Context context;
    private List<CircleNewsListBean> newsList;

    public CircleNewsAdapter(Context context, List<CircleNewsListBean> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList != null ? newsList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return newsList != null && i >= 0 ? newsList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_news, parent, false);
            holder = new NewsViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_circle_news_head);
            holder.name = (TextView) convertView.findViewById(R.id.item_circle_news_name);
            holder.content = (TextView) convertView.findViewById(R.id.item_circle_news_content);
            holder.image = (ImageView) convertView.findViewById(R.id.item_circle_news_image);
            holder.time = (TextView) convertView.findViewById(R.id.item_circle_news_time);
            holder.zanIcon = (ImageView) convertView.findViewById(R.id.item_circle_news_zan);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        // Final so the row click listener can read its fcid.
        final CircleNewsListBean news = newsList.get(position);

        ImageDisplayUtils.displayAvatar(holder.avatar, news.head);

        // The row image is set when pictures is non-empty and cleared otherwise. Only the first
        // comma-separated entry is used.
        if (!TextUtils.isEmpty(news.pictures)) {
            String[] pictures = news.pictures.split(",");
            ImageDisplayUtils.displayUnscaled(holder.image, pictures[0]);
        } else {
            holder.image.setImageDrawable(null);
        }

        holder.name.setText(news.nick);

        //1，表示赞 2：表示评论
        switch (news.type) {
            // Type 1 (like) shows the heart and hides the text, and type 2 (comment) does the
            // reverse and sets the text. Any other type leaves the state of the recycled view.
            case 1:
                holder.zanIcon.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                break;
            case 2:
                holder.zanIcon.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(news.comment);
                break;
        }

        holder.time.setText(TimeUtils.formatCircleTime(news.create_time));

        // Set on every bind so the tap uses this row's post rather than one the recycled view
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(news.fcid);
            }
        });

        return convertView;
    }

    /**
     * Looks up the post and opens its detail screen only after the response arrives. Nothing opens
     * if the request fails or the response can't be parsed.
     */
    private void openDetail(String fcid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", LocalApplication.getInstance().prefs.getString("token", ""));
        params.put("fcid", fcid);

        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.fcircleDetailUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // The post sits at info.fcdetail in the response: org.json locates it, and
                    // fastjson maps it onto FriendCircleBean.
                    JSONObject o = new JSONObject(obj.toString());
                    FriendCircleBean bean = JSON.parseObject(o.getJSONObject("info").getJSONObject("fcdetail").toString(), FriendCircleBean.class);

                    // Type 3 posts open with type 2 when they have exactly 2 vote options and with
                    // type 3 when they have more; with fewer than 2 options, nothing opens. Every
                    // other post type opens with type 1.
                    switch (bean.type) {
                        case 3:
                            if (bean.voteList.size() == 2) {
                                Intent intent = new Intent(context, FriendCircleDetailActivity.class);
                                intent.putExtra("fcid", bean.fcid);
                                intent.putExtra("type", 2);
                                context.startActivity(intent);
                            } else if (bean.voteList.size() > 2) {
                                Intent intent = new Intent(context, FriendCircleDetailActivity.class);
                                intent.putExtra("fcid", bean.fcid);
                                intent.putExtra("type", 3);
                                context.startActivity(intent);
                            }
                            break;
                        default:
                            Intent intent = new Intent(context, FriendCircleDetailActivity.class);
                            intent.putExtra("fcid", bean.fcid);
                            intent.putExtra("type", 1);
                            context.startActivity(intent);
                            break;
                    }
                } catch (JSONException e) {
                    // A missing info or fcdetail key lands here, and no screen is opened.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                // The failure message is shown as it was received.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class NewsViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        ImageView image;
        TextView time;
        ImageView zanIcon;
    }
}
