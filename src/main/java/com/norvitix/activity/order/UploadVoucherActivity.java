/*
 * Lets the user attach a picture of a purchase invoice to an order and submit it for verification.
 * onCreate reads the customer and order fields from the launching intent and starts loadOrder,
 * which fetches order data into orderWrite in the background. A picture comes from the camera or
 * the gallery through PicSelectDialog. It is re-saved scaled to the screen, and its path is kept
 * in picPath; a delete broadcast clears that path again. Submitting uploads the file first and
 * stores the returned url in uploadedUrl, then submitOrder posts the order fields with that url
 * and opens the order details screen on success.
 */
package com.norvitix.activity.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.api.CarReserveApi;
import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.entity.OrderDetailsBeen;
import com.norvitix.entity.OrderWriteBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.PicSelectDialog;
import com.norvitix.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传发票
 */
public class UploadVoucherActivity extends BaseActivity implements View.OnClickListener, PicSelectDialog.OnPicSourceListener {

    /**
     * Directory under the external storage root that receives camera output; it is set only in the
     * two camera branches.
     */
    private File tempDir;
    /**
     * Reassigned before each use. Album picks use the current time, and camera shots use the
     * order's car_detail_id: for example, 37 gives "37.jpg" in both selectPicClick and the 555
     * result branch, and the two names must match for the shot to be found.
     */
    private String picName = System.currentTimeMillis() + ".jpg";
    private TextView nameText;
    private TextView phoneText;
    private TextView counselorText;
    private TextView assessPicText;
    private ImageView assessPicView;
    private LinearLayout assessPicLayout;
    private ImageView arrowView;
    private ImageView addressIcon;
    private EditText addressInput;
    private TextView failWhyText;
    private Button submitButton;
    private String customerName;
    private String customerPhone;
    private String counselorName;
    private int carDetailId;
    private String tid;
    private String payId;
    /**
     * Serialized order from the "been" extra. Its order member is read in onCreate, onClick,
     * camera naming and submitOrder, so the caller must supply it.
     */
    private OrderDetailsBeen orderDetails;
    /**
     * Filled only by loadOrder's success callback, so it stays null until the response arrives or
     * when parsing fails.
     */
    private OrderWriteBeen orderWrite;
    private TextView failReasonView;
    private RelativeLayout addressLayout;
    private TextView rejectWhyText;
    /**
     * Starts empty so that TextUtils.isEmpty means no upload has succeeded yet; the delete
     * receiver resets it to empty.
     */
    private String uploadedUrl = "";
    /**
     * Passed through unchanged from the "biaoji" extra to OrderDetailsActivity.
     */
    private String markFlag;
    /**
     * Local path of the picked picture after it is re-saved; while it is empty or null,
     * uploadVoucher attaches no file.
     */
    private String picPath;
    private File picFile;

