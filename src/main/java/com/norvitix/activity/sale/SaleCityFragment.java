/*
 * Shows a paged, pull-to-refresh list of sales for one city, with up to two optional header rows:
 * an invitation row and a raffle banner. A pull-to-refresh, the initial autoRefresh or a
 * "REFRESH_CITY" broadcast resets page to 1, and requestSaleList posts cityId, page and pageSize.
 * handleSaleList parses the reply, adds or removes the headers only on page 1, and then replaces
 * or appends the adapter's rows. Load-more increments page before requesting, and the failure and
 * empty-page paths step it back down so the next attempt asks for the same page. setCity supplies
 * the cityId and cityName that the list request, the invitation preference key and inviteCity
 * read.
 */
package com.norvitix.activity.sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvitix.activity.R;
import com.norvitix.activity.lottery.LotteryAction;
import com.norvitix.adapter.SaleListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Sale;
import com.norvitix.entity.SaleRaffle;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.SaleViewPagerBanners;
import com.norvitix.view.pullableview.CListView;
import com.norvitix.view.pullableview.PullableView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SaleCityFragment extends BaseV4Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,PullableView.OnRefreshListener{

    /**
     * Sent as "cityId" in the list request, compared with the first sale's map_city_id, and used
     * in the preference key "invitation" + cityId; set by setCity and replaced by the broadcast
     * handler.
     */
    private int cityId;
    private String cityName;
    private SaleListAdapter saleAdapter;
    private List<Sale> saleList;
    private CListView listView;

    /**
     * One-based page number: onRefresh resets it to 1, onLoadMore raises it before requesting, and
     * the rollback paths only lower it while it is above 1.
     */
    private  int page = 1;
    private View invitationContainer;
    private View invitationView;
    private View headView;
    /**
     * Backing list handed to the banner; cleared and refilled only from page-1 responses that
     * contain raffles.
     */
    private ArrayList<SaleRaffle> raffles = new ArrayList<SaleRaffle>();
    private SaleViewPagerBanners bannerView;
    private int pageSize = 20;

    private Button invitationButton;

    //监听城市的改变
    private BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("REFRESH_CITY")){
                cityId = LocalApplication.getInstance().preferences.getInt("selectCityCode", 0);
                page = 1;
                requestSaleList(false);
            }

        }
    };


    /**
     * initInvitationViews must run before autoRefresh because it assigns listView; autoRefresh
     * then drives onRefresh, which loads page 1.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated first because initInvitationViews looks up the list view inside this container.
        invitationContainer = inflater.inflate(R.layout.view_clistview, null);
        initInvitationViews(inflater);
        listView.autoRefresh();
        return invitationContainer;
    }


    /**
     * Builds the invitation and banner header views without attaching them (handleSaleList adds
     * them per response), and binds the list to a new empty adapter.
     */
    private void initInvitationViews(LayoutInflater inflater){

        invitationView = inflater.inflate(R.layout.view_sale_invitation, null);
        invitationButton = (Button)invitationView.findViewById(R.id.bt_invitation);
        // The flag is written by inviteCity on success, so a city that was already invited shows a
        // disabled gray button.
        if(LocalApplication.getInstance().preferences.getBoolean("invitation" + cityId, false)){
            invitationButton.setText("已邀请");
            invitationButton.setBackground(activity.getResources().getDrawable(R.drawable.shap_gray_4));
            invitationButton.setEnabled(false);
        }else {
            invitationButton.setText("邀请");
            invitationButton.setBackground(activity.getResources().getDrawable(R.drawable.shap_red_6));
            invitationButton.setOnClickListener(this);
            invitationButton.setEnabled(true);
        }

        headView = inflater.inflate(R.layout.fragment_sale_head, null);
        bannerView = (SaleViewPagerBanners) headView.findViewById(R.id.sale_viewpager);

        // Banner spans the screen width and is 63 dp tall in pixels; for example, a density of 2.0
        // gives 126 px.
        RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(
                application.screenWidth,((int)(63*application.screenDensity)));
        bannerView.setLayoutParams(bannerViewParams);
        bannerView.hideBottomBar();
        // Returning true consumes every touch event on the banner, so the view's own touch
        // handling never receives them.
        bannerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        listView = (CListView) invitationContainer.findViewById(R.id.lv);

        listView.setOnRefreshListener(this);
        saleList = new ArrayList<Sale>();
        saleAdapter = new SaleListAdapter(activity, saleList,null);
        listView.setAdapter(saleAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * The success callback stamps the refresh time and ends the refresh with code 0 before
     * parsing, while failure ends it with code 1 and rolls the page back.
     */
    private void requestSaleList(boolean showProgress){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cityId", cityId + "");
        params.put("type", "0");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");

        String url = ApiEndpoints.apiBaseUrl + "zsmc3/temaihuiindex2.x?";
        NetworkRequest requestInstance = new NetworkRequest();
        LogUtils.debug("TAG", url + params.toString());
        requestInstance.requestWithAuthCallback(url,params,
                new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.debug("TAG",object.toString());
                listView.setRefreshTime(new Date());
                listView.refreshFinish(0);
                handleSaleList(object);
            }
            @Override
            public void onFailure(String strMsg) {
                listView.refreshFinish(1);
                // Rollback lets a failed load-more retry the same page: page 3 failing returns
                // page to 2, so the next onLoadMore asks for 3 again.
                if(page > 1){
                    page--;
                }
            }
        });
    }

    /**
     * The local saleList shadows the field and holds only this response's rows.
     */
    private void handleSaleList(Object object){
        List<Sale> saleList = new ArrayList<Sale>();

        try {
            JSONObject oj = new JSONObject(object.toString());
            final String mResult = oj.optString("result");
            // Only a result of "1" is treated as data; any other value shows the "info" content
            // and rolls back the page.
            if ("1".equals(mResult)) {

                NetworkRequest networkRequest = new NetworkRequest();
                saleList = networkRequest.parseList(new JSONObject(object.toString())
                        .getJSONObject("info").toString(), "tmhList", Sale.class);

                if(saleList.size() != 0){
                    // The invitation header appears on page 1 when the first returned sale's
                    // map_city_id differs from the requested city; for example, cityId 12 with a
                    // first row of 5 shows it. An empty list leaves the header as it was.
                    if(saleList.get(0).map_city_id != cityId && page == 1){

                        // Removing before adding keeps repeated refreshes from attaching the
                        // header twice.
                        listView.removeHeader(invitationView);
                        listView.addHeader(invitationView);

                        // Re-reads the invited flag because cityId may have changed since the view
                        // was built.
                        if(LocalApplication.getInstance().preferences.getBoolean("invitation" + cityId, false)){
                            invitationButton.setText("已邀请");
                            invitationButton.setBackground(activity.getResources().getDrawable(R.drawable.shap_gray_4));
                            invitationButton.setEnabled(false);
                        }else {
                            invitationButton.setText("邀请");
                            invitationButton.setBackground(activity.getResources().getDrawable(R.drawable.shap_red_6));
                            invitationButton.setOnClickListener(this);
                            invitationButton.setEnabled(true);
                        }

                    }else {

                        if(saleList.size() > 0 && page == 1){
                            listView.removeHeader(invitationView);
                        }
                    }

                }

                // Raffles are parsed on every page, but the banner is only touched on page 1.
                List<SaleRaffle> raffleList = networkRequest.parseList(new JSONObject(object.toString())
                        .getJSONObject("info").toString(), "current_raffle", SaleRaffle.class);
                if(page == 1){
                    if(raffleList.size() <= 0){
                        listView.removeHeader(headView);
                    }else {
                        // Same remove-then-add pattern so the banner header is attached at most
                        // once.
                        listView.removeHeader(headView);
                        listView.addHeader(headView);

                        raffles.clear();
                        for(SaleRaffle raffle : raffleList){
                            raffles.add(raffle);
                        }
                        bannerView.setRaffles(raffles, new SaleViewPagerBanners.BannerCallback() {
                            @Override
                            public void loadImage(String url, ImageView imageView) {
                                ImageDisplayUtils.displayDefault(imageView , url);
                            }

                            @Override
                            public void onItemClick(int position, View view) {
                                // The click uses the local raffleList from this response and
                                // passes the raffle id as a string extra.
                                Intent intent = new Intent(activity, LotteryAction.class);
                                intent.putExtra("id",raffleList.get(position).id + "");
                                startActivity(intent);
                            }
                        });
                    }
                }
            } else {
                showToast("获取数据失败：" + new JSONObject(object.toString()).getJSONObject("info").toString());
                if(page > 1){
                    page--;
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("TAG",e.toString());
            showToast("获取数据失败");
            if(page > 1){
                page--;
            }
            return;
        }

        // Page 1 replaces the rows; later pages append to them.
        if(page == 1){
            saleAdapter.getSales().clear();
        }

        saleAdapter.getSales().addAll(saleList);
        saleAdapter.notifyDataSetChanged();

        // An empty later page rolls back, so page 4 coming back empty leaves page at 3 and the
        // next load-more asks for 4 again.
        if(saleList.size() == 0 && page > 1){
            page--;
        }

    }

    /**
     * Only stores the values; the next refresh or request uses them.
     */
    public void setCity(int cityId, String cityName){
        this.cityId = cityId;
        this.cityName = cityName;
    }

    /**
     * Triggers the same page-1 reload as a pull-down.
     */
    public void refreshList(){
        listView.autoRefresh();
    }

    @Override
    public void onRefresh(PullableView view) {
        page = 1;
        requestSaleList(false);
    }

    @Override
    public void onLoadMore(PullableView view) {
        page++;
        requestSaleList(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Positions below the header count belong to header rows and are ignored.
        if (position >= listView.getHeaderViewsCount()) {
            // A sale without top_img opens the native detail screen with the whole Sale object;
            // one with top_img opens the web detail screen with only its id.
            if(TextUtils.isEmpty(((Sale)parent.getItemAtPosition(position)).top_img)){
                Intent intent = new Intent();
                intent.setClass(activity, SaleInfoActivity.class);
                intent.putExtra("sale", ((Sale) parent.getItemAtPosition(position)));
                startActivity(intent);
            }else {
                Intent intent = new Intent();
                intent.setClass(activity, SaleWebDetailActivity.class);
                intent.putExtra("saleId", ((Sale) parent.getItemAtPosition(position)).id + "");
                startActivity(intent);

            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_invitation:
                inviteCity();
                break;
        }
    }

    /**
     * Posts city_id and city. On success, it disables the button and persists the invited flag so
     * later header updates keep it disabled. On failure, it ends the list refresh with code 1 and
     * leaves the button enabled.
     */
    private void inviteCity(){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city_id", cityId + "");
        params.put("city", cityName);

        String url = ApiEndpoints.apiBaseUrl + "zsmc3/temaihuiinvite.x?";
        NetworkRequest requestInstance = new NetworkRequest();
        LogUtils.debug("TAG", url + params.toString());
        requestInstance.requestWithAuthCallback(url,params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        LogUtils.debug("TAG",object.toString());
                        invitationButton.setText("已邀请");
                        invitationButton.setBackground(activity.getResources().getDrawable(R.drawable.shap_gray_4));
                        invitationButton.setEnabled(false);
                        // commit writes synchronously, so the flag is stored before any later
                        // read.
                        LocalApplication.getInstance().editor.putBoolean("invitation" + cityId, true).commit();
                    }
                    @Override
                    public void onFailure(String strMsg) {
                        listView.refreshFinish(1);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered on the host activity for the fragment's whole lifetime and
        // is removed in onDestroy.
        registerCityReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterCityReceiver();
        super.onDestroy();
    }

    private void registerCityReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_CITY");
        // Maximum priority places this receiver first when the broadcast is delivered as an
        // ordered broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(cityReceiver,intentFilter);

    }

    private void unregisterCityReceiver(){
        if(cityReceiver != null){
            activity.unregisterReceiver(cityReceiver);
        }
    }

}
