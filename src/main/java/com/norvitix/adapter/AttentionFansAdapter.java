/*
 * Shows followed users or fans with avatar, optional car logo, name, signature and a status icon.
 * Tapping the icon follows or unfollows that person through UserApi, and tapping the row opens
 * their profile. Status 0 leads to follow and any other status to unfollow. The success callbacks
 * write the new status back into the shared list item. They redraw the icon only if the ImageView
 * is still tagged with the same position, since the row may have been recycled while the request
 * ran. Failures are ignored.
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
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.profile.OtherProfileAction;
import com.norvitix.api.UserApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AttentionFans;
import com.norvitix.entity.MyUserInfo;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注/粉丝
 */
public class AttentionFansAdapter extends BaseAdapter {

	/**
	 * Shared with the click handlers and request callbacks, which change each item's status in
	 * place.
	 */
	private List<AttentionFans> fans;
	private Context context;
	/**
	 * Re-read from preferences ("uid", default "0") on every getView, and sent as the acting user
	 * in follow and unfollow requests.
	 */
	private String uid;

	public AttentionFansAdapter(Context context, List<AttentionFans> list) {
		inflater = LayoutInflater.from(context);
		this.fans = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Assumes a non-null list, unlike the adapters that check for null.
		return fans.size();
	}

	@Override
	public Object getItem(int position) {
		return fans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	private LayoutInflater inflater;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		uid = String.valueOf(LocalApplication.getInstance().prefs.getString(
				"uid", "0"));
		final AttentionFans item = fans.get(position);
		final FansViewHolder holder;
		final FansViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.attention_fans_item, null);
			holder = new FansViewHolder();
			holder.headView = (ImageView) convertView
					.findViewById(R.id.af_head);
			holder.carLogoView = (ImageView) convertView
					.findViewById(R.id.af_carlogo_image);
			holder.statusView = (ImageView) convertView
					.findViewById(R.id.af_status);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.af_username);
			holder.signatureText = (TextView) convertView
					.findViewById(R.id.af_signature);
			convertView.setTag(holder);
		} else {
			holder = (FansViewHolder) convertView.getTag();
		}
		// A null or empty head URL falls back to the default drawable; setting it explicitly keeps
		// a recycled row from showing the previous person's avatar.
		if (item.focus_head != null && !item.focus_head.equals("")) {
			ImageDisplayUtils.displayAvatar(holder.headView, item.focus_head);
		} else {
			holder.headView.setImageResource(R.drawable.norvitix_btn_default_pic);
		}
		// The car logo is shown only when aiche_icon is non-empty and hidden otherwise.
		if (item.aiche_icon != null && !item.aiche_icon.equals("")) {
			holder.carLogoView.setVisibility(View.VISIBLE);
			ImageDisplayUtils.displayLowQualityAlt(holder.carLogoView,
					item.aiche_icon);
		} else {
			holder.carLogoView.setVisibility(View.GONE);
		}
		holder.nameText.setText(item.focus_name);
		holder.signatureText.setText(item.focus_signature);
		// Only 0, 1 and 2 select an icon; any other value leaves whatever image the recycled row
		// had.
		switch (item.status) {
		case 0:
			holder.statusView
					.setImageResource(R.drawable.attentionfans_isattention_img);
			break;
		case 1:
			holder.statusView
					.setImageResource(R.drawable.attentionfans_attention_img);
			break;
		case 2:
			holder.statusView
					.setImageResource(R.drawable.attentionfans_mutualattention_img);
			break;
		default:
			break;
		}
		viewHolder = holder;
		// The position tag lets the asynchronous callbacks check whether this ImageView still
		// shows the same row before changing its icon.
		holder.statusView.setTag(position);
		// Each bind replaces the previous listener, so a recycled row acts on its current
		// position.
		holder.statusView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status is read from the list at click time, not from the captured item, so a
				// completed follow changes what the next tap does.
				if (fans.get(position).status == 0) {
					follow(fans.get(position), viewHolder.statusView, position);
				} else {
					unfollow(fans.get(position), viewHolder.statusView,
							position);
				}
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AttentionFans attentionFans = fans.get(position);
				// Opens the profile screen with focus_uid as a string and the display name as
				// extras.
				Intent intent = new Intent(context, OtherProfileAction.class);
				intent.putExtra("focusUid",
						String.valueOf(attentionFans.focus_uid));
				intent.putExtra("name", attentionFans.focus_name);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class FansViewHolder {
		public ImageView headView;
		public ImageView carLogoView;
		public ImageView statusView;
		private TextView nameText;
		private TextView signatureText;
	}

	/**
	 * Sends the acting uid plus the target's id, head, name, car icon and signature, copied from
	 * the list item.
	 */
	private void follow(final AttentionFans item, final ImageView view,
			final int position) {
		UserApi userApi = UserApi.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("focus_uid", String.valueOf(item.focus_uid));
		params.put("focus_head", item.focus_head);
		params.put("focus_name", item.focus_name);
		params.put("aiche_icon", item.aiche_icon);
		params.put("focus_signature", item.focus_signature);
		userApi.addAttention(params, new ResponseCallback() {
			@Override
			public void onSuccess(Object response) {
				onFollowResult(response, view, position);
			}
			@Override
			public void onFailure(String error) {

			}
		});
	}

	/**
	 * The response is cast to MyUserInfo; the toast always shows, but only a returned status of 1
	 * or 2 is written back to the item.
	 */
	private void onFollowResult(Object response, ImageView view, int position) {
		MyUserInfo userInfo = new MyUserInfo();
		userInfo = (MyUserInfo) response;
		Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
		switch (userInfo.status) {
		case 1:
			// If the view now belongs to another row, the icon is left alone, but the data still
			// changes so the next bind draws the right icon.
			if (Integer.valueOf(position).equals(view.getTag()))
				view.setImageResource(R.drawable.attentionfans_attention_img);
			fans.get(position).status = 1;
			break;
		case 2:
			if (Integer.valueOf(position).equals(view.getTag()))
				view.setImageResource(R.drawable.attentionfans_mutualattention_img);
			fans.get(position).status = 2;
			break;
		default:
			break;
		}
	}

	private void unfollow(AttentionFans item, final ImageView view,
			final int position) {
		UserApi userApi = UserApi.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("focus_uid", String.valueOf(item.focus_uid));

		userApi.cancelAttention(params, new ResponseCallback() {
			@Override
			public void onSuccess(Object response) {
				onUnfollowResult(response, view, position);
			}
			@Override
			public void onFailure(String error) {

			}
		});
	}

	/**
	 * Any non-zero result counts as success: the status drops back to 0 and the toast shows;
	 * result 0 changes nothing.
	 */
	private void onUnfollowResult(Object response, ImageView view, int position) {
		SubmitReturns submitReturns = (SubmitReturns) response;
		if (submitReturns.result != 0) {
			if (Integer.valueOf(position).equals(view.getTag()))
				view.setImageResource(R.drawable.attentionfans_isattention_img);
			fans.get(position).status = 0;
			Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT).show();
		}
	}

}
