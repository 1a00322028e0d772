/*
 * Shows a sale car's name, description, guide price and image banner. They are fetched using the
 * sale id "tid", the user id and the car detail id from the fragment arguments. onCreateView binds
 * the views, reads the arguments and calls loadCarDetail. That method posts the ids and fills the
 * views from the response's "info" object. Tapping the coupon row opens SaleCouponActivity with
 * the sale id, and an OK result from a started activity loads the details again.
 */
package com.norvitix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.sale.SaleCouponActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStyleBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.AuctionPagerBanners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarStyleFragment extends BaseV4Fragment implements View.OnClickListener {

    private AuctionPagerBanners banner;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ImageView carImage;
    private TextView nameText;
    private TextView descText;
    private TextView priceText;
    /**
     * Read from the "tid" argument; sent as a number in the detail request and as a string to the
     * coupon screen.
     */
    private int saleId;
    private RelativeLayout couponLayout;
    private Button buyButton;
    private TextView infoText;
    private int carDetailId;

    private CarStyleBean carStyle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_style_fragment, container, false);
        banner = (AuctionPagerBanners) view.findViewById(R.id.auction_detail_viewpager);
        carImage = (ImageView) view.findViewById(R.id.iv_car);
        nameText = (TextView) view.findViewById(R.id.tv_car_name);
        descText = (TextView) view.findViewById(R.id.tv_des);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        couponLayout = (RelativeLayout) view.findViewById(R.id.rl_coupon);
        buyButton = (Button) view.findViewById(R.id.btn_buy);
        infoText = (TextView) view.findViewById(R.id.tv_information);

        Bundle bundle = getArguments();
        // getArguments() must return a bundle here; a missing key reads as 0.
        carDetailId = bundle.getInt("car_detail_id");
        saleId = bundle.getInt("tid");
        Log.e("haha", "特卖汇ID1123123213123 = " + saleId + "用户ID1 = " + LocalApplication.getInstance().prefs.getString("uid", "0") + "车款ID11 = " + carDetailId);

        loadCarDetail();

        couponLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        return view;
    }

    /**
     * Sends tid, the saved "uid" preference ("0" when none is saved) and car_detail_id. The "info"
     * object is mapped onto CarStyleBean with fastjson. Its image_array holds a JSON array in
     * string form, which is parsed again into the banner URLs. Only JSONException is caught.
     */
    private void loadCarDetail(){
        showLoading();
        Map<String,Object> params = new HashMap<>();
        Log.e("haha", "特卖汇ID11 = " + saleId + "用户ID1 = " + LocalApplication.getInstance().prefs.getString("uid", "0") + "车款ID11 = " + carDetailId);
        params.put("tid", saleId);
        params.put("uid",LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("car_detail_id",carDetailId);
        final NetworkRequest networkRequest = new NetworkRequest();

        networkRequest.requestWithAuthCallback(ApiEndpoints.temaihuiCarDetailUrl, params,new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                try {
                    carStyle = JSON.parseObject(new JSONObject(data.toString()).getJSONObject("info").toString(), CarStyleBean.class);

                    nameText.setText(carStyle.car_info.car_detail_name);
                    descText.setText(carStyle.car_info.con2);
                    // zhi_dao_jia is divided by 10000 to read in 万. For example, 258000 becomes
                    // "25.8" before formatAmount runs.
                    priceText.setText("官方指导价：¥ " + MoneyFormatUtil.formatAmount(String.valueOf(carStyle.car_info.zhi_dao_jia/10000.0)) + "万");
                    List<String> images = JSON.parseArray(carStyle.car_info.image_array, String.class);
                    // Cleared before adding, so a reload replaces the images instead of doubling
                    // them.
                    imageUrls.clear();
                    imageUrls.addAll(images);
                    banner.setImageUrls(imageUrls, new AuctionPagerBanners.BannerListener() {
                        @Override
                        public void displayImage(String url, ImageView imageView) {
                            ImageDisplayUtils.displayDefault(imageView, url);
                        }

                        @Override
                        public void onItemClick(int position, View view) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                // The callback's error string is shown unchanged.
                showToast(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_coupon:
                Intent intent = new Intent(activity, SaleCouponActivity.class);
                intent.putExtra("tid",saleId + "");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any started activity returning RESULT_OK, whatever its requestCode, triggers a full
        // reload of the details.
        if (resultCode == Activity.RESULT_OK) {
            loadCarDetail();
        }
    }

}
