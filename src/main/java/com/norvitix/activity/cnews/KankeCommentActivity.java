/*
 * Shows the comments for one article and lets a logged-in user post a comment or a reply. Each
 * page load is a chain of two requests. loadComments sends an ord=2 request, handled by
 * firstPageHandler, which on page 1 puts up to five well-liked comments at the head of the shared
 * comments list and then sends an ord=1 request for the same page. pageHandler appends that result
 * and refreshes the adapter. Scrolling onto the loading footer advances page and repeats the
 * chain, and a successful post (postHandler) resets all paging state and reloads from page 1.
 */
package com.norvitix.activity.cnews;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.msg.ReplyDialog;
import com.norvitix.adapter.CommentListAdapter;
import com.norvitix.api.BlogApi;
import com.norvitix.api.CommentFetcher;
import com.norvitix.api.MessageSender;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Comment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.ProgressWheel;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 看客评论
 */
public class KankeCommentActivity extends BaseActivity implements
		ReplyDialog.ReplyDialogListener {

	/**
	 * One-based page number sent in both requests; it is incremented before a scroll load and
	 * decremented again when firstPageHandler reports a failure on a later page.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Adapter index of the last row on screen, updated on every scroll callback and compared with
	 * comments.size() to detect the footer.
	 */
	private int lastVisibleItem = 0;
	/**
	 * Holds the hotCount hot comments first, followed by every ordinary page loaded so far; the
	 * adapter is handed this same list.
	 */
	private List<Comment> comments = ListUtil.newList();
	private boolean loadingMore = false;
	/**
	 * Cleared only when a later page comes back empty, which stops further scroll loads until a
	 * post resets it.
	 */
	private boolean hasMore = true;
	private int hotCount = 0;// 热门数量，最多5个
	private CommentFetcher commentRequest;// 第一次请求（ord=2），从中挑选热门评论
	private CommentFetcher hotCommentRequest;// 第二次请求（ord=1），加载评论列表
	private String newsId;// 文章ID
	private String newsTitle;// 文章标题
	private String picUrl;// 首图
	private String newsUrl;// 文章链接
	private CommentListAdapter commentAdapter;
	private MessageSender postRequest;// 发布评论的接口

	/**
	 * Sent as cid_reference; it is set by showReplyDialog and stays empty for a plain comment.
	 */
	private String replyId = "";
	private boolean pendingPost = false;// 为true时，发表评论前先调用logComment
	private ReplyDialog commentDialog;
	private String content = "";// 评论内容临时保存
	private String draft = "";

	/**
	 * Inflated once and added or removed as the list needs, so the scroll check can compare
	 * against a single footer row.
	 */
	private LinearLayout loadingFooter;

	ProgressWheel progressWheel;
	ListView commentListView;
	LinearLayout inputLayout;
	TextView inputView;
	EditText editText;
	TextView titleView;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kanke_comment);
		// ActionBar
		setupActionBar();
		// getExtras() is null when the intent carries no extras, so callers must always supply
		// these four values.
		newsId = getIntent().getExtras().getString("aid");
		newsTitle = getIntent().getExtras().getString("title");
		picUrl = getIntent().getExtras().getString("pic");
		newsUrl = getIntent().getExtras().getString("url");
		titleView = (TextView) findViewById(R.id.kanke_comment_tv_title);
		commentListView = (ListView) findViewById(R.id.kanke_comment_lv);
		progressWheel = (ProgressWheel) findViewById(R.id.kanke_comment_pw);
		inputView = (TextView) findViewById(R.id.kanke_comment_tv_input);
		findViewById(R.id.car_test_detail_iv_kanke_comment_layout)
				.setOnClickListener(this);
		inputLayout = (LinearLayout) findViewById(R.id.kanke_comment_llyt_input);
		titleView.setText(newsTitle);
		progressWheel.setText("loading");
		progressWheel.spin();
		loadingFooter = (LinearLayout) getLayoutInflater().inflate(
				R.layout.listview_loading_view, null);
		commentListView.setOnScrollListener(new ScrollListener());
		// 加载评论
		loadComments();
	}

	private View actionBarView;

	private View backView;

	/**
	 * Replaces the standard action bar with a custom layout whose back area is routed to onClick.
	 */
	private void setupActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		// action bar view
		actionBarView = getLayoutInflater().inflate(
				R.layout.car_test_detail_comment_actionbar,
				new LinearLayout(mContext), false);
		actionBar.setCustomView(actionBarView);
		// 返回
		backView = actionBarView
				.findViewById(R.id.car_test_detail_comment_llyt_back);
		backView.setOnClickListener(this);
	}

	/**
	 * Starts the first of the two requests for the current page; the result arrives as a Message
	 * on firstPageHandler.
	 */
	private void loadComments() {
		JSONObject json = new JSONObject();
		try {
			json.put("aid", newsId);
			json.put("ord", 2);
			json.put("page", page);
			json.put("pageSize", pageSize);
			json.put("type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON goes inside a msgType 106 wrapper, and that whole string is Base64-encoded
		// before being handed to the fetcher.
		final String param = "{msgType:106,clientType:1,param:"
				+ json.toString() + "}";
		final String request = Base64Util.base64Encode(param.getBytes());

		commentRequest = new CommentFetcher(firstPageHandler);
		commentRequest.send();
		new Thread(new Runnable() {
			@Override
			public void run() {
				commentRequest.setMsg(request);
			}
		}).start();
	}

	/**
	 * what 1 is a list of comments, 2 a server error text, and -1 a timeout.
	 */
	@SuppressLint("HandlerLeak")
	private Handler firstPageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				findViewById(R.id.nodata).setVisibility(View.GONE);
				List<Comment> hotComments = (List<Comment>) msg.obj;

				// 热门评论从前5条里选点赞数不少于3的
				if (page == 1) {
					if (hotComments.size() <= 5) {
						for (Comment comment : hotComments) {
							if (comment.getZan_count() >= 3) {
								hotCount++;
								comments.add(comment);
							}
						}
					} else {
						for (int i = 0; i < 5; i++) {
							if (hotComments.get(i).getZan_count() >= 3) {
								hotCount++;
								comments.add(hotComments.get(i));
							}
						}
					}
				}

				// This second request is made for every page, so each scroll load waits for the
				// ord=2 response before the real page is fetched.
				JSONObject json = new JSONObject();
				try {
					json.put("aid", newsId);
					json.put("ord", 1);
					json.put("page", page);
					json.put("pageSize", pageSize);
					json.put("type", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String param = "{msgType:106,clientType:1,param:"
						+ json.toString() + "}";
				final String request = Base64Util.base64Encode(param.getBytes());

				hotCommentRequest = new CommentFetcher(pageHandler);
				new Thread(new Runnable() {
					@Override
					public void run() {
						hotCommentRequest.setMsg(request);
					}
				}).start();
				break;
			case 2:
				// On a later page the earlier page++ is undone; on page 1 the empty-state view is
				// shown instead.
				if (page > 1) {
					page--;
				} else {
					findViewById(R.id.nodata).setVisibility(View.VISIBLE);
				}
				loadingMore = false;
				String errorMsg = (String) msg.obj;
				progressWheel.setVisibility(View.GONE);
				Toast.makeText(KankeCommentActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				if (page > 1) {
					page--;
				} else {
					findViewById(R.id.nodata).setVisibility(View.VISIBLE);
				}
				loadingMore = false;
				progressWheel.setVisibility(View.GONE);
				showToast("连接服务器超时，请检查网络后重试");
				break;
			default:
				break;
			}
		}
	};

	private class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With 21 rows on screen starting at index 0, this gives 20.
			lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Without a hot head, comments.size() equals the footer's index (20 comments occupy
			// rows 0 to 19, with the footer at 20), so this fires only while the footer is
			// visible. When no footer was added, no row reaches that index and no further page is
			// requested.
			if (lastVisibleItem == comments.size()
					&& scrollState == SCROLL_STATE_IDLE) {
				if (hasMore && !loadingMore) {
					loadingMore = true;
					page++;
					loadComments();
				}
			}
		}

	}

	/**
	 * Receives the ord=1 page. On page 1 it also hides the spinner and either creates the adapter
	 * or, after a reload, reuses it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler pageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<Comment> aList = (List<Comment>) msg.obj;
				// Appended before the size check, so an empty page leaves the list unchanged.
				comments.addAll(aList);
				if (aList.size() > 0) {
					findViewById(R.id.nodata).setVisibility(View.GONE);
					if (page == 1) {
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						commentListView.setVisibility(View.VISIBLE);
						if (commentAdapter == null) {
							commentAdapter = new CommentListAdapter(
									KankeCommentActivity.this, comments,
									commentListView, hotCount, false);
							// The footer is added only for a full page, a hint that more may
							// follow. It is added before setAdapter because footers must be in
							// place before an adapter is set on older platform versions.
							if (aList.size() == pageSize)
								commentListView.addFooterView(loadingFooter);
							commentListView.setAdapter(commentAdapter);
						} else {
							if (aList.size() == pageSize
									&& commentListView.getFooterViewsCount() == 0)
								commentListView.addFooterView(loadingFooter);
							commentAdapter.setHeadPosition(hotCount);
							commentAdapter.replaceItems(comments);
							commentListView.post(new Runnable() {
								@Override
								public void run() {
									commentListView.setSelection(0);
								}
							});
						}
					} else {
						commentAdapter.replaceItems(comments);
					}
				} else {
					if (page == 1) {
						progressWheel.stopSpinning();
						progressWheel.setVisibility(View.GONE);
						findViewById(R.id.nodata).setVisibility(View.VISIBLE);
						Toast.makeText(KankeCommentActivity.this, "暂无评论数据",
								Toast.LENGTH_SHORT).show();
					} else {
						commentListView.removeFooterView(loadingFooter);
						Toast.makeText(KankeCommentActivity.this, "已没有更多信息",
								Toast.LENGTH_SHORT).show();
						hasMore = false;
					}
				}
				break;
			case 2:
				String errorMsg = (String) msg.obj;
				progressWheel.setVisibility(View.GONE);
				Toast.makeText(KankeCommentActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				showToast("连接服务器超时，请检查网络后重试");
				break;
			default:
				break;
			}
			// Cleared after every outcome, so the next idle scroll at the footer can start another
			// load.
			loadingMore = false;
		}
	};

	/**
	 * Called by ReplyDialog. The text is URL-encoded as UTF-8, which is why the whole block
	 * catches Exception, and the post is sent as msgType 133 along with the stored session and
	 * uid.
	 */
	@Override
	public void onSubmit(String text, int position) {
		if (commentDialog.isShowing())
			commentDialog.dismiss();
		if (pendingPost)
			logComment();
		if (StringUtil.isNotBlank(text)) {
			showProcessDilaog();
			content = text;
			String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
			String session = LocalApplication.getInstance().prefs.getString("session", "");

			JSONObject json = new JSONObject();
			try {
				json.put("uid", uid);
				json.put("aid", newsId);
				json.put("content", URLEncoder.encode(text, "UTF-8"));
				json.put("cid_reference", replyId);
				json.put("source", 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String param = "{msgType:133,session:'" + session + "',uid:"
					+ uid + ",clientType:1,param:" + json.toString() + "}";
			final String request = Base64Util.base64Encode(param.getBytes());

			postRequest = new MessageSender(postHandler);
			new Thread(new Runnable() {
				@Override
				public void run() {
					postRequest.send(request);
				}
			}).start();
		} else {
			if (editText != null)
				editText.requestFocus();
			showToast("请先输入评论内容");
		}
	}

	/**
	 * Keeps unsent dialog text in content, which is passed to the next ReplyDialog created.
	 */
	@Override
	public void onTextSaved(String text) {
		content = text;
	}

	/**
	 * Records which comment is being answered, then opens the dialog.
	 */
	public void showReplyDialog(String hint, String id) {
		replyId = id;
		commentDialog = new ReplyDialog(mContext, 0, hint, content,
				KankeCommentActivity.this);
		commentDialog.show();
		// The keyboard is requested 200 ms after show(). Cancelling the timer inside its task ends
		// the timer thread after this single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showKeyBoard();
				timer.cancel();
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_test_detail_comment_llyt_back:
			finish();
			break;
		case R.id.car_test_detail_iv_kanke_comment_layout:
			// A uid of "0" is also the default when none is stored, so a missing login sends the
			// user to Login2Activity instead of opening the dialog.
			if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
				showToast("登录以后才能发表评论");
				startActivity(new Intent(KankeCommentActivity.this,
						Login2Activity.class));
			} else {
				commentDialog = new ReplyDialog(mContext, 0, "说说你的看法",
						content, KankeCommentActivity.this);
				commentDialog.show();
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						showKeyBoard();
						timer.cancel();
					}
				}, 200);
			}
			break;
		// Builds the same msgType 133 request as onSubmit, but reads the text from editText,
		// defaults uid to an empty string, and puts the content in unencoded.
		case R.id.comment_tv_post:
			v.setEnabled(false);
			v.setClickable(false);
			if (commentDialog.isShowing())
				commentDialog.dismiss();
			if (pendingPost)
				logComment();
			if (StringUtil.isNotBlank(editText.getText().toString().trim())) {
				showProcessDilaog();
				content = editText.getText().toString().trim();
				String uid = LocalApplication.getInstance().prefs.getString("uid", "");
				String session = LocalApplication.getInstance().prefs.getString("session", "");

				JSONObject json = new JSONObject();
				try {
					json.put("uid", uid);
					json.put("aid", newsId);
					json.put("content", editText.getText().toString().trim());
					json.put("cid_reference", replyId);
					json.put("source", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String param = "{msgType:133,session:'" + session
						+ "',uid:" + uid + ",clientType:1,param:"
						+ json.toString() + "}";
				final String request = Base64Util.base64Encode(param.getBytes());

				postRequest = new MessageSender(postHandler);
				new Thread(new Runnable() {
					@Override
					public void run() {
						postRequest.send(request);
					}
				}).start();
			} else {
				editText.requestFocus();
				showToast("请先输入评论内容");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * For every outcome it first hides the input area and the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler postHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			inputLayout.setVisibility(View.GONE);
			dissmissDialog();
			switch (msg.what) {
			case 1:
				showToast("发布成功");
				commentListView.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.spin();
				// Every paging field returns to its starting value, and comments is emptied before
				// loadComments. This matters because firstPageHandler adds the new hot comments to
				// this same list.
				content = "";
				page = 1;
				lastVisibleItem = 0;
				loadingMore = false;
				hasMore = true;
				hotCount = 0;
				comments.clear();
				loadComments();
				break;
			// On failure content is kept, so the next dialog starts with the unsent text.
			case 2:
				String errorMsg = (String) msg.obj;
				showToast(errorMsg);
				break;
			case -1:
				showToast("连接服务器超时，请检查网络后重试");
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Back first closes a visible input area and only finishes the activity when it is already
		// hidden.
		if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE)
			inputLayout.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}

	/**
	 * Also posts the comment as a link entry carrying the article's id, title, image and URL plus
	 * the user's location. Both callbacks are empty, so the outcome is ignored.
	 */
	private void logComment() {
		BlogApi blogApi = BlogApi.newInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", mApp.prefs.getString("uid", ""));
		params.put("content", editText.getText().toString().trim());
		params.put("mapLng", mApp.location.getLongitude() + "");
		params.put("mapLat", mApp.location.getLatitude() + "");
		// Empty or null province and city fall back to fixed defaults.
		String province = mApp.location.getProvince();
		if (province == null || province.equals(""))
			province = "四川";
		String city = mApp.location.getCity();
		if (city == null || city.equals(""))
			city = "成都";
		// The province and city have their 省 and 市 suffixes stripped, and the city is repeated.
		// Example: 四川省 and 成都市 give "四川,成都,成都".
		params.put("mapName", province.replace("省", "") + ","
				+ city.replace("市", "") + "," + city.replace("市", ""));
		params.put("newsId", newsId + "");
		params.put("title", newsTitle);
		params.put("img", picUrl);
		// newsArgs is a JSON array holding "0" followed by the article URL.
		JSONArray newsargs = new JSONArray();
		newsargs.put("0");
		newsargs.put(newsUrl);
		params.put("newsArgs", newsargs.toString());
		blogApi.addLinkBlog(params, new ResponseCallback() {
			@Override
			public void onSuccess(Object sth) {
			}

			@Override
			public void onFailure(String error) {
			}
		});
	}
}
