/*
 * Shows the signed-in user's account manager in a list. onCreate wires an XListView to an adapter
 * over managerList and calls loadManagers once. loadManagers posts the stored token to the manager
 * endpoint and, on success, turns the "info" object into at most one MyManagerBean before
 * refreshing the adapter. onRefresh and onLoadMore change pageNumber before reloading, and a
 * pageNumber of 1 decides whether earlier rows are cleared.
 */
package com.norvitix.mypage;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.MyManagerBean;
import com.norvitix.mypage.adapter.MyManagerAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的客户经理Activity
 */
public class MyAccountManagerActivity extends BaseActivity
        implements XListView.XListViewListener {

    private XListView managerListView;
    private MyManagerAdapter adapter;
    private int pageNumber;
    /**
     * Rows shown by the adapter. Each successful response appends to this list in place, after
     * clearing it when pageNumber is 1, and then calls notifyDataSetChanged.
     */
    private List<MyManagerBean> managerList = new ArrayList<>();
    private int pageSize = 15;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_manager);
        initUIAcionBar("我的客户经理");
        initListView();
        // Pull-to-load starts off. The success callback turns it on only when a response held
        // exactly 10 entries.
        managerListView.setPullLoadEnable(false);
        managerListView.setXListViewListener(this);
        managerListView.setPullRefreshEnable(false);

        adapter = new MyManagerAdapter(mContext, managerList);
        managerListView.setAdapter(adapter);
        loadManagers();
    }

    private void initListView() {
        managerListView = (XListView) findViewById(R.id.xlv_my_manager);
    }

    // 客户经理列表
    private void loadManagers() {
        showProcessDilaog();

        // The token defaults to "" when none is stored, and it is sent as the only request
        // parameter.
        String token = LocalApplication.getInstance().prefs.getString("token", "");

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("token", token);

        new NetworkRequest().sendRequest(ApiEndpoints.managerListUrl, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                dissmissDialog();
                try {
                    List<MyManagerBean> list = new ArrayList<>();
                    JSONObject json = new JSONObject(data.toString());
                    MyManagerBean bean = JSON.parseObject(
                            json.getJSONObject("info").toString(), MyManagerBean.class);
                    // The response yields zero or one bean. A bean whose manager_name is empty is
                    // dropped, so an account with no manager shows an empty list.
                    list.clear();
                    if (!TextUtils.isEmpty(bean.manager_name)) {
                        list.add(bean);
                    }
                    if (pageNumber == 1) {
                        managerList.clear();
                    }
                    managerList.addAll(list);

                    if (list.size() == 10) {
                        managerListView.setPullLoadEnable(true);
                    } else {
                        managerListView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    managerListView.stopRefresh();
                    managerListView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String exception) {
                showToast(exception);
                dissmissDialog();
                managerListView.stopRefresh();
                managerListView.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets to page 1, so the next successful response clears the old rows before adding the
        // new ones.
        pageNumber = 1;
        loadManagers();
    }

    @Override
    public void onLoadMore() {
        pageNumber++;
        loadManagers();
    }
}
