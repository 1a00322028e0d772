/*
 * Runs the buy-car request screen: a form for phone, name, price, car, color, city and a message,
 * plus ads and a list of special-offer cars. loadTejiaData fetches the ads, applicant count and
 * offer cars, packs the offer cars two per row for SpecialCarAdapter, and runs whenever the base
 * fragment reports a network change. The car and city pickers return through onActivityResult and
 * fill the selection fields. The color list can only be fetched once a car model is chosen, and
 * submitWant sends the form, with "0" standing for any unset id.
 */
package com.norvitix.activity.buycar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.buycar.adapter.SpecialCarAdapter;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.entity.BuyCarBean;
import com.norvitix.entity.BuyCarShopBean;
import com.norvitix.entity.FlagColorBean;
import com.norvitix.entity.QctmDataTejiaBean;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 想买车
 */

public class WantBuyCarFragment extends BaseV4Fragment implements SelectColorDialog.OnColorSelectedListener {

    private View rootView;
    private ScrollView scrollView;
    private ImageView topAdImage, midAdImage;
    private TextView peopleCountText;
    private EditText phoneEdit, nameEdit, priceEdit;
    private LinearLayout carLayout, colorLayout, cityLayout;
    private TextView carText, colorText, cityText, submitButton;
    private EditText msgEdit;
    private DisplayCompleteListView listView;
    private LinearLayout moreLayout;

    /**
     * Starts as an empty bean so ad clicks before the first load find null ads and do nothing; it
     * is replaced by each successful load.
     */
    private BuyCarBean buyCarBean = new BuyCarBean();

    /**
     * Replaced by the list parsed on each color request and passed to SelectColorDialog.
     */
    private List<FlagColorBean> colors = new ArrayList<>();
    private List<BuyCarShopBean> shopsList = new ArrayList<>();

    /**
     * Each element holds up to two offer cars for one row, and SpecialCarAdapter reads this list
     * object directly.
     */
    private List<QctmDataTejiaBean> tejiaList = new ArrayList<>();

    private SpecialCarAdapter adapter;

