/*
 * Lets the user fill in and submit an order for the car named by the tid and car_detail_id intent
 * extras. onCreate reads those ids and calls loadOrderDetail. Its response fills the car summary,
 * the prefilled name and phone, and the coupon list, which bindOrderData wires to an adapter and
 * to a click handler that keeps checkedYhqIds in step with the check boxes. Tapping the adviser
 * row opens SelectAdviserActivity with request code 16, and onActivityResult stores the chosen
 * adviser and seller values. The upload button checks the input and calls submitOrder, which sends
 * those values with the loaded car info and opens OrderDetailsActivity on success.
 */
package com.norvitix.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.sale.SelectAdviserActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.OrderWriteBeen;
import com.norvitix.entity.YHQInfoBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.PhoneUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.view.DisplayCompleteListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderWriteActivity extends BaseActivity implements View.OnClickListener {

    private ImageView carImage;
    private TextView carNameText;
    private TextView priceText;
    private TextView descriptionText;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView counselorNameText;
    private RelativeLayout counselorLayout;
    private DisplayCompleteListView yhqListView;
    private Button uploadButton;
    /**
     * Created only in bindOrderData, after the order detail has loaded.
     */
    private OrderWriteActivity.YhqAdapter yhqAdapter;
    /**
     * Its text goes into counselorNameText, which the upload check requires to be non-empty.
     */
    private String adviserName;
    /**
     * Ids of the ticked coupons, in the order they were ticked, which is also the order they are
     * joined into the yhqids parameter; the contains guard in the click handler keeps out
     * duplicates.
     */
    private ArrayList<Integer> checkedYhqIds = new ArrayList<>();
    /**
     * Coupon list from the loaded response; null until loadOrderDetail succeeds, in which case the
     * adapter reports zero rows.
     */
    private ArrayList<YHQInfoBeen> yhqList;
    /**
     * Scratch list that holds just the one id being unticked, so removeAll can drop it from
     * checkedYhqIds.
     */
    private ArrayList<Integer> toggledYhqIds = new ArrayList<>();
    /**
     * Stays null until the prepare-order request succeeds, and submitOrder refuses to send while
     * it is null.
     */
    private OrderWriteBeen orderWriteBean;
    /**
     * Read from the intent extras, 0 when absent, and sent with the prepare-order request.
     */
    private int tid;
    private int carDetailId;
    private TextView yhqHintText;
    private View dividerView1;
    private View dividerView2;

    /**
     * Set only from the adviser selection result and sent as seller and seller_id; both stay null
     * until that result arrives.
     */
    private String seller;
    private String sellerId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The override below ignores this argument and sets the same fixed title itself.
        initUIAcionBar("填写订单");
        setContentView(R.layout.activity_order_write);

        carImage = (ImageView) findViewById(R.id.iv_car);
        carNameText = (TextView) findViewById(R.id.tv_car);
        priceText = (TextView) findViewById(R.id.tv_price);
        descriptionText = (TextView) findViewById(R.id.tv_des);
        nameEdit = (EditText) findViewById(R.id.tv_name);
        counselorNameText = (TextView) findViewById(R.id.tv_counselor_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        counselorLayout = (RelativeLayout) findViewById(R.id.rl_counselor);
        yhqListView = (DisplayCompleteListView) findViewById(R.id.lv_yhq);
        uploadButton = (Button) findViewById(R.id.btn_upload);

        yhqHintText = (TextView) findViewById(R.id.tv_youhuiquan_text);

        dividerView1 = findViewById(R.id.view);
        dividerView2 = findViewById(R.id.view5);

        // Both extras default to 0 when the caller did not supply them.
        tid = getIntent().getIntExtra("tid", 0);
        carDetailId = getIntent().getIntExtra("car_detail_id", 0);
        Log.e("haha", "tid11 === " + tid + "carde222 ==== " + carDetailId);

        // The request is asynchronous, so the views filled by its callback keep their layout
        // contents until the response arrives.
        loadOrderDetail();

        if (nameEdit.getText().toString().trim() != null && phoneEdit.getText().toString().trim() != null) {
            uploadButton.setOnClickListener(this);
        } else {
            showToast("请输入姓名和电话号码");
        }
        // The counselor row and the upload button are both handled by this activity's onClick.
        counselorLayout.setOnClickListener(this);
    }

    @Override
    public void initUIAcionBar(String title) {
        // Replaces the default title with a custom view whose back icon finishes the activity.
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.order_details_title, null);
        TextView actionbarTitle = (TextView) view.findViewById(R.id.actionbar_title);
        actionbarTitle.setText("填写订单");

        actionBar.setCustomView(view);
        view.findViewById(R.id.iv_order_details_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Posts tid, the uid saved in preferences (default "0") and car_detail_id to the prepare-order
     * endpoint, then fills the screen from the "info" object of the reply.
     */
    private void loadOrderDetail() {
        showProcessDilaog();
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("car_detail_id", carDetailId);
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.temaihuiPrepareOrderUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.e("haha", "object == " + object);
                dissmissDialog();
                try {
                    // org.json pulls out the "info" object, and fastjson then maps its text onto
                    // OrderWriteBeen. A JSONException skips every step below and shows the
                    // load-failure toast, so orderWriteBean is not assigned.
                    orderWriteBean = JSON.parseObject(new JSONObject(object.toString()).getJSONObject("info").toString(), OrderWriteBeen.class);
                    carNameText.setText(orderWriteBean.car_info.car_detail_name);
                    // Prefers con2 and falls back to con1 when con2 is null or empty.
                    descriptionText.setText(TextUtils.isEmpty(orderWriteBean.car_info.con2) ? orderWriteBean.car_info.con1 : orderWriteBean.car_info.con2);

                    // Shows the guide price in units of 万: for example 158000 / 10000.0 gives
                    // 15.8, whose string "15.8" goes through MoneyFormatUtil before 万 is appended.
                    priceText.setText("官方指导价：¥ " + MoneyFormatUtil.formatAmount(String.valueOf(orderWriteBean.car_info.zhi_dao_jia/10000.0)) + "万");

                    ImageDisplayUtils.displayImage(carImage, orderWriteBean.car_info.cpp_detail_image);
                    Log.e("haha", "list == " + orderWriteBean.u_name + orderWriteBean.u_phone);
                    nameEdit.setText(orderWriteBean.u_name);
                    phoneEdit.setText(orderWriteBean.u_phone);
                    // Runs last, so the coupon list is bound only after the other fields are
                    // filled.
                    bindOrderData(orderWriteBean);

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("订单信息加载失败");
                }

            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                showToast(msg);
            }
        });
    }


    private void bindOrderData(OrderWriteBeen bean) {
        yhqList = bean.yhq_list;

        // With no coupons, the hint text and both dividers are hidden and the list gets an adapter
        // with no rows.
        if (yhqList.size() == 0) {
            yhqHintText.setVisibility(View.GONE);
            dividerView1.setVisibility(View.GONE);
            dividerView2.setVisibility(View.GONE);
        }
        yhqAdapter = new OrderWriteActivity.YhqAdapter();
        yhqListView.setAdapter(yhqAdapter);
        yhqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checked state lives on the row's CheckBox and is flipped by hand together
                // with its drawable, and checkedYhqIds is updated to match.
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    cb.setBackgroundResource(R.drawable.icon_check_1);
                    //从列表中删除未勾选的优惠券ID
                    toggledYhqIds.clear();
                    toggledYhqIds.add(yhqList.get(position).id);

                    // toggledYhqIds holds only this coupon's id, so containsAll acts as a contains
                    // check and removeAll drops that id.
                    if (checkedYhqIds.containsAll(toggledYhqIds)) {
                        checkedYhqIds.removeAll(toggledYhqIds);
                    }
                } else {
                    cb.setChecked(true);
                    cb.setBackgroundResource(R.drawable.icon_checked_2);

                    if (!checkedYhqIds.contains(yhqList.get(position).id)) { // 如果 checkedYhqIds 中没有被点击的优惠券的 ID 时，添加 ID
                        checkedYhqIds.add(yhqList.get(position).id);
                    }
                }
                // Makes the list call getView again for its rows.
                yhqAdapter.notifyDataSetChanged();
            }
        });
    }

    private String s4id;
    private String adviserId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16 is the adviser selection started from the counselor row. s4id and
        // adviserId are kept so that they are sent back on the next selection.
        if (Activity.RESULT_OK == resultCode) {
            if (16 == requestCode) {
                s4id = data.getStringExtra("s4id").toString();
                adviserId = data.getStringExtra("adviserId").toString();
                adviserName = data.getStringExtra("adviserName").toString();
                seller = data.getStringExtra("seller");
                sellerId = data.getStringExtra("seller_id");
                counselorNameText.setText("" + adviserName);

            }
        }
    }


    private String yhqIdsText = "";

    /**
     * Joins the ticked coupon ids, then posts the buyer, car and adviser details to the buy
     * endpoint.
     */
    private void submitOrder() {
        if (orderWriteBean == null) {
            showToast("订单信息加载失败");
            return;
        }
        showProcessDilaog();
        yhqIdsText = "";
        // Each id is followed by a comma, and the last comma is cut off below: ids [3, 7] give
        // "3,7," and then "3,7". An empty list leaves the text as "".
        for (int i = 0; i < checkedYhqIds.size(); i++) {
            yhqIdsText = yhqIdsText + String.valueOf(checkedYhqIds.get(i)) + ",";
            Log.e("haha", "checkedYHQList.get(i) = " + String.valueOf(checkedYhqIds.get(i)));
        }
        if (yhqIdsText != null && yhqIdsText.length() > 0) {
            yhqIdsText = yhqIdsText.substring(0, yhqIdsText.length() - 1);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
        params.put("name", nameEdit.getText().toString().trim());
        params.put("phone", phoneEdit.getText().toString().trim());
        // Car fields come from the bean loaded by loadOrderDetail, not from the intent extras.
        params.put("cpp_id", orderWriteBean.car_info.cpp_id);
        params.put("cpp_name", orderWriteBean.car_info.cpp_name);
        params.put("atype", 0);
        // Both branches send yhqids, as "" when no coupon is ticked.
        if (!TextUtils.isEmpty(yhqIdsText)) {
            params.put("yhqids", yhqIdsText);
            Log.e("haha", "youhuiquan = " + yhqIdsText);
        } else {
            params.put("yhqids", "");
            Log.e("haha", "youhuiquan 123 = " + "kong");
        }
        params.put("cpp_detail_id", orderWriteBean.car_info.cpp_detail_id);
        params.put("cpp_detail_name", orderWriteBean.car_info.cpp_detail_name);
        params.put("car_detail_id", orderWriteBean.car_info.car_detail_id);
        params.put("car_detail_name", orderWriteBean.car_info.car_detail_name);
        params.put("seller_id", sellerId);
        params.put("seller", seller);
        // address and imgFile are always sent blank and atype is always 0.
        params.put("address", "");
        params.put("imgFile", "");
        new NetworkRequest().requestWithAuthCallback(ApiEndpoints.temaihuiBuyVerifyThreeUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.e("haha", "object121323 ===== " + object);

                // The tid and car_detail_id passed on come from the loaded car info. This activity
                // finishes right after starting the details screen.
                Intent intent = new Intent(OrderWriteActivity.this, OrderDetailsActivity.class);
                intent.putExtra("tid", orderWriteBean.car_info.tid);
                intent.putExtra("car_detail_id", orderWriteBean.car_info.car_detail_id);
                startActivityForResult(intent, 5);
                dissmissDialog();
                finish();
            }

            @Override
            public void onFailure(String msg) {
                dissmissDialog();
                Log.e("haha", "提交订单这里出错了 == " + msg);
                showToast(msg);
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_counselor:
                Intent intent = new Intent(OrderWriteActivity.this, SelectAdviserActivity.class);
                // The tid goes as a string under "id", together with the previously chosen s4id
                // and adviserId, which are null before the first selection.
                intent.putExtra("id", tid + "");
                intent.putExtra("s4id", s4id);
                intent.putExtra("adviserId", adviserId);
                startActivityForResult(intent, 16);
                break;
            case R.id.btn_upload:
                {
                    String name = nameEdit.getText().toString().trim();
                    String number = phoneEdit.getText().toString().trim();
                    // Despite its name, this holds the adviser name shown in the counselor row, so
                    // an order cannot be sent until that row has text.
                    String address = counselorNameText.getText().toString().trim();

                    if (!name.equals("") && !number.equals("") && !address.equals("")) {
                        // PhoneUtil decides whether the trimmed number is accepted; only then is
                        // the order sent.
                        if (PhoneUtil.isValidPhone(number)) {
                            submitOrder();
                        } else {
                            showToast("电话格式不正确");
                        }
                    } else {
                        showToast("姓名、电话或者顾问不能为空");
                    }
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass handler.
        finish();

    }


    /**
     * Row views cached in each list item's tag, so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        CheckBox checkBox;
        TextView yhqText;
    }

    /**
     * Reads the activity's yhqList directly, so it reflects whatever list bindOrderData last
     * stored.
     */
    public class YhqAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getYhqItem(position);
        }

        @Override
        public int getCount() {
            return yhqList == null ? 0 : yhqList.size();
        }

        public YHQInfoBeen getYhqItem(int position) {
            return yhqList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderWriteActivity.ViewHolder viewHolder;
            // A row is inflated only when there is no recycled view to reuse; otherwise the holder
            // stored in its tag is used.
            if (convertView == null) {
                convertView = View.inflate(OrderWriteActivity.this, R.layout.item_order_write_list, null);
                viewHolder = new OrderWriteActivity.ViewHolder();

                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
                viewHolder.yhqText = (TextView) convertView.findViewById(R.id.tv_youhuiquan);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (OrderWriteActivity.ViewHolder) convertView.getTag();
            }

            YHQInfoBeen yhqbean = getYhqItem(position);
            viewHolder.yhqText.setText(yhqbean.con2);
            return convertView;
        }
    }
}
