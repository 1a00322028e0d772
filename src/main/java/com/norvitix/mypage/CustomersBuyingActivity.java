/*
 * Shows a paged list of customer purchase requests in an XListView. onRefresh resets page to 1 and
 * onLoadMore increments it; both call loadData, which posts the token, page and page size. Page 1
 * replaces the list and later pages append, and load-more is enabled only when a full page came
 * back. On any failure page is stepped back, so the next load-more retries the same page.
 */
package com.norvitix.mypage;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CustomersBuyingBean;
import com.norvitix.mypage.adapter.CustomerBuyingAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomersBuyingActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView listView;
    private CustomerBuyingAdapter adapter;
    private int page = 1;
    private int pageSize = 15;

    private List<CustomersBuyingBean> customersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers_buying);
        initUIAcionBar("客户求购");

        initViews();
        // Load-more stays off until a response returns a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new CustomerBuyingAdapter(mContext, customersList);
        listView.setAdapter(adapter);
        listView.startRefresh();
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.xlv_customers_buying);
    }

    private void loadData() {
        showProcessDilaog();
        String token = LocalApplication.getInstance().prefs.getString("token", "");
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("page", page);
        params.put("pageSize", pageSize);

        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.seekPurchaseMsgUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                dissmissDialog();
                try {
                    JSONObject object = new JSONObject(data.toString());
                    List<CustomersBuyingBean> list = JSON.parseArray(object.getJSONArray("info").toString(), CustomersBuyingBean.class);
                    // Page 1 replaces the list, so a refresh never keeps stale rows.
                    if (page == 1) {
                        customersList.clear();
                    }
                    customersList.addAll(list);

                    // With pageSize 15, a response of 15 items means more may follow. A response
                    // of 7 marks the last page and disables load-more.
                    if (list.size() == pageSize) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rolling back keeps page in step with the data shown. If page 3 fails it
                    // returns to 2, and the next load-more asks for 3 again; page 1 is never
                    // decremented.
                    if (page > 1) {
                        page--;
                    }
                    showToast("数据解析失败");
                } finally {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                if (page > 1) {
                    page--;
                }
                showToast(error);
                listView.stopRefresh();
                listView.stopLoadMore();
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
        // Incremented before loading; loadData undoes this if the request or parse fails.
        page++;
        loadData();
    }
}
