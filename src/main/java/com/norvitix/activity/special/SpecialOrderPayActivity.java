/*
 * Collects a buyer's name and phone for a special-offer order and submits it. Product, city,
 * store, color, down payment and term arrive as intent extras. loadOrderInfo then fetches the
 * deposit, the order type and the user's points, and the type decides the button label, whether
 * login is needed and where the user goes after submitting. Type 1 is sent without login and opens
 * the order page only when a token exists; any other type needs a saved token and goes on to a
 * deposit payment screen. Each successful submit sends a "finish_order" broadcast and closes this
 * activity.
 */
package com.norvitix.activity.special;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.carstore.OrderFormCondition2Activity;
import com.norvitix.carstore.AMiShiTreatyActivity;
import com.norvitix.carstore.OrderPayActivity;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.Act;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOrderPayActivity extends BaseActivity {
    private LinearLayout expandLayout;
    private EditText phoneInput, nameInput, scoreInput;
    private TextView myScoreText;
    private TextView payButton;
    private int productId, cityId, s4Id;
    private String fqYear;
    private String token;
    private String depositAmount;
    /**
     * payType stays 0 until loadOrderInfo succeeds, so taps before that take the path that needs
     * login.
     */
    private int payType, score;
    private String sfNum, carColor, carColorValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_order_pay);
        initUIAcionBar("填写信息");
        // Missing int extras read as 0 and missing strings as null; they go unchanged into the
        // order request.
        productId = getIntent().getIntExtra("tid", 0);
        cityId = getIntent().getIntExtra("cityId", 0);
        s4Id = getIntent().getIntExtra("s4id", 0);
        carColor = getIntent().getStringExtra("carColor");
        carColorValue = getIntent().getStringExtra("carColorValue");
        sfNum = getIntent().getStringExtra("sfNum");
        fqYear = getIntent().getStringExtra("fqYear");
        bindViews();
        setListeners();
        loadOrderInfo();
    }

    private void bindViews() {
        phoneInput = (EditText) findViewById(R.id.special_order_pay_phone);
        nameInput = (EditText) findViewById(R.id.special_order_pay_name);
        scoreInput = (EditText) findViewById(R.id.special_order_pay_score);
        myScoreText = (TextView) findViewById(R.id.special_order_pay_my_score);
        payButton = (TextView) findViewById(R.id.special_order_pay_btn);
        expandLayout = (LinearLayout) findViewById(R.id.special_order_pay_exp_ll);
    }

    private void setListeners() {
        payButton.setOnClickListener(this);
        expandLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Read again on every click, so a login made in between counts when the user comes back.
        token = mApp.preferences.getString("token", "");
        switch (v.getId()) {
            case R.id.special_order_pay_btn:
                if (payType == 1) {
                    submitOrder();
                } else {
                    if (!TextUtils.isEmpty(token)) {
                        submitOrder();
                    } else {
                        startActivity(new Intent(mContext, Login2Activity.class));
                    }
                }
                break;

            case R.id.special_order_pay_exp_ll:
                startActivity(new Intent(mContext, AMiShiTreatyActivity.class));
                break;

        }
    }


    private void loadOrderInfo() {
        // The progress dialog stays up until one of the two callbacks dismisses it.
        showProcessDilaog();
        HashMap<String, Object> map = new HashMap<>();
        map.put("tid", productId);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.detailSubmitUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();
                try {
                    // All three values come from the "info" object; on a JSONException the earlier
                    // values stay and the button keeps its layout text.
                    depositAmount = new JSONObject(result.toString()).optJSONObject("info").getString("ding_jin");
                    payType = new JSONObject(result.toString()).optJSONObject("info").getInt("type");
                    score = new JSONObject(result.toString()).optJSONObject("info").getInt("score");

                    myScoreText.setText("您的积分：" + score + "分");
                    // Type 1 submits without payment; other types show the deposit amount on the
                    // button.
                    if (payType == 1) {
                        payButton.setText("提交");
                    } else {
                        payButton.setText("支付定金 " +  depositAmount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                dissmissDialog();
                showToast(errorMessage);
            }
        });
    }

    private void submitOrder() {
        final String name = nameInput.getText().toString().trim();
        final String phone = phoneInput.getText().toString().trim();
        String num = scoreInput.getText().toString().trim();
        // Name and phone must be non-blank after trimming, or nothing is sent; the points field
        // may be left empty.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入您的姓名");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的手机号");
            return;
        }

        // Sent as "device" with the order, next to plat 1.
        String deviceId = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        showProcessDilaog();
        HashMap<String, Object> map = new HashMap<>();
        map.put("tid", productId);
        map.put("sfNum", sfNum);
        map.put("fqYear", fqYear);
        map.put("u_name", name);
        map.put("u_phone", phone);
        map.put("city_id", cityId);
        map.put("s4_id", s4Id);
        map.put("color", carColor);
        map.put("colorValue", carColorValue);
        map.put("plat", 1);
        map.put("device", deviceId);

        // A blank points field is sent as the number 0, otherwise as the entered text.
        map.put("num", TextUtils.isEmpty(num) ? 0 : num);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.addOrderNewUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();
                try {
                    // The response's "info" field is used as the new order id.
                    String orderId = new JSONObject(result.toString()).optString("info").toString();
                    if (payType == 1) {
                        // Without a token the order page is skipped, but the success toast, the
                        // broadcast and finish still run.
                        if (!TextUtils.isEmpty(token)) {
                            Intent intent = new Intent(mContext, OrderFormCondition2Activity.class);
                            intent.putExtra("order_id", orderId);
                            startActivity(intent);
                        }
                        showToast("预定成功");
                        Intent intent = new Intent("finish_order");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        // Hands the deposit, product id, order id and buyer details to the payment
                        // screen, with type "3" and Act.SPECIALORDER as extras.
                        Intent intent = new Intent(mContext, OrderPayActivity.class);
                        intent.putExtra("ding_jin", "" + depositAmount);
                        intent.putExtra("crId", "" + productId);
                        intent.putExtra("type", "3");
                        intent.putExtra("order_id", orderId);
                        intent.putExtra("name", name);
                        intent.putExtra("phone", phone);
                        intent.putExtra("act", Act.SPECIALORDER);
                        startActivity(intent);
                        // Same broadcast as in the type 1 branch, sent after the payment screen
                        // starts.
                        Intent intent2 = new Intent("finish_order");
                        sendBroadcast(intent2);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                dissmissDialog();
                showToast(errorMessage);
            }
        });
    }
}
