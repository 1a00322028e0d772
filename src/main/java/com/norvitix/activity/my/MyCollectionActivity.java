/*
 * Lists the user's saved items in one of three categories, chosen by tabs in a custom action bar,
 * and reloads the whole list on each refresh. A tab click records the category in type, restyles
 * the tabs and triggers the list's auto-refresh. onRefresh and onLoadMore both call
 * loadCollections, which sends type and uid in a Base64-wrapped message and replaces the items
 * list in place. The adapter is built on that same list, so every change is followed by
 * notifyDataSetChanged.
 */
package com.norvitix.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.CollectionAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CollectionBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements XListView.XListViewListener {

    /**
     * Shared with the adapter; loads clear and refill this list rather than assigning a new one.
     */
    private List<CollectionBeen> items = new ArrayList<CollectionBeen>();
    private RelativeLayout backView;
    private LinearLayout carLayout, carxiLayout, newsLayout;
    private TextView carText, carxiText, newsText;
    private View carLine, carxiLine, newsLine;
    private XListView listView;
    /**
     * Category sent with each request: 0 for car series, 1 for news and 2 for car models, matching
     * the tabs in onClick. It starts at 0.
     */
    private int type = 0;
    private CollectionAdapter collectionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);

        initActionBar();
        initListView();
        bindListeners();
        // The adapter is created before the auto-refresh so the load callback has an adapter to
        // notify.
        collectionAdapter = new CollectionAdapter(mContext, items);
        listView.setAdapter(collectionAdapter);
        listView.autoRefresh();
    }

    private void initListView() {
        listView = (XListView) findViewById(R.id.my_collection_listview);
    }

    public void initActionBar() {
        // The custom view takes over the bar and its own back area handles navigation, so the
        // home-as-up arrow is turned off.
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View view = getLayoutInflater().inflate(R.layout.actionbar_my_collection, null);
        actionBar.setCustomView(view);
        backView = (RelativeLayout) view.findViewById(R.id.my_collection_back);
        carLayout = (LinearLayout) view.findViewById(R.id.my_collection_car_layout);
        carText = (TextView) view.findViewById(R.id.my_collection_car);
        carLine = view.findViewById(R.id.my_collection_car_line);
        carxiLayout = (LinearLayout) view.findViewById(R.id.my_collection_carxi_layout);
        carxiText = (TextView) view.findViewById(R.id.my_collection_carxi);
        carxiLine = view.findViewById(R.id.my_collection_carxi_line);
        newsLayout = (LinearLayout) view.findViewById(R.id.my_collection_news_layout);
        newsText = (TextView) view.findViewById(R.id.my_collection_news);
        newsLine = view.findViewById(R.id.my_collection_news_line);
    }

    private void bindListeners() {
        // The activity is the click listener for the back area and all three tabs; onClick tells
        // them apart by view id.
        backView.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        carxiLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        listView.setXListViewListener(this);
        // Paging stays off because the request carries no page parameters and each load fetches
        // the category's whole list.
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_collection_back:
                finish();
                break;
            case R.id.my_collection_car_layout:
                // type must be set before the refresh so the request carries the new category. The
                // chosen tab's text turns red and its underline shows, while the other two turn
                // grey with hidden underlines.
                type = 2;
                listView.autoRefresh();
                carText.setTextColor(getResources().getColor(R.color.text_red));
                carLine.setVisibility(View.VISIBLE);
                carxiText.setTextColor(getResources().getColor(R.color.text_titile));
                carxiLine.setVisibility(View.INVISIBLE);
                newsText.setTextColor(getResources().getColor(R.color.text_titile));
                newsLine.setVisibility(View.INVISIBLE);
                break;
            case R.id.my_collection_carxi_layout:
                // Car series tab, type 0, styled the same way.
                type = 0;
                listView.autoRefresh();
                carText.setTextColor(getResources().getColor(R.color.text_titile));
                carLine.setVisibility(View.INVISIBLE);
                carxiText.setTextColor(getResources().getColor(R.color.text_red));
                carxiLine.setVisibility(View.VISIBLE);
                newsText.setTextColor(getResources().getColor(R.color.text_titile));
                newsLine.setVisibility(View.INVISIBLE);
                break;
            case R.id.my_collection_news_layout:
                // News tab, type 1, styled the same way.
                type = 1;
                listView.autoRefresh();
                carText.setTextColor(getResources().getColor(R.color.text_titile));
                carLine.setVisibility(View.INVISIBLE);
                carxiText.setTextColor(getResources().getColor(R.color.text_titile));
                carxiLine.setVisibility(View.INVISIBLE);
                newsText.setTextColor(getResources().getColor(R.color.text_red));
                newsLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // With no page parameters, load-more repeats a full reload just like onRefresh.
        loadCollections();
    }

    private void loadCollections() {
        JSONObject jo = new JSONObject();
        try {
            // If a put failed, the message would still be sent with whatever fields had been set.
            jo.put("type", type);
            jo.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The param object is embedded in a wrapper string carrying the message type. The string
        // is then Base64-encoded, with getBytes using the platform default charset (UTF-8 on
        // Android), and sent as the single "msg" form value.
        String str = "{msgType:113,param:" + jo.toString() + "}";
        str = Base64Util.base64Encode(str.getBytes());
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, String> entity = new HashMap<String, String>();
        entity.put("msg", str);
        request.requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x", entity, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // The list lives at data.info in the response; a missing key or a non-array
                    // value throws and falls into the catch.
                    JSONObject data = new JSONObject(response.toString()).getJSONObject("data");
                    List<CollectionBeen> collections = JSON.parseArray(data.getJSONArray("info").toString(),
                            CollectionBeen.class);
                    // Clearing before adding makes each response replace the previous category's
                    // rows.
                    items.clear();
                    items.addAll(collections);
                    collectionAdapter.notifyDataSetChanged();
                    // Type 1 has no empty-list toast.
                    if (items.size() == 0) {
                        switch (type) {
                            case 0:
                                showToast("暂无收藏的车系");
                                break;
                            case 2:
                                showToast("暂无收藏的车款");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure the list is emptied too, so rows from an earlier category
                    // are not left on screen.
                    items.clear();
                    collectionAdapter.notifyDataSetChanged();
                    showToast("加载失败");
                } finally {
                    // finally stops both indicators whether parsing succeeded or not.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String s) {
                listView.stopRefresh();
                listView.stopLoadMore();
                // The failure text from the request layer is shown as-is.
                showToast(s);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each refresh reloads whichever category is currently in type.
        loadCollections();
    }
}
