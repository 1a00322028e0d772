/*
 * Builds the personal "我的" page. On each resume it reads the stored login state, nick and uid from
 * LocalApplication prefs and switches the header between its logged-in and logged-out forms. For a
 * logged-in uid it then fetches the avatar, nick and article, focus and fans counts from UserApi.
 * A single onClick handler routes the tapped view to its activity, and for most entries a
 * logged-out user is sent to Login2Activity instead. The uid field, not the stored loginState
 * flag, decides login: any uid other than "0" counts as logged in. The host must be a
 * MainActivity, whose brandCars list the car comparison page receives.
 */
package com.norvitix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.MySettingActivity;
import com.norvitix.activity.PreferentialListActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.TellFridendActivity;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.activity.my.AppCloudActivity;
import com.norvitix.activity.my.MyAskPriceActivity;
import com.norvitix.activity.my.MyAuctionActivity;
import com.norvitix.activity.my.MyCoinActivity;
import com.norvitix.activity.my.MyConponsActivity;
import com.norvitix.activity.my.MyEventActivity;
import com.norvitix.activity.my.MyOrdersActivity;
import com.norvitix.activity.profile.AttentionFansActivity;
import com.norvitix.activity.profile.MyCalculatorActivity;
import com.norvitix.activity.profile.MyCarActivity;
import com.norvitix.activity.profile.MyCarPkActivity;
import com.norvitix.activity.profile.MyProfileAction;
import com.norvitix.activity.profile.MyProfileActivity;
import com.norvitix.api.UserApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.buycar.BuyCarBookActivity;
import com.norvitix.buycar.BuyCarSelectActivity;
import com.norvitix.entity.MyUserInfo;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.loading.CLoadingView;

import java.io.Serializable;
import java.util.HashMap;

public class SelfFragment extends BaseV4Fragment implements View.OnClickListener {

    private ImageView defaultPic, changeAvatar;
    /* 话车数、关注、粉丝 */
    private TextView talkNumText, isFansNumText, fansNumText;
    private TextView loginText, centerTitle;
    private TextView nickText, usernameText;
    private RelativeLayout myCarLayout, counterLayout, pkLayout, selfFragmentLayout;
    private RelativeLayout appShareLayout;
    private LinearLayout topRight, customersBtn, priceBtn, activityBtn, loggedLayout;
    private LinearLayout headLogin;
    /**
     * Set from prefs in onResume but overwritten in actualLoginState by whether uid is "0";
     * onClick reads it to choose between the login page and the target page.
     */
    private boolean loggedIn;
    /**
     * Stored uid, "0" when none is saved; read in onResume and again in loadUserInfo, and passed
     * unchanged to the attention and fans pages.
     */
    private String uid;
    /**
     * Set in onAttach by casting the host; any other activity type throws ClassCastException
     * there.
     */
    private MainActivity mainActivity;
    /**
     * Last profile returned by UserApi; only used to fill the header views.
     */
    private MyUserInfo userInfo;
    private RelativeLayout myCustomersLayout, myEventLayout;
    private CLoadingView loadingView;
    /** 顶部右边设置 */
    private ImageView rightImage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the page and registers this fragment as click listener on the buttons, rows and
        // header; the top bar title and settings icon are set here because they do not depend on
        // login.
        View view = inflater.inflate(R.layout.fragment_self_main, container, false);
        defaultPic = (ImageView) view.findViewById(R.id.norvitix_btn_default_pic);
        defaultPic.setOnClickListener(this);
        changeAvatar = (ImageView) view.findViewById(R.id.norvitix_btn_self_change);
        changeAvatar.setOnClickListener(this);
        myCarLayout = (RelativeLayout) view.findViewById(R.id.norvitix_re_self_mycar);
        myCarLayout.setOnClickListener(this);
        counterLayout = (RelativeLayout) view.findViewById(R.id.norvitix_re_self_counter);
        counterLayout.setOnClickListener(this);
        pkLayout = (RelativeLayout) view.findViewById(R.id.norvitix_re_self_pk);
        pkLayout.setOnClickListener(this);
        loginText = (TextView) view.findViewById(R.id.norvitix_tv_logintext);
        loginText.setOnClickListener(this);
        usernameText = (TextView) view.findViewById(R.id.norvitix_tv_username);
        nickText = (TextView) view.findViewById(R.id.norvitix_username);
        headLogin = (LinearLayout)view.findViewById(R.id.head_login);
        headLogin.setOnClickListener(this);
        loggedLayout = (LinearLayout)view.findViewById(R.id.loggedlayout);
        /* 话车数、关注、粉丝 */
        talkNumText = (TextView) view.findViewById(R.id.talkcar_num);
        isFansNumText = (TextView) view.findViewById(R.id.isfans_num);
        fansNumText = (TextView) view.findViewById(R.id.fans_num);
        myCustomersLayout = (RelativeLayout)view.findViewById(R.id.my_customers);
        myCustomersLayout.setOnClickListener(this);

