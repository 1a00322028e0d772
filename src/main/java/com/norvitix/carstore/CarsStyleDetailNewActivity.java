/*
 * Shows the detail page for one discounted car, identified by the "tid" extra, as a native frame
 * around a WebView page. loadCarDetail fills carDetail, which drives the favorite and deposit
 * buttons. The page talks back through the "HostApp" bridge: getSpecification opens a bottom
 * dialog for picking a color, a pickup city and an optional 4S store. Picking a city reloads the
 * store list, and the store picker's reply arrives in onActivityResult. Closing the dialog passes
 * the choices back to the page through sendSpecification. The buy buttons check login, color and
 * city, then open the order screen using the fields the dialog filled.
 */
package com.norvitix.carstore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.car.CarStyleSettingAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.application.LocalApplication;
import com.norvitix.carstore.adapter.ColorTagAdapter;
import com.norvitix.entity.CarStoreAddressBean;
import com.norvitix.entity.CarStyleDetailBean;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarsStyleDetailNewActivity extends BaseActivity {

	private LinearLayout backLayout;

	private TextView shareView;

	private WebView webView;

	private LinearLayout consultationLayout;

	private LinearLayout collectLayout;

	private Button payButton;

	/**
	 * Starts as an empty bean so the dialog and click handlers can read its fields before the
	 * detail reply arrives; a successful reply replaces it completely.
	 */
	private CarStyleDetailBean carDetail = new CarStyleDetailBean();

	/**
	 * Read from the launching intent; -1 when the extra is missing, and sent as-is in the page URL
	 * and both requests.
	 */
	private int carTid;

	private ImageView favIconView;

	private TextView favTextView;

	/**
	 * Server id of this user's favorite record, where 0 means not favorited; cancelFavorite sends
	 * it as "id", so it must match the record that addFavorite or the detail reply reported.
	 */
	private int favoriteId;

	private Dialog specDialog;

	private Button buyButton;

	private RelativeLayout colorLayout;

	/**
	 * Empty means no color chosen; the buy path refuses to continue while it is empty.
	 */
	private String selectedColor;

	private TextView carCityView;

	private String cityName;

	/**
	 * 0 means no pickup city chosen; the buy path requires a nonzero value.
	 */
	private int cityId;

	private TextView store4sView;

	private String store4sName;

	/**
	 * 0 when no store is chosen; a city pick resets it, and the order screen receives it as
	 * "s4_id".
	 */
	private int store4sId;

	private List<CarStoreAddressBean> storeList = new ArrayList<CarStoreAddressBean>();

	private TextView store4sCityView;

	private TextView store4sNameView;

	private View lineView;

	private LinearLayout store4sLayout;

	private String longitude;

	private String latitude;

	private String saleAddress;

	private TextView priceView;

	private TextView priceLogoView;

	/**
	 * Raw amount passed to the order screen; the dialog shows it divided by 10000, so 158000 is
	 * formatted from the text "15.8".
	 */
	private int selectedPrice;

	/**
	 * Index into carDetail.colors for the chosen tag, or -1; it is set together with
	 * selectedColor, so a non-empty color always has a valid index.
	 */
	private int selectedColorIndex = -1;

	private int price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_cars_style_detail_new);
		// Becomes -1 when the activity is started without a "tid" extra.
		carTid = getIntent().getIntExtra("tid", -1);
		initViews();
		// The detail request and the page load run at the same time, and either may finish first.
		loadCarDetail();
		// The page URL carries the car id and the saved "cityId" preference, or 0 if none was
		// saved, e.g. ...carDetail.x?tid=42&cityId=0.
		loadWebUrl(ApiEndpoints.apiBaseUrl
				+ "qctm/app/carDetail.x?tid="
				+ carTid
				+ "&cityId="
				+ LocalApplication.getInstance().prefs.getInt("cityId", 0));
		// payButton is not bound here; it only gets a listener once the detail reply shows the car
		// is still on sale.
		bindListeners();
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.wv_cars_style_new);
		shareView = (TextView) findViewById(R.id.tv_share);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);

		consultationLayout = (LinearLayout) findViewById(R.id.ll_consultation);
		collectLayout = (LinearLayout) findViewById(R.id.ll_collect);
		payButton = (Button) findViewById(R.id.btn_zhifu_subscription);

		favIconView = (ImageView) findViewById(R.id.iv_start_fav);
		favTextView = (TextView) findViewById(R.id.tv_favorate);
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		shareView.setOnClickListener(this);
		consultationLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
	}

	private void loadCarDetail() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", carTid);
		new NetworkRequest().requestWithAuthCallback(
				ApiEndpoints.tejiache4DetailUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject obj = new JSONObject(t.toString());
							carDetail = JSON.parseObject(
									obj.getJSONObject("info").toString(),
									CarStyleDetailBean.class);
							// A favoritId of 0 shows the unfavorited label. onClick later reads
							// this label text to choose between adding and cancelling.
							favoriteId = carDetail.favoritId;
							if (carDetail.favoritId == 0) {
								favIconView
										.setBackgroundResource(R.drawable.icon_shou);
								favTextView.setText("收藏");
							} else {
								favIconView
										.setBackgroundResource(R.drawable.icon_shoule);
								favTextView.setText("已收藏");
							}
							// Status 2 shows the off-shelf text and attaches no listener, so the
							// button does nothing; any other status enables the deposit button.
							if (carDetail.status != 2) {
								payButton.setText("支付定金 ￥ "
										+ carDetail.ding_jin);
								payButton.setTextColor(getResources().getColor(
										R.color.white));
								payButton.setBackgroundColor(getResources()
										.getColor(R.color.text_red));
								payButton.setOnClickListener(CarsStyleDetailNewActivity.this);
							} else {
								payButton.setText("商品已下架");
								payButton.setTextColor(getResources().getColor(
										R.color.text_red));
								payButton.setBackgroundColor(getResources()
										.getColor(R.color.line_color));
							}
						} catch (JSONException e) {
							// On a parse failure carDetail stays as it was and the buttons keep
							// their layout state.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String t) {
						// Clears any progress dialog still open from the page load before showing
						// the server message.
						dissmissDialog();
						showToast(t);
					}
				});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl(String url) {
		// JavaScript must be on for the page's calls into the "HostApp" object, which exposes the
		// @JavascriptInterface methods of this activity.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.addJavascriptInterface(this, "HostApp");
		// Every page load shows the progress dialog and hides it when done, so navigations inside
		// the WebView show it as well.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				dissmissDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProcessDilaog();
			}

		});

		webView.setWebChromeClient(new WebChromeClient());
	}

	@JavascriptInterface
	public void getSpecification() {
		// Bridge calls arrive on a WebView thread, not the main thread, so the dialog is built
		// inside runOnUiThread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showSpecDialog();
			}
		});
	}

	@JavascriptInterface
	public void goCarDetailId(String carId) {
		// Integer.valueOf throws NumberFormatException on the UI thread if the page passes text
		// that is not a number.
		final String car_id = carId;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent carStyleListIntent = new Intent();
				carStyleListIntent.setClass(mContext,
						CarStyleSettingAction.class);
				carStyleListIntent.putExtra("id", Integer.valueOf(car_id));
				startActivity(carStyleListIntent);
			}
		});
	}
 
	@JavascriptInterface
	public void goTejiaCar(final String data) {
		try {
			JSONObject obj = new JSONObject(data);
			String tid = obj.optString("tid");
			Intent carStyleListIntent = new Intent();
			carStyleListIntent.setClass(mContext,
					CarsStyleDetailNewActivity.class);
			carStyleListIntent.putExtra("tid", Integer.valueOf(tid));
			webView.getContext().startActivity(carStyleListIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void goNews(final String data) {
		try {
			JSONObject obj = new JSONObject(data);
			int aid = obj.optInt("aid");
			Intent myIntent = new Intent();

			myIntent.setClass(webView.getContext(), NewsDetailAction.class);
			myIntent.putExtra("id", aid);
			webView.getContext().startActivity(myIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void showSpecDialog() {
		// Each call builds a new dialog and rebinds priceView, store4sLayout and the other view
		// fields. loadStores and onActivityResult then update whichever dialog was built last.
		specDialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View dialogView = View.inflate(mContext,
				R.layout.dialog_car_style_detail_new, null);
		
		priceView = (TextView) dialogView.findViewById(R.id.tv_dialog_price);
		TextView buyedCountView = (TextView) dialogView
				.findViewById(R.id.tv_dialog_buyed_count);
		ImageView dialogImage = (ImageView) dialogView
				.findViewById(R.id.iv_dialog);
		LinearLayout cancelLayout = (LinearLayout) dialogView
				.findViewById(R.id.iv_dialog_cancle);
		store4sLayout = (LinearLayout) dialogView
				.findViewById(R.id.ll_4S_store);
		TagFlowLayout colorFlowLayout = (TagFlowLayout) dialogView
				.findViewById(R.id.gv_color);
		buyButton = (Button) dialogView.findViewById(R.id.btn_dialog_to_buy);
		colorLayout = (RelativeLayout) dialogView
				.findViewById(R.id.rl_dialog_show_color);
		store4sCityView = (TextView) dialogView
				.findViewById(R.id.tv_dialog_4s_city);
		store4sNameView = (TextView) dialogView
				.findViewById(R.id.tv_dialog_4s_name);
		priceLogoView  = (TextView) dialogView
				.findViewById(R.id.tv_price_logo);
		LinearLayout carCityLayout = (LinearLayout) dialogView
				.findViewById(R.id.ll_car_city);
		carCityView = (TextView) dialogView.findViewById(R.id.tv_car_city);
		store4sView = (TextView) dialogView.findViewById(R.id.tv_4s_store);
		lineView = (View) dialogView.findViewById(R.id.view_line);
		
		// price_type 1 shows the down payment (shoufu); any other value shows current_price. The
		// chosen amount also becomes selectedPrice for the order.
		if(carDetail.price_type==1){
			priceLogoView.setText("首付: ￥");
			priceView.setText(MoneyFormatUtil.formatAmount(String.valueOf(carDetail.shoufu/10000.0)));
			selectedPrice = carDetail.shoufu;
		}else{
			priceLogoView.setText("￥");
			priceView.setText(MoneyFormatUtil.formatAmount(String.valueOf(carDetail.current_price/10000.0)));
			selectedPrice = carDetail.current_price;
		}

		buyedCountView.setText(carDetail.yi_chu_shou + "人已购");
		ImageDisplayUtils.displayUnscaled(dialogImage, carDetail.cpp_detail_image);
		// Limits the flow layout to one checked tag, which matches the single selectedColorIndex
		// kept by the listener.
		colorFlowLayout.setMaxSelectCount(1);
		colorFlowLayout
				.setAdapter(new ColorTagAdapter(mContext, carDetail.colors));
		// Choices are reset on every open, so the user picks color and city again each time the
		// dialog appears.
		selectedColor = "";
		selectedColorIndex = -1;
		cityId = 0;
		cityName = "";
		store4sId = 0;
		store4sName = "";
		colorFlowLayout
				.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

					@Override
					public boolean onTagClick(View view, int position,
							FlowLayout parent) {
						// tapping the selected color again clears the selection
						if (selectedColorIndex == position) {
							selectedColor = "";
							selectedColorIndex = -1;
						} else {
							// position indexes carDetail.colors, the same list handed to
							// ColorTagAdapter.
							selectedColor = carDetail.colors.get(position).color;
							selectedColorIndex = position;
						}
						// Returning true marks the tap as handled.
						return true;
					}
				});

		// Handled in onClick under ll_car_city, which starts the city picker with request code 4.
		carCityLayout.setOnClickListener(this);
		// Both the cancel icon and a back-button cancel call sendSpecification, so the page
		// receives the current choices whenever the dialog closes either way.
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendSpecification();
			}
		});

		// Same on-sale rule as payButton: only a status other than 2 gets the deposit text and a
		// click listener.
		if (carDetail.status != 2) {
			buyButton.setText("支付定金 ￥ " + carDetail.ding_jin);
			buyButton.setTextColor(getResources().getColor(R.color.white));
			buyButton.setBackgroundColor(getResources().getColor(
					R.color.text_red));
			buyButton.setOnClickListener(this);
		} else {
			buyButton.setText("商品已下架");
			buyButton
					.setTextColor(getResources().getColor(R.color.text_red));
			buyButton.setBackgroundColor(getResources().getColor(
					R.color.line_color));
		}

		specDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				sendSpecification();
			}
		});
		// Anchors the dialog to the bottom of the screen at full width, and removes decor padding
		// so it reaches both edges.
		Window window = specDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogStyle);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		specDialog.setContentView(dialogView);
		specDialog.show();
	}

	// Hands the chosen color and 4S store (or city) back to the page, then closes the dialog.
	private void sendSpecification() {
		// Calls the page's specification(color, place). The place is the store name, or the city
		// name when no store is chosen. With nothing chosen the call is specification("", "").
		webView.loadUrl("javascript:specification(" + toJsString(selectedColor) + ", "
				+ toJsString(TextUtils.isEmpty(store4sName) ? cityName : store4sName)
				+ ")");
		// The dialog is dismissed after the script is queued, so the page gets the choices even as
		// the dialog closes.
		specDialog.dismiss();
	}

	private static String toJsString(String value) {
		return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
	}

	private void addFavorite() {
		// Sends a msgType 102 envelope with the session, uid (preference default "0") and param
		// {uid, type 2, valueId car id}. The envelope is Base64-encoded and posted as "msg" to
		// requestmsg.x. The reply's data.info becomes favoriteId, e.g. {"data":{"info":88}} gives
		// 88.
		showProcessDilaog();
		JSONObject params = new JSONObject();
		final String uid = LocalApplication.getInstance().prefs.getString(
				"uid", "0");
		String session = LocalApplication.getInstance().prefs.getString(
				"session", "");
		try {
			params.put("uid", uid);
			params.put("type", 2);
			params.put("valueId", carDetail.id);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String requestmsg = "{msgType:102,session:'" + session + "',uid:" + uid
				+ ",clientType:1,param:" + params.toString() + "}";
		String reqmsg = Base64Util.base64Encode(requestmsg.getBytes());
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("msg", reqmsg);
		request.requestWithAuthCallback(ApiEndpoints.apiBaseUrl
				+ "requestmsg.x", info, new ResponseCallback() {

			@Override
			public void onSuccess(Object t) {
				// The label switches to favorited before the reply is parsed, and the next tap on
				// the collect row will cancel.
				favIconView.setBackgroundResource(R.drawable.icon_shoule);
				favTextView.setText("已收藏");
				com.alibaba.fastjson.JSONObject resultObj = com.alibaba.fastjson.JSONObject
						.parseObject(t.toString());
				com.alibaba.fastjson.JSONObject infoObj = resultObj
						.getJSONObject("data");
				favoriteId = infoObj.getInteger("info");
				dissmissDialog();
				showToast("收藏成功");
			}

			@Override
			public void onFailure(String t) {
				dissmissDialog();
				showToast(t);
			}
		});
	}

	private void cancelFavorite() {
		// Sends a msgType 104 envelope holding only the favorite record id. On success the label
		// goes back to the unfavorited text, so the next tap adds again. favoriteId keeps its old
		// value.
		showProcessDilaog();
		JSONObject params = new JSONObject();
		final String uid = LocalApplication.getInstance().prefs.getString(
				"uid", "0");
		String session = LocalApplication.getInstance().prefs.getString(
				"session", "");
		try {
			params.put("id", favoriteId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String requestmsg = "{msgType:104,session:'" + session + "',uid:" + uid
				+ ",clientType:1,param:" + params.toString() + "}";
		String reqmsg = Base64Util.base64Encode(requestmsg.getBytes());
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("msg", reqmsg);
		request.requestWithAuthCallback(ApiEndpoints.apiBaseUrl
				+ "requestmsg.x", info, new ResponseCallback() {

			@Override
			public void onSuccess(Object t) {
				favIconView.setBackgroundResource(R.drawable.icon_shou);
				favTextView.setText("收藏");
				dissmissDialog();
				showToast("已取消收藏");
			}

			@Override
			public void onFailure(String t) {
				dissmissDialog();
				showToast(t);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_share:
			if (carDetail == null) {
				break;
			}
			String shareUrl = ApiEndpoints.apiBaseUrl + "tejiache4/share_tejiache_info/" + carDetail.id;
			Intent myIntent = new Intent(this, ShareAction.class);
			// Share sends the bean's share title, URL, image and description to ShareAction with
			// type 1.
			myIntent.putExtra("title", carDetail.shareTitle);
			myIntent.putExtra("url", carDetail.shareUrl);
			myIntent.putExtra("image", carDetail.shareImage);
			myIntent.putExtra("type", 1);
			myIntent.putExtra("content", carDetail.shareDesc);
			startActivity(myIntent);
			break;
		case R.id.ll_consultation:
			if (carDetail == null) {
				break;
			}
			// ACTION_DIAL only opens the dialer with cusPhone filled in; the user still places the
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + carDetail.cusPhone);
			intent.setData(data);
			startActivity(intent);
			break;

		case R.id.ll_collect:
			String token = LocalApplication.getInstance().prefs.getString("token", "");
			StatService.onEvent(mContext, "Commodity_Collection", "商品详细-收藏");
			// With no saved token the user is sent to login with request code 2. onActivityResult
			// has no branch for that code, so the user taps again after logging in.
			if (TextUtils.isEmpty(token)) {
				Intent gotoLoginIntent = new Intent(mContext, Login2Activity.class);
				showToast("请先登录");
				startActivityForResult(gotoLoginIntent, 2);
			} else {
				// Chooses add or cancel from the visible label, so the label and favoriteId must
				// stay in step.
				if ("收藏".equals(favTextView.getText().toString().trim())) {
					addFavorite();
				} else {
					cancelFavorite();
				}
			}
			break;
		case R.id.btn_zhifu_subscription:
		// The page button and the dialog button share one path. Checks run in this order: login,
		// color, city. A store is optional, and with none chosen s4_id is 0 and 4S_name is empty.
		case R.id.btn_dialog_to_buy:
			String token2 = LocalApplication.getInstance().prefs.getString("token", "");
			if (TextUtils.isEmpty(token2)) {
				Intent gotoLoginIntent = new Intent(mContext, Login2Activity.class);
				showToast("请先登录");
				startActivityForResult(gotoLoginIntent, 2);
			} else {
				if (TextUtils.isEmpty(selectedColor)) {
					showToast("请选择颜色");
				} else if (cityId == 0) {
					showToast("请选择提车城市");
				} else {
					Intent submitOrderIntent = new Intent(mContext, SubmitOrder2Activity.class);
					submitOrderIntent.putExtra("tid", carDetail.id);
					submitOrderIntent.putExtra("s4_id", store4sId);
					submitOrderIntent.putExtra("color", selectedColor);
					// colorValue comes from the same colors entry that the tag listener used for
					// selectedColor.
					submitOrderIntent.putExtra("colorValue", carDetail.colors.get(selectedColorIndex).value);
					submitOrderIntent.putExtra("4S_name", store4sName);
					submitOrderIntent.putExtra("img", carDetail.cpp_detail_image);

					submitOrderIntent.putExtra("car_detail_name", carDetail.car_detail_name);
					submitOrderIntent.putExtra("cpp_detail_name", carDetail.cpp_detail_name);
					submitOrderIntent.putExtra("price",selectedPrice);
					submitOrderIntent.putExtra("zhidaojia", carDetail.zhi_dao_jia);

					submitOrderIntent.putExtra("dingjin", carDetail.ding_jin);
					submitOrderIntent.putExtra("ziying", carDetail.ziying);
					submitOrderIntent.putExtra("price_type", carDetail.price_type);
					submitOrderIntent.putExtra("shoufu", carDetail.shoufu);
					submitOrderIntent.putExtra("yuegong", carDetail.monthFor);
					submitOrderIntent.putExtra("qishu", carDetail.pNum);

					submitOrderIntent.putExtra("city_id", cityId);
					submitOrderIntent.putExtra("city_name", cityName);
					submitOrderIntent.putExtra("sale_address", saleAddress);
					submitOrderIntent.putExtra("lng", longitude);
					submitOrderIntent.putExtra("lat", latitude);
					startActivity(submitOrderIntent);
				}
			}
			break;
		case R.id.iv_dialog_cancle:
			sendSpecification();
			specDialog.dismiss();
			break;
		case R.id.ll_car_city:
			// The city picker answers with RESULT_OK under request code 4, and onActivityResult
			// reads "selectCity" and "cityCode".
			Intent cityIntent = new Intent(mContext, MySetting_selectCityActivity.class);
			cityIntent.putExtra("type", "MyProfileActivity_city");
			startActivityForResult(cityIntent, 4);
			break;
		case R.id.ll_4S_store:
			// The store picker receives the car id and answers with the custom result code 2 under
			// request code 1.
			Intent car4sIntent = new Intent(mContext, Car4SStoreAdressActivity.class);
			car4sIntent.putExtra("tid", carDetail.id);
			startActivityForResult(car4sIntent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new city clears any chosen store, because stores are listed per city, and then reloads
		// that city's store list.
		if (resultCode == RESULT_OK && requestCode == 4 && data != null) {
			cityName = data.getStringExtra("selectCity");
			carCityView.setText(cityName);
			cityId = data.getIntExtra("cityCode", 0);
			store4sId = 0;
			store4sName = "";
			loadStores();
		}
		// The store reply overwrites cityName with the store's city and fills the address and
		// coordinates for the order. The price text is rebuilt from carDetail using the same rule
		// as when the dialog opened. The store row is then hidden and colorLayout shows the chosen
		// city and store.
		if (resultCode == 2 && requestCode == 1 && data != null) {
			cityName = data.getStringExtra("cityName");
			store4sName = data.getStringExtra("s4name");
			price = data.getIntExtra("price", 0);
			store4sId = data.getIntExtra("s4id", 0);
			longitude = data.getStringExtra("lng");
			latitude = data.getStringExtra("lat");
			saleAddress = data.getStringExtra("sale_address");
			//设置价格
			if(carDetail.price_type==1){
				priceLogoView.setText("首付: ￥");
				priceView.setText(MoneyFormatUtil.formatAmount(String.valueOf(carDetail.shoufu/10000.0)));
				selectedPrice= carDetail.shoufu;
			}else{
				priceLogoView.setText("￥");
				priceView.setText(MoneyFormatUtil.formatAmount(String.valueOf(carDetail.current_price/10000.0)));
				selectedPrice = carDetail.current_price;
			}
			store4sLayout.setVisibility(View.GONE);
			colorLayout.setVisibility(View.VISIBLE);
			store4sCityView.setText(cityName);
			store4sNameView.setText(store4sName);
		}
	}

	/**
	 * Fetches the stores for this car and cityId; it runs after each city pick.
	 */
	private void loadStores() {
		showProcessDilaog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", carTid);
		params.put("city_id", cityId);
		new NetworkRequest().requestWithAuthCallback(
				ApiEndpoints.tejiache4CitysUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object t) {
						dissmissDialog();
						try {
							JSONObject obj = new JSONObject(t.toString());
							org.json.JSONArray info = obj.optJSONArray("info");
							// A missing "info" array is treated like an empty list.
							storeList = info == null ? null : JSONArray.parseArray(
									info.toString(),
									CarStoreAddressBean.class);
							// With no stores, the store row, divider and both layouts are hidden
							// and store4sName is cleared, so sendSpecification sends the city name
							// instead. Otherwise the store row appears and opens the store picker
							// when tapped.
							if (storeList == null || storeList.size() == 0) {
								store4sView.setVisibility(View.GONE);
								lineView.setVisibility(View.GONE);
								store4sLayout.setVisibility(View.GONE);
								colorLayout.setVisibility(View.GONE);
								store4sName  = "";
							} else {
								store4sView.setVisibility(View.VISIBLE);
								lineView.setVisibility(View.VISIBLE);
								store4sLayout.setVisibility(View.VISIBLE);
								colorLayout.setVisibility(View.GONE);
								store4sLayout.setOnClickListener(CarsStyleDetailNewActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String t) {
						dissmissDialog();
						showToast(t);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView once the activity is gone, which ends the page and its bridge
		// calls.
		webView.destroy();
	}
}
