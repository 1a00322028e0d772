/*
 * Builds the buy-car home screen: a pull-to-refresh list whose header holds an advert banner and
 * shortcut tiles, whose rows come from one index request per city, and a right-side drawer that
 * lists a brand's car series. onActivityCreated wires the views in a fixed order and starts the
 * first refresh. Each refresh reads the selected city from shared preferences, then requestData
 * refills the shared lists the row adapter was built with and rebuilds the banner. An OPEN_LIST
 * broadcast opens the drawer and starts a BrandCarDetailLoader, whose results come back through
 * the handler and fill the drawer via showCoverList. Scrolling fades the title bar in over the
 * header, and clicks route to other screens, some only when a uid other than "0" is stored.
 */
package com.norvitix.buycar;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.KeySearchActivity;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarActivity;
import com.norvitix.activity.adviser.AdviserListActivity;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsActivity;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.adapter.BrandCoverAdapter;
import com.norvitix.api.BrandCarDetailLoader;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Advert;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.entity.BuyCarPaiMai;
import com.norvitix.entity.BuyCarSpecailToday;
import com.norvitix.entity.Groupon;
import com.norvitix.entity.HotBrandBeen;
import com.norvitix.entity.Sale;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.service.BrandCarCoverService;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.PinnedHeaderListView;
import com.norvitix.view.ProgressWheel;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for the title buttons, header tiles and footer button;
 * every view field is set during onActivityCreated, so none can be used before it runs.
 */
public class BuyCarFragment2 extends BaseV4Fragment implements View.OnClickListener{
    /**
     * Argument keys read into mParam1 and mParam2 in onCreate when arguments are present.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    private View titleBar;

    /**
     * Scroll distance in pixels over which the title bar fades in; recomputed on each global
     * layout of the header's lay_other block and used as the divisor in onScroll.
     */
    private int scrollThreshold;

    private XListView  listView;
    /**
     * adverts holds every advert of the last response; setupBanners moves those with apos of 30015
     * or more into lateAdverts, which is the list handed to the row adapter.
     */
    private List<Advert> adverts,lateAdverts;
    private List<Sale> saleList;
    private List<HotBrandBeen> hotBrands;
    private List<Groupon> groupons;
    private List<BuyCarPaiMai>  paimaiList,tejiacheList;
    private List<BuyCarSpecailToday> todayPriceList;
    private View blackBackground;

    private BuyCarAdapter adapter;

    private AdvertBanners banners;

    /**
     * City id sent with the index request and with the brand loader query; set only by refreshCity
     * from preferences.
     */
    private int cityCode;

    /**
     * Request codes checked in onActivityResult; adviserRequestCode is the one passed by the
     * lay_grid click.
     */
    private final int refreshRequestCode = 1002,adviserRequestCode = 1003;
    private TextView leftTitle;

    private DrawerLayout drawerLayout;

    private PinnedHeaderListView coverListView;

    private ProgressWheel progressWheel;

    private BrandCarDetailLoader loader;


    private View headerView;

    /**
     * Brand id of the hot brand last opened in the drawer, passed as cppId when a series with
     * offers is tapped.
     */
    private String cppId;

    /**
     * drawerOpened follows the drawer listener's open and close events; fromOpenList turns true on
     * an OPEN_LIST broadcast and decides how the handler reports loader results.
     */
    private boolean drawerOpened,fromOpenList;

    public BuyCarFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_buy_car_fragment2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view =  getView();

        // Order matters: initLists must run before initListView because the adapter is built with
        // those list objects, and the receiver is registered only after the drawer and cover views
        // it touches exist.
        initViews(view);
        initLists();
        initListView(view);
        initReceiver(view);

