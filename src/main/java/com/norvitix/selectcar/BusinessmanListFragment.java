/*
 * Shows one of two merchant lists in a RecyclerView inside a SwipeToLoadLayout, chosen by a type
 * fixed at creation. Type 0 shows latest sources, and any other value shows demand entries. Both
 * come from the merchant index endpoint, and loadData merges only the list for this type from the
 * reply's info object, then notifies that list's adapter. A reply of exactly 10 entries enables
 * load-more, which raises pageNum and calls loadData again. Pull-to-refresh is disabled, so the
 * first page loads each time the view is created.
 */
package com.norvitix.selectcar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.norvitix.activity.R;
import com.norvitix.entity.BusinessmanBean;
import com.norvitix.entity.LatestSource;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.selectcar.adapter.BusinessmanRecyclerAdapter;
import com.norvitix.selectcar.adapter.CarsShopListAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家列表Fragment
 *
 */
public class BusinessmanListFragment extends BaseV4Fragment implements OnLoadMoreListener, OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Holds the parsed info object from the latest successful response.
     */
    private BusinessmanBean bean = new BusinessmanBean();

    /**
     * Each instance uses only one of these lists and its adapter, the pair that matches type.
     */
    List<LatestSource> latestList = new ArrayList<LatestSource>();
    List<LatestSource> demandList = new ArrayList<LatestSource>();

    private BusinessmanRecyclerAdapter companyAdapter;
    private CarsShopListAdapter demandAdapter;
    /**
     * Set by newInstance and read back from the arguments in onCreateView.
     */
    private int type;
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_businessman_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipetoloadlayout);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        if (getArguments() != null) {
            // The default is the field's current value, so a missing key keeps whatever
            // newInstance set.
            type = getArguments().getInt("type", type);
        }
        // Only the adapter for this type is created. loadData branches on the same type, so it
        // notifies only the adapter that exists.
        if(type == 0){
            companyAdapter = new BusinessmanRecyclerAdapter(activity, latestList);
            recyclerView.setAdapter(companyAdapter);
        }else{
            demandAdapter = new CarsShopListAdapter(activity, demandList);
            recyclerView.setAdapter(demandAdapter);
        }
        // Each new view starts again at page 1, so a recreated view reloads from the first page.
        pageNum = 1;
        loadData();
        setupSwipeLayout();
        return rootView;
    }

    private void setupSwipeLayout() {
        swipeLayout.setLoadingMore(false);
        // Refresh is off, so paging moves forward only through load-more.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    public static BusinessmanListFragment newInstance(int tab) {
        BusinessmanListFragment fragment = new BusinessmanListFragment();
        // type goes both into the field and into the arguments bundle. The system restores only
        // the bundle when it recreates the fragment.
        fragment.type = tab;
        Bundle args = new Bundle();
        args.putInt("type", tab);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadData() {
        showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The server receives the same type value that selects which list is read from the reply.
        params.put("type", type);
        params.put("pageNum", pageNum);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.merchantIndexUrl, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                hideLoading();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // Parses "info" into BusinessmanBean. If that key is missing, a JSONException
                    // leaves both lists unchanged.
                    bean = JSON.parseObject(json.getJSONObject("info").toString(), BusinessmanBean.class);
                    if(type == 0){
                        if (pageNum == 1) {
                            latestList.clear();
                        }
                        // A null list adds nothing, and the check below then disables load-more.
                        if (bean.latest_source != null) {
                            latestList.addAll(bean.latest_source);
                        }
                        // Exactly 10 entries keeps load-more enabled; otherwise it is turned off.
                        if (bean.latest_source != null && bean.latest_source.size() == 10) {
                            swipeLayout.setLoadingMore(true);
                            swipeLayout.setLoadMoreEnabled(true);
                        } else {
                            swipeLayout.setLoadingMore(false);
                            swipeLayout.setLoadMoreEnabled(false);
                        }
                        companyAdapter.notifyDataSetChanged();
                    }else{
                        if (pageNum == 1) {
                            demandList.clear();
                        }
                        if (bean.demand_info != null) {
                            demandList.addAll(bean.demand_info);
                        }
                        if (bean.demand_info != null && bean.demand_info.size() == 10) {
                            swipeLayout.setLoadingMore(true);
                            swipeLayout.setLoadMoreEnabled(true);
                        } else {
                            swipeLayout.setLoadingMore(false);
                            swipeLayout.setLoadMoreEnabled(false);
                        }
                        demandAdapter.notifyDataSetChanged();
                    }
                    // Clears the loading-more state in both branches once the page is merged.
                    swipeLayout.setLoadingMore(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("数据解析失败");
                    swipeLayout.setLoadingMore(false);
                }

            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                showToast(msg);
                // Undoes onLoadMore's increment, so the next load-more asks for the same page
                // again.
                if (pageNum > 1) {
                    pageNum--;
                }
                swipeLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page is raised first and then loaded. A failure lowers it again.
        pageNum++;
        loadData();
    }
}
