/*
 * Shows a paged, pull-to-refresh list of special-price car entries for the selected city.
 * pageIndex is shared between the list callbacks and the request: refresh sets it to 1, load-more
 * adds one, and loadData sends it with a fixed page size of 10 and the stored city code. On
 * success, page 1 replaces the accumulated itemList and later pages append to it. On failure, a
 * load-more is rolled back so the same page is requested again.
 */
package com.norvitix.buycar;

import android.os.Bundle;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BuyCarPaiMai;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SpecialActivity extends BaseActivity implements XListView.IXListViewListener {


    private XListView listView;
    private SpecialCarAdapter adapter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :HH:mm");

    /**
     * Accumulates every page fetched since the last refresh and is handed to the adapter after
     * each non-empty page.
     */
    private ArrayList<BuyCarPaiMai> itemList = new ArrayList<BuyCarPaiMai>();
    private int pageIndex = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);

        initUIAcionBar("");

        initListView();

        adapter = new SpecialCarAdapter(mContext);
        listView.setAdapter(adapter);
        loadData();
    }

    private void initListView() {
        listView = (XListView) findViewById(R.id.special_listview);
        listView.setRefreshTime(dateFormat.format(new Date()));
        // Stays disabled until a full page arrives in onSuccess.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        pageIndex = pageIndex + 1;
        loadData();
    }


    private void loadData() {
        final NetworkRequest request = NetworkRequest.getInstance();
        String url = ApiEndpoints.tejiacheIndexUrl;
        int cityCode = LocalApplication.getInstance().preferences.getInt("selectCityCode", 0);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", pageIndex);
        params.put("pageSize", 10);
        params.put("city_id", String.valueOf(cityCode));
        request.requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // The list is emptied before the response is parsed, so a refresh whose body fails
                // to parse leaves the list empty.
                if (pageIndex == 1) {
                    itemList.clear();
                    adapter.setItems(itemList);
                }
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    List<BuyCarPaiMai> lt = NetworkRequest.parseList(jb.getJSONObject("info").toString(), "rows", BuyCarPaiMai.class);
                    itemList.addAll(lt);
                    if (pageIndex != 1) {
                        listView.stopLoadMore();
                    }
                    // A page of 10 or more rows, the requested pageSize, turns load-more on and an
                    // empty page turns it off; a page of 1 to 9 rows keeps the setting already in
                    // place.
                    if (lt == null || lt.size() == 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        adapter.setItems(itemList);
                        if (lt.size() >= 10) {
                            listView.setPullLoadEnable(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the indicators stop even when parsing throws.
                listView.stopRefresh();
                listView.stopLoadMore();
            }


            @Override
            public void onFailure(String msg) {
                // Keeps pageIndex on the last page that loaded; a failed refresh leaves it at 1.
                if (pageIndex > 1) {
                    pageIndex = pageIndex - 1;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }
}