    /**
     * initViews must run before the texts are filled below. The "been" extra must carry a non-null
     * order, because its fields are read right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_voucher);
        initUIAcionBar("购车验证");
        initViews();
        // Registered here and unregistered in onDestroy, so it lives for the whole activity.
        registerDeleteReceiver();
        tid = getIntent().getStringExtra("tid");
        customerName = getIntent().getStringExtra("name");
        customerPhone = getIntent().getStringExtra("phone");
        counselorName = getIntent().getStringExtra("tvCounselorName");
        markFlag = getIntent().getStringExtra("biaoji");
        orderDetails = (OrderDetailsBeen) getIntent().getSerializableExtra("been");
        // Falls back to 0 when the caller passes no id.
        carDetailId = getIntent().getIntExtra("car_detail_id", 0);
        Log.e("haha", "tid upload 11 = " + tid + "car_detail_id = " + carDetailId);

        // Asynchronous: the code below does not wait, so submit can be pressed before orderWrite
        // exists, and submitOrder guards against that.
        loadOrder();

        nameText.setText(customerName);
        phoneText.setText(customerPhone);
        counselorText.setText(counselorName);
        // An audit_status of 2 with status 0 shows the rejection reason, pre-fills the stored
        // address and replaces the picture listener with one that always opens the picker. In that
        // case an existing car_invoice cannot be opened from this row.
        if (orderDetails.order.audit_status == 2 && orderDetails.order.status == 0) {
            rejectWhyText.setVisibility(View.VISIBLE);
            failWhyText.setVisibility(View.VISIBLE);

            rejectWhyText.setText(orderDetails.order.audit_content);

            addressInput.setText(orderDetails.order.address);
            assessPicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicSelectDialog dialog = new PicSelectDialog(UploadVoucherActivity.this, UploadVoucherActivity.this);
                    dialog.showDialog();
                }
            });
        }
    }

    /**
     * Posts tid, the uid stored in preferences (default "0") and car_detail_id to the
     * prepare-order endpoint. The progress dialog shown here is dismissed in both callbacks.
     */
    private void loadOrder() {
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));

        params.put("car_detail_id", carDetailId);

        NetworkRequest reques = new NetworkRequest();
        reques.requestWithAuthCallback(ApiEndpoints.temaihuiPrepareOrderUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.e("haha", "object orderBeen upload == " + object);
                dissmissDialog();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(object.toString());
                    // If "info" is missing, the JSONException is printed, the user is told and
                    // orderWrite stays null.
                    orderWrite = JSON.parseObject(jsonObject.getJSONObject("info").toString(), OrderWriteBeen.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("订单信息加载失败");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dissmissDialog();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Binds every view field. The click listeners set here are the defaults that onCreate and
     * onActivityResult later replace and that the delete receiver restores.
     */
    private void initViews() {
        nameText = (TextView) findViewById(R.id.ext_reg_detail_name);
        phoneText = (TextView) findViewById(R.id.ext_reg_detail_phone);
        counselorText = (TextView) findViewById(R.id.txt_reg_detail_gcgw);
        assessPicText = (TextView) findViewById(R.id.order_assess_pic_text);
        assessPicView = (ImageView) findViewById(R.id.order_assess_pic);
        assessPicLayout = (LinearLayout) findViewById(R.id.order_assess_pic_ll);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        addressIcon = (ImageView) findViewById(R.id.img_regist_dteail_address);
        addressInput = (EditText) findViewById(R.id.edt_reg_detail_dz);
        failWhyText = (TextView) findViewById(R.id.tv_fail_why);
        submitButton = (Button) findViewById(R.id.car_refis_btn_submit);
        // Uses the same id as failWhyText, so both fields point to the same view.
        failReasonView = (TextView) findViewById(R.id.tv_fail_why);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        rejectWhyText = (TextView) findViewById(R.id.tv_why);

        assessPicLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    // 上传发票
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.order_assess_pic_ll:
                // A null car_invoice means no invoice is on the order yet, so the picker opens.
                // Otherwise the viewer opens with the order's invoice (a picture picked here
                // replaces this listener with one that shows the picked file).
                if (orderDetails.order.car_invoice == null) {
                    PicSelectDialog dialog = new PicSelectDialog(UploadVoucherActivity.this, UploadVoucherActivity.this);
                    dialog.showDialog();
                } else {
                    assessPicText.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                    //查看大图
                    Intent intent = new Intent();
                    intent.setClass(mContext, ImageScanAction.class);
                    intent.putExtra("index", 0);
                    ArrayList<Object> list = new ArrayList<Object>();
                    CarStylePicture pic = new CarStylePicture();
                    pic.setUrl(orderDetails.order.car_invoice);
                    list.add(pic);
                    intent.putExtra("list", list);
                    intent.putExtra("isDelete", true);
                    startActivity(intent);
                }
                break;
            case R.id.car_refis_btn_submit:
                uploadVoucher();
                break;
            default:
                break;
        }
    }

    /**
     * Request code 555 stands for camera and 444 for album, and onActivityResult switches on the
     * same two values.
     */
    @Override
    public void selectPicClick(View view) {
        switch (view.getId()) {
            //拍照
            case R.id.dialog_select_pic_photo:
                // Built from the order's car_detail_id, so repeated shots for one order overwrite
                // the same file.
                picName = orderDetails.order.car_detail_id + ".jpg";
                Log.e("haha", "picName 1 = " + picName);
                Intent getPhotoIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                tempDir = new File(Environment.getExternalStorageDirectory()
                        .toString() + "/temp");
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }
                // The camera writes to this file, and the 555 branch rebuilds the same path from
                // picName instead of reading the result intent.
                StorageUtil.putCameraOutput(this, getPhotoIntent, new File(tempDir, picName));
                getPhotoIntent.putExtra("picName", picName);
                startActivityForResult(getPhotoIntent, 555);
                break;
            //相册
            case R.id.dialog_select_pic_album:
                Intent intent1;
                // Below KitKat the picker is GET_CONTENT filtered to images; from KitKat on it is
                // PICK on external images.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 选择图片
                    intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                    intent1.setType("image/*");
                } else {
                    intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intent1, 444);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a cancelled pick leaves the current
        // picture and picPath as they were.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                //相册
                case 444:
                    if (data != null) {
                        uri = data.getData();
                        Bitmap pickedBitmap = null;
                        // The source file's rotation is read and applied while decoding, bounded
                        // by the screen width and height.
                        String pickedPath = BitmapUtils.getPathFromUri(mContext, uri);
                        try {
                            pickedBitmap = BitmapUtils.decodeBitmap(pickedPath, BitmapUtils.readPictureDegree(pickedPath),
                                    mApp.screenWidth, mApp.screenHeight);
                            // Each album pick gets a fresh timestamp name, so it is copied into
                            // LocalApplication.tempDir and the original is not overwritten.
                            picName = System.currentTimeMillis() + ".jpg";
                            picPath = LocalApplication.tempDir
                                    + File.separator + picName;
                            Log.e("haha", "uri hahaha  === " + uri + "picPath == " + picPath);
                            //存储图片
                            BitmapUtils.saveBitmap(pickedBitmap, picPath, pickedPath, mApp.screenWidth, mApp.screenHeight);
                            // The preview is decoded from the saved copy rather than from the
                            // source, so it shows the file that will be uploaded.
                            Bitmap bitmap = BitmapUtils.decodeBitmap(picPath, BitmapUtils.readPictureDegree(picPath), mApp.screenWidth, mApp.screenHeight);
                            assessPicText.setVisibility(View.GONE);
                            arrowView.setVisibility(View.GONE);
                            assessPicView.setVisibility(View.VISIBLE);
                            assessPicView.setImageBitmap(bitmap);
                            assessPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            // From here on a tap opens the viewer on the local picPath, and the
                            // activity's car_invoice logic no longer runs until a delete broadcast
                            // restores it.
                            assessPicLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.e("haha", "点击查看发票打听了");
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, ImageScanAction.class);
                                    intent.putExtra("index", 0);
                                    ArrayList<Object> list = new ArrayList<Object>();
                                    CarStylePicture pic = new CarStylePicture();
                                    pic.setUrl(picPath);
                                    list.add(pic);
                                    intent.putExtra("list", list);
                                    intent.putExtra("isDelete", true);
                                    startActivity(intent);
                                }
                            });
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                //相机
                case 555:
                    // Uses the same name as selectPicClick, so picPath points at the file the
                    // camera wrote.
                    picName = orderDetails.order.car_detail_id + ".jpg";
                    Log.e("haha", "picName = " + picName);
                    Log.e("haha", "data === " + data);
                    tempDir = new File(Environment.getExternalStorageDirectory()
                            .toString() + "/temp");
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    picPath = tempDir + File.separator + picName;
                    try {
                        // The shot is decoded with its rotation, then passed to saveBitmap with
                        // picPath as both file arguments. Later decodes and the upload therefore
                        // read the rewritten file.
                        final Bitmap bitmap1 = BitmapUtils.decodeBitmap(picPath,
                                BitmapUtils.readPictureDegree(picPath),
                                mApp.screenWidth, mApp.screenHeight);
                        BitmapUtils.saveBitmap(bitmap1, picPath, picPath, mApp.screenWidth,
                                mApp.screenHeight);
                        Bitmap bitmap = BitmapUtils.decodeBitmap(picPath, BitmapUtils.readPictureDegree(picPath), mApp.screenWidth, mApp.screenHeight);
                        Log.e("haha", "bitmap == " + bitmap);
                        assessPicText.setVisibility(View.GONE);
                        arrowView.setVisibility(View.GONE);
                        assessPicView.setVisibility(View.VISIBLE);
                        assessPicView.setImageBitmap(bitmap);
                        assessPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        assessPicLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("haha", "点击查看发票打听了");
                                Intent intent = new Intent();
                                intent.setClass(mContext, ImageScanAction.class);
                                intent.putExtra("index", 0);
                                ArrayList<Object> list = new ArrayList<Object>();
                                CarStylePicture pic = new CarStylePicture();
                                pic.setUrl(picPath);
                                list.add(pic);
                                intent.putExtra("list", list);
                                intent.putExtra("isDelete", true);
                                startActivity(intent);
                            }
                        });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Sends type "4" and attaches imgFile only when picPath is non-empty. On success the progress
     * dialog stays open through submitOrder, which dismisses it on every path.
     */
    private void uploadVoucher() {
        showProcessDilaog();
        CarReserveApi api = CarReserveApi.newInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "4");
        HashMap<String, File> files = new HashMap<>();
        Log.e("haha", "picPath = " + picName);
        if (!TextUtils.isEmpty(picPath)) {
            picFile = new File(picPath);
            files.put("imgFile", picFile);
        }
        api.uploadFile(params, files, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.e("haha", "object upload = " + object);
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    // optString returns "" when the response has no "url", and that empty value
                    // then goes out as imgFile.
                    uploadedUrl = jsonObject.optString("url");
                    Log.e("haha", "url upload = " + uploadedUrl);
                    submitOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dissmissDialog();
                    showToast("上传失败");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dissmissDialog();
                // The toast appears only when no earlier upload succeeded, so a failed re-upload
                // after a success shows nothing.
                if (TextUtils.isEmpty(uploadedUrl)) {
                    showToast("请上传凭证");
                }
            }
        });
    }

    /**
     * Needs the result of loadOrder; it is called only from the upload's success callback, with
     * the progress dialog still showing.
     */
    private void submitOrder() {
        HashMap<String, Object> params = new HashMap<>();
        Log.e("haha", "看来能进来");
        // Covers a prepare-order response that has not arrived yet or that failed to parse.
        if (orderWrite == null) {
            dissmissDialog();
            showToast("订单信息加载失败");
            return;
        }
        Log.e("haha", "tid upload = " + tid + "name = " + customerName + "phone = " + customerPhone + "cpp_id = " + orderWrite.car_info.cpp_id + "cpp_name = " + orderWrite.car_info.cpp_name + "pay_id = " + payId + "cpp_detail_id = " + orderWrite.car_info.cpp_detail_id + "cpp_detail_name=" + orderWrite.car_info.cpp_detail_name + "car_detail_id=" + orderWrite.car_info.car_detail_id + "car_detail_name=" + orderWrite.car_info.car_detail_name + "seller_id=" + orderDetails.order.seller_id + "seller=" + orderDetails.order.sell + "address=" + addressInput.getText().toString().trim() + "imgFile=" + uploadedUrl);
        // Integer.valueOf throws NumberFormatException when tid is null or not a decimal integer;
        // for example, "1024" becomes 1024.
        params.put("tid", Integer.valueOf(tid));
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("name", customerName);
        params.put("phone", customerPhone);
        params.put("cpp_id", orderWrite.car_info.cpp_id);
        params.put("cpp_name", orderWrite.car_info.cpp_name);
        params.put("atype", 1);

        // A null payId is sent as an empty string, and any other value is sent as it is.
        if (TextUtils.isEmpty(payId) && payId == null) {
            params.put("pay_id", "");
        } else {
            params.put("pay_id", payId);
        }
        params.put("cpp_detail_id", orderWrite.car_info.cpp_detail_id);
        params.put("cpp_detail_name", orderWrite.car_info.cpp_detail_name);
        params.put("car_detail_id", orderWrite.car_info.car_detail_id);
        params.put("car_detail_name", orderWrite.car_info.car_detail_name);
        params.put("seller_id", orderDetails.order.seller_id);
        params.put("seller", orderDetails.order.sell);
        // Surrounding spaces are trimmed, for example " 5 Main St " becomes "5 Main St".
        params.put("address", addressInput.getText().toString().trim());
        params.put("imgFile", uploadedUrl);

        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.temaihuiBuyVerifyThreeUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.e("haha", "object121323 ===== " + object);
                dissmissDialog();
                // Opens the details screen with tid as an int, the original car_detail_id extra
                // and the unchanged flag. finish() then removes this screen from the back stack.
                Intent intent = new Intent(UploadVoucherActivity.this, OrderDetailsActivity.class);
                intent.putExtra("tid", Integer.valueOf(tid));
                intent.putExtra("car_detail_id", getIntent().getIntExtra("car_detail_id", 0));
                intent.putExtra("biaoji", markFlag);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                dissmissDialog();
                Log.e("haha", "提交订单这里出错了dfsfs == " + errorMsg);
                showToast(errorMsg);
            }
        });
    }

    /**
     * Handles the "image_option_action_delete" broadcast by returning the picture row to its empty
     * state and clearing both picPath and uploadedUrl, so the next upload sends no file.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("image_option_action_delete")) {
                assessPicText.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.VISIBLE);
                assessPicView.setVisibility(View.GONE);
                // Restores the activity's own onClick, so the car_invoice check decides again
                // between the picker and the viewer.
                assessPicLayout.setOnClickListener(UploadVoucherActivity.this);
                picPath = "";
                uploadedUrl = "";
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDeleteReceiver();
    }

    private void registerDeleteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("image_option_action_delete");
        // Priority only affects the order in which ordered broadcasts are delivered.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(deleteReceiver, filter);
    }

    /**
     * deleteReceiver is assigned once when the activity is constructed, and it is unregistered
     * exactly once from onDestroy.
     */
    private void unregisterDeleteReceiver() {
        if (deleteReceiver != null) {
            unregisterReceiver(deleteReceiver);
        }
    }

}
