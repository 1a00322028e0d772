/*
 * Builds and refreshes a city-based home screen: a scrolling list whose header holds an ad banner,
 * an order ticker, six daily car slots, a horizontal sale strip, brand and new-car lists, a
 * browse-ranking strip and a seckill pager with countdowns. onCreateView reads the saved city,
 * binds the header views and calls loadData. loadData posts the city id and, on success, maps the
 * "info" object into mainData and fills each header section from it. Pull-to-refresh runs loadData
 * again, and a picked city or the login and seckill-order broadcasts call the list's autoRefresh.
 * The click handlers read the same mainData, so they act on whatever the last successful load
 * stored.
 */
package com.norvitix.activity.qctmmain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SearchSomethingActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.qctmmain.adapter.BrandAreaAdapter;
import com.norvitix.activity.qctmmain.adapter.BrowseRankingsAdapter;
import com.norvitix.activity.qctmmain.adapter.OrderLoopProvider;
import com.norvitix.activity.qctmmain.adapter.QctmMainAdapter;
import com.norvitix.activity.qctmmain.adapter.SpecialListAdapter;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.buycar.AdvertBanners;
import com.norvitix.entity.Advert;
import com.norvitix.entity.OrderList;
import com.norvitix.entity.QctmDataBean;
import com.norvitix.entity.QctmTempBean;
import com.norvitix.entity.SeckillsBean;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.ApprovalDealerStatusActivity;
import com.norvitix.mypage.JoinTheMerchantActivity;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.selectcar.BusinessmanMainActivity;
import com.norvitix.selectcar.CarsShopListActivity;
import com.norvitix.selectcar.NeedBuyCarActivity;
import com.norvitix.selectcar.SpecialSaleActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteListView;
import com.norvitix.view.JDAdverView;
import com.norvitix.view.decoration.SpacingDecoration;
import com.norvitix.view.countdown.CountdownBuilder;
import com.norvitix.view.bannerviewpager.BannerAdapter;
import com.norvitix.view.bannerviewpager.BannerItemRenderer;
import com.norvitix.view.bannerviewpager.BannerViewPager;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's refresh listener, so onRefresh reloads the page. It is also passed as the
 * click listener for the top-bar and header views, and onClick dispatches those clicks by view id.
 */
public class QcMainFragment extends BaseV4Fragment implements XListView.XListViewListener {

