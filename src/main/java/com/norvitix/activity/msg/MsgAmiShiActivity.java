/*
 * Shows a paged list of system messages in a pull-to-refresh XListView. When no RongIM client
 * exists, onCreate first fetches a chat token and connects through connectChat, which loads the
 * list after connecting; otherwise it loads the list at once. loadMessages requests pageSize items
 * after the lastId cursor, groups them with NewsGroupUtil, and either replaces or appends them in
 * the adapter. It then enables load-more only when a full page came back and clears the unread
 * status of the matching system conversation. Pull-down resets the cursor, while load-more reuses
 * it.
 */
package com.norvitix.activity.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norvitix.activity.R;
import com.norvitix.activity.auth.UnreadCountListener;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.NewsListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.entity.NewsList;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.NewsGroupUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MsgAmiShiActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.XListViewListener {

	private XListView listView;
	private NewsListAdapter adapter;
	/**
	 * "-1" means the first page. After each non-empty page it holds the id of the page's last
	 * item, and the next request continues from there.
	 */
	private String lastId = "-1";
	/**
	 * A response with at least this many items counts as a full page and enables load-more.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_ami_shi);
		initViews();
		// Without a RongIM client, the later call that clears unread status would have no client,
		// so the list is loaded only after connectChat succeeds.
		if(RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null){
			connectChat();
		}else{
			loadMessages();
		}
	}
	
	private void initViews(){
		initUIAcionBar("好车特惠");
		listView = (XListView) findViewById(R.id.lv_msg_amishi);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// Load-more stays off until a full first page has arrived.
		listView.setPullLoadEnable(false);
		adapter = new NewsListAdapter(mContext, "-1");
		listView.setAdapter(adapter);
	}
	
	/**
	 * 加载消息列表
	 */
	public void loadMessages() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A user who is not logged in is sent as uid "0".
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("pageSize", "" + pageSize);
		params.put("id", lastId);
		
		String url = ApiEndpoints.apiBaseUrl + "msgkc/get_sysmsg.x?";
		final NetworkRequest request = new NetworkRequest();
		LogUtils.debug("TAG", url + params.toString());
		request.requestWithAuthCallback(url, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					LogUtils.debug("TAG", obj.toString());
					// A result of "1" marks success; for any other value the toast shows the
					// response's info object.
					if ("1".equals(new JSONObject(obj.toString()).optString("result"))) {
						List<NewsList> list = NetworkRequest.parseList(obj.toString(), "info", NewsList.class);
						// The adapter receives the grouped lists, while the cursor comes from the
						// last entry of the flat list.
						List<List<NewsList>> groupList = NewsGroupUtil.groupNewsById(list);

						if ("-1".equals(lastId)) {
							if (list != null && list.size() > 0) {
								// For example, a first page of 10 items ending with id 57 sets
								// lastId to "57", replaces the list and enables load-more. The
								// next load then sends id=57, and if it returns 4 items they are
								// appended and load-more is turned off.
								lastId = "" + list.get(list.size() - 1).getId();
								adapter.replaceItems(groupList);

								if (list.size() >= pageSize) {
									listView.setPullLoadEnable(true);
								} else {
									listView.setPullLoadEnable(false);
								}

							} else {
								listView.setPullLoadEnable(false);
							}
						} else {
							// lastId ！=-1
							if (list != null && list.size() > 0) {
								lastId = "" + list.get(list.size() - 1).getId();
								adapter.appendItems(groupList);

								if (list.size() >= pageSize) {
									listView.setPullLoadEnable(true);
								} else {
									listView.setPullLoadEnable(false);
								}

							} else {
								listView.setPullLoadEnable(false);
							}
						}
						// After each successful page, the unread marks of the "sys_amishi" system
						// conversation are cleared, and the result of the call is ignored.
						RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "sys_amishi", new RongIMClient.ResultCallback() {

							@Override
							public void onSuccess(Object o) {
								onUnreadCleared((Boolean) o);
							}

							public void onUnreadCleared(Boolean aBoolean) {
							}

							@Override
							public void onError(RongIMClient.ErrorCode e) {
							}
						});
						// finishLoading runs on every outcome, including the exception path, so
						// the refresh header and the load-more footer stop spinning.
						finishLoading();
					} else {
						finishLoading();
						showToast("获取数据失败："
								+ new JSONObject(obj.toString()).getJSONObject("info").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					finishLoading();
				}
			}

			@Override
			public void onFailure(String errMsg) {
				finishLoading();
			}
		});
	}

	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// 刷新数据
		lastId = "-1";
		loadMessages();
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// lastId is kept, so the request continues after the last item already shown.
		loadMessages();
	}
	
	/**
	 * Item clicks are accepted but do nothing on this screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * 连接聊天服务，连接成功后加载消息列表
	 */
	public void connectChat(){
		// The cached token is cleared first. A logged-out user (uid "0") returns here, so no list
		// request is made.
		LocalApplication.getInstance().chatToken = "";
		if("0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))){
			return;
		}
		
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("userName", LocalApplication.getInstance().prefs.getString("nick", ""));
		params.put("head", LocalApplication.getInstance().prefs.getString("headUrl", ""));

		String url = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
		final NetworkRequest request = new NetworkRequest();
		LogUtils.debug("TAG", url + params.toString());
		request.requestWithAuthCallback(url, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					if ("1".equals(new JSONObject(obj.toString()).optString("result"))) {
						// The token is nested twice: info.result is itself a JSON string. For
						// example, info {"result":"{\"token\":\"abc\"}"} yields "abc".
						mApp.chatToken = new JSONObject(new JSONObject(obj.toString()).getJSONObject("info").optString("result")).optString("token");
						RongIM.connect(mApp.chatToken, new RongIMClient.ConnectCallback() {
							@Override
							public void onSuccess(Object o) {
								onChatConnected((String) o);
							}
							@Override
							public void onTokenIncorrect() {
								LogUtils.debug("TAG","chat connect fail");
							}
							public void onChatConnected(String userId) {
								LogUtils.debug("TAG","chat connect success"+params.toString());
								// The unread listener is registered and RongChatManager is
								// initialised before the list is loaded, so loading happens only
								// after a successful connection.
								if(RongIM.getInstance() != null){
									RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadCountListener());
									RongChatManager.getInstance().initRongIm();
									LogUtils.debug("TAG", "set other listener");
									// 连接上之后加载消息列表
									loadMessages();
								}
							}
							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								showToast("连接聊天服务失败");
							}
						});
					} else {
						showToast("获取token失败");
					}
				} catch (Exception e) {
					// Failures while parsing the token response are only logged, and the list is
					// not loaded.
					LogUtils.error("TAG", "token..............." + e.getMessage());
				}
			}

			// A failed token request is ignored, and the list stays empty.
			@Override
			public void onFailure(String errMsg) {
			}
			});
	}
}
