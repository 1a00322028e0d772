/*
 * Collects a dealer's registration details (legal person, phone, company names, dealer type, main
 * brands, business licence photo, city and map position) and sends them either as a new dealer or
 * as an edit of an existing one. onCreate reads the "isModify" flag and JSON extra, then finds the
 * views, sets up the map and prefills the form, in that order. Clicks open pickers for dealer
 * type, brands, licence photo, city and map point, and their results come back through
 * onActivityResult and onItemSelected into shared fields such as cityId, dealerType, latitude,
 * longitude, mainBrandMessage and licenseImageUrl. The licence photo is uploaded as soon as it is
 * picked, and only its returned URL is sent with the form. Submitting posts those fields to the
 * add or update endpoint depending on isModify.
 */
package com.norvitix.mypage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.norvitix.api.CarReserveApi;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.entity.BrandAndChildBranBeen;
import com.norvitix.entity.JoinTheMerchantBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtil;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.BottomMenuDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the dialog listener for the dealer-type menu, so its index arrives in
 * onItemSelected.
 */
public class JoinTheMerchantActivity extends BaseActivity implements
		BottomMenuDialog.OnItemSelectedListener {

	private LinearLayout backLayout,// 返回层
			submitLayout,// 提交信息布局
			needCutLayout;
	private EditText legalPersonNameInput,// 法人姓名
			legalPersonPhoneInput,// 联系电话
			companyNameInput,// 企业名称
			companySimpleNameInput;// 企业简称
	private LinearLayout dealerStyleLayout;// 经销商类型布局
	private TextView dealerStyleText;// 经销商类型
	private LinearLayout mainBrandLayout;// 经营主营品牌
	private TextView mainBrandText;// 展示主营品牌布局
	private LinearLayout businessLicenseLayout;// 营业执照布局
	private ImageView businessLicenseImage;// 营业执照缩略图

	private LinearLayout selectAddressLayout;// 选择地区布局
	private TextView selectAddressText;// 选择的城市
	private EditText companyAddressInput;// 企业地址
	private MapView mapView;// 地图控件
	private TextView markMapText;// 标记地图

	private String legalPersonName,// 法人姓名
			legalPersonPhone,// 联系电话
			companyName,// 企业名称
			companySimpleName,// 企业简称
			companyAddress;// 企业地址

	private String selectedCity;// 选择的城市

	/**
	 * Stays true in the code shown, so the brand screen is only ever given selectedBrands.
	 */
	private boolean brandListEmpty = true;// 品牌列表是否为空
	private List<String> imagePaths;
	private File imageFile;
	private Uri imageUri;
	/**
	 * Rotation read from the chosen photo; it is stored but not applied when the bitmap is loaded.
	 */
	private int imageOrientation;
	private AMap aMap;
	private double latitude,// 纬度
			longitude;// 经度
	private String address, info;// 具体地址
	/**
	 * Built once in initMap and reused, with its title and position overwritten when a new map
	 * point comes back.
	 */
	private MarkerOptions markerOptions;
	/**
	 * dealerType is 1 for "4S店" and 2 for "汽车综合店", and is sent as "bmName". It stays 0 until a
	 * type is picked or prefilled.
	 */
	private int cityId, dealerType;// 城市id,经销商类型id
	private List<String> dealerStyles = new ArrayList<String>();// 经销商类型
	private ArrayList<BrandAndChildBranBeen> brandList = new ArrayList<BrandAndChildBranBeen>();// 品牌列表
	private ArrayList<BrandAndChildBranBeen> selectedBrands = new ArrayList<BrandAndChildBranBeen>();// 选中后品牌数据
	/**
	 * String form of the chosen brands, sent as "dealerCpps". In edit mode it starts from the
	 * stored value, so it is resent unchanged if the brand screen is not used.
	 */
	private String mainBrandMessage;// 用来接收选中品牌的字符串信息
	private Boolean isModify = false;// 是否是修改页面
	/**
	 * Set only by a successful licence upload or by edit-mode prefill. Until then it is null and
	 * goes out as "lImage" in that state.
	 */
	private String licenseImageUrl;
	private AMapLocation location;
	/**
	 * Raw dealer JSON passed in by the caller, read only when isModify is true.
	 */
	private String jsonData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initMap, which writes into companyAddressInput. initMap runs
		// before initData, so edit-mode coordinates replace the intent or device ones afterwards
		// without moving the marker already placed.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_the_merchant);
		getActionBar().hide();
		isModify = getIntent().getBooleanExtra("isModify", false);
		if (isModify) {
			jsonData = getIntent().getStringExtra("json");
		}
		initViews();
		initMap(savedInstanceState);
		initData();
		bindClickListeners();

	}

	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		dealerStyleLayout.setOnClickListener(this);
		mainBrandLayout.setOnClickListener(this);
		businessLicenseLayout.setOnClickListener(this);
		selectAddressLayout.setOnClickListener(this);
		markMapText.setOnClickListener(this);

	}

	private void initData() {
		// Menu order matters: onItemSelected maps index 0 to type 1 and index 1 to type 2.
		dealerStyles.add("4S店");
		dealerStyles.add("汽车综合店");
		if (isModify) {
			try {
				String json ="";
				// An empty extra becomes "0", which org.json rejects with a JSONException, so the
				// catch leaves the form blank instead of prefilling it.
				json = TextUtils.isEmpty(jsonData) ? "0"
						: jsonData;
				// The text is parsed by org.json first and then re-serialised for fastjson, so
				// malformed input fails at the first step and lands in the catch.
				JoinTheMerchantBean dealer = JSON.parseObject(
						(new JSONObject(json)).toString(),
						JoinTheMerchantBean.class);
				legalPersonNameInput.setText(dealer.userName);
				legalPersonPhoneInput.setText(dealer.tel);
				companyNameInput.setText(dealer.fName);
				companySimpleNameInput.setText(dealer.name);
				companyAddressInput.setText(dealer.addr);
				// Only "1" shows the 4S label; any other stored value shows the general store
				// label.
				if (dealer.bmName.equals("1")) {
					dealerStyleText.setText("4s店");
				} else {
					dealerStyleText.setText("汽车综合店");
				}

				// Hides the placeholder block and shows the stored licence image, the same swap
				// made after a new photo is picked.
				needCutLayout.setVisibility(View.GONE);
				businessLicenseImage.setVisibility(View.VISIBLE);
				ImageDisplayUtils.displayUnscaled(businessLicenseImage,
						dealer.lImage);
				licenseImageUrl = dealer.lImage;

				selectAddressText.setText(dealer.cityName);
				mainBrandText.setText(dealer.dealerCpps);
				mainBrandMessage = dealer.dealerCpps;
				// An empty cityId falls back to 0. Non-numeric text here, or in lat, lng or
				// bmName, throws NumberFormatException, which the JSONException catch does not
				// handle.
				cityId = Integer.valueOf(TextUtils.isEmpty(dealer.cityId) ? "0"
						: dealer.cityId);
				latitude = Double.valueOf(dealer.lat);
				longitude = Double.valueOf(dealer.lng);
				dealerType = Integer.valueOf(dealer.bmName);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
		legalPersonNameInput = (EditText) findViewById(R.id.et_legal_person_name);
		legalPersonPhoneInput = (EditText) findViewById(R.id.et_legal_person_phone);
		companyNameInput = (EditText) findViewById(R.id.et_company_name);
		companySimpleNameInput = (EditText) findViewById(R.id.et_company_simple_name);
		dealerStyleLayout = (LinearLayout) findViewById(R.id.ll_car_dealers_style);
		dealerStyleText = (TextView) findViewById(R.id.tv_car_dealers_style);
		mainBrandLayout = (LinearLayout) findViewById(R.id.ll_main_brand);
		mainBrandText = (TextView) findViewById(R.id.tv_main_brand);
		businessLicenseLayout = (LinearLayout) findViewById(R.id.ll_business_license);
		businessLicenseImage = (ImageView) findViewById(R.id.iv_business_license);
		needCutLayout = (LinearLayout) findViewById(R.id.ll_need_cut);
		selectAddressLayout = (LinearLayout) findViewById(R.id.ll_select_address);
		selectAddressText = (TextView) findViewById(R.id.tv_select_address);
		companyAddressInput = (EditText) findViewById(R.id.et_company_address);
		mapView = (MapView) findViewById(R.id.creat_dealer_map);
		markMapText = (TextView) findViewById(R.id.creat_dealer_mark_map);

	}

	@Override
	public void onClick(View v) {
		// Lets the base activity handle its own clicks before this switch runs.
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_back:// 返回回退上一层
			finish();
			break;
		case R.id.ll_submit:// 提交资料
			// The same button and field set serve both flows; only the endpoint and the success
			// toast differ.
			if (isModify) {
				submitModifyDealer();// 提交修改后的信息

			} else {
				submitAddDealer();// 添加经销商

			}

			break;
		case R.id.ll_car_dealers_style:// 经销商品牌类型布局点击
			new BottomMenuDialog(mContext, dealerStyles, this).show();
			break;
		case R.id.ll_main_brand:// 主营品牌布局点击
			intent = new Intent(mContext, AddBrandActivity.class);
			// Both extras use the key "beenList", so selectedBrands, put last, replaces brandList
			// whenever both are added.
			if (!brandListEmpty) {
				intent.putExtra("beenList", brandList);
			}
			if (selectedBrands != null) {
				intent.putExtra("beenList", selectedBrands);

			}
			// Request code 5 is handled in onActivityResult, which reads back "brandMsg", "brand"
			// and "list".
			startActivityForResult(intent, 5);
			break;
		case R.id.ll_business_license:// 营业执照点击
			// Without read access the request is made with code 1, and onRequestPermissionsResult
			// opens the same picker once access is granted.
			if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
								1);
			} else {
				AlbumHelper.init(this);
				intent = new Intent(mContext, PhotoWallActivity.class);
				// These are the same picker extras used after permission is granted: 0 and
				// single-select, so at most one path comes back under "paths".
				intent.putExtra("number", 0);// 图片数量
				intent.putExtra("isRadio", true);// true单选，false多选
				startActivityForResult(intent, 444);
			}
			break;
		case R.id.ll_select_address:// 所在地区点击
			intent = new Intent(mContext, MySetting_selectCityActivity.class);
			intent.putExtra("type", "MyProfileActivity_city");
			// Request code 1 here belongs to onActivityResult. The permission request also uses 1,
			// but it arrives through onRequestPermissionsResult, so the two do not collide.
			startActivityForResult(intent, 1);
			break;
		case R.id.creat_dealer_mark_map:
			// A map point can only be chosen after a city, detected by the region label still
			// holding its prompt text.
			if (selectAddressText.getText().toString().equals("请选择地区")) {
				showToast("请先选择地区");
			} else {
				intent = new Intent(mContext, SelectMapActivity.class);
				// Starting location priority: this screen's location field, then the app-wide
				// location, and finally just the chosen city name with no coordinates.
				if (location != null) {
					intent.putExtra("city", location.getCity());
					intent.putExtra("lat", location.getLatitude());
					intent.putExtra("lng", location.getLongitude());
					intent.putExtra("address", location.getAddress());
				}else if (mApp.location != null) {
					intent.putExtra("city", mApp.location.getCity());
					intent.putExtra("lat", mApp.location.getLatitude());
					intent.putExtra("lng", mApp.location.getLongitude());
					intent.putExtra("address", mApp.location.getAddress());
				} else {
					intent.putExtra("city", selectAddressText.getText().toString());
					intent.putExtra("address", selectAddressText.getText().toString());
				}
				startActivityForResult(intent, 4);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 动态权限
	 */
	private boolean needsRuntimePermission() {
		// True from API 23 up. Older devices grant permissions at install time, so hasPermission
		// then always returns true.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	private boolean hasPermission(String permission) {
		if (needsRuntimePermission()) {
			return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Checked before resultCode, so any result carrying data is used, even one that is not
		// RESULT_OK.
		case 444:// 跳转选择图片后的
			if (data != null) {
				imagePaths = new ArrayList<String>();
				Bundle bundle = data.getExtras();
				// 获取本地图片的路径集合
				String cameraPath = bundle.getString("camera");// 拍摄图片的路径
				List<String> list = bundle.getStringArrayList("paths");

				// A camera path is taken first, but a non-empty gallery list below overwrites
				// imageFile and imageUri, so the gallery choice wins if both are present.
				if (!TextUtils.isEmpty(cameraPath)) {
					imageFile = new File(cameraPath);

					imageOrientation = BitmapUtil.readPictureDegree(imageFile
							.getAbsolutePath());

					imageUri = Uri.fromFile(imageFile);
				}
				if (list != null && list.size() != 0) {
					imageFile = new File(list.get(0));
					imageOrientation = BitmapUtil.readPictureDegree(imageFile
							.getAbsolutePath());
					imageUri = Uri.fromFile(imageFile);

				}
				// The image is re-encoded to a new file and that file, not the original, is
				// uploaded. The preview shows the same decoded bitmap.
				Bitmap bitmap = BitmapUtils.loadBitmap(mContext,
						imageUri);
				File file = BitmapUtils.saveBitmapToFile(mContext, bitmap);
				needCutLayout.setVisibility(View.GONE);
				businessLicenseImage.setVisibility(View.VISIBLE);
				businessLicenseImage.setImageBitmap(bitmap);
				uploadLicenseImage(file);// 将营业执照图片上传
			}
			break;
		case 1:// 选择地区
			if (resultCode == RESULT_OK) {
				// Reached only on RESULT_OK, since data may be null otherwise; the city picker's
				// code returns "selectCity" and "cityCode".
				selectedCity = data.getStringExtra("selectCity"); // 获取选中的城市名
				// 显示在界面上
				selectAddressText.setText(selectedCity);
				cityId = data.getIntExtra("cityCode", 0);// 需要接口传送的城市ID
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				// Missing coordinates default to 0, which would place the marker at 0,0.
				latitude = data.getDoubleExtra("lat", 0);
				longitude = data.getDoubleExtra("lng", 0);
				address = data.getStringExtra("address");
				companyAddressInput.setText(address);
				markerOptions.title(address);
				markerOptions.position(new LatLng(latitude, longitude));
				// Clearing first keeps a single marker on the map. The chosen address also
				// overwrites whatever was typed into the address field.
				aMap.clear();
				Marker marker = aMap.addMarker(markerOptions);
				marker.showInfoWindow();
				LatLng latlng = new LatLng(latitude, longitude);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
			}
			break;
		case 5:// 选择品牌
			if (resultCode == RESULT_OK) {
				mainBrandMessage = data.getStringExtra("brandMsg");
				mainBrandText.setText(data.getStringExtra("brand"));
				// The returned list becomes what is handed back to the brand screen on its next
				// opening, so earlier choices carry over.
				selectedBrands = (ArrayList<BrandAndChildBranBeen>) data
						.getSerializableExtra("list");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交营业执照图片
	 */
	private void uploadLicenseImage(File file) {
		// The progress dialog is dismissed in both callbacks. On success, the toast is shown even
		// if the response fails to parse.
		showProcessDilaog();

		CarReserveApi api = CarReserveApi.newInstance();

		HashMap<String, String> paramsAll = new HashMap<String, String>();
		// Upload type "4" with the file under "imgFile". The URL is read from "url", and optString
		// yields an empty string when that key is absent.
		paramsAll.put("type", "4");

		HashMap<String, File> paramsImage = new HashMap<String, File>();
		paramsImage.put("imgFile", file);

		api.uploadFile(paramsAll, paramsImage, new ResponseCallback() {

			@Override
			public void onFailure(String msg) {
				dissmissDialog();
				showToast(msg);
			}

			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject object2 = new JSONObject(object.toString());
					licenseImageUrl = object2.optString("url");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				showToast("提交图片成功");
				dissmissDialog();
			}
		});
	}

	/**
	 * 添加经销商
	 */
	private void submitAddDealer() {
		// Values are read from the inputs at submit time. Picker-driven values (dealerType,
		// cityId, coordinates, brands, licence URL) come from fields set earlier, and nothing is
		// validated before sending.
		showProcessDilaog();
		legalPersonName = legalPersonNameInput.getText().toString().trim();// 法人姓名
		// 联系电话
		legalPersonPhone = legalPersonPhoneInput.getText().toString().trim();
		// 企业全称
		companyName = companyNameInput.getText().toString().trim();
		// 企业简称
		companySimpleName = companySimpleNameInput.getText().toString().trim();
		// 地址
		companyAddress = companyAddressInput.getText().toString().trim();

		NetworkRequest request = new NetworkRequest();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userName", legalPersonName);// 法人姓名
		params.put("tel", legalPersonPhone);// 联系电话
		params.put("bmName", dealerType);// 经销商类型
		// 营业执照的名字
		params.put("lImage", licenseImageUrl);
		params.put("fName", companyName);// 企业全称

		params.put("name", companySimpleName);// 企业简称

		params.put("addr", companyAddress);// 具体地址
		params.put("lng", longitude);// 经度
		params.put("lat", latitude);// 纬度

		params.put("cityId", cityId);// 城市id
		params.put("dealerCpps", mainBrandMessage);// 主营品牌

		// The same twelve keys are sent as in submitModifyDealer, with the numbers left as int and
		// double objects in the map.
		request.requestWithAuthCallback(ApiEndpoints.addDealerUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object object) {
						dissmissDialog();
						try {
							JSONObject response = new JSONObject(
									object.toString());
							int result = response.optInt("result");
						} catch (Exception e) {

						}
						// Any successful response counts as added, because the parsed "result"
						// value is not checked.
						showToast("添加成功");
						// Success opens the status screen with type 2 and broadcasts
						// "auth_login_status_success" so listening screens can refresh. It then
						// returns RESULT_OK to the caller and closes.
						Intent intent = new Intent(mContext,
								ApprovalDealerStatusActivity.class);
						intent.putExtra("type", 2);
						startActivity(intent);
						Intent sendintent = new Intent();
						sendintent.setAction("auth_login_status_success");
						sendBroadcast(sendintent);
						setResult(RESULT_OK);
						finish();

					}

					@Override
					public void onFailure(String msg) {
						dissmissDialog();
						// On failure the screen stays open with all entered values, so the user
						// can resubmit.
						showToast(msg);
					}
				});
	}

	/**
	 * 修改经销商资料
	 */
	private void submitModifyDealer() {
		showProcessDilaog();
		legalPersonName = legalPersonNameInput.getText().toString().trim();// 法人姓名
		// 联系电话
		legalPersonPhone = legalPersonPhoneInput.getText().toString().trim();
		// 企业全称
		companyName = companyNameInput.getText().toString().trim();
		// 企业简称
		companySimpleName = companySimpleNameInput.getText().toString().trim();
		// 地址
		companyAddress = companyAddressInput.getText().toString().trim();

		NetworkRequest request = new NetworkRequest();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userName", legalPersonName);// 法人姓名
		params.put("tel", legalPersonPhone);// 联系电话
		params.put("bmName", dealerType);// 经销商类型
		// 营业执照的名字
		params.put("lImage", licenseImageUrl);
		params.put("fName", companyName);// 企业全称

		params.put("name", companySimpleName);// 企业简称

		params.put("addr", companyAddress);// 具体地址
		params.put("lng", longitude);// 经度
		params.put("lat", latitude);// 纬度

		params.put("cityId", cityId);// 城市id
		params.put("dealerCpps", mainBrandMessage);// 主营品牌

		// Identical to submitAddDealer except for the update endpoint and the "修改成功" toast.
		request.requestWithAuthCallback(ApiEndpoints.updateDealerUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object object) {
						dissmissDialog();
						try {
							JSONObject response = new JSONObject(
									object.toString());
							int result = response.optInt("result");
						} catch (Exception e) {

						}
						showToast("修改成功");
						Intent intent = new Intent(mContext,
								ApprovalDealerStatusActivity.class);
						intent.putExtra("type", 2);
						startActivity(intent);
						Intent sendintent = new Intent();
						sendintent.setAction("auth_login_status_success");
						sendBroadcast(sendintent);
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(String msg) {
						dissmissDialog();
						showToast(msg);
					}
				});
	}

	// 高德地图相关

	private void initMap(Bundle savedInstanceState) {
		// The MapView must get onCreate with the saved state before getMap, and it is paired with
		// mapView.onDestroy in onDestroy.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		UiSettings settings = aMap.getUiSettings();
		settings.setZoomControlsEnabled(false);
		// The caller can pass a start point as "lng", "lat", "adr" and "info", each read from the
		// intent.
		longitude = getIntent().getDoubleExtra("lng", 0);
		latitude = getIntent().getDoubleExtra("lat", 0);
		address =getIntent().getStringExtra("adr");
		info = getIntent().getStringExtra("info");
		// The app-wide location is used when either coordinate is not positive; for example lat 0
		// and lng 116 still falls back. With no location, the camera targets 0,0.
		if (!(longitude > 0 && latitude > 0) && mApp.location != null) { // 未设定经纬度，
			longitude = mApp.location.getLongitude();
			latitude = mApp.location.getLatitude();
			address = mApp.location.getAddress();
		}
		LatLonPoint latlng = new LatLonPoint(latitude, longitude);
		// Zoom 16 is also used when the camera moves to a newly chosen point.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(JoinTheMerchantActivity.this.toLatLng(latlng), 16));
		LatLng latLng = new LatLng(latitude, longitude);

		markerOptions = new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.seek_thumb_normal));
		markerOptions.title(address);
		markerOptions.position(latLng);
		markerOptions.visible(true);
		markerOptions.draggable(false);

		Marker marker = aMap.addMarker(markerOptions);
		marker.showInfoWindow();
		// Whatever start address was resolved, including null, prefills the address input before
		// any edit-mode data replaces it.
		companyAddressInput.setText(address);
		if (!TextUtils.isEmpty(info)&&!TextUtils.isEmpty(address)){
			companyAddressInput.setText(address);
		}

	}

	private LatLng toLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// Nulling the view after onDestroy drops this activity's reference to the destroyed map.
		mapView = null;
		super.onDestroy();
	}

	@Override
	public void onItemSelected(int index) {
		// Any index other than 0 or 1 leaves both the label and dealerType unchanged.
		switch (index) {
		case 0:

			dealerStyleText.setText("4S店");
			dealerType = 1;
			break;
		case 1:
			dealerStyleText.setText("汽车综合店");
			dealerType = 2;
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// An empty result array, which can occur when the request is interrupted, does nothing
			// and the user must tap again.
			if (grantResults != null && grantResults.length != 0) {
				boolean hasPermissionDismiss = grantResults[0] != PackageManager.PERMISSION_GRANTED;

				if (!hasPermissionDismiss) {// 如果没有被拒绝权限
					AlbumHelper.init(this);
					Intent intent = new Intent(
							mContext,
							com.norvitix.album.ui.PhotoWallActivity.class);
					intent.putExtra("number", 0);// 图片数量
					intent.putExtra("isRadio", true);// true单选，false多选
					startActivityForResult(intent, 444);
				} else {
					// After a denial, rationale being false means "don't ask again" was chosen, so
					// only the settings hint is shown. An ordinary denial shows nothing.
					boolean shouldShowRequestPermissionRationale = ActivityCompat
							.shouldShowRequestPermissionRationale(
									this,
									Manifest.permission.READ_EXTERNAL_STORAGE);
					if (!shouldShowRequestPermissionRationale) {// 选择不再提示后执行的事件
						Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启",
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}

	}

}
