/*
 * Shows the audit state of an order's purchase contract image. From here the user can view the
 * image full screen, choose a sales counselor, start a new image pick, or resubmit the image for
 * review. The order bean and optional gallery or camera paths come in as extras, and
 * updateAuditView sets up the views by audit status and decides what imageUrl holds. A counselor
 * picked in SaleCounselorActivity comes back through onActivityResult into sellerId and
 * sellerName. Resubmission first uploads the file at imageUrl, then submitBargain sends the
 * returned URL with the order id and the counselor.
 */
package com.norvitix.carstore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.api.CarReserveApi;
import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.entity.OrderFormConditionBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.TimeUtils;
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

public class BuyCarBargainActivity extends BaseActivity {

    private RelativeLayout selectCounselorLayout, passLayout, lookBigPicLayout;
    private LinearLayout showCounselorLayout;

    private ImageView passImage, bargainImage, zoomImage;
    private TextView counselorNameText, passText, passDesText;

    private Button uploadBargainButton, uploadReviewButton;
    private List<String> imagePaths = new ArrayList<>();

    private String cameraPath = "";
    /**
     * Holds either a local file path or the stored car_invoice address. The full-screen viewer
     * shows it, and uploadImage uploads it only when it names an existing local file.
     */
    private String imageUrl = "";

    private String uploadedUrl = "";

