/*
 * Shows one discounted car offer on a scrolling detail screen. onCreate binds the views and starts
 * loadDetail, whose callback parses the server reply into a SpecialCar held in car and passes it
 * to bindCar to fill the text, banner images and web rules page. onScrollChanged and the two tab
 * methods share layout positions to fade the title bar, show the top copy of the tab bar and keep
 * one tab highlighted. onClick opens the login, order, dealer, style and share screens from car.
 * onActivityResult either stores a picked dealer into car or reloads the whole offer.
 */
package com.norvitix.specialcar;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.SelectDealerActivity;
import com.norvitix.activity.ShareImageAction;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.car.CarStyleSettingAction;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.SpecialCar;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.ObservableScrollView;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.AuctionPagerBanners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SpecialCarDetail extends BaseFragmentActivity implements ObservableScrollView.OnScrollChangedListener {

    private ObservableScrollView scrollView;
    /**
     * Scroll offset, in pixels, at which the title bar reaches full opacity; stays 0 until the
     * first layout pass sets it.
     */
    private int scrollThreshold;

    private View titleBarView;
    private TextView leftTitleView;
    private LinearLayout buttonLayout, buttonLayoutTop;
    private LinearLayout introduceLayout;
    private LinearLayout titleLayout;
    private View blackBackground;
    private TextView carNameView, priceView, priceMsgView, stockView, newPriceView, priceDownView, brandView, displacementView, modelsView, gearboxView, colorView, orderMoneyView, noticeView;
    private Button orderButton;

    /**
     * Offer id from the launching intent's "id" extra, or -1 when absent; it is sent as "tid" by
     * loadDetail.
     */
    private int specialCarId;
    private WebView webView;
    private AuctionPagerBanners banners;
    private Button explainButton, introduceButton, explainButtonTop, altIntroduceButtonTop;
    private ImageView explainImage, introduceImage, explainImageTop, introduceImageTop;

    /**
     * Null until the first successful load; onClick ignores every view except the back button
     * while it is null.
     */
    private SpecialCar car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_car_detail);

        hideActionBar();

        // Must run before loadDetail, because it reads specialCarId from the intent, and
        // loadDetail puts that id in the request.
        initScrollThreshold();
        bindViews();
        loadDetail();
    }

    private void initScrollThreshold() {
        specialCarId = getIntent().getIntExtra("id", -1);
        final View topLayout = findViewById(R.id.lay_top);
        // The listener is never removed, so the threshold is recomputed on every layout pass, once
        // lay_top has a real position.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Threshold is lay_top's top minus 50dp, falling back to 50dp when that is not
                // positive. With density 3 and top 600 it is 600 - 150 = 450; with top 100 it is
                // 150.
                scrollThreshold = (int) (topLayout.getTop() - LocalApplication.getInstance().screenDensity * 50.0F) > 0 ?
                        (int) (topLayout.getTop() - LocalApplication.getInstance().screenDensity * 50.0F) :
                        (int) (LocalApplication.getInstance().screenDensity * 50.0F);
            }
        });
    }

    private void bindViews() {
        titleBarView = findViewById(R.id.v_title);
        leftTitleView = (TextView) findViewById(R.id.left_title);
        blackBackground = findViewById(R.id.transparent_black_background);
        findViewById(R.id.top_lift).setOnClickListener(this);
        findViewById(R.id.lay_info).setOnClickListener(this);
        findViewById(R.id.transparent_share).setOnClickListener(this);
        carNameView = (TextView) findViewById(R.id.tv_car_name);
        priceView = (TextView) findViewById(R.id.tv_car_price);
        priceMsgView = (TextView) findViewById(R.id.tv_car_price_msg);
        stockView = (TextView) findViewById(R.id.tv_car_kucun);
        newPriceView = (TextView) findViewById(R.id.tv_car_price_new);
        priceDownView = (TextView) findViewById(R.id.tv_car_price_down);
        brandView = (TextView) findViewById(R.id.tv_car_brand);
        displacementView = (TextView) findViewById(R.id.tv_car_displacement);
        modelsView = (TextView) findViewById(R.id.tv_car_models);
        gearboxView = (TextView) findViewById(R.id.tv_car_gearbox);
        colorView = (TextView) findViewById(R.id.tv_color);
        orderMoneyView = (TextView) findViewById(R.id.tv_order_money);
        noticeView = (TextView) findViewById(R.id.tv_xuzhi);
        orderButton = (Button) findViewById(R.id.bt_order);
        orderButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.wb);

        banners = (AuctionPagerBanners) findViewById(R.id.sc_banner);
        // Banner height is two thirds of the screen width, e.g. 1080 wide gives 720 high; the same
        // params object is also given to v_banners so both views match.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(app.screenWidth, (int) (app.screenWidth / 1.5));
        banners.setLayoutParams(lp);
        findViewById(R.id.v_banners).setLayoutParams(lp);
        banners.init();

        explainButton = (Button) findViewById(R.id.bt_buy_car_explain);
        introduceButton = (Button) findViewById(R.id.bt_buy_car_introduce);
        explainImage = (ImageView) findViewById(R.id.iv_buy_car_explain);
        introduceImage = (ImageView) findViewById(R.id.iv_buy_car_introduce);
        explainButton.setOnClickListener(this);
        introduceButton.setOnClickListener(this);

        explainButtonTop = (Button) findViewById(R.id.bt_buy_car_explain_top);
        altIntroduceButtonTop = (Button) findViewById(R.id.bt_buy_car_introduce_top);
        explainImageTop = (ImageView) findViewById(R.id.iv_buy_car_explain_top);
        introduceImageTop = (ImageView) findViewById(R.id.iv_buy_car_introduce_top);
        explainButtonTop.setOnClickListener(this);
        altIntroduceButtonTop.setOnClickListener(this);

        scrollView = (ObservableScrollView) findViewById(R.id.content_scrollview);
        scrollView.setScrollViewListener(this);

        buttonLayout = (LinearLayout) findViewById(R.id.lay_button);
        buttonLayoutTop = (LinearLayout) findViewById(R.id.lay_button_top);
        introduceLayout = (LinearLayout) findViewById(R.id.lay_introduce);
        titleLayout = (LinearLayout) findViewById(R.id.lay_title);
        dealerTextView = (TextView) findViewById(R.id.tv_4s);
        dealerTextView.setOnClickListener(this);
    }

    private void loadDetail() {
        // The dialog is dismissed in both callbacks, so a reply always ends it.
        showProcessDialog();

        NetworkRequest request = NetworkRequest.getInstance();
        String url = ApiEndpoints.tejiacheDetailUrl;
        // City defaults to 0 when none has been saved.
        int cityID = LocalApplication.getInstance().prefs.getInt("selectCityCode", 0);
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", String.valueOf(specialCarId));
        map.put("city_id", String.valueOf(cityID));
        request.requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissProcessDialog();
                try {
                    // Only the "tejiache" object of the reply is mapped to SpecialCar. Any
                    // exception here or inside bindCar, such as a missing key or a malformed image
                    // list, closes the screen.
                    car = NetworkRequest.parseJson(new JSONObject(result.toString()).getJSONObject("tejiache").toString(), SpecialCar.class);
                    bindCar(car);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.log("TAG", e.toString());
                    finish();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure only a toast is shown; car keeps its previous value, so on a first
                // load it stays null and clicks are ignored.
                dismissProcessDialog();
                showToast(errorMessage);
            }
        });
    }

    private void bindCar(SpecialCar car) {
        // The name is cut at the first "款" and cpp_detail_name is inserted after it. "A款B" gives
        // "A款" + cpp + "B". split drops a trailing empty piece, so "A款" gives one piece and takes
        // the else branch, which prefixes cpp_detail_name to the whole name.
        String[] names = car.car_detail_name.split("款");
        if (names.length > 1) {
            carNameView.setText(names[0] + "款" + car.cpp_detail_name + names[1]);
        } else {
            carNameView.setText(car.cpp_detail_name + car.car_detail_name);
        }
        if (TextUtils.isEmpty(car.fu_jia_desc)) {
            priceMsgView.setVisibility(View.GONE);
        } else {
            priceMsgView.setVisibility(View.VISIBLE);
            priceMsgView.setText(car.fu_jia_desc);
        }
        brandView.setText(car.cpp_name);
        noticeView.setText(car.gouche_xuzhi);
        colorView.setText(car.cheshen_color);
        displacementView.setText(car.pailiang);
        modelsView.setText(car.cpp_detail_name);
        stockView.setText("库存：" + car.ku_cun + "辆");
        gearboxView.setText(gearboxName(car.bian_su_xiang));

        // The guide price is drawn struck through to set it against the current price shown in
        // newPriceView.
        priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        orderMoneyView.setText("¥" + MoneyFormatUtil.formatAmount("" + car.ding_jin));
        // Prices are divided by 10000 and shown with the "万" unit, e.g. 185000 becomes 18.5 before
        // formatting.
        newPriceView.setText("¥" + MoneyFormatUtil.formatAmount("" + car.current_price / 10000.0F) + "万");
        priceView.setText("官方指导价：¥" + MoneyFormatUtil.formatAmount("" + car.zhi_dao_jia / 10000.0F) + "万");
        // The shown drop is the guide price minus the current price, floored at zero. 200000 and
        // 180000 give 2.0; a current price above the guide price gives 0.0.
        priceDownView.setText("直降" + MoneyFormatUtil.formatAmount("" +
                ((car.zhi_dao_jia - car.current_price > 0) ?
                        car.zhi_dao_jia - car.current_price : 0) / 10000.0F) + "万");

        // An empty dealer name leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(car.s4Name)) {
            dealerTextView.setText(car.s4Name);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        String webUrl = null;
        try {
            // The rules page is keyed by the offer id, with type fixed at 0.
            webUrl = ApiEndpoints.apiBaseUrl + "wap/tejiache/rules.x?id=" + car.id + "&type=0";
            webView.loadUrl(webUrl);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("web加载错误");
        }

        List<String> images = parseImageUrls(car.image_array);
        // Each banner image is loaded through ImageDisplayUtils; taps on a banner do nothing.
        banners.setImages(images, new AuctionPagerBanners.BannerListener() {
            @Override
            public void displayImage(String url, ImageView view) {
                ImageDisplayUtils.displayDefault(view, url);
            }

            @Override
            public void onItemClick(int position, View v) {

            }
        });

        // Flags 1 and 2 get the same label and, in onClick, the same target screen; any other flag
        // keeps the button's layout text.
        switch (car.order_flag) {
            case 0:
                orderButton.setText("立即抢购");
                break;
            case 1:
                orderButton.setText("已购买,查看订单");
                break;
            case 2:
                orderButton.setText("已购买,查看订单");
                break;
            default:
                break;
        }
    }

    /**
     * Takes the text between the first "[" and the last "]", splits it on commas and strips every
     * double quote. "[\"a\",\"b\"]" gives [a, b]. With no "[" the cut starts at index 0; with no
     * "]" substring throws. An empty "[]" yields a one-item list holding an empty string. Commas
     * inside a URL would split it.
     */
    private List<String> parseImageUrls(String array) {
        List<String> urls = new ArrayList<>();
        String urlsString = array.substring(array.indexOf("[") + 1, array.lastIndexOf("]"));
        for (String s : urlsString.split(",")) {
            String url = s.replaceAll("\"", "");
            urls.add(url);
        }
        return urls;
    }

    /**
     * Codes 1 to 6 map to fixed labels; every other code, including 0, maps to the last fallback
     * label.
     */
    private String gearboxName(int code) {
        String name;
        switch (code) {
            case 1:
                name = "手动";
                break;
            case 2:
                name = "半自动(AMT)";
                break;
            case 3:
                name = "自动(AT)";
                break;
            case 4:
                name = "手自一体";
                break;
            case 5:
                name = "无极变速(CVT)";
                break;
            case 6:
                name = "双离合(DSG)";
                break;
            default:
                name = "未知";
                break;
        }
        return name;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back button stays usable while the offer is still loading or failed to load.
        if (car == null && v.getId() != R.id.top_lift) return;
        switch (v.getId()) {
            case R.id.top_lift:
                finish();
                break;
            case R.id.bt_order:
                // A uid of "0", also the default when none is stored, counts as logged out; login
                // is started with REQUEST_REFRESH so a successful login reloads the offer and its
                // order_flag.
                String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
                if ("0".equals(uid)) {
                    startActivityForResult(new Intent(context, Login2Activity.class), REQUEST_REFRESH);
                } else {
                    // Flag 0 opens order confirmation with the whole SpecialCar; flags 1 and 2
                    // open the price detail screen by id. Both return through REQUEST_REFRESH so
                    // the button text is refreshed afterwards.
                    switch (car.order_flag) {
                        case 0:
                            Intent intent1 = new Intent(SpecialCarDetail.this, OrderConfirmActivity.class);
                            intent1.putExtra("data", car);
                            startActivityForResult(intent1, REQUEST_REFRESH);
                            break;
                        case 1:
                            Intent intent2 = new Intent(SpecialCarDetail.this, PriceDetailActivity.class);
                            intent2.putExtra("id", "" + car.id);
                            startActivityForResult(intent2, REQUEST_REFRESH);
                            break;
                        case 2:
                            Intent intent3 = new Intent(SpecialCarDetail.this, PriceDetailActivity.class);
                            intent3.putExtra("id", "" + car.id);
                            startActivityForResult(intent3, REQUEST_REFRESH);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.tv_4s:
                Intent intent = new Intent(SpecialCarDetail.this, SelectDealerActivity.class);
                // The current dealer and its province and city are passed in; the picked dealer
                // comes back in onActivityResult under REQUEST_DEALER.
                intent.putExtra("id", "" + car.cpp_detail_id);
                intent.putExtra("dealerId", "" + car.s4id);
                intent.putExtra("province", car.s4Provinces_name);
                intent.putExtra("city", car.s4City_name);
                intent.putExtra("tid", "" + car.id);
                startActivityForResult(intent, REQUEST_DEALER);
                break;
            case R.id.lay_info:
                Intent intent2 = new Intent(SpecialCarDetail.this, CarStyleSettingAction.class);
                intent2.putExtra("id", car.car_detail_id);
                intent2.putExtra("color", car.cheshen_color);
                startActivity(intent2);
                break;
            case R.id.bt_buy_car_explain:
                selectExplainTab();
                break;
            case R.id.bt_buy_car_introduce:
                selectIntroduceTab();
                break;
            case R.id.transparent_share:
                String fildTitle, title, url, image;

                // Builds the same display name as bindCar so the shared title matches the screen.
                String[] names = car.car_detail_name.split("款");
                if (names.length > 1) {
                    fildTitle = names[0] + "款" + car.cpp_detail_name + names[1];
                } else {
                    fildTitle = car.cpp_detail_name + car.car_detail_name;
                }
                title = fildTitle + " 惊爆价：¥" + MoneyFormatUtil.formatAmount("" + car.current_price / 10000.0F) + "万";
                // Share link path holds the offer id, the saved city code (0 if none) and a fixed
                // 0.
                url = ApiEndpoints.apiBaseUrl + "wap/tejiache_detail/" + car.id + "/" + LocalApplication.getInstance().prefs.getInt("selectCityCode", 0) + "/" + 0 + "/";
                image = car.cpp_detail_image;

                Intent shareIntent = new Intent(SpecialCarDetail.this, ShareImageAction.class);
                shareIntent.putExtra("shareTitle", title);
                shareIntent.putExtra("url", url);
                shareIntent.putExtra("image", image);
                shareIntent.putExtra("type", 1);
                startActivity(shareIntent);
                break;
            case R.id.bt_buy_car_explain_top:
                selectExplainTab();
                break;
            case R.id.bt_buy_car_introduce_top:
                selectIntroduceTab();
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls so the introduce section sits below the title area plus 10dp, using the same offset
     * onScrollChanged uses, so the highlight it sets here stays put when the scroll event arrives.
     */
    private void selectIntroduceTab() {
        int introduceTop = introduceLayout.getTop() - blackBackground.getHeight();
        explainButton.setTextColor(getResources().getColor(R.color.text_color));
        explainButtonTop.setTextColor(getResources().getColor(R.color.text_color));
        introduceButton.setTextColor(getResources().getColor(R.color.red));

        altIntroduceButtonTop.setTextColor(getResources().getColor(R.color.red));

        explainImage.setVisibility(View.INVISIBLE);
        explainImageTop.setVisibility(View.INVISIBLE);
        introduceImage.setVisibility(View.VISIBLE);
        introduceImageTop.setVisibility(View.VISIBLE);

        int titleHeight = (int) (titleLayout.getHeight() + 10 * LocalApplication.getInstance().screenDensity);
        // scrollTo fires onScrollChanged, which recomputes the same tab state from the new offset.
        scrollView.scrollTo(0, introduceTop - titleHeight);
    }

    private void selectExplainTab() {
        // Subtracting the black background height matches buttonTop in onScrollChanged, so after
        // this scroll the top tab copy is shown and the explain tab stays selected.
        int buttonTop = buttonLayout.getTop() - blackBackground.getHeight();
        explainButton.setTextColor(getResources().getColor(R.color.red));
        explainButtonTop.setTextColor(getResources().getColor(R.color.red));
        introduceButton.setTextColor(getResources().getColor(R.color.text_color));

        altIntroduceButtonTop.setTextColor(getResources().getColor(R.color.text_color));

        explainImage.setVisibility(View.VISIBLE);
        explainImageTop.setVisibility(View.VISIBLE);
        introduceImage.setVisibility(View.INVISIBLE);
        introduceImageTop.setVisibility(View.INVISIBLE);
        scrollView.scrollTo(0, buttonTop);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Positions are read on every scroll event, so content that grows after loading, such as
        // the web page, shifts the section boundaries.
        int buttonLayoutY = buttonLayout.getTop();
        int introduceLayoutY = introduceLayout.getTop();
        int buttonTop = buttonLayoutY - blackBackground.getHeight();
        // The top copy of the tab bar appears once the in-page tab bar scrolls past the black
        // background area.
        if (y <= buttonTop) {
            buttonLayoutTop.setVisibility(View.GONE);
        } else {
            buttonLayoutTop.setVisibility(View.VISIBLE);
        }
        // Alpha rises linearly with the offset and is not capped at 1. With threshold 450, y = 100
        // gives 0.22, forced to 0 with the black background shown; y = 200 gives 0.44 and hides
        // it.
        float alpha = 1.0f * (y / (float) scrollThreshold);
        if (alpha < 0.3) {
            alpha = 0;
            blackBackground.setVisibility(View.VISIBLE);
        } else {
            blackBackground.setVisibility(View.GONE);
        }
        titleBarView.setAlpha(alpha);

        // Same offset selectIntroduceTab scrolls to: introduce section top minus the black
        // background height, the title area height and 10dp.
        int introduceTop = introduceLayoutY - blackBackground.getHeight() - (int) (titleLayout.getHeight() + 10 * LocalApplication.getInstance().screenDensity);
        // The introduce check comes first, so past both boundaries the introduce tab wins. Above
        // buttonTop neither branch runs and the tabs keep their last state.
        if (y >= introduceTop) {
            explainButton.setTextColor(getResources().getColor(R.color.text_color));
            explainButtonTop.setTextColor(getResources().getColor(R.color.text_color));
            introduceButton.setTextColor(getResources().getColor(R.color.red));

            altIntroduceButtonTop.setTextColor(getResources().getColor(R.color.red));

            explainImage.setVisibility(View.INVISIBLE);
            explainImageTop.setVisibility(View.INVISIBLE);
            introduceImage.setVisibility(View.VISIBLE);
            introduceImageTop.setVisibility(View.VISIBLE);
        } else if (y >= buttonTop) {
            explainButton.setTextColor(getResources().getColor(R.color.red));
            explainButtonTop.setTextColor(getResources().getColor(R.color.red));
            introduceButton.setTextColor(getResources().getColor(R.color.text_color));

            altIntroduceButtonTop.setTextColor(getResources().getColor(R.color.text_color));

            explainImage.setVisibility(View.VISIBLE);
            explainImageTop.setVisibility(View.VISIBLE);
            introduceImage.setVisibility(View.INVISIBLE);
            introduceImageTop.setVisibility(View.INVISIBLE);
        }
    }

    private TextView dealerTextView;
    /**
     * Request code for the dealer picker.
     */
    private final int REQUEST_DEALER = 1001;
    /**
     * Request code for the login, order and price detail screens; an OK result reloads the offer.
     */
    private final int REQUEST_REFRESH = 1002;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DEALER:
                    // A result without a non-empty "id" leaves the dealer unchanged.
                    if (data != null && !TextUtils.isEmpty(data.getStringExtra("id"))) {
                        String dealerId = data.getStringExtra("id");
                        String dealerName = data.getStringExtra("name");
                        car.s4Provinces_name = data.getStringExtra("province");
                        car.s4City_name = data.getStringExtra("city");
                        dealerTextView.setText(dealerName);
                        // The pick is only stored in car, not sent to the server here, so the next
                        // dealer picker launch starts from it until a reload replaces car.
                        car.s4id = Integer.parseInt(dealerId);
                        car.s4Name = dealerName;
                    }
                    break;
                case REQUEST_REFRESH:
                    // Reloading replaces car with the server copy, so any locally picked dealer is
                    // overwritten by what the server returns.
                    loadDetail();
                    break;
                default:
                    break;
            }
        }
    }
}
