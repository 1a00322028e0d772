/*
 * Shows one discounted car, identified by the "tid" intent extra, and drives the path from viewing
 * it to placing a deposit order. loadCarDetail fetches the detail and stores it in carDetail. It
 * then starts the parameter request and both web pages, and bindDetail fills the page. The
 * bottom-sheet color dialog and the store-picker result write the user's choice into
 * selectedColors, selectedStores, selectedPrices and storeId. The page, the dialog and every order
 * path read these same shared fields. An order goes to SubmitOrderActivity only once a color and a
 * store are both present, and a pending order saved in preferences is submitted first. Most
 * handlers assume carDetail is already loaded; only share and calculator check it for null.
 */
package com.norvitix.carstore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.adapter.CarArgumentAdapter;
import com.norvitix.adapter.CarColorAdapter2;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarArgumentBean;
import com.norvitix.entity.CarStyleDetailBean;
import com.norvitix.entity.XiangXiInfoBean;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ObservableScrollView;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.Base64Util;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.view.AuctionPagerBanners;
import com.norvitix.view.DisplayCompleteExpandableListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for both page and dialog views and as the change listener for both tab
 * radio groups, so every interaction is routed through onClick and onCheckedChanged below.
 */
public class CarsStyleDetailActivity2 extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    //顶部
    private AuctionPagerBanners bannerPager;
    /**
     * Share, favorite and calculator rows; onCreate attaches this activity as their click listener
     * and onClick dispatches them by view id.
     */
    private LinearLayout shareLayout, collectLayout, calculatorLayout;
    //    主要
    private View carLine;
    /**
     * Main summary texts. priceText first shows the detail's single price or range and is later
     * overwritten with the chosen store's price by refreshSelection.
     */
    private TextView selfLabelText,carStyleDescText, priceText,selectHintText, guidePriceText, buyedCountText, downPaymentText, colorDescText;
    /**
     * Prompt row shown while color or store is missing; it is toggled opposite to colorLayout,
     * which shows the chosen pair.
     */
    private LinearLayout colorSelectLayout;

    /**
     * Each tab exists twice, once in the page and once in the title group; onCheckedChanged keeps
     * the matching pair checked together.
     */
    private RadioButton infoRadio, configRadio, introRadio, titleInfoRadio, titleConfigRadio, titleIntroRadio;
    private RadioGroup infoRadioGroup, titleRadioGroup;

    /**
     * Filled only from the calculator result handled in onActivityResult.
     */
    private TextView minPayText;

    // 购买
    private RelativeLayout colorLayout;
    /**
     * Store row inside the dialog; like the other dialog fields it stays null until
     * showColorDialog has run at least once.
     */
    private LinearLayout storeLayout;
    /**
     * The dialog-prefixed texts belong to the latest dialog instance; storeCityText and
     * storeNameText are on the main page.
     */
    private TextView dialogPriceText, dialogBuyedCountText, dialogStoreCityText, dialogStoreNameText,storeCityText,storeNameText, colorSquare;
    /**
     * Both buttons lead to the same SubmitOrderActivity intent with the same extras; payButton is
     * on the page, dialogBuyButton in the dialog.
     */
    private Button dialogBuyButton, payButton;
    /**
     * Dialog counterpart of colorLayout, shown once a store is known and clickable to pick a
     * different store.
     */
    private RelativeLayout dialogColorLayout;

    private FrameLayout carInfoFrame;
    /**
     * Expandable list of car parameters, shown only on the configuration tab.
     */
    private DisplayCompleteExpandableListview carInfoList;
    /**
     * Shares the carInfoItems list, so loadCarArguments refreshes it by refilling that list and
     * notifying.
     */
    private CarArgumentAdapter carInfoAdapter;
    //滑动
    private TextView grayLine;
    /**
     * Views from the custom action bar inflated in initActionBar; only the back layout gets a
     * click handler here.
     */
    private View actionBarBackLayout, actionBarShade;
    private ImageView actionBarBackIcon, favIcon;
    private TextView actionBarTitleText, favText;
    /**
     * White action bar background kept as a field so its alpha can be changed after it is
     * installed.
     */
    private Drawable actionBarBackground;
    private ObservableScrollView scrollView;
    private CustomListView colorListView;
    //弹窗
    private ImageView dialogImage;
    private LinearLayout dialogCancelLayout;
    /**
     * The most recent color dialog; showColorDialog replaces it on each call and the cancel row
     * dismisses it.
     */
    private Dialog dialog;


    /**
     * Positions handed to CarColorAdapter2, which highlights from this same list. After any item
     * click it holds exactly one position.
     */
    private List<Integer> selectedColorPositions = new ArrayList<>();
    /**
     * Maps the selected position to its item view so the previous item can be restyled when
     * another is chosen.
     */
    private HashMap<Integer, View> colorViews = new HashMap<>();
    /**
     * Color name to hex value without the leading '#'. It is prefilled from the detail when the
     * car comes with a fixed store, and sent as the "color" extra.
     */
    private HashMap<String, String> selectedColors = new HashMap<>();

    /**
     * Null until loadCarDetail succeeds; share and calculator check for that, the other handlers
     * do not.
     */
    private CarStyleDetailBean carDetail;

    private WebView configWebView,configInfoWebView;

    /**
     * Sent as "tid" in the detail request and appended to both web page URLs.
     */
    private String carTid;

    /**
     * 220dp converted to pixels for the current screen density.
     */
    private int bannerHeight;
    /**
     * Banner URLs, cleared and refilled from the detail's image array in bindDetail.
     */
    private ArrayList<String> bannerImages = new ArrayList<>();

    /**
     * Server id of this car's favorite record. It comes from the detail, is replaced by the id
     * returned from addFavorite, and is sent by removeFavorite.
     */
    private int favoriteId;
    /**
     * Price returned by the store picker; a returned 0 falls back to the detail's minimum or
     * current price.
     */
    private int selectedPrice;
    /**
     * s4id of the chosen store, from the detail or the picker, sent as the "s4_id" order extra.
     */
    private int storeId;
    private String selectedCity, selectedStoreName;
    /**
     * City to store name, sent as the "4S" extra. The store picker clears it before each put, and
     * readers loop over its keys and keep the last pair.
     */
    private HashMap<String, String> selectedStores = new HashMap<>();
    /**
     * Holds the price for the chosen store; element 0 is shown in the page and dialog and sent as
     * the "price" extra.
     */
    private ArrayList<Integer> selectedPrices = new ArrayList<>();
    /**
     * Parameter groups backing carInfoAdapter.
     */
    private ArrayList<XiangXiInfoBean> carInfoItems = new ArrayList<>();

    private Boolean loadingFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initActionBar and initViews look up their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_style_detail2);

        // Read before loadCarDetail, which puts it into the request parameters.
        carTid = getIntent().getStringExtra("tid");
        initActionBar();
        initViews();
        infoRadio.isChecked();
        // The detail load is started before the tab and row listeners are attached; handlers that
        // need carDetail either check it or are reachable only after bindDetail has run.
        loadCarDetail();
        infoRadioGroup.setOnCheckedChangeListener(this);
        titleRadioGroup.setOnCheckedChangeListener(this);
        calculatorLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    public void initActionBar() {
        // For example, on a density of 3.0 this gives 660 pixels.
        bannerHeight = DensityUtil.dip2px(this, 220.0F);

        // Hides the default up arrow and shows the inflated car_style_title layout as the whole
        // bar; its back layout calls finish() through onClick.
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);// 显示自定义标题栏
        View view = getLayoutInflater().inflate(R.layout.car_style_title, null);
        getActionBar().setCustomView(view);
        actionBarTitleText = (TextView) view.findViewById(R.id.sale_web_detail_actionbar_title);
        actionBarBackIcon = (ImageView) view.findViewById(R.id.iv_car_style_back);
        actionBarBackLayout = view.findViewById(R.id.sale_web_detail_actionbar_back_layout);
        actionBarShade = view.findViewById(R.id.sale_web_detail_actionbar_black_background);
        grayLine = (TextView) view.findViewById(R.id.tv_gray_line);
        actionBarBackLayout.setOnClickListener(this);

        //设置Actionbar背景色
        actionBarBackground = getResources().getDrawable(R.drawable.white);
        //设定透明度
        actionBarBackground.setAlpha(0);
        // The alpha is set to 0 before the drawable is installed, so the bar starts fully
        // transparent.
        getActionBar().setBackgroundDrawable(actionBarBackground);
    }

    public void initViews() {
        scrollView = (ObservableScrollView) findViewById(R.id.os_scrollview);
        bannerPager = (AuctionPagerBanners) findViewById(R.id.groupon_detail_banner);
        // Sizes the banner to a 3:2 ratio of the screen width; for example, a width of 1080 gives
        // a height of 720. The same params object is applied to the pager and to its container.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(app.screenWidth, (int) (app.screenWidth / 1.5));
        bannerPager.setLayoutParams(lp);
        findViewById(R.id.groupon_detail_banners).setLayoutParams(lp);
        selfLabelText = (TextView) findViewById(R.id.tv_ismyself);
        carStyleDescText = (TextView) findViewById(R.id.tv_car_style_des);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        priceText = (TextView) findViewById(R.id.tv_car_style_price);
        guidePriceText = (TextView) findViewById(R.id.tv_car_style_zhidaojia);
        buyedCountText = (TextView) findViewById(R.id.tv_car_style_buyed_count);
        colorSelectLayout = (LinearLayout) findViewById(R.id.ll_select_color_store);
        infoRadio = (RadioButton) findViewById(R.id.rb_car_information);
        configRadio = (RadioButton) findViewById(R.id.rb_car_configuration);
        introRadio = (RadioButton) findViewById(R.id.rb_carstyle_buy_car_introduce);
        downPaymentText = (TextView) findViewById(R.id.tv_shoufu);
        selectHintText = (TextView) findViewById(R.id.tv_text_select);
        colorLayout = (RelativeLayout) findViewById(R.id.rl_show_color);
        colorSquare = (TextView) findViewById(R.id.tv_squre_color);
        colorDescText = (TextView) findViewById(R.id.tv_des_color);
        storeCityText = (TextView) findViewById(R.id.tv_4s_city);
        storeNameText = (TextView) findViewById(R.id.tv_4s_name);
        payButton = (Button) findViewById(R.id.btn_zhifu_subscription);
        configWebView = (WebView) findViewById(R.id.wv_car_configuration);
        configInfoWebView = (WebView) findViewById(R.id.wv_car_configuration_info);
        infoRadioGroup = (RadioGroup) findViewById(R.id.rg_car_informations);
        calculatorLayout = (LinearLayout) findViewById(R.id.ll_calculator);
        titleRadioGroup = (RadioGroup) findViewById(R.id.rg_title_car_informations);
        carLine = findViewById(R.id.view_car_line);
        collectLayout = (LinearLayout) findViewById(R.id.ll_collect);
        favIcon = (ImageView) findViewById(R.id.iv_start_fav);
        favText = (TextView) findViewById(R.id.tv_favorate);
        titleInfoRadio = (RadioButton) findViewById(R.id.rb_title_car_information);
        titleConfigRadio = (RadioButton) findViewById(R.id.rb_title_car_configuration);
        titleIntroRadio = (RadioButton) findViewById(R.id.rb_title_carstyle_buy_car_introduce);
        minPayText = (TextView) findViewById(R.id.tv_min_pay);
        carInfoFrame = (FrameLayout) findViewById(R.id.fl_car_info);
        carInfoList = (DisplayCompleteExpandableListview) findViewById(R.id.elv_car_info);
        // The adapter keeps the carInfoItems list, so later updates work by clearing and refilling
        // that list and calling notifyDataSetChanged.
        carInfoAdapter = new CarArgumentAdapter(context, carInfoItems);
        carInfoList.setAdapter(carInfoAdapter);
    }

    /**
     * Needs carDetail, because it sends car_detail_id as "chekuanId"; loadCarDetail calls it only
     * after parsing the detail.
     */
    private void loadCarArguments() {
        HashMap<String, String> data = new HashMap<>();
        data.put("chekuanId", carDetail.car_detail_id);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.carModelDetailUrl, data, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // Dismisses the progress dialog again, since this request can finish after the
                // detail request has already dismissed it.
                dismissProcessDialog();
                CarArgumentBean carArgument = JSON.parseObject(object.toString(), CarArgumentBean.class);
                carInfoItems.clear();
                // Replaces rather than appends, so reloading does not duplicate groups.
                carInfoItems.addAll(carArgument.xiangxi);
                carInfoAdapter.notifyDataSetChanged();
            }

            // Failures leave the parameter list empty and show no message.
            @Override
            public void onFailure(String message) {
            }
        });
    }

    private void loadCarDetail() {
        // The progress dialog is dismissed in both callbacks.
        showProcessDialog();
        HashMap<String, String> data = new HashMap<>();
        data.put("tid", carTid);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.tejiache4DetailUrl, data, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissProcessDialog();
                Log.e("haha", "object = " + object);
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    // getJSONObject throws JSONException when "info" is missing, and the catch
                    // below then leaves the page unbound and carDetail unchanged.
                    String car = jsonObject.getJSONObject("info").toString();
                    carDetail = JSON.parseObject(car, CarStyleDetailBean.class);
                    favoriteId = carDetail.favoritId;
                    // Puts the panels into the same state as the information tab in
                    // onCheckedChanged, matching the tab shown first.
                    configWebView.setVisibility(View.VISIBLE);
                    carInfoList.setVisibility(View.GONE);
                    configInfoWebView.setVisibility(View.GONE);
                    loadCarArguments();
                    // The query string is appended directly, so these endpoint constants are
                    // expected to carry no query of their own.
                    String configInfoUrl = ApiEndpoints.carInfoUrl + "?tid="+carTid;
                    loadConfigInfoWebView(configInfoUrl);
                    String configUrl = ApiEndpoints.carConfigUrl + "?tid=" + carTid;
                    loadConfigWebView(configUrl);
                    bindDetail(carDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String message) {
                // On failure carDetail stays null and the server message is shown as a toast.
                dismissProcessDialog();
                showToast(message);
            }
        });
    }

    public void bindDetail(CarStyleDetailBean carDetail) {
        // A minPrice of 0 means the car has one price; otherwise a range is shown. For example,
        // minPrice 150000 and maxPrice 180000 give the two wan amounts joined by "-".
        if (carDetail.minPrice == 0) {
            priceText.setText(MoneyFormatUtil.formatWanAmount(carDetail.current_price));
        } else {
            priceText.setText(MoneyFormatUtil.formatWanAmount(carDetail.minPrice) + "-"
                    + MoneyFormatUtil.formatWanAmount(carDetail.maxPrice));
        }
        // A status of 2 marks the car as off sale. Only the other branch attaches the pay button's
        // click listener, so an off-sale car's button has no handler from this code.
        if(carDetail.status!=2){
            payButton.setText("支付定金 ￥" + carDetail.ding_jin);
            payButton.setTextColor(getResources().getColor(R.color.white));
            payButton.setBackgroundColor(getResources().getColor(R.color.text_red));
            payButton .setOnClickListener(this);
        }else {
            payButton.setText("商品已下架");
            payButton.setTextColor(getResources().getColor(R.color.text_red));
            payButton.setBackgroundColor(getResources().getColor(R.color.line_color));
        }



        // An s4id of 0 means the car has no preset store, so the prompt row is shown. Otherwise
        // the detail's color, store and price are copied into the selection fields so an order can
        // proceed without opening the dialog.
        if (carDetail.s4id == 0) {
            colorSelectLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            colorSelectLayout.setOnClickListener(this);
        } else {
            colorSelectLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);
            // Color.parseColor throws IllegalArgumentException if the stored value plus '#' is not
            // a valid color string such as "#ff0000".
            colorSquare.setBackgroundColor(Color.parseColor("#" + carDetail.s4alue));
            colorDescText.setText(carDetail.s4color);
            storeCityText.setText(carDetail.s4City_name);
            storeNameText.setText(carDetail.s4Name);
            selectedColors.put(carDetail.s4color, carDetail.s4alue);
            selectedStores.put(carDetail.s4City_name, carDetail.s4Name);
            selectedPrices.add(carDetail.current_price);
            storeId = carDetail.s4id;
            colorLayout.setOnClickListener(this);
        }

        guidePriceText.setText(MoneyFormatUtil.formatWanAmount(carDetail.zhi_dao_jia) + "万");
        // ORs the strike-through flag into the existing paint flags so the other flags are kept.
        guidePriceText.setPaintFlags(guidePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        buyedCountText.setText(carDetail.yi_chu_shou + "人已购");
        downPaymentText.setText("￥" + MoneyFormatUtil.formatWanAmount(carDetail.shoufu) + "万");
        // ziying 0 hides the label. Either branch removes the brand name from the model name so it
        // is not repeated; for example, brand "A" and model "A 2.0T" give "A  2.0T". The second
        // branch also adds leading spaces while the label is visible.
        if (carDetail.ziying == 0) {
            selfLabelText.setVisibility(View.GONE);
            carStyleDescText.setText(carDetail.cpp_detail_name + " " + carDetail.car_detail_name.replace(carDetail.cpp_detail_name, ""));
        } else {
            selfLabelText.setVisibility(View.VISIBLE);
            carStyleDescText.setText("       " + carDetail.cpp_detail_name + " " + carDetail.car_detail_name.replace(carDetail.cpp_detail_name, ""));
        }


        // image_array is a JSON array of URL strings; parseArray turns it into the list given to
        // the banner.
        List<String> imageUrls = JSON.parseArray(carDetail.image_array, String.class);
        bannerImages.clear();
        bannerImages.addAll(imageUrls);
        bannerPager.setImages(bannerImages, new AuctionPagerBanners.BannerListener() {
            @Override
            public void displayImage(String url,ImageView image) {
                ImageDisplayUtils.displayDefault(image, url);
            }

            // Banner taps are ignored.
            @Override
            public void onItemClick(int position, View view) {
            }

        });

        // favoritId 0 means not favorited. onClick later compares the label text to decide between
        // adding and removing.
        if (carDetail.favoritId == 0) {
            favIcon.setBackgroundResource(R.drawable.icon_fav);
            favText.setText("收藏");
        } else {
            favIcon.setBackgroundResource(R.drawable.icon_faved);
            favText.setText("已收藏");
        }
    }

    /**
     * Builds a new dialog and new views on every call, and restores the previous choice from the
     * shared selection fields and selectedColorPositions.
     */
    private void showColorDialog() {
        dialog = new Dialog(context,
                R.style.Theme_Light_Dialog);
        View inflate = View.inflate(context, R.layout.dialog_car_style_detail,
                null);
        dialogPriceText = (TextView) inflate.findViewById(R.id.tv_dialog_price);
        dialogBuyedCountText = (TextView) inflate.findViewById(R.id.tv_dialog_buyed_count);
        dialogImage = (ImageView) inflate.findViewById(R.id.iv_dialog);
        dialogCancelLayout = (LinearLayout) inflate.findViewById(R.id.iv_dialog_cancle);
        storeLayout = (LinearLayout) inflate.findViewById(R.id.ll_4S_store);
        colorListView = (CustomListView) inflate.findViewById(R.id.gv_color);
        dialogBuyButton = (Button) inflate.findViewById(R.id.btn_dialog_to_buy);
        dialogColorLayout = (RelativeLayout) inflate.findViewById(R.id.rl_dialog_show_color);
        dialogStoreCityText = (TextView) inflate.findViewById(R.id.tv_dialog_4s_city);
        dialogStoreNameText = (TextView) inflate.findViewById(R.id.tv_dialog_4s_name);

        dialogBuyButton.setText("支付定金 ￥ " + carDetail.ding_jin);
        dialogBuyButton.setOnClickListener(this);
        // The adapter receives the shared selectedColorPositions list, so the click handler below
        // changes the highlight by editing that list and notifying.
        final CarColorAdapter2 colorAdapter = new CarColorAdapter2(context, carDetail.colors, selectedColorPositions);
        colorListView.setDividerHeight(12);
        colorListView.setDividerWidth(12);
        colorListView.setAdapter(colorAdapter);
        if (carDetail.minPrice == 0) {
            // Converts yuan to wan before formatting; for example, 158000 / 10000.0 gives the
            // string "15.8".
            dialogPriceText.setText(MoneyFormatUtil.formatAmount(String.valueOf(carDetail.current_price / 10000.0)));
        } else {
            dialogPriceText.setText(MoneyFormatUtil.formatAmount(String.valueOf(carDetail.minPrice / 10000.0)) + "-"
                    + MoneyFormatUtil.formatAmount(String.valueOf(carDetail.maxPrice / 10000.0)));
        }
        // First sets the store rows from s4id; the selectedStores check further down runs later
        // and decides their final state.
        if (carDetail.s4id == 0) {
            storeLayout.setVisibility(View.VISIBLE);
            dialogColorLayout.setVisibility(View.GONE);
            storeLayout.setOnClickListener(this);
        } else {
            storeLayout.setVisibility(View.GONE);
            dialogColorLayout.setVisibility(View.VISIBLE);
            // These two lines update the main page's store texts, not the dialog's.
            storeCityText.setText(carDetail.s4City_name);
            storeNameText.setText(carDetail.s4Name);
            dialogColorLayout.setOnClickListener(this);
        }

        dialogBuyedCountText.setText(carDetail.yi_chu_shou + "人已购");
        ImageDisplayUtils.displayUnscaled(dialogImage, carDetail.cpp_detail_image);
        dialogCancelLayout.setOnClickListener(this);

        // Worked trace: a first tap on item 2 stores [2] and color 2. A tap on item 5 restyles the
        // saved view of 2, then stores [5] and color 5. Tapping 5 again clears everything in the
        // first block, and the second block then re-adds 5. Each tap therefore ends with exactly
        // one selection.
        colorListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_bianxian);
                TextView text = (TextView) view.findViewById(R.id.tv_color_des);
                if (selectedColorPositions.size() == 0) {
                    selectedColorPositions.add(position);
                    colorViews.put(position, view);

                    selectedColors.put(carDetail.colors.get(position).color, carDetail.colors.get(position).value);
                } else {
                    if (selectedColorPositions.contains(position)) {
                        selectedColorPositions.clear();
                        colorViews.clear();
                        selectedColors.clear();
                        layout.setBackgroundResource(R.drawable.red_square_box);
                        text.setTextColor(getResources().getColor(R.color.text_red));
                    }
                    if (!selectedColorPositions.contains(position)) {
                        selectedColorPositions.clear();
                        selectedColorPositions.add(position);
                        for (int index : colorViews.keySet()) {
                            LinearLayout linearLayoutRe = (LinearLayout) colorViews.get(index).findViewById(R.id.ll_bianxian);
                            TextView textRe = (TextView) colorViews.get(index).findViewById(R.id.tv_color_des);
                            linearLayoutRe.setBackgroundResource(R.drawable.red_square_box);
                            textRe.setTextColor(getResources().getColor(R.color.text_red));
                        }
                        colorViews.clear();
                        colorViews.put(position, view);

                        selectedColors.clear();
                        selectedColors.put(carDetail.colors.get(position).color, carDetail.colors.get(position).value);
                        layout.setBackgroundResource(R.drawable.red_square_box);
                        text.setTextColor(getResources().getColor(R.color.text_red));
                    }
                }
                // The adapter reads selectedColorPositions, so this redraws the highlight from the
                // updated list.
                colorAdapter.notifyDataSetChanged();
            }
        });

        colorListView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Back or an outside tap copies the choice to the page just like the cancel row in
        // onClick.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshSelection();
            }
        });

        // An empty selectedStores shows the store prompt. Otherwise the loop leaves the last city
        // and store pair in the dialog texts.
        if (selectedStores.size() == 0) {
            storeLayout.setVisibility(View.VISIBLE);
            dialogColorLayout.setVisibility(View.GONE);
            storeLayout.setOnClickListener(this);
        } else {
            storeLayout.setVisibility(View.GONE);
            dialogColorLayout.setVisibility(View.VISIBLE);
            for (String city : selectedStores.keySet()) {
                dialogStoreNameText.setText(selectedStores.get(city));
                dialogStoreCityText.setText(city);
            }  dialogColorLayout.setOnClickListener(this);
        }
        // Once a store has fixed a price, that price replaces the single price or range set above.
        if (selectedPrices.size() > 0) {
            dialogPriceText.setText(MoneyFormatUtil.formatAmount(String.valueOf(selectedPrices.get(0) / 10000.0)));
        }


        // Anchors the dialog to the bottom edge at full screen width with no decor padding, so it
        // opens as a bottom sheet.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * Copies the dialog's choice onto the main page.
     */
    private void refreshSelection() {
        // Both a color and a store show the chosen pair. The store is checked first, so when both
        // are missing the prompt asks for the store.
        if (selectedStores.size() != 0&& selectedColors.size() != 0) {
            colorSelectLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);
            for (String color : selectedColors.keySet()) {
                colorDescText.setText(color);
                // Uses the same '#'-prefixed hex form as bindDetail.
                colorSquare.setBackgroundColor(Color.parseColor("#" + selectedColors.get(color)));
            }
            for (String city : selectedStores.keySet()) {
                storeCityText.setText(city);
                storeNameText.setText(selectedStores.get(city));
            }

            colorLayout.setOnClickListener(this);
        }
        else if(selectedStores.size() == 0){
            colorSelectLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            selectHintText.setText("请选择4S店");
            colorSelectLayout.setOnClickListener(this);
        } else{
            colorSelectLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            selectHintText.setText("请选择颜色");
            colorSelectLayout.setOnClickListener(this);
        }
        if (selectedPrices.size() > 0) {
            // Formats without the wan suffix that bindDetail adds; for example, 158000 is shown as
            // "15.8".
            priceText.setText(MoneyFormatUtil.formatAmount(String.valueOf(selectedPrices.get(0) / 10000.0)));
        }
    }

    @Override
    public void onClick(View v) {
        // Ids from the page, the action bar and the current dialog all arrive here.
        switch (v.getId()) {
            case R.id.ll_select_color_store:
                showColorDialog();
                break;
            case R.id.ll_collect:
                StatService.onEvent(context, "Commodity_Collection", "商品详细-收藏");
                // A uid of "0", the default, means logged out. Login starts with request code 2,
                // which has no branch in onActivityResult.
                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                    Intent loginIntent = new Intent(context, Login2Activity.class);
                    showToast("请先登录");
                    startActivityForResult(loginIntent, 2);
                } else {
                    // The favorite state is read from the label that bindDetail, addFavorite and
                    // removeFavorite set.
                    if ("收藏".equals(favText.getText().toString().trim())) {
                        addFavorite();
                    } else {
                        removeFavorite();
                    }
                }

                break;
            case R.id.btn_zhifu_subscription:

                StatService.onEvent(context, "Commodity_Order", "商品详细-下订单");

                // A saved order_id and pay_id take priority. submitPendingOrder posts them first
                // and continues into the same order checks only if that succeeds.
                String order_id = LocalApplication.getInstance().prefs.getString("order_id", "");
                String pay_id = LocalApplication.getInstance().prefs.getString("pay_id", "");
                if (!TextUtils.isEmpty(order_id) && !TextUtils.isEmpty(pay_id)) {
                    submitPendingOrder(order_id, pay_id);
                } else {
                    if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                        Intent loginIntent = new Intent(context, Login2Activity.class);
                        showToast("请先登录");
                        startActivityForResult(loginIntent, 2);
                    } else {
                        // Both a color and a store must be chosen; otherwise the dialog opens so
                        // the user can finish the choice.
                        if(selectedColors.size() != 0 && selectedStores.size() != 0){

                            Intent intent = new Intent(CarsStyleDetailActivity2.this, SubmitOrderActivity.class);
                            intent.putExtra("tid", carDetail.id);  //特价车的ID
                            intent.putExtra("s4_id", storeId);
                            intent.putExtra("color", selectedColors);
                            intent.putExtra("4S", selectedStores);
                            intent.putExtra("img", carDetail.cpp_detail_image);
                            intent.putExtra("car_detail_name", carDetail.car_detail_name);
                            // Element 0 of selectedPrices is the price of the chosen store or the
                            // detail's preset price.
                            intent.putExtra("price", selectedPrices.get(0));
                            intent.putExtra("zhidaojia", carDetail.zhi_dao_jia);
                            intent.putExtra("dingjin",carDetail.ding_jin);
                            intent.putExtra("ziying", carDetail.ziying);
                            startActivity(intent);
                        }else{
                            showColorDialog();
                        }


                    }

                }

                break;
            case R.id.ll_share:
                if (carDetail == null) {
                    break;
                }
                // Share link is the API base plus a fixed path and the car id; the title embeds
                // the current price in wan.
                String proUrl = ApiEndpoints.apiBaseUrl
                        + "tejiache4/"
                        + "share_tejiache_info/"
                        + carDetail.id;


                String shareTitle = "特价车-" + carDetail.cpp_detail_name + " "
                        + carDetail.car_detail_name + " 惊爆价：¥"
                        + MoneyFormatUtil
                        .formatWanAmount(carDetail.current_price)
                        + "万";

                Intent shareIntent = new Intent(CarsStyleDetailActivity2.this,
                        ShareAction.class);
                shareIntent.putExtra("title", shareTitle);
                shareIntent.putExtra("url", proUrl);
                shareIntent.putExtra("image", carDetail.cpp_detail_image);
                shareIntent.putExtra("type", 1);
                shareIntent.putExtra("content", "这车在千城特卖商城特价限量销售中，赶紧去看看。");
                startActivity(shareIntent);
                break;
            case R.id.ll_calculator:
                if (carDetail == null) {
                    break;
                }
                StatService.onEvent(context, "Commodity_Calculator", "商品详细-购车计算器");

                Intent intentCalculator = new Intent(context, BuyCarCalculatorActivity.class);
                intentCalculator.putExtra("carName", carDetail.car_detail_name);
                // Uses the lower end of a price range when there is one, else the single price.
                // The calculator answers on request code 3 with result code 20.
                if (carDetail.minPrice != 0) {
                    intentCalculator.putExtra("carPrice", (double) carDetail.minPrice);
                } else {
                    intentCalculator.putExtra("carPrice", (double) carDetail.current_price);
                }
                startActivityForResult(intentCalculator, 3);
                break;
            case R.id.rl_show_color:
                showColorDialog();
                break;

            case R.id.sale_web_detail_actionbar_back_layout:

                finish();
                break;

            case R.id.iv_dialog_cancle:
                // Copies the choice to the page before closing, the same as the dialog's cancel
                // listener.
                refreshSelection();
                dialog.dismiss();
                break;

            case R.id.ll_4S_store:
            case R.id.rl_dialog_show_color:
                // Both store rows open the store picker for this car on request code 1, handled in
                // onActivityResult.
                Intent intent = new Intent(CarsStyleDetailActivity2.this, Car4SStoreAdressActivity.class);
                intent.putExtra("tid", carDetail.id);
                startActivityForResult(intent, 1);
                break;

            case R.id.btn_dialog_to_buy:
                // Checks login first, then color, then store, and shows one toast for the first
                // one that is missing.
                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                    Intent loginIntent = new Intent(context, Login2Activity.class);
                    showToast("请先登录");
                    startActivityForResult(loginIntent, 2);
                } else {
                    if (selectedColors.size() == 0) {
                        showToast("请选择颜色");
                    } else {
                        if (selectedStores.size() == 0) {
                            showToast("请选择提车4s店");
                        } else {
                            Intent intent2 = new Intent(CarsStyleDetailActivity2.this, SubmitOrderActivity.class);
                            intent2.putExtra("tid", carDetail.id);  //特价车的ID
                            intent2.putExtra("s4_id", storeId);
                            intent2.putExtra("color", selectedColors);
                            intent2.putExtra("4S", selectedStores);
                            intent2.putExtra("img", carDetail.cpp_detail_image);
                            intent2.putExtra("car_detail_name", carDetail.car_detail_name);
                            intent2.putExtra("price", selectedPrices.get(0));
                            intent2.putExtra("zhidaojia", carDetail.zhi_dao_jia);
                            intent2.putExtra("dingjin",carDetail.ding_jin);
                            intent2.putExtra("ziying", carDetail.ziying);
                            startActivity(intent2);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the saved order and pay ids. Only on success are they cleared from preferences and the
     * normal order checks run.
     */
    private void submitPendingOrder(String orderId, String payId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("order_id", orderId);
        data.put("pay_id", payId);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "tejiache/updateorder.x", data, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                LocalApplication.getInstance().editor.putString("order_id", "");
                LocalApplication.getInstance().editor.putString("pay_id", "");
                // commit writes the cleared ids synchronously, so the next pay tap no longer takes
                // the pending-order path.
                LocalApplication.getInstance().editor.commit();

                if (LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                    Intent loginIntent = new Intent(context, Login2Activity.class);
                    showToast("请先登录");
                    startActivityForResult(loginIntent, 2);
                } else {
                    if(selectedColors.size() != 0 && selectedStores.size() != 0){
                        Intent intent3 = new Intent(CarsStyleDetailActivity2.this, SubmitOrderActivity.class);
                        intent3.putExtra("tid", carDetail.id);  //特价车的ID
                        intent3.putExtra("s4_id", storeId);
                        intent3.putExtra("color", selectedColors);
                        intent3.putExtra("4S", selectedStores);
                        intent3.putExtra("img", carDetail.cpp_detail_image);
                        intent3.putExtra("car_detail_name", carDetail.car_detail_name);
                        intent3.putExtra("price",selectedPrices.get(0));
                        intent3.putExtra("zhidaojia", carDetail.zhi_dao_jia);
                        intent3.putExtra("dingjin",carDetail.ding_jin);
                        intent3.putExtra("ziying", carDetail.ziying);
                        startActivity(intent3);
                    }else{
                        showColorDialog();
                    }

                }
            }

            @Override
            public void onFailure(String message) {
                // On failure the ids stay saved, so each later pay tap retries this request first.
                showToast("有特价车订单尚未完成，请在“我的订单”中完成未完成的订单\n");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 comes from the store picker; resultCode is not checked, only whether data
        // was returned.
        if (requestCode == 1) {
            // With no data the picker was closed without a choice, so the rows are restored from
            // whether a store was already known.
            if (data == null) {
                if (selectedStores.size() != 0) {
                    storeLayout.setVisibility(View.GONE);
                    dialogColorLayout.setVisibility(View.VISIBLE);
                    dialogColorLayout.setOnClickListener(this);
                } else {
                    storeLayout.setVisibility(View.VISIBLE);
                    dialogColorLayout.setVisibility(View.GONE);
                    selectedStores.clear();
                    selectedCity = "";
                    selectedStoreName = "";
                    storeLayout.setOnClickListener(this);
                }


            } else {
                selectedCity = data.getStringExtra("cityName");
                selectedStoreName = data.getStringExtra("s4name");
                selectedPrice = data.getIntExtra("price", 0);
                storeId = data.getIntExtra("s4id", 0);
                // A returned price of 0 falls back to the detail's price. For example, with
                // minPrice 150000 and current_price 160000 the fallback is 150000; with minPrice 0
                // it is 160000.
                if (selectedPrice == 0) {
                    if (carDetail.minPrice == 0) {
                        selectedPrice = carDetail.current_price;
                    } else {
                        selectedPrice = carDetail.minPrice;
                    }
                } else {
                    selectedPrice = data.getIntExtra("price", 0);
                }
                // The store counts as chosen only when city, name and a non-zero id are all
                // present.
                if (TextUtils.isEmpty(selectedCity) || TextUtils.isEmpty(selectedStoreName) || storeId == 0) {
                    storeLayout.setVisibility(View.VISIBLE);
                    dialogColorLayout.setVisibility(View.GONE);
                } else {
                    storeLayout.setVisibility(View.GONE);
                    dialogColorLayout.setVisibility(View.VISIBLE);
                    dialogColorLayout.setOnClickListener(this);
                }
                // The list is replaced rather than appended, so element 0 is the latest price.
                selectedPrices.clear();
                selectedPrices.add(selectedPrice);

                // The stored pair is replaced only when both names are present; a partial result
                // keeps the earlier store.
                if (!TextUtils.isEmpty(selectedCity) && !TextUtils.isEmpty(selectedStoreName)) {
                    dialogColorLayout.setVisibility(View.VISIBLE);
                    storeLayout.setVisibility(View.GONE);
                    dialogStoreNameText.setText(selectedStoreName);
                    dialogStoreCityText.setText(selectedCity);
                    selectedStores.clear();
                    selectedStores.put(selectedCity, selectedStoreName);
                }

                if (selectedPrice != 0) {
                    dialogPriceText.setText(MoneyFormatUtil.formatAmount(String.valueOf(selectedPrice / 10000.0)));
                }
                dialogColorLayout.setOnClickListener(this);


            }
        }

        // Calculator results arrive with result code 20. limit is a percentage string and shoufu
        // is in yuan, formatted as wan. yuegong is truncated to an int; for example, 3456.78
        // becomes 3456.
        if (requestCode == 3 && resultCode == 20) {
            if (data != null) {
                minPayText.setText("首付:" + data.getStringExtra("limit") + "%");
                downPaymentText.setText("首付:" + MoneyFormatUtil.formatWanAmount((int) data.getDoubleExtra("shoufu", 0))
                        + "万 月供:" + (int) data.getDoubleExtra("yuegong", 0));
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab shows one of three panels: information shows the car config web page,
        // configuration shows the parameter list, and introduction shows the car info web page.
        // Both buttons of the pair are checked so the two groups stay in step. setChecked on an
        // already-checked button does not fire again, so this mirroring stops after one round.
        switch (checkedId) {
            case R.id.rb_car_information:
            case R.id.rb_title_car_information:
                configWebView.setVisibility(View.VISIBLE);
                carInfoList.setVisibility(View.GONE);
                configInfoWebView.setVisibility(View.GONE);
                titleInfoRadio.setChecked(true);
                infoRadio.setChecked(true);

                break;
            case R.id.rb_car_configuration:
            case R.id.rb_title_car_configuration:
                carInfoList.setVisibility(View.VISIBLE);
                configInfoWebView.setVisibility(View.GONE);
                configWebView.setVisibility(View.GONE);
                titleConfigRadio.setChecked(true);
                configRadio.setChecked(true);
                break;
            case R.id.rb_carstyle_buy_car_introduce:
            case R.id.rb_title_carstyle_buy_car_introduce:
                configInfoWebView.setVisibility(View.VISIBLE);
                carInfoList.setVisibility(View.GONE);
                configWebView.setVisibility(View.GONE);
                titleIntroRadio.setChecked(true);
                introRadio.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Sends an add-favorite message. The param holds uid, type 2 and the car id, and it is wrapped
     * in an envelope with msgType 102, session and uid. The envelope is Base64-encoded and posted
     * as "msg".
     */
    private void addFavorite() {
        showProcessDialog();
        JSONObject obj = new JSONObject();
        String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
        String session = LocalApplication.getInstance().prefs.getString("session", "");

        try {
            obj.put("uid", uid);
            obj.put("type", 2);
            obj.put("valueId", carDetail.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The envelope is built by string concatenation, with the session inside single quotes and
        // the uid unquoted.
        String informations = "{msgType:102,session:'" + session + "',uid:" + uid + ",clientType:1,param:"
                + obj.toString() + "}";
        String str = Base64Util.base64Encode(informations.getBytes());
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, String> data = new HashMap<>();
        data.put("msg", str);
        request.requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x",
                data, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {

                        favIcon.setBackgroundResource(R.drawable.icon_faved);
                        favText.setText("已收藏");

                        com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(object.toString());
                        // The new record id comes from data.info and is kept in favoriteId for a
                        // later removeFavorite.
                        int favoriteId = obj.getJSONObject("data").getInteger("info");
                        CarsStyleDetailActivity2.this.favoriteId = favoriteId;
                        dismissProcessDialog();
                        showToast("收藏成功");

                    }

                    @Override
                    public void onFailure(String message) {
                        dismissProcessDialog();
                        showToast(message);
                    }
                });

    }

    /**
     * Same envelope as addFavorite with msgType 104; the param carries only the favorite record
     * id.
     */
    private void removeFavorite() {
        showProcessDialog();
        JSONObject obj = new JSONObject();
        String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
        String session = LocalApplication.getInstance().prefs.getString("session", "");

        try {
            obj.put("id", favoriteId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String informations = "{msgType:" + 104 + ",session:'" + session + "',uid:" + uid + ",clientType:1,param:"
                + obj.toString() + "}";
        String str = Base64Util.base64Encode(informations.getBytes());
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, String> data = new HashMap<>();
        data.put("msg", str);
        request.requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x",
                data, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {

                        // Only the icon and label are reset; favoriteId keeps its old value until
                        // the next add replaces it.
                        favIcon.setBackgroundResource(R.drawable.icon_fav);
                        favText.setText("收藏");
                        dismissProcessDialog();
                        showToast("已取消收藏");

                    }

                    @Override
                    public void onFailure(String message) {
                        dismissProcessDialog();
                        showToast(message);
                    }
                });
    }


    /**
     * Enables JavaScript and DOM storage and fits the page to the screen width. Setting a
     * WebViewClient keeps link navigation inside this view. The chrome client then bridges
     * JavaScript through JsBridge under the name "HostApp".
     */
    private void loadConfigWebView(String url) {
        configWebView.removeAllViews();
        configWebView.getSettings().setJavaScriptEnabled(true);
        configWebView.getSettings().setAllowContentAccess(true);
        configWebView.getSettings().setAllowFileAccessFromFileURLs(true);

        configWebView.getSettings().setAppCacheEnabled(true);
        configWebView.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕
        configWebView.getSettings().setUseWideViewPort(true);
        configWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        configWebView.getSettings().setDomStorageEnabled(true);

        if (configWebView != null) {
            configWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            configWebView.loadUrl(url);
            configWebView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));

        }
    }

    /**
     * Same setup as loadConfigWebView, applied to the web view shown on the introduction tab.
     */
    private void loadConfigInfoWebView(String url) {
        configInfoWebView.removeAllViews();

        configInfoWebView.getSettings().setJavaScriptEnabled(true);
        configInfoWebView.getSettings().setAllowContentAccess(true);
        configInfoWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        configInfoWebView.getSettings().setAppCacheEnabled(true);
        configInfoWebView.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕
        configInfoWebView.getSettings().setUseWideViewPort(true);
        configInfoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        configInfoWebView.getSettings().setDomStorageEnabled(true);

        if (configInfoWebView != null) {
            configInfoWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            configInfoWebView.loadUrl(url);
            configInfoWebView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
        }
    }

    @Override
    protected void onResume() {
        // Page start and end use the same page name so the statistics service can pair them.
        StatService.onPageStart(context, "特价车详情");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(context, "特价车详情");
        super.onPause();
    }
}