    private OrderFormConditionBean orderFormCondition;
    /**
     * Filled from the bean for statuses 1 to 3 and replaced by a counselor picked in
     * SaleCounselorActivity; submitBargain sends both.
     */
    private String sellerName;
    private int sellerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_buy_car_bargain);

	// The "bean" extra is required, because updateAuditView reads orderFormCondition without a
	// null check.
	imagePaths = getIntent().getStringArrayListExtra("paths");
	cameraPath = getIntent().getStringExtra("camera");
	orderFormCondition = (OrderFormConditionBean) getIntent().getSerializableExtra("bean");

	initUIAcionBar("购车合同");
	initViews();
	updateAuditView();
    }

    private void initViews() {
	// 审核状态布局
	passLayout = (RelativeLayout) findViewById(R.id.rl_is_pass);
	passImage = (ImageView) findViewById(R.id.iv_is_pass);
	passText = (TextView) findViewById(R.id.tv_is_pass);
	passDesText = (TextView) findViewById(R.id.tv_is_pass_des);

	// 购车合同图片
	bargainImage = (ImageView) findViewById(R.id.iv_bargain);
	// 放大镜
	zoomImage = (ImageView) findViewById(R.id.iv_fangda);
	// 上传按钮
	uploadBargainButton = (Button) findViewById(R.id.btn_upload_bargain);

	// 选择顾问界面
	selectCounselorLayout = (RelativeLayout) findViewById(R.id.rl_select_counselor);
	// 显示顾问界面
	showCounselorLayout = (LinearLayout) findViewById(R.id.ll_show_counselor);
	// 上传复审按钮
	uploadReviewButton = (Button) findViewById(R.id.btn_upload_review);

	counselorNameText = (TextView) findViewById(R.id.tv_counselor_name);
	lookBigPicLayout = (RelativeLayout) findViewById(R.id.rl_look_big_pic);
    }

    private void updateAuditView() {

	// Every known status hides both counselor layouts. Statuses 1 to 3 also load the counselor and
	// the stored image address from the bean, and only status 2 hides the two upload buttons.
	switch (orderFormCondition.audit_status) {
	// 未审核（未上传图片）
	case 0:
	    uploadReviewButton.setVisibility(View.VISIBLE);
	    uploadBargainButton.setVisibility(View.VISIBLE);
	    passLayout.setVisibility(View.GONE);

	    showCounselorLayout.setVisibility(View.GONE);

	    selectCounselorLayout.setVisibility(View.GONE);
	    selectCounselorLayout.setOnClickListener(this);

	    break;

	// 审核中
	case 1:
	    uploadReviewButton.setVisibility(View.VISIBLE);
	    uploadBargainButton.setVisibility(View.VISIBLE);
	    passLayout.setVisibility(View.VISIBLE);
	    showCounselorLayout.setVisibility(View.GONE);
	    selectCounselorLayout.setVisibility(View.GONE);
	    counselorNameText.setText(orderFormCondition.seller);
	    sellerName = orderFormCondition.seller;
	    sellerId = Integer.valueOf(orderFormCondition.seller_id);

	    passText.setText("审核中...");
	    passDesText.setText("将在5天内审核");

	    imageUrl = orderFormCondition.car_invoice;

	    passText.setTextColor(getResources().getColor(R.color.orange_text));

	    passImage.setBackgroundResource(R.drawable.icon_shenhe_zhong);

	    showCounselorLayout.setOnClickListener(this);

	    break;

	// 审核通过
	case 2:
	    passLayout.setVisibility(View.VISIBLE);
	    showCounselorLayout.setVisibility(View.GONE);
	    selectCounselorLayout.setVisibility(View.GONE);
	    counselorNameText.setText(orderFormCondition.seller);
	    sellerName = orderFormCondition.seller;
	    sellerId = Integer.valueOf(orderFormCondition.seller_id);

	    passText.setText("已审核通过");
	    passText.setTextColor(getResources().getColor(R.color.price_down));
	    // 图片地址
	    imageUrl = orderFormCondition.car_invoice;

	    passImage.setBackgroundResource(R.drawable.icon_shenhe_pass);
	    

	    showCounselorLayout.setOnClickListener(this);

	    uploadReviewButton.setVisibility(View.GONE);
	    uploadBargainButton.setVisibility(View.GONE);
	    
	    // A pay_status of 4 shows the refund date formatted from finish_tui_time; any other value
	    // shows the five-day refund notice instead.
	    if (orderFormCondition.pay_status == 4) {
		passDesText.setText("订金已于" + TimeUtils.formatDate(orderFormCondition.finish_tui_time)
			+ " 返还给原支付方");
	    } else {
		passDesText.setText("订金将于5天内返还给你");
	    }
	    break;

	// 审核未过
	case 3:
	    uploadReviewButton.setVisibility(View.VISIBLE);
	    uploadBargainButton.setVisibility(View.VISIBLE);
	    passLayout.setVisibility(View.VISIBLE);
	    showCounselorLayout.setVisibility(View.GONE);
	    selectCounselorLayout.setVisibility(View.GONE);
	    counselorNameText.setText(orderFormCondition.seller);
	    sellerName = orderFormCondition.seller;
	    sellerId = Integer.valueOf(orderFormCondition.seller_id);

	    passText.setText("未审核通过");
	    passText.setTextColor(getResources().getColor(R.color.text_red));
	    passDesText.setText("原因：" + orderFormCondition.audit_content);

	    // 图片地址
	    imageUrl = orderFormCondition.car_invoice;

	    passImage.setBackgroundResource(R.drawable.icon_shenhe_no_pass);

	    showCounselorLayout.setOnClickListener(this);

	    break;

	default:
	    break;
	}

	// Preview source priority is the picked gallery paths, then the camera path, then the stored
	// contract image. An empty but non-null list throws in get(0), which is caught, leaving the
	// image blank and imageUrl at whatever the switch assigned.
	if (imagePaths != null) {
	    try {
		Bitmap bitmap;
		bitmap = BitmapUtils.decodeScaledBitmap(imagePaths.get(0), BitmapUtils.readPictureDegree(imagePaths.get(0)), mApp.screenWidth,
			mApp.screenHeight);
		bargainImage.setImageBitmap(bitmap);
		bargainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageUrl = imagePaths.get(0);
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	} else if (!TextUtils.isEmpty(cameraPath)) {
	    try {
		Bitmap bitmap;
		bitmap = BitmapUtils
			.decodeScaledBitmap(cameraPath, BitmapUtils.readPictureDegree(cameraPath), mApp.screenWidth, mApp.screenHeight);
		bargainImage.setImageBitmap(bitmap);
		bargainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageUrl = cameraPath;

	    } catch (Exception e) {
		e.printStackTrace();
	    }

	} else if (!TextUtils.isEmpty(orderFormCondition.car_invoice)) {
	    try {
		// car_invoice is displayed directly, since imageUrl is still "" for status 0.
		ImageDisplayUtils.displayUnscaled(bargainImage, orderFormCondition.car_invoice);
		bargainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageUrl = orderFormCondition.car_invoice;
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}

	// Click listeners are attached here for every status, including on layouts that the switch has
	// hidden.
	selectCounselorLayout.setOnClickListener(this);
	
	lookBigPicLayout.setOnClickListener(this);
	uploadReviewButton.setOnClickListener(this);
	uploadBargainButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	super.onClick(v);

	switch (v.getId()) {
	case R.id.rl_look_big_pic:
		// The viewer gets a one-element list built from imageUrl. It therefore shows whatever that
		// field holds: a local path, the stored address, or an empty URL for status 0 when no new
		// image was passed in.
		Intent intent1=new Intent();
		intent1.setClass(mContext, ImageScanAction.class);
		intent1.putExtra("index", 0);
		ArrayList<CarStylePicture> list=new ArrayList<CarStylePicture>();
		CarStylePicture bean=new CarStylePicture();
		bean.setUrl(imageUrl);
		list.add(bean);
		intent1.putExtra("list", list);
		intent1.putExtra("isDelete", false);
		startActivity(intent1);
	    break;
	// 上传新的购车合同
	case R.id.btn_upload_bargain:
	    // Opens the picture wall with the order bean, and this screen finishes without waiting for
	    // a result.
	    AlbumHelper.init(this);
	    Intent intent = new Intent(mContext, PictureWallActivity.class);
	    intent.putExtra("number", 1);
	    intent.putExtra("bean", orderFormCondition);
	    startActivity(intent);
	    finish();
	    break;

	// 选择顾问界面
	case R.id.rl_select_counselor:
	    // Both counselor entries open the same picker with request code 11. onActivityResult
	    // accepts the answer only when the result code is 12.
	    Intent intent2 = new Intent(mContext, SaleCounselorActivity.class);
	    intent2.putExtra("s4Id", orderFormCondition.s4_id);
	    startActivityForResult(intent2, 11);
	    break;

	// 显示顾问界面
	case R.id.ll_show_counselor:
	    Intent intent3 = new Intent(mContext, SaleCounselorActivity.class);
	    intent3.putExtra("s4Id", orderFormCondition.s4_id);
	    startActivityForResult(intent3, 11);
	    break;

	// 购车合同复审
	case R.id.btn_upload_review:
	    uploadImage();
	    break;

	default:
	    break;
	}
    }

    // 提交购车合同复审
    private void submitBargain() {
	// For status 0 with no counselor picked, sellerId is 0 and sellerName is null when they are
	// sent.
	HashMap<String, Object> params = new HashMap<String, Object>();
	params.put("order_id", orderFormCondition.id);
	params.put("imgFile", uploadedUrl);
	params.put("seller_id", sellerId);
	params.put("seller", sellerName);

	new NetworkRequest().requestWithAuthCallback(ApiEndpoints.updateCarInvoiceUrl, params, new ResponseCallback() {

	    @Override
	    public void onSuccess(Object object) {
		Log.e("haha", "object11 == " + object);
		dissmissDialog();
		try {
		    String result = new JSONObject(object.toString()).optString("result");
		    String info = new JSONObject(object.toString()).optString("info");

		    // On a result of "1" the order condition screen is opened for this order; unlike the
		    // invoice screen, this one is not finished.
		    if ("1".equals(result)) {
			showToast(info);

			Intent intent = new Intent(mContext, OrderFormConditionActivity.class);
			intent.putExtra("order_id", orderFormCondition.id);
			startActivity(intent);

		    } else {
			showToast(info);
		    }

		} catch (JSONException e) {
		    e.printStackTrace();
		    // A body that is not JSON gets a generic failure toast; the dialog was already closed
		    // above.
		    showToast("提交失败，请重试");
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
     * This has the same two-step chain as the invoice screen: the upload yields a URL, then
     * submitBargain uses it. The dialog is closed by a failure callback, by an unsuccessful upload
     * response, or by submitBargain.
     */
    private void uploadImage() {
	showProcessDilaog();
	HashMap<String, String> param = new HashMap<String, String>();
	param.put("type", "4");

	// An empty imageUrl leaves the map empty, and the upload is still sent without a file.
	HashMap<String, File> map = new HashMap<String, File>();
	if (!TextUtils.isEmpty(imageUrl)) {
	    // When imageUrl still holds car_invoice rather than a local path, there is no local file
	    // to upload, so the user is asked to pick a new image.
	    File imageFile = new File(imageUrl);
	    if (!imageFile.exists()) {
		dissmissDialog();
		showToast("请更换图片，再次上传");
		return;
	    }
	    // Files over 1048576 bytes (1 MiB) are decoded at screen size, recompressed and saved to a
	    // new file before upload; smaller files are sent as they are.
	    if (imageFile.length() > 1048576) {
		Bitmap bitmap = compressBitmap(BitmapUtils.decodeScaledBitmap(imageUrl, BitmapUtils.readPictureDegree(imageUrl), mApp.screenWidth,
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
		    if ("success".equals(new JSONObject(object.toString()).optString("message"))) {
			uploadedUrl = new JSONObject(object.toString()).optString("url");
			// 调用提交复审购车合同接口
			submitBargain();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Result code 12 carries the picked counselor's "name" and "id", with 0 used when the id is
	// missing. data is assumed to be non-null for that code.
	if (requestCode == 11 && resultCode == 12) {
	    showCounselorLayout.setVisibility(View.GONE);
	    selectCounselorLayout.setVisibility(View.GONE);

	    counselorNameText.setText(data.getStringExtra("name"));

	    sellerId = data.getIntExtra("id", 0);
	    sellerName = data.getStringExtra("name");

	    showCounselorLayout.setOnClickListener(this);
	}
    }

    /**
     * Uses the same scheme as the invoice screen: JPEG quality 100, or 50 above 1024 KB, then an
     * inSampleSize from the longer side. For example, a 1500x4000 portrait image with pixelH 1920
     * takes the height branch and gets be = (int)(4000 / 1920) = 2.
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
	// Returns no bitmap, because this pass only reads outWidth and outHeight.
	Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
	newOpts.inJustDecodeBounds = false;
	int w = newOpts.outWidth;
	int h = newOpts.outHeight;
	float hh = pixelH;
	float ww = pixelW;
	// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
	int be = 1;// be=1表示不缩放
	// A square image matches neither branch, so be stays 1 and it is decoded at full size.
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

}
