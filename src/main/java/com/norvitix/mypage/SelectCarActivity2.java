/*
 * Lets the user pick a car brand and, depending on the "car_type_flag" extra, either returns that
 * brand at once or opens a right-hand drawer listing the brand's series and returns the chosen
 * series with it. At startup one request fetches both the hot and the full brand lists. These feed
 * a pinned-header list indexed by a letter side bar, whose popup letter lives in a separate
 * overlay window. Brand taps from the main list (onItemClick) and from the hot-brand area
 * (onSelect) both store brandId, brandName and brandImage, which a later series tap copies into
 * the result alongside the chosen series.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.AllBrandBeen;
import com.norvitix.entity.CarBrandBeen;
import com.norvitix.entity.CarsInfoBeen;
import com.norvitix.entity.HotBrandBeen;
import com.norvitix.mypage.adapter.BrandIndexAdapter;
import com.norvitix.mypage.adapter.CarSeriesAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.SideBar1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择车系页面
 */
public class SelectCarActivity2 extends BaseActivity implements OnItemClickListener, BrandIndexAdapter.BrandSelectListener {

    private PinnedHeaderListView brandListView;  // 索引列表
    private SideBar1 sideBar; // 右侧索引栏

    /**
     * Added to the window manager as its own overlay in initRemindWindow and removed in onDestroy;
     * the side bar receives it only once brands are loaded.
     */
    private TextView remindView; // 显示在中央的字母
    private WindowManager windowManager;

    private ProgressBar brandProgressBar, coverProgressBar;

    private BrandIndexAdapter brandAdapter;
    private CarSeriesAdapter carAdapter;

    private DrawerLayout drawerLayout; // 抽屉布局
    private PinnedHeaderListView coverListView; // 车系索引列表

    /**
     * Filled only by loadBrands; onSelect indexes it directly by the adapter's position.
     */
    private ArrayList<HotBrandBeen> hotBrands = new ArrayList<HotBrandBeen>();
    /**
     * Flattened from every group of the "pinpai" array; main-list row N maps to index N-1.
     */
    private ArrayList<AllBrandBeen> allBrands = new ArrayList<AllBrandBeen>();
    /**
     * Reused across brands: loadCars clears and refills it, and the drawer's click handler indexes
     * it without any offset.
     */
    private ArrayList<CarsInfoBeen> cars = new ArrayList<CarsInfoBeen>();

    //-1：打开抽屉选择车型；1：直接返回所选品牌
    private int carTypeFlag = -1;

    /**
     * The three brand fields hold whichever brand was tapped last and are read when building
     * either kind of result.
     */
    private String brandId;//品牌id
    private String brandName;//品牌名称
    private String brandImage;//品牌图片

    /**
     * Kept in step by the drawer listener so onBackPressed can close the drawer instead of leaving
     * the screen.
     */
    private boolean drawerOpen = false;//记录抽屉的状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);
        initUIAcionBar("选择关联车型");
        // Defaults to -1, so callers that omit the extra get the drawer flow.
        carTypeFlag = getIntent().getIntExtra("car_type_flag", -1);

        // Views must be looked up before listeners are bound and before the brand request's
        // callback touches them.
        initViews();

        bindListeners();

        initRemindWindow();

