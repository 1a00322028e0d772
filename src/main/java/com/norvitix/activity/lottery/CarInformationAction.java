/*
 * Collects the buyer details needed to claim a lottery prize: name, phone, sales consultant,
 * delivery address, the chosen car and a photo of the purchase invoice. On creation it pre-fills
 * the form from the server for the current user and the lottery held by the application. A picture
 * from the camera or the album is rotated, re-saved into the temp directory, shown and uploaded at
 * once. The returned URL goes into invoiceUrl. Submitting validates the fields, sends them, then
 * broadcasts a refresh so the lottery page reloads. A delete broadcast, or the delete icon, clears
 * the picture state.
 */
package com.norvitix.activity.lottery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvitix.api.CarReserveApi;
import com.norvitix.api.RaffleApi;
import com.norvitix.activity.ImageBigAction;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.entity.Lottery;
import com.norvitix.entity.MaiCheUser;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.LogUtils;
import com.norvitix.util.UploadHelper;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.PicSelectDialog;
import com.norvitix.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆信息的填写
 */
public class CarInformationAction extends BaseActivity implements
		PicSelectDialog.OnPicSourceListener {

	private LinearLayout selectCarLayout, picLayout, verificationLayout, errorLayout;
	private EditText nameInput, phoneInput, consultantInput, addressInput;
	private ImageView picView, deleteView;
	private TextView picHintText, carText, errorText;
	private ProgressBar progressBar;

	/**
	 * Recreated on every upload; the form keeps no reference to older upload requests.
	 */
	private CarReserveApi uploadApi;
	/**
	 * Server URL of the uploaded invoice, sent as car_invoice on submit; an empty or null value
	 * means no invoice and blocks submission.
	 */
	private String invoiceUrl;
	/**
	 * Timestamp-based file name shared between selectPicClick and the camera result (request 555),
	 * which rebuilds the same path under the temp directory.
	 */
	private String photoFileName;
	/**
	 * Local path of the shown picture, or the remote invoice URL when pre-filled from the server;
	 * empty when there is none. Upload callbacks compare against it to drop stale results.
	 */
	private String picPath;
	/**
	 * Taken from the application object; its id is sent as rid, so it must be set before this
	 * screen opens.
	 */
	private Lottery lottery;

	private String carModelId, carModelName, carDetailId, carDetailName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_information_action);
		initUIAcionBar("填写购车资料");

		// Must be read before loadUserInfo, which uses lottery.id.
		lottery = LocalApplication.getInstance().lottery;

		registerDeleteReceiver();

		// Views are bound before loadUserInfo because its callback writes straight into them.
		initViews();

		loadUserInfo();
		bindClickListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 添加 actionbar 的菜单按钮，参数三标识其位置
		MenuItem item = menu.add(Menu.NONE, 1, 0, "提交");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 1 is the submit item added in onCreateOptionsMenu.
		if (item.getItemId() == 1) {
			submitOrder();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		selectCarLayout = (LinearLayout) findViewById(R.id.car_information_selectcar);
		carText = (TextView) findViewById(R.id.car_information_car);
		nameInput = (EditText) findViewById(R.id.car_information_name);
		phoneInput = (EditText) findViewById(R.id.car_information_phone);
		consultantInput = (EditText) findViewById(R.id.et_consultant);
		picLayout = (LinearLayout) findViewById(R.id.car_information_pic_ll);
		picView = (ImageView) findViewById(R.id.car_information_pic);
		picHintText = (TextView) findViewById(R.id.car_information_pic_text);
		verificationLayout = (LinearLayout) findViewById(R.id.car_information_verification_ll);
		errorText = (TextView) findViewById(R.id.car_information_error);
		errorLayout = (LinearLayout) findViewById(R.id.car_information_error_ll);
		addressInput = (EditText) findViewById(R.id.car_information_address);
		deleteView = (ImageView) findViewById(R.id.car_information_iv_delete);
		progressBar = (ProgressBar) findViewById(R.id.car_information_pb);
	}

	private void bindClickListeners() {
		selectCarLayout.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		picView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.car_information_selectcar:
			Intent selectCarIntent = new Intent(CarInformationAction.this, SelectCarAction.class);
			// Request code 1 is handled in onActivityResult and fills the car model and detail
			// fields.
			startActivityForResult(selectCarIntent, 1);
			break;
		case R.id.car_information_pic_ll:
			PicSelectDialog dialog = new PicSelectDialog(mContext, this);
			dialog.showDialog();
			break;
		case R.id.car_information_pic:
			Intent intent = new Intent();
			intent.setClass(mContext, ImageBigAction.class);
			// The viewer gets a one-item list holding picPath, which may be a local file or a
			// server URL, with deletion enabled.
			intent.putExtra("index", 0);
			ArrayList<CarStylePicture> list = new ArrayList<CarStylePicture>();
			CarStylePicture picture = new CarStylePicture();
			picture.setUrl(picPath);
			list.add(picture);
			intent.putExtra("list", list);
			intent.putExtra("isDelete", true);
			startActivity(intent);
			break;
		case R.id.car_information_iv_delete:
			// Resetting the state also clears picPath, so a still-running upload's callback no
			// longer matches and is ignored.
			showUploadResult(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 接收选车传来的参数
			if (resultCode == RESULT_OK) {
				carModelId = data.getStringExtra("cppId");
				carModelName = data.getStringExtra("cppName");
				carDetailId = data.getStringExtra("cpp_DID");
				carDetailName = data.getStringExtra("cpp_DName");
				// The model and detail names are shown separated by a tab; both ids are kept for
				// submission.
				carText.setText(carModelName + "\t" + carDetailName);
			}
			break;
		// Request code 444 is the album picker started in selectPicClick.
		case 444:
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				String pickedPath = BitmapUtils.getPathFromUri(mContext, uri);
				try {
					int digree = BitmapUtils.readPictureDegree(pickedPath);
					Bitmap bitmap = BitmapUtils.decodeBitmap(pickedPath, digree, mApp.screenWidth,
							mApp.screenHeight);
					// A fresh timestamp name is used, so the album picture is copied into the temp
					// directory rather than edited in place.
					photoFileName = System.currentTimeMillis() + ".jpg";

					picPath = LocalApplication.tempDir + File.separator + photoFileName;
					BitmapUtils.saveBitmap(bitmap, picPath, pickedPath, mApp.screenWidth,
							mApp.screenHeight);
					// The saved copy is decoded again, with its own rotation, so the preview shows
					// exactly the file that will be uploaded.
					bitmap = BitmapUtils.decodeBitmap(picPath, BitmapUtils.readPictureDegree(picPath),
							mApp.screenWidth, mApp.screenHeight);
					picView.setImageBitmap(bitmap);
					picView.setScaleType(ScaleType.CENTER_CROP);
					picHintText.setVisibility(View.INVISIBLE);
					// With a picture present the placeholder stops opening the source dialog;
					// tapping the picture opens the large viewer instead.
					picLayout.setClickable(false);
					picView.setVisibility(View.VISIBLE);
					uploadPicture();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Clearing the path keeps the form in its no-picture state after a failed
					// read.
					picPath = "";
					showToast("图片读取失败");
				}
			}
			break;
		// Request code 555 is the camera capture; the photo was written to the path built from
		// photoFileName before the camera opened.
		case 555:
			if (resultCode == RESULT_OK) {
				picPath = LocalApplication.tempDir + File.separator + photoFileName;
				try {
					int digree = BitmapUtils.readPictureDegree(picPath);
					Bitmap bitmap = BitmapUtils.decodeBitmap(picPath, digree, mApp.screenWidth,
							mApp.screenHeight);
					// Source and target are the same file here, so the camera photo is overwritten
					// with the processed version.
					BitmapUtils.saveBitmap(bitmap, picPath, picPath, mApp.screenWidth,
							mApp.screenHeight);
					bitmap = BitmapUtils.decodeBitmap(picPath, BitmapUtils.readPictureDegree(picPath),
							mApp.screenWidth, mApp.screenHeight);
					picView.setImageBitmap(bitmap);
					picView.setScaleType(ScaleType.CENTER_CROP);
					picHintText.setVisibility(View.INVISIBLE);
					picLayout.setClickable(false);
					picView.setVisibility(View.VISIBLE);
					uploadPicture();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadPicture() {
		progressBar.setVisibility(View.VISIBLE);
		deleteView.setVisibility(View.VISIBLE);
		uploadApi = CarReserveApi.newInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "4");
		HashMap<String, File> fileParams = new HashMap<String, File>();
		// With an empty path no file part is added, and only the type parameter is sent.
		if (!TextUtils.isEmpty(picPath)) {
			fileParams.put("imgFile", new File(picPath));
		}
		LogUtils.debug("TAG", picPath);
		// Captures the path at upload time. If the user deletes or replaces the picture before the
		// reply, e.g. picPath goes from a.jpg to "" or b.jpg, the check below no longer matches
		// and the reply is dropped.
		final String uploadPath = picPath;
		uploadApi.setUser(new UploadHelper.UploadListener() {
		});
		uploadApi.uploadFile(params, fileParams, new ResponseCallback() {

			@Override
			public void onSuccess(Object obj) {
				if (!TextUtils.equals(uploadPath, picPath)) {
					return;
				}
				try {
					JSONObject object = new JSONObject(obj.toString());
					// optString yields an empty string when the reply has no url key, which
					// submitOrder then treats as a missing invoice.
					invoiceUrl = object.optString("url");
					showUploadResult(true);
					showToast("提交图片成功");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String content) {
				if (!TextUtils.equals(uploadPath, picPath)) {
					return;
				}
				invoiceUrl = "";
				showUploadResult(false);
				showToast(content);
			}
		});

	}

	private void showUploadResult(final boolean success) {
		// Posted through runOnUiThread so the upload callbacks can call it whatever thread they
		// run on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (success) {
					deleteView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				} else {
					deleteView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					picView.setVisibility(View.GONE);
					picHintText.setVisibility(View.VISIBLE);
					picLayout.setClickable(true);
					// On failure the picture and its URL are both cleared, so the user must pick a
					// picture again before submitting.
					picPath = "";
					invoiceUrl = "";
				}
			}
		});
	}

	@Override
	public void selectPicClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_select_pic_photo:
			// The name is stored in a field because the camera result only reports success; the
			// path is rebuilt from it in onActivityResult.
			photoFileName = System.currentTimeMillis() + ".jpg";
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File photoFile = new File(LocalApplication.tempDir, photoFileName);
			StorageUtil.putCameraOutput(this, intentCamera, photoFile);
			startActivityForResult(intentCamera, 555);
			break;
		case R.id.dialog_select_pic_album:
			Intent intent;
			// Below KitKat a generic image content picker is used; newer versions pick straight
			// from the media store's external images.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			} else {
				intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(intent, 444);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 提交资料
	 */
	private void submitOrder() {
		String name = nameInput.getText().toString();
		String phone = phoneInput.getText().toString();
		String seller = consultantInput.getText().toString();
		String address = addressInput.getText().toString();
		// Checks run in this order and only the first failing one is reported with a toast.
		if (TextUtils.isEmpty(name)) {
			showToast("请填写购车人真实姓名");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("请填写购车人手机号");
		} else if (phone.length() != 11) {
			showToast("请输入正确的手机号");
		} else if (TextUtils.isEmpty(seller)) {
			showToast("请填写购车时的销售顾问");
		} else if (TextUtils.isEmpty(carModelName)) {
			showToast("请填写购车的车型");
		} else if(TextUtils.isEmpty(invoiceUrl)){
			showToast("请上传购车发票");
		} else if (TextUtils.isEmpty(address)) {
			showToast("请填写赠礼邮寄地址");
		} else {
			// The progress dialog is dismissed in both callbacks.
			showProcessDilaog();
			// When no uid is stored, "0" is sent.
			String userId = LocalApplication.getInstance().sharedPreferences.getString("uid", "0");
			RaffleApi api = RaffleApi.getInstance();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", userId);
			params.put("rid", lottery.id);
			params.put("name", name);
			params.put("phone", phone);
			params.put("cppId", carModelId);
			params.put("cppName", carModelName);
			params.put("cppDetailId", carDetailId);
			params.put("cppDetailName", carDetailName);
			params.put("seller", seller);
			params.put("address", address);
			params.put("car_invoice", invoiceUrl);
			api.addVoucherInfo(params, new ResponseCallback() {

				@Override
				public void onSuccess(Object obj) {
					dissmissDialog();
					showToast("后台审核中请稍后！");
					Intent intent = new Intent();
					intent.putExtra("type", 1);
					intent.setAction("com.lottery.refresh");
					// Type 1 makes the lottery page's receiver reload its WebView instead of
					// rebuilding the URL.
					sendOrderedBroadcast(intent, null);
					// The screen closes only after a successful submit; on failure it stays open
					// with the entered data.
					finish();
				}

				@Override
				public void onFailure(String content) {
					dissmissDialog();
					showToast(content);
				}
			});
		}
	}

	/**
	 * 请求个人信息
	 */
	private void loadUserInfo() {
		showProcessDilaog();
		String userId = LocalApplication.getInstance().sharedPreferences.getString("uid", "0");
		RaffleApi api = RaffleApi.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("rid", lottery.id);
		api.loadVoucherInfo(params, new ResponseCallback() {

			@Override
			public void onSuccess(Object obj) {
				dissmissDialog();
				MaiCheUser user = (MaiCheUser) obj;
				// The form is filled only when the server returned a non-empty name; otherwise it
				// stays blank.
				if (!TextUtils.isEmpty(user.name)) {
					nameInput.setText(user.name);
					phoneInput.setText(user.phone);
					addressInput.setText(user.address);
					consultantInput.setText(user.seller);
					if (!TextUtils.isEmpty(user.car_invoice)) {
						// picPath holds the remote URL here, so the large viewer opens the server
						// image and a later upload is not triggered.
						picPath = user.car_invoice; 
						invoiceUrl = user.car_invoice;
						picLayout.setClickable(false);
						picHintText.setVisibility(View.INVISIBLE);
						picView.setVisibility(View.VISIBLE);
						// A different URL variant is displayed, made by replacing "_6." with
						// "_w210."; the original URL is what gets submitted.
						ImageDisplayUtils.displayUnscaled(picView, user.car_invoice.replace("_6.", "_w210."));
					}
					carText.setText(user.cpp_name + "\t" + user.cpp_detail_name);
					carModelName = user.cpp_name;
					carDetailName = user.cpp_detail_name;
					carModelId = user.cpp_id;
					carDetailId = user.cpp_detail_id;
					// 如果后台审核不通过
					if(user.source == 2 && !TextUtils.isEmpty(user.audit_content)){
						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText(user.audit_content);
					}
				}
			}

			@Override
			public void onFailure(String content) {
				dissmissDialog();
				showToast(content);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is removed here.
		unregisterDeleteReceiver();
	}
	
	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("image_option_action_delete")) {
				picView.setVisibility(View.GONE);
				picHintText.setVisibility(View.VISIBLE);
				picLayout.setClickable(true);
				// Same reset as a failed upload, but without touching the progress bar or delete
				// icon.
				picPath = "";
				invoiceUrl = "";
			}
		}
	};
	
	private void registerDeleteReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("image_option_action_delete");
		// Maximum priority puts this receiver first among the ordered receivers for the action.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(deleteReceiver, filter);
	}

	private void unregisterDeleteReceiver() {
		if(deleteReceiver != null){
			unregisterReceiver(deleteReceiver);
		}
	}
}
