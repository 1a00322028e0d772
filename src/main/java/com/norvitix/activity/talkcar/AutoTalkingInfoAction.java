/*
 * Shows one post, received as the "auto" extra, above its paged comment list. The header layout is
 * chosen by the post's type and, for vote posts, by whether there are exactly two car options.
 * onCreate inflates that header and fills it from the shared talking object. It then adds the
 * header and a comment-title row as list headers and loads the first page of comments. Refresh,
 * load-more, commenting, liking, voting, deleting and login broadcasts all go through BlogApi
 * callbacks that change talking and the visible widgets in place. That same talking object is
 * handed back to the caller as the "auto" result when the screen closes.
 */
package com.norvitix.activity.talkcar;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.api.BlogApi;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.QuotationActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.profile.OtherProfileAction;
import com.norvitix.adapter.AutoTalkingPictureAdapter;
import com.norvitix.adapter.ZanHeadAdapter;
import com.norvitix.adapter.CommentAdapter;
import com.norvitix.adapter.CarVoteAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AutoCar;
import com.norvitix.entity.AutoComment;
import com.norvitix.entity.AutoTalking;
import com.norvitix.entity.ZanUser;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.DisplayCompleteListView;
import com.norvitix.view.pullableview.CListView;
import com.norvitix.view.pullableview.PullableView;
import com.norvitix.view.sweetalert.SweetAlertDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is its own click, long-click, row-click, vote-result and pull-to-refresh listener,
 * so the handlers below dispatch on view id or on talkingType.
 */
