/*
 * Collects a name, phone number, car and city and posts them as a price inquiry, with type "0", to
 * the add_uacRecord endpoint. onCreate finds the views, then loadData fills them from saved
 * preferences and intent extras, then bindListeners routes taps to onClick; loadData needs the
 * views already found. The car and city pickers are opened with startActivityForResult, and their
 * answers arrive in onActivityResult, which updates the same fields submitRecord later reads.
 * validateInput gates submitRecord, which saves the name and phone for next time and closes the
 * screen when the server reports success.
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
import com.norvitix.activity.SeriesListAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 买车询价
 */

public class BuyCarAskActivity extends BaseActivity {
    private TextView carNameView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView cityView;
    private int cityCode;
    private Button submitButton;
    /**
     * The request codes tell onActivityResult which picker replied.
     */
    private final int requestCarCode = 1001;
    private final int requestCityCode = 1002;
    private String cppId;
    private String cppName;
    /**
     * -1 means no series came with the intent. This value decides which car picker opens, which
     * result extras are read and which id is sent.
     */
    private int selectedSeriesId;
    private String seriesName;
    private String cppDetailId;
    private String carDetailId;
    private String cppDName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_car_ask);
        initUIAcionBar("买车询价");
        initViews();
        loadData();
        bindListeners();
    }


    private void initViews() {
        this.carNameView = (TextView) findViewById(R.id.tv_car);
        this.cityView = (TextView) findViewById(R.id.tv_city);
        this.submitButton = (Button) findViewById(R.id.bt_submit);
        this.nameEdit = (EditText) findViewById(R.id.et_name);
        this.phoneEdit = (EditText) findViewById(R.id.et_phone);
    }

    private void loadData() {
        // 地区,默认成都
        cityView.setText(LocalApplication.getInstance().prefs.getString("selectCity", "成都"));
        cityCode = Integer.valueOf(LocalApplication.getInstance().prefs.getInt("selectCityCode", 2501));

        //从上个页面选好的
        cppDName = getIntent().getStringExtra("cpp_DName");
        selectedSeriesId = getIntent().getIntExtra("cpp_DID", -1);
        // When a series id is passed in, cppDetailId gets it as text, so the car check in
        // validateInput already passes before any picking.
        if (selectedSeriesId != -1) {
            carNameView.setText(getIntent().getStringExtra("carName"));
            carNameView.setTextColor(getResources().getColor(R.color.text_titile));
            seriesName = cppDName + "";
            cppDetailId = selectedSeriesId + "";
            // A missing cpp_ID becomes the text "-1".
            cppId = getIntent().getIntExtra("cpp_ID", -1) + "";
            cppName = getIntent().getStringExtra("cpp_Name");
            carDetailId = getIntent().getStringExtra("carDetailId");
        }
        //姓名和电话
        nameEdit.setText(LocalApplication.getInstance().prefs.getString("uName", ""));
        nameEdit.setTextColor(getResources().getColor(R.color.text_titile));
        phoneEdit.setText(LocalApplication.getInstance().prefs.getString("uPhone", ""));
        phoneEdit.setTextColor(getResources().getColor(R.color.text_titile));
    }


    private void bindListeners() {
        findViewById(R.id.lay_select_car).setOnClickListener(this);
        findViewById(R.id.lay_select_city).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lay_select_car:
                // Without a preset series the full car picker opens with type 5; with one, the
                // list for that series opens with its id and name.
                if (selectedSeriesId == -1) {
                    intent.setClass(mContext, SelectCarAction.class);
                    intent.putExtra("type", 5);
                    startActivityForResult(intent, requestCarCode);
                } else {
                    intent.setClass(mContext, SeriesListAction.class);
                    intent.putExtra("id", this.selectedSeriesId);
                    intent.putExtra("name", cppDName);
                    startActivityForResult(intent, requestCarCode);
                }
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
        }
    }

    // 提交记录
    private void submitRecord() {
        // Name and phone are saved before the request, so they persist even if it fails; commit
        // writes them synchronously.
        LocalApplication.getInstance().editor.putString("uName", nameEdit.getText().toString());
        LocalApplication.getInstance().editor.putString("uPhone", phoneEdit.getText().toString());
        LocalApplication.getInstance().editor.commit();

        showProcessDilaog();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "0");
        // uid falls back to "0" when no user id was saved.
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("uName", nameEdit.getText().toString());
        params.put("uPhone", phoneEdit.getText().toString());
        // Both branches send the same keys, and only cppDetailId differs. With a preset series the
        // preset id is sent even after a car is picked, and the picked cppDetailId then serves
        // only validateInput.
        if(selectedSeriesId == -1){
            params.put("cppId", cppId);
            params.put("cppName", cppName);
            params.put("cppDetailId", cppDetailId);
            params.put("carDetailId", carDetailId);
            params.put("cppDetailName", carNameView.getText().toString());
        }else{
            params.put("cppId", cppId);
            params.put("cppName", cppName);
            params.put("cppDetailId", selectedSeriesId + "");
            params.put("carDetailId", carDetailId);
            params.put("cppDetailName", carNameView.getText().toString());
        }
        // City id and name come from the last saved or picked city.
        params.put("mapCityId", cityCode + "");
        params.put("mapCity", cityView.getText().toString());

        String url = ApiEndpoints.apiBaseUrl
                + "zsmc3/index/add_uacRecord.x?";
        NetworkRequest request = new NetworkRequest();
        LogUtils.log("TAG", url + params.toString());
        request.requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // A result of "1" means success and closes the screen. Otherwise "info" is
                    // shown; if it is absent, only the failure prefix is shown, and
                    // finally still dismisses the dialog.
                    if ("1".equals(json.optString("result"))) {
                        showToast("询价成功");
                        finish();
                    } else {
                        showToast("获取数据失败："
                                + json.optString("info"));

                    }
                } catch (Exception e) {
                    // A response that is not JSON is only logged, and the screen stays open.
                    e.printStackTrace();
                } finally {
                    dissmissDialog();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A network failure shows the message it carries before closing the progress
                // dialog.
                showToast(msg);
                dissmissDialog();
            }
        });
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        // Checks run in the order name, phone, car, city and stop at the first gap, showing its
        // prompt; the car counts as chosen once cppDetailId is non-empty.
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
        }

        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // How a car result is read depends on selectedSeriesId, which is set only in loadData.
        switch (requestCode) {
            case requestCarCode:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A series-list result updates the car label and the two detail ids only,
                        // keeping the series and brand from the intent. A full-picker result also
                        // replaces the series name, cppId and cppName.
                        if (selectedSeriesId != -1) {
                            carNameView.setText(data.getStringExtra("carName"));
                            carNameView.setTextColor(getResources().getColor(R.color.text_titile));
                            cppDetailId = data.getStringExtra("cppDetailId");
                            carDetailId = data.getStringExtra("carDetailId");
                        } else {
                            carNameView.setText(data.getStringExtra("carName"));
                            carNameView.setTextColor(getResources().getColor(R.color.text_titile));
                            seriesName = data.getStringExtra("cpp_DName");
                            cppDetailId = data.getStringExtra("cpp_DID");
                            cppId = data.getStringExtra("cppIdA");
                            carDetailId = data.getStringExtra("carDetailId");
                            cppName = data.getStringExtra("cppNameA");
                        }

                    }
                }
                break;
            case requestCityCode:
                if (resultCode == RESULT_OK) {
                    cityView.setText(data.getStringExtra("selectCity"));
                    // A missing cityCode extra falls back to 2501.
                    cityCode = data.getIntExtra("cityCode", 2501);
                }
                break;
        }
    }
}
