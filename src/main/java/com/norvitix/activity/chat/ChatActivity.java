package com.norvitix.activity.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norvitix.activity.R;
import com.norvitix.activity.auth.UnreadCountListener;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class ChatActivity extends BaseFragmentActivity {
	private String targetId;/* 目标 Id */

	private Conversation.ConversationType conversationType;/* 会话类型 */

	private String targetIds;/* 会话列表id */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// There are two paths here: without an IM client, the connect callback later parses the
		// intent and sets the fragment URI; with one, the intent is only parsed here and no URI is
		// set on the fragment in onCreate.
		if (RongIM.getInstance() == null
				|| RongIM.getInstance().getRongIMClient() == null) {
			fetchTokenAndConnect();
		} else {
			if (parseIntent(this.getIntent()))
				return;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a new intent that carries a data URI refreshes the fields and retargets the
		// fragment; an intent without data leaves the current conversation showing.
		if (!parseIntent(intent)) {
			ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
					.findFragmentById(R.id.conversation);
			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
					.buildUpon()
					.appendPath("conversation")
					.appendPath(conversationType.getName().toLowerCase())
					.appendQueryParameter("targetId", targetId).build();
			fragment.setUri(uri);
		}
	}

	/**
	 * 获取会话信息
	 * 
	 * @return 没有会话数据时返回 true
	 */
	private boolean parseIntent(Intent intent) {
		boolean noData = false;
		// Both the intent and its data must be present; otherwise the three fields keep their
		// previous values.
		if (intent != null && intent.getData() != null) {
			targetId = intent.getData().getQueryParameter("targetId");
			// The last path segment must name a ConversationType constant once upper-cased (for
			// example .../private becomes PRIVATE); valueOf throws IllegalArgumentException for
			// any other segment.
			conversationType = Conversation.ConversationType.valueOf(intent
					.getData().getLastPathSegment()
					.toUpperCase(Locale.ROOT));
			// getQueryParameter returns null when a parameter is absent, so the title, targetId or
			// targetIds may each be null.
			initActionBar(intent.getData().getQueryParameter("title"));
			targetIds = intent.getData().getQueryParameter("targetIds");
		} else {
			noData = true;
		}
		return noData;
	}

	/**
	 * 请求Token，并用它连接融云服务器
	 */
	public void fetchTokenAndConnect() {
		// The token is kept in app.chatToken, so it is cleared before a new fetch.
		LocalApplication.getInstance().chatToken = "";
		// No request is made while the stored uid is missing or "0", so the token stays empty and
		// no connection is attempted.
		if (!"0".equals(LocalApplication.getInstance().prefs.getString("uid",
				"0"))) {
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", LocalApplication.getInstance().prefs.getString(
					"uid", "0"));
			params.put("userName",
					LocalApplication.getInstance().prefs.getString("nick", ""));
			params.put("head",
					LocalApplication.getInstance().prefs.getString("headUrl", ""));
			String url = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
			NetworkRequest request = new NetworkRequest();
			LogUtils.debug("TAG", url + params.toString());
			// The request completes asynchronously and onFailure is empty, so a failed request
			// leaves the screen unconnected with no message.
			request.sendRequest(url, params, new ResponseCallback() {
				@Override
				public void onSuccess(Object obj) {
					LogUtils.debug("TAG", obj.toString());
					try {
						// The response must have result "1", and the token is nested twice:
						// {"result":"1","info":{"result":"{\"token\":\"abc\"}"}} parses
						// info.result as JSON again and yields abc.
						if ("1".equals(new JSONObject(obj.toString())
								.optString("result"))) {
							ChatActivity.this.app.chatToken = new JSONObject(
									new JSONObject(obj.toString())
											.getJSONObject("info").optString(
													"result")).optString(
									"token");

							// Only success reaches onChatConnected; onTokenIncorrect just logs and
							// onError does nothing.
							RongIM.connect(ChatActivity.this.app.chatToken,
									new RongIMClient.ConnectCallback() {

										@Override
										public void onSuccess(String userId) {
											onChatConnected(userId);
										}

										@Override
										public void onTokenIncorrect() {
											// Token 失效
											LogUtils.debug("TAG",
													"chat connect fail");
										}

										@Override
										public void onError(
												RongIMClient.ErrorCode errorCode) {
										}

										//页面接连融云成功
										public void onChatConnected(
												String userId) {
											LogUtils.debug("TAG",
													"chat connect success"
															+ params
																	.toString());
											if (RongIM.getInstance() != null) {
												RongIM.getInstance()
														.setOnReceiveUnreadCountChangedListener(
																new UnreadCountListener());

												RongChatManager.getInstance()
														.initRongIm();
												LogUtils.debug("TAG",
														"set other listener");

												// On this path the intent is parsed only after
												// connecting, so the fields are filled just before
												// the fragment URI is built; without intent data the
												// fragment is left untouched.
												if (parseIntent(getIntent())) {
													return;
												}

												ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
														.findFragmentById(
																R.id.conversation);
												Uri uri = Uri
														.parse("rong://"
																+ getApplicationInfo().packageName)
														.buildUpon()
														.appendPath(
																"conversation")
														.appendPath(
																conversationType
																		.getName()
																		.toLowerCase())
														.appendQueryParameter(
																"targetId",
																targetId)
														.build();
												fragment.setUri(uri);
											}
										}
									});
						} else {
							showToast("获取token失败");
						}
					} catch (Exception e) {
						LogUtils.error("TAG", "token..............."
									+ e.getMessage());
					}
				}

				@Override
				public void onFailure(String error) {
				}
			});
		}
	}

}
