/*
 * Shows follow or fan entries as rows with avatar, name and role label, plus an optional unfollow
 * button. Tapping a row opens that user's PersonFriendCircleActivity. Tapping the button sends a
 * cancel-focus request through NetworkRequest. On success the entry is removed from the list given
 * to the constructor and the adapter refreshes. Because that list is held by reference, the caller
 * sees the removal too.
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
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.FriendCircleFollowFansBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 关注与被关注通用适配器
 * */
public class FollowFansAdapter extends BaseAdapter{
    private Context context;
    private List<FriendCircleFollowFansBean> fans;
    /**
     * Set only by the three-argument constructor; while false, every row shows the unfollow
     * button.
     */
    private boolean hideFollowButton = false;   //是否隐藏关注按钮

    public FollowFansAdapter(Context context, List<FriendCircleFollowFansBean> fans){
        this.context = context;
        this.fans = fans;
    }

    public FollowFansAdapter(Context context, List<FriendCircleFollowFansBean> fans, boolean hideFollowButton){
        this.context = context;
        this.fans = fans;
        this.hideFollowButton = hideFollowButton;
    }

    @Override
    public int getCount(){
        return fans != null ? fans.size() : 0;
    }

    @Override
    public Object getItem(int position){
        return fans != null && position >= 0 ? fans.get(position) : null;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        FollowFansViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_circle_follow_fans, parent, false);
            holder = new FollowFansViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.item_friend_follow_fans_head);
            holder.name = (TextView) convertView.findViewById(R.id.item_friend_follow_fans_name);
            holder.type = (TextView) convertView.findViewById(R.id.item_friend_follow_fans_type);
            holder.followButton = (ImageView) convertView.findViewById(R.id.item_friend_follow_fans_image);
            convertView.setTag(holder);
        } else {
            holder = (FollowFansViewHolder) convertView.getTag();
        }
        final FriendCircleFollowFansBean fan = fans.get(position);
        ImageDisplayUtils.displayHeadAvatar(holder.head, fan.focus_head);
        holder.name.setText(fan.focus_name);
        // Role 1 shows "顾问" and role 2 shows "商户". Any other value, such as 0 or 3, falls back to
        // "用户".
        switch(fan.role){
            case 1:
                holder.type.setText("顾问");
                break;
            case 2:
                holder.type.setText("商户");
                break;
            default:
                holder.type.setText("用户");
                break;
        }

        // Visibility is written in both branches because a recycled row keeps whatever state it
        // last had.
        if(hideFollowButton){
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
        }
        // position and fan are captured at each bind, so after recycling the button acts on the
        // entry now displayed.
        holder.followButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                unfollow(fan.focus_uid, position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent data = new Intent(context, PersonFriendCircleActivity.class);
                data.putExtra("uid", fan.focus_uid);
                context.startActivity(data);
            }
        });

        return convertView;
    }

    /**
     * Sends the stored token and the target's focus_uid to the cancel-focus endpoint. Either
     * outcome shows a toast; only success also changes the list.
     */
    private void unfollow(String uid, final int position){
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalApplication.getInstance().prefs.getString("token", ""));
        params.put("focus_uid", uid);
        // The bean is captured now and later removed by object rather than by index. If the list
        // shifts while the request is in flight, the right entry still goes. If it is already
        // gone, remove does nothing.
        final FriendCircleFollowFansBean target = fans.get(position);

        new NetworkRequest().request(ApiEndpoints.cancelFocusUrl, params, new ResponseCallback(){
            @Override
            public void onSuccess(Object result){
                Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
                // Removes the entry that was tapped, if it is still in the list.
                // notifyDataSetChanged must follow so the list redraws with the smaller count
                // instead of the old one.
                fans.remove(target);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg){
                // Shows the message from the callback as given and leaves the list unchanged.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class FollowFansViewHolder{
        ImageView head, followButton;
        TextView name, type;
    }
}