        myEventLayout = (RelativeLayout)view.findViewById(R.id.my_event);
        myEventLayout.setOnClickListener(this);

        centerTitle = (TextView) view.findViewById(R.id.center_title);
        rightImage = (ImageView)view.findViewById(R.id.right_image);
        rightImage.setBackgroundResource(R.drawable.my_seting_icon);
        rightImage.setVisibility(View.VISIBLE);
        centerTitle.setText("我的");
        topRight = (LinearLayout) view.findViewById(R.id.top_right);
        topRight.setOnClickListener(this);

        customersBtn = (LinearLayout) view.findViewById(R.id.customers_btn);
        customersBtn.setOnClickListener(this);
        priceBtn = (LinearLayout) view.findViewById(R.id.price_btn);
        priceBtn.setOnClickListener(this);
        activityBtn = (LinearLayout) view.findViewById(R.id.activity_btn);
        activityBtn.setOnClickListener(this);
        selfFragmentLayout = (RelativeLayout) view.findViewById(R.id.self_fragment);

        appShareLayout = (RelativeLayout) view.findViewById(R.id.app_share);
        appShareLayout.setOnClickListener(this);

        // Hidden once the user info request ends, or at once when no user is logged in.
        loadingView = (CLoadingView)view.findViewById(R.id.talk_car_list_pw);

        // The coin, coupon and auction rows and the entries below keep no field, since onClick
        // only needs their ids.
        view.findViewById(R.id.ll_my_coin).setOnClickListener(this);
        view.findViewById(R.id.ll_my_coupons).setOnClickListener(this);
        view.findViewById(R.id.ll_my_paimai).setOnClickListener(this);

