/*
 * Shows the detail page of one weekend car show, identified by the "tid" string extra. onCreate
 * inflates a header (cover, marquee, time, address, gifts, brand grid) and a footer (news list,
 * picture grid) around an expandable list of dealers and their cars, attaches adapters to the
 * empty shared lists, then calls loadDetail. The network callback fills `detail` and appends to
 * those same lists before notifying each adapter. The click handlers then open other screens using
 * `detail` and the list contents, so most of them depend on the load having succeeded.
 */
package com.norvitix.activity.sale;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.ViolateAddressMapActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.adapter.HotBrandAdapter;
import com.norvitix.adapter.ImportantNewsAdapter;
import com.norvitix.adapter.SaleDetailExpandableAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.HotBrandBeen;
import com.norvitix.entity.NewsListItem;
import com.norvitix.entity.SaleDetailBeen;
import com.norvitix.entity.SaleDetailCarBeen;
import com.norvitix.entity.SaleDetailPictureBeen;
import com.norvitix.entity.SalePmdBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.CustomMarqueeTextView;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.DisplayCompleteListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 周末车展详情.
 */
public class SaleDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {
    /**
     * Dealer groups with their cars as children, backed by `cars`; the header and footer views are
     * attached to it.
     */
    private ExpandableListView expandableListView;//数据列表

    private View actionBarView;//actionbar view
    private LinearLayout backLayout;//回退按钮
    private TextView titleText;//标题
    private LinearLayout shareLayout;//分享按钮

    /**
     * Inflated without a parent and added as the list header, so its child views scroll with the
     * car list.
     */
    private View headView;//头部view
    private RelativeLayout brandLayout;//品牌布局-点击伸缩
    private ImageView brandArrowIv;//品牌伸缩箭头
    private DisplayCompleteGridView headBrandGrid;//品牌
    private ImageView coverImage;//封面图
    private CustomMarqueeTextView pmdMarqueeText;//通知
    private TextView cityNameText;//城市名称
    private TextView timeText;//车展时间
    private TextView headTimeText;//车展时间
    private TextView addressText;//车展地点
    private TextView giftNameText;//报名福利
    private TextView giftText;//定金福利
    private LinearLayout giftLayout;//定金福利点击布局
    private LinearLayout addressLayout;//地理位置布局-点击进地图界面



    private View footerView;//页面底部
    private DisplayCompleteListView newsListView;//热点新闻列表
    private LinearLayout newsLayout;//热点新闻标题
    private DisplayCompleteGridView pictureGridView;//现场图片
    private LinearLayout pictureLayout;//现场标题
    /**
     * Shown only when exactly six site pictures come back; a click opens MorePictureActivity for
     * the same tid.
     */
    private TextView moreText;//可能超过6张显示更多

    /**
     * Each adapter is built over one of the list fields below and never replaced, so loadDetail
     * fills those same list objects and calls notifyDataSetChanged.
     */
    private SaleDetailExpandableAdapter carAdapter;//车列表适配器
    private HotBrandAdapter brandAdapter;//热门品牌适配器
    private PictureAdapter pictureAdapter;//现场图片适配器
    private ImportantNewsAdapter newsAdapter;//热点新闻适配器



    //JavaBean部分
    private List<SaleDetailPictureBeen> pictures = new ArrayList<>();
    /**
     * Index-aligned with newsListView rows, so onItemClick reads an entry by its click position.
     */
    private List<NewsListItem> news = new ArrayList<>();
    private List<HotBrandBeen> brands = new ArrayList<>();
    /**
     * Reassigned with a new parsed list on load, unlike the other lists, because no adapter holds
     * it.
     */
    private List<SalePmdBeen> pmdList = new ArrayList<>();
    private List<SaleDetailCarBeen> cars = new ArrayList<>();
    /**
     * Null until loadDetail succeeds; the share and map clicks check it before use.
     */
    private SaleDetailBeen detail;//车展详情



