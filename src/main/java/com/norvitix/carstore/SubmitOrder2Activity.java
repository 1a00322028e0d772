/*
 * Shows an order confirmation screen for one car, built from Intent extras, collects buyer name,
 * phone, points and an invite code, and posts the order before opening the payment screen.
 * onCreate reads the extras, initViews binds the views, fillData fills them and picks the
 * full-price or down-payment layout, and bindListeners routes clicks to onClick. The invite code
 * can be typed, scanned with CaptureActivity, or decoded on a worker thread from a picked image.
 * For a picked image, getPathFromUri resolves a file path and decodeQrCode downsamples it, builds
 * luminance bytes and runs a ZXing QRCodeReader. Both scan results dismiss scanDialog, so they
 * rely on showScanDialog having run first.
 */
package com.norvitix.carstore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.Act;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 * 
 */
public class SubmitOrder2Activity extends BaseActivity {
	private ImageView					carPicView;
	private TextView					cppDetailNameView;
	private LinearLayout				noShoufuLayout;
	private TextView					carDetailNameView;
	private TextView					carPriceView;
	private TextView					guidePriceView;
	private LinearLayout				shoufuLayout;
	private TextView					cppDetailNameSecondView;
	private TextView					shoufuView;
	private TextView					qishuView;
	private TextView					yuegongView;
	private TextView					carColorView;
	private TextView					dingjinView;
	private EditText					userNameEdit;
	private EditText					userPhoneEdit;
	private EditText					integrateEdit;
	private EditText					inviteCodeEdit;	// 邀请码
	private LinearLayout				toMapLayout;										// 跳转到地图界面
	private ImageView					toMapImage;
	private TextView					carCityView;
	private TextView					specificAddressView;
	private TextView					purchaseAgreementView;																	// 购车协议
	private Button						payDingjinButton;																			// 支付定金
	private String						userName;
	private String						userPhone;
	private String						imgUrl;
	private String						carDetailName;
	private String						cppDetailName;
	/**
	 * Whole-number amount that fillData passes to MoneyFormatUtil.formatWanAmount for the
	 * full-price layout.
	 */
	private int							price;
	private int							guidePrice;
	/**
	 * Deposit text, shown as is on the screen and the pay button and forwarded unchanged to the
	 * payment screen.
	 */
	private String						dingjin;
	/**
	 * Raw text of the points field, sent as the "num" parameter even when empty.
	 */
	private String						num;
	private String						selectedCityName;
	/**
	 * Kept as strings and parsed with Double.valueOf only when the map row is tapped, so they must
	 * hold decimal numbers whenever fourSName is non-empty.
	 */
	private String						lat;		// 纬度
	private String						lng;		// 经度
	private int							tid;
	private String						cityName;
	private String						yuegong;
	private String						qishu;
	private String						inviteCode;
	/**
	 * 0 selects the full-price layout; any other value selects the down-payment layout.
	 */
	private int							priceType;
	private int							shoufu;
	private int							s4Id;
	private int							cityId;
	private String						color;																											//颜色名称
	private String						colorValue;																									//颜色编号 ，请求接口使用
	private LinearLayout				scanningLayout;
	private LinearLayout				photowallLayout;
	/**
	 * Created anew by every showScanDialog call; both scan result paths dismiss whichever instance
	 * was created last.
	 */
	private Dialog						scanDialog;
	private LinearLayout				saoyisaoLayout;
	private String						saleAddress;
	/**
	 * A non-empty value turns the map row into a link showing this name and saleAddress; an empty
	 * or null value shows only the city.
	 */
	private String						fourSName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order2);
		initUIAcionBar("提交订单");
		// 获取intent 传递的参数
		tid = getIntent().getIntExtra("tid", 0);
		s4Id = getIntent().getIntExtra("s4_id", 0);
		imgUrl = getIntent().getStringExtra("img");
		carDetailName = getIntent().getStringExtra("car_detail_name");
		cppDetailName = getIntent().getStringExtra("cpp_detail_name");
		price = getIntent().getIntExtra("price", 0);
		guidePrice = getIntent().getIntExtra("zhidaojia", 0);
		dingjin = getIntent().getStringExtra("dingjin");
		priceType = getIntent().getIntExtra("price_type", 0);
		shoufu = getIntent().getIntExtra("shoufu", 0);
		cityId = getIntent().getIntExtra("city_id", 0);
		yuegong = getIntent().getStringExtra("yuegong");
		qishu = getIntent().getStringExtra("qishu");
		cityName = getIntent().getStringExtra("city_name");
		saleAddress = getIntent().getStringExtra("sale_address");
		lng = getIntent().getStringExtra("lng");
		lat = getIntent().getStringExtra("lat");
		color = getIntent().getStringExtra("color");
		colorValue = getIntent().getStringExtra("colorValue");
		selectedCityName = cityName;
		fourSName = getIntent().getStringExtra("4S_name");
		// Order matters: fillData and bindListeners dereference the views that initViews looks up.
		initViews();
		fillData();
		bindListeners();
	}
	
	private void initViews() {
		carPicView = (ImageView) findViewById(R.id.iv_order_car_pic);
		cppDetailNameView = (TextView) findViewById(R.id.tv_cpp_detail_name);
		noShoufuLayout = (LinearLayout) findViewById(R.id.ll_no_shoufu);
		carDetailNameView = (TextView) findViewById(R.id.tv_car_detail_name);
		carPriceView = (TextView) findViewById(R.id.tv_order_car_price);
		guidePriceView = (TextView) findViewById(R.id.tv_order_zhidaojia);
		shoufuLayout = (LinearLayout) findViewById(R.id.ll_shoufu);
		cppDetailNameSecondView = (TextView) findViewById(R.id.tv_cpp_detail_name_2);
		shoufuView = (TextView) findViewById(R.id.tv_order_shoufu);
		qishuView = (TextView) findViewById(R.id.tv_order_qishu);
		yuegongView = (TextView) findViewById(R.id.tv_order_yuegong);
		carColorView = (TextView) findViewById(R.id.tv_order_car_color);
		dingjinView = (TextView) findViewById(R.id.tv_order_car_dingjin);
		userNameEdit = (EditText) findViewById(R.id.et_user_name);
		userPhoneEdit = (EditText) findViewById(R.id.et_user_phone_num);
		integrateEdit = (EditText) findViewById(R.id.et_integrate);
		inviteCodeEdit = (EditText) findViewById(R.id.et_invite_code);
		toMapLayout = (LinearLayout) findViewById(R.id.ll_to_map);
		carCityView = (TextView) findViewById(R.id.tv_car_city);
		specificAddressView = (TextView) findViewById(R.id.tv_specific_address);
		purchaseAgreementView = (TextView) findViewById(R.id.tv_qcte_purchase_agreement);
		payDingjinButton = (Button) findViewById(R.id.btn_pay_dingjin);
		toMapImage = (ImageView) findViewById(R.id.iv_to_map);
		saoyisaoLayout = (LinearLayout) findViewById(R.id.ll_saoyisao);
	}
	
	private void fillData() {
		// 取出用户信息
		String user_name = LocalApplication.getInstance().prefs.getString("u_name", "");
		String user_phone = LocalApplication.getInstance().prefs.getString("u_phone", "");
		if (!TextUtils.isEmpty(user_name)) {
			userNameEdit.setText(user_name);
		}
		if (!TextUtils.isEmpty(user_phone)) {
			userPhoneEdit.setText(user_phone);
		}
		ImageDisplayUtils.displayUnscaled(carPicView, imgUrl);
		cppDetailNameView.setText(cppDetailName);
		carDetailNameView.setText(carDetailName);
		cppDetailNameSecondView.setText(carDetailName);
		// Only one of the two price blocks is visible, so fields of the hidden block are never
		// set.
		if (priceType == 0) {
			// 全款
			noShoufuLayout.setVisibility(View.VISIBLE);
			shoufuLayout.setVisibility(View.GONE);
			carPriceView.setText("￥" + MoneyFormatUtil.formatWanAmount(price) + "万");
			guidePriceView.setText("指导价" + MoneyFormatUtil.formatWanAmount(guidePrice) + "万");
			// 加删除线
			guidePriceView.setPaintFlags(guidePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// 有首付款
			noShoufuLayout.setVisibility(View.GONE);
			shoufuLayout.setVisibility(View.VISIBLE);
			shoufuView.setText("首付:￥" + MoneyFormatUtil.formatWanAmount(shoufu) + "万");
			qishuView.setText("期数:" + qishu);
			yuegongView.setText("月供:￥" + yuegong);
		}
		carColorView.setText(color);
		dingjinView.setText("定金：" + dingjin);
		// With no 4S name the row still gets a listener, but it does nothing, so taps never reach
		// the map case of onClick.
		if (TextUtils.isEmpty(fourSName)) {
			// 为空则不显示
			specificAddressView.setVisibility(View.GONE);
			toMapImage.setVisibility(View.GONE);
			toMapLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			carCityView.setText(cityName);
		} else {
			specificAddressView.setVisibility(View.VISIBLE);
			toMapImage.setVisibility(View.VISIBLE);
			carCityView.setText(fourSName);
			specificAddressView.setText(saleAddress);
			// With a 4S name, taps go to the ll_to_map case in onClick, which opens MapsActivity
			// with the parsed coordinates.
			toMapLayout.setOnClickListener(this);
		}
		payDingjinButton.setText("支付定金 ￥" + dingjin);
	}
	
	private void bindListeners() {
		purchaseAgreementView.setOnClickListener(this);
		payDingjinButton.setOnClickListener(this);
		saoyisaoLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Reachable only through the listener set in fillData when fourSName is non-empty.
		case R.id.ll_to_map:
			// 打开地图
			Intent intent = new Intent(mContext, MapsActivity.class);
			intent.putExtra("lng", Double.valueOf(lng));
			intent.putExtra("lat", Double.valueOf(lat));
			intent.putExtra("adr", fourSName);
			intent.putExtra("info", saleAddress);
			startActivity(intent);
			break;
		case R.id.tv_qcte_purchase_agreement:
			startActivity(new Intent(mContext, AMiShiTreatyActivity.class));
			break;
		case R.id.ll_saoyisao:
			showScanDialog();
			break;
		// Name is checked before phone, so at most one toast appears; points and invite code are
		// optional and sent even when empty.
		case R.id.btn_pay_dingjin:
			userName = userNameEdit.getText().toString().trim();
			userPhone = userPhoneEdit.getText().toString().trim();
			num = integrateEdit.getText().toString().trim();
			inviteCode = inviteCodeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPhone)) {
				if (TextUtils.isEmpty(userName)) {
					// 姓名为空提示
					showToast("请输入购车人姓名");
				} else {
					showToast("请输入购车人手机号");
				}
				return;
			}
			submitOrder();
			break;
		// This view and the photo-wall view live in the scan dialog, whose layouts register this
		// activity as their listener in showScanDialog.
		case R.id.ll_scanning:
			if (!hasPermission(Manifest.permission.CAMERA)) {
				//权限未授权
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);
				return;
			}
			// Request code 1 here is the activity result code; onActivityResult reads the scanned
			// text back under that code.
			startActivityForResult(new Intent(this, CaptureActivity.class), 1);
			break;
		case R.id.ll_scanning_from_photowall:
			// The picked image comes back through onActivityResult with request code 100.
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
			innerIntent.setType("image/*"); // 查看类型 
			Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片"); 
			startActivityForResult(wrapperIntent, 100); 
			break;
		default:
			break;
		}
	}

	/**
	 * SDK_INT greater than 22 means API 23 or later, where runtime permissions apply.
	 */
	private boolean isMarshmallowOrAbove() {
		// Above LOLLIPOP_MR1 (API 22) means API 23 (Marshmallow) or later.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * Below API 23 permissions are granted at install time, so they are treated as held without
	 * calling checkSelfPermission.
	 */
	private boolean hasPermission(String permission) {
	    return !isMarshmallowOrAbove() || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// An empty result array comes back when the permission request is interrupted, so
			// nothing is done then.
			if (grantResults == null || grantResults.length == 0) {
				return;
			}
			// Only the camera was requested, so the first entry is the only one checked.
			boolean hasPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (hasPermission) {
				startActivityForResult(new Intent(this, CaptureActivity.class), 1);
				return;
			}
			// After a denial, a false rationale flag means the system will not ask again, so the
			// user is pointed to the settings page; when it is true nothing is shown and tapping
			// scan asks again.
			boolean shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, 
					Manifest.permission.CAMERA);
			if (!shouldShowRequestPermission) {
				Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void showScanDialog() {
		// Window attributes are set before the content view, giving a full-width sheet anchored to
		// the bottom with no decor padding.
		scanDialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View scanView = View.inflate(mContext, R.layout.dialog_scanning_code, null);
		scanningLayout = (LinearLayout) scanView.findViewById(R.id.ll_scanning);
		photowallLayout = (LinearLayout) scanView.findViewById(R.id.ll_scanning_from_photowall);
		scanningLayout.setOnClickListener(this);
		photowallLayout.setOnClickListener(this);
		
		Window window = scanDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogStyle);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		scanDialog.setContentView(scanView);
		
		scanDialog.show();
	}

	private void submitOrder() {
		// The progress dialog is dismissed in both onSuccess and onFailure, so every response
		// closes it.
		showProcessDilaog();
		HashMap<String, Object> params = new HashMap<>();
		params.put("tid", tid);
		// Falls back to the string "0" when no user id is stored.
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("u_name", userName);
		params.put("u_phone", userPhone);
		params.put("s4_id", s4Id);
		params.put("color", color);
		params.put("colorValue", colorValue);
		params.put("city_id", cityId);
		params.put("code", inviteCode);
		params.put("num", num);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.tejiache4AddOrderNewUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				dissmissDialog();
				try {
					// The body is parsed twice, once per field; only a result of "1" counts as
					// success, and any other value leaves the screen open with no message.
					String str_result = new JSONObject(obj.toString()).optString("result");
					String order_id = new JSONObject(obj.toString()).optString("order_id");
					if ("1".equals(str_result)) {
						// 保存用户信息
						LocalApplication.getInstance().editor.putString("u_name", userName);
						LocalApplication.getInstance().editor.putString("u_phone", userPhone);
						LocalApplication.getInstance().editor.commit();
						Intent intent = new Intent(mContext, OrderPayActivity.class);
						intent.putExtra("ding_jin", dingjin);
						// tid goes out as a string under both crId and id, together with the
						// order_id returned by the server.
						intent.putExtra("crId", tid + "");
						intent.putExtra("id", tid + "");
						intent.putExtra("type", "3");
						intent.putExtra("order_id", order_id);
						intent.putExtra("name", userName);
						intent.putExtra("phone", userPhone);
						intent.putExtra("act", Act.SPECIALORDER);
						startActivity(intent);
						// finish removes this screen, so going back from payment does not return
						// to the form.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String message) {
				dissmissDialog();
				showToast(message);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// CaptureActivity returns the decoded text under the "scan_result" extra; on cancel
			// the field and dialog are left untouched.
			if (resultCode == RESULT_OK) {
				String scanningResult = data.getStringExtra("scan_result");
				inviteCodeEdit.setText(scanningResult);
				scanDialog.dismiss();
			}
			break;
		case 100:
			// data is null when the picker is cancelled, and then nothing happens.
			if(data != null) {  
				Uri selectedImage = data.getData();  
				final String pathResult = getPathFromUri(selectedImage);  
				Log.e("QrDecode", "pathResult:" + pathResult);
				// File reading and QR decoding run off the main thread; every UI change is posted
				// back through inviteCodeEdit.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Result result = decodeQrCode(pathResult);
						if (result == null) {
							// A Toast needs a Looper on the calling thread, and this worker thread
							// has none by default, so it is shown from the main thread.
							inviteCodeEdit.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(mContext, "未识别到二维码", Toast.LENGTH_LONG).show();
								}
							});
						} else {
							final String url = result.getText();
							inviteCodeEdit.post(new Runnable() {
								
								@Override
								public void run() {
									inviteCodeEdit.setText(url);
									scanDialog.dismiss();
								}
							});
						}
					}
				}).start();
			}
			break;
		}
		
	}
	
	@SuppressLint("NewApi")
	private String getPathFromUri(Uri selectedImageUri) {
		String imagePath = null;
		// From API 19 a picked image may be a document URI, which is resolved by provider
		// authority before the generic content and file schemes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //sdk的版本号>=v4.4
			if (isExternalStorageDocument(selectedImageUri)) {
				// ExternalStorageProvider
				final String docId = DocumentsContract.getDocumentId(selectedImageUri);
				// A document id such as "primary:DCIM/a.jpg" splits into "primary" and
				// "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg"; other
				// volume names leave the path null.
				final String[] split = docId.split(":");
				final String type = split[0];
				if ("primary".equalsIgnoreCase(type)) {
					imagePath = Environment.getExternalStorageDirectory() + "/" + split[1];
				}

			}else if (isDownloadsDocument(selectedImageUri)) {
				// DownloadsProvider
				final String id = DocumentsContract.getDocumentId(selectedImageUri);
				// A "raw:" id carries the file path itself. A numeric id is a row id appended to
				// the public downloads URI. Any other id leaves imagePath null.
				if (id != null && id.startsWith("raw:")) {
					// For "raw:/storage/emulated/0/Download/a.png" this drops the four-character
					// prefix and keeps "/storage/emulated/0/Download/a.png".
					imagePath = id.substring(4);
				} else {
					try {
						final Uri contentUri = ContentUris.withAppendedId(
								Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
						imagePath = getDataColumn(this, contentUri, null, null);
					} catch (NumberFormatException e) {
						imagePath = null;
					}
				}

			}else if (isMediaDocument(selectedImageUri)) {
				// MediaProvider
				final String docId = DocumentsContract.getDocumentId(selectedImageUri);
				// An id such as "image:42" picks the images table and queries the row whose _id is
				// 42.
				final String[] split = docId.split(":");
				final String type = split[0];

				Uri mediaUri = null;
				if ("image".equals(type)) {
					mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				final String selection = "_id=?";
				final String[] selectionArgs = new String[] { split[1] };
				imagePath = getDataColumn(this, mediaUri, selection, selectionArgs);

			}else if (isMediaUri(selectedImageUri)) {
				// Reads the DATA column of the first row returned for the URI.
				Cursor cursor = this.managedQuery(selectedImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				imagePath = cursor.getString(column_index);
			}else if ("content".equalsIgnoreCase(selectedImageUri.getScheme())) {
				// For this authority the last path segment is returned as the path instead of
				// querying the provider.
				if (isGooglePhotosUri(selectedImageUri))
					imagePath = selectedImageUri.getLastPathSegment();
				else
					imagePath = getDataColumn(this, selectedImageUri, null, null);
			}else if ("file".equalsIgnoreCase(selectedImageUri.getScheme())) {
				imagePath = selectedImageUri.getPath();
			}// MediaStore (and general)
		} else {
			if ("content".equalsIgnoreCase(selectedImageUri.getScheme())) {
				// Return the remote address

				if (isGooglePhotosUri(selectedImageUri))
					imagePath = selectedImageUri.getLastPathSegment();
				else
					imagePath = getDataColumn(this, selectedImageUri, null, null);
			}// File
			else if ("file".equalsIgnoreCase(selectedImageUri.getScheme())) {
				imagePath = selectedImageUri.getPath();
			}
		}

		return imagePath;
	}
	
	/**
	 * Returns the DATA column of the first matching row, or null when the query yields no cursor
	 * or no rows; the finally block closes the cursor on every exit path.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
	    Cursor cursor = null;
	    final String column = MediaStore.Images.Media.DATA;
	    final String[] projection = { column };

	    try {
	        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
	        if (cursor == null) return null;
	        if (cursor.moveToFirst()) {
	            final int column_index = cursor.getColumnIndexOrThrow(column);
	            return cursor.getString(column_index);
	        }
	    } finally {
	        if (cursor != null)
	            cursor.close();
	    }
	    return null;
	}

	/**
	 * These authority checks decide which branch of getPathFromUri resolves a URI; each compares
	 * with equals, so a null authority is simply no match.
	 */
	private static boolean isExternalStorageDocument(Uri uri) {
	    return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri) {
	    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
	    return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	public static boolean isMediaUri(Uri uri) {
	    return "media".equals(uri.getAuthority());
	}

	public static boolean isGooglePhotosUri(Uri uri) {
	    return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}
	
	
	/**
	 * Holds the decoded image between decodeQrCode and bitmapToYuv, which recycles it.
	 */
	private Bitmap bitmap;
	/**
	 * 解析二维码图片
	 * 
	 * @param imgpath
	 * @return
	 */
	public Result decodeQrCode(String imgpath) {
		//是否为二维码
		Result result = null;
		// A null or empty path, for example when getPathFromUri resolved nothing, gives a null
		// result, which the caller reports as no QR code.
		if (TextUtils.isEmpty(imgpath)) {
			return result;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds only the dimensions are read into opts, and no pixels are
		// allocated.
		opts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(imgpath, opts);
		// 重新加载bitmap
		opts.inJustDecodeBounds = false;
		// The sample size is the height divided by 200, truncated: a 1000-pixel-tall image gives
		// 5, which BitmapFactory rounds down to a power of two, 4, so about 250 rows are decoded;
		// heights below 200 give 0, which becomes 1.
		int sampleSize = (int) (opts.outHeight / (float) 200);
		opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
		bitmap = BitmapFactory.decodeFile(imgpath, opts);
		// 图片无法解码时视为未识别
		if (bitmap == null) {
			return result;
		}
		// Only the luminance bytes at the start of this array are read by
		// PlanarYUVLuminanceSource.
		byte[] data = bitmapToYuv(bitmap.getWidth(), bitmap.getHeight(), bitmap);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8"); 
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE); // 优化精度
		hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
		// The crop starts at 0,0 and spans the whole image, and false means the image is not
		// mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, bitmap.getWidth(), bitmap.getHeight(), 0, 0, 
				bitmap.getWidth(), bitmap.getHeight(), false);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		try {
			// Each decode failure type is caught and logged, and result stays null.
			result = reader.decode(binaryBitmap, hints);
			Log.e("QrDecode", result.getText());
		} catch (NotFoundException e) {
			Log.e("QrDecode", "NotFoundException");
		} catch (ChecksumException e) {
			Log.e("QrDecode", "ChecksumException");
		} catch (FormatException e) {
			Log.e("QrDecode", "FormatException");
		}
		return result;
	}
	
	/**
	 * Converts bitmap to yuv
	 */
	public byte[] bitmapToYuv(int mWidth, int mHeight, Bitmap bitmap) {
		
		// Pixels are packed ARGB ints in row-major order, with the row stride equal to the width.
		int[] pixels = new int[mWidth * mHeight];
		bitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		// The buffer has room for a full-size luminance plane plus half that for chroma;
		// convertRgbToYuv fills only the first width*height bytes, leaving the rest zero.
		byte[] yuv = new byte[mWidth * mHeight * 3 / 2];
		convertRgbToYuv(yuv, pixels, mWidth, mHeight);
		// After recycle the bitmap's pixels can no longer be drawn or read, so all pixel access
		// must come before this call.
		bitmap.recycle(); // 这里应该回收Bitmap对象 请注意
		return yuv;
	}
	
	private void convertRgbToYuv(byte[] yuv, int[] rgba, int width, int height) {

		final int frameSize = width * height;
		int yIndex = 0;
		int index = 0;

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {

				// Alpha is masked off; only the red, green and blue bytes feed the luminance.
				int R = (rgba[index] & 0xff0000) >> 16;
				int G = (rgba[index] & 0xff00) >> 8;
				int B = rgba[index] & 0xff;

				// Integer luma with 8-bit fixed-point weights: white gives ((220*255+128)>>8)+16 =
				// 219+16 = 235, and black gives (128>>8)+16 = 16.
				int Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
				yuv[yIndex] = (byte) clamp(Y, 0, 255);

				index++;
				yIndex++;
			}
		}

	}
	
	/**
	 * Returns x limited to the inclusive range min to max, so the byte cast above never wraps.
	 */
	int clamp(int x, int min, int max) {
		
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}
}
