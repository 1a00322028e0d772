/*
 * Shows a paged, filterable list of discounted cars, with a closable advert banner and sort, brand
 * and condition controls above it. The list carries two headers: the advert banner, then a sort
 * bar. A second, fixed sort bar (sortTitleLayout) outside the list is shown or hidden by scroll
 * position and by the advert state. Each change of sort or filter updates the fields that make up
 * the request and restarts the list's refresh. The list reports refresh and load-more through
 * onRefresh and onLoadMore, which set page and call loadData. The response callback then replaces
 * or appends rows in addArrayList, which the adapter shares.
 */
package com.norvitix.carstore;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.adapter.CutPriceAdapter;
import com.norvitix.buycar.AdvertBanners;
import com.norvitix.entity.Advert;
import com.norvitix.entity.RowsBean;
import com.norvitix.entity.TeJiaCarStoreBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特价车信息列表
 */
public class CarDetailInformationActivity extends BaseActivity implements XListView.XListViewListener{
    private View sortLineView;
    private ImageView deleteAdView;
    private CutPriceAdapter adapter;
    private TeJiaCarStoreBean bean;
    private PopupWindow popWindow;
    private AdvertBanners adBanners;
    private RadioButton tuiJianRadio;
    private RadioButton saleCountRadio;
    private RadioButton newRadio;
    private LinearLayout emptyLayout;
    /**
     * sortTitleLayout is the fixed sort bar outside the list; brandLayout is its brand button.
     * Both mirror the controls inside the list header.
     */
    private LinearLayout brandLayout,sortTitleLayout;
    /**
     * headBrandLayout, headConditionLayout and headRecommendSortLayout belong to the sort header
     * inside the list. They share click handling with the fixed bar's controls.
     */
    private LinearLayout headBrandLayout;
    private LinearLayout conditionLayout,recommendSortLayout;
    private TextView sortStyleText,headSortStyleText;
    private RelativeLayout adLayout;
    private XListView listView;
    private View headLineView;
    private LinearLayout headConditionLayout;
    private LinearLayout headRecommendSortLayout;
    private Button showAllButton,askPriceButton;

