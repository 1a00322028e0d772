/*
 * Shows one car reservation order, picked by the crId extra, and lets the user act on it. onCreate
 * binds the views, attaches click handlers, requests the order through CarReserveApi and registers
 * a broadcast receiver. The success callback stores the result in orderDetail and fills every
 * section, choosing visibility and labels from the order's review id, validation record, order
 * status and deposit code. Clicks read orderDetail, so until a load succeeds only the cancel
 * control responds. A successful cancel and an OK result from the assessment screen both call
 * loadOrderDetail again, which repaints the page from fresh data, while the refresh broadcast
 * closes the screen instead.
 */
package com.norvitix.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.activity.ViolateAddressMapActivity;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.CarReserveApi;
import com.norvitix.api.LoginRequest;
import com.norvitix.entity.OrderDetailBeen;
import com.norvitix.entity.OrderInfoBeen;
import com.norvitix.util.TimeUtils;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import io.rong.imkit.RongIM;

import java.util.HashMap;

/**
 * Activity for one order; it is also the click listener for its own controls, dispatching on view
 * id in onClick.
 */
public class OrderDetailActivity extends BaseActivity {
    private ScrollView scrollView;
    private ImageView carImage;
    private TextView carName;
    private TextView guidePrice;
    private LinearLayout rewardOneLayout;
    private LinearLayout rewardTwoLayout;
    private LinearLayout rewardThreeLayout;
    private TextView rewardOne;
    private TextView rewardTwo;
    private TextView rewardThree;
    private TextView finalPrice;
    private ImageView adviserImage;
    private TextView adviserName;
    private TextView adviserNum;
    private RatingBar adviserRatingBar;
    private TextView adviserStar;
    private TextView colorText;
    private TextView timeText;
    private TextView modeText;
    private TextView cityText;
    private TextView dealerText;
    private TextView addressText;
    private LinearLayout addressLayout;
    private TextView dateText;
    private TextView numberText;
    private ImageView commentImage;
    private TextView commentName;
    private TextView commentTime;
    private RatingBar commentRatingBar;
    private TextView commentStar;
    private TextView commentAssess;
    private TextView userStatus;
    private TextView userName;
    private TextView userPhone;
    private TextView userPrice;
    private ImageView invoiceImage;
    private TextView userAddress;
    private TextView cancelText;
    private TextView prizeText;
    private TextView msgText;
    private TextView submitText;
    private View heightView;
    private LinearLayout submitLayout;
    private LinearLayout depositLayout;

    /**
     * Null until the first successful load; onClick returns early on null for every control except
     * cancel, and each reload replaces it whole.
     */
    private OrderDetailBeen orderDetail;

    /**
     * Order key read from the launching intent; it is the only parameter of both the detail and
     * cancel requests and is forwarded to the payment and assessment screens.
     */
    private String crId;
    private LinearLayout userLayout;
    private LinearLayout commentLayout;
    private LinearLayout incompleteLayout;
    private LinearLayout completeLayout;

