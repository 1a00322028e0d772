/*
 * Shows and edits the profile of the user whose uid is stored in shared preferences. loadProfile
 * fetches a MyUserInfo and showUserInfo renders it into the rows. Each row opens a dialog or an
 * editor activity, and the result is written back into that object and rendered again. Nothing
 * reaches the server until the Save menu item sends the whole profile through saveProfile. The
 * avatar takes its own path: gallery pick or camera capture (after runtime permissions where
 * needed), a 200×200 crop, a fixed local file, then an immediate upload in uploadAvatar. A
 * successful save or upload sends the "auth_login_status_success" broadcast and sets RESULT_OK.
 */
package com.norvitix.activity.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.api.CarReserveApi;
import com.norvitix.api.UserApi;
import com.norvitix.api.UserExtApi;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.MyUserInfo;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtil;
import com.norvitix.util.StorageUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class MyProfileActivity extends BaseActivity {

    /**
     * User id read from shared preferences in onCreate, "0" when none is stored; sent as "uid" by
     * the load, save and avatar upload requests.
     */
    private String uid;
    /**
     * Bottom sheet for choosing the avatar source; built on first use by showAvatarDialog, then
     * reused, and dismissed by its own option handlers or by onRequestPermissionsResult.
     */
    private Dialog pickerDialog;

    // 个人资料条目
    RelativeLayout headLayout, nickLayout, genderLayout, districtLayout, phoneLayout, birthdayLayout, signatureLayout,carLayout;
    ImageView headImage;
    TextView nickText, genderText, districtText, phoneText, birthdayText, signatureText,carText;
    LinearLayout profileLayout;
    /**
     * Seeded from the "headUrl" preference and replaced by the URL an avatar upload returns, which
     * is also written back to that preference.
     */
    private String headUrl;//头像
    /**
     * Set by saveCroppedBitmap to the saved avatar file, or left null when no bitmap could be
     * saved; onActivityResult starts the upload only when it is non-null.
     */
    private String headFilePath;//头像的本地路径
    /**
     * True after a camera capture and false after a gallery pick; gates the EXIF rotation in
     * saveCroppedBitmap, so a gallery image is not rotated by an angle read from an earlier photo.
     */
    private boolean fromCamera = false;
    /**
     * Absolute path of the file the camera writes to; cleared once a crop result has been saved.
     */
    private String cameraFilePath = "";
    /**
     * Target file of the crop intent, set in cropImage before the crop starts; saveCroppedBitmap
     * decodes it when the result carries no bitmap.
     */
    private Uri cropOutputUri;
    /**
     * EXIF rotation in degrees of the last captured photo, read before cropping and applied after
     * it.
     */
    private int exifRotation = 0;
    /**
     * Car choice returned by SelectCarAction; held outside userInfo and sent only by saveProfile.
     */
    String carLogoUrl,carPictureUrl,carProductId,carProductName,userCarId;

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Order matters: the views are bound before loadProfile starts, because its callback renders
     * into them, and uid is read before the request is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_profile);
        headUrl = LocalApplication.getInstance().sharedPreferences.getString("headUrl", "");
        this.initUIAcionBar("个人详情");
        uid = LocalApplication.getInstance().sharedPreferences.getString("uid", "0");
        this.initViews();
        this.loadProfile();
    }

    /**
     * Binds every row and its value view and registers the activity as click listener, so one
     * onClick switch routes all row taps.
     */
    private void initViews() {
        // 初始化各个资料条目
        this.headLayout = (RelativeLayout) this.findViewById(R.id.norvitix_llyt_profile_head);
        this.headLayout.setOnClickListener(this);
        this.headImage = (ImageView) this.findViewById(R.id.norvitix_iv_profile_head);
        this.nickLayout = (RelativeLayout) this.findViewById(R.id.norvitix_llyt_profile_nick);
        this.nickLayout.setOnClickListener(this);
        this.nickText = (TextView) this.findViewById(R.id.norvitix_tv_profile_nick);
        this.genderLayout = (RelativeLayout) this.findViewById(R.id.norvitix_llyt_profile_gender);
        this.genderLayout.setOnClickListener(this);
        this.genderText = (TextView) this.findViewById(R.id.norvitix_tv_profile_gender);
        this.districtLayout = (RelativeLayout) this.findViewById(R.id.norvitix_llyt_profile_diqv);
        this.districtLayout.setOnClickListener(this);
        this.districtText = (TextView) this.findViewById(R.id.norvitix_tv_profile_diqv);
        this.phoneLayout = (RelativeLayout) this.findViewById(R.id.norvitix_llyt_profile_phone);
        this.phoneLayout.setOnClickListener(this);
        this.phoneText = (TextView) this.findViewById(R.id.norvitix_tv_profile_phonenum);
        this.phoneText.setOnClickListener(this);
        this.birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
        this.birthdayLayout.setOnClickListener(this);
        this.signatureLayout = (RelativeLayout) findViewById(R.id.signature_layout);
        this.signatureLayout.setOnClickListener(this);
        this.signatureText = (TextView) findViewById(R.id.signature_text);
        this.birthdayText = (TextView) findViewById(R.id.birthday_text);
        this.carLayout = (RelativeLayout) findViewById(R.id.usercar_layout);
        this.carLayout.setOnClickListener(this);
        this.carText = (TextView) findViewById(R.id.usercar_text);
        this.profileLayout = (LinearLayout) this.findViewById(R.id.ll_profile);
    }

    /**
     * Edits made here or in the editor activities change only the local userInfo and the views;
     * the server sees them only after Save.
     */
    @Override
    public void onClick(View v) {
        /*
         1、头像
         2、昵称
         3、性别
         4、城市
         5、手机号
         6、生日
         7、签名
         8、爱车
         */
        switch (v.getId()) {
            case R.id.default_back_layout:
                this.finish();
                break;
            case R.id.norvitix_llyt_profile_head:
                showAvatarDialog();
                break;
            case R.id.norvitix_llyt_profile_nick:
                Intent nick_intent = new Intent(this, MyProfile_NameActivity.class);
                nick_intent.putExtra("type", "MyProfileActivity_nike");
                // The current nick travels as the "name" extra only when it is known; the edited
                // value comes back under NICK_REQUEST.
                if (userInfo != null && userInfo.nick != null) {
                    nick_intent.putExtra("name", userInfo.nick);
                }
                startActivityForResult(nick_intent, NICK_REQUEST);
                break;
            case R.id.norvitix_llyt_profile_gender:
                // The dialog's content view is set on its window after show(). The current choice
                // is marked from the displayed gender text: "男" shows the man check icon, and any
                // other text shows the woman icon.
                final AlertDialog genderDialog = new AlertDialog.Builder(MyProfileActivity.this).create();
                genderDialog.show();
                Window window = genderDialog.getWindow();
                window.setContentView(R.layout.fragment_self_profile_gender);
                window.setGravity(Gravity.CENTER);
                RelativeLayout profile_manLayout = (RelativeLayout) window.findViewById(R.id.profile_re_gender_man);
                RelativeLayout profile_womanLayout = (RelativeLayout) window.findViewById(R.id.profile_re_gender_woman);
                final ImageView manIcon = (ImageView) window.findViewById(R.id.profile_gender_man);
                final ImageView womanIcon = (ImageView) window.findViewById(R.id.profile_gender_woman);
                LocalApplication.getInstance().sharedPreferences.getString("sex", "男");
                if (genderText.getText().equals("男")) {
                    manIcon.setVisibility(View.VISIBLE);

                } else {
                    womanIcon.setVisibility(View.VISIBLE);
                }
                // Each option acts only while its own icon is GONE, so tapping the option already
                // marked leaves the dialog open and changes nothing.
                profile_manLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (manIcon.getVisibility() == View.GONE) {
                            manIcon.setVisibility(View.VISIBLE);
                            womanIcon.setVisibility(View.GONE);
                            genderDialog.dismiss();
                            // 1 stands for male and 0 for female, matching showUserInfo and
                            // handleSaveResult.
                            userInfo.sex = 1;
                            showUserInfo(userInfo);
                        }
                    }
                });
                profile_womanLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (womanIcon.getVisibility() == View.GONE) {
                            manIcon.setVisibility(View.GONE);
                            womanIcon.setVisibility(View.VISIBLE);
                            // The female choice also writes the "sex" preference at once;
                            // handleSaveResult rewrites that preference from userInfo.sex after a
                            // successful save.
                            LocalApplication.getInstance().editor.putString("sex", "女").commit();
                            genderDialog.dismiss();
                            userInfo.sex = 0;
                            showUserInfo(userInfo);
                        }
                    }
                });
                break;
            // The city picker returns "selectCity" and "cityCode", which are read under
            // CITY_REQUEST.
            case R.id.norvitix_llyt_profile_diqv:
                Intent intent = new Intent(MyProfileActivity.this, MySetting_selectCityActivity.class);
                intent.putExtra("type", "MyProfileActivity_city");
                startActivityForResult(intent, CITY_REQUEST);
                break;
            case R.id.norvitix_llyt_profile_phone:
                // 跳转到修改手机号的页面
                Intent changePhoneIntent = new Intent(MyProfileActivity.this, MyProfile_PhoneActivity.class);
                // Started without a request code, so nothing on this screen is refreshed when it
                // returns.
                startActivity(changePhoneIntent);
                break;
            // Birthday and signature reuse the nick editor activity and are told apart by the
            // "type" extra.
            case R.id.birthday_layout:
                Intent birth_intent = new Intent(this, MyProfile_NameActivity.class);
                birth_intent.putExtra("type", "MyProfileActivity_birthday");
                startActivityForResult(birth_intent, BIRTH_REQUEST);
                break;
            case R.id.signature_layout:
                Intent signatureIntent = new Intent(MyProfileActivity.this, MyProfile_NameActivity.class);
                signatureIntent.putExtra("type", "MyProfileActivity_signature");
                // The current signature is passed along only when it is set.
                if (userInfo.signature != null) {
                    signatureIntent.putExtra("signature", userInfo.signature);
                }
                startActivityForResult(signatureIntent, SIGNATURE_REQUEST);
                break;
            // The car picker gets type 2; its reply fills the car fields and aiche_name under
            // CARINFO_REQUEST.
            case R.id.usercar_layout:
                Intent carIntent = new Intent(MyProfileActivity.this, SelectCarAction.class);
                carIntent.putExtra("type", 2);
                startActivityForResult(carIntent, CARINFO_REQUEST);
                break;
        }
    }

    /**
     * Option rows of the avatar dialog, kept as fields once the dialog is built.
     */
    private RelativeLayout fromLocalLayout;
    private RelativeLayout takePhotoLayout;
    private RelativeLayout cancelLayout;

    /**
     * Builds the avatar dialog on the first call and only shows it again on later calls; every
     * call then widens the window to the display width.
     */
    @SuppressLint("InflateParams")
    private void showAvatarDialog() {
        if (pickerDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.fragment_self_dialog, null);
            fromLocalLayout = (RelativeLayout) view.findViewById(R.id.ll_fromlocal);
            takePhotoLayout = (RelativeLayout) view.findViewById(R.id.ll_takephone);
            cancelLayout = (RelativeLayout) view.findViewById(R.id.ll_qvxiao);
            // 打开相机
            takePhotoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the camera choice before any permission request.
                    cameraChosen = true;
                    // Without both permissions, the capture waits for onRequestPermissionsResult
                    // under REQUEST_CAMERA_PERMISSION, and the dialog stays open until that grant
                    // arrives.
                    if(!hasPermission(Manifest.permission.CAMERA) || !hasPermission(READ_EXTERNAL_STORAGE)){
                        ActivityCompat.requestPermissions(MyProfileActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_CAMERA_PERMISSION);
                    }else {
                        File imageDir = new File(ApiEndpoints.imageDirUrl);
                        if (!imageDir.exists()) {
                            imageDir.mkdirs();
                        }
                        // The capture always goes to the same MyProfileHead.jpg that
                        // saveCroppedBitmap later writes, so each new photo and crop replaces the
                        // previous one.
                        File filePath = new File(imageDir, "MyProfileHead.jpg");
                        cameraFilePath = filePath.getAbsolutePath();
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 下面这句制定调用相机拍照后的照片存储的路径
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MyProfileActivity.this, "com.norvitix.activity.fileprovider", filePath));
                        }else {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePath));
                        }
                        startActivityForResult(cameraIntent, REQUEST_CAMERA);
                        pickerDialog.dismiss();
                    }
                }
            });
            // 从本地获取
            fromLocalLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraChosen = false;
                    // Without read access the pick is deferred to onRequestPermissionsResult under
                    // REQUEST_STORAGE_PERMISSION; unlike the camera option, this one dismisses the
                    // dialog in both cases.
                    if (!hasPermission(READ_EXTERNAL_STORAGE)) {
                        ActivityCompat
                                .requestPermissions(MyProfileActivity.this,
                                        new String[]{READ_EXTERNAL_STORAGE},
                                        REQUEST_STORAGE_PERMISSION);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, SELCET_PICTUTE);
                    }
                    pickerDialog.dismiss();
                }
            });
            // 取消
            cancelLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.dismiss();
                }
            });

            // Uses the Customdialog style and the BottomMenuAnim window animation, with the
            // window's x offset at 0 and its y offset set to the display height.
            pickerDialog = new Dialog(this, R.style.Customdialog);
            pickerDialog.setContentView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            Window window = pickerDialog.getWindow();
            window.setWindowAnimations(R.style.BottomMenuAnim);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = this.getWindowManager().getDefaultDisplay().getHeight();
            pickerDialog.onWindowAttributesChanged(wl);
            // Touching outside closes the dialog; the next call shows the same instance again.
            pickerDialog.setCanceledOnTouchOutside(true);
            pickerDialog.show();
        } else {
            pickerDialog.show();
        }

        // Runs after show() on every call, so the window always spans the display width, e.g. 1080
        // px on a 1080-pixel-wide screen.
        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = pickerDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        pickerDialog.getWindow().setAttributes(p);
    }

    /**
     * Handles two groups of results: the profile editors, which need data extras, and the avatar
     * chain REQUEST_CAMERA or SELCET_PICTUTE, then CROP_SMALL_PICTURE, then upload. Codes 1, 2, 3
     * and 9 to 13 are all distinct, so each result matches at most one branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**********
         * 回调处理资料信息
         **********/
        if (data != null) {
            if (resultCode == RESULT_OK && requestCode == CITY_REQUEST) {
                Bundle bundle = data.getExtras();
                userInfo.area_name = bundle.getString("selectCity");
                userInfo.area_id = bundle.getInt("cityCode");
                this.showUserInfo(userInfo);
            }
            if (resultCode == RESULT_OK && requestCode == NICK_REQUEST) {
                Bundle bundle = data.getExtras();
                userInfo.nick = bundle.getString("nick");
                this.showUserInfo(userInfo);
            }
            if (resultCode == RESULT_OK && requestCode == BIRTH_REQUEST) {
                Bundle bundle = data.getExtras();
                userInfo.birthday = bundle.getString("birthday");
                this.showUserInfo(userInfo);
            }
            if (resultCode == RESULT_OK && requestCode == SIGNATURE_REQUEST) {
                Bundle bundle = data.getExtras();
                userInfo.signature = bundle.getString("signature");
                this.showUserInfo(userInfo);
            }
            // The car picker fills five fields kept outside userInfo, plus aiche_name, which is
            // shown at once; all of them reach the server only on Save.
            if (resultCode == RESULT_OK && requestCode == CARINFO_REQUEST) {
                Bundle bundle = data.getExtras();
                carLogoUrl = bundle.getString("carlogo");
                carPictureUrl = bundle.getString("picture");
                carProductId = bundle.getString("cpp_id");
                carProductName = bundle.getString("cpp_name");
                userCarId = bundle.getString("usercarid");
                userInfo.aiche_name = bundle.getString("usercarname");
                this.showUserInfo(userInfo);
            }
        }

        /**********
         * 回调处理头像
         **********/
        switch (requestCode) {
            // This branch does not read data: the photo is taken from cameraFilePath, and its EXIF
            // rotation is read now and applied to the cropped bitmap later.
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    fromCamera = true;
                    File picture = new File(cameraFilePath);
                    exifRotation = BitmapUtil.readPictureDegree(picture.getAbsolutePath());
                    // The crop input follows the same URI rule as the capture: a content URI from
                    // API 24, a file URI before that.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        Uri contentUri = FileProvider.getUriForFile(MyProfileActivity.this, "com.norvitix.activity.fileprovider", picture);
                        cropImage(contentUri, PHOTO_WIDTH, PHOTO_HEIGHT, CROP_SMALL_PICTURE, true);
                    }else {
                        cropImage(Uri.fromFile(picture), PHOTO_WIDTH, PHOTO_HEIGHT, CROP_SMALL_PICTURE, true);
                    }
                }
                break;
            case SELCET_PICTUTE:
                // A gallery pick delivers its image URI in data; fromCamera is cleared so no
                // rotation is applied to it.
                if (data != null && resultCode == RESULT_OK && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    fromCamera = false;
                    pickedUri = data.getData();
                    cropImage(pickedUri, PHOTO_WIDTH, PHOTO_HEIGHT, CROP_SMALL_PICTURE, true);
                }
                break;
            // The failure toast shows only when both data and cropOutputUri are null; otherwise a
            // RESULT_OK result saves the bitmap (from data, or the file the crop wrote to
            // cropOutputUri), clears cameraFilePath and starts the upload.
            case CROP_SMALL_PICTURE:
                if (data == null && cropOutputUri == null) {
                    showToast("剪切失败");
                } else if (resultCode == RESULT_OK) {
                    saveCroppedBitmap(data);
                    cameraFilePath = "";
                    // headFilePath stays null when saving failed, and then no upload is started.
                    if (headFilePath != null) {
                        onAvatarReady();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否需要运行时权限
     *
     * @return true:需要  false:不需要
     */
    private boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * 判断 permission 是否已经授权
     *
     * @param permission 权限名称
     * @return true：已经授权;  false:尚未授权
     */
    private boolean hasPermission(String permission) {
        return !needsRuntimePermission() || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION://相机请求权限
                if (grantResults != null && grantResults.length != 0) {//根据授权结果决定是否拍照
                    // grantResults follow the order requested in the camera handler: index 0 is
                    // CAMERA and index 1 is READ_EXTERNAL_STORAGE. An empty array, which the
                    // platform delivers for an interrupted request, skips everything.
                    boolean cameraPermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean storagePermissionGranted =  grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if(cameraPermissionGranted && storagePermissionGranted){//允许权限
                            File imageDir = new File(ApiEndpoints.imageDirUrl);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            File filePath = new File(imageDir, "MyProfileHead.jpg");
                            cameraFilePath = filePath.getAbsolutePath();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // As in the camera click handler: from API 24 the camera gets a
                            // FileProvider content URI, since a file URI there throws.
                            StorageUtil.putCameraOutput(MyProfileActivity.this, intent, filePath);
                            startActivityForResult(intent, REQUEST_CAMERA);
                            pickerDialog.dismiss();
                    }else if(!cameraPermissionGranted && !storagePermissionGranted){//拒绝权限
                        // A false rationale for both permissions after a denial means further
                        // requests will not prompt, so the toast points the user to the settings
                        // page.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(MyProfileActivity.this, READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case REQUEST_STORAGE_PERMISSION://读写存储卡权限
                // The storage request asks for a single permission, so its result sits at index 0.
                boolean readStoragePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (readStoragePermissionGranted) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, SELCET_PICTUTE);
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MyProfileActivity.this, READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Image URI returned by the last gallery pick, passed on to the crop.
     */
    private Uri pickedUri = null;
    /**
     * Set true by the camera option and false by the gallery option, before the permission check.
     */
    private Boolean cameraChosen = false;

    /**
     * Starts the crop activity on uri with a square 1:1 frame and an output of outputX by outputY,
     * e.g. 200 by 200 from PHOTO_WIDTH and PHOTO_HEIGHT; the result returns under requestCode.
     */
    private void cropImage(Uri uri, int outputX, int outputY, int requestCode, boolean isByCrop) {
        LocalApplication.getInstance();
        // The crop output file is cacheDir/head.jpg, recorded in cropOutputUri before the intent
        // starts so that onActivityResult and saveCroppedBitmap can read it back.
        String ImageSave = LocalApplication.cacheDir + "/head.jpg";
        cropOutputUri = Uri.fromFile(new File(ImageSave));
        Intent intent;
        // Every call here passes isByCrop true, so the CROP action is used; the read and write
        // grant flags let the crop app open a FileProvider input URI.
        if (isByCrop)
            intent = new Intent("com.android.camera.action.CROP");
        else
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX); // 输出图片大小
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        // Asks for the bitmap in the result extras as well as in the output file;
        // saveCroppedBitmap tries the extra first.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Prefers the bitmap in the "data" extra and decodes cropOutputUri when there is none. Any
     * exception is logged and leaves headFilePath null.
     */
    private void saveCroppedBitmap(Intent data) {
        // Reset first, so a failed save shows up to the caller as a null path.
        headFilePath = null;
        try {
            Bundle extras = data != null ? data.getExtras() : null;
            Bitmap bitmap = extras != null ? (Bitmap) extras.getParcelable("data") : null;
            if (bitmap == null) {
                // When the result holds no bitmap, the file written by the crop is decoded
                // instead; the stream is closed even if decoding throws.
                InputStream in = getContentResolver().openInputStream(cropOutputUri);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            Log.i("life", "avatar - bitmap = " + bitmap);
            if (bitmap != null) {
                // Rotation is applied only to camera captures whose EXIF angle is non-zero.
                if (fromCamera && exifRotation != 0) {
                    bitmap = BitmapUtil.rotateBitmap(exifRotation, bitmap);
                }
                // The saved path is the same file the camera wrote to, so the crop replaces the
                // original capture. The bitmap is recycled after saving, because only the file is
                // used from here on.
                headFilePath = ApiEndpoints.imageDirUrl + "MyProfileHead.jpg";
                BitmapUtil.saveBitmap(ApiEndpoints.imageDirUrl, "MyProfileHead.jpg", bitmap, true);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAvatarReady() {
        uploadAvatar();
    }


    /**
     * Uploads the saved avatar file under the "head" key along with uid. headFilePath is non-null
     * whenever onActivityResult leads here, so the file map gets its entry.
     */
    private void uploadAvatar() {
        this.showProcessDilaog();
        CarReserveApi api = CarReserveApi.newInstance();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        HashMap<String, File> file = new HashMap<String, File>();
        if (!TextUtils.isEmpty(headFilePath)) {
            file.put("head", new File(headFilePath));
        }
        api.updateHead(map, file, new ResponseCallback() {
            @Override
            public void onSuccess(Object t) {
                MyProfileActivity.this.dissmissDialog();
                try {
                    LogUtils.log("TAG", t.toString());
                    JSONObject object = new JSONObject(t.toString());
                    // The reply's "info" field holds the new avatar URL; optString returns "" when
                    // it is missing, and showUserInfo then shows the default picture.
                    headUrl = object.optString("info");
                    LocalApplication.getInstance().editor.putString("headUrl", headUrl).commit();
                    userInfo.head = headUrl;
                    // Rendering goes through userInfoHandler, which was created with the activity
                    // on the main thread, so the views are updated on that thread whatever thread
                    // runs this callback.
                    userInfoHandler.sendEmptyMessage(1);
                    Thread.sleep(150);
                    // The same broadcast and RESULT_OK also follow a successful saveProfile.
                    Intent i = new Intent();
                    i.setAction("auth_login_status_success");
                    MyProfileActivity.this.sendBroadcast(i);
                    MyProfileActivity.this.setResult(RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                MyProfileActivity.this.dissmissDialog();
                MyProfileActivity.this.showToast(msg);
            }
        });
    }

    /**
     * The menu passed to onCreateOptionsMenu, kept after it returns.
     */
    public Menu optionsMenu;

    /**
     * Adds a single Save item with id 1, always shown as an action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        menu.add(0, 1, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                this.saveProfile();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the whole profile in one request. Null or empty strings become "", and sex and area_id
     * are sent as numbers in text, e.g. sex 1 becomes "1". The car fields stay empty unless a car
     * was picked during this visit.
     */
    private void saveProfile() {
        this.showProcessDilaog();
        UserExtApi userExtApi = UserExtApi.newInstance();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("nick", TextUtils.isEmpty(userInfo.nick) ? "" : userInfo.nick);
        map.put("sex", userInfo.sex + "");
        map.put("area_name", TextUtils.isEmpty(userInfo.area_name) ? "" : userInfo.area_name);
        map.put("area_id", userInfo.area_id + "");
        map.put("birthday", TextUtils.isEmpty(userInfo.birthday) ? "" : userInfo.birthday);
        map.put("signature", TextUtils.isEmpty(userInfo.signature) ? "" : userInfo.signature);
        map.put("aiche_name", TextUtils.isEmpty(userInfo.aiche_name) ? "" : userInfo.aiche_name);
        map.put("aiche_icon", TextUtils.isEmpty(carLogoUrl) ? "" : carLogoUrl);
        map.put("aiche_cover_photo", TextUtils.isEmpty(carPictureUrl) ? "" : carPictureUrl);
        map.put("cpp_id", TextUtils.isEmpty(carProductId) ? "" : carProductId);
        map.put("cpp_name", TextUtils.isEmpty(carProductName) ? "" : carProductName);
        map.put("aiche_id", TextUtils.isEmpty(userCarId) ? "" : userCarId);
        // Putting area_id and area_name again replaces the earlier entries with the same values,
        // so the map still holds one of each.
        map.put("area_id", userInfo.area_id + "");
        map.put("area_name", TextUtils.isEmpty(userInfo.area_name) ? "" : userInfo.area_name);

        // On success the reply is checked in handleSaveResult first, and then the broadcast and
        // RESULT_OK are sent.
        userExtApi.updateUserExt(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object t) {
                MyProfileActivity.this.dissmissDialog();
                handleSaveResult(t);
                Intent i = new Intent();
                i.setAction("auth_login_status_success");
                MyProfileActivity.this.sendBroadcast(i);
                MyProfileActivity.this.setResult(RESULT_OK);
            }

            @Override
            public void onFailure(String strMsg) {
                MyProfileActivity.this.dissmissDialog();
                MyProfileActivity.this.showToast(strMsg);
            }
        });
    }


    /**
     * The save reply is cast to SubmitReturns. Result 1 counts as success; any other value shows
     * the server's info text and keeps the screen open.
     */
    private void handleSaveResult(Object t) {
        SubmitReturns result = (SubmitReturns) t;
        if (result.result == 1) {
            // On success the "sex" preference is synced from userInfo.sex: 1 gives "男" and any
            // other value gives "女".
            if (userInfo.sex == 1) {
                LocalApplication.getInstance().editor.putString("sex", "男").commit();
            } else {
                LocalApplication.getInstance().editor.putString("sex", "女").commit();
            }
            showToast("修改成功");
            this.finish();
        } else {
            showToast(result.info);
        }
    }

    /**
     * Profile being shown and edited: replaced by the object loadProfile returns, then changed by
     * the editor results, the gender dialog and the avatar upload.
     */
    private MyUserInfo userInfo = new MyUserInfo();

    /**
     * Loads the profile for uid, which is "0" when no uid is stored. On failure, or a reply with no
     * profile, the screen shows the error and closes, so Save never sends the empty MyUserInfo set
     * at field initialization.
     */
    private void loadProfile() {
        UserApi userApi = UserApi.getInstance();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid + "");
        userApi.loadUserInfo(map, new ResponseCallback() {
            @Override
            public void onSuccess(Object t) {
                userInfo = new MyUserInfo();
                // A reply with no info gives a null userInfo: the screen then closes as on failure,
                // so no click handler reads it.
                userInfo = (MyUserInfo) t;
                if (userInfo != null) {
                    showUserInfo(userInfo);
                } else {
                    showToast("连接服务器超时，请检查网络后重试");
                    finish();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                showToast(TextUtils.isEmpty(strMsg) ? "连接服务器超时，请检查网络后重试" : strMsg);
                finish();
            }
        });
    }

    /**
     * Renders every row from the given profile; called after loading, after each local edit and
     * after an avatar upload.
     */
    private void showUserInfo(MyUserInfo userInfo) {
        //修改用户信息后，同步刷新融云用户信息缓存
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userInfo.uid+"",userInfo.nick, Uri.parse(userInfo.head==null?"":userInfo.head)));
        // A null or empty head falls back to the default avatar drawable; a null head also reaches
        // RongIM as an empty URI.
        if (userInfo.head != null && !userInfo.head.equals("")) {
            ImageDisplayUtils.displayAvatar(headImage, userInfo.head);
        } else {
            headImage.setImageResource(R.drawable.norvitix_btn_default_pic);
        }
        nickText.setText(userInfo.nick + "");
        // sex 0 is shown as "女" and any other value as "男", e.g. 1 and also 2.
        if (userInfo.sex == 0) {
            genderText.setText("女");
        } else {
            genderText.setText("男");
        }
        districtText.setText(userInfo.area_name);
        birthdayText.setText((userInfo.birthday == null) ? "" : userInfo.birthday);
        signatureText.setText((userInfo.signature == null) ? "" : userInfo.signature);
        carText.setText((userInfo.aiche_name == null) ? "" : userInfo.aiche_name);
    }

    /**
     * Activity request codes for the avatar chain; the profile editors use 9 to 13, so no two
     * activity results collide.
     */
    private final static int SELCET_PICTUTE = 2; // 选择图片
    private final static int REQUEST_CAMERA = 1; // 拍照
    public final static int CROP_SMALL_PICTURE = 3; // 裁剪
    public final static int PHOTO_WIDTH = 200;
    public final static int PHOTO_HEIGHT = 200;
    private static final int CITY_REQUEST = 9;
    private static final int NICK_REQUEST = 10;
    private static final int BIRTH_REQUEST = 11;
    private static final int SIGNATURE_REQUEST = 12;
    private static final int CARINFO_REQUEST = 13;




    /**
     * Permission request codes. They arrive in onRequestPermissionsResult, not onActivityResult,
     * so sharing the values 1 and 2 with REQUEST_CAMERA and SELCET_PICTUTE does not mix them up.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1;
    public static final int REQUEST_STORAGE_PERMISSION = 2;


    /**
     * Renders userInfo again for any message; uploadAvatar posts to it to run the refresh on the
     * thread that created the activity.
     */
    private Handler userInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showUserInfo(userInfo);
        }
    };

    /**
     * what -1 shows a timeout toast and 0 a fetch failure; 1 takes msg.obj as the new head URL,
     * stores it in the "headUrl" preference and renders it.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    Toast.makeText(MyProfileActivity.this.getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(MyProfileActivity.this.getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    headUrl = (String) msg.obj;
                    LocalApplication.getInstance().editor.putString("headUrl", headUrl).commit();
                    userInfo.head = headUrl;
                    showUserInfo(userInfo);
                    break;
            }
        }
    };

    /**
     * what 0 shows a timeout toast, 1 shows a success toast and closes the screen, and -1 shows
     * msg.obj as the message text.
     */
    @SuppressLint("HandlerLeak")
    private Handler saveHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(MyProfileActivity.this.getApplicationContext(), "连接服务器超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(MyProfileActivity.this.getApplicationContext(), "个人资料修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case -1:
                    String result = (String) msg.obj;
                    Toast.makeText(MyProfileActivity.this.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