        // Called last, once the list, adapter and refresh listener are all in place.
        listView.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made in initReceiver, so the receiver stops reaching views
        // that are being torn down.
        activity.unregisterReceiver(cityReceiver);
        super.onDestroyView();
    }

    private void initViews(View view){

        titleBar = view.findViewById(R.id.v_title);
        leftTitle = (TextView) view.findViewById(R.id.left_title);
        blackBackground = view.findViewById(R.id.transparent_black_background);

        view.findViewById(R.id.top_lift).setOnClickListener(this);
        view.findViewById(R.id.lay_search).setOnClickListener(this);
    }

    private void initReceiver(View view){
        // lay_sale is looked up on the fragment view here and again on the list header in
        // initListView; both lead to SelectCarActivity in onClick.
        view.findViewById(R.id.lay_sale).setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_CITY");
        intentFilter.addAction("OPEN_LIST");
        // Highest priority, so this receiver is among the first to get an ordered broadcast of
        // these actions.
        intentFilter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(cityReceiver, intentFilter);
    }

    private BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("REFRESH_CITY")) {
                refreshCity();
            } else if(intent.getAction().equals("OPEN_LIST")){
                // A missing extra gives -1, which the range check below rejects, so the drawer
                // still opens but nothing is loaded.
                int position = intent.getIntExtra("position",-1);

                fromOpenList = true;

                // The drawer is locked closed, so it can only be opened from code like this; the
                // drawer listener unlocks it once it is open.
                drawerLayout.openDrawer(Gravity.RIGHT);

                if (hotBrands!=null && position >= 0 && position < hotBrands.size()){

                    // The hot brand id is a string and must parse as an int; for example, position
                    // 2 loads the third brand of the latest index response.
                    loadHotBrand(Integer.valueOf(hotBrands.get(position).getId()));

                    cppId = hotBrands.get(position).getId();
                }
            }
        }
    };

    private void initListView(View view){
        listView = (XListView) view.findViewById(R.id.lv_buycar);

        listView.setPullLoadEnable(false);

        headerView = LayoutInflater.from(activity).inflate(R.layout.view_buycar_head2, null);
        banners = (AdvertBanners)headerView.findViewById(R.id.ad_banner);

        View imgBanner = headerView.findViewById(R.id.v_banners);

        //第一张广告图
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(application.screenWidth,
                (int) (application.screenWidth / 2.1333333333333333));
        // The banner height is the screen width divided by 2.1333, so a width of 640 gives 300 and
        // 1080 gives about 506; the same params object sizes both the banner and the v_banners
        // view.
        banners.setLayoutParams(layoutParams);

        imgBanner.setLayoutParams(layoutParams);

        banners.hideBottomBar();

        headerView.findViewById(R.id.lay_sale).setOnClickListener(this);
        headerView.findViewById(R.id.lay_ask).setOnClickListener(this);
        headerView.findViewById(R.id.lay_select_car).setOnClickListener(this);
        headerView.findViewById(R.id.lay_select_book).setOnClickListener(this);

        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_lay_buycar);
        // Locked closed so a swipe cannot open the drawer; it opens only through the OPEN_LIST
        // broadcast.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Unlocking while open lets the user swipe the drawer shut; onDrawerClosed locks
                // it again.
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

        coverListView = (PinnedHeaderListView)view.findViewById(R.id.fragment_find_cover_lv);

        progressWheel = (ProgressWheel) view.findViewById(R.id.fragment_find_cover_pw);

        View footView = LayoutInflater.from(activity).inflate(R.layout.view_footer_more, null);
        Button btnMore = (Button) footView.findViewById(R.id.bt_more);
        btnMore.setText("查看更多特卖汇");
        // The footer button has id bt_more, which onClick forwards to the host MainActivity.
        btnMore.setOnClickListener(this);
        listView.addFooterView(footView);

        // The adapter is given the list objects created in initLists; requestData refills these
        // same objects and calls notifyDataSetChanged instead of building a new adapter.
        adapter = new BuyCarAdapter(getActivity(), tejiacheList, todayPriceList, hotBrands, groupons, paimaiList, saleList, lateAdverts);
        listView.setAdapter(adapter);

        final View layOther = headerView.findViewById(R.id.lay_other);

        layOther.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The threshold is lay_other's top minus 50 dp, or 50 dp when that difference is
                // not positive; with density 3, a top of 600 gives 450 and a top of 100 gives 150.
                scrollThreshold = (int) (layOther.getTop() - LocalApplication.getInstance().screenDensity * 50) > 0 ?
                        (int) (layOther.getTop() - LocalApplication.getInstance().screenDensity * 50) :
                        (int) (LocalApplication.getInstance().screenDensity * 50);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int offset;

                // Only when position 1 is the first visible row is its child's top used as the
                // offset; that top is 0 or negative as the header scrolls up.
                if (firstVisibleItem == 1) {
                    offset = getFirstChildTop();
                } else {
                    offset = -scrollThreshold;
                }

                // Until the header has scrolled past the banner height minus 50 dp, the offset is
                // forced to 1, which gives a negative alpha below and keeps the title bar hidden;
                // with width 1080 and density 3 that limit is about 356 pixels.
                if (offset>-(application.screenWidth/2.1333333333333333-50*application.screenDensity)){
                    offset = 1;
                }

                if (offset != 0 && firstVisibleItem == 1) {

                    // Alpha grows with the scrolled distance: a top of -400 with a threshold of
                    // 450 gives about 0.89; anything under 0.3 snaps to 0 and the dark backdrop
                    // shows instead.
                    float alphaOffset = (float) -offset / scrollThreshold * 1F;

                    if (alphaOffset < 0.3) {
                        alphaOffset = 0;
                        blackBackground.setVisibility(View.VISIBLE);
                    } else {
                        blackBackground.setVisibility(View.GONE);
                    }

                    titleBar.setAlpha(alphaOffset);
                } else{
                    // Once rows past position 1 lead, the title bar is fully opaque; otherwise,
                    // including a zero offset at position 1, it is hidden.
                    if (firstVisibleItem>1) {
                        titleBar.setAlpha(1);
                        blackBackground.setVisibility(View.GONE);
                    }
                    else {
                        titleBar.setAlpha(0);
                        blackBackground.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        listView.setXListViewListener(listViewListener);
        listView.setPullLoadEnable(false);
    }

    /**
     * Pull-to-refresh reloads the city from preferences and requests the index again; load-more is
     * disabled, so onLoadMore has nothing to do.
     */
    private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {
        @Override
        public void onLoadMore() {

        }

        @Override
        public void onRefresh() {
            refreshCity();
        }
    };

    private void initLists(){
        saleList = new ArrayList<Sale>();
        hotBrands = new ArrayList<HotBrandBeen>();
        groupons = new ArrayList<Groupon>();
        adverts = new ArrayList<Advert>();
        lateAdverts = new ArrayList<Advert>();
        paimaiList = new ArrayList<BuyCarPaiMai>();
        tejiacheList = new ArrayList<BuyCarPaiMai>();
        todayPriceList = new ArrayList<BuyCarSpecailToday>();
    }

    /**
     * Returns 0 when no child is laid out yet, which sends onScroll to its hidden-title branch.
     */
    private int getFirstChildTop() {
        View firstChild = listView.getChildAt(0);
        return firstChild != null?firstChild.getTop():0;
    }

    /**
     * load by hotBrand id
     */
    public void loadHotBrand(int id){
        // A new loader is made on each call and reports to handler; the spinner replaces the cover
        // list until showCoverList or a timeout message hides it.
        progressWheel.spin();
        progressWheel.setVisibility(View.VISIBLE);
        coverListView.setVisibility(View.GONE);
        loader = new BrandCarDetailLoader(handler);
        loader.setQuery(id, cityCode);
        loader.load();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case refreshRequestCode:
                    refreshCity();
                    break;
                case adviserRequestCode:
                    // Extras from SelectCarActivity are forwarded under new keys: cppId unchanged,
                    // cppName with a fixed suffix as the title, and cpp_DID as cppDetailId.
                    Intent intent = new Intent(activity,AdviserListActivity.class);
                    intent.putExtra("cppId",data.getStringExtra("cppId"));
                    intent.putExtra("title",data.getStringExtra("cppName") + "销售顾问");
                    intent.putExtra("cppDetailId",data.getStringExtra("cpp_DID"));
                    startActivity(intent);
                    break;
            }
        }
    }

    public void refreshCity(){
        // Falls back to a fixed city name and code 2501 when no city was chosen; the name is shown
        // in the left title.
        leftTitle.setText(LocalApplication.getInstance().prefs.getString("selectCity", "成都"));
        cityCode = Integer.valueOf(LocalApplication.getInstance().prefs.getInt("selectCityCode", 2501));
        requestData();
    }

    private void requestData(){
        showLoading();
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("cityId", String.valueOf(cityCode));
        // uid falls back to "0" when none is stored, the same default onClick treats as logged
        // out.
        queryMap.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        String url = ApiEndpoints.apiBaseUrl + "zsmc3/index/index2.x?";

        final NetworkRequest request = NetworkRequest.getInstance();
        request.requestWithCallback(url, queryMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // Only a result field equal to "1" counts as success; the response string is
                    // parsed anew for each field read.
                    if ("1".equals(new JSONObject(response.toString()).optString("result"))) {
                        // Every list is cleared first so a refresh replaces its rows instead of
                        // appending; a missing info object makes getJSONObject throw JSONException
                        // into the catch below.
                        saleList.clear();
                        hotBrands.clear();
                        groupons.clear();
                        adverts.clear();
                        lateAdverts.clear();
                        paimaiList.clear();
                        tejiacheList.clear();
                        todayPriceList.clear();
                        // Both tmhList and otherTmhList go into the one sale list, in that order.
                        saleList.addAll(NetworkRequest.parseList(
                                new JSONObject(response.toString()).getJSONObject("info").toString(),
                                "tmhList", Sale.class));
                        saleList.addAll(NetworkRequest.parseList(
                                new JSONObject(response.toString()).getJSONObject("info").toString(),
                                "otherTmhList", Sale.class));
                        hotBrands.addAll(NetworkRequest.parseList(
                                new JSONObject(response.toString()).getJSONObject("info").toString(),
                                "hot", HotBrandBeen.class));
                        groupons.addAll(NetworkRequest.parseList(
                                new JSONObject(response.toString()).getJSONObject("info").toString(),
                                "tuangou", Groupon.class));
                        paimaiList.addAll(NetworkRequest.parseList(
                                new JSONObject(response.toString()).getJSONObject("info").toString(),
                                "paimai", BuyCarPaiMai.class));
                        tejiacheList.addAll(NetworkRequest.parseList(
                                new JSONObject(response.toString()).getJSONObject("info").toString(),
                                "tejiache", BuyCarPaiMai.class));
                        todayPriceList.addAll(NetworkRequest.parseList(
                                new JSONObject(response.toString()).getJSONObject("info").toString(),
                                "tuijianbaojia", BuyCarSpecailToday.class));

                        adverts.addAll(NetworkRequest.parseList(
                                new JSONObject(response.toString()).getJSONObject("info").toString(),
                                "adverts", Advert.class));

                        // optLong gives 0 when serverTime is absent; it is set on the adapter
                        // before the rows are redrawn.
                        long serverTime = new JSONObject(response.toString()).getJSONObject("info")
                                .optLong("serverTime");
                        adapter.setServerTime(serverTime);
                        // Runs after lateAdverts was cleared above, so it refills that list from
                        // the new adverts without duplicates.
                        setupBanners();
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-success result shows the info object as raw text; if info is
                        // missing, that read throws and the catch shows the generic message.
                        showToast("获取数据失败：" + new JSONObject(response.toString()).getJSONObject("info").toString());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToast("获取数据失败");
                } finally {
                    // Ends the loading state and the pull gesture for success, rejected results
                    // and parse errors alike.
                    hideLoading();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                showToast(errMsg);
                hideLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    private void setupBanners(){

        final List<Advert> advertList = new ArrayList<Advert>();

        for (Advert advert:adverts
             ) {

            // Adverts below apos 30015 go to the banner and the rest to lateAdverts; for example,
            // apos 30010 is a banner while 30015 and 30020 become rows.
            if (advert.apos<30015)
                advertList.add(advert);
            else
                lateAdverts.add(advert);
        }

        // With no banner advert, a placeholder with apos 30015 and a fixed image is shown;
        // onItemClick recognises it by that image URL and ignores taps on it.
        if (advertList.size()<=0){
            Advert advert = new Advert();
            advert.apos = 30015;
            advert.cover_image = "http://www.media.example/file/a/news/151229/ajhFaB&w640&h300.jpg";
            advertList.add(advert);
        }

        banners.showAdverts(advertList, new AdvertBanners.BannerCallback() {

            @Override
            public void loadImage(String url, ImageView img) {
                ImageDisplayUtils.displayDefault(img, url);
            }

            @Override
            public void onItemClick(int pos, View view) {
                try {
                    // pos indexes the local advertList, which holds only banner adverts, not the
                    // adverts field.
                    Advert ad = advertList.get(pos);
                    String action = ad.action;
                    // action must be a JSON object with type, id and url; an advert with no action
                    // does nothing when tapped.
                    if (!TextUtils.isEmpty(action)&&!ad.cover_image.equals("http://www.media.example/file/a/news/151229/ajhFaB&w640&h300.jpg")) {
                        int advertType = new JSONObject(action).optInt("type");
                        int advertId = new JSONObject(action).optInt("id");
                        String url = new JSONObject(action).optString("url");
                        // The click is recorded before dispatch, so it is counted even for a type
                        // outside 0 to 4.
                        ClickTracker.recordClick(advertId+"");
                        switch (advertType) {
                            case 0:
                                // Type 0 opens the url with the advert's own id, title and image;
                                // types 1 to 4 use the id from the action instead.
                                Intent intent = new Intent(activity,AdInfoAction.class);
                                intent.putExtra("url",url);
                                intent.putExtra("title",ad.title);
                                intent.putExtra("image",ad.cover_image);
                                intent.putExtra("id",ad.id);
                                startActivity(intent);
                                break;
                            case 1:

                                Intent intent1 = new Intent(activity,NewsDetailAction.class);
                                intent1.putExtra("id", advertId);
                                startActivity(intent1);

                                break;
                            case 2:

                                // Event and group-buy screens take the id as a string, together
                                // with cid "0".
                                Intent intent2 = new Intent(activity,EventActivity.class);
                                intent2.putExtra("cid","0");
                                intent2.putExtra("id",String.valueOf(advertId));
                                startActivity(intent2);

                                break;
                            case 3:

                                Intent intent3 = new Intent(activity,GroupBuyActivity.class);
                                intent3.putExtra("cid","0");
                                intent3.putExtra("id",String.valueOf(advertId));
                                startActivity(intent3);

                                break;
                            case 4:

                                Intent intent4 = new Intent(activity,SaleWebDetailActivity.class);
                                intent4.putExtra("saleId",String.valueOf(advertId));
                                startActivity(intent4);

                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed action string ends the tap after printing the stack trace.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
        // Any uid other than the default "0" counts as logged in.
        boolean isLogin = "0".equals(uid) ? false:true;

        switch (view.getId()){
            case R.id.top_lift:
                startActivity(new Intent(activity,MySetting_selectCityActivity.class));
                break;
            case R.id.lay_select_car:
                Intent intent = new Intent(activity, NewsActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_search:
                startActivity(new Intent(activity, KeySearchActivity.class));
                break;
            case R.id.lay_sale:
                startActivity(new Intent(activity,SelectCarActivity.class));
                break;
            case R.id.lay_ask:
                // Ask and book both need a login; without one, the login screen is opened in place
                // of the target.
                if (isLogin)
                    startActivity(new Intent(activity, BuyCarAskActivity.class));
                else
                    startActivity(new Intent(activity,Login2Activity.class));
                break;
            case R.id.lay_select_book:
                if (isLogin)
                    startActivity(new Intent(activity, BuyCarBookActivity.class));
                else
                    startActivity(new Intent(activity,Login2Activity.class));
                break;
            case R.id.lay_select_evaluation:
                startActivity(new Intent(activity, BuyCarSelectActivity.class));
                break;
            case R.id.lay_grid:
                // Started for a result so onActivityResult can forward the chosen series to the
                // adviser list.
                startActivityForResult(new Intent(activity, SelectCarActivity.class), adviserRequestCode);
                break;
            case R.id.bt_more:
                ((com.norvitix.activity.main.MainActivity) getActivity()).onClick(getActivity().findViewById(R.id.norvitix_llyt_kanche));
                break;
            default:break;
        }
    }

    /**
     * Handles the loader's messages on the looper of the thread that created the fragment: what -1
     * signals a timeout, and what 1 carries a list of BrandCarCover in obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    // The spinner is hidden only when the load came from the drawer; the timeout
                    // toast is shown either way.
                    if (fromOpenList){
                        progressWheel.stopSpinning();
                        progressWheel.setVisibility(View.GONE);
                    }
                    showToast("连接服务器超时，请检查网络后重试");
                    break;
            case 1:
                // Without a drawer request, a result only produces a toast when it is empty; with
                // one, a non-empty list fills the drawer.
                if (!fromOpenList){
                    if (((List)msg.obj).size()<=0){
                        showToast("服务器暂无数据");
                    }
                }else{
                    List<BrandCarCover> list = (List<BrandCarCover>)msg.obj;
                    if (list.size()>0){
                        showCoverList(list);
                    }else{
                        showToast("服务器暂无数据");
                    }
                }
                    break;
            }
        }
    };

    private void showCoverList(final List<BrandCarCover> covers){
        // Each call builds a fresh adapter over covers, and that adapter also serves as the list's
        // scroll listener.
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
        coverListView.setVisibility(View.VISIBLE);

        BrandCoverAdapter adapter = new BrandCoverAdapter(activity,covers,
                coverListView);
        coverListView.setAdapter(adapter);
        coverListView.setOnScrollListener(adapter);
        //设置置顶头部
        coverListView.setPinnedHeaderView(LayoutInflater.from(activity).inflate(
                R.layout.fragment_find_cover_listview_head, coverListView, false));

        coverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (drawerLayout.isShown()){

                }
                // Series whose dealer price equals either of the two status texts checked here are
                // neither opened nor saved to history.
                if (!covers.get(position).getDealer_price().equals("未上市")&&!covers.get(position).getDealer_price().equals("停售")){
                    // With at least one offer, the adviser list opens for the drawer's brand cppId
                    // and this series; otherwise the series info screen opens.
                    if (covers.get(position).getOfferCount()>0){
                        Intent intent = new Intent(activity,AdviserListActivity.class);
                        intent.putExtra("cppId",cppId);
                        intent.putExtra("title",covers.get(position).getAlias_name() + "销售顾问");
                        intent.putExtra("cppDetailId",covers.get(position).getAlias_id() + "");
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(activity,CarSetInfoActivity.class);
                        intent.putExtra("id",covers.get(position).getAlias_id());
                intent.putExtra("name",covers.get(position).getAlias_name());
                startActivity(intent);
                    }
                    // The tapped cover object itself is stamped with the current time and renamed
                    // before BrandCarCoverService saves it, so the item in the drawer list changes
                    // too.
                    BrandCarCover cover = covers.get(position);
                    cover.setCreate_time(new Date());
                    cover.setName("浏览历史");
                    BrandCarCoverService.getInstance().saveCover(cover);
                }
            }
        });
    }
}