    // 广告位的轮换日报的几个车的布局
    private LinearLayout llCarInfo1, llCarInfo2, llCarInfo3, llCarInfo4, llCarInfo5, llCarInfo6;
    /**
     * Name, description and price labels of the six daily car slots; slot n shows entry n-1 of
     * mainData.nowDayList.
     */
    private TextView tvCarName1, tvCarName2, tvCarName3, tvCarName4, tvCarName5, tvCarName6,
            tvCarDes1, tvCarDes2, tvCarDes3, tvCarDes4, tvCarDes5, tvCarDes6,
            tvCarPrice1, tvCarPrice2, tvCarPrice3, tvCarPrice4, tvCarPrice5, tvCarPrice6;
    private ImageView ivCarPic1, ivCarPic2, ivCarPic3, ivCarPic4, ivCarPic5, ivCarPic6;
    // 轮播图的布局
    private AdvertBanners adBanners;
    /**
     * Pager for the seckill cards; it gets a new adapter on every load that returns seckills.
     */
    private BannerViewPager seckillPager;
    /**
     * Created on the first load that has seckills and then kept, so later loads never register a
     * second listener.
     */
    private ViewPager.OnPageChangeListener seckillPageListener;
    /**
     * Card count from the latest load; the page listener reads it when it writes the
     * "current/total" label.
     */
    private int seckillCount;
    // 适配器
    private OrderLoopProvider orderProvider;
    private View rootView;
    /**
     * cityCode is kept as a string because it goes straight into the request params; cityName only
     * feeds the address label.
     */
    private String cityCode, cityName;
    private XListView listView;
    private JDAdverView orderAdverView;
    /**
     * Backing list for the order ticker; each successful load clears it and refills it from
     * mainData.orderList.
     */
    private List<OrderList> orders = new ArrayList<OrderList>();
    private int page = 0;
    // 主页商家的数据
    private QctmDataBean mainData = new QctmDataBean();
    private TextView tvSeckillPage, tvAddress, tvOkOrder;
    private LinearLayout llSelectAddress, llSearch, llPhone, llTemaiChezhan, llTemaiShangcheng, llWantBuyCar, llMyShangjia;
    private Handler handler = new Handler();
    /**
     * Server clock value from the last response, kept as text and parsed to long when a seckill
     * card works out its remaining time.
     */
    private String serverTime;
    // 轮播图的内容
    private List<View> bannerViews = new ArrayList<>();
    private RelativeLayout rlSeckill;
    private View headerView, temaiLine, brandAreaLine;
    private RecyclerView rvQctm;
    private LinearLayout llQctmEntry;
    private LinearLayoutManager qctmLayoutManager;
    private RecyclerView.ItemDecoration qctmDecoration;
    private DisplayCompleteListView lvBrandArea, lvNewCars;
    private RecyclerView rvBrowseRankings;
    private LinearLayout llBrowseRankings;
    private List<QctmTempBean> data = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_qc_main, container, false);
        //注册登录和秒杀下单广播
        registerAuthReceiver();
        // Reads the saved city name and code. When no code is saved it falls back to 2501, and
        // when no name is saved the label below shows a fixed default name.
        cityName = LocalApplication.getInstance().prefs.getString("selectCity", "");
        cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 2501) + "";
        bindViews();
        // The layout manager and spacing decoration are made once here and reused by every load of
        // the sale strip, which lets loadData remove and re-add the same decoration object.
        qctmLayoutManager = new LinearLayoutManager(activity);
        qctmLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        qctmDecoration = new SpacingDecoration(10);
        tvAddress.setText(cityName.isEmpty() ? "成都" : cityName);
        QctmMainAdapter adapter = new QctmMainAdapter(activity, data);
        // The header that holds every section is added before the adapter is set; loadData fills
        // it afterwards.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // Load-more is off, so onLoadMore stays empty and only a refresh sends requests.
        listView.setPullLoadEnable(false);
        // The load starts before the listeners are bound. A slot tapped before the response
        // arrives meets the empty starting mainData, and the null and size checks in onClick skip
        // it.
        loadData();
        bindListeners();
        return rootView;
    }

    /**
     * Looks up the top-bar views in rootView and every section view in the separately inflated
     * header. It must run before anything that touches these fields.
     */
    private void bindViews() {
        llSelectAddress = (LinearLayout) rootView.findViewById(R.id.ll_main_select_address);//地址
        llSearch = (LinearLayout) rootView.findViewById(R.id.ll_main_search);//搜索
        llPhone = (LinearLayout) rootView.findViewById(R.id.ll_main_fragment_phone);//电话
        tvAddress = (TextView) rootView.findViewById(R.id.tv_main_address);
        listView = (XListView) rootView.findViewById(R.id.xlv_qc_main_fragment);
        // The header is inflated without a parent and only joins the list when onCreateView adds
        // it.
        headerView = View.inflate(activity, R.layout.qc_main_fragment_headview, null);
        tvOkOrder = (TextView) headerView.findViewById(R.id.tv_ok_order);//已成交单数

        adBanners = (AdvertBanners) headerView.findViewById(R.id.fragment_qctm_main_ad_banner);//首页轮播广告
        orderAdverView = (JDAdverView) headerView.findViewById(R.id.lv_horse_race_lamp);//成交小视图
        seckillPager = (BannerViewPager) headerView.findViewById(R.id.bvp_main_fragment);//秒杀轮播图

        rlSeckill = (RelativeLayout) headerView.findViewById(R.id.rl_seckill);
        tvSeckillPage = (TextView) headerView.findViewById(R.id.tv_seckill_page);

        llTemaiChezhan = (LinearLayout) headerView.findViewById(R.id.ll_temai_chezhan);
        llTemaiShangcheng = (LinearLayout) headerView.findViewById(R.id.ll_temai_shangcheng);
        llWantBuyCar = (LinearLayout) headerView.findViewById(R.id.ll_want_buy_car);
        llMyShangjia = (LinearLayout) headerView.findViewById(R.id.ll_my_shangjia);

        llCarInfo1 = (LinearLayout) headerView.findViewById(R.id.ll_qctm_car_info_1);
        tvCarName1 = (TextView) headerView.findViewById(R.id.tv_qctm_car_name_1);
        tvCarDes1 = (TextView) headerView.findViewById(R.id.tv_qctm_car_des_1);
        tvCarPrice1 = (TextView) headerView.findViewById(R.id.tv_qctm_car_price_1);
        ivCarPic1 = (ImageView) headerView.findViewById(R.id.iv_qctm_car_pic_1);
        llCarInfo2 = (LinearLayout) headerView.findViewById(R.id.ll_qctm_car_info_2);
        tvCarName2 = (TextView) headerView.findViewById(R.id.tv_qctm_car_name_2);
        tvCarDes2 = (TextView) headerView.findViewById(R.id.tv_qctm_car_des_2);
        tvCarPrice2 = (TextView) headerView.findViewById(R.id.tv_qctm_car_price_2);
        ivCarPic2 = (ImageView) headerView.findViewById(R.id.iv_qctm_car_pic_2);
        llCarInfo3 = (LinearLayout) headerView.findViewById(R.id.ll_qctm_car_info_3);
        tvCarName3 = (TextView) headerView.findViewById(R.id.tv_qctm_car_name_3);
        tvCarDes3 = (TextView) headerView.findViewById(R.id.tv_qctm_car_des_3);
        tvCarPrice3 = (TextView) headerView.findViewById(R.id.tv_qctm_car_price_3);
        ivCarPic3 = (ImageView) headerView.findViewById(R.id.iv_qctm_car_pic_3);
        llCarInfo4 = (LinearLayout) headerView.findViewById(R.id.ll_qctm_car_info_4);
        tvCarName4 = (TextView) headerView.findViewById(R.id.tv_qctm_car_name_4);
        tvCarDes4 = (TextView) headerView.findViewById(R.id.tv_qctm_car_des_4);
        tvCarPrice4 = (TextView) headerView.findViewById(R.id.tv_qctm_car_price_4);
        ivCarPic4 = (ImageView) headerView.findViewById(R.id.iv_qctm_car_pic_4);
        llCarInfo5 = (LinearLayout) headerView.findViewById(R.id.ll_qctm_car_info_5);
        tvCarName5 = (TextView) headerView.findViewById(R.id.tv_qctm_car_name_5);
        tvCarDes5 = (TextView) headerView.findViewById(R.id.tv_qctm_car_des_5);
        tvCarPrice5 = (TextView) headerView.findViewById(R.id.tv_qctm_car_price_5);
        ivCarPic5 = (ImageView) headerView.findViewById(R.id.iv_qctm_car_pic_5);
        llCarInfo6 = (LinearLayout) headerView.findViewById(R.id.ll_qctm_car_info_6);
        tvCarName6 = (TextView) headerView.findViewById(R.id.tv_qctm_car_name_6);
        tvCarDes6 = (TextView) headerView.findViewById(R.id.tv_qctm_car_des_6);
        tvCarPrice6 = (TextView) headerView.findViewById(R.id.tv_qctm_car_price_6);
        ivCarPic6 = (ImageView) headerView.findViewById(R.id.iv_qctm_car_pic_6);
        //特卖专场
        rvQctm = (RecyclerView) headerView.findViewById(R.id.item_qctm_main_qctm_recyclerview);
        llQctmEntry = (LinearLayout) headerView.findViewById(R.id.item_qctm_main_qctm_xingcheng);
        temaiLine = headerView.findViewById(R.id.view_temai_line);
        //品牌城
        lvBrandArea = (DisplayCompleteListView) headerView.findViewById(R.id.dclv_brand_area);
        brandAreaLine = headerView.findViewById(R.id.view_brand_area);
        //新车上市
        lvNewCars = (DisplayCompleteListView) headerView.findViewById(R.id.dclv_new_cars);

        //浏览排行
        rvBrowseRankings = (RecyclerView) headerView.findViewById(R.id.rv_browse_rankings);
        llBrowseRankings = (LinearLayout) headerView.findViewById(R.id.ll_browse_rankings);

        //轮播图，高度按屏幕宽度等比缩放
        View view = headerView.findViewById(R.id.fragment_qctm_main_v_banners);
        // Banner height is the screen width divided by 2.232142857142857, truncated to int. For
        // example, a 1080 px wide screen gives about 483.8, so 483 px. The same params go on the
        // banner and on the view behind it so the two match.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(application.screenWidth, (int) (application.screenWidth / 2.232142857142857));
        adBanners.setLayoutParams(layoutParams);
        view.setLayoutParams(layoutParams);
        adBanners.hideBottomBar();
    }

    /**
     * Wires the top bar, the four entry buttons and the six slots to onClick, and pull-to-refresh
     * to onRefresh. The sale strip's entry listener is set inside loadData instead.
     */
    private void bindListeners() {
        llSelectAddress.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        listView.setXListViewListener(this);
        llTemaiChezhan.setOnClickListener(this);
        llTemaiShangcheng.setOnClickListener(this);
        llWantBuyCar.setOnClickListener(this);
        llMyShangjia.setOnClickListener(this);
        llCarInfo1.setOnClickListener(this);
        llCarInfo2.setOnClickListener(this);
        llCarInfo3.setOnClickListener(this);
        llCarInfo4.setOnClickListener(this);
        llCarInfo5.setOnClickListener(this);
        llCarInfo6.setOnClickListener(this);
    }

    /**
     * Posts the selected city id to the home endpoint with auth, and the callback rebuilds every
     * header section. The loading indicator shown here is hidden, and the list's refresh state
     * stopped, on success, on a parse error and on failure alike.
     */
    private void loadData() {
        showLoading();

        //发送请求获取首页数据
        HashMap<String, String> params = new HashMap<>();
        // The city code is sent as text, for example "2501" when the saved default is in use.
        params.put("cityId", cityCode);
        NetworkRequest request = new NetworkRequest();
        request
                .requestWithAuthCallback(ApiEndpoints.indexNewUrl, params, new ResponseCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        hideLoading();
                        try {
                            // The response text is parsed twice: once for the "info" object, which
                            // fastjson maps into QctmDataBean, and once for the top-level
                            // "serverTime" string. A missing key throws JSONException, which the
                            // catch below handles.
                            mainData = JSON.parseObject(new JSONObject(obj.toString()).getJSONObject("info").toString(), QctmDataBean.class);
                            serverTime = new JSONObject(obj.toString()).getString("serverTime");

                            // The banner is filled from the newly parsed adverts before any other
                            // section.
                            setAdverts();
                            // For example, an orderNum of 128 shows 已成交128单.
                            tvOkOrder.setText("已成交" + mainData.orderNum + "单");

                            // The list and the ticker are cleared first so a refresh replaces the
                            // previous orders instead of appending to them. A new provider wraps
                            // the list each time before the ticker starts.
                            orders.clear();
                            orderAdverView.clear();
                            orders.addAll(mainData.orderList);
                            orderProvider = new OrderLoopProvider(orders);
                            orderAdverView.setAdapter(orderProvider);
                            orderAdverView.start();
                            // Each slot is filled only when nowDayList has an entry at its index:
                            // with four entries, slots 1 to 4 get new text and pictures and slots
                            // 5 and 6 are left as they were. index_desc1 goes to the name,
                            // index_desc3 to the description and index_desc2 to the price.
                            if (mainData.nowDayList != null && mainData.nowDayList.size() != 0) {
                                tvCarName1.setText(mainData.nowDayList.get(0).index_desc1);
                                tvCarDes1.setText(mainData.nowDayList.get(0).index_desc3);
                                tvCarPrice1.setText(mainData.nowDayList.get(0).index_desc2);
                                ImageDisplayUtils.displayUnscaled(ivCarPic1, mainData.nowDayList.get(0).cpp_detail_image);

                            }
                            if (mainData.nowDayList != null && mainData.nowDayList.size() >= 2) {
                                tvCarName2.setText(mainData.nowDayList.get(1).index_desc1);
                                tvCarDes2.setText(mainData.nowDayList.get(1).index_desc3);
                                tvCarPrice2.setText(mainData.nowDayList.get(1).index_desc2);
                                ImageDisplayUtils.displayUnscaled(ivCarPic2, mainData.nowDayList.get(1).cpp_detail_image);
                            }
                            if (mainData.nowDayList != null && mainData.nowDayList.size() >= 3) {
                                tvCarName3.setText(mainData.nowDayList.get(2).index_desc1);
                                tvCarDes3.setText(mainData.nowDayList.get(2).index_desc3);
                                tvCarPrice3.setText(mainData.nowDayList.get(2).index_desc2);
                                ImageDisplayUtils.displayUnscaled(ivCarPic3, mainData.nowDayList.get(2).cpp_detail_image);
                            }

                            if (mainData.nowDayList != null && mainData.nowDayList.size() >= 4) {
                                tvCarName4.setText(mainData.nowDayList.get(3).index_desc1);
                                tvCarDes4.setText(mainData.nowDayList.get(3).index_desc3);
                                tvCarPrice4.setText(mainData.nowDayList.get(3).index_desc2);
                                ImageDisplayUtils.displayUnscaled(ivCarPic4, mainData.nowDayList.get(3).cpp_detail_image);
                            }
                            if (mainData.nowDayList != null && mainData.nowDayList.size() >= 5) {
                                tvCarName5.setText(mainData.nowDayList.get(4).index_desc1);
                                tvCarDes5.setText(mainData.nowDayList.get(4).index_desc3);
                                tvCarPrice5.setText(mainData.nowDayList.get(4).index_desc2);
                                ImageDisplayUtils.displayUnscaled(ivCarPic5, mainData.nowDayList.get(4).cpp_detail_image);
                            }
                            if (mainData.nowDayList != null && mainData.nowDayList.size() >= 6) {
                                tvCarName6.setText(mainData.nowDayList.get(5).index_desc1);
                                tvCarDes6.setText(mainData.nowDayList.get(5).index_desc3);
                                tvCarPrice6.setText(mainData.nowDayList.get(5).index_desc2);
                                ImageDisplayUtils.displayUnscaled(ivCarPic6, mainData.nowDayList.get(5).cpp_detail_image);
                            }
                            //特卖专场
                            if (mainData.qctmList != null && mainData.qctmList.size() != 0) {
                                rvQctm.setVisibility(View.VISIBLE);
                                temaiLine.setVisibility(View.VISIBLE);
                                final QctmCarAdapter adapter = new QctmCarAdapter(activity, mainData.qctmList);
                                rvQctm.setLayoutManager(qctmLayoutManager);
                                rvQctm.setAdapter(adapter);
                                // Removing before adding keeps exactly one spacing decoration
                                // after any number of reloads, because the same decoration object
                                // is reused every time.
                                rvQctm.removeItemDecoration(qctmDecoration);
                                rvQctm.addItemDecoration(qctmDecoration);
                                // The entry row only gets its click handler once the strip has
                                // data to show.
                                llQctmEntry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(activity, SpecialSaleActivity.class));
                                    }
                                });
                            } else {
                                rvQctm.setVisibility(View.GONE);
                                temaiLine.setVisibility(View.GONE);
                            }
                            //品牌城
                            if (mainData.pinpaiList != null && mainData.pinpaiList.size() != 0) {
                                brandAreaLine.setVisibility(View.VISIBLE);
                                lvBrandArea.setVisibility(View.VISIBLE);
                                lvBrandArea.setAdapter(new BrandAreaAdapter(activity, mainData.pinpaiList));
                            } else {
                                brandAreaLine.setVisibility(View.GONE);
                                lvBrandArea.setVisibility(View.GONE);
                            }
                            //新车上市
                            lvNewCars.setAdapter(new SpecialListAdapter(activity, mainData.specialList));
                            //浏览排行
                            if (mainData.browseList != null && mainData.browseList.size() != 0) {
                                llBrowseRankings.setVisibility(View.VISIBLE);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                rvBrowseRankings.setLayoutManager(linearLayoutManager);
                                rvBrowseRankings.setAdapter(new BrowseRankingsAdapter(activity, mainData.browseList));
                            } else {
                                llBrowseRankings.setVisibility(View.GONE);
                            }
                            //我的秒杀
                            if (mainData.seckills != null && mainData.seckills.size() != 0) {
                                rlSeckill.setVisibility(View.VISIBLE);
                                seckillPager.setVisibility(View.VISIBLE);
                                bannerViews.clear();
                                final List<SeckillsBean> seckillList = new ArrayList<>();
                                seckillList.clear();
                                // Copies each item field by field into a new bean and adds
                                // totalCuont (the list size) and index (its position). For
                                // example, three seckills give beans with index 0, 1 and 2, each
                                // with totalCuont 3.
                                for (int index = 0; index < mainData.seckills.size(); index++) {
                                    SeckillsBean seckill = new SeckillsBean();
                                    seckill.id = mainData.seckills.get(index).id;
                                    seckill.cpp_id = mainData.seckills.get(index).cpp_id;
                                    seckill.cpp_name = mainData.seckills.get(index).cpp_name;
                                    seckill.cpp_detail_id = mainData.seckills.get(index).cpp_detail_id;
                                    seckill.cpp_detail_name = mainData.seckills.get(index).cpp_detail_name;
                                    seckill.car_detail_id = mainData.seckills.get(index).car_detail_id;
                                    seckill.image_array = mainData.seckills.get(index).image_array;
                                    seckill.cheshen_color = mainData.seckills.get(index).cheshen_color;
                                    seckill.bao_ming = mainData.seckills.get(index).bao_ming;
                                    seckill.ding_jin = mainData.seckills.get(index).ding_jin;
                                    seckill.start_time = mainData.seckills.get(index).start_time;
                                    seckill.end_time = mainData.seckills.get(index).end_time;
                                    seckill.status = mainData.seckills.get(index).status;
                                    seckill.order = mainData.seckills.get(index).order;
                                    seckill.cusPhone = mainData.seckills.get(index).cusPhone;
                                    seckill.tc_city = mainData.seckills.get(index).tc_city;
                                    seckill.sp_city = mainData.seckills.get(index).sp_city;
                                    seckill.oid = mainData.seckills.get(index).oid;
                                    seckill.create_time = mainData.seckills.get(index).create_time;
                                    seckill.shouye_image = mainData.seckills.get(index).shouye_image;
                                    seckill.timedif = mainData.seckills.get(index).timedif;
                                    seckill.toid = mainData.seckills.get(index).toid;
                                    seckill.zhi_dao_jia = mainData.seckills.get(index).zhi_dao_jia;
                                    seckill.totalCuont = mainData.seckills.size();
                                    seckill.car_detail_name = mainData.seckills.get(index).car_detail_name;
                                    seckill.current_price = mainData.seckills.get(index).current_price;
                                    seckill.index = index;
                                    seckillList.add(seckill);
                                }

                                // seckillCount is updated before the pager gets its new adapter,
                                // so the label reads the new total.
                                BannerAdapter<SeckillsBean> seckillAdapter = new BannerAdapter.BannerBuilder<SeckillsBean>().setItems(seckillList).build();
                                seckillCount = seckillList.size();
                                // Because of the null check, the listener is added once per
                                // fragment. It reads the seckillCount field and the pager's
                                // current item at call time, so it stays correct across reloads.
                                if (seckillPageListener == null) {
                                seckillPageListener = new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                        // The label is the current item plus one, then "/", then
                                        // the total. The int sum runs before the string join, so
                                        // item 0 of 3 gives "1/3", not "01/3".
                                        tvSeckillPage.setText(seckillPager.getCurrentItem() + 1 + "/" + seckillCount);
                                    }

                                    @Override
                                    public void onPageSelected(int position) {

                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                };
                                seckillPager.addOnPageChangeListener(seckillPageListener);
                                }
                                // The renderer runs for each card view. It builds a countdown,
                                // fills the title and price, loads two pictures and, on tap, opens
                                // the detail screen with the card's id.
                                seckillPager.setAdapter(seckillAdapter, R.layout.viewpager_main_fragment_headview_item, new BannerItemRenderer() {
                                    @Override
                                    public void render(View view, final int position, Object object) {
                                        TextView style = (TextView) view.findViewById(R.id.tv_vp_car_style);
                                        TextView price = (TextView) view.findViewById(R.id.tv_vp_maosha_price);
                                        ImageView ivCar1 = (ImageView) view.findViewById(R.id.iv_vp_car_1);
                                        ImageView ivCar2 = (ImageView) view.findViewById(R.id.iv_vp_car_2);
                                        LinearLayout llTimeParent = (LinearLayout) view.findViewById(R.id.ll_time_parent);
                                        final SeckillsBean bean = (SeckillsBean) object;
                                        // Remaining time is end_time minus serverTime, both in the
                                        // units the server sends. Negative values are clamped to
                                        // zero so an ended seckill shows a zero countdown; for
                                        // example, end 1000 and server 1200 give -200, which
                                        // becomes 0.
                                        long remaining = bean.end_time - Long.valueOf(serverTime);

                                        if (remaining <= 0) {
                                            remaining = 0L;
                                        }
                                        // The countdown is built from the clamped remaining value
                                        // with a day, hour, minute and second pattern. All dp
                                        // values go through dp2px so sizes scale with screen
                                        // density.
                                        TextView timerView = CountdownBuilder.create(0, activity, remaining, "dd天HH:mm:ss", R.drawable.timer_shape)
                                                .setCorners(DensityUtil.dp2px(activity, 5.0F), DensityUtil.dp2px(activity, 5.0F), DensityUtil.dp2px(activity, 5.0F), DensityUtil.dp2px(activity, 5.0F))
                                                .setBackgroundColor(activity.getResources().getColor(R.color.white))
                                                .setStrokeWidth(DensityUtil.dp2px(activity, 10.0F))
                                                .setTextColor(activity.getResources().getColor(R.color.login_title)).build();
                                        llTimeParent.addView(timerView);
                                        // Called after addView, so the timer view carries
                                        // LinearLayout parameters from llTimeParent and the cast
                                        // inside centerTextView holds.
                                        centerTextView(timerView);

                                        // The title joins the detail name and the car name with no
                                        // separator. The price is formatted by MoneyFormatUtil and
                                        // followed by 万.
                                        style.setText(bean.cpp_detail_name + bean.car_detail_name);
                                        price.setText("秒杀价:" + MoneyFormatUtil.formatAmount(bean.current_price) + "万");

                                        // shouye_image must be JSON array text with at least two
                                        // entries. Both entries are read before either is shown,
                                        // so a one-entry array, a null or a non-JSON value leaves
                                        // both pictures unset.
                                        try {
                                            String shouye = bean.shouye_image;
                                            String firstImage = new JSONArray(shouye).getString(0);
                                            String secondImage = new JSONArray(shouye).getString(1);
                                            ImageDisplayUtils.displayUnscaled(ivCar1, firstImage);
                                            ImageDisplayUtils.displayUnscaled(ivCar2, secondImage);
                                        } catch (Exception e) {
                                            // 图片数据不完整时不显示图片
                                        }
                                        // The tap opens the seckill detail with the bean's id as
                                        // "tsid". bean is final and captured per call, so each
                                        // card keeps its own item.
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(activity, SecKillDetailActivity.class);
                                                intent.putExtra("tsid", bean.id);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                });

                            } else {
                                // With no seckills, both the header row and the pager are hidden.
                                rlSeckill.setVisibility(View.GONE);
                                seckillPager.setVisibility(View.GONE);
                            }
                            // The refresh state is stopped only after every section has been
                            // filled.
                            listView.stopRefresh();
                        } catch (JSONException e) {
                            // This path is reached on a non-JSON body or a missing "info" or
                            // "serverTime" key. Sections filled before the throw keep their new
                            // content and the rest keep their old content, while loading and
                            // refresh state are reset.
                            hideLoading();
                            e.printStackTrace();
                            listView.stopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // On a network failure the message shows as a toast and the previous data
                        // stays on screen.
                        hideLoading();
                        showToast(message);
                        listView.stopRefresh();
                    }
                });
    }


    /**
     * Dispatches clicks from the views bound in bindListeners. The six slot cases mirror the fill
     * checks in loadData, so a slot with no entry opens nothing, and a filled slot opens the car
     * detail with that entry's id as "tid".
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_qctm_car_info_1://第一个轮播车
                if (mainData.nowDayList != null && mainData.nowDayList.size() != 0) {
                    Intent intent = new Intent(activity, SpecialCarNewDetailActivity.class);
                    intent.putExtra("tid", mainData.nowDayList.get(0).id);
                    startActivity(intent);
                }
                break;
            case R.id.ll_qctm_car_info_2://第二个轮播车
                if (mainData.nowDayList != null && mainData.nowDayList.size() >= 2) {
                    Intent intent = new Intent(activity, SpecialCarNewDetailActivity.class);
                    intent.putExtra("tid", mainData.nowDayList.get(1).id);
                    startActivity(intent);
                }
                break;
            case R.id.ll_qctm_car_info_3://第三个轮播车
                if (mainData.nowDayList != null && mainData.nowDayList.size() >= 3) {
                    Intent intent = new Intent(activity, SpecialCarNewDetailActivity.class);
                    intent.putExtra("tid", mainData.nowDayList.get(2).id);
                    startActivity(intent);
                }
                break;

            case R.id.ll_main_select_address://选择城市
                Intent mIntent = new Intent(activity, MySetting_selectCityActivity.class);
                mIntent.putExtra("type", "MyProfileActivity_city");
                // Request code 1 is matched in onActivityResult, which applies the picked city.
                startActivityForResult(mIntent, 1);
                break;
            case R.id.ll_main_search://搜索
                Intent intent = new Intent(activity, SearchSomethingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_main_fragment_phone://电话
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call. The number comes from the last load's tel.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + mainData.tel));
                startActivity(phoneIntent);
                break;

            case R.id.ll_temai_chezhan://特卖车展
                Intent intent_2 = new Intent(activity, SpecialSaleActivity.class);
                startActivity(intent_2);
                break;
            case R.id.ll_temai_shangcheng://特卖商城
                Intent intent_3 = new Intent(activity, CarsShopListActivity.class);
                startActivity(intent_3);
                break;
            case R.id.ll_want_buy_car://我要买车
                Intent intent_4 = new Intent(activity, NeedBuyCarActivity.class);
                // Passes the loaded order count on to the buy-car screen.
                intent_4.putExtra("orderNum", mainData.orderNum);
                startActivity(intent_4);
                break;
            case R.id.ll_my_shangjia://商家入驻

                // An empty token sends the user to login. Otherwise show_type and dealer_id from
                // the last load pick the screen: show_type 1 with dealer_id 0 opens the join form,
                // show_type 1 with any other dealer_id opens the approval status with type 2, and
                // any other show_type opens the merchant home.
                String token = application.prefs.getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    if (mainData != null) {
                        if (mainData.show_type == 1) {//1表示商家入驻，否则跳转到商家界面
                            if (mainData.dealer_id == 0) {
                                Intent joinIntent = new Intent(activity, JoinTheMerchantActivity.class);
                                startActivity(joinIntent);
                            } else {
                                Intent joinIntent = new Intent(activity, ApprovalDealerStatusActivity.class);
                                joinIntent.putExtra("type", 2);
                                startActivity(joinIntent);
                            }
                        } else {
                            Intent joinIntent = new Intent(activity, BusinessmanMainActivity.class);
                            startActivity(joinIntent);
                        }
                    }
                } else {

                    Intent mIntentLogin = new Intent(activity, Login2Activity.class);
                    startActivity(mIntentLogin);
                }
                break;
            case R.id.ll_qctm_car_info_4://第四个轮播车
                if (mainData.nowDayList != null && mainData.nowDayList.size() >= 4) {
                    Intent intent_5 = new Intent(activity, SpecialCarNewDetailActivity.class);
                    intent_5.putExtra("tid", mainData.nowDayList.get(3).id);
                    startActivity(intent_5);
                }
                break;
            case R.id.ll_qctm_car_info_5://第五个轮播车
                if (mainData.nowDayList != null && mainData.nowDayList.size() >= 5) {
                    Intent intent_5 = new Intent(activity, SpecialCarNewDetailActivity.class);
                    intent_5.putExtra("tid", mainData.nowDayList.get(4).id);
                    startActivity(intent_5);
                }
                break;
            case R.id.ll_qctm_car_info_6://第六个轮播车
                if (mainData.nowDayList != null && mainData.nowDayList.size() >= 6) {
                    Intent intent_6 = new Intent(activity, SpecialCarNewDetailActivity.class);
                    intent_6.putExtra("tid", mainData.nowDayList.get(5).id);
                    startActivity(intent_6);
                }
                break;
        }
    }

    /**
     * 名称：TextView居中
     */
    private void centerTextView(TextView tv) {
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // The cast assumes the view already sits in a LinearLayout. The margins are zeroed and the
        // params set again so the change takes effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        tv.setLayoutParams(lp);
    }

    /**
     * 方法：设置显示广告内容
     */
    private void setAdverts() {
        // 设置广告内容
        adBanners.showAdverts(mainData.adverts, new AdvertBanners.BannerCallback() {

            // The banner calls back to load each image and to report each tap by position, and
            // that position indexes mainData.adverts.
            @Override
            public void loadImage(String url, ImageView imageView) {
                ImageDisplayUtils.displayDefault(imageView, url);
            }

            @Override
            public void onItemClick(int position, View view) {

                try {
                    // 百度统计
                    StatService.onEvent(activity, "Main_TopadC", "首页-广告");

                    Advert advert = mainData.adverts.get(position);
                    // action holds JSON object text with type, id, version and url keys. Missing
                    // keys read as 0 or an empty string through optInt and optString.
                    String url = advert.action;
                    if (!TextUtils.isEmpty(url)) {
                        // A tap on the banner whose cover image equals this fixed address opens
                        // nothing.
                        if (!advert.cover_image.equals("http://www.sample-host.example/file/a/news/151229/ajhFaB&w640&h300.jpg")) {
                            int type = new JSONObject(url).optInt("type");
                            int id = new JSONObject(url).optInt("id");
                            int version = new JSONObject(url).optInt("version");
                            String urls = new JSONObject(url).optString("url");

                            // The parsed id is recorded before dispatch, so it is sent even when
                            // type or version match no case.
                            ClickTracker.track(id + "");

                            // type picks the target screen: 0 opens the web ad with the url and
                            // the advert's own id, 1 opens news with the int id, 2 and 3 open the
                            // event or group-buy screen with cid "0" and the id as text, 4 opens a
                            // sale screen chosen by version, and 7 opens the car detail. Any other
                            // type opens nothing; for example, an action of {"type":1,"id":42}
                            // opens news 42.
                            switch (type) {
                                case 0:
                                    Intent intent = new Intent(activity, AdInfoAction.class);
                                    intent.putExtra("url", urls);
                                    intent.putExtra("title", advert.title);
                                    intent.putExtra("image", advert.cover_image);
                                    intent.putExtra("id", advert.id);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    Intent intent_1 = new Intent(activity, NewsDetailAction.class);
                                    intent_1.putExtra("id", id);
                                    startActivity(intent_1);
                                    break;
                                case 2:
                                    Intent abIntent = new Intent(activity, EventActivity.class);
                                    abIntent.putExtra("cid", "0");
                                    abIntent.putExtra("id", String.valueOf(id));
                                    startActivity(abIntent);
                                    break;
                                case 3:
                                    Intent abIntentT = new Intent(activity, GroupBuyActivity.class);
                                    abIntentT.putExtra("cid", "0");
                                    abIntentT.putExtra("id", String.valueOf(id));
                                    startActivity(abIntentT);
                                    break;
                                case 4:
                                    // Versions 1, 2 and 3 open three sale screens, each with the
                                    // id as text under a different key (sale, saleId, tid); any
                                    // other version opens nothing.
                                    switch (version) {
                                        case 1:
                                            Intent intent_2 = new Intent();
                                            intent_2.setClass(activity, SaleInfoActivity.class);
                                            intent_2.putExtra("sale", id + "");
                                            activity.startActivity(intent_2);
                                            break;
                                        case 2:
                                            Intent intentWeb = new Intent();
                                            intentWeb.setClass(activity, SaleWebDetailActivity.class);
                                            intentWeb.putExtra("saleId", id + "");
                                            activity.startActivity(intentWeb);
                                            break;
                                        case 3:
                                            Intent intent_3 = new Intent(activity, SaleDetailActivity.class);
                                            intent_3.putExtra("tid", id + "");
                                            startActivity(intent_3);
                                            break;
                                    }
                                    break;
                                case 7:
                                    Intent intent_4 = new Intent(activity, SpecialCarNewDetailActivity.class);
                                    intent_4.putExtra("tid", id);
                                    startActivity(intent_4);
                                    break;
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A non-JSON action lands here after the stats event but before tracking, so
                    // nothing opens.
                    e.printStackTrace();
                }


            }
        });
    }


    /**
     * Handles the city picker result: the name and code update at once and the page reloads for
     * the picked city.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The code falls back to 2501 when the picker returns none, and the name is
                    // taken exactly as returned.
                    cityCode = data.getIntExtra("cityCode", 2501) + "";
                    cityName = data.getStringExtra("selectCity");
                    tvAddress.setText(cityName);
                    listView.autoRefresh();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Pull-to-refresh repeats loadData with the current cityCode, so a changed city applies from
     * the next load on.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Left empty because load-more was disabled in onCreateView.
     */
    @Override
    public void onLoadMore() {

    }


    //广播进行登录和秒杀下单
    private void registerAuthReceiver() {
        // Listens for the login-success and seckill-order-state actions. Both load the page again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("auth_login_status_success");
        //秒杀下单回调
        intentFilter.addAction("fresh_seckill_order_state");
        // Maximum priority puts this receiver first when these actions are sent as ordered
        // broadcasts.
        intentFilter.setPriority(Integer.MAX_VALUE);
        // The receiver is registered on the host activity, so onDestroy unregisters it through the
        // same activity.
        activity.registerReceiver(authReceiver, intentFilter);
    }

    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so each registration allows exactly one call here.
     */
    private void unregisterAuthReceiver() {
        activity.unregisterReceiver(authReceiver);
    }

    /**
     * Either action triggers autoRefresh on the list; an intent with a null action is ignored.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("auth_login_status_success") || intent.getAction().equals("fresh_seckill_order_state")) {
                    listView.autoRefresh();
                }
            }
        }
    };

    /**
     * Unregisters the receiver that onCreateView registered, after the base class has run its own
     * teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAuthReceiver();
    }
}
