/*
 * Shows a paged list of auction items from the auction index endpoint, with pull-to-refresh and
 * load-more driven by the XListView callbacks. onCreate binds an adapter to the items list and
 * starts a refresh. onRefresh and onLoadMore set the shared page field and call loadData. Each
 * response replaces or extends items, measures how far the server clock is from the device clock
 * and hands that offset to the adapter. Load-more is enabled only after a full page of 10 rows
 * arrives.
 */
package com.norvitix.activity.auction;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.carmall.AuctionTwoTypeAdapter;
import com.norvitix.entity.CarMallItemBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AuctionListActivity extends BaseActivity implements XListView.XListViewListener {
    private XListView listView;
    /**
     * One-based page to request: onRefresh resets it to 1, onLoadMore raises it before the
     * request, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Given to the adapter's constructor and afterwards only cleared or appended to, never
     * reassigned.
     */
    private ArrayList<CarMallItemBeen> items = new ArrayList();
    private AuctionTwoTypeAdapter adapter;
    /**
     * Server time minus device time, e.g. server 1,000,500 against device 1,000,000 gives 500.
     */
    private long timeOffset;
    private long serverTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_list);
        initViews();
        initListeners();
        initUIAcionBar("限时竞拍");

        // The adapter must exist before any response arrives, because onSuccess calls
        // setTimeOffset on it.
        adapter = new AuctionTwoTypeAdapter(mContext,items,false);
        listView.setAdapter(adapter);
        listView.startRefresh();
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.auction_list_new_listview);
    }

    private void initListeners() {
        listView.setXListViewListener(this);
        // Load-more stays off until a response with at least 10 rows turns it on.
        listView.setPullLoadEnable(false);
    }

    private void loadData() {
        NetworkRequest request = NetworkRequest.getInstance();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("page",page);
        params.put("pageSize",10);
        // Captures the page this request is for, so a failure rolls back only if page still equals
        // it; e.g. page 3 failing while page is 3 sets it to 2, but if a refresh has since reset
        // page to 1 it stays 1.
        final int requestPage = page;

        request.requestWithAuthCallback(ApiEndpoints.auctionIndexUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object ret) {
                try {
                    serverTime = new JSONObject(ret.toString()).getJSONObject("info").getLong("serverTime");
                    timeOffset = serverTime - System.currentTimeMillis();
                    List<CarMallItemBeen> carmall = JSON.parseArray(new JSONObject(ret.toString()).getJSONObject("info").getJSONArray("rows").toString(),CarMallItemBeen.class);
                    // Page 1 replaces the list; any later page appends to it.
                    if(page == 1)items.clear();
                    items.addAll(carmall);
                    // Fewer than 10 rows is treated as the last page; exactly 10 leaves load-more
                    // on, and the next page, if empty, then turns it off.
                    if(carmall.size()<10){
                        listView.setPullLoadEnable(false);
                    }else {
                        listView.setPullLoadEnable(true);
                    }

                    adapter.setTimeOffset(timeOffset);

                }catch (Exception e){
                    e.printStackTrace();
                    if(requestPage > 1 && page == requestPage)page = requestPage - 1;
                }finally {
                    // Runs for success and parse failure alike, so whichever indicator is showing,
                    // refresh or load-more, is ended.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String error) {
                // Same rollback as the parse-failure path, so the next load-more asks for the
                // failed page again.
                if(requestPage > 1 && page == requestPage)page = requestPage - 1;
                listView.stopRefresh();
                listView.stopLoadMore();
                showToast(error);
            }
        });
    }
    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadData();
    }
}
