/*
 * Shows one discussion article. The body is a WebView page, and a native action bar and bottom bar
 * surround it. onCreate builds the page URL from the "id" extra and the stored uid, wires the
 * views, registers a broadcast receiver, then loads both the page and the JSON detail that drives
 * the native bars. Liking, commenting, deleting and sharing go from onClick or dialog callbacks to
 * network requests. On success, most of these refresh the page by running a JavaScript function in
 * it. A stored uid of "0" is treated as logged out, and detailBean stays null until the first
 * successful detail load.
 */
package com.norvitix.activity.cnews;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.msg.ReplyDialog;
import com.norvitix.api.BlogApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.PromptDialog;
import com.norvitix.entity.NoviceDetailBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ReplyDialog listener for comment text and as the PromptListener for the
 * comment-delete prompt only. setListeners also passes this object as the click listener for the
 * bar views.
 */
public class NoviceDetailActivity extends BaseActivity implements ReplyDialog.ReplyDialogListener, PromptDialog.PromptListener {
    private View backLayout;
    private TextView commentNumText;
    private LinearLayout deleteButton;
    private LinearLayout shareLayout;
    private ImageView likeButton;
    private RelativeLayout commentLayout;
    private LinearLayout contentLayout;
    private WebView webView;
    private String detailUrl;
    private String articleId;
    private ReplyDialog commentDialog;
    private PromptDialog deleteCommentDialog;
    private PromptDialog deleteArticleDialog;
    /**
     * The cid and bid of the comment awaiting deletion come from the delete broadcast's extras and
     * are read later by deleteComment.
     */
    private String deleteCommentCid;
    private String deleteCommentBid;
    /**
     * Stays null until loadDetail succeeds, so sharing checks it before reading its fields.
     */
    private NoviceDetailBeen detailBean;
    /**
     * Mirrors the server's like state and blocks repeat like requests once true.
     */
    private boolean isLiked;
    private TextView likeAnimText;
    private Animation applaudAnimation;
    /**
     * Holds the unsent comment draft so a reopened ReplyDialog shows it again. It is cleared only
     * after a comment posts successfully.
     */
    private String commentText = "";
    /**
     * 接收登录、刷新、删除评论和点赞的广播
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Reloads the detail after login so the delete button and like state match the new
            // uid. detailUrl is not rebuilt here.
            if ("auth_login_status_success".equals(intent.getAction())) {
                loadDetail();
            }
            if ("com.novice.refresh".equals(intent.getAction())) {
                // Rebuilds the URL with the uid as it is now, so a login since onCreate is
                // reflected, then reloads the page.
                detailUrl = ApiEndpoints.apiBaseUrl + "zsmc4/blog/wap/blog_info.x?bid=" + articleId + "&uid=" + LocalApplication.getInstance().prefs.getString("uid", "0");
                webView.loadUrl(detailUrl);
            }

            if ("com.novice.comment_delete".equals(intent.getAction())) {
                deleteCommentBid = intent.getStringExtra("bid");
                deleteCommentCid = intent.getStringExtra("cid");
                // Passes this activity as the listener, so confirming runs onConfirm, which runs
                // deleteComment.
                deleteCommentDialog = new PromptDialog(mContext, "是否删除该条评论", NoviceDetailActivity.this);
                deleteCommentDialog.show();
            }

            if ("com.delete_comment_refresh".equals(intent.getAction())) {
                refreshCommentsWeb();
            }

            if ("com.novice_detail_like".equals(intent.getAction())) {
                // Reuses the like button's click path, so the login check and the isLiked guard
                // apply to liking from the page too.
                onClick(findViewById(R.id.novice_detail_web_detail_like));
            }
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice_detail);

        // If the extra is absent, articleId is null and every request carries that null as bid.
        articleId = getIntent().getStringExtra("id");

        webView = (WebView) findViewById(R.id.novice_detail_webview);

        // The uid falls back to "0" when none is stored. For example, id "12" with no login gives
        // "...blog_info.x?bid=12&uid=0".
        detailUrl = ApiEndpoints.apiBaseUrl + "zsmc4/blog/wap/blog_info.x?bid=" + articleId + "&uid=" + LocalApplication.getInstance().prefs.getString("uid", "0");

        initActionBar();

        // The receiver is registered before any load starts and is unregistered in onDestroy.
        registerReceivers();

        initViews();

        setListeners();

        applaudAnimation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);

        // initWebView starts the page load, and loadDetail separately fetches the data for the
        // native bars.
        initWebView();

        loadDetail();
    }

    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * initialize the controls of action bar
     */
    public void initActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Inflated without a parent. The three views below are looked up inside this custom bar,
        // not in the content layout.
        View customView = getLayoutInflater().inflate(R.layout.novice_detail_actionbar, null);
        actionBar.setCustomView(customView);

