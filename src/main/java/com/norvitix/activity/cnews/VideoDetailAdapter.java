/*
 * Shows a video's comments as list rows, with a section header above the first hot comment and
 * above the first non-hot one, whose numbers come from setCounts. The user's own comments get a
 * delete button that hands the comment id to the CommentDeleteListener; other comments show a
 * reply count instead. The liked state is kept in the application's prefs under the comment id.
 * Tapping an unliked comment posts a Base64-encoded message, and on success the adapter stores the
 * flag, raises zan_count and redraws. Tapping a row opens CommentNewsDetailActivity for that
 * comment.
 */
package com.norvitix.activity.cnews;

import android.content.Context;
import android.content.Intent;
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
import com.norvitix.entity.VideoDetailBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailAdapter extends BaseAdapter {
	/*
	 * 评论数目
	 */
	private int hotCount, allCount;

	private List<VideoDetailBeen> comments;
	private Context context;
	private CommentDeleteListener deleteListener;

	public VideoDetailAdapter(Context context, List<VideoDetailBeen> comments, CommentDeleteListener deleteListener) {
		this.context = context;
		this.comments = comments;
		this.deleteListener = deleteListener;
	}
   /**
    * Stores both header numbers and redraws at once, so it can be called while the list is already
    * showing.
    */
   public void setCounts(int hotCount,int allCount){
	   this.hotCount=hotCount;
	   this.allCount=allCount;
	   notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (comments != null && position >= 0) ? comments.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder commentViewHolder = null;
		if (convertView == null) {
			commentViewHolder = new CommentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_detail, parent, false);
			commentViewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.item_video_detail_title_layout);
			commentViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_video_detail_title);
			commentViewHolder.nameText = (TextView) convertView.findViewById(R.id.item_video_detail_name);
			commentViewHolder.timeText = (TextView) convertView.findViewById(R.id.item_video_detail_time);
			commentViewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.item_video_detail_image);
			commentViewHolder.zanLayout = (LinearLayout) convertView.findViewById(R.id.item_video_detail_zan_layout);
			commentViewHolder.zanImage = (ImageView) convertView.findViewById(R.id.item_video_detail_zan_image);
			commentViewHolder.zanNumText = (TextView) convertView.findViewById(R.id.item_video_detail_zan_num);
			commentViewHolder.contentText = (TextView) convertView.findViewById(R.id.item_video_detail_content);
			commentViewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.item_video_detail_delete);
			commentViewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.item_video_detail_comment_layout);
			commentViewHolder.commentNumText = (TextView) convertView.findViewById(R.id.item_video_detail_comment_num);
			convertView.setTag(commentViewHolder);
		} else {
			commentViewHolder = (CommentViewHolder) convertView.getTag();
		}

		final VideoDetailBeen item = comments.get(position);

		// Header placement follows list order. For entries hot, hot, normal, the hot header sits
		// on row 0 and the all header on row 2. A list with no hot entries shows only the all
		// header, on row 0.
		if (findHotPosition() == position) {
			commentViewHolder.titleLayout.setVisibility(View.VISIBLE);
			commentViewHolder.titleLayout.setBackgroundResource(R.color.white);
			commentViewHolder.titleText.setText("热门评论 "+hotCount);
			commentViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_red));
			commentViewHolder.titleText.setTextSize(16);
		} else if (findAllPosition() == position) {
			commentViewHolder.titleLayout.setVisibility(View.VISIBLE);
			commentViewHolder.titleLayout.setBackgroundResource(R.color.bg_gray);
			commentViewHolder.titleText.setText("全部评论 "+allCount);
			commentViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_color));
			commentViewHolder.titleText.setTextSize(14);
		} else {
			// Other rows hide the header, which a recycled view may still carry from an earlier
			// position.
			commentViewHolder.titleLayout.setVisibility(View.GONE);
		}
		ImageDisplayUtils.displayAvatar(commentViewHolder.avatarImage, item.head);
		commentViewHolder.nameText.setText(item.nick);
		commentViewHolder.contentText.setText(item.content);
		// A comment counts as the user's own when the stored uid ("0" if none is saved) equals its
		// uid; the reply count then moves into the time line and the separate count is hidden.
		if (LocalApplication.getInstance().prefs.getString("uid", "0").equals(item.uid)) {
			commentViewHolder.deleteImage.setVisibility(View.VISIBLE);
			commentViewHolder.commentLayout.setVisibility(View.GONE);
			commentViewHolder.timeText.setText(TimeUtils.formatTime(item.create_time)+" · "+item.comment_count+"条评论");
		} else {
			commentViewHolder.deleteImage.setVisibility(View.GONE);
			commentViewHolder.commentLayout.setVisibility(View.VISIBLE);
			commentViewHolder.commentNumText.setText(item.comment_count+"");
			commentViewHolder.timeText.setText(TimeUtils.formatTime(item.create_time));
		}
		commentViewHolder.zanNumText.setText(item.zan_count + "");
		// The liked state comes only from prefs, keyed by the comment id as text, and not from the
		// item.
		if (LocalApplication.getInstance().prefs.getBoolean("" + item.id, false)) {
			commentViewHolder.zanImage.setImageResource(R.drawable.icon_liked_msg);
			commentViewHolder.zanNumText.setTextColor(context.getResources().getColor(R.color.text_red));
		} else {
			commentViewHolder.zanImage.setImageResource(R.drawable.icon_like_msg);
			commentViewHolder.zanNumText.setTextColor(context.getResources().getColor(R.color.hint_color));
		}
		commentViewHolder.zanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an already liked comment does nothing; the flag is written only once
				// the server answers with success.
				if (!LocalApplication.getInstance().prefs.getBoolean("" + item.id, false)) {
					try {
						JSONObject json = new JSONObject();
						json.put("aid", item.aid);
						json.put("cid", item.id);

						// The message carries msgType 106 and a param object with aid and the
						// comment id as cid; the whole string is Base64-encoded and sent as the
						// single "msg" parameter.
						String msg = "{msgType:106,clientType:1,param:" + json.toString() + "}";
						String msgBase64 = Base64Util.base64Encode(msg.getBytes());
						NetworkRequest networkRequest = NetworkRequest.getInstance();
						Map<String, String> params = new HashMap<>();
						params.put("msg", msgBase64);
						networkRequest.requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x", params, new ResponseCallback() {
							@Override
							public void onSuccess(Object response) {
								LocalApplication.getInstance().prefs.edit().putBoolean("" + item.id, true).commit();

								// Every entry with this id is raised, so a comment listed more
								// than once stays in step.
								for (VideoDetailBeen detailBeen : comments) {
									if (detailBeen.id == item.id) {
										detailBeen.zan_count++;
									}
								}

								notifyDataSetChanged();
							}

							@Override
							public void onFailure(String e) {
								// On failure nothing is stored, so the comment stays unliked and
								// can be tapped again; the error text is shown as a toast.
								Toast.makeText(context, e, Toast.LENGTH_LONG).show();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		commentViewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is left to the listener; the adapter changes no data here.
				deleteListener.onDelete(item.id + "");
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentNewsDetailActivity.class);
				intent.putExtra("aid", item.aid);
				intent.putExtra("cid", item.id);
				intent.putExtra("topic_id", item.topic_id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 查找热门评论的位置
	 */
	public int findHotPosition() {
		// Returns the first index whose isHot is true, or -1; it runs on every bind.
		for (int i = 0; i < getCount(); i++) {
			if (comments.get(i).isHot) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 查找全部评论的位置
	 */
	public int findAllPosition() {
		// Returns the first non-hot index, or -1 when the list is empty or every entry is hot.
		for (int i = 0; i < getCount(); i++) {
			if (!comments.get(i).isHot) {
				return i;
			}
		}
		return -1;
	}

	public interface CommentDeleteListener {
		public void onDelete(String id);
	}

	static class CommentViewHolder {
		/*
		 * 热门/全部评论
		 */
		LinearLayout titleLayout;
		TextView titleText;
		/*
		 * 子评论用户名/时间
		 */
		TextView nameText, timeText;
		/*
		 * 子评论用户头像
		 */
		ImageView avatarImage;
		/*
		 * 点赞
		 */
		LinearLayout zanLayout;
		ImageView zanImage;
		TextView zanNumText;
		/*
		 * 子评论内容
		 */
		TextView contentText;
		/*
		 * 删除
		 */
		ImageView deleteImage;
		/*
		 * 评论布局
		 */
		LinearLayout commentLayout;
		/*
		 * 评论数目
		 */
		TextView commentNumText;
	}

}
