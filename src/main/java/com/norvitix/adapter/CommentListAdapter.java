/*
 * Shows comments in a list. Each row has the author, time, text, an optional quoted reply, a like
 * count and a reply button, and section headers are split at headPosition. A reply tap goes to
 * whichever host the constructor cast the context to. A like tap builds a Base64-encoded request
 * on a worker thread and sends it through MessageRequest. Its result arrives in a per-tap handler,
 * which saves a local like record on success, then forwards the result to zanHandler and redraws.
 * Each row's liked state is read from the local database by the stored uid and the comment id.
 */
package com.norvitix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.cnews.CommentAction;
import com.norvitix.activity.cnews.KankeCommentActivity;
import com.norvitix.api.MessageRequest;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Comment;
import com.norvitix.entity.NewsCommentZan;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.Base64Util;
import com.norvitix.util.DateUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表Adapter
 */
public class CommentListAdapter extends BaseListAdapter<Comment> {

	/**
	 * Set only by the first constructor. It is null when the second constructor is used, and the
	 * reply button checks for that null to fall back to kankeActivity.
	 */
	private CommentAction commentAction;
	private ListView listView;
	/**
	 * Index of the first newest comment; rows before it are hottest comments. A value of 0 or less
	 * means there is no hottest section.
	 */
	private int headPosition;
	/**
	 * Set only by the second constructor; used for reply dialogs when commentAction is null.
	 */
	private KankeCommentActivity kankeActivity;

	/**
	 * 点赞需要的数据
	 */
	private boolean showZanLayout = true;
	/**
	 * Position of the row whose like reply is being handled. A success reply increments the
	 * count at whatever position this holds when the reply arrives.
	 */
	private int clickedPosition;
	/**
	 * Holds the most recent like request; it is replaced on each like tap.
	 */
	private MessageRequest socketConnection;

	/**
	 * 处理点赞请求的结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler zanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Called directly from each row's replyHandler after clickedPosition is set, not
			// through the message queue. Code 1 means success, 2 carries failure text in msg.obj,
			// and -1 means timeout; any other code is ignored.
			switch (msg.what) {
			case 1:
				// Example: a row at clickedPosition with zan_count 5 becomes 6. replaceItems then
				// re-applies the same list so the new count is bound into the row.
				items.get(clickedPosition)
						.setZan_count(items.get(clickedPosition).getZan_count() + 1);
				replaceItems(items);
				Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				// msg.obj must be a String here, or the cast throws.
				String str = (String) msg.obj;
				Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(context, "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 构造
	 *
	 * @param context 上下文
	 * @param items   传递的内容列表
	 * @param listView  评论列表
	 * @param headPosition 标题的位置
	 */
	public CommentListAdapter(Context context, List<Comment> items,
			ListView listView, int headPosition) {
		super(context, items);
		// The context must implement CommentAction, or this cast throws ClassCastException;
		// kankeActivity stays null.
		commentAction = (CommentAction) context;
		this.listView = listView;
		this.headPosition = headPosition;
	}

	/**
	 * 构造
	 *
	 * @param context 上下文
	 * @param items   传递的内容列表
	 * @param listView  评论列表
	 * @param headPosition 标题的位置
	 * @param showZanLayout 是否显示赞
	 */
	public CommentListAdapter(Context context, List<Comment> items,
			ListView listView, int headPosition,
			boolean showZanLayout) {
		super(context, items);
		// The context must be a KankeCommentActivity, and commentAction stays null, so reply taps
		// are routed to this activity.
		kankeActivity = (KankeCommentActivity) context;
		this.listView = listView;
		this.headPosition = headPosition;
		this.showZanLayout = showZanLayout;
	}

	/**
	 * 设置headPosition
	 *
	 * @param headPosition 标题的位置
	 */
	public void setHeadPosition(int headPosition) {
		// Only read in getView, so headers move only when the rows are bound again.
		this.headPosition = headPosition;
	}

	/**
	 * 内部类，封装View的属性
	 */
	private class ViewHolder {
		public LinearLayout headLayout;
		public TextView typeText;
		public ImageView headImage;
		public TextView nameText;
		public TextView timeText;
		public TextView contentText;

