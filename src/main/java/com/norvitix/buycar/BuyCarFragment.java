/*
 * Builds the car-buying home screen. It shows an advert banner, a grid of hot brands and a list of
 * sale, auction and discount items, all filled from one home-page request keyed by the current
 * city. The city comes from saved preferences or the device location at start-up, and a
 * REFRESH_CITY broadcast or activity result makes the screen reload for a new city. Tapping a
 * brand opens a right-side drawer, where a loader fills a pinned-header list of car series through
 * a Handler. Picking a series opens either its sales advisers or its series info, and records it
 * as browsing history.
 */
package com.norvitix.buycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.api.BrandCarDetailLoader;
import com.norvitix.api.CityAdApi;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.KeySearchActivity;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarActivity;
import com.norvitix.activity.adviser.AdviserListActivity;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.sale.SaleActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.adapter.HotBrandAdapter;
import com.norvitix.adapter.BrandCoverAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Advert;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.entity.BuyCarPaiMai;
import com.norvitix.entity.BuyCarYouHui;
import com.norvitix.entity.HotBrandBeen;
import com.norvitix.entity.SaleZanzhu;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.service.BrandCarCoverService;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteGridView;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.xlistview.XListView;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCarFragment extends BaseV4Fragment implements View.OnClickListener {

    /**
     * Built in initListViews from saleList, paiMaiList and youHuiList while they are still unset,
     * and refilled later by updateHomeData after each successful home request.
     */
    private BuyCarListAdapter listAdapter;
    private List<Advert> adverts;
    private DrawerLayout drawerLayout;
    /**
     * Set to true or false only by the drawer listener, in step with the drawer's lock mode.
     */
    private boolean drawerOpened;
    private PinnedHeaderListView coverListView;
    private List<HotBrandBeen> hotBrands;
    private List<SaleZanzhu> saleList;

    private HotBrandAdapter hotBrandAdapter;

    private BrandCarDetailLoader coverLoader;
    /**
     * Request codes compared against the result in onActivityResult. REQUEST_ADVISER is the code
     * used when the model selector is opened from lay_grid.
     */
    private final int REQUEST_REFRESH_CITY = 1002;
    private final int REQUEST_ADVISER = 1003;
    private DisplayCompleteGridView brandGridView;
    private BrandCoverAdapter coverAdapter;
    /**
     * Id of the brand last tapped in the grid. It is passed as cppId when a series in the drawer
     * is opened in the adviser list.
     */
    private String selectedBrandId;
    private TextView cityText;

    private XListView buyCarListView;

    // 当前城市编码
    private int cityCode;
    private String cityName;
    private View rootView;

    private AdvertBanners advertBanners;
    /**
     * Scroll distance, in pixels, over which the title bar fades in. It is recomputed on every
     * global layout of lay_other.
     */
    private int scrollThreshold;
    private View titleView;
    private TextView rightTitle;
    /**
     * Dark overlay that is shown while the title bar is fully transparent and hidden once the
     * title becomes visible.
     */
    private View maskView;
    private ImageView leftImage;
    private ProgressWheel loadingWheel;
    private View headerView;
    private String userId;
    private List<BuyCarYouHui> youHuiList;
    private List<BuyCarPaiMai> paiMaiList;
    /**
     * Sent as the pageSize parameter of the home request.
     */
    private String pageSize = "5";

    /**
     * Countdown timers keyed by string. Each timer carries the list position it belongs to, and
     * updateHomeData cancels and removes the timers at auction positions before new data is shown.
     */
    private HashMap<String, CarCountDownTimer> scheduledTasks = new HashMap<String, CarCountDownTimer>();
    /**
     * Set when a brand in the grid is tapped. loadHandler uses it to decide whether a loaded
     * series list should be shown in the drawer.
     */
    private boolean fromBrandClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of the calls below matters. The views must be bound before initCity writes the
        // city name, and the list, banner and adapter must exist, with cityCode set, before
        // loadHomeData sends its request and fills them.
        rootView = inflater.inflate(R.layout.fragment_buy_car, container, false);
        bindViews();
        initCity();
        initListViews();
        registerCityReceiver();
        loadHomeData();
        return rootView;
    }

    private void bindViews() {
        titleView = rootView.findViewById(R.id.v_title);
        // The title's left text shows the city name, and its parent top_lift opens the city picker
        // in onClick.
        cityText = (TextView) rootView.findViewById(R.id.left_title);
        rightTitle = (TextView) rootView.findViewById(R.id.right_title);
        maskView = rootView.findViewById(R.id.transparent_black_background);
        leftImage = (ImageView) rootView.findViewById(R.id.left_image);
        rootView.findViewById(R.id.top_lift).setOnClickListener(this);
        rootView.findViewById(R.id.lay_search).setOnClickListener(this);
    }

    private void initCity() {
        // A uid of "0" is the default when nobody is logged in. onClick uses the same value to
        // send login-only actions to the login screen.
        userId = LocalApplication.getInstance().prefs.getString("uid", "0");
        cityName = LocalApplication.getInstance().prefs.getString("selectCity", "");
        // When no city has been chosen yet, the city is taken from the device location, with "市"
        // stripped. For example, "成都市" becomes "成都", and it is then looked up as a region id.
        if (cityName == null || cityName.equals("")) {
            cityName = LocalApplication.getInstance().location.getCity();
            if (TextUtils.isEmpty(cityName)) {
                cityName = "北京";
            } else {
                cityName = cityName.replace("市", "");
            }
            cityCode = CityAdApi.getInstance().getRegionIdByName(cityName);
            // The city is persisted only when the name resolves to a positive region id. Otherwise
            // code 201 is used for this session and nothing is saved, so the lookup runs again on
            // the next start.
            if (cityCode > 0) {
                LocalApplication.getInstance().editor.putString("selectCity", cityName);
                LocalApplication.getInstance().editor.putInt("selectCityCode", cityCode);
                LocalApplication.getInstance().editor.commit();
            } else {
                cityCode = 201;
            }
        } else {
            // A saved city name is paired with its saved code. If no code was stored, the code
            // read here is 0.
            cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 0);
            cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 0);
        }
        cityText.setText(cityName);
    }

    private void initListViews() {
        buyCarListView = (XListView) rootView.findViewById(R.id.lv_buycar);
        // The header holds the banner, the brand grid and the shortcut buttons, and scrolls as
        // item 1 of the XListView.
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_buycar_head, null);
        advertBanners = (AdvertBanners) headerView.findViewById(R.id.ad_banner);
        // The banner takes the full screen width, with height equal to width / 2.1333. For
        // example, a 1080 px wide screen gives a height of 506 px. The same value sets the height
        // limit used in onScroll.
        RelativeLayout.LayoutParams banLayoutParams = new RelativeLayout.LayoutParams(application.screenWidth, (int) (application.screenWidth / 2.1333333333333333));
        advertBanners.setLayoutParams(banLayoutParams);
        headerView.findViewById(R.id.v_banners).setLayoutParams(banLayoutParams);
        advertBanners.hideBottomBar();
        brandGridView = (DisplayCompleteGridView) headerView.findViewById(R.id.gv_buycar);
        headerView.findViewById(R.id.lay_grid).setOnClickListener(this);
        headerView.findViewById(R.id.lay_ask).setOnClickListener(this);
        headerView.findViewById(R.id.lay_select_car).setOnClickListener(this);
        headerView.findViewById(R.id.lay_select_book).setOnClickListener(this);
        headerView.findViewById(R.id.lay_select_evaluation).setOnClickListener(this);
        // The header must be added before setAdapter, because ListView needs header views before
        // an adapter is set on it.
        buyCarListView.addHeaderView(headerView);

        View foot = LayoutInflater.from(activity).inflate(R.layout.view_footer_more, null);
        foot.findViewById(R.id.bt_more).setOnClickListener(this);
        buyCarListView.addFooterView(foot);
        listAdapter = new BuyCarListAdapter(activity, saleList, paiMaiList, youHuiList);
        buyCarListView.setAdapter(listAdapter);

        brandGridView.setOnItemClickListener(brandItemClickListener);
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_lay_buycar);
        // The drawer is locked closed so it cannot be swiped open. It is only opened in code from
        // a brand click, then unlocked while open so the user can swipe it shut, and relocked when
        // it closes.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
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
        coverListView = (PinnedHeaderListView) rootView.findViewById(R.id.fragment_find_cover_lv);
        loadingWheel = (ProgressWheel) rootView.findViewById(R.id.fragment_find_cover_pw);

        final View layOther = headerView.findViewById(R.id.lay_other);
        layOther.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The threshold is lay_other's top minus 50 dp, or 50 dp when that difference is
                // not positive. For example, at density 3 a top of 600 gives 450, while a top of
                // 100 gives 150.
                scrollThreshold = (int) (layOther.getTop() - LocalApplication.getInstance().screenDensity * 50) > 0 ? (int) (layOther.getTop() - LocalApplication.getInstance().screenDensity * 50) : (int) (LocalApplication.getInstance().screenDensity * 50);
            }
        });

        buyCarListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scroll;
                // Only while item 1, the header, is the first visible item does its top offset
                // drive the fade. For other positions a placeholder offset is used and the
                // branches below set a fixed alpha.
                if (firstVisibleItem == 1) {
                    scroll = getFirstChildTop();
                } else {
                    scroll = -scrollThreshold;
                }
                // While the header has scrolled up by less than the banner height minus 50 dp,
                // scroll is forced to 1, which gives a negative alpha that is clamped to 0. For
                // example, at width 1080 and density 3 the limit is 356 px: a top of -200 keeps
                // the title transparent, while a top of -400 with a threshold of 450 gives alpha
                // 0.89.
                if (scroll > -(application.screenWidth / 2.1333333333333333 - 50 * application.screenDensity)) {
                    scroll = 1;
                }
                if (scroll != 0 && firstVisibleItem == 1) {
                    float alpha = scroll * -1.0f / scrollThreshold * 1.0f;
                    // Any fade below 0.3 snaps to fully transparent and brings back the dark
                    // overlay, so a faint title is never drawn over the banner.
                    if (alpha < 0.3) {
                        alpha = 0;
                        maskView.setVisibility(View.VISIBLE);
                    } else {
                        maskView.setVisibility(View.GONE);
                    }
                    titleView.setAlpha(alpha);
                } else if (firstVisibleItem > 1) {
                    titleView.setAlpha(1);
                    maskView.setVisibility(View.GONE);
                } else {
                    titleView.setAlpha(0);
                    maskView.setVisibility(View.VISIBLE);
                }
            }
        });

        buyCarListView.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole home payload. Load-more does nothing, because
                // paging is switched off just below.
                loadHomeData();
            }
        });
        buyCarListView.setPullLoadEnable(false);
    }

    private int getFirstChildTop() {
        View firstChild = buyCarListView.getChildAt(0);
        // Returns 0 when the list has no laid-out children yet.
        return firstChild != null ? firstChild.getTop() : 0;
    }

    /**
     * 注册城市改变广播
     */
    private void registerCityReceiver() {
        // This also wires the lay_sale button, which onClick sends to the sale list.
        rootView.findViewById(R.id.lay_sale).setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_CITY");
        // The highest priority puts this receiver first in line for ordered REFRESH_CITY
        // broadcasts.
        filter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(cityReceiver, filter);
    }

    private void unregisterCityReceiver() {
        // The receiver field is set when the fragment is created, so this check always passes and
        // the receiver registered in onCreateView is released here.
        if (this.cityReceiver != null)
            activity.unregisterReceiver(this.cityReceiver);
    }

    /**
     * 更新城市广播
     */
    private BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On REFRESH_CITY, refreshCity reloads the city from preferences rather than from the
            // intent.
            if (intent.getAction().equals("REFRESH_CITY"))
                refreshCity();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCityReceiver();
    }

    public void loadBrandCovers(int brandId) {
        // The spinner replaces the series list until loadHandler receives a result. A new loader
        // is created for each call and reports back through loadHandler, using the current
        // cityCode.
        loadingWheel.spin();
        loadingWheel.setVisibility(View.VISIBLE);
        coverListView.setVisibility(View.GONE);
        coverLoader = new BrandCarDetailLoader(loadHandler);
        coverLoader.setQuery(brandId, cityCode);
        coverLoader.load();
    }

    /**
     * 获取首页数据
     */
    private void loadHomeData() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        // The request sends the city id, the saved uid (or "0") and the page size.
        params.put("cityId", cityCode + "");
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("pageSize", pageSize);
        String url = ApiEndpoints.apiBaseUrl + "zsmc3/index/index.x?";
        final NetworkRequest request = NetworkRequest.getInstance();
        request.requestWithCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    String result = jsonObject.optString("result");
                    // Any result other than "1" shows the server's info object in a toast and
                    // stops. The finally block below still hides the loading view and ends the
                    // refresh.
                    if (!"1".equals(result)) {
                        showToast("获取数据失败：" + new JSONObject(object.toString()).getJSONObject("info").toString());
                        return;
                    }
                    parseHomeData(object, request);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取数据失败");
                } finally {
                    // Cleanup runs on success, on a rejected result and on parse errors alike, so
                    // the pull-to-refresh header never stays open.
                    hideLoading();
                    buyCarListView.stopRefresh();
                    buyCarListView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                buyCarListView.stopRefresh();
                buyCarListView.stopLoadMore();
            }
        });
    }

    /**
     * Reads three sections from the payload's info object: hot brands, auction items (paimai) and
     * discount items (youhui_list.list). It then pushes them to the adapters through
     * updateHomeData before the adverts are parsed. A failure while parsing adverts therefore
     * leaves the lists already updated.
     */
    private void parseHomeData(Object object, final NetworkRequest request) throws IOException, JSONException {
        // 首页汽车品牌
        hotBrands = NetworkRequest.parseList(new JSONObject(object.toString()).getJSONObject("info").toString(), "hot", HotBrandBeen.class);
        // 首页拍卖列表
        paiMaiList = NetworkRequest.parseList(new JSONObject(object.toString()).getJSONObject("info").toString(), "paimai", BuyCarPaiMai.class);

        youHuiList = NetworkRequest.parseList(new JSONObject(object.toString()).getJSONObject("info").getJSONObject("youhui_list").toString(), "list", BuyCarYouHui.class);
        updateHomeData(new JSONObject(object.toString()).getJSONObject("info").getLong("serverTime"));

        adverts = NetworkRequest.parseList(new JSONObject(object.toString()).getJSONObject("info").toString(), "adverts", Advert.class);
        // An empty advert list is given one advert with a fixed cover image so the banner is never
        // empty. The click handler compares against the same image URL to ignore taps on it.
        if (adverts.size() <= 0) {
            Advert advert = new Advert();
            advert.cover_image = "http://img.example/file/a/news/151229/ajhFaB&w640&h300.jpg";
            adverts.add(advert);
        }
        advertBanners.showAdverts(adverts, new AdvertBanners.BannerCallback() {

            @Override
            public void loadImage(String callbackImage, ImageView imageView) {
                ImageDisplayUtils.displayDefault(imageView, callbackImage);
            }

            @Override
            public void onItemClick(int pos, View layout) {
                try {
                    Advert advert = adverts.get(pos);
                    String action = advert.action;
                    if (!TextUtils.isEmpty(action) && !advert.cover_image.equals("http://img.example/file/a/news/151229/ajhFaB&w640&h300.jpg")) {
                        // The advert's action is JSON holding a type, a target id and a URL. For
                        // example, {"type":1,"id":42} opens news item 42, while types outside 0–4
                        // do nothing.
                        int type = new JSONObject(action).optInt("type");// 类型
                        int id = new JSONObject(action).optInt("id");// 跳转内容id
                        String url = new JSONObject(action).optString("url");
                        switch (type) {
                            case 0:
                                Intent intent = new Intent(activity, AdInfoAction.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", advert.title);
                                intent.putExtra("image", advert.cover_image);
                                // Type 0 passes the advert's own id and title with the page URL.
                                // Types 1–4 use the id from the action instead.
                                intent.putExtra("id", advert.id);
                                startActivity(intent);
                                break;
                            case 1:
                                Intent intent2 = new Intent(activity, NewsDetailAction.class);
                                intent2.putExtra("id", id);
                                startActivity(intent2);
                                break;
                            case 2:
                                Intent surveyIntent = new Intent(activity, EventActivity.class);
                                // Event and group-buy pages take a cid of "0" and the id as a
                                // string, while the news page takes the id as an int.
                                surveyIntent.putExtra("cid", "0");
                                surveyIntent.putExtra("id", id + "");
                                startActivity(surveyIntent);
                                break;
                            case 3:
                                Intent groupBuyIntent = new Intent(activity, GroupBuyActivity.class);
                                groupBuyIntent.putExtra("cid", "0");
                                groupBuyIntent.putExtra("id", id + "");
                                startActivity(groupBuyIntent);
                                break;
                            case 4:
                                Intent saleInfoIntent = new Intent(activity, SaleInfoActivity.class);
                                saleInfoIntent.putExtra("id", id + "");
                                startActivity(saleInfoIntent);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void updateHomeData(long time) {
        // A new grid adapter is made on every load, so a refresh fully replaces the brand grid.
        hotBrandAdapter = new HotBrandAdapter(activity, hotBrands);
        brandGridView.setAdapter(hotBrandAdapter);

        // updateData takes the lists in the order youHui, sale, paiMai, which differs from the
        // constructor's order.
        listAdapter.updateData(youHuiList, saleList, paiMaiList);
        listAdapter.notifyDataSetChanged();
        for (int i = 0; i < paiMaiList.size(); i++) {
            // Auction rows start after one sale row when saleList has items. For example, with 2
            // sale items and 3 auctions the positions are 1, 2 and 3. Any timer already tied to
            // one of these positions is cancelled and dropped before the new rows are shown.
            int pos = i + (saleList != null && saleList.size() > 0 ? 1 : 0);

            BuyCarPaiMai buyCarPaiMai = paiMaiList.get(i);
            // 取消该位置上已有的倒计时
            Iterator<Map.Entry<String, CarCountDownTimer>> iterator = scheduledTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                CarCountDownTimer carCountDownTimer = iterator.next().getValue();
                if (carCountDownTimer.position == pos) {
                    carCountDownTimer.cancel();
                    iterator.remove();
                }
            }
        }

    }

    /**
     * 品牌点击事件，打开车系列表
     */
    AdapterView.OnItemClickListener brandItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // The flag is set before the drawer opens, so loadHandler will show the series list
            // this load returns.
            fromBrandClick = true;
            drawerLayout.openDrawer(Gravity.RIGHT);
            if (hotBrands != null) {
                // The brand id is parsed as an int for the loader and kept as a string for the
                // adviser intent. A non-numeric id throws NumberFormatException.
                loadBrandCovers(Integer.valueOf(hotBrands.get(position).getId()));
                selectedBrandId = hotBrands.get(position).getId();
            }
        }
    };

    /**
     * 车系列表
     */
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // -1 is the loader's timeout or network-failure message. The spinner is stopped
                // only when the load came from a brand tap.
                case -1:
                    if (fromBrandClick) {
                        loadingWheel.stopSpinning();
                        loadingWheel.setVisibility(View.GONE);
                    }
                    showToast("连接服务器超时，请检查网络后重试");
                    break;
                case 1:
                    // If no brand has been tapped, a loaded list is only checked for being empty
                    // and is never shown.
                    if (!fromBrandClick) {
                        List<BrandCarCover> list = (List<BrandCarCover>) msg.obj;
                        if (list.size() <= 0) {
                            showToast("服务器暂无数据");
                        }
                        break;
                    }
                    List<BrandCarCover> covers = (List<BrandCarCover>) msg.obj;
                    if (covers.size() > 0) {
                        showCoverList(covers);
                    } else {
                        showToast("服务器暂无数据");
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REFRESH_CITY:
                    refreshCity();
                    break;
                // The model selector returns cppId, cppName and cpp_DID. These are forwarded to
                // the adviser list, with the title built as the name plus "销售顾问". data must be
                // non-null here.
                case REQUEST_ADVISER:
                    Intent intent = new Intent(activity, AdviserListActivity.class);
                    intent.putExtra("cppId", data.getStringExtra("cppId"));
                    intent.putExtra("title", data.getStringExtra("cppName") + "销售顾问");
                    intent.putExtra("cppDetailId", data.getStringExtra("cpp_DID"));
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 更新城市
     */
    public void refreshCity() {
        // These fallbacks differ from initCity's, so the name "成都" and code 2501 are used only
        // when preferences hold nothing.
        cityText.setText(LocalApplication.getInstance().prefs.getString("selectCity", "成都"));
        cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 2501);
        // The reload uses the new cityCode, so the banner, brands and lists all switch to the new
        // city.
        loadHomeData();
    }

    @Override
    public void onClick(View v) {
        int flag;
        // The login check runs on every click. It only affects lay_ask and lay_select_book, which
        // open the login screen while uid is "0".
        String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
        if ("0".equals(uid)) {
            flag = 0;
        } else {
            flag = 1;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.top_lift:
                startActivity(new Intent(activity, MySetting_selectCityActivity.class));
                break;
            case R.id.lay_search:
                intent = new Intent(activity, KeySearchActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_sale:
                intent = new Intent(activity, SaleActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_ask:
                if (flag == 0) {
                    intent = new Intent(activity, Login2Activity.class);
                } else {
                    intent = new Intent(activity, BuyCarAskActivity.class);
                }

                startActivity(intent);
                break;
            case R.id.lay_select_car:
                startActivity(new Intent(activity, BuyCarSelectActivity.class));
                break;
            case R.id.lay_select_evaluation:
                startActivity(new Intent(activity, BuyCarSelectActivity.class));
                break;
            case R.id.lay_select_book:
                if (flag == 0) {
                    intent = new Intent(activity, Login2Activity.class);
                } else {
                    intent = new Intent(activity, BuyCarBookActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.lay_grid:
                intent = new Intent(activity, SelectCarActivity.class);
                // This click is started for a result so the chosen model comes back to
                // onActivityResult as REQUEST_ADVISER.
                startActivityForResult(intent, REQUEST_ADVISER);
                break;
            case R.id.bt_more:
                startActivity(new Intent(activity, PreferentialActivity.class));
                break;
        }
    }

    private void showCoverList(final List<BrandCarCover> covers) {
        loadingWheel.stopSpinning();
        loadingWheel.setVisibility(View.GONE);
        coverListView.setVisibility(View.VISIBLE);
        // The adapter also acts as the scroll listener, which lets the list update its pinned
        // section header while scrolling.
        coverAdapter = new BrandCoverAdapter(activity, covers, coverListView);
        coverListView.setAdapter(coverAdapter);
        coverListView.setOnScrollListener(coverAdapter);
        coverListView.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.fragment_find_cover_listview_head,
                coverListView, false));
        coverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before any navigation, so it is not left open behind the
                // opened screen.
                if (drawerLayout.isShown())
                    drawerLayout.closeDrawers();
                // Series priced as "未上市" (not yet on sale) or "停售" (discontinued) do nothing when
                // tapped, and are not saved to history.
                if (!covers.get(position).getDealer_price().equals("未上市") && !covers.get(position).getDealer_price().equals("停售")) {
                    // Series that have dealer offers open the adviser list for the selected brand.
                    // Those without offers open the series info screen.
                    if (covers.get(position).getOfferCount() > 0) {
                        Intent intent = new Intent(activity, AdviserListActivity.class);
                        intent.putExtra("cppId", selectedBrandId);
                        intent.putExtra("title", covers.get(position).getAlias_name() + "销售顾问");
                        intent.putExtra("cppDetailId", "" + covers.get(position).getAlias_id());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, CarSetInfoActivity.class);
                        intent.putExtra("id", covers.get(position).getAlias_id());
                        intent.putExtra("name", covers.get(position).getAlias_name());
                        startActivity(intent);
                    }
                    BrandCarCover cover = covers.get(position);
                    // The tapped cover itself is stamped with the current time and renamed "浏览历史"
                    // before it is saved through BrandCarCoverService as a browsing-history entry.
                    cover.setCreate_time(new Date());
                    cover.setName("浏览历史");
                    BrandCarCoverService.getInstance().saveCover(cover);
                }
            }
        });
    }
}
