/*
 * Shows a paged, pull-to-refresh list of group-buy entries for the selected city, and opens a
 * detail list when an entry is tapped. pageIndex is the shared state: refresh resets it to 1,
 * load-more increments it, and loadData sends it. The success callback clears the list only for
 * page 1 and appends otherwise, while the failure callback rolls back a failed load-more. The
 * adapter is built with a server time taken from the launching intent, falling back to the device
 * clock.
 */
package com.norvitix.buycar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.groupon.GrouponNewListActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Groupon;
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

public class GrouponMainActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView listView;
    private GrouponAdapter adapter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :HH:mm");
    private long serverTime;
    private ArrayList<Groupon> grouponList = new ArrayList<Groupon>();
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupon_main);

        initUIAcionBar("");

        initListView();

        serverTime = getIntent().getLongExtra("serverTime", System.currentTimeMillis());
        adapter = new GrouponAdapter(mContext, serverTime);

        listView.setAdapter(adapter);
        loadData();
    }

    private void initListView() {
        listView = (XListView) findViewById(R.id.groupon_listview);
        listView.setRefreshTime(dateFormat.format(new Date()));
        // Load-more stays off until a page comes back full, so a short first page never offers a
        // second.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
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

    /**
     * 获取团购主页列表数据
     */
    private void loadData() {
        final NetworkRequest request = NetworkRequest.getInstance();
        String url = ApiEndpoints.tuangouIndexOldUrl;
        // The city falls back to 0 when none has been stored in preferences.
        int cityCode = LocalApplication.getInstance().preferences.getInt("selectCityCode", 0);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", pageIndex);
        params.put("pageSize", 10);
        params.put("city_id", String.valueOf(cityCode));
        request.requestWithAuthCallback(url, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object result) {

                // The list is cleared before parsing, so a refresh empties the list even if the
                // response then fails to parse.
                if (pageIndex == 1) {
                    grouponList.clear();
                    adapter.setItems(grouponList);
                }

                try {
                    JSONObject jb = new JSONObject(result.toString());
                    List<Groupon> lt = NetworkRequest.parseList(jb.getJSONObject("info").toString(), "rows", Groupon.class);
                    grouponList.addAll(lt);
                    if (pageIndex != 1) {
                        listView.stopLoadMore();
                    }

                    // A page of 10 or more rows, matching pageSize, enables load-more, and an
                    // empty page turns it off. A page of 1 to 9 rows keeps the current setting;
                    // for example, a first page of 7 rows leaves it disabled from initListView.
                    if (lt == null || lt.size() == 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        adapter.setItems(grouponList);
                        if (lt.size() >= 10) {
                            listView.setPullLoadEnable(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both indicators are stopped on every success path, including a parse failure
                // caught above.
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void onFailure(String msg) {
                // Only a failed load-more is undone, so the next pull asks for the same page;
                // pageIndex never drops below 1.
                if (pageIndex > 1) {
                    pageIndex = pageIndex - 1;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(this, GrouponNewListActivity.class);
            // List positions are offset by one against grouponList, so position 1 opens the first
            // entry. Any exception, such as an index out of range, is swallowed and nothing opens.
            intent.putExtra("", grouponList.get(position - 1).id);
            intent.putExtra("title", grouponList.get(position - 1).title);
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
