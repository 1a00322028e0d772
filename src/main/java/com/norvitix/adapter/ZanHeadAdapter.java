/*
 * Shows a short row of avatars of users who liked something. When there are five or more users, it
 * shows five avatars and a sixth cell holding a list icon. Tapping an avatar opens that user's
 * profile, and tapping the sixth cell opens the full list of people who liked it.
 */
package com.norvitix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvitix.activity.R;
import com.norvitix.activity.ZanPeopleListAction;
import com.norvitix.activity.profile.OtherProfileAction;
import com.norvitix.entity.ZanUser;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

/**
 * 点赞头像
 */
public class ZanHeadAdapter extends BaseAdapter {
	private Context context;
	private List<ZanUser> users;
	public ZanHeadAdapter(Context context, List<ZanUser> users) {
		this.context = context;
		this.users = users;
	}
	@Override
	public int getCount() {
		if (users != null) {
			// For example, 3 users give 3 cells, while 5 or 20 users give 6 cells; with exactly 5
			// users the sixth cell has no list entry of its own, which is why getView and the
			// click handler treat position 5 specially.
			return users.size() >= 5 ? 6 : users.size();
		}
		return 0;
	}
	@Override
	public Object getItem(int position) {
		if (users != null && position >= 0) {
			return users.get(position);
		}
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HeadViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_talking_gridview_head, parent, false);
			holder = new HeadViewHolder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.item_auto_talking_gridview_head_image);
			convertView.setTag(holder);
		} else {
			holder = (HeadViewHolder) convertView.getTag();
		}
		// Position 5 only exists when there are at least five users, and it shows the icon
		// drawable instead of an avatar.
		if (users.size() >= 5 && position == 5) {
			holder.headImage.setImageResource(R.drawable.icon_likelist);
		} else {
			ImageDisplayUtils.displayAvatar(holder.headImage, users.get(position).u_head);
		}
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bid is taken from the last user in the list; for example, with 20 users it
				// comes from users.get(19).
				if (position == 5) {
					ZanUser user = users.get(users.size() - 1);
					Intent intent = new Intent(context, ZanPeopleListAction.class);
					intent.putExtra("bid", user.bid);
					context.startActivity(intent);
				} else {
					ZanUser user = users.get(position);
					Intent intent = new Intent(context, OtherProfileAction.class);
					// Passes the user's uid and nickname to the profile screen.
					intent.putExtra("focusUid", user.uid);
					intent.putExtra("name", user.u_nick);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	static class HeadViewHolder{
		ImageView headImage;
	}
}
