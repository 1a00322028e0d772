/*
 * Shows a paged feed of friend-circle posts in an XListView, in one of two modes fixed at
 * creation. Mode 0 loads the filtered feed under a header with an ad banner, a new-message bar and
 * four filter tabs, plus a sticky copy of the tabs that appears once the header scrolls away; mode
 * 1 loads the follow feed with no header. Pull-to-refresh and load-more reset or advance pageNum
 * and call the loader for the mode, and each load carries a sequence number so only the newest
 * response rebuilds circleList. Like and follow callbacks from the adapter send requests and, on
 * success, patch the matching rows in circleList. A broadcast receiver, registered in onCreateView
 * and unregistered in onDestroy, refreshes the list, replaces or removes an edited post, or
 * reloads the header.
 */
package com.norvitix.activity.friendcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.circle.CircleNewsActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.entity.FriendCircleBean;
import com.norvitix.entity.FriendCircleDataBean;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表
 */
public class FriendCircleListFragment extends BaseV4Fragment  implements
        FriendCircleAdapter.OnCircleActionListener,
        XListView.XListViewListener{


    /**
     * Inflated fragment layout; the sticky tab bar and the list are looked up here, while the
     * header's views come from headerView.
     */
    private View rootView;

    private XListView listView;

    private FriendCircleAdapter friendCircleAdapter;

    /**
     * Backing list shared with the adapter: a page-1 load clears it, later pages append to it, and
     * the like, follow and broadcast handlers edit its rows in place before notifying the adapter.
     */
    private List<FriendCircleBean> circleList=new ArrayList<FriendCircleBean>();


    /**
     * Last parsed "info" object from a list load or a header reload; a tap on the ad banner reads
     * its adv fields, so the banner always acts on the most recent response.
     */
    private FriendCircleDataBean contentData;

    /**
     * Reset to 1 by onRefresh, incremented by onLoadMore, and stepped back by one when a newer
     * load-more request fails.
     */
    private int pageNum=1;//当前页码

    /**
     * Incremented by every list load; each callback compares its captured value with this one to
     * drop stale responses. Example: a tab tap while page 2 is loading moves the value from 2 to
     * 3, so the page-2 response sees 2 != 3 and returns without touching the list.
     */
    private int requestSeq;

    /**
     * Set to -1, 1, 3 or 2 by the four tabs and sent as "type" only by the mode-0 load and by
     * reloadHeader; the follow feed ignores it.
     */
    private int filterType=-1;//后端筛选条件

    /**
     * 两种模式 0=带头部和筛选条件的列表   1=不带头部的列表
     */
    private int mode;




    /**
     * 圈子头部广告图
     */
    private ImageView headImage;
    // 头部消息提示layout
    private LinearLayout headNewsLayout;
    // 头部消息提示头像
    private ImageView headImg;
    // 头部消息提示新消息数量
    private TextView headNewMsgNumImg;

    /**
     * Each in-header tab container shares its click case in onClick with the matching sticky
     * container, so either copy applies the same filter.
     */
    private LinearLayout hotTvLayout;
    // 头部人气
    private TextView hotTv;
    private LinearLayout praiseTvLayout;
    // 头部优惠
    private TextView praiseTv;
    private LinearLayout carTvLayout;
    // 头部询车
    private TextView carTv;
    private LinearLayout topicTvLayout;
    // 头部话题
    private TextView topicTv;




    /**
     * 头部筛选条件布局
     */
    private LinearLayout stickyHeadLayout;
    /**
     * Sticky tab containers live in rootView outside the list, so they stay on screen while the
     * list scrolls; the scroll listener toggles their parent.
     */
    private LinearLayout stickyHotTvLayout;
    // 头部人气
    private TextView stickyHotTv;
    private LinearLayout stickyPraiseTvLayout;
    // 头部优惠
    private TextView stickyPraiseTv;
    private LinearLayout stickyCarTvLayout;
    // 头部询车
    private TextView stickyCarTv;
    private LinearLayout stickyTopicTvLayout;
    // 头部话题
    private TextView stickyTopicTv;

    /**
     * Inflated and wired in both modes, but added to the list only in mode 0.
     */
    private View headerView;

    /**
     * Top of contentLayout inside the header as of the last layout pass; the scroll listener
     * compares it with the first child's top to decide when the header's tabs have scrolled out of
     * view.
     */
    private int scrollOffset;

    // 收到新圈子广播后，下一次布局时偏移量额外加 60dp
    private boolean pendingHeaderReload;

    /**
     * Stores mode both in the field and in the arguments Bundle; onCreateView reads the argument
     * back, so a fragment recreated by the system keeps its mode instead of the field's default of
     * 0.
     */
    public static FriendCircleListFragment newInstance(int mode){

        FriendCircleListFragment fragment=new FriendCircleListFragment();

        fragment.mode=mode;
        Bundle args=new Bundle();
        args.putInt("mode",mode);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_friend_circle_list, null);

        // The argument wins over the field; the field value is only the fallback when the key is
        // absent.
        if(getArguments()!=null){
            mode=getArguments().getInt("mode",mode);
        }

        // Header and sticky views must be found before initListeners, which attaches click
        // listeners to them and reads listView; both are set in initHeaderViews.
        initHeaderViews(inflater);
        initListeners();

        registerReceiver();

        if(mode==0){
            // Only mode 0 gets the header, so in mode 1 the posts are the first items after
            // whatever the XListView itself adds.
            listView.addHeaderView(headerView);
        }
        // The adapter holds circleList itself, so every later change to the list only needs
        // notifyDataSetChanged to show.
        friendCircleAdapter=new FriendCircleAdapter(activity,circleList,this);
        listView.setAdapter(friendCircleAdapter);
        listView.startRefresh();



        return rootView;
    }



    /**
     * Finds the header's widgets inside headerView, then the sticky tab bar and the list inside
     * rootView.
     */
    private void initHeaderViews(LayoutInflater inflater){

        headerView = inflater.inflate(R.layout.fragment_friend_circle_list_head, null);
        headImage = (ImageView) headerView
                .findViewById(R.id.circle_head_image);
        headNewsLayout = (LinearLayout) headerView
                .findViewById(R.id.circle_head_news_layout);
        headImg = (ImageView) headerView
                .findViewById(R.id.circle_head_user_image);
        headNewMsgNumImg = (TextView) headerView
                .findViewById(R.id.circle_head_num_image);


        hotTvLayout = (LinearLayout) headerView
                .findViewById(R.id.fragment_friend_circle_hot_layout);
        hotTv = (TextView) headerView
                .findViewById(R.id.fragment_friend_circle_hot);
        praiseTvLayout = (LinearLayout) headerView
                .findViewById(R.id.fragment_friend_circle_yh_layout);
        praiseTv = (TextView) headerView
                .findViewById(R.id.fragment_friend_circle_yh);
        carTvLayout = (LinearLayout) headerView
                .findViewById(R.id.fragment_friend_circle_xc_layout);
        carTv = (TextView) headerView
                .findViewById(R.id.fragment_friend_circle_xc);
        topicTvLayout = (LinearLayout) headerView
                .findViewById(R.id.fragment_friend_circle_tc_layout);
        topicTv = (TextView) headerView.findViewById(R.id.fragment_friend_circle_tc);



        stickyHeadLayout = (LinearLayout) rootView.findViewById(R.id.fragment_friend_circle_head_layout);
        stickyHotTvLayout = (LinearLayout) rootView.findViewById(R.id.fragment_friend_circle_head_hot_layout);
        stickyHotTv = (TextView) rootView.findViewById(R.id.fragment_friend_circle_head_hot);
        stickyPraiseTvLayout = (LinearLayout) rootView.findViewById(R.id.fragment_friend_circle_head_yh_layout);
        stickyPraiseTv = (TextView) rootView.findViewById(R.id.fragment_friend_circle_head_yh);
        stickyCarTvLayout = (LinearLayout) rootView.findViewById(R.id.fragment_friend_circle_head_xc_layout);
        stickyCarTv = (TextView) rootView.findViewById(R.id.fragment_friend_circle_head_xc);
        stickyTopicTvLayout = (LinearLayout) rootView.findViewById(R.id.fragment_friend_circle_head_tc_layout);
        stickyTopicTv =  (TextView) rootView.findViewById(R.id.fragment_friend_circle_head_tc);


        listView=(XListView)rootView.findViewById(R.id.fragment_friend_circle_list_listview);



    }

    /**
     * Wires the list callbacks and all tab clicks, and in mode 0 also the layout and scroll
     * tracking that drives the sticky tab bar.
     */
    private void initListeners(){


        listView.setXListViewListener(this);
        // Load-more stays off until a load returns a full page of 10 rows.
        listView.setPullLoadEnable(false);

        headNewsLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        hotTvLayout.setOnClickListener(this);
        praiseTvLayout.setOnClickListener(this);
        carTvLayout.setOnClickListener(this);
        topicTvLayout.setOnClickListener(this);

        stickyHotTvLayout.setOnClickListener(this);
        stickyPraiseTvLayout.setOnClickListener(this);
        stickyCarTvLayout.setOnClickListener(this);
        stickyTopicTvLayout.setOnClickListener(this);

        if(mode==0){

            // The header's filter-tab row; its top edge is the point past which the sticky copy is
            // shown.
            contentLayout = headerView.findViewById(R.id.fragment_friend_circle_layout);
            // After every layout pass, scrollOffset takes contentLayout's current top, except the
            // first pass after a new-circle broadcast, which instead adds 60dp to the previous
            // value once and clears the flag. Example: offset 400 px at density 2.0 becomes 400 +
            // 120 = 520 on that pass.
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (pendingHeaderReload) {
                        scrollOffset = scrollOffset + DensityUtil.dip2px(activity, 60.0F);
                        pendingHeaderReload = false;
                    } else {
                        scrollOffset = contentLayout.getTop();
                    }

                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                    // Position 0 at the top means the header is fully in view, so the sticky bar
                    // is hidden.
                    if (firstVisibleItem == 0) {
                        stickyHeadLayout.setVisibility(View.GONE);
                    } else if (firstVisibleItem ==1) {

                        // With position 1 on top, the first child's top is negative by how far it
                        // has scrolled up. Example: scrollOffset 400 and child top -450 gives 400
                        // < 450, so the sticky bar shows; at top -300 it stays hidden.
                        if(scrollOffset < -getListTopOffset()){
                            stickyHeadLayout.setVisibility(View.VISIBLE);
                        }else{
                            stickyHeadLayout.setVisibility(View.GONE);
                        }
                    }else{
                        // Any later position means the header is fully off screen.
                        stickyHeadLayout.setVisibility(View.VISIBLE);
                    }


                }
            });

        }

    }

    /**
     * Returns the top of the list's first visible child in pixels, or 0 when the list has no
     * children yet.
     */
    private int getListTopOffset() {
        View c = listView.getChildAt(0);
        int offset = 0;
        if (c != null) {
            offset = c.getTop();
        }
        return offset;
    }

    /**
     * Assigned only in mode 0, inside initListeners.
     */
    private View contentLayout;

    /**
     * Dispatches by view id. Each filter case recolours both tab rows the same way, so the header
     * and sticky copies always show the same selection, then reloads from page 1 with the new
     * filterType.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.circle_head_image:
                try {
                    // The ad's action is a JSON string: "type" picks the destination screen,
                    // "version" picks among sale screens when type is 4, and "url" is passed only
                    // to the ad page. Any exception in this block, such as unparsable action JSON,
                    // is swallowed, so the tap then does nothing.
                    JSONObject action = new JSONObject(
                            contentData.adv.action);
                    int type = action.optInt("type");
                    int version = action.optInt("version");
                    String url = action.optString("url");

                    // action 广告点击统计
                    ClickTracker.trackAdClick(contentData.adv.id
                            + "");


                    // Type 0 opens the ad page, 1 a news page, 2 an event, 3 a group buy, and 4 a
                    // sale screen chosen by version; any other type opens nothing.
                    switch (type) {
                        case 0:
                            // 打开广告正文页
                            Intent intent = new Intent(
                                    activity,
                                    AdInfoAction.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", contentData.adv.title);
                            intent.putExtra("digest", contentData.adv.digest);
                            intent.putExtra("image", contentData.adv.cover_image);
                            intent.putExtra("id", contentData.adv.id);
                            activity.startActivity(intent);
                            break;
                        case 1:
                            // 打开新闻正文页
                            Intent intent1 = new Intent(
                                    activity,
                                    NewsDetailAction.class);
                            intent1.putExtra("id", contentData.adv.id);
                            activity.startActivity(intent1);
                            break;
                        case 2:
                            // 打开活动
                            Intent intent2 = new Intent(
                                    activity,
                                    EventActivity.class);
                            // Event and group-buy screens take "cid" as "0" and the ad id as a
                            // string, unlike the ad and news screens, which get it as a number.
                            intent2.putExtra("cid", "0");

                            // id
                            intent2.putExtra("id", String.valueOf(contentData.adv.id));

                            activity.startActivity(intent2);
                            break;
                        case 3:
                            // 打开团购
                            Intent groupBuyIntent = new Intent(activity,
                                    GroupBuyActivity.class);
                            groupBuyIntent.putExtra("cid", "0");

                            // id
                            groupBuyIntent.putExtra("id", String.valueOf(contentData.adv.id));

                            activity.startActivity(groupBuyIntent);
                            break;
                        case 4:
                            // Versions 1, 2 and 3 open three different sale screens, each taking
                            // the ad id as a string under a different extra name; other versions
                            // open nothing.
                            switch (version) {
                                case 1:
                                    Intent calculatedHtml = new Intent();
                                    calculatedHtml.setClass(activity,
                                            SaleInfoActivity.class);
                                    calculatedHtml.putExtra("sale", contentData.adv.id+"");
                                    activity.startActivity(calculatedHtml);
                                    break;
                                case 2:
                                    // 降价 web view 展示
                                    Intent webViewHtml = new Intent();
                                    webViewHtml.setClass(activity,
                                            SaleWebDetailActivity.class);
                                    webViewHtml.putExtra("saleId", contentData.adv.id+"");
                                    activity.startActivity(webViewHtml);
                                    break;
                                case 3:
                                    Intent saleDetailIntent=new Intent(activity, SaleDetailActivity.class);
                                    saleDetailIntent.putExtra("tid", contentData.adv.id+"");
                                    activity.startActivity(saleDetailIntent);
                                    break;


                                default:
                                    break;
                            }

                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                }

                break;
            case R.id.circle_head_news_layout:
                // 好友圈子消息
                Intent intent3 = new Intent(activity,
                        CircleNewsActivity.class);
                // Request code 1 is what onActivityResult matches to refresh the feed when this
                // screen returns.
                startActivityForResult(intent3,1);

                // Sent right after launching the message screen, as soon as the bar is tapped.
                Intent cleanIntent = new Intent("com.clean.friend.circle.news");
                activity.sendBroadcast(cleanIntent);
                break;
            case R.id.fragment_friend_circle_head_hot_layout:
            case R.id.fragment_friend_circle_hot_layout:

                // The hot tab maps to -1, the same as the field's initial value, so it is the
                // default filter.
                filterType=-1;
                hotTv.setTextColor(activity.getResources().getColor(R.color.red));
                praiseTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                carTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                topicTv.setTextColor(activity.getResources().getColor(R.color.text_color));

                stickyHotTv.setTextColor(activity.getResources().getColor(R.color.red));
                stickyPraiseTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                stickyCarTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                stickyTopicTv.setTextColor(activity.getResources().getColor(R.color.text_color));

                // onRefresh resets pageNum to 1 and, in mode 0, reloads with the filterType just
                // set.
                onRefresh();

                break;
            case R.id.fragment_friend_circle_head_yh_layout:
            case R.id.fragment_friend_circle_yh_layout:

                // The remaining tabs map to 1, 3 and 2 in the order shown; these are the values
                // sent as "type".
                filterType=1;
                hotTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                praiseTv.setTextColor(activity.getResources().getColor(R.color.red));
                carTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                topicTv.setTextColor(activity.getResources().getColor(R.color.text_color));

                stickyHotTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                stickyPraiseTv.setTextColor(activity.getResources().getColor(R.color.red));
                stickyCarTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                stickyTopicTv.setTextColor(activity.getResources().getColor(R.color.text_color));

                onRefresh();

                break;
            case R.id.fragment_friend_circle_head_xc_layout:
            case R.id.fragment_friend_circle_xc_layout:

                filterType=3;
                hotTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                praiseTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                carTv.setTextColor(activity.getResources().getColor(R.color.red));
                topicTv.setTextColor(activity.getResources().getColor(R.color.text_color));

                stickyHotTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                stickyPraiseTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                stickyCarTv.setTextColor(activity.getResources().getColor(R.color.red));
                stickyTopicTv.setTextColor(activity.getResources().getColor(R.color.text_color));


                onRefresh();

                break;
            case R.id.fragment_friend_circle_head_tc_layout:
            case R.id.fragment_friend_circle_tc_layout:

                filterType=2;
                hotTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                praiseTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                carTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                topicTv.setTextColor(activity.getResources().getColor(R.color.red));

                stickyHotTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                stickyPraiseTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                stickyCarTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                stickyTopicTv.setTextColor(activity.getResources().getColor(R.color.red));


                onRefresh();

                break;
            default:
                break;
        }

    }



    /**
     * Restarts paging at 1; a mode other than 0 or 1 loads nothing.
     */
    @Override
    public void onRefresh() {
        pageNum=1;
        if(mode==0){
            loadCircleList();
        }else if(mode==1){
            loadOtherCircleList();
        }

    }

    /**
     * Advances the page before the request; a failure of the newest request steps it back.
     */
    @Override
    public void onLoadMore() {
        pageNum++;
        if(mode==0){
            loadCircleList();
        }else if(mode==1){
            loadOtherCircleList();
        }

    }


    /*
    // ====================================请求数据====================================
     */
    private void loadCircleList(){

        showLoading();
        // The sequence value and the page are captured before the call, because a later refresh or
        // load-more can change both fields before this response arrives.
        final int seq=++requestSeq;
        final int requestPage=pageNum;
        Map<String,Object>params=new HashMap<String, Object>();
        params.put("type",filterType);
        params.put("token",application.sharedPreferences.getString("token",""));
        params.put("pageNum",pageNum);
        // Page size 10 matches the "fewer than 10" check that decides whether load-more stays on.
        params.put("pageSize",10);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleListUrl,params,new ResponseCallback(){


            @Override
            public void onSuccess(Object data) {
                LogUtils.debug("TAG",data.toString());

                // The loading indicator is hidden before the staleness check, so even a dropped
                // response clears it.
                hideLoading();
                if(seq!=requestSeq){
                    return;
                }
                try {
                    JSONObject object=new JSONObject(data.toString());
                    JSONObject inforObject=object.getJSONObject("info");

                    // Every accepted response replaces contentData, including later pages, so the
                    // banner tap uses the adv of the latest page.
                    contentData=JSON.parseObject(inforObject.toString(),FriendCircleDataBean.class);
                    // Only the newest response gets this far, so pageNum still equals the page
                    // this request asked for; page 1 clears old rows and redraws the header.
                    if(pageNum==1){
                        circleList.clear();

                        // The banner's height is the screen width divided by a fixed ratio, so the
                        // banner keeps one shape on every screen width.
                        LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(application.screenWidth,(int)(application.screenWidth/3.9893617021276597));
                        headImage.setLayoutParams(para);
                        ImageDisplayUtils.displayUnscaled(headImage,contentData.adv.cover_image);

                        // 头部消息提示
                        if(contentData.msg!=null){
                            // A count of 0 hides the message bar; any other count shows the avatar
                            // and a text such as "3条新消息" for a count of 3.
                            switch (contentData.msg.count) {
                                case 0:
                                    headNewsLayout.setVisibility(View.GONE);
                                    break;
                                default:
                                    headNewsLayout.setVisibility(View.VISIBLE);

                                    ImageDisplayUtils.displayHeadAvatar(headImg,contentData.msg.head);
                                    headNewMsgNumImg.setText(contentData.msg.count + "条新消息");
                                    break;
                            }

                        }else{
                            headNewsLayout.setVisibility(View.GONE);
                        }

                    }

                    // Rows are appended after the clear above, so page 1 replaces the list and
                    // later pages extend it.
                    circleList.addAll(contentData.fcircleList);
                    friendCircleAdapter.notifyDataSetChanged();

                    // A short page is taken as the last one. Example: 7 rows turn load-more off;
                    // exactly 10 turn it on, even if the next page turns out empty.
                    if(contentData.fcircleList.size()<10){
                        listView.setPullLoadEnable(false);
                    }else{

                        listView.setPullLoadEnable(true);

                    }

                    // Both indicators are stopped whichever one started the request.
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
            public void onFailure(String errorMsg) {
                hideLoading();
                // Only the newest request on a page above 1 rolls back. Example: a load-more for
                // page 3 fails, pageNum goes back to 2, and the next load-more asks for page 3
                // again. A stale failure still shows its toast and stops the indicators.
                if(seq==requestSeq&&requestPage>1){
                    pageNum=requestPage-1;
                }
                showToast(errorMsg);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });

    }



    /**
     * Same request, staleness check and paging as loadCircleList, but against the follow-list
     * endpoint, with no "type" filter and no header updates.
     */
    private void loadOtherCircleList(){

        showLoading();
        final int seq=++requestSeq;
        final int requestPage=pageNum;
        Map<String,Object>params=new HashMap<String, Object>();
        params.put("token",application.sharedPreferences.getString("token",""));
        params.put("pageNum",pageNum);
        params.put("pageSize",10);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleFollowListUrl,params,new ResponseCallback(){


            @Override
            public void onSuccess(Object data) {
                LogUtils.debug("TAG",data.toString());

                hideLoading();
                if(seq!=requestSeq){
                    return;
                }
                try {
                    JSONObject object=new JSONObject(data.toString());
                    JSONObject inforObject=object.getJSONObject("info");

                    contentData=JSON.parseObject(inforObject.toString(),FriendCircleDataBean.class);
                    // Page 1 only clears old rows here, since this mode has no header to redraw.
                    if(pageNum==1){
                        circleList.clear();

                    }

                    circleList.addAll(contentData.fcircleList);
                    friendCircleAdapter.notifyDataSetChanged();
                    if(contentData.fcircleList.size()<10){
                        listView.setPullLoadEnable(false);
                    }else{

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
            public void onFailure(String errorMsg) {
                hideLoading();
                if(seq==requestSeq&&requestPage>1){
                    pageNum=requestPage-1;
                }
                showToast(errorMsg);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });

    }



    //关注
    private void followUser(final String uid, final int position){

        // Sends a follow request for uid; the loading indicator is hidden in both callbacks, and
        // the rows change only after the server confirms.
        showLoading();
        Map<String,Object>params=new HashMap<String, Object>();
        params.put("token",application.sharedPreferences.getString("token",""));
        params.put("focus_uid",uid);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.addUserFocusUrl,params,new ResponseCallback(){
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                showToast("关注成功");

                if(position>=0&&position<circleList.size()&&circleList.get(position).uid.equals(uid)){
                    circleList.get(position).watched=1;
                }
                for(int i=0;i<circleList.size();i++){

                    // One author can appear on several posts, so all of their rows are marked, not
                    // only the tapped one. position is used only if it still indexes a row of this
                    // uid when the response arrives.
                    if(circleList.get(i).uid.equals(uid)){
                        circleList.get(i).watched=1;
                    }
                }

                // One notify after all rows are updated redraws every affected item at once.
                friendCircleAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String errorMsg) {

                hideLoading();

                showToast(errorMsg);

            }
        });

    }

    /**
     * Mirror of followUser against the cancel endpoint: on success every row by uid is set back to
     * watched 0.
     */
    private void unfollowUser(final String uid, final int position){

        showLoading();
        Map<String,Object>params=new HashMap<String, Object>();
        params.put("token",application.sharedPreferences.getString("token",""));
        params.put("focus_uid",uid);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.cancelFocusUrl,params,new ResponseCallback(){
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                showToast("取消关注成功");

                if(position>=0&&position<circleList.size()&&circleList.get(position).uid.equals(uid)){
                    circleList.get(position).watched=0;
                }
                for(int i=0;i<circleList.size();i++){

                    if(circleList.get(i).uid.equals(uid)){
                        circleList.get(i).watched=0;
                    }
                }

                friendCircleAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String errorMsg) {

                hideLoading();

                showToast(errorMsg);

            }
        });

    }

     /*
    // ====================================点赞====================================
     */


    private void likeCircle(final String fcid, final int op){

        // op 1 likes and op 0 unlikes; on success the server's "info" text is shown and every row
        // with this fcid is adjusted locally. Example: zan_count 5 with op 1 becomes 6 with is_zan
        // 1.
        showLoading();
        Map<String,Object>params=new HashMap<String, Object>();
        params.put("token", application.sharedPreferences.getString("token",""));
        params.put("fcid",fcid);
        params.put("op",op);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleZanUrl,params,new ResponseCallback(){
            @Override
            public void onSuccess(Object data) {

                LogUtils.debug("TAG",data.toString());
                hideLoading();


                try {
                    JSONObject json=new JSONObject(data.toString());
                    // The toast text comes from the response; if it cannot be parsed, the local
                    // like state is still updated below.
                    showToast(json.getString("info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                //更改本地的点赞状态
                for (FriendCircleBean result : circleList) {
                    // The loop has no break, so every row carrying this fcid is updated; another
                    // op value leaves rows unchanged, though the adapter is still notified.
                    if (result.fcid.equals(fcid)) {
                        switch (op) {
                            case 0:// 取消点赞
                                result.is_zan=0;
                                result.zan_count -= 1;
                                break;
                            case 1:// 点赞
                                result.is_zan=1;
                                result.zan_count += 1;
                                break;
                            default:
                                break;
                        }

                    }

                }

                friendCircleAdapter.notifyDataSetChanged();


            }

            @Override
            public void onFailure(String errorMsg) {

                hideLoading();

                showToast(errorMsg);

            }
        });

    }

    /**
     * 注册广播
     */
    private void registerReceiver() {

        // 定义意图过滤器
        IntentFilter intentFilter = new IntentFilter();
        // Triggers a full reload of page 1.
        intentFilter.addAction("com.circle_list.refresh"); // 刷新广播

        // Carries one edited post to replace or remove, plus an optional follow-state change.
        intentFilter.addAction("com.refresh.friend.circle"); // 浏览刷新广播

        // Reloads the header only, and only in mode 0.
        intentFilter.addAction("com.get.new.friend.circle");
        // Priority only affects ordering among receivers of ordered broadcasts.
        intentFilter.setPriority(Integer.MAX_VALUE);
        // On Android 13 and later, receivers registered at runtime can be marked exported or not;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }

    }

    /**
     * 广播监听接收
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The three checks are independent ifs, and an intent has one action, so at most one
            // branch runs.
            String action = intent.getAction();
            if (action.equals("com.circle_list.refresh")) {
                onRefresh();
            }


            if (action.equals("com.refresh.friend.circle")) {
                // 浏览刷新

                FriendCircleBean item = (FriendCircleBean) intent.getSerializableExtra("data");

                if (item != null) {
                    for (int i = 0; i < circleList.size(); i++) {
                        if (circleList.get(i).fcid.equals(item.fcid)) {
                            circleList.remove(i);
                            if (!item.isDelete) {
                                circleList.add(i, item);
                                break;
                            }
                            break;
                        }
                    }
                    // When the follow state changed, the item's watched value is copied to every
                    // row by the same author.
                    boolean followchange = intent.getBooleanExtra(
                            "followchange", false);
                    if (followchange) {
                        for (int i = 0; i < circleList.size(); i++) {
                            if (circleList.get(i).uid.equals(item.uid)) {
                                circleList.get(i).watched = item.watched;
                            }
                        }
                    }
                    // The adapter is notified even when no row matched the item's fcid.
                    friendCircleAdapter.notifyDataSetChanged();
                }
            }

            if(action.equals("com.get.new.friend.circle") && mode==0){

                // The flag is set before the reload, so the next layout pass shifts scrollOffset
                // by 60dp instead of reading contentLayout's top.
                pendingHeaderReload = true;

                reloadHeader();
            }

        }

    };

    /**
     * Counterpart of registerReceiver; called from onDestroy so the activity stops holding this
     * fragment's receiver.
     */
    private void unregisterReceiver() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {

        unregisterReceiver();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 comes from the message-bar tap; the feed reloads whatever resultCode the
        // screen returned.
        switch (requestCode) {
            case 1:
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onZan(String fcid, int op) {
        // Adapter callback; fcid and op are passed through unchanged.
        likeCircle(fcid, op);
    }

    @Override
    public void onShare(String url, String content) {
        // 好友圈子分享

        Intent intent = new Intent(activity,
                ShareAction.class);
        // The share screen gets type 1, a fixed title, and the post's own content and url.
        intent.putExtra("type", 1);
        intent.putExtra("title", "星河优选圈子详情");
        intent.putExtra("content", content);
        intent.putExtra("url", url);

        activity.startActivity(intent);
    }

    @Override
    public void onFollow(String uid,int position,int watched) {

        // watched is the row's current state: 0 sends a follow, any other value sends an unfollow.
        if(watched==0){
            followUser(uid,position);
        }else{
            unfollowUser(uid, position);
        }
    }


    /**
     * Fetches page 1 with the current filter to refresh the header alone: it does not touch
     * requestSeq, the loading indicator or circleList, but it does replace contentData.
     */
    private void reloadHeader(){
        Map<String,Object> params = new HashMap<String,Object>();

        params.put("type", filterType);
        params.put("token", application.sharedPreferences.getString("token",""));
        params.put("pageNum", 1);
        params.put("pageSize", 10);

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleListUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug("TAG", data.toString());

                try {
                    JSONObject object = new JSONObject(data.toString());
                    JSONObject inforObject = object.getJSONObject("info");

                    contentData = JSON.parseObject(inforObject.toString(), FriendCircleDataBean.class);
                    // This checks the list's current page, not the page requested: when the list
                    // is past page 1, contentData is replaced but the header is left as it was.
                    if (pageNum == 1) {

                        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(application.screenWidth, (int) (application.screenWidth / 3.9893617021276597));
                        headImage.setLayoutParams(para);
                        ImageDisplayUtils.displayUnscaled(headImage, contentData.adv.cover_image);

                        // 头部消息提示
                        if (contentData.msg != null) {
                            switch (contentData.msg.count) {
                                case 0:
                                    headNewsLayout.setVisibility(View.GONE);
                                    break;
                                default:
                                    headNewsLayout.setVisibility(View.VISIBLE);

                                    ImageDisplayUtils.displayImage(headImg,contentData.msg.head);
                                    headNewMsgNumImg.setText(contentData.msg.count + "条新消息");
                                    break;
                            }
                        } else {
                            headNewsLayout.setVisibility(View.GONE);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(String errorMsg) {

                // A failed header reload only shows the error; the list and header keep their
                // current content.
                showToast(errorMsg);

            }
        });
    }


}
