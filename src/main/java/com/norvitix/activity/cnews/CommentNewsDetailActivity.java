/*
 * Shows one article comment in a header above a pull-to-refresh list of its replies, and lets the
 * user like it, reply to it or to a reply, and delete their own comments. Intent extras supply the
 * article, comment and topic ids; loadComments fills the header and pages the replies with a
 * cursor kept in lastIndex and lastId. The like, post and delete requests report back through
 * callbacks that refresh the list, update the header or close the page. The fields commentId,
 * replyToId and draftContent are shared: the delete button or onDelete sets commentId before
 * onConfirm reads it, and the reply entry points set replyToId before postComment sends it.
 */
package com.norvitix.activity.cnews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.msg.ReplyDialog;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.PromptDialog;
import com.norvitix.entity.CommentInfoBeen;
import com.norvitix.entity.CommentInfoListBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.xlistview.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章评论详情页面，结构：1、评论主体；2、主体下面的评论列表
 *
 */
public class CommentNewsDetailActivity extends BaseActivity implements
		CommentAdapter.ReplyListener, ReplyDialog.ReplyDialogListener,
		PromptDialog.PromptListener, XListView.IXListViewListener {
	// 评论主体的UI控件
	private View headView;
	private TextView  nickText,  zanCountText, contentText,
			commentCountText;
	private LinearLayout zanLayout;;
	private ImageView headImage, zanImage;
	
	private TextView timeText;

	// 下面的回复列表, 列表控件使用的XListView
	private CommentAdapter adapter;
	/**
	 * Paging cursor taken from the last reply received; the pair -1 and 0 means "first page" and
	 * makes loadComments clear the list before adding.
	 */
	private int lastId ,lastIndex;
	private XListView listView;

	private Animation applaudAnimation;

    private LinearLayout replyLayout;  //评论布局
    private LinearLayout contentLayout; //内容布局

	private PromptDialog deleteDialog;

	private CommentInfoBeen commentInfo;

	private ImageView  likeImage;  //喜欢
	
	private TextView zanAddText;

	/**
	 * commentId starts as the intent's "cid" but onDelete overwrites it with a reply's id, so the
	 * like, delete-button and refresh paths reload it from the intent before use.
	 */
	private int articleId, commentId, topicId, zanCount;

    private View actionBarBackLayout;  //返回的布局
	private ImageView actionBarBackRight;

    /**
     * Sets the starting state for the fields declared below; those fields have no initializers of
     * their own, so these values survive construction.
     */
    public CommentNewsDetailActivity(){
        commentList = new ArrayList<>();
        lastId = 0;
        lastIndex = -1;
        pageSize = 10;
        replyToId = "";
        draftContent = "";
        liked = false;
    }

	private ArrayList<CommentInfoListBeen> commentList;

	private ReplyDialog inputDialog;

	private String replyToId, draftContent;

	private int pageSize;

	/**
	 * Mirrors the persisted like flag so the like request is sent at most once per screen while it
	 * is true.
	 */
	private boolean liked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_news_detail);
		initActionBar();
		articleId = getIntent().getIntExtra("aid", 0);
		commentId = getIntent().getIntExtra("cid", 0);
		topicId = getIntent().getIntExtra("topic_id", 0);
		initHeadViews();
		bindListeners();
		// The header is added before setAdapter, so it sits at the top of the list above the
		// replies.
		listView.addHeaderView(headView);
		adapter = new CommentAdapter(mContext, commentList, this);
		listView.setAdapter(adapter);
		listView.startRefresh();
		applaudAnimation = AnimationUtils.loadAnimation(this,R.anim.applaud_animation);

		// Like state is stored in shared preferences under the comment id as a string, e.g. cid 42
		// is read from key "42", so a like survives leaving and reopening the page.
		if(LocalApplication.getInstance().prefs.getBoolean(""+commentId,false)){
			likeImage.setImageResource(R.drawable.icon_liked_msg);
			zanImage.setImageResource(R.drawable.icon_liked_msg);
			zanCountText.setTextColor(getResources().getColor(R.color.text_red));
			liked=true;
		}
	}
	public void initActionBar(){
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View view = getLayoutInflater().inflate(R.layout.comment_detail_actionbar, null);
		actionBar.setCustomView(view);

		actionBarBackLayout = view.findViewById(R.id.comment_detail_back_layout);
		actionBarBackRight = (ImageView) view.findViewById(R.id.comment_detail_back_right);
	}

	/**
	 * Only the header widgets come from headView; the content, like, animation and reply views are
	 * looked up in the activity layout itself.
	 */
	private void initHeadViews() {
		listView = (XListView) findViewById(R.id.comment_news_detail_listview);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headView = inflater.inflate(R.layout.fragment_comment_detail_head,
				null);
		
		zanLayout = (LinearLayout) headView.findViewById(R.id.fragment_comment_detail_head_zan_layout);
		headImage = (ImageView) headView.findViewById(R.id.fragment_comment_detail_head);
		nickText = (TextView) headView
				.findViewById(R.id.fragment_comment_detail_name);
		timeText = (TextView) headView
				.findViewById(R.id.fragment_comment_detail_time);
		zanCountText = (TextView) headView
				.findViewById(R.id.fragment_comment_detail_head_zannum);
		zanImage = (ImageView) headView.findViewById(R.id.fragment_comment_detail_head_zan);
		contentText = (TextView) headView
				.findViewById(R.id.fragment_comment_detail_head_content);
		commentCountText = (TextView) headView
				.findViewById(R.id.fragment_comment_detail_head_comment);

		contentLayout = (LinearLayout) findViewById(R.id.comment_news_detail_content_layout);

        likeImage = (ImageView)findViewById(R.id.comment_news_detail_like);

		zanAddText = (TextView) findViewById(R.id.comment_news_detail_animation_add1);
		
        replyLayout = (LinearLayout)findViewById(R.id.comment_news_detail_reply_layout);

	}

	private void bindListeners() {
		listView.setXListViewListener(this);
		// Loading more stays off until a full page arrives; loadComments turns it on or off after
		// each response.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		contentLayout.setOnClickListener(this);
		likeImage.setOnClickListener(this);
		actionBarBackLayout.setOnClickListener(this);
		actionBarBackRight.setOnClickListener(this);
		zanLayout.setOnClickListener(this);
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_news_detail_content_layout://写评论
			// A stored uid of "0", which is also the default when none is saved, is treated as not
			// logged in, so the user is sent to the login screen instead.
			if ("0".equals(LocalApplication.getInstance().prefs.getString(
							"uid", "0"))) {
				showToast("登录以后才能发表评论");
				Intent loginIntent = new Intent(mContext, Login2Activity.class);
				startActivity(loginIntent);
			} else {
				// Without a loaded header comment, replyToId keeps its last value (initially
				// empty).
				if (commentInfo != null)
					replyToId = commentInfo.id;
				inputDialog = new ReplyDialog(mContext, 0,
						"说说你的看法", draftContent, this);
				inputDialog.show();
				// The keyboard is requested 200 ms later so the dialog is already showing when it
				// opens.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showKeyBoard();
					}
				}, 200);
			}
			break;
		case R.id.comment_news_detail_like://喜欢
		case R.id.fragment_comment_detail_head_zan_layout:
			if(!liked){
				// Reloads the page's own comment id, since a prior onDelete may have left a
				// reply's id here.
				commentId = getIntent().getIntExtra("cid", 0);
				likeComment();
			}
			break;
        case R.id.comment_detail_back_layout:

			finish();
			break;
		case R.id.comment_detail_back_right:
			 // Targets the header comment, so onConfirm deletes it and deleteComment's success
			 // path closes the page.
			 commentId = getIntent().getIntExtra("cid", 0);
			 deleteDialog = new PromptDialog(mContext, "是否删除该条评论", CommentNewsDetailActivity.this);
			 deleteDialog.show();
            break;
		default:
			break;
		}
	}

	/**
	 * 喜欢评论
	 */
	private void likeComment(){
		// Builds a JSON request of type 106 with article and comment ids, Base64-encodes it and
		// sends it as the single "msg" form field to requestmsg.x.
		showProcessDilaog();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("aid",articleId);
			jsonObject.put("cid",commentId);
			String param = jsonObject.toString();
			String msg = "{msgType:106,clientType:1,param:" + param + "}";
			msg = Base64Util.base64Encode(msg.getBytes());
			HashMap map = new HashMap<>();
			map.put("msg", msg);
			NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x",
					map, new ResponseCallback() {
						@Override
						public void onSuccess(Object response) {
							dissmissDialog();
							liked=true;
							likeImage.setImageResource(R.drawable.icon_liked_msg);
							// The count is bumped locally instead of reloading; zanCount holds the
							// value from the last loadComments.
							zanCount++;
							zanCountText.setText(""+zanCount);
							zanCountText.setTextColor(getResources().getColor(R.color.text_red));
							// Persists the like under the same key onCreate reads, so the liked
							// icon shows on later visits.
							LocalApplication.getInstance().prefs.edit().putBoolean(""+commentId,true).commit();
						     likeImage.setImageResource(R.drawable.icon_liked_msg);
							zanImage.setImageResource(R.drawable.icon_liked_msg);

							// Shows the "+1" view for the applause animation and hides it again
							// after 1000 ms.
							zanAddText.setVisibility(View.VISIBLE);
							zanAddText.startAnimation(applaudAnimation);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									zanAddText.setVisibility(View.GONE);
								}
							}, 1000);
						}

						@Override
						public void onFailure(String reason) {
							dissmissDialog();
							showToast(reason);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从后台获取评论列表，包括评论主体和下面的回复列表信息
	 */
	private void loadComments() {
		HashMap map = new HashMap<>();
		map.put("aid", articleId);
		// When no topic id was passed (0), the comment id is sent as the topic, e.g. topic_id 0
		// with cid 42 sends 42.
		map.put("topic_id", topicId != 0 ? topicId : commentId);
		map.put("index_t", lastIndex);
		map.put("id", lastId);
		map.put("pageSize", pageSize);
		NetworkRequest.getInstance().requestWithAuthCallback(
				ApiEndpoints.articleReplyByTopicUrl,
				map, new ResponseCallback() {
					@Override
					public void onFailure(String result) {
						showToast(result);
						listView.stopRefresh();
						listView.stopLoadMore();
					}

					@Override
					public void onSuccess(Object obj) {
						try {
							JSONObject data = new JSONObject(
									obj.toString());
							/**
							 * get the main comment which is the parent of
							 * replies
							 */
							commentInfo = JSON.parseObject(data
									.getJSONObject("commentInfo").toString(),
									CommentInfoBeen.class);
							
							// The owner of the header comment gets the delete button and no reply
							// bar; anyone else gets the reverse.
							if (commentInfo.uid.equals(LocalApplication
									.getInstance().prefs.getString(
											"uid", "0"))) {
								actionBarBackRight.setVisibility(View.VISIBLE);
								replyLayout.setVisibility(View.GONE);
							} else {
								actionBarBackRight.setVisibility(View.GONE);
								replyLayout.setVisibility(View.VISIBLE);
							}

							// Each load resets the reply target to the header comment, overriding
							// any reply chosen earlier.
							replyToId = commentInfo.id;

							contentText.setText(commentInfo.content);
							zanCount = commentInfo.zan_count;
							zanCountText.setText(""+commentInfo.zan_count);
							// The server time is shifted by the stored "offset" (default 0) before
							// formatting, e.g. create_time 1000 with offset 5 formats 1005.
							timeText.setText(TimeUtils.formatTime(""+ (Long.valueOf(commentInfo.create_time)+LocalApplication.getInstance().prefs.getLong("offset",0))));
							commentCountText.setText("全部评论 "+commentInfo.comment_count);
							nickText.setText(commentInfo.nick);
							ImageDisplayUtils.displayAvatar(headImage,
									commentInfo.head);
							/** get all the replies */
							JSONArray info = new JSONObject(obj.toString())
									.getJSONArray("info");
							List<CommentInfoListBeen> commentList1 = JSON
									.parseArray(info.toString(),
											CommentInfoListBeen.class);
							// Only the first page replaces the list; later pages append after the
							// existing replies.
							if (lastIndex == -1 && lastId == 0) {
								commentList.clear();
							}
							if (commentList1 != null && commentList1.size() != 0) {
								// The cursor advances only when the page has items, so an empty
								// page leaves lastId and lastIndex unchanged.
								lastId = commentList1.get(commentList1.size() - 1).id;
								lastIndex = commentList1.get(commentList1
										.size() - 1).index_t;
							}
							commentList.addAll(commentList1);
							// A short page means the end was reached: with pageSize 10, a page of
							// 7 disables load-more, a page of 10 keeps it enabled.
							if (commentList1 != null
									&& commentList1.size() < pageSize) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							adapter.setUid(commentInfo.uid);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							listView.stopRefresh();
							listView.stopLoadMore();
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Resets the cursor to the first-page markers so loadComments clears and reloads from the
		// top.
		lastIndex = -1;
		lastId = 0;
		commentId = getIntent().getIntExtra("cid", 0);
		loadComments();
	}

	@Override
	public void onLoadMore() {
		// Keeps the current cursor, so the next page continues after the last reply received.
		loadComments();
	}

	/**
	 * Posts the draft as a reply to replyToId through a type 105 request carrying the stored
	 * session and uid, encoded like the like request.
	 */
	private void postComment(final String draft) {
		showProcessDilaog();
		JSONObject jsonObject = new JSONObject();
		String uid = LocalApplication.getInstance().prefs.getString(
				"uid", "0");
		String session = LocalApplication.getInstance().prefs.getString(
				"session", "");
		
		try {
			jsonObject.put("aid", articleId);
			jsonObject.put("uid", uid);
			// The text is URL-encoded as UTF-8 before it goes into the JSON, and then the whole
			// message is Base64-encoded.
			jsonObject.put("content", URLEncoder.encode(draft, "UTF-8"));
			jsonObject.put("cid_reference", replyToId);
			jsonObject.put("source", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String params = jsonObject.toString();

		String msg = "{msgType:105,session:'" + session + "',uid:" + uid
				+ ",clientType:1,param:" + params + "}";
		msg = Base64Util.base64Encode(msg.getBytes());
		HashMap map = new HashMap<>();
		map.put("msg", msg);
		NetworkRequest.getInstance().requestWithAuthCallback(
				ApiEndpoints.apiBaseUrl + "requestmsg.x",
				map, new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						dissmissDialog();
						showToast("评论成功");
						if (inputDialog.isShowing())
							inputDialog.dismiss();
						// The draft is cleared only on success; on failure it is kept so the user
						// can try again.
						draftContent = "";
						// Reloads from the first page so the new reply appears.
						onRefresh();
					}

					@Override
					public void onFailure(String reason) {
						dissmissDialog();
						showToast(reason);
					}
				});
	}

	/**
	 * The parameter shadows the commentId field; it is the id chosen when the delete was
	 * requested.
	 */
	private void deleteComment(final String commentId) {
		showProcessDilaog();
		HashMap map = new HashMap<>();
		map.put("aid", articleId);
		map.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		map.put("cid", commentId);
		NetworkRequest.getInstance().requestWithAuthCallback(
				ApiEndpoints.deleteArticleCommentUrl,
				map,
				new ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						dissmissDialog();
						// Deleting the header comment leaves nothing to show, so the page closes;
						// deleting a reply just reloads the list.
						if (commentId.equals(commentInfo.id))
							CommentNewsDetailActivity.this.finish();
						else
							onRefresh();
					}

					@Override
					public void onFailure(String reason) {
						dissmissDialog();
						showToast(reason);
					}
				});
	}

	@Override
	public void onSubmit(String draft, int id) {
		postComment(draft);
	}

	@Override
	public void onTextSaved(String draft) {
		// Kept so that reopening the reply dialog restores unsent text.
		draftContent = draft;
	}

	@Override
	public void onDelete(String commentId) {
		// Integer.valueOf throws NumberFormatException if the adapter passes a non-numeric id.
		this.commentId = Integer.valueOf(commentId);
		deleteDialog = new PromptDialog(mContext, "是否删除该条评论", this);
		deleteDialog.show();
	}

	@Override
	public void onReply(String replyToId, String hint) {
		this.replyToId = replyToId;
		inputDialog = new ReplyDialog(mContext, 0, hint, draftContent, this);
		inputDialog.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyBoard();
			}
		}, 200);
	}

	@Override
	public void onConfirm() {
		deleteDialog.dismiss();
		deleteComment("" + commentId);
	}
}
