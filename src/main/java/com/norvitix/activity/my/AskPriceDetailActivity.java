/*
 * Shows one ask-price record, chosen by the id intent extra, as a header above a paged list of
 * orders. loadDetail fetches the record and the first page of orders in one authenticated request.
 * It fills the header and the adapter, and turns load-more on only when that page is full. Each
 * load-more pull raises the shared page counter and calls loadOrders for that page, which appends
 * the results or rolls the counter back. Tapping an order opens AdviserDetailActivity with that
 * order's ids and the record's cpp_detail_id.
 */
package com.norvitix.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.adviser.AdviserDetailActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.AskPriceDetailAdapter;
import com.norvitix.entity.AskPrice;
import com.norvitix.entity.AskPriceDetailItem;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.xlistview.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AskPriceDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.XListViewListener {

    private XListView listView;
    private ImageView headImage;
    private TextView titleView, countView;
    private AskPriceDetailAdapter adapter;
    private View headView;
    /**
     * Filled by loadDetail and read again by onItemClick for the cppDetailId extra.
     */
    private AskPrice askPrice;
    /**
     * Starts at 1; onLoadMore raises it and loadOrders lowers it again on an empty page or a
     * failure, so it names the last page that returned orders.
     */
    private int page = 1;
    /**
     * A page this size or larger means more may follow; a shorter page turns load-more off.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_price_detail);
        initUIAcionBar("我的询价详细");
        initViews();
        loadDetail();
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.lv_ask_price);
        headView = LayoutInflater.from(mContext).inflate(
                R.layout.view_ask_price_detail_head, null);
        headImage = (ImageView) headView.findViewById(R.id.iv_my_orders);
        titleView = (TextView) headView.findViewById(R.id.tv_title);
        countView = (TextView) headView.findViewById(R.id.tv_count);
        headView.setOnClickListener(createHeadClickListener());
        // The header takes list position 0, which is why onItemClick subtracts
        // getHeaderViewsCount.
        listView.addHeaderView(headView);
        // Load-more starts off and is turned on only once a full page arrives; pull refresh stays
        // off.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        adapter = new AskPriceDetailAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
    }

    private View.OnClickListener createHeadClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * 获取询价单详情
     * url：zsmc3_getRecordInfo.x
     * 参数：id
     */
    private void loadDetail() {
        showProcessDilaog();
        String url = ApiEndpoints.apiBaseUrl + "zsmc3_getRecordInfo.x?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", getIntent().getStringExtra("id"));
        final NetworkRequest request = new NetworkRequest();
        LogUtils.debug("TAG", url + params.toString());
        request.requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.debug("TAG", object.toString());
                // The dialog and indicators are cleared before parsing, so they stop even if the
                // JSON handling below throws.
                finishLoading();
                try {
                    if ("1".equals(new JSONObject(object.toString()).optString("result"))) {
                        // The record is the object under info.record; if it parses to null, the
                        // header keeps its layout defaults.
                        askPrice = NetworkRequest.parseObject(new JSONObject(object.toString()).getJSONObject("info").optString("record"), AskPrice.class);
                        if (null != askPrice) {
                            titleView.setText(askPrice.cpp_detail_name);
                            countView.setText(askPrice.baojia_count + "");
                            // The cover path uses cpp_detail_id twice, once as the folder and once
                            // in the file name with an _3 suffix.
                            ImageDisplayUtils.displayUnscaled(headImage, "http://www.carapp.example/file/a/carcover/" + askPrice.cpp_detail_id + "/" + askPrice.cpp_detail_id + "_3.jpg");
                        }
                        // In this response the orders array sits inside info.
                        List<AskPriceDetailItem> list = NetworkRequest.parseList(new JSONObject(object.toString()).getJSONObject("info").toString(), "orders", AskPriceDetailItem.class);
                        // On page 1 an empty list changes nothing and leaves the adapter as it
                        // was; a non-empty page replaces the items on page 1 and appends them on
                        // later pages.
                        if (list.size() != 0 || page != 1) {
                            if (list.size() > 0) {
                                // With pageSize 10, a page of 10 keeps load-more on and a page of
                                // 4 turns it off.
                                if (list.size() >= pageSize) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                                if (page == 1) {
                                    adapter.setItems(list);
                                } else {
                                    adapter.appendItems(list);
                                }
                            } else {
                                page--;
                                listView.setPullLoadEnable(false);
                            }
                        }
                    } else {
                        // On a result other than 1, the toast shows the info object as the error
                        // text; if info is missing, the JSONException from getJSONObject is caught
                        // below.
                        showToast("获取数据失败：" + new JSONObject(object.toString()).getJSONObject("info").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                finishLoading();
                showToast("获取数据失败：" + errorEvent);
            }
        });
    }

    /**
     * 获取订单列表
     */
    private void loadOrders() {
        // Requests orders for the current page at pageSize; by this point onLoadMore has already
        // raised the page.
        String url = ApiEndpoints.apiBaseUrl + "zsmc3_getConOrderInfo.x?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(pageSize));
        final NetworkRequest request = new NetworkRequest();
        LogUtils.debug("TAG", url + params.toString());
        request.requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtils.debug("TAG", object.toString());
                finishLoading();
                try {
                    if ("1".equals(new JSONObject(object.toString()).optString("result"))) {
                        // Unlike loadDetail, this reads orders from the top level of the response
                        // rather than from info.
                        List<AskPriceDetailItem> list = NetworkRequest.parseList(object.toString(), "orders", AskPriceDetailItem.class);
                        // With pageSize 10, page 2 returning 4 orders appends them and turns
                        // load-more off, while page 3 returning none lowers page back to 2.
                        if (list.size() != 0 || page != 1) {
                            if (list.size() > 0) {
                                if (list.size() >= pageSize) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                                if (page == 1) {
                                    adapter.setItems(list);
                                } else {
                                    adapter.appendItems(list);
                                }
                            } else {
                                page--;
                                listView.setPullLoadEnable(false);
                            }
                        }
                    } else {
                        showToast("获取数据失败：" + new JSONObject(object.toString()).getJSONObject("info").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                page--;
                finishLoading();
                showToast("获取数据失败：" + errorEvent);
            }
        });
    }

    /**
     * Dismisses the progress dialog and stops both XListView indicators, whichever request started
     * them.
     */
    private void finishLoading() {
        dissmissDialog();
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request; an empty page or a failure rolls it back.
        page++;
        loadOrders();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AdviserDetailActivity.class);
        // Subtracting the header count maps list positions to adapter indexes; with one header,
        // position 1 is item 0.
        intent.putExtra("id", ""+((AskPriceDetailItem) adapter.getItem(position-listView.getHeaderViewsCount())).id);
        intent.putExtra("title", "购车顾问详细");
        intent.putExtra("dealer_id", ""+((AskPriceDetailItem) adapter.getItem(position-listView.getHeaderViewsCount())).dealer_id);
        intent.putExtra("dc_id", ""+((AskPriceDetailItem) adapter.getItem(position-listView.getHeaderViewsCount())).con_id);
        // This value comes from the record loaded by loadDetail, not from the tapped order.
        intent.putExtra("cppDetailId", ""+askPrice.cpp_detail_id);
        intent.putExtra("name", ""+((AskPriceDetailItem) adapter.getItem(position-listView.getHeaderViewsCount())).name);
        startActivity(intent);
    }
}
