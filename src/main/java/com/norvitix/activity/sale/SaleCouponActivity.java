/*
 * Shows the coupons for the sale whose id arrives in the "tid" extra: a header row with two gift
 * texts above a coupon list. loadCoupons posts tid and the stored uid, parses the "info" object
 * with fastjson, fills the header and replaces the list in place. Tapping a coupon opens its
 * detail screen for a result with request code 1, and a RESULT_OK result reloads the whole screen.
 */
package com.norvitix.activity.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.adapter.SaleCouponAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.SaleCouponBeen;
import com.norvitix.entity.SaleCouponListBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 优惠券
 */
public class SaleCouponActivity extends BaseActivity implements SaleCouponAdapter.OnCouponClickListener {

    private View headerView;
    private TextView baomingGiftView;
    private TextView depositGiftView;
    private ListView couponListView;
    private SaleCouponAdapter couponAdapter;
    /**
     * Shared with the adapter; it is cleared and refilled rather than replaced, so
     * notifyDataSetChanged shows the new rows.
     */
    private List<SaleCouponBeen> coupons = new ArrayList<>();

    private String tid;

    private SaleCouponListBeen couponListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_coupon);
        tid = getIntent().getStringExtra("tid");

        initUIAcionBar("优惠券");
        // initHeaderViews assigns couponListView, so it must run first. The header is added before
        // setAdapter, which ListView requires on older platform versions.
        initHeaderViews();
        couponListView.addHeaderView(headerView);
        couponAdapter = new SaleCouponAdapter(mContext, coupons,this);
        couponListView.setAdapter(couponAdapter);

        loadCoupons();


    }

    private void initHeaderViews() {
        headerView = LayoutInflater.from(mContext).inflate(R.layout.sale_coupon_head, null);
        baomingGiftView = (TextView) headerView.findViewById(R.id.sale_coupon_head_name);
        depositGiftView = (TextView) headerView.findViewById(R.id.sale_coupon_head_price);

        couponListView = (ListView) findViewById(R.id.sale_coupon_list);
    }

    private void loadCoupons() {
        showProcessDilaog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tid", tid);
        // Falls back to "0" when no uid has been stored.
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.yhqIndexUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                try {
                    // The "info" object is serialized back to text and handed to fastjson; a
                    // missing "info" surfaces as a JSONException and a parse-failure message.
                    couponListBean = JSON.parseObject(
                            new JSONObject(object.toString()).getJSONObject("info").toString(), SaleCouponListBeen.class);
                    baomingGiftView.setText(couponListBean.baoming_gift);
                    depositGiftView.setText(couponListBean.deposit_gift);
                    // Clearing before adding keeps a reload from duplicating coupons.
                    coupons.clear();
                    coupons.addAll(couponListBean.yhq);
                    couponAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("数据解析失败");
                }
            }

            @Override
            public void onFailure(String strMsg) {
                dissmissDialog();
                showToast(strMsg);
            }
        });
    }



    @Override
    public void onClick(SaleCouponBeen coupon) {
        // The detail screen receives the coupon's money, its id as "yid", its aid, and con2 as
        // "name".
        Intent intent = new Intent(mContext, SaleCouponDetailActivity.class);
        intent.putExtra("money", coupon.money);
        intent.putExtra("yid",coupon.id);
        intent.putExtra("aid",coupon.aid);
        intent.putExtra("name",coupon.con2);

        // Request code 1 is the one matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request or result code, such as a cancel, leaves the current list unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    loadCoupons();
                }


                break;
        }
    }
}
