/*
 * Lists car sources from one of two merchant endpoints, chosen by the "type" extra (0 or 1). The
 * list is filtered by a car style and a city that the user picks in other screens. Tapping either
 * filter bar opens a picker through startActivityForResult, and onActivityResult stores the
 * returned id, shows its name and restarts the list. onRefresh and onLoadMore set pageNum and call
 * loadSources, whose callback replaces or extends sourceList, the list the adapter was built on. A
 * reply of exactly 10 sources turns load-more on, and a failed or unparsable page moves pageNum
 * back.
 */
package com.norvitix.selectcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.LatestSource;
import com.norvitix.selectcar.adapter.BusinessmanListAdapter;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部车源
 *
 */
public class AllCarsSourceActivity extends BaseActivity implements XListView.IXListViewListener {
    private LinearLayout cityLayout;
    private TextView cityText;

    private LinearLayout styleLayout;
    private TextView styleText;

    private XListView listView;
    /**
     * The last page as parsed from the response. It is kept apart from sourceList so that its size
     * alone decides whether load-more is enabled.
     */
    private List<LatestSource> fetchedSources = new ArrayList<LatestSource>();
    /**
     * Accumulated rows shared with the adapter. They are cleared only when page 1 arrives.
     */
    private List<LatestSource> sourceList = new ArrayList<LatestSource>();
    /**
     * The filter ids start null and are sent as they are until the style or city picker returns a
     * value.
     */
    private String cppDetailId;
    private String carName;
    private String cityId;
    private String cityName;
    private int pageNum = 1;
    private BusinessmanListAdapter adapter;
    /**
     * 0 and 1 select both the title and the endpoint. A missing extra gives -1, which matches
     * neither, so the title is left unset and the URL empty.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_cars_source);
        type = getIntent().getIntExtra("type", -1);
        if (type == 0) {
            initUIAcionBar("全部车源");
        }
        if (type == 1) {
            initUIAcionBar("自营车源");
        }
        findViews();
        initListeners();
        adapter = new BusinessmanListAdapter(mContext, sourceList);
        listView.setAdapter(adapter);
        listView.startRefresh();
    }

    private void initListeners() {
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // Both filter bars send their clicks to this activity's onClick.
        cityLayout.setOnClickListener(this);
        styleLayout.setOnClickListener(this);
    }

    private void findViews() {
        cityLayout = (LinearLayout)findViewById(R.id.ll_select_city);
        cityText = (TextView)findViewById(R.id.tv_select_city);
        styleLayout = (LinearLayout)findViewById(R.id.ll_select_car_style);
        styleText = (TextView)findViewById(R.id.tv_select_car_style);
        listView = (XListView)findViewById(R.id.xlv_all_car_source_list);
    }

    private void loadSources() {
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        NetworkRequest request = new NetworkRequest();
        params.put("pageNum", pageNum);
        params.put("cppDetailId", cppDetailId);
        params.put("cityId", cityId);
        String URL = "";
        if(type == 0){
            URL = ApiEndpoints.merchantCarSourceUrl;
        }
        if(type == 1){
            URL = ApiEndpoints.merchantSelfCarSourceUrl;
        }
        request.requestWithAuthCallback(URL, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                dissmissDialog();
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // Expects "info" to be a JSON array of sources. If it is missing or not an
                    // array, a JSONException jumps to the catch below.
                    fetchedSources = JSON.parseArray(json.getJSONArray("info").toString(), LatestSource.class);
                    if (pageNum == 1) {
                        sourceList.clear();
                    }
                    sourceList.addAll(fetchedSources);
                    // Exactly 10 sources enables load-more; fewer or none disables it.
                    if (fetchedSources != null && fetchedSources.size() == 10) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("数据解析失败");
                    // A parse failure moves the page back just like a network failure, so the next
                    // load-more asks for the same page again.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                } finally {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                showToast(msg);
                // Undoes onLoadMore's increment, for example from page 3 back to 2, so a retry
                // requests page 3 again.
                if (pageNum > 1) {
                    pageNum--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {
            case R.id.ll_select_city:
                // Request code 2 marks the city picker and 1 the style picker. onActivityResult
                // switches on the same numbers.
                Intent city = new Intent(mContext, MySetting_selectCityActivity.class);
                city.putExtra("type", "MyProfileActivity_city");
                startActivityForResult(city, 2);
                break;
            case R.id.ll_select_car_style:
                Intent style = new Intent(mContext, SelectCarAction.class);
                startActivityForResult(style, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picker's "cpp_DID" becomes the cppDetailId filter, and "cpp_DName"
                    // becomes the label shown on the style bar.
                    cppDetailId = data.getStringExtra("cpp_DID");
                    carName = data.getStringExtra("cpp_DName");
                    styleText.setText(carName);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The city code arrives as an int and is stored as a string. 2501 is used when
                    // the extra is absent.
                    cityId = "" + data.getIntExtra("cityCode", 2501);
                    cityName = data.getStringExtra("selectCity");
                    cityText.setText(cityName);
                }
                break;
            default:
                break;
        }
        // Restarts from page 1 after every result, including a cancelled pick, so the list
        // reflects the current filters.
        listView.startRefresh();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        loadSources();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request, and the callbacks lower it again on failure.
        pageNum++;
        loadSources();
    }

}
