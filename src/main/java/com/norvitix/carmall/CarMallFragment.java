/*
 * Builds the car mall home screen: a pull-to-refresh list whose header holds an advert banner and
 * three entry tiles, and whose footer holds a grid of competition cars, two hot posts and five
 * video entries. Creating the view binds the widgets, builds the search-bar animators, attaches
 * listeners and then starts a refresh. Each refresh runs loadCarMallData, which parses the server
 * response and refills advertList, styleList and guessList. It then updates the header and footer
 * views and passes the filtered adverts to the banner through loadAdverts. A scroll listener fades
 * the search bar in as the header scrolls away, and a single onClick dispatches every tap by view
 * id while logging stats events.
 */
package com.norvitix.carmall;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SearchSomethingActivity;
import com.norvitix.activity.auction.AuctionListActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.cnews.NoviceDetailActivity;
import com.norvitix.activity.cnews.VideoWebDetailActivity;
import com.norvitix.activity.groupon.GrouponNewListActivity;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.buycar.AdvertBanners;
import com.norvitix.carstore.CarDetailInformationActivity;
import com.norvitix.entity.Advert;
import com.norvitix.entity.CarMallBeen;
import com.norvitix.entity.CarMallStyleBeen;
import com.norvitix.entity.CarMallTitleBeen;
import com.norvitix.entity.GuessLikeBeen;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteLineGridView;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarMallFragment extends BaseV4Fragment implements Animator.AnimatorListener, View.OnClickListener, XListView.XListViewListener {
    private List<Advert> advertList = new ArrayList<>();
    private List<CarMallStyleBeen> styleList = new ArrayList<>();
    private List<GuessLikeBeen> guessList = new ArrayList<>();
    /**
     * serverTime is the time reported by the last response; timeOffset is that time minus the
     * device clock when the response arrived, so a server of 1,000,500 ms against a device at
     * 1,000,000 ms gives 500.
     */
    private long serverTime, timeOffset;
    /**
     * Set false when either animator set starts, cancels or repeats, and true when one ends.
     */
    private boolean animationFinished = true;
    private LinearLayout guessOneLayout;
    private DisplayCompleteLineGridView guessGridView;
    /**
     * The last successfully parsed response; null until the first load succeeds, which is why the
     * video-entry branches of onClick check it before use.
     */
    private CarMallBeen carMallBean;

    private AdvertBanners adBanners;
    private CarMallAdapter carMallAdapter;
    private GuessLikeAdapter guessLikeAdapter;

    /**
     * Distance in pixels the header must scroll before the search bar is fully opaque; recomputed
     * on every layout pass of the header entry row.
     */
    private int scrollOffset;

    private View transparentBackground;
    private ObjectAnimator showSearchAnim, fadeInAnim, hideSearchAnim, fadeOutAnim;
    private AnimatorSet showAnimSet, hideAnimSet;

    private RelativeLayout searchLayout;
    /**
     * When true, the end of the hide animation leaves the search bar visible instead of swapping
     * it for the icon.
     */
    private boolean keepSearchVisible;

    private LinearLayout chooseCarOne, chooseCarTwo, seeCarOne, seeCarTwo, bookCarOne, bookCarTwo,
            pickCarOne, pickCarTwo, changeCarOne, changeCarTwo;

    private LinearLayout searchBar;
    private ImageView searchIcon;
    private XListView listView;
    private View headView;
    private LinearLayout headLayout;
    private RelativeLayout mallEntry;
    private LinearLayout groupEntry, auctionEntry;
    private TextView mallName, mallMsg;
    private ImageView mallImage;
    private TextView groupName, groupMsg;
    private ImageView groupImage;
    private TextView auctionName, auctionMsg;
    private ImageView auctionImage;
    private View footerView;
    private LinearLayout guessCarLook;
    private LinearLayout guessMsgOneLayout, guessMsgTwoLayout;
    private TextView guessOneTv, guessOneComment, guessOneLike,
            guessOneTwoTv, guessTwoComment, guessTwoLike, guessRemen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: bindViews creates searchBar and the animator targets,
        // initAnimators needs searchBar, and bindListeners attaches listeners to the animator
        // sets, so neither of the later two can run first.
        View view = inflater.inflate(R.layout.fragment_car_mall, container, false);
        bindViews(view);
        initAnimators();
        bindListeners();
        // Refresh starts only after bindListeners has made this fragment the list listener, so the
        // refresh can reach onRefresh and load the data.
        listView.autoRefresh();
        return view;
    }

    private void bindViews(View view) {
        searchLayout = (RelativeLayout) view.findViewById(R.id.lay_search_layout);
        searchBar = (LinearLayout) view.findViewById(R.id.lay_search);
        searchIcon = (ImageView) view.findViewById(R.id.right_image);
        listView = (XListView) view.findViewById(R.id.car_mall_list);
        transparentBackground = view.findViewById(R.id.car_mall_transparent_black_background);
        // The list has no paging; only pull-to-refresh is used.
        listView.setPullLoadEnable(false);
        headView = LayoutInflater.from(activity).inflate(R.layout.view_car_mall_head, null);
        adBanners = (AdvertBanners) headView.findViewById(R.id.car_mall_ad_banner);
        mallEntry = (RelativeLayout) headView.findViewById(R.id.car_mall_head_mall);
        groupEntry = (LinearLayout) headView.findViewById(R.id.car_mall_head_group);
        auctionEntry = (LinearLayout) headView.findViewById(R.id.car_mall_head_auction);
        RelativeLayout.LayoutParams lp;
        View view_banners = headView.findViewById(R.id.car_mall_v_banners);
        // Banner height follows screen width at a fixed ratio, e.g. a 1080 px wide screen gives
        // 1080 / 2.1333 ≈ 506 px; the same params are given to the view behind the banner so both
        // have equal size.
        lp = new RelativeLayout.LayoutParams(application.screenWidth, (int) (application.screenWidth / 2.1333333333333333));
        adBanners.setLayoutParams(lp);
        view_banners.setLayoutParams(lp);
        adBanners.hideBottomBar();
        headLayout = (LinearLayout) headView.findViewById(R.id.car_mall_head_layout);
        mallMsg = (TextView) headView.findViewById(R.id.car_mall_head_mall_msg);
        mallImage = (ImageView) headView.findViewById(R.id.car_mall_head_mall_image);
        mallName = (TextView) headView.findViewById(R.id.car_mall_head_mall_name);

        groupName = (TextView) headView.findViewById(R.id.car_mall_head_group_tv);
        groupMsg = (TextView) headView.findViewById(R.id.car_mall_head_group_msg);
        groupImage = (ImageView) headView.findViewById(R.id.car_mall_head_group_image);
        auctionName = (TextView) headView.findViewById(R.id.car_mall_head_auction_tv);
        auctionMsg = (TextView) headView.findViewById(R.id.car_mall_head_auction_msg);
        auctionImage = (ImageView) headView.findViewById(R.id.car_mall_head_auction_image);
        footerView = LayoutInflater.from(activity).inflate(R.layout.view_car_mall_footer, null);
        guessOneLayout = (LinearLayout) footerView.findViewById(R.id.car_mall_guess_one_layout);
        guessGridView = (DisplayCompleteLineGridView) footerView.findViewById(R.id.car_mall_guess_one_gridview);

        guessMsgOneLayout = (LinearLayout) footerView.findViewById(R.id.car_mall_guess_msg_one_layout);
        guessCarLook = (LinearLayout) footerView.findViewById(R.id.car_mall_guess_msg_one_carlook);
        guessMsgTwoLayout = (LinearLayout) footerView.findViewById(R.id.car_mall_guess_msg_two_layout);
        guessOneTv = (TextView) footerView.findViewById(R.id.car_mall_guess_one_onetv);
        guessOneComment = (TextView) footerView.findViewById(R.id.car_mall_guess_one_comment);
        guessOneLike = (TextView) footerView.findViewById(R.id.car_mall_guess_one_like);
        guessOneTwoTv = (TextView) footerView.findViewById(R.id.car_mall_guess_one_twotv);
        guessTwoComment = (TextView) footerView.findViewById(R.id.car_mall_guess_two_comment);
        guessTwoLike = (TextView) footerView.findViewById(R.id.car_mall_guess_two_like);
        guessRemen = (TextView) footerView.findViewById(R.id.car_mall_guess_msg_one_remen);

        // The adapters keep references to styleList and guessList, and later loads clear and
        // refill those same objects in place, so these fields must never be reassigned.
        carMallAdapter = new CarMallAdapter(activity, styleList);
        // Header and footer are added before setAdapter; older list views only accept headers and
        // footers added before an adapter is set.
        listView.addHeaderView(headView);
        listView.addFooterView(footerView);
        guessLikeAdapter = new GuessLikeAdapter(activity, guessList);
        guessGridView.setAdapter(guessLikeAdapter);
        listView.setAdapter(carMallAdapter);

        chooseCarOne = (LinearLayout) footerView.findViewById(R.id.view_car_mall_footer_choosecar_one);
        chooseCarTwo = (LinearLayout) footerView.findViewById(R.id.view_car_mall_footer_choosecar_two);
        seeCarOne = (LinearLayout) footerView.findViewById(R.id.view_car_mall_footer_seecar_one);
        seeCarTwo = (LinearLayout) footerView.findViewById(R.id.view_car_mall_footer_seecar_two);
        bookCarOne = (LinearLayout) footerView.findViewById(R.id.view_car_mall_footer_bookcar_one);
        bookCarTwo = (LinearLayout) footerView.findViewById(R.id.view_car_mall_footer_bookcar_two);
        pickCarOne = (LinearLayout) footerView.findViewById(R.id.view_car_mall_footer_pickcar_one);
        pickCarTwo = (LinearLayout) footerView.findViewById(R.id.view_car_mall_footer_pickcar_two);
        changeCarOne = (LinearLayout) footerView.findViewById(R.id.view_car_mall_footer_changecar_one);
        changeCarTwo = (LinearLayout) footerView.findViewById(R.id.view_car_mall_footer_changecar_two);
    }

    /**
     * 初始化动画
     */
    private void initAnimators() {
        // Show slides the search bar in from one screen width to the right while fading from half
        // to full opacity; hide does the reverse and fades to fully transparent; both run for 200
        // ms.
        showSearchAnim = ObjectAnimator.ofFloat(searchBar, "translationX", LocalApplication.getInstance().screenWidth, 0);
        hideSearchAnim = ObjectAnimator.ofFloat(searchBar, "translationX", 0, LocalApplication.getInstance().screenWidth);
        fadeInAnim = ObjectAnimator.ofFloat(searchBar, "alpha", 0.5f, 1);
        fadeOutAnim = ObjectAnimator.ofFloat(searchBar, "alpha", 1, 0);
        showAnimSet = new AnimatorSet();
        showAnimSet.playTogether(showSearchAnim, fadeInAnim);
        showAnimSet.setDuration(200);
        hideAnimSet = new AnimatorSet();
        hideAnimSet.playTogether(hideSearchAnim, fadeOutAnim);
        hideAnimSet.setDuration(200);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        mallEntry.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        guessCarLook.setOnClickListener(this);
        groupEntry.setOnClickListener(this);
        auctionEntry.setOnClickListener(this);
        guessMsgOneLayout.setOnClickListener(this);
        guessMsgTwoLayout.setOnClickListener(this);
        // The same listener serves both sets; onAnimationEnd tells them apart by comparing against
        // hideAnimSet.
        showAnimSet.addListener(this);
        hideAnimSet.addListener(this);

        guessRemen.setOnClickListener(this);

        // Both views of each footer pair share one onClick case, so either one opens the same
        // video entry.
        chooseCarOne.setOnClickListener(this);
        chooseCarTwo.setOnClickListener(this);
        seeCarOne.setOnClickListener(this);
        seeCarTwo.setOnClickListener(this);
        bookCarOne.setOnClickListener(this);
        bookCarTwo.setOnClickListener(this);
        pickCarOne.setOnClickListener(this);
        pickCarTwo.setOnClickListener(this);
        changeCarOne.setOnClickListener(this);
        changeCarTwo.setOnClickListener(this);

        final View headLayoutView = headView.findViewById(R.id.car_mall_head_layout);
        headLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Offset is the header row's top minus 50 dp, or 50 dp when that difference is not
                // positive; at density 3, a top of 600 px gives 450 px, while a top of 100 px
                // gives 150 px.
                scrollOffset = (int) (headLayoutView.getTop() - (50 * LocalApplication.getInstance().screenDensity)) > 0 ? ((int)
                        (headLayoutView.getTop() - (50 * LocalApplication.getInstance().screenDensity))) : ((int) (50 * LocalApplication.getInstance().screenDensity));
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the first two list positions can hold the header; further down, absTop is
                // pinned to -scrollOffset, which takes the else-if branch below.
                int absTop = firstVisibleItem <= 1 ? getHeadTop() : -scrollOffset;
                // At absTop 0 (list at rest at the very top) neither branch runs and the previous
                // bar state stays.
                if (!(absTop == 0) && firstVisibleItem <= 1) {
                    // Rate is how far the header has scrolled as a share of scrollOffset. With
                    // scrollOffset 450, a top of -100 gives about 0.22 and keeps the icon mode. A
                    // top of -300 gives about 0.67, showing the bar at alpha (0.67 - 0.5) * 2 ≈
                    // 0.33.
                    float tempRate = (-absTop) / (float) scrollOffset * 1f;
                    if (tempRate < 0.5) {
                        transparentBackground.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.VISIBLE);
                        searchLayout.setAlpha(0);
                        searchBar.setVisibility(View.GONE);
                    } else {
                        transparentBackground.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.GONE);
                        searchBar.setVisibility(View.VISIBLE);
                        searchLayout.setAlpha((float) ((tempRate - 0.5) * 2));
                    }
                } else if (firstVisibleItem > 1) {
                    // Once the header has scrolled out of the first two positions, the search
                    // layout is fully opaque regardless of the last rate.
                    searchLayout.setAlpha(1f);
                }
            }
        });
    }

    /**
     * 获取头顶部
     */
    private int getHeadTop() {
        // Returns the top of the first visible child, which is negative once it is scrolled partly
        // off screen, or 0 before any child is laid out.
        View child = listView.getChildAt(0);
        return child == null ? 0 : child.getTop();
    }

    private void loadCarMallData() {
        NetworkRequest networkRequest = NetworkRequest.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        // Sends plat 1 and the stored uid, falling back to "0" when no uid is saved.
        params.put("plat", 1);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        networkRequest.requestWithAuthCallback(ApiEndpoints.CAR_MALL, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Everything used below sits under the response's "info" object; a missing key
                    // throws and lands in the catch.
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("info");
                    carMallBean = JSON.parseObject(jsonObject.toString(), CarMallBeen.class);
                    serverTime = carMallBean.serverTime;
                    timeOffset = serverTime - System.currentTimeMillis();
                    // show 0 fills the three header entries with names, descriptions and images; 1
                    // hides the whole entry row; any other value leaves the row as it was.
                    switch (carMallBean.show) {
                        case 0:
                            headLayout.setVisibility(View.VISIBLE);
                            mallMsg.setText(carMallBean.tejiaDesc);
                            ImageDisplayUtils.displayUnscaled(mallImage, carMallBean.tejiaImage);
                            mallName.setText(carMallBean.tejiaName);
                            groupName.setText(carMallBean.tuangouName);
                            ImageDisplayUtils.displayUnscaled(groupImage, carMallBean.tuangouImage);
                            groupMsg.setText(carMallBean.tuangouDesc);
                            auctionMsg.setText(carMallBean.jinpaiDesc);
                            ImageDisplayUtils.displayUnscaled(auctionImage, carMallBean.jinpaiImage);
                            auctionName.setText(carMallBean.jinpaiName);
                            break;
                        case 1:
                            headLayout.setVisibility(View.GONE);
                            break;
                    }
                    // Flattens the row lists of all title groups into one list in group order,
                    // e.g. groups with 2 and 3 rows yield 5 entries for the adapter.
                    List<CarMallStyleBeen> list = new ArrayList<>();
                    for (CarMallTitleBeen titleBeen : carMallBean.list) {
                        list.addAll(titleBeen.rowList);
                    }
                    // Adverts are read from the "info.adverts" array of the raw response rather
                    // than from the parsed bean.
                    List<Advert> parsedAdverts = JSON.parseArray(((new JSONObject(result.toString())).getJSONObject("info")).getJSONArray("adverts").toString(), Advert.class);
                    // All parsing happens before the lists are cleared, so a parse failure above
                    // keeps the previous data on screen; a failure after this point can leave the
                    // lists partly refilled.
                    advertList.clear();
                    styleList.clear();
                    guessList.clear();
                    advertList.addAll(parsedAdverts);
                    loadAdverts();
                    styleList.addAll(list);

                    // The competition-car section is hidden when the list is null or empty, and
                    // guessList stays cleared in that case.
                    if (carMallBean.competitionCars != null && carMallBean.competitionCars.size() > 0) {
                        guessOneLayout.setVisibility(View.VISIBLE);
                        guessList.addAll(carMallBean.competitionCars);
                    } else {
                        guessOneLayout.setVisibility(View.GONE);
                    }
                    guessLikeAdapter.notifyDataSetChanged();
                    carMallAdapter.setCurrentTime(serverTime);
                    carMallAdapter.setServerTime(timeOffset);
                    // With no hot posts the footer texts keep whatever the previous load set. With
                    // exactly one post the second slot is blanked. The like text shows the
                    // combined value of zan_count and zan_random.
                    if (carMallBean.blogHot != null && carMallBean.blogHot.size() != 0) {
                        guessOneTv.setText(carMallBean.blogHot.get(0).content);
                        guessOneComment.setText(carMallBean.blogHot.get(0).comment_count);
                        guessOneLike.setText((carMallBean.blogHot.get(0).zan_count + carMallBean.blogHot.get(0).zan_random) + "");
                        if (carMallBean.blogHot.size() > 1) {
                            guessOneTwoTv.setText(carMallBean.blogHot.get(1).content);
                            guessTwoComment.setText(carMallBean.blogHot.get(1).comment_count);
                            guessTwoLike.setText((carMallBean.blogHot.get(1).zan_count + carMallBean.blogHot.get(1).zan_random) + "");
                        } else {
                            guessOneTwoTv.setText("");
                            guessTwoComment.setText("");
                            guessTwoLike.setText("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The refresh indicator stops on every success path, including one that threw
                    // inside the try.
                    listView.stopRefresh();
                }
            }

            @Override
            public void onFailure(String message) {
                listView.stopRefresh();
                showToast(message);
            }
        });
    }

    private void loadAdverts() {
        final List<Advert> adverts = new ArrayList<>();
        for (Advert advert : advertList) {
            // Only adverts with apos below 30015 are shown in the banner; the rest are dropped.
            if (advert.apos < 30015) {
                adverts.add(advert);
            }
        }

        // Fall back to a placeholder banner when there is no advert to show
        if (adverts.size() <= 0) {
            Advert advertTmp = new Advert();
            advertTmp.apos = 30015;
            advertTmp.cover_image = "http://www.shop.example/file/a/news/151229/ajhFaB&w640&h300.jpg";
            adverts.add(advertTmp);
        }

        // The click handler reads from this filtered list, so the banner index refers to adverts
        // after filtering, not to advertList.
        adBanners.showAdverts(adverts, new AdvertBanners.BannerCallback() {
            @Override
            public void loadImage(String imageUrl, ImageView imageView) {
                ImageDisplayUtils.displayDefault(imageView, imageUrl);
            }

            @Override
            public void onItemClick(int index, View v) {
                try {
                    StatService.onEvent(activity, "Main_TopadC", "首页-广告");
                    Advert advert = adverts.get(index);
                    String actionStr = advert.action;
                    // Taps do nothing when the advert has no action or is the placeholder, which
                    // is recognised by its fixed cover image.
                    if (TextUtils.isEmpty(actionStr) ||
                            advert.cover_image.equals("http://www.shop.example/file/a/news/151229/ajhFaB&w640&h300.jpg")) {
                        return;
                    }
                    // The action is a JSON object with type, id, version and url; missing fields
                    // read as 0 or empty string, so an action without a type opens the ad page.
                    int actionType = new JSONObject(actionStr).optInt("type");
                    int actionid = new JSONObject(actionStr).optInt("id");
                    int actionVersion = new JSONObject(actionStr).optInt("version");
                    String jsonUrl = new JSONObject(actionStr).optString("url");
                    // The tracked click is recorded before navigation and for every type,
                    // including types that match no case below.
                    ClickTracker.track("" + actionid);
                    // Type 0 opens the ad page with url, title, image and advert id; 1 to 3 open
                    // news, event and group-buy pages by action id; 4 chooses one of three sale
                    // pages by version. Any other type or version opens nothing.
                    switch (actionType) {
                        case 0:
                            Intent adIntent = new Intent(activity, AdInfoAction.class);
                            adIntent.putExtra("url", jsonUrl);
                            adIntent.putExtra("title", advert.title);
                            adIntent.putExtra("image", advert.cover_image);
                            adIntent.putExtra("id", advert.id);
                            startActivity(adIntent);
                            break;
                        case 1://资讯
                            Intent newsIntent = new Intent(activity, NewsDetailAction.class);
                            newsIntent.putExtra("id", actionid);
                            startActivity(newsIntent);
                            break;
                        case 2://活动
                            Intent eventIntent = new Intent(activity, EventActivity.class);
                            eventIntent.putExtra("cid", "0");
                            eventIntent.putExtra("id", String.valueOf(actionid));
                            startActivity(eventIntent);
                            break;
                        case 3://团购
                            Intent groupbuyIntent = new Intent(activity, GroupBuyActivity.class);
                            groupbuyIntent.putExtra("cid", "0");
                            groupbuyIntent.putExtra("id", String.valueOf(actionid));
                            startActivity(groupbuyIntent);
                            break;
                        case 4://导购
                            switch (actionVersion) {
                                case 1:
                                    Intent intent = new Intent();
                                    intent.setClass(activity, SaleInfoActivity.class);
                                    intent.putExtra("sale", actionid + "");
                                    activity.startActivity(intent);
                                    break;
                                case 2:
                                    Intent saleWebIntent = new Intent();
                                    saleWebIntent.setClass(activity, SaleWebDetailActivity.class);
                                    saleWebIntent.putExtra("saleId", actionid + "");
                                    activity.startActivity(saleWebIntent);
                                    break;
                                case 3:
                                    Intent saleIntent = new Intent(activity, SaleDetailActivity.class);
                                    saleIntent.putExtra("tid", actionid + "");
                                    startActivity(saleIntent);
                                    break;
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadCarMallData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.right_image:
            case R.id.lay_search:
                StatService.onEvent(activity, "Main-SearchC", "首页-搜索");
                startActivity(new Intent(activity, SearchSomethingActivity.class));
                break;
            case R.id.car_mall_guess_msg_one_carlook:
            case R.id.car_mall_guess_msg_one_remen:
                StatService.onEvent(activity, "Main_Hotdiscussion", "首页-热门讨论");
                ((MainActivity) getActivity()).switchToFind();
                break;
            case R.id.view_car_mall_footer_choosecar_one:
            case R.id.view_car_mall_footer_choosecar_two:
                StatService.onEvent(activity, "Main_Mustsee_Choosecar", "首页-买车必看-选车");
                // The five footer entries map to video_ids positions 0 to 4; an entry opens only
                // when the list is long enough and its id is not "0".
                if (carMallBean != null && carMallBean.video_ids != null && carMallBean.video_ids.size() > 0 && !carMallBean.video_ids.get(0).equals("0")) {
                    intent = new Intent(activity, VideoWebDetailActivity.class);
                    intent.putExtra("id", carMallBean.video_ids.get(0));
                    intent.putExtra("isShare", true);
                    startActivity(intent);
                }
                break;
            case R.id.view_car_mall_footer_seecar_one:
            case R.id.view_car_mall_footer_seecar_two:
                StatService.onEvent(activity, "Main_Mustsee_seecar", "首页-买车必看-看车");
                if (carMallBean != null && carMallBean.video_ids != null && carMallBean.video_ids.size() > 1 && !carMallBean.video_ids.get(1).equals("0")) {
                    intent = new Intent(activity, VideoWebDetailActivity.class);
                    intent.putExtra("id", carMallBean.video_ids.get(1));
                    intent.putExtra("isShare", true);
                    startActivity(intent);
                }
                break;
            case R.id.view_car_mall_footer_bookcar_one:
            case R.id.view_car_mall_footer_bookcar_two:
                StatService.onEvent(activity, "Main_Mustsee_bookcar", "首页-买车必看-订车");
                if (carMallBean != null && carMallBean.video_ids != null && carMallBean.video_ids.size() > 2 && !carMallBean.video_ids.get(2).equals("0")) {
                    intent = new Intent(activity, VideoWebDetailActivity.class);
                    intent.putExtra("id", carMallBean.video_ids.get(2));
                    intent.putExtra("isShare", true);
                    startActivity(intent);
                }
                break;
            case R.id.view_car_mall_footer_pickcar_one:
            case R.id.view_car_mall_footer_pickcar_two:
                StatService.onEvent(activity, "Main_Mustsee_pickcar", "首页-买车必看-提车");
                if (carMallBean != null && carMallBean.video_ids != null && carMallBean.video_ids.size() > 3 && !carMallBean.video_ids.get(3).equals("0")) {
                    intent = new Intent(activity, VideoWebDetailActivity.class);
                    intent.putExtra("id", carMallBean.video_ids.get(3));
                    intent.putExtra("isShare", true);
                    startActivity(intent);
                }
                break;
            case R.id.view_car_mall_footer_changecar_one:
            case R.id.view_car_mall_footer_changecar_two:
                StatService.onEvent(activity, "Main_Mustsee_changecar", "首页-买车必看-置换");
                if (carMallBean != null && carMallBean.video_ids != null && carMallBean.video_ids.size() > 4 && !carMallBean.video_ids.get(4).equals("0")) {
                    intent = new Intent(activity, NewsDetailAction.class);
                    // Unlike the other four, this entry opens a news page and passes the id as an
                    // integer, so a non-numeric id throws NumberFormatException.
                    intent.putExtra("id", Integer.valueOf(carMallBean.video_ids.get(4)));
                    intent.putExtra("isShare", true);
                    startActivity(intent);
                }
                break;
            case R.id.car_mall_guess_msg_one_layout:
                // The two hot-post rows open the first and second post by id, only when that many
                // posts were loaded.
                if (carMallBean.blogHot != null && carMallBean.blogHot.size() > 0) {
                    intent = new Intent(activity, NoviceDetailActivity.class);
                    intent.putExtra("id", carMallBean.blogHot.get(0).id + "");
                    startActivity(intent);
                }
                break;
            case R.id.car_mall_guess_msg_two_layout:
                if (carMallBean.blogHot != null && carMallBean.blogHot.size() > 1) {
                    intent = new Intent(activity, NoviceDetailActivity.class);
                    intent.putExtra("id", carMallBean.blogHot.get(1).id + "");
                    startActivity(intent);
                }
                break;
            case R.id.car_mall_head_mall:
                StatService.onEvent(activity, "Main_SalesmoreC", "首页-特价商城入口");
                startActivity(new Intent(activity, CarDetailInformationActivity.class));
                break;
            case R.id.car_mall_head_group:
                StatService.onEvent(activity, "Main_GrouponmoreC", "首页-低价团购入口");
                startActivity(new Intent(activity, GrouponNewListActivity.class));
                break;
            case R.id.car_mall_head_auction:
                StatService.onEvent(activity, "Main_Auctionmore", "首页-限时竞拍入口");
                startActivity(new Intent(activity, AuctionListActivity.class));
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animationFinished = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animationFinished = true;
        // Only the end of the hide set swaps the bar for the icon; the show set merely marks the
        // animation as finished.
        if (animation == hideAnimSet) {
            if (!keepSearchVisible) {
                searchBar.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        animationFinished = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        animationFinished = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page timing is started on creation and ended on destruction, and onHiddenChanged pauses
        // and resumes it while the fragment is hidden and shown again.
        StatService.onPageStart(activity, "车商城");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatService.onPageEnd(activity, "车商城");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            StatService.onPageEnd(activity, "车商城");
        } else {
            StatService.onPageStart(activity, "车商城");
        }
    }
}
