/*
 * Shows one MyTeamBean per row with avatar and nickname, plus two icons. The call icon opens the
 * dialer with the member's phone number. The message icon starts a RongIM private chat and then
 * reports the member's uid through LoginRequest.updateServiceNum. Views are found once per
 * inflated row and kept in the tag. getView then rebinds the text, the image and both listeners
 * each time, so a recycled row carries the current member.
 */
package com.norvitix.mypage.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.api.LoginRequest;
import com.norvitix.entity.MyTeamBean;
import com.norvitix.util.image.ImageDisplayUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class MyTeamAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced by the constructor with the caller's list, which is read directly on every count
     * and lookup.
     */
    private List<MyTeamBean> teams = new ArrayList<MyTeamBean>();

    public MyTeamAdapter(Context context, List<MyTeamBean> teams) {
        this.context = context;
        this.teams = teams;
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    /**
     * Typed lookup used by getItem and getView; positions must lie within the list.
     */
    public MyTeamBean getMember(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_team_item, null);
            holder = new ViewHolder();

            holder.head = (ImageView) convertView.findViewById(R.id.iv_my_team_head);
            holder.name = (TextView) convertView.findViewById(R.id.tv_my_team_name);
            holder.callIcon = (ImageView) convertView.findViewById(R.id.iv_team_call);
            holder.msgIcon = (ImageView) convertView.findViewById(R.id.iv_team_msg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so both click listeners capture the member for this position.
        final MyTeamBean member = getMember(position);
        holder.name.setText(member.nick);
        ImageDisplayUtils.displayAvatar(holder.head, member.head);
        // Set anew on each bind so a recycled row does not dial the previous member's number.
        holder.callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // A phone value of "123" gives the URI tel:123, which ACTION_DIAL shows in the
                // dialer without placing the call.
                intent.setData(Uri.parse("tel:" + member.phone));
                context.startActivity(intent);
            }
        });
        holder.msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no RongIM instance is available the tap is ignored, and updateServiceNum is
                // skipped as well.
                if (RongIM.getInstance() != null) {

                    RongIM.getInstance().startPrivateChat(context, member.uid, member.nick);
                    LoginRequest.newInstance().updateServiceNum(member.uid);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView head;
        TextView name;
        ImageView callIcon;
        ImageView msgIcon;
    }
}
