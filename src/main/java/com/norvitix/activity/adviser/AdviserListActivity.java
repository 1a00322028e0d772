/*
 * Lists purchase advisers for the car model given in the intent, page by page, filtered by 4S
 * dealer and ordered by a chosen sort. Two popups feed the filters: the sort popup sets sortType
 * and the dealer popup sets dealerId, and each choice restarts the list refresh, where onRefresh
 * resets page to 1 and reloads. Paging relies on a page counter that onLoadMore advances before
 * the request and the failure path rolls back. The dealer popup exists only after the dealer
 * request succeeds, and a tapped adviser opens the detail screen with its ids.
 */
package com.norvitix.activity.adviser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.AdviserListAdapter2;
import com.norvitix.api.AdviserRequest;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AdviserDealerBeen;
import com.norvitix.entity.AdviserListBeen;
import com.norvitix.entity.PopAdviser;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** 购车顾问列表页 */
public class AdviserListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdviserDealerPopup.OnDealerSelectListener, AdviserSortPopup.OnSortSelectListener,
        XListView.XListViewListener {

    private XListView listView;
    private AdviserListAdapter2 adviserAdapter;
    private LinearLayout roundLayout, fourSLayout;
    private ImageView roundImage, fourSImage;

    private AdviserSortPopup sortPopup; // 排序弹出框
    private AdviserDealerPopup dealerPopup; // 4S店弹出框

    private String title;

    private List<AdviserListBeen> adviserList = new ArrayList<AdviserListBeen>();
    private List<PopAdviser> popAdviserList = new ArrayList<PopAdviser>();
    private List<AdviserDealerBeen> dealerList = new ArrayList<AdviserDealerBeen>();
    private String cppId;
    private String cppDetailId;
    private String city;
    private int cityCode;

    private LinearLayout contentLayout;
    /**
     * Index of the chosen sort entry, sent as the type parameter. Its starting value of 0 matches
     * the first entry, which initSortData marks as selected.
     */
    private int sortType = 0; // 排序方式
    private TextView roundText;
    /**
     * Formats the last-refresh time that is set on the list after a successful refresh.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :HH:mm");

    /**
     * One-based page number. onRefresh resets it and onLoadMore advances it before loading.
     */
    private int page = 1;
    /**
     * Sent as "0" until a dealer is picked in the popup.
     */
    private String dealerId = "0"; // 4S店ID
    /**
     * Taken from the intent and only passed on to the detail screen.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adviser_list);

        title = getIntent().getStringExtra("title");
        cppId = getIntent().getStringExtra("cppId");
        cppDetailId = getIntent().getStringExtra("cppDetailId");
        // The saved city id is sent with both requests. The defaults given here apply when no city
        // has been saved.
        city = LocalApplication.getInstance().prefs.getString("selectCity", "成都");
        cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 2501);
        count = getIntent().getIntExtra("count", 0);

        initUIAcionBar(title);
        initViews();
        initListeners();

        initSortData();

        adviserAdapter = new AdviserListAdapter2(mContext, adviserList);
        listView.setAdapter(adviserAdapter);

        // The sort popup receives this same list instance, so the selection flags it sets and the
        // names read in onSortSelected stay in step.
        sortPopup = new AdviserSortPopup(mContext, roundImage, popAdviserList, this);

        // 下拉刷新
        listView.startRefresh();
        // 加载
        loadDealers();
    }

    /** 初始化控件 */
    private void initViews() {
        listView = (XListView) findViewById(R.id.adviser_list_listview);
        roundLayout = (LinearLayout) findViewById(R.id.adviser_list_round_ll);
        fourSLayout = (LinearLayout) findViewById(R.id.adviser_list_4s_ll);
        roundImage = (ImageView) findViewById(R.id.adviser_list_round_img);
        fourSImage = (ImageView) findViewById(R.id.adviser_list_4s_img);
        contentLayout = (LinearLayout) findViewById(R.id.adviser_list_layout);
        roundText = (TextView) findViewById(R.id.adviser_list_round_text);
    }

    /** 初始化监听事件 */
    private void initListeners() {
        roundLayout.setOnClickListener(this);
        fourSLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Loading more stays off until a full page of 10 advisers arrives.
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.adviser_list_round_ll: // 排序筛选
            sortPopup.showBelow(contentLayout);
            break;

        case R.id.adviser_list_4s_ll: // 4S店筛选
            // dealerPopup stays null until the dealer request succeeds, so this tab does nothing
            // before then or after a failed load.
            if (dealerPopup != null) dealerPopup.showBelow(contentLayout);
            break;

        }
    }

    /** 初始化排序数据 */
    private void initSortData() {
        PopAdviser sort1 = new PopAdviser();
        sort1.type = 1;
        sort1.name = "离我最近";
        PopAdviser sort2 = new PopAdviser();
        sort2.type = 0;
        sort2.name = "评价最高";
        PopAdviser sort3 = new PopAdviser();
        sort3.type = 0;
        sort3.name = "报价最低";
        PopAdviser sort4 = new PopAdviser();
        sort4.type = 0;
        sort4.name = "服务人数最多";

        popAdviserList.add(sort1);
        popAdviserList.add(sort2);
        popAdviserList.add(sort3);
        popAdviserList.add(sort4);
    }

    @Override
    public void onSortSelected(int pos) {
        // pos indexes popAdviserList, so the tab label shows the chosen sort name and sortType
        // becomes that index. For example, choosing the third entry sends type=2.
        roundText.setText(popAdviserList.get(pos).name);
        sortType = pos;
        listView.startRefresh();
    }

    @Override
    public void onDealerSelected(int pos) {
        // pos comes from the popup's header-less list, so it indexes dealerList directly. The new
        // dealer id takes effect on the refresh.
        dealerId = dealerList.get(pos).id;
        listView.startRefresh();
    }

    /** ListView 的OnItemClick事件*/
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        Intent intent = new Intent(mContext, AdviserDetailActivity.class);
        intent.putExtra("title", title);
        // XListView positions include its header rows, so their count is subtracted. With one
        // header, position 1 is adviserList index 0.
        intent.putExtra("dealer_id", adviserList.get(pos - listView.getHeaderViewsCount()).dealer_id);
        intent.putExtra("dc_id", adviserList.get(pos - listView.getHeaderViewsCount()).dc_id);
        intent.putExtra("cppDetailId", cppDetailId);
        intent.putExtra("name", adviserList.get(pos - listView.getHeaderViewsCount()).dc_name);
        intent.putExtra("count", count);
        startActivity(intent);
    }

    /** 顾问列表加载 */
    private void loadAdvisers(final boolean refresh) {
        AdviserRequest adviserRequest = AdviserRequest.newInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cityId", cityCode + "");
        // Coordinates are read from the app's stored location at request time, so each request
        // uses the current value.
        params.put("mapLng", "" + LocalApplication.getInstance().location.getLongitude());
        params.put("mapLat", "" + LocalApplication.getInstance().location.getLatitude());
        params.put("cppId", cppId);
        params.put("cppDetailId", cppDetailId);
        params.put("dealerId", dealerId);
        params.put("type", sortType + "");
        params.put("page", page + "");
        params.put("pageSize", "10");

        adviserRequest.fetchServiceOffers(params, new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                // On refresh, the old rows are cleared only once the new page has arrived, so a
                // failed refresh keeps showing the previous data.
                if (refresh) {
                    listView.setRefreshTime(dateFormat.format(new Date()));
                    adviserList.clear();
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                }
                adviserList.addAll((List<AdviserListBeen>) obj);
                adviserAdapter.notifyDataSetChanged();
                // A page shorter than pageSize 10 is treated as the last one. For example, 7 rows
                // turn load-more off, while 10 rows leave it on.
                if (((List<AdviserListBeen>) obj).size() < 10) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (refresh) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                    // Rolls back the increment made in onLoadMore, so the same page is requested
                    // on the next attempt.
                    page -= 1;
                }
                showToast(msg);
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadAdvisers(true);
    }

    @Override
    public void onLoadMore() {
        page += 1;
        loadAdvisers(false);
    }

    /** 4S店加载 */
    private void loadDealers() {
        AdviserRequest adviserRequest = AdviserRequest.newInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cityId", cityCode + "");
        params.put("mapLng", "" + LocalApplication.getInstance().location.getLongitude());
        params.put("mapLat", "" + LocalApplication.getInstance().location.getLatitude());
        params.put("cppId", cppId);

        adviserRequest.fetchNearbyDealers(params, new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                // Dealers are appended to the list shared with the popup. The popup is built only
                // here, so it never opens before dealer data exists.
                dealerList.addAll((List<AdviserDealerBeen>) obj);
                dealerPopup = new AdviserDealerPopup(mContext, fourSImage, dealerList,
                        AdviserListActivity.this);
            }

            @Override
            public void onFailure(String s) {
            }
        });
    }
}
