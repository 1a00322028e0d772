/*
 * Shows one auction's details, fetched from the server with the "aid" extra, and lets the user bid
 * on it. loadDetail requests the auction, works out how far the local clock is from the server
 * clock, and picks one of three phases (before start, running, ended). The phase decides which
 * panels, prices and bid controls are shown, and the running phase also starts a countdown once
 * and seeds the bid stepper from the current price. submitBid and a broadcast receiver both lead
 * back to loadDetail, so every bid, refresh or login redraws the whole screen. The scroll position
 * fades the action bar and a dark cover, and it switches the highlight between two section tabs;
 * tapping a tab calls scrollToExplain or scrollToIntroduce, which set the same highlight.
 */
package com.norvitix.activity.auction;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.car.CarStyleSettingAction;
import com.norvitix.adapter.AuctionDetailAdapter;
import com.norvitix.api.AuctionRequest;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AuctionDetailBeen;
import com.norvitix.entity.AuctionDetailListBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.AuctionCountDownTimer;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.ObservableScrollView;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.AuctionPagerBanners;
import com.norvitix.view.DisplayCompleteListView;
import com.norvitix.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuctionDetailActivity extends BaseActivity implements View.OnClickListener {
    private AuctionPagerBanners viewpager;
    private DisplayCompleteListView listView;
    private TextView countdownText;

    /**
     * Auction id read from the "aid" extra; it is sent with every detail request and bid and is
     * passed on to the payment screen.
     */
    private String auctionId;
    /**
     * User id from preferences, defaulting to "0"; the submit handler treats "0" as "not logged
     * in". It is re-read when the login broadcast arrives.
     */
    private String userId;
    /**
     * Image URL from the "image" extra; it is only forwarded to the payment screen.
     */
    private String imageUrl;

    /**
     * The three times come from the detail response and are compared against local time plus
     * timeOffset, never against the bare device clock.
     */
    private long serverTime;
    private long startTime;
    private long endTime;
    /**
     * Server time minus local time at the moment the response was handled; adding it to
     * System.currentTimeMillis() estimates the current server time.
     */
    private long timeOffset;
    /**
     * Milliseconds left until endTime, computed in the running phase and used only to build the
     * countdown timer.
     */
    private long remainingTime;
    /**
     * Ensures the countdown is created once per screen; later reloads in the running phase
     * recompute remainingTime but do not restart the timer.
     */
    private boolean isCountStarted = false;
    // the running countdown, cancelled when the screen is destroyed
    private AuctionCountDownTimer countDownTimer;

    /**
     * Latest parsed detail response; stays null until the first successful load, which is why the
     * select-car and share clicks check it first.
     */
    private AuctionDetailBeen auctionDetail;
    /**
     * The first record of a running auction, shown as the current bid; the bid list shows the
     * remaining records.
     */
    private AuctionDetailListBeen latestBid;
    /**
     * The list instance owned by bidAdapter; it is refilled in place with clear and addAll, then
     * notifyDataSetChanged, so the adapter never needs replacing.
     */
    private ArrayList<AuctionDetailListBeen> bidList = new ArrayList<AuctionDetailListBeen>();
    private AuctionDetailAdapter bidAdapter;
    /**
     * Banner image list, cleared and refilled from the JSON image array on each load.
     */
    private ArrayList<String> imageUrlList = new ArrayList<String>();

    /**
     * Baseline for the bid stepper: the starting price when nobody has bid, otherwise the latest
     * bid amount.
     */
    private long currentPrice;
    /**
     * Step for the plus and minus buttons and the minimum raise. For example, currentPrice 100000
     * gives an initial bid of 100500.
     */
    private long increaseAmount = 500;

    private View pricePadding;
    private LinearLayout bottomSheet;
    /**
     * Height of the bottom bid panel, copied into pricePadding's minimum height by the layout
     * listener in bindListeners.
     */
    private int bottomSheetHeight;

    private ActionBar titleBar;

    private ObservableScrollView scrollView;

    private TextView titleText;
    private TextView officialPriceText;
    private TextView addressText;
    private TextView startTimeText;
    private TextView startPriceText;
    private TextView carBrandText;
    private TextView carDisplacementText;
    private TextView carTypeText;
    private TextView carColorText;
    private TextView carTransmissionText;
    private TextView myPriceText;
    private TextView currentPriceText;
    private TextView participantCountText;
    private TextView bidCountText;
    private TextView resultStatusText;
    private TextView resultMessageText;

    private LinearLayout selectCarText;
    private TextView ruleText;
    private WebView ruleWebView;

    private LinearLayout priceSelectionLayout;
    private LinearLayout currentBidLayout;
    private LinearLayout startInfoLayout;
    private LinearLayout resultLayout;
    private LinearLayout resultInfoLayout;
    private LinearLayout normalBidLayout;
    private LinearLayout introductionLayout;
    private LinearLayout tabBottomLayout;
    private LinearLayout tabTopLayout;

    private TextView bidTitleText;
    private TextView subjectText;
    private TextView resultVerdictText;

    private ImageView decreaseButton;
    private ImageView increaseButton;
    private EditText bidAmountEdit;
    private TextView depositInfoText;
    private TextView submitBidButton;

    private Button conditionTabBottom;
    private Button introduceTabBottom;
    private Button conditionTabTop;
    private Button introduceTabTop;

    private ImageView conditionUnderLine;
    private ImageView introduceUnderLine;
    private ImageView conditionUnderLineTop;
    private ImageView introduceUnderLineTop;

    private View dividerView;

    /**
     * Scroll distance, in pixels converted from 220 dp, over which the action bar and cover fade;
     * it is set in onCreate.
     */
    private int titleBarHeight;
    /**
     * Red action-bar background whose alpha (0 to 255) follows the scroll position; it starts at
     * 0, so the bar begins fully transparent.
     */
    private Drawable titleBarBackground;
    /**
     * Dark overlay inside the custom action bar; it fades out over the first half of the fade
     * distance and is removed once the bar alpha passes 60.
     */
    private View coverView;

    private ImageView turnoverIndicator;
    private TextView refreshButton;

    /**
     * Shown at the start of each load and bid request, and dismissed in both the success and
     * failure callbacks.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_detail);
        // Registered before any request is made, so refresh and login broadcasts are received for
        // the whole life of the screen; onDestroy unregisters it.
        registerActionReceiver();
        auctionId = getIntent().getStringExtra("aid");
        imageUrl = getIntent().getStringExtra("image");
        // Stored in pixels so the scroll listener can compare it directly with the scroll value.
        titleBarHeight = DensityUtil.dipToPx(this, 220.0F);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        scrollView = (ObservableScrollView) findViewById(R.id.android_scrollview);
        titleBar = getActionBar();
        titleBar.setDisplayHomeAsUpEnabled(false);
        titleBar.setDisplayShowCustomEnabled(true);
        // The stock action-bar title and up arrow are swapped for a custom view that supplies the
        // back, refresh and share buttons, all routed to onClick.
        View customView = getLayoutInflater().inflate(R.layout.transparent_actionbar, null);
        titleBar.setCustomView(customView);
        View backLayout = customView.findViewById(R.id.transparent_back_layout);
        coverView = customView.findViewById(R.id.transparent_black_background);
        refreshButton = (TextView) customView.findViewById(R.id.transparent_refresh);
        customView.findViewById(R.id.transparent_share).setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        titleBarBackground = getResources().getDrawable(R.drawable.red);
        titleBarBackground.setAlpha(0);
        titleBar.setBackgroundDrawable(titleBarBackground);
        // The listener reads tabBottomLayout, introductionLayout and the tab buttons, which are
        // assigned later in initViews. This works because scroll callbacks only arrive after
        // onCreate returns.
        scrollView.setScrollViewListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                // Scroll value at which the bottom tab row reaches 48 dp from the top. Past this
                // point the duplicate top tab row is shown; at or before it, the top row is
                // hidden.
                int triggerPoint = tabBottomLayout.getTop()
                        - DensityUtil.dipToPx(mContext, 48.0F);
                if (t <= triggerPoint) {
                    tabTopLayout.setVisibility(View.GONE);
                } else {
                    tabTopLayout.setVisibility(View.VISIBLE);
                }
                // Once the introduction section is within 48 dp plus the tab row height plus 10 dp
                // of the top, the introduce tabs turn red. Between triggerPoint and that point,
                // the condition tabs are red. Below triggerPoint neither branch runs, so the
                // colors stay as they were.
                if (t >= introductionLayout.getTop()
                        - DensityUtil.dipToPx(mContext, 48.0F)
                        - (int) (tabBottomLayout.getHeight() + 10.0F
                                * LocalApplication.getInstance().screenDensity)) {
                    conditionTabBottom.setTextColor(getResources().getColor(
                            R.color.text_color));
                    conditionTabTop.setTextColor(getResources().getColor(
                            R.color.text_color));
                    introduceTabBottom.setTextColor(getResources().getColor(
                            R.color.red));
                    introduceTabTop.setTextColor(getResources().getColor(
                            R.color.red));
                    conditionUnderLine.setVisibility(View.INVISIBLE);
                    conditionUnderLineTop.setVisibility(View.INVISIBLE);
                    introduceUnderLine.setVisibility(View.VISIBLE);
                    introduceUnderLineTop.setVisibility(View.VISIBLE);
                } else if (t >= triggerPoint) {
                    conditionTabBottom.setTextColor(getResources().getColor(
                            R.color.red));
                    conditionTabTop.setTextColor(getResources().getColor(
                            R.color.red));
                    introduceTabBottom.setTextColor(getResources().getColor(
                            R.color.text_color));
                    introduceTabTop.setTextColor(getResources().getColor(
                            R.color.text_color));
                    conditionUnderLine.setVisibility(View.VISIBLE);
                    conditionUnderLineTop.setVisibility(View.VISIBLE);
                    introduceUnderLine.setVisibility(View.INVISIBLE);
                    introduceUnderLineTop.setVisibility(View.INVISIBLE);
                }
                // Fade the action bar in and the dark cover out while scrolling down
                int minScrollPos = titleBarHeight - getActionBar().getHeight();
                // Clamps t to the range from 0 to minScrollPos, so the ratio below stays within
                // 0..1. For example, with minScrollPos 400 and t 100 the ratio is 0.25, giving
                // alpha 63.
                float permanentPos = Math.min(Math.max(t, 0), minScrollPos);
                int scrollrang = (int) (permanentPos / minScrollPos * 255);
                titleBarBackground.setAlpha(scrollrang);
                // The cover fades over half the distance. With minScrollPos 400, halfScrollPos is
                // 200; t 100 gives halfPos 100 and coverAlpha 255 - 127 = 128.
                int halfScrollPos = minScrollPos / 2;
                float halfPos = Math.min(Math.max(t, 0), halfScrollPos);
                int coverAlpha = 255 - (int) (halfPos / halfScrollPos * 255);
                if (coverAlpha >= 0) {
                    coverView.setAlpha(coverAlpha / 255f);
                }
                // Above 60 the cover is removed from layout entirely instead of being left at a
                // low alpha. In the example, t 100 gives 63, so the cover is gone.
                if (scrollrang > 60) {
                    coverView.setVisibility(View.GONE);
                } else {
                    coverView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Read before loadDetail, because the first request sends it as "uid".
        userId = LocalApplication.getInstance().prefs.getString("uid", "0");
        // initViews must run before bindListeners, since bindListeners attaches listeners to the
        // views it looks up.
        initViews();
        bindListeners();
        // The adapter is created before loadDetail because the success callback calls
        // bidAdapter.notifyDataSetChanged.
        bidAdapter = new AuctionDetailAdapter(this, bidList);
        listView.setAdapter(bidAdapter);
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        // Handles the custom action-bar buttons, the tab buttons, the select-car row and the three
        // bid-panel controls. Each case acts on state left by the latest loadDetail.
        switch (v.getId()) {
        case R.id.transparent_back_layout:
            finish();
            break;
        case R.id.auction_detail_select:
            Intent selectCar = new Intent(this, CarStyleSettingAction.class);
            // Before the first successful load there is no detail, so the tap is ignored.
            if (auctionDetail == null)
                break;
            selectCar.putExtra("id", auctionDetail.car_detail_id);
            selectCar.putExtra("color", auctionDetail.cheshen_color);
            startActivity(selectCar);
            break;
        case R.id.auction_detail_explain:
            scrollToExplain();
            break;
        case R.id.auction_detail_introduce:
            scrollToIntroduce();
            break;
        case R.id.dialog_auction_detail_jian:
            // The minus button lowers the bid by one step only while the result stays above
            // currentPrice + increaseAmount. For example, with current 100000, 101500 goes to
            // 101000 and then 100500, and at 100500 it stops.
            if (Long.valueOf(bidAmountEdit.getText().toString()) > currentPrice
                    + increaseAmount) {
                bidAmountEdit.setText(""
                        + (Long.valueOf(bidAmountEdit.getText().toString()) - increaseAmount));
            }
            break;
        case R.id.dialog_auction_detail_jia:
            // No upper limit is applied; each tap adds one step to the displayed amount.
            bidAmountEdit.setText(""
                    + (Long.valueOf(bidAmountEdit.getText().toString()) + increaseAmount));
            break;
        case R.id.dialog_auction_detail_submit:
            // Login is checked against preferences at tap time, not against the cached userId
            // field.
            if (LocalApplication.getInstance().prefs.getString("uid", "0")
                    .equals("0")) {
                startActivity(new Intent(this, Login2Activity.class));
            } else if (!depositInfoText.getText().toString()
                    .contains("还未缴纳保证金")) {
                // The branch is chosen by the deposit label text. Case -1 in loadDetail sets
                // exactly the text checked here, so only that state sends the user to payment
                // instead of bidding.
                submitBid();
            } else {
                // Opens the payment screen with the car image, name, auction id, deposit amount
                // (as "money") and guide price (as a string in "price").
                Intent payment = new Intent(this, AuctionPayActivity.class);
                payment.putExtra("image", imageUrl);
                payment.putExtra("name", auctionDetail.car_detail_name);
                payment.putExtra("aid", auctionId);
                payment.putExtra("money", auctionDetail.bzj_num);
                payment.putExtra("price", ""
                        + auctionDetail.zhi_dao_jia);
                startActivity(payment);
            }
            break;
        case R.id.auction_detail_explain_top:
            scrollToExplain();
            break;
        case R.id.auction_detail_introduce_top:
            scrollToIntroduce();
            break;
        case R.id.transparent_share:
            if (auctionDetail == null)
                break;
            // The share link is built from the API base URL and the auction id. The share screen
            // receives title, link, cover image, content text and type 1.
            String share_title = "抢拍-" + auctionDetail.car_detail_name;
            String share_url = ApiEndpoints.apiBaseUrl + "wap/jingpai_"
                    + auctionDetail.id + "/";
            String share_image = auctionDetail.cpp_detail_image;
            Intent intent = new Intent(this, ShareAction.class);
            intent.putExtra("title", share_title);
            intent.putExtra("url", share_url);
            intent.putExtra("image", share_image);
            intent.putExtra("type", 1);
            intent.putExtra("content", "这车在千城特卖商城抢拍中，赶紧去看看。");
            startActivity(intent);
            break;
        case R.id.transparent_refresh:
            // Re-fetches the detail. The countdown is not restarted because isCountStarted is
            // already set.
            loadDetail();
            break;
        }
    }

    private void initViews() {
        viewpager = (AuctionPagerBanners) findViewById(R.id.auction_detail_viewpager);
        listView = (DisplayCompleteListView) findViewById(R.id.auction_detail_listview);
        countdownText = (TextView) findViewById(R.id.auction_detail_countdown);
        pricePadding = findViewById(R.id.auction_detail_height);
        bottomSheet = (LinearLayout) findViewById(R.id.auction_detail_window_ll);
        priceSelectionLayout = (LinearLayout) findViewById(R.id.auction_detail_window_price);
        resultLayout = (LinearLayout) findViewById(R.id.auction_detail_window_result);
        titleText = (TextView) findViewById(R.id.auction_detail_title);
        officialPriceText = (TextView) findViewById(R.id.auction_detail_price);
        addressText = (TextView) findViewById(R.id.auction_detail_address);
        startTimeText = (TextView) findViewById(R.id.auction_detail_start_time);
        startPriceText = (TextView) findViewById(R.id.auction_detail_start_price);
        carBrandText = (TextView) findViewById(R.id.auction_detail_car_name);
        carDisplacementText = (TextView) findViewById(R.id.auction_detail_car_pailiang);
        carTypeText = (TextView) findViewById(R.id.auction_detail_car_chexing);
        carColorText = (TextView) findViewById(R.id.auction_detail_car_color);
        carTransmissionText = (TextView) findViewById(R.id.auction_detail_car_biansu);
        selectCarText = (LinearLayout) findViewById(R.id.auction_detail_select);
        ruleText = (TextView) findViewById(R.id.auction_detail_rule);
        startInfoLayout = (LinearLayout) findViewById(R.id.auction_detail_start);
        currentBidLayout = (LinearLayout) findViewById(R.id.auction_detail_processing);
        myPriceText = (TextView) findViewById(R.id.auction_detail_myprice);
        currentPriceText = (TextView) findViewById(R.id.auction_detail_newprice);
        decreaseButton = (ImageView) findViewById(R.id.dialog_auction_detail_jian);
        increaseButton = (ImageView) findViewById(R.id.dialog_auction_detail_jia);
        bidAmountEdit = (EditText) findViewById(R.id.dialog_auction_detail_edit);
        bidTitleText = (TextView) findViewById(R.id.auction_detail_window_result_title);
        subjectText = (TextView) findViewById(R.id.auction_detail_window_result_msg);
        resultVerdictText = (TextView) findViewById(R.id.auction_detail_result);
        turnoverIndicator = (ImageView) findViewById(R.id.auction_detail_chengjiao);
        submitBidButton = (TextView) findViewById(R.id.dialog_auction_detail_submit);
        resultInfoLayout = (LinearLayout) findViewById(R.id.auction_detail_result_ll);
        participantCountText = (TextView) findViewById(R.id.auction_detail_people_num);
        bidCountText = (TextView) findViewById(R.id.auction_detail_price_num);
        normalBidLayout = (LinearLayout) findViewById(R.id.auction_detail_now_ll);
        dividerView = findViewById(R.id.auction_detail_line);
        depositInfoText = (TextView) findViewById(R.id.dialog_auction_detail_baozhengjin);
        conditionTabBottom = (Button) findViewById(R.id.auction_detail_explain);
        introduceTabBottom = (Button) findViewById(R.id.auction_detail_introduce);
        conditionUnderLine = (ImageView) findViewById(R.id.auction_detail_iv_buy_car_explain);
        introduceUnderLine = (ImageView) findViewById(R.id.auction_detail_iv_buy_car_introduce);
        conditionTabTop = (Button) findViewById(R.id.auction_detail_explain_top);
        introduceTabTop = (Button) findViewById(R.id.auction_detail_introduce_top);
        conditionUnderLineTop = (ImageView) findViewById(R.id.auction_detail_iv_buy_car_explain_top);
        introduceUnderLineTop = (ImageView) findViewById(R.id.auction_detail_iv_buy_car_introduce_top);
        tabTopLayout = (LinearLayout) findViewById(R.id.auction_detail_button_top);
        tabBottomLayout = (LinearLayout) findViewById(R.id.auction_detail_button);
        introductionLayout = (LinearLayout) findViewById(R.id.auction_detail_lay_introduce);
        ruleWebView = (WebView) findViewById(R.id.auction_detail_web);
        // The banner gets a minimum height of two thirds of the screen width, with integer
        // division done first. For example, a width of 1080 gives 1080/3*2 = 720.
        viewpager.setMinimumHeight(LocalApplication.getInstance().screenWidth / 3 * 2);
    }

    private void bindListeners() {
        bottomSheet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs on every layout pass, so the spacer tracks the bottom panel's height
                // whenever its visible rows change between phases. setMinimumHeight asks for a new
                // layout, so it is only called on a change, or the layout passes never end.
                bottomSheetHeight = bottomSheet.getHeight();
                if (pricePadding.getMinimumHeight() != bottomSheetHeight)
                    pricePadding.setMinimumHeight(bottomSheetHeight);
            }
        });
        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        // With no key listener the field cannot be typed into; its value changes only through the
        // plus and minus buttons and the reset in loadDetail. This keeps the Long.valueOf parsing
        // in onClick on numeric text.
        bidAmountEdit.setKeyListener(null);
        submitBidButton.setOnClickListener(this);
        selectCarText.setOnClickListener(this);
        conditionTabBottom.setOnClickListener(this);
        introduceTabBottom.setOnClickListener(this);
        conditionTabTop.setOnClickListener(this);
        introduceTabTop.setOnClickListener(this);
    }

    /**
     * Fetches the auction for auctionId and userId and redraws the whole screen from the response.
     * It is called from onCreate, the refresh button, a successful bid, a result=2 bid failure and
     * the receiver, so every path must leave the views consistent for any phase.
     */
    private void loadDetail() {
        loadingDialog.show();
        AuctionRequest request = AuctionRequest.newInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("aid", auctionId);
        params.put("uid", userId);
        request.fetchAuctionDetail(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj_url) {
                // The dialog is dismissed before any parsing, so it also goes away if a later step
                // throws.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The response object is cast to the detail type; later clicks read this field.
                auctionDetail = (AuctionDetailBeen) obj_url;
                // image_array holds a JSON array of URL strings. If parsing or the banner setup
                // fails, the stack trace is printed and the rest of the screen still renders.
                try {
                    List<String> imageUrl = JSON.parseArray(
                            auctionDetail.image_array, String.class);
                    imageUrlList.clear();
                    imageUrlList.addAll(imageUrl);
                    viewpager
                            .setImages(
                                    imageUrlList,
                                    new AuctionPagerBanners.BannerListener() {

                                        @Override
                                        public void onItemClick(int index,
                                                View view) {
                                        }

                                        @Override
                                        public void displayImage(String bannerUrl,
                                                ImageView banner) {
                                            ImageDisplayUtils.displayDefault(
                                                    banner, bannerUrl);
                                        }
                                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // All three times must be in the same unit as System.currentTimeMillis(), since
                // they are compared with it after the offset is added.
                serverTime = auctionDetail.serverTime;
                startTime = auctionDetail.start_time;
                endTime = auctionDetail.end_time;
                // Offset between server clock and local clock
                timeOffset = serverTime - System.currentTimeMillis();
                titleText.setText(auctionDetail.car_detail_name);
                // The guide price is divided by 10000.0 before formatting and shown with the
                // ten-thousand suffix. For example, 158000 is passed to formatAmount as "15.8".
                officialPriceText
                        .setText("官方指导价：¥ "
                                + MoneyFormatUtil.formatAmount(String
                                        .valueOf(auctionDetail.zhi_dao_jia / 10000.0))
                                + "万");
                addressText.setText("提车城市："
                        + auctionDetail.tiche_citys + "，可上牌地区："
                        + auctionDetail.shangpai_citys);
                // Before start: only the start-info panel is shown, with the formatted start time
                // and starting price, and all bidding controls are hidden.
                if (System.currentTimeMillis() + timeOffset < startTime) {
                    priceSelectionLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    startInfoLayout.setVisibility(View.VISIBLE);
                    currentBidLayout.setVisibility(View.GONE);
                    turnoverIndicator.setVisibility(View.GONE);
                    startTimeText.setText(TimeUtils
                            .formatTime(""
                                    + auctionDetail.start_time));
                    startPriceText
                            .setText("¥ "
                                    + MoneyFormatUtil.formatAmount(""
                                            + auctionDetail.init_price));
                } else if (System.currentTimeMillis() + timeOffset >= startTime
                        && System.currentTimeMillis() + timeOffset < endTime) {
                    // Running phase, from startTime inclusive to endTime exclusive: it shows the
                    // current-bid panel, starts the countdown and configures the stepper from the
                    // deposit flag.
                    startInfoLayout.setVisibility(View.GONE);
                    currentBidLayout.setVisibility(View.VISIBLE);
                    turnoverIndicator.setVisibility(View.GONE);
                    // For example, endTime 10,000 and an estimated server time of 4,000 give 6,000
                    // ms for the countdown.
                    remainingTime = endTime
                            - (System.currentTimeMillis() + timeOffset);
                    if (!isCountStarted) {
                        startCountdown();
                        isCountStarted = true;
                    }
                    // With no records, the starting price is both the displayed price and the
                    // stepper baseline.
                    if (auctionDetail.records == null
                            || auctionDetail.records.size() == 0) {
                        dividerView.setVisibility(View.GONE);
                        normalBidLayout.setVisibility(View.VISIBLE);
                        resultVerdictText.setText("起拍价");
                        myPriceText.setVisibility(View.GONE);
                        currentPriceText
                                .setText("¥ "
                                        + MoneyFormatUtil
                                                .formatAmount(""
                                                        + auctionDetail.init_price));
                        currentPrice = auctionDetail.init_price;
                    } else {
                        dividerView.setVisibility(View.VISIBLE);
                        normalBidLayout.setVisibility(View.VISIBLE);
                        resultVerdictText.setText("当前出价");
                        // Records are read as newest first: record 0 is shown as the current bid,
                        // and myPriceText appears only when it belongs to this user.
                        latestBid = auctionDetail.records
                                .get(0);
                        currentPriceText
                                .setText("¥ "
                                        + MoneyFormatUtil
                                                .formatAmount(latestBid.money));
                        if (latestBid.uid.equals(userId)) {
                            myPriceText.setVisibility(View.VISIBLE);
                        } else {
                            myPriceText.setVisibility(View.GONE);
                        }
                        // Record 0 is removed from the response list itself, so the bid list below
                        // the current price shows only the other records.
                        auctionDetail.records.remove(0);
                        bidList.clear();
                        bidList.addAll(auctionDetail.records);
                        bidAdapter.notifyDataSetChanged();
                        // money is a numeric string; it becomes the stepper baseline.
                        currentPrice = Long.valueOf(latestBid.money);
                    }
                    // Flag 1 enables the stepper with the red submit button. Flag 0 shows the
                    // deposit text but disables the stepper and greys the submit button, which
                    // still accepts taps. Flag -1 hides the deposit text and disables the stepper.
                    // Any other value leaves these views as the previous load set them.
                    switch (auctionDetail.chujian_flag) {
                    case 1:
                        depositInfoText.setText("已成功缴纳"
                                + auctionDetail.bzj_num
                                + "元保证金");
                        depositInfoText.setVisibility(View.VISIBLE);
                        priceSelectionLayout.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                        increaseButton.setEnabled(true);
                        decreaseButton.setEnabled(true);
                        submitBidButton.setEnabled(true);
                        submitBidButton.setTextColor(getResources()
                                .getColor(R.color.white));
                        submitBidButton
                                .setBackgroundResource(R.color.red);
                        increaseButton
                                .setImageResource(R.drawable.icon_jia);
                        decreaseButton
                                .setImageResource(R.drawable.icon_jian);
                        break;
                    // The deposit text matches case 1 here, so a submit tap in this state goes to
                    // submitBid, not to payment.
                    case 0:
                        depositInfoText.setText("已成功缴纳"
                                + auctionDetail.bzj_num
                                + "元保证金");
                        depositInfoText.setVisibility(View.VISIBLE);
                        priceSelectionLayout.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                        increaseButton.setEnabled(false);
                        decreaseButton.setEnabled(false);
                        submitBidButton.setEnabled(true);
                        submitBidButton.setTextColor(getResources()
                                .getColor(R.color.text_gray));
                        submitBidButton
                                .setBackgroundResource(R.color.white);
                        increaseButton
                                .setImageResource(R.drawable.icon_jia_unable);
                        decreaseButton
                                .setImageResource(R.drawable.icon_jian_unable);
                        break;
                    // The text set here is the marker onClick checks to send the user to payment,
                    // so it must stay in sync with the string there.
                    case -1:
                        depositInfoText.setText("还未缴纳保证金");
                        depositInfoText.setVisibility(View.GONE);
                        priceSelectionLayout.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                        increaseButton.setEnabled(false);
                        decreaseButton.setEnabled(false);
                        submitBidButton.setEnabled(true);
                        submitBidButton.setTextColor(getResources()
                                .getColor(R.color.white));
                        submitBidButton
                                .setBackgroundResource(R.color.red);
                        increaseButton
                                .setImageResource(R.drawable.icon_jia_unable);
                        decreaseButton
                                .setImageResource(R.drawable.icon_jian_unable);
                        break;
                    }
                    // Resets the stepper to one step above the baseline after every load in this
                    // phase, discarding whatever amount was chosen before.
                    bidAmountEdit.setText(""
                            + (currentPrice + increaseAmount));
                } else if (System.currentTimeMillis() + timeOffset > endTime) {
                    // Ended phase (time strictly after endTime): it shows the result panel and the
                    // deal indicator and hides the stepper. No records means the lot went unsold.
                    priceSelectionLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    turnoverIndicator.setVisibility(View.VISIBLE);
                    startInfoLayout.setVisibility(View.GONE);
                    currentBidLayout.setVisibility(View.VISIBLE);
                    resultInfoLayout.setVisibility(View.GONE);
                    if (auctionDetail.records == null
                            || auctionDetail.records.size() == 0) {
                        resultVerdictText.setText("已流拍");
                        resultVerdictText.setTextColor(getResources()
                                .getColor(R.color.red));
                        bidTitleText.setText("已流拍");
                        subjectText.setVisibility(View.GONE);
                        myPriceText.setVisibility(View.GONE);
                        currentPriceText.setVisibility(View.GONE);
                    } else {
                        // As in the running phase, record 0 is taken as the final bid and removed,
                        // and the rest fill the list.
                        AuctionDetailListBeen winningBid = auctionDetail.records
                                .get(0);
                        currentPriceText
                                .setText("¥ "
                                        + MoneyFormatUtil
                                                .formatAmount(winningBid.money));
                        // Ownership of the winning bid is checked here against the preference
                        // value. The outcome text below is checked against the cached userId.
                        if (winningBid.uid.equals(LocalApplication
                                .getInstance().prefs.getString("uid", "0"))) {
                            myPriceText.setVisibility(View.VISIBLE);
                        } else {
                            myPriceText.setVisibility(View.GONE);
                        }
                        auctionDetail.records.remove(0);
                        bidList.clear();
                        bidList.addAll(auctionDetail.records);
                        bidAdapter.notifyDataSetChanged();
                        resultVerdictText.setText("已成交");
                        resultVerdictText.setTextColor(getResources()
                                .getColor(R.color.red));
                        // Outcome text: the winner gets the deposit-to-payment message. Otherwise
                        // flag 4 shows a bare deal notice, flag 3 shows one refund message, and
                        // any other flag shows the other refund message with a working-day period.
                        if (winningBid.uid.equals(userId)) {
                            bidTitleText.setText("恭喜你，竞拍成功");
                            subjectText
                                    .setText("工作人员会和你取得联系，"
                                            + auctionDetail.bzj_num
                                            + "元保证金会转为购车款");
                        } else if (auctionDetail.chujian_flag == 4) {
                            bidTitleText.setText("已成交");
                            subjectText.setVisibility(View.GONE);
                        } else {
                            bidTitleText.setText("已成交，但是幸运儿不是你");
                            if (auctionDetail.chujian_flag == 3) {
                                subjectText.setText("已缴纳的保证金"
                                        + auctionDetail.bzj_num
                                        + "元已退款");
                            } else {
                                subjectText.setText("已缴纳的保证金"
                                        + auctionDetail.bzj_num
                                        + "元会在5个工作日内退款");
                            }
                        }
                    }
                }
                // Counts, car attributes and the rules run after the phase branches, so they are
                // filled in for every phase.
                participantCountText
                        .setText(auctionDetail.jinpai_user_count);
                bidCountText.setText(""
                        + auctionDetail.chujia_count);
                carBrandText.setText("品牌："
                        + auctionDetail.cpp_name);
                carDisplacementText.setText("排量："
                        + auctionDetail.pailiang);
                carTypeText.setText("车型："
                        + auctionDetail.cpp_detail_name);
                carColorText.setText("车身颜色："
                        + auctionDetail.cheshen_color);
                // The transmission code maps 1 to 6 onto labels; any other code leaves the label's
                // previous text.
                switch (auctionDetail.bian_su_xiang) {
                case 1:
                    carTransmissionText.setText("变速箱：手动");
                    break;
                case 2:
                    carTransmissionText.setText("变速箱：半自动");
                    break;
                case 3:
                    carTransmissionText.setText("变速箱：自动");
                    break;
                case 4:
                    carTransmissionText.setText("变速箱：手自一体");
                    break;
                case 5:
                    carTransmissionText.setText("变速箱：无极变速");
                    break;
                case 6:
                    carTransmissionText.setText("变速箱：双离合");
                    break;
                }
                // An empty or null rule string is shown as an empty string.
                ruleText.setText((TextUtils
                        .isEmpty(auctionDetail.jingpai_guize)) ? ""
                        : auctionDetail.jingpai_guize);
                // The rules page is loaded in the WebView with JavaScript on; the URL carries the
                // auction id and type=1. The page is loaded again on every reload.
                ruleWebView.getSettings().setJavaScriptEnabled(true);
                String webUrl = ApiEndpoints.apiBaseUrl
                        + "wap/tejiache/rules.x?id=" + auctionDetail.id
                        + "&type=1";
                ruleWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                });
                ruleWebView.loadUrl(webUrl);
            }

            @Override
            public void onFailure(String error) {
                // On failure the error text is shown as a long toast and the screen keeps whatever
                // it last displayed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(AuctionDetailActivity.this, error,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the countdown from remainingTime with one-second ticks and text output to
     * countdownText. It is called at most once because of isCountStarted.
     */
    private void startCountdown() {
        countDownTimer = new AuctionCountDownTimer(
                remainingTime, 1000L, countdownText, this);
        countDownTimer.start();
    }

    /**
     * Sends the amount shown in the stepper as "money", together with the auction id and user id.
     * Any result is followed by a loadDetail, except a failure without the result=2 marker.
     */
    private void submitBid() {
        loadingDialog.show();
        AuctionRequest request = AuctionRequest.newInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("aid", auctionId);
        params.put("uid", userId);
        // The field is not typeable, so this is always the value produced by the stepper or by
        // loadDetail.
        params.put("money", bidAmountEdit.getText().toString());
        request.placeBid(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj_url) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A successful bid redraws the screen, which moves the new bid to the top and
                // resets the stepper one step above it.
                loadDetail();
            }

            @Override
            public void onFailure(String error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // An error carrying the result=2 marker has the marker stripped before the toast
                // and triggers a reload. Other errors are only toasted.
                if (error.contains("result=2")) {
                    error = error.replace("result=2", "");
                    loadDetail();
                }
                Toast.makeText(AuctionDetailActivity.this, error,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A field initializer, so it exists before onCreate registers it.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh action just reloads. A successful login first re-reads the user id so the
            // reload is made as the new user.
            if (intent.getAction().equals("auction_action_refresh")) {
                loadDetail();
            } else if (intent.getAction().equals(
                    "auth_login_status_success")) {
                userId = LocalApplication.getInstance().prefs.getString("uid",
                        "0");
                loadDetail();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the countdown cancelled, so neither keeps running into
        // the destroyed activity.
        super.onDestroy();
        unregisterActionReceiver();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("auction_action_refresh");
        filter.addAction("auth_login_status_success");
        // Maximum priority orders this receiver first among ordered-broadcast receivers for these
        // actions.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(refreshReceiver, filter);
    }

    private void unregisterActionReceiver() {
        // refreshReceiver is assigned at construction and never cleared, so this check always
        // passes.
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
    }

    /**
     * Highlights the introduce tabs and scrolls so the introduction section sits below the tab
     * row. The target uses the same offset the scroll listener tests, so the listener keeps the
     * same highlight at that position.
     */
    private void scrollToIntroduce() {
        int introduceTriggerPoint = introductionLayout.getTop()
                - DensityUtil.dipToPx(mContext, 48.0F);
        conditionTabBottom.setTextColor(getResources().getColor(
                R.color.text_color));
        conditionTabTop.setTextColor(getResources().getColor(R.color.text_color));
        introduceTabBottom.setTextColor(getResources().getColor(R.color.red));
        introduceTabTop.setTextColor(getResources().getColor(R.color.red));
        conditionUnderLine.setVisibility(View.INVISIBLE);
        conditionUnderLineTop.setVisibility(View.INVISIBLE);
        introduceUnderLine.setVisibility(View.VISIBLE);
        introduceUnderLineTop.setVisibility(View.VISIBLE);

        // Tab row height plus 10 dp converted with the screen density, the same term as in the
        // scroll listener's introduce threshold.
        int correctionHeight = (int) (tabBottomLayout.getHeight() + 10.0F
                * LocalApplication.getInstance().screenDensity);
        scrollView.scrollTo(0, introduceTriggerPoint - correctionHeight);
    }

    /**
     * Highlights the condition tabs and scrolls exactly to triggerPoint. At that value the scroll
     * listener still picks the condition branch and keeps the top tab row hidden, since t <=
     * triggerPoint.
     */
    private void scrollToExplain() {
        int explainTriggerPoint = tabBottomLayout.getTop()
                - DensityUtil.dipToPx(mContext, 48.0F);
        conditionTabBottom.setTextColor(getResources().getColor(R.color.red));
        conditionTabTop.setTextColor(getResources().getColor(R.color.red));
        introduceTabBottom.setTextColor(getResources().getColor(
                R.color.text_color));
        introduceTabTop.setTextColor(getResources().getColor(
                R.color.text_color));
        conditionUnderLine.setVisibility(View.VISIBLE);
        conditionUnderLineTop.setVisibility(View.VISIBLE);
        introduceUnderLine.setVisibility(View.INVISIBLE);
        introduceUnderLineTop.setVisibility(View.INVISIBLE);
        scrollView.scrollTo(0, explainTriggerPoint);
    }
}
