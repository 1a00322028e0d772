/*
 * Lists the discussion replies addressed to the current user, page by page, and lets the user
 * reply to one or open its comment thread. Paging uses a cursor held in lastIndex and lastId.
 * Pull-to-refresh resets the cursor so the next response replaces the list, while load-more keeps
 * it so results are appended. Replies go through ReplyDialog, seeded with replyDraft, which the
 * dialog updates through onTextSaved. A successful post clears the draft and reloads from the
 * first page. Opening the screen also clears the unread state of one system conversation in the IM
 * client.
 */
package com.norvitix.activity.msg;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.cnews.CommentDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.MsgDiscussionBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MsgDiscussionActivity extends BaseActivity implements MsgDiscussionAdapter.OnMsgActionListener, ReplyDialog.ReplyDialogListener, XListView.XListViewListener {
    private XListView listView;
    private ArrayList<MsgDiscussionBeen> discussionList = new ArrayList<>();
    private MsgDiscussionAdapter adapter;
    private ReplyDialog replyDialog;

    /**
     * The cursor pair lastId 0 and lastIndex -1 means "first page". The success handler checks for
     * exactly this pair to decide whether to clear the list before adding results.
     */
    private int lastId = 0;
    private int lastIndex = -1;
    /**
     * This is the page size sent to the server and also the threshold below which load-more is
     * switched off.
     */
    private int pageSize = 10;
    /**
     * One draft is shared by every row's reply dialog. It is replaced on each onTextSaved and
     * emptied after a successful submit.
     */
    private String replyDraft = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_discussion);
        initUIAcionBar("讨论消息");
        initViews();
        setupListView();
        // The result callbacks are empty, so a failure to clear the unread state is ignored.
        RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "sys_my_luntan", new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

        // The adapter is given the same list instance, so the code mutates discussionList in place
        // and then calls notifyDataSetChanged.
        adapter = new MsgDiscussionAdapter(mContext, discussionList, this);
        listView.setAdapter(adapter);
        loadDiscussions();
    }

    private void initViews() {
        listView = findViewById(R.id.msg_discussion_listview);
    }

    private void setupListView() {
        listView.setXListViewListener(this);
        // Load-more stays off until a response returns at least a full page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
    }

    private void loadDiscussions() {
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        // If no uid is stored, "0" is sent.
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        params.put("index_t", lastIndex);
        params.put("id", lastId);
        params.put("pageSize", pageSize);

        request.requestWithAuthCallback(ApiEndpoints.blogReplyByUidUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    List<MsgDiscussionBeen> newDiscussions = JSON.parseArray(json.getJSONArray("info").toString(), MsgDiscussionBeen.class);
                    //刷新
                    if (lastIndex == -1 && lastId == 0) {
                        // The list is cleared only when the response arrives, not when the refresh
                        // starts, so the old rows stay visible while the refresh is in progress.
                        discussionList.clear();
                    }
                    if (newDiscussions != null && newDiscussions.size() != 0) {
                        // The cursor moves to the last row of the page. For example, if the last
                        // row has id 57 and index_t 3, the next load-more sends id=57 and
                        // index_t=3. An empty page leaves the cursor unchanged.
                        lastId = newDiscussions.get(newDiscussions.size() - 1).id;
                        lastIndex = newDiscussions.get(newDiscussions.size() - 1).index_t;
                    }
                    discussionList.addAll(newDiscussions);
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
                    // Both indicators are stopped whichever gesture started the request, and even
                    // if parsing throws.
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
        // Resetting to the first-page pair makes the next success clear the list.
        lastIndex = -1;
        lastId = 0;
        loadDiscussions();
    }

    @Override
    public void onLoadMore() {
        // Sends the cursor left by the last successful page.
        loadDiscussions();
    }

    @Override
    public void onReplyClick(int position) {
        // An empty stored uid is treated as logged out here, whereas the requests fall back to
        // "0".
        if ("".equals(LocalApplication.getInstance().preferences.getString("uid", ""))) {
            showToast("登录以后才能回复讨论");
            startActivity(new Intent(mContext, Login2Activity.class));
        } else {
            // A new dialog is built on each click. It gets the row position, a prompt built from
            // the row's user name, and the shared draft.
            replyDialog = new ReplyDialog(mContext, position, "回复" + discussionList.get(position).u_name + "：", replyDraft, this);
            replyDialog.show();
            // The keyboard is requested 200 ms later on the Timer's own thread, giving the dialog
            // time to appear. The task cancels the timer after its single run so the thread ends.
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
        Intent intent = new Intent(mContext, CommentDetailActivity.class);
        // The row's bid string is parsed to an int for "aid", and the row's own id is passed as
        // "cid".
        intent.putExtra("aid", Integer.parseInt(discussionList.get(position).bid));
        intent.putExtra("topic_id", discussionList.get(position).topic_id);
        intent.putExtra("cid", discussionList.get(position).id);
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
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        params.put("bid", discussionList.get(position).bid);
        params.put("content", reply);
        // The new comment refers to the tapped row through its id.
        params.put("cid_reference", discussionList.get(position).id);

        request.requestWithAuthCallback(ApiEndpoints.addBlogCommentUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                // The dialog is dismissed only if it is still showing. The draft is cleared after
                // that call, so it ends up empty even if dismissal reports text through
                // onTextSaved.
                if (replyDialog.isShowing()) {
                    replyDialog.dismiss();
                }
                replyDraft = "";
                // The cursor is reset so the reload replaces the list from the first page.
                lastIndex = -1;
                lastId = 0;
                loadDiscussions();
            }

            @Override
            public void onFailure(String error) {
                // On failure the reply dialog stays open with its text.
                dissmissDialog();
                showToast(error);
            }
        });
    }
}
