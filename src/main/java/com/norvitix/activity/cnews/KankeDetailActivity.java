/*
 * Shows one article, chosen by the "id" extra: a WebView loads the article page, and a separate
 * request fetches the article's metadata. That metadata fills the custom action bar's title and
 * comment count and supplies the comment-list and share screens. Comments are written in a
 * ReplyDialog, opened either from the bottom comment bar as a top-level comment or by a
 * "broad_reply" broadcast that names a comment to answer. replyCid and draftText are shared by
 * those entry points and by onSubmit. A successful submit clears both, calls a page script and
 * refetches the metadata so the count updates.
 */
package com.norvitix.activity.cnews;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.msg.ReplyDialog;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.KankeShareBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class KankeDetailActivity extends BaseActivity implements ReplyDialog.ReplyDialogListener {

    private WebView webView;
    private View actionBarView;
    private TextView countView;
    private TextView titleView;
    private String articleId;
    private String articleUrl;
    /**
     * Null until loadArticle succeeds; the count and share clicks do nothing while it is null.
     */
    private KankeShareBeen shareBean;

    private ReplyDialog commentDialog;
    /**
     * Text kept between dialog openings: onTextSaved stores it, each new ReplyDialog is prefilled
     * with it, and a successful submit clears it.
     */
    private String draftText = "";
    private String replyCid = ""; // reply target cid, empty means top-level

    private LinearLayout commentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanke_detail);

        articleId = getIntent().getStringExtra("id");
        initActionBar();
        registerReplyReceiver();
        // initViews must run before loadWebPage, which uses webView; the action bar views must
        // exist before loadArticle's callback reaches refreshHeader.
        initViews();
        loadWebPage();
        loadArticle();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.kanke_detail_webview);
        commentLayout = (LinearLayout) findViewById(R.id.kanke_detail_comment_layout);
        commentLayout.setOnClickListener(this);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated against a throwaway parent with attachToRoot false, so layout params resolve
        // without the view being added to that parent.
        actionBarView = getLayoutInflater().inflate(R.layout.kanke_detail_actionbar,
                new LinearLayout(mContext), false);
        actionBar.setCustomView(actionBarView);
        countView = (TextView) actionBarView.findViewById(R.id.kanke_detail_tv_count);
        titleView = (TextView) actionBarView.findViewById(R.id.kanke_detail_title);
        findViewById(R.id.kanke_detail_llyt_back).setOnClickListener(this);
        findViewById(R.id.kanke_detail_tv_count_layout).setOnClickListener(this);
        findViewById(R.id.kanke_detail_iv_share).setOnClickListener(this);
    }

    private void registerReplyReceiver() {
        IntentFilter filter = new IntentFilter();
        // "broad_reply" opens the reply dialog for a given comment, and "all_reply" opens the
        // comment list.
        filter.addAction("broad_reply");
        filter.addAction("all_reply");
        registerReceiver(replyReceiver, filter);
    }

    private void loadArticle() {
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", articleId);
        request.sendRequest(ApiEndpoints.mobileArticleUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject json = new JSONObject(obj.toString());
                    // A response without an "info" object throws JSONException, which is only
                    // logged, so shareBean and the header keep their previous values.
                    String info = json.getJSONObject("info").toString();
                    shareBean = JSON.parseObject(info, KankeShareBeen.class);
                    refreshHeader();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                showToast(result);
            }
        });
    }

    public void loadWebPage() {
        // Kept in articleUrl because the comment-list screen is handed the same URL.
        articleUrl = ApiEndpoints.articleBaseUrl + "moblie/app_kk_article.x?aid=" + articleId;
        // Scripts must run for runWebPostComment to call into the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        webView.loadUrl(articleUrl);
    }

    private void runWebPostComment() {
        try {
            // Any exception is swallowed, so a failed script call does not disturb the rest of the
            // submit success path.
            webView.loadUrl("javascript:postArticleComment()");
        } catch (Exception e) {
            // ignore
        }
    }

    private void refreshHeader() {
        // The count is capped for display: 150 shows "99+" and 42 shows "42".
        countView.setText(shareBean.comment_count > 99 ? "99+" : shareBean.comment_count + "");
        titleView.setText(shareBean.title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kanke_detail_llyt_back:
                finish();
                break;
            case R.id.kanke_detail_tv_count_layout:
                if (shareBean == null) {
                    break;
                }
                Intent commentIntent = new Intent(mContext, KankeCommentActivity.class);
                commentIntent.putExtra("title", shareBean.title);
                commentIntent.putExtra("aid", shareBean.id);
                commentIntent.putExtra("pic", shareBean.cover_image);
                commentIntent.putExtra("url", articleUrl);
                startActivity(commentIntent);
                break;
            case R.id.kanke_detail_iv_share:
                if (shareBean == null) {
                    break;
                }
                // The share link uses a different page path from articleUrl but the same article
                // id.
                String shareUrl = ApiEndpoints.articleBaseUrl
                        + "wap/kanke/kk_article.x?aid=" + articleId;
                Intent shareIntent = new Intent();
                shareIntent.setClass(this, ShareAction.class);
                shareIntent.putExtra("title", shareBean.title);
                shareIntent.putExtra("content",
                        TextUtils.isEmpty(shareBean.digest) ? "" : shareBean.digest);
                shareIntent.putExtra("url", shareUrl);
                shareIntent.putExtra("image", shareBean.cover_image);
                shareIntent.putExtra("type", 2);
                startActivity(shareIntent);
                break;
            case R.id.kanke_detail_comment_layout:
                // A uid of "0", which is also the default when none is stored, means no user is
                // logged in.
                String loginUid = LocalApplication.getInstance().prefs.getString("uid", "0");
                if ("0".equals(loginUid)) {
                    showToast("登录以后才能发表评论");
                    startActivity(new Intent(mContext, Login2Activity.class));
                } else {
                    // A comment started from the bar is always top-level, so any reply target left
                    // by an earlier broadcast is cleared.
                    replyCid = "";
                    commentDialog = new ReplyDialog(mContext, 0,
                            "请输入评论内容", draftText, this);
                    commentDialog.show();
                    // Waits 200 ms so the dialog is showing before the keyboard is requested. Each
                    // open creates a new Timer, cancelled once its task has run.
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
        }
    }

    // Opens the reply dialog, or the comment list for "all_reply"
    private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broad_reply".equals(intent.getAction())) {
                // A missing cid reads as -1; zero and negative values also yield an empty replyCid
                // (a top-level comment), while cid 57 yields "57".
                int cid = intent.getIntExtra("cid", -1);
                replyCid = cid > 0 ? String.valueOf(cid) : "";
                String nick = intent.getStringExtra("nick");
                // Unlike the comment bar, this path opens the dialog without checking login.
                commentDialog = new ReplyDialog(mContext, 0, "回复 " + nick, draftText,
                        KankeDetailActivity.this);
                commentDialog.show();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        showKeyBoard();
                        timer.cancel();
                    }
                }, 200);
            } else if ("all_reply".equals(intent.getAction())) {
                // Reuses the count click so the same shareBean null guard and comment-list intent
                // apply.
                onClick(findViewById(R.id.kanke_detail_tv_count_layout));
            }
        }
    };

    @Override
    public void onSubmit(final String content, int type) {
        // The progress dialog is shown before the login check, so the not-logged-in branch
        // dismisses it itself.
        showProcessDilaog();

        final LocalApplication application = LocalApplication.getInstance();
        String uid = application.prefs.getString("uid", "0");
        String session = application.prefs.getString("session", "");

        // Checked again here because the broadcast path opens the dialog without a login check.
        if ("0".equals(uid)) {
            dissmissDialog();
            showToast("登录以后才能发表评论");
            startActivity(new Intent(mContext, Login2Activity.class));
            return;
        }

        try {
            JSONObject param = new JSONObject();
            param.put("aid", articleId);
            param.put("uid", uid);
            // URL-encoded before it goes into the JSON; for example, a space becomes "+" and each
            // non-ASCII character becomes its %XX UTF-8 bytes.
            param.put("content", URLEncoder.encode(content, "UTF-8"));
            // An empty replyCid sends an empty reference (a top-level comment); otherwise it holds
            // the target comment's cid.
            param.put("cid_reference", TextUtils.isEmpty(replyCid) ? "" : replyCid);
            // The envelope is assembled as text around the JSON param, carrying the session, uid
            // and fixed msgType and clientType values.
            String msg = "{msgType:133,session:'" + session + "',uid:" + uid
                    + ",clientType:1,param:" + param.toString() + "}";
            // getBytes() with no argument uses the platform default charset.
            msg = Base64Util.base64Encode(msg.getBytes());

            NetworkRequest request = NetworkRequest.getInstance();
            HashMap<String, Object> params = new HashMap<>();
            params.put("msg", msg);
            request.sendRequest(ApiEndpoints.apiBaseUrl + "requestmsg.x", params,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            dissmissDialog();
                            KankeDetailActivity.this.showToast("评论成功");
                            // The dialog may already have been closed by the user while the
                            // request was in flight.
                            if (commentDialog.isShowing()) {
                                commentDialog.dismiss();
                            }
                            // Clearing the draft and target makes the next dialog start empty and
                            // top-level.
                            draftText = "";
                            replyCid = "";
                            runWebPostComment();
                            // Refetching the metadata updates the comment count in the action bar.
                            loadArticle();
                        }

                        @Override
                        public void onFailure(String error) {
                            dissmissDialog();
                            KankeDetailActivity.this.showToast(error);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // When encoding or building the request fails, the draft and reply target are dropped
            // as well.
            draftText = "";
            replyCid = "";
        }
    }

    @Override
    public void onTextSaved(String text) {
        draftText = text;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReplyReceiver in onCreate.
        if (replyReceiver != null) {
            unregisterReceiver(replyReceiver);
        }
        super.onDestroy();
    }
}
