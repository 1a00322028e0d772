/*
 * Shows a car model's parameter groups in an expandable list. It reads chekuanId from the fragment
 * arguments, requests that model's details, and replaces the contents of the list that the adapter
 * shares. The loading indicator is hidden on both success and failure.
 */
package com.norvitix.carstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.adapter.CarArgumentAdapter;
import com.norvitix.entity.CarArgumentBean;
import com.norvitix.entity.XiangXiInfoBean;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.DisplayCompleteExpandableListview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车型参数界面的Fragment
 */

public class CarsInfoFragment extends BaseV4Fragment  {
    /**
     * The adapter is handed this list, so it is changed in place and the adapter is then notified.
     */
    private ArrayList<XiangXiInfoBean> carArgumentList = new ArrayList<>();
    private CarArgumentAdapter adapter;
    private DisplayCompleteExpandableListview elvCarInfo;
    private String chekuanId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The fragment must be created with arguments holding "chekuanId".
        chekuanId = bundle.getString("chekuanId");
        View view = inflater.inflate(R.layout.fragment_cars_info,container,false);
        elvCarInfo = (DisplayCompleteExpandableListview) view.findViewById(R.id.elv_car_info);
        adapter = new CarArgumentAdapter(activity,carArgumentList);
        elvCarInfo.setAdapter(adapter);
        // The request starts only after the adapter is attached, so the callback can notify it.
        loadCarArguments();
        return view;
    }

    /**
     * 加载车型数据信息
     */
    private void loadCarArguments(){
        String url = ApiEndpoints.carModelDetailUrl;
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("chekuanId",chekuanId);
        new NetworkRequest().requestWithAuthCallback(url, hashMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                hideLoading();
                // The whole response body is parsed as CarArgumentBean. Its xiangxi groups replace
                // any earlier contents.
                CarArgumentBean bean = JSON.parseObject(o.toString(), CarArgumentBean.class);
                carArgumentList.clear();
                carArgumentList.addAll(bean.xiangxi);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the list keeps whatever it held before, and the server's message is
                // shown as a toast.
                hideLoading();
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