		// 原回复
		public LinearLayout replyLayout;
		public ImageView replyHeadImage;
		public TextView replyNameText;
		public TextView replyTimeText;
		public TextView replyContentText;

		public TextView replyButton;

		public TextView countText;
		public View countLayout;
		public ImageView countImage;
	}

	/**
	 * 获得View
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and every child view is looked up once into the holder. A recycled
		// row takes the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_listview_item, null);

			holder.headLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_llyt_head);
			holder.replyLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_llyt_reply);

			holder.typeText = (TextView) convertView
					.findViewById(R.id.comment_tv_type);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.comment_iv_head);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.comment_tv_name);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.comment_tv_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.comment_tv_content);

			// 原回复
			holder.replyHeadImage = (ImageView) convertView
					.findViewById(R.id.comment_reply_iv_head);
			holder.replyNameText = (TextView) convertView
					.findViewById(R.id.comment_reply_tv_name);
			holder.replyTimeText = (TextView) convertView
					.findViewById(R.id.comment_reply_tv_time);
			holder.replyContentText = (TextView) convertView
					.findViewById(R.id.comment_reply_tv_content);

			holder.replyButton = (TextView) convertView
					.findViewById(R.id.comment_iv_reply);

			holder.countText = (TextView) convertView
					.findViewById(R.id.comment_tv_count);
			holder.countImage = (ImageView) convertView
					.findViewById(R.id.comment_iv_count_img);
			holder.countLayout = convertView.findViewById(R.id.comment_iv_count_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example with headPosition 3: row 0 shows the hottest header, rows 1 and 2 hide the
		// header, row 3 shows the newest header, and rows from 4 on hide it. Each branch sets
		// visibility so a recycled row does not keep a stale header.
		if (headPosition > 0) {
			if (position == 0) {
				holder.typeText.setText("最热评论");
				holder.headLayout.setVisibility(View.VISIBLE);
			} else if (position < headPosition) {
				holder.headLayout.setVisibility(View.GONE);
			} else if (position == headPosition) {
				holder.typeText.setText("最新评论");
				holder.headLayout.setVisibility(View.VISIBLE);
			} else {
				holder.headLayout.setVisibility(View.GONE);
			}
		} else {
			// Without a hottest section, only row 0 carries a header, labelled newest.
			if (position == 0) {
				holder.typeText.setText("最新评论");
				holder.headLayout.setVisibility(View.VISIBLE);
			} else {
				holder.headLayout.setVisibility(View.GONE);
			}
		}
		// The quoted block is shown only when the second content is not blank; otherwise it is
		// hidden so a recycled row does not keep another row's reply.
		if (StringUtil.isNotBlank(items.get(position).getSecendContent())) {
			holder.replyLayout.setVisibility(View.VISIBLE);
			holder.replyHeadImage.setTag(items.get(position).getS_head());
			ImageDisplayUtils.displayAvatar(holder.replyHeadImage,
					items.get(position).getS_head());
			holder.replyNameText.setText(items.get(position).getS_nick());
			holder.replyTimeText
					.setText(DateUtil.formatDate(
							"yyyy-MM-dd HH:mm",
							new Date(items.get(position).getCreate_time())));
			holder.replyContentText.setText(items.get(position)
					.getSecendContent());
		} else {
			holder.replyLayout.setVisibility(View.GONE);
		}

		/**
		 * 判断是否已经点过赞
		 */
		List<NewsCommentZan> zanlist=LocalApplication.getInstance().db.findAllByWhere(NewsCommentZan.class," uid=? and news_comment_zan=?",new String[]{ LocalApplication.getInstance().prefs
				.getString("uid", ""),""+items.get(position).getFristId()},null);

