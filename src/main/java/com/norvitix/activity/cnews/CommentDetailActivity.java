/*
 * Shows one comment with its replies and lets the user like it, reply to it, or delete it or one
 * of its replies. onCreate reads the aid, cid and topic_id extras, puts a header view above the
 * XListView and starts a refresh. loadComments fills that header and appends one page of replies,
 * using lastIndex and lastCommentId as a cursor that onRefresh resets. onClick and the adapter and
 * dialog callbacks set replyToId or commentId first, then call postComment, likeComment or
 * deleteComment, and each success reloads, updates the header or closes the screen. The liked
 * state is kept in shared preferences under the comment id as a string.
 */
package com.norvitix.activity.cnews;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.msg.ReplyDialog;
import com.norvitix.application.LocalApplication;
import com.norvitix.dialog.PromptDialog;
import com.norvitix.entity.CommentInfoBeen;
import com.norvitix.entity.CommentInfoListBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the listener for the adapter's reply and delete taps, the reply dialog's submit and
 * draft events, the delete prompt's confirm and the list's refresh and load-more, so each of those
 * receives `this`.
 */
public class CommentDetailActivity extends BaseActivity implements CommentAdapter.ReplyListener,ReplyDialog.ReplyDialogListener,PromptDialog.PromptListener,XListView.XListViewListener {

    private XListView commentListView;
    private CommentAdapter commentAdapter;
    private View headerView;
    private LinearLayout zanLayout;
    private ImageView headIcon;
    private TextView nameText;
    private TextView timeText;
    private TextView zanNumText;
    private ImageView zanIcon;
    private TextView contentText;
    private TextView commentCountText;

    /**
     * The same list instance goes to CommentAdapter in onCreate, and loadComments clears and
     * appends it in place rather than replacing it.
     */
    private ArrayList<CommentInfoListBeen> commentList = new ArrayList<>();
    private ReplyDialog inputDialog;
    private PromptDialog deleteDialog;
    /**
     * Stays null until the first successful loadComments, which is why the reply-bar click checks
     * it; deleteComment compares against its id.
     */
    private CommentInfoBeen commentInfo;

