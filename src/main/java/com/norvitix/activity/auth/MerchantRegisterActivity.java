/*
 * Collects a car dealer's registration details and posts them to the dealer registration endpoint:
 * legal person, company names, dealer type, main brands, business license photo, city and map
 * position. Picker screens for brands, photo, city and map position start with request codes 5,
 * 444, 1 and 4. Their results land in fields that submitRegister later checks in a fixed order.
 * The license image is uploaded as soon as it is picked, and only the returned URL is sent at
 * submit. An SMS code is requested with a Base64-encoded, MD5-signed message while a 60-second
 * timer locks the send button. On success, the response's login fields go into shared preferences,
 * a login broadcast is sent, and a RongIM chat connection is started before the screen closes.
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
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.norvitix.api.CarReserveApi;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.application.LocalApplication;
import com.norvitix.application.RongChatManager;
import com.norvitix.entity.BrandAndChildBranBeen;
import com.norvitix.entity.LoginInfo;
import com.norvitix.mypage.AddBrandActivity;
import com.norvitix.mypage.SelectMapActivity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.Base64Util;
import com.norvitix.util.BitmapUtil;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.LogUtils;
import com.norvitix.util.Md5Util;
import com.norvitix.util.SmsCountDownTimer;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.BottomMenuDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler through the inherited onClick, as the TextWatcher for the phone
 * field, and as the listener for the dealer-type menu.
 */
public class MerchantRegisterActivity extends BaseActivity implements TextWatcher, BottomMenuDialog.OnItemSelectedListener {

    private EditText legalPersonNameEdit;
    private EditText legalPersonPhoneEdit;
    private EditText companyNameEdit;
    private EditText companySimpleNameEdit;
    private LinearLayout dealerStyleLayout;
    private TextView dealerStyleText;
    private LinearLayout mainBrandLayout;
    private TextView mainBrandText;
    private LinearLayout businessLicenseLayout;
    private ImageView businessLicenseImage;
    private LinearLayout needCutLayout;
    private LinearLayout selectAddressLayout;
    private TextView selectAddressText;
    private EditText companyAddressEdit;
    private MapView mapView;
    private TextView markMapText;

    private LinearLayout backLayout;
    private LinearLayout submitLayout;

    private String legalPersonName;
    private String legalPersonPhone;
    private String companyName;
    private String companySimpleName;
    private String companyAddress;
    private String cityName;

    private boolean isNewBrandList=true;
    /**
     * Labels for the dealer-type dialog; their index order must match onItemSelected, which maps
     * index 0 to type 1 and index 1 to type 2.
     */
    private List<String> dealerStyles=new ArrayList<>();

    private ArrayList<BrandAndChildBranBeen> selectedBrands = new ArrayList<BrandAndChildBranBeen>();
    /**
     * Brand text returned by the brand picker (request 5); submit is blocked while it is empty,
     * and it is sent as "cpps".
     */
    private String brandMessage;
    /**
     * Set only by a successful license upload; submitRegister refuses to send while it is empty,
     * so a photo must be uploaded and not just picked.
     */
    private String licenseUrl;
    /**
     * Region code from the city picker; stays 0 if the picker result carries no "cityCode".
     */
    private int cityCode;

    private AMap aMap;
    private AMapLocation location;
    /**
     * Position sent at submit; set in initMap, replaced by each map picker result, and left at 0
     * when neither supplies one.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String extraInfo;
    /**
     * Built once in initMap and reused by the map picker result, which changes only its title and
     * position and keeps the icon.
     */
    private MarkerOptions markerOptions;
    /**
     * Brands from the last brand picker result, handed back to the picker on the next open.
     */
    private ArrayList<BrandAndChildBranBeen> brandList = new ArrayList<BrandAndChildBranBeen>();

    private List<String> imageList;
    private Uri imageUri;
    private File imageFile;
    private int imageRotation;

    /**
     * 0 means no type has been chosen and blocks submit; onItemSelected sets it to 1 or 2.
     */
    private int dealerType;

