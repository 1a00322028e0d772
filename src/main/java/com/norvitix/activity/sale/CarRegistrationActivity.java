/*
 * Runs a sale-event sign-up screen. It reads the event id and an optional preselected car from the
 * launching Intent, fetches the event detail, and uses it to fill a coupon section and a deposit
 * section. The user enters a name and phone, picks an area, a payment mode and cars, then submits.
 * Without a deposit the form is posted at once. With a deposit, a deposit order is first created
 * on the server and paid through Alipay or WeChat Pay, and the order id is kept in payOrderId for
 * the sign-up post. An Alipay success sends a refresh broadcast that this screen's own receiver
 * turns into the sign-up submission.
 */
package com.norvitix.activity.sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.api.PayApi;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.activity.coupon.CouponDetailActivity;
import com.norvitix.adapter.CheXiAdapter;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AlipayaddBeen;
import com.norvitix.entity.CheXiInfo;
import com.norvitix.entity.Temaihuionedetail;
import com.norvitix.entity.WechatPayBeen;
import com.norvitix.util.LogUtils;
import com.norvitix.util.SignUtils;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.PayResult;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.BottomMenuDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 特卖汇-报名
 */
public class CarRegistrationActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,BottomMenuDialog.OnItemSelectedListener{
    private LinearLayout earnestLayout;//定金的相关布局容器 定金券数量/定金多少元/的布局
    private TextView earnestNumText;//定金券的数量
    private TextView earnestText;//定金多少元
    private TextView arrivedPriceText;//达到的定金的价格
    private TextView arrivedCarText;
    private TextView arrivedText;//已购买、已使用、已过期
    private TextView arrivedButton;//立即领取、查看详情
    private TextView arrivedNameText;
    private TextView couponStatusText;//已获得抵用卷 还是 获取抵用卷
    private ImageView arrivedIcon;// 已购买、已使用、已过期 的图标
    private RelativeLayout couponLayout;//包含优惠券的所有内容
    private ImageView couponImage;//图标
    private ImageView couponArrowImage;//向右的箭头
    private GridView carGridView;//适用车型
    private CheXiAdapter carAdapter;//车系的适配器
    private EditText nameEdit;//姓名
    private EditText phoneEdit;//手机号
    private RelativeLayout areaLayout;//区域的布局容器
    private RelativeLayout wayLayout;//付款方式的布局容器
    private TextView areaText;//区域文本
    private TextView wayText;//付款方式文本
    private LinearLayout depositLayout;//有定金的选择布局
    private CheckBox depositCheckBox;//定金报名是否选中
    private TextView depositText;//报名定金
    private TextView submitButton;//提交按钮
    private TextView baominLabel;//显示订金赠礼还是报名赠礼
    private TextView baominContent;//赠礼内容
    private LinearLayout payLayout;//定金支付方式的布局容器
    private RelativeLayout alipayLayout;//支付宝的布局容器
    private RelativeLayout wechatLayout;//微信的布局容器
    private CheckBox alipayCheckBox;//支付宝是否选中
    private CheckBox wechatCheckBox;//微信是否选中
    private BottomMenuDialog.OnItemSelectedListener wayListener;//购车方式点击监听
    private String saleId;//活动的Id
    /**
     * Comes from the "flag" extra. When the event has a deposit, it decides whether the deposit
     * option starts checked.
     */
    private boolean payDeposit;//是否支付定金
    /**
     * Stays null until the detail response parses in loadDetail. The coupon, deposit and payment
     * code all read it.
     */
    private Temaihuionedetail detail;
    private WechatPayBeen wechatPayOrder;//微信支付的实体
    private AlipayaddBeen alipayOrder;//支付宝支付的实体

    /**
     * The grid adapter is built on this list, so after any change here notifyDataSetChanged
     * redraws the grid. Entries whose id is "-1" are left out when ids are sent to the server.
     */
    private List<CheXiInfo> selectedCars=new ArrayList<>();//选择车系的集合

    // 商户PID
    public final String partnerId = "YOUR_ALIPAY_PARTNER_ID";
    // 商户收款账号
    public final String sellerEmail = "seller@shop.example";


