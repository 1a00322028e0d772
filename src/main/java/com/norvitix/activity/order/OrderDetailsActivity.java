/*
 * Shows one car-purchase order and lets the user upload a voucher for it or cancel it. onCreate
 * reads the order identifiers from the launching Intent and requests the order details. The
 * response fills the car header, the contact fields, a list of YHQ entries and a status block
 * whose icon, texts and button visibility depend on status, car_invoice and audit_status. The
 * upload button passes the loaded details to UploadVoucherActivity, and the cancel button posts a
 * cancellation. Upload, cancel and the update broadcast all depend on the parsed details field and
 * do nothing until the request has succeeded.
 */
package com.norvitix.activity.order;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.CarReserveApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.OrderDetailsBeen;
import com.norvitix.entity.YHQInfoBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteListView;
import com.norvitix.view.PicSelectDialog;
import com.norvitix.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener, PicSelectDialog.OnPicSourceListener {
    private TextView carNameText;
    private TextView desText;
    private TextView priceText;

    private ImageView carImage;
    private TextView nameText;
    private TextView phoneText;
    private TextView counselorNameText;
    private DisplayCompleteListView detailsListView;
    private Button uploadButton;
    private TextView cancelButton;
    private TextView yhqTitleText;
    private View yhqDivider;
    private View rowDivider1;
    private View rowDivider2;
    private View rowDivider3;
    private View rowDivider4;
    private ImageView statusIcon;
    private TextView statusTitleText;
    private TextView statusDescText;
    private ActionBar actionBar;
    /**
     * Order id from the Intent. When it is empty, the order is looked up by tid, uid and
     * car_detail_id instead, and leaving the screen by back or by cancelling also sends the update
     * broadcast.
     */
    private String oid;
    private int tid;
    private int carDetailId;
    /**
     * Backs YhqAdapter and stays null until the details load; getCount treats null as zero rows.
     */
    private ArrayList<YHQInfoBeen> yhqList;
    /**
     * Parsed response, null until loadOrderDetails succeeds, which is why upload, cancel and
     * sendUpdateBroadcast check it first.
     */
    private OrderDetailsBeen details;
    /**
     * Camera output file name built from the current time in milliseconds, so a clock value of
     * 1234567890123 gives 1234567890123.jpg.
     */
    private String photoFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the custom title bar, whose own back view replaces the default home arrow.
        initUIAcionBar(null);
        setContentView(R.layout.fragment_order_details);
        carNameText = (TextView) findViewById(R.id.tv_car);
        priceText = (TextView) findViewById(R.id.tv_price);
        desText = (TextView) findViewById(R.id.tv_des);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone_num);
        counselorNameText = (TextView) findViewById(R.id.tv_counselor_name);
        carImage = (ImageView) findViewById(R.id.iv_car);
        detailsListView = (DisplayCompleteListView) findViewById(R.id.lv_order_details);
        uploadButton = (Button) findViewById(R.id.btn_up);
        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        yhqDivider = findViewById(R.id.view);
        rowDivider1 = findViewById(R.id.view1);
        rowDivider2 = findViewById(R.id.view2);
        rowDivider3 = findViewById(R.id.view3);
        rowDivider4 = findViewById(R.id.view4);
        yhqTitleText = (TextView) findViewById(R.id.tv_youhuiquan_text);
        statusIcon = (ImageView) findViewById(R.id.iv_suc);
        statusTitleText = (TextView) findViewById(R.id.tv_suc);
        statusDescText = (TextView) findViewById(R.id.tv_suc_des);
        uploadButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Either oid or the tid and car_detail_id pair identifies the order; missing int extras
        // default to 0.
        oid = getIntent().getStringExtra("oid");
        tid = getIntent().getIntExtra("tid", 0);
        carDetailId = getIntent().getIntExtra("car_detail_id", 0);
        // Runs last, so every view field is bound before the response callback writes into it.
        loadOrderDetails();

    }


    @Override
    public void initUIAcionBar(String title) {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View view = getLayoutInflater().inflate(R.layout.order_details_title, null);
        actionBar.setCustomView(view);
        // Behaves the same as onBackPressed.
        view.findViewById(R.id.iv_order_details_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(oid)) {
                    sendUpdateBroadcast();
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    private void loadOrderDetails() {
        // The progress dialog is dismissed in both the success and failure callbacks.
        showProcessDilaog();
        Map<String, Object> parameters = new HashMap<>();
        // Without an oid the order is identified by tid and car_detail_id together with the stored
        // uid, which falls back to "0" when none is saved.
        if (TextUtils.isEmpty(oid)) {
            parameters.put("tid", tid);
            parameters.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
            parameters.put("car_detail_id", carDetailId);
        } else {
            parameters.put("oid", oid);
            Log.e("haha", "oid === " + oid);
        }
        NetworkRequest request = new NetworkRequest();
        request.requestWithAuthCallback(ApiEndpoints.temaihuiOrderDetailUrl, parameters, new ResponseCallback() {

            @Override
            public void onSuccess(Object object) {

                Log.e("haha", "object1231231231213 == " + object);
                dissmissDialog();
                try {
                    // The response is reparsed twice: org.json extracts the info member, then
                    // fastjson maps it onto OrderDetailsBeen. A missing info key throws
                    // JSONException and ends in the failure toast.
                    details = JSON.parseObject(new JSONObject(object.toString()).getJSONObject("info").toString(), OrderDetailsBeen.class);
                    carNameText.setText(details.order.car_detail_name);
                    // con2 is shown when present, and con1 otherwise.
                    if (TextUtils.isEmpty(details.order.con2)) {
                        desText.setText(details.order.con1);
                    } else {
                        desText.setText(details.order.con2);
                    }
                    // The guide price is shown in units of ten thousand (万): zhi_dao_jia 235000
                    // gives 23.5, and "23.5" is passed to MoneyFormatUtil.formatAmount before the
                    // suffix is added.
                    priceText.setText("官方指导价：¥ " + MoneyFormatUtil.formatAmount(String.valueOf(details.order.zhi_dao_jia / 10000.0)) + "万");
                    Log.e("haha", " been.yhq_list;  ===== " + details.yhq_list);
                    yhqList = details.yhq_list;
                    ImageDisplayUtils.displayUnscaled(carImage, details.order.car_detail_image);
                    nameText.setText(details.order.u_name);
                    phoneText.setText(details.order.u_phone);
                    counselorNameText.setText(details.order.sell);
                    // The adapter reads the yhqList field, so the field must be assigned before
                    // the adapter is set.
                    YhqAdapter adatper = new YhqAdapter();
                    detailsListView.setAdapter(adatper);
                    //处理审核圈的状态
                    Log.e("haha", "car_invoice details  == " + details.order.car_invoice + "been.order.status == " + details.order.status);

                    // Status 1 means cancelled and wins over every other case. Otherwise an empty
                    // car_invoice shows the created state with the upload button labelled for a
                    // first upload, and a non-empty one selects by audit_status.
                    if (TextUtils.isEmpty(details.order.car_invoice) || details.order.status == 1) {
                        // The cancelled state hides both buttons and all four row dividers.
                        if (details.order.status == 1) {
                            statusIcon.setImageResource(R.drawable.icon_cancel);
                            statusTitleText.setText("订单已取消");
                            statusDescText.setText("订单已被成功取消");
                            uploadButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            rowDivider1.setVisibility(View.GONE);
                            rowDivider2.setVisibility(View.GONE);
                            rowDivider3.setVisibility(View.GONE);
                            rowDivider4.setVisibility(View.GONE);

                        } else {
                            statusIcon.setImageResource(R.drawable.icon_succeed);
                            statusTitleText.setText("订单创建成功");
                            statusDescText.setText("请联系购车顾问签订购车合同");
                            uploadButton.setText("上传凭证");
                        }
                    } else {
                        // This branch handles only status 0. With any other status, or an
                        // audit_status outside 0 to 2, the status block keeps its layout defaults.
                        if (details.order.audit_status == 0 && details.order.status == 0) {
                            statusIcon.setImageResource(R.drawable.icon_ing);
                            statusTitleText.setText("凭证审核中");
                            statusDescText.setText("凭证正在审核，请耐心等待");
                            uploadButton.setVisibility(View.GONE);
                        }
                        // An approved voucher hides upload, cancel and dividers 1, 2 and 4,
                        // leaving divider 3 visible.
                        if (details.order.audit_status == 1 && details.order.status == 0) {
                            statusIcon.setImageResource(R.drawable.icon_succeed);
                            statusTitleText.setText("凭证审核成功");
                            statusDescText.setText("凭证审核成功");
                            uploadButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            rowDivider1.setVisibility(View.GONE);
                            rowDivider2.setVisibility(View.GONE);
                            rowDivider4.setVisibility(View.GONE);

                        }
                        // A rejected voucher keeps the upload button visible and relabels it for a
                        // second upload.
                        if (details.order.audit_status == 2 && details.order.status == 0) {
                            statusIcon.setImageResource(R.drawable.icon_fail);
                            statusTitleText.setText("凭证审核失败");
                            statusDescText.setText("凭证审核失败，请再次上传");
                            uploadButton.setText("再次上传凭证");
                        }

                    }
                    // When the server returns an empty list, the YHQ heading and its divider are
                    // hidden.
                    if (details.yhq_list.size() == 0) {
                        yhqTitleText.setVisibility(View.GONE);
                        yhqDivider.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("订单详情加载失败");
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                dissmissDialog();
                // The server's error message is shown as is.
                showToast(errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_up:
                // Ignored until the details have loaded.
                if (details == null) {
                    break;
                }
                Intent intent = new Intent(this, UploadVoucherActivity.class);

                // tid and audit_status travel as strings, car_detail_id keeps its own type, and
                // pay_id is forwarded unchanged from this activity's Intent.
                intent.putExtra("tid", details.order.tid + "");
                intent.putExtra("name", nameText.getText().toString().trim());
                intent.putExtra("phone", phoneText.getText().toString().trim());
                intent.putExtra("tvCounselorName", counselorNameText.getText().toString().trim());
                intent.putExtra("biaoji", details.order.audit_status + "");
                intent.putExtra("car_detail_id", details.order.car_detail_id);
                // Passing the whole details object as an extra requires OrderDetailsBeen to be
                // Serializable or Parcelable.
                intent.putExtra("been", details);
                intent.putExtra("pay_id", getIntent().getStringExtra("pay_id"));

                startActivity(intent);
                // This screen closes after handing over to the upload screen and does not send the
                // update broadcast.
                finish();

                break;
            case R.id.tv_cancle:
                cancelOrder();
                break;
            default:
                break;
        }

    }

    /**
     * The order is cancelled by car_detail_id and tid from the loaded details plus the stored uid.
     * Nothing is done until details is loaded.
     */
    private void cancelOrder() {
        if (details == null) {
            return;
        }
        showProcessDilaog();
        CarReserveApi carReserveApi = CarReserveApi.newInstance();
        Map<String, Object> parameters = new HashMap<>();
        Log.e("haha","取消订单car_detail == " + details.order.car_detail_id  + "tid = " + details.order.tid + ";uid = " + LocalApplication.getInstance().prefs.getString("uid", "0"));
        // The identifiers come from the loaded order rather than from the Intent, so cancelling
        // works whether the screen was opened by oid or by tid.
        parameters.put("car_detail_id", details.order.car_detail_id);
        parameters.put("tid", details.order.tid);
        parameters.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        carReserveApi.cancelTemaihui(parameters, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                Log.e("haha", "取消订单object213132dfdfs == " + object);
                showToast("取消订单成功");

                // Without an oid, other listeners are notified of the change before the screen
                // closes.
                if (TextUtils.isEmpty(oid)) {
                    sendUpdateBroadcast();
                    finish();
                } else {
                    Log.e("haha", "这里我进来了");
                    finish();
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
     * Handles the photo-source dialog: the camera result comes back with request code 555 and the
     * album result with 444.
     */
    @Override
    public void selectPicClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_select_pic_photo: {
                // 拍照
                photoFileName = System.currentTimeMillis() + ".jpg";
                Intent intentFromCapture2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo file sits in LocalApplication.tempDir, and StorageUtil.putCameraOutput
                // attaches it to the capture intent as the output target.
                File photoFile = new File(LocalApplication.tempDir, photoFileName);
                StorageUtil.putCameraOutput(this, intentFromCapture2, photoFile);
                startActivityForResult(intentFromCapture2, 555);
                break;
            }
            case R.id.dialog_select_pic_album: {
                // 选取图片
                Intent intentToPickPic = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intentToPickPic = new Intent(Intent.ACTION_GET_CONTENT);
                    intentToPickPic.setType("image/*");
                } else {
                    intentToPickPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intentToPickPic, 444);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without an oid, the update broadcast is sent before closing.
        if (TextUtils.isEmpty(oid)) {
            sendUpdateBroadcast();
            finish();
        } else {
            finish();
        }
    }

    /**
     * Broadcasts action updata_ui carrying tid and car_detail_id in their own types and
     * cpp_detail_id as a string. It is skipped when the details never loaded, so a failed load
     * exits without notifying anyone.
     */
    public void sendUpdateBroadcast() {
        if (details == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("tid", details.order.tid);
        intent.putExtra("car_detail_id", details.order.car_detail_id);
        intent.putExtra("cpp_detail_id", details.order.cpp_detail_id+"");
        intent.setAction("updata_ui");
        sendBroadcast(intent);
        Log.e("haha", "发送广播了");
    }

    /**
     * Lists one row per YHQ entry, each showing that entry's con2 text.
     */
    public class YhqAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getYhqInfo(position);
        }

        @Override
        public int getCount() {
            return yhqList == null ? 0 : yhqList.size();
        }

        public YHQInfoBeen getYhqInfo(int position) {
            // Assumes a non-null list, which holds for every call ListView makes, since getCount
            // returns 0 while the list is null.
            return yhqList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when none is offered for reuse; a recycled row brings its
            // ViewHolder back through the view tag.
            if (convertView == null) {
                convertView = View.inflate(OrderDetailsActivity.this, R.layout.item_order_details_list, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_youhuiquan);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            YHQInfoBeen been = getYhqInfo(position);
            holder.nameView.setText(been.con2);
            return convertView;
        }
    }

    /**
     * Caches the row's text view so that recycled rows skip the findViewById lookup.
     */
    public static class ViewHolder {
        TextView nameView;

    }


}
