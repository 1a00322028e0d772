/*
 * Shows one coupon's details, fetched from the server by the id in the "yid" intent extra, and
 * lets the user return the coupon. onCreate binds the views, then starts loadCouponDetail, whose
 * callback parses the "info" object into coupon and fills the text views. The status code picks
 * the labels, the colors and whether the return button is visible. Tapping that button opens a
 * confirmation dialog, and confirming calls refundCoupon. Both requests send the coupon id and the
 * stored user id.
 */
package com.norvitix.activity.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CouponBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抵用券详情
 */
public class CouponDetailActivity extends BaseActivity {

    /**
     * Bound once in initViews and written later by the network callback, so initViews must run
     * before loadCouponDetail, which is the order onCreate uses.
     */
    private TextView statusText, codeText, phoneText, classificationText,
            priceText, moneyText, timeText, validityText, useOrTimeText, useText, moneyQuanText,
            typeQuanText, moneyContentText;
    /**
     * Made visible only for an unused coupon whose money is above zero, and hidden in the other
     * three status branches; for any other status value its layout visibility is left as it is.
     */
    private TextView refundView;

    /**
     * Sent as the "yid" parameter of both the detail and the refund request; it is null when the
     * extra is absent.
     */
    private String couponId;
    /**
     * Assigned only when the detail response carries an "info" object; otherwise it keeps its
     * previous value, null on first load.
     */
    private CouponBeen coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_detail);
        initUIAcionBar("礼券详情");

        couponId = getIntent().getStringExtra("yid");

        // Views must exist before listeners are attached, and both before the request whose
        // callback writes to them.
        initViews();
        initListeners();
        loadCouponDetail();

    }

    private void initViews() {
        statusText = (TextView) findViewById(R.id.coupon_detail_type);
        codeText = (TextView) findViewById(R.id.coupon_detail_code);
        phoneText = (TextView) findViewById(R.id.coupon_detail_phone);
        classificationText = (TextView) findViewById(R.id.coupon_detail_classification);
        priceText = (TextView) findViewById(R.id.coupon_detail_price);
        moneyText = (TextView) findViewById(R.id.coupon_detail_money);
        timeText = (TextView) findViewById(R.id.coupon_detail_time);
        validityText = (TextView) findViewById(R.id.coupon_detail_validity);
        useOrTimeText = (TextView) findViewById(R.id.coupon_detail_use_or_time);
        useText = (TextView) findViewById(R.id.coupon_detail_use);
        moneyQuanText = (TextView) findViewById(R.id.coupon_detail_money_quan);
        typeQuanText = (TextView) findViewById(R.id.coupon_detail_type_quan);
        moneyContentText = (TextView) findViewById(R.id.coupon_detail_money_content);
        refundView = (TextView) findViewById(R.id.coupon_detail_bounce);
    }

    private void initListeners() {
        refundView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is passed to BaseActivity's handler first; only the refund button id is
        // handled here.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.coupon_detail_bounce:
                showRefundDialog();
                break;
        }
    }

    private void loadCouponDetail() {
        // Both callbacks dismiss this progress dialog, so it closes on success and on failure
        // alike.
        this.showProcessDilaog();
        NetworkRequest nr = NetworkRequest.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("yid", couponId);
        // Falls back to "0" when no uid is stored in preferences.
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        nr.requestWithAuthCallback(ApiEndpoints.yhqDetailUrl, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                // Dismissed before parsing so the dialog also closes when parsing fails or "info"
                // is missing.
                dissmissDialog();

                try {
                    JSONObject jsonObj = new JSONObject(data.toString());
                    // optJSONObject yields null when "info" is absent or is not an object, which
                    // the next check turns into a toast.
                    JSONObject couponObj = jsonObj.optJSONObject("info");
                    if (couponObj == null) {
                        showToast("获取抵用券详情失败");
                        return;
                    }
                    // fastjson maps the "info" fields onto CouponBeen by name.
                    coupon = JSON.parseObject(couponObj.toString(), CouponBeen.class);
                    // Status codes, as the labels show: 0 unused, 1 used, 2 expired, 3 returned. A
                    // value outside 0–3 matches no case and leaves the status views as laid out,
                    // while the fields below are still filled.
                    switch (coupon.status) {
                        case 0:
                            statusText.setText("未使用");
                            statusText.setTextColor(getResources().getColor(R.color.red));
                            typeQuanText.setText("未使用");
                            typeQuanText.setTextColor(getResources().getColor(R.color.red));
                            typeQuanText.setBackgroundResource(R.color.red_background);
                            useOrTimeText.setText(getResources().getString(R.string.use));
                            useText.setText("请到店提车时出示优惠码");
                            // Money above zero shows the return button: a value of 50 shows it,
                            // while 0 hides it.
                            if (Float.valueOf(coupon.money) > 0) {
                                refundView.setVisibility(View.VISIBLE);
                            } else {
                                refundView.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            statusText.setText("已使用");
                            statusText.setTextColor(getResources().getColor(R.color.price_down));
                            typeQuanText.setText("已使用");
                            typeQuanText.setTextColor(getResources().getColor(R.color.price_down));
                            typeQuanText.setBackgroundResource(R.color.green_background);
                            // Only a used coupon switches the label to the use-time string and
                            // shows the formatted use_time in place of the store hint.
                            useOrTimeText.setText(getResources().getString(R.string.use_time));
                            useText.setText(TimeUtils.formatTime(coupon.use_time));
                            refundView.setVisibility(View.GONE);
                            break;
                        case 2:
                            statusText.setText("已过期");
                            statusText.setTextColor(getResources().getColor(R.color.text_color));
                            typeQuanText.setText("已过期");
                            typeQuanText.setTextColor(getResources().getColor(R.color.text_color));
                            typeQuanText.setBackgroundResource(R.color.talk_car_background);
                            useOrTimeText.setText(getResources().getString(R.string.use));
                            useText.setText("请到店提车时出示优惠码");
                            refundView.setVisibility(View.GONE);
                            break;
                        case 3:
                            statusText.setText("已退货");
                            statusText.setTextColor(getResources().getColor(R.color.text_color));
                            typeQuanText.setText("已退货");
                            typeQuanText.setTextColor(getResources().getColor(R.color.text_color));
                            typeQuanText.setBackgroundResource(R.color.talk_car_background);
                            useOrTimeText.setText(getResources().getString(R.string.use));
                            useText.setText("请到店提车时出示优惠码");
                            refundView.setVisibility(View.GONE);
                            break;
                    }
                    codeText.setText(coupon.vali_code);
                    phoneText.setText(coupon.u_phone);

                    // The classification text is set only for type 0; other types keep whatever
                    // the layout holds.
                    if (coupon.type == 0) {
                        classificationText.setText("购车抵用券");
                    }

                    priceText.setText("¥" + MoneyFormatUtil.formatAmount(coupon.money));
                    // The same num value is written to two views.
                    moneyText.setText(coupon.num);
                    moneyQuanText.setText(coupon.num);

                    timeText.setText(TimeUtils.formatTime(coupon.expire_time));
                    validityText.setText(coupon.con1);
                    moneyContentText.setText(coupon.con2);
                } catch (JSONException e) {
                    // A JSONException can only come from building the JSONObject out of
                    // data.toString(); it is logged and reported with the same toast as a missing
                    // "info".
                    e.printStackTrace();
                    showToast("获取抵用券详情失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                // Shows the message handed back by the request layer.
                showToast(msg);
            }
        });
    }

    private void showRefundDialog() {
        // The dialog uses mContext from BaseActivity. Only the positive button leads to
        // refundCoupon; the negative one just dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("你真的要退掉该抵用券吗？你将无法再次领取该抵用券");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                refundCoupon();
            }
        });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void refundCoupon() {
        // No progress dialog is shown for this request, and the response data is not examined:
        // reaching onSuccess alone counts as a completed return.
        NetworkRequest nr = NetworkRequest.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("yid", couponId);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        nr.requestWithAuthCallback(ApiEndpoints.yhqRefundUrl, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                showToast("你已退掉该抵用券，退款申请已提交");
                // Broadcast before finish so any receiver registered for this action can refresh
                // its screen.
                sendBroadcast(new Intent("com.refresh_salewebdetail.com"));
                finish();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });

    }

}