		// showZanLayout only hides or shows the like area; the liked state below is bound either
		// way.
		if(!showZanLayout){
			holder.countLayout.setVisibility(View.GONE);
		}else{
			holder.countLayout.setVisibility(View.VISIBLE);
		}
		/**
		 * 已经点过赞
		 */
		if(zanlist!=null&&zanlist.size()!=0){
			// findViewById on countImage returns countImage itself, because the id searched for is
			// its own.
			holder.countImage.findViewById(R.id.comment_iv_count_img)
					.setBackgroundResource(R.drawable.icon_liked_msg);
			holder.countLayout.setEnabled(false);
		}else{//没有点
			holder.countImage.findViewById(R.id.comment_iv_count_img)
					.setBackgroundResource(R.drawable.icon_like_msg);
			// Enabled explicitly because a recycled row may have been disabled while showing an
			// already liked comment.
			holder.countLayout.setEnabled(true);
		}
		holder.nameText.setText(items.get(position).getNick());
		// create_time is passed to new Date as milliseconds since the epoch.
		holder.timeText.setText(DateUtil.formatDate("yyyy-MM-dd HH:mm", new Date(items.get(position).getCreate_time())));
		holder.contentText.setText(items.get(position).getFristContent());
		holder.countText.setText("" + items.get(position).getZan_count());
		ImageDisplayUtils.displayAvatar(holder.headImage, items.get(position)
				.getHead());

		/**
		 * 评论
		 */
		holder.replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loginState flag in preferences decides the path. When logged in, a reply
				// dialog opens, titled with the author's nick and carrying the comment id.
				// Otherwise the user gets a toast and the login screen.
				if (LocalApplication.getInstance().prefs.getBoolean("loginState",
						false)) {
					if (commentAction != null) {
						commentAction.showCommentDialog("回复 "
								+ items.get(position).getNick(), String
								.valueOf(items.get(position).getFristId()));
					} else {
						kankeActivity.showReplyDialog("回复 "
								+ items.get(position).getNick(), String
								.valueOf(items.get(position).getFristId()));
					}
				} else {
					Toast.makeText(context, "登录以后才能回复评论", Toast.LENGTH_SHORT)
							.show();
					Intent loginIntent = new Intent(context, Login2Activity.class);
					context.startActivity(loginIntent);
				}

			}
		});

		/**
		 * 点赞
		 */
		holder.countLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row shows as liked at once. The local record is saved only on success; on 2 or
				// -1 the list is redrawn so the row can be liked again.
				final NewsCommentZan newsCommentZan=new NewsCommentZan();
				newsCommentZan.setUid(LocalApplication.getInstance().prefs
						.getString("uid", ""));
				newsCommentZan.setNews_comment_zan(""+items.get(position).getFristId());

				// v is the tapped countLayout, so the image is looked up inside this row only.
				v.findViewById(R.id.comment_iv_count_img)
						.setBackgroundResource(R.drawable.icon_liked_msg);
				// Disabling blocks repeat taps while the request is in flight.
				v.setEnabled(false);
				// Created inside onClick on the UI thread, so its messages are handled there. It
				// captures this row's position and the unsaved record.
				final Handler replyHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							LocalApplication.getInstance().db.save(newsCommentZan);
						}
						// Set just before forwarding, so the increment in zanHandler lands on this
						// tap's row.
						clickedPosition = position;
						zanHandler.handleMessage(msg);
						if (msg.what == 2 || msg.what == -1) {
							replaceItems(items);
						}
					}
				};
				// The message is built off the UI thread. The request itself is made here, since its
				// helper needs the UI thread's looper; its result comes back through replyHandler.
				final MessageRequest request = new MessageRequest(replyHandler);
				socketConnection = request;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The comment id goes under the key cid. The outer text is concatenated by
						// hand with msgType 106 and clientType 1 around the param JSON.
						JSONObject param = new JSONObject();
						try {
							param.put("cid", items.get(position).getFristId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String messageSend = "{msgType:106,clientType:1,param:"
								+ param.toString() + "}";
						// getBytes() uses the platform default charset before the Base64 step.
						String mess = Base64Util.base64Encode(messageSend
								.getBytes());
						request.setMessage(mess);
						request.fetch();
					}
				}).start();
			}
		});

		return convertView;
	}
}
