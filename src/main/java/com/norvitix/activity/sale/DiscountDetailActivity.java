/*
 * Shows one special-sale car offer. On create it reads the offer id, builds a transparent custom
 * action bar and finds the views, then requests the offer details and fills a banner, price texts,
 * a notice, a rules web page and a bottom signup bar from the response. The parsed detail object
 * is shared state: until it arrives, the bottom buttons and the details row do nothing. Scrolling
 * fades the action bar in over the banner, pins a copy of the two section tabs once the tab row
 * passes under the bar, and highlights the section in view; tapping a tab scrolls straight there.
 * A broadcast with the refresh action re-runs the request and redraws everything, including the
 * bottom bar state.
 */
package com.norvitix.activity.sale;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.car.CarSetInfoActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.DiscountDetailBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.ObservableScrollView;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.AuctionPagerBanners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特卖会详情
 */
public class DiscountDetailActivity extends BaseActivity implements ObservableScrollView.OnScrollChangedListener {
    /**
     * Offer id from the "tcdid" intent extra; it is sent as the tcdid parameter of every detail
     * request.
     */
    private String discountId;
    private ActionBar actionBar;
    /**
     * Null until the first detail response parses; click handlers check it before use, and each
     * refresh replaces it.
     */
    private DiscountDetailBeen detail;
    // 控件
    private AuctionPagerBanners banner;
    private TextView carNameView, priceView, msgView, noticeView;
    private LinearLayout detailsLayout;
    private ObservableScrollView scrollView;
    private Button buyExplainButton, buyIntroduceButton, buyExplainTopButton, buyIntroduceTopButton;
    private ImageView buyExplainIcon, buyIntroduceIcon, buyExplainTopIcon, buyIntroduceTopIcon;
    private LinearLayout buttonLayout, buttonLayoutTop, introduceLayout, titleLayout;
    private WebView webView;
    private TextView bottomTypeView, bottomMsgView, bottomMoneyView, bottomOkButton;
    private LinearLayout bottomLeftButton;
    private CheckBox bottomCheckBox;
    private TextView actionBarTitle;
    private Drawable actionBarBackground;
    /**
     * Pixel height of 220dp, the scroll distance over which the action bar fades in before the
     * bar's own height is subtracted.
     */
    private int bannerHeight;
    /**
     * Overlay inside the custom action bar that fades out over the first half of the fade
     * distance.
     */
    private View blackBackground;
    /**
     * Set by a tab click just before its programmatic scroll, so the next onScrollChanged clears
     * it instead of recomputing the highlight the click already set.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_detail);
        discountId = getIntent().getStringExtra("tcdid");
        initActionBar();
        initViews();
        initListeners();
        // The request runs last because its callback writes into the views found above and relies
        // on the listeners already being attached.
        registerRefreshReceiver();
        requestDetails();
    }

    private void initViews() {
        banner = (AuctionPagerBanners) findViewById(R.id.discount_detail_banner);
        carNameView = (TextView) findViewById(R.id.discount_detail_tv_car_name);
        priceView = (TextView) findViewById(R.id.discount_detail_tv_price);
        msgView = (TextView) findViewById(R.id.discount_detail_tv_msg);
        detailsLayout = (LinearLayout) findViewById(R.id.discount_detail_lay_details);
        scrollView = (ObservableScrollView) findViewById(R.id.discount_detail_scrollview);
        buyExplainButton = (Button) findViewById(R.id.discount_detail_bt_buy_car_explain);
        buyIntroduceButton = (Button) findViewById(R.id.discount_detail_bt_buy_car_introduce);
        buyExplainIcon = (ImageView) findViewById(R.id.discount_detail_iv_buy_car_explain);
        buyIntroduceIcon = (ImageView) findViewById(R.id.discount_detail_iv_buy_car_introduce);
        buyExplainTopButton = (Button) findViewById(R.id.discount_detail_bt_buy_car_explain_top);
        buyIntroduceTopButton = (Button) findViewById(R.id.discount_detail_bt_buy_car_introduce_top);
        buyExplainTopIcon = (ImageView) findViewById(R.id.discount_detail_iv_buy_car_explain_top);
        buyIntroduceTopIcon = (ImageView) findViewById(R.id.discount_detail_iv_buy_car_introduce_top);
        buttonLayout = (LinearLayout) findViewById(R.id.discount_detail_lay_button);
        buttonLayoutTop = (LinearLayout) findViewById(R.id.discount_detail_lay_button_top);
        introduceLayout = (LinearLayout) findViewById(R.id.discount_detail_lay_introduce);
        titleLayout = (LinearLayout) findViewById(R.id.discount_detail_lay_title);
        noticeView = (TextView) findViewById(R.id.discount_detail_tv_xuzhi);
        webView = (WebView) findViewById(R.id.discount_detail_wb);
        bottomTypeView = (TextView) findViewById(R.id.discount_detail_bottom_type);
        bottomMsgView = (TextView) findViewById(R.id.discount_detail_bottom_msg);
        bottomLeftButton = (LinearLayout) findViewById(R.id.discount_detail_bottom_left_button);
        bottomCheckBox = (CheckBox) findViewById(R.id.discount_detail_bottom_check);
        bottomMoneyView = (TextView) findViewById(R.id.discount_detail_bottom_money);
        bottomOkButton = (TextView) findViewById(R.id.discount_detail_bottom_ok);
        banner = (AuctionPagerBanners) findViewById(R.id.discount_detail_banner);
        // The banner and its container get a box as wide as the screen at a 3:2 ratio, e.g. a
        // 1080px screen gives 1080 x 720; init runs only after the size is set.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mApp
                .screenWidth, (int) (mApp.screenWidth / 1.5));
        banner.setLayoutParams(lp);
        findViewById(R.id.discount_detail_banners).setLayoutParams(lp);
        banner.init();
    }

    private void initListeners() {
        // This activity receives the scroll callbacks and every click; onClick routes them by view
        // id.
        scrollView.setScrollViewListener(this);
        buyExplainButton.setOnClickListener(this);
        buyIntroduceButton.setOnClickListener(this);
        buyExplainTopButton.setOnClickListener(this);
        buyIntroduceTopButton.setOnClickListener(this);
        bottomLeftButton.setOnClickListener(this);
        bottomOkButton.setOnClickListener(this);
        detailsLayout.setOnClickListener(this);
    }

    /**
     * 初始化自定义标题栏
     */
    private void initActionBar() {
        // At density 2, for example, 220dp gives 440px.
        bannerHeight = DensityUtil.dip2px(this, 220.0F);
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View actionbarView = getLayoutInflater().inflate(R.layout.sale_web_detail_actionbar, null);
        actionBar.setCustomView(actionbarView);
        actionBarTitle = (TextView) actionbarView
                .findViewById(R.id.sale_web_detail_actionbar_title);
        View backLayout = actionbarView
                .findViewById(R.id.sale_web_detail_actionbar_back_layout);
        blackBackground = actionbarView
                .findViewById(R.id.sale_web_detail_actionbar_black_background);
        View shareButton = actionbarView
                .findViewById(R.id.sale_web_detail_actionbar_share);
        // INVISIBLE rather than GONE keeps the share button's space in the bar layout.
        shareButton.setVisibility(View.INVISIBLE);
        backLayout.setOnClickListener(this);
        actionBarBackground = getResources().getDrawable(R.drawable.red);
        // Starts fully transparent so the banner shows through; onScrollChanged raises the alpha
        // as the page scrolls.
        actionBarBackground.setAlpha(0);
        actionBar.setBackgroundDrawable(actionBarBackground);
        actionBarTitle.setText("钜惠详细");
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The fade distance is the 220dp banner height minus the action bar height; y is clamped
        // to 0..height and scaled to 0..255. Example: 440px minus a 96px bar gives 344, so y = 172
        // yields alpha 127 and y = 344 or more yields 255.
        int height = bannerHeight - getActionBar().getHeight();
        int alpha = (int) ((float) Math.min(Math.max(y, 0), height) / height * 255);
        actionBarBackground.setAlpha(alpha);
        // The overlay uses half that distance on an inverted scale: with height 172, y = 86 gives
        // about 128 and y = 172 or more gives 0, so the overlay is gone halfway through the fade.
        height = height / 2;
        int blackAlpha = 255 - (int) ((float) Math.min(Math.max(y, 0), height) / height * 255);
        if (blackAlpha >= 0) blackBackground.setAlpha(blackAlpha / 255f);
        // Above alpha 60 the overlay is removed from layout; with the 344 distance, y = 100 gives
        // alpha 74 and hides it.
        if (alpha > 60)
            blackBackground.setVisibility(View.GONE);
        else
            blackBackground.setVisibility(View.VISIBLE);
        // sectionTop is the scroll position where the in-page tab row meets the bottom of the 48dp
        // bar; beyond it the pinned copy is shown. E.g. a tab row top of 900px at density 2 gives
        // 804.
        int sectionTop = buttonLayout.getTop() - DensityUtil.dip2px(mContext, 48.0F);
        if (y <= sectionTop) {
            buttonLayoutTop.setVisibility(View.GONE);
        } else {
            buttonLayoutTop.setVisibility(View.VISIBLE);
        }
        if (!flag) {
            // The second tab is highlighted once the guide section nears the tab row (its top
            // minus 48dp, the title height and a 10dp gap); otherwise the first tab is highlighted
            // past sectionTop. Both tab copies are kept in the same state.
            if (y >= introduceLayout.getTop() - DensityUtil.dip2px(mContext, 48.0F)
                    - (int) (titleLayout.getHeight() + 10 * LocalApplication.getInstance().screenDensity)) {
                buyExplainButton.setTextColor(getResources().getColor(R.color.text_color));
                buyExplainTopButton.setTextColor(getResources().getColor(R.color.text_color));
                buyIntroduceButton.setTextColor(getResources().getColor(R.color.red));
                buyIntroduceTopButton.setTextColor(getResources().getColor(R.color.red));
                buyExplainIcon.setVisibility(View.INVISIBLE);
                buyExplainTopIcon.setVisibility(View.INVISIBLE);
                buyIntroduceIcon.setVisibility(View.VISIBLE);
                buyIntroduceTopIcon.setVisibility(View.VISIBLE);
            } else if (y >= sectionTop) {
                buyExplainButton.setTextColor(getResources().getColor(R.color.red));
                buyExplainTopButton.setTextColor(getResources().getColor(R.color.red));
                buyIntroduceButton.setTextColor(getResources().getColor(R.color.text_color));
                buyIntroduceTopButton.setTextColor(getResources().getColor(R.color.text_color));
                buyExplainIcon.setVisibility(View.VISIBLE);
                buyExplainTopIcon.setVisibility(View.VISIBLE);
                buyIntroduceIcon.setVisibility(View.INVISIBLE);
                buyIntroduceTopIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Skips one callback after a tab click, the one triggered by that click's scrollTo.
            flag = false;
        }
    }

    /**
     * 滚动到购车指南
     */
    private void toBuyIntroduce() {
        // The target puts the guide section just under the bar and the pinned tab row: its top
        // minus 48dp, minus the tab row height plus 10dp. Example at density 2: top 1500, a 96px
        // bar, an 88px row and a 20px gap scroll to 1296.
        int sectionTop = introduceLayout.getTop() - DensityUtil.dip2px(mContext, 48.0F);
        // The highlight is set here directly because flag makes the resulting scroll callback skip
        // its own update.
        buyExplainButton.setTextColor(getResources().getColor(R.color.text_color));
        buyExplainTopButton.setTextColor(getResources().getColor(R.color.text_color));
        buyIntroduceButton.setTextColor(getResources().getColor(R.color.red));
        buyIntroduceTopButton.setTextColor(getResources().getColor(R.color.red));
        buyExplainIcon.setVisibility(View.INVISIBLE);
        buyExplainTopIcon.setVisibility(View.INVISIBLE);
        buyIntroduceIcon.setVisibility(View.VISIBLE);
        buyIntroduceTopIcon.setVisibility(View.VISIBLE);
        int height = (int) (buttonLayout.getHeight() + 10 * LocalApplication.getInstance().screenDensity);
        scrollView.scrollTo(0, sectionTop - height);
    }

    /**
     * 滚动到购车说明
     */
    private void toBuyExplain() {
        // Uses the same sectionTop as onScrollChanged, so after this scroll the pinned tab row is just at
        // its switch point.
        int sectionTop = buttonLayout.getTop() - DensityUtil.dip2px(mContext, 48.0F);
        buyExplainButton.setTextColor(getResources().getColor(R.color.red));
        buyExplainTopButton.setTextColor(getResources().getColor(R.color.red));
        buyIntroduceButton.setTextColor(getResources().getColor(R.color.text_color));
        buyIntroduceTopButton.setTextColor(getResources().getColor(R.color.text_color));
        buyExplainIcon.setVisibility(View.VISIBLE);
        buyExplainTopIcon.setVisibility(View.VISIBLE);
        buyIntroduceIcon.setVisibility(View.INVISIBLE);
        buyIntroduceTopIcon.setVisibility(View.INVISIBLE);
        scrollView.scrollTo(0, sectionTop);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.discount_detail_bottom_left_button:
                if (detail == null) break;
                // The checkbox switches between plain signup and signup with a deposit. carFlag
                // mirrors the new state and is later sent to the registration screen, while the
                // gift line and button text switch to the matching gift field, with the gift line
                // hidden when that field is empty.
                if (bottomCheckBox.isChecked()) {
                    carFlag = false;
                    bottomCheckBox.setChecked(false);
                    if (!TextUtils.isEmpty(detail.baoming_gift)) {
                        bottomTypeView.setVisibility(View.VISIBLE);
                        bottomMsgView.setVisibility(View.VISIBLE);
                        bottomTypeView.setText("报名赠礼");
                        bottomMsgView.setText(detail.baoming_gift);
                    } else {
                        bottomTypeView.setVisibility(View.GONE);
                        bottomMsgView.setVisibility(View.GONE);
                    }
                    bottomOkButton.setText("立即报名");
                } else {
                    carFlag = true;
                    bottomCheckBox.setChecked(true);
                    if (!TextUtils.isEmpty(detail.deposit_gift)) {
                        bottomTypeView.setVisibility(View.VISIBLE);
                        bottomMsgView.setVisibility(View.VISIBLE);
                        bottomTypeView.setText("订金赠礼");
                        bottomMsgView.setText(detail.deposit_gift);
                    } else {
                        bottomTypeView.setVisibility(View.GONE);
                        bottomMsgView.setVisibility(View.GONE);
                    }
                    bottomOkButton.setText("支付定金报名");
                }
                break;
            case R.id.discount_detail_bottom_ok:
                // A stored uid of "0", which is also the default when none is saved, counts as
                // logged out and opens login with type 1 before detail is even checked.
                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                    Intent intent = new Intent(mContext, Login2Activity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    return;
                }
                if (detail == null) break;
                // status picks the next screen: 0 opens registration with the deposit choice, 1
                // opens registration details with the car model id and name, and 2 opens
                // registration details with only the offer tid; any other value does nothing.
                switch (detail.status) {
                    case 0:
                        // 未报名
                        Intent cIntent = new Intent(mContext, CarRegistrationActivity.class);
                        cIntent.putExtra("id", detail.tid);
                        cIntent.putExtra("flag", carFlag);
                        cIntent.putExtra("cpp_detail_id", detail.cpp_detail_id + "");
                        cIntent.putExtra("cpp_detail_name", detail.cpp_detail_name);
                        startActivity(cIntent);
                        break;
                    case 1:
                        // 给主词条报名但未给子词条报名
                        Intent cIntent1 = new Intent(mContext, RegistrationDetailsActivity.class);
                        cIntent1.putExtra("id", detail.tid);
                        cIntent1.putExtra("cpp_detail_id", detail.cpp_detail_id + "");
                        cIntent1.putExtra("cpp_detail_name", detail.cpp_detail_name);
                        startActivity(cIntent1);
                        break;
                    case 2:
                        // 已报名
                        Intent cIntent2 = new Intent(mContext, RegistrationDetailsActivity.class);
                        cIntent2.putExtra("id", detail.tid);
                        startActivity(cIntent2);
                        break;
                }
                break;
            case R.id.discount_detail_lay_details:
                // 查看车款详情
                try {
                    Intent intent = new Intent(mContext,
                            CarSetInfoActivity.class);
                    intent.putExtra("id", Integer.valueOf(detail.cpp_detail_id));
                    intent.putExtra("name", detail.cpp_detail_name);
                    startActivity(intent);
                } catch (Exception e) {
                    // 车款id无效时忽略
                }
                break;
            case R.id.discount_detail_bt_buy_car_explain:
                // The in-page tabs and the pinned tabs share the same path: set flag, then scroll
                // and highlight.
                flag = true;
                toBuyExplain();
                break;
            case R.id.discount_detail_bt_buy_car_introduce:
                flag = true;
                toBuyIntroduce();
                break;
            case R.id.discount_detail_bt_buy_car_explain_top:
                flag = true;
                toBuyExplain();
                break;
            case R.id.discount_detail_bt_buy_car_introduce_top:
                flag = true;
                toBuyIntroduce();
                break;
            // Back control inside the custom action bar.
            case R.id.sale_web_detail_actionbar_back_layout:
                finish();
                break;
            default:
                break;
        }
    }

