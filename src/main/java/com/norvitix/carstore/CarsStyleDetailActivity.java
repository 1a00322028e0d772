/*
 * Shows one discounted car listing fetched by the "tid" extra. It lets the user pick a color and a
 * pickup city and store in a bottom-sheet dialog, then starts the order screen with the choice.
 * loadDetail fills the shared `detail` bean and, through showDetail, seeds the selection maps,
 * cityId, storeId and priceList. The dialog, the store and city pickers (via onActivityResult) and
 * refreshSelection then rewrite that same state. Both order buttons read it back, taking the price
 * from priceList index 0. Favoriting, sharing, dialing, price alerts and three swappable info tabs
 * hang off the same click and checked-change handlers.
 */
package com.norvitix.carstore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.alibaba.fastjson.JSONArray;
import com.baidu.mobstat.StatService;
import com.custom.vg.list.CustomListView;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.adapter.CarColorAdapter2;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStoreAddressBean;
import com.norvitix.entity.CarStyleDetailBean;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.MoneyFormatUtil;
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
 * Serves as its own click, tab-change and scroll listener, so onClick and onCheckedChanged
 * dispatch on view ids from both the page and the color dialog.
 */
public class CarsStyleDetailActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ObservableScrollView.OnScrollChangedListener {
    private RadioGroup infoRadioGroup;
    private ObservableScrollView scrollView;
    private RadioGroup titleRadioGroup;
    private View lineView;
    private LinearLayout collectLayout;
    private Button payDepositButton;
    private ImageView favIcon;
    private TextView favText;
    private RadioButton titleInfoRadio;
    private RadioButton titleConfigRadio;
    private RadioButton titleIntroduceRadio;
    private FrameLayout infoContainer;
    private FragmentTransaction fragmentTransaction;
    private TextView shareText;
    private RadioButton infoRadio;
    private RadioButton configRadio;
    private RadioButton introduceRadio;
    private LinearLayout selectStoreLayout;
    /**
     * Server id of the user's favorite record for this listing. 0 means not favorited; it is the
     * id removeFavorite sends.
     */
    private int favoriteId;
    /**
     * Starts as an empty bean so handlers that run before loadDetail answers read default fields,
     * then is replaced by the parsed "info" object.
     */
    private CarStyleDetailBean detail = new CarStyleDetailBean();
    /**
     * Listing id from the launching intent. It is sent with the detail and store-list requests and
     * appended to the info and guide tab URLs.
     */
    private String tid;
    private TextView dialogPriceText;
    private TextView dialogBuyedCountText;
    private ImageView dialogImage;
    private LinearLayout dialogCancelLayout;
    private Dialog colorDialog;
    private CustomListView colorListView;
    private Button dialogBuyButton;
    private TextView storeText;
    /**
     * Holds at most one color position. The same list instance is handed to the color adapter, so
     * the click handler's changes are what the adapter sees on refresh.
     */
    private List<Integer> selectedColorPositions = new ArrayList<>();
    /**
     * Maps the selected position to its item view so the next selection can restyle the previous
     * one.
     */
    private HashMap<Integer, View> selectedColorViews = new HashMap<>();
    /**
     * Color name to color value for the chosen color. It is kept to one entry and passed to the
     * order screen as "color".
     */
    private HashMap<String, String> selectedColors = new HashMap<String, String>();
    /**
     * City name to store name. onActivityResult clears it before putting, so a picked store leaves
     * exactly one entry. It is passed to the order screen as "4S".
     */
    private HashMap<String, String> selectedStores = new HashMap<String, String>();
    private TextView selectHintText;        //选择颜色与门店的提示文字
    private AuctionPagerBanners banners;
    private ArrayList<String> imgList = new ArrayList<String>(); //广告图片
    /**
     * Only index 0 is ever read, as the order "price". Writers either clear it first (store and
     * city results) or append (showDetail, refreshSelection).
     */
    private ArrayList<Integer> priceList = new ArrayList<>();
    private TextView discountText;
    private TextView priceText;
    private TextView guidePriceText;
    private LinearLayout cutPriceLayout;
    private LinearLayout consultLayout;
    private LinearLayout backLayout;
    private LinearLayout colorNameLayout;       //选择颜色与门店之后的布局
    private TextView colorNameText;
    private LinearLayout storeLayout;
    private RelativeLayout dialogColorLayout;
    private TextView dialogCityText;
    private TextView dialogStoreNameText;
    private String cityName;                    //城市名字
    /**
     * Price returned by the store picker. When the picker sends 0, the listing's own price is used
     * instead.
     */
    private int selectedPrice;                  //选择的门店之后的一个新的价格
    /**
     * Id of the chosen or preset store; 0 means none.
     */
    private int storeId;
    private String storeName;
    private TextView priceLogoText;
    private LinearLayout priceLayout;
    private TextView carNameText;
    private TextView carStyleText;
    private Boolean flagValue = false;
    private LinearLayout downPaymentLayout;
    private TextView downPaymentText;
    private TextView monthlyPaymentText;
    private TextView periodText;
    private LinearLayout cityLayout;
    private TextView cityText;
    /**
     * Pickup city id; 0 means none chosen, which the dialog's buy button rejects.
     */
    private int cityId;
    /**
     * Stores returned for the current tid and cityId; null when the response has no "info" array.
     */
    private List<CarStoreAddressBean> storeList;
    private Handler handler = new Handler();
    private String address = "";
    private View storeLineView;
    private Boolean isClick = true;
    /**
     * Map coordinates forwarded to the order screen. They start from the listing and are replaced
     * by the store picker's result.
     */
    private String mapLng;
    private String mapLat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_style_detail);
        // Must be read before loadDetail, which sends it as the request parameter.
        tid = getIntent().getStringExtra("tid");
        hideActionBar();
        initViews();
        // The request is issued before the listeners below are registered. showDetail's default
        // tab check reaches onCheckedChanged only if registration has happened by the time the
        // response is handled.
        loadDetail();
        // The pay button and the store selector get their click listeners later in showDetail,
        // because whether they are clickable depends on the loaded data.
        infoRadioGroup.setOnCheckedChangeListener(this);
        titleRadioGroup.setOnCheckedChangeListener(this);
        collectLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);
        cutPriceLayout.setOnClickListener(this);
        consultLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    public void initViews() {
        scrollView = (ObservableScrollView) findViewById(R.id.os_scrollview);
        banners = (AuctionPagerBanners) findViewById(R.id.groupon_detail_banner);
        // The banner height is width / 1.5, so a 1080px-wide screen gets a 720px-tall banner. The
        // banner and its container share the same params.
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(app.screenWidth, (int) (app.screenWidth/1.5));
        banners.setLayoutParams(linearParams);
        findViewById(R.id.groupon_detail_banners).setLayoutParams(linearParams);
        shareText = (TextView) findViewById(R.id.tv_share);
        selectStoreLayout = (LinearLayout) findViewById(R.id.ll_select_color_store);
        infoRadio = (RadioButton)findViewById(R.id.rb_car_information);
        configRadio = (RadioButton)findViewById(R.id.rb_car_configuration);
        introduceRadio = (RadioButton)findViewById(R.id.rb_carstyle_buy_car_introduce);
        selectHintText = (TextView) findViewById(R.id.tv_text_select);
        payDepositButton = (Button) findViewById(R.id.btn_zhifu_subscription);
        infoRadioGroup = (RadioGroup) findViewById(R.id.rg_car_informations);
        titleRadioGroup = (RadioGroup) findViewById(R.id.rg_title_car_informations);
        lineView = findViewById(R.id.view_car_line);
        collectLayout = (LinearLayout)findViewById(R.id.ll_collect);
        favIcon = (ImageView)findViewById(R.id.iv_start_fav);
        favText = (TextView)findViewById(R.id.tv_favorate);
        cutPriceLayout = (LinearLayout) findViewById(R.id.ll_cut_price);
        consultLayout = (LinearLayout) findViewById(R.id.ll_consultation);
        titleInfoRadio = (RadioButton)findViewById(R.id.rb_title_car_information);
        titleConfigRadio = (RadioButton)findViewById(R.id.rb_title_car_configuration);
        titleIntroduceRadio = (RadioButton)findViewById(R.id.rb_title_carstyle_buy_car_introduce);
        infoContainer = (FrameLayout)findViewById(R.id.fl_car_info);
        carNameText = (TextView) findViewById(R.id.tv_car_name);
        carStyleText = (TextView) findViewById(R.id.tv_car_style);
        discountText = (TextView) findViewById(R.id.tv_youhui);
        priceText = (TextView) findViewById(R.id.tv_car_price);
        guidePriceText = (TextView) findViewById(R.id.tv_zhidaojia);
        downPaymentText = (TextView) findViewById(R.id.tv_shoufu);
        monthlyPaymentText = (TextView) findViewById(R.id.tv_yuegong);
        periodText = (TextView) findViewById(R.id.tv_qishu);
        colorNameLayout = (LinearLayout) findViewById(R.id.ll_name_color);
        colorNameText = (TextView) findViewById(R.id.tv_name_color);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        downPaymentLayout = (LinearLayout) findViewById(R.id.ll_shoufu);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price);
        // Scroll events drive the pinned copy of the tab bar in onScrollChanged.
        scrollView.setScrollViewListener(this);
    }


    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The title tab bar stays hidden while the scroll offset is at most the inline tab group's
        // top plus 13dp in pixels. Past that the inline group has scrolled away, and the pinned
        // copy and its divider appear.
        if (y <= infoRadioGroup.getTop() + DensityUtil.dip2px(context, 13.0F)) {
            titleRadioGroup.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            titleRadioGroup.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the listing detail. A progress dialog is shown, and each callback path dismisses it
     * before doing anything else.
     */
    private void loadDetail() {
        showProcessDialog();
        HashMap<String, Object> map = new HashMap<>();
        map.put("tid", tid);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.tejiache4DetailUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dismissProcessDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // fastjson maps the "info" object onto the bean. A missing "info" key makes
                    // org.json throw JSONException, which lands in the parse-failure toast below.
                    detail = JSON.parseObject(jsonObject.getJSONObject("info").toString(), CarStyleDetailBean.class);
                    // Seeds favoriteId from the listing so an immediate unfavorite has the record
                    // id to send.
                    favoriteId = detail.favoritId;
                    showDetail(detail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("数据解析失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissProcessDialog();
                showToast(msg);
            }
        });

    }

    /**
     * Binds the detail to the page and, when the listing has a preset store, seeds the selection
     * state the order buttons read.
     */
    public void showDetail(CarStyleDetailBean detail) {
        //默认是车辆信息
        infoRadioGroup.check(R.id.rb_car_information);
        carNameText.setText(detail.cpp_detail_name);                //车名
        carStyleText.setText(detail.car_detail_name);               //车型
        // The discount line needs both con1 and con2 to be non-empty; otherwise it is hidden.
        if (!TextUtils.isEmpty(detail.con1) && !TextUtils.isEmpty(detail.con2)) {
            discountText.setVisibility(View.VISIBLE);
            discountText.setText(detail.con1 + ";" + detail.con2);
        } else {
            discountText.setVisibility(View.GONE);
        }
        // price_type 1 is the down-payment mode, so the full-price row is hidden. Otherwise
        // minPrice 0 means a single current_price, and any other minPrice shows a min-max range.
        if (detail.price_type == 1) {
            priceLayout.setVisibility(View.GONE);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            if (detail.minPrice == 0) {
                priceText.setText("\uffe5" + MoneyFormatUtil.formatWanAmount(detail.current_price) + "万");       //我们的售价
            } else {
                priceText.setText("\uffe5" + MoneyFormatUtil.formatWanAmount(detail.minPrice) + "-"+ MoneyFormatUtil.formatWanAmount(detail.maxPrice) + "万");
            }
        }
        mapLat = detail.map_lat;
        mapLng = detail.map_lng;
        // Status 2 shows the off-shelf state and attaches no click listener here. Any other status
        // shows the deposit amount and routes clicks to onClick.
        if (detail.status != 2) {
            payDepositButton.setText("支付定金 \uffe5" + detail.ding_jin);
            payDepositButton.setTextColor(getResources().getColor(R.color.white));
            payDepositButton.setBackgroundColor(getResources().getColor(R.color.text_red));
            payDepositButton.setOnClickListener(this);
        } else {
            payDepositButton.setText("商品已下架");
            payDepositButton.setTextColor(getResources().getColor(R.color.text_red));
            payDepositButton.setBackgroundColor(getResources().getColor(R.color.line_color));
        }
        // s4id 0 means the listing has no preset store, so the user must pick one through the
        // dialog. A nonzero s4id pre-fills color, store, city, storeId and the first price.
        if (detail.s4id==0) {
            selectStoreLayout.setVisibility(View.VISIBLE);
            colorNameLayout.setVisibility(View.GONE);
            selectStoreLayout.setOnClickListener(this);
        }else {
            selectStoreLayout.setVisibility(View.GONE);
            colorNameLayout.setVisibility(View.VISIBLE);
            // Shows the preset choice as "color, store".
            colorNameText.setText(detail.s4color+", "+detail.s4Name);
            selectedColors.put(detail.s4color, detail.s4alue);
            selectedStores.put(detail.s4City_name,detail.s4Name);
            cityName = detail.s4City_name;
            //如果为0或者没有获取的
            if (detail.s4City_id == 0) {
                cityId = 0;
            }else {
                cityId = detail.s4City_id;
            }
            // Worked case: minPrice 0, price_type 1 and shoufu 50000 put 50000 in priceList. Any
            // other combination puts current_price.
            if (detail.minPrice == 0) {
                if (detail.price_type == 1) {                       //首付方式,显示首付
                    priceList.add(detail.shoufu);
                }else {
                    priceList.add(detail.current_price);
                }
            }else {
                priceList.add(detail.current_price);
            }
            storeId = detail.s4id;
            // Tapping the summary reopens the dialog to change the preset choice.
            colorNameLayout.setOnClickListener(this);
        }
        guidePriceText.setText("\uffe5" + MoneyFormatUtil.formatWanAmount(detail.zhi_dao_jia) + "万");     //指导价
        // ORs in the strike-through flag so the guide price renders crossed out while keeping the
        // existing paint flags.
        guidePriceText.setPaintFlags(guidePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 加中划线效果
        //0全款
        if (detail.price_type == 0) {
            downPaymentLayout.setVisibility(View.GONE);
        }else {
            downPaymentLayout.setVisibility(View.VISIBLE);
            downPaymentText.setText("\uffe5" + MoneyFormatUtil.formatWanAmount(detail.shoufu) + "万");               //首付
            monthlyPaymentText.setText(detail.monthFor);
            periodText.setText(detail.pNum);
        }
        // image_array holds a JSON array of URL strings. The list is cleared before refilling so a
        // repeated showDetail does not append duplicates.
        List<String> bannerImages = JSON.parseArray(detail.image_array, String.class);
        imgList.clear();
        imgList.addAll(bannerImages);
        // Banner taps do nothing; each image is loaded through ImageDisplayUtils.displayDefault.
        banners.setImageUrls(imgList, new AuctionPagerBanners.BannerListener() {
            @Override
            public void onItemClick(int pos, View v) {

            }
            @Override
            public void displayImage(String url, ImageView iv) {
                ImageDisplayUtils.displayDefault(iv,url);
            }
        });
        // Picks the icon and label from favoritId. The "collect" label text is later what
        // ll_collect uses to choose add or remove.
        if (detail.favoritId == 0){
            favIcon.setBackgroundResource(R.drawable.icon_shou);
            favText.setText("收藏");
        }else {
            favIcon.setBackgroundResource(R.drawable.icon_shoule);
            favText.setText("已收藏");
        }

    }

    /**
     * Builds a fresh dialog on every call and rebinds all dialog view fields to the new views.
     * Code that touches dialogPriceText, storeLayout and the other dialog fields therefore always
     * acts on the most recently opened dialog.
     */
    private void showColorDialog() {
        colorDialog = new Dialog(context, R.style.Theme_Light_Dialog);
        View view = View.inflate(context, R.layout.dialog_car_style_detail, null);
        dialogPriceText = (TextView) view.findViewById(R.id.tv_dialog_price);
        dialogBuyedCountText = (TextView) view.findViewById(R.id.tv_dialog_buyed_count);
        dialogImage = (ImageView) view.findViewById(R.id.iv_dialog);
        dialogCancelLayout = (LinearLayout) view.findViewById(R.id.iv_dialog_cancle);
        storeLayout = (LinearLayout) view.findViewById(R.id.ll_4S_store);
        colorListView = (CustomListView) view.findViewById(R.id.gv_color);
        dialogBuyButton = (Button) view.findViewById(R.id.btn_dialog_to_buy);
        dialogColorLayout = (RelativeLayout) view.findViewById(R.id.rl_dialog_show_color);
        dialogCityText = (TextView) view.findViewById(R.id.tv_dialog_4s_city);                  //城市
        dialogStoreNameText = (TextView) view.findViewById(R.id.tv_dialog_4s_name);             //门店名
        priceLogoText = (TextView) view.findViewById(R.id.tv_price_logo);                       //首付 ￥
        cityLayout = (LinearLayout) view.findViewById(R.id.ll_car_city);
        cityText = (TextView) view.findViewById(R.id.tv_car_city);
        storeText = (TextView) view.findViewById(R.id.tv_4s_store);
        storeLineView = view.findViewById(R.id.view_line);
        // Re-applies the page button's state from detail.status, the same rule showDetail uses.
        if (detail.status != 2) {
            payDepositButton.setText("支付定金 \uffe5" + detail.ding_jin);
            payDepositButton.setTextColor(getResources().getColor(R.color.white));
            payDepositButton.setBackgroundColor(getResources().getColor(R.color.text_red));
            payDepositButton.setOnClickListener(this);
        } else {
            payDepositButton.setText("商品已下架");
            payDepositButton.setTextColor(getResources().getColor(R.color.text_red));
            payDepositButton.setBackgroundColor(getResources().getColor(R.color.line_color));
        }
        // The dialog's buy button follows the same status rule and routes to btn_dialog_to_buy.
        if (detail.status != 2) {
            dialogBuyButton.setText("支付定金 \uffe5 " + detail.ding_jin);
            dialogBuyButton.setTextColor(getResources().getColor(R.color.white));
            dialogBuyButton.setBackgroundColor(getResources().getColor(R.color.text_red));
            dialogBuyButton.setOnClickListener(this);
        } else {
            dialogBuyButton.setText("商品已下架");
            dialogBuyButton.setTextColor(getResources().getColor(R.color.text_red));
            dialogBuyButton.setBackgroundColor(getResources().getColor(R.color.line_color));
        }
        cityLayout.setOnClickListener(this);
        //为颜色gridview设置适配器
        final CarColorAdapter2 colorAdapter = new CarColorAdapter2(context, detail.colors, selectedColorPositions);
        colorListView.setDividerHeight(12);// 设置行距
        colorListView.setDividerWidth(12);// 设置列距
        colorListView.setAdapter(colorAdapter);
        // Prices are shown in units of ten thousand. For example, shoufu 125000 / 10000.00 gives
        // 12.5, which goes through formatAmount. For a range, the logo label keeps its layout
        // text.
        if (detail.minPrice == 0) {
            if (detail.price_type == 1) {
                priceLogoText.setText("首付: \uffe5");
                dialogPriceText.setText(MoneyFormatUtil.formatAmount(String.valueOf(detail.shoufu / 10000.00)));
            }else {
                priceLogoText.setText("\uffe5");
                dialogPriceText.setText(MoneyFormatUtil.formatAmount(String.valueOf(detail.current_price / 10000.00)));
            }
        }else {
            dialogPriceText.setText(MoneyFormatUtil.formatAmount(String.valueOf(detail.minPrice / 10000.00)) + "-"
                    + MoneyFormatUtil.formatAmount(String.valueOf(detail.maxPrice / 10000.00)));
        }



        // Shows the number of units already sold.
        dialogBuyedCountText.setText(detail.yi_chu_shou + "人已购");
        ImageDisplayUtils.displayUnscaled(dialogImage, detail.cpp_detail_image);
        dialogCancelLayout.setOnClickListener(this);
        colorListView.setOnItemClickListener(new com.custom.vg.list.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //item点击事件
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_bianxian);
                TextView textView = (TextView) view.findViewById(R.id.tv_color_des);
                // With nothing selected, the tapped color becomes the only selection in all three
                // structures.
                if (selectedColorPositions.size() == 0) {
                    selectedColorPositions.add(position);
                    selectedColorViews.put(position, view);
                    selectedColors.put(detail.colors.get(position).color, detail.colors.get(position).value);
                } else {
                    // Tapping the selected color empties all three structures. Because the list is
                    // now empty, the next check also passes for that position, so the same color
                    // ends up selected again.
                    if (selectedColorPositions.contains(position)) {
                        selectedColorPositions.clear();
                        selectedColorViews.clear();
                        selectedColors.clear();
                        layout.setBackgroundResource(R.drawable.red_square_box);
                        textView.setTextColor(getResources().getColor(R.color.text_red));
                    }
                    // Switching colors restyles the previously stored views, then replaces the
                    // position, the view and the color entry so each holds one item.
                    if (!selectedColorPositions.contains(position)) {
                        selectedColorPositions.clear();
                        selectedColorPositions.add(position);
                        for (Integer viewP : selectedColorViews.keySet()) {
                            LinearLayout layout2 = (LinearLayout) selectedColorViews.get(viewP).findViewById(R.id.ll_bianxian);
                            TextView textView2 = (TextView) selectedColorViews.get(viewP).findViewById(R.id.tv_color_des);
                            layout2.setBackgroundResource(R.drawable.red_square_box);
                            textView2.setTextColor(getResources().getColor(R.color.text_red));
                        }
                        selectedColorViews.clear();
                        selectedColorViews.put(position, view);
                        selectedColors.clear();
                        selectedColors.put(detail.colors.get(position).color, detail.colors.get(position).value);
                        layout.setBackgroundResource(R.drawable.red_square_box);
                        textView.setTextColor(getResources().getColor(R.color.text_red));
                      }
                    }

                // Lets the adapter redraw from the updated position list it shares.
                colorAdapter.refresh();
            }
        });
        // Returning false leaves long presses unconsumed.
        colorListView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Back or outside-tap cancel runs the same refresh the close button does, so the page
        // summary matches the dialog.
        colorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //刷新选择的颜色与门店结果
                refreshSelection();
            }
        });
        // Fetches stores for the current cityId each time the dialog opens. The dialog views must
        // already be bound because the callback writes to them.
        loadStores();
        Window window = colorDialog.getWindow();
        // Makes a full-width sheet anchored to the bottom, with the decor padding removed so it
        // spans edge to edge.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle); // 添加动画
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // The window attributes are set first, then the content is attached and the dialog shown.
        colorDialog.setContentView(view);
        //显示窗口
        colorDialog.show();
    }

    /**
     * 刷新选择的颜色与门店的显示
     */
    private void refreshSelection() {
        // The summary appears only when a store and a color position exist. For example, colors
        // {"Red": v} and stores {"CityA": "Store A"} give the text "Red , Store A".
        if (selectedStores.size() != 0 && selectedColorPositions.size() != 0) {
            selectStoreLayout.setVisibility(View.GONE);
            colorNameLayout.setVisibility(View.VISIBLE);
            String color = "";      //颜色
            String store = "";      //门店
            // The loop keeps the last key, which is the only key because selectedColors holds one
            // entry.
            for (String c : selectedColors.keySet()) {
                color = c;
            }
            for (String s : selectedStores.keySet()) {
                // An empty city key is skipped, which leaves just the color in the summary.
                if (!TextUtils.isEmpty(s)) {
                    store = store +" , "+ selectedStores.get(s);
                }
                colorNameText.setText(color + store);
            }
            colorNameLayout.setOnClickListener(this);
        }
        //如果门店或颜色其中一项为空,标签显示需要选择的内容
        if (selectedStores.size() != 0 && selectedColors.size() != 0) {
            // This tests selectedColors, not the position list. The chosen color, store and
            // storeId are kept as they are.
            selectStoreLayout.setVisibility(View.GONE);
            colorNameLayout.setVisibility(View.VISIBLE);
            // Appends rather than replaces. Orders read index 0, so an earlier price still wins.
            priceList.add(detail.current_price);
            colorNameLayout.setOnClickListener(this);
        }else if (selectedStores.size() == 0 && selectedColors.size() == 0) {
            selectStoreLayout.setVisibility(View.VISIBLE);
            colorNameLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(cityName)) {
                selectHintText.setText("请选择提车门店");
            }else {
                if (TextUtils.isEmpty(detail.s4color)) {
                    selectHintText.setText(""+cityName);
                }else {
                    selectHintText.setText(""+detail.s4color + "," + cityName);
                }
            }
            selectStoreLayout.setOnClickListener(this);
        }else if (selectedStores.size() == 0) {
            selectStoreLayout.setVisibility(View.VISIBLE);
            colorNameLayout.setVisibility(View.GONE);
            selectHintText.setText("请选择提车门店");
            selectStoreLayout.setOnClickListener(this);
        }else {
            selectStoreLayout.setVisibility(View.VISIBLE);
            colorNameLayout.setVisibility(View.GONE);
            selectHintText.setText("请选择颜色");
            selectStoreLayout.setOnClickListener(this);
        }
        if (priceList.size() >0) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_back:
               finish();
                break;

            // Sharing uses the server-provided title, URL, image and description; type 1 is passed
            // to the share screen.
            case R.id.tv_share:
                if (detail == null) {
                    break;
                }
                String url = ApiEndpoints.apiBaseUrl + "tejiache4/share_tejiache_info/" + detail.id;
                Intent intent = new Intent(CarsStyleDetailActivity.this,ShareAction.class);
                intent.putExtra("title", detail.shareTitle);
                intent.putExtra("url", detail.shareUrl);
                intent.putExtra("image", detail.shareImage);
                intent.putExtra("type", 1);
                intent.putExtra("content", detail.shareDesc);
                startActivity(intent);
                break;
            // Both the selector shown before a choice and the summary shown after one open the
            // dialog.
            case R.id.ll_select_color_store:
                showColorDialog();
                break;
                //选择颜色之后的点击事件
            case R.id.ll_name_color:
                showColorDialog();
                break;
            case R.id.sale_web_detail_actionbar_back_layout:
                finish();
                break;
            // Deposit from the page. Without a saved token it goes to login (request 2). Otherwise
            // it needs a city name and a color, and if either is missing it opens the dialog
            // instead.
            case R.id.btn_zhifu_subscription:
                //如果没有登录，则先跳转到登录页面

                String token = LocalApplication.getInstance().prefs.getString("token", "");
                // Logs an analytics event before the login check, so it fires on every tap.
                StatService.onEvent(context,"Commodity_Order","商品详细-下订单");
                String orderId = LocalApplication.getInstance().prefs.getString("order_id", "");
                String pay_id = LocalApplication.getInstance().prefs.getString("pay_id", "");
                if (TextUtils.isEmpty(token)) {
                    Intent intent6 = new Intent(context, Login2Activity.class);
                    showToast("请先登录");
                    startActivityForResult(intent6, 2);
                } else {
                    // This path checks cityName, while the dialog's buy button checks cityId, so a
                    // preset store with a city name passes here even when its city id is 0.
                    if (!TextUtils.isEmpty(cityName) &&  selectedColors.size()!= 0) {
                        Intent intent1 = new Intent(CarsStyleDetailActivity.this,SubmitOrder2Activity.class);
                        intent1.putExtra("tid", detail.id);                                     //商品ID
                        intent1.putExtra("s4_id", storeId);                                     //4S门店
                        intent1.putExtra("color", selectedColors);                              //颜色和编号
                        intent1.putExtra("4S", selectedStores);                                 //门店
                        intent1.putExtra("img", detail.cpp_detail_image);                       //商品图片
                        intent1.putExtra("car_detail_name", detail.car_detail_name);            //车型名字
                        intent1.putExtra("cpp_detail_name", detail.cpp_detail_name);
                        // priceList.get(0) needs at least one entry. Entries come from a preset
                        // store, a store or city result, or refreshSelection.
                        intent1.putExtra("price", priceList.get(0));                            //售价
                        intent1.putExtra("zhidaojia", detail.zhi_dao_jia);                      //指导价;
                        intent1.putExtra("dingjin", detail.ding_jin);                           //定金
                        intent1.putExtra("ziying", detail.ziying);
                        intent1.putExtra("price_type", detail.price_type);                      //价格类型 0全 1首
                        intent1.putExtra("shoufu", detail.shoufu);                              //首付
                        intent1.putExtra("yuegong", detail.monthFor);                           //月供
                        intent1.putExtra("qishu", detail.pNum);                                 //期数
                        intent1.putExtra("city_id", cityId);
                        intent1.putExtra("city_name", cityName);
                        intent1.putExtra("sale_address", detail.sale_address);
                        intent1.putExtra("lng", mapLng);
                        intent1.putExtra("lat", mapLat);
                        startActivity(intent1);
                    }else {
                        showColorDialog();
                    }
                }
                break;
            // Favoriting requires a token. The add-or-remove choice follows the trimmed label
            // text, which each request's success callback updates.
            case R.id.ll_collect:
                String token3 = LocalApplication.getInstance().prefs.getString("token", "");
                StatService.onEvent(context,"Commodity_Collection","商品详细-收藏");
                if (TextUtils.isEmpty(token3)) {
                    Intent intent5 = new Intent(context, Login2Activity.class);
                    showToast("请先登录");
                    startActivityForResult(intent5, 2);
                } else {
                    if ("收藏".equals(favText.getText().toString().trim())){
                        addFavorite();
                    } else{
                        removeFavorite();
                    }
                }
                break;
            case R.id.ll_calculator:
                StatService.onEvent(context,"Commodity_Calculator","商品详细-购车计算器");
                Intent intent3 = new Intent(context,BuyCarCalculatorActivity.class);
                intent3.putExtra("carName",detail.car_detail_name);
                // The calculator gets minPrice when there is a range, otherwise current_price,
                // both as doubles.
                if (detail.minPrice != 0) {
                    intent3.putExtra("carPrice",(double)detail.minPrice);
                }else {
                    intent3.putExtra("carPrice",(double)detail.current_price);

                }
                startActivityForResult(intent3,3);
                break;
            case R.id.ll_cut_price:
                if (detail == null) {
                    break;
                }
                // Passes the listing's names, prices and ids to the price-alert screen.
                Intent intentNotify = new Intent(context,CutPriceNotifyActivity.class);
                intentNotify.putExtra("cpp_detail_name",detail.cpp_detail_name);
                intentNotify.putExtra("car_detail_name",detail.car_detail_name);
                intentNotify.putExtra("minPrice",detail.minPrice);
                intentNotify.putExtra("current_price",detail.current_price);
                intentNotify.putExtra("maxPrice",detail.maxPrice);
                intentNotify.putExtra("zhi_dao_jia",detail.zhi_dao_jia);
                intentNotify.putExtra("tid",detail.id);
                intentNotify.putExtra("car_detail_id",detail.car_detail_id);
                startActivity(intentNotify);
                break;
            case R.id.ll_consultation:
                if (detail == null) {
                    break;
                }
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + detail.cusPhone));
                startActivity(dial);
                break;
            //关闭窗口
            case R.id.iv_dialog_cancle:
                //点击关闭的时候需要刷新选中的颜色结果
                refreshSelection();
                // refreshSelection runs before dismiss so the page summary reflects the dialog
                // state; the dismissal itself does not trigger the cancel listener.
                colorDialog.dismiss();
                break;
            case R.id.ll_car_city:
                //选择城市的
                Intent intentSelectCity = new Intent(context, MySetting_selectCityActivity.class);
                intentSelectCity.putExtra("type", "MyProfileActivity_city");
                // Request code 4 is handled in onActivityResult, which resets the price and
                // reloads stores for the new city.
                startActivityForResult(intentSelectCity, 4);
                break;
            case R.id.rl_dialog_show_color:
            // The empty store row and the chosen-store panel both open the store picker, whose
            // result comes back under request code 1.
            case R.id.ll_4S_store:
                Intent intent4S = new Intent(CarsStyleDetailActivity.this, Car4SStoreAdressActivity.class);
                intent4S.putExtra("tid", detail.id);                                        //跳转到门店选择
                startActivityForResult(intent4S, 1);
                break;
            // Checks run in order: login, then a chosen color, then a nonzero cityId. Only when
            // all pass is the order screen started, with the same extras as the page button.
            case R.id.btn_dialog_to_buy:
                //我要购买
                String token6 = LocalApplication.getInstance().prefs.getString("token", "");
                if (TextUtils.isEmpty(token6)) {
                    Intent intent6 = new Intent(context, Login2Activity.class);
                    showToast("请先登录");
                    startActivityForResult(intent6, 2);
                } else {
                    if (selectedColors.size() == 0) {
                        showToast("请选择颜色");
                    }else if (cityId == 0) {
                        showToast("请选择提车城市");
                    }else {
                        Intent intent1 = new Intent(CarsStyleDetailActivity.this,SubmitOrder2Activity.class);

                        intent1.putExtra("tid", detail.id);                                     //商品ID
                        intent1.putExtra("s4_id", storeId);                                     //4S门店
                        intent1.putExtra("color", selectedColors);                              //颜色和编号
                        intent1.putExtra("4S", selectedStores);                                 //门店
                        intent1.putExtra("img", detail.cpp_detail_image);                       //商品图片
                        intent1.putExtra("car_detail_name", detail.car_detail_name);            //车型名字
                        intent1.putExtra("cpp_detail_name", detail.cpp_detail_name);
                        intent1.putExtra("price", priceList.get(0));                            //售价
                        intent1.putExtra("zhidaojia", detail.zhi_dao_jia);                      //指导价;
                        intent1.putExtra("dingjin", detail.ding_jin);                           //定金
                        intent1.putExtra("ziying", detail.ziying);
                        intent1.putExtra("price_type", detail.price_type);                      //价格类型 0全 1首
                        intent1.putExtra("shoufu", detail.shoufu);                              //首付
                        intent1.putExtra("yuegong", detail.monthFor);                           //月供
                        intent1.putExtra("qishu", detail.pNum);                                 //期数
                        intent1.putExtra("city_id", cityId);
                        intent1.putExtra("city_name", cityName);
                        intent1.putExtra("sale_address", detail.sale_address);
                        intent1.putExtra("lng", mapLng);
                        intent1.putExtra("lat", mapLat);
                        startActivity(intent1);
                    }

                }
                break;

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is handled for any result code. A null intent means the picker returned no
        // data.
        if (requestCode == 1) {
            if (data == null) {
                // Returning without data and without a prior store clears the city, store name and
                // coordinates and shows the empty store row. An existing store stays shown.
                if (selectedStores.size() == 0) {
                    storeLayout.setVisibility(View.VISIBLE);
                    dialogColorLayout.setVisibility(View.GONE);
                    selectedStores.clear();
                    cityName = "";
                    storeName = "";
                    mapLng = "";
                    mapLat = "";
                    isClick = false;
                    storeLayout.setOnClickListener(this);
                }else {
                    storeLayout.setVisibility(View.GONE);
                    dialogColorLayout.setVisibility(View.VISIBLE);
                    dialogColorLayout.setOnClickListener(this);

                }

            } else {
                cityName = data.getStringExtra("cityName");            //城市
                storeName = data.getStringExtra("s4name");  //门店名字
                // The store picker may send price 0. The chain below then falls back to
                // current_price when minPrice is 0, else minPrice.
                selectedPrice = data.getIntExtra("price", 0);
                storeId = data.getIntExtra("s4id", 0);
                mapLng = data.getStringExtra("lng");
                mapLat = data.getStringExtra("lat");
                //原数据价格
                if (selectedPrice == 0) {
                    if (detail.minPrice == 0) {
                        selectedPrice = detail.current_price;
                    }else {
                        selectedPrice = detail.minPrice;
                    }
                } else {
                    //门店价格
                    selectedPrice = data.getIntExtra("price", 0);
                }

                // The chosen-store panel needs a city, a store name and a nonzero storeId
                // together; otherwise the empty store row is shown.
                if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(storeName) || storeId == 0) {
                    storeLayout.setVisibility(View.VISIBLE);
                    dialogColorLayout.setVisibility(View.GONE);
                } else {
                    storeLayout.setVisibility(View.GONE);
                    dialogColorLayout.setVisibility(View.VISIBLE);
                    dialogColorLayout.setOnClickListener(this);
                }
                //现价
                priceList.clear();
                priceList.add(selectedPrice);       //选择一个门店添加一个价格
                if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(storeName)) {
                    dialogColorLayout.setVisibility(View.VISIBLE);
                    storeLayout.setVisibility(View.GONE);
                    dialogStoreNameText.setText(storeName);
                    dialogCityText.setText(cityName);
                    // The selection is replaced by the single picked city and store pair.
                    selectedStores.clear();
                    selectedStores.put(cityName, storeName);
                }
                // Shows the price in ten-thousands, for example 238000 as 23.8. A 0 price leaves
                // the earlier text.
                if (selectedPrice != 0) {
                    dialogPriceText.setText(MoneyFormatUtil.formatAmount(String.valueOf(selectedPrice / 10000.00)));
                }
                dialogColorLayout.setOnClickListener(this);
            }

        }
        // A new city resets priceList to the listing price, dropping any store price, then reloads
        // the stores for the new cityId. Results for request codes 2 and 3 are not handled here.
        if (resultCode == RESULT_OK && requestCode == 4 && data != null) {
            cityName = data.getStringExtra("selectCity");
            cityText.setText(cityName);
            // A missing "cityCode" gives 0, which the dialog buy button treats as no city.
            cityId = data.getIntExtra("cityCode",0);
            priceList.clear();
            if (detail.minPrice == 0) {
                if (detail.price_type == 1) {                       //首付方式,显示首付
                    priceList.add(detail.shoufu);
                }else {
                    priceList.add(detail.current_price);
                }
            }else {
                priceList.add(detail.current_price);
            }
            //输入其它城市之后自动获取其它城市的门店
            loadStores();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The page and title groups share this handler. Each case checks the matching radio in
        // both groups to keep them in step. Setting an already-checked radio fires nothing, so
        // re-entry through the other group stops after one level.
        switch (checkedId) {
            case R.id.rb_title_car_information:
            case R.id.rb_car_information:
                titleInfoRadio.setChecked(true);
                infoRadio.setChecked(true);
                HighlightsFragment highlights = new HighlightsFragment();
                Bundle bundle = new Bundle();
                // The info tab gets a URL carrying the listing id as the tid query parameter.
                bundle.putString("car_info", ApiEndpoints.carInfoUrl+ "?tid="+ tid);
                highlights.setArguments(bundle);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl_car_info,highlights);
                fragmentTransaction.commit();
                break;
            case R.id.rb_car_configuration:
            case R.id.rb_title_car_configuration:
                titleConfigRadio.setChecked(true);
                configRadio.setChecked(true);
                CarsInfoFragment carsInfo = new CarsInfoFragment();
                Bundle bundle1 = new Bundle();
                // Uses car_detail_id from the loaded detail; before the load it is the empty
                // bean's value.
                bundle1.putString("chekuanId", detail.car_detail_id);
                carsInfo.setArguments(bundle1);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl_car_info,carsInfo);
                fragmentTransaction.commit();
                break;
            case R.id.rb_carstyle_buy_car_introduce:
            case R.id.rb_title_carstyle_buy_car_introduce:
                titleIntroduceRadio.setChecked(true);
                introduceRadio.setChecked(true);
                IllustrateFragment illustrate = new IllustrateFragment();
                Bundle bundle2 = new Bundle();
                // The guide tab also gets its URL with tid as the query parameter.
                bundle2.putString("introduction", ApiEndpoints.buyGuideUrl+ "?tid="+ tid);
                illustrate.setArguments(bundle2);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl_car_info,illustrate);
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Adds a favorite. It builds a JSON-like text carrying msgType 102, the session, the uid and a
     * param object, Base64-encodes its bytes and posts the result as "msg".
     */
    private void addFavorite() {
        this.showProcessDialog();
        JSONObject jsonObject = new JSONObject();
        // A missing uid is sent as "0"; a missing session as empty.
        String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
        String session = LocalApplication.getInstance().prefs.getString("session", "");
        try {
            jsonObject.put("uid", uid);
            // The param is type 2 with valueId set to this listing's id.
            jsonObject.put("type", 2);
            jsonObject.put("valueId", detail.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String info = "{msgType:102,session:'" + session + "',uid:" + uid
                + ",clientType:1,param:" + jsonObject.toString() + "}";
        byte[] bytes = info.getBytes();
        String bs64 = Base64Util.base64Encode(bytes);
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg", bs64);
        request.requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                favIcon.setBackgroundResource(R.drawable.icon_shoule);
                favText.setText("已收藏");
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                // The reply's data.info is taken as the new favorite record id and kept so a later
                // remove can send it.
                favoriteId = jsonObject.getJSONObject("data").getInteger("info");
                dismissProcessDialog();
                showToast("收藏成功");
            }

            @Override
            public void onFailure(String msg) {
                dismissProcessDialog();
                showToast(msg);
            }
        });

    }
    /**
     * Removes a favorite. It uses the same envelope as addFavorite with msgType 104, and the param
     * carries only the favorite record id.
     */
    private void removeFavorite() {
        this.showProcessDialog();
        JSONObject jsonObject = new JSONObject();
        String uid = LocalApplication.getInstance().prefs.getString("uid", "0");
        String session = LocalApplication.getInstance().prefs.getString("session", "");
        try {
            jsonObject.put("id", favoriteId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String info = "{msgType:104,session:'" + session + "',uid:" + uid + ",clientType:1,param:" + jsonObject.toString() + "}";
        byte[] bytes = info.getBytes();
        String bs64 = Base64Util.base64Encode(bytes);
        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg", bs64);

        request.requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // Success flips the icon and label back to the unfavorited state; favoriteId keeps
                // its previous value.
                favIcon.setBackgroundResource(R.drawable.icon_shou);
                favText.setText("收藏");
                dismissProcessDialog();
                showToast("已取消收藏");
            }

            @Override
            public void onFailure(String msg) {
                dismissProcessDialog();
                showToast(msg);
            }
        });
    }
    //获取当前城市可选的门店
    private void loadStores() {
        // Requests stores for this listing in the current cityId and updates the dialog's city and
        // store rows from the answer.
        showProcessDialog();
        HashMap<String, Object> map = new HashMap<>();
        map.put("tid", tid);
        map.put("city_id", cityId);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.tejiache4CitysUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                dismissProcessDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // optJSONArray returns null when "info" is absent or not an array, which leads
                    // to the no-store branch below.
                    org.json.JSONArray info = jsonObject.optJSONArray("info");
                    storeList = info == null ? null : JSONArray.parseArray(info.toString(),CarStoreAddressBean.class);
                    //处理本车有门店的情况
                    if (detail.s4id != 0) {
                        selectedStores.put(detail.s4City_name,detail.s4Name);
                    }
                    if (storeList != null &&  storeList.size() != 0) {
                        //有门店,显示门店
                        if (selectedStores.size() == 0) {
                            storeText.setVisibility(View.VISIBLE);
                            storeLineView.setVisibility(View.VISIBLE);
                            storeLayout.setVisibility(View.VISIBLE);
                            dialogColorLayout.setVisibility(View.GONE);
                            //"选择提车城市"
                            cityText.setText(TextUtils.isEmpty(cityName) ? "选择提车城市" : cityName );
                            storeLayout.setOnClickListener(CarsStyleDetailActivity.this);
                        }else {
                            //"选择提车城市"
                            cityText.setText(TextUtils.isEmpty(cityName) ? "选择提车城市" : cityName );
                            storeText.setVisibility(View.VISIBLE);
                            storeLineView.setVisibility(View.VISIBLE);
                            storeLayout.setVisibility(View.GONE);
                            dialogColorLayout.setVisibility(View.VISIBLE);                      //显示已选的门店&城市
                            // With one selection entry, the loop sets the panel's store and city
                            // once.
                            for (String city : selectedStores.keySet()) {
                                dialogStoreNameText.setText(selectedStores.get(city));
                                dialogCityText.setText(city);
                            }

                            dialogColorLayout.setOnClickListener(CarsStyleDetailActivity.this);
                        }
                    }else {
                        //没有门店
                        storeText.setVisibility(View.GONE);
                        storeLineView.setVisibility(View.GONE);
                        storeLayout.setVisibility(View.GONE);
                        cityText.setText(cityName);
                        dialogColorLayout.setVisibility(View.GONE);
                        selectedStores.clear();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure hides the store UI and clears the selection, the same as the
                    // no-store case.
                    storeText.setVisibility(View.GONE);
                    storeLineView.setVisibility(View.GONE);
                    storeLayout.setVisibility(View.GONE);
                    dialogColorLayout.setVisibility(View.GONE);
                    selectedStores.clear();
                    showToast("门店数据解析失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissProcessDialog();
                showToast(msg);
            }
        });

    }

    @Override
    protected void onResume() {
        // Starts page-duration analytics under the same page label that onPause uses to end it.
        StatService.onPageStart(context,"特价车详情");
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Ends the page-duration tracking started in onResume.
        StatService.onPageEnd(context,"特价车详情");
        super.onPause();
    }
}