    /**
     * Selections are kept as strings; null or empty means nothing has been chosen, and after a
     * successful submit the ids are set to "0".
     */
    private String cityCode, carDetailId, colorId, cppId, carName, cityName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_want_buy_car, container,false);
        initViews();
        initListeners();
        adapter = new SpecialCarAdapter(activity, tejiaList);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public boolean isNetworkListening() {
        // Returning true asks the base fragment to call onNetworkChanged, which is the only place
        // this class starts loadTejiaData.
        return true;
    }

    @Override
    public void onNetworkChanged() {
        loadTejiaData();
    }

    private void initViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.fragment_want_buy_car_scrollview);
        topAdImage = (ImageView) rootView.findViewById(R.id.fragment_want_buy_car_image);
        midAdImage = (ImageView) rootView.findViewById(R.id.fragment_want_buy_car_ad);
        peopleCountText = (TextView) rootView.findViewById(R.id.fragment_want_buy_car_people);
        phoneEdit = (EditText) rootView.findViewById(R.id.fragment_want_buy_car_phone);
        nameEdit = (EditText) rootView.findViewById(R.id.fragment_want_buy_car_name);
        priceEdit = (EditText) rootView.findViewById(R.id.fragment_want_buy_car_price);
        carLayout = (LinearLayout) rootView.findViewById(R.id.fragment_want_buy_car_car);
        carText = (TextView) rootView.findViewById(R.id.fragment_want_buy_car_car_tv);
        colorLayout = (LinearLayout) rootView.findViewById(R.id.fragment_want_buy_car_color);
        colorText = (TextView) rootView.findViewById(R.id.fragment_want_buy_car_color_tv);
        cityLayout = (LinearLayout) rootView.findViewById(R.id.fragment_want_buy_car_city);
        cityText = (TextView) rootView.findViewById(R.id.fragment_want_buy_car_city_tv);
        msgEdit = (EditText) rootView.findViewById(R.id.fragment_want_buy_car_msg);
        submitButton = (TextView) rootView.findViewById(R.id.fragment_want_buy_car_submit);
        listView = (DisplayCompleteListView) rootView.findViewById(R.id.fragment_want_buy_car_listview);
        moreLayout = (LinearLayout) rootView.findViewById(R.id.fragment_want_buy_car_more);
    }

    private void initListeners() {
        carLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        topAdImage.setOnClickListener(this);
        midAdImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.fragment_want_buy_car_image://top ad
                if (buyCarBean.top_adv != null && !TextUtils.isEmpty(buyCarBean.top_adv.url)) {
                    Intent intent = new Intent(activity, AdInfoAction.class);
                    intent.putExtra("url", buyCarBean.top_adv.url);
                    intent.putExtra("title", buyCarBean.top_adv.title);
                    activity.startActivity(intent);
                }
                break;
            case R.id.fragment_want_buy_car_car:
                Intent intent = new Intent(activity, SelectCarAction.class);
                intent.putExtra("type", 5);
                startActivityForResult(intent, 1);
                break;
            case R.id.fragment_want_buy_car_color:
                // A color can be chosen only after a car model, because the color list is
                // requested by carDetailId; the "0" check also blocks it after a submit has reset
                // the id.
                if (!TextUtils.isEmpty(carDetailId) && !"0".equals(carDetailId)) {
                    showColorDialog();
                } else {
                    showToast("请先选择车款");
                }
                break;
            case R.id.fragment_want_buy_car_city:
                Intent cityIntent = new Intent(activity, MySetting_selectCityActivity.class);
                cityIntent.putExtra("type", "MyProfileActivity_city");
                // Request code 2 marks the city result in onActivityResult, and code 1 marks the
                // car result.
                startActivityForResult(cityIntent, 2);
                break;
            case R.id.fragment_want_buy_car_submit:
                // With no saved token the user is sent to login instead of submitting, and the
                // form keeps its contents.
                if(TextUtils.isEmpty(application.sharedPreferences.getString("token",""))){
                    startActivity(new Intent(activity, Login2Activity.class));
                }else {
                    submitWant();
                }
                break;
            case R.id.fragment_want_buy_car_ad://mid ad
                if (buyCarBean.mid_adv != null && !TextUtils.isEmpty(buyCarBean.mid_adv.url)) {
                    Intent adIntent = new Intent(activity, AdInfoAction.class);
                    adIntent.putExtra("url", buyCarBean.mid_adv.url);
                    adIntent.putExtra("title", buyCarBean.mid_adv.title);
                    activity.startActivity(adIntent);
                }
                break;
            case R.id.fragment_want_buy_car_more:
                startActivity(new Intent(activity, BuyCarShopActivity.class));
                break;
        }
    }

    /**
     * 显示颜色弹框
     */
    private void showColorDialog() {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        NetworkRequest networkRequest = new NetworkRequest();
        params.put("carDetailId", carDetailId);

        networkRequest.requestWithAuthCallback(ApiEndpoints.colorListUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtils.debug("TAG", result.toString());
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                    // The field is replaced by the freshly parsed list rather than updated in
                    // place, and the dialog reports the pick back through onColorSelected.
                    colors = JSON.parseArray(jsonArray.toString(), FlagColorBean.class);
                    new SelectColorDialog(activity, colors, WantBuyCarFragment.this).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                showToast(error);
            }
        });
    }

    /**
     * 颜色选中回调
     * @param colorName 颜色名称
     * @param colorID 颜色编号
     */
    @Override
    public void onColorSelected(String colorName, String colorID) {
        // The color id is stored separately from the shown name and is sent as colorId by
        // submitWant.
        colorId = colorID;
        colorText.setText(colorName);
    }

    /**
     * 加载特价车数据
     */
    private void loadTejiaData() {
        Map<String, Object> params = new HashMap<>();
        NetworkRequest networkRequest = new NetworkRequest();

        networkRequest.requestWithAuthCallback(ApiEndpoints.seekInitNewUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtils.debug("TAG", result.toString());
                try {
                    // The old rows are cleared before parsing, so a failed parse leaves the offer
                    // list empty until the next successful load.
                    tejiaList.clear();
                    JSONObject jsonObject = new JSONObject(result.toString());
                    jsonObject = jsonObject.getJSONObject("info");
                    buyCarBean = JSON.parseObject(jsonObject.toString(), BuyCarBean.class);

                    // Both ad heights are set from the screen width: on a 1080-pixel screen the
                    // top ad is 1080/3 = 360 high and the middle ad 1080/5 = 216.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(application.screenWidth, (int) (application.screenWidth / 3.0));
                    topAdImage.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(application.screenWidth, (int) (application.screenWidth / 5.0));
                    midAdImage.setLayoutParams(layoutParams1);

                    ImageDisplayUtils.displayUnscaled(topAdImage, buyCarBean.top_adv.pic);
                    ImageDisplayUtils.displayUnscaled(midAdImage, buyCarBean.mid_adv.pic);

                    List<QctmDataTejiaBean> list = new ArrayList<>();
                    // Cars are paired two per row, so the loop runs (size + 1) / 2 times: with 5
                    // cars it builds 3 rows, and the last row holds only car 4 because index 5 is
                    // out of range.
                    for (int i = 0; i < (buyCarBean.tejiacheList.size() + 1) / 2; i++) {
                        QctmDataTejiaBean qctmDataTejiaBean = new QctmDataTejiaBean();
                        qctmDataTejiaBean.id = buyCarBean.tejiacheList.get(i * 2).id;
                        qctmDataTejiaBean.cpp_detail_image = buyCarBean.tejiacheList.get(i * 2).cpp_detail_image;
                        qctmDataTejiaBean.cpp_name = buyCarBean.tejiacheList.get(i * 2).cpp_name;
                        qctmDataTejiaBean.cpp_detail_name = buyCarBean.tejiacheList.get(i * 2).cpp_detail_name;
                        qctmDataTejiaBean.car_detail_name = buyCarBean.tejiacheList.get(i * 2).car_detail_name;
                        qctmDataTejiaBean.monthFor = buyCarBean.tejiacheList.get(i * 2).monthFor;
                        qctmDataTejiaBean.current_price = buyCarBean.tejiacheList.get(i * 2).current_price;
                        qctmDataTejiaBean.zhi_dao_jia = buyCarBean.tejiacheList.get(i * 2).zhi_dao_jia;
                        qctmDataTejiaBean.shoufu = buyCarBean.tejiacheList.get(i * 2).shoufu;
                        qctmDataTejiaBean.price_type = buyCarBean.tejiacheList.get(i * 2).price_type;

                        // The second half of a row is filled only when a partner exists, so the
                        // last row of an odd-sized list keeps its second fields at their defaults.
                        if (i * 2 + 1 < buyCarBean.tejiacheList.size()) {
                            qctmDataTejiaBean.id2 = buyCarBean.tejiacheList.get(i * 2 + 1).id;
                            qctmDataTejiaBean.cpp_detail_image2 = buyCarBean.tejiacheList.get(i * 2 + 1).cpp_detail_image;
                            qctmDataTejiaBean.cpp_name2 = buyCarBean.tejiacheList.get(i * 2 + 1).cpp_name;
                            qctmDataTejiaBean.cpp_detail_name2 = buyCarBean.tejiacheList.get(i * 2 + 1).cpp_detail_name;
                            qctmDataTejiaBean.car_detail_name2 = buyCarBean.tejiacheList.get(i * 2 + 1).car_detail_name;
                            qctmDataTejiaBean.monthFor2 = buyCarBean.tejiacheList.get(i * 2 + 1).monthFor;
                            qctmDataTejiaBean.current_price2 = buyCarBean.tejiacheList.get(i * 2 + 1).current_price;
                            qctmDataTejiaBean.zhi_dao_jia2 = buyCarBean.tejiacheList.get(i * 2 + 1).zhi_dao_jia;
                            qctmDataTejiaBean.shoufu2 = buyCarBean.tejiacheList.get(i * 2 + 1).shoufu;
                            qctmDataTejiaBean.price_type2 = buyCarBean.tejiacheList.get(i * 2 + 1).price_type;
                        }
                        list.add(qctmDataTejiaBean);
                    }
                    tejiaList.addAll(list);
                    peopleCountText.setText(buyCarBean.apply_count);
                    shopsList.clear();
                    shopsList.addAll(buyCarBean.shopList);
                    // Only the offer list is bound to an adapter here; shopsList is refilled each
                    // load but is not handed to any adapter in this class.
                    adapter.notifyDataSetChanged();

                    // The scroll is posted so it runs after the list has been laid out with its
                    // new rows, bringing the form back to the top.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A cancelled picker keeps the previous selection and data is not read.
                if (resultCode == Activity.RESULT_OK) {
                    // A new car choice clears the color below, because a color picked for the
                    // previous car may not exist for the new one.
                    cppId = data.getStringExtra("cpp_DID");
                    carDetailId = data.getStringExtra("carDetailId");
                    carName = data.getStringExtra("carName");
                    carText.setText(carName);
                    colorId = null;
                    colorText.setText("");
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing cityCode extra becomes "0", the same value submitWant sends when
                    // no city is chosen.
                    cityCode = String.valueOf(data.getIntExtra("cityCode", 0));
                    cityName = data.getStringExtra("selectCity");
                    cityText.setText(cityName);
                }
                break;
        }
    }

    /**
     * 提交购车信息
     */
    private void submitWant() {
        String phoneNum = phoneEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String price = priceEdit.getText().toString().trim();
        String msg = msgEdit.getText().toString().trim();

        // Only phone and name are required; every other field falls back to a default when the
        // request is built.
        if (TextUtils.isEmpty(phoneNum)) {
            showToast("请填写手机号");
        } else if (TextUtils.isEmpty(name)) {
            showToast("请填写用户名");
        }  else {
            showLoading();
            Map<String, Object> params = new HashMap<>();
            NetworkRequest networkRequest = new NetworkRequest();

            params.put("phoneNum", phoneNum);
            params.put("name", name);
            // Unset ids are sent as "0" and an empty message as "", so the request always carries
            // every key.
            params.put("price", TextUtils.isEmpty(price) ? "0" : price);
            params.put("cppDetailId", TextUtils.isEmpty(cppId) ? "0" : cppId);
            params.put("carDetailId", TextUtils.isEmpty(carDetailId) ? "0" : carDetailId);
            params.put("colorId", TextUtils.isEmpty(colorId) ? "0" : colorId);
            params.put("cityId", TextUtils.isEmpty(cityCode) ? "0" : cityCode);
            params.put("remark", TextUtils.isEmpty(msg) ? "" : msg);

            networkRequest.requestWithAuthCallback(ApiEndpoints.seekSubmitUrl, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    LogUtils.debug("TAG", result.toString());
                    hideLoading();
                    showToast("求购信息提交成功");
                    phoneEdit.setText("");
                    nameEdit.setText("");
                    priceEdit.setText("");
                    carText.setText("");
                    // After success the ids become "0" rather than null; the color tap checks for
                    // "0", so it needs a new car choice before it will open again.
                    cppId = "0";
                    carDetailId = "0";
                    colorText.setText("");
                    colorId = "0";
                    cityText.setText("");
                    cityCode = "0";
                    msgEdit.setText("");
                }

                @Override
                public void onFailure(String error) {
                    hideLoading();
                    showToast(error);
                }
            });
        }
    }
}
