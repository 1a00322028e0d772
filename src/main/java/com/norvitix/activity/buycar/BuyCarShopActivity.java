/*
 * Shows a paged list of service shops near the chosen city under a header holding an ad image and
 * the city name. loadShops sends the city code, coordinates and page number to the server, and its
 * callback fills the shops list that the adapter displays. onRefresh and onLoadMore change pageNum
 * before each call, and the failure path undoes a load-more step. Picking a new city rereads the
 * saved city from shared preferences and reloads from page 1.
 */
package com.norvitix.activity.buycar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BuyCarShopBean;
import com.norvitix.entity.BuyCarShopListBean;
import com.norvitix.util.ApiEndpoints;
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
 * 服务商门店
 */

public class BuyCarShopActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView listView;
    /**
     * This is the same list object handed to BuyCarShopAdapter, so every clear or addAll here
     * followed by notifyDataSetChanged changes what the list view shows.
     */
    private List<BuyCarShopBean> shops = new ArrayList<>();
    /**
     * Holds the most recently parsed response, and the header ad click reads its consultant link
     * from it; it stays null until the first load succeeds.
     */
    private BuyCarShopListBean shopListBean;
    private BuyCarShopAdapter adapter;

    private View headView;
    private ImageView headImage;
    private TextView headCityText;
    private LinearLayout cityLayout;

    private double longitude, latitude;
    private int pageNum = 1;
    /**
     * Read once when the activity is created and read again from the same preference keys after
     * the city picker returns.
     */
    private int cityCode = LocalApplication.getInstance().sharedPreferences.getInt("selectCityCode", 2501);//城市编号
    private String cityName = LocalApplication.getInstance().sharedPreferences.getString("selectCity", "成都");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_car_shop);
        initUIAcionBar("服务商门店");
        initViews();
        initListeners();
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headView);
        adapter = new BuyCarShopAdapter(mContext, shops);
        listView.setAdapter(adapter);
        headCityText.setText(cityName);
        // The first request sends the application's current location; after a city change both
        // values are set to 0.
        longitude = mApp.location.getLongitude();
        latitude = mApp.location.getLatitude();
        loadShops();
    }

    private void initViews() {
        headView = View.inflate(mContext, R.layout.buy_car_shop_head, null);
        headImage = (ImageView) headView.findViewById(R.id.buy_car_shop_head_image);
        headCityText = (TextView) headView.findViewById(R.id.buy_car_shop_head_city);
        cityLayout = (LinearLayout) headView.findViewById(R.id.buy_car_shop_head_city_layout);
        listView = (XListView) findViewById(R.id.buy_car_shop_listview);
    }

    private void initListeners() {
        listView.setXListViewListener(this);
        // Both pull gestures start off, and loadShops turns load-more on only after it gets a full
        // page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        cityLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.buy_car_shop_head_image://ad click
                // Each link in the chain is checked because the click can happen before any
                // response has arrived or when the response has no consultant link.
                if (shopListBean != null && shopListBean.consultant != null && !TextUtils.isEmpty(shopListBean.consultant.url)) {
                    Intent intent = new Intent(mContext, AdInfoAction.class);
                    intent.putExtra("url", shopListBean.consultant.url);
                    intent.putExtra("title", shopListBean.consultant.title);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.buy_car_shop_head_city_layout:
                Intent intent = new Intent(mContext, MySetting_selectCityActivity.class);
                // Request code 1 is the case that onActivityResult handles for this picker.
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * 加载门店数据
     */
    private void loadShops() {
        showProcessDilaog();
        Map<String, Object> params = new HashMap<>();
        NetworkRequest networkRequest = new NetworkRequest();

        params.put("cityId", cityCode);
        params.put("lng", longitude);
        params.put("lat", latitude);
        // pageNum has already been set by onRefresh (reset to 1) or onLoadMore (incremented)
        // before this method runs, and the page size here must match the 10 tested in the
        // callback.
        params.put("pageNum", pageNum);
        params.put("pageSize", 10);
        networkRequest.requestWithAuthCallback(ApiEndpoints.consultantPageUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtils.debug("TAG", result.toString());
                dissmissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());

                    jsonObject = jsonObject.getJSONObject("info");
                    shopListBean = JSON.parseObject(jsonObject.toString(), BuyCarShopListBean.class);

                    // The header height is the screen width divided by a fixed ratio, so a
                    // 1080-pixel-wide screen gives a height of 483 after the int cast.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mApp.screenWidth, (int) (mApp.screenWidth / 2.232142857142857));
                    headImage.setLayoutParams(layoutParams);
                    // Only page 1 replaces the list and sets the header image, and later pages
                    // append below the rows already shown.
                    if (pageNum == 1) {
                        shops.clear();
                        if (shopListBean.consultant != null) {
                            ImageDisplayUtils.displayUnscaled(headImage, shopListBean.consultant.pic);
                        }
                    }
                    shops.addAll(shopListBean.shopList);
                    adapter.notifyDataSetChanged();

                    // A page shorter than the requested size of 10 is taken as the last one, so
                    // load-more turns off; a full page of 10 keeps it on even if no more rows
                    // exist.
                    if (shopListBean.shopList.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }

                    // The empty notice is shown only when the first page itself has no shops, not
                    // when a later page comes back empty.
                    if (pageNum == 1 && shops.size() == 0) {
                        showToast("很抱歉，您所在的城市附近没有千城特卖门店");
                    }

                    // Both indicators are stopped because the request may have come from either
                    // gesture.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
                // This undoes the increment from onLoadMore so the next attempt asks for the same
                // page: if page 3 fails, pageNum drops back to 2 and the next load-more requests 3
                // again.
                if (pageNum > 1) {
                    pageNum--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        loadShops();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        loadShops();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // The city is reread from preferences whatever the result code, and the
                // coordinates are zeroed so the refresh sends 0 for lng and lat instead of the
                // device position.
                cityCode = LocalApplication.getInstance().sharedPreferences.getInt("selectCityCode", 2501);
                cityName = LocalApplication.getInstance().sharedPreferences.getString("selectCity", "成都");
                headCityText.setText(cityName);
                longitude = 0;
                latitude = 0;
                onRefresh();
                break;
        }
    }
}