    private void requestDetails() {
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tcdid", discountId);
        // uid is "0" when no user is stored, the same value onClick treats as logged out.
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        request.requestWithAuthCallback(ApiEndpoints.temaihuiGroupDetailUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object responseObj) {
                try {
                    JSONObject object = new JSONObject(responseObj.toString());
                    // The payload sits under info; if it is absent, info.toString throws and the
                    // page keeps what it showed before.
                    JSONObject info = object.optJSONObject("info");
                    // Any exception is caught below, so a response that parses but lacks
                    // expected fields ends the handler early.
                    detail = JSON.parseObject(info.toString(), DiscountDetailBeen.class);
                    List<String> images = parseImageArray(detail.image_array);
                    // Each banner URL is drawn with the default image loader; taps on banner items
                    // do nothing.
                    banner.setImages(images, new AuctionPagerBanners.BannerListener() {
                        @Override
                        public void displayImage(String resource, ImageView view) {
                            ImageDisplayUtils.displayDefault(view, resource);
                        }

                        @Override
                        public void onItemClick(int position, View view) {
                        }
                    });
                    carNameView.setText(detail.cpp_detail_name);
                    priceView.setText(detail.con1);
                    // The second line is hidden rather than left blank when con2 is empty.
                    if (!TextUtils.isEmpty(detail.con2)) {
                        msgView.setVisibility(View.VISIBLE);
                        msgView.setText(detail.con2);
                    } else {
                        msgView.setVisibility(View.GONE);
                    }
                    noticeView.setText(detail.gouche_xuzhi);
                    webView.getSettings().setJavaScriptEnabled(true);
                    try {
                        // The rules page is addressed by the offer's id with type=2.
                        String url = ApiEndpoints.apiBaseUrl + "wap/tejiache/rules.x?id=" + detail.id + "&type=2";
                        webView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("web加载错误");
                    }
                    // 底部
                    carFlag = false;
                    bottomCheckBox.setChecked(false);
                    if (TextUtils.isEmpty(detail.baoming_gift)) {
                        bottomTypeView.setVisibility(View.GONE);
                        bottomMsgView.setVisibility(View.GONE);
                    } else {
                        bottomTypeView.setVisibility(View.VISIBLE);
                        bottomMsgView.setVisibility(View.VISIBLE);
                        bottomTypeView.setText("报名赠礼");
                        bottomMsgView.setText(detail.baoming_gift);
                    }
                    // 底部状态
                    switch (detail.status) {
                        case 0:// 未报名去报名
                            // tmhstatus 4 means the offer has ended: the deposit option is hidden
                            // and the main button shows the ended text and stops taking clicks.
                            if (detail.tmhstatus == 4) {
                                bottomLeftButton.setVisibility(View.GONE);
                                bottomOkButton.setText("已结束");
                                bottomOkButton.setClickable(false);
                            } else {
                                bottomOkButton.setClickable(true);
                                // A deposit amount of 0 hides the deposit option; otherwise it is
                                // shown with the amount, e.g. yxjNum 500 reads 订金：¥500.
                                if (detail.yxjNum == 0) {
                                    bottomLeftButton.setVisibility(View.GONE);
                                } else {
                                    bottomLeftButton.setVisibility(View.VISIBLE);
                                    bottomMoneyView.setText("订金：¥" + detail.yxjNum);
                                    bottomOkButton.setText("立即报名");
                                }
                            }
                            break;
                        case 1:// 给主词条报名但未给子词条报名去报名
                            bottomLeftButton.setVisibility(View.GONE);
                            bottomOkButton.setText("你已报名，但未添加该车系，立即添加");
                            bottomOkButton.setClickable(true);
                            // For statuses 1 and 2 the gift shown follows pay_id: no pay_id means
                            // the signup gift, a pay_id means the deposit gift, and the line is
                            // hidden when the chosen gift text is empty.
                            if (TextUtils.isEmpty(detail.pay_id) && !TextUtils.isEmpty(detail.baoming_gift)) {// 报名赠礼
                                bottomTypeView.setVisibility(View.VISIBLE);
                                bottomMsgView.setVisibility(View.VISIBLE);
                                bottomTypeView.setText("报名赠礼");
                                bottomMsgView.setText(detail.baoming_gift);
                            } else if (!TextUtils.isEmpty(detail.pay_id) && !TextUtils.isEmpty(detail.deposit_gift)) {// 订金赠礼
                                bottomTypeView.setVisibility(View.VISIBLE);
                                bottomMsgView.setVisibility(View.VISIBLE);
                                bottomTypeView.setText("订金赠礼");
                                bottomMsgView.setText(detail.deposit_gift);
                            } else {
                                bottomTypeView.setVisibility(View.GONE);
                                bottomMsgView.setVisibility(View.GONE);
                            }
                            break;
                        case 2:// 已报名，查看
                            bottomLeftButton.setVisibility(View.GONE);
                            bottomOkButton.setText("你已对该车系报名，查看详细");
                            bottomOkButton.setClickable(true);
                            if (TextUtils.isEmpty(detail.pay_id) && !TextUtils.isEmpty(detail.baoming_gift)) {// 报名赠礼
                                bottomTypeView.setVisibility(View.VISIBLE);
                                bottomMsgView.setVisibility(View.VISIBLE);
                                bottomTypeView.setText("报名赠礼");
                                bottomMsgView.setText(detail.baoming_gift);
                            } else if (!TextUtils.isEmpty(detail.pay_id) && !TextUtils.isEmpty(detail.deposit_gift)) {// 订金赠礼
                                bottomTypeView.setVisibility(View.VISIBLE);
                                bottomMsgView.setVisibility(View.VISIBLE);
                                bottomTypeView.setText("订金赠礼");
                                bottomMsgView.setText(detail.deposit_gift);
                            } else {
                                bottomTypeView.setVisibility(View.GONE);
                                bottomMsgView.setVisibility(View.GONE);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                // A failure only shows the message; detail and the views keep whatever they held.
                showToast(failureMsg);
            }
        });
    }

    /**
     * 将["a.jpg", "b.jpg"]形式的字符串解析为图片地址列表
     */
    private List<String> parseImageArray(String imgs) {
        List<String> images = new ArrayList<String>();
        // Keeps the text between the first [ and the last ], splits it on commas and strips every
        // double quote. Example: ["a.jpg","b.jpg"] gives a.jpg and b.jpg, while [] gives one empty
        // string; a null or bracketless string throws, and the caller's catch absorbs it.
        String content = imgs.substring(imgs.indexOf("[") + 1, imgs.lastIndexOf("]"));
        String[] img = content.split(",");
        for (String s : img) {
            s = s.replaceAll("\"", "");
            images.add(s);
        }
        return images;
    }

    /**
     * True when the deposit checkbox is on; it is toggled by the bottom left button, reset on
     * every load and sent as the flag extra to the registration screen.
     */
    private boolean carFlag = false;

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration done in onCreate.
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.refresh_discountdetail.com");
        // The highest priority only affects ordering when this action is sent as an ordered
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(refreshReceiver, filter);
    }


    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast re-runs the full request, rebuilding the banner, texts, web
            // page and bottom bar.
            if (intent.getAction().equals("com.refresh_discountdetail.com")) {
                requestDetails();
            }
        }
    };

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }
}
