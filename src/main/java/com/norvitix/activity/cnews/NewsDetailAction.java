/*
 * Shows one article in a WebView with a bar for its comment count, a like button, sharing and
 * writing comments. onCreate reads the article from the launching Intent's extras and picks the
 * page and share URLs. If no title was passed, it fetches the article details from the server.
 * Likes go through LikeCountRequest and likeHandler, and a successful like is stored locally so it
 * shows as liked on the next visit. Comments are wrapped in a JSON envelope, Base64-encoded and
 * sent on a worker thread, with the result handled on the main thread by commentHandler or
 * refreshHandler. Broadcast receivers let other screens open a reply dialog or post a comment
 * through this screen, and onDestroy unregisters them.
 */
package com.norvitix.activity.cnews;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.api.LikeCountRequest;
import com.norvitix.api.MessageSender;
import com.norvitix.api.NewsApi;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.msg.ReplyDialog;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.LikeRecord;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.service.LikeRecordService;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;
import com.norvitix.view.loading.LoadingDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情
 */
public class NewsDetailAction extends BaseActivity implements ReplyDialog.ReplyDialogListener {
    View backLayout;
    TextView commentCountText;
    View commentLayout;
    /**
     * True when the launching Intent asked for the share title to get a fixed prefix; see the
     * share case in onClick.
     */
    private boolean isShare;
    private View actionBarView;
    private ReplyDialog commentDialog;
    private String digest;
    private int articleId;
    private int commentCount;
    private LikeCountRequest likeRequest;
    private LoadingDialog loadingDialog;
    private String title;
    private String coverImage;
    private int likeCount;
    private TextView likeAnimText;
    private Animation applaudAnimation;
    /**
     * Unsent comment text, kept between dialog openings so a new ReplyDialog opens pre-filled with
     * it; cleared after a successful post.
     */
    private String replyContent = "";
    private SyncCommentReceiver syncReceiver;
    private String originalUrl;
    /**
     * Stays -1 unless the caller passes the extra; only the value 0 switches loadWebPage to the
     * caller-supplied URL.
     */
    private int extendedId = -1;
    /**
     * Comment id being replied to, or empty for a top-level comment; it becomes the cid_reference
     * field of the next post.
     */
    private String replyCid = "";
    /**
     * This start value and shareUrl's are always replaced in loadWebPage before the page loads.
     */
    private String webUrl = ApiEndpoints.apiBaseUrl + "moblie/app_new_article.x?";
    private String yirenBaseUrl = ApiEndpoints.apiBaseUrl + "m_yirenjiadao/";
    private boolean yiren = false;
    private String shareUrl = ApiEndpoints.apiBaseUrl + "wap/article/";
    WebView webView;
    ImageView likeIcon;
    /**
     * Set once a like succeeds or a stored like record is found; it blocks further like requests
     * from this screen.
     */
    private boolean liked = false;
    private LinearLayout detailLayout;
    /**
     * Handles "broad_reply" by opening a reply dialog for the given comment and "all_reply" by
     * opening the full comment list.
     */
    private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broad_reply".equals(intent.getAction())) {
                int cid = intent.getIntExtra("cid", -1);
                // Only a positive cid counts as a reply target; a missing extra gives -1 and so an
                // empty replyCid.
                replyCid = cid > 0 ? String.valueOf(cid) : "";
                commentDialog = new ReplyDialog(mContext, 0, "回复 " + intent.getStringExtra("nick"), replyContent, NewsDetailAction.this);
                commentDialog.show();
                // A java.util.Timer runs its task on its own background thread after 200 ms,
                // giving the dialog time to show; the task cancels the timer so the thread ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        NewsDetailAction.this.showKeyBoard();
                        timer.cancel();
                    }
                }, 200L);
            } else if ("all_reply".equals(intent.getAction())) {
                // Reuses the comment-count click path, so this opens CommentAction exactly as a
                // tap on the count would.
                NewsDetailAction.this.onClick(NewsDetailAction.this.findViewById(R.id.car_test_detail_tv_count_layout));
            }
        }
    };

    /**
     * Assumes the Intent carries an extras Bundle, since every getExtras() call here is
     * dereferenced with no null check. initActionBar must run before refreshCounts, because it
     * sets commentCountText, which refreshCounts writes to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_test_detail_main);
        initActionBar();
        // Gives the WebView internals the application's window manager by reflection; onDestroy
        // sets it back to null.
        setWindowManager((WindowManager) this.getApplicationContext().getSystemService(WINDOW_SERVICE));
        this.articleId = this.getIntent().getExtras().getInt("id");
        this.isShare = this.getIntent().getBooleanExtra("isShare", false);
        this.commentCount = this.getIntent().getExtras().getInt("count");
        this.likeCount = this.getIntent().getExtras().getInt("like", 0);
        this.title = this.getIntent().getExtras().getString("title");
        this.coverImage = this.getIntent().getExtras().getString("pic");
        this.originalUrl = this.getIntent().getExtras().getString("url");
        this.extendedId = this.getIntent().getExtras().getInt("extendedId", -1);
        this.yiren = this.getIntent().getExtras().getBoolean("yiren");
        // An empty or missing "pic" extra falls back to a fixed icon URL, so sharing always has an
        // image.
        if (TextUtils.isEmpty(this.coverImage)) {
            this.coverImage = "http://img.imagehost.example/file/a/applogo/icon_120_zhi.png";
        }
        // Shows the loading dialog, registers the reply receiver and starts the page load.
        this.initViews();
        this.applaudAnimation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);
        // The details request runs only when the caller gave no title; it also overwrites the
        // count, cover, like count and digest.
        if ("".equals(this.title) || this.title == null) {
            this.loadArticleInfo();
        }
        this.refreshCounts();
        // Lets another screen post a comment through this activity; see SyncCommentReceiver.
        this.syncReceiver = new NewsDetailAction.SyncCommentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synchronization.comments");
        this.registerAppReceiver(this.syncReceiver, filter);
    }

    /**
     * On API 33 and above the receiver is registered as not exported, so broadcasts from other
     * apps are not delivered to it.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * The loading dialog shown here is dismissed by loadArticleInfo's callbacks or by
     * refreshHandler about one second after the page finishes.
     */
    private void initViews() {
        this.webView = (WebView) this.findViewById(R.id.car_test_detail_wv);
        this.likeIcon = (ImageView) this.findViewById(R.id.car_test_detail_iv_like);
        this.commentLayout = this.findViewById(R.id.car_test_detail_iv_comment_layout);
        this.detailLayout = (LinearLayout) this.findViewById(R.id.car_test_detail_rl);
        this.likeAnimText = (TextView) this.findViewById(R.id.car_test_detail_animation_add1);
        this.commentLayout.setOnClickListener(this);
        this.likeIcon.setOnClickListener(this);
        this.findViewById(R.id.car_test_detail_iv_share).setOnClickListener(this);
        this.loadingDialog = new LoadingDialog(mContext);
        this.loadingDialog.show();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broad_reply");
        filter.addAction("all_reply");
        this.registerAppReceiver(this.replyReceiver, filter);
        this.loadWebPage();
    }

    /**
     * Formats the comment count and applies any stored like. Examples: 150 shows "99+", 0 shows
     * "0", 42 shows "42". A stored record adds one to likeCount on each call, so a "like" extra of
     * 5 becomes 6.
     */
    private void refreshCounts() {
        if (this.commentCount > 99) {
            this.commentCountText.setText("99+");
        } else if (this.commentCount == 0) {
            this.commentCountText.setText("0");
        } else {
            this.commentCountText.setText("" + this.commentCount);
        }
        if (LikeRecordService.getInstance().hasLikeRecord(this.articleId)) {
            this.likeIcon.setImageResource(R.drawable.icon_liked_msg);
            this.likeCount++;
            this.liked = true;
        }
    }

    /**
     * On success it copies the server fields and calls refreshCounts again; likeCount is reset
     * from like_count first, so the stored-like increment applies to the server value.
     */
    private void loadArticleInfo() {
        NewsApi.newInstance().getArticleDetail(this.articleId, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                NewsDetailAction.this.loadingDialog.dismiss();
                JSONObject json = (JSONObject) obj;
                if (null != json) {
                    NewsDetailAction.this.commentCount = json.optInt("comment_count");
                    NewsDetailAction.this.title = json.optString("title");
                    NewsDetailAction.this.coverImage = json.optString("cover_image");
                    NewsDetailAction.this.likeCount = json.optInt("like_count");
                    NewsDetailAction.this.digest = json.optString("digest");
                    // A null JSON body leaves the fields unchanged, but the loading dialog has
                    // already been dismissed.
                    NewsDetailAction.this.refreshCounts();
                }
            }

            @Override
            public void onFailure(String message) {
                NewsDetailAction.this.loadingDialog.dismiss();
                // An empty failure message is replaced by a fixed network-timeout text.
                NewsDetailAction.this.showToast(TextUtils.isEmpty(message) ? "连接服务器超时，请检查网络后重试" : message);
            }
        });
    }

    /**
     * Replaces the default action bar with a custom view that holds the back button and the
     * comment count.
     */
    private void initActionBar() {
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // The throwaway LinearLayout gives the inflater a parent for layout params, and false
        // keeps the view unattached until setCustomView.
        this.actionBarView = this.getLayoutInflater().inflate(
                R.layout.car_test_detail_actionbar, new LinearLayout(mContext), false);
        actionBar.setCustomView(this.actionBarView);
        this.backLayout = this.actionBarView.findViewById(R.id.car_test_detail_llyt_back);
        this.commentCountText = (TextView) this.actionBarView.findViewById(R.id.car_test_detail_tv_count);
        this.backLayout.setOnClickListener(this);
        // This id is looked up in the activity window, not in the action bar view, so it depends
        // on setContentView having run first.
        this.findViewById(R.id.car_test_detail_tv_count_layout).setOnClickListener(this);
    }

    /**
     * 加载web页面
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    public void loadWebPage() {
        // Three URL cases. extendedId 0 uses the caller's URL for both page and share and hides
        // the comment controls. For yiren, articleId 123 gives yirenBaseUrl + "123.html" for both.
        // Otherwise fixed article URLs carry the aid.
        if (this.extendedId == 0) {
            this.webUrl = this.originalUrl;
            this.shareUrl = this.originalUrl;
            this.findViewById(R.id.car_test_detail_tv_count_layout).setVisibility(View.INVISIBLE);
            this.detailLayout.setVisibility(View.GONE);
        } else if (yiren) {
            this.webUrl = this.yirenBaseUrl + this.articleId + ".html";
            this.shareUrl = this.yirenBaseUrl + this.articleId + ".html";
        } else {
            this.webUrl = "http://www.carnews.example/moblie/app_new_article.x?aid=" + this.articleId + "&source=1";
            this.shareUrl = "http://www.carnews.example/chexing/articleDetail.shtm?aid=" + this.articleId;
        }
        this.webView.setVisibility(View.VISIBLE);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            // One second after any page finishes loading, refreshHandler dismisses the loading
            // dialog and asks the page to reload its comments.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                NewsDetailAction.this.refreshHandler.sendEmptyMessageDelayed(1, 1000L);
            }

        });
        // Pages can call the JsBridge methods through the chrome client under the name "HostApp".
        this.webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        this.webView.requestFocus();
        this.webView.loadUrl(this.webUrl);
    }

    /**
     * Back closes the screen, the count opens CommentAction, and share opens ShareAction. The
     * comment button opens the reply dialog or, when logged out, the login screen. Like sends a
     * request only if not yet liked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_test_detail_llyt_back:
                this.finish();
                break;
            case R.id.car_test_detail_tv_count_layout:
                Intent intent = new Intent(this, CommentAction.class);
                intent.putExtra("title", this.title);
                intent.putExtra("aid", this.articleId);
                intent.putExtra("pic", this.coverImage);
                intent.putExtra("url", this.webUrl);
                this.startActivity(intent);
                break;
            case R.id.car_test_detail_iv_share:
                Intent sharedIntent = new Intent(this, ShareAction.class);
                // With isShare the shared title gets a fixed prefix; otherwise the plain title is
                // used.
                if (this.isShare) {
                    sharedIntent.putExtra("title", "买车必看-" + this.title);
                } else {
                    sharedIntent.putExtra("title", this.title);
                }
                // Digest is only set by loadArticleInfo, so when a title was passed in the shared
                // content is empty.
                sharedIntent.putExtra("content", (TextUtils.isEmpty(this.digest)) ? "" : this.digest);
                sharedIntent.putExtra("url", this.shareUrl);
                sharedIntent.putExtra("image", this.coverImage);
                sharedIntent.putExtra("id", "" + this.articleId);
                sharedIntent.putExtra("price", "");
                sharedIntent.putExtra("type", 2);
                this.startActivity(sharedIntent);
                break;
            case R.id.car_test_detail_iv_comment_layout:
                // Login here is judged by the "loginState" preference, while onSubmit checks for a
                // stored uid.
                if (LocalApplication.getInstance().preferences.getBoolean("loginState", false)) {
                    // Clears any pending reply target so the new text posts as a top-level
                    // comment.
                    replyCid = "";
                    this.commentDialog = new ReplyDialog(this.mContext, 0, "请输入评论内容", this.replyContent, this);
                    this.commentDialog.show();
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            NewsDetailAction.this.showKeyBoard();
                            timer.cancel();
                        }
                    }, 200L);
                } else {
                    this.showToast("登录以后才能发表评论");
                    this.startActivity(new Intent(mContext, Login2Activity.class));
                }
                break;
            case R.id.car_test_detail_iv_like:
                if (!liked) {
                    this.likeRequest = new LikeCountRequest(this.likeHandler);
                    this.likeRequest.appendAid(this.articleId);
                    this.likeRequest.fetch();
                }
                break;
        }
    }

    /**
     * Receives the like request's result. -1 means a timeout, 2 means the server refused, and 1
     * means success. Any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler likeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    showToast("连接服务器超时，请检查网络后重试");
                    break;
                case 2:
                    showToast("操作失败，请稍后重试");
                    break;
                case 1:
                    likeIcon.setImageResource(R.drawable.icon_liked_msg);
                    likeCount++;
                    liked = true;
                    // The "+1" text is shown, animated and hidden again after 1000 ms.
                    likeAnimText.setVisibility(View.VISIBLE);
                    likeAnimText.startAnimation(applaudAnimation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            likeAnimText.setVisibility(View.GONE);
                        }
                    }, 1000);

                    // Persists the like so that refreshCounts marks the article as liked on later
                    // visits.
                    LikeRecord likeRecord = new LikeRecord();
                    likeRecord.setAid(articleId);
                    likeRecord.setCount(likeCount);
                    likeRecord.setLike_time(new Date());
                    LikeRecordService.getInstance().saveLikeRecord(likeRecord);
                    break;
            }
        }
    };

    /**
     * Result of a comment posted from onSubmit. 1 clears the draft and reply target, reloads the
     * counts and refreshes the page's comments; other codes show msg.obj or a timeout text.
     */
    private Handler commentHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dissmissDialog();
            if (msg.what == 1) {
                commentLayout.setVisibility(View.VISIBLE);
                replyContent = "";
                replyCid = "";
                showToast("评论成功");
                loadArticleInfo();
                refreshWebComments();
            } else {
                // Assumes msg.obj is a String or null for every non-success code; any other type
                // throws ClassCastException.
                String msgStr = (String) msg.obj;
                if (!TextUtils.isEmpty(msgStr)) {
                    showToast(msgStr);
                } else {
                    showToast("连接服务器超时，请检查网络后重试");
                }
            }
        }
    };

    /**
     * Handles code 1 from two sources: the delayed message after a page load and the reply to a
     * comment sent by submitComment.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                replyCid = "";
                loadingDialog.dismiss();
                refreshWebComments();
            }
        }
    };

    /**
     * Calls the page's postArticleComment JavaScript function; any exception from loadUrl is
     * swallowed.
     */
    private void refreshWebComments() {
        try {
            webView.loadUrl("javascript:postArticleComment()");
        } catch (Exception e) {
        }
    }

    /**
     * Back first walks the WebView history and only closes the screen when no earlier page is
     * left.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Both receivers are registered in onCreate and initViews, so both are unregistered here.
     * Clearing the window manager drops the reference held in the WebView's static callback.
     */
    @Override
    protected void onDestroy() {
        if (null != syncReceiver) {
            this.unregisterReceiver(syncReceiver);
        }
        if (null != replyReceiver) {
            this.unregisterReceiver(replyReceiver);
        }
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        webView.removeAllViews();
        webView.destroy();
        setWindowManager(null);
        System.gc();
        super.onDestroy();
    }

    /**
     * Called by ReplyDialog on send. Without a stored uid it opens login; otherwise the dialog
     * closes and non-blank text is posted, with the reply going to commentHandler.
     */
    @Override
    public void onSubmit(String content, int flag) {
        final String uid = LocalApplication.getInstance().preferences.getString("uid", "");
        if ("".equals(uid)) {
            this.showToast("登录以后才能发表评论");
            this.startActivity(new Intent(mContext, Login2Activity.class));
        } else {
            if (this.commentDialog.isShowing()) {
                this.commentDialog.dismiss();
            }
            // Blank text only shows a toast and sends nothing, and the dialog is already closed.
            if (StringUtil.isNotBlank(content)) {
                this.replyContent = content;
                this.showProcessDilaog();
                this.hiddenSoftInputmethod();
                final String sessions = LocalApplication.getInstance().preferences.getString("session", "");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", uid);
                    jsonObject.put("aid", NewsDetailAction.this.articleId);
                    // Here the content is URL-encoded as UTF-8 before being put into the JSON;
                    // submitComment puts it in as given.
                    jsonObject.put("content", URLEncoder.encode(content, "UTF-8"));
                    jsonObject.put("cid_reference", TextUtils.isEmpty(replyCid) ? "" : replyCid);
                    jsonObject.put("source", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    replyContent = "";
                    replyCid = "";
                }
                // The envelope is built by string concatenation: session in single quotes, uid
                // unquoted, and the JSON params nested under param.
                final String encoded = "{msgType:105,session:'" + sessions + "',uid:" + uid + ",clientType:1,param:" + jsonObject.toString() + "}";
                // The Base64 text is uses the platform default charset for getBytes, and each '+'
                // becomes "-jia-", for example "ab+c" becomes "ab-jia-c".
                final String base64Content = Base64Util.base64Encode(encoded.getBytes()).replaceAll("\\+", "-jia-");
                final MessageSender sender = new MessageSender(commentHandler);
                // The send runs on a new thread; MessageSender delivers its result through
                // commentHandler, which runs on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sender.send(base64Content);
                    }
                }).start();
            } else {
                this.showToast("请先输入评论内容");
            }
        }
    }

    /**
     * Keeps the dialog's text when it closes without sending, so the next dialog reopens with it.
     */
    @Override
    public void onTextSaved(String content) {
        this.replyContent = content;
    }

    /**
     * Builds the same envelope as onSubmit, but with the content unencoded and the uid and session
     * read as they are. The reply goes to refreshHandler, so success triggers a web comment
     * refresh.
     */
    private void submitComment(String content, String cidReference) {
        if (StringUtil.isNotBlank(content)) {
            String uid = LocalApplication.getInstance().preferences.getString("uid", "");
            String sessions = LocalApplication.getInstance().preferences.getString("session", "");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", uid);
                jsonObject.put("aid", articleId);
                jsonObject.put("content", content);
                jsonObject.put("cid_reference", TextUtils.isEmpty(cidReference) ? "" : cidReference);
                jsonObject.put("source", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String encoded = "{msgType:105,session:'" + sessions + "',uid:" + uid + ",clientType:1,param:" + jsonObject.toString() + "}";
            final String base64Content = Base64Util.base64Encode(encoded.getBytes()).replaceAll("\\+", "-jia-");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new MessageSender(refreshHandler).send(base64Content);
                }
            }).start();
        }
    }

    /**
     * On "com.synchronization.comments" it posts the "comment" extra as a reply to the current
     * replyCid and raises the shown count at once, before any server reply.
     */
    private class SyncCommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.synchronization.comments".equals(intent.getAction())) {
                String content = intent.getStringExtra("comment");
                submitComment(content, replyCid);
                commentCount += 1;
                // Counting 99 to 100 switches the label to "99+", the same cap refreshCounts uses.
                if (commentCount > 99) {
                    commentCountText.setText("99+");
                } else {
                    commentCountText.setText("" + commentCount);
                }
            }
        }
    }

    /**
     * Walks WebView's internal fields mWebViewCore, mBrowserFrame and the static sConfigCallback
     * by reflection and sets that callback's mWindowManager.
     */
    public void setWindowManager(WindowManager mm) {
        try {
            Field sConfigCallback = WebView.class.getDeclaredField("mWebViewCore").getType().getDeclaredField("mBrowserFrame").getType().getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);
            Object sConfigCallbackObj = sConfigCallback.get(null);
            // The static callback may be null, in which case nothing is set. Any missing field
            // throws into the empty catch, so on runtimes without these internals the call does
            // nothing.
            if (sConfigCallbackObj != null) {
                Field mWindowManager = sConfigCallback.getType().getDeclaredField("mWindowManager");
                mWindowManager.setAccessible(true);
                mWindowManager.set(sConfigCallbackObj, mm);
            }
        } catch (Exception ignored) {

        }
    }


}
