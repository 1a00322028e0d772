/*
 * Lets the user pick a car pickup dealership and hands it back to the caller. loadStores sends the
 * "tid" from the launching Intent to the store-list endpoint. It turns the "info" array into city
 * groups with their stores and shows them in an ExpandableListView with every group expanded.
 * Tapping a store returns its name, city, address, price, id and coordinates with result code 2
 * and closes the screen; tapping a city header does nothing.
 */
package com.norvitix.carstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.CarStoreAddressAdapter;
import com.norvitix.entity.CarStoreAddressBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提车4S店
 */
public class Car4SStoreAdressActivity extends BaseActivity {
    private int tid;
    private ExpandableListView storeListView;
    private CarStoreAddressAdapter storeAdapter;
    private List<CarStoreAddressBean> storeAddresses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car4_sstore_adress);
        initUIAcionBar("提车4S店");
        // Defaults to 0 when the caller passes no "tid"; the value is sent as-is in the request.
        tid = this.getIntent().getIntExtra("tid", 0);
        storeListView= (ExpandableListView) findViewById(R.id.elv_carstore_address_list);
        loadStores();
        storeListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent=new Intent();
                // Groups are cities and children are stores, indexed directly into the list that
                // loadStores filled. Child clicks can only arrive after the adapter is set, so
                // storeAddresses is non-null here.
                intent.putExtra("s4name",storeAddresses.get(groupPosition).list.get(childPosition).s4name);
                intent.putExtra("cityName",storeAddresses.get(groupPosition).cityName);
                intent.putExtra("sale_address",storeAddresses.get(groupPosition).list.get(childPosition).sale_address);
                intent.putExtra("price", storeAddresses.get(groupPosition).list.get(childPosition).price);
                intent.putExtra("s4id", storeAddresses.get(groupPosition).list.get(childPosition).s4id);
                intent.putExtra("lng", storeAddresses.get(groupPosition).list.get(childPosition).map_lng);
                intent.putExtra("lat", storeAddresses.get(groupPosition).list.get(childPosition).map_lat);
                // The caller receives result code 2, not RESULT_OK.
                setResult(2, intent);
                finish();
                return true;
            }
        });
        storeListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups cannot be collapsed and stay
                // expanded.
                return true;
            }
        });
    }

    private void loadStores() {
        showProcessDilaog();
        HashMap<String, Object> parames = new HashMap<>();
        parames.put("tid", tid);
        NetworkRequest request = new NetworkRequest();
        request.send(ApiEndpoints.tejiache4CitysUrl, parames, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    org.json.JSONArray array = obj.optJSONArray("info");
                    // With no "info" array the list stays empty and no message is shown; the
                    // dialog was already dismissed above.
                    if (array == null) {
                        return;
                    }
                    // fastjson maps the array into beans, each holding a cityName and its list of
                    // stores.
                    storeAddresses = JSONArray.parseArray(array.toString(),CarStoreAddressBean.class);
                    storeAdapter = new CarStoreAddressAdapter(mContext, storeAddresses);
                    storeListView.setAdapter(storeAdapter);
                    // Expanding every group after setAdapter keeps all stores visible at once.
                    for (int i = 0; i < storeAdapter.getGroupCount(); i++) {
                        storeListView.expandGroup(i);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the user sees an empty list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                dissmissDialog();
                showToast(result);
            }
        });
    }
}