public class AutoTalkingInfoAction extends BaseActivity implements View.OnLongClickListener, AdapterView.OnItemClickListener,
        CarVoteAdapter.VoteCallback, PullableView.OnRefreshListener {

    /**
     * Main list. Its first rows are the post header and the comment-title header, followed by one
     * row per entry of commentsList.
     */
    private CListView listView;

    // 帖子分类（0=普通帖子，1=投票，2=原创内容）
    private static final int SINGLE = 0;
    private static final int MULTI = 1;
    private static final int ORIGIN = 2;

    // 帖子详情
    // 公用
    private ZanHeadAdapter zanAdapter;
    // 普通、单图、原创
    private GridView voteGridView;
    private AutoTalkingPictureAdapter imageAdapter;
    /**
     * Backing list for commentsAdapter. It is cleared on refresh and appended on load-more, and
     * newly posted comments are inserted at index 0.
     */
    private List<AutoComment> commentsList = new ArrayList<>();
    private CommentAdapter commentsAdapter;
    /**
     * Paging cursor sent as "id" to getBlogComments. "0" requests the first page; after a load it
     * holds the id of the last comment in commentsList, so the next request continues after it.
     */
    private String commentLevel = "0";
    /**
     * Header view inflated for the current talkingType. The matching init*Header method looks up
     * its child widgets.
     */
    private View itemHeaderView;
    /**
     * Comment-title row, used as a TextView showing the comment count. It is removed from the list
     * whenever no comments are held.
     */
    private View headCommentsView;

    private ImageView headImage;
    private ImageView brandImage;
    private TextView nameText;
    private TextView timeText;
    private TextView msgText;
    private TextView addressText;
    private TextView likeText;
    private TextView commentsText;
    private ImageView likeImage;
    private LinearLayout likeLayout;
    private LinearLayout commentsLayout;
    private DisplayCompleteGridView picGridView;
    private RelativeLayout voteCommentsLayout;    // 控制

    // 车型
    private RelativeLayout carLayout;
    private ImageView carImage;
    private TextView carNameText;
    private TextView carPriceText;

    // 评论输入
    private EditText contentEdit;
    private TextView editText;
    private RelativeLayout foot;

    // 投票
    // 两种投票样式 的公用
    private AutoTalking talking;
    /**
     * Copied from talking.type in onCreate and in reloadTalking. It is compared with SINGLE, MULTI
     * and ORIGIN to pick both the header layout and the widgets each handler updates.
     */
    private int talkingType;

    /**
     * Last comment returned by addBlogComment. It is also inserted at the top of commentsList.
     */
    private AutoComment newComment;
    /**
     * Read from the "comments" extra. When it is 1, the first successful comment load scrolls to
     * row 1 after one second and then resets the flag to 0, so later loads do not scroll.
     */
    private int pendingScrollFlag = 0;

    // twotwotwo
    private ImageView twoHeadImage;
    private ImageView twoBrandImage;
    private TextView twoNameText;
    private TextView twoTimeText;
    private TextView twoMsgText;
    private TextView twoAddressText;
    private TextView twoCommentsText;
    private TextView twoLikeText;
    private GridView twoVoteGridView;
    private DisplayCompleteListView twoCommentsListView;
    private LinearLayout twoLikeLayout;
    private LinearLayout twoCommentsLayout;
    private ImageView twoLikeImage;

    // 投票数据
    private TextView twoPeopleText;
    private LinearLayout twoCarOneResultLayout;
    private ImageView twoCarOneImage;
    private TextView twoCarOneName;
    private TextView twoCarOneVote;
    private ProgressBar twoCarOneProgress;
    private TextView twoCarOneResultText;
    private LinearLayout twoCarTwoResultLayout;
    private ImageView twoCarTwoImage;
    private TextView twoCarTwoName;
    private TextView twoCarTwoVote;
    private ProgressBar twoCarTwoProgress;
    private TextView twoCarTwoResultText;
    private RelativeLayout twoVoteCommentsLayout;    // 控制


    // moremoremore
    private ImageView moreHeadImage;
    private ImageView moreBrandImage;
    private TextView moreNameText;
    private TextView moreTimeText;
    private TextView moreMsgText;
    private TextView moreAddressText;
    private TextView moreCommentsText;
    private TextView moreLikeText;
    private GridView moreVoteGridView;
    private DisplayCompleteListView moreCommentsListView;
    private LinearLayout moreLikeLayout;
    private LinearLayout moreCommentsLayout;
    private ImageView moreLikeImage;

    // 投票数据
    private TextView morePeopleText;
    private DisplayCompleteListView moreCarListView;
    private RelativeLayout moreVoteCommentsLayout;    // 控制

    // 车型投票部分
    private CarVoteAdapter voteAdapter;

    // 复制粘贴功能
    private PopupWindow copyPopup;

    // 下拉刷新
    @Override
    public void onRefresh(PullableView view) {
        // Resetting the cursor makes the request start from the newest page, and
        // loadComments(true) clears the old rows inside its success callback.
        commentLevel = "0";
        loadComments(true);
    }

    // 上拉加载更多
    @Override
    public void onLoadMore(PullableView view) {
        // Keeps the current commentLevel, so the server returns the page after the last loaded
        // comment.
        loadComments(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_talking_info);

        // The caller must supply the post as the serializable "auto" extra, because its type is
        // read on the very next lines.
        talking = (AutoTalking) getIntent().getSerializableExtra("auto");
        pendingScrollFlag = getIntent().getIntExtra("comments",0);
        talkingType = talking.type;

        initUIAcionBar("侃车");
        // initViews must run after talkingType is set, since it picks the header layout from it.
        // It must also run before the fill methods, which write into the widgets it looks up.
        initViews();
        // SINGLE and ORIGIN share the picture layout. MULTI splits on option count: exactly two
        // options use the two-choice layout, and any other count uses the list layout.
        if (talkingType == SINGLE || talkingType == ORIGIN) {
            fillPicTalking();
        }
        if (talkingType == MULTI) {
            if (talking.objList.size() == 2) {
                fillTwoChoice();
            } else {
                fillMoreChoice();
            }
        }
        bindListeners();

        // Header order matters. itemHeaderView becomes row 0 and headCommentsView row 1, which is
        // why onItemClick subtracts 2 to index commentsList.
        listView.addHeader(itemHeaderView);
        listView.addHeader(headCommentsView);
        // The adapter is given commentsList itself; later code changes that list in place and then
        // calls notifyDataSetChanged.
        commentsAdapter = new CommentAdapter(AutoTalkingInfoAction.this, commentsList, talkingType);
        listView.setAdapter(commentsAdapter);
        // First page load. isClear is true, so anything already in commentsList is replaced.
        loadComments(true);

        // Registered here and unregistered in onDestroy, so a login finished on another screen
        // reloads this post while the activity exists.
        registerLoginReceiver();
    }

    private void initViews() {
        // 构建评论标题视图
        headCommentsView = getLayoutInflater().inflate(R.layout.view_auto_talking_info_head_comments, null);
        // foot is the comment input bar. initPicHeader hides it for ORIGIN posts, so it has to be
        // looked up before the header init below runs.
        foot = (RelativeLayout) findViewById(R.id.auto_talking_info_submit_rl);
        editText = (TextView) findViewById(R.id.auto_talking_info_submit);
        listView = (CListView) findViewById(R.id.auto_talking_info_listview);
        contentEdit = (EditText) findViewById(R.id.auto_talking_info_edit);

        // 加入列表头
        switch (talkingType) {
            case SINGLE:
            case ORIGIN:
                itemHeaderView = getLayoutInflater().inflate(R.layout.item_auto_talking_list_pic, null);
                initPicHeader();
                break;
            case MULTI:
                // The same exactly-two-options test appears in onCreate, postComment, likeTalking,
                // unlikeTalking, voteOption and reloadTalking. That keeps the layout chosen here
                // in step with the widgets those methods update.
                if (talking.objList.size() == 2) {
                    itemHeaderView = getLayoutInflater().inflate(R.layout.item_auto_talking_choice_two, null);
                    initTwoChoiceHeader();
                } else {
                    itemHeaderView = getLayoutInflater().inflate(R.layout.item_auto_talking_choice_four, null);
                    initMoreChoiceHeader();
                }
                break;
        }
    }

    /**
     * Looks up the picture-layout widgets. Only the like row, comment row and message long-press
     * get listeners here; the profile and car-card listeners are set in fillPicTalking.
     */
    private void initPicHeader() {
        // 获取视图控件
        headImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_head);
        brandImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_brand);
        nameText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_name);
        timeText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_time);
        msgText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_msg);
        addressText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_address);
        likeText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_like);
        commentsText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_comments);
        carLayout = (RelativeLayout) itemHeaderView.findViewById(R.id.item_auto_talking_car_rl);
        carImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_car_image);
        carNameText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_car_name);
        carPriceText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_car_price);

        likeImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_like_image);
        likeLayout = (LinearLayout) itemHeaderView.findViewById(R.id.item_auto_talking_like_ll);
        commentsLayout = (LinearLayout) itemHeaderView.findViewById(R.id.item_auto_talking_comments_ll);

        voteGridView = (GridView) itemHeaderView.findViewById(R.id.item_auto_talking_vote_gridview);
        picGridView = (DisplayCompleteGridView) itemHeaderView.findViewById(R.id.item_auto_talking_gridview);
        voteCommentsLayout = (RelativeLayout) itemHeaderView.findViewById(R.id.item_auto_talking_vote_comments_rl);

        // 是否写评论
        if (talkingType == ORIGIN) {
            // ORIGIN posts hide the whole comment input bar, and onItemClick ignores row taps for
            // them as well.
            foot.setVisibility(View.GONE);
        }
        // 添加listener
        likeLayout.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);
        // Long-pressing the message text opens the copy popup through onLongClick.
        msgText.setOnLongClickListener(this);

    }

    /**
     * Looks up the two-option vote widgets. Only the comment row and message long-press are wired
     * here; the like row, car images and vote buttons get anonymous listeners in fillTwoChoice.
     */
    private void initTwoChoiceHeader() {
        // 获取视图控件
        twoHeadImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_head);
        twoBrandImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_brand);
        twoNameText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_name);
        twoTimeText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_time);
        twoMsgText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_msg);
        twoAddressText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_address);
        twoCommentsText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_comments);
        twoLikeText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_like);

        twoVoteGridView = (GridView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_vote_gridview);
        twoCommentsListView = (DisplayCompleteListView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_comments_listview);
        twoLikeLayout = (LinearLayout) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_like_ll);
        twoCommentsLayout = (LinearLayout) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_comments_ll);

        twoLikeImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_like_image);

        twoPeopleText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_people);
        twoCarOneResultLayout = (LinearLayout) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_one_result_ll);
        twoCarOneImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_one_image);
        twoCarOneName = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_one_name);
        twoCarOneVote = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_one_vote);
        twoCarOneProgress = (ProgressBar) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_one_progress);
        twoCarOneResultText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_one_result);
        twoCarTwoResultLayout = (LinearLayout) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_two_result_ll);
        twoCarTwoImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_two_image);
        twoCarTwoName = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_two_name);
        twoCarTwoVote = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_two_vote);
        twoCarTwoProgress = (ProgressBar) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_two_progress);
        twoCarTwoResultText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_car_two_result);

        twoVoteCommentsLayout = (RelativeLayout) itemHeaderView.findViewById(R.id.item_auto_talking_choose_two_like_vote_comments_rl);

        // 添加listener
        twoCommentsLayout.setOnClickListener(this);
        twoMsgText.setOnLongClickListener(this);
    }

    /**
     * Looks up the list-style vote widgets. The like row is wired in fillMoreChoice, and the car
     * options are rendered by CarVoteAdapter inside moreCarListView.
     */
    private void initMoreChoiceHeader() {
        // 获取视图控件
        moreHeadImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_head);
        moreBrandImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_brand);
        moreNameText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_name);
        moreTimeText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_time);
        moreMsgText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_msg);
        moreAddressText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_address);
        moreCommentsText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_comments);
        moreLikeText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_like);

        moreVoteGridView = (GridView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_vote_gridview);
        moreCommentsListView = (DisplayCompleteListView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_comments_listview);
        moreLikeLayout = (LinearLayout) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_like_ll);
        moreCommentsLayout = (LinearLayout) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_comments_ll);

        moreLikeImage = (ImageView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_like_image);

        morePeopleText = (TextView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_people);
        moreCarListView = (DisplayCompleteListView) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_car_listview);

        moreVoteCommentsLayout = (RelativeLayout) itemHeaderView.findViewById(R.id.item_auto_talking_choose_more_like_vote_comments_rl);

        // 添加listener
        moreMsgText.setOnLongClickListener(this);
    }

    /**
     * The submit button, pull-to-refresh and row taps all route back to this activity's own
     * handlers.
     */
    private void bindListeners() {
        editText.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 为视图控件赋值
     */
    private void fillPicTalking() {
        // 头部视图赋值
        // 头像
        ImageDisplayUtils.displayAvatar(headImage, talking.u_head);
        // 品牌
        ImageDisplayUtils.displayRoundedWithListener(brandImage, talking.u_cppdetail_logo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                // The brand badge is hidden when loading fails or completes without a bitmap, so a
                // post with no usable logo shows no empty image.
                brandImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage == null) {
                    brandImage.setVisibility(View.GONE);
                } else {
                    brandImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        // 用户名
        headImage.setOnClickListener(profileClickListener);
        // Both the avatar and the nickname open the author's profile through openUserProfile.
        nameText.setOnClickListener(profileClickListener);
        nameText.setText(talking.u_nick);
        // 帖子发布时间
        timeText.setText(TimeUtils.formatTime(talking.create_time));
        // 帖子内容
        if (TextUtils.isEmpty(talking.content)) {
            msgText.setVisibility(View.GONE);
        } else {
            msgText.setVisibility(View.VISIBLE);
        }
        msgText.setText(talking.content);
        // 加长文字的显示长度
        msgText.setMaxLines(50);

        // 地址信息
        if (!TextUtils.isEmpty(LocalApplication.getInstance().location.getCity())) {
            // The device city has "市" stripped before it is compared with talking.map_city. Only
            // when they match and the place name differs is the place name appended. Example:
            // device city "A市", map_city "A", map_name "B" gives "A  B"; a different device city
            // gives just "A". With no device city, the address text is left as inflated.
            if (LocalApplication.getInstance().location.getCity().replace("市", "").equals(talking.map_city) && !talking.map_city.equals(talking.map_name)) {
                addressText.setText(talking.map_city + "  " + talking.map_name);
            } else {
                addressText.setText(talking.map_city);
            }
        }

        // 点赞
        if (talking.isZan == 0) {
            // isZan 0 means the current user has not liked the post; any other value shows the
            // liked icon. The same flag later decides whether a tap calls likeTalking or
            // unlikeTalking.
            likeImage.setImageResource(R.drawable.icon_normal_status_like);
        } else {
            likeImage.setImageResource(R.drawable.app_btn_liked);
        }
        likeText.setText("" + talking.zan_count);

        // 评论
        commentsText.setText("" + talking.comment_count);

        // 图片
        imageAdapter = new AutoTalkingPictureAdapter(AutoTalkingInfoAction.this, talking.image);
        picGridView.setAdapter(imageAdapter);

        // 为赞列表赋值
        zanAdapter = new ZanHeadAdapter(AutoTalkingInfoAction.this, talking.zanUserList);
        // zanAdapter is replaced by every fill method. likeTalking and unlikeTalking notify
        // whichever instance is current, and that instance was built from talking.zanUserList.
        voteGridView.setAdapter(zanAdapter);

        // 评论内容
        ((TextView) headCommentsView).setText("评论" + "（" + talking.comment_count + "）");

        // ORIGIN posts hide the comment button. When objList has entries, they show the first
        // entry as a price-less car card that opens CarSetInfoActivity; its cpp_detail_id must
        // parse as an integer.
        if (talking.type == ORIGIN) {
            commentsLayout.setVisibility(View.GONE);
            if (talking.objList != null && talking.objList.size() != 0) {
                carLayout.setVisibility(View.VISIBLE);
                carNameText.setText(talking.objList.get(0).cpp_detail_name);
                ImageDisplayUtils.displayUnscaled(carImage, talking.objList.get(0).cpp_cover_image);
                carPriceText.setVisibility(View.GONE);
                carLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CarSetInfoActivity.class);
                        intent.putExtra("id", Integer.valueOf(talking.objList.get(0).cpp_detail_id));
                        intent.putExtra("name", talking.objList.get(0).cpp_detail_name);
                        mContext.startActivity(intent);
                    }
                });
            }
        }

        if (talking.type == SINGLE) {
            // For SINGLE posts, type2 selects the card: 0 hides it, 2 shows a car series with its
            // price, and 1 shows linked content. Any other value leaves the card's visibility as
            // inflated.
            if (talking.type2 == 0) {
                carLayout.setVisibility(View.GONE);
            }
            if (talking.type2 == 2) {
                carLayout.setVisibility(View.VISIBLE);
                // Card fields come from ext_s1 (name), ext_s2 (image) and ext_s3 (price). Tapping
                // opens CarSetInfoActivity with ext_1 parsed as an integer id.
                ImageDisplayUtils.displayUnscaled(carImage, talking.ext_s2);
                carNameText.setText(talking.ext_s1);
                carPriceText.setVisibility(View.VISIBLE);
                carPriceText.setText(talking.ext_s3);
                carLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CarSetInfoActivity.class);
                        intent.putExtra("id", Integer.valueOf(talking.ext_1));
                        intent.putExtra("name", talking.ext_s1);
                        mContext.startActivity(intent);
                    }
                });
            }

            // type2：1=关联新闻、团购、报价或活动，2=关联车系
            if (talking.type2 == 1) {
                carLayout.setVisibility(View.VISIBLE);
                ImageDisplayUtils.displayUnscaled(carImage, talking.ext_s2);
                carNameText.setText(talking.ext_s1);
                carPriceText.setVisibility(View.GONE);
                // Only the linked-content card gets the background color; the car-series card
                // keeps its inflated background.
                carLayout.setBackgroundColor(mContext.getResources().getColor(R.color.background));
                carLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        try {
                            // ext_s3 holds a JSON array whose first element picks the target: 0
                            // news detail, 1 group buy, 2 quotation, 3 event. For example, [2,
                            // url] opens QuotationActivity with url taken from the second element.
                            // Other values do nothing, and a parse failure is printed so the tap
                            // has no effect.
                            JSONArray array = new JSONArray(talking.ext_s3);
                            switch (array.getInt(0)) {
                                case 0:
                                    intent.setClass(mContext, NewsDetailAction.class);
                                    // News detail receives the id as an Integer, while the group
                                    // buy, quotation and event screens receive ext_1 as a String.
                                    intent.putExtra("id",Integer.valueOf(talking.ext_1));
                                    intent.putExtra("pic",talking.ext_s2);
                                    mContext.startActivity(intent);
                                    break;
                                case 1:
                                    intent.setClass(mContext, GroupBuyActivity.class);
                                    intent.putExtra("cid","0");
                                    intent.putExtra("id",talking.ext_1);
                                    mContext.startActivity(intent);
                                    break;
                                case 2:
                                    intent.setClass(mContext, QuotationActivity.class);
                                    intent.putExtra("id",talking.ext_1);
                                    intent.putExtra("url",array.getString(1));
                                    intent.putExtra("title",talking.ext_s1);
                                    intent.putExtra("cover_image",talking.ext_s2);
                                    mContext.startActivity(intent);
                                    break;
                                case 3:
                                    intent.setClass(mContext, EventActivity.class);
                                    intent.putExtra("cid","0");
                                    intent.putExtra("id",talking.ext_1);
                                    mContext.startActivity(intent);
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // The liker row is shown only when zanUserList has entries. likeTalking and unlikeTalking
        // toggle it afterwards.
        if (talking.zanUserList == null || talking.zanUserList.size() == 0) {
            voteCommentsLayout.setVisibility(View.GONE);
        } else {
            voteCommentsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills the two-option vote header. voteOption calls it again after a vote; each run resets
     * text, images, visibility and listeners instead of adding to them.
     */
    private void fillTwoChoice() {
        if (talking.zanUserList == null || talking.zanUserList.size() == 0) {
            twoVoteCommentsLayout.setVisibility(View.GONE);
        } else {
            twoVoteCommentsLayout.setVisibility(View.VISIBLE);
        }
        // 头部视图赋值
        // 头像
        twoHeadImage.setOnClickListener(profileClickListener);
        twoNameText.setOnClickListener(profileClickListener);
        ImageDisplayUtils.displayAvatar(twoHeadImage, talking.u_head);
        // 品牌
        ImageDisplayUtils.displayRoundedWithListener(twoBrandImage, talking.u_cppdetail_logo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                twoBrandImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage == null) {
                    twoBrandImage.setVisibility(View.GONE);
                } else {
                    twoBrandImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        // 用户名
        twoNameText.setText(talking.u_nick);
        // 帖子发布时间
        twoTimeText.setText(TimeUtils.formatTime(talking.create_time));
        // 帖子内容
        if (TextUtils.isEmpty(talking.content)) {
            twoMsgText.setVisibility(View.GONE);
        } else {
            twoMsgText.setVisibility(View.VISIBLE);
        }
        twoMsgText.setText(talking.content);
        // 地址信息
        if (!TextUtils.isEmpty(LocalApplication.getInstance().location.getCity())) {
            if (LocalApplication.getInstance().location.getCity().replace("市", "").equals(talking.map_city) && !talking.map_city.equals(talking.map_name)) {
                twoAddressText.setText(talking.map_city + "  " + talking.map_name);
            } else {
                twoAddressText.setText(talking.map_city);
            }
        }
        // 评论数量
        twoCommentsText.setText("" + talking.comment_count);
        // 点赞数量
        twoLikeText.setText("" + talking.zan_count);

        // 为赞列表赋值
        zanAdapter = new ZanHeadAdapter(mContext, talking.zanUserList);
        twoVoteGridView.setAdapter(zanAdapter);

        // 评论内容
        ((TextView) headCommentsView).setText("评论" + "（" + talking.comment_count + "）");

        // 点赞按钮
        twoLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like row reads talking.isZan at tap time, so once likeTalking or
                // unlikeTalking flips the flag, the next tap does the opposite.
                if (talking.isZan == 0) {
                    likeTalking(talking.id, twoLikeText, twoLikeImage, talking);
                } else {
                    unlikeTalking(talking.id, twoLikeText, twoLikeImage, talking);
                }
            }
        });
        if (talking.isZan == 0) {
            twoLikeImage.setImageResource(R.drawable.icon_normal_status_like);
        } else {
            twoLikeImage.setImageResource(R.drawable.app_btn_liked);
        }

        // 为车型赋值
        final AutoCar carOne = talking.objList.get(0);
        // Reads objList entries 0 and 1. The count is exactly two whenever this layout was chosen.
        final AutoCar carTwo = talking.objList.get(1);
        twoCarOneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转车型参数配置页
                Intent intent = new Intent(mContext, CarSetInfoActivity.class);
                // Tapping either car image opens that car's settings page; cpp_detail_id must
                // parse as an integer.
                intent.putExtra("id", Integer.valueOf(carOne.cpp_detail_id));
                intent.putExtra("name", carOne.cpp_detail_name);
                mContext.startActivity(intent);
            }
        });
        twoCarTwoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转车型参数配置页
                Intent intent = new Intent(mContext, CarSetInfoActivity.class);
                intent.putExtra("id", Integer.valueOf(carTwo.cpp_detail_id));
                intent.putExtra("name", carTwo.cpp_detail_name);
                mContext.startActivity(intent);
            }
        });


        // 为投票数据赋值
        twoPeopleText.setText("已有" + talking.ext_1 + "人参与投票");
        // The cover URL is shown with its "_6." segment replaced by "_3."; a URL without that
        // segment is used unchanged.
        ImageDisplayUtils.displayUnscaled(twoCarOneImage, carOne.cpp_cover_image.replace("_6.", "_3."));
        twoCarOneName.setText(carOne.cpp_detail_name);
        ImageDisplayUtils.displayUnscaled(twoCarTwoImage, carTwo.cpp_cover_image.replace("_6.", "_3."));
        twoCarTwoName.setText(carTwo.cpp_detail_name);

        // 为车型赋值用于投票或显示投票结果
        long offset = LocalApplication.getInstance().preferences.getLong("offset", 0);
        Date date = new Date();
        // Voting is open while end_time is later than the current Date.getTime() minus the stored
        // "offset" preference (0 when absent). Example: end_time 10000, now 9500, offset 1000
        // gives 10000 - 8500 = 1500 > 0, so voting is still open.
        if (talking.end_time - (date.getTime() - offset) > 0) {
            // While voting is open, a user with isVote 0 sees the two vote buttons. A user who has
            // voted sees the results, exactly as after voting closes.
            if (talking.isVote == 0) {
                // 投票按钮可用
                twoCarOneVote.setVisibility(View.VISIBLE);
                twoCarOneResultLayout.setVisibility(View.GONE);
                twoCarTwoVote.setVisibility(View.VISIBLE);
                twoCarTwoResultLayout.setVisibility(View.GONE);

                // 投票动作
                twoCarOneVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The third argument is the option's index in objList, which voteOption
                        // uses to increment the matching count.
                        voteOption(carOne.bid, carOne.id, 0);
                    }
                });
                twoCarTwoVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteOption(carTwo.bid, carTwo.id, 1);
                    }
                });
            } else {
                // 显示投票结果
                twoCarOneVote.setVisibility(View.GONE);
                twoCarOneResultLayout.setVisibility(View.VISIBLE);
                twoCarTwoVote.setVisibility(View.GONE);
                twoCarTwoResultLayout.setVisibility(View.VISIBLE);

                // Each option's share is its two vote counts summed, divided by the total in
                // ext_1, times 100, truncated to an int percent.
                int one = (int) (((carOne.vote_zsmc_count + carOne.vote_weixin_count) / Float.valueOf(talking.ext_1)) * 100);
                twoCarOneProgress.setProgress(one);
                twoCarOneResultText.setText(carOne.vote_zsmc_count + carOne.vote_weixin_count + "票 " + one + "%");
                int two = (int) (((carTwo.vote_zsmc_count + carTwo.vote_weixin_count) / Float.valueOf(talking.ext_1)) * 100);
                // Option two shows 100 minus option one, so the bars add up to 100, unless its own
                // share truncates to 0. Example: 1 and 2 votes out of 3 give one = 33 and two =
                // 66, so option two shows 67%. 3 and 0 out of 3 give 100% and 0%.
                if (two == 0) {
                    twoCarTwoProgress.setProgress(0);
                    twoCarTwoResultText.setText(carTwo.vote_zsmc_count + carTwo.vote_weixin_count + "票 " + 0 + "%");
                } else {
                    twoCarTwoProgress.setProgress(100 - one);
                    twoCarTwoResultText.setText(carTwo.vote_zsmc_count + carTwo.vote_weixin_count + "票 " + (100 - one) + "%");
                }
            }
        } else {
            // 显示投票结果
            twoCarOneVote.setVisibility(View.GONE);
            twoCarOneResultLayout.setVisibility(View.VISIBLE);
            twoCarTwoVote.setVisibility(View.GONE);
            twoCarTwoResultLayout.setVisibility(View.VISIBLE);

            // Same share calculation as the open-but-already-voted branch above.
            int one = (int) (((carOne.vote_zsmc_count + carOne.vote_weixin_count) / Float.valueOf(talking.ext_1)) * 100);
            twoCarOneProgress.setProgress(one);
            twoCarOneResultText.setText(carOne.vote_zsmc_count + carOne.vote_weixin_count + "票 " + one + "%");
            int two = (int) (((carTwo.vote_zsmc_count + carTwo.vote_weixin_count) / Float.valueOf(talking.ext_1)) * 100);
            if (two == 0) {
                twoCarTwoProgress.setProgress(0);
                twoCarTwoResultText.setText(carTwo.vote_zsmc_count + carTwo.vote_weixin_count + "票 " + 0 + "%");
            } else {
                twoCarTwoProgress.setProgress(100 - one);
                twoCarTwoResultText.setText(carTwo.vote_zsmc_count + carTwo.vote_weixin_count + "票 " + (100 - one) + "%");
            }
        }

    }

    /**
     * Fills the list-style vote header. voteOption and onVoteResult call it again after a vote,
     * which rebuilds voteAdapter with the updated counts.
     */
    private void fillMoreChoice() {
        if (talking.zanUserList == null || talking.zanUserList.size() == 0) {
            moreVoteCommentsLayout.setVisibility(View.GONE);
        } else {
            moreVoteCommentsLayout.setVisibility(View.VISIBLE);
        }
        // 头部视图赋值
        // 头像
        moreHeadImage.setOnClickListener(profileClickListener);
        moreNameText.setOnClickListener(profileClickListener);
        ImageDisplayUtils.displayAvatar(moreHeadImage, talking.u_head);
        // 品牌
        ImageDisplayUtils.displayRoundedWithListener(moreBrandImage, talking.u_cppdetail_logo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                moreBrandImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage == null) {
                    moreBrandImage.setVisibility(View.GONE);
                } else {
                    moreBrandImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        // 用户名
        moreNameText.setText(talking.u_nick);
        // 帖子发布时间
        moreTimeText.setText(TimeUtils.formatTime(talking.create_time));
        // 帖子内容
        if (TextUtils.isEmpty(talking.content)) {
            moreMsgText.setVisibility(View.GONE);
        } else {
            moreMsgText.setVisibility(View.VISIBLE);
        }
        moreMsgText.setText(talking.content);
        // 地址信息
        if (!TextUtils.isEmpty(LocalApplication.getInstance().location.getCity())) {
            if (LocalApplication.getInstance().location.getCity().replace("市", "").equals(talking.map_city) && !talking.map_city.equals(talking.map_name)) {
                moreAddressText.setText(talking.map_city + "  " + talking.map_name);
            } else {
                moreAddressText.setText(talking.map_city);
            }
        }
        // 评论数量
        moreCommentsText.setText("" + talking.comment_count);
        // 点赞数量
        moreLikeText.setText("" + talking.zan_count);
        // 为赞列表赋值
        zanAdapter = new ZanHeadAdapter(mContext, talking.zanUserList);
        moreVoteGridView.setAdapter(zanAdapter);
        // 评论内容
        ((TextView) headCommentsView).setText("评论" + "（" + talking.comment_count + "）");

        // 点赞按钮
        moreLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (talking.isZan == 0) {
                    likeTalking(talking.id, moreLikeText, moreLikeImage, talking);
                } else {
                    unlikeTalking(talking.id, moreLikeText, moreLikeImage, talking);
                }
            }
        });
        if (talking.isZan == 0) {
            moreLikeImage.setImageResource(R.drawable.icon_normal_status_like);
        } else {
            moreLikeImage.setImageResource(R.drawable.app_btn_liked);
        }

        // 为车型赋值
        morePeopleText.setText("已有" + talking.ext_1 + "人参与投票");
        long offset = LocalApplication.getInstance().preferences.getLong("offset", 0);
        Date date = new Date();
        // Same open-vote test as fillTwoChoice; the closed case passes an extra trailing 1 to
        // CarVoteAdapter. This activity is the adapter's VoteCallback, so vote outcomes arrive in
        // onVoteResult. ext_1 must parse as an integer.
        if (talking.end_time - (date.getTime() - offset) > 0) {
            // 投票未结束
            voteAdapter = new CarVoteAdapter(mContext, talking.objList, talking.isVote, Integer.valueOf(talking.ext_1), 0, this);
        } else {
            // 投票已结束
            voteAdapter = new CarVoteAdapter(mContext, talking.objList, talking.isVote, Integer.valueOf(talking.ext_1), 0, this, 1);
        }
        moreCarListView.setAdapter(voteAdapter);
    }

    /**
     * Function：创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item, id 1, is added only when the post's uid equals the stored uid, so only
        // the author sees it.
        if (talking.uid.equals(mApp.preferences.getString("uid", ""))) {
            menu.add(0, 1, 0, "删除").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Function：菜单的点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 is the delete item added in onCreateOptionsMenu.
        switch (item.getItemId()) {
            case 1:
                showDeleteDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Function：弹出提示对话框
     */
    private void showDeleteDialog() {
        new SweetAlertDialog(AutoTalkingInfoAction.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("删除")
                .setContentText("是否删除该条信息？")
                .setConfirmText("删除")
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The dialog is switched with changeAlertType(5) while the request runs.
                        // deleteTalking then turns it into a success or an error dialog.
                        sDialog.changeAlertType(5);
                        deleteTalking(talking.id, sDialog);
                    }
                })
                .show();
    }

    /**
     * Function：页面按钮的点击响应
     */
    @Override
    public void onClick(View v) {
        // The back button in the action bar returns the possibly changed post as the "auto"
        // result, the same way onBackPressed does, so the caller can refresh its copy.
        if (v.getId() == R.id.default_back_layout) {
            Intent intent = new Intent();
            intent.putExtra("auto", talking);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Every other click needs a stored uid. Without one, the login screen opens and the
            // tap is otherwise dropped.
            if (TextUtils.isEmpty(mApp.preferences.getString("uid", ""))) {
                // 未登录，跳转登录页
                startActivity(new Intent(AutoTalkingInfoAction.this, Login2Activity.class));
            } else {
                switch (v.getId()) {
                    case R.id.auto_talking_info_submit:
                        // 发表评论
                        if (contentEdit.getHint().toString().contains("回复")){
                            postComment(contentEdit.getHint().toString() + contentEdit.getText().toString());
                        }else {
                            postComment(contentEdit.getText().toString());
                        }
                        hiddenSoftInputmethod();
                        break;
                    case R.id.item_auto_talking_choose_two_comments_ll:
                        // 发表评论
                        contentEdit.requestFocus();
                        // Focusing the input and resetting the hint drops any earlier reply target
                        // before the keyboard opens.
                        contentEdit.setHint("说说你的看法");
                        showKeyBoard();
                        break;
                    case R.id.item_auto_talking_like_ll:
                        // 点赞、取消赞
                        if (talking.isZan == 0) {
                            // 点赞
                            likeTalking(talking.id, likeText, likeImage, talking);
                        } else {
                            // 取消赞
                            unlikeTalking(talking.id, likeText, likeImage, talking);
                        }
                        break;
                    case R.id.item_auto_talking_comments_ll:
                        // 评论
                        if (talkingType == SINGLE) {
                            contentEdit.requestFocus();
                            contentEdit.setHint("说说你的看法");
                            showKeyBoard();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Function：获取评论列表
     *
     * @param isClear 是否清空
     */
    private void loadComments(final boolean isClear) {
        // Requests up to 10 comments for this post, starting after the commentLevel cursor.
        BlogApi api = BlogApi.newInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", talking.id);
        map.put("id", "" + commentLevel);
        map.put("pageSize", "10");
        api.getBlogComments(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // 填装评论内容
                if (isClear) {
                    // Clearing inside the success callback keeps the old rows visible until the
                    // new page arrives. A failed refresh clears nothing.
                    commentsList.clear();
                }
                // finishLoading receives 0 on success and 1 on failure to close the
                // pull-to-refresh or load-more indicator.
                listView.finishLoading(0);
                commentsList.addAll((List<AutoComment>) result);
                // 设置评论查询指针
                if (commentsList.size() != 0) {
                    // The cursor moves to the id of the last comment held. The title header is
                    // removed and re-added so it stays attached once comments exist, and it is
                    // dropped when the list is empty.
                    commentLevel = commentsList.get(commentsList.size() - 1).id;
                    listView.removeHeader(headCommentsView);
                    listView.addHeader(headCommentsView);
                } else {
                    listView.removeHeader(headCommentsView);
                }
                commentsAdapter.notifyDataSetChanged();
                // 开启定时任务，延时1s后回到第一条
                if(pendingScrollFlag == 1){
                    // The scroll runs one second after the adapter change. Row 1 is the
                    // comment-title header, so the list opens at the comments rather than at the
                    // post.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(1);
                            pendingScrollFlag = 0;
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(String error) {
                listView.finishLoading(1);
            }
        });
    }

    /**
     * Function：发表评论
     */
    private void postComment(final String content) {
        // The empty check looks at the typed text, not at content. A reply hint with nothing typed
        // therefore still shows the prompt, and no request is sent.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            showToast("请输入评论内容");
        } else {
            // 发表评论
            BlogApi api = BlogApi.newInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", LocalApplication.getInstance().preferences.getString("uid", ""));
            map.put("bid", talking.id);
            map.put("content", content);
            api.addBlogComment(map, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The hint is reset so that the next comment is not posted as a reply.
                    contentEdit.setHint("说说你的看法");
                    if(content.contains("回复")){
                        showToast("回复成功");
                    } else {
                        showToast("评论成功");
                    }
                    // 填装评论内容
                    newComment = (AutoComment) result;
                    // The server's comment goes to the top of commentsList. commentLevel is still
                    // taken from the last entry, so paging continues from the end of the list.
                    commentsList.add(0, newComment);
                    // 设置评论查询指针
                    if (commentsList.size() != 0) {
                        commentLevel = commentsList.get(commentsList.size() - 1).id;
                        listView.removeHeader(headCommentsView);
                        listView.addHeader(headCommentsView);
                    } else {
                        listView.removeHeader(headCommentsView);
                    }
                    commentsAdapter.notifyDataSetChanged();
                    // 评论数量自增1
                    talking.comment_count++;
                    // 评论内容
                    ((TextView) headCommentsView).setText("评论" + "（" + talking.comment_count + "）");
                    // The comment count is updated in whichever header layout is active for this
                    // type.
                    switch (talkingType) {
                        case SINGLE:
                        case ORIGIN:
                            commentsText.setText("" + talking.comment_count);
                            break;
                        case MULTI:
                            if (talking.objList.size() == 2) {
                                twoCommentsText.setText("" + talking.comment_count);
                            } else {
                                moreCommentsText.setText("" + talking.comment_count);
                            }
                            break;
                    }
                    //自己实现评论内容加入显示
                    AutoComment commentCopy = new AutoComment();
                    // A local copy, stamped with the current time in milliseconds and the stored
                    // uid and nick, is prepended to talking.commentList. The post handed back on
                    // exit therefore includes this comment.
                    commentCopy.bid = talking.id;
                    commentCopy.create_time = "" + System.currentTimeMillis();
                    commentCopy.uid = LocalApplication.getInstance().preferences.getString("uid", "");
                    commentCopy.u_nick = LocalApplication.getInstance().preferences.getString("nick", "");
                    commentCopy.content = content;
                    talking.commentList.add(0, commentCopy);
                    // The input is cleared only on success. A failed post keeps the typed text and
                    // shows the server error as a toast.
                    contentEdit.setText("");
                }

                @Override
                public void onFailure(String error) {
                    showToast(error);
                }
            });
        }
    }

    /**
     * Function：评论列表的点击监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are the two header rows, so position 2 maps to commentsList index 0.
        // The tapped commenter's nick becomes a reply hint that the submit handler uses as a
        // prefix. Taps on ORIGIN posts are ignored.
        if (position > 1&& talkingType != ORIGIN) {
            contentEdit.setHint("回复" + commentsList.get(position-2).u_nick + "：");
            showKeyBoard();
        }
    }

    /**
     * Function：点赞操作
     */
    private void likeTalking(final String tid, final TextView textView, final ImageView imageView, final AutoTalking item) {
        // Signed-out users are sent to the login screen and no request is sent.
        if (TextUtils.isEmpty(LocalApplication.getInstance().preferences.getString("uid", ""))) {
            // 未登录，跳转登录页
            Intent intent = new Intent(mContext, Login2Activity.class);
            mContext.startActivity(intent);
        } else {
            BlogApi api = BlogApi.newInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", LocalApplication.getInstance().preferences.getString("uid", ""));
            map.put("bid", tid);
            api.addBlogZan(map, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Count, icon, isZan and liker list change only after the server confirms; the
                    // empty onFailure leaves everything unchanged. The current user, built from
                    // the stored headUrl, uid and nick, is placed first in zanUserList.
                    item.zan_count++;
                    textView.setText("" + item.zan_count);
                    imageView.setImageResource(R.drawable.app_btn_liked);
                    item.isZan = 1;
                    ZanUser zanUser = new ZanUser();
                    zanUser.u_head = LocalApplication.getInstance().preferences.getString("headUrl", "");
                    zanUser.uid = LocalApplication.getInstance().preferences.getString("uid", "");
                    zanUser.u_nick = LocalApplication.getInstance().preferences.getString("nick", "");
                    item.zanUserList.add(0, zanUser);
                    zanAdapter.notifyDataSetChanged();
                    // 根据data情况，控制是否可见
                    if (talkingType == SINGLE || talkingType == ORIGIN) {
                        if (voteCommentsLayout.getVisibility() == View.GONE) {
                            voteCommentsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (talkingType == MULTI && item.objList.size() == 2) {
                        if (twoVoteCommentsLayout.getVisibility() == View.GONE) {
                            twoVoteCommentsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (talkingType == MULTI && item.objList.size() != 2) {
                        if (moreVoteCommentsLayout.getVisibility() == View.GONE) {
                            moreVoteCommentsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * Function：取消赞操作
     */
    private void unlikeTalking(String tid, final TextView textView, final ImageView imageView, final AutoTalking item) {
        // This method does not check login itself. From onClick it is reached only after the login
        // check there.
        BlogApi api = BlogApi.newInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("delUid", LocalApplication.getInstance().preferences.getString("uid", ""));
        map.put("bid", tid);
        api.delBlogZan(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // As with liking, the count, icon and flag change only after the server confirms.
                item.zan_count--;
                textView.setText("" + item.zan_count);
                imageView.setImageResource(R.drawable.icon_normal_status_like);
                item.isZan = 0;
                for (ZanUser zanUser : item.zanUserList
                        ) {
                    // Removes the first liker whose uid matches the stored uid. The break right
                    // after the removal matters: continuing a for-each over a list just changed by
                    // remove can throw ConcurrentModificationException.
                    if (zanUser.uid.equals(LocalApplication.getInstance().preferences.getString("uid", ""))) {
                        item.zanUserList.remove(zanUser);
                        zanAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // 根据data情况，控制是否可见
                if (talkingType == SINGLE || talkingType == ORIGIN) {
                    // The liker row for the active layout is hidden again once the list becomes
                    // empty.
                    if (item.zanUserList == null || item.zanUserList.size() == 0) {
                        voteCommentsLayout.setVisibility(View.GONE);
                    }
                }
                if (talkingType == MULTI && item.objList.size() == 2) {
                    if (item.zanUserList == null || item.zanUserList.size() == 0) {
                        twoVoteCommentsLayout.setVisibility(View.GONE);
                    }
                }
                if (talkingType == MULTI && item.objList.size() != 2) {
                    if (item.zanUserList == null || item.zanUserList.size() == 0) {
                        moreVoteCommentsLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Function：投票
     */
    private void voteOption(String bId, String bcxId, final int i) {
        // Signed-out users are sent to the login screen and no vote is sent.
        if (TextUtils.isEmpty(LocalApplication.getInstance().preferences.getString("uid", ""))) {
            // 未登录，跳转登录页
            Intent intent = new Intent(mContext, Login2Activity.class);
            mContext.startActivity(intent);
        } else {
            BlogApi api = BlogApi.newInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("voteUid", LocalApplication.getInstance().preferences.getString("uid", ""));
            map.put("bid", bId);
            // bid is the post id carried by the chosen option, and bcxId is that option's own id.
            map.put("bcxId", bcxId);
            api.addVote(map, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    // 前端自增投票数量
                    talking.objList.get(i).vote_zsmc_count++;
                    talking.isVote = 1;
                    talking.ext_1 = "" + (Integer.valueOf(talking.ext_1) + 1);
                    if (talkingType == MULTI && talking.objList.size() == 2) {
                        fillTwoChoice();
                    }
                    if (talkingType == MULTI && talking.objList.size() != 2) {
                        fillMoreChoice();
                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * Function：删除帖子
     */
    private void deleteTalking(String tid, final SweetAlertDialog alert) {
        BlogApi api = BlogApi.newInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("delUid", LocalApplication.getInstance().preferences.getString("uid", ""));
        map.put("bid", tid);
        // delUid and bid identify the requesting user and the post to delete.
        api.delBlog(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // 更改、回传状态码
                setResult(5);
                alert.setCancelable(false);
                alert.setTitleText("删除").setContentText("删除成功！").setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                finish();
                            }
                        }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            }

            @Override
            public void onFailure(String error) {
                // On failure, the dialog shows an error and its confirm listener is cleared, so
                // the activity stays open.
                alert.setTitleText("删除").setContentText("删除失败！").setConfirmText("确定")
                        .setConfirmClickListener(null).changeAlertType(SweetAlertDialog.ERROR_TYPE);
            }
        });
    }

    /**
     * Function：重新获取侃车信息
     */
    private void reloadTalking(String tid) {
        BlogApi api = BlogApi.newInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", LocalApplication.getInstance().preferences.getString("uid", ""));
        map.put("bid", tid);
        // The request includes the stored uid, so the returned post carries that user's isZan and
        // isVote.
        api.getOneBlogWithUid(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // The new post replaces talking and refills the widgets of the header that was
                // inflated in onCreate.
                talking = (AutoTalking) result;
                talkingType = talking.type;
                if (talkingType == SINGLE || talkingType == ORIGIN) {
                    fillPicTalking();
                }
                if (talkingType == MULTI) {
                    if (talking.objList.size() == 2) {
                        fillTwoChoice();
                    } else {
                        fillMoreChoice();
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Function: 注册登录状态广播
     */
    private void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("auth_login_status_success");
        intentFilter.addAction("auth_login_status_fail");
        // The maximum priority only affects ordering among receivers of an ordered broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(loginReceiver, intentFilter);
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterLoginReceiver();
        super.onDestroy();
    }

    /**
     * Listens for the login success and fail actions. talking is always set before onCreate
     * registers this receiver.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the success action triggers a reload; the fail action is received and ignored.
            if (action.equals("auth_login_status_success")) {
                // 登录成功
                reloadTalking(talking.id);
            }
        }
    };

    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 跳转主页
            openUserProfile();
        }
    };

    private void openUserProfile() {
        // Opens the author's profile using talking.uid and talking.u_nick.
        Intent it = new Intent(mContext, OtherProfileAction.class);
        it.putExtra("focusUid", talking.uid);
        it.putExtra("name", talking.u_nick);
        mContext.startActivity(it);
    }

    @Override
    public void onBackPressed() {
        // Returns the locally changed post, so the caller can update its entry with the new like,
        // comment and vote state.
        Intent intent = new Intent();
        intent.putExtra("auto", talking);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onVoteResult(int vote, int i, String msg) {
        // 前端自增投票数量（重复投票时不计数）
        if (TextUtils.isEmpty(msg) || !msg.equals("亲，不能重复投票哦！")) {
            talking.objList.get(i).vote_zsmc_count++;
            talking.ext_1 = "" + (Integer.valueOf(talking.ext_1) + 1);
        }
        talking.isVote = 1;
        fillMoreChoice();
    }

    /**
     * Function: 显示复制粘贴
     */
    private void showCopyPopup(final View v) {
        // 加载布局
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_window_copy, null);

        // 点击复制
        TextView contentTextView = (TextView) popupView.findViewById(R.id.pop_window_copy);
        contentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                ClipboardManager clipboard;
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text comes from the long-pressed view, which must be a TextView. The
                // three views given this long-click listener are all message TextViews.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextView) v).getText()));
                showToast("内容已复制");
                copyPopup.dismiss();
            }
        });
        // Tapping anywhere on the full-screen popup outside the copy button dismisses it.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹窗
                copyPopup.dismiss();
            }
        });
        // 生成popupWindow
        copyPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup is created focusable and full-screen, with a background color, and is shown
        // centred over the pressed view.
        copyPopup.setTouchable(true);
        ColorDrawable cd = new ColorDrawable(mContext.getResources().getColor(R.color.pop_windwo_copy));
        copyPopup.setBackgroundDrawable(cd);

        // 显示
        copyPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onLongClick(View v) {
        // 侃车长按留言，复制
        showCopyPopup(v);
        // Returning false leaves the long press unconsumed, so the view's own long-press handling
        // can also run.
        return false;
    }

}