    /**
     * Sent to the server as "desc". It changes only from the sort popup or the show-all reset.
     */
    private int sortType = 0; //排序 0推荐，1销量，2最新
    /**
     * The filter fields below all go into the query. Zero and null are the values that the
     * show-all button restores.
     */
    private int brandId = 0;
    private int priceLevel = 0;
    private String priceChoose = null;
    private String paiChoose = null;
    private int bianChoose = 0;
    private int guoChoose = 0;
    /**
     * 1-based page of the next request. onLoadMore raises it before loading, and a failed later
     * page lowers it back.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Owned by this activity and handed to the adapter, which must be notified after every change.
     * Page 1 replaces its contents; later pages append.
     */
    private ArrayList<RowsBean> addArrayList = new ArrayList<>();
    /**
     * Refilled from the response's "adverts" array on each successful load, then copied into the
     * banner.
     */
    private List<Advert> tuijianAdverts = new ArrayList<>();
    private List<Advert> carDetailAdverts = new ArrayList<>();
    /**
     * Mirrors sortType. It is only read to pre-check the matching radio button when the sort popup
     * opens.
     */
    private int radioType = 0; //0推荐，1销量，2最新
    /**
     * Once the user closes the advert, this stays true for the activity's life, so later reloads
     * keep the banner hidden.
     */
    private Boolean adFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail_information);
        initUIAcionBar("特价商城");
        initView();
        // Header order matters: the advert header sits at position 0 and the sort header at
        // position 1. The scroll listener relies on these positions to decide when the fixed sort
        // bar appears.
        listView.addHeaderView(getAdHeadView());
        listView.addHeaderView(getRecommendHeadView());
        headRecommendSortLayout.setOnClickListener(this);
        headBrandLayout.setOnClickListener(this);
        headConditionLayout.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With the advert header at the top, the in-list sort header is visible, so the
                // fixed copy is hidden. Positions other than 0, 1 and 2 leave the current
                // visibility unchanged.
                if (listView.getFirstVisiblePosition() == 0){
                    sortTitleLayout.setVisibility(View.GONE);
                    sortLineView.setVisibility(View.GONE);
                }
                // At position 2 the in-list sort header has scrolled away, so the fixed bar is
                // shown and its listeners are bound again.
                if (listView.getFirstVisiblePosition() == 2){
                    sortTitleLayout.setVisibility(View.VISIBLE);
                    sortLineView.setVisibility(View.VISIBLE);
                    recommendSortLayout.setOnClickListener(CarDetailInformationActivity.this);
                    brandLayout.setOnClickListener(CarDetailInformationActivity.this);
                    conditionLayout.setOnClickListener(CarDetailInformationActivity.this);
                }
                if (listView.getFirstVisiblePosition() == 1){
                    sortTitleLayout.setVisibility(View.GONE);
                    sortLineView.setVisibility(View.GONE);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header views, so the header count is subtracted. For example,
                // with headCount 3, position 5 opens row 2 of addArrayList, and taps on headers
                // are ignored.
                int headCount = listView.getHeaderViewsCount();
                if (position>=headCount){
                    Intent intent = new Intent(CarDetailInformationActivity.this,CarsStyleDetailNewActivity.class);
                    intent.putExtra("tid",addArrayList.get((position-headCount)).id);
                    startActivity(intent);
                }
            }
        });

        sortType = 0;
        adapter = new CutPriceAdapter(mContext,addArrayList);
        listView.setAdapter(adapter);
        // Load-more stays off until a response shows a full page.
        listView.setPullLoadEnable(false);
        // Starts the first load through the list's refresh path.
        listView.startRefresh();
        deleteAdView.setOnClickListener(this);
    }

    private void initView() {
        sortTitleLayout = (LinearLayout) findViewById(R.id.ll_sort_title);
        listView = (XListView) findViewById(R.id.lv_car_detail_list);
        recommendSortLayout = (LinearLayout) findViewById(R.id.ll_tuijian_sort);
        brandLayout = (LinearLayout) findViewById(R.id.ll_brand_car_detail);
        conditionLayout = (LinearLayout) findViewById(R.id.ll_tiaojian_select);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_nothing_show);
        showAllButton = (Button) findViewById(R.id.btn_show_all);
        askPriceButton = (Button) findViewById(R.id.btn_ask_price);
        sortLineView = findViewById(R.id.view_line);
        sortStyleText = (TextView) findViewById(R.id.tv_sort_style);
        sortTitleLayout.setVisibility(View.GONE);
        sortLineView.setVisibility(View.GONE);
        listView.setXListViewListener(this);
        recommendSortLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        conditionLayout.setOnClickListener(this);
    }

    /**
     *
     * 加载数据
     */
    private void loadData() {
        // Builds the query from the current sort, filter and page fields, so callers set those
        // fields before refreshing.
        String url = ApiEndpoints.tejiache4IndexUrl;   //特价车列表
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("desc",sortType);
        hashMap.put("cppId",brandId);
        hashMap.put("l",priceLevel);
        hashMap.put("p",priceChoose);
        hashMap.put("pl",paiChoose);
        hashMap.put("bsx",bianChoose);
        hashMap.put("c",guoChoose);
        hashMap.put("page",page);
        hashMap.put("pageSize",pageSize);
        // The page is captured so that a response can be checked against the page current when it
        // arrives.
        final int requestPage = page;
        new NetworkRequest().requestWithAuthCallback(url, hashMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                // Drops a response for a page beyond 1 once page has moved on. For example, if
                // page 3 is still loading when a refresh resets page to 1, page 3's rows are not
                // appended. Page-1 responses are always applied.
                if (requestPage > 1 && requestPage != page) {
                    return;
                }
                Log.e("haha","特价商城 = "+o);
                try {
                    JSONObject object =new JSONObject(o.toString());//返回最外层JSON
                    JSONObject info = object.getJSONObject("info");  //第一层key
                    String infoStr = info.toString();
                    bean = JSON.parseObject(infoStr, TeJiaCarStoreBean.class);

                    // A first-page response replaces the list; any later page is appended.
                    if (requestPage == 1) {
                        addArrayList.clear();
                    }
                    if (bean.rows != null) {
                        addArrayList.addAll(bean.rows);
                    }

                    // A page shorter than pageSize means no more data: with 7 rows against 10,
                    // load-more is turned off. A null rows list takes the else branch.
                    if (bean.rows != null && bean.rows.size() < pageSize) {
                        listView.setPullLoadEnable(false);
                    }else {
                        listView.setPullLoadEnable(true);
                    }
                    adapter.notifyDataSetChanged();


                    // Adverts are parsed a second time from the raw response into tuijianAdverts,
                    // which initAdBanners copies into the banner.
                    tuijianAdverts.clear();
                    tuijianAdverts.addAll(JSON.parseArray(
                            new JSONObject(o.toString())
                                    .getJSONObject("info")
                                    .getJSONArray("adverts")
                                    .toString(),
                            Advert.class));
                    // The banner and fixed sort bar are shown only when the response has adverts
                    // and the user has not closed the banner. Otherwise both are hidden.
                    if (bean.adverts.size() != 0){       //不为空的情况
                        if (adFlag){//判断广告是否隐藏
                            sortTitleLayout.setVisibility(View.GONE);
                            sortLineView.setVisibility(View.GONE);
                            adLayout.setVisibility(View.GONE);
                        }else {
                            sortTitleLayout.setVisibility(View.VISIBLE);
                            sortLineView.setVisibility(View.VISIBLE);
                            adLayout.setVisibility(View.VISIBLE);
                            initAdBanners();
                        }

                    }else {
                        sortTitleLayout.setVisibility(View.GONE);
                        sortLineView.setVisibility(View.GONE);
                        adLayout.setVisibility(View.GONE);
                    }

                    // With no rows, the empty layout is shown while the list stays visible, so its
                    // headers remain usable. The empty state's two buttons are bound at this
                    // point.
                    if (addArrayList.size() == 0){
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        askPriceButton.setOnClickListener(CarDetailInformationActivity.this);
                        showAllButton.setOnClickListener(CarDetailInformationActivity.this);
                    }else {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Both the refresh and load-more indicators are stopped on every outcome,
                    // including a parse failure.
                    finishRefresh();
                }

            }

            @Override
            public void onFailure(String msg) {
                // Rolls page back so the next load-more asks for the same page again. For example,
                // if page 3 fails, page returns to 2 and the next onLoadMore requests 3 again.
                if (requestPage > 1 && requestPage == page) {
                    page--;
                }
                // The toast is skipped for this one generic error message.
                if (!"发生错误".equals(msg))
                    showToast(msg);
                finishRefresh();
            }
        });
    }

    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {//刷新
        // Every refresh starts again from the first page, which also makes loadData clear the
        // list.
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() { //加载更多
        // The page is raised before loading, because loadData reads the field.
        page++;
        loadData();
    }

    /**
     * 推荐排序的头部
     * @return
     */
    private View getRecommendHeadView() {
        // Inflated once in onCreate. The fields it fills are used by onClick and by the sort popup
        // text updates.
        View headView = View.inflate(mContext,R.layout.activity_car_detail_headview,null);
        headRecommendSortLayout = (LinearLayout) headView.findViewById(R.id.ll_recommendation_sort);
        headBrandLayout = (LinearLayout) headView.findViewById(R.id.ll_brand);
        headConditionLayout = (LinearLayout) headView.findViewById(R.id.ll_condition_sift);
        headLineView = headView.findViewById(R.id.view_line);
        headSortStyleText = (TextView) headView.findViewById(R.id.tv_headview_sort_style);
        return headView;
    }

    /**
     * 头部广告
     * @return
     */
    private View getAdHeadView() {
        // Fills adLayout, deleteAdView and adBanners, which loadData and onClick use later to show
        // or hide the banner.
        View adHeadView = View.inflate(mContext,R.layout.addheadview_clistview_headview,null);
        adLayout = (RelativeLayout) adHeadView.findViewById(R.id.rl_tejiastore_ad);
        deleteAdView = (ImageView) adHeadView.findViewById(R.id.iv_delete_ad);
        adBanners = (AdvertBanners) adHeadView.findViewById(R.id.iv_tejia_ad);
        adBanners.getView().setBackgroundColor(Color.TRANSPARENT);

        return adHeadView;
    }

    @Override
    public void onClick(View v) {
        // The in-header and fixed-bar versions of each control map to the same action, and each
        // popup anchors under the bar that was tapped.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_recommendation_sort:
                showPopupWindow(headLineView);
                break;
            case R.id.ll_tuijian_sort:
                showPopupWindow(sortLineView);
                break;
            case R.id.ll_brand:
            case R.id.ll_brand_car_detail:
                Intent intent = new Intent(this, BrandFindCarActivity.class);
                // Request code 0 pairs with result code 1 in onActivityResult.
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_condition_sift:
            case R.id.ll_tiaojian_select:
                Intent intent1 = new Intent(this, TiaoJianFindCarActivity.class);
                // The current brand goes as a string, so the condition screen can use it. Its
                // answer returns with request code 1.
                intent1.putExtra("cppId", brandId + "");
                startActivityForResult(intent1, 1);
                break;
            case R.id.btn_show_all:
                // Restores every filter to its default, then refreshes. The refresh path resets
                // page to 1.
                sortType = 0;
                brandId = 0;
                priceLevel = 0;
                priceChoose = null;
                paiChoose = null;
                bianChoose = 0;
                guoChoose = 0;
				listView.startRefresh();
                break;
            case R.id.btn_ask_price:
                startActivity(new Intent(mContext, FindCarFragmentActivity.class));
                break;
            case R.id.iv_delete_ad:
                // Hides the banner and fixed bar now, and sets the flag that keeps them hidden
                // after later loads.
                adFlag = true;
                sortTitleLayout.setVisibility(View.GONE);
                sortLineView.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
                break;
            case R.id.rb_new:
                // Each sort choice sets the request value and the remembered radio. It also
                // updates both labels, reloads, and closes the popup. The popup is the only place
                // these radio listeners are bound, so popWindow is set whenever these cases run.
                sortType = 2;
                radioType = 2;
                sortStyleText.setText("上新排序");
                headSortStyleText.setText("上新排序");
                listView.startRefresh();
                popWindow.dismiss();

                break;
            case R.id.rb_tuijian:
                sortType = 0;
                radioType = 0;
                sortStyleText.setText("推荐排序");
                headSortStyleText.setText("推荐排序");
                listView.startRefresh();
                popWindow.dismiss();
                break;
            case R.id.rb_sale_count:
                sortType = 1;
                radioType = 1;
                sortStyleText.setText("销量排序");
                headSortStyleText.setText("销量排序");
                listView.startRefresh();
                popWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The brand result arrives as a string extra parsed to an int. Integer.valueOf throws on a
        // missing or non-numeric value.
        if (requestCode == 0 && resultCode == 1) {
            brandId = Integer.valueOf(data.getStringExtra("cppId"));
            // Clears the rows at once so that results from the old filter do not show during the
            // refresh.
            addArrayList.clear();
            adapter.notifyDataSetChanged();
            listView.startRefresh();
        }
        // Condition results use result code 10, and their numeric extras are parsed the same way
        // as the brand.
        if (requestCode == 1 && resultCode == 10) {
            priceChoose = data.getStringExtra("priceChoose");
            priceLevel = Integer.valueOf(data.getStringExtra("levelChoose"));
            paiChoose = data.getStringExtra("paiChoose");
            bianChoose = Integer.valueOf(data.getStringExtra("bianChoose"));
            guoChoose = Integer.valueOf(data.getStringExtra("guoChoose"));
            addArrayList.clear();
            adapter.notifyDataSetChanged();
            listView.startRefresh();
        }
    }


    /**
     * 显示排序弹框
     */
    private void showPopupWindow(View view) {

        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(mContext,R.layout.popup_window,null);
        // Inflates a new popup each time, so the radio fields always point at the popup currently
        // shown.
        tuiJianRadio = (RadioButton) contentView.findViewById(R.id.rb_tuijian);
        saleCountRadio = (RadioButton) contentView.findViewById(R.id.rb_sale_count);
        newRadio = (RadioButton) contentView.findViewById(R.id.rb_new);
        tuiJianRadio.isChecked();
        // Pre-checks the radio for the current sort. An unknown radioType leaves none checked.
        switch (radioType) {
            case 0:
                tuiJianRadio.setChecked(true);
                break;
            case 1:
                saleCountRadio.setChecked(true);
                break;
            case 2:
                newRadio.setChecked(true);
                break;
        }


        // 创建PopupWindow对象，指定宽度和高度
        popWindow = new PopupWindow(contentView,
               ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and the background drawable together let a tap outside the popup
        // close it.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // 设置背景（很魔性，会导致无论在界面何处点击都会消散）
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // Drops the popup 12 pixels below the anchor bar.
        int yPos = 12;
        popWindow.showAsDropDown(view, 0, yPos);


        // Radio clicks go to onClick, which applies the sort and dismisses this popup.
        tuiJianRadio.setOnClickListener(this);
        saleCountRadio.setOnClickListener(this);
        newRadio.setOnClickListener(this);

    }

    private void initAdBanners(){

        // Takes a snapshot of the adverts, so that click positions still match the banner after a
        // later response refills tuijianAdverts.
        final List<Advert> adverts = new ArrayList<>();

        for (Advert advert :this.tuijianAdverts){
            adverts.add(advert);
        }

        adBanners.showAdverts(adverts, new AdvertBanners.BannerCallback() {
            @Override
            public void loadImage(String url, ImageView view) {
                ImageDisplayUtils.displayDefault(view, url);
            }

            @Override
            public void onItemClick(int position, View view) {
                try {
                    //点击跳转
                    Advert adinfo = adverts.get(position);
                    String action = adinfo.action;
                    // An advert with an empty action does nothing when tapped.
                    if (TextUtils.isEmpty(action))
                        return;
                    String hackTTURL = "http://www.carapp.example/file/a/news/151229/ajhFaB&w640&h300.jpg";
                    // An advert with this one cover image is ignored on tap.
                    if (adinfo.cover_image
                            .equals(hackTTURL)) {
                        return;
                    }
                    // The action is a JSON object with type, id and url. optInt and optString give
                    // 0 and an empty string for missing keys, so a missing type opens the external
                    // page.
                    int type = new JSONObject(action).optInt("type");
                    int id = new JSONObject(action).optInt("id");
                    String url = new JSONObject(action).optString("url");
                    // The click is recorded with the action's id before any navigation.
                    ClickTracker.recordClick("" + id);
                    switch (type) {
                        // Type 0 opens the action's url. Types 1 to 4 open a screen by id, and any
                        // other type does nothing.
                        case 0:
                            //跳到外网
                            Intent intent0 = new Intent(mContext, AdInfoAction.class);
                            intent0.putExtra("url", url);
                            intent0.putExtra("title", adinfo.title);
                            intent0.putExtra("image", adinfo.cover_image);
                            intent0.putExtra("id", adinfo.id);
                            startActivity(intent0);
                            break;
                        case 1:
                            //go to NewsDetail
                            Intent intent1 = new Intent(mContext, NewsDetailAction.class);
                            intent1.putExtra("id", id);
                            startActivity(intent1);
                            break;
                        case 2:
                            //go to 活动
                            Intent intent2 = new Intent(mContext, EventActivity.class);
                            intent2.putExtra("cid", "0");
                            intent2.putExtra("id", id + "");
                            startActivity(intent2);
                            break;
                        case 3:
                            //团购 GroupBuyActivity
                            Intent intent3 = new Intent(mContext, GroupBuyActivity.class);
                            intent3.putExtra("cid", "0");
                            intent3.putExtra("id", id + "");
                            startActivity(intent3);
                            break;
                        case 4:
                            //go to 特价车
                            Intent intent4 = new Intent(mContext,SaleWebDetailActivity.class);
                            intent4.putExtra("saleId",id+"");
                            startActivity(intent4);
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

    @Override
    protected void onResume() {
        // The start and end calls use the same page name, so the statistics service can pair them
        // into one page visit.
        StatService.onPageStart(mContext, "特价车列表");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(mContext, "特价车列表");
        super.onPause();
    }
}
