/*
 * Shows a paged list of group-buy items below a horizontal pager of brand entries, and fills both
 * from one authenticated request. onRefresh resets pageIndex to 1 and onLoadMore increments it,
 * then loadData sends uid, cpp_id, page and a page size of 10. The response replaces the brand
 * list, replaces or extends the rows, and yields a server-clock offset for the list adapter. A
 * receiver registered in onCreate and removed in onDestroy asks the list to refresh on two
 * broadcast actions, and one of them also changes the brand filter.
 */
package com.norvitix.activity.groupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.adapter.GrouponViewpagerAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.carmall.CarMallGrouponAdapter;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.entity.GrouponBrandBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.indicator.CirclePageIndicator;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GrouponNewListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, XListView.XListViewListener {
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private GrouponViewpagerAdapter viewpagerAdapter;

    private XListView grouponListView;
    private CarMallGrouponAdapter listAdapter;

    /**
     * serverTime is the last "serverTime" read from the response, and timeOffset is that value
     * minus the local clock at parse time.
     */
    private long serverTime;
    private long timeOffset;

    /**
     * A 1-based page number sent as "page"; loadData's callbacks roll it back when a load-more
     * fails.
     */
    private int pageIndex = 1;
    /**
     * The pager adapter holds this same instance, so it is always cleared and refilled in place,
     * never reassigned.
     */
    private List<GrouponBrandBeen> brandList = new ArrayList<>();
    /**
     * The list adapter holds this same instance; onItemClick indexes it with position - 1.
     */
    private ArrayList<CarMallItemBeen> itemList = new ArrayList<>();
    /**
     * Brand filter sent as cpp_id; a "click_gridview_refresh" broadcast replaces it.
     */
    private String cppId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupon_new_list);
        initActionBar("底价团购");
        initViews();
        initListeners();
        // Both adapters wrap the list fields directly, so loadData's in-place edits are what they
        // display.
        viewpagerAdapter = new GrouponViewpagerAdapter(getSupportFragmentManager(), brandList);
        viewPager.setAdapter(viewpagerAdapter);
        listAdapter = new CarMallGrouponAdapter(context, itemList, false);
        grouponListView.setAdapter(listAdapter);
        grouponListView.startRefresh();

        registerRefreshReceiver();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.groupon_list_viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.groupon_list_indicator);
        grouponListView = (XListView) findViewById(R.id.groupon_list_listview);
    }

    private void initListeners() {
        // Load-more stays off until a response brings a full page of 10 rows.
        grouponListView.setPullLoadEnable(false);
        grouponListView.setXListViewListener(this);
        grouponListView.setOnItemClickListener(this);
    }

    private void loadData() {
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("cpp_id", cppId);
        params.put("page", pageIndex);
        params.put("pageSize", 10);
        // Captures the page this request asked for, because pageIndex may change before the
        // callback runs. A failed page-3 load rolls back to 2 only if pageIndex is still 3, so a
        // refresh that reset it to 1 in the meantime is left alone.
        final int requestedPage = pageIndex;
        request.requestWithAuthCallback(ApiEndpoints.tuangouIndexUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    List<GrouponBrandBeen> brands = JSON.parseArray(new JSONObject(response.toString()).optJSONObject("info").optJSONArray("pinPaiList").toString(), GrouponBrandBeen.class);
                    brandList.clear();
                    brandList.addAll(brands);
                    // The pager appears only with more than 2 brands, and then a cpp_id "0" entry
                    // is put first, so later size checks count it. For example, 4 brands become 5
                    // entries and get the group_list_five height, while 10 brands become 11
                    // entries and also show the indicator.
                    if (brandList.size() > 2) {
                        GrouponBrandBeen allEntry = new GrouponBrandBeen();
                        allEntry.cpp_id = "0";
                        brandList.add(0, allEntry);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                        if (brandList.size() <= 5) {
                            params.height = getResources().getDimensionPixelSize(R.dimen.group_list_five);
                            viewPager.setLayoutParams(params);
                        } else {
                            params.height = getResources().getDimensionPixelSize(R.dimen.group_list_one);
                            viewPager.setLayoutParams(params);
                        }
                        viewPager.setVisibility(View.VISIBLE);
                        viewpagerAdapter.notifyDataSetChanged();
                        if (brandList.size() > 10) {
                            pageIndicator.setVisibility(View.VISIBLE);
                            pageIndicator.setViewPager(viewPager);
                        } else {
                            pageIndicator.setVisibility(View.GONE);
                        }
                    } else {
                        // With 2 or fewer brands, the pager and its indicator are both hidden.
                        viewPager.setVisibility(View.GONE);
                        pageIndicator.setVisibility(View.GONE);
                    }
                    // getJSONObject and getLong throw JSONException when a key is missing, which
                    // sends control to the catch block. For example, serverTime 1000500 against a
                    // local 1000000 gives an offset of 500.
                    serverTime = new JSONObject(response.toString()).getJSONObject("info").getLong("serverTime");
                    // offset between the server clock and the local clock
                    timeOffset = serverTime - System.currentTimeMillis();
                    List<CarMallItemBeen> rows = JSON.parseArray(new JSONObject(response.toString()).getJSONObject("info").getJSONArray("rows").toString(), CarMallItemBeen.class);
                    // Page 1 replaces the rows and later pages append, while the brand list is
                    // replaced on every page.
                    if (pageIndex == 1) {
                        itemList.clear();
                    }
                    itemList.addAll(rows);
                    // Fewer rows than the page size of 10 marks the last page.
                    if (rows.size() < 10) {
                        grouponListView.setPullLoadEnable(false);
                    } else {
                        grouponListView.setPullLoadEnable(true);
                    }
                    listAdapter.setTimeOffset(timeOffset);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (requestedPage > 1 && pageIndex == requestedPage) {
                        pageIndex = requestedPage - 1;
                    }
                    showToast(e.getMessage());
                } finally {
                    // Runs after both a parse and a JSONException, so the list's refresh and
                    // load-more indicators stop either way.
                    grouponListView.stopRefresh();
                    grouponListView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String error) {
                // Unlike onSuccess, this path shows the error string directly, after the
                // indicators are stopped.
                grouponListView.stopRefresh();
                grouponListView.stopLoadMore();
                if (requestedPage > 1 && pageIndex == requestedPage) {
                    pageIndex = requestedPage - 1;
                }
                showToast(error);
            }
        });
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Advances before loading; a failure takes it back through the requestedPage check.
        pageIndex = pageIndex + 1;
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> p, View v, int position, long id) {
        try {
            Intent it = new Intent(context, GrouponDetailActivity.class);
            // Offset by one, so position 1 opens itemList[0]; an out-of-range position throws, and
            // the empty catch ignores it.
            it.putExtra("id", itemList.get(position - 1).id);
            context.startActivity(it);
        } catch (Exception e) {

        }
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("click_gridview_refresh");
        filter.addAction("auth_login_status_success");
        // Maximum priority for the two action strings below.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("click_gridview_refresh")) {
                // The new filter comes from the "id" extra and is sent as cpp_id on the refresh
                // that follows.
                cppId = intent.getStringExtra("id");
                grouponListView.startRefresh();
            } else if (intent.getAction().equals("auth_login_status_success")) {
                grouponListView.startRefresh();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, so no broadcast reaches the list after the
        // activity is destroyed.
        unregisterRefreshReceiver();
        super.onDestroy();
    }
}
