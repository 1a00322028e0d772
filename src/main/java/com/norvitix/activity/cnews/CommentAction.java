/*
 * Shows the comments of one news article and lets a logged-in user post a new one. Every request
 * is a JSON-like string, Base64-encoded and sent on a fresh background thread; results return as
 * Messages to one of three Handlers on the main thread. A page load is two chained requests: the
 * ord 2 request feeds listHandler, which on page 1 picks hot comments, then fires the ord 1
 * request whose result nextPageHandler appends and shows. The fields page, loading, hasMore,
 * hotCount and comments are shared by the handlers, the scroll listener and the post flow, and a
 * successful post resets them all and reloads from page 1.
 */
package com.norvitix.activity.cnews;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norvitix.api.BlogApi;
import com.norvitix.api.CommentRequest;
import com.norvitix.api.MessageSender;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.msg.ReplyDialog;
import com.norvitix.adapter.CommentListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Comment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.Base64Util;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.ProgressWheel;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAction extends BaseActivity implements ReplyDialog.ReplyDialogListener {

    /**
     * Request for the ord 2 list, whose reply goes to listHandler.
     */
    private CommentRequest listTask;
    /**
     * Request for the ord 1 list, started only after listTask succeeds; its reply goes to
     * nextPageHandler.
     */
    private CommentRequest nextPageTask;
    private MessageSender postTask;

    private int newsId;
    /**
     * One-based page number; the scroll listener raises it before a load, and a failed listTask
     * lowers it again so the same page is retried.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Index of the last visible list row, written by onScroll and compared with comments.size() to
     * detect that the footer row has come into view.
     */
    private int lastVisibleIndex = 0;
    private List<Comment> comments = ListUtil.newList();
    TextView titleView;
    ListView commentListView;
    private CommentListAdapter adapter;
    ProgressWheel progressWheel;
    TextView inputTv;
    LinearLayout inputLayout;
    EditText inputEt;
    private boolean loading = false;// 防止重复提交
    private LinearLayout footerView;
    private ReplyDialog commentDialog;
    private String newsTitle;
    /**
     * Cleared once a later page comes back empty, which stops the scroll listener from loading
     * more; reset after a successful post.
     */
    private boolean hasMore = true;
    /**
     * Count of hot comments placed at the head of comments; passed to the adapter as its head
     * position.
     */
    private int hotCount = 0;
    /**
     * Id of the comment being replied to, sent as cid_reference; an empty string means a plain
     * comment on the article.
     */
    private String replyId = "";

    private View actionBarView;
    private View backButton;
    private boolean shouldReport = false;
    private String draft = "";
    private String unusedDraft = "";
    private String picUrl;
    private String newsUrl;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_main);
        setupActionBar();

        // getInt returns 0 when aid is absent, and that 0 would then be sent as the article id.
        newsId = getIntent().getExtras().getInt("aid");
        newsTitle = getIntent().getExtras().getString("title");
        picUrl = getIntent().getExtras().getString("pic");
        newsUrl = getIntent().getExtras().getString("url");
        titleView = (TextView) findViewById(R.id.comment_tv_title);

        commentListView = (ListView) findViewById(R.id.comment_lv);
        progressWheel = (ProgressWheel) findViewById(R.id.comment_pw);

        inputTv = (TextView) findViewById(R.id.comment_tv_input);
        inputTv.setOnClickListener(this);
        inputLayout = (LinearLayout) findViewById(R.id.comment_llyt_input);

        titleView.setText(newsTitle);

        progressWheel.setText("loading");
        progressWheel.startSpinning();

        // The loading footer is inflated once and only attached when a page came back full, so it
        // marks that more may follow.
        footerView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.listview_loading_view, null);
        commentListView.setOnScrollListener(new ScrollListener());
        // Starts the listHandler then nextPageHandler chain for page 1.
        loadComments();
    }

    private void setupActionBar(){
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The throwaway LinearLayout parent lets the custom bar's layout params resolve without
        // attaching it there.
        actionBarView = getLayoutInflater().inflate(R.layout.car_test_detail_comment_actionbar, new LinearLayout(mContext), false);
        mActionBar.setCustomView(actionBarView);
        backButton = actionBarView.findViewById(R.id.car_test_detail_comment_llyt_back);
        backButton.setOnClickListener(this);
    }

    private void loadComments() {
        JSONObject param = new JSONObject();
        try {
            param.put("aid", newsId);
            param.put("ord", 2);
            param.put("page", page);
            param.put("pageSize", pageSize);
            param.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keys are left unquoted and the param object is inlined as JSON text; msgType 107 is used
        // for both list requests, with ord telling them apart.
        final String msg = "{msgType:107,clientType:1,param:" + param.toString()
                + "}";
        final String encodeData = Base64Util.base64Encode(msg.getBytes());
        // A new request object is made per load and bound to listHandler, and send runs off the
        // main thread so the network call never blocks the UI.
        listTask = new CommentRequest(listHandler);
        Thread sendLoginRequestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                listTask.setMsg(encodeData);
                listTask.send();
            }
        });
        sendLoginRequestThread.start();
    }

    // loadComments方法用到的handler----------↓ listHander
    @SuppressLint("HandlerLeak")
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject param = new JSONObject();
            switch (msg.what) {
                case 1:
                    findViewById(R.id.nodata).setVisibility(View.GONE);
                    List<Comment> commentTmp = (List<Comment>) msg.obj;
                    // Hot comments come only from the first five entries of page 1. Example: page
                    // 1 returns 8 comments with zan counts 5,1,3,0,4 in the first five; entries 0,
                    // 2 and 4 are added and hotCount becomes 3. On later pages nothing is added
                    // here, yet the second request below still runs.
                    if (commentTmp.size() > 5) {
                        for (int i = 0; i < 5; i++) {
                            if (page == 1 && commentTmp.get(i).getZan_count() >= 3) {
                                hotCount++;
                                comments.add(commentTmp.get(i));
                            }
                        }
                    } else {
                        for (Comment c : commentTmp) {
                            if (page == 1 && c.getZan_count() >= 3) {
                                hotCount++;
                                comments.add(c);
                            }
                        }
                    }

                    // The second request asks for the same page and page size with ord 1;
                    // nextPageHandler appends its result behind the hot comments.
                    try {
                        param.put("aid", newsId);
                        param.put("ord", 1);
                        param.put("page", page);
                        param.put("pageSize", pageSize);
                        param.put("type", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final String request = "{msgType:107,clientType:1,param:"
                            + param.toString() + "}";
                    final String encodeData = Base64Util
                            .base64Encode(request.getBytes());

                    nextPageTask = new CommentRequest(nextPageHandler);

                    Thread sendLoginRequestThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            nextPageTask.setMsg(encodeData);
                            nextPageTask.send();
                        }
                    });
                    sendLoginRequestThread.start();
                    break;
                case 2:
                    // On an error page 1 shows the no-data view; later pages step page back so the
                    // next scroll retries the same page.
                    if (page > 1) {
                        page--;
                    } else {
                        findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    }
                    // Cleared here only on failure; after success it is cleared by nextPageHandler
                    // once the second request returns.
                    loading = false;
                    String errorMsg = (String) msg.obj;
                    progressWheel.setVisibility(View.GONE);
                    Toast.makeText(CommentAction.this, errorMsg,
                            Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    if (page > 1) {
                        page--;
                    } else {
                        findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    }
                    loading = false;
                    progressWheel.setVisibility(View.GONE);
                    showToast("连接服务器超时，请检查网络后重试");
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler nextPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<Comment> commentTmp = (List<Comment>) msg.obj;
                    // Appended before the size check, so the shared list grows even while the view
                    // is still being set up.
                    comments.addAll(commentTmp);
                    if (commentTmp.size() > 0) {
                        findViewById(R.id.nodata).setVisibility(View.GONE);
                        // Page 1 is both the first load and the reload after a successful post.
                        if (page == 1) {
                            progressWheel.stopSpinning();
                            progressWheel.setVisibility(View.GONE);
                            commentListView.setVisibility(View.VISIBLE);

                            // The first load builds the adapter; the footer is added before
                            // setAdapter, the order older ListView versions require.
                            if (adapter == null) {
                                adapter = new CommentListAdapter(CommentAction.this, comments, commentListView, hotCount);
                                // A footer is shown only for a full page, e.g. exactly 20 of 20
                                // comments; a short page means the end was reached.
                                if (commentTmp.size() == pageSize)
                                    commentListView.addFooterView(footerView);
                                commentListView.setAdapter(adapter);

                            } else {
                                // Removed before the size check so a reload never ends up with two
                                // footers.
                                commentListView.removeFooterView(footerView);
                                if (commentTmp.size() == pageSize)
                                    commentListView.addFooterView(footerView);
                                adapter.setHeadPosition(hotCount);
                                adapter.replaceItems(comments);
                                // Posted so the jump to the top happens after the list has laid
                                // out the replaced items.
                                commentListView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        commentListView.setSelection(0);

                                    }
                                });
                            }

                        } else {
                            // Later pages only refresh the adapter with the grown list; footer and
                            // head position stay as they are.
                            adapter.replaceItems(comments);
                        }

                    } else {
                        if (page == 1) {
                            progressWheel.stopSpinning();
                            progressWheel.setVisibility(View.GONE);
                            findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                            Toast.makeText(CommentAction.this, "暂无评论数据",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // An empty later page removes the footer and clears hasMore; page
                            // keeps its raised value, which no longer matters because loading
                            // stops.
                            commentListView.removeFooterView(footerView);
                            Toast.makeText(CommentAction.this, "已没有更多信息",
                                    Toast.LENGTH_SHORT).show();
                            hasMore = false;
                        }
                    }
                    break;
                case 2:
                    String errorMsg = (String) msg.obj;
                    progressWheel.setVisibility(View.GONE);
                    Toast.makeText(CommentAction.this, errorMsg,
                            Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    showToast("连接服务器超时，请检查网络后重试");
                    break;
            }
            // Runs after every outcome, so a success, an error and a timeout all allow the next
            // scroll-triggered load.
            loading = false;
        }
    };

    // ↓下面是发表评论时所需

    @Override
    public void onSubmit(String content, int aid) {
        // Called by ReplyDialog, so commentDialog has already been created by showCommentDialog or
        // onClick.
        if (commentDialog.isShowing())
            commentDialog.dismiss();
        if (shouldReport) {
            reportCommentEvent();
        }
        if (StringUtil.isNotBlank(content)) {
            showProcessDilaog();
            // The text is kept as draft until postHandler reports success, so a failed post
            // reopens the dialog with it.
            draft = content;
            // A uid of "0" is the not-logged-in value, the same default onClick checks.
            String uid = LocalApplication.getInstance().sharedPreferences
                    .getString("uid", "0");
            String session = LocalApplication.getInstance().sharedPreferences
                    .getString("session", "");

            JSONObject param = new JSONObject();
            try {
                param.put("uid", uid);
                param.put("aid", newsId);
                // In this path the content is URL-encoded as UTF-8 before going into the JSON; the
                // comment_tv_post branch in onClick puts the trimmed text in as typed.
                param.put("content", URLEncoder.encode(content,"UTF-8"));
                param.put("cid_reference", replyId);
                param.put("source", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // msgType 105 posts a comment; the session is wrapped in single quotes and uid is
            // inlined unquoted.
            final String msg = "{msgType:105,session:'" + session + "'"
                    + ",uid:" + uid
                    + ",clientType:1,param:" + param.toString() + "}";

            final String encodeData = Base64Util.base64Encode(msg.getBytes());
            // MessageSender is bound to postHandler, which receives 1 for success, 2 with an error
            // text, 0 or -1 for a timeout.
            postTask = new MessageSender(postHandler);
            Thread sendCommentThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    postTask.send(encodeData);
                }
            });
            sendCommentThread.start();
        } else {
            if (inputEt != null)
                inputEt.requestFocus();
            showToast("请先输入评论内容");
        }


    }

    // ↑↑onSubmit方法用到的----------↓ postHander
    @SuppressLint("HandlerLeak")
    private Handler postHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The input bar and the progress dialog are closed for every result before the cases
            // are handled.
            inputLayout.setVisibility(View.GONE);
            dissmissDialog();
            switch (msg.what) {
                // Success puts every paging field back to its starting value and reloads page 1;
                // the adapter is kept, so nextPageHandler takes its replace-and-scroll-to-top
                // branch.
                case 1:
                    showToast("发布成功");
                    commentListView.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.startSpinning();
                    draft = "";
                    page = 1;
                    lastVisibleIndex = 0;
                    loading = false;
                    hasMore = true;
                    hotCount = 0;
                    comments.clear();
                    loadComments();
                    break;
                case 0:

                    break;
                case 2:
                    String errorMsg = (String) msg.obj;
                    showToast(errorMsg);
                    break;
                case -1:
                    showToast("连接服务器超时，请检查网络后重试");
                    break;
            }
        }
    };

    @Override
    public void onTextSaved(String text) {
        draft = text;
    }


    /**
     * Sets the reply target, then opens the dialog with initText and the saved draft; the keyboard
     * is requested 200 ms later from a one-shot Timer that cancels itself after running.
     */
    public void showCommentDialog(String initText, String mReplyId) {
        replyId = mReplyId;
        commentDialog = new ReplyDialog(mContext, 0
                , initText, draft, this);
        commentDialog.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyBoard();
                timer.cancel();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_test_detail_comment_llyt_back:
                finish();
                break;
            case R.id.comment_tv_input:
                String uid = LocalApplication.getInstance().sharedPreferences
                        .getString("uid", "0");
                // Users without a stored uid are sent to the login screen instead of the dialog.
                if (uid.equals("0")){
                    showToast("登录以后才能发表评论");
                    startActivity(new Intent(CommentAction.this, Login2Activity.class));
                } else {
                    commentDialog = new ReplyDialog(mContext, 0
                            , "说说你的看法", draft, this);
                    commentDialog.show();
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
            case R.id.comment_tv_post:
                // The post view is disabled at once so a second tap cannot send the same comment
                // twice.
                v.setEnabled(false);
                v.setClickable(false);
                if (commentDialog.isShowing())
                    commentDialog.dismiss();
                if (shouldReport) {
                    reportCommentEvent();
                }
                if (StringUtil.isNotBlank(inputEt.getText().toString().trim())) {
                    showProcessDilaog();
                    draft = inputEt.getText().toString().trim();
                    String uid2 = LocalApplication.getInstance().sharedPreferences
                            .getString("uid", "");
                    String session = LocalApplication.getInstance().sharedPreferences
                            .getString("session", "");

                    JSONObject param = new JSONObject();
                    try {
                        param.put("uid", uid2);
                        param.put("aid", newsId);
                        param.put("content", inputEt.getText().toString().trim());
                        param.put("cid_reference", replyId);
                        param.put("source", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final String msg = "{msgType:105,session:'" + session + "'"
                            + ",uid:" + uid2
                            + ",clientType:1,param:" + param.toString() + "}";
                    final String encodeData = Base64Util.base64Encode(msg.getBytes());
                    postTask = new MessageSender(postHandler);
                    Thread sendCommentThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            postTask.send(encodeData);
                        }
                    });
                    sendCommentThread.start();
                } else {
                    inputEt.requestFocus();
                    showToast("请先输入评论内容");
                    // Returns early on empty input so nothing is sent; the valid path leaves
                    // through the break.
                    return;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // BACK first hides an open input bar and only leaves the activity when it is already
        // hidden.
        if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Example: first visible item 15 and 6 visible rows give index 20.
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // With 20 comments and the footer at index 20, reaching the footer while the list is
            // idle loads the next page; loading blocks a second load until a handler clears it.
            if (lastVisibleIndex == comments.size()
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && hasMore) {
                if (!loading) {
                    loading = true;
                    page++;
                    loadComments();
                }
            }
        }
    }

    /**
     * Builds the post for addLinkBlog: user id, comment text, coordinates, a place name, the
     * article id, title and image, and newsArgs holding "0" and the article url.
     */
    private void reportCommentEvent() {
        BlogApi api = BlogApi.newInstance();
        HashMap<String, String> link = new HashMap<String, String>();
        link.put("uid", mApp.sharedPreferences.getString("uid", ""));
        link.put("content", inputEt.getText().toString().trim());
        link.put("mapLng", mApp.location.getLongitude()+"");
        link.put("mapLat", mApp.location.getLatitude()+"");

        String province = mApp.location.getProvince();
        // An empty or missing province or city falls back to the fixed defaults named in the
        // comments.
        if(province==null||"".equals(province))
            province = "四川";//默认四川

        String city = mApp.location.getCity();
        if(city==null||"".equals(city))
            city = "成都";//默认成都

        // mapName is "province,city,city" with the given characters removed from each part by
        // replace.
        link.put("mapName", province
                .replace("省", "") + "," + city.replace("市", "")+","+city.replace("市", ""));

        link.put("newsId", newsId + "");
        link.put("title", newsTitle);
        link.put("img", picUrl);
        JSONArray array = new JSONArray();
        array.put("0");
        
        array.put(newsUrl);
        
        link.put("newsArgs", array.toString());
        
        // Both callbacks are empty, so the result of this call has no effect on the screen.
        api.addLinkBlog(link, new ResponseCallback() {
            @Override
            public void onFailure(String arg0) {
            }

            @Override
            public void onSuccess(Object arg0) {
            }
        });
    }

    @Override
    protected void onResume() {
        // The same page name is passed to onPageEnd in onPause so the two calls pair up.
        StatService.onPageStart(mContext, "资讯评论列表");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(mContext, "资讯评论列表");
        super.onPause();
    }
}
