/*
 * Builds the home screen from one index request, then pages in more discounted cars as the user
 * pulls up. onCreateView inflates the screen and a header view, registers a refresh broadcast
 * receiver and starts a refresh. The XListView listener then calls loadMainData, which parses the
 * response into the shared data bean, fills every header block and rebuilds the two-cars-per-row
 * list; loadMoreData appends further rows page by page. Click handlers read the same data bean to
 * choose an activity and its extras. The seckill carousel auto-scrolls between onResume and
 * onPause, and the receiver is unregistered in onDestroy.
 */
package com.norvitix.activity.qctmmain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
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
import com.norvitix.activity.R;
import com.norvitix.activity.SearchSomethingActivity;
import com.norvitix.activity.buycar.BuyCarShopActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.qctmmain.adapter.AdvertAdapter;
import com.norvitix.activity.qctmmain.adapter.CarInfoAdapter;
import com.norvitix.activity.qctmmain.adapter.QctmMainAdapter;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleListActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.buycar.AdvertBanners;
import com.norvitix.dialog.AdDialog;
import com.norvitix.carstore.CarDetailInformationActivity;
import com.norvitix.carstore.CarsStyleDetailNewActivity;
import com.norvitix.entity.Advert;
import com.norvitix.entity.QctmDataBean;
import com.norvitix.entity.QctmDataTejiaBean;
import com.norvitix.entity.QctmTempBean;
import com.norvitix.entity.SeckillsBean;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.ApprovalDealerStatusActivity;
import com.norvitix.mypage.JoinTheMerchantActivity;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteListView;
import com.norvitix.view.decoration.SpacingDecoration;
import com.norvitix.view.countdown.CountdownBuilder;
import com.norvitix.view.bannerviewpager.BannerAdapter;
import com.norvitix.view.bannerviewpager.BannerItemRenderer;
import com.norvitix.view.bannerviewpager.BannerViewPager;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainQctmFragment extends BaseV4Fragment implements AdDialog.AdClosedListener, XListView.XListViewListener {

    /**
     * Screen layout inflated in onCreateView; initHeadViews looks up the list and the top bar
     * (sign, search, phone) in it, so it must be set first.
     */
    private View rootView;
    /**
     * Pull-to-refresh list: headView is its header, tejiaAdapter supplies the rows, and this
     * fragment is its refresh and load-more listener.
     */
    private XListView listView;
    private RecyclerView qctmRecyclerView;
    /**
     * Horizontal layout manager kept as a field and reused for the same RecyclerView on every
     * refresh.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Single decoration instance, so each refresh can remove it before adding it again and the
     * spacing never stacks.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    // 头布局的实例对象
    private View headView;
    /**
     * Category entries in the header; bindClickListeners points each at onClick, which switches on
     * the view id.
     */
    private LinearLayout paihangLayout;
    private LinearLayout o2oLayout;
    // suv
    private LinearLayout suvLayout;
    // 轿车
    private LinearLayout jiaocheLayout;
    private LinearLayout tejiaLayout;
    // 秒杀信息
    private BannerViewPager seckillBanner;
    // 广告条
    private AdvertBanners adBanner;
    // 商家数量
    private TextView shopNumText;
    private DisplayCompleteListView indexCarsList;
    // 成为商家
    private LinearLayout joinUsLayout;
    private TextView joinUsText;
    // 中央的广告
    private ImageView centerAdImage;
    private View lineView;
    private LinearLayout lineLayout;
    // 今日特价的图片
    private ImageView jinriTejiaImage;
    // 最顶上的签到，搜索，打电话布局
    private ImageView signIcon;
    private LinearLayout searchLayout;
    private ImageView phoneIcon;
    private LinearLayout xingchengLayout;
    // 试力派
    private LinearLayout shilipaiLayout;
    private TextView shilipaiTitle;
    private TextView shilipaiDesText;
    private ImageView shilipaiPic;
    // 必杀必卖
    private RelativeLayout bishaLayout;
    private TextView bimaiText;
    private TextView yuexiangText;
    private ImageView bishaPic;
    // 爱车头条
    private RelativeLayout aicheToutiaoLayout;
    private TextView aicheToutiaoText;
    private TextView aicheYuegongText;
    private ImageView aichePic;
    // 找新车
    private RelativeLayout findNewCarLayout;
    private TextView findNewCarText;
    private TextView findNewCarDesText;
    private ImageView findNewCarPic1;
    private ImageView findNewCarPic2;

    /**
     * Parsed index response, shared by the success callback, the advert banner callback, onClick
     * and onClosed. It starts as an empty bean so clicks before the first response still find an
     * object.
     */
    private QctmDataBean data = new QctmDataBean();

    /**
     * Rows for tejiaAdapter. Each QctmTempBean holds up to two cars (fields without and with the
     * suffix 2). A refresh clears and refills it and load-more appends to it, after which the
     * adapter is notified.
     */
    private List<QctmTempBean> tejiaList = new ArrayList<>();
    private QctmMainAdapter tejiaAdapter;
    private List<View> adViews = new ArrayList<>();
    /**
     * Page requested by loadMoreData. onRefresh and the broadcast set it to 1, each load-more
     * raises it first, and a failed load-more lowers it again.
     */
    private int pageIndex;
    private int pageSize = 15;

    /**
     * 获取fragment_main_qctm.xml
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is handed back to the fragment manager,
        // which attaches it itself.
        rootView = inflater.inflate(R.layout.fragment_main_qctm, container, false);
        // Must run right after inflation: it reads rootView for the list and top bar and fills
        // every header field used by the lines below.
        initHeadViews();
        registerFreshReceiver();
        // This manager is used by the horizontal qctmRecyclerView that loadMainData fills.
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Spacing of 10 between the horizontal items, attached in loadMainData.
        itemDecoration = new SpacingDecoration(10);
        tejiaAdapter = new QctmMainAdapter(activity, tejiaList);
        // The header goes in before the adapter, so the header blocks scroll above the discount
        // car rows.
        listView.addHeaderView(headView);
        listView.setAdapter(tejiaAdapter);
        // Starts the refresh that loads the first screen of data; the fetch itself happens in
        // onRefresh through loadMainData.
        listView.startRefresh();
        // Wired last, after initHeadViews has filled every field it touches.
        bindClickListeners();

        return rootView;
    }

    /**
     * 获取头布局的控件实例对象
     */
    private void initHeadViews() {

        // Inflated with no parent; it becomes the list header in onCreateView.
        headView = View.inflate(activity, R.layout.main_qctm_headview, null);
        seckillBanner = (BannerViewPager) headView.findViewById(R.id.bvp_main_fragment);
        adBanner = (AdvertBanners) headView.findViewById(R.id.fragment_qctm_main_ad_banner);
        shopNumText = (TextView) headView.findViewById(R.id.tv_qctm_shop_num);
        joinUsLayout = (LinearLayout) headView.findViewById(R.id.ll_join_us);
        centerAdImage = (ImageView) headView.findViewById(R.id.iv_qctm_center_ad);
        jinriTejiaImage = (ImageView) headView.findViewById(R.id.iv_qctm_jinri_tejia);
        shilipaiLayout = (LinearLayout) headView.findViewById(R.id.ll_shilipai);
        shilipaiTitle = (TextView) headView.findViewById(R.id.tv_qctm_shilipai);
        shilipaiDesText = (TextView) headView.findViewById(R.id.tv_qctm_shilipai_des);
        shilipaiPic = (ImageView) headView.findViewById(R.id.iv_qctm_shilipai_car_pic);
        joinUsText = (TextView) headView.findViewById(R.id.tv_join_us);
        bishaLayout = (RelativeLayout) headView.findViewById(R.id.rl_bisha);
        bimaiText = (TextView) headView.findViewById(R.id.tv_bimai);
        yuexiangText = (TextView) headView.findViewById(R.id.tv_yuexiang);
        bishaPic = (ImageView) headView.findViewById(R.id.iv_qctm_bisha_car_pic);
        aicheToutiaoLayout = (RelativeLayout) headView.findViewById(R.id.rl_aiche_toutiao);
        aicheToutiaoText = (TextView) headView.findViewById(R.id.tv_aiche_toutiao);
        aicheYuegongText = (TextView) headView.findViewById(R.id.tv_aiche_yuegong);
        aichePic = (ImageView) headView.findViewById(R.id.iv_aiche_car_pic);
        findNewCarLayout = (RelativeLayout) headView.findViewById(R.id.rl_find_new_car);
        findNewCarText = (TextView) headView.findViewById(R.id.tv_find_new_car);
        findNewCarDesText = (TextView) headView.findViewById(R.id.tv_find_new_car_des);
        findNewCarPic1 = (ImageView) headView.findViewById(R.id.iv_find_new_car_1);
        findNewCarPic2 = (ImageView) headView.findViewById(R.id.iv_find_new_car_2);
        o2oLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_o2o);
        suvLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_suv);
        jiaocheLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_jiaoche);
        paihangLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_paihang);
        tejiaLayout = (LinearLayout) headView.findViewById(R.id.fragment_qctm_main_tejia);
        xingchengLayout = (LinearLayout) headView.findViewById(R.id.item_qctm_main_qctm_xingcheng);
        qctmRecyclerView = (RecyclerView) headView.findViewById(R.id.item_qctm_main_qctm_recyclerview);
        indexCarsList = (DisplayCompleteListView) headView.findViewById(R.id.lv_item_qctm_main);

        // The list and the top bar live in the fragment layout, not in the header, so they are
        // looked up in rootView.
        listView = (XListView) rootView.findViewById(R.id.xlv_main_fragment);
        signIcon = (ImageView) rootView.findViewById(R.id.iv_main_fragment_qiandao);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_fragment);
        phoneIcon = (ImageView) rootView.findViewById(R.id.iv_main_fragment_phone);
        lineView = headView.findViewById(R.id.view_qctm_line);
        lineLayout = (LinearLayout) headView.findViewById(R.id.ll_line);


        // The advert banner and its container get the same size, worked out from the screen width.
        View view = headView.findViewById(R.id.fragment_qctm_main_v_banners);
        // Height is the screen width divided by the fixed ratio and truncated to int, e.g. a width
        // of 1080 pixels gives 1080 / 2.232142857142857 = 483.84, so 483 pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(application.screenWidth, (int) (application.screenWidth / 2.232142857142857));
        adBanner.setLayoutParams(lp);
        view.setLayoutParams(lp);
        adBanner.hideBottomBar();
    }

    /**
     * 绑定各种控件的点击事件
     */
    private void bindClickListeners() {

        // This fragment gets the refresh and load-more events; onRefresh reloads everything and
        // onLoadMore fetches the next page.
        listView.setXListViewListener(this);
        // Load-more stays off until a response shows there may be more pages (at least 10 discount
        // cars).
        listView.setPullLoadEnable(false);

        // The fragment is the listener for every view below; onClick tells them apart by view id.
        signIcon.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        o2oLayout.setOnClickListener(this);
        suvLayout.setOnClickListener(this);
        jiaocheLayout.setOnClickListener(this);
        paihangLayout.setOnClickListener(this);
        tejiaLayout.setOnClickListener(this);
        joinUsLayout.setOnClickListener(this);
        jinriTejiaImage.setOnClickListener(this);
        shilipaiLayout.setOnClickListener(this);
        bishaLayout.setOnClickListener(this);
        aicheToutiaoLayout.setOnClickListener(this);
        findNewCarLayout.setOnClickListener(this);
        joinUsText.setOnClickListener(this);
        centerAdImage.setOnClickListener(this);
    }

    /**
     * Fetches the whole home page with no parameters and redraws the header and the first page of
     * discount cars. It is reached through onRefresh and resets the list rather than appending to
     * it.
     */
    private void loadMainData() {

        showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.newIndexUrl, params,
                new ResponseCallback() {

                    // Server time string from the response, kept in the callback so the seckill
                    // banner renderer can work out each countdown against it.
                    private String serverTime;

                    @Override
                    public void onSuccess(Object object) {

                        // The loading indicator is hidden before parsing, so it also closes when
                        // parsing throws.
                        hideLoading();
                        try {
                            // Cleared first so that if parsing throws, the catch block can tell no
                            // new bean was built and put back an empty one.
                            data = null;
                            // The bean is built from the "info" object of the response.
                            data = JSON.parseObject(new JSONObject(object.toString()).getJSONObject("info").toString(), QctmDataBean.class);
                            // 获取服务器时间
                            serverTime = new JSONObject(object.toString()).getString("serverTime");

                            // Value stored under dialog_time; the popup advert is offered only
                            // when it differs from the formatted current time.
                            String dialogTime = LocalApplication.getInstance().prefs.getString("dialog_time", "0");
                            if (!TimeUtils.formatDate("" + new Date(System.currentTimeMillis()).getTime()).equals(dialogTime)) {
                                // The popup needs velariums; this fragment is its close listener,
                                // and onClosed opens the advert link.
                                if (data.velariums != null) {
                                    AdDialog adDialog = new AdDialog(activity, data.velariums.cover_image, MainQctmFragment.this);
                                    adDialog.show();
                                }
                            }
                            // 获取广告栏数据
                            loadAdBanners();
                            // A refresh replaces the rows instead of adding to them; the new rows
                            // are added further down.
                            tejiaList.clear();
                            // 商家数量
                            shopNumText.setText("" + data.num);
                            // With no advert in the response the center image is hidden, so
                            // onClick on it never runs without an advert.
                            if (data.advert == null) {
                                centerAdImage.setVisibility(View.GONE);
                            } else {
                                centerAdImage.setVisibility(View.VISIBLE);
                                ImageDisplayUtils.displayImage(centerAdImage, data.advert.cover_image);
                            }
                            // Only the first jinri entry is shown; its id is what the image's
                            // click handler sends.
                            if (data.jinri != null && data.jinri.size() != 0) {
                                ImageDisplayUtils.displayImage(jinriTejiaImage, data.jinri.get(0).cpp_detail_image);
                            }
                            // 试力派数据
                            if (data.index != null && data.index.size() > 0) {
                                // The four promo slots come from data.index by position: 0 fills
                                // the shilipai block, 1 the bisha block, 2 the aiche block and 3
                                // the find-new-car block. Each block is only filled when the list
                                // is long enough, so a 2-entry list fills the first two and leaves
                                // the others as they were.
                                shilipaiTitle.setText(data.index.get(0).con1);
                                shilipaiDesText.setText(data.index.get(0).con2);
                                ImageDisplayUtils.displayImage(shilipaiPic, data.index.get(0).image);
                            }
                            if (data.index != null && data.index.size() > 1) {
                                bimaiText.setText(data.index.get(1).con1);
                                yuexiangText.setText(data.index.get(1).con2);
                                ImageDisplayUtils.displayImage(bishaPic, data.index.get(1).image);
                            }
                            if (data.index != null && data.index.size() > 2) {
                                aicheToutiaoText.setText(data.index.get(2).con1);
                                aicheYuegongText.setText(data.index.get(2).con2);
                                ImageDisplayUtils.displayImage(aichePic, data.index.get(2).image);
                            }
                            if (data.index != null && data.index.size() > 3) {
                                findNewCarText.setText(data.index.get(3).con1);
                                findNewCarDesText.setText(data.index.get(3).con2);
                                ImageDisplayUtils.displayImage(findNewCarPic1, data.index.get(3).image);
                                // The find-new-car block is the one slot with two pictures, image
                                // and image2.
                                ImageDisplayUtils.displayImage(findNewCarPic2, data.index.get(3).image2);
                            }

                            // An empty or missing seckill list hides the carousel and its
                            // separator line (else branch below).
                            if (data.seckills != null && data.seckills.size() != 0) {
                                seckillBanner.setVisibility(View.VISIBLE);
                                lineView.setVisibility(View.VISIBLE);
                                adViews.clear();
                                // Each seckill entry is copied field by field into a fresh
                                // SeckillsBean, and every copy also gets the list size and its own
                                // position.
                                final List<SeckillsBean> seckillsBeen = new ArrayList<>();
                                seckillsBeen.clear();
                                for (int i = 0; i < data.seckills.size(); i++) {
                                    SeckillsBean tempBean = new SeckillsBean();
                                    tempBean.id = data.seckills.get(i).id;
                                    tempBean.cpp_id = data.seckills.get(i).cpp_id;
                                    tempBean.cpp_name = data.seckills.get(i).cpp_name;
                                    tempBean.cpp_detail_id = data.seckills.get(i).cpp_detail_id;
                                    tempBean.cpp_detail_name = data.seckills.get(i).cpp_detail_name;
                                    tempBean.car_detail_id = data.seckills.get(i).car_detail_id;
                                    tempBean.image_array = data.seckills.get(i).image_array;
                                    tempBean.cheshen_color = data.seckills.get(i).cheshen_color;
                                    tempBean.bao_ming = data.seckills.get(i).bao_ming;
                                    tempBean.ding_jin = data.seckills.get(i).ding_jin;
                                    tempBean.start_time = data.seckills.get(i).start_time;
                                    tempBean.end_time = data.seckills.get(i).end_time;
                                    tempBean.status = data.seckills.get(i).status;
                                    tempBean.order = data.seckills.get(i).order;
                                    tempBean.cusPhone = data.seckills.get(i).cusPhone;
                                    tempBean.tc_city = data.seckills.get(i).tc_city;
                                    tempBean.sp_city = data.seckills.get(i).sp_city;
                                    tempBean.oid = data.seckills.get(i).oid;
                                    tempBean.create_time = data.seckills.get(i).create_time;
                                    tempBean.shouye_image = data.seckills.get(i).shouye_image;
                                    tempBean.timedif = data.seckills.get(i).timedif;
                                    tempBean.toid = data.seckills.get(i).toid;
                                    tempBean.zhi_dao_jia = data.seckills.get(i).zhi_dao_jia;
                                    // Every copy carries the same total, e.g. 3 entries give
                                    // totalCuont 3 with index 0, 1 and 2.
                                    tempBean.totalCuont = data.seckills.size();
                                    tempBean.car_detail_name = data.seckills.get(i).car_detail_name;
                                    tempBean.current_price = data.seckills.get(i).current_price;
                                    tempBean.index = i;
                                    seckillsBeen.add(tempBean);
                                }

                                // A fresh adapter is built on each refresh, so the carousel shows
                                // only the latest list.
                                BannerAdapter bannerAdapter = new BannerAdapter.BannerBuilder<SeckillsBean>().setItems(seckillsBeen).build();
                                // The renderer is called with the inflated page view, its position
                                // and its SeckillsBean, and fills that page.
                                seckillBanner.setAdapter(bannerAdapter, R.layout.viewpager_main_fragment_headview_item, new BannerItemRenderer() {
                                    @Override
                                    public void render(View view, int idx, Object item) {

                                        TextView carStyleText = (TextView) view.findViewById(R.id.tv_vp_car_style);
                                        TextView seckillPriceText = (TextView) view.findViewById(R.id.tv_vp_maosha_price);
                                        ImageView carImage1 = (ImageView) view.findViewById(R.id.iv_vp_car_1);
                                        ImageView carImage2 = (ImageView) view.findViewById(R.id.iv_vp_car_2);
                                        LinearLayout timeParent = (LinearLayout) view.findViewById(R.id.ll_time_parent);
                                        final SeckillsBean seckillsBean = (SeckillsBean) item;
                                        // Remaining time is end_time minus the server time, not
                                        // the phone clock, and it is clamped at 0: e.g. end_time
                                        // 1000 and serverTime 400 give 600, while serverTime 1200
                                        // gives 0 and the countdown shows no time left.
                                        long diff = seckillsBean.end_time - Long.valueOf(serverTime);
                                        // Builds the countdown text view with the given format,
                                        // padding, colors and text size converted from dip.
                                        TextView seckillTimeText = CountdownBuilder.create(0, activity, diff > 0 ? diff : 0, "dd天HH:mm:ss", R.drawable.timer_shape)
                                                .setPadding(DensityUtil.dip2px(activity, 5.0F), DensityUtil.dip2px(activity, 5.0F), DensityUtil.dip2px(activity, 5.0F), DensityUtil.dip2px(activity, 5.0F))
                                                .setTextColor(activity.getResources().getColor(R.color.white))
                                                .setTextSize(DensityUtil.dip2px(activity, 10.0F))
                                                .setBackgroundColor(activity.getResources().getColor(R.color.login_title))
                                                .build();

                                        // The countdown is added to the page's time container
                                        // before its layout params are changed.
                                        timeParent.addView(seckillTimeText);
                                        // This has to come after addView: the view holds
                                        // LinearLayout params only once it is inside the
                                        // LinearLayout, and centerTextVertically casts to that
                                        // type.
                                        centerTextVertically(seckillTimeText);


                                        // The style text is the detail name and the car name
                                        // joined with no separator.
                                        carStyleText.setText(seckillsBean.cpp_detail_name + seckillsBean.car_detail_name);
                                        // The price is formatted in units of 10,000 and labelled
                                        // as the seckill price.
                                        seckillPriceText.setText("秒杀价:" + MoneyFormatUtil.formatWanAmount(seckillsBean.current_price) + "万");
                                        // shouye_image is a JSON array string; its first two
                                        // entries are the two car pictures. Both are read before
                                        // either is shown, so bad JSON or fewer than two entries
                                        // leaves both images untouched, and the error is
                                        // swallowed.
                                        try {
                                            String pic1 = new JSONArray(seckillsBean.shouye_image).getString(0);
                                            String pic2 = new JSONArray(seckillsBean.shouye_image).getString(1);
                                            ImageDisplayUtils.displayImage(carImage1, pic1);
                                            ImageDisplayUtils.displayImage(carImage2, pic2);
                                        } catch (Exception e) {
                                        }
                                        // Tapping a page opens the seckill detail screen with the
                                        // entry's id as "tsid".
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Intent seckillIntent = new Intent(activity, SecKillDetailActivity.class);
                                                seckillIntent.putExtra("tsid", seckillsBean.id);
                                                startActivity(seckillIntent);
                                            }
                                        });
                                    }
                                });
                            } else {

                                // Both views are hidden together so no stray separator is left
                                // without its carousel.
                                seckillBanner.setVisibility(View.GONE);
                                lineView.setVisibility(View.GONE);
                            }
                            // The horizontal list is shown only when qctmList has items; its
                            // header row opens the sale list.
                            if (data.qctmList != null && data.qctmList.size() != 0) {
                                qctmRecyclerView.setVisibility(View.VISIBLE);
                                AdvertAdapter adapter = new AdvertAdapter(activity, data.qctmList);
                                // The same layout manager is attached again on each refresh.
                                qctmRecyclerView.setLayoutManager(layoutManager);
                                qctmRecyclerView.setAdapter(adapter);
                                // The decoration is removed before being added, so repeated
                                // refreshes keep a single spacing and do not add the gap again
                                // each time.
                                qctmRecyclerView.removeItemDecoration(itemDecoration);
                                qctmRecyclerView.addItemDecoration(itemDecoration);
                                xingchengLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Intent intent = new Intent(activity, SaleListActivity.class);
                                        activity.startActivity(intent);
                                    }
                                });
                            } else {
                                qctmRecyclerView.setVisibility(View.GONE);
                            }
                            // With no index cars the placeholder line layout is shown in place of
                            // the list.
                            if (data.indexCars.size() == 0) {
                                lineLayout.setVisibility(View.VISIBLE);
                                indexCarsList.setVisibility(View.GONE);
                            } else {
                                lineLayout.setVisibility(View.GONE);
                                indexCarsList.setVisibility(View.VISIBLE);
                                CarInfoAdapter carInfoAdapter = new CarInfoAdapter(activity, data.indexCars);
                                indexCarsList.setAdapter(carInfoAdapter);
                            }
                            // 特价车

                            List<QctmTempBean> voList = new ArrayList<>();
                            // Cars are packed two per row, so the row count rounds up: 5 cars give
                            // (5 + 1) / 2 = 3 rows pairing indexes 0 and 1, 2 and 3, and 4 on its
                            // own.
                            for (int i = 0; i < (data.tejiache.size() + 1) / 2; i++) {

                                QctmTempBean qctmVo = new QctmTempBean();
                                // The even index fills the left car of the row.
                                qctmVo.id = data.tejiache.get(2 * i).id;
                                qctmVo.cpp_detail_image = data.tejiache.get(2 * i).cpp_detail_image;
                                qctmVo.cpp_name = data.tejiache.get(2 * i).cpp_name;
                                qctmVo.cpp_detail_name = data.tejiache.get(2 * i).cpp_detail_name;
                                qctmVo.car_detail_name = data.tejiache.get(2 * i).car_detail_name;
                                qctmVo.monthFor = data.tejiache.get(2 * i).monthFor;
                                qctmVo.current_price = data.tejiache.get(2 * i).current_price;
                                qctmVo.zhi_dao_jia = data.tejiache.get(2 * i).zhi_dao_jia;
                                qctmVo.shoufu = data.tejiache.get(2 * i).shoufu;
                                qctmVo.price_type = data.tejiache.get(2 * i).price_type;
                                // The right car is filled only when it exists; on an odd count the
                                // last row keeps its second fields empty.
                                if (2 * i + 1 < data.tejiache.size()) {
                                    qctmVo.id2 = data.tejiache.get(2 * i + 1).id;
                                    qctmVo.cpp_detail_image2 = data.tejiache.get(2 * i + 1).cpp_detail_image;
                                    qctmVo.cpp_name2 = data.tejiache.get(2 * i + 1).cpp_name;
                                    qctmVo.cpp_detail_name2 = data.tejiache.get(2 * i + 1).cpp_detail_name;
                                    qctmVo.car_detail_name2 = data.tejiache.get(2 * i + 1).car_detail_name;
                                    qctmVo.monthFor2 = data.tejiache.get(2 * i + 1).monthFor;
                                    qctmVo.current_price2 = data.tejiache.get(2 * i + 1).current_price;
                                    qctmVo.zhi_dao_jia2 = data.tejiache.get(2 * i + 1).zhi_dao_jia;
                                    qctmVo.shoufu2 = data.tejiache.get(2 * i + 1).shoufu;
                                    qctmVo.price_type2 = data.tejiache.get(2 * i + 1).price_type;
                                }
                                // Every row built here gets type 0.
                                qctmVo.type = 0;
                                voList.add(qctmVo);
                            }
                            // Rows are added after the whole batch is built, so a failure in the
                            // loop adds no half-built batch.
                            tejiaList.addAll(voList);
                            tejiaAdapter.notifyDataSetChanged();
                            // Fewer than 10 cars in the first batch is taken as the last page, so
                            // pull-up loading is turned off; 10 or more turn it on.
                            if (data.tejiache.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // Both indicators are stopped because either gesture may have led
                            // here.
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        } catch (JSONException e) {
                            // On a JSON error the header keeps whatever was already drawn, and an
                            // empty bean is put back if parsing cleared it, so click handlers
                            // still find a data object.
                            e.printStackTrace();
                            if (data == null) {
                                data = new QctmDataBean();
                            }
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg) {

                        // On failure the old rows and header stay as they are; only the indicators
                        // are closed and the message is shown.
                        hideLoading();
                        showToast(errorMsg);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
    }

    @Override
    public void onRefresh() {

        // A refresh goes back to the first page, so the next load-more asks for page 2.
        pageIndex = 1;
        loadMainData();
    }

    @Override
    public void onLoadMore() {

        // The page is raised before the request; loadMoreData's failure path lowers it again, so
        // e.g. a failed page 3 leaves pageIndex at 2 and the next pull asks for page 3 again.
        pageIndex += 1;
        loadMoreData();
    }

    /**
     * Fetches one page of discount cars and appends it as two-car rows, without touching the
     * header.
     */
    private void loadMoreData() {

        showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The first page comes from the index call, so paging starts at page 2 after a refresh.
        params.put("page", pageIndex);
        // Page size of 10, the same threshold used below to decide whether another page may exist.
        params.put("size", 10);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.tejiachePageUrl, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {

                        hideLoading();
                        try {
                            // The page comes as a JSON array under "info", parsed straight into
                            // beans.
                            List<QctmDataTejiaBean> voList = JSON.parseArray(new JSONObject(object.toString()).getJSONArray("info").toString(), QctmDataTejiaBean.class);
                            // Same pairing as the first page: 7 cars give 4 rows, with the last
                            // row holding only index 6.
                            for (int i = 0; i < (voList.size() + 1) / 2; i++) {

                                QctmTempBean qctmVo = new QctmTempBean();
                                qctmVo.id = voList.get(2 * i).id;
                                qctmVo.cpp_detail_image = voList.get(2 * i).cpp_detail_image;
                                qctmVo.cpp_name = voList.get(2 * i).cpp_name;
                                qctmVo.cpp_detail_name = voList.get(2 * i).cpp_detail_name;
                                qctmVo.car_detail_name = voList.get(2 * i).car_detail_name;
                                qctmVo.current_price = voList.get(2 * i).current_price;
                                qctmVo.monthFor = voList.get(2 * i).monthFor;
                                qctmVo.zhi_dao_jia = voList.get(2 * i).zhi_dao_jia;
                                qctmVo.shoufu = voList.get(2 * i).shoufu;
                                qctmVo.price_type = voList.get(2 * i).price_type;
                                if (2 * i + 1 < voList.size()) {
                                    qctmVo.id2 = voList.get(2 * i + 1).id;
                                    qctmVo.cpp_detail_image2 = voList.get(2 * i + 1).cpp_detail_image;
                                    qctmVo.cpp_name2 = voList.get(2 * i + 1).cpp_name;
                                    qctmVo.cpp_detail_name2 = voList.get(2 * i + 1).cpp_detail_name;
                                    qctmVo.car_detail_name2 = voList.get(2 * i + 1).car_detail_name;
                                    qctmVo.current_price2 = voList.get(2 * i + 1).current_price;
                                    qctmVo.monthFor2 = voList.get(2 * i + 1).monthFor;
                                    qctmVo.zhi_dao_jia2 = voList.get(2 * i + 1).zhi_dao_jia;
                                    qctmVo.shoufu2 = voList.get(2 * i + 1).shoufu;
                                    qctmVo.price_type2 = voList.get(2 * i + 1).price_type;
                                }
                                qctmVo.type = 0;
                                tejiaList.add(qctmVo);
                            }
                            tejiaAdapter.notifyDataSetChanged();
                            // A short page (fewer than 10) turns load-more off; a full page leaves
                            // it on for the next pull.
                            if (voList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                        hideLoading();
                        // Undoes the increment from onLoadMore so a retry asks for the same page.
                        pageIndex -= 1;
                        showToast(errorMsg);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
    }

    /**
     * 获取广告栏数据
     */
    private void loadAdBanners() {

        // Feeds the top banner with data.adverts, gives it the image loader, and handles taps on
        // its items.
        adBanner.showAdverts(data.adverts, new AdvertBanners.BannerCallback() {
            @Override
            public void loadImage(String url, ImageView imageView) {

                // Images load through the default display helper, which differs from the one used
                // for the header pictures.
                ImageDisplayUtils.displayDefault(imageView, url);
            }

            @Override
            public void onItemClick(int pic_id, View v) {

                try {
                    StatService.onEvent(activity, "Main_TopadC", "首页-广告");
                    // pic_id is used as an index into data.adverts, so the banner's positions must
                    // match that list.
                    Advert ad = data.adverts.get(pic_id);
                    // 广告数据
                    String string = ad.action;
                    // An advert without an action string does nothing when tapped.
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    // Taps on the advert whose cover image is this fixed address are ignored.
                    if (ad.cover_image.equals("http://www.host.example/file/a/news/151229/ajhFaB&w640&h300.jpg")) {
                        return;
                    }
                    // The action is a JSON object with type, id, version and url; optInt gives 0
                    // for a missing key, so an action without "type" is handled as an external
                    // link.
                    JSONObject jsonObject = new JSONObject(string);
                    int type = jsonObject.optInt("type");
                    int id = jsonObject.optInt("id");
                    int version = jsonObject.optInt("version");
                    String adurl = jsonObject.optString("url");
                    // The click is recorded with the id from the action, not the advert's own id.
                    ClickTracker.trackClick(id + "");
                    // Type picks the screen: 0 opens the url in the advert web page, 1 an article,
                    // 2 an event, 3 a group buy, and 4 a sale screen chosen by version.
                    switch (type) {
                        case 0:
                            // 外链
                            Intent intent = new Intent(activity, AdInfoAction.class);
                            intent.putExtra("url", adurl);
                            intent.putExtra("title", ad.title);
                            intent.putExtra("image", ad.cover_image);
                            intent.putExtra("id", ad.id);
                            startActivity(intent);
                            break;
                        case 1:
                            // 文章
                            Intent intent2 = new Intent(activity, NewsDetailAction.class);
                            intent2.putExtra("id", id);
                            startActivity(intent2);
                            break;
                        case 2:
                            // 活动
                            Intent intent3 = new Intent(activity, EventActivity.class);
                            intent3.putExtra("cid", "0");
                            intent3.putExtra("id", String.valueOf(id));
                            startActivity(intent3);
                            break;
                        case 3:
                            // 团购
                            Intent intent4 = new Intent(activity, GroupBuyActivity.class);
                            intent4.putExtra("cid", "0");
                            intent4.putExtra("id", String.valueOf(id));
                            startActivity(intent4);
                            break;
                        case 4:
                            // Each sale screen expects the id under its own key: "sale" for
                            // version 1, "saleId" for version 2 and "tid" for version 3; any other
                            // version opens nothing.
                            switch (version) {
                                case 1:
                                    Intent intent5 = new Intent();
                                    intent5.setClass(activity, SaleInfoActivity.class);
                                    intent5.putExtra("sale", id + "");
                                    activity.startActivity(intent5);
                                    break;
                                case 2:
                                    Intent intent6 = new Intent();
                                    intent6.setClass(activity, SaleWebDetailActivity.class);
                                    intent6.putExtra("saleId", id + "");
                                    activity.startActivity(intent6);
                                    break;
                                case 3:
                                    Intent intent7 = new Intent(activity, SaleDetailActivity.class);
                                    intent7.putExtra("tid", id + "");
                                    startActivity(intent7);
                                    break;
                                default:
                                    break;
                            }
                        default:
                            break;
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
    }

    // 点击事件的响应方法
    @Override
    public void onClick(View v) {

        // The base class gets the click first; the switch below then routes by view id.
        super.onClick(v);
        switch (v.getId()) {
            // 最上方的签到按钮
            case R.id.iv_main_fragment_qiandao:
                // A saved token counts as being logged in; without one the sign icon opens the
                // login screen instead.
                String token = application.prefs.getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    //签到
                    startActivity(new Intent(activity, SignActivity.class));
                } else {
                    //登录
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_main_fragment:
                startActivity(new Intent(activity, SearchSomethingActivity.class));
                break;
            case R.id.iv_main_fragment_phone:
                // ACTION_DIAL only opens the dialer with the fixed number filled in; the user
                // still has to start the call.
                Intent intentCallPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(intentCallPhone);
                break;
            case R.id.fragment_qctm_main_o2o:
                startActivity(new Intent(activity, SaleListActivity.class));
                break;
            case R.id.fragment_qctm_main_suv:
                // The SUV and sedan entries open the same list screen and differ only in the
                // "name" extra.
                Intent intent = new Intent(activity, QctmSpecialListActivity.class);
                intent.putExtra("name", "SUV");
                startActivity(intent);
                break;
            case R.id.fragment_qctm_main_jiaoche:
                Intent intent1 = new Intent(activity, QctmSpecialListActivity.class);
                intent1.putExtra("name", "轿车");
                startActivity(intent1);
                break;
            case R.id.fragment_qctm_main_paihang:
                startActivity(new Intent(activity, RankingListActivity.class));
                break;
            case R.id.fragment_qctm_main_tejia:
                startActivity(new Intent(activity, CarDetailInformationActivity.class));
                break;
            case R.id.fragment_qctm_main_head_ad:
                try {
                    JSONObject jsonObject = new JSONObject(data.advert.action);
                    int type = jsonObject.optInt("type");
                    int version = jsonObject.optInt("version");
                    String adurl = jsonObject.optString("url");
                    ClickTracker.trackClick(data.advert.id + "");
                    switch (type) {
                        case 0:
                            // 外链
                            Intent adIntent = new Intent(activity, AdInfoAction.class);
                            adIntent.putExtra("url", adurl);
                            adIntent.putExtra("title", data.advert.title);
                            adIntent.putExtra("digest", data.advert.digest);
                            adIntent.putExtra("image", data.advert.cover_image);
                            adIntent.putExtra("id", data.advert.id);
                            activity.startActivity(adIntent);
                            break;
                        case 1:
                            // 文章
                            adIntent = new Intent(activity, NewsDetailAction.class);
                            adIntent.putExtra("id", data.advert.id);
                            activity.startActivity(adIntent);
                            break;
                        case 2:
                            // 活动
                            adIntent = new Intent(activity, EventActivity.class);
                            adIntent.putExtra("cid", "0");
                            adIntent.putExtra("id", String.valueOf(data.advert.id));
                            activity.startActivity(adIntent);
                            break;
                        case 3:
                            // 团购
                            adIntent = new Intent(activity, GroupBuyActivity.class);
                            adIntent.putExtra("cid", "0");
                            adIntent.putExtra("id", String.valueOf(data.advert.id));
                            activity.startActivity(adIntent);
                            break;
                        case 4:
                            switch (version) {
                                case 1:
                                    adIntent = new Intent();
                                    adIntent.setClass(activity, SaleInfoActivity.class);
                                    adIntent.putExtra("sale", data.advert.id + "");
                                    activity.startActivity(adIntent);
                                    break;
                                case 2:
                                    adIntent = new Intent();
                                    adIntent.setClass(activity, SaleWebDetailActivity.class);
                                    adIntent.putExtra("saleId", data.advert.id + "");
                                    activity.startActivity(adIntent);
                                    break;
                                case 3:
                                    Intent intent7 = new Intent(activity, SaleDetailActivity.class);
                                    intent7.putExtra("tid", data.advert.id + "");
                                    activity.startActivity(intent7);
                                    break;
                                default:
                                    break;
                            }
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
                break;
            // 成为商家
            case R.id.ll_join_us:
                startActivity(new Intent(activity, BuyCarShopActivity.class));
                break;
            case R.id.tv_join_us:
                // Joining as a merchant needs a token; after that, show_type 1 with dealer_id 0
                // opens the join form, show_type 1 with a dealer id opens the approval status
                // screen with type 2, and any other show_type shows a toast.
                String tokenJoin = application.prefs.getString("token", "");
                if (!TextUtils.isEmpty(tokenJoin)) {
                    if (data != null) {
                        if (data.show_type == 1) {
                            if (data.dealer_id == 0) {
                                startActivity(new Intent(activity, JoinTheMerchantActivity.class));
                            } else {
                                Intent intent8 = new Intent(activity, ApprovalDealerStatusActivity.class);
                                intent8.putExtra("type", 2);
                                startActivity(intent8);
                            }
                        } else {
                            showToast("您已成功入驻千城特卖商户");
                        }
                    }
                } else {
                    //登录
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.iv_qctm_center_ad:
                String mAdUrl = "";
                try {
                    // A missing advert or action gives an empty string, which JSONObject rejects;
                    // the JSONException is caught and nothing opens.
                    mAdUrl = new JSONObject(data.advert != null && data.advert.action != null ? data.advert.action : "").optString("url");
                    String token1 = LocalApplication.getInstance().prefs.getString("token", "");
                    // The token is appended only when the link's host matches the API host (case
                    // ignored); links to other hosts are opened unchanged.
                    if (Uri.parse(ApiEndpoints.apiBaseUrl).getHost().equalsIgnoreCase(Uri.parse(mAdUrl).getHost())) {
                        // Picks the separator from the url: "…/page?x=1" becomes
                        // "…/page?x=1&token=…", and "…/page" becomes "…/page?token=…".
                        mAdUrl += (mAdUrl.contains("?") ? "&" : "?") + "token=" + token1;
                    }
                    Intent intent9 = new Intent(activity, AdInfoAction.class);
                    intent9.putExtra("url", mAdUrl);
                    intent9.putExtra("title", data.advert.title);
                    intent9.putExtra("digest", data.advert.digest);
                    intent9.putExtra("image", data.advert.cover_image);
                    intent9.putExtra("id", data.advert.id);
                    activity.startActivity(intent9);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_qctm_jinri_tejia:
                Intent jinriIntent = new Intent(activity, CarsStyleDetailNewActivity.class);
                // Sends the first jinri entry's id, or 0 when there is none.
                jinriIntent.putExtra("tid", (data.jinri != null && data.jinri.size() != 0 ? data.jinri.get(0).id : 0));
                startActivity(jinriIntent);
                break;
            case R.id.ll_shilipai:
                Intent shilipaiIntent = new Intent(activity, CarsStyleDetailNewActivity.class);
                // Each promo slot sends its entry's tid, or 0 when the size check fails. The
                // checks differ by slot (size > 1, > 2, > 3, then >= 4), so e.g. a one-entry list
                // sends 0 for the first slot.
                shilipaiIntent.putExtra("tid", (data.index != null && data.index.size() > 1 ? data.index.get(0).tid : 0));
                startActivity(shilipaiIntent);
                break;
            case R.id.rl_bisha:
                Intent bishaIntent = new Intent(activity, CarsStyleDetailNewActivity.class);
                bishaIntent.putExtra("tid", (data.index != null && data.index.size() > 2 ? data.index.get(1).tid : 0));
                startActivity(bishaIntent);
                break;
            case R.id.rl_aiche_toutiao:
                Intent aicheIntent = new Intent(activity, CarsStyleDetailNewActivity.class);
                aicheIntent.putExtra("tid", (data.index != null && data.index.size() > 3 ? data.index.get(2).tid : 0));
                startActivity(aicheIntent);
                break;
            case R.id.rl_find_new_car:
                Intent findNewIntent = new Intent(activity, CarsStyleDetailNewActivity.class);
                findNewIntent.putExtra("tid", (data.index != null && data.index.size() >= 4 ? data.index.get(3).tid : 0));
                startActivity(findNewIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Used for the seckill countdown view once it is inside its LinearLayout, since the cast below
     * needs LinearLayout params.
     */
    private void centerTextVertically(TextView view) {
        //垂直居中显示
        view.setGravity(Gravity.CENTER_VERTICAL);
        //重新设置参数
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Margins are cleared so the countdown sits flush within its container.
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll runs only while the fragment is resumed; it stops here and starts again in
        // onResume.
        seckillBanner.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        seckillBanner.startAutoScroll();
    }

    /**
     * 打开首页弹窗广告的链接
     */
    @Override
    public void onClosed() {
        // Called by AdDialog through AdClosedListener; it opens the popup advert's url in the
        // advert web page with its title, digest, image and id.
        try {
            // velariums is read from data again here; the dialog was only built when it was
            // present. Bad JSON in the action is caught and nothing opens.
            String action = data.velariums.action;
            JSONObject jsonObject = new JSONObject(action);
            String adurl = jsonObject.optString("url");
            Intent intent = new Intent(activity, AdInfoAction.class);
            intent.putExtra("url", adurl);
            intent.putExtra("title", data.velariums.title);
            intent.putExtra("digest", data.velariums.digest);
            intent.putExtra("image", data.velariums.cover_image);
            intent.putExtra("id", data.velariums.id);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收刷新广播
     */
    private BroadcastReceiver freshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the refresh action restarts the list; the page goes back to 1 before the
            // refresh, as in onRefresh.
            if (intent.getAction() != null && intent.getAction().equals("fresh_seckill_order_state")) {
                pageIndex = 1;
                listView.startRefresh();
            }
        }
    };

    /**
     * Registered in onCreateView and unregistered in onDestroy, so a refresh broadcast reloads the
     * page while the fragment exists.
     */
    private void registerFreshReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("fresh_seckill_order_state");
        // Sets the filter's priority to the highest value Android accepts for broadcast receivers.
        filter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(freshReceiver, filter);
    }

    /**
     * Pairs with registerFreshReceiver; the same receiver instance must be passed, which is why it
     * is kept in a field.
     */
    private void unregisterFreshReceiver() {

        activity.unregisterReceiver(freshReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Done after the base class teardown; without it the activity would keep the receiver, and
        // with it this fragment, alive.
        unregisterFreshReceiver();
    }
}
