/*
 * Shows one video: a WebView loads the video page built from the "id" extra, and an XListView
 * below it shows hot and regular comments page by page. Dialogs, the broadcast receiver and
 * network callbacks share the page, replyCid, commentText and pendingCid fields. A "video_comment"
 * broadcast sets replyCid to reply to a comment, while tapping the comment bar clears it for a new
 * comment before postComment sends it. A successful post or delete reloads from page 1. Likes are
 * also stored locally so the liked state is restored on the next visit, and the share title and
 * cover come from the comment response.
 */
package com.norvitix.activity.cnews;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.msg.ReplyDialog;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.PromptDialog;
import com.norvitix.entity.LikeRecord;
import com.norvitix.entity.VideoDetailBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.service.LikeRecordService;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;
import com.norvitix.view.xlistview.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class VideoWebDetailActivity extends BaseActivity implements VideoDetailAdapter.CommentDeleteListener,
        ReplyDialog.ReplyDialogListener, PromptDialog.PromptListener, XListView.XListViewListener {

    private WebView webView;
    private TextView titleText;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView likeButton;
    private XListView listView;
    private VideoDetailAdapter commentAdapter;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;
    private ReplyDialog commentDialog;
    private PromptDialog deleteDialog;

    private ArrayList<VideoDetailBeen> details = new ArrayList<>();
    private String videoId;
    private String videoTitle;
    private String detailUrl;
    private String coverImage;
    private boolean fromShare;
    /**
     * The unsent draft: it is passed into each new ReplyDialog, updated through onTextSaved and
     * cleared after a successful post.
     */
    private String commentText = "";
    /**
     * Once true, further taps on the like button send no request.
     */
    private boolean liked = false;
    private Animation applaudAnimation;
    private TextView likeAnimText;
    /**
     * Holds the comment chosen in onDelete until the prompt's argument-less onConfirm runs.
     */
    private String pendingCid;
    private int page = 1;
    /**
     * An empty string sends a top-level comment; otherwise it holds the id of the comment being
     * answered.
     */
    private String replyCid = "";
    /**
     * Also the threshold that decides whether load-more stays enabled.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_web_detail);
        // The layout supplies its own title bar with back and share buttons.
        getActionBar().hide();

        videoId = getIntent().getStringExtra("id");
        detailUrl = ApiEndpoints.apiBaseUrl + "zsmc4/video/wap/video_info.x?aid=" + videoId;
        fromShare = getIntent().getBooleanExtra("isShare", false);

        initViews();
        initListeners();
        initWebView();

        // videoId must be numeric here, because it is parsed to an int for the local like-record
        // lookup.
        if (LikeRecordService.getInstance().hasLikeRecord(Integer.valueOf(videoId))) {
            likeButton.setImageResource(R.drawable.icon_liked_msg);
            liked = true;
        }

        // Registered here and unregistered in onDestroy.
        registerCommentReceiver();

        applaudAnimation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);

        commentAdapter = new VideoDetailAdapter(mContext, details, this);
        listView.setAdapter(commentAdapter);
        // Starts the first comment load.
        listView.autoRefresh();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.video_web_detail_webview);
        titleText = (TextView) findViewById(R.id.video_web_title);
        listView = (XListView) findViewById(R.id.video_web_detail_listview);
        emptyLayout = (LinearLayout) findViewById(R.id.video_web_detail_default);
        contentLayout = (LinearLayout) findViewById(R.id.video_web_detail_content_layout);
        likeButton = (ImageView) findViewById(R.id.video_web_detail_like);
        backButton = (ImageView) findViewById(R.id.video_web_back);
        shareButton = (ImageView) findViewById(R.id.video_web_share);
        likeAnimText = (TextView) findViewById(R.id.video_web_detail_animation_add1);
    }

    private void initListeners() {
        likeButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        listView.setXListViewListener(this);
        // Load-more is enabled only after loadComments receives a full page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
    }

    private void registerCommentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("video_comment");
        registerReceiver(commentReceiver, filter);
    }

    private void unregisterCommentReceiver() {
        if (commentReceiver != null)
            unregisterReceiver(commentReceiver);
    }

    @Override
    protected void onDestroy() {
        unregisterCommentReceiver();
        // The WebView is destroyed after the receiver is removed and before the superclass tears
        // the activity down.
        webView.destroy();
        super.onDestroy();
    }

    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("video_comment".equals(intent.getAction())) {
                // A cid above 0 becomes the reply target as text, for example 57 becomes "57". A
                // missing extra gives -1, which becomes "" and makes a top-level comment.
                int cid = intent.getIntExtra("cid", -1);
                replyCid = cid > 0 ? cid + "" : "";
                commentDialog = new ReplyDialog(mContext, 0, "回复：" + intent.getStringExtra("nick"),
                        commentText, VideoWebDetailActivity.this);
                commentDialog.show();
                // A one-shot timer waits 200 ms after the dialog is shown before requesting the
                // keyboard, then cancels itself; its task runs on the timer's thread.
                final java.util.Timer timer = new java.util.Timer();
                timer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        showKeyBoard();
                        timer.cancel();
                    }
                }, 200);
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Web pages reach the native side through a JsBridge exposed under the name "HostApp".
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        webView.loadUrl(detailUrl);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back steps through the page's web history first and closes the screen only when
                // there is none; returning true consumes the key.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_web_back:
                finish();
                break;
            case R.id.video_web_share:
                Intent intent = new Intent(mContext, ShareAction.class);
                // videoTitle and coverImage are null until the first comment response parses.
                if (fromShare)
                    intent.putExtra("title", "买车必看-" + videoTitle);
                else
                    intent.putExtra("title", videoTitle);
                intent.putExtra("image", coverImage);
                intent.putExtra("url", ApiEndpoints.shareVideoInfoUrl + videoId);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.video_web_detail_content_layout:
                // A uid of "0", which is also the default when none is stored, is treated as
                // logged out and redirects to login.
                if ("0".equals(LocalApplication.getInstance().preferences.getString("uid", "0"))) {
                    showToast("登录以后才能发表评论");
                    startActivity(new Intent(mContext, Login2Activity.class));
                    return;
                }
                // Clearing replyCid here makes this a top-level comment even if a reply dialog set
                // it earlier.
                replyCid = "";
                commentDialog = new ReplyDialog(mContext, 0, "说说你的看法",
                        commentText, this);
                commentDialog.show();
                final java.util.Timer timer = new java.util.Timer();
                timer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        showKeyBoard();
                        timer.cancel();
                    }
                }, 200);
                break;
            case R.id.video_web_detail_like:
                if (!liked) likeVideo();
                break;
        }
    }

    @Override
    public void onSubmit(String msg, int replyTo) {
        // replyTo is not used; the reply target comes from replyCid.
        postComment(msg);
    }

    @Override
    public void onTextSaved(String msg) {
        this.commentText = msg;
    }

    @Override
    public void onDelete(String cid) {
        pendingCid = cid;
        deleteDialog = new PromptDialog(mContext, "是否删除该条评论", this);
        deleteDialog.show();
    }

    @Override
    public void onConfirm() {
        // The prompt is closed before the delete request starts.
        if (deleteDialog.isShowing()) deleteDialog.dismiss();
        deleteComment(pendingCid);
    }

    /** 加载评论列表 */
    private void loadComments() {
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("aid", videoId);
        map.put("page", page);
        map.put("pageSize", pageSize);
        request.requestWithAuthCallback(ApiEndpoints.videoCommentUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // Each field is read from a fresh parse of the response; "info" carries title,
                    // cover_image, hotList, commentList and total.
                    videoTitle = new JSONObject(response.toString()).getJSONObject("info").getString("title");
                    coverImage = new JSONObject(response.toString()).getJSONObject("info").getString("cover_image");
                    List<VideoDetailBeen> hotList = JSON.parseArray(new JSONObject(response.toString())
                            .getJSONObject("info").getJSONArray("hotList").toString(), VideoDetailBeen.class);
                    List<VideoDetailBeen> commentList = JSON.parseArray(new JSONObject(response.toString())
                            .getJSONObject("info").getJSONArray("commentList").toString(), VideoDetailBeen.class);
                    // On page 1 the list is cleared and the hot comments, marked isHot, are added
                    // first. Later pages add only regular comments, so hot entries appear once, at
                    // the top.
                    if (page == 1) details.clear();
                    for (VideoDetailBeen item : hotList) {
                        item.isHot = true;
                        if (page == 1) details.add(item);
                    }
                    details.addAll(commentList);
                    // Fewer than pageSize regular comments, for example 7 of 10, means the last
                    // page, so load-more is disabled.
                    if (commentList != null && commentList.size() < pageSize) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    // With no comments at all, the empty placeholder replaces the list.
                    if (details.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    int total = new JSONObject(response.toString()).getJSONObject("info").getInt("total");
                    // The adapter gets the number of hot entries and the server's total comment
                    // count.
                    commentAdapter.setCounts(hotList.size(), total);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("加载失败");
                } finally {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String response) {
                // Rolls back the increment made by onLoadMore so the same page is requested again.
                if (page > 1) page--;
                listView.stopRefresh();
                listView.stopLoadMore();
                showToast(response);
            }
        });
    }

    /** 点赞 */
    private void likeVideo() {
        showProcessDilaog();
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("aid", videoId);
        request.requestWithAuthCallback(ApiEndpoints.updateLikeCountUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                // liked is set only after the server accepts the like. The local record lets
                // onCreate restore the liked icon on a later visit.
                liked = true;
                likeButton.setImageResource(R.drawable.icon_liked_msg);
                LikeRecord record = new LikeRecord();
                record.setAid(Integer.valueOf(videoId));
                record.setLike_time(new Date());
                LikeRecordService.getInstance().saveLikeRecord(record);
                likeAnimText.setVisibility(View.VISIBLE);
                likeAnimText.startAnimation(applaudAnimation);
                // The "+1" text is hidden again 1 second after its animation starts.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeAnimText.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @Override
            public void onFailure(String response) {
                dissmissDialog();
                showToast(response);
            }
        });
    }

    /** 提交评论 */
    private void postComment(String msg) {
        showProcessDilaog();
        JSONObject params = new JSONObject();
        String uid = LocalApplication.getInstance().preferences.getString("uid", "0");
        String session = LocalApplication.getInstance().preferences.getString("session", "");
        try {
            params.put("aid", videoId);
            params.put("uid", uid);
            // The comment text is URL-encoded as UTF-8 before it goes into the parameter object.
            params.put("content", URLEncoder.encode(msg, "UTF-8"));
            params.put("cid_reference", replyCid);
            params.put("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is a hand-built envelope holding message type 105, the session, the uid,
        // client type 1 and the parameters. It is Base64-encoded and sent as the "msg" field to
        // requestmsg.x.
        String message = "{msgType:105,session:'" + session + "',uid:" + uid + ",clientType:1,param:" + params.toString() + "}";
        String msgStr = Base64Util.base64Encode(message.getBytes());
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg", msgStr);
        request.requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                showToast("评论成功");
                // After success the dialog closes, the draft is dropped, and a refresh from page 1
                // shows the new comment.
                if (commentDialog.isShowing()) commentDialog.dismiss();
                commentText = "";
                onRefresh();
            }

            @Override
            public void onFailure(String response) {
                dissmissDialog();
                showToast(response);
            }
        });
    }

    /** 删除评论 */
    private void deleteComment(String cid) {
        showProcessDilaog();
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("aid", videoId);
        // The uid falls back to "0" when none is stored.
        map.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        map.put("cid", cid);
        request.requestWithAuthCallback(ApiEndpoints.deleteArticleCommentUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                // Reloading from page 1 removes the deleted comment from the list.
                onRefresh();
            }

            @Override
            public void onFailure(String response) {
                dissmissDialog();
                showToast(response);
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadComments();
    }

    @Override
    public void onLoadMore() {
        // Increments before loading; loadComments rolls back only on request failure.
        page++;
        loadComments();
    }

    @Override
    protected void onResume() {
        // Paired with onPageEnd in onPause, so each foreground stay is reported as one page view.
        StatService.onPageStart(mContext, "视频详情");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(mContext, "视频详情");
        super.onPause();
    }
}
