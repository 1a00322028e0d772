/*
 * Collects an adviser's registration data and submits it, then signs the user in and connects
 * chat. Text fields, a city picked in another screen and three photos picked from an album screen
 * are gathered. Each photo is uploaded as soon as it is picked, and the URL the server returns is
 * stored in one of three fields. submitRegister sends those URLs with the form text. On success it
 * saves the returned login info to shared preferences and calls connectChat, which reads back the
 * saved uid, nick and head to fetch a chat token and connect RongIM. The SMS code button is
 * enabled only for an 11-character phone number, and a 60-second countdown timer also controls it.
 */
package com.norvitix.activity.auth;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.api.CarReserveApi;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.entity.LoginInfo;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.BitmapUtil;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.LogUtils;
import com.norvitix.util.Md5Util;
import com.norvitix.util.SmsCountDownTimer;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own TextWatcher for the phone field. Every click
 * it handles starts another screen, opens a permission dialog or sends a network request.
 */
public class AdviserRegisterActivity extends BaseActivity implements TextWatcher {
    private LinearLayout backLayout;
    private LinearLayout submitLayout;
    private EditText nameInput;
    private EditText idCardInput;
    private LinearLayout addressLayout;
    private TextView addressText;
    private ImageView businessCardImage;
    private ImageView idPersonImage;
    private ImageView idCardImage;

    /**
     * Holds the URI of the last picked photo. It is shared by all three photo cases of
     * onActivityResult, so a case that finds no path reuses the previous photo's URI.
     */
    private Uri imageUri;
    /**
     * Set to the rotation read by BitmapUtil.readPictureDegree for the picked file.
     */
    private int imageSize;
    private File businessCardFile;//上传的图片file
    private File idPersonFile;//上传的图片file
    private File idCardFile;//上传的图片file

    /**
     * cityName and cityCode are filled only by the city picker result (request code 1).
     * submitRegister refuses to send while cityName is empty.
     */
    private String cityName;
    private int cityCode;
    private String carPosUrl;//身份证（正面）
    private String carBackUrl;//身份证（背面）
    private String handHeldUrl;//手持身份证

