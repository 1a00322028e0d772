/*
 * Shows the details of one car source identified by the "carSourceId" extra. onCreate reads the
 * id, hides the action bar, binds the views and click handlers, then requests
 * merchantSourceDetailUrl with that id. The response's "info" object replaces carDetail and fills
 * the text views. The two call controls dial tel400 or contact_number from whichever carDetail is
 * current at click time.
 */
package com.norvitix.selectcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.entity.CarSourceDetailBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSourceDetailActivity extends BaseActivity {

    private LinearLayout backLayout, callPhoneLayout;
    private Button callButton;

    private TextView carNameText, carColorText, carPriceText, guidePriceText, sellAddressText, carAddressText, carDateText;

    private String carSourceId;

    /**
     * An empty bean until the response arrives; a call button tapped before then dials with this
     * bean's fields.
     */
    private CarSourceDetailBean carDetail = new CarSourceDetailBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_source_detail);

        // Read once and sent as-is as the "carSourceId" request parameter.
        carSourceId = getIntent().getStringExtra("carSourceId");
        getActionBar().hide();
        initViews();
        bindClickListeners();
        loadDetail();

    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.default_back_layout);
        callPhoneLayout = (LinearLayout) findViewById(R.id.ll_car_source_call_phone);
        callButton = (Button) findViewById(R.id.btn_call_car_source);

        carNameText = (TextView) findViewById(R.id.tv_car_source_detail_car_name);
        carColorText = (TextView) findViewById(R.id.tv_car_source_detail_car_color);
        carPriceText = (TextView) findViewById(R.id.tv_car_source_detail_car_price);
        guidePriceText = (TextView) findViewById(R.id.tv_car_source_detail_car_zhidaojia);
        sellAddressText = (TextView) findViewById(R.id.tv_car_source_detail_car_sell_address);
        carAddressText = (TextView) findViewById(R.id.tv_car_source_detail_car_address);
        carDateText = (TextView) findViewById(R.id.tv_car_source_detail_car_date);
    }

    private void bindClickListeners() {
        backLayout.setOnClickListener(this);
        callPhoneLayout.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.default_back_layout:
                finish();
                break;
            case R.id.ll_car_source_call_phone: // 拨打400电话
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // This control dials tel400, while the button below dials the seller's
                // contact_number. Both only open the dialer.
                intent.setData(android.net.Uri.parse("tel:" + carDetail.tel400));
                startActivity(intent);
                break;
            case R.id.btn_call_car_source:
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(android.net.Uri.parse("tel:" + carDetail.contact_number));
                startActivity(intentCall);
                break;
        }
    }

    /**
     * Shows the dialog, requests the detail and dismisses the dialog on success or failure before
     * doing anything else.
     */
    private void loadDetail() {
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        NetworkRequest networkRequest = new NetworkRequest();
        params.put("carSourceId", carSourceId);
        networkRequest.requestWithAuthCallback(ApiEndpoints.merchantSourceDetailUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                dissmissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    JSONObject jsonInfo = jsonObject.getJSONObject("info");
                    carDetail = JSON.parseObject(jsonInfo.toString(), CarSourceDetailBean.class);
                    // Brand and detail name are joined with a space and trimmed, so an empty
                    // detail name does not leave a trailing space.
                    String carName = carDetail.cppdName + " " + carDetail.carDetailName;
                    carNameText.setText(carName.trim());
                    carColorText.setText(carDetail.color_string);
                    // The amounts come in yuan and are shown in 万.
                    carPriceText.setText("¥" + MoneyFormatUtil.formatWanAmount(carDetail.real_price) + "万");
                    // Shows the guide price followed by the reduction, both formatted the same way
                    // as the real price.
                    guidePriceText.setText("¥" + MoneyFormatUtil.formatWanAmount(carDetail.guide_price) + "万/优惠" + MoneyFormatUtil.formatWanAmount(carDetail.reduced_price) + "万");
                    sellAddressText.setText(carDetail.enable_sale_scope);
                    carAddressText.setText(carDetail.cars_belonging);
                    carDateText.setText(TimeUtils.formatTime(carDetail.publish_time));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                dissmissDialog();
                showToast(message);
            }
        });
    }
}
