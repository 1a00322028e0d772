/*
 * Shows the user's price-inquiry replies as a paged list and opens the detail screen of a reply
 * when it is tapped. As in the other message screens, onCreate connects to RongIM first when no
 * client exists, and the list is loaded after the connection succeeds. loadMessages shows a
 * progress dialog and requests pageSize replies after the lastId cursor. On success it clears the
 * unread status of the "sys_my_xunjia" system conversation, then replaces or appends the replies
 * and enables load-more only for a full page. Pull-down resets the cursor to the first page, and
 * load-more continues from the last reply shown.
 */
package com.norvitix.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norvitix.activity.R;
import com.norvitix.activity.auth.UnreadCountListener;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.my.AskPriceDetailActivity;
import com.norvitix.adapter.MsgAskPriceAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.entity.MsgAskPrice;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的询价回复
 */
public class MsgAskPriceActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.XListViewListener {

	private XListView listView;
	private MsgAskPriceAdapter adapter;
	/**
	 * "-1" requests the first page. After each non-empty response it holds the id of the last
	 * reply received.
	 */
	private String lastId = "-1";
	/**
	 * Ten replies or more in a response are treated as a full page, which keeps load-more enabled.
	 */
	private int pageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_ask_price);
		initViews();
		if(RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null){
			connectChat();
		}else{
			loadMessages();
		}
	}
	
	private void initViews(){
		initUIAcionBar("我的询价");
		listView = (XListView) findViewById(R.id.lv_msg_ask_price);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// Load-more is enabled only after a full first page arrives.
		listView.setPullLoadEnable(false);
		adapter = new MsgAskPriceAdapter(mContext);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 加载消息列表
	 */
	public void loadMessages() {
		// The dialog is shown on every load, including refresh and load-more, and finishLoading
		// dismisses it on both success and failure.
		showProcessDilaog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		map.put("pageSize", "" + pageSize);
		map.put("id", lastId);
		
		String url = ApiEndpoints.apiBaseUrl + "msgkc/get_xujia_reply.x?";
		final NetworkRequest request = new NetworkRequest();
		LogUtils.debug("TAG", url + map.toString());
		request.requestWithAuthCallback(url, map, new ResponseCallback() {
			@Override
			public void onSuccess(Object response) {
				// Loading state is ended before parsing, so the dialog and spinners close even if
				// parsing throws below.
				finishLoading();
				try {
					LogUtils.debug("TAG", response.toString());
					if ("1".equals(new JSONObject(response.toString()).optString("result"))) {
						// 清除询价回复消息的未读状态
						RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "sys_my_xunjia", new RongIMClient.ResultCallback() {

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

						// Unread status is cleared before parsing, so it is cleared even when the
						// list turns out to be empty or cannot be parsed.
						List<MsgAskPrice> list = NetworkRequest.parseList(response.toString(), "info", MsgAskPrice.class);
						if ("-1".equals(lastId)) {
							if (list != null && list.size() > 0) {
								// For example, a first page of 10 replies whose last id is 120
								// sets lastId to "120" and enables load-more. The next request
								// asks for replies after 120.
								lastId = "" + list.get(list.size() - 1).id;
								adapter.replaceItems(list);
								
								if (list.size() >= pageSize) {
									listView.setPullLoadEnable(true);
								} else {
									listView.setPullLoadEnable(false);
								}
								
							} else {
								listView.setPullLoadEnable(false);
							}
						} else {
							// A later page is appended to the replies already shown; a short page
							// turns load-more off.
							if (list != null && list.size() > 0) {
								lastId = "" + list.get(list.size() - 1).id;
								adapter.appendItems(list);
								
								if (list.size() >= pageSize) {
									listView.setPullLoadEnable(true);
								} else {
									listView.setPullLoadEnable(false);
								}
								
							} else {
								listView.setPullLoadEnable(false);
							}
						}
					} else {
						showToast("获取数据失败："
								+ new JSONObject(response.toString()).getJSONObject("info").toString());
					}
				} catch (Exception e) {
					// Parsing errors are printed only, because the loading state was already ended
					// at the start of onSuccess.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errMsg) {
				finishLoading();
				// A null error message is replaced with "error" so the toast always has text.
				showToast(errMsg == null ? "error" : errMsg);
			}
		});
	}

	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Unlike the spinners, the progress dialog is closed here as well, pairing with
		// showProcessDilaog at the start of loadMessages.
		dissmissDialog();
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
		// The cursor is left at the last reply received, so the next page follows it.
		loadMessages();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MsgAskPriceActivity.this, AskPriceDetailActivity.class);
		// XListView positions count its header views, so with one header, tapping the first reply
		// gives position 1 and adapter index 0.
		MsgAskPrice vo = (MsgAskPrice) adapter.getItem(position - listView.getHeaderViewsCount());
		// The reply's oid, not the id used as the paging cursor, is passed to the detail screen
		// under the "id" key.
		intent.putExtra("id", vo.oid);
		MsgAskPriceActivity.this.startActivity(intent);
	}

	/**
	 * 连接聊天服务，连接成功后加载消息列表
	 */
	public void connectChat() {
		// The cached token is cleared first. A logged-out user (uid "0") returns here, so no list
		// request is made.
		LocalApplication.getInstance().chatToken = "";
		if ("0".equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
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
						// The token sits inside a JSON string stored at info.result, which is
						// parsed a second time to read its token field.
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
								// The unread listener is registered and the chat manager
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
								// The error code is logged before the toast, and the list is not
								// loaded.
								LogUtils.debug("TAG", "chat connect error " + errorCode);
								showToast("连接聊天服务失败");

							}
						});
					} else {
						showToast("获取token失败");
					}
				} catch (Exception e) {
					// A malformed token response is logged only, and the list stays empty.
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