    /**
     * The pair (-1, 0) marks the first page, and loadComments clears the list only when both still
     * hold these starting values.
     */
    private int lastCommentId = 0;// 上一次刷新出的评论最后一条id, 用于下一次刷新评论
    private int lastIndex = -1;// 上一次刷新出的评论最后一条的index, 用于下一次刷新评论
    private int pageSize = 10;// 每页评论个数
    private int articleId;
    /**
     * Sent as cid_reference when posting. Each load sets it to the main comment's id, and onReply
     * changes it to the chosen reply's id.
     */
    private String replyToId = "";
    private String draftContent = "";// 暂时保存的用户未发送的文本
    private boolean isLiked = false;
    private View actionBarBackLayout;
    private ImageView actionBarBackRight;
    private int topicId;
    /**
     * Serves as the liked-state preference key, as the fallback topic id and as the id to delete.
     * onDelete can overwrite it with a reply id, so the like, main-delete and refresh paths reload
     * it from the "cid" extra first.
     */
    private int commentId;
    private LinearLayout contentLayout;
    private ImageView likeIcon;
    /**
     * Seeded from commentInfo.zan_count on each load and raised by one locally after a successful
     * like.
     */
    private int zanCount;
    private Animation applaudAnimation;
    private TextView addOneText;
    private LinearLayout replyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        initActionBar();
        // Each extra defaults to 0 when absent, and a topic_id of 0 makes the requests fall back
        // to commentId.
        articleId = getIntent().getIntExtra("aid", 0);
        commentId = getIntent().getIntExtra("cid", 0);
        topicId = getIntent().getIntExtra("topic_id", 0);
        findViews();
        setListeners();
        // The header is added before setAdapter so it sits above the reply rows as row zero.
        commentListView.addHeaderView(headerView);
        commentAdapter = new CommentAdapter(mContext, commentList, this, true);
        commentListView.setAdapter(commentAdapter);
        commentListView.startRefresh();
        applaudAnimation = AnimationUtils.loadAnimation(this,R.anim.applaud_animation);
        // Restores the liked look from preferences, keyed by the cid extra as text, e.g. cid 57
        // reads key "57". The same key is written after a successful like.
        if (LocalApplication.getInstance().prefs.getBoolean(commentId+"",false)){
            likeIcon.setImageResource(R.drawable.icon_liked_msg);
            zanIcon.setImageResource(R.drawable.icon_liked_msg);
            zanNumText.setTextColor(getResources().getColor(R.color.text_red));
            isLiked = true;
        }
    }

    /**
     * 初始化Actionbar
     */
    public void initActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated with no parent because the action bar hosts it as its custom view.
        View view = getLayoutInflater().inflate(R.layout.comment_detail_actionbar, null);
        actionBar.setCustomView(view);
        actionBarBackLayout = view.findViewById(R.id.comment_detail_back_layout);
        actionBarBackRight = (ImageView) view.findViewById(R.id.comment_detail_back_right);
    }

    /**
     * 绑定控件
     */
    private void findViews() {
        commentListView = (XListView) findViewById(R.id.comment_detail_listview);
        headerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_comment_detail_head, null);
        zanLayout = (LinearLayout) headerView.findViewById(R.id.fragment_comment_detail_head_zan_layout);
        headIcon = (ImageView) headerView.findViewById(R.id.fragment_comment_detail_head);
        nameText = (TextView) headerView.findViewById(R.id.fragment_comment_detail_name);
        timeText = (TextView) headerView.findViewById(R.id.fragment_comment_detail_time);
        zanNumText = (TextView) headerView.findViewById(R.id.fragment_comment_detail_head_zannum);
        zanIcon = (ImageView) headerView.findViewById(R.id.fragment_comment_detail_head_zan);
        contentText = (TextView) headerView.findViewById(R.id.fragment_comment_detail_head_content);
        commentCountText = (TextView) headerView.findViewById(R.id.fragment_comment_detail_head_comment);
        contentLayout = (LinearLayout) findViewById(R.id.comment_detail_content_layout);
        likeIcon = (ImageView) findViewById(R.id.comment_detail_like);
        addOneText = (TextView) findViewById(R.id.comment_detail_animation_add1);
        replyLayout = (LinearLayout) findViewById(R.id.comment_detail_reply_layout);
    }

    /**
     * 绑定监听
     */
    private void setListeners() {
        commentListView.setXListViewListener(this);
        // Load-more starts off and is switched on by loadComments only when a page comes back
        // full.
        commentListView.setPullLoadEnable(false);
        commentListView.setPullRefreshEnable(true);

        contentLayout.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        actionBarBackLayout.setOnClickListener(this);
        actionBarBackRight.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 发表评论
            case R.id.comment_detail_content_layout:
                // A uid of "0", which is also the default, means nobody is logged in, so the user
                // is sent to login instead.
                String userId = LocalApplication.getInstance().prefs.getString("uid", "0");
                if ("0".equals(userId)) {
                    showToast("登录以后才能发表评论");
                    startActivity(new Intent(mContext, Login2Activity.class));
                } else {
                    // The bottom bar always replies to the main comment once it is loaded,
                    // overriding any reply target left by onReply.
                    if (commentInfo!=null){
                        replyToId = commentInfo.id;
                    }
                    inputDialog = new ReplyDialog(mContext, 0, "说说你的看法", draftContent, this);
                    inputDialog.show();
                    // Shows the keyboard 200 ms after the dialog appears, and the task cancels its
                    // own Timer so the timer thread ends after one run.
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
            case R.id.comment_detail_like:
            case R.id.fragment_comment_detail_head_zan_layout:
                String userIds = LocalApplication.getInstance().prefs.getString("uid", "0");
                if ("0".equals(userIds)) {
                    startActivity(new Intent(mContext, Login2Activity.class));
                } else {
                    // isLiked turns true after a like or when preferences hold the flag, so a
                    // comment can be liked once.
                    if (!isLiked){
                        // Reloaded because onDelete may have left a reply's id in commentId.
                        commentId = getIntent().getIntExtra("cid",0);
                        likeComment();
                    }
                }
                break;
            case R.id.comment_detail_back_layout:
                finish();
                break;
            case R.id.comment_detail_back_right:
                // Reloaded so that confirming the prompt deletes the main comment and not a reply
                // chosen earlier through onDelete.
                commentId = getIntent().getIntExtra("cid",0);
                deleteDialog = new PromptDialog(mContext,"是否删除该条评论",this);
                deleteDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 点赞主贴
     */
    private void likeComment() {
        showProcessDilaog();
        NetworkRequest nr = NetworkRequest.getInstance();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        param.put("bid", articleId);
        // Prefers topicId when it is non-zero. For example, topic_id 0 with cid 57 sends cid=57,
        // while topic_id 12 sends 12.
        param.put("cid", topicId != 0 ? topicId : commentId);
        nr.requestWithAuthCallback(ApiEndpoints.blogLikeUrl, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                isLiked = true;
                likeIcon.setImageResource(R.drawable.icon_liked_msg);
                // Raises the header count locally without reloading, from the zan_count taken at
                // the last load.
                zanCount++;
                zanNumText.setText(zanCount + "");
                zanNumText.setTextColor(getResources().getColor(R.color.text_red));
                // Stores the flag under the same key onCreate reads, so the liked look survives
                // reopening this screen.
                LocalApplication.getInstance().prefs.edit().putBoolean(commentId+"",true).commit();
                likeIcon.setImageResource(R.drawable.icon_liked_msg);
                zanIcon.setImageResource(R.drawable.icon_liked_msg);
                addOneText.setVisibility(View.VISIBLE);
                addOneText.startAnimation(applaudAnimation);
                // Hides the "+1" label one second after its animation starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addOneText.setVisibility(View.GONE);
                    }
                },1000);

            }

            @Override
            public void onFailure(String errorMessage) {
                dissmissDialog();
                showToast(errorMessage);
            }

        });
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        NetworkRequest nr = NetworkRequest.getInstance();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", articleId);
        // Uses the same topic fallback as likeComment, so both requests address the same thread.
        param.put("topic_id",topicId!=0?topicId:commentId);
        // Sends the index and id of the last reply received so that the next page starts after it;
        // on refresh these are -1 and 0.
        param.put("index_t", lastIndex);
        param.put("id", lastCommentId);
        param.put("pageSize", pageSize);
        nr.requestWithAuthCallback(ApiEndpoints.blogReplyByTopicUrl, param,new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // 评论详情
                    JSONObject res = new JSONObject(response.toString());
                    commentInfo = JSON.parseObject(res.getJSONObject("commentInfo").toString(), CommentInfoBeen.class);
                    // The author of the main comment sees the delete icon in the action bar and no
                    // reply bar, and everyone else sees the reverse.
                    if (commentInfo.uid.equals(LocalApplication.getInstance().prefs.getString("uid","0"))){
                        actionBarBackRight.setVisibility(View.VISIBLE);
                        replyLayout.setVisibility(View.GONE);
                    }else{
                        actionBarBackRight.setVisibility(View.GONE);
                        replyLayout.setVisibility(View.VISIBLE);
                    }
                    // Every load points replies back at the main comment, so a target left over
                    // from onReply does not carry past a reload.
                    replyToId = commentInfo.id;
                    contentText.setText(commentInfo.content);
                    zanCount = commentInfo.zan_count;
                    zanNumText.setText(commentInfo.zan_count + "");
                    LogUtils.log("my","=== ==="+LocalApplication.getInstance().prefs.getLong("offset", 0));
                    // Adds the stored "offset" to create_time before formatting, e.g. create_time
                    // "1000" with offset 5 formats "1005"; with no offset stored, 0 is added.
                    timeText.setText(TimeUtils.formatTime(Long.valueOf(commentInfo.create_time)+LocalApplication.getInstance().prefs.getLong("offset", 0)+""));
                    commentCountText.setText("全部评论 "+commentInfo.comment_count);
                    nameText.setText(commentInfo.u_nick);
                    ImageDisplayUtils.displayAvatar(headIcon, commentInfo.u_head);
                    // 评论列表
                    JSONObject result = new JSONObject(response.toString());
                    List<CommentInfoListBeen> infoList = JSON.parseArray(result.getJSONArray("info").toString(), CommentInfoListBeen.class);
                    // Only a first-page load clears the old rows, so load-more appends to them.
                    if (lastIndex == -1 && lastCommentId == 0) {
                        commentList.clear();
                    }
                    // The cursor moves to the last item of a non-empty page, and an empty page
                    // leaves it where it was.
                    if(infoList != null && infoList.size() != 0) {
                        lastCommentId = infoList.get(infoList.size() - 1).id;
                        lastIndex = infoList.get(infoList.size() - 1).index_t;
                    }
                    commentList.addAll(infoList);
                    // A short page means nothing more is left. For example, 7 rows with a pageSize
                    // of 10 turns load-more off, and exactly 10 keeps it on.
                    if(infoList != null && infoList.size() < pageSize) {// 当前已加载到最后一页
                        commentListView.setPullLoadEnable(false);
                    } else {
                        commentListView.setPullLoadEnable(true);
                    }
                    commentAdapter.setUid(commentInfo.uid);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on error alike, so the list's refresh and load-more
                    // indicators always stop.
                    commentListView.stopRefresh();
                    commentListView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                showToast(errorMessage);
                commentListView.stopRefresh();
                commentListView.stopLoadMore();
            }

        });
    }


    @Override
    public void onRefresh() {
        // Restarts from the first page and restores commentId, which onDelete may have changed.
        lastIndex = -1;
        lastCommentId = 0;
        commentId = getIntent().getIntExtra("cid",0);
        loadComments();
    }

    @Override
    public void onLoadMore() {
        // Reuses the cursor left by the last load to fetch the next page.
        loadComments();
    }

    /***
     * 发布文章评论
     *
     * @param comment
     *            评论内容
     */
    private void postComment(String comment) {
        showProcessDilaog();
        NetworkRequest nr = NetworkRequest.getInstance();
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        param.put("bid", articleId);
        param.put("content", comment);
        // Posts as a reply to whatever replyToId holds: the main comment by default, or a reply
        // chosen in onReply.
        param.put("cid_reference", replyToId);
        nr.requestWithAuthCallback(ApiEndpoints.addBlogCommentUrl, param,new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                showToast("评论成功");
                if (inputDialog.isShowing()) {
                    inputDialog.dismiss();
                }
                // The draft is cleared only on success, so a failed post keeps the text for the
                // next dialog.
                draftContent = "";
                // Reloads from the first page so the new reply appears with fresh counts.
                onRefresh();
            }

            @Override
            public void onFailure(String errorMessage) {
                dissmissDialog();
                showToast(errorMessage);
            }
        });
    }




    /**
     * 删除评论
     *
     * @param cid
     *            评论id
     */
    private void deleteComment(final String cid) {
        showProcessDilaog();
        NetworkRequest nr = NetworkRequest.getInstance();
        HashMap<String, Object> param = new HashMap<>();
        param.put("bid", articleId);
        param.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        param.put("cid", cid);
        nr.requestWithAuthCallback(ApiEndpoints.deleteBlogCommentUrl, param,new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                // Deleting the main comment broadcasts "com.delete_comment_refresh" and closes
                // this screen, while deleting a reply just reloads the list.
                if (cid.equals(commentInfo.id)){
                    Intent intent = new Intent("com.delete_comment_refresh");
                    sendBroadcast(intent);
                    finish();
                }else{
                    onRefresh();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                dissmissDialog();
                showToast(errorMessage);
            }
        });
    }





    @Override
    public void onSubmit(String content, int i) {
        postComment(content);
    }

    @Override
    public void onTextSaved(String draft) {
        // Kept so the next ReplyDialog, opened from either the bar or a reply, starts with the
        // unsent text.
        draftContent = draft;// 保存用户未发送的文本
    }

    @Override
    public void onDelete(String cid) {
        // A cid that is not numeric throws NumberFormatException here. A numeric cid stays in
        // commentId until onConfirm uses it.
        commentId = Integer.valueOf(cid);
        deleteDialog = new PromptDialog(mContext,"是否删除该条评论",this);
        deleteDialog.show();
    }

    @Override
    public void onReply(String cid, String author) {
        // The reply's author is passed where the bottom bar passes its prompt text.
        replyToId = cid;
        inputDialog = new ReplyDialog(mContext, 0, author, draftContent, this);
        inputDialog.show();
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
    public void onConfirm() {
        // Deletes whatever commentId holds at confirm time: the main comment when the action-bar
        // icon opened the prompt, or a reply when onDelete opened it.
        deleteDialog.dismiss();
        deleteComment(commentId + "");
    }
}
