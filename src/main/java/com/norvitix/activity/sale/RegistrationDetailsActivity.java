/*
 * Shows one registration's details: onCreate reads the "id" extra, binds the views, then sends two
 * independent requests, one for the registrant's data and one for the event and coupon detail,
 * each filling its own part of the screen. The car grid is backed by carList, which the adapter,
 * the grid click handler and onActivityResult all share; each add or removal sends the remaining
 * ids to the server through updateCarTypes. Request codes 16, 17 and 11 bring back a city choice,
 * a picked car and a submitted verification. A broadcast receiver registered in onCreate and
 * removed in onDestroy reloads the coupon detail.
 */
package com.norvitix.activity.sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.coupon.CouponDetailActivity;
import com.norvitix.adapter.CheXiAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CheXiInfo;
import com.norvitix.entity.Temaihuigetuserinfo;
import com.norvitix.entity.Temaihuionedetail;
import com.norvitix.util.LogUtils;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks on its own views and item clicks on the car grid; every listener bound in
 * bindListeners points back here.
 */
public class RegistrationDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set only by loadDetail's success callback, so it stays null until that response arrives;
     * showUserInfo and the coupon button both check it for that reason.
     */
    private Temaihuionedetail oneDetail;
    /**
     * Set by loadUserInfo; updateCarTypes reads its baoMingInfo.id, so car edits need this
     * response to have arrived first.
     */
    private Temaihuigetuserinfo userInfo;

    /**
     * Taken from the "id" extra and sent as "tid" in every request this screen makes.
     */
    private String registrationId;

    private LinearLayout earnestLayout;
    private TextView earnestNumText;
    private TextView earnestText;
    private TextView arrivedNumPriceText;
    private TextView arrivedText;
    private TextView arrivedCarText;
    private TextView arrivedButtonText;
    private ImageView arrivedIcon;
    private TextView arrivedNameText;
    private TextView statusHintText;
    private ImageView statusIcon;
    private RelativeLayout statusRow;
    private GridView carGrid;
    private CheXiAdapter carAdapter;
    private EditText nameEdit;
    private EditText phoneEdit;
    private RelativeLayout areaLayout;
    private RelativeLayout wayLayout;
    private TextView cityText;
    private TextView wayText;
    private ImageView wayIcon;
    private LinearLayout checkboxLayout;
    private CheckBox checkBox;
    private TextView checkBoxText;
    private TextView submitButton;
    // 定金新增控件
    private TextView textBaomin, textBaominContent;
    private TextView addressText;
    private LinearLayout statusLayout;
    private TextView statusText;
    private TextView nameText;
    private TextView phoneText;
    private TextView carNameText;
    private TextView priceText;
    private TextView sellerText;
    private ImageView invoiceImage;
    private Button bottomButton;

    /**
     * Same list instance handed to CheXiAdapter, so it is changed in place and then
     * notifyDataSetChanged is called. A trailing entry whose id is "-1" acts as the add-car slot
     * and is left out when ids are joined.
     */
    private List<CheXiInfo> carList = new ArrayList<CheXiInfo>();

    /**
     * Stays 0 until the car passed in the extras has been tried once; it becomes 1 only when both
     * extras are present, so reloads after verification do not add that car again.
     */
    int carInitState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_detail);
        initUIAcionBar("报名详细");

        // Must run first, because both load calls below send registrationId.
        loadIntentExtras();
        // Creates carAdapter as well as looking up views, so it must come before bindListeners and
        // before setAdapter.
        initViews();
        bindListeners();

        // Start hidden; showUserInfo reveals the status and earnest sections when the data allows,
        // while the checkbox row is not made visible anywhere in this class.
        earnestLayout.setVisibility(View.GONE);
        checkboxLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        submitButton.setText("上传凭证，领取赠礼，还可参与购车抽奖");
        carGrid.setAdapter(carAdapter);
        // Both requests run at the same time and may answer in either order, which is why the
        // earnest number is set from both callbacks.
        loadUserInfo(registrationId);
        loadDetail(registrationId);

        registerRefreshReceiver();
	}

    /**
     * The registrant's fields are filled and then locked against editing. The verification and
     * deposit section is shown only after a purchase has been submitted. A maiche_show of 0
     * reveals the lottery button, and no branch hides it again. A shop_way of 1 shows the loan
     * label and any other value shows full payment.
     */
    private void showUserInfo(Temaihuigetuserinfo userInfo) {
        if (userInfo.maiche_show == 0){
            bottomButton.setVisibility(View.VISIBLE);
        }
        nameEdit.setText(userInfo.baoMingInfo.u_name);
        nameEdit.setFocusable(false);
        phoneEdit.setText(userInfo.baoMingInfo.u_phone);
        phoneEdit.setFocusable(false);
        wayIcon.setVisibility(View.GONE);
        if(userInfo.baoMingInfo.shop_way ==1){
            wayText.setText("贷款");
        }else {
            wayText.setText("全款");
        }
        wayText.setFocusable(false);

        // The adapter already holds carList, so an empty server list only refreshes the grid;
        // otherwise the contents are replaced in place.
        if(userInfo.cheXiInfo.size()<1){
            carAdapter.notifyDataSetChanged();
        }else {
            carList.clear();
            carList.addAll(userInfo.cheXiInfo);
            carAdapter.notifyDataSetChanged();
        }

        // A non-empty purchase name means verification data exists. audit_status 0 is pending, 1
        // approved and the button stops being clickable, 2 rejected and it becomes clickable
        // again, and any other value keeps the default label.
        if(!TextUtils.isEmpty(userInfo.maiCheInfo.name)){
            // 提交过验证了
            statusLayout.setVisibility(View.VISIBLE);
            nameText.setText(userInfo.maiCheInfo.name);
            phoneText.setText(userInfo.maiCheInfo.phone+"");
            carNameText.setText(userInfo.maiCheInfo.car_detail_name+"");
            priceText.setText("￥"+userInfo.maiCheInfo.luo_che_jia);
            sellerText.setText(userInfo.maiCheInfo.seller+"");
            ImageDisplayUtils.displayUnscaled(invoiceImage,userInfo.maiCheInfo.car_invoice);
            if(TextUtils.isEmpty(userInfo.maiCheInfo.address)){
                addressText.setText("请至4S店领取奖品");
            }else {
                addressText.setText(userInfo.maiCheInfo.address+"");
            }

            if(userInfo.maiCheInfo.audit_status == 0){
                submitButton.setText("已提交验证，正在审核中，点击修改");
                submitButton.setTextColor(getResources().getColor(R.color.red));
                statusText.setText("正在审核中");
                submitButton.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_no));
                statusText.setTextColor(getResources().getColor(R.color.hint_color));
            }else if(userInfo.maiCheInfo.audit_status == 1){
                submitButton.setText("已通过审核");
                submitButton.setTextColor(getResources().getColor(R.color.price_down));
                submitButton.setClickable(false);
                statusText.setText("已通过审核");
                statusText.setTextColor(getResources().getColor(R.color.price_down));
            }else if(userInfo.maiCheInfo.audit_status == 2){
                submitButton.setText("未通过审核,查看原因并重新提交");
                submitButton.setClickable(true);
                statusText.setText("未通过审核");
                submitButton.setTextColor(getResources().getColor(R.color.white));
                statusText.setTextColor(getResources().getColor(R.color.hint_color));
            }else {
                submitButton.setText("上传凭证，领取赠礼，还可参与购车抽奖");
            }
            // 定金状态
            if(TextUtils.isEmpty(userInfo.baoMingInfo.pay_id)){
                earnestLayout.setVisibility(View.GONE);
            }else {
                if(TextUtils.isEmpty(userInfo.baoMingInfo.id+"")){
                    if(userInfo.yxjStatus == 1){
                        earnestLayout.setVisibility(View.VISIBLE);
                        if (oneDetail != null) {
                            earnestNumText.setText(oneDetail.yxjNum);
                        }
                    }
                }else {
                    if(userInfo.yxjStatus == 2){
                        earnestLayout.setVisibility(View.VISIBLE);
                        if (oneDetail != null) {
                            earnestNumText.setText(oneDetail.yxjNum);
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化控件
     *
     */
    private void initViews() {
        // Ids come from activity_registration_detail, and each lookup returns null when an id is
        // missing from that layout.
        earnestLayout = (LinearLayout) findViewById(R.id.include_ll_earnest);
        earnestNumText = (TextView) findViewById(R.id.include_txt_earnest_num);
        earnestText = (TextView) findViewById(R.id.include_txt_earnest);
        arrivedNumPriceText = (TextView) findViewById(R.id.include_txt_arrived_num_price);
        arrivedText = (TextView) findViewById(R.id.include_txt_arrived);
        arrivedCarText = (TextView) findViewById(R.id.include_txt_arrived_car);
        arrivedButtonText = (TextView) findViewById(R.id.include_txt_btn_arrived);
        arrivedIcon = (ImageView) findViewById(R.id.include_ico_arrived);
        arrivedNameText = (TextView) findViewById(R.id.include_txt_arrived_name);
        statusHintText = (TextView) findViewById(R.id.ll_refis_rl_1);
        statusIcon = (ImageView) findViewById(R.id.ll_refis_rl_2);
        statusRow = (RelativeLayout) findViewById(R.id.ll_refis_rl_3);
        carGrid = (GridView) findViewById(R.id.include_gridview);
        // Grid taps go to onItemClick, which either opens the car picker or removes the tapped
        // car.
        carGrid.setOnItemClickListener(this);
        // The adapter wraps carList itself rather than a copy, so later changes to the list show
        // up after notifyDataSetChanged.
        carAdapter = new CheXiAdapter(this,carList);
        nameEdit = (EditText) findViewById(R.id.include_edt_name);
        phoneEdit = (EditText) findViewById(R.id.include_edt_iphone);
        areaLayout = (RelativeLayout) findViewById(R.id.include_rl_area);
        cityText = (TextView) findViewById(R.id.include_txt_area);
        wayLayout = (RelativeLayout) findViewById(R.id.include_rl_way);
        wayIcon = (ImageView) findViewById(R.id.ico_regist_way);
        wayText = (TextView) findViewById(R.id.include_txt_way);
        checkboxLayout = (LinearLayout) findViewById(R.id.car_refis_ll_checkbox_num);
        checkBox = (CheckBox) findViewById(R.id.car_refis_checkbox_num);
        checkBoxText = (TextView) findViewById(R.id.car_refis_txt_checkbox_num);
        submitButton = (TextView) findViewById(R.id.car_refis_btn_submit);
        textBaomin = (TextView)findViewById(R.id.car_refis_txt_baomin);
        textBaominContent = (TextView)findViewById(R.id.car_refis_txt_baomin_neirong);
        addressText = (TextView) findViewById(R.id.regist_txt_address);
        statusLayout = (LinearLayout) findViewById(R.id.regist_ll_status);
        statusText = (TextView) findViewById(R.id.txt_reg_detail_status);
        nameText = (TextView) findViewById(R.id.ext_reg_detail_name);
        phoneText = (TextView) findViewById(R.id.ext_reg_detail_phone);
        carNameText = (TextView) findViewById(R.id.txt_reg_detail_cx);
        priceText = (TextView) findViewById(R.id.txt_reg_detail_lcjg);
        sellerText = (TextView) findViewById(R.id.txt_reg_detail_gcgw);
        invoiceImage = (ImageView) findViewById(R.id.txt_reg_detail_gcfp);
        bottomButton = (Button) findViewById(R.id.registration_webview_bottom);

	}

	private void bindListeners() {
		// Needs the views found by initViews; every one of these routes to onClick.
		arrivedButtonText.setOnClickListener(this);
		earnestText.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		wayLayout.setOnClickListener(this);
        checkboxLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
		checkBox.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
	}

    /**
     * 加载Intent参数
     */
    private void loadIntentExtras() {
        // The caller must supply the "id" extra; it becomes registrationId for every later
        // request.
        Bundle bundle = getIntent().getExtras();
        registrationId = bundle.getString("id");
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.include_txt_btn_arrived:
            // Does nothing until loadDetail has filled oneDetail. Status -1 means the coupon has
            // not been taken: a money value of "0" opens the free-claim dialog and "9.9" opens the
            // pay dialog. Every other status opens the coupon detail with the coupon id as "yid".
            if(oneDetail != null && !TextUtils.isEmpty(oneDetail.yhq.status+"")){
                if(oneDetail.yhq.status == -1){
                    if(Float.parseFloat(oneDetail.yhq.money)<=0){
                        CouponDialog couponDialog = new CouponDialog(this,oneDetail.yhq.id,
                                oneDetail.yhq.expire_time+"",
                                oneDetail.yhq.con1);
                        couponDialog.showDialog();
                    }else {
                        CouponPayDialog couponPayDialog = new CouponPayDialog(this,
                                oneDetail.yhq.id+"",oneDetail.yhq.money+"",
                                oneDetail.yhq.expire_time+"",oneDetail.yhq.con1);
                        couponPayDialog.showDialog();
                    }
                }else {
                    Intent couponIntent = new Intent(this, CouponDetailActivity.class);
                    couponIntent.putExtra("yid",oneDetail.yhq.id);
                    startActivity(couponIntent);
                }
            }
			break;
        case R.id.include_txt_earnest:
            // Asks the server to refund this registration; the screen is not reloaded afterwards.
            requestRefund(registrationId);
            break;
        case R.id.include_rl_area:
            Intent intent = new Intent(this, MySetting_selectCityActivity.class);
            intent.putExtra("type", "MyProfileActivity_city");
            // The picked city comes back under request code 16 and is written into cityText.
            startActivityForResult(intent, 16);
            break;
        case R.id.include_rl_way:
            List<String> list = new ArrayList<>();
            list.add("全款");
            list.add("贷款");
            break;
            case R.id.car_refis_ll_checkbox_num:
            case R.id.car_refis_checkbox_num:
                    // The row and the box share this handler, which sets the box to the opposite
                    // of its current state and changes the submit label to match.
                    setCheckedState(!checkBox.isChecked());
                break;
            case R.id.car_refis_btn_submit:
                // 直接在当前页提交验证
                Intent yanzhengIntent = new Intent(this, CarVerificationActivity.class);
                yanzhengIntent.putExtra("tid", registrationId);
                yanzhengIntent.putExtra("name",nameText.getText());
                yanzhengIntent.putExtra("phone",phoneText.getText());
                startActivityForResult(yanzhengIntent,11);
                break;
            case R.id.registration_webview_bottom:
                // Opens the lottery page for this registration.
                Intent registrationIntent = new Intent(this,BuyCarLotteryActivity.class);
                registrationIntent.putExtra("id",registrationId+"");
                startActivity(registrationIntent);
                break;

		}
	}

    /**
     * The uid falls back to "0" when preferences have none. On success the only effect is a toast,
     * and the progress dialog is closed on both success and failure.
     */
    private void requestRefund(String registrationId) {
        showProcessDilaog();
        String refundurl = ApiEndpoints.temaihuiRefundUrl;
        Map<String,String> params = new HashMap<>();
        params.put("tid",registrationId);
        params.put("uid", LocalApplication.getInstance().preferences.getString("uid","0"));
        NetworkRequest.getInstance().sendRequest(refundurl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
               try{
                   showToast("申请退款成功");
               }catch (Exception e){
                  e.printStackTrace();
               }finally {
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
     * 加载预约人信息
     */
    private void loadUserInfo(String id){
        // Shows the progress dialog, parses the response's "info" field with fastjson, and fills
        // the form. Any exception while parsing or filling is printed and dropped, and the finally
        // block always closes the dialog.
        showProcessDilaog();
        String dateurl = ApiEndpoints.temaihuiUserInfoUrl;
        Map<String,String> params = new HashMap<>();
        params.put("tid",id);

        params.put("uid", LocalApplication.getInstance().preferences.getString("uid","0"));

        NetworkRequest.getInstance().loadRequest(dateurl,params , new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    userInfo = JSON.parseObject(jsonObject.optString("info"), Temaihuigetuserinfo.class);
                    showUserInfo(userInfo);
                    // One-time seeding from the "cpp_detail_id" and "cpp_detail_name" extras. The
                    // car is added only if it is new and the list has fewer than 3 entries, and a
                    // trailing "-1" slot is removed first. For example [A, slot] becomes [A, B]
                    // and "A,B" is sent. An empty list throws at get and the catch skips the add.
                    if(carInitState==0){
                        String carId = getIntent().getExtras().getString("cpp_detail_id");
                        String carName = getIntent().getExtras().getString("cpp_detail_name");
                        if(!TextUtils.isEmpty(carId)&&!TextUtils.isEmpty(carName)){
                            CheXiInfo temCar = new CheXiInfo();
                            // Set before the duplicate and size checks, so seeding is tried only
                            // once even when the car is not added.
                            carInitState = 1;
                            temCar.cpp_detail_name = carName;
                            temCar.cpp_detail_id = carId;
                            if (!isCarAdded(carId) && carList.size() < 3) {
                                if (carList.get(carList.size() - 1).cpp_detail_id.equals("-1")) {
                                    carList.remove(carList.size() - 1);
                                }
                                carList.add(temCar);
                                updateCarTypes(joinCarIds(carList));
                                carAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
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
     * Parses the whole response body, not an "info" field, into oneDetail. Unlike loadUserInfo it
     * opens no dialog but closes one in both callbacks. The refresh receiver calls it again.
     */
    private void loadDetail(String id){
        String detailUrl = ApiEndpoints.temaihuiDetailUrl;
        Map<String,String> param = new HashMap<>();
        param.put("tid",id);
        param.put("uid", LocalApplication.getInstance().preferences.getString("uid","0"));
        NetworkRequest.getInstance().loadRequest(detailUrl,param,new ResponseCallback(){

            @Override
            public void onSuccess(Object result) {
                try{
                    oneDetail = JSON.parseObject(result.toString(),Temaihuionedetail.class);
                    showCouponInfo(oneDetail);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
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
     * Skips "-1" ids, joins the rest with commas and cuts the last comma, so [A, B, slot] gives
     * "A,B," and then "A,B". Callers keep at least one real car, because with none the string is
     * empty and substring(0, -1) throws.
     */
    private String joinCarIds(List<CheXiInfo> list) {
        String string = "";
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).cpp_detail_id.equals("-1")) {
                String id = list.get(i).cpp_detail_id + "";

                string += id+",";
            }

        }
        return string.substring(0, string.length() - 1);
    }

//    提交车型意向
    private void updateCarTypes(String cars){
        // The bid comes from userInfo, so this needs loadUserInfo to have succeeded. It sends the
        // full current id list each time, not a difference.
        String regisurl = ApiEndpoints.temaihuiUpdateGroupCarUrl;
        Map<String,String> param = new HashMap<>();
        param.put("tid",registrationId);
        param.put("bid", userInfo.baoMingInfo.id+"");
        param.put("cppdetail_ids",cars);
        NetworkRequest.getInstance().loadRequest(regisurl,param,new ResponseCallback(){

            @Override
            public void onSuccess(Object result) {
                // Announces the change under "com.refresh_discountdetail.com", which is not the
                // action this screen's receiver listens for, so this page does not reload itself.
                Intent broadcastIntent = new Intent("com.refresh_discountdetail.com");
                sendBroadcast(broadcastIntent);
                showToast("修改车型成功");
                dissmissDialog();
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                dissmissDialog();
            }
        });
    }

    /**
     * Maps the coupon status to labels: 0 is taken (shown as got when free, bought when money is
     * above 0), 1 used, 2 expired, 3 refunded. Any other status offers the coupon, for example
     * money "9.9" shows "需支付9.9元" with the exchange button. Any exception, such as a missing
     * coupon or non-numeric money, hides the status row and skips the deposit gift and the yxjNum
     * labels.
     */
    private void showCouponInfo(Temaihuionedetail detail) {
        try{
            arrivedNumPriceText.setText(detail.yhq.num);
            arrivedNameText.setText(detail.yhq.name);
            arrivedCarText.setText(detail.yhq.con2);
            if(detail.yhq.status == 0){
                if (Float.parseFloat(detail.yhq.money) <= 0){
                    arrivedText.setText("已获取");
                }else {
                    arrivedText.setText("已购买");
                }
                arrivedText.setVisibility(View.VISIBLE);
                arrivedIcon.setBackground(getResources().getDrawable(R.drawable.icon_weishiyong));
                arrivedButtonText.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_no));
                statusHintText.setText("已获取购车抵用券");
                arrivedButtonText.setTextColor(getResources().getColor(R.color.red));
                arrivedButtonText.setText("查看详情");
            }else if(detail.yhq.status == 1){
                arrivedText.setVisibility(View.VISIBLE);
                arrivedText.setText("已使用");
                arrivedIcon.setBackground(getResources().getDrawable(R.drawable.icon_yishiyong));
                arrivedButtonText.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_no));
                arrivedButtonText.setTextColor(getResources().getColor(R.color.red));
                arrivedButtonText.setText("查看详情");
                statusHintText.setText("已获取购车抵用券");
            }else if(detail.yhq.status == 2){
                arrivedText.setVisibility(View.VISIBLE);
                arrivedText.setText("已过期");
                arrivedIcon.setBackground(getResources().getDrawable(R.drawable.icon_yiguoqi));
                arrivedButtonText.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_no));
                arrivedButtonText.setTextColor(getResources().getColor(R.color.red));
                arrivedButtonText.setText("查看详情");
                statusHintText.setText("已获取购车抵用券");
            }else if(detail.yhq.status == 3){
                arrivedText.setVisibility(View.VISIBLE);
                arrivedText.setText("已退款");
                arrivedIcon.setBackground(getResources().getDrawable(R.drawable.icon_tuihuo));
                arrivedButtonText.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_no));
                arrivedButtonText.setTextColor(getResources().getColor(R.color.red));
                arrivedButtonText.setText("查看详情");
                statusHintText.setText("已获取购车抵用券");
            }else {
                if (Float.parseFloat(detail.yhq.money) <= 0){
                    arrivedText.setVisibility(View.GONE);
                    arrivedButtonText.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_submit));
                    arrivedButtonText.setTextColor(getResources().getColor(R.color.white));
                    arrivedButtonText.setText("立即领取");
                    statusHintText.setText("获取购车抵用券");
                }else {
                    arrivedText.setVisibility(View.VISIBLE);
                    arrivedText.setText("需支付"+detail.yhq.money+"元");
                    arrivedButtonText.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_submit));
                    arrivedButtonText.setTextColor(getResources().getColor(R.color.white));
                    arrivedButtonText.setText("立即换购");
                    statusHintText.setText("获取购车抵用券");
                }
            }
//        定金活动金额
            if(!TextUtils.isEmpty(detail.deposit_gift)){
                textBaomin.setVisibility(View.VISIBLE);
                textBaominContent.setText(""+detail.deposit_gift+"");
            }else {
                textBaomin.setVisibility(View.GONE);
            }
        // The same number also goes to the earnest row here, covering the case where this response
        // arrives after showUserInfo has run.
        checkBoxText.setText(detail.yxjNum);
        earnestNumText.setText(detail.yxjNum);
        }catch (Exception e){
            statusHintText.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            statusRow.setVisibility(View.GONE);
        }


    }

    /**
     * Both branches set the box the same way; only the submit label differs, with payment wording
     * when checked.
     */
    private void setCheckedState(boolean isChecked) {
        if(isChecked){
            checkBox.setChecked(isChecked);
            submitButton.setText("支付定金，提交");
        }else {
            checkBox.setChecked(isChecked);
            submitButton.setText("提交");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 17 returns a picked car. It gets the same duplicate check and trailing-slot removal
        // as the seeding in loadUserInfo but no three-car limit. Each added car is sent to the
        // server at once.
        if (resultCode == RESULT_OK && requestCode == 17) {
            CheXiInfo temCar = new CheXiInfo();
            temCar.cpp_detail_name = (String) data.getExtras().get("usercarname");
            temCar.cpp_detail_id = (String) data.getExtras().get("usercarid");
            if (!isCarAdded((String) data.getExtras().get("usercarid"))) {
                if (carList.get(carList.size() - 1).cpp_detail_id.equals("-1")) {
                    carList.remove(carList.size() - 1);
                }
                carList.add(temCar);
                updateCarTypes(joinCarIds(carList));
                carAdapter.notifyDataSetChanged();
            }
        }
        if (resultCode == RESULT_OK && requestCode == 16) {
            // Only the city name is shown; the choice is not sent to the server here.
            String city = (String) data.getExtras().get("selectCity");
            int cityCode = (Integer) data.getExtras().get("cityCode");
            cityText.setText(""+city);
        }

        // A verification was submitted or changed, so the user info is fetched again to show the
        // new audit state.
        if (resultCode == RESULT_OK && requestCode == 11){
            loadUserInfo(registrationId);
        }
    }

    /**
     * 判断车型是否存在
     * @param id
     * @return
     */
    private boolean isCarAdded(String id) {
        // Compares ids in order and stops at the first match. It shows the duplicate toast itself,
        // so callers need no message of their own.
        boolean hasAdded = false;
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).cpp_detail_id.equals(id)) {
                showToast("不能重复添加车辆！");
                hasAdded = true;
                break;
            }
        }
        return hasAdded;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Here the add slot is recognised by its name being "-1"; it opens the car picker with
        // type 6, and the result comes back under code 17.
        if (carList.get(position).cpp_detail_name.equals("-1")) {
            Intent intent = new Intent(mContext, SelectCarAction.class);
            intent.putExtra("type", 6);
            startActivityForResult(intent, 17);
        } else {
            // Exactly [car, slot] or [car] means only one real car is left. Removing it would leave
            // no real car, so the removal is refused.
            if ((carList.get(carList.size() - 1).cpp_detail_name.equals("-1") && carList.size() == 2)
                    || carList.size() == 1) {
                showToast("至少选择一个车型");
            } else {
                // Removes by position and then syncs the rest, so tapping A in [A, B, slot] leaves
                // [B, slot] and sends "B".
                carList.remove(position);
                updateCarTypes(joinCarIds(carList));
                carAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 注册刷新UI广播接收者
     */
    private void registerRefreshReceiver() {
        // The receiver field is set when the activity is constructed, so it already exists when
        // onCreate registers it here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.refresh_salewebdetail.com");
        // Maximum priority puts this receiver first among the receivers of this action.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * 注销刷新UI广播接收者
     */
    private void unregisterRefreshReceiver() {
        // Paired with the registration in onCreate; onDestroy calls it so the receiver does not
        // outlive the activity.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * 刷新UI广播接收者
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only the coupon detail after a payment broadcast, not the registrant's info
            // or car list.
            if (intent.getAction().equals("com.refresh_salewebdetail.com")) {
                LogUtils.debug("TAG", "支付成功刷新页面");
                // 刷新当前Activity页面
                loadDetail(registrationId);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after the base class cleanup; this screen registers the receiver exactly
        // once, in onCreate.
        unregisterRefreshReceiver();
    }
}
