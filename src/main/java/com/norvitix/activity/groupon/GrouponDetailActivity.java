/*
 * Shows one group-buy listing for a car and lets the user pick a city and a dealer, then sign up
 * or view an existing sign-up; the listing is chosen by the "id" extra of the launching Intent.
 * onCreate sets up the custom action bar, registers a refresh receiver, looks up the views and
 * attaches the click and scroll listeners, then calls loadDetail. The success callback of
 * loadDetail fills every view, copies the default city and dealer into fields and starts a
 * countdown. Scrolling drives onScrollChanged, which fades the action bar, shows a sticky copy of
 * the two section tabs and picks the highlighted tab. The city and dealer pickers report back
 * through onActivityResult with request codes 2 and 1, and they overwrite the same fields that the
 * signup Intent in onClick reads later.
 */
package com.norvitix.activity.groupon;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.SelectGrouponDealerActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.car.CarStyleSettingAction;
import com.norvitix.application.LocalApplication;
import com.norvitix.buycar.CarCountDownTimer;
import com.norvitix.entity.GrouponDetailBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.LogUtils;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.ObservableScrollView;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.AuctionPagerBanners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 团购详情页面
 */
public class GrouponDetailActivity extends BaseActivity implements
		ObservableScrollView.OnScrollChangedListener {

	/**
	 * 要显示的团购单Id
	 */
	private String grouponId;

	/**
	 * 该团购单详情对象
	 */
	private GrouponDetailBeen detail;

	/**
	 * Countdown written into timeText while the listing is running; it is kept so that a reload
	 * can cancel the old timer before starting a new one, and so that onDestroy can stop it.
	 */
	private CarCountDownTimer countDownTimer;

	/**
	 * 登录及刷新广播
	 * */
	private BroadcastReceiver loginReceiver;

	/**
	 * 轮播图片控件
	 * */
	private AuctionPagerBanners bannerView;

	// 滚动View
	private ObservableScrollView scrollView;
	// actionbar背景透明度渐变
	private int headerHeight;
	private ActionBar actionBar;
	/**
	 * Solid red drawable behind the action bar; onScrollChanged sets its alpha from 0 at the top
	 * of the page up to 255 once the scroll passes the header.
	 */
	private Drawable actionBarBackground;
	private TextView actionBarTitle;
	/**
	 * Dark layer inside the custom action bar; it fades the opposite way from actionBarBackground
	 * and stays visible only near the top of the page.
	 */
	private View actionBarShade;
	// 底部区域
	private LinearLayout bottomLayout;

	// 轮播图下面
	private TextView carNameTopText;
	private TextView priceText;
	private TextView timeMessageText;
	// 时间及价格
	private TextView timeText;
	private TextView moneyMessageText;
	// 时间或价格
	private TextView moneyText;
	private TextView peopleText;
	private LinearLayout moneyLayout;
	// 进度条
	// 报名成功的进度条
	private GrouponSeekBar progressBar;
	// 团购价格介绍
	// 进度View及分割线
	private LinearLayout progressLayout;
	/**
	 * Each tier row shows the sign-up count a tier needs and that tier's price; loadDetail decides
	 * how many rows stay visible from which u_count value is the largest.
	 */
	private LinearLayout tierOneLayout;
	private TextView tierOneCountText;
	private TextView tierOnePriceText;
	private LinearLayout tierTwoLayout;
	private TextView tierTwoCountText;
	private TextView tierTwoPriceText;
	private LinearLayout tierThreeLayout;
	private TextView tierThreeCountText;
	private TextView tierThreePriceText;
	private View lineOne;
	private View lineTwo;
	// 选择区域
	private LinearLayout cityLayout;
	private TextView cityText;
	private LinearLayout dealerLayout;
	private TextView dealerText;
	private TextView carNameText;
	private TextView carDisplacementText;
	private TextView carModelText;
	private TextView carColorText;
	private TextView gearboxText;
	private LinearLayout carSelectLayout;
	// 购车须知
	private TextView rulesText;

	// 底部
	private LinearLayout bottomLeftLayout;
	private TextView bottomMoneyText;
	private TextView signupButtonText;

	// 标签切换
	private boolean scrollingByClick = false;
	private Button explainButton;
	private Button introduceButton;
	private Button explainTopButton;
	private Button introduceTopButton;
	private ImageView explainArrow;
	private ImageView introduceArrow;
	private ImageView explainTopArrow;
	private ImageView introduceTopArrow;
	/**
	 * Copy of the tab bar pinned under the action bar; onScrollChanged shows it only after the
	 * in-page buttonLayout has scrolled beneath the action bar.
	 */
	private LinearLayout buttonLayoutTop;

	/**
	 * The top of the in-page tab bar is the reference point both for the sticky copy and for the
	 * position of the explain section.
	 */
	private LinearLayout buttonLayout;
	private LinearLayout introduceLayout;
	private WebView webView;

	/**
	 * 省ID
	 */
	private String provinceId;
	/**
	 * 城市Id
	 */
	private String cityId;
	/**
	 * 城市名称
	 */
	private String cityName;
	/**
	 * 经销商Id
	 */
	private String dealerId;
	/**
	 * 经销商名称
	 */
	private String dealerName;
	/**
	 * 经销商省份
	 */
	private String province;
	/**
	 * 经销商所在地
	 */
	private String dealerCity;
	/**
	 * 经销商地址
	 */
	private String address;
	/**
	 * 经销商所在地纬度
	 */
	private double latitude;
	/**
	 * 经销商所在地经度
	 */
	private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupon_detail);
		// The "id" extra is the only input and is sent unchanged as the tgcdid request parameter.
		grouponId = getIntent().getStringExtra("id");
		// The action bar is set up first so that headerHeight and actionBarBackground exist before
		// any scroll callback arrives; loadDetail runs last because its callback writes into the
		// views that initViews looks up.
		initActionBar();
		registerReceivers();
		initViews();
		bindListeners();
		loadDetail();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 初始化轮播图
		scrollView = (ObservableScrollView) findViewById(R.id.groupon_detail_scrollview);
		bannerView = (AuctionPagerBanners) findViewById(R.id.groupon_detail_banner);
		// The banner is full screen width at a 3:2 ratio: on a 1080 px wide screen the height is
		// 1080 / 1.5 = 720 px. The same params object is applied to the banner and to its wrapper
		// so both get the same size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mApp.screenWidth,
				(int) ((mApp.screenWidth) / 1.5));
		bannerView.setLayoutParams(params);
		findViewById(R.id.groupon_detail_banners).setLayoutParams(params);
		// 标题信息
		this.carNameTopText = (TextView) findViewById(R.id.groupon_detail_tv_car_name);
		this.priceText = (TextView) findViewById(R.id.groupon_detail_tv_price);
		this.timeMessageText = (TextView) findViewById(R.id.groupon_detail_time_msg);
		this.timeText = (TextView) findViewById(R.id.groupon_detail_time);
		this.moneyLayout = (LinearLayout) findViewById(R.id.groupon_detail_money_layout);
		this.moneyMessageText = (TextView) findViewById(R.id.groupon_detail_money_msg);
		this.moneyText = (TextView) findViewById(R.id.groupon_detail_money);
		this.peopleText = (TextView) findViewById(R.id.groupon_detail_people);
		// 进度条
		this.progressBar = (GrouponSeekBar) findViewById(R.id.groupon_detail_seekbar);
		this.progressLayout = (LinearLayout) findViewById(R.id.groupon_detail_layout);
		this.tierOneLayout = (LinearLayout) findViewById(R.id.groupon_detail_layout_one);
		this.tierOneCountText = (TextView) findViewById(R.id.groupon_detail_num_one);
		this.tierOnePriceText = (TextView) findViewById(R.id.groupon_detail_money_one);
		this.tierTwoLayout = (LinearLayout) findViewById(R.id.groupon_detail_layout_two);
		this.tierTwoCountText = (TextView) findViewById(R.id.groupon_detail_num_two);
		this.tierTwoPriceText = (TextView) findViewById(R.id.groupon_detail_money_two);
		this.tierThreeLayout = (LinearLayout) findViewById(R.id.groupon_detail_layout_three);
		this.tierThreeCountText = (TextView) findViewById(R.id.groupon_detail_num_three);
		this.tierThreePriceText = (TextView) findViewById(R.id.groupon_detail_money_three);
		this.lineOne = findViewById(R.id.groupon_detail_line_one);
		this.lineTwo = findViewById(R.id.groupon_detail_line_two);
		// 选择区域
		this.cityLayout = (LinearLayout) findViewById(R.id.groupon_detail_city_layout);
		this.cityText = (TextView) findViewById(R.id.groupon_detail_city);
		this.dealerLayout = (LinearLayout) findViewById(R.id.groupon_detail_dealer_layout);
		this.dealerText = (TextView) findViewById(R.id.groupon_detail_dealer);
		this.carNameText = (TextView) findViewById(R.id.groupon_detail_car_name);
		this.carDisplacementText = (TextView) findViewById(R.id.groupon_detail_car_pailiang);
		this.carModelText = (TextView) findViewById(R.id.groupon_detail_car_chexing);
		this.carColorText = (TextView) findViewById(R.id.groupon_detail_car_color);
		this.gearboxText = (TextView) findViewById(R.id.groupon_detail_car_biansu);
		this.carSelectLayout = (LinearLayout) findViewById(R.id.groupon_detail_select);
		// 购车须知
		this.rulesText = (TextView) findViewById(R.id.groupon_detail_tv_xuzhi);
		// 立即报名有关
		this.bottomMoneyText = (TextView) findViewById(R.id.groupon_detail_bottom_money);
		this.bottomLeftLayout = (LinearLayout) findViewById(R.id.groupon_detail_bottom_left_button);
		// 标签按钮及立即报名
		this.explainButton = (Button) findViewById(R.id.groupon_detail_bt_buy_car_explain);
		this.introduceButton = (Button) findViewById(R.id.groupon_detail_bt_buy_car_introduce);
		this.explainArrow = (ImageView) findViewById(R.id.groupon_detail_iv_buy_car_explain);
		this.introduceArrow = (ImageView) findViewById(R.id.groupon_detail_iv_buy_car_introduce);
		this.signupButtonText = (TextView) findViewById(R.id.groupon_detail_bottom_ok);
		// 标签切换
		this.explainTopButton = (Button) findViewById(R.id.groupon_detail_bt_buy_car_explain_top);
		this.introduceTopButton = (Button) findViewById(R.id.groupon_detail_bt_buy_car_introduce_top);
		this.explainTopArrow = (ImageView) findViewById(R.id.groupon_detail_iv_buy_car_explain_top);
		this.introduceTopArrow = (ImageView) findViewById(R.id.groupon_detail_iv_buy_car_introduce_top);
		this.buttonLayoutTop=(LinearLayout) findViewById(R.id.groupon_detail_lay_button_top);
		// 购买详情
		this.buttonLayout = (LinearLayout) findViewById(R.id.groupon_detail_lay_button);
		this.introduceLayout = (LinearLayout) findViewById(R.id.groupon_detail_lay_introduce);
		this.webView = (WebView) findViewById(R.id.groupon_detail_wb);
		this.bottomLayout = (LinearLayout) findViewById(R.id.groupon_detail_lay_bottom);
		// This uses integer division: 1080 / 3 * 2 = 720, which matches the height above; when the
		// width is not divisible by 3 it can come out a pixel below it, for example 1001 gives 666
		// here and 667 above.
		bannerView.setMinimumHeight(LocalApplication.getInstance().screenWidth / 3 * 2);

	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		// The activity handles both scrolls and clicks itself, and onClick dispatches on view id,
		// so each view registered here needs a matching case there.
		scrollView.setScrollViewListener(this);
		this.cityLayout.setOnClickListener(this);
		this.dealerLayout.setOnClickListener(this);
		this.carSelectLayout.setOnClickListener(this);
		this.explainButton.setOnClickListener(this);
		this.introduceButton.setOnClickListener(this);
		this.explainTopButton.setOnClickListener(this);
		this.introduceTopButton.setOnClickListener(this);
		this.signupButtonText.setOnClickListener(this);
	}

	/**
	 * 初始化顶部Actionbar
	 */
	private void initActionBar() {
		// 头部渐变区域高度
		headerHeight = DensityUtil.dip2px(this, 220.0F);
		// headerHeight, 220 dp, is the scroll distance over which the action bar turns opaque. The
		// result of getActionBar is used without a null check, so this relies on the theme
		// providing a framework action bar.
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View actionbarView = getLayoutInflater().inflate(R.layout.sale_web_detail_actionbar, null);
		actionBar.setCustomView(actionbarView);
		actionBarTitle = (TextView) actionbarView.findViewById(R.id.sale_web_detail_actionbar_title);
		View backButton = actionbarView.findViewById(R.id.sale_web_detail_actionbar_back_layout);
		actionBarShade = actionbarView.findViewById(R.id.sale_web_detail_actionbar_black_background);
		actionbarView.findViewById(R.id.sale_web_detail_actionbar_share).setVisibility(View.GONE);
		actionbarView.findViewById(R.id.sale_web_detail_actionbar_share).setOnClickListener(this);
		backButton.setOnClickListener(this);
		// 渐变效果
		actionBarBackground = getResources().getDrawable(R.drawable.red);
		// The background starts fully transparent so that the banner shows through at scroll
		// position 0.
		actionBarBackground.setAlpha(0);
		actionBar.setBackgroundDrawable(actionBarBackground);
	}

	/**
	 * 更改选中的购车标签为【购买详情】，此时滚动界面到购买详情位置
	 */
	private void switchToIntroduce() {
		// The 48 dp taken off is the same action bar height that onScrollChanged assumes, so the
		// section ends up just below the bar.
		int top = introduceLayout.getTop() - DensityUtil.dip2px(mContext, 48.0F);

		explainButton.setTextColor(getResources().getColor(R.color.text_color));
		explainTopButton.setTextColor(getResources().getColor(R.color.text_color));
		introduceButton.setTextColor(getResources().getColor(R.color.red));
		introduceTopButton.setTextColor(getResources().getColor(R.color.red));

		explainArrow.setVisibility(View.INVISIBLE);
		explainTopArrow.setVisibility(View.INVISIBLE);
		introduceArrow.setVisibility(View.VISIBLE);
		introduceTopArrow.setVisibility(View.VISIBLE);

		// Room is also left for the sticky tab bar plus 10 dp. The target is the same as the
		// introduce threshold h in onScrollChanged. Example: introduce top 2000 px at density 2
		// gives 2000 - 96 = 1904; with a 100 px tab bar the height is 120, so the view scrolls to
		// 1784.
		int height = (int) (buttonLayout.getHeight() + 10.0F * LocalApplication.getInstance().screenDensity);
		scrollView.scrollTo(0, top - height);
	}

	/**
	 * 更改选中的购车标签为【产品说明】，此时滚动界面到产品说明位置
	 */
	private void switchToExplain() {
		// The in-page tab bar lands right under the 48 dp action bar. That is the exact boundary
		// of the sticky-bar check in onScrollChanged, and because y <= top hides the copy, it is
		// still hidden at this position.
		int top = buttonLayout.getTop() - DensityUtil.dip2px(mContext, 48.0F);

		explainButton.setTextColor(getResources().getColor(R.color.red));
		explainTopButton.setTextColor(getResources().getColor(R.color.red));
		introduceButton.setTextColor(getResources().getColor(R.color.text_color));
		introduceTopButton.setTextColor(getResources().getColor(R.color.text_color));

		explainArrow.setVisibility(View.VISIBLE);
		explainTopArrow.setVisibility(View.VISIBLE);
		introduceArrow.setVisibility(View.INVISIBLE);
		introduceTopArrow.setVisibility(View.INVISIBLE);
		scrollView.scrollTo(0, top);
	}

	/**
	 * 滑动监听事件，根据滑动的位置来判断要显示的按钮图标
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Once the in-page tabs would slide under a 48 dp action bar, the sticky copy is shown in
		// their place.
		int buttonHeight = DensityUtil.dip2px(mContext, 48.0F);
		int top = buttonLayout.getTop() - buttonHeight;
		if (y <= top) {
			buttonLayoutTop.setVisibility(View.GONE);
		} else {
			buttonLayoutTop.setVisibility(View.VISIBLE);
		}
		// After a tab click, the first scroll callback keeps the highlight that switchToExplain or
		// switchToIntroduce set and clears the flag; later callbacks work the highlight out again
		// from y.
		if (!scrollingByClick) {
			int height = (int) (buttonLayout.getHeight() + 10.0F * LocalApplication.getInstance().screenDensity);
			int t = introduceLayout.getTop() - DensityUtil.dip2px(mContext, 48.0F);
			int h = t - height;
			// There are three bands. A y at or past h highlights introduce, a y from top up to h
			// highlights explain, and above top the tabs keep their last state. Example: with top
			// 900 and h 1784, y=1000 gives explain, y=1800 gives introduce and y=500 changes
			// nothing.
			if (y >= h) {
				explainButton.setTextColor(getResources().getColor(R.color.text_color));
				explainTopButton.setTextColor(getResources().getColor(R.color.text_color));
				introduceButton.setTextColor(getResources().getColor(R.color.red));
				introduceTopButton.setTextColor(getResources().getColor(R.color.red));

				explainArrow.setVisibility(View.INVISIBLE);
				explainTopArrow.setVisibility(View.INVISIBLE);
				introduceArrow.setVisibility(View.VISIBLE);
				introduceTopArrow.setVisibility(View.VISIBLE);
			} else if (y >= top) {
				explainButton.setTextColor(getResources().getColor(R.color.red));
				explainTopButton.setTextColor(getResources().getColor(R.color.red));
				introduceButton.setTextColor(getResources().getColor(R.color.text_color));
				introduceTopButton.setTextColor(getResources().getColor(R.color.text_color));

				explainArrow.setVisibility(View.VISIBLE);
				explainTopArrow.setVisibility(View.VISIBLE);
				introduceArrow.setVisibility(View.INVISIBLE);
				introduceTopArrow.setVisibility(View.INVISIBLE);
			}
		} else {
			scrollingByClick = false;
		}

		// 渐变效果
		int height = getActionBar().getHeight();
		int t = headerHeight - height;
		float offset = Math.max(y, 0);
		offset = Math.min(offset, t);
		float ratio = offset / t;
		int alpha = (int) (ratio * 255);
		actionBarBackground.setAlpha(alpha);
		// The shade fades over half that distance: with t=344 it is fully transparent by y=172.
		// From about y=83 in that example, the background alpha is above 60 and the shade is
		// removed from the layout.
		int halfHeight = t / 2;
		float shadeOffset = Math.max(y, 0);
		shadeOffset = Math.min(shadeOffset, halfHeight);
		float shadeRatio = shadeOffset / halfHeight;
		int alphas = 255 - (int) (shadeRatio * 255);
		if (alphas >= 0) {
			actionBarShade.setAlpha(alphas / 255f);
		}
		if (alpha > 60) {
			actionBarShade.setVisibility(View.GONE);
		} else {
			actionBarShade.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// super.onClick runs first for every view, before the id switch below.
		super.onClick(view);
		Intent intent;
		switch (view.getId()) {
		case R.id.sale_web_detail_actionbar_back_layout:// 返回
			finish();
			break;
		case R.id.groupon_detail_city_layout:// 城市
			// The picker and signup actions need the loaded detail; before loadDetail succeeds,
			// taps on these rows do nothing.
			if (detail == null) {
				break;
			}
			intent = new Intent(mContext, SelectAddressActivity.class);
			intent.putExtra("id", detail.id);
			intent.putExtra("provinces_id", provinceId);
			intent.putExtra("city_id", cityId);
			// Request code 2 sends the result to the city case of onActivityResult; code 1 below
			// sends it to the dealer case.
			startActivityForResult(intent, 2);
			break;
		case R.id.groupon_detail_dealer_layout:// 经销商
			if (detail == null) {
				break;
			}
			intent = new Intent(mContext, SelectGrouponDealerActivity.class);
			// The dealer picker gets cpp_detail_id as "id" and the listing id as "tid", together
			// with the currently selected dealer id, province and city.
			intent.putExtra("id", detail.cpp_detail_id);
			intent.putExtra("tid", detail.id);
			intent.putExtra("dealerId", dealerId);
			intent.putExtra("province", province);
			intent.putExtra("city", dealerCity);
			startActivityForResult(intent, 1);
			break;
		case R.id.groupon_detail_select:// 选择车系
			if (detail == null) {
				break;
			}
			intent = new Intent(this, CarStyleSettingAction.class);
			intent.putExtra("id", detail.car_detail_id);
			intent.putExtra("color", detail.cheshen_color);
			startActivity(intent);
			break;
		case R.id.groupon_detail_bt_buy_car_explain:
			// The flag is set before switching so that the scroll callback caused by scrollTo does
			// not recompute the highlight.
			scrollingByClick = true;
			switchToExplain();
			break;
		case R.id.groupon_detail_bt_buy_car_introduce:
			scrollingByClick = true;
			switchToIntroduce();
			break;
		case R.id.groupon_detail_bt_buy_car_explain_top:// 产品说明
			scrollingByClick = true;
			switchToExplain();
			break;
		case R.id.groupon_detail_bt_buy_car_introduce_top:// 购买详情
			scrollingByClick = true;
			switchToIntroduce();
			break;
		case R.id.groupon_detail_bottom_ok:// 报名
			// A stored uid of "0", or no uid at all, counts as logged out and opens login. The
			// receiver from registerReceivers reloads the page when auth_login_status_success
			// arrives.
			if (LocalApplication.getInstance().preferences.getString("uid", "0").equals("0")) {
				startActivity(new Intent(mContext, Login2Activity.class));
			} else {
				if (detail == null) {
					break;
				}
				// A flag of 1 opens the existing sign-up by listing id and order id. A flag of 0
				// opens the sign-up form filled with the current city and dealer fields, which the
				// pickers may have changed. Any other value does nothing.
				switch (detail.bao_ming_flag) {
				case 1:// 已报名 查看详细
					intent = new Intent(mContext, GrouponDetailsActivity.class);
					intent.putExtra("tgcdid", detail.id);
					intent.putExtra("order_id", detail.order_id);
					startActivity(intent);
					break;
				case 0:// 未报名 去报名
					intent = new Intent(mContext, GrouponSignupActivity.class);
					intent.putExtra("tid", detail.id);
					intent.putExtra("cppDetail", detail.cpp_detail_name + " " + detail.car_detail_name);
					intent.putExtra("cppDetailId", detail.cpp_detail_id);
					intent.putExtra("defaultProvince", province);
					intent.putExtra("defaultCity", dealerCity);
					intent.putExtra("city", cityName);
					intent.putExtra("city_id", cityId);
					intent.putExtra("dealerIdName", dealerName);
					intent.putExtra("dealerId", dealerId);
					intent.putExtra("address", address);
					intent.putExtra("lat", latitude);
					intent.putExtra("lng", longitude);
					intent.putExtra("money", detail.ding_jin);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	/**
	 * 加载商品详情
	 */
	private void loadDetail() {
		// The request sends tgcdid, uid ("0" when logged out) and the stored selectCityCode (0
		// when unset). This method also runs on each matching broadcast, so everything its
		// callback writes is overwritten on every load.
		showProcessDilaog();
		NetworkRequest networkRequest = NetworkRequest.getInstance();
		String url = ApiEndpoints.tuangouDetailUrl;
		int code = LocalApplication.getInstance().preferences.getInt("selectCityCode", 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tgcdid", grouponId);
		params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
		params.put("city_id", String.valueOf(code));
		networkRequest.requestWithAuthCallback(url, params, new ResponseCallback() {

			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				try {
					// The listing is read from the "info" key. Any parse or field error jumps to
					// the catch below, and filling stops at that point.
					detail = NetworkRequest.parseJson(new JSONObject(response.toString()).getJSONObject("info")
							.toString(), GrouponDetailBeen.class);
					// image_array arrives as the text of a JSON array and is split by
					// parseImageUrls.
					ArrayList<String> imageUrls = parseImageUrls(detail.image_array);
					bannerView.setImages(imageUrls, new AuctionPagerBanners.BannerListener() {

						@Override
						public void displayImage(String imageUrl, ImageView iv) {
							ImageDisplayUtils.displayDefault(iv, imageUrl);
						}

						@Override
						public void onItemClick(int position, View convertView) {

						}

					});
					
				
					// 填充
					cityName = detail.map_city_name;
					cityId = detail.map_city_id;
					dealerId = detail.s4id;
					dealerName = detail.s4_name;
					province = detail.s4_provinces_name;
					dealerCity = detail.s4_city_name;
					latitude = detail.s4_map_lat;
					longitude = detail.s4_map_lng;
					address = detail.s4_sale_address;
					carNameTopText.setText(detail.cpp_detail_name + " " + detail.car_detail_name);
					priceText.setText("指导价："
							+ MoneyFormatUtil.formatWanAmount(detail.zhi_dao_jia) + "万");
					// The guide price is shown struck through, next to the current group price.
					priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					moneyMessageText.setText("当前价格：");
					peopleText.setText(detail.baoming_count + "人报名");
					Integer peopleCount = detail.baoming_count;
					// 封装进度条所需要的数据
					List<Integer> tierNums = new ArrayList<Integer>();
					if (detail.u_count1 != 0) {
						tierNums.add(detail.u_count1);
					}
					if (detail.u_count2 != 0) {
						tierNums.add(detail.u_count2);
					}
					if (detail.u_count3 != 0) {
						tierNums.add(detail.u_count3);
					}
					int count = Math.max(detail.u_count3, Math.max(detail.u_count2, detail.u_count1));
					if (count != 0) {
						progressBar.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.VISIBLE);
						// 设置进度条
						progressBar.setData(tierNums, count, peopleCount > count ? count : peopleCount);
						// 显示此团购单人数控件
						if (count == detail.u_count3) {
							// Three tiers: price3 at or above the top count, price1 below
							// u_count2, otherwise price2. Example: with counts 10/20/30, 25
							// sign-ups show price2; 40 sign-ups show price3, and the bar is drawn
							// at 30.
							tierOneLayout.setVisibility(View.VISIBLE);
							tierTwoLayout.setVisibility(View.VISIBLE);
							tierThreeLayout.setVisibility(View.VISIBLE);
							lineOne.setVisibility(View.VISIBLE);
							lineTwo.setVisibility(View.VISIBLE);
							if (peopleCount >= count) {
								moneyText.setText(MoneyFormatUtil.formatWanAmount(detail.price3)+"万");
							} else if (peopleCount < detail.u_count2) {
								moneyText.setText(MoneyFormatUtil.formatWanAmount(detail.price1)+"万");
							} else {
								moneyText.setText(MoneyFormatUtil.formatWanAmount(detail.price2)+"万");
							}
						}
						// Two tiers when u_count2 is the largest: the third row and second divider
						// are hidden, and price2 is shown once sign-ups reach u_count2, otherwise
						// price1.
						if (count == detail.u_count2) {
							tierOneLayout.setVisibility(View.VISIBLE);
							tierTwoLayout.setVisibility(View.VISIBLE);
							tierThreeLayout.setVisibility(View.GONE);
							lineOne.setVisibility(View.VISIBLE);
							lineTwo.setVisibility(View.GONE);
							if (peopleCount >= count) {
								moneyText.setText(MoneyFormatUtil.formatWanAmount(detail.price2)+"万");
							} else {
								moneyText.setText(MoneyFormatUtil.formatWanAmount(detail.price1)+"万");
							}
						}
						// When u_count1 is the largest, the single price is shown, the label names
						// its count and the tier rows are hidden. These are separate ifs, so when
						// two tiers share the largest count more than one runs and the later one
						// sets the text.
						if (count == detail.u_count1) {
							moneyMessageText.setText(detail.u_count1 + "人报名价：");
							moneyText.setText(MoneyFormatUtil.formatWanAmount(detail.price1)+"万");
							progressLayout.setVisibility(View.GONE);
						}
					} else {
						progressBar.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
					}
					// Labels are filled for all three rows whether or not the rows are visible.
					tierOneCountText.setText(detail.u_count1 + "人团购价");
					tierOnePriceText.setText(MoneyFormatUtil.formatWanAmount(detail.price1)+"万");
					tierTwoCountText.setText(detail.u_count2 + "人团购价");
					tierTwoPriceText.setText(MoneyFormatUtil.formatWanAmount(detail.price2)+"万");
					tierThreeCountText.setText(detail.u_count3 + "人团购价");
					tierThreePriceText.setText(MoneyFormatUtil.formatWanAmount(detail.price3)+"万");
					carNameText.setText("品牌：" + detail.cpp_name);
					carDisplacementText.setText("排量：" + detail.pailiang);
					carModelText.setText("车型：" + detail.cpp_detail_name);
					carColorText.setText("车身颜色：" + detail.cheshen_color);
					// 1手动|2半自动|3自动|4手自一体|5无极变速|6双离合
					switch (detail.bian_su_xiang) {
					case 1:
						gearboxText.setText("变速箱：" + "手动");
						break;
					case 2:
						gearboxText.setText("变速箱：" + "半自动");
						break;
					case 3:
						gearboxText.setText("变速箱：" + "自动");
						break;
					case 4:
						gearboxText.setText("变速箱：" + "手自一体");
						break;
					case 5:
						gearboxText.setText("变速箱：" + "无极变速");
						break;
					case 6:
						gearboxText.setText("变速箱：" + "双离合");
						break;
					default:
						break;
					}
					// 0未报名，1已报名
					switch (detail.bao_ming_flag) {
					case 1:// 已报名
						bottomLeftLayout.setVisibility(View.GONE);
						signupButtonText.setText("已报名，查看详细");
						signupButtonText.setTextColor(mContext.getResources().getColor(R.color.red));
						signupButtonText.setBackgroundResource(R.drawable.red_line);
						break;
					case 0:// 未报名
						bottomLeftLayout.setVisibility(View.VISIBLE);
						signupButtonText.setText("立即报名");
						signupButtonText.setTextColor(mContext.getResources().getColor(R.color.white));
						signupButtonText.setBackgroundResource(R.drawable.red_box_background);
						break;
					default:
						break;
					}
					cityText.setText(cityName);
					dealerText.setText(dealerName);
					bottomMoneyText.setText("¥" + detail.ding_jin);
					rulesText.setText(TextUtils.isEmpty(detail.tuangou_xuzhi) ? "" : detail.tuangou_xuzhi);
					// 购车详情
					webView.getSettings().setJavaScriptEnabled(true);
					String detailsUrl = ApiEndpoints.apiBaseUrl
							+ "wap/tejiache/rules.x?id=" + detail.id
							+ "&type=3";
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
						}
					});
					webView.loadUrl(detailsUrl);

					// 判断团购时间是否到时间
					bottomLayout.setVisibility(View.VISIBLE);
					// Cancelling first means a reload never leaves two timers writing to timeText.
					if (countDownTimer != null) {
						countDownTimer.cancel();
						countDownTimer = null;
					}
					// The state comes from comparing start_time and end_time with the server's
					// serverTime. A start_time equal to serverTime, or an end_time at or before
					// it, falls into the ended branch, which hides the bottom bar. Before the
					// start the progress bar is hidden, and the price block shows only when
					// u_count1 is the largest tier.
					if (detail.start_time > detail.serverTime) {// 没有开始的
						timeText.setVisibility(View.VISIBLE);
						timeText.setText(TimeUtils.formatTime(detail.start_time+""));
						timeMessageText.setText("即将开始");
						progressBar.setVisibility(View.GONE);
						if (count == detail.u_count1) {
							moneyLayout.setVisibility(View.VISIBLE);
							peopleText.setVisibility(View.GONE);
						} else {
							moneyLayout.setVisibility(View.GONE);
						}
					} else if (detail.start_time < detail.serverTime
							&& detail.end_time > detail.serverTime) {// 正在进行
						timeText.setVisibility(View.VISIBLE);
						// While running, the timer counts down end_time minus serverTime with a
						// 1000 tick interval, and CarCountDownTimer writes the remaining time into
						// timeText.
						countDownTimer = new CarCountDownTimer((detail.end_time - detail.serverTime), 1000, timeText, mContext,
								detail.end_time);
						countDownTimer.start();
						timeMessageText.setText("距报名结束");
					} else {// 已结束
						timeText.setVisibility(View.GONE);
						timeMessageText.setText("已结束");
						bottomLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors are only logged; the user sees whatever was filled before the
					// error.
					LogUtils.log("TAG", e.toString());
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				// On request failure the dialog is closed and the error text is shown as a toast;
				// the views are not touched.
				dissmissDialog();
				showToast(errorMsg);
			}
		});
	}

	/**
	 * 从JSON数组形式的字符串中解析出图片地址
	 */
	private ArrayList<String> parseImageUrls(String info) {
		// The outer brackets are stripped, the text is split on every comma and all double quotes
		// are removed; for example ["a.jpg","b.jpg"] gives a.jpg and b.jpg. "[]" gives one empty
		// string, and text without a closing bracket makes substring throw, which the catch in
		// onSuccess handles.
		ArrayList<String> values = new ArrayList<String>();
		int start = info.indexOf("[") + 1;
		int end = info.lastIndexOf("]");
		String subStr = info.substring(start, end);
		String[] split = subStr.split(",");
		for (String part : split) {
			values.add(part.replaceAll("\"", ""));
		}
		return values;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied; a cancelled picker leaves the current selection
		// unchanged.
		switch (requestCode) {
		case 1:// 更改经销商
			if (resultCode == RESULT_OK) {
				// A dealer result replaces the id, name, province, city, address and coordinates,
				// with the coordinates defaulting to 0 when absent; only the dealer name is
				// redrawn.
				dealerId = data.getStringExtra("id");
				dealerName = data.getStringExtra("name");
				province = data.getStringExtra("province");
				dealerCity = data.getStringExtra("city");
				address=data.getStringExtra("address");
				latitude=data.getDoubleExtra("lat", 0);
				longitude=data.getDoubleExtra("lng", 0);
				dealerText.setText(dealerName);
			}
			break;
		case 2:// 更改城市
			if (resultCode == RESULT_OK) {
				// A city result also sets provinceId, which is sent back to the city picker on the
				// next tap.
				provinceId = data.getStringExtra("provinces_id");
				cityId = data.getStringExtra("city_id");
				cityName = data.getStringExtra("city_name");
				cityText.setText(cityName);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled so that it stops updating timeText after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// This matches registerReceivers in onCreate, so the receiver is registered for the
		// activity's whole lifetime.
		unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * 
	 * 注册广播
	 */
	private void registerReceivers() {
		loginReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Either action reloads the whole page, so after a login the uid-dependent sign-up
				// state and button are fetched again.
				if (intent.getAction().equals("click_gridview_refresh")
						|| intent.getAction().equals("auth_login_status_success")) {
					loadDetail();
				}
			}
		};
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("click_gridview_refresh");
		loginFilter.addAction("auth_login_status_success");
		// The priority only affects the order of ordered broadcasts; a normal broadcast reaches
		// this receiver either way.
		loginFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(loginReceiver, loginFilter);
	}

	/**
	 * 移除广播
	 */
	private void unregisterReceivers() {
		// The null check keeps this call from running if registerReceivers never set the receiver.
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
		}
	}

}
