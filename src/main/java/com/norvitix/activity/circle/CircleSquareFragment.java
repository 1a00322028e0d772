/*
 * Shows one page at a time of a paginated community feed in a pull-to-refresh list. The type set
 * by newInstance chooses between the square feed, which adds an ad banner and an unread-message
 * header, and the follow feed. onRefresh and onLoadMore adjust pageNum and call the matching
 * loader, whose callback clears beanList on page 1, appends the parsed posts, and enables
 * load-more only when a full page of 10 arrived. beanList is the same list the adapter renders, so
 * every reply handler edits it in place and then calls notifyDataSetChanged. Adapter actions
 * (delete, like, comment, share) come back through the listener methods, which send requests and
 * patch matching posts locally; a broadcast and the return from the messages screen both reload
 * page 1.
 */
package com.norvitix.activity.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.msg.CircleReplyDialog;
import com.norvitix.entity.CircleBean;
import com.norvitix.entity.CircleCommentBean;
import com.norvitix.entity.CircleDataBean;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the community feed for a single tab position.
 *
 * <p>{@code type == 0} loads the square feed with its header and
 * {@code type == 1} loads the follow feed.
 */
public class CircleSquareFragment extends BaseV4Fragment implements CircleAdapter.CircleActionListener, CircleReplyDialog.ReplyCallback, XListView.XListViewListener {
    private View rootView;
    // head
    private View headView;// 头部视图
    /**
     * Banner image; on the square feed its size and picture are set on each accepted page-1 load,
     * and a tap opens squareData.adv_url.
     */
    private ImageView headImage;// 广告图片
    /**
     * Hidden when the response carries no message info or a count of 0; tapping it opens the
     * messages screen with request code 1.
     */
    private LinearLayout newsLayout;// 朋友圈消息的容器
    private ImageView userImage;// 朋友圈消息的头像
    private TextView numText;// 朋友圈消息的文字
    // body
    private XListView listView;
    // 页面类型
    private int type = 0;
    // 当前页数
    private int pageNum = 1;
    /**
     * Built in onCreateView over beanList itself, so changes to the list only show after
     * notifyDataSetChanged.
     */
    private CircleAdapter adapter;
    /**
     * Posts currently shown, in server order, page after page; cleared only when a page-1 response
     * is accepted.
     */
    private List<CircleBean> beanList = new ArrayList<>();
    /**
     * Last parsed response of either loader; onClick reads its adv_url and title, so it stays null
     * until the first successful load.
     */
    private CircleDataBean squareData;
    // 评论内容
    private String pendingComment = "";
    // 评论框
    private CircleReplyDialog commentDialog;

    /**
     * Reloads page 1 whenever the activity receives the refresh action; registered in onCreateView
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.circle_list.refresh")) {// 刷新操作
                onRefresh();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The header is inflated separately in initViews and only attached to the list for type 0
        // below.
        rootView = inflater.inflate(R.layout.fragment_circle_square, null);
        initViews(inflater);
        bindListeners();
        registerRefreshReceiver();
        // 如果是广场页面,添加头部视图
        if (type == 0) {
            listView.addHeaderView(headView);
        }
        adapter = new CircleAdapter(activity, beanList, this);
        listView.setAdapter(adapter);
        // Starts the list's refresh state on creation; pull-to-load stays off from bindListeners
        // until a loader sees a full page.
        listView.startRefresh();
        return rootView;
    }

    /**
     * type must be set here before the fragment is shown, since onCreateView reads it to decide on
     * the header and onRefresh and onLoadMore read it to pick the endpoint; values other than 0 or
     * 1 load nothing.
     */
    public static CircleSquareFragment newInstance(int type) {
        CircleSquareFragment squareFragment = new CircleSquareFragment();
        squareFragment.type = type;
        return squareFragment;
    }

    /**
     * 初始化视图
     */
    private void initViews(LayoutInflater inflater) {
        // 头部
        headView = inflater.inflate(R.layout.fragment_circle_square_head, null);
        headImage = (ImageView) headView.findViewById(R.id.circle_head_image);
        newsLayout = (LinearLayout) headView.findViewById(R.id.circle_head_news_layout);
        userImage = (ImageView) headView.findViewById(R.id.circle_head_user_image);
        numText = (TextView) headView.findViewById(R.id.circle_head_num_image);
        // body
        listView = (XListView) rootView.findViewById(R.id.fragment_circle_square_listview);
    }