    /**
     * Show id from the launching intent, kept as a string; the car detail screen receives it
     * converted to an Integer.
     */
    private String tid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sale_detail);

        //车展标识码
        tid = getIntent().getStringExtra("tid");

        // Order matters: the init methods create the views that bindListeners attaches to, and
        // initHeadAndFooter finds the list in the content view set above.
        initActionBar();

        initHeadAndFooter();

        bindListeners();

        //头 尾 列表view
        expandableListView.addHeaderView(headView);
        expandableListView.addFooterView(footerView);

        //数据适配器
        brandAdapter = new HotBrandAdapter(mContext, brands);
        headBrandGrid.setAdapter(brandAdapter);

        pictureAdapter = new PictureAdapter(mContext, pictures);
        pictureGridView.setAdapter(pictureAdapter);

        newsAdapter = new ImportantNewsAdapter(mContext, news);
        newsListView.setAdapter(newsAdapter);

        carAdapter = new SaleDetailExpandableAdapter(mContext, cars);
        expandableListView.setAdapter(carAdapter);

        // Runs once from onCreate; its callback only appends to the lists, so calling it again
        // would duplicate rows.
        loadDetail();

    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {

        // Replaces the standard bar content with a custom layout holding back, title and share
        // views.
        ActionBar actionBar = getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayShowCustomEnabled(true);

        actionBarView = getLayoutInflater().inflate(R.layout.sale_detail_actionbar,
                new LinearLayout(mContext), false);

        actionBar.setCustomView(actionBarView);


        //初始化控件
        backLayout = (LinearLayout) actionBarView.findViewById(R.id.sale_detail_llyt_back);
        titleText = (TextView) actionBarView.findViewById(R.id.sale_detail_title);
        shareLayout = (LinearLayout) actionBarView.findViewById(R.id.sale_detail_iv_share);

    }




    /**
     * 初始化页面头部和底部布局
     */
    private void initHeadAndFooter() {

        //------------------总头部开始

        //加载头部布局
        headView = LayoutInflater.from(mContext).inflate(R.layout.sale_detail_head, null);

        //头部网格布局的父布局，处理封面图的等比缩放
        RelativeLayout headGridParent = (RelativeLayout) headView.findViewById(R.id.sale_detail_head_rl);

        //头部封面图和滚动条的父布局，处理封面图的等比缩放
        LinearLayout headPagerText = (LinearLayout) headView.findViewById(R.id.sale_detail_head_ll);

        //封面图
        coverImage = (ImageView) headView.findViewById(R.id.sale_detail_head_image);

        //跑马灯通知
        pmdMarqueeText = (CustomMarqueeTextView) headView.findViewById(R.id.sale_detail_head_pmd);

        //定金福利点击布局
        giftLayout = (LinearLayout)headView.findViewById(R.id.sale_detail_head_gift_click);

        //将父容器控件的高度设置为屏幕宽度的9/16
        setHeadImageSize(headGridParent, headPagerText, coverImage);

        //城市名称
        cityNameText = (TextView) headView.findViewById(R.id.sale_detail_head_name);

        //车展时间
        headTimeText = (TextView) headView.findViewById(R.id.sale_detail_head_time);

        //地理位置布局
        addressLayout = (LinearLayout)headView.findViewById(R.id.sale_detail_head_address_ll);

        //车展地点
        addressText = (TextView) headView.findViewById(R.id.sale_detail_head_address);

        //报名福利
        giftNameText = (TextView)headView.findViewById(R.id.sale_detail_head_gift_name);

        //定金福利
        giftText = (TextView)headView.findViewById(R.id.sale_detail_head_gift);

        //品牌布局
        brandLayout = (RelativeLayout)headView.findViewById(R.id.sale_detail_head_brand_rl);

        //品牌伸缩箭头图标
        brandArrowIv = (ImageView)headView.findViewById(R.id.sale_detail_head_brand_iv);

        //车展时间
        timeText = (TextView) headView.findViewById(R.id.sale_detail_head_time_time);

        //热门品牌
        headBrandGrid = (DisplayCompleteGridView) headView.findViewById(R.id.sale_detail_head_brand);

        //------------------总头部结束

        //------------------总尾部开始

        //加载尾部布局
        footerView = LayoutInflater.from(mContext).inflate(R.layout.sale_detail_footer, null);

        //热点新闻列表
        newsListView = (DisplayCompleteListView) footerView.findViewById(R.id.sale_detail_footer_listview);

        //现场图片
        pictureGridView = (DisplayCompleteGridView) footerView.findViewById(R.id.sale_detail_footer_gridview);

        //可能超过6张显示更多
        moreText = (TextView)footerView.findViewById(R.id.sale_detail_footer_more);

        //热点新闻布局
        newsLayout = (LinearLayout)footerView.findViewById(R.id.sale_detail_footer_layout_news);

        //现场图片布局
        pictureLayout = (LinearLayout)footerView.findViewById(R.id.sale_detail_footer_layout_picture);

        //------------------总尾部结束


        //数据列表
        expandableListView = (ExpandableListView) findViewById(R.id.sale_detail_listview);

        //分组箭头取消
        expandableListView.setGroupIndicator(null);

    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {

        //返回按钮
        backLayout.setOnClickListener(this);

        //分享按钮
        shareLayout.setOnClickListener(this);

        //车辆信息监听
        expandableListView.setOnChildClickListener(this);

        //品牌伸缩箭头
        brandLayout.setOnClickListener(this);

        //地理位置布局
        addressLayout.setOnClickListener(this);

        //热门品牌
        headBrandGrid.setOnItemClickListener(this);

        //定金福利点击布局
        giftLayout.setOnClickListener(this);

        //可能超过6张显示更多
        moreText.setOnClickListener(this);

        //热点新闻列表
        newsListView.setOnItemClickListener(this);

    }


    /**
     * 点击每个子元素的响应事件
     * @param parent view
     * @param view view
     * @param groupPosition 分组位置
     * @param childPosition 每个分类条目
     * @param id id
     * @return flag
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

        // Group position picks the dealer and child position picks the car within its car_list;
        // both ids travel with the show id.
        Intent intent = new Intent(mContext,CarInformationFragment.class);
        intent.putExtra("tid",Integer.valueOf(tid));
        intent.putExtra("car_detail_id", cars.get(groupPosition).car_list.get(childPosition).car_detail_id);
        intent.putExtra("cpp_detail_id",cars.get(groupPosition).cpp_detail_id);
        startActivity(intent);
        return false;
    }

    @Override
    public void onClick(View v) {
        // The base class receives the click first; the switch then handles only this screen's view
        // ids.
        super.onClick(v);

        switch (v.getId()){

            case R.id.sale_detail_llyt_back:

                finish();

                break;
            case R.id.sale_detail_iv_share:

                //分享
                if (detail == null) break;
                Intent intent = new Intent(mContext, ShareAction.class);
                // The shared link is built from the API base URL plus the show's tid.
                intent.putExtra("url", ApiEndpoints.apiBaseUrl + "wap/temaihui/new2/detail.x?tid="+tid);
                intent.putExtra("title",detail.title);
                intent.putExtra("content","O2O周末汽车展，低价买好车！");
                intent.putExtra("type",3);
                startActivity(intent);

                break;
            case R.id.sale_detail_footer_more:

                // 跳到更多图片
                Intent intentMore = new Intent();
                intentMore.setClass(mContext,MorePictureActivity.class);
                intentMore.putExtra("id",tid);
                startActivity(intentMore);

                break;
            case R.id.sale_detail_head_address_ll:

                // Map coordinates, city and place name all come from the loaded detail, so the
                // click is ignored until it exists.
                if (detail == null) break;
                Intent intentMap = new Intent(mContext, ViolateAddressMapActivity.class);
                intentMap.putExtra("lng", detail.map_lng);
                intentMap.putExtra("lat", detail.map_lat);
                intentMap.putExtra("adr", detail.map_city+"站");
                intentMap.putExtra("info", detail.map_name);
                startActivity(intentMap);

                break;
            case R.id.sale_detail_head_gift_click:

                //定金福利点击效果
                Intent intentTicket = new Intent(mContext,SaleCouponActivity.class);
                intentTicket.putExtra("tid",tid);
                startActivity(intentTicket);

                break;
            case R.id.sale_detail_head_brand_rl:

                // isShown also requires the grid's ancestors to be visible; the arrow icon follows
                // the new state (down when collapsed, up when expanded).
                if(headBrandGrid.isShown()){

                    headBrandGrid.setVisibility(View.GONE);

                    brandArrowIv.setBackgroundResource(R.drawable.icon_down);

                }else{

                    headBrandGrid.setVisibility(View.VISIBLE);

                    brandArrowIv.setBackgroundResource(R.drawable.icon_up);

                }

                break;
        }
    }

    /**
     * 加载车展详情
     */
    private void loadDetail() {

        // The progress dialog is dismissed in both onSuccess and onFailure.
        showProcessDilaog();

        HashMap<String, String> params = new HashMap<>();

        params.put("tid", tid);
        // A user without a stored uid is sent as "0".
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));

        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.temaihuiDetailThreeUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {

                dissmissDialog();
                try {

                    // The response's "info" object is read with org.json and mapped to
                    // SaleDetailBeen by fastjson; only JSONException is caught.
                    detail = com.alibaba.fastjson.JSON.parseObject((new JSONObject(obj.toString())).getJSONObject("info").toString(), SaleDetailBeen.class);

                    ImageDisplayUtils.displayUnscaled(coverImage, detail.cover_image);

                    titleText.setText(detail.map_city+"站");

                    cityNameText.setText(detail.map_city+"站");

                    // Both the header time and the second time line show the same start-end range.
                    timeText.setText(TimeUtils.formatDate(detail.start_time) + "-" + TimeUtils.formatDate(detail.end_time));

                    headTimeText.setText(TimeUtils.formatDate(detail.start_time) + "-" + TimeUtils.formatDate(detail.end_time));

                    addressText.setText(detail.map_name);

                    giftNameText.setText(detail.baoming_gift);

                    giftText.setText(detail.deposit_gift);

                    //pmd List
                    pmdList = JSON.parseArray(detail.pmd_list,SalePmdBeen.class);
                    StringBuffer buffer = new StringBuffer();
                    if(pmdList != null) for(SalePmdBeen been : pmdList){

                        buffer.append(been.u_phone.substring(0,7)+"****用户已经领取门票    ");

                    }

                    pmdMarqueeText.setText(buffer);

                    // canzhan_cpp is parsed as a JSON string of brands; a null parse leaves the
                    // grid empty.
                    List<HotBrandBeen> hotBrandList = JSON.parseArray(detail.canzhan_cpp, HotBrandBeen.class);
                    if(hotBrandList != null){

                        //热门品牌
                        brands.addAll(hotBrandList);

                    }

                    brandAdapter.notifyDataSetChanged();

                    //车商车型list
                    cars.addAll(detail.juhui_chexing);

                    carAdapter.notifyDataSetChanged();

                    //现场图片list
                    pictures.addAll(detail.xianchangImage);
                    // An empty picture list hides both the section title and the more link.
                    if (pictures.size()==0){

                        pictureLayout.setVisibility(View.GONE);
                        moreText.setVisibility(View.GONE);

                    }else{

                        pictureLayout.setVisibility(View.VISIBLE);
                        //可能超过6张显示更多
                        if (pictures.size()==6){

                            moreText.setVisibility(View.VISIBLE);

                        }else{
                            moreText.setVisibility(View.GONE);
                        }
                    }

                    pictureAdapter.notifyDataSetChanged();

                    //热点新闻
                    news.addAll(detail.zixunList);
                    // The news section title is hidden when no articles come back.
                    if (news.size() == 0){

                        newsLayout.setVisibility(View.GONE);

                    }else{

                        newsLayout.setVisibility(View.VISIBLE);

                    }
                    newsAdapter.notifyDataSetChanged();

                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(String error) {

                // On failure the error text is shown and the lists stay as they were.
                dissmissDialog();
                showToast(error);
            }
        });
    }

    /**
     * 设置头部图片的尺寸
     * @param parent 父布局
     * @param bottomBar 底部布局
     * @param image 需要设置尺寸的图片
     */
    private void setHeadImageSize(View parent,View bottomBar,ImageView image) {

        // Height is screenWidth / 16 * 9 with integer division first: a 1080 px width gives 1080 /
        // 16 = 67, then 67 * 9 = 603 px.
        parent.setMinimumHeight(LocalApplication.getInstance().screenWidth / 16 * 9);

        bottomBar.setMinimumHeight(LocalApplication.getInstance().screenWidth / 16 * 9);

        // The cover gets the full screen width and that 16:9 height; the parent must be a
        // RelativeLayout for these layout params.
        image.setLayoutParams(new RelativeLayout.LayoutParams((LocalApplication.getInstance().screenWidth), (LocalApplication.getInstance().screenWidth / 16 * 9)));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // One listener serves the brand grid and the news list, told apart by the adapter view's
        // id.
        switch (parent.getId()){

            case R.id.sale_detail_head_brand:

                // `brands` is filled only after `detail` is set in loadDetail, so a brand click
                // here always has a loaded detail.
                List<SaleDetailCarBeen> carList = new ArrayList<>();

                 for (SaleDetailCarBeen been:detail.juhui_chexing){

                    // Keeps the dealer groups whose cpp_id equals the clicked brand's id.
                    if (brands.get(position).getId().equals(been.cpp_id)){

                        carList.add(been);

                    }
                }

                 // A brand with no matching dealers opens nothing; otherwise the filtered groups
                 // are passed as a Serializable list.
                 if (carList.size() != 0){
                     Intent intentBrand = new Intent(mContext,SaleBrandActivity.class);
                     intentBrand.putExtra("tid",tid);
                     intentBrand.putExtra("brand",brands.get(position).getName());
                     intentBrand.putExtra("brandId",brands.get(position).getId());
                     intentBrand.putExtra("list",(Serializable)carList);
                     startActivity(intentBrand);
                 }

                break;
            case R.id.sale_detail_footer_listview:

                Intent intentNewsDetail = new Intent(mContext, NewsDetailAction.class);
                // The position is used directly as the news index; the list has no header rows.
                intentNewsDetail.putExtra("id", news.get(position).getId());
                startActivity(intentNewsDetail);
                break;
        }
    }
}
