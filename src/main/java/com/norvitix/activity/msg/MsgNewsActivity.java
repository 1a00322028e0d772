/*
 * Lists replies to the user's article comments, page by page, with pull-to-refresh and load-more
 * driven by the lastIndex/lastId cursor. It follows the same flow as the discussion list but uses
 * a different endpoint, a different system conversation and a different detail screen. Replying is
 * handled differently: submitReply packs the reply into a JSON param object, wraps it in a text
 * envelope with the session and uid, Base64-encodes the result and posts it as "msg". A successful
 * post clears the shared draft and reloads from the first page.
 */
package com.norvitix.activity.msg;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.cnews.CommentNewsDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.MsgDiscussionBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MsgNewsActivity extends BaseActivity implements MsgDiscussionAdapter.OnMsgActionListener, ReplyDialog.ReplyDialogListener, XListView.XListViewListener {
    private XListView listView;
    private ArrayList<MsgDiscussionBeen> newsList = new ArrayList<>();
    private MsgDiscussionAdapter adapter;
    private ReplyDialog replyDialog;

    /**
     * lastId 0 together with lastIndex -1 marks a first-page request, which makes the success
     * handler clear newsList before adding results.
     */
    private int lastId = 0;
    private int lastIndex = -1;
    private int pageSize = 10;
    /**
     * The draft is kept across reply dialogs, updated by onTextSaved and emptied after a
     * successful post.
     */
    private String replyDraft = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_news);
        initUIAcionBar("讨论消息");
        initViews();
        setupListView();
        // The unread state of this system conversation is cleared on open, and the outcome is
        // ignored.
        RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "sys_my_taoche", new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        adapter = new MsgDiscussionAdapter(mContext, newsList, this);
        listView.setAdapter(adapter);
        loadNews();
    }

    private void initViews() {
        listView = findViewById(R.id.msg_news_listview);
    }

    private void setupListView() {
        listView.setXListViewListener(this);
        // Load-more starts off and is switched on only when a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
    }

    private void loadNews() {
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        params.put("index_t", lastIndex);
        params.put("id", lastId);
        params.put("pageSize", pageSize);

        request.requestWithAuthCallback(ApiEndpoints.articleReplyByUidUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    List<MsgDiscussionBeen> newDiscussions = JSON.parseArray(json.getJSONArray("info").toString(), MsgDiscussionBeen.class);
                    //刷新
                    if (lastIndex == -1 && lastId == 0) {
                        // The old rows stay on screen until the refresh response arrives and
                        // clears them.
                        newsList.clear();
                    }
                    if (newDiscussions != null && newDiscussions.size() != 0) {
                        // The next cursor comes from the last row. For example, if the last row
                        // has id 120 and index_t 5, the next load-more sends id=120 and index_t=5.
                        lastId = newDiscussions.get(newDiscussions.size() - 1).id;
                        lastIndex = newDiscussions.get(newDiscussions.size() - 1).index_t;
                    }
                    newsList.addAll(newDiscussions);
                    //如果此次返回的数量小于pagesize，就不要再加载更多了
                    if (newDiscussions != null && newDiscussions.size() < pageSize) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both indicators are stopped even if parsing fails.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        lastIndex = -1;
        lastId = 0;
        loadNews();
    }

    @Override
    public void onLoadMore() {
        // Uses the cursor left by the previous page.
        loadNews();
    }

    @Override
    public void onReplyClick(int position) {
        // An empty stored uid counts as logged out and sends the user to the login screen.
        if ("".equals(LocalApplication.getInstance().preferences.getString("uid", ""))) {
            showToast("登录以后才能回复讨论");
            startActivity(new Intent(mContext, Login2Activity.class));
        } else {
            replyDialog = new ReplyDialog(mContext, position, "回复" + newsList.get(position).u_name + "：", replyDraft, this);
            replyDialog.show();
            // showKeyBoard runs about 200 ms later on the Timer's thread, after which the task
            // cancels its own timer.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showKeyBoard();
                    timer.cancel();
                }
            }, 200);
        }
    }

    @Override
    public void onCommentClick(int position) {
        Intent intent = new Intent(mContext, CommentNewsDetailActivity.class);
        // Here the row's aid string is parsed for the extra, where the discussion screen uses bid.
        intent.putExtra("aid", Integer.parseInt(newsList.get(position).aid));
        intent.putExtra("topic_id", newsList.get(position).topic_id);
        intent.putExtra("cid", newsList.get(position).id);
        mContext.startActivity(intent);
    }

    @Override
    public void onSubmit(String reply, int position) {
        submitReply(reply, position);
    }

    @Override
    public void onTextSaved(String text) {
        this.replyDraft = text;
    }

    private void submitReply(final String reply, int position) {
        showProcessDilaog();

        JSONObject jsonObject = new JSONObject();
        String uid = LocalApplication.getInstance().preferences.getString("uid", "0");
        // The stored session value goes into the envelope, or an empty string if none is saved.
        String gid_param = LocalApplication.getInstance().preferences.getString("session", "");
        try {
            jsonObject.put("aid", newsList.get(position).aid);
            jsonObject.put("uid", uid);
            // The reply is URL-encoded as UTF-8 before it goes into the JSON, so characters such
            // as spaces and Chinese text arrive percent-encoded inside param.
            jsonObject.put("content", URLEncoder.encode(reply, "UTF-8"));
            jsonObject.put("cid_reference", newsList.get(position).id);
            jsonObject.put("source", 1);
        } catch (Exception e) {
            // If any put fails, the exception is only printed and the envelope is sent with
            // whatever fields were added.
            e.printStackTrace();
        }

        // The envelope is assembled by string concatenation: the keys are unquoted, the session is
        // in single quotes and the uid is written bare. For uid "12" and session "abc" it reads
        // {msgType:105,session:'abc',uid:12,clientType:1,param:{...}}.
        String msg = "{msgType:105,session:'" + gid_param + "',uid:" + uid + ",clientType:1,param:" + jsonObject.toString() + "}";
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        String base64Str = Base64Util.base64Encode(msg.getBytes());

        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg", base64Str);
        request.requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x", params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                showToast("评论成功");
                // The dialog is closed first and the draft is cleared afterwards, so any text
                // reported during dismissal does not survive.
                if (replyDialog.isShowing()) {
                    replyDialog.dismiss();
                }
                replyDraft = "";
                // The cursor is reset so the reload replaces newsList with the first page.
                lastIndex = -1;
                lastId = 0;
                loadNews();
            }

            @Override
            public void onFailure(String error) {
                // On failure the reply dialog and its text are left as they are.
                dissmissDialog();
                showToast(error);
            }
        });
    }
}
