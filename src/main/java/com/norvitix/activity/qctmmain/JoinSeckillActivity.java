/*
 * Collects a name, phone, city and car for joining a seckill event, creates the order on the
 * server, then opens PayActivity to pay the deposit passed in as "price". City and car come back
 * from two child screens started with request codes 1 and 2. onActivityResult stores them in
 * fields that submitOrder later sends. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy closes this screen when an order-list or seckill-state refresh action
 * arrives.
 */
package com.norvitix.activity.qctmmain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.PayActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.Act;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinSeckillActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText phoneEdit;
    private LinearLayout cityLayout, otherLayout;
    private TextView priceText;
    private String price;
    private Button payButton;
    private TextView cityText;
    private String cityName;
    private String carName;
    /**
     * These initial values are what submitOrder sends when the user never picks a city or car;
     * cityName and carName stay null in that case.
     */
    private int cityCode = 0;
    private String carId = "0";
    /**
     * Overwritten in onCreate by the "tsid" extra, which gives null when that extra is missing.
     */
    private String tsId = "0";
    private TextView carText;

    /**
     * Both actions lead to the same result; the two checks mirror the two actions added in
     * registerSeckillReceiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("fresh_order_list")) {
                finish();
            }
            if (intent.getAction() != null && intent.getAction().equals("fresh_seckill_order_state")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUIAcionBar("参加秒杀");
        setContentView(R.layout.activity_join_seckill);
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as this
        // activity.
        registerSeckillReceiver();
        // price is used only as display text and passed through to PayActivity; it is never parsed
        // here.
        price = this.getIntent().getStringExtra("price");
        tsId = this.getIntent().getStringExtra("tsid");
        bindViews();
        showPrice();
        setListeners();
    }

    /**
     * @function 绑定布局
     */
    private void bindViews() {
        nameEdit = (EditText) findViewById(R.id.et_seckill_name);
        phoneEdit = (EditText) findViewById(R.id.et_seckill_phone);
        cityLayout = (LinearLayout) findViewById(R.id.ll_seckill_city);
        otherLayout = (LinearLayout) findViewById(R.id.ll_seckill_other);
        priceText = (TextView) findViewById(R.id.tv_seckill_price);
        payButton = (Button) findViewById(R.id.btn_join_seckill);
        cityText = (TextView) findViewById(R.id.tv_seckill_city);
        carText = (TextView) findViewById(R.id.tv_join_car);
    }

    /**
     * @function 显示支付定金
     */
    private void showPrice() {
        priceText.setText(String.format("参与活动支付保证金%s元，活动结束后未成功秒杀原路退还至您的账户", price));
        payButton.setText(String.format("支付定金￥%s", price));
    }

    /**
     * @function 设置监听
     */
    private void setListeners() {
        payButton.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.ll_seckill_city:
                Intent intent1 = new Intent(mContext, MySetting_selectCityActivity.class);
                intent1.putExtra("type", "MyProfileActivity_city");
                // Request code 1 is matched in onActivityResult to read "selectCity" and
                // "cityCode".
                startActivityForResult(intent1, 1);

                break;
            case R.id.ll_seckill_other:
                Intent intent2 = new Intent(mContext, SelectCarAction.class);
                intent2.putExtra("type", 6);
                // Request code 2 is matched in onActivityResult to read "usercarname" and
                // "usercarid"; the int 6 is the type value this screen hands to the car picker.
                startActivityForResult(intent2, 2);
                break;
            case R.id.btn_join_seckill:
                submitOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results leave the earlier selection untouched.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            cityName = data.getStringExtra("selectCity");
            cityCode = data.getIntExtra("cityCode", 0);
            cityText.setText(cityName);
        }
        if (resultCode == RESULT_OK && requestCode == 2 && data != null) {
            carName = data.getStringExtra("usercarname");
            carId = data.getStringExtra("usercarid");
            carText.setText(carName);
        }
    }

    /**
     * @function 提交订单
     */
    private void submitOrder() {
        Map<String, Object> params = new HashMap<>();
        final String name = nameEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        // Only name and phone are required here, and neither is format-checked; an unpicked city
        // or car goes out with its initial values.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        // The dialog opened here is dismissed first thing in both callbacks, before any parsing.
        showProcessDilaog();
        params.put("name", name);
        params.put("phone", phone);
        params.put("city", cityCode);
        params.put("cityName", cityName);
        params.put("cppdId", carId);
        params.put("cppdName", carName);
        params.put("tid", tsId);

        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.seckillAddUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                try {
                    JSONObject obj = new JSONObject(object.toString());
                    // The response's "info" field is taken as the new order id; if it is missing,
                    // getString throws JSONException and the user sees the retry toast instead of
                    // the payment screen.
                    String oid = obj.getString("info");
                    Intent intent = new Intent(mContext, PayActivity.class);
                    intent.putExtra("id", oid);
                    intent.putExtra("money", price);
                    intent.putExtra("name", name);
                    intent.putExtra("phone", phone);
                    intent.putExtra("prompt", false);
                    intent.putExtra("act", Act.ORDER);
                    intent.putExtra("type", "10");
                    // This activity stays open after starting payment, until one of the broadcasts
                    // it listens for arrives or the user leaves.
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("提交失败，请重试");
                }
            }

            @Override
            public void onFailure(String strMsg) {
                dissmissDialog();
                showToast(strMsg);
            }
        });
    }

    private void registerSeckillReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("fresh_order_list");
        filter.addAction("fresh_seckill_order_state");
        // Highest priority places this receiver first among ordered-broadcast receivers for these
        // actions.
        filter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(receiver, filter);

    }

    private void unregisterSeckillReceiver() {
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSeckillReceiver();
    }
}
