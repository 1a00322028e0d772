/*
 * Shows one promotional car as three swipeable pages, each a SpecialCarNewDetailFragment loaded
 * from a URL built with the tid taken from the intent. From this screen the user can share, dial,
 * add or remove the car from the comparison list, add it to the cart and submit an order. Once the
 * detail data is fetched, it fills carDetail, is broadcast inside the app, and is used to build
 * the SpecialDetailDialog. The user picks color, city and store through that dialog. Those choices
 * come back through the dialog callbacks and onActivityResult into this activity's fields.
 * sendSpecification pushes them into the first page as a JavaScript call. Submitting needs a color
 * and a city; it posts the order and then opens the order screen with every chosen value.
 */
package com.norvitix.activity.special;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.activity.calculator.CalculatorData;
import com.norvitix.activity.circle.CirclePagerAdapter;
import com.norvitix.activity.myorder.MyCalculatorOrderActivity;
import com.norvitix.activity.profile.MyCarPkActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.carstore.Car4SStoreAdressActivity;
import com.norvitix.entity.CarPkModel;
import com.norvitix.entity.CarStoreAddressBean;
import com.norvitix.entity.CarStyleDetailBean;
import com.norvitix.service.CarCollectionService;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCarNewDetailActivity extends BaseFragmentActivity implements SpecialDetailDialog.SpecialDetailCallback {

	/**
	 * The same instance serves as pager page 0, and sendSpecification calls loadUrl on it.
	 */
	private SpecialCarNewDetailFragment fragment; // 1: 车辆页
	private String selectedColor; // 选中颜色
	private String selectedColorValue; // 选中颜色值
	private String storeName;
	/**
	 * Stays 0 until a store is picked in onActivityResult.
	 */
	private int storeId;
	private String cityName;
	/**
	 * 0 means no city has been chosen, and submitOrder refuses to go on in that case.
	 */
	private int cityId;
	private String lng;
	private String lat;
	private String saleAddress;
	/**
	 * Stays null until loadDetailData succeeds. The broadcast receiver checks for null before
	 * using it.
	 */
	private SpecialDetailDialog detailDialog;
	/**
	 * Is -1 when the intent carries no tid. It is used in every request and in every page URL.
	 */
	private int tid;
	private boolean hasStore; // 是否有展示店

	private LinearLayout backLayout;
	private FrameLayout shareLayout;
	private RelativeLayout carLayout;
	private TextView carText;
	private RelativeLayout detailLayout;
	private TextView detailText;
	private RelativeLayout allocationLayout;
	private TextView allocationText;
	private ImageView tabImage; // 导航条指示图
	private ViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<>();
	private CirclePagerAdapter pagerAdapter;
	/**
	 * Index of the selected page. onPageScrolled reads it to decide which way the indicator moves.
	 */
	private int currentPage; // 当前页
	/**
	 * The indicator's step per page is half of this value.
	 */
	private int tabWidth; // 导航指示图宽度
	private LinearLayout phoneLayout;
	private LinearLayout contrastLayout;
	private ImageView pkImage;
	private LinearLayout buyLayout;
	private ImageView buyImage;
	private Button okButton;
	private BuyPopupWindow buyDialog;

	/**
	 * Local store for the comparison list. refreshPkIcon reads it and toggleContrast writes to it.
	 */
	private CarCollectionService carPkService = new CarCollectionService();

	/**
	 * Starts as an empty bean, so clicks before the load finishes read its initial fields.
	 * loadDetailData replaces it.
	 */
	private CarStyleDetailBean carDetail = new CarStyleDetailBean();

	/**
	 * Replaced by each store lookup. Only whether it is empty affects this screen.
	 */
	private List<CarStoreAddressBean> storeList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_car_new_detail);
		getActionBar().hide();
		tid = getIntent().getIntExtra("tid", -1);
		// Only the first page URL also carries the city id from preferences, which defaults to 0.
		fragment = SpecialCarNewDetailFragment.newInstance(ApiEndpoints.tjcDetailUrl + "?tid=" + tid + "&cityId=" + LocalApplication.getInstance().prefs.getInt("cityId", 0));
		initView();
		initListener();
		// Registered before the data loads and unregistered in onDestroy.
		registerDetailReceiver();
		// 160dp converted to pixels for the current screen density.
		tabWidth = DensityUtil.dip2px(context, 160.0F);
		initViewPager();
		loadDetailData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every return, so changes made on the comparison screen show up here.
		refreshPkIcon();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		backLayout = (LinearLayout) findViewById(R.id.special_detail_back_ll);
		shareLayout = (FrameLayout) findViewById(R.id.special_detail_share_fl);
		carLayout = (RelativeLayout) findViewById(R.id.special_detail_car_rl);
		carText = (TextView) findViewById(R.id.special_detail_car);
		detailLayout = (RelativeLayout) findViewById(R.id.special_detail_detail_rl);
		detailText = (TextView) findViewById(R.id.special_detail_detail);
		allocationLayout = (RelativeLayout) findViewById(R.id.special_detail_allocation_rl);
		allocationText = (TextView) findViewById(R.id.special_detail_allocation);
		phoneLayout = (LinearLayout) findViewById(R.id.special_detail_phone_ll);
		contrastLayout = (LinearLayout) findViewById(R.id.special_detail_contrast_ll);
		pkImage = (ImageView) findViewById(R.id.special_detail_pk);
		buyLayout = (LinearLayout) findViewById(R.id.special_detail_buy_ll);
		buyImage = (ImageView) findViewById(R.id.special_detail_buy_iv);
		okButton = (Button) findViewById(R.id.special_detail_ok);
		viewPager = (ViewPager) findViewById(R.id.special_detail_viewpager);
		tabImage = (ImageView) findViewById(R.id.special_detail_tab);
	}

	/**
	 * 监听器
	 */
	private void initListener() {
		backLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		carLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		allocationLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		contrastLayout.setOnClickListener(this);
		pkImage.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
			case R.id.special_detail_back_ll:
				finish();
				break;
			case R.id.special_detail_share_fl: // 分享
				Intent intent = new Intent(this, ShareAction.class);
				intent.putExtra("title", carDetail.shareTitle);
				intent.putExtra("url", carDetail.shareUrl);
				intent.putExtra("image", carDetail.shareImage);
				intent.putExtra("type", 1);
				intent.putExtra("content", carDetail.shareDesc);
				startActivity(intent);
				break;
			case R.id.special_detail_car_rl:
				// Tab indices 0, 1 and 2 follow the order in which initViewPager adds the
				// fragments.
				viewPager.setCurrentItem(0);
				break;
			case R.id.special_detail_detail_rl:
				viewPager.setCurrentItem(1);
				break;
			case R.id.special_detail_allocation_rl:
				viewPager.setCurrentItem(2);
				break;
			case R.id.special_detail_phone_ll: // 打电话
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + carDetail.cusPhone);
				callIntent.setData(data);
				startActivity(callIntent);
				break;
			case R.id.special_detail_contrast_ll: // 加入比价
				toggleContrast();
				break;
			case R.id.special_detail_buy_ll: // 加入购物车
				showBuyDialog();
				break;
			case R.id.special_detail_ok: // 提交
				submitOrder();
				break;
			case R.id.special_detail_pk:
				startActivity(new Intent(context, MyCarPkActivity.class));
				break;
		}
	}

	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		fragments.add(fragment);
		// The detail and configuration pages are built from tid alone, without the city id.
		fragments.add(SpecialCarNewDetailFragment.newInstance((ApiEndpoints.tjcDetailInfoUrl + "?tid=" + tid)));
		fragments.add(SpecialCarNewDetailFragment.newInstance((ApiEndpoints.tjcConfigUrl + "?tid=" + tid)));
		pagerAdapter = new CirclePagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// With three pages, a limit of 3 keeps every page alive. Page 0, which receives the
		// JavaScript calls, is therefore not torn down by swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int arg2) {
				// leftMargin is currentPage * half-step plus the drag offset. For example, with
				// tabWidth 480 the step is 240. Dragging halfway from page 0 (position 0, offset
				// 0.5) gives 0 + 120 = 120. Dragging back from page 1 (position 0, offset 0.7)
				// gives 240 + 240 * (-0.3) = 168. Any other pairing of currentPage and position
				// leaves the margin as it was. tabWidth / 2 uses integer division.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabImage
						.getLayoutParams();
				if (currentPage == 0 && position == 0) {
					layoutParams.leftMargin = (int) (currentPage * (tabWidth / 2)
							+ ((tabWidth * 1.0 / 2) * positionOffset));
				} else if (currentPage == 1 && position == 0) {
					layoutParams.leftMargin = (int) (currentPage * (tabWidth / 2)
							+ ((tabWidth * 1.0 / 2) * (positionOffset - 1)));
				} else if (currentPage == 1 && position == 1) {
					layoutParams.leftMargin = (int) (currentPage * (tabWidth / 2)
							+ ((tabWidth * 1.0 / 2) * positionOffset));
				} else if (currentPage == 2 && position == 1) {
					layoutParams.leftMargin = (int) (currentPage * (tabWidth / 2)
							+ (tabWidth * 1.0 / 2) * (positionOffset - 1));
				}
				tabImage.setLayoutParams(layoutParams);
			}

			@Override
			public void onPageSelected(int position) {
				// The selected tab gets the title color and fake bold; the other two go gray and
				// lose the bold.
				switch (position) {
					case 0:
						carText.setTextColor(context.getResources()
								.getColor(R.color.text_titile));
						carText.getPaint().setFakeBoldText(true);
						detailText.setTextColor(context.getResources()
								.getColor(R.color.gray_color));
						detailText.getPaint().setFakeBoldText(false);
						allocationText.setTextColor(context.getResources()
								.getColor(R.color.gray_color));
						allocationText.getPaint().setFakeBoldText(false);
						break;
					case 1:
						carText.setTextColor(context.getResources()
								.getColor(R.color.gray_color));
						carText.getPaint().setFakeBoldText(false);
						detailText.setTextColor(context.getResources()
								.getColor(R.color.text_titile));
						detailText.getPaint().setFakeBoldText(true);
						allocationText.setTextColor(context.getResources()
								.getColor(R.color.gray_color));
						allocationText.getPaint().setFakeBoldText(false);
						break;
					case 2:
						carText.setTextColor(context.getResources()
								.getColor(R.color.gray_color));
						carText.getPaint().setFakeBoldText(false);
						detailText.setTextColor(context.getResources()
								.getColor(R.color.gray_color));
						detailText.getPaint().setFakeBoldText(false);
						allocationText.setTextColor(context.getResources()
								.getColor(R.color.text_titile));
						allocationText.getPaint().setFakeBoldText(true);
						break;
				}
				// Updated after the styling so that onPageScrolled measures from the newly
				// selected page.
				currentPage = position;
			}
		});
	}

	/**
	 * 促销车详情页数据
	 */
	private void loadDetailData() {
		showProcessDialog();
		HashMap<String, Object> map = new HashMap<>();
		map.put("tid", tid);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.specialCarDetailUrl, map, new ResponseCallback() {
			@Override
			public void onSuccess(Object data) {
				dismissProcessDialog();
				try {
					JSONObject jsonObject = new JSONObject(data.toString());
					// Only the "info" object is mapped into carDetail.
					carDetail = JSON.parseObject(jsonObject.getJSONObject("info").toString(), CarStyleDetailBean.class);
					Intent intent = new Intent("com.special.car.detail.data");
					// Limiting the broadcast to this package means only this app's receivers get
					// the detail bean.
					intent.setPackage(getPackageName());
					intent.putExtra("data", carDetail);
					sendBroadcast(intent);

					// 选择颜色dialog
					detailDialog = new SpecialDetailDialog(context, carDetail, SpecialCarNewDetailActivity.this);
					// Dismissing the dialog by cancelling still pushes the current selection into
					// the first page.
					detailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sendSpecification();
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				dismissProcessDialog();
				showToast(error);
			}
		});
	}

	/**
	 * 设置PK图标
	 */
	private void refreshPkIcon() {
		// An empty list hides the icon.
		List<CarPkModel> carList = carPkService.findAllCarPkModels();
		if (carList.size() == 0) {
			pkImage.setVisibility(View.GONE);
		}
		// 判断集合当中是否有该车
		for (CarPkModel car : carList) {
			// Each non-matching car hides the icon, and a match shows it and stops the loop. So
			// the icon ends visible only if this car's id is present. Before the load,
			// car_detail_id does not equal any stored id, so the icon stays hidden.
			if (car.getCarId().toString().equals(carDetail.car_detail_id)) {
				// 改变其图标为选中状态
				pkImage.setVisibility(View.VISIBLE);
				break;
			} else {
				pkImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 切换比价
	 */
	private void toggleContrast() {
		// Does nothing until the detail has an id, which must parse as an integer.
		if (!TextUtils.isEmpty(carDetail.car_detail_id)) {
			CarPkModel car = new CarPkModel();
			car.setCarId(Integer.valueOf(carDetail.car_detail_id));
			car.setName(carDetail.cpp_detail_name + " " + carDetail.car_detail_name);
			car.setIsChecked(true);
			// Acts as a toggle. An absent car is saved and the icon shown; a present car is
			// deleted and the icon hidden.
			if (carPkService.findCarPkModel(car.getCarId()) == null) {
				pkImage.setVisibility(View.VISIBLE);
				carPkService.saveCarPkModel(car);
			} else {
				pkImage.setVisibility(View.GONE);
				carPkService.deleteCarPkModel(car);
			}
		}
	}

	/**
	 * 加入购物车
	 */
	private void showBuyDialog() {
		showProcessDialog();
		HashMap<String, Object> map = new HashMap<>();
		map.put("tid", tid);
		// Adds the car to the cart on the server first. The popup appears only after that
		// succeeds.
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.addCartUrl, map, new ResponseCallback() {
			@Override
			public void onSuccess(Object data) {
				dismissProcessDialog();
				buyDialog = new BuyPopupWindow(context);
				buyDialog.showAt(buyImage);
			}

			@Override
			public void onFailure(String error) {
				dismissProcessDialog();
				showToast(error);
			}
		});
	}

	/**
	 * 提交
	 */
	private void submitOrder() {
		// Checks color first, then city, and shows one toast for the first check that fails.
		if (TextUtils.isEmpty(selectedColor)) {
			showToast("请选择颜色");
		} else if (cityId == 0) {
			showToast("请选择提车城市");
		} else {
			// Drops the last character of each CalculatorData name and parses the rest as an int.
			// For example, "36A" would give 36.
			int percent = Integer.valueOf(CalculatorData.getDepreciationName().substring(0, CalculatorData.getDepreciationName().length() - 1));
			int year = Integer.valueOf(CalculatorData.getYearsName().substring(0, CalculatorData.getYearsName().length() - 1));
			showProcessDialog();
			HashMap<String, Object> map = new HashMap<>();
			map.put("tid", tid);
			map.put("sfNum", percent); // 首付比例
			map.put("fqYear", year); // 分期数
			new NetworkRequest().requestWithAuthCallback(ApiEndpoints.recordOrderUrl, map, new ResponseCallback() {
				@Override
				public void onSuccess(Object data) {
					dismissProcessDialog();
					// Pushes the final choice into page 0 and closes the dialog before moving on.
					sendSpecification();
					Intent intent = new Intent(context, MyCalculatorOrderActivity.class);
					intent.putExtra("bean", carDetail);
					intent.putExtra("tid", tid);
					// Still 0 if no store was picked.
					intent.putExtra("s4_id", storeId); // 4s店id
					intent.putExtra("color", selectedColor);
					intent.putExtra("colorValue", selectedColorValue);
					intent.putExtra("4S_name", storeName);
					intent.putExtra("img", carDetail.cpp_detail_image);
					intent.putExtra("car_detail_name", carDetail.car_detail_name);
					intent.putExtra("cpp_detail_name", carDetail.cpp_detail_name);
					intent.putExtra("zhidaojia", carDetail.zhi_dao_jia);
					intent.putExtra("dingjin", carDetail.ding_jin);
					intent.putExtra("ziying", carDetail.ziying);
					intent.putExtra("price_type", carDetail.price_type);
					intent.putExtra("shoufu", carDetail.shoufu);
					intent.putExtra("yuegong", carDetail.monthFor);
					intent.putExtra("qishu", carDetail.pNum);
					intent.putExtra("city_id", cityId);
					intent.putExtra("city_name", cityName);
					intent.putExtra("sale_address", saleAddress);
					intent.putExtra("lng", lng);
					intent.putExtra("lat", lat);
					startActivity(intent);
				}

				@Override
				public void onFailure(String error) {
					dismissProcessDialog();
					showToast(error);
				}
			});
		}
	}

	/**
	 * 发送给fragment款式数据
	 */
	private void sendSpecification() {
		// The store name wins, and the city name is used when the store is empty.
		String place = TextUtils.isEmpty(storeName) ? cityName : storeName;
		// JSONObject.quote makes each value a safe JavaScript string literal. String.valueOf turns
		// null into the text "null", so with no color, no store and no city the call becomes
		// specification("null", "null").
		fragment.loadUrl("javascript:specification(" + JSONObject.quote(String.valueOf(selectedColor)) + ", " + JSONObject.quote(String.valueOf(place)) + ")");
		if (detailDialog != null && detailDialog.isShowing()) {
			detailDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 4 comes from onCityClick. A new city triggers a fresh
		// store lookup for it.
		if (resultCode == RESULT_OK && requestCode == 4) { // 城市
			if (data != null) {
				cityName = data.getStringExtra("selectCity");
				// A missing cityCode reads as 0, which submitOrder treats as no city.
				cityId = data.getIntExtra("cityCode", 0);
				detailDialog.setCityText(cityName);
				loadStoreList();
			}
		}
		// The store picker signals success with result code 2 rather than RESULT_OK. It updates
		// the city name but leaves cityId as it was.
		if (resultCode == 2 && requestCode == 1) { // 展示店
			if (data != null) {
				cityName = data.getStringExtra("cityName");
				storeName = data.getStringExtra("s4name");
				storeId = data.getIntExtra("s4id", 0);
				lng = data.getStringExtra("lng");
				lat = data.getStringExtra("lat");
				saleAddress = data.getStringExtra("sale_address");
				detailDialog.setAddressText(storeName);
			}
		}
	}

	/**
	 * 查询4s店
	 */
	private void loadStoreList() {
		showProcessDialog();
		HashMap<String, Object> map = new HashMap<>();
		map.put("tid", tid);
		map.put("city_id", cityId);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.tejiache4CitysUrl, map, new ResponseCallback() {
			@Override
			public void onSuccess(Object data) {
				dismissProcessDialog();
				try {
					JSONObject jsonObject = new JSONObject(data.toString());
					// optJSONArray gives null when "info" is missing or not an array, and that
					// case becomes an empty list.
					org.json.JSONArray arrayList = jsonObject.optJSONArray("info");
					storeList = arrayList == null ? new ArrayList<CarStoreAddressBean>() : JSONArray.parseArray(arrayList.toString(), CarStoreAddressBean.class);
					// With no stores, the address row is hidden and storeName cleared, so
					// sendSpecification falls back to the city name.
					if (storeList == null || storeList.size() == 0) {
						hasStore = false;
						detailDialog.setAddressVisible(hasStore);
						storeName = "";
						detailDialog.setAddressText(storeName);
					} else {
						// With stores, the row is shown and any earlier storeName is kept.
						hasStore = true;
						detailDialog.setAddressVisible(hasStore);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				dismissProcessDialog();
				showToast(error);
			}
		});
	}

	/**
	 * 注册广播接收者
	 */
	private void registerDetailReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.special.car.detail.dialog");
		// The priority only affects ordered broadcasts.
		filter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(detailReceiver, filter);
	}

	/**
	 * 注销详情页广播
	 */
	private void unregisterDetailReceiver() {
		if (detailReceiver != null) {
			context.unregisterReceiver(detailReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterDetailReceiver(); // 详情页
		// Resets the CalculatorData values that submitOrder reads.
		CalculatorData.clearAll();
		super.onDestroy();
	}

	/**
	 * 接收广播
	 */
	private BroadcastReceiver detailReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only once the dialog exists. It then re-applies the city, store and address
			// visibility held in this activity.
			if ("com.special.car.detail.dialog".equals(intent.getAction()) && detailDialog != null) {
				detailDialog.showWindow();
				detailDialog.setCityText(cityName);
				detailDialog.setAddressText(storeName);
				detailDialog.setAddressVisible(hasStore);
			}
		}
	};

	@Override
	public void onColorSelected(String color, String selectedColorValue) {
		// Stores the choice. submitOrder needs the color to be set.
		this.selectedColor = color;
		this.selectedColorValue = selectedColorValue;
	}

	/**
	 * 选择城市
	 */
	@Override
	public void onCityClick() {
		Intent intent = new Intent(context, MySetting_selectCityActivity.class);
		intent.putExtra("type", "MyProfileActivity_city");
		// Request code 4 is matched in onActivityResult.
		startActivityForResult(intent, 4);
	}

	/**
	 * 选择地址
	 */
	@Override
	public void onAddressClick() {
		Intent intent = new Intent(context, Car4SStoreAdressActivity.class);
		// Passes carDetail.id under the "tid" key, not this activity's tid field. Request code 1
		// is matched in onActivityResult.
		intent.putExtra("tid", carDetail.id);
		startActivityForResult(intent, 1);
	}

	/**
	 * 确认
	 */
	@Override
	public void onConfirm() {
		// Goes through the same checks as the OK button.
		submitOrder();
	}

	/**
	 * 取消
	 */
	@Override
	public void onCancelClick() {
		// Cancelling keeps whatever has been chosen so far and shows it on page 0.
		sendSpecification();
	}
}
