/*
 * Shows the details of a single car reservation order and offers the actions that fit the order's
 * current state. onCreate reads the order id from the launching Intent and posts it to the
 * order-detail endpoint. The parsed response is kept in orderBean, and fillOrderDetail uses it to
 * set visibility, labels and button text. onClick later reads those button labels to decide
 * whether to rebook, pay, cancel or delete, and it reads orderBean to build the Intents for the
 * next screens. A broadcast receiver, the permission callback and onActivityResult each lead back
 * into loadOrderDetail or the picture picker, so the screen stays in step with the server.
 */
package com.norvitix.carstore;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.dialog.CustomDialog;
import com.norvitix.entity.OrderFormConditionBean;
import com.norvitix.util.Act;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for every view and dialog button it wires up, so all
 * taps arrive in one onClick that switches on the view id.
 */
public class OrderFormCondition2Activity extends BaseActivity{

    /**
     * Request code for the combined storage-and-camera request; onRequestPermissionsResult matches
     * on it to continue to the picture picker.
     */
    private static final int PERMISSION_READ_CAMERA_STORAGE = 1;

    /**
     * Starts as an empty bean, so click handlers that read it before the first response get
     * default field values rather than a null reference; each successful load replaces it.
     */
    private OrderFormConditionBean orderBean = new OrderFormConditionBean();

    private ImageView ivCarPic;//预订专车图片
    private TextView tvCppDetailName;//预订车名称
    private LinearLayout llNoShoufu;//无首付数据
    private TextView tvCarDetailName;//预订车详细名称
    private TextView tvCarPrice;//一口价
    private TextView tvZhidaojia;//指导价
    private LinearLayout llShoufu;//有首付Layout
    /**
     * Second name view in the down-payment layout; fillOrderDetail gives it car_detail_name, the
     * same text as tvCarDetailName.
     */
    private TextView tvCppDetailName2;
    private TextView tvShoufu;//首付价格
    private TextView tvQishu;//期数
    private TextView tvYuegong;//月供
    private TextView tvCarColor;//车身颜色
    private TextView tvDingjin;//定金
    private TextView tvUserName;//用户姓名
    private TextView tvUserPhone;//用户电话
    private TextView tvIntegrate;//用户积分
    private TextView tvInviteCode;//用户邀请码
    private LinearLayout llToMap;//点击跳转到地图
    private TextView tvCarCity;//车辆预定城市或者4S店名称
    private TextView tvSpecificAddress;//4S店商家地址
    private TextView tvPurchaseAgreement;//汽车购销协议
    private ImageView ivToMap;//4S地址图片
    /**
     * Taken from the "order_id" extra. It is sent as "order_id" for the detail request and as
     * "oid" for cancel and delete, and it is shown as the order code.
     */
    private String orderId;//订单ID
    private LinearLayout llBillState;//订单状态提示Layout
    private TextView tvBillStateSign;//订单支付是否成功
    private TextView tvBillStateReason;//订单详细情况描述
    private LinearLayout llUploadBill;//上传发票
    private TextView tvBillState;//发票状态信息
    private View viewLine;// 横线
    private Button btnCancelBill;//取消订单或删除订单按钮
    private Button btnBuyAgain;//再次预定或立即支付按钮
    /**
     * Holds whichever of the two dialogs was built last; each show method overwrites it, and
     * dismiss calls act on that latest one.
     */
    private CustomDialog orderDialog;//dialog
    /**
     * These three are assigned only inside showConfirmDialog, so they stay null until the confirm
     * dialog has been opened once.
     */
    private Button btnDialogCancel;//dialog左按钮
    private Button btnDialogOk;//dialog右按钮
    private TextView tvQuestionDes;//dialog问题描述

    private RadioGroup rgDialog;
    private RadioButton rbNoWantBuy;
    private RadioButton rbHard;
    private RadioButton rbError;
    private RadioButton rbOther;
    private RadioButton rbPriceHigh;

    private Button btnDialogUpload;//上传按钮
    private ImageView ivDialogCancel;//关闭弹窗
    /**
     * Set to the default reason each time the reason dialog opens and updated by its radio
     * listener; cancelOrder sends it as "con".
     */
    private String cancelReason;//取消订单原因
    /**
     * These two are refreshed from the button labels at the start of every onClick. The labels
     * written by fillOrderDetail therefore decide which action a button performs.
     */
    private String buyAgainText;//存放button的值
    private String cancelBillText;//存放button的值
    private LinearLayout llOrderFormInfo;//订单信息Layout
    private TextView tvOrderFormCode;//订单编号
    private TextView tvOrderFormDate;//创建时间
    private LinearLayout llUploadIsExist;//提供资料信息
    private LinearLayout llUploadUserInfo;//点击提供资料跳转
    private TextView tvUploadUserInfo;//提供资料显示

