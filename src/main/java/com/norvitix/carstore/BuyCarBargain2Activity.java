/*
 * Lets the user attach an invoice image to an order and submit it for audit. The order bean, and
 * any picked gallery paths or camera path, arrive as intent extras. updateAuditState then shows
 * the views that match the bean's audit status and chooses which image to preview, recording it in
 * imagePath. Picking a new image goes through a storage permission check, the photo wall picker
 * and onActivityResult, which also updates imagePath. Submitting runs two requests in order:
 * uploadImage posts the file and keeps the returned URL in uploadedUrl, then submitOrderForm sends
 * that URL with the order id, and on success it broadcasts a refresh and closes the screen.
 */
package com.norvitix.carstore;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.api.CarReserveApi;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.entity.OrderFormConditionBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtil;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCarBargain2Activity extends BaseActivity {

    private LinearLayout layoutOrderFormExist, addLogoLayout;

    private OrderFormConditionBean orderFormCondition;
    private TextView orderFormStateText, orderFormDesText, auditFailureText, auditDesText;
    private ImageView orderFormPic, auditOkPic;
    private Button orderFormAgainButton, orderFormButton;
    /**
     * Replaced in onCreate by the "paths" extra, so it is null when that extra is absent; only the
     * first entry is ever used.
     */
    private List<String> imagePaths = new ArrayList<>();

    /**
     * Replaced in onCreate by the "camera" extra and may become null.
     */
    private String cameraPath = "";
    /**
     * Local path, or the stored invoice address, of the image that uploadImage sends. It is set by
     * updateAuditState and again by onActivityResult, so a later pick replaces an earlier one.
     */
    private String imagePath;
    private Uri imageUri;
    private int pictureDegree;
    private File imageFile;
    /**
     * URL returned by the upload request, read by submitOrderForm as the "imgFile" value.
     */
    private String uploadedUrl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// The "bean" extra is required, because updateAuditState reads orderFormCondition without a
	// null check.
	imagePaths = getIntent().getStringArrayListExtra("paths");
	cameraPath = getIntent().getStringExtra("camera");
	orderFormCondition = (OrderFormConditionBean) getIntent().getSerializableExtra("bean");

	initUIAcionBar("购车合同");
	setContentView(R.layout.activity_buy_car_bargain2);
	// Views must be bound before updateAuditState runs, since it writes to every one of these
	// fields.
	initViews();
	setListeners();

	updateAuditState();

    }

    private void initViews() {
	layoutOrderFormExist = (LinearLayout) findViewById(R.id.ll_order_form_is_exist);
	orderFormStateText = (TextView) findViewById(R.id.tv_order_form_state);
	orderFormDesText = (TextView) findViewById(R.id.tv_order_form_des);
	addLogoLayout = (LinearLayout) findViewById(R.id.ll_add_logo);
	orderFormPic = (ImageView) findViewById(R.id.iv_order_form_pic);
	orderFormAgainButton = (Button) findViewById(R.id.btn_order_form_again);
	auditFailureText = (TextView) findViewById(R.id.tv_audit_failure);

	orderFormButton = (Button) findViewById(R.id.btn_order_form);
	auditDesText = (TextView) findViewById(R.id.tv_audit_des);
	auditOkPic = (ImageView) findViewById(R.id.iv_audit_ok);

    }

    private void setListeners() {
	orderFormAgainButton.setOnClickListener(this);
	orderFormButton.setOnClickListener(this);
    }

    /**
     * 更新审核状态
     */
    private void updateAuditState() {
	// Statuses 0 to 3 each set their own visibility flags, and any other value leaves the layout
	// as inflated. Only status 2 hides both buttons, so an approved invoice cannot be replaced or
	// resubmitted from this screen.
	switch (orderFormCondition.audit_status) {
	case 0: // 未审核（添加发票）

	    addLogoLayout.setVisibility(View.VISIBLE);
	    layoutOrderFormExist.setVisibility(View.INVISIBLE);
	    auditFailureText.setVisibility(View.GONE);

	    auditDesText.setVisibility(View.VISIBLE);
	    auditOkPic.setVisibility(View.GONE);

	    orderFormAgainButton.setVisibility(View.VISIBLE);
	    orderFormButton.setVisibility(View.VISIBLE);

	    break;

	case 1:// 审核中

	    addLogoLayout.setVisibility(View.GONE);
	    layoutOrderFormExist.setVisibility(View.VISIBLE);
	    auditFailureText.setVisibility(View.GONE);

	    orderFormStateText.setText("发票审核中");
	    orderFormStateText.setTextColor(ContextCompat.getColor(mContext, R.color.c6));
	    orderFormDesText.setText("将在5天内审核");
	    auditDesText.setVisibility(View.VISIBLE);
	    auditOkPic.setVisibility(View.GONE);

	    orderFormAgainButton.setVisibility(View.VISIBLE);
	    orderFormButton.setVisibility(View.VISIBLE);

	    break;

	case 2:// 审核通过

	    addLogoLayout.setVisibility(View.GONE);
	    layoutOrderFormExist.setVisibility(View.VISIBLE);
	    auditFailureText.setVisibility(View.GONE);

	    orderFormStateText.setText("审核已通过");
	    orderFormStateText.setTextColor(ContextCompat.getColor(mContext, R.color.bill_text_green));
	    orderFormDesText.setVisibility(View.GONE);
	    auditDesText.setVisibility(View.GONE);
	    auditOkPic.setVisibility(View.VISIBLE);

	    orderFormAgainButton.setVisibility(View.GONE);
	    orderFormButton.setVisibility(View.GONE);

	    break;

	// The audit failure reason from the bean is shown only in this status.
	case 3:// 审核未通过

	    addLogoLayout.setVisibility(View.GONE);
	    layoutOrderFormExist.setVisibility(View.VISIBLE);
	    auditFailureText.setVisibility(View.VISIBLE);

	    orderFormStateText.setText("审核未通过");
	    orderFormStateText.setTextColor(ContextCompat.getColor(mContext, R.color.bold_text_orange));
	    orderFormDesText.setVisibility(View.GONE);
	    auditDesText.setVisibility(View.VISIBLE);
	    auditOkPic.setVisibility(View.GONE);

	    orderFormAgainButton.setVisibility(View.VISIBLE);
	    auditFailureText.setText(orderFormCondition.audit_content);
	    orderFormButton.setVisibility(View.VISIBLE);

	    break;

	default:
	    break;
	}

	// Preview source priority is the picked gallery paths, then the camera path, then the invoice
	// already stored on the order. An empty but non-null list throws inside get(0), which is
	// caught, so the later sources are not tried and nothing is previewed.
	if (imagePaths != null) {
	    try {
		Bitmap bitmap;
		bitmap = BitmapUtils.decodeScaledBitmap(imagePaths.get(0), BitmapUtils.readPictureDegree(imagePaths.get(0)), mApp.screenWidth,
			mApp.screenHeight);
		orderFormPic.setImageBitmap(bitmap);
		// imagePath is assigned only after decoding succeeds, so a failed decode leaves it unset
		// and uploadImage then sends the request with no file.
		imagePath = imagePaths.get(0);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} else if (!TextUtils.isEmpty(cameraPath)) {
	    try {
		Bitmap bitmap;
		bitmap = BitmapUtils
			.decodeScaledBitmap(cameraPath, BitmapUtils.readPictureDegree(cameraPath), mApp.screenWidth, mApp.screenHeight);
		orderFormPic.setImageBitmap(bitmap);
		orderFormPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imagePath = cameraPath;
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	} else if (!TextUtils.isEmpty(orderFormCondition.car_invoice)) {
	    try {
		// In this branch imagePath holds the stored invoice address rather than a local file path.
		imagePath = orderFormCondition.car_invoice;
		ImageDisplayUtils.displayUnscaled(orderFormPic, imagePath);
		orderFormPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}

    }

    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	// Request code 1 is matched in onRequestPermissionsResult, which opens the same picker once
	// access is granted; request code 444 is matched in onActivityResult.
	case R.id.btn_order_form_again:
		// 判断是否有读取文件的权限，如果没有则请求权限
		if (!hasStoragePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		} else {
			AlbumHelper.init(this);
			Intent intent = new Intent(mContext, PhotoWallActivity.class);
			intent.putExtra("number", 0);
			intent.putExtra("isRadio", true);
			startActivityForResult(intent, 444);
		}
	    break;

	case R.id.btn_order_form:
	    uploadImage();
	    break;

	default:
	    break;
	}
    }

    // 上传图片
    private void uploadImage() {
	// The progress dialog stays open across both requests. It is dismissed on each failure path
	// here, or at the start of submitOrderForm's callbacks.
	showProcessDilaog();
	HashMap<String, String> param = new HashMap<String, String>();
	param.put("type", "4");

	HashMap<String, File> map = new HashMap<String, File>();
	if (!TextUtils.isEmpty(imagePath)) {
	    File imageFile = new File(imagePath);
	    // 1048576 bytes is 1 MiB. Larger files are decoded at screen size, recompressed by
	    // compressBitmap and written to a new file, while smaller ones are sent unchanged. If
	    // imagePath is empty the map stays empty and the upload is still sent without a file.
	    if (imageFile.length() > 1048576) {
		Bitmap bitmap = compressBitmap(BitmapUtils.decodeScaledBitmap(imagePath, BitmapUtils.readPictureDegree(imagePath), mApp.screenWidth,
			mApp.screenHeight), mApp.screenWidth, mApp.screenHeight);
		File file = BitmapUtils.saveBitmapToFile(mContext, bitmap);
		map.put("imgFile", file);
	    } else {
		map.put("imgFile", imageFile);
	    }

	}

	CarReserveApi.newInstance().uploadFile(param, map, new ResponseCallback() {

	    @Override
	    public void onSuccess(Object object) {
		try {
		    // Only a "success" message goes on to the second request. Any other message, a parse
		    // error or a failure closes the dialog and asks for a different image.
		    if ("success".equals(new JSONObject(object.toString()).optString("message"))) {
			uploadedUrl = new JSONObject(object.toString()).optString("url");

			submitOrderForm();
		    } else {
			dissmissDialog();
			showToast("请更换图片，再次上传");
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		    dissmissDialog();
		    showToast("请更换图片，再次上传");
		}

	    }

	    @Override
	    public void onFailure(String errorInfo) {
		dissmissDialog();
		showToast("请更换图片，再次上传");
	    }
	});
    }

    // 提交发票
    private void submitOrderForm() {
	HashMap<String, Object> params = new HashMap<String, Object>();
	params.put("order_id", orderFormCondition.id);
	params.put("imgFile", uploadedUrl);

	new NetworkRequest().requestWithAuthCallback(ApiEndpoints.updateCarInvoiceUrl, params, new ResponseCallback() {

	    @Override
	    public void onSuccess(Object object) {
		// The dialog is dismissed before parsing, so it closes even when the body is not JSON.
		dissmissDialog();
		try {
		    String result = new JSONObject(object.toString()).optString("result");
		    String info = new JSONObject(object.toString()).optString("info");

		    // A result of "1" shows the server's info text, tells receivers of the
		    // "fresh_order_detail" broadcast to reload, and closes this screen. Any other result
		    // shows the info text and keeps the screen open for another try.
		    if ("1".equals(result)) {
			showToast(info);

			Intent intent = new Intent("fresh_order_detail");
			sendBroadcast(intent);

			finish();

		    } else {
			showToast(info);
		    }

		} catch (JSONException e) {
		    e.printStackTrace();
		}

	    }

	    @Override
	    public void onFailure(String errorInfo) {
		dissmissDialog();
		showToast(errorInfo);
		Log.e("haha", "haha2 =" + errorInfo);
	    }
	});
    }

    /**
     * Shrinks a bitmap in two ways: JPEG quality (100, or 50 when the first pass exceeds 1024 KB)
     * and an integer inSampleSize taken from the longer side. For example, a 3000x2000 image with
     * pixelW 1080 gives be = (int)(3000 / 1080) = 2. A square image matches neither branch and
     * keeps be = 1.
     */
    public Bitmap compressBitmap(Bitmap image, float pixelW, float pixelH) {
	ByteArrayOutputStream os = new ByteArrayOutputStream();
	image.compress(Bitmap.CompressFormat.JPEG, 100, os);// 质量压缩方法，把压缩后的数据存放到os中
	// (100表示不压缩，0表示压缩到最小)
	if (os.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M
	    os.reset();// 清空os
	    image.compress(Bitmap.CompressFormat.JPEG, 50, os);// 这里以质量50压缩，把压缩后的数据存放到os中
	}
	ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
	BitmapFactory.Options newOpts = new BitmapFactory.Options();
	// 只读取图片尺寸，把options.inJustDecodeBounds 设为true
	newOpts.inJustDecodeBounds = true;
	newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 降低图片从ARGB8888到RGB565
	// With inJustDecodeBounds set, this decode returns no bitmap and only fills outWidth and
	// outHeight.
	Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
	newOpts.inJustDecodeBounds = false;
	int w = newOpts.outWidth;
	int h = newOpts.outHeight;
	float hh = pixelH;
	float ww = pixelW;
	// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
	int be = 1;// be=1表示不缩放
	if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
	    be = (int) (newOpts.outWidth / ww);
	} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
	    be = (int) (newOpts.outHeight / hh);
	}
	if (be <= 0)
	    be = 1;
	newOpts.inSampleSize = be;// 设置缩放比例
	// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

	is = new ByteArrayInputStream(os.toByteArray());
	bitmap = BitmapFactory.decodeStream(is, null, newOpts);
	return bitmap;
    }

	
	
	/**
	 * 判断是否已获得指定权限
	 */
	private boolean hasStoragePermission(String mPermissionName) {
		// Below Android 6.0 the check is skipped and the permission counts as granted. The
		// short-circuit also keeps checkSelfPermission, added in API 23, from being called on
		// older versions.
		return !needsRuntimePermission() || checkSelfPermission(mPermissionName) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * 当前系统版本是否为 6.0 及以上
	 */
	private boolean needsRuntimePermission() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1/*22*/;
	}
	
	/**
	 * 动态权限获取
	 * @param permissions 所需要申请的权限数组，一般为一个
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// An empty or null grantResults, as with an interrupted request, does nothing.
				if ((grantResults != null) && (grantResults.length != 0)) {
					boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					if (granted) {
						AlbumHelper.init(this);
						Intent intent = new Intent(mContext, PhotoWallActivity.class);
						intent.putExtra("number", 0);
						intent.putExtra("isRadio", true);
						startActivityForResult(intent, 444);
					} else {
						// After a denial this returns false when the user has blocked further
						// prompts, so the toast sends them to the system settings instead.
						boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
						if (!showRationale) {
							Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
				break;
			default:
				break;
	}
}

	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		switch (requestCode) {
			case 444:
				// resultCode is not checked, so any return that carries data is processed.
				if (data != null){
					Bundle extra = data.getExtras();
					String path = extra.getString("camera");

					List<String> list = extra.getStringArrayList("paths");
					if(!TextUtils.isEmpty(path)) {
						imageFile = new File(path);
						pictureDegree=BitmapUtil.readPictureDegree(imageFile.getAbsolutePath());
						// 将imageFile转换为imageUri
						imageUri = Uri.fromFile(imageFile);
						imagePath = path;
					}

					// When both a camera path and a gallery list arrive, the gallery's first entry
					// wins because it is applied second.
					if (list != null && list.size() != 0) {
						imageFile = new File(list.get(0));
						pictureDegree=BitmapUtil.readPictureDegree(imageFile.getAbsolutePath());
						// 将imageFile转换为imageUri
						imageUri = Uri.fromFile(imageFile);
						imagePath = list.get(0);
					}
					// If neither extra was set, imageUri keeps the previous pick's value, which is
					// null the first time. The preview shows the compressed bitmap, while
					// imagePath keeps the original path that uploadImage reads and resizes again
					// if it is over 1 MiB.
					Bitmap bitmap = BitmapUtils.loadBitmap(mContext, imageUri);
					Bitmap bitmap1=BitmapUtils.compressBitmap(bitmap);
					BitmapUtils.saveBitmapToFile(mContext,bitmap1);
					orderFormPic.setImageBitmap(bitmap1);
				}
			break;

		default:
			break;
		}
	}
}
