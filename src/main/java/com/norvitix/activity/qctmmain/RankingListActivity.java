/*
 * Shows a ranking list of items fetched page by page, sorted by whichever of three tabs is active.
 * Tapping a tab sets sortType, restarts at page 1 through onRefresh and turns that tab red and the
 * others back to the normal text color. The XListView's pull-to-refresh and load-more call
 * onRefresh and onLoadMore, which set page and then call loadData. loadData captures the page and
 * sort it asked for, so its callback can ignore replies for an old sort and undo a failed page
 * step. Load-more starts disabled and is turned on only after a full page of 10 rows arrives.
 */
package com.norvitix.activity.qctmmain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.qctmmain.adapter.QctmSpecialAdapter;
import com.norvitix.entity.QctmSpecialBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class RankingListActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView listView;

    private QctmSpecialAdapter adapter;
    //数据集合
    private List<QctmSpecialBean> list = new ArrayList<QctmSpecialBean>();
    private TextView salesTv;
    private TextView priceTv;
    private TextView newTv;
    /**
     * 1-based page of the latest request; onLoadMore raises it before loading and onFailure may
     * lower it again.
     */
    private int page = 1;
    //1销量排行 2上新排行 3降价排行
    private int sortType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        initUIAcionBar("排行榜");

        initViews();
        initListeners();

        // Built after the views exist and before the first load, so the first reply already has an
        // adapter to notify.
        adapter = new QctmSpecialAdapter(mContext, list);
        listView.setAdapter(adapter);
        loadData();
    }

    private void initViews() {
        salesTv = (TextView) findViewById(R.id.ranking_list_xiaoliang);
        priceTv = (TextView) findViewById(R.id.ranking_list_jiangjia);
        newTv = (TextView) findViewById(R.id.ranking_list_shangxin);
        listView = (XListView) findViewById(R.id.ranking_list_listview);
    }

    private void initListeners() {
        listView.setXListViewListener(this);
        //不加载更多
        listView.setPullLoadEnable(false);
        salesTv.setOnClickListener(this);
        priceTv.setOnClickListener(this);
        newTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ranking_list_xiaoliang:
                // The price-drop tab maps to 3 and the new-arrivals tab to 2, following the
                // field's code list rather than the order of the views.
                sortType = 1;
                onRefresh();
                salesTv.setTextColor(getResources().getColor(R.color.red));
                priceTv.setTextColor(getResources().getColor(R.color.text_color));
                newTv.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case R.id.ranking_list_jiangjia:
                sortType = 3;
                onRefresh();
                salesTv.setTextColor(getResources().getColor(R.color.text_color));
                priceTv.setTextColor(getResources().getColor(R.color.red));
                newTv.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case R.id.ranking_list_shangxin:
                sortType = 2;
                onRefresh();
                salesTv.setTextColor(getResources().getColor(R.color.text_color));
                priceTv.setTextColor(getResources().getColor(R.color.text_color));
                newTv.setTextColor(getResources().getColor(R.color.red));
                break;
        }
    }


    /**
     * 加载数据
     */
    private void loadData() {
        showProcessDilaog();
        // Snapshot of the request's state, because page and sortType may change before the reply
        // arrives, for example when another tab is tapped.
        final int requestPage = page;
        final int requestSort = sortType;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("desc", sortType);
        map.put("page", page);
        // The size of 10 must match the full-page check in onSuccess.
        map.put("pageSize", 10);
        new NetworkRequest().request(ApiEndpoints.tejiache4IndexAltUrl, map, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj) {
                LogUtils.log("TAG", obj.toString());
                // Example: tap sales (1), then price (3) quickly; the sort-1 reply arrives while
                // sortType is 3 and is dropped, so its rows never mix into the price list;
                // dismissing the dialog is left to the newer request's callback.
                if (requestSort != sortType) {
                    return;
                }
                dissmissDialog();
                try {
                    JSONObject object = new JSONObject(obj.toString()).getJSONObject("info");
                    List<QctmSpecialBean> rows = JSON.parseArray(object.getJSONArray("rows").toString(), QctmSpecialBean.class);
                    // A first-page reply replaces the list; any later page appends to it.
                    if (requestPage == 1) {
                        list.clear();
                    }
                    // For example, 7 rows means the last page, so load-more is turned off; exactly
                    // 10 leaves it on, and if nothing is left, the next load returns 0 rows and
                    // turns it off.
                    if (rows.size() < 10) {
                        listView.setPullLoadEnable(false);// 不足一页，禁止加载更多
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    list.addAll(rows);
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("加载失败");
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String err) {
                dissmissDialog();
                // Example: a load of page 3 fails while page is still 3 and the sort unchanged, so
                // page goes back to 2 and the next load-more retries 3; if a refresh has already
                // reset page to 1, nothing changes.
                if (requestPage > 1 && page == requestPage && requestSort == sortType) {
                    page--;
                }
                showToast(err);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets paging so that the reply clears the list instead of appending.
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadData();
    }

}
