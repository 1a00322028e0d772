/*
 * Loads the user's orders page by page, sending uid, page and size as strings. Each page goes into
 * one adapter created in bindViews: page 1 replaces the items and later pages append. onRefresh
 * and onLoadMore set page and call loadOrders, and a reply whose "result" is not "1" only shows a
 * toast. Tapping a row opens one of three detail screens chosen by order type. Returning from a
 * screen started with request code 1001 refreshes the list.
 */
package com.norvitix.carstore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.order.OrderDetailActivity;
import com.norvitix.activity.order.OrderDetailsActivity;
import com.norvitix.adapter.OrderListAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.MyAllOrder;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Single paged list of all order types, backed by OrderListAdapter. On an empty first page it
 * shows a hint instead.
 */
public class MyAllOrdersActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private XListView listView;
    private TextView hintText;

    private int page = 1;
    private int pageSize = 10;
    private OrderListAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_all_orders);
        initUIAcionBar("我的订单");
        bindViews();
        listView.autoRefresh();

    }

    /**
     * The adapter is created once here and kept for the activity's life; load-more stays off until
     * a full page arrives.
     */
    private void bindViews() {
        listView = (XListView) findViewById(R.id.lv_my_orders);
        listView.setPullLoadEnable(false);
        orderAdapter = new OrderListAdapter(mContext);
        listView.setAdapter(orderAdapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        hintText = (TextView) findViewById(R.id.tv_hint);
    }


    private void loadOrders() {
        String url = ApiEndpoints.apiBaseUrl + "zsmc3/index/getUserOrdersByPage2.x?";
        HashMap<String, Object> params = new HashMap<>();
        // uid falls back to "0" when no user id is stored.
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("page", page + "");
        params.put("size", pageSize + "");
        final NetworkRequest networkRequest = NetworkRequest.getInstance();
        networkRequest.requestWithAuthCallback(url, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        Log.e("haha", "我的订单object = " + obj);
                        try {
                            // A result other than "1" shows the "info" object in a toast and
                            // returns; the finally block still stops the loading animations.
                            if (!"1".equals(new JSONObject(obj.toString()).optString("result"))) {
                                showToast("获取数据失败：" + new JSONObject(obj.toString()).getJSONObject("info").toString());
                                return;
                            }
                            List<MyAllOrder> list = NetworkRequest.parseList(obj.toString(), "info", MyAllOrder.class);
                            long time = new JSONObject(obj.toString()).getLong("server_time");
                            // Three cases. An empty page 1 hides the list and shows the hint. A
                            // non-empty page updates the adapter and enables load-more when it
                            // holds at least 10 items. An empty later page steps page back and
                            // disables load-more, so after page 3 returns nothing, page is 2 and
                            // no further load is offered.
                            if (list.size() == 0 && page == 1) {
                                hintText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else if (list.size() > 0) {
                                if (list.size() >= pageSize) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                                if (page == 1) {
                                    orderAdapter.replaceItems(list);
                                } else {
                                    orderAdapter.appendItems(list);
                                }
                                // The server time is handed to the adapter after its items change.
                                orderAdapter.setCurrentTime(time);
                            } else {
                                page--;
                                listView.setPullLoadEnable(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            stopLoading();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // A failed later page is rolled back so the next load-more retries it; no
                        // message is shown.
                        if (page > 1) {
                            page--;
                        }
                        stopLoading();
                    }
                });
    }

    private void stopLoading() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadOrders();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadOrders();
    }

    /**
     * position minus the header count gives the adapter index. Type 3 opens the order form screen
     * with "order_id", and type 5 opens the order details screen with "oid". Any other type opens
     * the order detail screen with the same id as "crId". Type 3 and the fallback use request code
     * 1001, so the list refreshes on return; type 5 does not.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (((MyAllOrder) orderAdapter.getItem(position - listView.getHeaderViewsCount())).type == 3) {
            Intent intent = new Intent(this, OrderFormCondition2Activity.class);
            intent.putExtra("order_id", ((MyAllOrder) orderAdapter.getItem(position - listView.getHeaderViewsCount())).ass_id + "");
            this.startActivityForResult(intent, 1001);
        } else if (((MyAllOrder) orderAdapter.getItem(position - listView.getHeaderViewsCount())).type == 5) {
            Intent intent = new Intent(this, OrderDetailsActivity.class);
            intent.putExtra("oid", ((MyAllOrder) orderAdapter.getItem(position - listView.getHeaderViewsCount())).ass_id + "");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("crId", ((MyAllOrder) orderAdapter.getItem(position - listView.getHeaderViewsCount())).ass_id + "");
            this.startActivityForResult(intent, 1001);
        }
    }

    /**
     * Refreshes on request code 1001 whatever the result code, so a detail screen closed with back
     * still reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            listView.autoRefresh();
        }
    }
}