    /**
     * Read in uploadImage's callback to pick which URL field gets the server's answer. The
     * business card tap sets 1, whose result is stored in carPosUrl.
     */
    private int photoTarget = 0;//0 手持 1 身份证正面 2 身份证反面
    private String json;
    private TextView codeButton;
    private SmsCountDownTimer countDownTimer;
    /**
     * With a 60000 ms total and a 1000 ms interval, the countdown runs for 60 one-second ticks.
     */
    private static final int totalMillis = 60000;
    private static final int intervalMillis = 1000;
    private EditText phoneInput;
    private EditText codeInput;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adviser_register);
        getActionBar().hide();
        json = getIntent().getStringExtra("json");
        findViews();
        bindListeners();
        initTimer();
    }

    /**
     * The timer is handed codeButton, and onTextChanged later asks it for the remaining time
     * before re-enabling that button.
     */
    private void initTimer() {
        countDownTimer = new SmsCountDownTimer(mContext, totalMillis, intervalMillis, codeButton);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep ticking against the button of a destroyed
        // activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        businessCardImage.setOnClickListener(this);
        idPersonImage.setOnClickListener(this);
        idCardImage.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        // Only the phone field is watched, because its length alone decides whether the code
        // button is enabled.
        phoneInput.addTextChangedListener(this);
    }

    private void findViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
        nameInput = (EditText) findViewById(R.id.et_advisor_name);
        idCardInput = (EditText) findViewById(R.id.et_advisor_id_card);
        addressLayout = (LinearLayout) findViewById(R.id.ll_advisor_addre);
        addressText = (TextView) findViewById(R.id.tv_advisor_addre);
        businessCardImage = (ImageView) findViewById(R.id.iv_business_card);
        idPersonImage = (ImageView) findViewById(R.id.iv_id_and_person_pho);
        idCardImage = (ImageView) findViewById(R.id.iv_id_card);
        phoneInput = (EditText) findViewById(R.id.et_advisor_phone);
        codeInput = (EditText) findViewById(R.id.et_advisor_code);
        codeButton = (TextView) findViewById(R.id.tv_advisor_code);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The three image views map to different permission request codes and activity request
        // codes. Business card uses permission 2 and photo request 3, hand-held ID uses 1 and 2,
        // and the ID card uses 3 and 4. onRequestPermissionsResult and onActivityResult must keep
        // the same pairs.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_submit:
                submitRegister();
                break;
            case R.id.tv_advisor_code:
                // The countdown starts before the SMS request is sent, and it runs whether or not
                // the request succeeds.
                countDownTimer.start();
                sendVerifyCode();
                break;
            case R.id.ll_advisor_addre://城市选择
                Intent intent = new Intent(mContext, MySetting_selectCityActivity.class);
                intent.putExtra("type", "MyProfileActivity_city");
                // Request code 1 is handled in onActivityResult, which reads the selectCity and
                // cityCode extras.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_business_card://名片
                // photoTarget is set before permission is checked. If permission has to be asked
                // first, the value still holds when the album returns.
                photoTarget = 1;
                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                } else {
                    // The album helper is initialised before each launch of the photo wall. The
                    // extras ask it for single selection ("isRadio" true).
                    AlbumHelper.init(this);
                    Intent photoIntent = new Intent(mContext, PhotoWallActivity.class);
                    photoIntent.putExtra("number", 0);
                    photoIntent.putExtra("isRadio", true);
                    startActivityForResult(photoIntent, 3);
                }

                break;
            case R.id.iv_id_and_person_pho://手持身份证
                // Value 0 makes uploadImage store the returned URL in handHeldUrl.
                photoTarget = 0;
                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    AlbumHelper.init(this);
                    Intent photoIntent = new Intent(mContext, PhotoWallActivity.class);
                    photoIntent.putExtra("number", 0);
                    photoIntent.putExtra("isRadio", true);
                    startActivityForResult(photoIntent, 2);
                }


                break;
            case R.id.iv_id_card:
                // Value 2 makes uploadImage store the returned URL in carBackUrl.
                photoTarget = 2;
                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                } else {
                    AlbumHelper.init(this);
                    Intent photoIntent = new Intent(mContext, PhotoWallActivity.class);
                    photoIntent.putExtra("number", 0);
                    photoIntent.putExtra("isRadio", true);
                    startActivityForResult(photoIntent, 4);
                }


                break;
        }
    }

    /**
     * Runtime permissions exist only above API 22 (LOLLIPOP_MR1), that is from Android 6.0. Below
     * that, permissions granted at install are assumed.
     */
    private boolean needsPermissionCheck() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * This returns true without asking on old devices. On API 23 and later it returns true only if
     * the permission is already granted.
     */
    private boolean hasPermission(String perm) {
        return !needsPermissionCheck() || (checkSelfPermission(perm)
                == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code reopens the album with the photo request code that the matching
        // onClick branch would have used, so a grant continues the same flow.
        switch (requestCode) {
            case 1:    //手持身份证
                // An empty result array comes back when the permission dialog was interrupted.
                // Nothing is launched then, and no message is shown.
                if (grantResults == null || grantResults.length == 0) {
                    break;
                }

                // isGranted is declared under case 1, but its scope is the whole switch. Cases 2
                // and 3 assign it before reading it.
                boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    AlbumHelper.init(this);
                    Intent intent = new Intent(mContext, PhotoWallActivity.class);
                    intent.putExtra("number", 0);
                    intent.putExtra("isRadio", true);
                    startActivityForResult(intent, 2);
                } else {
                    // After a denial, a false rationale flag means the system will not show the
                    // dialog again. The toast tells the user to enable the permission in Settings
                    // instead.
                    boolean should = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                            .permission.READ_EXTERNAL_STORAGE);
                    if (!should) {
                        Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast
                                .LENGTH_LONG)
                                .show();
                    }
                }

                break;
            // Request code 2 comes from the business card tap and leads to photo request 3.
            case 2:
                if (grantResults == null || grantResults.length == 0) {
                    break;
                }

                isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    AlbumHelper.init(this);
                    Intent intent = new Intent(mContext, PhotoWallActivity.class);
                    intent.putExtra("number", 0);
                    intent.putExtra("isRadio", true);
                    startActivityForResult(intent, 3);
                } else {
                    boolean should = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                            .permission.READ_EXTERNAL_STORAGE);
                    if (!should) {
                        Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast
                                .LENGTH_LONG)
                                .show();
                    }
                }

                break;
            // Request code 3 comes from the ID card tap and leads to photo request 4.
            case 3://身份证反面
                if (grantResults == null || grantResults.length == 0) {
                    break;
                }

                isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    AlbumHelper.init(this);
                    Intent intent = new Intent(mContext, PhotoWallActivity.class);
                    intent.putExtra("number", 0);
                    intent.putExtra("isRadio", true);
                    startActivityForResult(intent, 4);
                } else {
                    boolean should = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                            .permission.READ_EXTERNAL_STORAGE);
                    if (!should) {
                        Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast
                                .LENGTH_LONG)
                                .show();
                    }
                }

                break;
        }
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        // The device is identified by its ANDROID_ID. The push token is read from shared
        // preferences and falls back to an empty string if none was saved.
        String device = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String push_token = LocalApplication.getInstance().sharedPreferences.getString("push_token", "");

        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        String idCard = idCardInput.getText().toString().trim();
        // Fields are checked in a fixed order, and only the first missing one is reported. The
        // three image URLs count as missing while their upload has not succeeded, or when the
        // response had no "url" key.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            showToast("请输入身份证号码");
        } else if (TextUtils.isEmpty(cityName)) {
            showToast("请选择地区");
        } else if (TextUtils.isEmpty(carPosUrl)) {
            showToast("请上传身份证（正面）");
        } else if (TextUtils.isEmpty(carBackUrl)) {
            showToast("请上传身份证（背面）");
        } else if (TextUtils.isEmpty(handHeldUrl)) {
            showToast("请上传手持身份证照片");
        } else {
            // The progress dialog is closed in both onSuccess and onFailure. It stays open on a
            // JSONException only if dissmissDialog had not run first, which it always has here.
            showProcessDilaog();
            HashMap<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("name", name);
            params.put("code", code);
            params.put("idCard", idCard);
            // The city is sent twice, once as the numeric code (0 if the picker gave none) and
            // once as the display name.
            params.put("city", cityCode);
            params.put("cityName", cityName);
            params.put("carPos", carPosUrl);
            params.put("carBack", carBackUrl);
            params.put("carHold", handHeldUrl);
            params.put("device", device);
            params.put("push_token", push_token);
            // price and fun_point come from the carPrice and carType preference entries. Both fall
            // back to an empty string when absent.
            params.put("price", LocalApplication.getInstance().sharedPreferences.getString("carPrice", ""));
            params.put("fun_point", LocalApplication.getInstance().sharedPreferences.getString("carType", ""));
            params.put("plat", 1);
            NetworkRequest networkRequest = new NetworkRequest();
            networkRequest.requestWithAuthCallback(ApiEndpoints.adviserRegistUrl, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object messages) {
                    dissmissDialog();
                    JSONObject root = null;
                    try {
                        root = new JSONObject(messages.toString());
                        // The login payload sits under the "info" key. It is parsed with fastjson
                        // into LoginInfo, while the outer envelope is parsed with org.json.
                        LoginInfo info = JSON.parseObject(root.getJSONObject("info").toString(), LoginInfo.class);

                        // A sex value of 1 is stored as male, and any other value, including 0, is
                        // stored as female.
                        if (info.sex == 1) {
                            LocalApplication.getInstance().editor.putString("sex", "男");
                        } else {
                            LocalApplication.getInstance().editor.putString("sex", "女");
                        }

                        String nick = info.nick;
                        String head = info.head;
                        LocalApplication.getInstance().editor.putString("session", info.session);
                        LocalApplication.getInstance().editor.putString("uid", info.id);
                        LocalApplication.getInstance().editor.putString("nick", nick);
                        LocalApplication.getInstance().editor.putString("headUrl", head);
                        LocalApplication.getInstance().editor.putString("loginType", String.valueOf(info.loginType));
                        LocalApplication.getInstance().editor.putString("token", info.token);
                        LocalApplication.getInstance().editor.putString("phone", info.phone);
                        // commit writes the preferences synchronously. This matters because
                        // connectChat, called below, reads uid, nick and headUrl back from these
                        // same preferences.
                        LocalApplication.getInstance().editor.commit();

                        showToast("登录成功");

                        Intent intent = new Intent();
                        // Other components can listen for this broadcast action to refresh their
                        // logged-in state.
                        intent.setAction("auth_login_status_success");
                        sendBroadcast(intent);
                        setResult(RESULT_OK);

                        // finish runs right after connectChat starts its request. The chat
                        // connection therefore completes through callbacks while the activity is
                        // already closing.
                        connectChat();
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("注册失败");
                    }
                }

                @Override
                public void onFailure(String s) {
                    dissmissDialog();
                    showToast(s);
                }
            });
        }
    }

    /**
     * Fetches a chat token for the saved user and then connects RongIM with it. On success it
     * installs the unread-count listener and initialises RongChatManager.
     */
    public void connectChat() {
        // The cached token is cleared first, so a failed or skipped fetch leaves it empty rather
        // than holding an old value.
        LocalApplication.getInstance().chatToken = "";
        // A uid of "0" is also the default when none is stored, so a user who never logged in
        // makes no request.
        if ("0".equals(LocalApplication.getInstance().sharedPreferences.getString("uid", "0"))) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", LocalApplication.getInstance().sharedPreferences.getString("uid", "0"));
        params.put("userName", LocalApplication.getInstance().sharedPreferences.getString("nick", ""));
        params.put("head", LocalApplication.getInstance().sharedPreferences.getString("headUrl", ""));
        // The trailing "?" is part of the URL string that is passed on to requestWithAuthCallback.
        String url = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
        NetworkRequest networkRequest = new NetworkRequest();
        LogUtils.debug("TAG", url + params.toString());
        networkRequest.requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                LogUtils.debug("TAG", o.toString());
                try {
                    JSONObject root = new JSONObject(o.toString());
                    String status = root.optString("result");
                    if ("1".equals(status)) {
                        // The token is nested twice. info.result is itself a JSON string that
                        // holds the token. For example,
                        // {"result":"1","info":{"result":"{\"token\":\"abc\"}"}} gives the token
                        // "abc".
                        mApp.chatToken = new JSONObject(new JSONObject(o.toString()).getJSONObject("info").optString
                                ("result")).optString("token");
                        // RongIM.connect reports back asynchronously. A token the server rejects
                        // goes to onTokenIncorrect, which only logs it, and onError ignores the
                        // error.
                        RongIM.connect(mApp.chatToken, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onSuccess(String s) {
                                LogUtils.debug("TAG", "chat connect success");
                                // The listeners are attached only after a successful connect. The
                                // instance is null-checked first.
                                if (RongIM.getInstance() != null) {
                                    RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new
                                            UnreadCountListener());//未读消息
                                    RongChatManager.getInstance().initRongIm();
                                    LogUtils.debug("TAG", "set other listener");
                                }
                            }

                            @Override
                            public void onTokenIncorrect() {
                                LogUtils.debug("TAG", "chat connect fail");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
                    } else {
                        showToast("获取token失败");
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing "info" object, ends here and is only
                    // logged. No toast is shown.
                    LogUtils.error("TAG", "token..............." + e.getMessage());
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the city picker, and codes 2, 3 and 4 are the three album launches
        // from onClick or onRequestPermissionsResult.
        switch (requestCode) {
            case 1://选择城市
                // The city is applied only on RESULT_OK, so backing out of the picker keeps the
                // previous choice.
                if (resultCode == RESULT_OK) {
                    cityName = data.getStringExtra("selectCity");
                    addressText.setText(cityName);
                    // cityCode defaults to 0 when the picker sends no code.
                    cityCode = data.getIntExtra("cityCode", 0);
                }

                break;
            case 2://手持身份证
                // A null data intent, such as after leaving the album without choosing, skips both
                // the preview and the upload.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String camera = bundle.getString("camera");
                    ArrayList<String> local_photo_list = bundle.getStringArrayList("paths");
                    // The album can return a camera path, a list of chosen paths, or both. The
                    // list is checked second, so when both exist the first listed path replaces
                    // the camera photo.
                    if (!TextUtils.isEmpty(camera)) {
                        idPersonFile = new File(camera);
                        imageSize = BitmapUtil.readPictureDegree(idPersonFile.getAbsolutePath());
                        imageUri = Uri.fromFile(idPersonFile);
                    }

                    if (local_photo_list != null && local_photo_list.size() != 0) {
                        idPersonFile = new File(local_photo_list.get(0));
                        imageSize = BitmapUtil.readPictureDegree(idPersonFile.getAbsolutePath());
                        imageUri = Uri.fromFile(idPersonFile);
                    }
                    // The bitmap is loaded from imageUri, processed, saved and shown as the
                    // preview. The upload that follows sends the original picked file, not the
                    // saved copy.
                    Bitmap bitmap = BitmapUtils.loadBitmap(mContext, imageUri);
                    bitmap = BitmapUtils.processBitmap(bitmap);
                    BitmapUtils.saveBitmap(mContext, bitmap);
                    idPersonImage.setImageBitmap(bitmap);
                    // The upload result is routed by photoTarget, not by this request code.
                    uploadImage(idPersonFile);
                }
                break;
            // This is the business card result. The upload it starts is stored in carPosUrl,
            // because the tap set photoTarget to 1.
            case 3://名片
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String camera = bundle.getString("camera");
                    ArrayList<String> local_photo_list = bundle.getStringArrayList("paths");
                    if (!TextUtils.isEmpty(camera)) {
                        businessCardFile = new File(camera);
                        imageSize = BitmapUtil.readPictureDegree(businessCardFile.getAbsolutePath());
                        imageUri = Uri.fromFile(businessCardFile);
                    }

                    if (local_photo_list != null && local_photo_list.size() != 0) {
                        businessCardFile = new File(local_photo_list.get(0));
                        imageSize = BitmapUtil.readPictureDegree(businessCardFile.getAbsolutePath());
                        imageUri = Uri.fromFile(businessCardFile);
                    }
                    Bitmap bitmap = BitmapUtils.loadBitmap(mContext, imageUri);
                    bitmap = BitmapUtils.processBitmap(bitmap);
                    BitmapUtils.saveBitmap(mContext, bitmap);
                    businessCardImage.setImageBitmap(bitmap);
                    uploadImage(businessCardFile);
                }

                break;
            // This is the ID card result. Its upload is stored in carBackUrl through photoTarget
            // 2.
            case 4://身份证反面
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String camera = bundle.getString("camera");
                    ArrayList<String> local_photo_list = bundle.getStringArrayList("paths");
                    if (!TextUtils.isEmpty(camera)) {
                        idCardFile = new File(camera);
                        imageSize = BitmapUtil.readPictureDegree(idCardFile.getAbsolutePath());
                        imageUri = Uri.fromFile(idCardFile);
                    }

                    if (local_photo_list != null && local_photo_list.size() != 0) {
                        idCardFile = new File(local_photo_list.get(0));
                        imageSize = BitmapUtil.readPictureDegree(idCardFile.getAbsolutePath());
                        imageUri = Uri.fromFile(idCardFile);
                    }
                    Bitmap bitmap = BitmapUtils.loadBitmap(mContext, imageUri);
                    bitmap = BitmapUtils.processBitmap(bitmap);
                    // Here the file returned by saveBitmap is uploaded, unlike in cases 2 and 3,
                    // which upload the picked file itself.
                    File file = BitmapUtils.saveBitmap(mContext, bitmap);
                    idCardImage.setImageBitmap(bitmap);
                    uploadImage(file);
                }

                break;
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(File f) {
        // Uploads one image and stores the returned URL in the field chosen by photoTarget.
        // photoTarget is read when the response arrives, so it reflects the image tapped last.
        showProcessDilaog();
        CarReserveApi carReserveApi = CarReserveApi.newInstance();
        HashMap<String, String> mapParams = new HashMap<>();
        // The upload is sent with the fixed type "4" and one file under the part name "imgFile".
        mapParams.put("type", "4");
        HashMap<String, File> mapFiles = new HashMap<>();
        mapFiles.put("imgFile", f);

        carReserveApi.uploadFile(mapParams, mapFiles, new ResponseCallback() {
            @Override
            public void onSuccess(Object messages) {

                if (photoTarget == 0) {//手持
                    try {
                        // optString gives an empty string when the response has no "url" key. That
                        // empty value later makes submitRegister ask for this photo again.
                        handHeldUrl = new JSONObject(messages.toString()).optString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dissmissDialog();
                        showToast("提交图片失败");
                        return;
                    }
                } else if (photoTarget == 1) {//正面
                    try {
                        carPosUrl = new JSONObject(messages.toString()).optString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dissmissDialog();
                        showToast("提交图片失败");
                        return;
                    }
                } else if (photoTarget == 2) {//反面
                    try {
                        carBackUrl = new JSONObject(messages.toString()).optString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dissmissDialog();
                        showToast("提交图片失败");
                        return;
                    }
                }
                // This is reached only if no parse error returned early. A photoTarget outside 0
                // to 2 would also reach it without storing anything.
                showToast("提交图片成功");
                dissmissDialog();
            }

            @Override
            public void onFailure(String s) {
                dissmissDialog();
                showToast(s);
            }
        });

    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {

        // The phone number is also stored in the phone field, but submitRegister reads the input
        // again instead of using it.
        phone = phoneInput.getText().toString().trim();
        String device = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String time = null;
        // The payload is a single-quoted, JSON-like string. Because time is null, the string
        // concatenation writes the text null into it. It also carries the device ID and a fixed
        // csid.
        String content = "{'content':'code','phone':'" + phone + "','device':'" +
                device + "','time':'" + time + "','csid':'" + "6747" +
                "'}";
        // The same content string is both Base64-encoded as msg and MD5-hashed as sign. getBytes
        // uses the platform's default charset.
        String msg = Base64Util.base64Encode(content.getBytes());
        String sign = Md5Util.md5(content);

        HashMap<String, Object> params = new HashMap<>();
        params.put("msg", msg);
        params.put("sign", sign);
        // type 0 is sent with every code request from this screen.
        params.put("type", 0);
        NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.smsServerUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                showToast("验证码已发送至您的手机...");
            }

            @Override
            public void onFailure(String s) {
                showToast(s);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The button is enabled only when the field holds exactly 11 characters. Shorter or longer
        // input disables it and turns it grey.
        if (!TextUtils.isEmpty(phoneInput.getText().toString()) && phoneInput.getText().length() == 11) {
            // While the countdown still has time left, a valid number does not re-enable the
            // button. That prevents a second code request from being started by editing the field.
            if (countDownTimer.getRemaining() <= 1) {
                codeButton.setEnabled(true);
                codeButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                codeButton.setBackgroundResource(R.drawable.regist_red_background);
            }
        } else {
            // The text colour stays white in both states, and only the background shows whether
            // the button is enabled.
            codeButton.setEnabled(false);
            codeButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            codeButton.setBackgroundResource(R.drawable.regist_gray_background);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
