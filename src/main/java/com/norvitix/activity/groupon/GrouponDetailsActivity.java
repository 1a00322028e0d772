package com.norvitix.activity.groupon;

import android.os.Bundle;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.GrouponDetails;
import com.norvitix.entity.Order;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 团购报名详情：按 "tgcdid"（团购车）和 "order_id"（报名订单）加载，显示团购时间和报名信息、验证码。
 */
public class GrouponDetailsActivity extends BaseActivity {
    private TextView titleText, timeText, nameText, phoneText, carText, dealerText, depositText, codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupon_details);
        initUIAcionBar("报名详情");
        titleText = (TextView) findViewById(R.id.groupon_details_title);
        timeText = (TextView) findViewById(R.id.groupon_details_time);
        nameText = (TextView) findViewById(R.id.groupon_details_name);
        phoneText = (TextView) findViewById(R.id.groupon_details_phone);
        carText = (TextView) findViewById(R.id.groupon_details_car);
        dealerText = (TextView) findViewById(R.id.groupon_details_dealer);
        depositText = (TextView) findViewById(R.id.groupon_details_deposit);
        codeText = (TextView) findViewById(R.id.groupon_details_code);
        loadDetails();
    }

    private void loadDetails() {
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tgcdid", getIntent().getStringExtra("tgcdid"));
        params.put("order_id", getIntent().getStringExtra("order_id"));
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.tuangouDetailUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();
                try {
                    GrouponDetails details = NetworkRequest.parseJson(new JSONObject(result.toString())
                            .getJSONObject("info").toString(), GrouponDetails.class);
                    titleText.setText(details.tuangou_title);
                    timeText.setText(TimeUtils.formatDate("" + details.start_time) + " 至 "
                            + TimeUtils.formatDate("" + details.end_time));
                    Order order = details.order;
                    if (order != null) {
                        nameText.setText("报名人：" + order.u_name);
                        phoneText.setText("手机号：" + order.u_phone);
                        carText.setText("车型：" + order.cpp_detail_name + " " + order.car_detail_name);
                        dealerText.setText("经销商：" + order.s4_name + " " + order.s4_sale_address);
                        depositText.setText("订金：" + order.ding_jin + "元");
                        codeText.setText("验证码：" + order.vali_code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("加载失败");
                }
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }
}
