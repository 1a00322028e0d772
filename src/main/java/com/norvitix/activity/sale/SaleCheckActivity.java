/*
 * Collects the buyer's name, phone, sales consultant, mailing address and an invoice photo, and
 * submits them through CarReserveApi as a purchase check. onCreate prefills the form from intent
 * extras. A picture chosen by camera or album is scaled, saved to the temp directory and uploaded
 * at once. The returned URL is kept in imageUrl for the later submit call. The submit menu item
 * validates the fields in order and, unless an order id was passed, also demands an invoice. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, clears the picture
 * when a delete broadcast arrives.
 */
package com.norvitix.activity.sale;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.api.CarReserveApi;
import com.norvitix.activity.ImageBigAction;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.PhoneUtil;
import com.norvitix.util.UploadHelper;
import com.norvitix.util.LogUtils;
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
 * 购车验证
 */
public class SaleCheckActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener,
	PicSelectDialog.OnPicSourceListener{
	
	/**
	 * 星级
	 */
	private RatingBar ratingBar;
	/**
	 * 显示评级
	 */
	private TextView starText;
	/**
	 * 评级内容文本框
	 */
	private EditText contentEdit;
	/**
	 * 姓名
	 */
	private EditText nameEdit;
	/**
	 * 手机号
	 */
	private EditText phoneEdit;
	/**
	 * Sales consultant's name; it is sent as the seller parameter and must be filled in before
	 * submitting.
	 */
	private EditText consultantEdit;
	/**
	 * 上传图片
	 */
	private LinearLayout picLayout;
	/**
	 * 图片view
	 */
	private ImageView picView;
	/**
	 * 拍照文字
	 */
	private TextView picText;
	
	/**
	 * 验证信息填写的布局文件
	 */
	private LinearLayout verificationLayout;
	
	/**
	 * 评级填写布局文件
	 */
	private LinearLayout assessLayout;
	
	/**
	 * 错误信息提示内容
	 */
	private TextView errorText;
	
	/**
	 * 错误信息布局
	 */
	private LinearLayout errorLayout;
	
	/**
	 * 地址文本框
	 */
	private EditText addressEdit;
	
	/**
	 * 评论说明文本框
	 */
	private TextView reviewText;
	
    /**
     * 删除
     */
    private ImageView deleteButton;
    
    /**
     * 进度条控件
     */
    private ProgressBar progressBar;
	
	/**
	 * 订单id，不为0时不校验发票
	 */
	private int orderId;
	
	/**
	 * 车辆交易id
	 */
	private String carRecordId;
	
	/**
	 * 错误信息状态
	 */
	private boolean errorFlag;
	
	/**
	 * 错误信息内容
	 */
	private String errorContent;
	
	/**
	 * Buyer values from the intent. onCreate writes them into the form after initViews, so they
	 * override the name and phone loaded from preferences, and a missing extra leaves the field
	 * empty.
	 */
	private String buyerName;
	
	private String buyerPhone;
	
	/**
	 * Existing invoice image URL from the intent. When present it seeds both picPath and imageUrl,
	 * so an invoice uploaded earlier passes validation without a new upload.
	 */
	private String image;
	
	private String address;
	private String consult;


	/**
	 * Timestamp-based file name of the last camera or album image in the temp directory;
	 * onActivityResult rebuilds the camera path from it.
	 */
	private String photoFileName;	
	/**
	 * Local path of the chosen picture, or the initial image URL; an empty value means no invoice
	 * and blocks a type 0 submit.
	 */
	private String picPath;
	/**
	 * Server URL returned by the upload and sent as imgFile; it is cleared when an upload fails or
	 * the picture is deleted.
	 */
	private String imageUrl;
	
	/**
	 * Holds the latest API instance. uploadImage assigns it in the same call that shows the delete
	 * button, so a delete click has an instance to reset; submit replaces it.
	 */
	private CarReserveApi verificationApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_check);
		orderId = getIntent().getIntExtra("id", 0);
		carRecordId = getIntent().getStringExtra("crId");
		errorFlag = getIntent().getBooleanExtra("error",false);
		errorContent = getIntent().getStringExtra("errorContent");
		buyerName = getIntent().getStringExtra("name");
		consult = getIntent().getStringExtra("consult");
		buyerPhone = getIntent().getStringExtra("phone");
		image = getIntent().getStringExtra("image");
		address = getIntent().getStringExtra("address");
		picPath = image;
		imageUrl = image;
		initUIAcionBar("购车验证");
		initViews();
		bindListeners();
		registerDeleteReceiver();
		verificationLayout.setVisibility(View.VISIBLE);
		assessLayout.setVisibility(View.GONE);
		reviewText.setVisibility(View.GONE);
		
		nameEdit.setText(buyerName);
		consultantEdit.setText(consult);
		phoneEdit.setText(buyerPhone);
		addressEdit.setText(address);
		// An existing invoice is displayed and the picture area made unclickable until the image
		// is cleared. Every "_6." in the URL is replaced by "_w210." for display only, while
		// picPath keeps the original URL.
		if(!TextUtils.isEmpty(image)){
			picText.setVisibility(View.INVISIBLE);
			picLayout.setClickable(false);
			picView.setVisibility(View.VISIBLE);
			ImageDisplayUtils.displayUnscaled(picView, image.replace("_6.", "_w210."));
		}
		//判断是否是错误不同显示状态
		if(errorFlag){
			errorLayout.setVisibility(View.VISIBLE);
			errorText.setText(errorContent);
		}else{
			errorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the submit action with item id 1, the id that onOptionsItemSelected checks for.
		menu.add(0, 1, 0, "提交").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
		//id不为0时不校验发票，提交类型为1
			if(orderId != 0){
				if(TextUtils.isEmpty(nameEdit.getText().toString())){
					showToast("请输入姓名");
				}else if(TextUtils.isEmpty(phoneEdit.getText().toString())||!PhoneUtil.isValidPhone(phoneEdit.getText().toString())){
					showToast("请输入正确的手机号");
				}else if(TextUtils.isEmpty(consultantEdit.getText().toString())){
					showToast("请输入所购车型的顾问名字");
				}else if(TextUtils.isEmpty(addressEdit.getText().toString())){
					showToast("请输入买车赠礼邮寄地址");
				}else{
					submit("1");
				}
			}else{
				if(TextUtils.isEmpty(nameEdit.getText().toString())){
					showToast("请输入姓名");
				}else if(TextUtils.isEmpty(phoneEdit.getText().toString())||!PhoneUtil.isValidPhone(phoneEdit.getText().toString())){
					showToast("请输入正确的手机号");
				}else if(TextUtils.isEmpty(consultantEdit.getText().toString())){
					showToast("请输入所购车型的顾问名字");
				}else if(TextUtils.isEmpty(addressEdit.getText().toString())){
					showToast("请输入买车赠礼邮寄地址");
				}else if(TextUtils.isEmpty(picPath)){
					showToast("请上传您的购车发票");
				}else{
					submit("0");
				}
			}
		} 
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * UI初始化
	 */
	private void initViews(){
		errorText = (TextView) findViewById(R.id.order_assess_error);
		errorLayout = (LinearLayout) findViewById(R.id.order_assess_error_ll);
		ratingBar = (RatingBar) findViewById(R.id.order_assess_ratingbar);
		starText = (TextView) findViewById(R.id.order_assess_star);
		contentEdit = (EditText) findViewById(R.id.order_assess_content);
		nameEdit = (EditText) findViewById(R.id.order_assess_name);
		phoneEdit = (EditText) findViewById(R.id.order_assess_phone);
		consultantEdit = (EditText) findViewById(R.id.et_consultant);
		picLayout = (LinearLayout) findViewById(R.id.order_assess_pic_ll);
		picView = (ImageView) findViewById(R.id.order_assess_pic);
		picText = (TextView) findViewById(R.id.order_assess_pic_text);
		verificationLayout = (LinearLayout) findViewById(R.id.order_assess_verification_ll);
		assessLayout = (LinearLayout) findViewById(R.id.order_assess_assess_ll);
		addressEdit = (EditText) findViewById(R.id.order_assess_address);
		reviewText=(TextView)findViewById(R.id.order_assess_pingjia);
		deleteButton=(ImageView)findViewById(R.id.iv_delete);
		progressBar=(ProgressBar)findViewById(R.id.pb);
		nameEdit.setText(LocalApplication.getInstance().preferences.getString("uName", ""));
		phoneEdit.setText( LocalApplication.getInstance().preferences.getString("uPhone", ""));
	}
	
	/**
	 * 事件绑定
	 */
	private void bindListeners(){
		picLayout.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(this);
		picView.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Values below 1 are pushed back to 1. The text shows only the whole-star part, so 3.5
		// displays as 3.
		if(rating < 1){
			ratingBar.setRating(1.0f);
		}
		starText.setText("" + (int) rating);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Opens the camera-or-album chooser; the choice comes back through selectPicClick.
			case R.id.order_assess_pic_ll:
				PicSelectDialog dialog = new PicSelectDialog(
						mContext, this);
				dialog.showDialog();
				break;
			// Opens the full-screen viewer with this one picture and deletion enabled;
			// deleteReceiver listens for the matching delete broadcast.
			case R.id.order_assess_pic:
				{
					Intent i = new Intent();
					i.setClass(mContext, ImageBigAction.class);
					i.putExtra("index", 0);
					ArrayList<CarStylePicture> list = new ArrayList<CarStylePicture>();
					CarStylePicture pic = new CarStylePicture();
					pic.setUrl(picPath);
					list.add(pic);
					i.putExtra("list", list);
					i.putExtra("isDelete", true);
					startActivity(i);
					break;
				}
			case R.id.iv_delete:
				// Resets the API instance created by the most recent uploadImage or submit call.
				verificationApi.reset();
				break;
		}
	}
	@Override
	public void selectPicClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_select_pic_photo:
			// A timestamp name gives each shot its own file in the temp directory. The field is
			// read again in onActivityResult to find that file, and request code 555 routes the
			// result there.
			photoFileName = System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File photoFile = new File(LocalApplication.tempDir, photoFileName);
			StorageUtil.putCameraOutput(this, intent, photoFile);
			startActivityForResult(intent, 555);
			break;
		case R.id.dialog_select_pic_album:
			Intent intent2;
			// Before KitKat the generic content picker is used; from KitKat on, a pick from
			// external image storage is used. Both return to request code 444.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent2 = new Intent(Intent.ACTION_GET_CONTENT);
				intent2.setType("image/*");

			} else {
				intent2 = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(intent2, 444);

			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 444:
			// The album image is decoded with the degree read from the file, bounded by screen
			// size and written as a new temp file. It is then read back for display, so picPath
			// and the upload point at the scaled copy, not the original.
			if (resultCode == RESULT_OK && data != null) {
				Uri originalUri = data.getData();
				String path = BitmapUtils.getPathFromUri(mContext,
						originalUri);
				Bitmap map;
				try {
					map = BitmapUtils.decodeBitmap(path, BitmapUtils.readImageDegree(path),
							mApp.screenWidth, mApp.screenHeight);
					photoFileName = System.currentTimeMillis() + ".jpg";
					picPath = LocalApplication.tempDir + File.separator
							+ photoFileName;
					BitmapUtils.saveBitmap(map, picPath, path,
							mApp.screenWidth, mApp.screenHeight);
					Bitmap bitmap = BitmapUtils.decodeBitmap(picPath, BitmapUtils.readImageDegree(picPath),
							mApp.screenWidth, mApp.screenHeight);
					picView.setImageBitmap(bitmap);
					picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					picText.setVisibility(View.INVISIBLE);
					picLayout.setClickable(false);
					picView.setVisibility(View.VISIBLE);
					uploadImage();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		case 555:
			// The camera wrote to the file named in selectPicClick. That file is scaled and saved
			// over itself before display and upload.
			if (resultCode == RESULT_OK) {
				picPath = LocalApplication.tempDir + File.separator
						+ photoFileName;
				try {
					Bitmap map = BitmapUtils.decodeBitmap(picPath, BitmapUtils.readImageDegree(picPath),
							mApp.screenWidth, mApp.screenHeight);
					BitmapUtils.saveBitmap(map, picPath, picPath,
							mApp.screenWidth,	mApp.screenHeight);
					Bitmap bitmap = BitmapUtils.decodeBitmap(picPath,
							BitmapUtils.readImageDegree(picPath), mApp.screenWidth,
							mApp.screenHeight);
					picView.setImageBitmap(bitmap);
					picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					picText.setVisibility(View.INVISIBLE);
					picLayout.setClickable(false);
					picView.setVisibility(View.VISIBLE);
					uploadImage();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	/**
	 * 提交验证
	 */
	private void submit(String type){
		// Type "0" requires the uploaded URL, not just a local file.
		if("0".equals(type) && TextUtils.isEmpty(imageUrl)){
			showToast("请上传购车发票");
		}else{
			//创建提交dialog
			showProcessDilaog();
			//创建提交网络请求
			verificationApi = CarReserveApi.newInstance();
			// Name and phone are stored in preferences before the request is sent, so they are
			// kept even if the submission fails.
			LocalApplication.getInstance().editor.putString("uName",nameEdit.getText().toString());
			LocalApplication.getInstance().editor.putString("uPhone",phoneEdit.getText().toString());
            LocalApplication.getInstance().editor.commit();
            HashMap<String, String> params = new HashMap<String, String>();
			
            params.put("tid", carRecordId);
            // A missing uid is sent as "0".
            params.put("uid", LocalApplication.getInstance().preferences.getString("uid", "0"));
            params.put("address", addressEdit.getText().toString());
            params.put("name", nameEdit.getText().toString());
            params.put("phone",phoneEdit.getText().toString());
			params.put("seller",consultantEdit.getText().toString());
			params.put("atype",type);
			// The invoice is sent as the uploaded URL string; the files map stays empty, and
			// picPath is only logged.
			params.put("imgFile", imageUrl);
			HashMap<String, File> files = new HashMap<String, File>();
			LogUtils.log("TAG", picPath);
			verificationApi.verifyTemaihuiPurchase(params,files, new ResponseCallback() {

				@Override
				public void onSuccess(Object obj) {
					// On success the activity returns RESULT_OK to its caller and closes; on
					// failure the form stays open for another try.
					dissmissDialog();
					showToast("提交验证成功，请耐心等待验证结果");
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
	}
	/**
	 * 上传图片
	 */
	private void uploadImage(){
		progressBar.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		// A new instance is created for each upload; the delete button shown above calls reset on
		// it.
		verificationApi = CarReserveApi.newInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "4");
		HashMap<String, File> files = new HashMap<String, File>();
		
		// With an empty picPath the request carries no file.
		if(!TextUtils.isEmpty(picPath)){
			files.put("imgFile", new File(picPath));
		}
		LogUtils.log("TAG", picPath);
		verificationApi.setUser(new UploadHelper.UploadListener() {
			
		});
		verificationApi.uploadFile(params, files, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					// The response must be JSON; a missing "url" yields "". A parse error is
					// handled as a failed upload.
					JSONObject json = new JSONObject(obj.toString());
					imageUrl = json.optString("url");
					showUploadResult(true);
					showToast("提交图片成功");
				} catch (JSONException e) {
					e.printStackTrace();
					imageUrl = "";
					showUploadResult(false);
				}
			}
			
			@Override
			public void onFailure(String msg) {
				// Any failure clears imageUrl, so a type 0 submit cannot reuse an older URL.
				imageUrl = "";
				showUploadResult(false);
				showToast(msg);
			}
		});
	}
	/**
	 * UI显示上传结果
	 * @param success 是否上传成功
	 */
	private void showUploadResult(final boolean success){
		// UI changes go through runOnUiThread, so callers on any thread can use this method. On
		// failure the picture is removed and both picPath and imageUrl are cleared, so validation
		// asks for a new invoice.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(success){
					deleteButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}else{
					deleteButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					picView.setVisibility(View.GONE);
					picText.setVisibility(View.VISIBLE);
					picLayout.setClickable(true);
					picPath = "";
					imageUrl = "";
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so the destroyed activity is not left
		// registered.
		unregisterDeleteReceiver();
	}
	
	/**
	 * setPriority only affects ordered broadcasts, where Integer.MAX_VALUE puts this receiver
	 * first.
	 */
	private void registerDeleteReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("image_option_action_delete");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(deleteReceiver, filter);
	}
	
	private void unregisterDeleteReceiver() {
		if (deleteReceiver != null) {
			unregisterReceiver(deleteReceiver);
		}
	}
	
	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns the form to its no-picture state and clears both paths, like a failed upload
			// but leaving the progress and delete views as they are.
			if (intent.getAction().equals("image_option_action_delete")) {
				intent.getIntExtra("index", -1);
				picView.setVisibility(View.GONE);
				picText.setVisibility(View.VISIBLE);
				picLayout.setClickable(true);
				picPath = "";
				imageUrl = "";
			}
		}
	};
}
