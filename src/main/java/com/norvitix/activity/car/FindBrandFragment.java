/*
 * Shows a brand list with a letter side bar and, in a right-hand drawer, a list of car models
 * (covers). The drawer list comes from a chosen brand or from the new-car, followed-car and
 * browse-history shortcuts. Brand rows and brand covers arrive through brandHandler from loaders,
 * while the adapter data, hot brands and an optional advert come from a CarApi callback started
 * each time the brand list is shown. isBrandMode tells brandHandler which list an incoming message
 * fills, and selectedBrandId keeps the last brand tapped for use when a cover row is opened. A
 * floating letter view is added to the window in onCreateView and removed in onDestroy, and page
 * statistics are started and ended around visibility changes.
 */
package com.norvitix.activity.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.adviser.AdviserListActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.adapter.BrandCoverAdapter;
import com.norvitix.adapter.ChooseCarBrandAdapter;
import com.norvitix.api.CarApi;
import com.norvitix.api.CarDetailApi;
import com.norvitix.api.BrandCarListLoader;
import com.norvitix.api.BrandCarDetailLoader;
import com.norvitix.api.CarLocationRequest;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BrandCar;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.entity.ChooseCar;
import com.norvitix.entity.CollectCar;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.service.BrandCarCoverService;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.ListUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.SelectCarBrandSideBar;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * Fragment:品牌找车
 */
public class FindBrandFragment extends BaseV4Fragment implements View.OnClickListener, ChooseCarBrandAdapter.ChooseCarListener {
    /**
     * Set to true when a brand is tapped, in the list or among the hot brands, and reset only in
     * onDestroy; while true, every brandHandler message is treated as a cover-list result instead
     * of a brand-list result.
     */
    private boolean isBrandMode = false;
    /**
     * Index into collectCarList of the item currently requested by loadCollectItem; collectHandler
     * advances it by one per success.
     */
    private int collectIndex = 0;
    private List<CollectCar> pendingCollects;
    /**
     * Mirrors the drawer state reported by the DrawerLayout listener, so closeDrawerIfOpen can
     * answer without querying the layout.
     */
    private boolean drawerOpened = false;
    /**
     * Cleared by the delete button; once false, later runs of loadChooseCar keep the advert hidden
     * even when the server sends one.
     */
    private boolean adVisible = true;
    private ImageView deleteButton;
    /**
     * Action JSON of the advert, parsed in onClick to choose the screen to open; this and the next
     * three fields are filled only when the advert is shown.
     */
    private String adJson;
    private String adTitle;
    private String adImageUrl;
    private String adId;

