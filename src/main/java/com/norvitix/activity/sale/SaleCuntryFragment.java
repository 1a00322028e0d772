/*
 * Shows a paged, pull-to-refresh list of sales for the selected city, with a header that fades in
 * and is later removed. Refresh sets page to 1 and load-more increments it. Both go through
 * requestSaleList, whose response showSaleList renders, and each failure path steps page back by
 * one so that the next load-more asks for the same page again. The first successful load starts
 * the header animation on animHandler. A city-change broadcast rereads the city code and reloads
 * from page 1.
 */
package com.norvitix.activity.sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.adapter.SaleListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Sale;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.pullableview.CListView;
import com.norvitix.view.pullableview.PullableView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全国特卖fragment,listView式样
 *
 */
public class SaleCuntryFragment extends BaseV4Fragment implements AdapterView.OnItemClickListener,
        PullableView.OnRefreshListener {

    private View rootView;
    private CListView listView;
    private List<Sale> saleList;
    private SaleListAdapter adapter;

    private View headerView;    //特卖登记
    private ImageView registerImage;
    private TextView summaryView;

    /**
     * page is the page last requested and is rolled back on failure or on an empty result when
     * above 1. onCreateView replaces cityCode's -1 with the value from preferences, where a
     * missing value becomes 0.
     */
    private int page = 1;
    private int cityCode = -1;
    private int pageSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_clistview, null);
        initHeader(inflater);
        cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 0);

        listView.autoRefresh();
        return rootView;
    }

    private void initHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.view_sale_register, null);
        // The header starts nearly transparent at headerAlpha 0.1, and animHandler fades it in
        // after the first load.
        headerView.setAlpha(headerAlpha);
        summaryView = (TextView) headerView.findViewById(R.id.tv_sale_all);
        registerImage = (ImageView) headerView.findViewById(R.id.iv_sale_register);


        listView = (CListView) rootView.findViewById(R.id.lv);
        listView.setOnRefreshListener(this);
        listView.addHeader(headerView);
        // The adapter starts empty; showSaleList fills it through adapter.getSales().
        saleList = new ArrayList<>();
        adapter = new SaleListAdapter(activity, saleList, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 获取特卖 列表数据
     */
    private void requestSaleList(boolean isFromCache) {

        //请求参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityId", "" + cityCode);
        // Coordinates come from the application-wide location.
        params.put("jingdu", "" + LocalApplication.getInstance().location.getLongitude());
        params.put("weidu", "" + LocalApplication.getInstance().location.getLatitude());
        params.put("type", "-1");//分类
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");

        String url = ApiEndpoints.apiBaseUrl + "zsmc3/temaihuiindex2.x?";

        NetworkRequest quest = new NetworkRequest();
        LogUtils.debug("TAG", url + params.toString());
        quest.sendRequest(url, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                LogUtils.debug("TAG", response.toString());
                listView.setRefreshTime(new Date());
                listView.refreshFinish(0);
                showSaleList(response);
                // firstLoad lets the animation start only once: the fade begins after 100 ms and
                // the image widening starts at once.
                if (firstLoad) {
                    animHandler.sendEmptyMessageDelayed(1, 100);
                    animHandler.sendEmptyMessageDelayed(2, 0);
                    firstLoad = false;
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure a load-more request gives back its page number, e.g. page 3 becomes 2
                // so the next load-more asks for 3 again.
                listView.refreshFinish(1);
                if (page > 1) {
                    page--;
                }
            }
        });

    }

    /**
     * headerAlpha is the header's current opacity, stepped by message 1; firstLoad is cleared
     * after the first successful response.
     */
    private float headerAlpha = 0.1f;
    private boolean firstLoad = true;
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 removes the header for good.
                case 0:
                    listView.removeHeader(headerView);
                    break;
                case 1:
                    // Each step adds 0.2 every 200 ms: 0.1 becomes 0.3, 0.5, 0.7 and 0.9; the next
                    // value, about 1.1, is over 1, so removal is scheduled 5 s later.
                    headerAlpha += 0.2f;
                    if (headerAlpha <= 1.0f) {
                        headerView.setAlpha(headerAlpha);
                        this.sendEmptyMessageDelayed(1, 200);
                    } else {
                        this.sendEmptyMessageDelayed(0, 5000);
                    }
                    break;
                case 2:
                    // Grows the image by 8 dp per message, with no delay, until it is at least the
                    // screen width, and holds its height at 40 dp; e.g. at density 3 each step
                    // adds 24 px. Once it is wide enough, the background turns blue.
                    if (registerImage.getWidth() < LocalApplication.getInstance().screenWidth) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) registerImage
                                .getLayoutParams();
                        layoutParams.width = (int) (registerImage.getWidth() + 8 * LocalApplication.getInstance().screenDensity);
                        layoutParams.height = (int) (40 * LocalApplication.getInstance().screenDensity);
                        registerImage.setLayoutParams(layoutParams);
                        this.sendEmptyMessageDelayed(2, 0);
                    } else {
                        registerImage.setBackgroundColor(getResources().getColor(R.color.blue_2a));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 展示特卖列表
     */
    private void showSaleList(Object response) {
        List<Sale> sales = new ArrayList<>();
        String buyAll = "";
        String signUpAll = "";
        try {
            // Any result other than "1" shows the info object and rolls back page.
            if (!"1".equals(new JSONObject(response.toString()).optString("result"))) {
                showToast("获取数据失败："
                        + new JSONObject(response.toString()).getJSONObject("info").toString());
                if (page > 1) {
                    page--;
                }
                return;
            }
            NetworkRequest quest = new NetworkRequest();
            sales = NetworkRequest.parseList(
                    new JSONObject(response.toString()).getJSONObject("info").toString(),
                    "tmhList", Sale.class);
            // The two totals fill the header summary; a missing key throws and is handled by the
            // catch below.
            signUpAll = new JSONObject(response.toString()).getJSONObject("info").get("baoMingTotal").toString();
            buyAll = new JSONObject(response.toString()).getJSONObject("info").get("maiCheTotal").toString();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("获取数据失败");
            if (page > 1) {
                page--;
            }
            return;
        }

        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            adapter.getSales().clear();
        }
        adapter.getSales().addAll(sales);
        adapter.notifyDataSetChanged();
        // An empty later page rolls back page, so load-more at the end of the list keeps
        // requesting the same page.
        if (sales.size() == 0 && page > 1) {
            page--;
        }
        // The summary is set only while activity is non-null.
        if (activity != null) {
            summaryView.setText(activity.getResources().getString(R.string.sale_register_all, signUpAll)
                    + activity.getResources().getString(R.string.sale_register_buy, buyAll));
        }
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come first in the list, so positions below the header count are not sales.
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        // A sale without top_img opens the native detail screen with the whole Sale object; a sale
        // with top_img opens the web detail with its id as text.
        if (TextUtils.isEmpty(((Sale) parent.getItemAtPosition(position)).top_img)) {
            Intent intent = new Intent();
            intent.setClass(activity, SaleInfoActivity.class);
            intent.putExtra("sale", (Sale) parent.getItemAtPosition(position));
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, SaleWebDetailActivity.class);
            intent.putExtra("saleId", "" + ((Sale) parent.getItemAtPosition(position)).id);
            startActivity(intent);
        }
    }


    //城市改变广播
    private BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A city change restarts paging at 1 with the new city code.
            if (action.equals("REFRESH_CITY")) {
                cityCode = LocalApplication.getInstance().prefs.getInt(
                        "selectCityCode", 0);
                page = 1;
                requestSaleList(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so it covers the
        // fragment's whole life.
        registerCityReceiver();
    }

    @Override
    public void onDestroy() {
        // Pending animation messages are dropped first so that none touches the header after the
        // fragment is gone.
        animHandler.removeCallbacksAndMessages(null);
        unregisterCityReceiver();
        super.onDestroy();
    }

    private void registerCityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_CITY");
        filter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(cityReceiver, filter);
    }

    private void unregisterCityReceiver() {
        if (cityReceiver != null) {
            activity.unregisterReceiver(cityReceiver);
        }
    }

}
