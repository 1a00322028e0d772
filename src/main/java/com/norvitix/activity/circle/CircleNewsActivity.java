/*
 * Shows the user's circle messages in a paged XListView and offers a one-item bottom menu, opened
 * from the action bar, that clears them all. Loading is driven by pageNum: onRefresh resets it to
 * 1, onLoadMore increases it, and then loadNews asks for a page of 10 using the stored token. The
 * reply either replaces or extends newsList, which the adapter displays. Pull-to-load is turned on
 * only after a full page arrives, and a failed request rolls pageNum back so the same page is
 * requested again. Clearing posts to the flush endpoint and, on success, empties the local list
 * without reloading.
 */
package com.norvitix.activity.circle;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.CircleNewsListBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.BottomMenuDialog;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子消息
 */
public class CircleNewsActivity extends BaseActivity implements BottomMenuDialog.OnItemSelectedListener, XListView.XListViewListener {

    private CircleNewsAdapter adapter;
    private XListView listView;
    /**
     * Shared with the adapter, so it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    private List<CircleNewsListBean> newsList = new ArrayList<CircleNewsListBean>();
    private BottomMenuDialog clearDialog;
    private List<String> clearItems = new ArrayList<String>();
    /**
     * 1-based page number sent by the next loadNews call.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_news);
        initUIAcionBar("消息");
        bindViews();
        setupListView();
        initClearDialog();
        adapter = new CircleNewsAdapter(mContext, newsList);
        listView.setAdapter(adapter);
        // Loads page 1 at once, since pull-refresh is turned off in setupListView.
        onRefresh();
    }

    private void bindViews() {
        listView = (XListView) findViewById(R.id.circle_news_listview);
    }

    private void setupListView() {
        listView.setXListViewListener(this);
        // Load-more stays off until loadNews receives a full page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    /**
     * 初始化清空dialog
     */
    private void initClearDialog() {
        clearItems.add("清空所有消息");
        clearDialog = new BottomMenuDialog(mContext, clearItems, this);
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        loadNews();
    }

    @Override
    public void onLoadMore() {
        pageNum += 1;
        loadNews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id onOptionsItemSelected matches to open the clear dialog.
        menu.add(Menu.NONE, 1, Menu.NONE, "清空").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                clearDialog.show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 底部对话框回调
     */
    @Override
    public void onItemSelected(int position) {
        // The dialog holds a single entry, so any position means clear all.
        clearAllNews();
    }

    private void loadNews() {
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mApp.preferences.getString("token", ""));
        params.put("pageNum", pageNum);
        // The same 10 is the threshold in onSuccess that decides whether more pages may exist.
        params.put("pageSize", 10);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleMsgUrl, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj) {
                LogUtils.log("TAG", obj.toString());
                dissmissDialog();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(obj.toString());
                    JSONObject infoObj = jsonObject.getJSONObject("info");
                    List<CircleNewsListBean> result = JSON.parseArray(infoObj.getJSONArray("list").toString(),
                            CircleNewsListBean.class);
                    // Page 1 replaces the list and later pages append to it. For example, a
                    // refresh that returns 10 items turns load-more on. If page 2 then returns 4,
                    // load-more turns off and the list holds 14.
                    if (pageNum == 1) {
                        newsList.clear();
                    }
                    if (result.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    newsList.addAll(result);
                    adapter.notifyDataSetChanged();
                    // Both are stopped because the same callback serves refresh and load-more.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                dissmissDialog();
                showToast(strMsg);
                // Undoes onLoadMore's increment so the next load-more asks for the same page, and
                // page 1 never drops below 1. For example, if loading page 3 fails, pageNum goes
                // back to 2.
                if (pageNum > 1) {
                    pageNum -= 1;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * 清空所有消息
     */
    private void clearAllNews() {
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mApp.preferences.getString("token", ""));
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.fcircleFlushMsgUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                LogUtils.log("TAG", obj.toString());
                dissmissDialog();
                // Only the local copy is emptied, and no reload follows.
                newsList.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String strMsg) {
                dissmissDialog();
                showToast(strMsg);
            }
        });
    }
}