        backLayout = customView.findViewById(R.id.novice_detail_actionbar_back_layout);
        shareLayout = (LinearLayout) customView.findViewById(R.id.novice_detail_actionbar_back_right);
        deleteButton = (LinearLayout) customView.findViewById(R.id.novice_detail_actionbar_back_delete);
    }

    /**
     * initialize all the views needed to displayed
     */
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.novice_detail_web_detail_content_layout);
        commentLayout = (RelativeLayout) findViewById(R.id.novice_detail_web_detail_comment_layout);
        commentNumText = (TextView) findViewById(R.id.novice_detail_web_detail_comment_num);
        likeButton = (ImageView) findViewById(R.id.novice_detail_web_detail_like);
        likeAnimText = (TextView) findViewById(R.id.novice_detail_animation_add1);
    }

    private void setListeners() {
        contentLayout.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.novice_detail_web_detail_like:
                // A logged-out user is sent to Login2Activity. No result is read back, and the
                // login broadcast later triggers a reload.
                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                    Intent intent = new Intent(mContext, Login2Activity.class);
                    mContext.startActivity(intent);
                } else {
                    // Once the article is liked, further taps do nothing.
                    if (!isLiked) likeArticle();
                }
                break;
            case R.id.novice_detail_actionbar_back_delete:
                // Uses its own anonymous listener, so confirming deletes the article and never
                // reaches onConfirm, which deletes comments.
                deleteArticleDialog = new PromptDialog(mContext, "删除本讨论后，相关所有的评论都会被删除，确定删除吗？", new PromptDialog.PromptListener() {
                    public void onConfirm() {
                        deleteArticle();
                    }
                });
                deleteArticleDialog.show();
                break;

            case R.id.novice_detail_actionbar_back_layout:
                this.finish();
                break;
            case R.id.novice_detail_web_detail_comment_layout:
                scrollToComment();
                break;
            case R.id.novice_detail_web_detail_content_layout:
                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                    Intent intent = new Intent(mContext, Login2Activity.class);
                    mContext.startActivity(intent);
                } else {
                    // The saved draft pre-fills the dialog. The 0 passed here comes back as type
                    // in onSubmit, which ignores it.
                    commentDialog = new ReplyDialog(mContext, 0, "说说你的看法", commentText, this);
                    commentDialog.show();
                    // The keyboard is requested 200 ms after the dialog is shown rather than at
                    // once.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showKeyBoard();
                        }
                    }, 200);
                }
                break;
            case R.id.novice_detail_actionbar_back_right:
                // detail info not loaded yet, nothing to share
                if (detailBean == null) break;
                Intent intent = new Intent(mContext, ShareAction.class);
                // Title and content fall back on each other. An empty title with content "abc"
                // shares "abc" as both.
                intent.putExtra("title", TextUtils.isEmpty(detailBean.title) ? detailBean.content : detailBean.title);
                intent.putExtra("content", TextUtils.isEmpty(detailBean.content) ? detailBean.title : detailBean.content);
                intent.putExtra("image", detailBean.cover_image);
                // The share link uses the id from the loaded detail, not the id from the intent.
                intent.putExtra("url", ApiEndpoints.shareBlogInfoUrl + detailBean.id);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }
    }

    /**
     * Every action handled in onReceive must be added here, or its broadcasts are never delivered.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("auth_login_status_success");
        filter.addAction("com.novice.refresh");
        filter.addAction("com.novice.comment_delete");
        filter.addAction("com.delete_comment_refresh");
        filter.addAction("com.novice_detail_like");
        registerReceiver(actionReceiver, filter);
    }

    private void unregisterReceivers() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs under apiBaseUrl stay in this WebView. Others are handed to whatever
                // app handles ACTION_VIEW, and nothing happens if none exists. Returning true
                // means the WebView never navigates on its own.
                if (url != null && url.startsWith(ApiEndpoints.apiBaseUrl)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            }
        });

        // Page scripts reach native code through this chrome client, registered under the name
        // "HostApp" with JsBridge.
        webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        webView.loadUrl(detailUrl);
    }

    private void callPostArticleComment() {

        try {
            // Asks the loaded page to run its postArticleComment function. Any exception from the
            // call is ignored.
            webView.loadUrl("javascript:postArticleComment()");
        } catch (Exception e) {
        }
    }

    private void scrollToComment() {
        // Asks the page to run moveComment. The native side does no scrolling itself.
        webView.loadUrl("javascript:moveComment()");
    }

    /**
     * The type is ignored, so each submit posts through the same path.
     */
    @Override
    public void onSubmit(String content, int type) {
        postComment(content);
    }

    /**
     * Called by ReplyDialog to keep the draft text between dialog openings.
     */
    @Override
    public void onTextSaved(String content) {
        this.commentText = content;
    }


    private void likeArticle() {
        BlogApi blogApi = BlogApi.newInstance();
        HashMap<String, String> params = new HashMap();
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("bid", articleId);
        // On success, marks the article liked and swaps the icon. It then shows likeAnimText with
        // the applaud animation, hides it again 1000 ms later, and tells the page to refresh its
        // like count.
        blogApi.addBlogZan(params, new ResponseCallback() {
            public void onSuccess(Object o) {
                isLiked = true;
                likeButton.setImageResource(R.drawable.icon_liked_msg);

                likeAnimText.setVisibility(View.VISIBLE);
                likeAnimText.startAnimation(applaudAnimation);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        likeAnimText.setVisibility(View.GONE);
                    }
                }, 1000);

                refreshLikeCountWeb();

            }

            // isLiked stays false on failure, so the user can tap again to retry.
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    /**
     * load the topic detail info and update the action bar and bottom bar
     */
    private void loadDetail() {
        // The progress dialog is dismissed in both callbacks.
        showProcessDilaog();

        NetworkRequest networkRequest = NetworkRequest.getInstance();
        HashMap<String, String> params = new HashMap();
        params.put("bid", articleId);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        networkRequest.requestWithAuthCallback(ApiEndpoints.blogMapInfoUrl, params, new ResponseCallback() {
            public void onSuccess(Object o) {
                dissmissDialog();

                try {
                    // Expects an "info" object in the response, which fastjson maps onto
                    // NoviceDetailBeen. A missing "info" or malformed JSON throws JSONException
                    // and shows the failure toast.
                    detailBean = JSON.parseObject(new JSONObject(o.toString()).getJSONObject("info").toString(), NoviceDetailBeen.class);

                    // The author sees the delete button, and the share button gets a 48dp right
                    // margin to leave room for it. For everyone else both margins are zero and the
                    // delete button is gone.
                    if (detailBean.uid.equals(LocalApplication.getInstance().prefs.getString("uid", "0"))) {
                        deleteButton.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = DensityUtil.dip2px(mContext, 48.0F);
                        shareLayout.setLayoutParams(layoutParams);
                    } else {
                        deleteButton.setVisibility(View.GONE);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = 0;
                        shareLayout.setLayoutParams(layoutParams);
                    }

                    // A count of 0 hides the badge instead of showing "0".
                    if (detailBean.comment_count == 0) {
                        commentNumText.setVisibility(View.GONE);
                    } else {
                        commentNumText.setVisibility(View.VISIBLE);
                        commentNumText.setText(detailBean.comment_count + "");
                    }

                    // isZan values other than 0 or 1 leave the icon and isLiked unchanged.
                    switch (detailBean.isZan) {
                        case 0:
                            likeButton.setImageResource(R.drawable.icon_like_msg);
                            isLiked = false;
                            break;
                        case 1:
                            likeButton.setImageResource(R.drawable.icon_liked_msg);
                            isLiked = true;
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("加载失败");
                }
            }

            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    /**
     * 评论
     */
    private void postComment(final String content) {
        showProcessDilaog();

        NetworkRequest networkRequest = NetworkRequest.getInstance();
        HashMap<String, String> params = new HashMap();
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("bid", articleId);
        params.put("content", content);
        // cid_reference is always sent empty from here.
        params.put("cid_reference", "");
        networkRequest.requestWithAuthCallback(ApiEndpoints.addBlogCommentUrl, params, new ResponseCallback() {
            public void onSuccess(Object o) {
                dissmissDialog();

                showToast("评论成功");

                // commentDialog is set, because submits only come from it. After dismissing it,
                // the draft is cleared, the page is told to add the comment, and the detail is
                // reloaded so the count badge updates.
                if (commentDialog.isShowing()) commentDialog.dismiss();
                commentText = "";
                callPostArticleComment();
                loadDetail();
            }

            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    private void deleteComment() {
        showProcessDilaog();

        NetworkRequest networkRequest = NetworkRequest.getInstance();
        HashMap<String, String> params = new HashMap();
        params.put("bid", deleteCommentBid);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("cid", deleteCommentCid);
        networkRequest.requestWithAuthCallback(ApiEndpoints.deleteBlogCommentUrl, params, new ResponseCallback() {
            public void onSuccess(Object o) {
                dissmissDialog();
                // Only the page's comment list is refreshed. The native count badge is not
                // reloaded after a delete.
                if (deleteCommentDialog.isShowing()) deleteCommentDialog.dismiss();
                refreshCommentsWeb();
            }

            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);

            }
        });
    }

    /**
     * Runs after this screen's own delete and on the delete-comment-refresh broadcast.
     */
    private void refreshCommentsWeb() {
        webView.loadUrl("javascript:delComment()");
    }

    /**
     * The like count is shown by the page, so only the page is told to refresh it.
     */
    private void refreshLikeCountWeb() {
        webView.loadUrl("javascript:blogZanCountWap()");
    }

    /**
     * Confirmation from the comment-delete prompt. The article-delete prompt uses its own
     * listener.
     */
    public void onConfirm() {
        deleteComment();
    }

    private void deleteArticle() {
        showProcessDilaog();

        NetworkRequest networkRequest = NetworkRequest.getInstance();
        HashMap<String, String> params = new HashMap();
        // This request sends the user as "delUid", not as "uid" like the other requests here.
        params.put("delUid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("bid", articleId);
        networkRequest.requestWithAuthCallback(ApiEndpoints.deleteBlogUrl, params, new ResponseCallback() {
            public void onSuccess(Object o) {
                dissmissDialog();
                if (deleteArticleDialog.isShowing()) deleteArticleDialog.dismiss();
                showToast("删除成功");

                // Announces the deletion by broadcast before closing, so other screens can react.
                Intent intent = new Intent("com.novie_detail_delete");
                sendBroadcast(intent);

                finish();
            }

            public void onFailure(String error) {
                showToast(error);
                dissmissDialog();

            }
        });
    }

    protected void onResume() {
        // Statistics page timing is paired, starting in onResume and ending in onPause under the
        // same page name.
        StatService.onPageStart(mContext, "讨论详情");
        super.onResume();
    }

    protected void onPause() {
        StatService.onPageEnd(mContext, "讨论详情");
        super.onPause();
    }
}
