/*
 * Builds a vote post from a message, two to four distinct car models, a deadline and a location.
 * The time, place and car pickers are launched from onClick, and their results come back through
 * onActivityResult by request code: 1 for time, 2 for place, 100 for car. The cars list is shared
 * with the grid adapter, which reports removals through onDelete. The add-car control is dimmed
 * and made unclickable at four cars and restored below that. Submission starts from refresh, which
 * checks the car count and then calls submitAutoTalking. On success the created AutoTalking is
 * returned to the hosting activity, which is then finished.
 */
package com.norvitix.activity.talkcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norvitix.api.BlogApi;
import com.norvitix.activity.PoiSearchAction;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.SelectTimeAction;
import com.norvitix.adapter.AddAutoCarAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AddAutoCar;
import com.norvitix.entity.AutoTalking;
import com.norvitix.fragment.SubmitFragment;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.DisplayCompleteGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 帮选车发布
 */
public class AddAutoTalkingChooseCarFragment extends SubmitFragment implements TextWatcher,View.OnClickListener,AddAutoCarAdapter.OnCarDeleteListener{

    //子title
    private EditText contentEdit;
    private TextView contentNum;
    //车辆信息
    private AddAutoCarAdapter carAdapter;
    private DisplayCompleteGridView carGridView;
    //截止时间
    private LinearLayout timeLayout;
    private TextView timeText;
    //选择地点
    private LinearLayout addressLayout;
    private TextView cityText,addressText;
    //添加车辆
    private LinearLayout addCarLayout;

    private String province,city,address;
    /**
     * Deadline in epoch milliseconds. It defaults to one month ahead and is replaced by the time
     * picker's result.
     */
    private Long endTime;

    /**
     * Holds the last car picked. Each pick copies these values into a new AddAutoCar before adding
     * it to cars.
     */
    private String cppId,cppName,cppDid,cppDName,price,img;
    
    /**
     * The same list instance is given to the adapter. Adds and removes here show in the grid after
     * notifyDataSetChanged.
     */
    private List<AddAutoCar> cars = new ArrayList<AddAutoCar>();

