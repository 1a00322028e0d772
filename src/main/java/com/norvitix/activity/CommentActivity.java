/*
 * Shows the comments for one aid passed in by the launching intent, and lets a logged-in user post
 * a comment or a reply. Each load runs two requests in turn: initData sends a query whose results
 * handlerHot filters into the head of dataList, and handlerHot then sends a second query whose
 * results handlerNew appends and shows through CommentListAdapter. Scrolling to the end while idle
 * increments pageIndex and repeats initData, gated by isLoading and isMore; failure paths roll
 * pageIndex back. Posting goes through publishHandler, which on success resets all paging state
 * and reloads from page one.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.adapter.CommentListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Comment;
import com.norvitix.http.AsyncHttpPostComment;
import com.norvitix.http.AsyncHttpPostPublishComment;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.view.ProgressWheel;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends FinalActivity {

	/**
	 * The FinalActivity base injects these views by id when setContentView runs; click and
	 * itemClick name methods of this class that receive the events.
	 */
	@ViewInject(id = R.id.comment_pw)
	ProgressWheel comment_pw;
	@ViewInject(id = R.id.comment_lv, itemClick = "onItemClick")
	ListView comment_lv;
	@ViewInject(click = "onClick", id = R.id.comment_llyt_back)
	LinearLayout comment_llyt_back;
	@ViewInject(id = R.id.comment_tv_title)
	TextView comment_tv_title;
	@ViewInject(id = R.id.comment_llyt_input)
	LinearLayout comment_llyt_input;
	@ViewInject(click = "onClick", id = R.id.comment_tv_input)
	TextView comment_tv_input;
	@ViewInject(click = "onClick", id = R.id.comment_tv_cancel)
	TextView comment_tv_cancel;
	@ViewInject(click = "onClick", id = R.id.comment_tv_post)
	TextView comment_tv_post;
	@ViewInject(id = R.id.comment_et_input)
	EditText comment_et_input;

	private LinearLayout listview_loading_llyt;
	/**
	 * Read from the intent extras in onCreate and sent with every list and publish request.
	 */
	private int aid;
	private String title;
	private AsyncHttpPostComment postHotComment;
	private AsyncHttpPostComment postNewComment;
	private AsyncHttpPostPublishComment postPublishComment;
	private CommentListAdapter commentAdapter;
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Set on every scroll to the index of the last visible row and compared with dataList.size()
	 * to detect the end of the list.
	 */
	private int lastItem = 0;
	private List<Comment> dataList = ListUtil.newArrayList();
	/**
	 * True while a page request is running, so a second scroll to the end cannot start an
	 * overlapping load.
	 */
	private boolean isLoading = false;
	/**
	 * Cleared once a later page comes back empty, which stops any further paging until a publish
	 * resets it.
	 */
	private boolean isMore = true;
	/**
	 * Counts the comments that handlerHot puts at the head of dataList, and is passed to the
	 * adapter as its head position.
	 */
	private int newPostion = 0; // 底部最新评论的位置

	/**
	 * Empty for a plain comment; showInput(hint, cid_reference) sets it so that the next post is
	 * sent as a reply.
	 */
	private String cid_reference = "";

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_main);
		// The launching intent must carry extras with aid and title; getExtras() returning null
		// would throw here.
		aid = getIntent().getExtras().getInt("aid");
		title = getIntent().getExtras().getString("title");
		comment_tv_title.setText(title);
		comment_pw.setText("loading");
		comment_pw.spin();
		// The footer is inflated once and reused, so handlerNew can add and remove the same view
		// instance.
		listview_loading_llyt = (LinearLayout) getLayoutInflater().inflate(
				R.layout.listview_loading_view, null);
		comment_lv.setOnScrollListener(new ListViewOnScrollListener());
		initData();
	}

	private void initData() {
		new Thread(new Runnable() {
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("aid", aid);
					json.put("ord", 2);
					json.put("page", pageIndex);
					json.put("pageSize", pageSize);
					json.put("type", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The envelope is built by string concatenation with unquoted keys, then encoded
				// as Base64 over the platform-default bytes before it is sent.
				String param = "{msgType:107"
						+ ",clientType:1,param:" + json.toString() + "}";
				String codeParam = Base64Util.base64Encode(param.getBytes());
				// The results come back on handlerHot as what 1 (a List of Comment), 2 (a server
				// message string) or -1 (a connection failure).
				postHotComment = new AsyncHttpPostComment(handlerHot);
				postHotComment.setParams(codeParam);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerHot = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				List<Comment> tmp = (List<Comment>) msg.obj;
				
				// Only page one seeds the head. At most the first five results are examined, and
				// only those with zan_count of 3 or more are kept. For example, with 8 results
				// whose first five have zan counts 5,1,3,0,7, three are added and newPostion
				// becomes 3.
				if(pageIndex == 1 && tmp.size()<=5){
					for (Comment comment : tmp) {
						if(comment.getZan_count()>=3){
							newPostion++;
							dataList.add(comment);
						}
					}
				}else if(pageIndex == 1){
					for (int i = 0; i < 5; i++) {
						if(tmp.get(i).getZan_count()>=3){
							newPostion++;
							dataList.add(tmp.get(i));
							}
				    }
				}
				
				// The second query is started only after the first succeeds, so the head comments
				// always precede the appended ones in dataList.
				new Thread(new Runnable() {
					public void run() {
						JSONObject json = new JSONObject();
						try {
							json.put("aid", aid);
							json.put("ord", 1);
							json.put("page", pageIndex);
							json.put("pageSize", pageSize);
							json.put("type", 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String param = "{msgType:107"
								+ ",clientType:1,param:" + json.toString() + "}";
						String codeParam = Base64Util.base64Encode(param.getBytes());
						postNewComment = new AsyncHttpPostComment(handlerNew);
						postNewComment.setParams(codeParam);
					}
				}).start();
				break;
			case -1:
				isLoading = false;
				// Stepping back undoes the increment made by the scroll listener, so the next
				// scroll to the end asks for the same page again.
				if (pageIndex > 1) pageIndex--;
				comment_pw.setVisibility(View.GONE);
				Toast.makeText(CommentActivity.this, "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String info = (String) msg.obj;
				comment_pw.setVisibility(View.GONE);				
				Toast.makeText(CommentActivity.this, info, Toast.LENGTH_SHORT)
						.show();
				isLoading = false;
				if (pageIndex > 1) pageIndex--;
				break;
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerNew = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				List<Comment> tmp = (List<Comment>) msg.obj;
				// Results are appended before the size checks, so dataList already holds them when
				// the adapter is created or refreshed.
				dataList.addAll(tmp);
				if (tmp.size() > 0) {
					if (pageIndex == 1) {
						comment_pw.stopSpinning();
						comment_pw.setVisibility(View.GONE);
						comment_lv.setVisibility(View.VISIBLE);
						if (commentAdapter == null) {
							commentAdapter = new CommentListAdapter(
									CommentActivity.this, dataList,comment_lv,newPostion);
							// A full page suggests that more data may exist, so the loading footer
							// is shown only then. For example, 20 results equal pageSize and add
							// the footer, while 13 do not.
							if (tmp.size() == pageSize) {
								comment_lv.addFooterView(listview_loading_llyt);
							}
							comment_lv.setAdapter(commentAdapter);
						} else {
							// This branch runs on a reload after publishing, when the adapter
							// already exists. Removing the footer first prevents it from being
							// attached twice.
							comment_lv.removeFooterView(listview_loading_llyt);
							if (tmp.size() == pageSize) {
								comment_lv.addFooterView(listview_loading_llyt);
							}
							commentAdapter.setHeadPosition(newPostion);
							commentAdapter.replaceItems(dataList);
							// The selection is posted so that it runs after the list has taken the
							// replaced items.
							comment_lv.post(new Runnable() {
								public void run() {
									comment_lv.setSelection(0);
								}
							});
						}
					} else {
						commentAdapter.replaceItems(dataList);
					}
				} else {
					if (pageIndex == 1) {
						comment_pw.stopSpinning();
						comment_pw.setVisibility(View.GONE);
						Toast.makeText(CommentActivity.this, "暂无评论数据",
								Toast.LENGTH_SHORT).show();
					} else {
						comment_lv.removeFooterView(listview_loading_llyt);
						Toast.makeText(CommentActivity.this, "已没有更多信息",
								Toast.LENGTH_SHORT).show();
						// An empty later page ends paging. The footer is removed and the scroll
						// listener stops requesting more.
						isMore = false;
					}
				}
				break;
			case -1:
				if (pageIndex > 1) pageIndex--;
				comment_pw.setVisibility(View.GONE);
				Toast.makeText(CommentActivity.this, "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String info = (String) msg.obj;
				comment_pw.setVisibility(View.GONE);
				Toast.makeText(CommentActivity.this, info, Toast.LENGTH_SHORT)
						.show();
				if (pageIndex > 1) pageIndex--;
				break;
			}
			// Reset for every outcome of the second request, unlike handlerHot, which resets it
			// only on failure.
			isLoading = false;
		};
	};

	private class ListViewOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Converts the visible range to the index of its last row. For example, first 12 and
			// count 9 give 20.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires when the last visible index equals dataList.size(), the index just past the
			// last element, and the list has come to rest.
			if (lastItem == dataList.size()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& isMore && !isLoading) {
				isLoading = true;
				pageIndex++;
				initData();
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Opens the input panel for a top-level comment and clears cid_reference so that an earlier
	 * reply target is not reused.
	 */
	public void showInput() {
		comment_et_input.setText("");
		comment_et_input.setHint("请输入评论内容");
		comment_llyt_input.setVisibility(View.VISIBLE);
		comment_llyt_input.startAnimation(AnimationUtils.loadAnimation(
				CommentActivity.this, R.anim.in_from_bottom));
		cid_reference = "";
	}

	public void showInput(String hint, String cid_reference) {
		comment_et_input.setText("");
		comment_et_input.setHint(hint);
		comment_llyt_input.setVisibility(View.VISIBLE);
		comment_llyt_input.startAnimation(AnimationUtils.loadAnimation(
				CommentActivity.this, R.anim.in_from_bottom));
		this.cid_reference = cid_reference;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment_llyt_back:
			finish();
			break;
		case R.id.comment_tv_input:
			// Posting requires the loginState flag in the shared preferences. Otherwise the login
			// screen is opened instead of the input panel.
			if (LocalApplication.getInstance().sharereferences.getBoolean(
					"loginState", false)) {
				showInput();
			} else {
				Toast.makeText(CommentActivity.this, "登录以后才能发表评论",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, MyLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.comment_tv_cancel:
			comment_llyt_input.startAnimation(AnimationUtils.loadAnimation(
					CommentActivity.this, R.anim.out_to_bottom));
			comment_llyt_input.setVisibility(View.GONE);
			break;
		case R.id.comment_tv_post:
			// Text that is empty after trimming is rejected before any request is built.
			if (StringUtil.isNotBlank(comment_et_input.getText().toString()
					.trim())) {
				new Thread(new Runnable() {
					public void run() {
						String uid = LocalApplication.getInstance().sharereferences
								.getString("uid", "");
						String session = LocalApplication.getInstance().sharereferences
								.getString("session", "");
						JSONObject json = new JSONObject();
						try {
							json.put("uid", uid);
							json.put("aid", aid);
							json.put("content", comment_et_input.getText().toString().trim());
							json.put("cid_reference", cid_reference);
							json.put("source", 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Unlike the list queries, the publish envelope also carries the stored
						// session and uid outside the param object.
						String param = "{msgType:105"
								+ ",session:'"
								+ session + "',uid:" + uid
								+ ",clientType:1,param:" + json.toString()+ "}";
						String codeParam = Base64Util.base64Encode(param.getBytes());
						postPublishComment = new AsyncHttpPostPublishComment(publishHandler);
						postPublishComment.setParams(codeParam);
					}
				}).start();
			} else {
				comment_et_input.requestFocus();
				Toast.makeText(CommentActivity.this, "请先输入评论内容",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler publishHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The input panel closes on every result, whether it succeeded or failed.
			comment_llyt_input.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				Toast.makeText(CommentActivity.this, "发布成功",
						Toast.LENGTH_SHORT).show();
				comment_lv.setVisibility(View.GONE);
				comment_pw.setVisibility(View.VISIBLE);
				comment_pw.spin();
				// Resetting all paging fields and clearing dataList makes the reload behave like a
				// first load, including a recount of newPostion.
				pageIndex=1;
				lastItem=0;
				isLoading=false;
				isMore=true;
				newPostion=0;
				dataList.clear();
				initData();
				break;
			case 2:
				String info = (String) msg.obj;
				Toast.makeText(CommentActivity.this, info, Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(CommentActivity.this, "连接服务器超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