    /**
     * Both start at -1 so onPrepareOptionsMenu hides the menu item until a load copies the real
     * review id and status into them.
     */
    private int dealerReviewId = -1;
    private int orderStatus = -1;
    private TextView onlineChat;
    private TextView phoneCall;
    private TextView depositText;
    private TextView depositStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initUIAcionBar("订单详细");
        // crId must be read before loadOrderDetail, which puts it into the request, and views must
        // be bound before initListeners, which dereferences them.
        crId = this.getIntent().getStringExtra("crId");
        initViews();
        initListeners();
        loadOrderDetail();
        registerRefreshReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added with an empty title; onPrepareOptionsMenu either gives it its label or
        // hides it, and SHOW_AS_ACTION_ALWAYS keeps it on the action bar when shown.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the assessment screen with type 0 under request code 1, so a RESULT_OK return
        // reloads the order in onActivityResult. orderDetail is set here, because the item becomes
        // visible only after dealerReviewId has been copied from a loaded order.
        if (item.getItemId() == Menu.FIRST) {
            Intent intent = new Intent(mContext, OrderAssessActivity.class);
            intent.putExtra("carDetailId", orderDetail.car_detail_id);
            intent.putExtra("crId", crId);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shown only for a loaded order with no dealer review (id 0) that is not cancelled (status
        // 1). Example: review id 0 with status 2 gets the purchase-review title; review id 5,
        // status 1 or the initial -1 hides it.
        if (dealerReviewId == 0 && orderStatus != 1) {
            menu.findItem(Menu.FIRST).setTitle("购车评价");
        } else {
            menu.findItem(Menu.FIRST).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void initViews() {
        // Each widget is looked up once here and kept in a field; the adviser_detail ids are the
        // chat and phone controls, and the order_detail_yxj ids form the deposit row.
        scrollView = (ScrollView) findViewById(R.id.order_detail_scrollview);
        heightView = findViewById(R.id.order_detail_height);
        submitLayout = (LinearLayout) findViewById(R.id.order_detail_submit_ll);
        carImage = (ImageView) findViewById(R.id.order_detail_image);
        carName = (TextView) findViewById(R.id.order_detail_name);
        guidePrice = (TextView) findViewById(R.id.order_detail_price);
        rewardOneLayout = (LinearLayout) findViewById(R.id.order_detail_reward_one_ll);
        rewardTwoLayout = (LinearLayout) findViewById(R.id.order_detail_reward_two_ll);
        rewardThreeLayout = (LinearLayout) findViewById(R.id.order_detail_reward_three_ll);
        rewardOne = (TextView) findViewById(R.id.order_detail_reward_one);
        rewardTwo = (TextView) findViewById(R.id.order_detail_reward_two);
        rewardThree = (TextView) findViewById(R.id.order_detail_reward_three);
        finalPrice = (TextView) findViewById(R.id.order_detail_final_price);
        adviserImage = (ImageView) findViewById(R.id.order_detail_adviser_image);
        adviserName = (TextView) findViewById(R.id.order_detail_adviser_name);
        adviserNum = (TextView) findViewById(R.id.order_detail_adviser_num);
        adviserRatingBar = (RatingBar) findViewById(R.id.order_detail_adviser_ratingbar);
        adviserStar = (TextView) findViewById(R.id.order_detail_adviser_star);
        colorText = (TextView) findViewById(R.id.order_detail_color);
        timeText = (TextView) findViewById(R.id.order_detail_time);
        modeText = (TextView) findViewById(R.id.order_detail_mode);
        cityText = (TextView) findViewById(R.id.order_detail_city);
        dealerText = (TextView) findViewById(R.id.order_detail_dealer);
        addressText = (TextView) findViewById(R.id.order_detail_address);
        prizeText = (TextView) findViewById(R.id.order_detail_prize);
        msgText = (TextView) findViewById(R.id.tv_msg);
        submitText = (TextView) findViewById(R.id.order_detail_submit);
        dateText = (TextView) findViewById(R.id.order_detail_date);
        numberText = (TextView) findViewById(R.id.order_detail_number);
        commentImage = (ImageView) findViewById(R.id.order_detail_comment_image);
        commentName = (TextView) findViewById(R.id.order_detail_comment_name);
        commentTime = (TextView) findViewById(R.id.order_detail_comment_time);
        commentRatingBar = (RatingBar) findViewById(R.id.order_detail_comment_ratingbar);
        commentStar = (TextView) findViewById(R.id.order_detail_comment_star);
        commentAssess = (TextView) findViewById(R.id.order_detail_comment_assess);
        cancelText = (TextView) findViewById(R.id.order_detail_cancel);
        userStatus = (TextView) findViewById(R.id.order_detail_user_status);
        userName = (TextView) findViewById(R.id.order_detail_user_name);
        userPhone = (TextView) findViewById(R.id.order_detail_user_phone);
        userPrice = (TextView) findViewById(R.id.order_detail_user_price);
        invoiceImage = (ImageView) findViewById(R.id.order_detail_user_fapiao);
        userAddress = (TextView) findViewById(R.id.order_detail_user_address);
        userLayout = (LinearLayout) findViewById(R.id.order_detail_user_ll);
        commentLayout = (LinearLayout) findViewById(R.id.order_detail_comment_ll);
        incompleteLayout = (LinearLayout) findViewById(R.id.order_detail_incomplete_ll);
        completeLayout = (LinearLayout) findViewById(R.id.order_detail_complete_ll);
        addressLayout = (LinearLayout) findViewById(R.id.order_detail_address_rl);

        onlineChat = (TextView) findViewById(R.id.adviser_detail_adviser_online);
        phoneCall = (TextView) findViewById(R.id.adviser_detail_adviser_phone);

        depositLayout = (LinearLayout) findViewById(R.id.order_detail_yxj_lay);
        depositText = (TextView) findViewById(R.id.order_detail_yxj);
        depositStatus = (TextView) findViewById(R.id.order_detail_yxj_status);
    }

    private void initListeners() {
        // This runs on every layout pass and is never removed. The spacer heightView therefore
        // always reserves at least the current height of the submit bar, including after the bar's
        // content changes; it is set only when it changed, since setting it asks for a new layout.
        submitLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (heightView.getMinimumHeight() != submitLayout.getHeight())
                            heightView.setMinimumHeight(submitLayout.getHeight());
                    }
                });
        // All five controls share this activity as listener; onClick tells them apart by id.
        addressLayout.setOnClickListener(this);
        submitText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        onlineChat.setOnClickListener(this);
        phoneCall.setOnClickListener(this);
    }

