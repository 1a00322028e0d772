/*
 * Collects a purchase-verification record for the order given by the "tid" extra. On create it
 * fetches any saved record, fills the form from it and then locks or relabels the form by audit
 * status. The adviser and car pickers are sub-activities (request codes 16 and 15) whose results
 * are copied into the id and name fields. A voucher photo from the camera (555) or gallery (444)
 * is redrawn at screen size, saved under LocalApplication.tempDir and uploaded, and the returned
 * url is kept in invoiceUrl. Submitting sends the form, the picked ids and invoiceUrl, and a
 * delete broadcast from the image preview clears the photo so another must be uploaded first.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.api.CarReserveApi;
import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.entity.Temaihuigetuserinfo;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.http.NetworkRequest;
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
 * Handles clicks on its own views and, as OnPicSourceListener, receives the camera or album choice
 * from PicSelectDialog through selectPicClick.
 */
public class CarVerificationActivity extends BaseActivity implements View.OnClickListener, PicSelectDialog.OnPicSourceListener {

    private EditText etName;//姓名
    private EditText etPhone;//手机号
    private EditText etPrice;//落地报价
    private EditText etAddress;//领奖品地址
    private Button submitButton;//提交按钮
    private TextView adviserView;//购车顾问
    private TextView carStyleView;//车型选择
    private TextView errorView;
    private LinearLayout errorLayout;
    private ImageView picView;//凭证照片
    private TextView picHintView;
    private LinearLayout picLayout;