    private AutoTalking autoTalking;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_auto_talking_choose_car, container,false);

        //位置初始化，默认成都市
        province = application.location.getProvince();
        // Falls back to 四川 when the location gives no province; the city falls back to 成都 the same
        // way below.
        if (province == null || "".equals(province)) {
            province = "四川";
        }

        city = application.location.getCity();
        if ( city == null || "".equals(city)) {
            city = "成都";
        }

        // Suffixes are stripped, so "成都市" becomes "成都" and "四川省" becomes "四川". address starts out
        // as the city name.
        address = city.replace("市","");
        province = province.replace("省", "");
        city = city.replace("市","");


        // Must run after the city is normalized, because initViews writes city into cityText.
        // bindListeners needs the views that initViews finds.
        initViews(view);

        bindListeners();

        carAdapter = new AddAutoCarAdapter(context,cars,this);
        carGridView.setAdapter(carAdapter);

        //设置截止时间，默认为一个月
        Calendar cale = Calendar.getInstance();
        cale.setTime(new Date());
        // Calendar is lenient, so a month past December rolls into January of the next year. A day
        // the next month lacks overflows forward: January 31 becomes March 3, or March 2 in a leap
        // year.
        cale.set(Calendar.MONTH, cale.get(Calendar.MONTH)+1);
        endTime = cale.getTime().getTime();


        contentEdit.setHint("朋友，是我啊！我要买车了，你说该选哪款？");
        // The text watcher is already attached, so this setText also fills the counter. The
        // content is never empty unless the user clears it.
        contentEdit.setText("朋友，是我啊！我要买车了，你说该选哪款？");
        return view;
    }


    private void initViews(View view) {
        contentEdit= (EditText) view.findViewById(R.id.add_auto_talking_choose_car_edit);
        contentNum = (TextView)view.findViewById(R.id.add_auto_talking_choose_car_num);

        carGridView = (DisplayCompleteGridView)view.findViewById(R.id.add_auto_talking_choose_car_gridview);

        timeLayout = (LinearLayout)view.findViewById(R.id.add_auto_talking_choose_car_time_ll);
        timeText = (TextView)view.findViewById(R.id.add_auto_talking_choose_car_time);

        addressLayout = (LinearLayout)view.findViewById(R.id.add_auto_talking_choose_car_address_ll);
        cityText = (TextView)view.findViewById(R.id.add_auto_talking_choose_car_city);
        addressText = (TextView)view.findViewById(R.id.add_auto_talking_choose_car_address);

        addCarLayout = (LinearLayout)view.findViewById(R.id.add_auto_talking_choose_car_addcar);

        //初始化位置信息
        cityText.setText(city);
    }

    private void bindListeners() {
        contentEdit.addTextChangedListener(this);
        timeLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        addCarLayout.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_auto_talking_choose_car_time_ll:
                startActivityForResult(new Intent(getActivity(), SelectTimeAction.class), 1);
                break;
            case R.id.add_auto_talking_choose_car_address_ll:
                startActivityForResult(new Intent(getActivity(), PoiSearchAction.class), 2);
                break;
            case R.id.add_auto_talking_choose_car_addcar:
                //添加车系
                startActivityForResult(new Intent(getActivity(), SelectCarAction.class), 100);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter stops updating above 140 characters and keeps its last value. Length is not
        // limited here.
        if (contentEdit.length() <= 140){
            contentNum.setText(contentEdit.length() + "/140");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // If the picker gives no time, the deadline becomes 0.
                    endTime = data.getLongExtra("time",0);
                    timeText.setText(data.getStringExtra("day"));
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    address = data.getStringExtra("address");
                    // When the picker reports type 0, a generic label is shown instead of the
                    // address. The returned address is still stored and submitted. A missing type
                    // is treated as 1.
                    if (data.getIntExtra("type",1) == 0) {
                        addressText.setText("所在位置");
                    } else {
                        addressText.setText(address);
                    }

                    cityText.setText(city);
                }
                break;
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    cppId = data.getStringExtra("cppId");
                    cppName = data.getStringExtra("cppName");
                    cppDid = data.getStringExtra("cpp_DID");
                    cppDName = data.getStringExtra("cpp_DName");
                    img = data.getStringExtra("img");
                    price = data.getStringExtra("price");
                    AddAutoCar car = new AddAutoCar();
                    car.cppId = cppId;
                    car.cppName = cppName;
                    car.cpp_DID = cppDid;
                    car.cpp_DName = cppDName;
                    car.img = img;
                    car.price = price;
                    // Duplicates are matched by cpp_DID. A repeat shows a toast and returns before
                    // the car is added.
                    for (AddAutoCar ca : cars) {
                        if (ca.cpp_DID.equals(cppDid)) {
                            showToast("请不要选择相同车型");
                            return;
                        }
                    }
                    cars.add(car);
                    carAdapter.notifyDataSetChanged();
                    // The add control is disabled and dimmed when the fourth car is added;
                    // onDelete re-enables it below four.
                    if (cars.size() == 4) {
                        addCarLayout.setClickable(false);
                        addCarLayout.setAlpha(0.2f);
                    }
                }
                break;
        }
    }

    @Override
    public void onDelete(int position) {
        // position is the index supplied by the adapter into the shared cars list.
        cars.remove(position);
        carAdapter.notifyDataSetChanged();
        if (cars.size() < 4) {
            addCarLayout.setClickable(true);
            addCarLayout.setAlpha(1f);
        }
    }

    @Override
    public void refresh() {
        // The superclass refresh runs before validation.
        super.refresh();
        // With fewer than two cars no request is sent.
        if (cars.size() < 2)
            showToast("请至少选择2款不同车辆");
        else {
            showLoading();
            submitAutoTalking();
        }
    }

    private void submitAutoTalking() {
        BlogApi api = BlogApi.newInstance();
        Map<String,String> params = new HashMap<String, String>();
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid",""));
        params.put("content",contentEdit.getText().toString());
        params.put("mapLng",application.location.getLongitude() + "");
        params.put("mapLat",application.location.getLatitude() +"");
        // The default place is used only when all three parts are empty. Otherwise they are joined
        // with commas, for example 四川, 成都 and 春熙路 give "四川,成都,春熙路".
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(address))
            params.put("mapName","四川,成都,成都");
        else
            params.put("mapName",province+","+city+","+address);
        params.put("endTime", endTime+"");
        try {
            // Cars are sent as a JSON array. If serialization throws, carInfo is left out and the
            // request is still sent.
            params.put("carInfo", BlogApi.objectMapper.writeValueAsString(cars));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        api.addVoteBlog(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // Closes the loading dialog opened in refresh, on both success and failure.
                loadingDialog.dismiss();
                autoTalking = (AutoTalking) object;
                Intent intent = new Intent();
                intent.putExtra("auto",autoTalking);
                // Type 1 marks the returned post as a choose-car vote for the caller.
                intent.putExtra("type",1);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }

            @Override
            public void onFailure(String error) {
                loadingDialog.dismiss();
                showToast(error);
            }
        });

    }

}