    /**
     * The receiver is registered before the first load so a refresh broadcast is not missed.
     * orderId is read before loadOrderDetail because the request needs it, and the views are bound
     * first because the response callback writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_form_condition2);
        registerOrderReceiver();
        orderId = getIntent().getStringExtra("order_id");
        initViews();
        loadOrderDetail();
        setClickListeners();
    }

    /**
     * Binds every field to its view in activity_order_form_condition2; the casts must match the
     * view types declared in that layout.
     */
    private void initViews()
    {
        ivCarPic=(ImageView)findViewById(R.id.iv_order_car_pic);
        tvCppDetailName=(TextView)findViewById(R.id.tv_cpp_detail_name);
        llNoShoufu=(LinearLayout)findViewById(R.id.ll_no_shoufu);
        tvCarDetailName=(TextView)findViewById(R.id.tv_car_detail_name);
        tvCarPrice=(TextView)findViewById(R.id.tv_order_car_price);
        tvZhidaojia=(TextView)findViewById(R.id.tv_order_zhidaojia);
        llShoufu=(LinearLayout)findViewById(R.id.ll_shoufu);
        tvCppDetailName2=(TextView)findViewById(R.id.tv_cpp_detail_name_2);
        tvShoufu=(TextView)findViewById(R.id.tv_order_shoufu);
        tvQishu=(TextView)findViewById(R.id.tv_order_qishu);
        tvYuegong=(TextView)findViewById(R.id.tv_order_yuegong);
        tvCarColor=(TextView)findViewById(R.id.tv_order_car_color);
        tvDingjin=(TextView)findViewById(R.id.tv_order_car_dingjin);
        tvUserName=(TextView)findViewById(R.id.tv_user_name);
        tvUserPhone=(TextView)findViewById(R.id.tv_user_phone_num);
        tvIntegrate=(TextView)findViewById(R.id.tv_integrate);
        tvInviteCode=(TextView)findViewById(R.id.tv_invite_code);
        llToMap=(LinearLayout)findViewById(R.id.ll_to_map);
        tvCarCity=(TextView)findViewById(R.id.tv_car_city);
        tvSpecificAddress=(TextView)findViewById(R.id.tv_specific_address);
        tvPurchaseAgreement=(TextView)findViewById(R.id.tv_qcte_purchase_agreement);
        ivToMap=(ImageView)findViewById(R.id.iv_to_map);
        llBillState=(LinearLayout)findViewById(R.id.ll_is_bill_state);
        tvBillStateSign=(TextView)findViewById(R.id.tv_bill_state_sign);
        tvBillStateReason=(TextView)findViewById(R.id.tv_bill_state_reason);
        llUploadBill=(LinearLayout)findViewById(R.id.ll_upload_bill);
        tvBillState=(TextView)findViewById(R.id.tv_bill_state);
        viewLine=findViewById(R.id.view_line);
        btnCancelBill=(Button)findViewById(R.id.btn_cancel_bill);
        btnBuyAgain=(Button)findViewById(R.id.btn_buy_again);
        llOrderFormInfo=(LinearLayout)findViewById(R.id.ll_is_exit_order_form_info);
        tvOrderFormCode=(TextView)findViewById(R.id.tv_order_form_code);
        tvOrderFormDate=(TextView)findViewById(R.id.tv_order_form_data);
        llUploadIsExist=(LinearLayout)findViewById(R.id.ll_upload_is_exist);
        llUploadUserInfo=(LinearLayout)findViewById(R.id.ll_upload_user_info);
        tvUploadUserInfo=(TextView)findViewById(R.id.tv_upload_user_info);
    }

    /**
     * Routes the fixed views to onClick. The dialog buttons are wired separately when each dialog
     * is built, and fillOrderDetail may later replace the map row's listener.
     */
    private void setClickListeners()
    {
        tvPurchaseAgreement.setOnClickListener(OrderFormCondition2Activity.this);
        llToMap.setOnClickListener(OrderFormCondition2Activity.this);
        llUploadBill.setOnClickListener(OrderFormCondition2Activity.this);
        btnBuyAgain.setOnClickListener(OrderFormCondition2Activity.this);
        btnCancelBill.setOnClickListener(OrderFormCondition2Activity.this);
        llUploadUserInfo.setOnClickListener(OrderFormCondition2Activity.this);
    }