        view.findViewById(R.id.app_cloud).setOnClickListener(this);
        view.findViewById(R.id.my_orders).setOnClickListener(this);
        view.findViewById(R.id.my_ask_price).setOnClickListener(this);
        view.findViewById(R.id.app_select_book).setOnClickListener(this);
        view.findViewById(R.id.app_select_car).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Entries that need an account check loggedIn first and start Login2Activity instead; the
        // counter, comparison, cloud, share, book, settings, avatar edit, attention and fans
        // entries open without that check.
        switch (v.getId()) {
            case R.id.customers_btn:    //话车
                // The early return skips the profile page, so a logged-out tap only opens the
                // login page.
                if(!loggedIn){
                    Intent intent = new Intent(mainActivity, Login2Activity.class);
                    startActivity(intent);
                    return;
                }
                Intent tackCarIntent = new Intent(mainActivity, MyProfileAction.class);
                startActivity(tackCarIntent);
                break;
            case R.id.price_btn:    //关注
                // Attention and fans share one activity and differ only in the "type" extra; with
                // no login, uid is still "0" and is sent as is.
                Intent focusIntent = new Intent(mainActivity, AttentionFansActivity.class);
                focusIntent.putExtra("uid", uid);
                focusIntent.putExtra("type", "attention");
                startActivity(focusIntent);
                break;
            case R.id.activity_btn:         //粉丝
                Intent fansIntent = new Intent(mainActivity, AttentionFansActivity.class);
                fansIntent.putExtra("uid", uid);
                fansIntent.putExtra("type", "fans");
                startActivity(fansIntent);
                break;
            case R.id.top_right:                // 设置
                startActivity(new Intent(mainActivity, MySettingActivity.class));
                break;
            case R.id.head_login:
                // Logged in, the header opens the profile action page with a "name" extra of "我的";
                // logged out, it opens login.
                if (!loggedIn) {
                    Intent intent = new Intent(mainActivity, Login2Activity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mainActivity, MyProfileAction.class);
                    intent.putExtra("name", "我的");
                    startActivity(intent);
                }
                break;
            case R.id.norvitix_btn_default_pic:          // 登录
                // Does nothing once logged in; actualLoginState also makes the avatar unclickable
                // in that state.
                if (!loggedIn) {
                    Intent intent = new Intent(mainActivity, Login2Activity.class);
                    startActivity(intent);
                }
                break;
            case R.id.norvitix_btn_self_change:
                startActivity(new Intent(mainActivity, MyProfileActivity.class));
                break;
            case R.id.ll_my_coin: //我的汽车币
                if(!loggedIn){
                    Intent intentCoin = new Intent(mainActivity, Login2Activity.class);
                    startActivity(intentCoin);
                    return;
                }
                Intent intentCoin = new Intent(getActivity(), MyCoinActivity.class);
                startActivity(intentCoin);
                break;
            case R.id.ll_my_coupons: //优惠券
                if(!loggedIn){
                    Intent intentCoup = new Intent(mainActivity, Login2Activity.class);
                    startActivity(intentCoup);
                    return;
                }
                Intent intentCoup = new Intent(getActivity(), MyConponsActivity.class);
                startActivity(intentCoup);
                break;
            case R.id.ll_my_paimai:              //我的拍卖
                // Rather than returning early like the other entries, this one picks the target
                // class on an empty intent, so one startActivity covers both cases.
                Intent intentPaimai = new Intent();
                if(!loggedIn){
                    intentPaimai.setClass(activity, Login2Activity.class);
                }else{
                    intentPaimai.setClass(mainActivity, MyAuctionActivity.class);
                }
                startActivity(intentPaimai);
                break;
            case R.id.my_customers :         //我的资源
                if(!loggedIn){
                    Intent intentResoure = new Intent(mainActivity, Login2Activity.class);
                    startActivity(intentResoure);
                    return;
                }
                Intent intentResoure = new Intent(mainActivity, PreferentialListActivity.class);
                // The resources page is a PreferentialListActivity opened with type 3.
                intentResoure.putExtra("type", 3);
                startActivity(intentResoure);
                break;
            case R.id.my_orders:            //我的订单
                if(!loggedIn){
                    Intent intentOrder = new Intent(mainActivity, Login2Activity.class);
                    startActivity(intentOrder);
                    return;
                }
                Intent intentOrder = new Intent(activity, MyOrdersActivity.class);
                startActivity(intentOrder);
                break;
            case R.id.my_event :            //我的活动
                if(!loggedIn){
                    Intent intentEvent = new Intent(mainActivity, Login2Activity.class);
                    startActivity(intentEvent);
                    return;
                }
                Intent intentEvent = new Intent(mainActivity, MyEventActivity.class);
                startActivity(intentEvent);
                break;
            case R.id.my_ask_price :            //我的询价
                if(!loggedIn){
                    Intent intentAskPrice = new Intent(mainActivity, Login2Activity.class);
                    startActivity(intentAskPrice);
                    return;
                }
                Intent intentAskPrice = new Intent(activity, MyAskPriceActivity.class);
                startActivity(intentAskPrice);
                break;
            case R.id.norvitix_re_self_mycar:            //我的车库
                if(!loggedIn){
                    Intent intentCar = new Intent(mainActivity, Login2Activity.class);
                    startActivity(intentCar);
                    return;
                }
                Intent intentCar = new Intent(mainActivity, MyCarActivity.class);
                startActivity(intentCar);
                break;
            case R.id.norvitix_re_self_counter:            //购车计算器
                // The calculator opens for logged-out users too and gets no extras.
                Intent intentPayornot = new Intent(getActivity(), MyCalculatorActivity.class);
                startActivity(intentPayornot);
                break;
            case R.id.norvitix_re_self_pk:            //车型比较
                Intent intentPK = new Intent(mainActivity, MyCarPkActivity.class);
                // The host's brandCars list is cast to Serializable to fit in the extra; the cast
                // fails at run time if that list is not Serializable.
                intentPK.putExtra("brandcar", (Serializable) mainActivity.brandCars);
                startActivity(intentPK);
                break;
            case R.id.app_cloud:
                // The cloud page, like the book page below, opens without a login check.
                Intent intentCloud = new Intent(activity, AppCloudActivity.class);
                startActivity(intentCloud);
                break;
            case R.id.app_share:
                Intent shareIntent = new Intent(getActivity(), TellFridendActivity.class);
                startActivity(shareIntent);
                break;
            case R.id.app_select_book:
                Intent bookIntent = new Intent(activity, BuyCarBookActivity.class);
                startActivity(bookIntent);
                break;
            case R.id.app_select_car:
                // Unlike the book entry beside it, choosing a car requires login.
                if (!loggedIn) {
                    Intent intentSelectCar = new Intent(activity, Login2Activity.class);
                    startActivity(intentSelectCar);
                    return;
                }
                Intent intentSelectCar = new Intent(activity, BuyCarSelectActivity.class);
                startActivity(intentSelectCar);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the page, so a login or logout done in another activity shows up
        // here.
        loggedIn = LocalApplication.getInstance().prefs.getBoolean("loginState", false);
        String nick = LocalApplication.getInstance().prefs.getString("nick", "");
        // A missing uid reads as "0", which actualLoginState treats as logged out.
        uid = LocalApplication.getInstance().prefs.getString("uid", "0");
        String session = LocalApplication.getInstance().prefs.getString("session", "");
        actualLoginState(nick);
    }
    /**
     * 判断是否登录
     */
    private void actualLoginState(String nick) {
        // Login follows uid, so a stored loginState flag that disagrees with uid is overridden
        // here.
        if (!uid.equals("0")) {
            loggedIn = true;
            loginText.setVisibility(View.GONE);
            // The avatar only starts login while logged out, so it stops taking clicks here.
            defaultPic.setClickable(false);
            loggedLayout.setVisibility(View.VISIBLE);
            // The stored nick is shown only while the field is empty or shows the logged-out
            // label, so a nick already filled from the server stays in place.
            if(TextUtils.isEmpty(nickText.getText().toString())
                    || "未登录".equals(nickText.getText().toString())){
                nickText.setText(nick);
            }
            // Called on every resume while logged in, so the counts and avatar are refetched each
            // time the page comes back.
            loadUserInfo();
        } else {
            loggedIn = false;
            loginText.setVisibility(View.VISIBLE);
            defaultPic.setClickable(true);
            // Resets the avatar and nick and hides the counts area, so a previous user's data is
            // not shown after logout.
            defaultPic.setImageResource(R.drawable.norvitix_btn_default_pic);
            loggedLayout.setVisibility(View.GONE);
            nickText.setText("未登录");
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * 加载当前用户的信息
     */
    private void loadUserInfo() {
        // Reads uid again from prefs; the request map below captures this field when it is built.
        uid = LocalApplication.getInstance().prefs.getString("uid", "0");
        /* 话车数、关注、粉丝 */
        UserApi.getInstance().loadUserInfo(new HashMap<String, String>() {{
            // The request map is an anonymous HashMap subclass whose initializer adds this single
            // parameter.
            put("uid", uid);
        }}, new ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                loadingView.setVisibility(View.GONE);
                userInfo = new MyUserInfo();
                userInfo = (MyUserInfo) result;
                // A null or empty head URL falls back to the default avatar, so a previous user's
                // picture is not left in place.
                if (userInfo.head != null && !userInfo.head.equals("")) {
                    ImageDisplayUtils.displayAvatar(defaultPic, userInfo.head);
                } else {
                    defaultPic.setImageResource(R.drawable.norvitix_btn_default_pic);
                }
                // The server nick replaces the stored one shown by actualLoginState; on the next
                // resume the now non-empty field keeps it.
                nickText.setText(userInfo.nick);
                // The three counts go through String.valueOf before display, so they are shown
                // exactly as the server returned them.
                talkNumText.setText(String.valueOf(userInfo.article_num));
                isFansNumText.setText(String.valueOf(userInfo.focus));
                fansNumText.setText(String.valueOf(userInfo.fans));
            }

            @Override
            public void onFailure(String error) {
                // On failure only the loading view is hidden; nick, avatar and counts keep their
                // earlier values.
                loadingView.setVisibility(View.GONE);
            }
        });
    }
}