    private final int defaultMode=1;

    /**
     * Stays "0" when no deposit is paid, so the sign-up post then sends pay_id "0". It is replaced
     * by the server order id once an Alipay or WeChat deposit order is created.
     */
    private String payOrderId ="0";//定金的订单ID

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_registration);
        initUIAcionBar("购车报名");
        // readExtras runs before bindViews so any preselected car is already in selectedCars when
        // the adapter is built. bindViews must come before setListeners and the visibility calls,
        // which all use the bound views.
        readExtras();
        bindViews();
        setListeners();
        earnestLayout.setVisibility(View.GONE);

        // Alipay is the default method. Submit takes the WeChat path only when this box is
        // unchecked.
        alipayCheckBox.setChecked(true);
        carGridView.setAdapter(carAdapter);
        // The request is asynchronous, so detail is still null when onCreate returns. The sections
        // are filled later, when showDetail runs on the response.
        loadDetail(saleId);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this screen.
        registerRefreshReceiver();
        // The payment choices stay hidden until showDepositMode(true) shows them.
        payLayout.setVisibility(View.GONE);
    }


    private void bindViews() {
        // The activity itself receives the payment-mode menu choice through onItemSelected.
        wayListener=this;
            earnestLayout=(LinearLayout)findViewById(R.id.include_ll_earnest);//定金容器
            earnestNumText =(TextView)findViewById(R.id.include_txt_earnest_num);//定金的数量
            earnestText=(TextView)findViewById(R.id.include_txt_earnest);//定金多少元
            arrivedPriceText =(TextView)findViewById(R.id.include_txt_arrived_num_price);//抵用卷的价钱
            arrivedCarText =(TextView)findViewById(R.id.include_txt_arrived_car);
            arrivedText =(TextView)findViewById(R.id.include_txt_arrived);//已购买、已使用、已过期
            arrivedButton=(TextView)findViewById(R.id.include_txt_btn_arrived);//立即领取、查看详情
            arrivedNameText =(TextView)findViewById(R.id.include_txt_arrived_name);
            couponStatusText =(TextView)findViewById(R.id.ll_refis_rl_1);//已获得抵用卷 还是 获取抵用卷
            couponImage =(ImageView) findViewById(R.id.ll_refis_rl_2);//优惠图标
            couponLayout =(RelativeLayout) findViewById(R.id.ll_refis_rl_3);//包含优惠券的所有内容
            couponArrowImage =(ImageView) findViewById(R.id.ll_refis_rl_4);//向右的箭头
            arrivedIcon =(ImageView) findViewById(R.id.include_ico_arrived);//已使用的图标
            carGridView =(GridView) findViewById(R.id.include_gridview);//车系的GridView
            carGridView.setOnItemClickListener(this);
            // Built with selectedCars, which readExtras has already filled with the preselected
            // car if there was one.
            carAdapter=new CheXiAdapter(CarRegistrationActivity.this,selectedCars);
            nameEdit =(EditText) findViewById(R.id.include_edt_name);//用户姓名的输入框
            phoneEdit =(EditText) findViewById(R.id.include_edt_iphone);//用户手机号的输入框
            areaLayout =(RelativeLayout) findViewById(R.id.include_rl_area);//所属地区的选择
            wayLayout =(RelativeLayout) findViewById(R.id.include_rl_way);//购车方式的选择 全款 或者 贷款
            areaText =(TextView) findViewById(R.id.include_txt_area);//所属地区
            wayText =(TextView) findViewById(R.id.include_txt_way);//购车方式
            depositLayout =(LinearLayout) findViewById(R.id.car_refis_ll_checkbox_num);//定金报名的布局
            depositCheckBox =(CheckBox) findViewById(R.id.car_refis_checkbox_num);//定金报名是否被选定
            depositText =(TextView) findViewById(R.id.car_refis_txt_checkbox_num);//定金报名金额
            submitButton =(TextView) findViewById(R.id.car_refis_btn_submit);//提交按钮
            baominLabel =(TextView) findViewById(R.id.car_refis_txt_baomin);//定金赠礼还是报名赠礼显示的地方
            baominContent =(TextView) findViewById(R.id.car_refis_txt_baomin_neirong);//赠礼内容
            payLayout =(LinearLayout) findViewById(R.id.car_regis_ll_pay);//定金支付方式的选择 支付宝或者微信
            alipayLayout =(RelativeLayout) findViewById(R.id.car_regis_rl_alipay);//支付宝支付的布局容器
            wechatLayout =(RelativeLayout) findViewById(R.id.car_regis_rl_wechat);//微信支付的布局容器
            alipayCheckBox =(CheckBox) findViewById(R.id.car_regis_cbx_alipay);//支付宝支付是否选中
            wechatCheckBox =(CheckBox) findViewById(R.id.car_regis_cbx_wechat);//微信支付的是否选中

    }
    private void setListeners(){
        alipayCheckBox.setOnClickListener(this);
        wechatCheckBox.setOnClickListener(this);
        arrivedButton.setOnClickListener(this);
        earnestNumText.setOnClickListener(this);
        areaLayout.setOnClickListener(this);//区域
        wayLayout.setOnClickListener(this);//购车方式
        depositLayout.setOnClickListener(this);//订金选择
        submitButton.setOnClickListener(this);//提交按钮
        depositCheckBox.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);//微信支付
        alipayLayout.setOnClickListener(this);//支付宝支付
    }
    private void readExtras() {
        // The launching Intent must carry extras; the event "id" read here is used by every
        // request on this screen.
        saleId = getIntent().getExtras().getString("id");
        payDeposit = getIntent().getExtras().getBoolean("flag",false);
        String cpp_detail_id= getIntent().getExtras().getString("cpp_detail_id");
        String cpp_detail_name=getIntent().getExtras().getString("cpp_detail_name");
        // A preselected car is added only when both its id and its name are non-empty.
        if(!TextUtils.isEmpty(cpp_detail_id)&&!TextUtils.isEmpty(cpp_detail_name)){
            CheXiInfo carInfo=new CheXiInfo();
            carInfo.cpp_detail_name=cpp_detail_name;
            carInfo.cpp_detail_id=cpp_detail_id;
            selectedCars.add(carInfo);
        }
    }
    private void submitRegistration(){
        String uName=  nameEdit.getText().toString();
        String phone= phoneEdit.getText().toString();
        String way =wayText.getText().toString();
        // Any text other than "全款" maps to 1, so "全款" gives 0 and "贷款" gives 1. The submit checks
        // make sure the text is not empty.
        int waynum= way.equals("全款")?0:1;
        String payId= payOrderId;
        String cpp_detailnum=joinCarIds(selectedCars);
         postRegistration(uName,phone,waynum, payId, cpp_detailnum);
    }

    /**
     * Builds a comma list of car ids. For example, ids "12", "-1", "30" become "12,30," and then
     * lose the trailing comma to give "12,30". With no usable id the string is "", substring(0,-1)
     * throws, and the catch returns "".
     */
    private String joinCarIds(List<CheXiInfo> carInfos){
            String carNums="";
            try {
                for(int i=0;i<carInfos.size();i++){//分割车系
                    if(!carInfos.get(i).cpp_detail_id.equals("-1")){
                        carNums+=carInfos.get(i).cpp_detail_id+",";
                    }
                }
                carNums=carNums.substring(0,carNums.length()-1);
            }catch (Exception ignored){

            }
            return carNums;
    }
    //提交报名信息
    private void postRegistration(final String uName, final String phone,final int way, final String payId, final String cpp_detailnum) {
            // The single-car fields are sent as fixed "0" or "" values. The cars actually selected
            // travel only as the comma list in cppdetail_ids.
            String url= ApiEndpoints.temaihuiSignUpUrl;
            HashMap<String,Object> params=new HashMap<>();
            params.put("tid",saleId);//活动的Id
            params.put("uid",LocalApplication.getInstance().prefs.getString("uid","0"));
            LocalApplication.getInstance().prefs.getString("uid","0");
            params.put("cpp_id","0");
            params.put("cpp_name","");
            params.put("cpp_detail_name","");
            params.put("cpp_detail_id","0");//车系的ID
            params.put("u_name",uName);//用户姓名
            params.put("u_phone",phone);//用户手机号
            params.put("shop_way",way);
            params.put("pay_id",payId);//定金支付的号码
            params.put("cppdetail_ids",cpp_detailnum);//车辆的id

            // On success the server's "info" text is toasted, and the screen is replaced by
            // RegistrationDetailsActivity carrying the form values, the deposit choice, the
            // selected cars and the loaded detail. finish() keeps this form off the back stack.
            NetworkRequest.getInstance().requestWithAuthCallback(url,params, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject jsonObject=new JSONObject(result.toString());
                        showToast(jsonObject.optString("info"));
                        Intent intent =new Intent(CarRegistrationActivity.this,RegistrationDetailsActivity.class);
                        intent.putExtra("phone",phone);
                        intent.putExtra("id",saleId);
                        intent.putExtra("name",uName);
                        intent.putExtra("ischeck", depositCheckBox.isChecked());
                        intent.putExtra("registList", (Serializable) selectedCars);
                        intent.putExtra("been",detail);
                        startActivity(intent);
                        finish();
                    }catch (Exception ex){
                        ex.printStackTrace();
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
     * 加载详情页面
     * @param id
     */
    private void loadDetail(String id){
            // The progress dialog opened here is dismissed on both the success and the failure
            // path.
            showProcessDilaog();
            String url = ApiEndpoints.temaihuiDetailUrl;
            HashMap<String, Object> params = new HashMap<>();
            params.put("tid", id);
            params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
            // Called from onCreate and again whenever the "com.refresh_salewebdetail.com"
            // broadcast arrives, so each response refills the sections.
            NetworkRequest.getInstance().requestWithCallback(url, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        // Fastjson maps the response onto Temaihuionedetail. If parsing fails,
                        // detail keeps its previous value and showDetail is skipped.
                        detail = JSON.parseObject(result.toString(), Temaihuionedetail.class);
                        showDetail(detail);
                    } catch (Exception e) {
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
     * 显示内容
     * @param detail
     */
    private void showDetail(Temaihuionedetail detail){
        //抵用券状态
        try{
            // The coupon state comes from detail.yhq.status: 0 owned, 1 used, 2 expired, 3
            // refunded, and any other value not yet obtained. Any exception in this block, such as
            // yhq being null or money not being a number, falls to the catch, which hides the
            // whole coupon section.
            arrivedPriceText.setText(detail.yhq.num);
            arrivedNameText.setText(detail.yhq.name);
            arrivedCarText.setText(detail.yhq.con2);
            if(detail.yhq.status==0){
                // For an owned coupon the price picks the label. For example, money "0" shows 已获取
                // and "9.9" shows 已购买.
                if(Float.parseFloat(detail.yhq.money)<=0){
                    arrivedText.setText("已获取");
                }else{
                    arrivedText.setText("已购买");
                }
                arrivedText.setVisibility(View.VISIBLE);
                arrivedIcon.setBackground(getResources().getDrawable(R.drawable.icon_weishiyong));
                arrivedButton.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_no));
                arrivedButton.setTextColor(getResources().getColor(R.color.red));
                arrivedButton.setText("查看详情");
                couponStatusText.setText("已获得购车抵用卷");
            }else if(detail.yhq.status==1){
                //已使用
                arrivedText.setVisibility(View.VISIBLE);
                arrivedText.setText("已使用");
                arrivedIcon.setBackground(getResources().getDrawable(R.drawable.icon_yishiyong));
                arrivedButton.setTextColor(getResources().getColor(R.color.red));
                arrivedButton.setText("查看详情");
                couponStatusText.setText("已获得购车抵用卷");
                arrivedButton.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_no));
            }else if(detail.yhq.status==2){
                //已过期
                arrivedText.setVisibility(View.VISIBLE);
                arrivedText.setText("已过期");
                arrivedIcon.setBackground(getResources().getDrawable(R.drawable.icon_yiguoqi));
                arrivedButton.setTextColor(getResources().getColor(R.color.red));
                arrivedButton.setText("查看详情");
                arrivedButton.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_no));
                couponStatusText.setText("已获得购车抵用卷");
            }else if(detail.yhq.status==3) {
                //已退款
                arrivedText.setVisibility(View.VISIBLE);
                arrivedText.setText("已退款");
                arrivedIcon.setBackground(getResources().getDrawable(R.drawable.icon_tuihuo));
                arrivedButton.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_no));
                arrivedButton.setTextColor(getResources().getColor(R.color.red));
                arrivedButton.setText("查看详情");
                couponStatusText.setText("已获得购车抵用卷");
            }else{
                // For a coupon not yet obtained: money "0" hides the status text and offers 立即领取,
                // while "9.9" shows "需支付9.9元" and offers 立即换购.
                if(Float.parseFloat(detail.yhq.money)<=0){
                    arrivedText.setVisibility(View.GONE);
                    arrivedButton.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_submit));
                    arrivedButton.setTextColor(getResources().getColor(R.color.white));
                    arrivedButton.setText("立即领取");
                    couponStatusText.setText("获取购车抵用卷");
                }else{
                    arrivedText.setVisibility(View.VISIBLE);
                    arrivedText.setText("需支付"+detail.yhq.money+"元");
                    arrivedButton.setBackground(getResources().getDrawable(R.drawable.btn_bg_red_sing_submit));
                    arrivedButton.setTextColor(getResources().getColor(R.color.white));
                    arrivedButton.setText("立即换购");
                    couponStatusText.setText("获取购车抵用卷");
                }
            }
        }catch (Exception ignored){
            couponStatusText.setVisibility(View.GONE);
            couponImage.setVisibility(View.GONE);
            couponLayout.setVisibility(View.GONE);
            couponArrowImage.setVisibility(View.GONE);
        }
        //定金状态
        try{
            // yxjNum "0" means the event has no deposit, so the deposit box and payment choices
            // are hidden. Any other value is shown as the deposit amount and is later sent as
            // total_fee in both payment orders. A null yxjNum throws, and the catch leaves the
            // layout as it was.
            if(detail.yxjNum.equals("0")){//表示没有定金
                payLayout.setVisibility(View.GONE);
                depositLayout.setVisibility(View.GONE);
                submitButton.setText("立即报名");
                baominLabel.setText("报名赠礼");
                if(!TextUtils.isEmpty(detail.baoming_gift_bm_page)){
                    baominContent.setText(""+detail.baoming_gift_bm_page);
                }
            }else{
                // The starting deposit state comes from the "flag" extra read in readExtras.
                showDepositMode(payDeposit);
                depositText.setText(detail.yxjNum);
            }
        }catch (Exception e){

        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.include_txt_btn_arrived://优惠券领取
                // A coupon with status -1 opens a dialog: CouponDialog when money is 0 or less,
                // CouponPayDialog when it has a price. Any other status opens CouponDetailActivity
                // with the coupon id.
                if(!TextUtils.isEmpty(""+detail.yhq.status)){
                    if(detail.yhq.status==-1){
                            if(Float.parseFloat(detail.yhq.money)<=0){
                                new CouponDialog(CarRegistrationActivity.this, detail.yhq.id, "" + detail.yhq.expire_time, detail.yhq.con1).showDialog();
                            }else{
                                new CouponPayDialog(CarRegistrationActivity.this,""+detail.yhq.id,""+detail.yhq.money,""+detail.yhq.expire_time,detail.yhq.con1).showDialog();
                            }
                    }else{
                        Intent intent=new Intent(CarRegistrationActivity.this, CouponDetailActivity.class);
                        intent.putExtra("yid",detail.yhq.id);
                        startActivity(intent);
                    }
                }
                break;
            // Both the box and its row select Alipay and clear WeChat, so exactly one method stays
            // checked. Clicking a box that is already checked re-checks it rather than leaving
            // neither checked.
            case R.id.car_regis_cbx_alipay:
            case R.id.car_regis_rl_alipay://支付宝支付
                alipayCheckBox.setChecked(true);
                wechatCheckBox.setChecked(false);
                break;
            case R.id.car_regis_cbx_wechat:
            case R.id.car_regis_rl_wechat://微信支付
                alipayCheckBox.setChecked(false);
                wechatCheckBox.setChecked(true);
                break;
            case R.id.include_rl_area://所在地区
                // Request code 16 is handled in onActivityResult, which writes the chosen city
                // into areaText.
                Intent intent = new Intent(CarRegistrationActivity.this, MySetting_selectCityActivity.class);
                intent.putExtra("type", "MyProfileActivity_city");
                startActivityForResult(intent, 16);
                break;
            case R.id.include_rl_way://购车模式
                // The item order matters: onItemSelected maps index 1 to 贷款 and every other index
                // to 全款.
                List<String> way=new ArrayList<>();
                way.add("全款");
                way.add("贷款");
                new BottomMenuDialog(CarRegistrationActivity.this, way, wayListener).show();
                break;
            case R.id.car_refis_ll_checkbox_num:
                // Tapping the row inverts the current state. The checkbox case below passes the
                // state as it is, because the box has already toggled itself.
                showDepositMode(!depositCheckBox.isChecked());
                break;
            case R.id.car_refis_checkbox_num:
                //复选框点击时已自行切换状态
                showDepositMode(depositCheckBox.isChecked());
                break;
            case R.id.car_refis_btn_submit:
                // The checks run name, phone, then payment mode, and stop at the first empty field
                // with a toast.
                if(TextUtils.isEmpty(nameEdit.getText().toString())){
                    showToast("请输入姓名");
                }else if(TextUtils.isEmpty(phoneEdit.getText().toString())){
                    showToast("请输入手机号");
                }else if(TextUtils.isEmpty(wayText.getText().toString())){
                    showToast("请选择购车方式");
                }else {
                    // When a deposit is chosen, the form is not posted here. On the Alipay path
                    // the post follows a successful payment through the refresh broadcast.
                    if(depositCheckBox.isChecked()){
                        try{
                            if(alipayCheckBox.isChecked()){
                                payByAlipay();
                            }else{
                                payByWechat();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        //没有支付订金提交
                        submitRegistration();
                    }
                }
                break;
        }
    }

    /**
     * 显示是否订金
     * @param showDeposit
     */
    private void showDepositMode(boolean showDeposit){
        // Switches the checkbox, the submit label, the payment choices and the gift label and text
        // between deposit mode and plain sign-up mode. The gift text is replaced only when the new
        // text is non-empty. If detail is still null, the exception comes after the box, label and
        // layout have changed, and it is swallowed.
        try{
            if(showDeposit){
                depositCheckBox.setChecked(showDeposit);
                submitButton.setText("支付定金，提交");
                payLayout.setVisibility(View.VISIBLE);
                baominLabel.setText("订金赠礼");
                if(!TextUtils.isEmpty(detail.deposit_gift)){
                    baominContent.setText(""+detail.deposit_gift);
                }
            }else{
                depositCheckBox.setChecked(showDeposit);
                submitButton.setText("立即报名");
                payLayout.setVisibility(View.GONE);
                baominLabel.setText("报名赠礼");
                if(!TextUtils.isEmpty(detail.baoming_gift_bm_page)){
                    baominContent.setText(""+detail.baoming_gift_bm_page);
                }
            }
        }catch (Exception e){

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 15 comes from the car picker opened in onItemClick. A car already in the list
        // only produces a toast. A new car replaces the last entry of selectedCars, and the grid
        // is refreshed.
        if (resultCode == RESULT_OK && 15 == requestCode) {
            CheXiInfo info=new CheXiInfo();
            info.cpp_detail_name=(String)data.getExtras().get("usercarname");
            info.cpp_detail_id=(String)data.getExtras().get("usercarid");
            if(!isCarAdded((String)data.getExtras().get("usercarid"))){
                selectedCars.remove(selectedCars.size()-1);
                selectedCars.add(info);
                carAdapter.notifyDataSetChanged();
            }
        }
        // Request 16 comes from the city picker. Only the city name is shown; it is not added to
        // the sign-up post.
        if (resultCode==RESULT_OK&&16==requestCode){
            String selectCity=(String)data.getExtras().get("selectCity");
            ((Integer)data.getExtras().get("cityCode")).intValue();
            areaText.setText(""+selectCity);
        }
    }
    /**
     * Linear scan by id. A match shows a toast as a side effect and ends the loop early.
     */
    private boolean isCarAdded(String carNum){
            boolean isexist=false;
            for(int i=0;i<selectedCars.size();i++){
                if(selectedCars.get(i).cpp_detail_id.equals(carNum)){
                    isexist=true;
                    showToast("车辆已经添加");
                    break;
                }
            }
            return isexist;
    }

    @Override
    public void onItemSelected(int index) {
        // The index follows the menu order built in onClick, where index 0 is 全款 and index 1 is
        // 贷款.
        if(index==1){
            wayText.setText("贷款");
        }else{
            wayText.setText("全款");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only an entry whose name is "-1" opens the car picker, with type 6 and request 15.
        // Tapping any other entry removes it from the selection at once.
        if(selectedCars.get(i).cpp_detail_name.equals("-1")){
            Intent intent=new Intent(mContext,SelectCarAction.class);
            intent.putExtra("type", 6);
            startActivityForResult(intent, 15);
        }else{
            selectedCars.remove(i);
            carAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Asks the server to create the deposit order first, sending the event id, user, form values,
     * the deposit amount yxjNum and order_type "1".
     */
    private void payByAlipay() {
            showProcessDilaog();
            PayApi payApi=PayApi.getInstance();
            HashMap<String,Object> params=new HashMap<>();
            params.put("aid",""+saleId);
            params.put("uid",LocalApplication.getInstance().prefs.getString("uid","0"));
            params.put("u_name",nameEdit.getText().toString());
            params.put("u_phone",phoneEdit.getText().toString());
            params.put("total_fee",""+detail.yxjNum);
            params.put("order_type","1");
            payApi.addAlipayOrder(params, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    dissmissDialog();
                    // The result is cast to AlipayaddBeen, so PayApi must deliver that type for
                    // this call or a ClassCastException follows.
                    alipayOrder = (AlipayaddBeen)result;
                    // The server order id becomes out_trade_no. It is also stored in payOrderId
                    // before payment, so the later sign-up post carries it.
                    String orderInfo = buildOrderInfo("订金","示例商城", ""+detail.yxjNum,alipayOrder.oid);
                    payOrderId=alipayOrder.oid;
                    // The order string is signed with the private key that came in the server
                    // response. The signature is then URL-encoded as UTF-8, which Java always
                    // supports, so the catch is not reached in practice.
                    String sign = signOrder(orderInfo,alipayOrder.private_key);
                    try {
                        sign = URLEncoder.encode(sign, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The final string has the form orderInfo&sign="<encoded
                    // signature>"&sign_type="RSA".
                    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                    // The call runs on a new thread. Its returned string is posted to payHandler
                    // as what=1, so the result is handled on the thread that owns payHandler.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            com.alipay.sdk.app.a alipay = new com.alipay.sdk.app.a(CarRegistrationActivity.this);
                            String result = alipay.a(payInfo);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            payHandler.sendMessage(msg);                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
                @Override
                public void onFailure(String error) {
                    dissmissDialog();
                    showToast(error);
                }
            });
    }


    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        // Appended after the signature in payInfo.
        return "sign_type=\"RSA\"";
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content
     *            待签名订单信息
     */
    public String signOrder(String content,String privateKey) {
        // Delegates to SignUtils with the per-order key from the server.
        return SignUtils.sign(content,privateKey);
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    public String buildOrderInfo(String subject, String body, String price,String orderId) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + partnerId + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + sellerEmail + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + ApiEndpoints.apiBaseUrl+"alipaynotify.x"+ "\"";

        // 接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // Every field has the form key="value", and fields are joined by &. For example, price
        // "500" and order "A1" give ...&out_trade_no="A1"&subject="订金"&...&total_fee="500"... The
        // notify_url is apiBaseUrl followed by alipaynotify.x.
        return orderInfo;
    }

    /**
     * A Handler made without a Looper binds to the thread running the field initialiser, which is
     * the thread that constructs the activity. The toasts and the broadcast below therefore run
     * there.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // PayResult parses the raw string returned from the pay thread. Only its
                    // resultStatus is used.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.parseResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only 9000 broadcasts auction_action_refresh, which refreshReceiver turns
                    // into submitRegistration. The codes 8000, 6001 and any other value only show
                    // a toast and post no sign-up.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        {//刷新数据
                            Intent intent = new Intent();
                            intent.setAction("auction_action_refresh");
                            sendBroadcast(intent);
                        }
                    } else if(TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mContext, "支付结果确认中",Toast.LENGTH_SHORT).show();

                    } else if(TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(mContext, "取消支付",Toast.LENGTH_SHORT).show();

                    } else{
                        Toast.makeText(mContext, "支付失败",Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        };
    };


    /**
     * 微信支付
     */
    private void payByWechat(){
        // Same order request as the Alipay path, plus goodsName.
        showProcessDilaog();
        PayApi payApi=PayApi.getInstance();
        HashMap<String,Object> params=new HashMap<>();
        params.put("aid",""+saleId);
        params.put("uid",LocalApplication.getInstance().prefs.getString("uid","0"));
        params.put("u_name",nameEdit.getText().toString());
        params.put("u_phone",phoneEdit.getText().toString());
        params.put("goodsName","订金");
        params.put("total_fee",""+detail.yxjNum);
        params.put("order_type","1");
        payApi.addWechatOrder(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();
                wechatPayOrder = (WechatPayBeen)result;
                PayReq req = new PayReq();
                // The app id is registered before the checks. If WeChat is missing or does not
                // support the API, there is only a toast and payOrderId stays unchanged.
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                if(!api.isWXAppInstalled()){
                    showToast("没有安装微信");
                }else if(!api.isWXAppSupportAPI()){
                    showToast("当前版本不支持支付功能");
                }else{
                    // The order id is stored both in the application's hostUrl and in payOrderId
                    // before the request is sent.
                    LocalApplication.getInstance().hostUrl = wechatPayOrder.oid;
                    payOrderId= wechatPayOrder.oid;
                    req.appId = "YOUR_WECHAT_APP_ID";
                    // Every PayReq field except appId is copied as it is from the server response.
                    req.partnerId =  wechatPayOrder.partnerid;
                    req.prepayId = wechatPayOrder.prepayid;
                    req.packageValue = wechatPayOrder.package_c;
                    req.nonceStr =  wechatPayOrder.noncestr;
                    req.timeStamp =  wechatPayOrder.timestamp;
                    req.sign =  wechatPayOrder.sign;
                    api.sendReq(req);
                }
            }
            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.refresh_salewebdetail.com");
        intentFilter.addAction("auction_action_refresh");
        // Priority affects only ordered broadcasts; payHandler uses a plain sendBroadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);

        registerReceiver(refreshReceiver, intentFilter);
    }
    /**
     * 取消广播监听
     *
     */
    private void unregisterRefreshReceiver() {
        // Pairs with the registration made in onCreate.
        if (null != refreshReceiver) {
            unregisterReceiver(refreshReceiver);
        }
    }
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // auction_action_refresh posts the sign-up with the current form values and
            // payOrderId. com.refresh_salewebdetail.com reloads the detail. The two checks are
            // separate ifs, so each action is handled on its own.
            if (intent.getAction().equals("auction_action_refresh")) {
                //刷新报名页面
                submitRegistration();
            }
            if (intent.getAction().equals("com.refresh_salewebdetail.com")) {
                LogUtils.log("TAG", "支付成功刷新页面");
                loadDetail(saleId);
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Unregisters the receiver so no broadcast reaches a destroyed screen.
        super.onDestroy();
        unregisterRefreshReceiver();
    }

}
