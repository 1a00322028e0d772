/*
 * Shows a paged list of special-offer cars for the category named in the "name" extra, filterable
 * by sort order, brand and car class. Each filter opens a SelectDialog tagged 1, 2 or 3.
 * onItemChosen uses that tag to store the chosen id and label, then calls onRefresh, which resets
 * to page 1 and reloads. loadSpecials sends the current filters and page to the server and adds
 * results to the list the adapter is bound to, clearing it only for page 1. Sort and car-class
 * options are fixed in code; brand options are fetched each time the brand filter is tapped.
 */
package com.norvitix.activity.qctmmain;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.qctmmain.adapter.QctmSpecialAdapter;
import com.norvitix.entity.QctmSpecialBean;
import com.norvitix.entity.SelectListBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QctmSpecialListActivity extends BaseActivity implements SelectDialog.SelectDialogListener, XListView.XListViewListener {

    private String name;
    private XListView listView;
    private QctmSpecialAdapter adapter;
    /**
     * The adapter holds this same list, so loadSpecials changes it in place and then notifies the
     * adapter instead of building a new list.
     */
    private List<QctmSpecialBean> specials = new ArrayList<>();
    /**
     * One-based; onRefresh resets it to 1 and onLoadMore advances it.
     */
    private int page = 1;
    private LinearLayout sortLayout, brandLayout, carLayout;
    private TextView sortText, brandText, carText;
    /**
     * All three start at 0, which maps to the recommended sort, all brands and all car classes, so
     * the first load is unfiltered unless the SUV case below changes carType.
     */
    private int sortType, cppId, carType;
    private List<SelectListBean> sortItems = new ArrayList<>();
    private List<SelectListBean> brandItems = new ArrayList<>();
    private List<SelectListBean> carItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qctm_specil_list);
        name = this.getIntent().getStringExtra("name");
        initUIAcionBar(name);
        // The fixed option lists are built before views and listeners, so the sort and car dialogs
        // have data the first time they open.
        initSortItems();
        initCarItems();
        initViews();
        initListeners();
        // Bound only after initViews has found the list view; loadSpecials then fills the shared
        // list.
        adapter = new QctmSpecialAdapter(mContext, specials);
        listView.setAdapter(adapter);
        loadSpecials();
    }

    /**
     * @function 初始化布局
     */
    private void initViews() {
        listView = (XListView) findViewById(R.id.qctm_special_listview);
        sortLayout = (LinearLayout) findViewById(R.id.qctm_special_sort_layout);
        sortText = (TextView) findViewById(R.id.qctm_special_sort);
        brandLayout = (LinearLayout) findViewById(R.id.qctm_special_brand_layout);
        brandText = (TextView) findViewById(R.id.qctm_special_brand);
        carLayout = (LinearLayout) findViewById(R.id.qctm_special_car_layout);
        carText = (TextView) findViewById(R.id.qctm_special_car);

        // For the "SUV" category the car-class filter is hidden and carType is fixed at 8, a value
        // outside the carItems ids 0 to 6, so the user cannot change it here.
        if (name.equals("SUV")) {
            carLayout.setVisibility(View.GONE);
            carType = 8;
        }

    }

    /**
     * @function 设置监听
     */
    private void initListeners() {
        listView.setXListViewListener(this);
        // Load-more stays off until a page comes back with a full 10 rows.
        listView.setPullLoadEnable(false);
        sortLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
    }

    /**
     * @function 排序数据
     */
    private void initSortItems() {

        SelectListBean sort1 = new SelectListBean();
        // The chosen entry's id, not its position, is what loadSpecials sends as "desc".
        sort1.id = 0;
        sort1.name = "推荐排序";
        SelectListBean sort2 = new SelectListBean();
        sort2.id = 1;
        sort2.name = "销量排序";
        SelectListBean sort3 = new SelectListBean();
        sort3.id = 2;
        sort3.name = "上新排序";

        sortItems.add(sort1);
        sortItems.add(sort2);
        sortItems.add(sort3);

    }

    /**
     * @function 车型数据
     */
    private void initCarItems() {

        SelectListBean car0 = new SelectListBean();
        // The chosen entry's id is sent as "l"; id 0 means all classes.
        car0.id = 0;
        car0.name = "全部车型";
        SelectListBean car1 = new SelectListBean();
        car1.id = 1;
        car1.name = "微型车";
        SelectListBean car2 = new SelectListBean();
        car2.id = 2;
        car2.name = "小型车";
        SelectListBean car3 = new SelectListBean();
        car3.id = 3;
        car3.name = "紧凑型";
        SelectListBean car4 = new SelectListBean();
        car4.id = 4;
        car4.name = "中大型";
        SelectListBean car5 = new SelectListBean();
        car5.id = 5;
        car5.name = "中型车";
        SelectListBean car6 = new SelectListBean();
        car6.id = 6;
        car6.name = "豪华车";


        carItems.add(car0);
        carItems.add(car1);
        carItems.add(car2);
        carItems.add(car3);
        carItems.add(car4);
        carItems.add(car5);
        carItems.add(car6);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.qctm_special_sort_layout:
                // Tag 1 sends the choice to the sort branch of onItemChosen; the current label is
                // passed along with it.
                new SelectDialog(mContext, sortItems, this, 1, sortText.getText().toString()).show();
                break;
            case R.id.qctm_special_brand_layout:
                // Brands are fetched first, and the brand dialog is shown from the success
                // callback of loadBrands.
                loadBrands();
                break;
            case R.id.qctm_special_car_layout:
                new SelectDialog(mContext, carItems, this, 3, carText.getText().toString()).show();
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadSpecials();
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request and is reduced again if the request fails.
        page++;
        loadSpecials();
    }

    private void loadSpecials() {
        showProcessDilaog();
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("cppId", cppId);
        params.put("desc", sortType);
        params.put("l", carType);
        params.put("page", page);
        // Page size 10 is also the threshold used below to decide whether another page may exist.
        params.put("pageSize", 10);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.tejiache4IndexAltUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.log("TAG", object.toString());
                dissmissDialog();
                try {
                    JSONObject obj = new JSONObject(object.toString());
                    List<QctmSpecialBean> beans = JSON.parseArray(obj.getJSONObject("info").getJSONArray("rows").toString(), QctmSpecialBean.class);
                    // Page 1 replaces the list and later pages append, so a refresh drops rows
                    // loaded from earlier pages.
                    if (page == 1) {
                        specials.clear();
                    }

                    // For example, a page of 7 rows disables load-more, while exactly 10 rows
                    // enables it even if the next page turns out empty.
                    if (beans.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    specials.addAll(beans);
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The check keeps page from dropping below 1 when a refresh of page 1 fails.
                    if (page > 1) {
                        page--;
                    }
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }

            }

            @Override
            public void onFailure(String strMsg) {
                dissmissDialog();
                showToast(strMsg);
                if (page > 1) {
                    page--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * @function 获取品牌数据
     */
    private void loadBrands() {
        showProcessDilaog();
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.tejiacheCppUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.log("TAG", object.toString());
                dissmissDialog();
                try {
                    JSONObject obj = new JSONObject(object.toString());
                    List<SelectListBean> beans = JSON.parseArray(obj.getJSONArray("info").toString(), SelectListBean.class);
                    // Rebuilt on every fetch so entries do not pile up across taps; the all-brands
                    // entry with id 0 always sits at position 0.
                    brandItems.clear();
                    SelectListBean car0 = new SelectListBean();
                    car0.id = 0;
                    car0.name = "全部品牌";
                    brandItems.add(car0);
                    brandItems.addAll(beans);
                    // Tag 2 sends the choice to the brand branch; on JSONException no dialog
                    // appears.
                    new SelectDialog(mContext, brandItems, QctmSpecialListActivity.this, 2, brandText.getText().toString()).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String strMsg) {
                dissmissDialog();
                showToast(strMsg);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onItemChosen(int position, int type) {
        // type is the tag given to the SelectDialog and position indexes the matching list, so
        // brandItems must not change between showing the dialog and the choice.
        switch (type) {
            case 1:
                //排序
                sortType = sortItems.get(position).id;
                sortText.setText(sortItems.get(position).name);
                break;
            case 2:
                //品牌
                cppId = brandItems.get(position).id;
                brandText.setText(brandItems.get(position).name);
                break;
            case 3:
                //车型
                carType = carItems.get(position).id;
                carText.setText(carItems.get(position).name);
                break;
        }
        // Every choice, even reselecting the current one, reloads from page 1 with all three
        // filters applied.
        onRefresh();
    }
}