    /**
     * Drives the one-by-one collect requests: what 1 means the current request succeeded and the
     * next one should start, and what -1 means a timeout.
     */
    @SuppressLint("HandlerLeak")
    private Handler collectHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    /*收藏车辆的循环方法*/
                    collectIndex++;
                    // The loop stops and the spinner is hidden once collectIndex reaches the size
                    // of pendingCollects; with 3 entries, successes at indexes 0 and 1 trigger two
                    // more requests and the third success ends the loop.
                    if (collectIndex < pendingCollects.size()) {
                        loadCollectItem();
                    } else {
                        collectProgress.stopSpinning();
                        collectProgress.setVisibility(View.GONE);
                    }
                    break;
                // A timeout stops the loop at the current index; collectIndex is not reset here.
                case -1:
                    collectProgress.stopSpinning();
                    collectProgress.setVisibility(View.GONE);
                    showToast("连接服务器超时，请检查网络后重试");
                    break;
            }
        }

        ;
    };
    private CarLocationRequest collectTask;
    /*车系选择中所有的车系列表*/
    private List<BrandCar> brandList;
    /*指定车系下所有的车型封面列表*/
    private List<BrandCarCover> coverList;
    private ImageView adImage;
    ;
    private PinnedHeaderListView brandListView;
    private PinnedHeaderListView coverListView;
    private ChooseCarBrandAdapter brandAdapter;
    private BrandCoverAdapter coverAdapter;
    private ChooseCar chooseCar;
    private BrandCarListLoader brandListTask;
    private BrandCarDetailLoader coverListTask;
    private SelectCarBrandSideBar sideBar;
    private WindowManager windowManager;
    private TextView remindView;
    private List<CollectCar> collectCarList;
    private ProgressWheel brandProgress;
    private ProgressWheel coverProgress;
    private ProgressWheel collectProgress;
    /**
     * Id of the brand last tapped; cover rows opened later pass it as cppId to the adviser screen,
     * so lists reached through the new-car, followed or history shortcuts carry whatever brand was
     * last chosen, or 0 if none was.
     */
    private int selectedBrandId;
    /**
     * Receives results from both BrandCarListLoader and BrandCarDetailLoader: what 1 carries the
     * list in msg.obj, 0 is a failure and -1 a timeout. Because one handler serves both loaders,
     * isBrandMode decides which spinner to stop and whether msg.obj is cast to the brand list or
     * the cover list.
     */
    @SuppressLint("HandlerLeak")
    private Handler brandHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    if (!isBrandMode) {
                        brandProgress.stopSpinning();
                        brandProgress.setVisibility(View.GONE);
                    } else {
                        coverProgress.stopSpinning();
                        coverProgress.setVisibility(View.GONE);
                    }
                    showToast("获取数据失败");

                    break;
                case 1:
                    if (!isBrandMode) {
                        brandList = (List<BrandCar>) msg.obj;
                        // An empty list keeps the list view hidden and only reports that the
                        // server has no data.
                        if (brandList.size() > 0) {
                            showBrandList();
                        } else {
                            brandProgress.stopSpinning();
                            brandProgress.setVisibility(View.GONE);
                            showToast("服务器暂无数据");
                        }
                    } else {
                        coverList = (List<BrandCarCover>) msg.obj;
                        if (coverList.size() > 0) {
                            showCoverList();
                        } else {
                            coverProgress.stopSpinning();
                            coverProgress.setVisibility(View.GONE);
                            showToast("服务器暂无数据");
                        }
                    }
                    break;
                case -1:
                    if (!isBrandMode) {
                        brandProgress.stopSpinning();
                        brandProgress.setVisibility(View.GONE);
                    } else {
                        coverProgress.stopSpinning();
                        coverProgress.setVisibility(View.GONE);
                    }
                    showToast("连接服务器超时，请检查网络后重试");
                    break;
            }
        }

        ;
    };
    private DrawerLayout drawerLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_find_brand_main, container, false);
        brandListView = (PinnedHeaderListView) contentView.findViewById(R.id.fragment_find_brand_lv);
        sideBar = (SelectCarBrandSideBar) contentView.findViewById(R.id.fragment_find_brand_sb);
        brandProgress = (ProgressWheel) contentView.findViewById(R.id.fragment_find_brand_pw);
        adImage = (ImageView) contentView.findViewById(R.id.fragment_find_brand_ad);
        deleteButton = (ImageView) contentView.findViewById(R.id.fragment_find_brand_delete);
        adImage.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        coverListView = (PinnedHeaderListView) contentView.findViewById(R.id.fragment_find_cover_lv);
        coverProgress = (ProgressWheel) contentView.findViewById(R.id.fragment_find_cover_pw);
        drawerLayout = (DrawerLayout) contentView.findViewById(R.id.fragment_find_brand_drawer_layout);
        // The drawer starts locked closed so it cannot be swiped open; it is opened only from code
        // through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Unlocking while open lets the user swipe the drawer shut; onDrawerClosed locks
                // it again so a swipe cannot reopen it.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerOpened = false;
            }
        });
        brandProgress.setText("loading");
        brandProgress.startSpinning();
        // The cover spinner gets its text here but only starts spinning when a cover load begins.
        coverProgress.setText("loading");

        collectCarList = ListUtil.newList();

        // The side bar's letter popup is inflated without a parent because it lives in its own
        // window rather than in this fragment's layout; it stays invisible until the side bar uses
        // it.
        remindView = (TextView) LayoutInflater.from(activity).inflate(R.layout.fragment_find_brand_listview_remind, null);
        remindView.setVisibility(View.INVISIBLE);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The window is non-touchable and non-focusable, so the popup floats over the list without
        // taking taps or key focus from it; the translucent format allows a see-through
        // background.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The view stays attached to the window manager after this fragment's views are gone,
        // which is why onDestroy removes it.
        windowManager.addView(remindView, lp);
        return contentView;
    }

    @Override
    public boolean isNetworkListening() {
        return true;
    }

    @Override
    public void onNetworkChanged() {
        // With a brand list already held this only redisplays it; a fetch happens only when the
        // earlier load left the list empty.
        loadBrandList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has created the progress wheels and list
        // views that the handlers touch.
        loadBrandList();
    }

    public void loadBrandList() {
        // A network reload happens only while no brand list is held. Otherwise the brand list
        // already held is shown again without asking the server.
        if (ListUtil.isEmpty(brandList)) {
            // The null check lets this public method run before onCreateView has set the spinner.
            if (brandProgress != null) {
                brandProgress.setVisibility(View.VISIBLE);
            }
            brandListTask = new BrandCarListLoader(brandHandler);
            brandListTask.load();
        } else {
            showBrandList();
        }
    }

    private void loadCollectItem() {
        // Builds a request for the item at collectIndex and passes that item's id as the detail
        // id; the reply goes to collectHandler, which calls this again for the next index.
        collectTask = new CarLocationRequest(collectHandler, collectCarList.get(collectIndex));
        collectTask.appendCppDetailId(collectCarList.get(collectIndex).getId());
        collectTask.fetch();
    }

    /**
     * Each call also restarts loadChooseCar, so the adapter, hot brands and advert are fetched
     * again whenever the brand list is shown, including when it is redisplayed from memory.
     */
    private void showBrandList() {
        brandProgress.stopSpinning();
        brandProgress.setVisibility(View.GONE);
        brandListView.setVisibility(View.VISIBLE);
        loadChooseCar();
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isBrandMode = true;
                drawerLayout.openDrawer(Gravity.RIGHT);
                // The first two positions are not rows of brandList, so position p maps to
                // brandList index p - 2; tapping position 5 loads the covers of brandList index 3,
                // and taps on positions 0 and 1 only open the drawer.
                if (position > 1) {
                    loadBrandCovers(brandList.get(position - 2).getId());
                    selectedBrandId = brandList.get(position - 2).getId();
                }
            }
        });
    }

    /**
     * Hides any old cover list, shows the spinner and asks for the covers of brand cppId in the
     * city saved under selectCityCode, or city code 0 when none is saved. The reply reaches
     * brandHandler, which needs isBrandMode already true to route it to showCoverList.
     */
    public void loadBrandCovers(int cppId) {
        coverProgress.startSpinning();
        coverProgress.setVisibility(View.VISIBLE);

        coverListView.setVisibility(View.GONE);
        coverListTask = new BrandCarDetailLoader(brandHandler);
        int code = LocalApplication.getInstance().prefs.getInt("selectCityCode", 0);
        coverListTask.setQuery(cppId, code);
        coverListTask.load();
    }

    /**
     * Builds a fresh adapter over the current coverList each time, since coverList is replaced by
     * every brand, new-car, followed or history load.
     */
    private void showCoverList() {
        coverProgress.stopSpinning();
        coverProgress.setVisibility(View.GONE);
        coverListView.setVisibility(View.VISIBLE);
        coverAdapter = new BrandCoverAdapter(activity, coverList, coverListView);
        coverListView.setAdapter(coverAdapter);
        coverListView.setOnScrollListener(coverAdapter);
        coverListView.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.fragment_find_cover_listview_head, coverListView, false));
        coverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*停售和未上市的，点无反应*/
                if (!coverList.get(position).getDealer_price().equals("未上市") && !coverList.get(position).getDealer_price().equals("停售")) {
                    // Each opened row is first saved to local browse history with the current time
                    // and the history name, then routed by its offer count.
                    BrandCarCover brandCarCover = coverList.get(position);
                    brandCarCover.setCreate_time(new Date());
                    brandCarCover.setName("浏览历史");
                    BrandCarCoverService.getInstance().saveCover(brandCarCover);
                    int count = coverList.get(position).getOfferCount();
                    // Rows with offers open the adviser list for this model; a count of 4 passes
                    // count 4 and a title made of the alias name plus the adviser suffix.
                    if (coverList.get(position).getOfferCount() > 0) {
                        Intent intent = new Intent(activity, AdviserListActivity.class);
                        intent.putExtra("cppId", selectedBrandId + "");
                        intent.putExtra("title", coverList.get(position).getAlias_name() + "销售顾问");
                        intent.putExtra("cppDetailId", coverList.get(position).getAlias_id() + "");
                        intent.putExtra("count", count);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, CarSetInfoActivity.class);
                        // Falls back to the row's own id when it has no alias id.
                        intent.putExtra("id", coverList.get(position).getAlias_id() == null ? coverList.get(position).getId() : coverList.get(position).getAlias_id());
                        intent.putExtra("name", coverList.get(position).getAlias_name());
                        intent.putExtra("count", count);
                        Log.e("haha", "zouzhele  == " + count);
                        startActivity(intent);
                    }

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // windowManager is set only in onCreateView, so the check skips removal when the view was
        // never created; removing the popup keeps it from outliving the fragment.
        if (windowManager != null) {
            windowManager.removeView(remindView);
        }
        // Resetting the mode means brandHandler treats the next result as a brand list again.
        isBrandMode = false;
        // Pairs with onPageStart from onCreate or from onHiddenChanged.
        StatService.onPageEnd(activity, "品牌找车");
    }

    /**
     * Fetches the hot and full brand data; on success the brand adapter, pinned header, side bar
     * and advert are set up from the result, with this fragment as the adapter's click listener.
     */
    private void loadChooseCar() {
        CarApi.getInstance().loadHotBrands(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                chooseCar = (ChooseCar) result;
                brandAdapter = new ChooseCarBrandAdapter(getActivity(), chooseCar.allList, chooseCar.hotlist, FindBrandFragment.this);
                brandListView.setAdapter(brandAdapter);
                brandListView.setOnScrollListener(brandAdapter);
                brandListView.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.fragment_find_brand_listview_head, brandListView, false));
                brandProgress.setVisibility(View.GONE);
                brandListView.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.VISIBLE);
                // The side bar is given the floating letter view and the list so it can show the
                // touched letter and scroll the list.
                sideBar.setTextView(remindView);
                sideBar.setListView(brandListView);
                // The advert is shown only when the server returns one and the user has not
                // dismissed it; its action, image, title and id are kept for onClick.
                if (chooseCar.advert != null) {
                    if (adVisible) {
                        adImage.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        ImageDisplayUtils.displayUnscaled(adImage, chooseCar.advert.cover_image);
                        adJson = chooseCar.advert.action;
                        adImageUrl = chooseCar.advert.cover_image;
                        adTitle = chooseCar.advert.title;
                        adId = chooseCar.advert.id;
                    } else {
                        adImage.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                    }
                } else {
                    adImage.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                }
            }

            // Only a toast is shown, since showBrandList already hid the brand spinner before this
            // request started.
            @Override
            public void onFailure(String errorMsg) {
                showToast("获取数据失败");
            }
        });
    }

    /**
     * 加载最新车型(线程)
     */
    private void loadHotCovers() {
        // Requests the 10 newest models; unlike the followed and history loads, an empty reply
        // still goes to showCoverList.
        CarApi carApi = CarApi.getInstance();
        AjaxParams params = new AjaxParams();
        params.put("pageSize", "10");
        carApi.loadNewCars(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                coverList = (List<BrandCarCover>) result;
                showCoverList();
            }

            @Override
            public void onFailure(String errorMsg) {
                coverProgress.stopSpinning();
                coverProgress.setVisibility(View.GONE);
                showToast("获取数据失败");
            }
        });
    }

    /**
     * 加载我的关注(线程)
     */
    private void loadFollowedCovers() {
        // The stored uid identifies the user, and request code 113 with type 0 asks for the
        // followed cars.
        String uid = LocalApplication.getInstance().prefs.getString("uid", "");
        CarApi carInfoApi = CarApi.getInstance();
        HashMap<String, Object> paramsfo = new HashMap<String, Object>();
        paramsfo.put("type", "0");
        paramsfo.put("uid", uid);
        carInfoApi.loadMyAttention(113, paramsfo, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                coverList = (List<BrandCarCover>) result;
                // A null or empty reply hides the spinner and tells the user nothing is followed
                // yet, leaving the cover list hidden.
                if (coverList == null || coverList.size() == 0) {
                    coverProgress.stopSpinning();
                    coverProgress.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "亲，您还没有关注任何车辆哦！", Toast.LENGTH_LONG).show();
                } else {
                    showCoverList();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                coverProgress.stopSpinning();
                coverProgress.setVisibility(View.GONE);
                showToast("获取数据失败");
            }
        });
    }

    @Override
    public void onHotBrandClick(int position) {
        // Sets the mode before loading so brandHandler routes the cover reply to showCoverList;
        // the hot brand id is converted with Integer.valueOf for both the request and
        // selectedBrandId.
        isBrandMode = true;
        drawerLayout.openDrawer(Gravity.RIGHT);
        loadBrandCovers(Integer.valueOf(chooseCar.hotlist.get(position).getId()));
        selectedBrandId = Integer.valueOf(chooseCar.hotlist.get(position).getId());
    }

    /**
     * Opens the drawer with the newest models; isBrandMode is not changed because this load
     * returns through a callback rather than brandHandler.
     */
    @Override
    public void onNewCarClick() {
        coverProgress.startSpinning();
        coverProgress.setVisibility(View.VISIBLE);
        coverListView.setVisibility(View.GONE);
        drawerLayout.openDrawer(Gravity.RIGHT);
        loadHotCovers();
    }

    @Override
    public void onAttentionClick() {
        //如果未登录，则跳转到登录界面
        if (TextUtils.isEmpty(LocalApplication.getInstance().prefs.getString("uid", ""))) {
            Intent intent = new Intent(getActivity(), Login2Activity.class);
            getActivity().startActivity(intent);
        } else {
            // The spinner shows and the old list hides before the drawer opens, so the previous
            // covers are not visible while the followed list loads.
            coverProgress.startSpinning();
            coverProgress.setVisibility(View.VISIBLE);
            coverListView.setVisibility(View.GONE);
            drawerLayout.openDrawer(Gravity.RIGHT);
            loadFollowedCovers();
        }
    }

    /**
     * Message 0 shows the current coverList and message 1 reports that no browse history exists;
     * loadBrowsedCovers uses a callback rather than this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler historyHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    showCoverList();
                    break;
                case 1:
                    Toast.makeText(getActivity(), "暂无浏览记录", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public void onHistoryClick() {
        //如果未登录，则跳转到登录界面
        if (TextUtils.isEmpty(LocalApplication.getInstance().prefs.getString("uid", ""))) {
            Intent intent = new Intent(getActivity(), Login2Activity.class);
            getActivity().startActivity(intent);
        } else {
            // Same order as for the followed list: spinner on, old covers hidden, then the drawer
            // opens and the history request starts.
            coverProgress.startSpinning();
            coverProgress.setVisibility(View.VISIBLE);
            coverListView.setVisibility(View.GONE);
            drawerLayout.openDrawer(Gravity.RIGHT);
            loadBrowsedCovers();
        }
    }

    /**
     * 加载我的浏览历史(线程)
     */
    private void loadBrowsedCovers() {
        // The uid is checked again here, and with no uid no request is made.
        String uid = LocalApplication.getInstance().prefs.getString("uid", "");
        if (!TextUtils.isEmpty(uid)) {
            HashMap<String, Object> paramsfo = new HashMap<String, Object>();
            paramsfo.put("uid", uid);
            // Request code 118 is sent with the user's uid and an empty cppdIds value.
            paramsfo.put("cppdIds", "");
            CarDetailApi carDetailApi = CarDetailApi.newInstance();
            carDetailApi.getBrandCarCovers(118, paramsfo, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    coverList = (List<BrandCarCover>) result;
                    if (coverList == null || coverList.size() == 0) {
                        coverProgress.stopSpinning();
                        coverProgress.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "亲，您还没有浏览过任何车辆哦！", Toast.LENGTH_LONG).show();
                    } else {
                        showCoverList();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    coverProgress.stopSpinning();
                    coverProgress.setVisibility(View.GONE);
                    showToast("获取数据失败");
                }
            });
        }


    }

    /**
     * Returns true only when the listener has recorded the drawer as open, after asking it to
     * close; otherwise nothing happens and false is returned.
     */
    public boolean closeDrawerIfOpen() {
        if (drawerOpened) {
            drawerLayout.closeDrawers();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_find_brand_ad:
                // The stored action JSON is parsed on every tap, and the click is recorded with
                // the advert id before the type picks the target. Type 0 opens the web page at
                // url, 1 opens a news detail by integer id, and 2 and 3 open an event or a group
                // buy with cid 0 and a string id. Other types open nothing.
                JSONObject json = JSON.parseObject(adJson);
                ClickTracker.recordClick("" + adId);
                switch (json.getInteger("type")) {
                    case 0:
                        Intent webIntent = new Intent(getActivity(), AdInfoAction.class);
                        webIntent.putExtra("url", json.getString("url"));
                        webIntent.putExtra("title", adTitle);
                        webIntent.putExtra("image", adImageUrl);
                        webIntent.putExtra("id", adId);
                        startActivity(webIntent);
                        break;
                    case 1:
                        Intent newsIntent = new Intent(getActivity(), NewsDetailAction.class);
                        newsIntent.putExtra("id", json.getInteger("id"));
                        startActivity(newsIntent);
                        break;
                    case 2:
                        Intent eventIntent = new Intent(getActivity(), EventActivity.class);
                        eventIntent.putExtra("cid", "" + 0);
                        eventIntent.putExtra("id", json.getString("id"));
                        startActivity(eventIntent);
                        break;
                    case 3:
                        Intent groupBuyIntent = new Intent(getActivity(), GroupBuyActivity.class);
                        groupBuyIntent.putExtra("cid", "" + 0);
                        groupBuyIntent.putExtra("id", json.getString("id"));
                        startActivity(groupBuyIntent);
                        break;
                }
                break;
            case R.id.fragment_find_brand_delete:
                // Only acts while the advert is on screen; clearing adVisible keeps it hidden
                // after later brand list reloads.
                if (adImage.isShown()) {
                    deleteButton.setVisibility(View.GONE);
                    adImage.setVisibility(View.GONE);
                    adVisible = false;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the page-statistics period for this screen; onHiddenChanged and onDestroy end it.
        StatService.onPageStart(activity, "品牌找车");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding ends the statistics page and showing starts it again, so a hide, show, destroy
        // sequence records start, end, start, end.
        if (hidden) {
            StatService.onPageEnd(activity, "品牌找车");
        } else {
            StatService.onPageStart(activity, "品牌找车");
        }
    }
}