    /**
     * 订单详情
     */
    private void loadOrderDetail()
    {
        // Shows a progress dialog, posts order_id, and closes the dialog in both callbacks before
        // doing anything else, so it never stays on screen.
        showProcessDilaog();
        HashMap<String,String> params =new HashMap<String,String>();
        params.put("order_id",orderId);
        NetworkRequest networkRequest=new NetworkRequest();
        networkRequest.sendRequest(ApiEndpoints.tejiache4OrderDetailUrl, params, new ResponseCallback()
        {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();
                try {
                    // The response body is read as text and its "order" object is mapped by
                    // fastjson onto OrderFormConditionBean. If getJSONObject throws, the exception
                    // is only printed, and orderBean and the views keep their previous contents.
                    JSONObject object=new JSONObject(result.toString());
                    orderBean=JSON.parseObject(object.getJSONObject("order").toString(),OrderFormConditionBean.class);
                    fillOrderDetail(orderBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    /**
     * Fills the price block chosen by price_type, then the buyer, store and car fields, then the
     * status block chosen by status, pay_status and audit_status. Each status branch also sets the
     * action bar title through initUIAcionBar.
     */
    private void fillOrderDetail(OrderFormConditionBean bean)
    {
        // A price_type of 0 shows the full-price layout with the current and guide prices in "万"
        // units. Any other value shows the down-payment layout with the down payment, the number
        // of instalments and the monthly payment.
        if(bean.price_type==0) {
            llNoShoufu.setVisibility(View.VISIBLE);
            llShoufu.setVisibility(View.GONE);
            tvCarPrice.setText("￥" + MoneyFormatUtil.formatWanAmount(bean.current_price) + "万");
            tvZhidaojia.setText("指导价" + MoneyFormatUtil.formatWanAmount(bean.zhi_dao_jia) + "万");
            // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the view's existing paint flags while crossing
            // out the guide price.
            tvZhidaojia.setPaintFlags(tvZhidaojia.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            llNoShoufu.setVisibility(View.GONE);
            llShoufu.setVisibility(View.VISIBLE);
            tvShoufu.setText("首付:￥"+MoneyFormatUtil.formatWanAmount(bean.shoufu)+"万");
            // pNum and monthFor are concatenated as they are, with no MoneyFormatUtil formatting,
            // unlike the down payment above.
            tvQishu.setText("期数:"+bean.pNum);
            tvYuegong.setText("月供:￥"+bean.monthFor);
        }
        tvUserName.setText(bean.u_name);
        tvUserPhone.setText(bean.u_phone);
        // Concatenating with an empty string hands setText a CharSequence, so a numeric score is
        // printed as text rather than passed to the setText overload that takes a resource id.
        tvIntegrate.setText(bean.use_score + "");
        tvInviteCode.setText(bean.invite_code);
        // With no store name, the address line and map icon are hidden and the city name is shown.
        // The map row's listener is replaced by one that does nothing, so tapping it no longer
        // opens MapsActivity. With a store name, the store name and sale address are shown.
        if(TextUtils.isEmpty(bean.s4_name))
        {
            tvSpecificAddress.setVisibility(View.GONE);
            ivToMap.setVisibility(View.GONE);
            llToMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tvCarCity.setText(bean.city_name);
        }else{
            tvSpecificAddress.setVisibility(View.VISIBLE);
            ivToMap.setVisibility(View.VISIBLE);
            tvCarCity.setText(bean.s4_name);
            tvSpecificAddress.setText(bean.s4_sale_address);
        }
        ImageDisplayUtils.displayUnscaled(ivCarPic,bean.cpp_detail_image);
        tvCppDetailName.setText(bean.cpp_detail_name);
        tvCarDetailName.setText(bean.car_detail_name);
        tvCppDetailName2.setText(bean.car_detail_name);
        tvCarColor.setText(bean.cheshen_color);
        tvDingjin.setText("定金："+bean.ding_jin);
        // Hidden on every fill and shown again only in the approved branch for a non-zero
        // user_type, so a reload after a state change does not leave the row visible.
        llUploadIsExist.setVisibility(View.GONE);
        // A status of 1 marks a cancelled order. Within it, pay_status 3, 5 and 6 show the
        // refund-in-progress view, 4 shows the refund-completed view, and any other value shows
        // the unpaid-cancellation view.
        if(bean.status==1){//订单取消
            switch(bean.pay_status){
                case 3:
                case 5:
                // In the refund-in-progress view the only action is the "再次预定" button, which
                // onClick maps to the car model page; the cancel/delete button is hidden.
                case 6://退款中
                    initUIAcionBar("退款中");
                    llBillState.setVisibility(View.VISIBLE);
                    llUploadBill.setVisibility(View.GONE);
                    tvBillStateSign.setVisibility(View.GONE);
                    tvBillStateReason.setVisibility(View.VISIBLE);
                    tvBillStateReason.setText("订单取消,已发起退款,1-5个工作日内退回到原支付方,请耐心等待");
                    btnBuyAgain.setVisibility(View.VISIBLE);
                    btnBuyAgain.setText("再次预定");
                    btnBuyAgain.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    btnCancelBill.setVisibility(View.GONE);
                    llOrderFormInfo.setVisibility(View.VISIBLE);
                    tvOrderFormCode.setText(orderId);
                    tvOrderFormDate.setText(TimeUtils.formatDate(bean.pay_create_time + ""));
                    break;
                // The refund-completed view matches the refund-in-progress one, except that the
                // grey button is shown with the "删除订单" label, which onClick routes to the delete
                // confirm dialog.
                case 4://退款成功
                    initUIAcionBar("退款成功");
                    llBillState.setVisibility(View.VISIBLE);
                    llUploadBill.setVisibility(View.GONE);
                    tvBillStateSign.setVisibility(View.GONE);
                    tvBillStateReason.setVisibility(View.VISIBLE);
                    tvBillStateReason.setText("定金已退回到原支付方,请注意查收");
                    btnBuyAgain.setVisibility(View.VISIBLE);
                    btnBuyAgain.setText("再次预定");
                    btnBuyAgain.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    btnCancelBill.setVisibility(View.VISIBLE);
                    btnCancelBill.setText("删除订单");
                    btnCancelBill.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                    llOrderFormInfo.setVisibility(View.VISIBLE);
                    tvOrderFormCode.setText(orderId);
                    tvOrderFormDate.setText(TimeUtils.formatDate(bean.pay_create_time + ""));
                    break;
                // Uses the "重新预定" label, which onClick treats like "再次预定". The order info block is
                // hidden, yet the order code and date are still written into it.
                default://订单取消
                    initUIAcionBar("订单已取消");
                    llBillState.setVisibility(View.VISIBLE);
                    llUploadBill.setVisibility(View.GONE);
                    tvBillStateSign.setVisibility(View.VISIBLE);
                    tvBillStateReason.setVisibility(View.GONE);
                    tvBillStateSign.setText("未支付,订单已取消");
                    btnBuyAgain.setText("重新预定");
                    btnBuyAgain.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    btnCancelBill.setVisibility(View.VISIBLE);
                    btnCancelBill.setText("删除订单");
                    btnCancelBill.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                    llOrderFormInfo.setVisibility(View.GONE);
                    tvOrderFormCode.setText(orderId);
                    tvOrderFormDate.setText(TimeUtils.formatDate(bean.pay_create_time + ""));
                    break;
            }
        }else{//订单状态
            // Unpaid orders expire 86400000 ms (24 hours) after create_time, measured against
            // server_time from the response rather than the device clock. Example: with
            // create_time 1,000,000 and server_time 90,000,000, the elapsed time is 89,000,000,
            // which exceeds 86,400,000, so the cancelled view is shown.
            if(bean.pay_status==0){//未支付
                if(bean.server_time-bean.create_time-86400000>0){//超过24小时，订单取消
                    initUIAcionBar("订单已取消");
                    llBillState.setVisibility(View.VISIBLE);
                    llUploadBill.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                    tvBillStateSign.setText("超过可支付时间,订单已取消");
                    tvBillStateReason.setVisibility(View.GONE);
                    tvBillStateSign.setTextColor(ContextCompat.getColor(mContext,R.color.bold_text_orange));
                    btnBuyAgain.setVisibility(View.VISIBLE);
                    btnBuyAgain.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    btnBuyAgain.setText("再次预定");
                    btnCancelBill.setVisibility(View.VISIBLE);
                    btnCancelBill.setText("删除订单");
                    btnCancelBill.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                    llOrderFormInfo.setVisibility(View.GONE);
                }else{//剩余支付时间
                    initUIAcionBar("订单未支付");
                    llBillState.setVisibility(View.VISIBLE);
                    llUploadBill.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                    tvBillStateSign.setText("定金未支付");
                    tvBillStateReason.setVisibility(View.VISIBLE);
                    // The remaining time is 86400000 minus the elapsed time, passed to
                    // formatCountdown as a string. For example, an elapsed time of 3,600,000 gives
                    // 82,800,000 ms. It is computed once per load, so the text does not tick down
                    // while the screen is open.
                    tvBillStateReason.setText("请在"+TimeUtils.formatCountdown((86400000-(bean.server_time-bean.create_time))+"")+"内完成支付,超时订单将自动取消");
                    tvBillStateSign.setTextColor(ContextCompat.getColor(mContext,R.color.bold_text_orange));
                    tvBillStateReason.setTextColor(ContextCompat.getColor(mContext,R.color.c6));
                    btnBuyAgain.setBackgroundResource(R.drawable.btn_bg_red_upload);
                    btnBuyAgain.setVisibility(View.VISIBLE);
                    btnBuyAgain.setText("立即支付");
                    btnCancelBill.setVisibility(View.VISIBLE);
                    btnCancelBill.setText("取消订单");
                    btnCancelBill.setBackgroundResource(R.drawable.btn_bg_gray_upload);
                    llOrderFormInfo.setVisibility(View.GONE);
                }
            }
            // This is a separate if, not an else-if, but pay_status 0 and 1 cannot both hold, so
            // at most one branch runs. Any other pay_status on a non-cancelled order leaves the
            // status views untouched.
            if(bean.pay_status==1)//已支付
            {
                llUploadBill.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                llOrderFormInfo.setVisibility(View.VISIBLE);
                tvOrderFormCode.setText(orderId);
                tvOrderFormDate.setText(TimeUtils.formatDate(bean.pay_create_time + ""));
                // audit_status selects the invoice row text and colour. Cases 0, 1 and 3 keep the
                // red "取消订单" button; case 2 shows the success message and a "删除订单" button. Values
                // outside 0 to 3 change nothing here.
                switch(bean.audit_status){
                    case 0://待上传
                        initUIAcionBar("预定成功");
                        llBillState.setVisibility(View.GONE);
                        tvBillState.setText("上传购车发票");
                        tvBillState.setTextColor(ContextCompat.getColor(mContext, R.color.c6));
                        btnBuyAgain.setVisibility(View.GONE);
                        btnCancelBill.setVisibility(View.VISIBLE);
                        btnCancelBill.setText("取消订单");
                        btnCancelBill.setBackgroundResource(R.drawable.btn_bg_red_upload);
                        break;
                    case 1://审核中
                        initUIAcionBar("订单详情");
                        llBillState.setVisibility(View.GONE);
                        tvBillState.setText("审核中");
                        tvBillState.setTextColor(ContextCompat.getColor(mContext, R.color.bill_text_green));
                        btnBuyAgain.setVisibility(View.GONE);
                        btnCancelBill.setVisibility(View.VISIBLE);
                        btnCancelBill.setText("取消订单");
                        btnCancelBill.setBackgroundResource(R.drawable.btn_bg_red_upload);
                        break;
                    case 2://审核通过
                        initUIAcionBar("订单详情");
                        tvBillState.setText("审核通过");
                        tvBillState.setTextColor(ContextCompat.getColor(mContext, R.color.bill_text_green));
                        llBillState.setVisibility(View.VISIBLE);
                        tvBillStateSign.setText("恭喜你,购车成功!");
                        tvBillStateSign.setTextColor(ContextCompat.getColor(mContext, R.color.bill_text_green));
                        tvBillStateReason.setVisibility(View.GONE);
                        btnBuyAgain.setVisibility(View.GONE);
                        btnCancelBill.setVisibility(View.VISIBLE);
                        btnCancelBill.setText("删除订单");
                        btnCancelBill.setBackgroundResource(R.drawable.btn_bg_red_upload);
                        // A user_type of 0 hides the buyer-info row. Otherwise, a gouche_type of 0
                        // shows an upload prompt and any other value shows the uploaded state in
                        // green.
                        if(bean.user_type==0)
                        {
                            llUploadIsExist.setVisibility(View.GONE);
                        }else{
                            llUploadIsExist.setVisibility(View.VISIBLE);
                            if(bean.gouche_type==0)//0-未上传
                            {
                                tvUploadUserInfo.setText("上传购车用户信息");
                                tvUploadUserInfo.setTextColor(ContextCompat.getColor(mContext,R.color.text_color));
                            }else{//已上传
                                tvUploadUserInfo.setText("购车用户信息已上传");
                                tvUploadUserInfo.setTextColor(ContextCompat.getColor(mContext,R.color.bill_text_green));
                            }
                        }
                        break;
                    case 3://审核未通过
                        initUIAcionBar("订单详情");
                        llBillState.setVisibility(View.GONE);
                        tvBillState.setText("审核未通过");
                        tvBillState.setTextColor(ContextCompat.getColor(mContext,R.color.bold_text_orange));
                        btnBuyAgain.setVisibility(View.GONE);
                        btnCancelBill.setVisibility(View.VISIBLE);
                        btnCancelBill.setText("取消订单");
                        btnCancelBill.setBackgroundResource(R.drawable.btn_bg_red_upload);
                        break;
                }
            }
        }
    }

    /**
     * The button labels are captured before the switch, so the dialog cases below compare against
     * the labels the screen shows at the moment of this tap.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        buyAgainText=btnBuyAgain.getText().toString().trim();
        cancelBillText=btnCancelBill.getText().toString().trim();
        switch (v.getId())
        {
            // Always passes the order id, gouche_type and a model string joined with a space. When
            // gouche_type is non-zero, it also passes the stored buyer name, phone, payment and
            // time. Request code 12 makes onActivityResult reload the order when that screen
            // returns RESULT_OK.
            case R.id.ll_upload_user_info:
                Intent userInfoIntent = new Intent(mContext, UploadUserInfoActivity.class);
                if(orderBean.gouche_type==0){
                    userInfoIntent.putExtra("order_id", orderId);
                    userInfoIntent.putExtra("gouche_type", orderBean.gouche_type);
                    userInfoIntent.putExtra("car_model", orderBean.cpp_detail_name+" "+orderBean.car_detail_name);
                }else{
                    userInfoIntent.putExtra("order_id", orderId);
                    userInfoIntent.putExtra("gouche_type", orderBean.gouche_type);
                    userInfoIntent.putExtra("car_model", orderBean.cpp_detail_name+" "+orderBean.car_detail_name);
                    userInfoIntent.putExtra("gouche_name", orderBean.gouche_name);
                    userInfoIntent.putExtra("gouche_phone", orderBean.gouche_phone);
                    userInfoIntent.putExtra("gouche_zhifu", orderBean.gouche_zhifu);
                    userInfoIntent.putExtra("gouche_time", orderBean.gouche_time);
                }
                startActivityForResult(userInfoIntent, 12);
                break;
            // Passes the store's coordinates, name and sale address to the map screen. With no
            // store name, fillOrderDetail has already replaced this listener, so this case is not
            // reached.
            case R.id.ll_to_map:
                Intent intent_map = new Intent(mContext, MapsActivity.class);
                intent_map.putExtra("lng", orderBean.s4_map_lng);
                intent_map.putExtra("lat", orderBean.s4_map_lat);
                intent_map.putExtra("adr", orderBean.s4_name);
                intent_map.putExtra("info", orderBean.s4_sale_address);
                startActivity(intent_map);
                break;
            // This row is only visible after payment. audit_status 0 opens the single-picture
            // picker, subject to permissions; any other audit state opens BuyCarBargain2Activity
            // with the whole bean.
            case R.id.ll_upload_bill:
                if (orderBean.audit_status == 0) {
                    // Both permissions must be granted. On API levels below 23, hasPermission
                    // returns true, so the picker opens directly.
                    if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
                        AlbumHelper.init(this);
                        Intent intent = new Intent(mContext, PictureWallActivity.class);
                        intent.putExtra("number", 1);
                        intent.putExtra("bean", orderBean);
                        startActivity(intent);
                    } else {
                        // The array order puts storage first and camera second, and
                        // onRequestPermissionsResult reads grantResults by those same positions.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA},
                                PERMISSION_READ_CAMERA_STORAGE);
                    }
                } else {
                    Intent intent = new Intent(mContext, BuyCarBargain2Activity.class);
                    intent.putExtra("bean", orderBean);
                    startActivity(intent);
                }
                break;
            case R.id.tv_qcte_purchase_agreement://点击跳转购销协议
                startActivity(new Intent(mContext,AMiShiTreatyActivity.class));
                break;
            // The same button cancels or deletes depending on its label. Cancelling goes through
            // the reason dialog, and deleting goes through the confirm dialog, whose texts are set
            // after showConfirmDialog has bound its views.
            case R.id.btn_cancel_bill://取消订单和删除订单
                if("取消订单".equals(cancelBillText)){
                    showCancelReasonDialog();
                }else{
                    showConfirmDialog();
                    tvQuestionDes.setText("确认要删除该订单么？");
                    btnDialogOk.setText("确认");
                    btnDialogCancel.setText("取消");
                }
                break;
            case R.id.btn_buy_again:
                // Both rebooking labels open the car model page with tid, boxed through
                // Integer.valueOf. The "立即支付" label opens OrderPayActivity with the deposit, ids,
                // buyer details, type "3" and Act.SPECIALORDER.
                if("再次预定".equals(buyAgainText)||"重新预定".equals(buyAgainText)){
                    Intent intent = new Intent(mContext, CarsStyleDetailNewActivity.class);
                    intent.putExtra("tid",Integer.valueOf(orderBean.tid));
                    startActivity(intent);
                }else if("立即支付".equals(buyAgainText)){
                    Intent intent_z = new Intent(mContext, OrderPayActivity.class);
                    intent_z.putExtra("ding_jin", orderBean.ding_jin + "");
                    intent_z.putExtra("crId", orderBean.tid);
                    intent_z.putExtra("id", orderBean.id);
                    intent_z.putExtra("type", "3");
                    intent_z.putExtra("order_id", orderId);
                    intent_z.putExtra("name", orderBean.u_name);
                    intent_z.putExtra("phone", orderBean.u_phone);
                    intent_z.putExtra("act", Act.SPECIALORDER);
                    startActivity(intent_z);
                }
                break;
            // The submit button of the reason dialog sends the reason currently held in
            // cancelReason.
            case R.id.btn_dialog_upload://取消原因dialog提交
                cancelOrder();
                break;
            // The confirm dialog rereads the cancel button's label. While that label is anything
            // other than "取消订单", confirming deletes the order.
            case R.id.btn_dialog_ok://dialog确认取消或删除订单
                if("取消订单".equals(cancelBillText)){
                    cancelOrder();
                }else{
                    deleteOrder();
                }
                break;
            // The id spelling "cancle" matches the id in dialog_style, so it must stay in step
            // with that layout.
            case R.id.btn_dialog_cancle:
                orderDialog.dismiss();
                break;
        }
    }

    /**
     * 订单删除
     */
    private void deleteOrder()
    {
        // Posts oid to the delete endpoint. On success it broadcasts "fresh_order_list" so an
        // order list can refresh, then closes this screen. On failure it shows the server error
        // and stays open.
        showProcessDilaog();
        HashMap<String,String> params =new HashMap<String,String>();
        params.put("oid",orderId);
        NetworkRequest networkRequest=new NetworkRequest();
        networkRequest.sendRequest(ApiEndpoints.deleteOrderUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();
                showToast("删除成功");
                Intent intent = new Intent("fresh_order_list");
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onFailure(String error)
            {
                dissmissDialog();
                showToast(error);
            }
        });
    }

     /**
     * 取消订单
     */
    private void cancelOrder()
    {
        // Posts oid and con to the cancel endpoint. On success it broadcasts "fresh_order_list",
        // dismisses the reason dialog and finishes. On failure the dialog stays open, so the user
        // can retry.
        showProcessDilaog();
        HashMap<String,String> params =new HashMap<String,String>();
        params.put("oid",orderId);
        params.put("con",cancelReason);
        NetworkRequest networkRequest=new NetworkRequest();
        networkRequest.sendRequest(ApiEndpoints.cancelOrderNewUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();
                showToast("取消成功");
                Intent intent=new Intent("fresh_order_list");
                sendBroadcast(intent);
                orderDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    /**
     * Inflates a new dialog_style view on every call and reassigns orderDialog and the dialog
     * button fields. The OK text is made bold twice, through the typeface and through the paint's
     * fake-bold flag.
     */
    private void showConfirmDialog()
    {
        View myview = View.inflate(mContext, R.layout.dialog_style, null);
        btnDialogCancel = (Button) myview.findViewById(R.id.btn_dialog_cancle);
        btnDialogOk = (Button) myview.findViewById(R.id.btn_dialog_ok);
        btnDialogOk.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        btnDialogOk.getPaint().setFakeBoldText(true);
        tvQuestionDes = (TextView) myview.findViewById(R.id.question_des);
        orderDialog = new CustomDialog(this, 0, 0, myview, R.style.DialogTheme);
        btnDialogOk.setOnClickListener(OrderFormCondition2Activity.this);
        btnDialogCancel.setOnClickListener(OrderFormCondition2Activity.this);
        orderDialog.show();
    }

    /**
     * Builds a fresh reason dialog each time, so the selection and cancelReason start from the
     * default on every opening.
     */
    private void showCancelReasonDialog()
    {
        View myview = View.inflate(mContext, R.layout.dialog_cancel_style, null);
        rgDialog =(RadioGroup)myview.findViewById(R.id.rg_dialog);
        rbNoWantBuy=(RadioButton)myview.findViewById(R.id.rb_dialog_no_want_buy);
        rbHard=(RadioButton)myview.findViewById(R.id.rb_dialog_hard);
        rbError=(RadioButton)myview.findViewById(R.id.rb_dialog_error);
        rbOther=(RadioButton)myview.findViewById(R.id.rb_dialog_other);
        rbPriceHigh=(RadioButton)myview.findViewById(R.id.rb_dialog_price_height);
        btnDialogUpload = (Button) myview.findViewById(R.id.btn_dialog_upload);
        ivDialogCancel = (ImageView) myview.findViewById(R.id.iv_dialog_cancel);
        orderDialog = new CustomDialog(this, 0, 0, myview, R.style.DialogTheme);

        // check runs before the change listener is attached, so the listener does not fire for the
        // default selection, and cancelReason has to be assigned by hand right after.
        rgDialog.check(R.id.rb_dialog_no_want_buy);
        // 默认选中项的原因，与选中状态保持一致
        cancelReason="不想购买了";
        rgDialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_dialog_no_want_buy:
                        cancelReason="不想购买了";
                        break;
                    case R.id.rb_dialog_hard:
                        cancelReason="提车不方便";
                        break;
                    case R.id.rb_dialog_error:
                        cancelReason="信息填写错误,重新拍";
                        break;
                    case R.id.rb_dialog_other:
                        cancelReason="其他原因";
                        break;
                    case R.id.rb_dialog_price_height:
                        cancelReason="价格太贵了";
                        break;
                }
            }
        });

        btnDialogUpload.setOnClickListener(OrderFormCondition2Activity.this);
        // The close icon dismisses the dialog directly instead of going through onClick.
        ivDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderDialog.dismiss();
            }
        });
        orderDialog.show();
    }