    /**
     * Order id from the intent; it is sent as "tid" by both requests and passed to the adviser
     * picker as the "id" extra.
     */
    private String tid;
    /**
     * Set only from an adviser picker result (code 16) and handed back as "s4id" the next time the
     * picker opens, so it is null before the first pick.
     */
    private String shopId;//4S店编号
    private String adviserId;//购车顾问编号
    private String adviserName;//购车顾问名字
    /**
     * The brand, series and model fields default to "" so that a submit with no car picked and no
     * saved record puts empty strings in the request map.
     */
    private String brandName = "";//品牌名字
    private String brandId = "";//品牌编号
    private String seriesName = "";//车型名字
    private String seriesId = "";//车型编号
    private String modelName = "";//车型名字
    private String modelId = "";//车型编号
    private String customerName;
    private String customerPhone;
    private String counselorName;
    /**
     * Server url of the voucher image, filled by fillViews or by a successful upload; submitVerify
     * refuses to run while it is empty, and upload failure or a delete broadcast resets it.
     */
    private String invoiceUrl = "";
    /**
     * Becomes "1" only when loadVerifyInfo finds a saved record with a non-zero id, and is sent as
     * "atype" on submit.
     */
    private String profileState = "0";//0未完成 1已完成
    private Temaihuigetuserinfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_verification);
        initUIAcionBar("购车验证");
        initViews();
        // getStringExtra returns null for missing extras; name and phone are only used as
        // fallbacks in fillViews.
        this.tid = getIntent().getStringExtra("tid");
        this.customerName = getIntent().getStringExtra("name");
        this.customerPhone = getIntent().getStringExtra("phone");
        this.counselorName = getIntent().getStringExtra("tvCounselorName");
        // Registered here and unregistered in onDestroy, so it keeps listening while the
        // ImageScanAction preview is in front.
        registerDeleteReceiver();


        //从服务器获取已填写的验证信息
        loadVerifyInfo(tid);

    }


    /**
     * 加载所有控件
     */
    private void initViews() {
        this.errorView = (TextView) findViewById(R.id.order_assess_error);
        this.errorLayout = (LinearLayout) findViewById(R.id.order_assess_error_ll);
        this.etName = (EditText) findViewById(R.id.ext_reg_detail_name);
        this.etPhone = (EditText) findViewById(R.id.ext_reg_detail_phone);
        this.etPrice = (EditText) findViewById(R.id.edt_reg_detail_lcjg);
        this.etAddress = (EditText) findViewById(R.id.edt_reg_detail_dz);
        this.adviserView = (TextView) findViewById(R.id.txt_reg_detail_gcgw);
        this.carStyleView = (TextView) findViewById(R.id.txt_reg_detail_cx);
        this.picView = (ImageView) findViewById(R.id.order_assess_pic);
        this.picHintView = (TextView) findViewById(R.id.order_assess_pic_text);
        this.picLayout = (LinearLayout) findViewById(R.id.order_assess_pic_ll);
        this.submitButton = (Button) findViewById(R.id.car_refis_btn_submit);
        // All five listeners route to onClick, which dispatches by view id.
        this.submitButton.setOnClickListener(this);
        this.picLayout.setOnClickListener(this);
        this.picView.setOnClickListener(this);
        this.adviserView.setOnClickListener(this);
        this.carStyleView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.txt_reg_detail_gcgw://购车顾问
                Intent intent2 = new Intent(this, SelectAdviserActivity.class);
                intent2.putExtra("id", "" + tid);
                intent2.putExtra("s4id", shopId);
                intent2.putExtra("adviserId", adviserId);
                // Request code 16 is matched in onActivityResult to read s4id, adviserId and
                // adviserName.
                startActivityForResult(intent2, 16);
                break;
            case R.id.txt_reg_detail_cx://选择车型
                Intent intent = new Intent(mContext, SelectCarAction.class);
                // The result comes back under code 15 carrying brand, series and model ids and
                // names.
                intent.putExtra("type", 5);
                startActivityForResult(intent, 15);
                break;
            case R.id.order_assess_pic_ll:
                // After a picture is shown picLayout is disabled, so this dialog only opens while
                // no picture is set; the delete receiver enables it again.
                new PicSelectDialog(this, this).showDialog();
                break;
            case R.id.order_assess_pic:
                Intent intent4 = new Intent();
                intent4.setClass(mContext, ImageScanAction.class);
                intent4.putExtra("index", 0);
                // The preview list always holds a single entry, picPath or else the loaded invoiceUrl, opened at index 0.
                ArrayList<CarStylePicture> list = new ArrayList<CarStylePicture>();
                CarStylePicture tmp = new CarStylePicture();
                tmp.setUrl(TextUtils.isEmpty(picPath) ? invoiceUrl : picPath);
                list.add(tmp);
                intent4.putExtra("list", list);
                // Removal of the image in this activity is handled by deleteReceiver, which
                // listens for "image_option_action_delete".
                intent4.putExtra("isDelete", true);
                startActivity(intent4);
                break;
            case R.id.car_refis_btn_submit:
                // Checks run in order name, phone, adviser, and the first empty one shows a toast
                // and stops; for example a filled name with an empty phone gives only the phone
                // toast. Price, address and car are not checked, and the image is checked inside
                // submitVerify.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    showToast("请输入姓名");
                } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    showToast("请输入手机号");
                } else if (TextUtils.isEmpty(adviserView.getText().toString())) {
                    showToast("请选择购车顾问");
                } else {
                    submitVerify(profileState);
                }
                break;
        }
    }

    /**
     * 从服务器获取已填写的验证信息
     */
    private void loadVerifyInfo(String tid) {
        // Each path of the callback dismisses this dialog: the finally block on success and an
        // explicit call on failure.
        showProcessDilaog();
        String url = ApiEndpoints.temaihuiUserInfoUrl;
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("tid", tid);
        // Uses the uid from preferences, or "0" when none is stored.
        maps.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        NetworkRequest.getInstance().requestWithCallback(url, maps, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    String responseString = data.toString();
                    JSONObject rootJsonObject = new JSONObject(responseString);
                    // The saved record sits under the "info" key and is parsed with fastjson;
                    // optString yields "" when the key is absent.
                    String infoString = rootJsonObject.optString("info");
                    userInfo = JSON.parseObject(infoString, Temaihuigetuserinfo.class);
                    // A record counts as existing only when its id as text is non-empty and not
                    // "0"; an id of 0 keeps profileState "0" and leaves the form blank.
                    if (TextUtils.isEmpty(userInfo.maiCheInfo.id + "") || (userInfo.maiCheInfo.id + "").equals("0")) {
                        profileState = "0";
                    } else {
                        profileState = "1";
                        fillViews(userInfo);
                    }
                } catch (Exception e) {
                    // Any parse exception is only logged, leaving the form empty and profileState
                    // as it was.
                    e.printStackTrace();
                } finally {
                    dissmissDialog();
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                dissmissDialog();
            }
        });
    }


    /**
     * 将验证信息填充到控件
     *
     * @param data
     */

    private void fillViews(Temaihuigetuserinfo data) {
        try {
            // Repeats the id check, and an exception while reading maiCheInfo also returns without
            // touching any view.
            if (data.maiCheInfo.id == 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Copied into the fields so that resubmitting without reopening the pickers sends the
        // saved ids and names.
        this.brandId = data.maiCheInfo.cpp_id;
        this.brandName = data.maiCheInfo.cpp_name;
        this.seriesId = data.maiCheInfo.cpp_detail_id;
        this.seriesName = data.maiCheInfo.cpp_detail_name;
        // Numeric ids and seller_id are appended to "" to become strings for the request map.
        this.modelId = data.maiCheInfo.car_detail_id + "";
        this.modelName = data.maiCheInfo.car_detail_name;
        this.adviserId = data.maiCheInfo.seller_id + "";
        this.adviserName = data.maiCheInfo.seller;
        this.invoiceUrl = data.maiCheInfo.car_invoice;
        // The server's name and phone take precedence; the intent's name and phone are used only
        // when the server value is empty.
        if (!TextUtils.isEmpty(data.maiCheInfo.name))
            etName.setText(data.maiCheInfo.name);
        else
            etName.setText(customerName);
        if (!TextUtils.isEmpty(data.maiCheInfo.phone))
            etPhone.setText(data.maiCheInfo.phone);
        else
            etPhone.setText(customerPhone);

        carStyleView.setText(data.maiCheInfo.car_detail_name + "");
        etPrice.setText(data.maiCheInfo.luo_che_jia + "");
        this.adviserView.setText(data.maiCheInfo.seller + "");
        // Shows the saved invoice and disables the picture area just as after a fresh upload;
        // invoiceUrl is already set, so submit passes its image check.
        ImageDisplayUtils.displayUnscaled(this.picView, data.maiCheInfo.car_invoice);
        this.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.picHintView.setVisibility(View.INVISIBLE);
        this.picLayout.setEnabled(false);
        this.picView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(data.maiCheInfo.address)) {
            // An empty address is replaced with fixed text, and that text is what gets submitted
            // unless the user edits it.
            etAddress.setText("请到4S店领取奖品");
        } else {
            etAddress.setText(data.maiCheInfo.address + "");
        }
        //status 1	通过 2	拒绝 0待审核
        if (data.maiCheInfo.audit_status == 0) {
            this.submitButton.setText("修改资料");
        } else if (data.maiCheInfo.audit_status == 1) {
            // For an approved record the text fields stop taking focus, the pickers and submit are
            // disabled, but picView stays clickable so the preview still opens.
            etName.setFocusable(false);
            etPhone.setFocusable(false);
            carStyleView.setFocusable(false);
            etPrice.setFocusable(false);
            adviserView.setFocusable(false);
            carStyleView.setEnabled(false);
            adviserView.setEnabled(false);
            this.submitButton.setEnabled(false);
            this.submitButton.setText("已通过审核...");
        } else if (data.maiCheInfo.audit_status == 2) {
            this.submitButton.setText("修改资料");
            // audit_content appears only for status 2; errorLayout is not shown for other values,
            // and any other status leaves the button label unchanged.
            this.errorView.setText(data.maiCheInfo.audit_content + "");
            this.errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交购车验证
     */
    private void submitVerify(final String stateN) {
        // The image check comes before the dialog, so a refusal shows only the toast.
        if (TextUtils.isEmpty(this.invoiceUrl)) {
            showToast("请上传图片");
            return;
        }
        showProcessDilaog();
        String url = ApiEndpoints.temaihuiBuyVerifyUrl;
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("tid", tid);
        maps.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        maps.put("name", etName.getText().toString());
        maps.put("phone", etPhone.getText().toString());
        maps.put("cpp_id", brandId);
        maps.put("cpp_name", brandName);
        maps.put("cpp_detail_id", seriesId);
        maps.put("cpp_detail_name", seriesName);
        maps.put("car_detail_id", modelId);
        maps.put("car_detail_name", modelName);
        maps.put("seller_id", adviserId);
        maps.put("seller", adviserName);
        maps.put("luo_che_jia", etPrice.getText().toString());
        maps.put("address", etAddress.getText().toString() + "");
        // Sends profileState: "0" for a first submission and "1" when loadVerifyInfo found a saved
        // record.
        maps.put("atype", stateN);
        // Carries the uploaded url string, not a file; the file itself was sent earlier by
        // uploadPicture.
        maps.put("imgFile", this.invoiceUrl);

        // Uses requestWithAuthCallback, while loadVerifyInfo uses requestWithCallback.
        NetworkRequest.getInstance().requestWithAuthCallback(url, maps, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                dissmissDialog();
                showToast("提交验证成功");
                // RESULT_OK lets the caller know a record was submitted before this screen closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                dissmissDialog();
            }
        });


    }

    /**
     * Shared between selectPicClick and the 555 result branch, which rebuilds the camera output
     * path from it; the gallery branch overwrites it with its own name.
     */
    private String photoFileName;

    @Override
    public void selectPicClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.dialog_select_pic_photo:

                // The current time in milliseconds plus ".jpg" gives each shot a new file name
                // under tempDir.
                this.photoFileName = System.currentTimeMillis() + ".jpg";
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = new File(LocalApplication.tempDir, this.photoFileName);
                StorageUtil.putCameraOutput(this, intent, photoFile);
                startActivityForResult(intent, 555);
                break;
            case R.id.dialog_select_pic_album:
                // Below KITKAT the album uses ACTION_GET_CONTENT filtered to images; from KITKAT
                // on it picks from external media images. Both results return under code 444.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intent, 444);
                break;
        }
    }

    /**
     * Local file of the last shot or picked image; the preview prefers it over invoiceUrl, and
     * uploadPicture sends it.
     */
    private String picPath;//凭证图片地址

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Copies all six extras from the car picker; the label joins series and model names with
        // no separator, so "A" and "B" show as "AB".
        if (resultCode == RESULT_OK && requestCode == 15) {
            brandName = intent.getStringExtra("cppName").toString();
            brandId = intent.getStringExtra("cppId").toString();
            seriesName = intent.getStringExtra("cpp_DName").toString();
            seriesId = intent.getStringExtra("cpp_DID").toString();
            modelName = intent.getStringExtra("carName").toString();
            modelId = intent.getStringExtra("carDetailId").toString();
            this.carStyleView.setText(seriesName + modelName);
        }
        // Besides the adviser, this result sets shopId, which the picker receives back as "s4id"
        // next time.
        if (resultCode == RESULT_OK && requestCode == 16) {
            shopId = intent.getStringExtra("s4id").toString();
            adviserId = intent.getStringExtra("adviserId").toString();
            adviserName = intent.getStringExtra("adviserName").toString();
            this.adviserView.setText(adviserName + "");
        }
        // Only the image codes have cases here; codes 15 and 16 were handled above and match none.
        switch (requestCode) {
            case 444:
                // The gallery image is decoded from its source path with its rotation at screen
                // size, saved as a new file in tempDir, and decoded again from that file for
                // display before upload.
                if (resultCode == RESULT_OK && intent != null) {
                    Uri tempUri = intent.getData();
                    String srcPath = BitmapUtils.getPathFromUri(mContext, tempUri);
                    try {
                        Bitmap bitmap1 = BitmapUtils.decodeBitmap(srcPath, BitmapUtils.getRotationDegree(srcPath), mApp.screenWidth, mApp.screenHeight);
                        // A fresh name keeps the gallery copy apart from any earlier camera file.
                        this.photoFileName = System.currentTimeMillis() + ".jpg";
                        this.picPath = LocalApplication.tempDir + File.separator + photoFileName;
                        // 保存bitmap为文件
                        String saveToPath = this.picPath;
                        BitmapUtils.saveBitmap(bitmap1, saveToPath, srcPath, mApp.screenWidth, mApp.screenHeight);
                        // 从保存的文件生成bitmap

                        Bitmap bitmap2 = BitmapUtils.decodeBitmap(saveToPath, BitmapUtils.getRotationDegree(saveToPath), mApp.screenWidth, mApp.screenHeight);
                        this.picView.setImageBitmap(bitmap2);
                        this.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        this.picHintView.setVisibility(View.INVISIBLE);
                        this.picLayout.setEnabled(false);
                        this.picView.setVisibility(View.VISIBLE);
                        uploadPicture();
                    } catch (FileNotFoundException e) {
                        // On FileNotFoundException the error is only logged and the preview and
                        // upload are skipped.
                        e.printStackTrace();
                    }
                }
                break;
            case 555:
                // No intent check is needed because the camera file path is rebuilt from
                // photoFileName; the file is decoded and saved over itself, then decoded again for
                // display.
                if (resultCode == RESULT_OK) {
                    String srcPath = LocalApplication.tempDir + File.separator + this.photoFileName;
                    this.picPath = srcPath;
                    try {
                        BitmapUtils.saveBitmap(BitmapUtils.decodeBitmap(srcPath, BitmapUtils.getRotationDegree(srcPath), mApp.screenWidth, mApp.screenHeight), srcPath, srcPath, mApp.screenWidth, mApp.screenHeight);
                        Bitmap bitmapTemp = BitmapUtils.decodeBitmap(srcPath, BitmapUtils.getRotationDegree(srcPath), mApp.screenWidth, mApp.screenHeight);
                        this.picView.setImageBitmap(bitmapTemp);
                        this.picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        this.picHintView.setVisibility(View.INVISIBLE);
                        this.picLayout.setEnabled(false);
                        this.picView.setVisibility(View.VISIBLE);
                        uploadPicture();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }


    }

    /**
     * 上传图片
     */
    private void uploadPicture() {
        // Each callback path below dismisses this dialog.
        showProcessDilaog();
        CarReserveApi api = CarReserveApi.newInstance();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("type", "4");
        HashMap<String, File> fileMaps = new HashMap<String, File>();
        // With an empty picPath the file map stays empty and the request is still sent.
        if (!TextUtils.isEmpty(picPath)) {
            fileMaps.put("imgFile", new File(picPath));
        }
        api.uploadFile(maps, fileMaps, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {

                try {
                    JSONObject jObject = new JSONObject(data.toString());
                    // The returned url is what submitVerify sends as "imgFile". The dialog is
                    // dismissed whether or not parsing succeeds.
                    invoiceUrl = jObject.optString("url");
                    showToast("提交图片成功");
                    dissmissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dissmissDialog();
                    showToast("提交图片失败");
                }
            }

            @Override
            public void onFailure(String error) {
                // Failure clears invoiceUrl, so submit will ask for an image even though the
                // preview still shows the local picture.
                invoiceUrl = "";
                dissmissDialog();
                showToast(error);
            }
        });
    }


    /**
     * 删除图片的广播接收者
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check matches every delivered intent.
            if (intent.getAction().equals("image_option_action_delete")) {
                intent.getIntExtra("index", -1);
                picView.setVisibility(View.GONE);
                picHintView.setVisibility(View.VISIBLE);
                picLayout.setEnabled(true);
                // Clearing both means the preview falls back to an empty url and submitVerify
                // refuses until a new upload succeeds.
                picPath = "";
                invoiceUrl = "";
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
        // Priority only affects ordered broadcasts, where this receiver is placed first.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(deleteReceiver, filter);
    }

    private void unregisterDeleteReceiver() {
        // deleteReceiver is assigned when the activity is constructed and never reassigned, so
        // this check always passes.
        if (deleteReceiver != null) {
            unregisterReceiver(deleteReceiver);
        }
    }
}