    private void loadOrderDetail() {
        // Every refresh of the page goes through here: from onCreate, after a successful cancel
        // and after an OK result from the assessment screen. Both callbacks dismiss the dialog
        // shown here before doing anything else.
        showProcessDilaog();
        CarReserveApi api = CarReserveApi.newInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("crId", crId);
        api.getReservationInfo(params, new ResponseCallback() {
            public void onSuccess(Object result) {
                dissmissDialog();
                // The cast assumes the request delivers an OrderDetailBeen; the object replaces
                // any earlier one.
                orderDetail = (OrderDetailBeen) result;

                dealerReviewId = orderDetail.dealer_review_id;
                orderStatus = orderDetail.status;
                // Makes the options menu be prepared again now that dealerReviewId and orderStatus
                // hold fetched values instead of -1.
                OrderDetailActivity.this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);

                ImageDisplayUtils.displayUnscaled(carImage, orderDetail.car_detail_coverimg);
                carName.setText(orderDetail.car_detail_name);
                guidePrice.setText("指导价：" + MoneyFormatUtil.formatWanAmount(orderDetail.jia_ge) + "万");

                // Each gift row shows only when its text is non-empty, and the whole gift block
                // lay_gift is hidden when all three are empty.
                if (!TextUtils.isEmpty(orderDetail.platform_gift)) {
                    rewardOneLayout.setVisibility(View.VISIBLE);
                    rewardOne.setText(orderDetail.platform_gift);
                } else {
                    rewardOneLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(orderDetail.consultant_gift)) {
                    rewardTwoLayout.setVisibility(View.VISIBLE);
                    rewardTwo.setText(orderDetail.consultant_gift);
                } else {
                    rewardTwoLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(orderDetail.deposit_gift)) {
                    rewardThreeLayout.setVisibility(View.VISIBLE);
                    rewardThree.setText(orderDetail.deposit_gift);
                } else {
                    rewardThreeLayout.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(orderDetail.platform_gift)
                        && TextUtils.isEmpty(orderDetail.consultant_gift)
                        && TextUtils.isEmpty(orderDetail.deposit_gift)) {
                    findViewById(R.id.lay_gift).setVisibility(View.GONE);
                }

                // Guide and deal prices both go through formatWanAmount with the 万 unit appended;
                // the validated purchase price further down uses formatAmount.
                finalPrice.setText("¥" + MoneyFormatUtil.formatWanAmount(orderDetail.deal_price)
                        + "万");
                ImageDisplayUtils.displayAvatar(adviserImage, orderDetail.dc_image);
                adviserName.setText(orderDetail.dc_name);
                adviserNum.setText("已服务" + orderDetail.service_num + "人");
                adviserRatingBar.setRating(orderDetail.service_score);
                adviserStar.setText(orderDetail.service_score + "分");
                colorText.setText(orderDetail.color);
                // Codes 0, 1 and 2 map to a store visit within seven days, one month and three
                // months; any other code leaves timeText unchanged, so on a reload it keeps the
                // previous label.
                switch (orderDetail.daodian_time) {
                    case 0:
                        timeText.setText("7天内到店购车");
                        break;
                    case 1:
                        timeText.setText("1月内到店购车");
                        break;
                    case 2:
                        timeText.setText("3月内到店购车");
                        break;
                }
                // Purchase modes 0 to 3 are new car full payment, new car loan, trade-in full
                // payment and trade-in loan; other codes leave modeText as it was.
                switch (orderDetail.shop_way) {
                    case 0:
                        modeText.setText("新车全款");
                        break;
                    case 1:
                        modeText.setText("新车贷款");
                        break;
                    case 2:
                        modeText.setText("置换全款");
                        break;
                    case 3:
                        modeText.setText("置换贷款");
                        break;
                }
                // Concatenating with an empty string turns each field into text for setText; a
                // null field therefore shows as the word null.
                cityText.setText("" + orderDetail.registration_city);
                dealerText.setText("" + orderDetail.dealerName);
                addressText.setText("" + orderDetail.dealerAddress);
                dateText.setText("" + TimeUtils.formatDate(orderDetail.create_time));
                numberText.setText("" + orderDetail.order_number);
                // A non-zero review id means reviewList holds the user's review, whose author,
                // time, score and text are shown; the one service_attitude score feeds both the
                // number label and the rating bar.
                if (orderDetail.dealer_review_id != 0) {
                    commentLayout.setVisibility(View.VISIBLE);
                    ImageDisplayUtils.displayAvatar(commentImage, orderDetail.reviewList.u_image);
                    commentName.setText(orderDetail.reviewList.u_nick);
                    commentTime.setText("发表于：" + TimeUtils.formatDate(orderDetail.reviewList.create_time));
                    commentStar.setText(orderDetail.reviewList.service_attitude + "分");
                    commentRatingBar.setRating(orderDetail.reviewList.service_attitude);
                    commentAssess.setText(orderDetail.reviewList.content);
                } else {
                    commentLayout.setVisibility(View.GONE);
                }
                // A non-zero validation id means validationList holds the submitted purchase
                // proof. is_invoice chooses the badge and the bottom layout: 0 (under review) and
                // 1 (rejected) keep the submit prompt with their own wording, 2 (approved) swaps
                // to completeLayout with the prize text. Other codes leave those views untouched.
                if (orderDetail.car_validation_id != 0) {
                    userLayout.setVisibility(View.VISIBLE);
                    switch (orderDetail.validationList.is_invoice) {
                        case 0:
                            userStatus.setText("审核中");
                            userStatus.setBackgroundResource(R.drawable.red_background);
                            userStatus.setTextColor(getResources().getColor(R.color.red));
                            incompleteLayout.setVisibility(View.VISIBLE);
                            completeLayout.setVisibility(View.GONE);
                            submitText.setText("已提交验证，正在审核，点击修改");
                            break;
                        case 1:
                            userStatus.setText("审核不通过");
                            userStatus.setBackgroundResource(R.drawable.red);
                            userStatus.setTextColor(getResources().getColor(
                                    R.color.white));
                            incompleteLayout.setVisibility(View.VISIBLE);
                            completeLayout.setVisibility(View.GONE);
                            submitText.setText("审核不通过，查看原因并重新提交");
                            break;
                        case 2:
                            userStatus.setText("审核成功");
                            userStatus.setBackgroundResource(R.drawable.sale_green_btn);
                            userStatus.setTextColor(getResources().getColor(
                                    R.color.sale_green));
                            incompleteLayout.setVisibility(View.GONE);
                            completeLayout.setVisibility(View.VISIBLE);
                            // Builds the approved message from whichever gifts exist, removing the
                            // promotional prefix from each. Example: platform gift 购车即送X and
                            // deposit gift 预付订金可获得Y give 审核成功，你已经获得X、Y. With neither gift, msgText
                            // also gets a congratulation line.
                            if (!TextUtils.isEmpty(orderDetail.platform_gift)
                                    && !TextUtils.isEmpty(orderDetail.deposit_gift)) {
                                prizeText.setText("审核成功，你已经获得"
                                        + orderDetail.platform_gift.replace("购车即送", "")
                                        + "、"
                                        + orderDetail.deposit_gift.replace("预付订金可获得",
                                        ""));
                            } else if (!TextUtils.isEmpty(orderDetail.platform_gift)) {
                                prizeText.setText("审核成功，你已经获得"
                                        + orderDetail.platform_gift.replace("购车即送", ""));
                            } else if (!TextUtils.isEmpty(orderDetail.deposit_gift)) {
                                prizeText.setText("审核成功，你已经获得"
                                        + orderDetail.deposit_gift.replace("预付订金可获得",
                                        ""));
                            } else {
                                prizeText.setText("审核成功");
                                msgText.setText("恭喜你已成功购车");
                            }
                            break;
                    }
                    userName.setText("车主姓名：" + orderDetail.validationList.owner_name);
                    userPhone.setText("车主电话：" + orderDetail.validationList.owner_phone);
                    userPrice.setText("购车价格："
                            + MoneyFormatUtil.formatAmount(orderDetail.validationList.price)
                            + "万");
                    invoiceImage.setImageDrawable(null);
                    // String.replace rewrites every _6. in the invoice URL to _w210., so a URL
                    // ending x_6.jpg is shown as x_w210.jpg; the submit click still passes the
                    // unchanged URL as image.
                    ImageDisplayUtils
                            .displayUnscaled(
                                    invoiceImage,
                                    orderDetail.validationList.car_invoice.replace("_6.",
                                            "_w210."));
                    userAddress.setText(orderDetail.validationList.address);
                } else {
                    // Without a validation record the prompt invites the user to submit proof of
                    // purchase and the validation section is hidden.
                    incompleteLayout.setVisibility(View.VISIBLE);
                    completeLayout.setVisibility(View.GONE);
                    submitText.setText("购车成功，提交验证");
                    userLayout.setVisibility(View.GONE);
                }

                // Runs after the review and validation blocks because the cancelled case must
                // override them: status 1 hides review, validation and submit bar and turns the
                // cancel control into a grey cancelled label. Status 0 offers cancel unless
                // validation was approved; status 2 never offers it.
                switch (orderDetail.status) {
                    case 0:
                        // Tests validationList for null rather than car_validation_id, so an order
                        // without validation data keeps the cancel control.
                        if (orderDetail.validationList != null
                                && orderDetail.validationList.is_invoice == 2) {
                            cancelText.setVisibility(View.GONE);
                        } else {
                            cancelText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        cancelText.setVisibility(View.VISIBLE);
                        cancelText.setText("订单已取消");
                        cancelText.setTextColor(getResources().getColor(
                                R.color.text_gray));
                        commentLayout.setVisibility(View.GONE);
                        userLayout.setVisibility(View.GONE);
                        submitLayout.setVisibility(View.GONE);
                        // Hiding the spacer as well stops it reserving the height of the now
                        // hidden submit bar.
                        heightView.setVisibility(View.GONE);
                        break;
                    case 2:
                        cancelText.setVisibility(View.GONE);
                        break;

                }

                // Runs last so that for an unpaid deposit (0) the pay label overrides whatever the
                // validation block put on submitText; onClick tests yxjStatus 0 first to match.
                // Codes 1 to 6 show the amount with a status line, 3, 5 and 6 sharing the
                // refund-pending text; other codes leave depositLayout as it was.
                switch (orderDetail.yxjStatus) {
                    case 0:
                        submitText.setText("立即支付");
                        depositText.setText("¥" + orderDetail.deposit + "元");
                        SpannableString spanString = new SpannableString("还未支付，请立即支付");
                        // The span runs from index 5 to the end of this ten-character message, so
                        // only its last five characters are the link. Tapping it opens the same
                        // payment screen as the submit button, with the deposit and crId.
                        spanString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext,
                                        PayOrderActivity.class);
                                OrderInfoBeen order = new OrderInfoBeen();
                                order.deposit = "" + orderDetail.deposit;
                                intent.putExtra("data", order);
                                intent.putExtra("crId", crId);
                                startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                // Overrides the default link style: red and without underline.
                                ds.setUnderlineText(false);
                                ds.setColor(mContext.getResources().getColor(R.color.red));
                            }

                        }, 5, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        depositStatus.setText(spanString);
                        // Without LinkMovementMethod the TextView would not pass taps to the
                        // ClickableSpan.
                        depositStatus.setMovementMethod(LinkMovementMethod.getInstance());
                        depositLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        depositText.setText("¥" + orderDetail.deposit + "元");
                        depositStatus.setText("购车成功直接转为购车款");
                        depositLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        depositText.setText("¥" + orderDetail.deposit + "元");
                        depositStatus.setText("已转为购车款");
                        depositLayout.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        depositText.setText("¥" + orderDetail.deposit + "元");
                        depositStatus.setText("将于5个工作日内退款");
                        depositLayout.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        depositText.setText("¥" + orderDetail.deposit + "元");
                        depositStatus.setText("已退款");
                        depositLayout.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        depositText.setText("¥" + orderDetail.deposit + "元");
                        depositStatus.setText("将于5个工作日内退款");
                        depositLayout.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        depositText.setText("¥" + orderDetail.deposit + "元");
                        depositStatus.setText("将于5个工作日内退款");
                        depositLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // On failure orderDetail keeps its previous value, which is null on the first load, so
            // taps on everything but cancel are ignored.
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }


    /**
     * Sends the cancel request for crId. On success it reloads, so the returned status 1 repaints
     * the page as cancelled; on failure only a toast appears and the page stays as it was.
     */
    private void cancelOrder() {
        showProcessDilaog();
        CarReserveApi api = CarReserveApi.newInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("crId", crId);
        api.cancelTemaihui(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dissmissDialog();
                loadOrderDetail();
            }

            @Override
            public void onFailure(String error) {
                dissmissDialog();
                showToast(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used by both the menu item and the submit button; only an OK result
        // triggers a reload, other results change nothing.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    loadOrderDetail();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs for every click before the null check below.
        super.onClick(v);
        // Every branch except cancel reads orderDetail, so they wait for a loaded order; cancel
        // needs only crId and can go out before any load succeeded.
        if (orderDetail == null && v.getId() != R.id.order_detail_cancel) {
            return;
        }
        switch (v.getId()) {
            case R.id.order_detail_address_rl: {
                // 点击商家地址
                Intent intent = new Intent(mContext,
                        ViolateAddressMapActivity.class);
                // The map screen receives the dealer's coordinates, plus its name and address as
                // labels.
                intent.putExtra("lng", orderDetail.dealerMapLng);
                intent.putExtra("lat", orderDetail.dealerMapLat);
                intent.putExtra("adr", orderDetail.dealerName);
                intent.putExtra("info", orderDetail.dealerAddress);
                startActivity(intent);
                break;
            }
            case R.id.adviser_detail_adviser_online://在线对话
                // Chat opens only when RongIM.getInstance() returns an instance; the conversation
                // targets chat_id with the adviser's name as title, and updateServiceNum is then
                // called with dc_id.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(mContext, orderDetail.chat_id, orderDetail.dc_name);
                    LoginRequest.newInstance().updateServiceNum(orderDetail.dc_id);//更新 接口
                }
                break;
            case R.id.adviser_detail_adviser_phone://拨打电话
                // ACTION_DIAL opens the dialer with the adviser's number filled in and leaves
                // placing the call to the user.
                startActivity(new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + orderDetail.dc_phone)));
                break;
            case R.id.order_detail_submit:
                // An unpaid deposit goes to payment. Otherwise the assessment screen opens with
                // type 2 when there is no review, or type 1 when there is one, prefilled with the
                // current validation fields when a validation exists.
                if (orderDetail.yxjStatus == 0) {
                    Intent intent1 = new Intent(mContext, PayOrderActivity.class);
                    OrderInfoBeen order = new OrderInfoBeen();
                    order.deposit = "" + orderDetail.deposit;
                    intent1.putExtra("data", order);
                    intent1.putExtra("crId", crId);
                    startActivity(intent1);
                } else {
                    Intent intent = new Intent(mContext, OrderAssessActivity.class);
                    intent.putExtra("carDetailId", orderDetail.car_detail_id);
                    intent.putExtra("crId", crId);
                    if (orderDetail.dealer_review_id == 0) {
                        intent.putExtra("type", 2);
                    } else {
                        intent.putExtra("type", 1);
                        if (orderDetail.car_validation_id != 0) {
                            intent.putExtra("id", orderDetail.car_validation_id);
                            intent.putExtra("name", orderDetail.validationList.owner_name);
                            intent.putExtra("phone",
                                    orderDetail.validationList.owner_phone);
                            intent.putExtra("price", orderDetail.validationList.price);
                            intent.putExtra("image",
                                    orderDetail.validationList.car_invoice);
                            intent.putExtra("address", orderDetail.validationList.address);
                            // The rejected state is read back from the label set for is_invoice 1,
                            // so changing that wording stops the rejection reason in audit_content
                            // being passed on.
                            if (submitText.getText().toString()
                                    .contains("审核不通过")) {
                                intent.putExtra("error", true);
                                intent.putExtra("errorContent",
                                        orderDetail.validationList.audit_content);
                            }
                        }
                    }
                    startActivityForResult(intent, 1);
                    // Sets this screen's own result to OK so its caller learns the order may have
                    // changed.
                    this.setResult(RESULT_OK);
                }
                break;
            case R.id.order_detail_cancel:
                // The label check stops a second cancel, since status 1 sets exactly this text.
                // The OK result is set as soon as the request is sent, before its outcome is
                // known.
                if (!cancelText.getText().toString().contains("订单已取消")) {
                    cancelOrder();
                    this.setResult(RESULT_OK);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered, pairing the two lifecycle calls.
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("auction_action_refresh");
        // Maximum priority only affects delivery order for ordered broadcasts; a normal broadcast
        // reaches every matching receiver regardless.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * Closes this screen, rather than reloading it, whenever the auction_action_refresh broadcast
     * arrives.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "auction_action_refresh")) {
                OrderDetailActivity.this.finish();
            }
        }
    };

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
    }
}