    /**
     * Only request code 12 with RESULT_OK triggers a reload; other codes and cancelled results are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode) {
                case 12:
                    loadOrderDetail();
                    break;
            }
        }
    }

    /**
     * 判断是否需要动态权限
     */
    private boolean needsRuntimePermission() {
        // 6.0才用动态权限
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * 判断是否有权限
     */
    private boolean hasPermission(String permission) {
        // The short-circuit means checkSelfPermission, an API 23 method, is only called on API 23
        // and above (SDK_INT above LOLLIPOP_MR1, which is 22). Older versions grant permissions at
        // install.
        return !needsRuntimePermission() || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Index 0 is storage and index 1 is camera, matching the request array. If both are granted,
     * the picker opens as it would have from onClick. If both are denied and no rationale is due,
     * a toast points the user to settings. If only one is granted, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_READ_CAMERA_STORAGE://请求读存储和相机权限
                if (grantResults == null || grantResults.length == 0) {
                    break;
                }
                boolean isGrantedStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean isGrantedCamera = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (isGrantedStorage && isGrantedCamera) {
                    AlbumHelper.init(this);
                    Intent intent = new Intent(mContext, PictureWallActivity.class);
                    intent.putExtra("number", 1);
                    intent.putExtra("bean", orderBean);
                    startActivity(intent);
                } else if (!isGrantedStorage && !isGrantedCamera) {
                    // shouldShowRequestPermissionRationale returns false once the user has asked
                    // not to be prompted again. When it is false for both permissions, the
                    // settings hint is shown instead of asking again.
                    boolean isAlwaysShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                    if (!isAlwaysShow) {
                        Toast.makeText(mContext, "权限已拒绝请到设置页面手动开启", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Registers through mContext for the "fresh_order_detail" action. The maximum priority only
     * affects ordering when the broadcast is sent as an ordered broadcast.
     */
    private void registerOrderReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fresh_order_detail");
        intentFilter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(orderRefreshReceiver, intentFilter);
    }

    private void unregisterOrderReceiver() {
        mContext.unregisterReceiver(orderRefreshReceiver);
    }

    /**
     * Any "fresh_order_detail" broadcast reloads the details for the same orderId; broadcasts
     * without an action are ignored.
     */
    private BroadcastReceiver orderRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("fresh_order_detail")) {
                    loadOrderDetail();
                }
            }
        }
    };

    /**
     * Unregisters the receiver registered in onCreate, so it does not outlive the activity.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterOrderReceiver();
    }
}
