/*
 * A two-pane picker: the left list shows provinces fetched once, and the right list shows the
 * cities of the chosen province. The "id" extra is sent as "tgcdid" in both requests; the optional
 * "provinces_id" and "city_id" extras preselect rows. The firstLoad flag lets only the first city
 * response apply the preselected city, so later loads leave selection to taps. Tapping a city
 * returns the province id, city id and city name with RESULT_OK and closes the screen.
 */
package com.norvitix.activity.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.DealerProvinceAdapter;
import com.norvitix.adapter.ProvinceAdapter2;
import com.norvitix.entity.CityGropon;
import com.norvitix.entity.Provinces;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：选择上牌城市
 */
public class SelectAddressActivity extends BaseActivity {

    private ListView provinceList;  //省份
    private ListView cityList;  //城市

    private ProvinceAdapter2 provinceAdapter;
    private DealerProvinceAdapter cityAdapter;

    private String groupId;
    private String selectedProvincesId; //用户默认选中的省id
    private String selectedCityId;  //用户默认选中的城市id

    private List<Provinces> provinces = new ArrayList<Provinces>();
    private List<CityGropon> cities = new ArrayList<CityGropon>();

    /**
     * Stays true until the first city response is handled; if the province list comes back empty,
     * no city load starts and this never clears.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_adviser);
        initUIAcionBar("选择上牌城市");
        // Must run before initData, which sets adapters on the ListViews found here.
        initViews();
        initData();
        loadProvinces();
    }

    private void initData() {
        groupId = getIntent().getStringExtra("id");
        selectedProvincesId = getIntent().getStringExtra("provinces_id");
        selectedCityId = getIntent().getStringExtra("city_id");

        provinceAdapter = new ProvinceAdapter2(this);
        cityAdapter = new DealerProvinceAdapter(this);

        provinceAdapter.setItems(provinces);
        cityAdapter.setItems(cities);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
    }

    private void initViews() {
        provinceList = (ListView) findViewById(R.id.lv_left);
        cityList = (ListView) findViewById(R.id.lv_right);

        provinceList.setOnItemClickListener(provinceClickListener);
        cityList.setOnItemClickListener(cityClickListener);
    }

    //获取省份列表
    private void loadProvinces() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tgcdid", groupId);

        final NetworkRequest request = NetworkRequest.getInstance();
        String url = ApiEndpoints.apiBaseUrl + "tuangou/provinces_sp.x";
        request.requestWithCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object json) {
                try {
                    // Appends to the province list; this runs once per screen, so no clear is
                    // needed.
                    provinces.addAll(NetworkRequest.parseList(json.toString(), "info", Provinces.class));
                    provinceAdapter.replaceItems(provinces);
                    // With no preselected province, the first province's cities load but no
                    // province row is marked here.
                    if (firstLoad && provinces.size() > 0) {
                        if (TextUtils.isEmpty(selectedProvincesId)) {    //用户默认无选择
                            loadCities(provinces.get(0).provinces_id);
                        } else {
                            loadCities(selectedProvincesId);
                        }
                        //设置省份默认值
                        if (!TextUtils.isEmpty(selectedProvincesId)) {
                            // The loop keeps the last matching index, e.g. a match at row 3 gives
                            // 3; with no match it stays -1 and no row is marked, though cities for
                            // that id were still requested.
                            int defaultPosition = -1;
                            for (int i = 0; i < provinces.size(); i++) {
                                defaultPosition = selectedProvincesId.equals(provinces.get(i)
                                        .provinces_id) ? i : defaultPosition;
                            }
                            if (defaultPosition > -1) {
                                provinceAdapter.setSelectedIndex(defaultPosition);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    //获取城市列表
    private void loadCities(String provinceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tgcdid", groupId);
        params.put("provinces_id", provinceId);

        final NetworkRequest request = NetworkRequest.getInstance();
        String url = ApiEndpoints.apiBaseUrl + "tuangou/citys_sp.x";
        request.requestWithCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object json) {
                try {
                    // Cleared first so a new province's cities replace the previous ones instead
                    // of being appended.
                    cities.clear();
                    cities.addAll(NetworkRequest.parseList(json.toString(), "info", CityGropon.class));
                    cityAdapter.replaceItems(cities);

                    if (firstLoad) {
                        //设置城市默认值
                        if (!TextUtils.isEmpty(selectedCityId)) {
                            int defaultPosition = -1;
                            for (int i = 0; i < cities.size(); i++) {
                                defaultPosition = selectedCityId.equals(cities.get(i).city_id) ? i :
                                        defaultPosition;
                            }
                            if (defaultPosition > -1) {
                                cityAdapter.setSelectedIndex(defaultPosition);
                            }
                        }

                        // Cleared so later province taps do not reapply the preselected city.
                        firstLoad = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    //选择省份
    private AdapterView.OnItemClickListener provinceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Requests the tapped province's cities; the right list changes only when that
            // response arrives.
            loadCities(provinces.get(position).provinces_id);
            provinceAdapter.setSelectedIndex(position);
        }
    };

    private AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            cityAdapter.setSelectedIndex(position);
            Intent intent = new Intent();
            // The province id comes from the adapter's selected index, which the province tap and
            // the first-load default set.
            intent.putExtra("provinces_id", provinces.get(provinceAdapter.selectedIndex).provinces_id);
            intent.putExtra("city_id", cities.get(position).city_id);
            intent.putExtra("city_name", cities.get(position).city_name);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
