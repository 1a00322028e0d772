/*
 * Collects a post-purchase review, a purchase verification, or both, chosen by the integer type in
 * the launching intent, and posts them through CarReserveApi. onCreate reads the extras, seeds
 * picPath and uploadedImageUrl from any existing image URL, and shows the matching layouts. The
 * submit menu item validates the visible fields and calls submitAssess. A picture comes from
 * PicSelectDialog: onActivityResult processes it into the app image directory, and uploadPicture
 * stores the returned server URL that submitAssess needs for every type except 0. A delete
 * broadcast from the image viewer clears both picture fields; the receiver registered in onCreate
 * is unregistered in onDestroy.
 */
package com.norvitix.activity.order;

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
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.api.CarReserveApi;
import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.util.BitmapUtils;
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
 * Acts as the rating listener to keep the star label at one star or more, and as the picture
 * source listener to start camera or gallery requests.
 */
public class OrderAssessActivity extends BaseActivity implements
		RatingBar.OnRatingBarChangeListener, PicSelectDialog.OnPicSourceListener {

	private RatingBar ratingBar;
	private TextView starText;
	private EditText contentEdit, nameEdit, phoneEdit, priceEdit,addressEdit;
	private LinearLayout verificationLayout, assessLayout, picLayout, errorLayout;
	private  TextView picHint,errorText,assessTitle;
	private ImageView picImage;

	/**
	 * type selects the mode: 0 is review only, 1 is verification only, 2 is both, and it defaults
	 * to 2 when the extra is missing.
	 */
	private String crId, address,carDetailId;
	private int type;
	/**
	 * picPath is the local file or remote URL currently shown; uploadedImageUrl is the server URL
	 * sent with the submission.
	 */
	private String photoFileName, picPath, ownerName, ownerPhone, imageUrl, uploadedImageUrl = "";
	/**
	 * A price of 0 counts as no preset price, so the price field is left empty.
	 */
	private int orderId,price;
	private boolean hasError;
	private String errorContent;
	// Resets the picture area when the image viewer deletes the picture
	private BroadcastReceiver picDeleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("image_option_action_delete")) {
				int index = intent.getIntExtra("index", -1);
				picImage.setVisibility(View.GONE);
				picHint.setVisibility(View.VISIBLE);
				// picLayout is disabled while a picture is shown, so enabling it lets the user
				// pick a new one.
				picLayout.setEnabled(true);
				picPath="";
				uploadedImageUrl = "";
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_assess);

        orderId = getIntent().getIntExtra("id", 0);
		crId = getIntent().getStringExtra("crId");
       carDetailId=getIntent().getStringExtra("carDetailId");
		type = getIntent().getIntExtra("type", 2);
		hasError = getIntent().getBooleanExtra("error", false);
		errorContent = getIntent().getStringExtra("errorContent");
		ownerName = getIntent().getStringExtra("name");
		ownerPhone = getIntent().getStringExtra("phone");
		imageUrl = getIntent().getStringExtra("image");
		address = getIntent().getStringExtra("address");
		price=getIntent().getIntExtra("price", 0);

		// Seeding both fields from the incoming URL lets an earlier uploaded invoice pass the
		// picture checks without a new upload; with no image extra both are null, which
		// TextUtils.isEmpty treats as empty.
		uploadedImageUrl = imageUrl;
		picPath = imageUrl;

		if (type == 0) {
			initUIAcionBar("购车评价");
		}else{
			initUIAcionBar("购车验证");
		}
        // Views must be bound before the switch below uses them.
        findViews();
        bindListeners();
		registerDeleteReceiver();
		
		// Type 1 fills the verification form from the extras and hides the review section and its
		// title; type 2 shows both sections empty.
		switch (type) {
		case 0:
			verificationLayout.setVisibility(View.GONE);
			assessLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			verificationLayout.setVisibility(View.VISIBLE);
			assessLayout.setVisibility(View.GONE);
			assessTitle.setVisibility(View.GONE);
			nameEdit.setText(ownerName);
			phoneEdit.setText(ownerPhone);
			addressEdit.setText(address);
			if (price!=0) {
				priceEdit.setText(price+"");
			}
			if (!TextUtils.isEmpty(imageUrl)) {
				picHint.setVisibility(View.INVISIBLE);
				// With an image already present, tapping picLayout does nothing, so the user
				// reaches the viewer through picImage instead of the picker.
				picLayout.setEnabled(false);
				picImage.setVisibility(View.VISIBLE);
				// show the thumbnail variant of the stored image
				ImageDisplayUtils.displayUnscaled(picImage, imageUrl.replace("_6.", "_w210."));
			}
            break;
		case 2:
			verificationLayout.setVisibility(View.VISIBLE);
			assessLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		if (hasError) {
			errorLayout.setVisibility(View.VISIBLE);
			errorText.setText(errorContent);
		}else {
			errorLayout.setVisibility(View.GONE);
		}
		
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item gets id 1, which is the id onOptionsItemSelected handles.
		menu.add(Menu.NONE, 1, 0, "提交").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// With type 1 and a known order id, the text fields are checked but picPath is not;
			// submitAssess still refuses when uploadedImageUrl is empty.
			if (type==1&&orderId!=0) {
				if (TextUtils.isEmpty(nameEdit.getText().toString())) {
					showToast("请输入姓名");
				}else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
					showToast("请输入手机号");
				}else if (TextUtils.isEmpty(priceEdit.getText().toString())) {
					showToast("请输入所购车型裸车价格");
				}else if (TextUtils.isEmpty(addressEdit.getText().toString())) {
					showToast("请输入买车赠礼邮寄地址");
				}else {
					submitAssess("1");
				}
			} else {
				// Checks run in screen order and stop at the first empty field, so each tap shows
				// at most one toast.
				switch (type) {
				case 0:
					if(TextUtils.isEmpty(contentEdit.getText().toString())){
						showToast("请输入对购买车型的评价");
					} else {
						submitAssess("1");
					}
					break;
				case 1:
					if (TextUtils.isEmpty(nameEdit.getText().toString())) {
						showToast("请输入姓名");
					}else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
						showToast("请输入手机号");
					}else if (TextUtils.isEmpty(priceEdit.getText().toString())) {
						showToast("请输入所购车型裸车价格");
					}else if (TextUtils.isEmpty(addressEdit.getText().toString())) {
						showToast("请输入买车赠礼邮寄地址");
					}else if (TextUtils.isEmpty(picPath)) {
						showToast("请上传您的购车发票");
					}else {
						submitAssess("1");
					}
					break;
				case 2:
					// Type 2 checks the verification fields and picture first, then the review
					// text, and sends atype 0 instead of 1.
					if (TextUtils.isEmpty(nameEdit.getText().toString())) {
						showToast("请输入姓名");
					}else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
						showToast("请输入手机号");
					}else if (TextUtils.isEmpty(priceEdit.getText().toString())) {
						showToast("请输入所购车型裸车价格");
					}else if (TextUtils.isEmpty(addressEdit.getText().toString())) {
						showToast("请输入买车赠礼邮寄地址");
					}else if (TextUtils.isEmpty(picPath)) {
						showToast("请上传您的购车发票");
					}else {
						if(TextUtils.isEmpty(contentEdit.getText().toString())){
							showToast("请输入对购买车型的评价");
						} else {
							submitAssess("0");
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void findViews() {
        ratingBar = (RatingBar) findViewById(R.id.order_assess_ratingbar);
        starText = (TextView) findViewById(R.id.order_assess_star);
        contentEdit = (EditText) findViewById(R.id.order_assess_content);
        nameEdit = (EditText) findViewById(R.id.order_assess_name);
        phoneEdit = (EditText) findViewById(R.id.order_assess_phone);
        priceEdit=(EditText) findViewById(R.id.order_assess_price);
        picLayout = (LinearLayout) findViewById(R.id.order_assess_pic_ll);
        picImage = (ImageView) findViewById(R.id.order_assess_pic);
        picHint = (TextView) findViewById(R.id.order_assess_pic_text);
        verificationLayout = (LinearLayout) findViewById(R.id.order_assess_verification_ll);
        assessLayout = (LinearLayout) findViewById(R.id.order_assess_assess_ll);
        errorText = (TextView) findViewById(R.id.order_assess_error);
        errorLayout = (LinearLayout) findViewById(R.id.order_assess_error_ll);
        addressEdit=(EditText) findViewById(R.id.order_assess_address);
        assessTitle=(TextView) findViewById(R.id.order_assess_pingjia);
    }

	private void bindListeners() {
        picLayout.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);
        picImage.setOnClickListener(this);
    }

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// A rating below 1 is reset to 1 and this call returns without touching the label.
		if (rating<1) {
			ratingBar.setRating(1);
			return;
		}
		// The label keeps only the whole-number part, so 3.5 stars shows 3; this text is later
		// sent as attitude.
		starText.setText((int) rating + "");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_assess_pic_ll:
			new PicSelectDialog(mContext, this).showDialog();
			break;
		case R.id.order_assess_pic:
			// Opens ImageScanAction on a one-item list holding picPath, at index 0, with isDelete
			// set to true.
			Intent intent = new Intent();
			intent.setClass(mContext, ImageScanAction.class);
			intent.putExtra("index", 0);
			ArrayList<CarStylePicture> list = new ArrayList<>();
			CarStylePicture carStylePicture = new CarStylePicture();
			carStylePicture.setUrl(picPath);
			list.add(carStylePicture);
			intent.putExtra("list", list);
			intent.putExtra("isDelete", true);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	public void selectPicClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.dialog_select_pic_photo:
			// The name is kept in photoFileName because onActivityResult rebuilds the same path
			// when request 555 returns.
			photoFileName = System.currentTimeMillis() + ".jpg";
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File photoFile = new File(LocalApplication.imageDir, photoFileName);
			StorageUtil.putCameraOutput(this, intent, photoFile);
			// Request code 555 marks a camera result and 444 a gallery result in onActivityResult.
			startActivityForResult(intent, 555);
			break;
		case R.id.dialog_select_pic_album:
			// Before KITKAT a generic image content request is used; from KITKAT on, ACTION_PICK
			// is sent against external image storage.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			} else {
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(intent, 444);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 444:
			if (resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				String picturePath = BitmapUtils.getPathFromUri(mContext, selectedImage);

				try {
					int degreeChange = BitmapUtils.readDegree(picturePath);
					// The gallery image is decoded with its rotation, then picPath is pointed at a
					// new timestamped file in the app image directory, passed to rotateAndSave,
					// and the displayed bitmap is decoded from that new path.
					Bitmap bitmap = BitmapUtils.decodeBitmap(picturePath, degreeChange, mApp.screenWidth, mApp.screenHeight);
					photoFileName = System.currentTimeMillis() + ".jpg";
					picPath = LocalApplication.imageDir+File.separator+photoFileName;
					BitmapUtils.rotateAndSave(bitmap, picPath, picturePath, mApp.screenWidth, mApp.screenHeight);
					bitmap = BitmapUtils.decodeBitmap(picPath, BitmapUtils.readDegree(picPath), mApp.screenWidth, mApp.screenHeight);
					picImage.setImageBitmap(bitmap);
					picImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

					picHint.setVisibility(View.INVISIBLE);
					picLayout.setEnabled(false);
					picImage.setVisibility(View.VISIBLE);
					// The upload starts as soon as the preview is shown, so the server URL is
					// ready before submission.
					uploadPicture();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Clearing picPath makes the submit checks report a missing picture.
					picPath = "";
					showToast("图片读取失败");
				}
			}
			break;
		case 555:
			if (resultCode == RESULT_OK) {
				// The camera was given this same path in selectPicClick, so photoFileName must
				// still hold that name here; source and target of rotateAndSave are both picPath.
				picPath = LocalApplication.imageDir+File.separator+photoFileName;
				try {
					int degreeChange = BitmapUtils.readDegree(picPath);
					Bitmap bitmap = BitmapUtils.decodeBitmap(picPath, degreeChange,mApp.screenWidth, mApp.screenHeight);
					BitmapUtils.rotateAndSave(bitmap, picPath, picPath, mApp.screenWidth, mApp.screenHeight);
					bitmap = BitmapUtils.decodeBitmap(picPath, BitmapUtils.readDegree(picPath), mApp.screenWidth, mApp.screenHeight);
					picImage.setImageBitmap(bitmap);
					picImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					picHint.setVisibility(View.INVISIBLE);
					picLayout.setEnabled(false);
					picImage.setVisibility(View.VISIBLE);
					uploadPicture();
				} catch (FileNotFoundException e) {
					// On this failure picPath keeps the camera path and no upload starts.
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Sends picPath as imgFile with upload type 4; a failure empties uploadedImageUrl so
	 * submitAssess will refuse to send.
	 */
	private void uploadPicture() {
		showProcessDilaog();
		CarReserveApi api = CarReserveApi.newInstance();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "4");
		HashMap<String, File> files = new HashMap<String, File>();
		if (!TextUtils.isEmpty(picPath)) {
			files.put("imgFile", new File(picPath));
		}
		api.uploadFile(map, files, new ResponseCallback() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject jobj = new JSONObject(t.toString());
					// optString gives an empty string when url is absent, which submitAssess
					// treats as no upload.
					uploadedImageUrl = jobj.optString("url");
					showToast("提交图片成功");
					dissmissDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String e) {
				uploadedImageUrl = "";
				dissmissDialog();
				showToast(e);
			}
		});
	}

	private void submitAssess(String atype) {
		// Only type 0 may be sent without an uploaded image URL.
		if (TextUtils.isEmpty(uploadedImageUrl) && type != 0) {
			showToast("请上传图片");
		}else {
			showProcessDilaog();
			CarReserveApi api = CarReserveApi.newInstance();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("crId", crId);
			// uid falls back to "0" when no user id is stored in preferences.
			map.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));

			map.put("content", contentEdit.getText().toString() == null ? "" : contentEdit.getText().toString());
			map.put("attitude", starText.getText().toString());

			map.put("carDetailId", carDetailId);
			// An empty price field is sent as "0", which is what happens for type 0 where the
			// verification form is hidden.
			map.put("price", !TextUtils.isEmpty(priceEdit.getText().toString()) ?priceEdit.getText().toString():"0");
			map.put("address", addressEdit.getText().toString());
			map.put("ownerName", nameEdit.getText().toString());
			map.put("ownerPhone", phoneEdit.getText().toString());
			// type carries the screen mode; atype is "0" only for the combined type 2 submit.
			map.put("type", type+"");
			map.put("atype", atype);
			map.put("imgFile", uploadedImageUrl==null?"":uploadedImageUrl);
			// No file is attached; the image travels as the URL in imgFile.
			HashMap<String, File> files = new HashMap<String, File>();

			api.addReview(map, files, new ResponseCallback() {
				@Override
				public void onSuccess(Object response) {
					dissmissDialog();
					showToast("提交验证成功");
					// RESULT_OK tells the caller the submission succeeded before the screen
					// closes.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onFailure(String e) {
					dissmissDialog();
					showToast(e);
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterDeleteReceiver();
	}

	private void registerDeleteReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("image_option_action_delete");
		// Maximum priority places this receiver first among ordered-broadcast receivers of this
		// action.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(picDeleteReceiver, filter);
	}
	private void unregisterDeleteReceiver() {
		if (picDeleteReceiver != null) {
			unregisterReceiver(picDeleteReceiver);
		}
	}
}
