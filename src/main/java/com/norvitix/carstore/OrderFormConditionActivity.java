/*
 * Shows one order, fetched by the id passed in the launching intent, and lets the user pay,
 * cancel, delete, upload a contract or open related screens. onCreate binds the views, then
 * loadOrderDetail posts the id, maps the response's "order" object onto orderBean and hands it to
 * renderOrder. renderOrder picks one layout from status, pay_status, vali_code_status,
 * audit_status and ziying, sets the action bar title and wires listeners. Where a deadline
 * applies, it sets remainingMillis and countdownMode and starts the shared countdownTimer, whose
 * task ticks once a second on the UI thread. Clicks on views registered with this activity,
 * including the confirm dialog's buttons, go to one onClick, where the delete label's current text
 * decides whether OK cancels or deletes.
 */
package com.norvitix.carstore;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.dialog.CustomDialog;
import com.norvitix.entity.OrderFormConditionBean;
import com.norvitix.util.Act;
import com.norvitix.util.DateUtil;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one switch on view ids handles the back, dealer map,
 * agreement, pay, upload, review and dialog clicks; anonymous listeners are used only for the
 * re-book buttons that open CarsStyleDetailNewActivity.
 */
public class OrderFormConditionActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView voucherNumText;//凭证号
    private TextView carNameText;//车名
    private TextView usageText;//使用状态
    private TextView orderTimeText;//倒计时时间
    private Button uploadContractButton;//上传购车合同按钮
    private ImageView orderImage;//图片
    private TextView colorSquare;//颜色显示
    private TextView colorText;//颜色描述
    private TextView priceText;//现价
    private TextView guidePriceText;//指导价
    private TextView depositAmountText;//订金
    private TextView userNameText;//用户名
    private TextView userPhoneText;//用户手机号
    private RelativeLayout dealerLayout;//经销商视图
    private TextView cityText;//城市名字
    private TextView dealerNameText;//经销商名字
    private TextView dealerAddressText;//经销商地址
    private RelativeLayout amishiLayout;//阿米什协议入口
    private TextView orderTimeLabel;//订单生成时间
    private TextView deleteOrderText;//删除/取消订单
    private LinearLayout expiredLayout;//过期视图布局
    private RelativeLayout passLayout;
    private LinearLayout detailStatusLayout;
    private ImageView passIcon;
    private TextView passText;
    private TextView passDescText;
    private Button reuploadButton;
    private LinearLayout uploadFormLayout;
    private LinearLayout voucherLayout;
    private LinearLayout ziyingSuccessLayout;
    private LinearLayout buySuccessLayout;
    private LinearLayout noPayLayout;
    private TextView statusText;
    private TextView statusDescText;
    private LinearLayout timeLayout;
    private TextView desText1;
    private TextView countdownText;
    private TextView desText2;
    private LinearLayout haveTimeLayout;
    private View lineView;
    private View backView;
    private String orderId;
    /**
     * Null until showConfirmDialog first runs, and replaced by a new dialog on each later call;
     * deleteOrder and cancelOrder dismiss whichever one is current.
     */
    private CustomDialog confirmDialog;
    private TextView questionText;
    private Button okButton;
    private Button cancelButton;

    /**
     * One Timer for the whole activity: renderOrder schedules countdownTask on it, and both the
     * task and onDestroy cancel it.
     */
    private Timer countdownTimer = new Timer();
    /**
     * Milliseconds left on the active countdown, set by renderOrder and lowered by 1000 on each
     * tick of countdownTask.
     */
    private long remainingMillis;
    /**
     * Chooses which text view countdownTask writes to; see the switch inside the task.
     */
    private int countdownMode;
    /**
     * Null until the detail request succeeds; click handlers that read it are wired only after it
     * is set, except the dealer area, which checks for null.
     */
    private OrderFormConditionBean orderBean;
    private LinearLayout ziyingLayout;
    private TextView totalMoneyText;
    private TextView depositText;
    private TextView residueMoneyText;
    private TextView ismyselfText;
    private TextView orderDescText;
    private View divider;
    private TextView buyCarText1;
    private TextView buyCarText2;
    private LinearLayout ziyingTimeLayout;
    private TextView ziyingTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_form_condition);
        // The id is sent as "order_id" to the detail request and as "oid" to the delete and cancel
        // requests, and is forwarded to the pay screen.
        orderId = getIntent().getStringExtra("order_id");

        // Views must be bound before the request starts, because renderOrder writes to these
        // fields when the response arrives.
        initViews();
        loadOrderDetail();
    }

    //初始化白色ActionBar
    @Override
    public void initUIAcionBar(String title) {
        // Each call inflates a fresh custom view and replaces the previous one. When renderOrder
        // calls this more than once, as in the used-voucher branch with an audit status of 1 to 3,
        // the last title wins, and backView is rebound to the newest back area each time.
        actionBar = getActionBar();
        // Home-as-up is off because the custom layout has its own back area; its clicks reach
        // onClick as default_back_layout and finish the activity.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View actionBarView = getLayoutInflater().inflate(
                R.layout.white_actionbar, null);
        actionBar.setCustomView(actionBarView);
        backView = actionBarView.findViewById(R.id.default_back_layout);
        actionBarView.findViewById(R.id.action_bar).setBackgroundColor(getResources().getColor(R.color.text_red_background));
        actionBarView.findViewById(R.id.view_title_line).setVisibility(View.GONE);

        backView.setOnClickListener(this);
        TextView titleText = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        titleText.setText(title);
        titleText.setTextColor(getResources().getColor(R.color.white));
    }
    /**
     * Binds every view field used by renderOrder and the countdown. Only the dealer area gets a
     * listener here; the other listeners depend on the order's state and are wired in renderOrder.
     */
    private void initViews() {
        voucherNumText = (TextView) findViewById(R.id.tv_pingzheng_num);
        usageText = (TextView) findViewById(R.id.tv_is_use);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        uploadContractButton = (Button) findViewById(R.id.btn_upload_order);
        orderImage = (ImageView) findViewById(R.id.iv_order_form);
        carNameText = (TextView) findViewById(R.id.tv_order_form_car);
        colorSquare = (TextView) findViewById(R.id.tv_order_form_color_squre);
        colorText = (TextView) findViewById(R.id.tv_order_form_color_des);
        priceText = (TextView) findViewById(R.id.tv_order_form_price);
        guidePriceText = (TextView) findViewById(R.id.tv_order_form_zhidaojia);
        depositAmountText = (TextView) findViewById(R.id.tv_order_form_dingjin);
        userNameText = (TextView) findViewById(R.id.tv_car_user_name);
        userPhoneText = (TextView) findViewById(R.id.tv_user_phone);
        dealerLayout = (RelativeLayout) findViewById(R.id.rl_buy_car_4S);
        cityText = (TextView) findViewById(R.id.tv_city_name);
        dealerNameText = (TextView) findViewById(R.id.tv_4S_name);
        dealerAddressText = (TextView) findViewById(R.id.tv_4S_address);
        amishiLayout = (RelativeLayout) findViewById(R.id.rl_amishi);
        orderTimeLabel = (TextView) findViewById(R.id.tv_time_order);
        deleteOrderText = (TextView) findViewById(R.id.tv_delete_order);
        expiredLayout = (LinearLayout) findViewById(R.id.ll_out_time);
        passLayout = (RelativeLayout) findViewById(R.id.rl_is_pass);
        detailStatusLayout = (LinearLayout) findViewById(R.id.ll_detail_status);
        passIcon = (ImageView) findViewById(R.id.iv_is_pass);
        passText = (TextView) findViewById(R.id.tv_is_pass);
        passDescText = (TextView) findViewById(R.id.tv_is_pass_des);
        reuploadButton = (Button) findViewById(R.id.btn_upload_again);
        uploadFormLayout = (LinearLayout) findViewById(R.id.ll_upload_form);
        voucherLayout = (LinearLayout) findViewById(R.id.ll_show_pingzheng);
        ziyingSuccessLayout = (LinearLayout) findViewById(R.id.ll_ziying_buycar_suc);
        buySuccessLayout = (LinearLayout) findViewById(R.id.ll_buycar_suc);
        noPayLayout = (LinearLayout) findViewById(R.id.ll_no_pay);
        statusText = (TextView) findViewById(R.id.tv_status);
        statusDescText = (TextView) findViewById(R.id.tv_status_des);
        timeLayout = (LinearLayout) findViewById(R.id.ll_is_time);
        desText1 = (TextView) findViewById(R.id.tv_des_1);
        countdownText = (TextView) findViewById(R.id.tv_des_time);
        desText2 = (TextView) findViewById(R.id.tv_des_2);
        haveTimeLayout = (LinearLayout) findViewById(R.id.ll_have_time);
        lineView = findViewById(R.id.line_view);
        ziyingLayout = (LinearLayout) findViewById(R.id.ll_ziying);
        totalMoneyText = (TextView) findViewById(R.id.tv_total_money);
        depositText = (TextView) findViewById(R.id.tv_dingjin);
        residueMoneyText = (TextView) findViewById(R.id.tv_residue_money);
        ismyselfText = (TextView) findViewById(R.id.tv_order_ismyself);
        orderDescText = (TextView) findViewById(R.id.tv_order_des);
        divider = findViewById(R.id.view_line);
        buyCarText1 = (TextView) findViewById(R.id.tv_buycar_1);
        buyCarText2 = (TextView) findViewById(R.id.tv_buycar_2);
        ziyingTimeLayout = (LinearLayout) findViewById(R.id.ll_ziying_time);
        ziyingTimeText = (TextView) findViewById(R.id.tv_ziying_time);

        // This listener is registered before any order has loaded, which is why onClick checks
        // orderBean for null in the rl_buy_car_4S case.
        dealerLayout.setOnClickListener(this);
    }

    /**
     * 加载订单详情
     */
    private void loadOrderDetail() {
        // The progress dialog shown here is dismissed first thing in both callbacks.
        showProcessDilaog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        NetworkRequest request = new NetworkRequest();
        // On success the response text is parsed as a JSON object, and its "order" member is
        // mapped by fastjson onto OrderFormConditionBean. The result is stored in orderBean and
        // then rendered. orderBean is assigned before renderOrder runs, so the listeners that
        // renderOrder wires can read it.
        request.send(ApiEndpoints.tejiache4OrderDetailUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.e("haha", "object11 == " + object);
                dissmissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    orderBean = JSON.parseObject(jsonObject.getJSONObject("order").toString(), OrderFormConditionBean.class);
                    renderOrder(orderBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                // On failure the server message is toasted and the views keep their layout
                // defaults; orderBean stays null.
                dissmissDialog();
                showToast(strMsg);
            }
        });
    }

    /**
     * Deletes the order by its id. On success it dismisses the confirm dialog and closes this
     * screen. It is called only from the dialog's OK button, so confirmDialog has already been
     * created by showConfirmDialog.
     */
    private void deleteOrder() {
        showProcessDilaog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oid", orderId);
        NetworkRequest request = new NetworkRequest();
        request.send(ApiEndpoints.deleteOrderUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                showToast("删除成功");
                confirmDialog.dismiss();
                OrderFormConditionActivity.this.finish();
            }

            @Override
            public void onFailure(String strMsg) {
                dissmissDialog();
                showToast(strMsg);
            }
        });
    }

    /**
     * Same flow as deleteOrder but against the cancel endpoint. It is reached when the delete
     * label holds the cancel text, and on success the activity finishes rather than re-rendering.
     */
    private void cancelOrder() {
        showProcessDilaog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oid", orderId);
        NetworkRequest request = new NetworkRequest();
        request.send(ApiEndpoints.cancelOrderNewUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                dissmissDialog();
                showToast("取消成功");
                confirmDialog.dismiss();
                OrderFormConditionActivity.this.finish();
            }

            @Override
            public void onFailure(String strMsg) {
                dissmissDialog();
                showToast(strMsg);
            }
        });
    }

    /**
     * Builds the screen from one order in three steps. The ziying check sets the car name and, for
     * ziying orders, the total, deposit and balance. The state block picks one layout, title and
     * set of listeners. The tail fills the fields that every state shares. Within the state block,
     * status 1 is handled as refund or cancel, and any other status goes by pay_status 1, 4 or 0.
     * Other pay_status values there leave the state views as the layout defines them.
     */
    private void renderOrder(OrderFormConditionBean bean) {
        /*主要模式类型
                   1、待付款
                   2、已取消
                   3、已支付
                   4、审核中
                   5、审核通过
                   6、审核不通过
                   7、已使用
                   8、已退款
                   9、正在退款
        */
        //先判断是否是自营
        if (bean.ziying == 1) {
            // Only this branch prefixes the name with spaces and shows ismyselfText.
            carNameText.setText("        " + bean.car_detail_name);
            ismyselfText.setVisibility(View.VISIBLE);
            ziyingLayout.setVisibility(View.VISIBLE);
            totalMoneyText.setText("￥"+MoneyFormatUtil.formatAmount(bean.current_price + ""));
            depositText.setText("￥"+ MoneyFormatUtil.formatAmount(bean.ding_jin+""));
            // The balance is current_price minus ding_jin before formatting; for example, 158000
            // and 5000 give 153000, shown after the ￥ sign.
            residueMoneyText.setText("￥"+ MoneyFormatUtil.formatAmount((bean.current_price-bean.ding_jin)+""));
        } else {
            carNameText.setText(bean.car_detail_name);
            ismyselfText.setVisibility(View.GONE);
            ziyingLayout.setVisibility(View.GONE);
        }
        /**======================状态判断区=====================**/
        if(bean.status != 1){
            // pay_status 1, 4 and 0 are tested with separate ifs, but since one field holds one
            // value, at most one of them runs.
            if (1 == bean.pay_status) {//已付款
                // Here remainingMillis holds the time elapsed since payment, not the time left. It
                // is only compared with the 7-day limit and is overwritten before any countdown
                // starts.
                remainingMillis = bean.server_time - bean.pay_create_time;
                if(bean.vali_code_status == 0){//凭证状态：0为未使用
                    // 7*24*60*60*1000 is 604,800,000 ms, which fits in an int. For example, a
                    // payment 3 days ago gives 259,200,000 ms, within the limit, so the
                    // booking-success layout shows. A payment 8 days ago gives 691,200,000 ms, and
                    // the expired layout shows.
                    if(remainingMillis <= 7*24*60*60*1000){//如果小于7天
                        initUIAcionBar("预订成功");
                        voucherNumText.setText(bean.vali_code);
                        usageText.setText("可使用");
                        usageText.setBackgroundResource(R.drawable.bg_text_green_line_box);
                        deleteOrderText.setText("取消订单");
                        // deleteOrderText gets the cancel text, which onClick later reads back to
                        // choose cancelOrder over deleteOrder.
                        deleteOrderText.setOnClickListener(this);


                        // Non-ziying orders count down in orderTimeText through mode 1. Ziying
                        // orders use mode 2 and ziyingTimeText, with a different voucher
                        // background and the pay-the-balance hint.
                        if(bean.ziying == 0){//非自营单
                            detailStatusLayout.setVisibility(View.VISIBLE);
                            expiredLayout.setVisibility(View.GONE);
                            buySuccessLayout.setVisibility(View.GONE);
                            voucherLayout.setVisibility(View.VISIBLE);
                            haveTimeLayout.setVisibility(View.GONE);

                            detailStatusLayout.setVisibility(View.VISIBLE);
                            expiredLayout.setVisibility(View.GONE);
                            voucherLayout.setVisibility(View.VISIBLE);
                            haveTimeLayout.setVisibility(View.VISIBLE);
                            uploadFormLayout.setVisibility(View.GONE);
                            passLayout.setVisibility(View.GONE);
                            lineView.setVisibility(View.GONE);
                            buySuccessLayout.setVisibility(View.GONE);
                            orderDescText.setVisibility(View.VISIBLE);
                            // This is seven days minus the time since creation, not since payment.
                            // For example, an order created 2 days ago leaves 604,800,000 −
                            // 172,800,000 = 432,000,000 ms, or five days, to count down.
                            remainingMillis = 7 * 24 * 60 * 60 * 1000 - (Long.valueOf(bean.server_time) - Long.valueOf(bean.create_time));
                            countdownMode = 1;
                            // Delay 0 and period 1000 ms mean the first tick runs at once. Because
                            // the task subtracts before it displays, the first shown value is
                            // already one second below the one computed here.
                            countdownTimer.schedule(countdownTask, 0, 1 * 1000);
                            voucherLayout.setBackgroundResource(R.drawable.bg_text_white_line_box);
                        }else {//自营单
                            uploadFormLayout.setVisibility(View.GONE);
                            voucherLayout.setVisibility(View.VISIBLE);
                            detailStatusLayout.setVisibility(View.VISIBLE);
                            ziyingTimeLayout.setVisibility(View.VISIBLE);
                            orderTimeText.setVisibility(View.GONE);
                            buyCarText2.setVisibility(View.GONE);
                            voucherLayout.setBackgroundResource(R.drawable.icon_shangban);
                            buyCarText1.setText("以此凭证到店支付尾款购车");
                            remainingMillis = 7 * 24 * 60 * 60 * 1000 - (Long.valueOf(bean.server_time) - Long.valueOf(bean.create_time));
                            countdownMode = 2;
                            countdownTimer.schedule(countdownTask, 0, 1 * 1000);
                        }

                    }else {//大于7天 预定已过期
                        // A paid, unused voucher older than 7 days shows only the expired and
                        // no-pay panels. Its button opens CarsStyleDetailNewActivity for the same
                        // tid to book again instead of paying.
                        initUIAcionBar("凭证已过期");
                        expiredLayout.setVisibility(View.VISIBLE);
                        noPayLayout.setVisibility(View.VISIBLE);
                        ziyingSuccessLayout.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.GONE);
                        statusDescText.setVisibility(View.VISIBLE);
                        orderDescText.setVisibility(View.GONE);

                        detailStatusLayout.setVisibility(View.GONE);
                        statusDescText.setText("你未及时到店购车，凭证已过期，订单已作废。");
                        statusText.setText("凭证已过期");
                        reuploadButton.setText("再次预定");
                        reuploadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(OrderFormConditionActivity.this, CarsStyleDetailNewActivity.class);
                                intent.putExtra("tid", Integer.valueOf(bean.tid));
                                startActivity(intent);
                            }
                        });
                    }
                }else {
                    // A vali_code_status other than 0 takes this branch. Ziying orders show the
                    // purchase-success panel with a delete option and no voucher. Other orders
                    // show the voucher as used and then branch on audit_status.
                    if(bean.ziying == 1){
                        initUIAcionBar("购车成功");

                        detailStatusLayout.setVisibility(View.VISIBLE);
                        buySuccessLayout.setVisibility(View.VISIBLE);
                        deleteOrderText.setVisibility(View.VISIBLE);
                        deleteOrderText.setOnClickListener(this);
                        divider.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                        voucherLayout.setVisibility(View.GONE);
                        buySuccessLayout.setBackgroundResource(R.drawable.bg_white_box);
                    }else {
                        initUIAcionBar("凭证已使用");

                        detailStatusLayout.setVisibility(View.VISIBLE);
                        expiredLayout.setVisibility(View.GONE);
                        buySuccessLayout.setVisibility(View.GONE);
                        voucherLayout.setVisibility(View.VISIBLE);
                        haveTimeLayout.setVisibility(View.GONE);
                        orderDescText.setVisibility(View.GONE);
                        usageText.setText("已使用");
                        usageText.setBackgroundResource(R.drawable.bg_text_gray_line_box);
                        usageText.setTextColor(getResources().getColor(R.color.gray_color));
                        voucherLayout.setBackgroundResource(R.drawable.icon_shangban);
                        // audit_status 0 offers the contract upload through uploadContractButton.
                        // The delete label is given the delete text and a listener but is hidden.
                        if(bean.audit_status==0) {
                            uploadFormLayout.setVisibility(View.VISIBLE);
                            uploadContractButton.setText("上传购车合同返还订金");
                            orderDescText.setVisibility(View.VISIBLE);
                            deleteOrderText.setVisibility(View.GONE);
                            orderDescText.setVisibility(View.GONE);
                            deleteOrderText.setText("删除订单");
                            lineView.setVisibility(View.GONE);
                            deleteOrderText.setOnClickListener(this);
                            uploadContractButton.setOnClickListener(this);
                        }
                        // audit_status 1 to 3 each show the review panel with their own text,
                        // color and icon, and replace the title with a generic one. A click on the
                        // panel opens BuyCarBargainActivity with the whole bean.
                        if(1 == bean.audit_status){//审核中
                            initUIAcionBar("订单详情");
                            uploadFormLayout.setVisibility(View.GONE);
                            passLayout.setVisibility(View.VISIBLE);
                            deleteOrderText.setVisibility(View.GONE);
                            passText.setText("审核中...");
                            passDescText.setText("将在5天内审核");
                            passText.setTextColor(getResources().getColor(R.color.orange_text));
                            passIcon.setBackgroundResource(R.drawable.icon_shenhe_zhong);
                            passLayout.setOnClickListener(this);
                        }
                        // Unlike the in-review case, this case leaves deleteOrderText's visibility
                        // as the earlier steps set it and only relabels it for deletion.
                        if(2 == bean.audit_status){//审核通过
                            initUIAcionBar("订单详情");
                            uploadFormLayout.setVisibility(View.GONE);
                            passLayout.setVisibility(View.VISIBLE);

                            passText.setText("已审核通过");
                            passText.setTextColor(getResources().getColor(R.color.price_down));
                            passDescText.setText("订金将于5天内返还给你");
                            deleteOrderText.setText("删除订单");
                            passIcon.setBackgroundResource(R.drawable.icon_shenhe_pass);
                            passLayout.setOnClickListener(this);
                        }
                        if(3 == bean.audit_status){//审核不通过
                            initUIAcionBar("订单详情");
                            uploadFormLayout.setVisibility(View.GONE);
                            passLayout.setVisibility(View.VISIBLE);

                            passText.setText("未审核通过");
                            deleteOrderText.setText("删除订单");
                            passText.setTextColor(getResources().getColor(R.color.text_red));
                            passDescText.setText("请查看原因并重新上传");
                            passIcon.setBackgroundResource(R.drawable.icon_shenhe_no_pass);
                            passLayout.setOnClickListener(this);
                        }
                    }
                }
            }
            // pay_status 4 outside status 1 is shown as a finished purchase with the deposit
            // returned. The review panel shows the pass state with a refund date formatted from
            // finish_tui_time.
            if (bean.pay_status == 4){//订金已返还
                initUIAcionBar("购车成功");
                passLayout.setVisibility(View.VISIBLE);
                detailStatusLayout.setVisibility(View.VISIBLE);
                buySuccessLayout.setVisibility(View.VISIBLE);
                deleteOrderText.setVisibility(View.VISIBLE);
                deleteOrderText.setText("删除订单");
                divider.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                voucherLayout.setVisibility(View.GONE);
                buySuccessLayout.setBackgroundResource(R.drawable.icon_shangban);

                passText.setText("已审核通过");
                passText.setTextColor(getResources().getColor(R.color.price_down));
                passDescText.setText("订金已于"+ TimeUtils.formatDate(bean.finish_tui_time)+" 返还给原支付方");
                passIcon.setBackgroundResource(R.drawable.icon_shenhe_pass);
                passLayout.setOnClickListener(this);
                deleteOrderText.setOnClickListener(this);
            }
            // Unpaid orders get a 15-minute window measured from create_time against server_time,
            // so the decision uses only values from the response.
            if(bean.pay_status == 0){//待付款
                long diff = Long.valueOf(bean.server_time) - Long.valueOf(bean.create_time);
                // 15*60*1000 is 900,000 ms. An order created 20 minutes ago gives 1,200,000 ms,
                // over the limit, so it is shown as cancelled by timeout with re-book and delete
                // options. One created 10 minutes ago gives 600,000 ms and gets the pay layout.
                if(diff > 15*60*1000){//超过15分钟，进入支付超时
                    initUIAcionBar("支付超时");
                    detailStatusLayout.setVisibility(View.GONE);
                    expiredLayout.setVisibility(View.VISIBLE);
                    ziyingSuccessLayout.setVisibility(View.GONE);
                    noPayLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.GONE);
                    statusDescText.setVisibility(View.VISIBLE);
                    orderDescText.setVisibility(View.GONE);
                    statusDescText.setText("超过支付时间，订单已自动取消");
                    statusText.setText("订单已取消");
                    reuploadButton.setText("再次预订");
                    deleteOrderText.setText("删除订单");
                    reuploadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OrderFormConditionActivity.this, CarsStyleDetailNewActivity.class);
                            intent.putExtra("tid", Integer.valueOf(bean.tid));
                            startActivity(intent);
                        }
                    });
                    deleteOrderText.setOnClickListener(this);
                }else{
                    initUIAcionBar("待付款");
                    noPayLayout.setVisibility(View.VISIBLE);
                    detailStatusLayout.setVisibility(View.GONE);
                    statusDescText.setVisibility(View.GONE);
                    expiredLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);
                    reuploadButton.setText("立即付款");
                    statusText.setText("订金未付款");
                    Log.e("haha", "订金未付款");
                    desText1.setText("请在");
                    //获取倒计时时间
                    remainingMillis = 15 * 60 * 1000 - (bean.server_time - bean.create_time);
                    countdownMode = 0;
                    countdownTimer.schedule(countdownTask, 0, 1 * 1000);
                    desText2.setText("内支付定金，否则订单将自动取消。");
                    deleteOrderText.setText("取消订单");
                    deleteOrderText.setOnClickListener(this);
                    // Only in this state does reuploadButton go to onClick's btn_upload_again
                    // case, which opens OrderPayActivity. The other states give the button an
                    // anonymous listener that re-books.
                    reuploadButton.setOnClickListener(this);
                }
            }
        }else if(bean.status == 1){
            // Under status 1, pay_status 3, 5 and 6 all show the refund-in-progress panel with no
            // delete option. pay_status 4 is a completed refund, and any other value is shown as
            // cancelled.
            if(3 == bean.pay_status || 5 == bean.pay_status || 6 == bean.pay_status){
                initUIAcionBar("正在退款");
                detailStatusLayout.setVisibility(View.GONE);
                expiredLayout.setVisibility(View.VISIBLE);
                ziyingSuccessLayout.setVisibility(View.GONE);
                noPayLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                statusDescText.setVisibility(View.VISIBLE);
                orderDescText.setVisibility(View.GONE);
                statusDescText.setText("定金将于5天内退回原支付方，请耐心等待。");
                statusText.setText("已发起退款");
                reuploadButton.setText("再次预订");
                reuploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(OrderFormConditionActivity.this, CarsStyleDetailNewActivity.class);
                        intent.putExtra("tid", Integer.valueOf(bean.tid));
                        startActivity(intent);
                    }
                });
                divider.setVisibility(View.GONE);
                deleteOrderText.setVisibility(View.GONE);
            }else if(bean.pay_status == 4){
                Log.e("haha","退款");
                initUIAcionBar("已退款");
                orderDescText.setVisibility(View.GONE);
                // A completed refund on a used voucher is shown like a finished purchase, with the
                // review panel in the pass state. An unused voucher shows the no-pay panel with
                // the refund date and a re-book button.
                if(bean.vali_code_status != 0){
                    Log.e("haha","使用退款");
                    expiredLayout.setVisibility(View.GONE);
                    detailStatusLayout.setVisibility(View.VISIBLE);
                    buySuccessLayout.setVisibility(View.VISIBLE);
                    voucherLayout.setVisibility(View.GONE);
                    uploadFormLayout.setVisibility(View.GONE);
                    passLayout.setVisibility(View.VISIBLE);
                    passText.setText("已审核通过");
                    passText.setTextColor(getResources().getColor(R.color.price_down));
                    passDescText.setText("订金已于"+ TimeUtils.formatDate(bean.finish_tui_time)+" 返还给原支付方");
                    passIcon.setBackgroundResource(R.drawable.icon_shenhe_pass);
                    deleteOrderText.setText("删除订单");
                    passLayout.setOnClickListener(this);
                }else {
                    Log.e("haha","未使用退款");
                    detailStatusLayout.setVisibility(View.GONE);
                    expiredLayout.setVisibility(View.VISIBLE);
                    ziyingSuccessLayout.setVisibility(View.GONE);
                    noPayLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.GONE);
                    statusDescText.setVisibility(View.VISIBLE);
                    statusDescText.setText(TimeUtils.formatTime(bean.finish_tui_time));
                    statusText.setText("订金已退回");

                    statusDescText.setText("订金已于" + TimeUtils.formatTime(bean.finish_tui_time) + "退回原支付方");
                    reuploadButton.setText("再次预订");
                    reuploadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OrderFormConditionActivity.this, CarsStyleDetailNewActivity.class);
                            intent.putExtra("tid", Integer.valueOf(bean.tid));
                            startActivity(intent);
                        }
                    });
                    deleteOrderText.setVisibility(View.GONE);
                }
            }else {
                // Fallback for status 1: the title, headline and description all show the
                // cancelled text, and delete and re-book are both offered.
                initUIAcionBar("订单已取消");
                detailStatusLayout.setVisibility(View.GONE);
                expiredLayout.setVisibility(View.VISIBLE);
                ziyingSuccessLayout.setVisibility(View.GONE);
                noPayLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                statusDescText.setVisibility(View.VISIBLE);
                orderDescText.setVisibility(View.GONE);
                // The order detail carries no cancel time, so no date is shown.
                statusDescText.setText("订单已取消");
                statusText.setText("订单已取消");
                reuploadButton.setText("再次预订");
                deleteOrderText.setText("删除订单");
                deleteOrderText.setOnClickListener(this);
                reuploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(OrderFormConditionActivity.this, CarsStyleDetailNewActivity.class);
                        intent.putExtra("tid", Integer.valueOf(bean.tid));
                        startActivity(intent);
                    }
                });
            }
        }
        /**======================状态判断区=====================**/
        voucherNumText.setText(bean.vali_code);
        ImageDisplayUtils.displayUnscaled(orderImage, bean.cpp_detail_image);

        // cheshen_value is read as a hex color without its '#'. Color.parseColor throws
        // IllegalArgumentException for text it cannot parse, which stops the rest of this method.
        colorSquare.setBackgroundColor(Color.parseColor("#"+bean.cheshen_value));
        colorText.setText(bean.cheshen_color);
        // Prices are divided by 10000.0 so they show in units of ten thousand; for example, 158000
        // becomes 15.8. Only the guide price gets the 万 suffix.
        priceText.setText(Integer.valueOf(bean.current_price) / 10000.0 + "");
        guidePriceText.setText(Integer.valueOf(bean.zhi_dao_jia) / 10000.0 + "万");
        // Strike-through is added to the paint's flags; the others, such as anti-alias, are kept.
        guidePriceText.setPaintFlags(guidePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
        depositAmountText.setText("订金：￥" + bean.ding_jin);
        userNameText.setText(bean.u_name);
        userPhoneText.setText(bean.u_phone);
        cityText.setText(bean.s4_city_name);
        dealerNameText.setText(bean.s4_name);
        dealerAddressText.setText(bean.s4_sale_address);
        // create_time is turned into a string before it is passed to formatDate.
        orderTimeLabel.setText(TimeUtils.formatDate("" + bean.create_time));

        // The agreement entry becomes clickable only after an order has rendered.
        amishiLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The review panel's listener is set only in renderOrder, after orderBean is assigned,
            // and the bean travels to BuyCarBargainActivity as the "bean" extra.
            case R.id.rl_is_pass:
                Intent intent = new Intent(mContext, BuyCarBargainActivity.class);
                intent.putExtra("bean", orderBean);
                startActivity(intent);
                break;
            case R.id.default_back_layout:
                finish();
                break;
            // The extras carry the deposit as a string, tid as crId, the order's id, type "3", the
            // stored order id, the user's name and phone, and Act.SPECIALORDER.
            case R.id.btn_upload_again:
                Intent intent1 = new Intent(mContext, OrderPayActivity.class);
                intent1.putExtra("ding_jin", ""+orderBean.ding_jin);
                intent1.putExtra("crId", orderBean.tid);
                intent1.putExtra("id", orderBean.id);
                intent1.putExtra("type", "3");
                intent1.putExtra("order_id", orderId);
                intent1.putExtra("name", orderBean.u_name);
                intent1.putExtra("phone", orderBean.u_phone);
                intent1.putExtra("act", Act.SPECIALORDER);
                startActivity(intent1);
                break;
            // Records a stats event, initialises AlbumHelper with this activity, then opens
            // PictureWallActivity with number 1 and the order bean.
            case R.id.btn_upload_order:
                StatService.onEvent(mContext, "Order_Contract", "订单-上传购车合同");
                AlbumHelper.init(this);
                Intent intent2 = new Intent(mContext, PictureWallActivity.class);
                intent2.putExtra("number", 1);
                intent2.putExtra("bean", orderBean);
                startActivity(intent2);
                break;
            // A click that arrives before the detail response finds orderBean null and does
            // nothing. Otherwise MapsActivity gets the dealer's coordinates, name and address.
            case R.id.rl_buy_car_4S:
                if(orderBean != null){
                    Intent intent5 = new Intent(this, MapsActivity.class);
                    intent5.putExtra("lng", orderBean.s4_map_lng);
                    intent5.putExtra("lat", orderBean.s4_map_lat);
                    intent5.putExtra("adr", orderBean.s4_name);
                    intent5.putExtra("info", orderBean.s4_sale_address);
                    startActivity(intent5);
                }
                break;
            case R.id.rl_amishi://跳到阿米什协议
                startActivity(new Intent(mContext, AMiShiTreatyActivity.class));
                break;
            // Opens a new confirm dialog, then sets its text from the label. The cancel text gives
            // the cancel question and also logs a paid or unpaid cancel event by pay_status. Any
            // other label gives the delete question.
            case R.id.tv_delete_order://删除或取消订单
                showConfirmDialog();
                if("取消订单".equals(deleteOrderText.getText().toString().trim())){
                    questionText.setText("确认要取消该订单么？");
                    okButton.setText("确认");
                    cancelButton.setText("返回");
                    if(orderBean.pay_status == 1){
                        StatService.onEvent(mContext, "Order_Paid_Cancel", "订单-已支付取消");
                    }else {
                        StatService.onEvent(mContext, "Order_Notpaid_Cancel", "订单-未支付取消");
                    }
                }else {
                    questionText.setText("确认要删除该订单么？");
                    okButton.setText("确认");
                    cancelButton.setText("取消");
                }
                break;
            case R.id.btn_dialog_ok:
                // The label is read again at confirm time, so the request sent matches the
                // question the dialog showed.
                if("取消订单".equals(deleteOrderText.getText().toString().trim())){
                    cancelOrder();
                }else {
                    deleteOrder();
                }
                break;
            case R.id.btn_dialog_cancle:
                // This button dismisses the dialog. On OK the dialog stays up until a
                // successful request dismisses it and finishes the whole activity.
                confirmDialog.dismiss();
                break;
        }

    }

    /**
     * Inflates a fresh dialog layout on each call and rebinds okButton, cancelButton, questionText
     * and confirmDialog to it. Both buttons send their clicks back to onClick by view id. The OK
     * text is made bold both through the typeface and through fake-bold paint.
     */
    private void showConfirmDialog() {
        View dialogView = View.inflate(mContext, R.layout.dialog_style, null);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_dialog_cancle);
        okButton = (Button) dialogView.findViewById(R.id.btn_dialog_ok);
        okButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        okButton.getPaint().setFakeBoldText(true);
        questionText = (TextView) dialogView.findViewById(R.id.question_des);
        confirmDialog = new CustomDialog(OrderFormConditionActivity.this, 0, 0, dialogView,
                R.style.DialogTheme);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmDialog.show();
    }

    //倒计时的计时定时器
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // Timer runs this task on its own thread, so runOnUiThread moves the decrement and the
            // view update onto the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each tick subtracts one second and then displays. The tick that takes the
                    // value below zero cancels countdownTimer, which stops further ticks, and
                    // still shows that value. For example, 1,500 ms left shows 500, and the next
                    // tick shows -500 and cancels the timer.
                    remainingMillis = remainingMillis - 1000;
                    if(remainingMillis < 0){
                        countdownTimer.cancel();
                    }
                    // Mode 0 writes the payment countdown text, mode 1 orderTimeText for the
                    // booking window and mode 2 ziyingTimeText; any other value updates nothing.
                    switch (countdownMode){
                        case 0:
                            //显示订金倒计时
                            countdownText.setText(TimeUtils.formatCountdown(remainingMillis + ""));
                            break;
                        case 1:
                            //显示状态倒计时
                            orderTimeText.setText(TimeUtils.formatCountdown(remainingMillis + ""));
                            break;
                        case 2:
                            ziyingTimeText.setText(TimeUtils.formatCountdown(remainingMillis + ""));
                            break;
                        default:
                            break;
                    }
                }
            });


        }
    };

    @Override
    protected void onResume() {
        // Page-start and page-end events are paired under the same page name in onResume and
        // onPause, so the stats service can time each visit.
        StatService.onPageStart(mContext, "特价车订单");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(mContext, "特价车订单");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer discards the scheduled task, so it stops posting updates to this
        // activity's views once the activity is destroyed.
        countdownTimer.cancel();
        super.onDestroy();
    }
}
