/*
 * Collects a name, phone number, car, city and test-drive time and posts them as a booking, with
 * type "1", to the add_uacRecord endpoint. onCreate finds the views, fills them in loadData from
 * saved preferences and intent extras, then binds taps to onClick. The car and city come back from
 * picker activities through onActivityResult. The time comes from a BottomMenuDialog that calls
 * onItemSelected on this activity. validateInput gates submitRecord, which saves the name and
 * phone and closes the screen when the server reports success.
 */
package com.norvitix.buycar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.BottomMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 买车预约试驾
 */

public class BuyCarBookActivity extends BaseActivity implements BottomMenuDialog.OnItemSelectedListener {
    private TextView carNameView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView cityView;
    private TextView timeView;
    private int cityCode;
    private Button submitButton;
    private final int requestCarCode = 1001;
    private final int requestCityCode = 1002;
    private final int requestTimeCode = 1003;

    private String cppId;
    private String cppName;
    private String cppDetailId;
    /**
     * 0 means no car came with the intent.
     */
    private int cppDId;
    private String cppDName;

    /**
     * Labels for the time picker, in the order that onItemSelected maps positions 0 to 2.
     */
    private List<String> timeOptions;
    /**
     * Index of the chosen time, -1 until onItemSelected runs; validateInput rejects negative
     * values, and the index itself is sent as shijiaTime.
     */
    private int selectedTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_car_book);

        initUIAcionBar("预约试驾");

        initViews();
        loadData();
        bindListeners();
    }


    private void initViews() {
        this.carNameView = (TextView) findViewById(R.id.tv_car);
        this.cityView = (TextView) findViewById(R.id.tv_city);
        this.timeView = (TextView) findViewById(R.id.tv_time);
        this.submitButton = (Button) findViewById(R.id.bt_submit);
        this.nameEdit = (EditText) findViewById(R.id.et_name);
        this.phoneEdit = (EditText) findViewById(R.id.et_phone);
    }

    private void loadData() {
        // 地区,默认成都
        cityView.setText(LocalApplication.getInstance().prefs.getString("selectCity", "成都"));
        // The saved city name and code default together to 成都 and 2501.
        cityCode = Integer.valueOf(LocalApplication.getInstance().prefs.getInt("selectCityCode", 2501));

        // 时间
        timeOptions = new ArrayList<>();
        // Three options, so the dialog positions are 0, 1 and 2.
        timeOptions.add("7天内");
        timeOptions.add("1月内");
        timeOptions.add("3月内");

        //从上个页面选好的
        cppDName = getIntent().getStringExtra("cpp_DName");
        // A missing cpp_DID becomes 0.
        cppDId = getIntent().getIntExtra("cpp_DID", 0);

        //姓名和电话
        nameEdit.setText(LocalApplication.getInstance().prefs.getString("uName", ""));
        nameEdit.setTextColor(getResources().getColor(R.color.text_titile));
        phoneEdit.setText(LocalApplication.getInstance().prefs.getString("uPhone", ""));
        phoneEdit.setTextColor(getResources().getColor(R.color.text_titile));

        // 车型默认值
        if (cppDId != 0 && !TextUtils.isEmpty(cppDName)) {
            carNameView.setText(cppDName);
            carNameView.setTextColor(getResources().getColor(R.color.text_titile));
            cppDetailId = cppDId + "";
            // A missing cpp_ID becomes the text "0".
            cppId = getIntent().getIntExtra("cpp_ID", 0) + "";
            cppName = getIntent().getStringExtra("cpp_Name");
        }
    }


    private void bindListeners() {
        findViewById(R.id.lay_select_car).setOnClickListener(this);
        findViewById(R.id.lay_select_city).setOnClickListener(this);
        findViewById(R.id.lay_select_time).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lay_select_car:
                // The car picker opens without extras here, whatever car was prefilled.
                intent.setClass(mContext, SelectCarAction.class);
                startActivityForResult(intent, requestCarCode);
                break;

            case R.id.lay_select_city:
                intent.setClass(mContext, MySetting_selectCityActivity.class);
                intent.putExtra("type", "MyProfileActivity_city");
                startActivityForResult(intent, requestCityCode);
                break;

            case R.id.bt_submit:
                if (validateInput()) {
                    submitRecord();
                }
                break;

            case R.id.lay_select_time:
                // The dialog reports the tapped row back through onItemSelected, because this
                // activity is passed as its listener.
                BottomMenuDialog dialog = new BottomMenuDialog(mContext, timeOptions, this);
                dialog.show();
                break;
        }
    }

    // 提交记录
    private void submitRecord() {
        // Name and phone are saved before sending, so they prefill the form next time even if the
        // booking fails.
        LocalApplication.getInstance().editor.putString("uName", nameEdit.getText().toString());
        LocalApplication.getInstance().editor.putString("uPhone", phoneEdit.getText().toString());
        LocalApplication.getInstance().editor.commit();

        showProcessDilaog();
        HashMap<String, String> params = new HashMap<>();
        // Type "1" marks a test-drive booking, where the inquiry screen sends "0" to the same
        // endpoint.
        params.put("type", "1");
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("uName", nameEdit.getText().toString());
        params.put("uPhone", phoneEdit.getText().toString());
        params.put("cppId", cppId);
        params.put("cppName", cppName);
        params.put("cppDetailId", cppDetailId);
        params.put("cppDetailName", carNameView.getText().toString());
        params.put("mapCityId", cityCode + "");
        params.put("mapCity", cityView.getText().toString());
        // Sent as the option index, for example "1" for 1月内.
        params.put("shijiaTime", selectedTime + "");

        String url = ApiEndpoints.apiBaseUrl
                + "zsmc3/index/add_uacRecord.x?";
        NetworkRequest request = new NetworkRequest();
        LogUtils.log("TAG", url + params.toString());
        request.requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    if ("1".equals(json.optString("result"))) {
                        showToast("预约试驾成功，我们稍后会联系您");
                        finish();
                    } else {
                        showToast("获取数据失败：" + json.optString("info"));
                    }
                } catch (Exception e) {
                    // Unparseable responses are logged and shown as a generic failure toast;
                    // finally dismisses the dialog on every path.
                    e.printStackTrace();
                    showToast("获取数据失败");
                } finally {
                    dissmissDialog();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A network failure closes the dialog without showing any message.
                dissmissDialog();
            }
        });
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        // Stops at the first missing value in the order name, phone, car, city, time, and shows
        // that field's prompt.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            showToast("请输入姓名");
            return false;
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            showToast("请输入手机号");
            return false;
        } else if (TextUtils.isEmpty(cppDetailId)) {
            showToast("请选择车型");
            return false;
        } else if (TextUtils.isEmpty(cityView.getText().toString())) {
            showToast("请选择地区");
            return false;
        } else if(selectedTime < 0){
            showToast("请选择试驾时间");
            return false;
        }

        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored unless they are RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCarCode:
                    // The car label is the series name from cpp_DName, and cppDetailId takes the
                    // series id from cpp_DID.
                    carNameView.setText(data.getStringExtra("cpp_DName"));
                    carNameView.setTextColor(getResources().getColor(R.color.text_titile));
                    cppDetailId = data.getStringExtra("cpp_DID");
                    cppId = data.getStringExtra("cppIdA");
                    cppName = data.getStringExtra("cppNameA");
                    break;
                case requestCityCode:
                    cityView.setText(data.getStringExtra("selectCity"));
                    // A missing cityCode extra falls back to 2501.
                    cityCode = data.getIntExtra("cityCode", 2501);
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(int position) {
        // The label switches to the filled-in text colour on any selection.
        timeView.setTextColor(getResources().getColor(R.color.text_titile));
        // Each position sets the matching index and a label that adds 到店 to the option; a position
        // outside 0 to 2 changes only the colour.
        switch (position) {
            case 0:
                selectedTime = 0;
                timeView.setText("7天内到店");
                break;
            case 1:
                selectedTime = 1;
                timeView.setText("1月内到店");
                break;
            case 2:
                selectedTime = 2;
                timeView.setText("3月内到店");
                break;
        }
    }
}