        loadBrands();

    }

    private void initViews() { // 绑定视图
        brandProgressBar = (ProgressBar) findViewById(R.id.find_brand_pw);
        brandListView = (PinnedHeaderListView) findViewById(R.id.find_brand_lv);
        sideBar = (SideBar1) findViewById(R.id.find_brand_sb);
        drawerLayout = (DrawerLayout) findViewById(R.id.find_brand_drawer_layout);
        coverProgressBar = (ProgressBar) findViewById(R.id.find_cover_pw);
        coverListView = (PinnedHeaderListView) findViewById(R.id.find_cover_lv);


        // Locked closed at start so the drawer can't be swiped open before a brand is tapped;
        // openDrawer can still open it from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpen = true;
                // Unlocking while open lets the user swipe it shut; closing locks it again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpen = false;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });

        sideBar.initLetters();
    }

    private void bindListeners() { // 事件
        brandListView.setOnItemClickListener(this);

        coverListView.setOnItemClickListener(coverItemClickListener);

    }

    private void initRemindWindow() {
        // 加载字母栏提示框
        remindView = (TextView) getLayoutInflater().inflate(R.layout.selectvehicle_listview_remind,
                null);
        remindView.setVisibility(View.INVISIBLE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let touches pass through the overlay to the
        // list beneath it.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(remindView, lp);
    }


    private OnItemClickListener coverItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Drawer rows map straight to cars with no header offset, unlike the brand list.
            CarsInfoBeen carInfo = cars.get(position); // 获取所选车型
            Intent intent = new Intent();
            intent.putExtra("car", carInfo);
            intent.putExtra("brand_id", brandId);
            intent.putExtra("brand_name", brandName);
            intent.putExtra("brand_image", brandImage);

            setResult(RESULT_OK, intent);
            finish();
        }

    };

    private void loadBrands() {
        // The dialog is dismissed in both the success and the failure callback.
        showProcessDilaog();
        HashMap<String, String> params = new HashMap<String, String>();
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.requestWithAuthCallback(ApiEndpoints.brandHotUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                dissmissDialog();
                try {
                    // Any parse error drops into the empty catch, so the adapter below is still
                    // built with whatever was added before the failure; for example, a missing
                    // "hot" array leaves both lists empty.
                    JSONObject objs = new JSONObject(obj.toString());
                    JSONArray array = objs.optJSONArray("hot");
                    List<HotBrandBeen> hots = JSON.parseArray(array.toString(), HotBrandBeen.class);
                    hotBrands.addAll(hots);

                    array = objs.optJSONArray("pinpai");
                    List<CarBrandBeen> brands = JSON.parseArray(array.toString(), CarBrandBeen.class);
                    // Each brand group contributes its value list in order, so allBrands is the
                    // groups concatenated.
                    for (CarBrandBeen been : brands) {
                        allBrands.addAll(been.getValue());
                    }
                } catch (Exception e) {
                }

                // The activity is passed twice: as context and as the BrandSelectListener whose
                // onSelect receives hot-brand taps.
                brandAdapter = new BrandIndexAdapter(SelectCarActivity2.this, allBrands, hotBrands, SelectCarActivity2.this);
                brandListView.setAdapter(brandAdapter);
                brandListView.setOnScrollListener(brandAdapter);
                brandListView.setPinnedHeaderView(getLayoutInflater().inflate(
                        R.layout.selectvehicle_listview_head, brandListView, false));
                brandProgressBar.setVisibility(View.GONE);
                brandListView.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.VISIBLE);
                // The side bar is wired only here, after data arrives, so the letter index does
                // nothing until the first successful load.
                sideBar.setTextView(remindView);
                sideBar.setListView(brandListView);
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
            }
        });
}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and each later row maps to allBrands[position - 1]; tapping row 3
        // reads allBrands[2].
        if(position >= 1){
            brandId = allBrands.get(position - 1).id;
            brandName = allBrands.get(position - 1).name;
            // The image path is the brand's image prefix plus "<id>/<id>_2.png"; with image "img/"
            // and id "7" it becomes "img/7/7_2.png".
            brandImage = allBrands.get(position - 1).image + allBrands.get(position - 1).id + "/" + allBrands.get(position - 1).id + "_2.png";

            // Only -1 and 1 act beyond storing the brand fields; any other flag value leaves the
            // screen as it is.
            if(carTypeFlag == -1){
                drawerLayout.openDrawer(Gravity.RIGHT);
                // The drawer opens before the series arrive; its list is filled when loadCars'
                // callback runs.
                loadCars(allBrands.get(position - 1).id);
            }

            if(carTypeFlag == 1){
                Intent intent = new Intent();
                intent.putExtra("brand_id", brandId);
                intent.putExtra("brand_name", brandName);
                intent.putExtra("brand_image", brandImage);

                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    /**
     * 加载车系
     * @param id 品牌id
     */
    private void loadCars(String id) {
        // Requests one brand's series by sending its id as "parentId" and replaces the drawer's
        // list with the reply.
        HashMap<String, String> params = new HashMap<String, String>();
        NetworkRequest networkRequest = new NetworkRequest();
        params.put("parentId", id);
        networkRequest.requestWithAuthCallback(ApiEndpoints.brandDetailUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject objs = new JSONObject(obj.toString());
                    JSONArray array = objs.optJSONArray("info");
                    // A missing "info" array throws here and the catch empties cars, so the drawer
                    // then shows no series.
                    List<CarsInfoBeen> cars2 = JSON.parseArray(array.toString(), CarsInfoBeen.class);
                    // Cleared first so the drawer lists only the brand just tapped, even when it
                    // has no series.
                    cars.clear();
                    cars.addAll(cars2);
                } catch (Exception e) {
                    cars.clear();
                }
                // A new adapter is built on every load; the drawer's progress bar is hidden after
                // the first reply and stays hidden for later brands.
                carAdapter = new CarSeriesAdapter(mContext, cars);
                coverListView.setAdapter(carAdapter);
                coverListView.setOnScrollListener(brandAdapter);
                coverListView.setPinnedHeaderView(getLayoutInflater().inflate(
                        R.layout.selectvehicle_cover_listview_head, coverListView, false));
                coverProgressBar.setVisibility(View.GONE);
                coverListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; a second press then finishes the activity.
        if (drawerOpen) {
            drawerLayout.closeDrawers();
        } else {
            finish();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // windowManager is set in initRemindWindow, the same step that adds remindView, so a
        // non-null manager means the view was added.
        if (windowManager != null) {
            windowManager.removeView(remindView);
        }
    }

    @Override
    public void onSelect(int position) {
        // Called from the brand adapter for hot-brand taps; position indexes hotBrands directly
        // with no header offset, and the flag handling matches onItemClick.
        brandId = hotBrands.get(position).id;
        brandName = hotBrands.get(position).name;
        brandImage = hotBrands.get(position).image + hotBrands.get(position).id + "/" + hotBrands.get(position).id + "_2.png";

        if(carTypeFlag==-1){
            drawerLayout.openDrawer(Gravity.RIGHT);
            loadCars(hotBrands.get(position).id);
        }

        if(carTypeFlag==1){
            Intent intent = new Intent();
            intent.putExtra("brand_id", brandId);
            intent.putExtra("brand_name", brandName);
            intent.putExtra("brand_image", brandImage);

            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
