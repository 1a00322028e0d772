/*
 * Shows a reservation form for one car offer and submits it as a reservation. onCreate reads the
 * ids from the launching intent, then loadOrderInfo fetches the offer and fills the car, gift,
 * adviser, dealer and deposit views and builds the color options, while the time and mode options
 * are fixed lists. Each option row opens a picker screen, and onActivityResult uses the request
 * code to update the shown label and the stored position or city code that submitOrder later
 * sends. A successful submit opens either the payment screen or the order detail screen, depending
 * on agreeCheck, and a broadcast receiver closes this screen when a refresh action arrives.
 */
package com.norvitix.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvitix.api.CarReserveApi;
import com.norvitix.api.LoginRequest;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.ViolateAddressMapActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.calculator.CalculatorSelectAction;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Calculator;
import com.norvitix.entity.OrderInfoBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the checked-change listener for the two pay boxes and the agree box, and overrides the
 * click handler of BaseActivity, which it calls first.
 */
public class OrderCarActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Taken unchanged from the intent extras. Both go into the load request, and dealerId is also
     * sent again on submit.
     */
    private String dsId, dealerId;

    /**
     * Missing or empty extras also fall back to "0" in onCreate, so the load request always
     * carries a value for these three keys.
     */
    private String replyId = "0", recordId = "0", conId = "0";

    /**
     * Starts from the stored city preference, is replaced by the city picker's result, and is sent
     * as cityId on submit.
     */
    private int cityCode;

    private ScrollView scrollView;

    /**
     * Its minimum height follows the earnest-money bar's height through the layout listener in
     * setListeners.
     */
    private View heightSpacer;

    private LinearLayout earnestMoneyLayout;

    private ImageView carImage;

    private TextView nameView, priceView;

    private LinearLayout rewardOneLayout, rewardTwoLayout, rewardThreeLayout;

    private TextView rewardOneView, rewardTwoView, rewardThreeView;

    private TextView finalPriceView;

    private ImageView adviserImage;

    private TextView adviserNameView;

    private TextView adviserNumView;

    private RatingBar adviserRatingBar;

    private TextView adviserStarView;

    private LinearLayout colorLayout, timeLayout, modeLayout, cityLayout, dealerLayout, addressLayout;

    private TextView colorView, timeView, modeView, cityView, dealerView, addressView;

    private LinearLayout payLayout;

    /**
     * Act as a pair: onCheckedChanged unticks the other box when one is ticked, but both may end
     * up unticked.
     */
    private CheckBox payZhiCheck, payWeiCheck;

    /**
     * Decides whether the deposit and deposit gift are sent, and which screen follows a successful
     * submit. It also toggles the third reward row.
     */
    private CheckBox agreeCheck;

    private TextView earnestMoneyView;

    private TextView earnestMoneyPrizeView;

    private TextView earnestMoneyPayView;

    private LinearLayout unclickLayout;

    /**
     * Index of the chosen entry in modeOptions, sent as shop_way. It starts at 0, which matches
     * the entry that initModeOptions marks as checked.
     */
    private int shopWayPos = 0;

    /**
     * Index of the chosen entry in timeOptions, sent as daodian_time. It starts at 0, which
     * matches the entry checked in initTimeOptions.
     */
    private int deliveryTimePos = 0;

    /**
     * Stays null until the load request succeeds. Handlers that read it check for null first or
     * return early.
     */
    private OrderInfoBeen orderInfo;

    /**
     * Filled from the comma-separated colors of the loaded offer. Each item's check flag marks the
     * current choice, and the whole list is handed to the picker.
     */
    private ArrayList<Calculator> colorOptions = new ArrayList<Calculator>();

    /**
     * Built in onCreate with a fixed set of entries. The first entry is checked, which matches the
     * default label set after loading.
     */
    private ArrayList<Calculator> timeOptions = new ArrayList<Calculator>();

    private ArrayList<Calculator> modeOptions = new ArrayList<Calculator>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_car);
        initUIAcionBar("车款预定");
        dsId = getIntent().getStringExtra("dsId");
        dealerId = getIntent().getStringExtra("dealerId");
        // The fallback turns a missing or empty extra into "0". For example, an extra of ""
        // becomes "0".
        replyId = TextUtils.isEmpty(getIntent().getStringExtra("replyId")) ? "0" : getIntent().getStringExtra("replyId");
        recordId = TextUtils.isEmpty(getIntent().getStringExtra("recordId")) ? "0" : getIntent().getStringExtra("recordId");
        conId = TextUtils.isEmpty(getIntent().getStringExtra("conId")) ? "0" : getIntent().getStringExtra("conId");
        // The stored preference value is used when present; otherwise the literal fallback
        // applies.
        cityCode = LocalApplication.getInstance().prefs.getInt("selectCityCode", 2501);
        initViews();
        setListeners();
        loadOrderInfo();
        initTimeOptions();
        initModeOptions();
        registerRefreshReceiver();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.order_car_scrollview);
        heightSpacer = findViewById(R.id.order_car_height);
        earnestMoneyLayout = (LinearLayout) findViewById(R.id.order_car_earnest_money_ll);

        carImage = (ImageView) findViewById(R.id.order_car_image);
        nameView = (TextView) findViewById(R.id.order_car_name);
        priceView = (TextView) findViewById(R.id.order_car_price);
        rewardOneLayout = (LinearLayout) findViewById(R.id.order_car_reward_one_ll);
        rewardTwoLayout = (LinearLayout) findViewById(R.id.order_car_reward_two_ll);
        rewardThreeLayout = (LinearLayout) findViewById(R.id.order_car_reward_three_ll);
        rewardOneView = (TextView) findViewById(R.id.order_car_reward_one);
        rewardTwoView = (TextView) findViewById(R.id.order_car_reward_two);
        rewardThreeView = (TextView) findViewById(R.id.order_car_reward_three);
        finalPriceView = (TextView) findViewById(R.id.order_car_final_price);

        adviserImage = (ImageView) findViewById(R.id.order_car_adviser_image);
        adviserNameView = (TextView) findViewById(R.id.order_car_adviser_name);
        adviserNumView = (TextView) findViewById(R.id.order_car_adviser_num);
        adviserRatingBar = (RatingBar) findViewById(R.id.order_car_adviser_ratingbar);
        adviserStarView = (TextView) findViewById(R.id.order_car_adviser_star);

        colorLayout = (LinearLayout) findViewById(R.id.order_car_color_ll);
        timeLayout = (LinearLayout) findViewById(R.id.order_car_time_ll);
        modeLayout = (LinearLayout) findViewById(R.id.order_car_mode_ll);
        cityLayout = (LinearLayout) findViewById(R.id.order_car_city_ll);
        dealerLayout = (LinearLayout) findViewById(R.id.order_car_dealer_ll);
        addressLayout = (LinearLayout) findViewById(R.id.order_car_address_ll);
        colorView = (TextView) findViewById(R.id.order_car_color);
        timeView = (TextView) findViewById(R.id.order_car_time);
        modeView = (TextView) findViewById(R.id.order_car_mode);
        cityView = (TextView) findViewById(R.id.order_car_city);
        dealerView = (TextView) findViewById(R.id.order_car_dealer);
        addressView = (TextView) findViewById(R.id.order_car_address);

        payLayout = (LinearLayout) findViewById(R.id.order_car_pay_ll);
        payZhiCheck = (CheckBox) findViewById(R.id.order_car_pay_zhi_check);
        payWeiCheck = (CheckBox) findViewById(R.id.order_car_pay_wei_check);
        agreeCheck = (CheckBox) findViewById(R.id.order_car_check);
        earnestMoneyView = (TextView) findViewById(R.id.order_car_earnest_money);
        earnestMoneyPrizeView = (TextView) findViewById(R.id.order_car_earnest_money_prize);
        earnestMoneyPayView = (TextView) findViewById(R.id.order_car_earnest_money_pay);
        unclickLayout = (LinearLayout) findViewById(R.id.order_car_unclick_ll);

        findViewById(R.id.bt_online).setOnClickListener(this);
        findViewById(R.id.bt_phone).setOnClickListener(this);
    }

    private void setListeners() {
        // This runs on every layout pass and is never removed. It keeps the spacer at least as
        // tall as the earnest-money bar, so the bar does not hide the end of the scroll content;
        // the height is set only when it changed, since setting it asks for another layout pass.
        earnestMoneyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (heightSpacer.getMinimumHeight() != earnestMoneyLayout.getHeight())
                    heightSpacer.setMinimumHeight(earnestMoneyLayout.getHeight());
            }
        });
        // All option rows and the pay button share this activity's onClick, which branches on the
        // view id.
        colorLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        modeLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        dealerLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        payZhiCheck.setOnCheckedChangeListener(this);
        payWeiCheck.setOnCheckedChangeListener(this);
        agreeCheck.setOnCheckedChangeListener(this);
        earnestMoneyPayView.setOnClickListener(this);
        unclickLayout.setOnClickListener(this);
    }

    /**
     * Shows the progress dialog, sends the five ids, and fills the form when the response arrives.
     * Both callbacks dismiss the dialog before doing anything else.
     */
    private void loadOrderInfo() {
        showProcessDilaog();
        CarReserveApi api = CarReserveApi.newInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("dsId", dsId);
        map.put("dealerId", dealerId);
        map.put("replyId", replyId);
        map.put("recordId", recordId);
        map.put("conId", conId);
        api.getReservationDeposit(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                dissmissDialog();
                orderInfo = (OrderInfoBeen) o;
                // The image path uses cpp_detail_id twice, once as the folder and once in the file
                // name with a fixed suffix.
                ImageDisplayUtils.displayUnscaled(carImage, "http://www.carsite.example/file/a/carcover/" + orderInfo.cpp_detail_id + "/" + orderInfo.cpp_detail_id + "_3.jpg");
                nameView.setText(orderInfo.nian_xian + "款 " + orderInfo.alias_name + " " + orderInfo.pinpai_desc);
                priceView.setText("指导价：" + MoneyFormatUtil.formatWanAmount(orderInfo.jia_ge) + "万");
                // Each gift row is visible only when its text is non-empty, so an empty platform
                // gift hides the first row.
                if (!TextUtils.isEmpty(orderInfo.platform_gift)) {
                    rewardOneLayout.setVisibility(View.VISIBLE);
                    rewardOneView.setText(orderInfo.platform_gift);
                } else {
                    rewardOneLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(orderInfo.gift)) {
                    rewardTwoLayout.setVisibility(View.VISIBLE);
                    rewardTwoView.setText(orderInfo.gift);
                } else {
                    rewardTwoLayout.setVisibility(View.GONE);
                }

                // Row three starts hidden and is shown only by ticking agreeCheck. The whole gift
                // block hides only when all three gift texts are empty, so a deposit gift alone
                // keeps the block visible with row three still hidden.
                rewardThreeLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(orderInfo.platform_gift) && TextUtils.isEmpty(orderInfo.gift) && TextUtils.isEmpty(orderInfo.deposit_gift)){
                    findViewById(R.id.lay_gift).setVisibility(View.GONE);
                }
                finalPriceView.setText("¥" + MoneyFormatUtil.formatWanAmount(orderInfo.offer) + "万");
                ImageDisplayUtils.displayAvatar(adviserImage, orderInfo.dc_image);
                adviserNameView.setText(orderInfo.dc_name);
                adviserNumView.setText("已服务" + orderInfo.service_num + "人");
                adviserRatingBar.setRating(orderInfo.service_score);
                adviserStarView.setText(orderInfo.service_score + "分");

                // The options follow the order of the colors string. For example, "Red,White"
                // gives two options with Red checked and shown. An empty string leaves the list
                // empty and the label untouched.
                if (!TextUtils.isEmpty(orderInfo.colors)) {
                    for (String s : orderInfo.colors.split(",")) {
                        Calculator calculator = new Calculator();
                        calculator.name = s;
                        colorOptions.add(calculator);
                    }
                    colorOptions.get(0).check = true;
                    colorView.setText(colorOptions.get(0).name);
                }

                // These defaults are the first labels of timeOptions and modeOptions, matching
                // positions 0 of both lists.
                timeView.setText("7天内到店购车");
                modeView.setText("新车全款");
                // The label comes from the same preferences as cityCode in onCreate, with its own
                // text fallback.
                cityView.setText(LocalApplication.getInstance().prefs.getString("selectCity", "成都"));
                dealerView.setText(orderInfo.dealerName);
                addressView.setText(orderInfo.dealerAddress);

                // The deposit is shown as received, without the formatting applied to the prices.
                earnestMoneyView.setText("订金¥" + orderInfo.deposit + "元");
                earnestMoneyPrizeView.setText(orderInfo.deposit_gift);
            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                showToast(msg);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.order_car_pay_zhi_check:
                if (isChecked) {
                    payWeiCheck.setChecked(false);
                }
                break;
            case R.id.order_car_pay_wei_check:
                if (isChecked) {
                    payZhiCheck.setChecked(false);
                }
                break;
            // A tick shows row three only when the offer is loaded and has a deposit gift. An
            // untick hides both row three and payLayout.
            case R.id.order_car_check:
                if (isChecked) {
                    if (orderInfo != null && !TextUtils.isEmpty(orderInfo.deposit_gift)) {
                        rewardThreeLayout.setVisibility(View.VISIBLE);
                        rewardThreeView.setText(orderInfo.deposit_gift);
                    } else {
                        rewardThreeLayout.setVisibility(View.GONE);
                    }
                } else {
                    rewardThreeLayout.setVisibility(View.GONE);
                    payLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.order_car_earnest_money_pay:
                // A missing uid or a uid of "0" counts as logged out. Such a user is only sent to
                // the login screen, so the pay button must be tapped again afterwards.
                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                    startActivity(new Intent(mContext, Login2Activity.class));
                } else {
                    submitOrder();
                }
                break;
            case R.id.bt_online:
                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                    startActivity(new Intent(mContext, Login2Activity.class));
                } else {
                    // The chat starts only when the chat instance exists and the offer is loaded.
                    // After it starts, the adviser's service count is updated through dc_id.
                    if (RongIM.getInstance() != null && orderInfo != null) {
                        RongIM.getInstance().startPrivateChat(mContext, orderInfo.chat_id, orderInfo.dc_name);
                        LoginRequest.newInstance().updateServiceNum(orderInfo.dc_id);
                    }
                }
                break;
            case R.id.bt_phone:
                if (orderInfo == null) break;
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderInfo.dc_phone));
                startActivity(intent);
                break;
            case R.id.order_car_color_ll:
                // The picker receives the list together with its check flags. Request codes 0 to 3
                // are matched in onActivityResult.
                intent = new Intent(mContext, CalculatorSelectAction.class);
                intent.putExtra("data", colorOptions);
                intent.putExtra("title", "外观颜色");
                startActivityForResult(intent, 0);
                break;
            case R.id.order_car_time_ll:
                intent = new Intent(mContext, CalculatorSelectAction.class);
                intent.putExtra("data", timeOptions);
                intent.putExtra("title", "到店时间");
                startActivityForResult(intent, 1);
                break;
            case R.id.order_car_mode_ll:
                intent = new Intent(mContext, CalculatorSelectAction.class);
                intent.putExtra("data", modeOptions);
                intent.putExtra("title", "购车方式");
                startActivityForResult(intent, 2);
                break;
            case R.id.order_car_city_ll:
                intent = new Intent(mContext, MySetting_selectCityActivity.class);
                intent.putExtra("type", "MyProfileActivity_city");
                startActivityForResult(intent, 3);
                break;
            // Opening the map needs the loaded dealer coordinates, so nothing happens before the
            // load succeeds.
            case R.id.order_car_address_ll:
                if (orderInfo == null) break;
                intent = new Intent(mContext, ViolateAddressMapActivity.class);
                intent.putExtra("lng", orderInfo.dealerMapLng);
                intent.putExtra("lat", orderInfo.dealerMapLat);
                intent.putExtra("adr", orderInfo.dealerName);
                intent.putExtra("info", orderInfo.dealerAddress);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Calculator calculator = (Calculator) intent.getSerializableExtra("calculator");
                    colorView.setText(calculator.name);
                    // The color position is not kept in a field, because submitOrder sends the
                    // color as the label text.
                    int pos = intent.getIntExtra("pos", -1);
                    for (int i = 0; i < colorOptions.size(); i++) {
                        colorOptions.get(i).check = false;
                    }
                    colorOptions.get(pos).check = true;
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    Calculator calculator = (Calculator) intent.getSerializableExtra("calculator");
                    timeView.setText(calculator.name);
                    deliveryTimePos = intent.getIntExtra("pos", -1);
                    for (int i = 0; i < timeOptions.size(); i++) {
                        timeOptions.get(i).check = false;
                    }
                    timeOptions.get(deliveryTimePos).check = true;
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Calculator calculator = (Calculator) intent.getSerializableExtra("calculator");
                    modeView.setText(calculator.name);
                    shopWayPos = intent.getIntExtra("pos", -1);
                    for (int i = 0; i < modeOptions.size(); i++) {
                        modeOptions.get(i).check = false;
                    }
                    modeOptions.get(shopWayPos).check = true;
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    cityView.setText(intent.getStringExtra("selectCity"));
                    // If the result carries no cityCode extra, the code becomes 0.
                    cityCode = intent.getIntExtra("cityCode", 0);
                }
                break;
        }
    }

    /**
     * Positions 0 to 2 of this list are the values that deliveryTimePos can take.
     */
    private void initTimeOptions() {
        Calculator calculator = new Calculator();
        calculator.name = "7天内到店购车";
        calculator.check = true;
        timeOptions.add(calculator);
        calculator = new Calculator();
        calculator.name = "1月内到店购车";
        timeOptions.add(calculator);
        calculator = new Calculator();
        calculator.name = "3月内到店购车";
        timeOptions.add(calculator);
    }

    /**
     * Positions 0 to 3 of this list are the values that shopWayPos can take and that are sent as
     * shop_way.
     */
    private void initModeOptions() {
        Calculator calculator = new Calculator();
        calculator.name = "新车全款";
        calculator.check = true;
        modeOptions.add(calculator);
        calculator = new Calculator();
        calculator.name = "新车贷款";
        modeOptions.add(calculator);
        calculator = new Calculator();
        calculator.name = "置换全款";
        modeOptions.add(calculator);
        calculator = new Calculator();
        calculator.name = "置换贷款";
        modeOptions.add(calculator);
    }

    /**
     * Returns silently when the offer is not loaded. Otherwise the request combines fields of the
     * offer with the current choices: the color as the shown text, and the city, mode and time as
     * numbers turned into strings.
     */
    private void submitOrder() {
        if (orderInfo == null) return;
        CarReserveApi api = CarReserveApi.newInstance();
        HashMap<String, String> map = new HashMap<>();
        map.put("dcId", orderInfo.dc_id);
        map.put("dealerId", dealerId);
        // Concatenating with "" turns the offer value into a string, whatever its field type.
        map.put("dealPrice", orderInfo.offer + "");
        map.put("color", colorView.getText().toString());
        map.put("cityId", cityCode + "");
        map.put("shop_way", shopWayPos + "");
        map.put("daodian_time", deliveryTimePos + "");
        map.put("carDetailId", orderInfo.car_detail_id);
        map.put("platformGift", orderInfo.platform_gift);
        map.put("consultantGift", orderInfo.gift);
        // The deposit and deposit gift are sent only when the agree box is ticked, so an unticked
        // box gives a reservation without a deposit.
        if (agreeCheck.isChecked()) {
            map.put("depositGift", orderInfo.deposit_gift);
            map.put("deposit", orderInfo.deposit);
        }

        showProcessDilaog();
        api.addCarReserve(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                dissmissDialog();
                String orderId = (String) o;
                // The branch reads the box's state at the time the response arrives.
                if (!agreeCheck.isChecked()) {
                    showToast("恭喜您预订成功");
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("crId", orderId);
                    startActivity(intent);
                    // Only this branch finishes the screen. In the payment branch this screen
                    // stays open, and the refresh broadcast can close it later.
                    finish();
                } else {
                    Intent intent = new Intent(mContext, PayOrderActivity.class);
                    intent.putExtra("data", orderInfo);
                    intent.putExtra("crId", orderId);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                showToast(msg);
            }
        });
    }

    /**
     * Closes the screen on the refresh action. The action check repeats the filter set in
     * registerRefreshReceiver.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("auction_action_refresh")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    /**
     * 注册刷新广播接收器，收到后关闭本页
     */
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("auction_action_refresh");
        // Priority only affects the order in which receivers get ordered broadcasts.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * 取消注册刷新广播接收器
     */
    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
    }
}
