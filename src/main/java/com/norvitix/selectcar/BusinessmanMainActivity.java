/*
 * Shows a merchant home screen built from one authenticated index request: a top advert banner, a
 * horizontal list of self-support car sources, and a two-page pager of list fragments. onCreate
 * finds the views, turns off both pull gestures, attaches the adapter to selfSupportList and calls
 * loadData. A successful response replaces businessman, shows or hides each section depending on
 * whether its list is empty, and rebuilds the fragments. Pull-to-refresh is enabled only while the
 * app bar is fully expanded, and onRefresh resets pageNum before reloading. Tab clicks and page
 * swipes both update currentTab, which initFragments reads to reselect the same page after each
 * reload.
 */
package com.norvitix.selectcar;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseAppCompatActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.buycar.AdvertBanners;
import com.norvitix.entity.Advert;
import com.norvitix.entity.BusinessmanBean;
import com.norvitix.entity.SelfSupport;
import com.norvitix.selectcar.adapter.BusinessmanFragmentApdater;
import com.norvitix.selectcar.adapter.SelfSupportAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.bannerviewpager.BannerViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessmanMainActivity extends BaseAppCompatActivity implements OnLoadMoreListener, OnRefreshListener {

    private LinearLayout backLayout, searchLayout, kefuLayout;
    private RelativeLayout topAdLayout, carSourceLayout;
    private ViewPager viewPager;
    private BannerViewPager bannerViewPager;
    private AdvertBanners advertBanners;
    private LinearLayout releaseLayout, qiugouLayout, allCarSourceLayout;
    private RecyclerView carSourceList;

    private LinearLayout newCarSourceLayout, qiugouInfoLayout;
    private TextView newCarSourceText, qiuguoInfoText, findAllText;
    private TextView newCarSourceLine, qiugouInfoLine;
    private SwipeToLoadLayout swipeToLoadLayout;

    private BusinessmanFragmentApdater fragmentAdapter;
    /**
     * Owned by this activity and handed to each new BusinessmanFragmentApdater; initFragments
     * clears and refills it on every successful load.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Starts empty and is replaced whole by each successful load. Banner clicks and the dial
     * button read whichever instance is current.
     */
    private BusinessmanBean businessman = new BusinessmanBean();
    /**
     * The same list instance is given to SelfSupportAdapter, so loadData changes it in place with
     * clear and addAll and then notifies the adapter. Assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<SelfSupport> selfSupportList = new ArrayList<SelfSupport>();
    private SelfSupportAdapter carSourceAdapter;
    /**
     * Holds 0 or 1 for the selected pager page; it survives fragment rebuilds so the selection can
     * be restored.
     */
    private int currentTab;
    /**
     * Sent with every index request, and onRefresh resets it to 1 before reloading.
     */
    private int pageNum = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businessman_main);

        showActionBar();
        initViews();
        // Load-more stays off for the life of the screen. Refresh starts off and is switched on
        // only by the app bar offset listener in initViews.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);
        // The self-support list scrolls sideways rather than down.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        carSourceList.setLayoutManager(layoutManager);
        carSourceAdapter = new SelfSupportAdapter(context, selfSupportList);
        carSourceList.setAdapter(carSourceAdapter);

        loadData();
        bindClickListeners();
    }

    private void bindClickListeners() {
        // Passing this compiles only because the base activity acts as a View.OnClickListener, so
        // every view below is routed to onClick and handled by its id.
        newCarSourceLayout.setOnClickListener(this);
        qiugouInfoLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        releaseLayout.setOnClickListener(this);
        qiugouLayout.setOnClickListener(this);
        allCarSourceLayout.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        findAllText.setOnClickListener(this);
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_business_back);
        searchLayout = (LinearLayout) findViewById(R.id.ll_business_search);
        kefuLayout = (LinearLayout) findViewById(R.id.ll_business_kefu);

        viewPager = (ViewPager) findViewById(R.id.vp_business_man);

        carSourceLayout = (RelativeLayout) findViewById(R.id.rl_ziying_car_source);
        bannerViewPager = (BannerViewPager) findViewById(R.id.bvp_main_fragment);
        advertBanners = (AdvertBanners) findViewById(R.id.fragment_qctm_main_ad_banner);
        topAdLayout = (RelativeLayout) findViewById(R.id.rl_top_ad);

        releaseLayout = (LinearLayout) findViewById(R.id.ll_release_car_source);
        qiugouLayout = (LinearLayout) findViewById(R.id.ll_qiugou_car_source);
        allCarSourceLayout = (LinearLayout) findViewById(R.id.ll_all_car_source);
        findAllText = (TextView) findViewById(R.id.tv_business_find_all);

        carSourceList = (RecyclerView) findViewById(R.id.rv_ziying_car_source);

        newCarSourceLayout = (LinearLayout) findViewById(R.id.ll_business_new_car_source);
        newCarSourceText = (TextView) findViewById(R.id.tv_business_new_car_source);
        newCarSourceLine = (TextView) findViewById(R.id.view_business_new_car_source_line);
        qiugouInfoLayout = (LinearLayout) findViewById(R.id.ll_business_qiugou_info);
        qiuguoInfoText = (TextView) findViewById(R.id.tv_business_qiugou_info);
        qiugouInfoLine = (TextView) findViewById(R.id.view_business_qiugou_info_line);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipetoloadlayout);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // An offset of 0 means the app bar is fully expanded. Refresh is allowed only
                // then, so a downward drag while the bar is collapsed is not taken as a pull to
                // refresh.
                if(i==0){
                    swipeToLoadLayout.setRefreshEnabled(true);
                }else{
                    swipeToLoadLayout.setRefreshEnabled(false);
                }
            }
        });
        // 重设高度
        View advertBannersView = findViewById(R.id.fragment_qctm_main_v_banners);
        // Banner height follows app.screenWidth at a fixed ratio, truncated: 1080 / 2.232142857142857 =
        // 483.84, giving 483. The same params object goes to the banner and its backing view, so
        // both get the same size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(app.screenWidth, (int) (app.screenWidth / 2.232142857142857));
        advertBanners.setLayoutParams(params);
        advertBannersView.setLayoutParams(params);

        advertBanners.hideBottomBar();
    }

    /**
     * Shows the progress dialog, then posts pageNum under the key "pageNum". On either outcome the
     * dialog is dismissed and the refresh indicator is stopped.
     */
    private void loadData() {
        showProcessDialog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        NetworkRequest networkRequest = new NetworkRequest();
        params.put("pageNum",pageNum);
        networkRequest.requestWithAuthCallback(ApiEndpoints.merchantIndexUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissProcessDialog();
                try {
                    // Only the "info" object is used. If it is missing, getJSONObject throws
                    // JSONException, which the catch below logs, and every section keeps its
                    // previous state.
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    JSONObject jsonInfo = jsonObject.getJSONObject("info");
                    businessman = JSON.parseObject(jsonInfo.toString(), BusinessmanBean.class);
                    // A null or empty topAdv list hides the whole banner area instead of showing
                    // an empty banner.
                    if (businessman.topAdv != null && businessman.topAdv.size() != 0) {
                        topAdLayout.setVisibility(View.VISIBLE);
                        initTopAdBanners();
                    } else {
                        topAdLayout.setVisibility(View.GONE);
                    }
                    // The same rule applies to self_support: with no items the section is hidden
                    // and the adapter list keeps its old content.
                    if (businessman.self_support != null && businessman.self_support.size() != 0) {
                        carSourceLayout.setVisibility(View.VISIBLE);
                        selfSupportList.clear();
                        selfSupportList.addAll(businessman.self_support);
                        carSourceAdapter.notifyDataSetChanged();
                    } else {
                        carSourceLayout.setVisibility(View.GONE);
                    }
                    // Runs on every successful load, including refreshes, so the pager gets fresh
                    // fragments each time.
                    initFragments();
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Placed in finally so the refresh spinner also stops when parsing throws.
                    swipeToLoadLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(String message) {
                dismissProcessDialog();
                showToast(message);
                swipeToLoadLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Passes topAdv to the banner view along with a callback. The callback loads each image
     * through ImageDisplayUtils and turns a click into navigation based on that advert's action
     * JSON.
     */
    private void initTopAdBanners() {
        advertBanners.showAdverts(businessman.topAdv, new AdvertBanners.BannerCallback() {
            @Override
            public void loadImage(String url, ImageView imageView) {
                ImageDisplayUtils.displayDefault(imageView, url);
            }

            @Override
            public void onItemClick(int position, View view) {
                try {
                    // The statistics event is sent before any check, so clicks on adverts that
                    // have no action are counted too.
                    StatService.onEvent(context, "Main_TopadC", "首页-广告");

                    // position indexes the same topAdv list that was handed to showAdverts.
                    Advert advert = businessman.topAdv.get(position);
                    String action = advert.action;
                    // Returns without navigating when action is null or empty, or when cover_image
                    // equals this fixed address.
                    if (TextUtils.isEmpty(action) || advert.cover_image.equals("http://www.autosite.example/file/a/news/151229/ajhFaB&w640&h300.jpg")) {
                        return; // 没有行为 不做处理
                    }
                    // 用于广告跳转
                    int type = new JSONObject(action).optInt("type");
                    // Each field parses action again. optInt returns 0 for a missing key, so an
                    // action without "type" takes case 0 and one without "id" gets id 0. For
                    // example, {"type":2,"id":15} opens EventActivity with cid "0" and id "15".
                    int id = new JSONObject(action).optInt("id");

                    int version = new JSONObject(action).optInt("version");

                    // 用于网页地址跳转
                    String url = new JSONObject(action).optString("url");
                    // 点击统计
                    ClickTracker.recordClick(id + "");
                    Intent intent;
                    // A type outside 0 to 4 opens nothing.
                    switch (type) {
                        case 0:
                            // Only this case uses the url field and the advert's own title, image
                            // and id instead of the id from the action.
                            intent = new Intent(context, AdInfoAction.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", advert.title);
                            intent.putExtra("image", advert.cover_image);
                            intent.putExtra("id", advert.id);
                            startActivity(intent);
                            break;
                        case 1: // 资讯
                            intent = new Intent(context, NewsDetailAction.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                            break;
                        case 2: // 活动
                            intent = new Intent(context, EventActivity.class);
                            intent.putExtra("cid", "0");
                            intent.putExtra("id", String.valueOf(id));
                            startActivity(intent);
                            break;
                        case 3: // 集采
                            intent = new Intent(context, GroupBuyActivity.class);
                            intent.putExtra("cid", "0");
                            intent.putExtra("id", String.valueOf(id));
                            startActivity(intent);
                            break;
                        case 4:
                            // Each version opens a different sale screen under a different extra
                            // key ("sale", "saleId", "tid"). A version outside 1 to 3, including a
                            // missing one (0), opens nothing.
                            switch (version) {
                                case 1:
                                    intent = new Intent();
                                    intent.setClass(context, SaleInfoActivity.class);
                                    intent.putExtra("sale", id + "");
                                    context.startActivity(intent);
                                    break;
                                case 2:
                                    intent = new Intent();
                                    intent.setClass(context, SaleWebDetailActivity.class);
                                    intent.putExtra("saleId", id + "");
                                    context.startActivity(intent);
                                    break;
                                case 3:
                                    intent = new Intent(context, SaleDetailActivity.class);
                                    intent.putExtra("tid", id + "");
                                    startActivity(intent);
                                    break;
                            }
                            break;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds two BusinessmanListFragment pages (arguments 0 and 1) and a new adapter for them,
     * then reattaches the page listener and restores currentTab.
     */
    private void initFragments() {
        fragments.clear();
        fragments.add(BusinessmanListFragment.newInstance(0));
        fragments.add(BusinessmanListFragment.newInstance(1));
        fragmentAdapter = new BusinessmanFragmentApdater(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        // A limit of 2 is more than the number of other pages, so neither page is destroyed when
        // the user swipes away from it.
        viewPager.setOffscreenPageLimit(2);
        // Without this, every reload would stack another listener on the same ViewPager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 highlights the new-car-source tab and page 1 the qiugou tab. The
                // highlight is red text plus a visible underline, while the other tab turns b6
                // with its underline hidden.
                switch (i) {
                    case 0:
                        newCarSourceText.setTextColor(ContextCompat.getColor(context, R.color.red));
                        qiuguoInfoText.setTextColor(ContextCompat.getColor(context, R.color.b6));
                        newCarSourceLine.setVisibility(View.VISIBLE);
                        qiugouInfoLine.setVisibility(View.INVISIBLE);
                        currentTab = 0;
                        break;
                    case 1:
                        newCarSourceText.setTextColor(ContextCompat.getColor(context, R.color.b6));
                        qiuguoInfoText.setTextColor(ContextCompat.getColor(context, R.color.red));
                        newCarSourceLine.setVisibility(View.INVISIBLE);
                        qiugouInfoLine.setVisibility(View.VISIBLE);
                        currentTab = 1;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Restores the page the user had before the rebuild. For example, after a refresh with
        // currentTab 1, the pager reopens on page 1.
        if(currentTab==0){
            viewPager.setCurrentItem(0);
        }
        if(currentTab==1){
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * 点击监听。
     */
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch acts on the view id.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ll_business_back:
                finish();
                break;
            case R.id.ll_business_search:
                startActivity(new Intent(context, CarsSourceSearchActivity.class));
                break;
            case R.id.ll_business_kefu:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The number comes from the last loaded businessman.
                intent.setData(android.net.Uri.parse("tel:" + businessman.tel));
                startActivity(intent);
                break;
            case R.id.ll_release_car_source: //商家发布车源
                startActivity(new Intent(context, LaunchVehicleActivity.class));
                break;
            case R.id.ll_qiugou_car_source://求购发布
                startActivity(new Intent(context, PurchaseCarSourceActivity.class));
                break;
            case R.id.ll_all_car_source://全部车源
                Intent intentCarSources  = new Intent(context, AllCarsSourceActivity.class);
                // The same screen opens in two modes. This button sends type 0, and the find-all
                // text below sends type 1.
                intentCarSources.putExtra("type",0);
                startActivity(intentCarSources);
                break;
            case R.id.tv_business_find_all: // 查看全部自营车源
                Intent intentAll = new Intent(context, AllCarsSourceActivity.class);
                intentAll.putExtra("type",1);
                startActivity(intentAll);
                break;
            case R.id.ll_business_new_car_source://新车源tab点击
                // Moving to a page different from the current one fires onPageSelected, which
                // updates the tab colours and underlines.
                viewPager.setCurrentItem(0);
                currentTab = 0;
                break;
            case R.id.ll_business_qiugou_info:
                viewPager.setCurrentItem(1);
                currentTab = 1;
                break;
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Starts again from the first page before reloading everything.
        pageNum = 1;
        loadData();
    }
}