    private EditText codeEdit;
    private TextView sendCodeButton;
    private SmsCountDownTimer smsTimer;
    /**
     * 60 000 ms in 1 000 ms ticks, so the send-code timer runs for 60 ticks.
     */
    private int countDownMillis=1000*60;
    private int countDownInterval=1000;
    private String json;
    private String phoneNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_register);
        getActionBar().hide();
        json=getIntent().getStringExtra("json");
        // Views must be bound first: initMap writes into the address field, and initListeners and
        // initTimer take views as arguments.
        findViews();
        initMap(savedInstanceState);
        initDealerStyles();
        initListeners();
        initTimer();

    }

    private void initTimer(){
        // The timer is handed the send button, and onTextChanged reads getRemaining from it to
        // decide whether the button may be re-enabled.
        smsTimer=new SmsCountDownTimer(mContext,countDownMillis,countDownInterval,sendCodeButton);
    }

    private void initListeners() {
        backLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        dealerStyleLayout.setOnClickListener(this);
        mainBrandLayout.setOnClickListener(this);
        businessLicenseLayout.setOnClickListener(this);
        selectAddressLayout.setOnClickListener(this);
        markMapText.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        // Only the phone field is watched; its length decides whether the send-code button is
        // enabled.
        legalPersonPhoneEdit.addTextChangedListener(this);
    }

    private void initDealerStyles() {
        dealerStyles.add("4S\u5e97");
        dealerStyles.add("\u6c7d\u8f66\u7efc\u5408\u5e97");
    }

    private void findViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
        legalPersonNameEdit = (EditText) findViewById(R.id.et_legal_person_name);
        legalPersonPhoneEdit = (EditText) findViewById(R.id.et_legal_person_phone);
        companyNameEdit = (EditText) findViewById(R.id.et_company_name);
        companySimpleNameEdit = (EditText) findViewById(R.id.et_company_simple_name);
        dealerStyleLayout = (LinearLayout) findViewById(R.id.ll_car_dealers_style);
        dealerStyleText = (TextView) findViewById(R.id.tv_car_dealers_style);
        mainBrandLayout = (LinearLayout) findViewById(R.id.ll_main_brand);
        mainBrandText = (TextView) findViewById(R.id.tv_main_brand);
        businessLicenseLayout = (LinearLayout) findViewById(R.id.ll_business_license);
        businessLicenseImage = (ImageView) findViewById(R.id.iv_business_license);
        needCutLayout = (LinearLayout) findViewById(R.id.ll_need_cut);
        selectAddressLayout = (LinearLayout) findViewById(R.id.ll_select_address);
        selectAddressText = (TextView) findViewById(R.id.tv_select_address);
        companyAddressEdit = (EditText) findViewById(R.id.et_company_address);
        mapView = (MapView) findViewById(R.id.creat_dealer_map);
        markMapText = (TextView) findViewById(R.id.creat_dealer_mark_map);
        codeEdit=(EditText)findViewById(R.id.et_legal_person_code);
        sendCodeButton=(TextView)findViewById(R.id.tv_legal_person_phone);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:

                finish();
                break;
            case R.id.ll_submit:
                submitRegister();
                break;
            case R.id.ll_car_dealers_style:
                // The dialog reports the chosen index back to onItemSelected.
                new BottomMenuDialog(mContext, dealerStyles, this).show();
                break;
            case R.id.ll_main_brand:
                Intent intent = new Intent(mContext, AddBrandActivity.class);
                if (!isNewBrandList) {
                    intent.putExtra("beenList", selectedBrands);
                }
                // Both extras use the key "beenList", so when brandList is non-null it replaces
                // the one above; brandList starts as an empty list and is refreshed by each brand
                // picker result.
                if (brandList != null) {
                    intent.putExtra("beenList", brandList);
                }
                startActivityForResult(intent, 5);
                break;
            case R.id.ll_business_license:
                // Below API 23 hasPermission is true, so the photo wall opens at once; otherwise
                // the answer arrives in onRequestPermissionsResult with code 1, which opens the
                // same picker when access is granted.
                if(!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission
                            .READ_EXTERNAL_STORAGE},1);
                }else{
                    AlbumHelper.init(this);
                    intent = new Intent(mContext, PhotoWallActivity.class);
                    intent.putExtra("number", 0);
                    intent.putExtra("isRadio", true);
                    // The picked photo comes back in onActivityResult under request 444.
                    startActivityForResult(intent, 444);
                }

                break;
            case R.id.ll_select_address:
                intent = new Intent(mContext, MySetting_selectCityActivity.class);
                intent.putExtra("type", "MyProfileActivity_city");
                startActivityForResult(intent, 1);
                break;
            case R.id.creat_dealer_mark_map:
                // While the region label still holds this initial literal, no city has come back
                // from the city picker, so a toast is shown and the map picker is not opened.
                if (selectAddressText.getText().toString().equals("\u8bf7\u9009\u62e9\u5730\u533a")) {
                    showToast("\u8bf7\u5148\u9009\u62e9\u5730\u533a");
                    return;
                }
                intent = new Intent(mContext, SelectMapActivity.class);
                // The map picker is seeded from this screen's location field first, then from the
                // application-wide location, and finally from the city name alone with no
                // coordinates.
                if (location != null) {
                    intent.putExtra("city", location.getCity());
                    intent.putExtra("lat", location.getLatitude());
                    intent.putExtra("lng", location.getLongitude());
                    intent.putExtra("address", location.getAddress());
                } else if (mApp.location != null) {
                    intent.putExtra("city", mApp.location.getCity());
                    intent.putExtra("lat", mApp.location.getLatitude());
                    intent.putExtra("lng", mApp.location.getLongitude());
                    intent.putExtra("address", mApp.location.getAddress());
                } else {
                    intent.putExtra("city", cityName);
                    intent.putExtra("address", cityName);
                }
                this.startActivityForResult(intent, 4);
                break;
            case R.id.tv_legal_person_phone:
                // The countdown starts before the request goes out, so the button stays locked for
                // 60 seconds even if sending fails.
                smsTimer.start();
                sendVerifyCode();
                break;
        }
    }

    private boolean needsRuntimePermission(){
        // SDK_INT above 22 means API 23 or later, where dangerous permissions are granted at run
        // time.
        return Build.VERSION.SDK_INT>22;
    }
    private boolean hasPermission(String permission){
        // The short-circuit keeps checkSelfPermission, an API 23 method, from being called on
        // older devices.
        return !needsRuntimePermission()||checkSelfPermission(permission)== PackageManager
                .PERMISSION_GRANTED;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 city picker, 4 map picker, 5 brand picker, 444 photo wall; cases 1, 4
        // and 5 ignore any result other than RESULT_OK, while 444 only checks that data is
        // present.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Both the city name and its code are sent at submit, as "cityName" and
                    // "city".
                    cityName = data.getStringExtra("selectCity");
                    selectAddressText.setText(cityName);
                    cityCode = data.getIntExtra("cityCode", 0);
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    latitude = data.getDoubleExtra("lat", 0);
                    longitude = data.getDoubleExtra("lng", 0);
                    address = data.getStringExtra("address");
                    companyAddressEdit.setText(address);
                    markerOptions.title(address);
                    markerOptions.position(new LatLng(latitude, longitude));
                    // Clearing the map first removes the previous marker, so only the newly picked
                    // point is marked; the zoom of 16 matches initMap.
                    aMap.clear();
                    aMap.addMarker(markerOptions).showInfoWindow();
                    LatLng latLng = new LatLng(latitude, longitude);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    brandMessage = data.getStringExtra("brandMsg");
                    mainBrandText.setText(data.getStringExtra("brand"));
                    // Stored so the next brand picker launch receives these brands under
                    // "beenList".
                    brandList = (ArrayList<BrandAndChildBranBeen>) data.getSerializableExtra("list");
                }
                break;

            case 444:
                if(data!=null) {
                    imageList = new ArrayList<>();
                    Bundle bundle=data.getExtras();
                    // A camera shot arrives under "camera" and album picks under "paths"; when
                    // both are present the first album path wins, because it is applied second.
                    String path=bundle.getString("camera");
                    List<String> paths=bundle.getStringArrayList("paths");

                    if(!TextUtils.isEmpty(path)){
                        imageFile = new File(path);
                        imageRotation = BitmapUtil.readPictureDegree(imageFile.getAbsolutePath());
                        imageUri = Uri.fromFile(imageFile);
                    }

                    if(paths!=null&&paths.size()!=0){
                        imageFile = new File(paths.get(0));
                        imageRotation = BitmapUtil.readPictureDegree(imageFile.getAbsolutePath());
                        imageUri = Uri.fromFile(imageFile);
                    }

                    // The compressed copy, not the source file, is both shown and uploaded; if
                    // neither key held a path, imageUri keeps its previous value.
                    Bitmap bitmap = BitmapUtils.compressBitmap(BitmapUtils.loadBitmap(mContext, imageUri));
                    File file = BitmapUtils.saveBitmap(mContext, bitmap);
                    needCutLayout.setVisibility(View.GONE);
                    businessLicenseImage.setVisibility(View.VISIBLE);
                    businessLicenseImage.setImageBitmap(bitmap);
                    uploadLicense(file);
                }
                break;
        }
    }

    private void uploadLicense(File file) {
        // The progress dialog is dismissed in both callbacks.
        showProcessDilaog();
        CarReserveApi api=CarReserveApi.newInstance();
        HashMap<String,String> params=new HashMap<>();
        // The upload is sent with type "4" and the file part "imgFile"; the response JSON's "url"
        // becomes licenseUrl.
        params.put("type","4");
        HashMap<String,File> files=new HashMap<>();
        files.put("imgFile",file);
        api.uploadFile(params, files, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject json=new JSONObject(result.toString());
                    licenseUrl=json.optString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showToast("\u63d0\u4ea4\u56fe\u7247\u6210\u529f");
                dissmissDialog();
            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                showToast(msg);
            }
        });
    }

    private void submitRegister(){
        // Device id and push token are read here and go into the request body as "device" and
        // "push_token".
        String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String pushToken = LocalApplication.getInstance().sharedPreferences.getString("push_token", "");
        String code=codeEdit.getText().toString().trim();
        legalPersonName = legalPersonNameEdit.getText().toString().trim();
        legalPersonPhone = legalPersonPhoneEdit.getText().toString().trim();
        companyName = companyNameEdit.getText().toString().trim();
        companySimpleName = companySimpleNameEdit.getText().toString().trim();
        companyAddress = companyAddressEdit.getText().toString().trim();

        // Checks run in this order and stop at the first missing value, showing one toast and
        // sending nothing; coordinates are not checked, so 0,0 is sent when no position was set.
        if (TextUtils.isEmpty(legalPersonName)) {
            showToast("\u8bf7\u8f93\u5165\u6cd5\u4eba\u59d3\u540d");
        } else if (TextUtils.isEmpty(legalPersonPhone)) {
            showToast("\u8bf7\u8f93\u5165\u6cd5\u4eba\u624b\u673a\u53f7");
        } else if (TextUtils.isEmpty(code)) {
            showToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
        } else if (TextUtils.isEmpty(companyName)) {
            showToast("\u8bf7\u8f93\u5165\u516c\u53f8\u540d");
        } else if (TextUtils.isEmpty(companySimpleName)) {
            showToast("\u8bf7\u8f93\u5165\u516c\u53f8\u7b80\u79f0");
        } else if (dealerType==0) {
            showToast("\u8bf7\u9009\u62e9\u8f66\u5546\u7c7b\u578b");
        } else if (TextUtils.isEmpty(brandMessage)) {
            showToast("\u8bf7\u9009\u62e9\u4e3b\u8425\u54c1\u724c");
        } else if (TextUtils.isEmpty(licenseUrl)) {
            showToast("\u8bf7\u4e0a\u4f20\u8425\u4e1a\u6267\u7167");
        } else if (TextUtils.isEmpty(cityName)) {
            showToast("\u8bf7\u9009\u62e9\u5730\u533a");
        } else if (TextUtils.isEmpty(companyAddress)) {
            showToast("\u8bf7\u8f93\u5165\u516c\u53f8\u5730\u5740");
        } else {
            showProcessDilaog();
            HashMap<String, Object> params=new HashMap<>();
            params.put("name", legalPersonName);
            params.put("phone", legalPersonPhone);
            params.put("code",code);
            params.put("type",dealerType);
            params.put("license", licenseUrl);
            params.put("dName", companyName);
            params.put("dfName", companySimpleName);
            params.put("address",companyAddress);
            params.put("lng",longitude);
            params.put("lat",latitude);
            params.put("city",cityCode);
            params.put("cityName",cityName);
            params.put("cpps", brandMessage);
            params.put("device", deviceId);
            params.put("push_token", pushToken);
            // "price" and "fun_point" come from shared preferences under "carPrice" and "carType",
            // and are empty strings when absent.
            params.put("price", LocalApplication.getInstance().sharedPreferences.getString("carPrice",""));
            params.put("fun_point", LocalApplication.getInstance().sharedPreferences.getString("carType",""));
            params.put("plat", 1);
            new NetworkRequest().requestWithAuthCallback(ApiEndpoints.dealerRegistUrl,params,new ResponseCallback(){

                @Override
                public void onSuccess(Object result) {
                    dissmissDialog();
                    try {
                        JSONObject json=new JSONObject(result.toString());
                        // The response must hold an "info" object matching LoginInfo; a
                        // JSONException is only printed, and the screen stays open with its dialog
                        // already closed.
                        LoginInfo info = JSON.parseObject(json.getJSONObject("info").toString(), LoginInfo.class);
                        // sex 1 stores the first literal; any other value stores the second.
                        if (info.sex == 1) {
                            LocalApplication.getInstance().editor.putString("sex", "\u7537");
                        } else {
                            LocalApplication.getInstance().editor.putString("sex", "\u5973");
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
                        // Must commit before connectRongIM, which reads uid, nick and headUrl back
                        // from shared preferences.
                        LocalApplication.getInstance().editor.commit();
                        showToast("\u767b\u5f55\u6210\u529f");
                        Intent intent=new Intent();
                        // Other components learn of the login through this broadcast action.
                        intent.setAction("auth_login_status_success");
                        sendBroadcast(intent);
                        setResult(RESULT_OK);
                        connectRongIM();

                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String msg) {
                    dissmissDialog();
                    showToast(msg);
                }
            });

        }
    }


    public void connectRongIM() {
        // Cleared first, so a skipped or failed fetch leaves no earlier token behind.
        LocalApplication.getInstance().chatToken = "";
        // only for a logged-in user
        if (!"0".equals(LocalApplication.getInstance().sharedPreferences.getString(
                "uid", "0"))) {
            // A missing uid reads as "0", so the token fetch also runs only once the uid has been
            // committed.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", LocalApplication.getInstance().sharedPreferences
                    .getString("uid", "0"));
            params.put("userName", LocalApplication.getInstance().sharedPreferences
                    .getString("nick", ""));
            params.put("head", LocalApplication.getInstance().sharedPreferences
                    .getString("headUrl", ""));
            String url = ApiEndpoints.apiBaseUrl + "chat/gettoken.x?";
            NetworkRequest requset = new NetworkRequest();
            LogUtils.debug("TAG", url + params.toString());
            requset.requestWithAuthCallback(url, params,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            LogUtils.debug("TAG", "chat token response received");
                            try {
                                JSONObject obj = new JSONObject(result.toString());
                                // Only "result" equal to "1" counts as success; info.result is
                                // itself a JSON string that is parsed a second time, e.g.
                                // info.result "{\"token\":\"abc\"}" gives the token abc.
                                if ("1".equals(obj.optString("result"))) {

                                    mApp.chatToken=new JSONObject(obj.getJSONObject("info").optString("result")).optString("token");

                                    RongIM.connect(mApp.chatToken, new RongIMClient.ConnectCallback() {
                                        @Override
                                        public void onTokenIncorrect() {
                                            LogUtils.debug("TAG","chat connect fail");
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            onChatConnected(s);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }

                                        public void onChatConnected(String s) {

                                            LogUtils.debug("TAG","chat connect success");
                                            // Listener and chat-manager setup run only when RongIM
                                            // hands back an instance.
                                            if (RongIM.getInstance() != null) {
                                                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadCountListener());
                                                RongChatManager.getInstance().initRongIm();
                                                LogUtils.debug("TAG","set other listener");
                                            }

                                        }
                                    });

                                } else {
                                    showToast("\u83b7\u53d6token\u5931\u8d25");
                                }
                            } catch (Exception e) {
                                LogUtils.error("TAG","token..............."+e.getMessage());
                            }
                        }


                        @Override
                        public void onFailure(String msg) {

                        }

                    });
        }
    }

    private void initMap(Bundle savedInstanceState) {
        // MapView needs its lifecycle onCreate with the saved state before getMap gives a usable
        // map; onDestroy below mirrors it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);

        longitude=getIntent().getDoubleExtra("lng",0);
        latitude=getIntent().getDoubleExtra("lat",0);
        address=getIntent().getStringExtra("adr");
        extraInfo=getIntent().getStringExtra("info");

        // Intent coordinates are kept only when both are positive, e.g. lng 116.4 and lat 39.9; a
        // value such as lng -73.9 falls back to the application's last location, and with neither
        // source both stay 0.
        if(longitude>0&&latitude>0){
            // keep the position passed in the intent
        }else if(mApp.location!=null){
            longitude=mApp.location.getLongitude();
            latitude=mApp.location.getLatitude();
            address=mApp.location.getAddress();
        }
        LatLonPoint geoPoint = new LatLonPoint(latitude, longitude);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                toLatLng(geoPoint), 16));

        LatLng latLng = new LatLng(latitude, longitude);
        markerOptions=new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.seek_thumb_normal));
        markerOptions.title(address);
        markerOptions.position(latLng);
        markerOptions.visible(true);
        markerOptions.draggable(false);
        // The marker and text set here are what the user sees before any map pick; address can be
        // null when no source gave one.
        Marker marker = aMap.addMarker(markerOptions);
        marker.showInfoWindow();
        companyAddressEdit.setText(address);
        if (!TextUtils.isEmpty(extraInfo)&&!TextUtils.isEmpty(address)){
                companyAddressEdit.setText(address);
        }
    }

    private LatLng toLatLng(LatLonPoint geopoint) {
        LatLng gpsLocation = new LatLng(geopoint.getLatitude(), geopoint
                .getLongitude());
        return gpsLocation;
    }

    @Override
    protected void onDestroy() {
        // Releases the map and stops the countdown so it does not keep ticking against the
        // finished screen.
        mapView.onDestroy();
        mapView = null;
        smsTimer.cancel();
        super.onDestroy();
    }


    @Override
    public void onItemSelected(int which) {
        // which is the index into dealerStyles; any other index leaves dealerType unchanged.
        switch (which){
            case 0:
                dealerStyleText.setText("4S\u5e97");
                dealerType=1;
                break;
            case 1:
                dealerStyleText.setText("\u6c7d\u8f66\u7efc\u5408\u5e97");
                dealerType=2;
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 1:
                // An empty grantResults array is ignored, so nothing opens and no toast is shown.
                if(grantResults!=null&&grantResults.length!=0){
                    if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                        AlbumHelper.init(this);
                        Intent imgIntent = new Intent(mContext,PhotoWallActivity.class);
                        imgIntent.putExtra("number", 0);
                        imgIntent.putExtra("isRadio", true);
                        startActivityForResult(imgIntent, 444);
                    }else{
                        // A false rationale after a denial is the case where the system will no
                        // longer ask, so a long toast is shown instead; when a rationale could be
                        // shown, nothing happens.
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                                .permission.READ_EXTERNAL_STORAGE)){
                            Toast.makeText(mContext,"\u6743\u9650\u5df2\u62d2\u7edd\u8bf7\u5230\u8bbe\u7f6e\u9875\u9762\u624b\u52a8\u5f00\u542f",Toast
                                    .LENGTH_LONG).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // the send-code button is active only for an 11-digit phone number and an idle timer
        if(!TextUtils.isEmpty(legalPersonPhoneEdit.getText().toString())&&legalPersonPhoneEdit
                .getText().length()==11){
            // While the countdown still runs, typing a valid number does not re-enable the button.
            if(smsTimer.getRemaining()<=1){
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(ContextCompat.getColor(mContext,R
                        .color.white));
                sendCodeButton.setBackgroundResource(R.drawable
                        .regist_red_background);
            }
        }else{
            // Any other length disables the button and turns it grey, even in the middle of a
            // countdown.
            sendCodeButton.setEnabled(false);

            sendCodeButton.setTextColor(ContextCompat.getColor(mContext,R
                    .color.white));
            sendCodeButton.setBackgroundResource(R.drawable
                    .regist_gray_background);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void sendVerifyCode() {
        phoneNumber = legalPersonPhoneEdit.getText().toString().trim();
        String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String time=null;
        // the request is sent Base64-encoded and signed with its MD5
        String msg = "{'content':'code','phone':'" + phoneNumber
                + "','device':'"+deviceId+"','time':'"
                +time+"','csid':'6747'}";
        // The plain message is Base64-encoded for "msg" and its MD5 goes in "sign"; e.g. phone
        // 13800000000 yields a message containing 'phone':'13800000000'.
        String encodeMsg = Base64Util.base64Encode(msg.getBytes());
        String sign = Md5Util.md5(msg);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msg", encodeMsg);
        params.put("sign", sign);
        params.put("type", 0);
        NetworkRequest.getInstance().requestWithAuthCallback(ApiEndpoints.smsServerUrl, params,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        showToast("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3\u60a8\u7684\u624b\u673a...");
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToast(msg);
                    }
                });
    }
}
