/*
 * Collects an advisor application (name, ID number, city and three photos) and submits it as a new
 * application or as an edit of an existing one. Each photo slot checks storage permission and then
 * opens PhotoWallActivity for a single pick. onActivityResult compresses and shows the picture,
 * and uploadImage sends a file and stores the returned URL in one of three fields chosen by
 * photoType. The city picker fills cityName and cityId. Submitting posts the text fields, cityId
 * and the stored URLs, so an image's URL is sent only once its upload has succeeded. In edit mode,
 * fillForm first preloads the fields and URLs from the JSON passed in the intent.
 */
package com.norvitix.mypage;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.api.CarReserveApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.UpgradeAdvisorBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtil;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  升级为顾问填写页面
 */
public class UpgradeAdvisorActivity extends BaseActivity {
    private LinearLayout backButton;
    private LinearLayout submitButton;
    private EditText nameEdit;
    private EditText idCardEdit;
    private LinearLayout addressLayout;
    private TextView addressText;
    private ImageView businessCardImage;
    private ImageView personPhotoImage;
    private ImageView idCardImage;

    /**
     * Uri of the latest picked picture, shared by all three photo slots and overwritten on each
     * pick.
     */
    private Uri imageUri;
    private int imageDegree;
    /**
     * Slot of the latest pick: 0 is the person photo (empCardUrl), 1 is the business card image
     * (idCardPositiveUrl) and 2 is the ID card image (idCardReverseUrl). It is read when the
     * upload response arrives.
     */
    private int photoType = 0;
    private File personPhotoFile;
    private File idCardFile;
    private File businessCardFile;
    /**
     * Server URLs from uploads or from the edit JSON. The submit methods send these, not the local
     * files.
     */
    private String idCardPositiveUrl;
    private String idCardReverseUrl;
    private String empCardUrl;
    private String cityName;
    /**
     * Comes from the edit JSON or the city picker. It is 0 when the picker result has no cityCode.
     */
    private int cityId;
    private String jsonExtra;
    private Boolean isModify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_advisor);
        getActionBar().hide();
        // The "json" extra holds the existing record for edit mode. isModify decides whether
        // fillForm preloads it and which endpoint the submit button uses.
        jsonExtra = getIntent().getStringExtra("json");
        isModify = getIntent().getBooleanExtra("isModify", false);
        // findViews must run first because fillForm and bindListeners both use the views it looks
        // up.
        findViews();
        fillForm();
        bindListeners();
    }

    private void fillForm(){
        try {
            if (isModify){
                // When the extra is empty, the text "0" is parsed. It is not a JSON object, so the
                // JSONException is caught below and the form stays blank.
                String response = "0";
                if (!TextUtils.isEmpty(jsonExtra)){
                    response = jsonExtra;
                }
                JSONObject object = new JSONObject(response);
                // The parsed object is written back to text and mapped by fastjson onto
                // UpgradeAdvisorBean fields.
                UpgradeAdvisorBean bean = JSON.parseObject(object.toString() ,UpgradeAdvisorBean.class);
                nameEdit.setText(bean.name);
                idCardEdit.setText(bean.idcar);
                addressText.setText(cityName);
                // The image mapping matches photoType: the business card view shows
                // id_card_positive, the ID card view shows id_card_reverse and the person photo
                // view shows emp_card.
                ImageDisplayUtils.displayUnscaled(businessCardImage, bean.id_card_positive);
                ImageDisplayUtils.displayUnscaled(idCardImage, bean.id_card_reverse);
                ImageDisplayUtils.displayUnscaled(personPhotoImage, bean.emp_card);
                idCardPositiveUrl = bean.id_card_positive;
                idCardReverseUrl = bean.id_card_reverse;
                empCardUrl = bean.emp_card;
                // Keeping the stored cityId lets an edit be submitted without picking the city
                // again.
                cityId = bean.cityId;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindListeners(){
        // The activity itself is the click listener, so all six views are routed through onClick
        // below.
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        businessCardImage.setOnClickListener(this);
        personPhotoImage.setOnClickListener(this);
        idCardImage.setOnClickListener(this);
    }

    private void findViews(){
        backButton = (LinearLayout) findViewById(R.id.ll_back);
        submitButton = (LinearLayout) findViewById(R.id.ll_submit);
        nameEdit = (EditText) findViewById(R.id.et_advisor_name);
        idCardEdit = (EditText) findViewById(R.id.et_advisor_id_card);
        addressLayout = (LinearLayout) findViewById(R.id.ll_advisor_addre);
        addressText  = (TextView) findViewById(R.id.tv_advisor_addre);
        businessCardImage = (ImageView) findViewById(R.id.iv_business_card);
        personPhotoImage = (ImageView) findViewById(R.id.iv_id_and_person_pho);
        idCardImage = (ImageView) findViewById(R.id.iv_id_card);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent i;
        switch (v.getId()){
            case R.id.ll_submit:
                if (isModify){
                    submitModify();
                }else {
                    submitNew();
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_advisor_addre:
                // Request code 1 returns to onActivityResult case 1, which reads the "selectCity"
                // and "cityCode" extras.
                i = new Intent(mContext, MySetting_selectCityActivity.class);
                i.putExtra("type", "MyProfileActivity_city");
                startActivityForResult(i, 1);
                break;
            case R.id.iv_business_card://点击后访问相册选择照片
                // photoType is set before the permission check, so it is already correct if the
                // pick resumes from onRequestPermissionsResult.
                photoType = 1;
                //检查权限
                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){

                    // Permission code 2 is mapped to album request 3. The return stops here, and
                    // the picker opens from onRequestPermissionsResult once access is granted.
                    ActivityCompat.requestPermissions(UpgradeAdvisorActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},2);
                    return;
                }
                AlbumHelper.prepare(UpgradeAdvisorActivity.this);
                i = new Intent(mContext,
                        PhotoWallActivity.class);// 无数目选择
                int number = 0;
                // A number of 0 with isRadio true asks the picker for a single picture.
                i.putExtra("number", number);
                i.putExtra("isRadio", true);// 单选
                startActivityForResult(i, 3);
                break;
            case R.id.iv_id_and_person_pho:
                photoType = 0;
                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){

                    // Permission code 1 reopens the picker with album request 2, the person photo
                    // slot.
                    ActivityCompat.requestPermissions(UpgradeAdvisorActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
                    return;
                }
                AlbumHelper.prepare(UpgradeAdvisorActivity.this);
                i = new Intent(mContext,
                        PhotoWallActivity.class);// 无数目选择
                number = 0;
                i.putExtra("number", number);
                i.putExtra("isRadio", true);// 单选
                startActivityForResult(i, 2);
                break;
            case R.id.iv_id_card://点击后访问相册选择照片
                photoType = 2;
                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){

                    // Permission code 3 reopens the picker with album request 4, the ID card slot.
                    ActivityCompat.requestPermissions(UpgradeAdvisorActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},3);
                    return;
                }
                AlbumHelper.prepare(UpgradeAdvisorActivity.this);
                i = new Intent(mContext,
                        PhotoWallActivity.class);// 无数目选择
                number = 0;
                i.putExtra("number", number);
                i.putExtra("isRadio", true);// 单选
                startActivityForResult(i, 4);
                break;
        }

    }

    /**
     * 机器是否需要运行时权限授权
     */
    private boolean needsRuntimePermission(){
        // True from API 23 on, where storage access needs a runtime grant. Below that the
        // install-time grant is enough, so hasPermission returns true.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * 是否拥有权限
     */
    private boolean hasPermission(String permission){
        if (needsRuntimePermission()){
            // checkSelfPermission exists only from API 23, which the guard above ensures.
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * 调取权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Intent i;
        // Each permission code reopens the picker with the album request code its click would have
        // used: 1 to 2, 2 to 3 and 3 to 4.
        switch (requestCode){
            case 1://相册权限
                // Results can come back empty when the request is interrupted. In that case
                // nothing happens and the user must tap again.
                if (grantResults == null || grantResults.length == 0){
                    return;
                }
                // Only one permission is requested, so index 0 is its result.
                boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (storageAccepted){
                    AlbumHelper.prepare(UpgradeAdvisorActivity.this);
                    i = new Intent(mContext,
                            PhotoWallActivity.class);// 无数目选择
                    int number = 0;
                    i.putExtra("number", number);
                    i.putExtra("isRadio", true);// 单选
                    startActivityForResult(i, 2);
                }else {
                    // If the denial leaves no rationale to show, as after "don't ask again", the
                    // user is told to enable the permission in settings. Otherwise the denial is
                    // silent and a later tap asks again.
                    boolean ifShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(UpgradeAdvisorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (!ifShowRequestPermissionRationale){
                        Toast.makeText(mContext , "权限已拒绝请到设置页面手动开启" , Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 2://权限
                if (grantResults == null || grantResults.length == 0){
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    AlbumHelper.prepare(UpgradeAdvisorActivity.this);
                    i = new Intent(mContext,
                            PhotoWallActivity.class);// 无数目选择
                    int number = 0;
                    i.putExtra("number", number);
                    i.putExtra("isRadio", true);// 单选
                    startActivityForResult(i, 3);
                }else {
                    boolean ifShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(UpgradeAdvisorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (!ifShowRequestPermissionRationale){
                        Toast.makeText(mContext , "权限已拒绝请到设置页面手动开启" , Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 3:
                if (grantResults == null || grantResults.length == 0){
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    AlbumHelper.prepare(UpgradeAdvisorActivity.this);
                    i = new Intent(mContext,
                            PhotoWallActivity.class);// 无数目选择
                    int number = 0;
                    i.putExtra("number", number);
                    i.putExtra("isRadio", true);// 单选
                    startActivityForResult(i, 4);
                }else {
                    boolean ifShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(UpgradeAdvisorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (!ifShowRequestPermissionRationale){
                        Toast.makeText(mContext , "权限已拒绝请到设置页面手动开启" , Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * 修改顾问资料
     */
    private void submitModify(){
        showProcessDilaog();
        String name = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        SharedPreferences preferences = LocalApplication.getInstance().preferences;
        String token = preferences.getString("token", "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("name", name);
        params.put("cityId", cityId);
        params.put("idcar", idCard);
        // The URLs sent are those set by uploadImage or preloaded from the edit JSON. A slot with
        // no upload and no preload sends its field unset.
        params.put("id_card_positive", idCardPositiveUrl);
        params.put("id_card_reverse", idCardReverseUrl);
        params.put("emp_card", empCardUrl);
        NetworkRequest request = new NetworkRequest();
        // Edits post to the update endpoint. submitNew sends the same keys to the add endpoint.
        request.requestWithAuthCallback(ApiEndpoints.updateDealerConsultantUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                try {
                    JSONObject obj = new JSONObject(object.toString());
                    int resultCode = obj.optInt("result");
                } catch (Exception e) {
                }
                showToast("修改成功");
                // On success a status screen opens with type 1, the "auth_login_status_success"
                // broadcast goes to any receiver registered for it, RESULT_OK is set for the
                // caller, and this screen finishes.
                Intent i = new Intent(mContext, ApprovalDealerStatusActivity.class);
                i.putExtra("type", 1);
                startActivity(i);

                Intent intent = new Intent();
                intent.setAction("auth_login_status_success");
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                // On failure the form stays open with its entries, so the user can submit again.
                showToast(error);
            }
        });
    }

    /**
     * 申请顾问
     */
    private void submitNew(){
        // The fields are sent as typed (only trimmed), with no check here for empty values.
        String name = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();

        showProcessDilaog();
        SharedPreferences preferences = LocalApplication.getInstance().preferences;
        String token = preferences.getString("token", "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("name", name);
        params.put("idcar", idCard);
        params.put("cityId", cityId);
        params.put("id_card_positive", idCardPositiveUrl);
        params.put("id_card_reverse", idCardReverseUrl);
        params.put("emp_card", empCardUrl);
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.addDealerConsultantUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                // The success sequence is the same as in submitModify, apart from the toast text.
                showToast("提交成功");
                Intent i = new Intent(mContext, ApprovalDealerStatusActivity.class);
                i.putExtra("type", 1);
                startActivity(i);

                Intent intent = new Intent();
                intent.setAction("auth_login_status_success");
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Request codes: 1 is the city picker, 2 the person photo, 3 the business card and 4 the
        // ID card.
        switch (requestCode){
            case 1:
                // Only the city case checks resultCode. The picture cases run whenever the picker
                // hands back an intent.
                if (resultCode == RESULT_OK){
                    cityName = i.getStringExtra("selectCity");
                    addressText.setText(cityName);
                    cityId = i.getIntExtra("cityCode", 0);
                }
                break;
            case 2://返回人身照
                if (null != i) {
                    Bundle bundle = i.getExtras();
                    // The picker returns a "camera" path, a "paths" list, or both. paths is
                    // checked second, so it wins when both are set, and only its first entry is
                    // used, matching the single pick.
                    String pho = bundle.getString("camera");
                    ArrayList<String> paths = bundle.getStringArrayList("paths");
                    if (!TextUtils.isEmpty(pho)) {
                        personPhotoFile = new File(pho);
                        imageDegree = BitmapUtil.getImageDegree(personPhotoFile.getAbsolutePath());
                        imageUri = Uri.fromFile(personPhotoFile);
                    }
                    if (null != paths && paths.size() != 0) {
                        personPhotoFile = new File(paths.get(0));
                        imageDegree = BitmapUtil.getImageDegree(personPhotoFile.getAbsolutePath());
                        imageUri = Uri.fromFile(personPhotoFile);
                    }
                    // The picture is loaded from imageUri, compressed, saved as a copy and shown.
                    // The view shows the compressed bitmap, not the original file.
                    Bitmap bitmap = BitmapUtils.loadBitmap(mContext, imageUri);
                    bitmap = BitmapUtils.compressBitmap(bitmap);
                    BitmapUtils.saveToFile(mContext, bitmap);
                    personPhotoImage.setImageBitmap(bitmap);

                    // This uploads the picked file itself, which is in turn used by the upload
                    // response handler through photoType 0.
                    uploadImage(personPhotoFile);
                }
                break;
            case 3://返回名片
                if (null != i) {
                    Bundle bundle = i.getExtras();
                    String pho = bundle.getString("camera");
                    ArrayList<String> paths = bundle.getStringArrayList("paths");
                    if (!TextUtils.isEmpty(pho)) {
                        businessCardFile = new File(pho);
                        imageDegree = BitmapUtil.getImageDegree(businessCardFile.getAbsolutePath());
                        imageUri = Uri.fromFile(businessCardFile);
                    }
                    if (null != paths && paths.size() != 0) {
                        businessCardFile = new File(paths.get(0));
                        imageDegree = BitmapUtil.getImageDegree(businessCardFile.getAbsolutePath());
                        imageUri = Uri.fromFile(businessCardFile);
                    }
                    Bitmap bitmap = BitmapUtils.loadBitmap(mContext, imageUri);
                    bitmap = BitmapUtils.compressBitmap(bitmap);
                    BitmapUtils.saveToFile(mContext, bitmap);
                    businessCardImage.setImageBitmap(bitmap);

                    uploadImage(businessCardFile);
                }
                break;
            case 4:
                if (null != i) {
                    Bundle bundle = i.getExtras();
                    String pho = bundle.getString("camera");
                    ArrayList<String> paths = bundle.getStringArrayList("paths");
                    if (!TextUtils.isEmpty(pho)) {
                        idCardFile = new File(pho);
                        imageDegree = BitmapUtil.getImageDegree(idCardFile.getAbsolutePath());
                        imageUri = Uri.fromFile(idCardFile);
                    }
                    if (null != paths && paths.size() != 0) {
                        idCardFile = new File(paths.get(0));
                        imageDegree = BitmapUtil.getImageDegree(idCardFile.getAbsolutePath());
                        imageUri = Uri.fromFile(idCardFile);
                    }
                    Bitmap bitmap = BitmapUtils.loadBitmap(mContext, imageUri);
                    bitmap = BitmapUtils.compressBitmap(bitmap);
                    // For this slot the file returned by saveToFile is the one kept and uploaded.
                    File file = BitmapUtils.saveToFile(mContext, bitmap);
                    idCardImage.setImageBitmap(bitmap);

                    uploadImage(file);
                }
                break;
        }
    }


    private void uploadImage(File file){
        // The progress dialog stays up until one of the upload callbacks closes it.
        showProcessDilaog();
        CarReserveApi api = CarReserveApi.newInstance();
        HashMap<String, String> formFields = new HashMap<>();
        // Only the form field "type" and the file part "imgFile" are sent with each upload.
        formFields.put("type", "4");
        HashMap<String, File> formFiles = new HashMap<String, File>();
        formFiles.put("imgFile", file);
        api.uploadFile(formFields, formFiles, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // photoType is read when the response arrives, so it names the slot tapped
                    // last. One upload should finish before another slot is picked, or both URLs
                    // land in the second slot's field.
                    if (photoType == 0){
                        JSONObject jsonObject = new JSONObject(object.toString());
                        // optString gives an empty string when the response has no "url".
                        empCardUrl = jsonObject.optString("url");
                    }else if (photoType == 1){
                        JSONObject jsonObject = new JSONObject(object.toString());
                        idCardPositiveUrl = jsonObject.optString("url");
                    }else if(photoType == 2 ){
                        JSONObject jsonObject = new JSONObject(object.toString());
                        idCardReverseUrl = jsonObject.optString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This toast also appears when the body fails to parse as JSON, in which case no
                // URL field changes.
                showToast("提交图片成功");
                dissmissDialog();
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }
}