    /**
     * 监听器
     */
    private void bindListeners() {
        listView.setXListViewListener(this);
        // Load-more starts disabled and is only turned on by a loader that receives 10 posts.
        listView.setPullLoadEnable(false);
        newsLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_head_image:// 点击广告图片
                // Nothing happens before the first successful load or when the ad has no link.
                if (squareData != null && !TextUtils.isEmpty(squareData.adv_url)) {
                    Intent intent = new Intent(activity, AdInfoAction.class);
                    intent.putExtra("url", squareData.adv_url);
                    intent.putExtra("title", squareData.title);// 标题
                    startActivity(intent);
                }
                break;
            case R.id.circle_head_news_layout:// 朋友圈消息
                // Request code 1 is what onActivityResult matches to reload the feed after the
                // messages are read.
                startActivityForResult(new Intent(activity, CircleNewsActivity.class), 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Once the page is reset, any reply still in flight for another page is dropped by the
        // requestPage check in the loaders.
        pageNum = 1;// 恢复到第一页
        if (type == 0) {
            loadSquare();
        } else if (type == 1) {
            loadFollow();
        }
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; the loader's onFailure steps it back, e.g. page 3
        // failing returns pageNum to 2 so the next load-more asks for 3 again.
        pageNum++;
        if (type == 0) {
            loadSquare();
        } else if (type == 1) {
            loadFollow();
        }
    }

    /**
     * 加载广场
     */
    private void loadSquare() {
        showLoading();
        // Snapshot of the page this request is for; if pageNum has moved by the time the reply
        // arrives (e.g. load-more to page 3, then a refresh back to 1), the reply is ignored so it
        // cannot append into or clear the newer list.
        final int requestPage = pageNum;
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", application.preferences.getString("token", ""));
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.fcircleSquareUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.log("TAG", object.toString());
                hideLoading();
                // A stale reply returns without stopping the refresh or load-more indicators; the
                // newer request's callback stops them.
                if (requestPage != pageNum) {
                    return;
                }
                try {
                    // 解析JSON数据
                    squareData = JSON.parseObject
                            (new JSONObject(object.toString()).getJSONObject("info").toString(), CircleDataBean.class);
                    // Only page 1 replaces the list and rebuilds the header; later pages just
                    // append.
                    if (pageNum == 1) {
                        beanList.clear();
                        // 设置广告条大小
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                (application.screenWidth, (int) (application.screenWidth / 2.0491803278688523));
                        headImage.setLayoutParams(params);
                        // 设置广告图
                        ImageDisplayUtils.displayImage(headImage, squareData.adv);
                        // 设置消息提醒
                        if (squareData.msg != null) {
                            // Any nonzero count shows the avatar from squareData.msg.head and the
                            // count text; 0 hides the row.
                            switch (squareData.msg.count) {
                                case 0:// 没有消息
                                    newsLayout.setVisibility(View.GONE);
                                    break;
                                default:// 有新的消息
                                    newsLayout.setVisibility(View.VISIBLE);
                                    ImageDisplayUtils.displayAvatar(userImage, squareData.msg.head);
                                    numText.setText(squareData.msg.count + "条新消息");
                                    break;
                            }
                        } else {
                            newsLayout.setVisibility(View.GONE);
                        }
                    }
                    // 设置内容
                    beanList.addAll(squareData.fcircleList);
                    adapter.notifyDataSetChanged();
                    // 上拉加载后判断是否可以继续显示加载,如果小于10条时不再显示加载
                    if (squareData.fcircleList.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    listView.stopRefresh();
                    listView.stopLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("数据解析失败");
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                hideLoading();
                showToast(strMsg);
                // Rolls back only the page this request raised and never below 1, so a failed
                // refresh keeps pageNum at 1 and a failure arriving after a newer request leaves
                // the newer page alone.
                if (requestPage == pageNum && pageNum > 1) {
                    pageNum--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * 加载关注
     */
    private void loadFollow() {
        showLoading();
        final int requestPage = pageNum;
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", application.preferences.getString("token", ""));
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        NetworkRequest request = new NetworkRequest();
        // Same flow as loadSquare against the follow endpoint, but with no header update.
        request.requestWithAuthCallback(ApiEndpoints.fcirclePerfectUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.log("TAG", object.toString());
                hideLoading();
                if (requestPage != pageNum) {
                    return;
                }
                try {
                    // 解析JSON数据
                    squareData = JSON.parseObject
                            (new JSONObject(object.toString()).getJSONObject("info").toString(),
                                    CircleDataBean.class);
                    if (pageNum == 1) {
                        beanList.clear();
                    }
                    beanList.addAll(squareData.fcircleList);
                    adapter.notifyDataSetChanged();
                    // 上拉加载后判断是否可以继续显示加载,如果小于10条时不再显示加载
                    if (squareData.fcircleList.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    listView.stopRefresh();
                    listView.stopLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("数据解析失败");
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                hideLoading();
                showToast(strMsg);
                if (requestPage == pageNum && pageNum > 1) {
                    pageNum--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * 删除
     */
    private void requestDelete(String fcid) {
        showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", application.preferences.getString("token", ""));
        map.put("fcid", fcid);
        NetworkRequest request = new NetworkRequest();
        // Only reports the server's info text; the post was already removed from beanList by
        // onDeleteCircle, and a failure does not put it back.
        request.requestWithAuthCallback(ApiEndpoints.fcircleDeleteUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.log("TAG", object.toString());
                hideLoading();
                // 提示删除结果
                try {
                    showToast(new JSONObject(object.toString()).getString("info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                hideLoading();
                showToast(strMsg);
            }
        });
    }

    /**
     * 点赞
     */
    private void requestPraise(final String fcid, final int op) {
        showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", application.preferences.getString("token", ""));
        map.put("fcid", fcid);
        map.put("op", op);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.fcircleZanUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.log("TAG", object.toString());
                hideLoading();
                try {
                    showToast(new JSONObject(object.toString()).getString("info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Local state changes only after success: op 1 marks the post liked and adds one,
                // op 0 unmarks it and subtracts one, and any other op is still sent but changes
                // nothing here; every post with this fcid is updated.
                for (CircleBean bean : beanList) {
                    if (bean.fcid.equals(fcid)) {
                        switch (op) {
                            case 0:
                                bean.is_zan = 0;
                                bean.zan_count--;
                                break;
                            case 1:
                                bean.is_zan = 1;
                                bean.zan_count++;
                                break;
                            default:
                                break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String strMsg) {
                hideLoading();
                showToast(strMsg);
            }
        });
    }

    /**
     * 评论
     */
    private void requestComment(final String fcid, String message) {
        showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", application.preferences.getString("token", ""));
        map.put("fcid", fcid);
        map.put("message", message);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.fcircleCommentUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.log("TAG", object.toString());
                hideLoading();
                showToast("评论成功");
                // commentDialog is the one created by the latest onComment call.
                if (commentDialog.isShowing()) {// 如果评论框还显示,就移除
                    commentDialog.dismiss();
                }
                // Clearing the draft means the next comment dialog opens empty.
                pendingComment = "";
                try {
                    CircleCommentBean bean = JSON.parseObject
                            (new JSONObject(object.toString()).getJSONObject("info").toString(), CircleCommentBean.class);
                    // The returned comment gets a local timestamp in milliseconds as a string and
                    // the current user's avatar and nick from preferences, then is put first in
                    // each matching post's comment list with comment_count raised by one.
                    bean.create_time = System.currentTimeMillis() + "";
                    bean.head = application.preferences.getString("headUrl", "");
                    bean.nick = application.preferences.getString("nick", "");
                    for (int i = 0; i < beanList.size(); i++) {
                        if (beanList.get(i).fcid.equals(fcid)) {
                            beanList.get(i).comment_count++;
                            beanList.get(i).commentList.add(0, bean);
                        }
                    }
                } catch (JSONException e) {
                    // If parsing fails the list is left as it was, but the dialog is already
                    // dismissed and the draft cleared.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String strMsg) {
                hideLoading();
                showToast(strMsg);
                // The draft is also discarded on failure, so the dialog does not restore the text
                // that failed to send.
                pendingComment = "";
            }
        });
    }

    @Override
    public void onDeleteCircle(String fcid) {
        // The request is sent and the post removed locally at once, without waiting for the
        // server.
        requestDelete(fcid);
        // Placeholder that is removed when no post matches; with several matches the last one wins
        // and only that one is removed.
        CircleBean deleteBean = new CircleBean();
        for (CircleBean bean : beanList) {
            if (bean.fcid.equals(fcid)) {
                deleteBean = bean;
            }
        }
        beanList.remove(deleteBean);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onZanChanged(String fcid, int op) {
        requestPraise(fcid, op);
    }

    @Override
    public void onComment(String fcid) {
        // A new dialog is built each time, prefilled with the draft saved by onDraftSaved.
        commentDialog = new CircleReplyDialog(activity, fcid, "请输入评论内容", pendingComment, this);
        commentDialog.show();

        // 延迟200毫秒处理键盘
        final Timer timer = new Timer();
        // hideKeyboard runs on the Timer's own thread after 200 ms, once the dialog is showing;
        // cancelling the timer inside the task ends that thread after the single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideKeyboard();
                timer.cancel();
            }
        }, 200);
    }

    @Override
    public void onShare(String shareUrl, String content) {
        Intent intent = new Intent(activity, ShareAction.class);
        intent.putExtra("type", 1);
        // Falls back to a fixed title when the post has no text.
        intent.putExtra("title", TextUtils.isEmpty(content) ? "示例商城 厂价直发" : content);
        intent.putExtra("url", shareUrl);
        activity.startActivity(intent);
    }

    @Override
    public void onReplySubmitted(String replyContent, String fcid, int position) {
        // position from the dialog is not used; the comment is matched to posts by fcid.
        requestComment(fcid, replyContent);
    }

    @Override
    public void onDraftSaved(String draftContent) {
        // Kept so the next onComment reopens the dialog with this text.
        pendingComment = draftContent;
    }

    /**
     * 监听朋友圈刷新广播
     */
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.circle_list.refresh");
        // Highest priority places this receiver among the first for the action when the broadcast
        // is ordered.
        intentFilter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            activity.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        unregisterRefreshReceiver();
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, so returning from the messages screen in any way
        // reloads page 1.
        switch (requestCode) {
            case 1:// 消息查看完毕以后,列表刷新
                onRefresh();
                break;
            default:
                break;
        }
    }

}
