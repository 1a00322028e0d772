/*
 * Builds the "my" tab. onCreateView inflates the layout, registers a broadcast receiver for login,
 * logout, password-change and unread-count events, binds the views and, half a second later, hooks
 * an unread-message listener into RongIM. The login state comes from the stored uid, where "0"
 * means none, and switches between the logged-in and logged-out layouts. User details arrive
 * through loadUserInfo, which is called from onNetworkChanged and from the receiver. The parsed
 * bean is kept in userInfo, drawn by showUserInfo, and later read by onClick for dialing, chat and
 * application routing. Most entries in onClick need a non-empty stored token and otherwise open
 * the login screen.
 */
package com.norvitix.mypage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.msg.MsgListActivity;
import com.norvitix.activity.my.MyCollectionActivity;
import com.norvitix.activity.profile.MyProfileActivity;
import com.norvitix.activity.qctmmain.SignActivity;
import com.norvitix.api.LoginRequest;
import com.norvitix.application.LocalApplication;
import com.norvitix.carstore.MyAllOrders2Activity;
import com.norvitix.entity.MyPageFragmentBean;
import com.norvitix.fragment.BaseV4Fragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPageFragment extends BaseV4Fragment implements View.OnClickListener {

    private ImageView headImage;                    // 头像
    private TextView userNameText;                  // 姓名
    private TextView juniorMembersText;             // 会员等级
    private TextView certifiedConsultantText;       // 认证顾问
    private TextView balanceText;                   // 余额
    private TextView integralText;                  // 积分
    private LinearLayout checkInLayout;             // 签到
    private LinearLayout myAccountManagerLayout;    // 我的客户经理布局
    private LinearLayout orderLayout;               // 订单
    private LinearLayout accountLayout;             // 账户
    private LinearLayout integralLayout;            // 积分
    private LinearLayout accountManagerLayout;      // 客户经理
    private LinearLayout collectionLayout;          // 收藏
    private LinearLayout teamLayout;                // 团队
    private LinearLayout messageLayout;             // 消息
    private LinearLayout customerServiceLayout;     // 客户服务
    private LinearLayout upgradeAdvisorLayout;      // 升级顾问
    private LinearLayout joinMerchantLayout;        // 加入商户
    private LinearLayout chargeFlowLayout;          // 充流量
    private LinearLayout chargeCallsLayout;         // 充话费
    private LinearLayout refuelLayout;              // 加油
    private LinearLayout illegalInquiriesLayout;    // 违章查询
    private LinearLayout settingLayout;             // 设置
    private TextView accountManagerText;            // 客户经理
    private ImageView callPhoneIcon;                // 拨打客户经理电话
    private ImageView chatIcon;                     // 和客户经理聊天
    private LinearLayout notLoginLayout;            // 未登录界面
    private LinearLayout loginLayout;               // 已登录
    /**
     * Container for the upgrade-advisor and join-merchant entries. showUserInfo and the logout
     * branch of the receiver toggle it together with its two children.
     */
    private LinearLayout goneAllLayout;             // 升级顾问、加入商户
    /**
     * line1 is shown and hidden together with the account manager row. line2 is toggled by
     * show_type in showUserInfo.
     */
    private View line1;
    private View line2;
    /**
     * Set once in onCreateView from the stored uid. The receiver rechecks uid itself instead of
     * updating this field, so onNetworkChanged goes by the state at view creation.
     */
    private Boolean isLoggedIn;
    private LinearLayout notificationLayout;
    /**
     * Unread-message dot, driven both by the "get_rongim_msg_count" broadcast and by
     * unreadCountListener.
     */
    private View msgRedCircle;
    private LinearLayout prizesLayout;

    /**
     * Starts as an empty bean, so onClick can read its fields before any user-info response
     * arrives. loadUserInfo replaces it with each parsed response.
     */
    private MyPageFragmentBean userInfo = new MyPageFragmentBean();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_page, container, false);
        // Registered on the host activity here and removed in onDestroy, so the two calls must
        // stay paired.
        registerLoginReceiver();
        initViews(v);
        // Only schedules the listener; the RongIM call itself runs 500 ms later.
        registerUnreadListener();

        // Logged in means a stored uid other than "0". A missing uid defaults to "0" and counts as
        // logged out, and the receiver repeats the same test.
        isLoggedIn = !LocalApplication.getInstance().prefs.getString("uid", "0").equals("0");
        if (isLoggedIn) {
            loginLayout.setVisibility(View.VISIBLE);
            notLoginLayout.setVisibility(View.GONE);
            myAccountManagerLayout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
            notLoginLayout.setVisibility(View.VISIBLE);
            headImage.setBackgroundResource(R.drawable.avatar_default);
            balanceText.setText("--");
            integralText.setText("--");
            myAccountManagerLayout.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        // Listeners are bound after the visibility setup. Views hidden above keep their listeners
        // and respond again once shown.
        bindClickListeners();
        return v;
    }

    @Override
    public boolean isNetworkListening() {
        return true;
    }

    @Override
    public void onNetworkChanged() {
        // Reloads user details only when isLoggedIn was true at view creation.
        if (isLoggedIn) {
            loadUserInfo();
        }
    }

    private void bindClickListeners() {
        checkInLayout.setOnClickListener(this);
        upgradeAdvisorLayout.setOnClickListener(this);
        joinMerchantLayout.setOnClickListener(this);
        callPhoneIcon.setOnClickListener(this);
        chatIcon.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        notLoginLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        accountManagerLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        myAccountManagerLayout.setOnClickListener(this);
        chargeFlowLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        prizesLayout.setOnClickListener(this);
    }

    private void initViews(View v) {
        // All lookups use the inflated root v, because getView() still returns null while
        // onCreateView is running.
        headImage = (ImageView) v.findViewById(R.id.iv_user_head_pic);
        userNameText = (TextView) v.findViewById(R.id.tv_user_name);
        juniorMembersText = (TextView) v.findViewById(R.id.tv_juniorMembers);
        certifiedConsultantText = (TextView) v.findViewById(R.id.tv_certifiedConsultant);
        balanceText = (TextView) v.findViewById(R.id.tv_balance);
        integralText = (TextView) v.findViewById(R.id.tv_integral);
        checkInLayout = (LinearLayout) v.findViewById(R.id.ll_check_in);
        myAccountManagerLayout = (LinearLayout) v.findViewById(R.id.ll_my_account_manager);
        orderLayout = (LinearLayout) v.findViewById(R.id.ll_order);
        accountLayout = (LinearLayout) v.findViewById(R.id.ll_account);
        integralLayout = (LinearLayout) v.findViewById(R.id.ll_integral);
        accountManagerLayout = (LinearLayout) v.findViewById(R.id.ll_account_manager);
        collectionLayout = (LinearLayout) v.findViewById(R.id.ll_Collection);
        teamLayout = (LinearLayout) v.findViewById(R.id.ll_team);
        messageLayout = (LinearLayout) v.findViewById(R.id.ll_message);
        customerServiceLayout = (LinearLayout) v.findViewById(R.id.ll_customer_service);
        upgradeAdvisorLayout = (LinearLayout) v.findViewById(R.id.ll_upgrade_advisor);
        joinMerchantLayout = (LinearLayout) v.findViewById(R.id.ll_join_the_merchant);
        chargeFlowLayout = (LinearLayout) v.findViewById(R.id.ll_charge_flow);
        chargeCallsLayout = (LinearLayout) v.findViewById(R.id.ll_charge_calls);
        refuelLayout = (LinearLayout) v.findViewById(R.id.ll_refuel);
        illegalInquiriesLayout = (LinearLayout) v.findViewById(R.id.ll_illegal_inquiries);
        settingLayout = (LinearLayout) v.findViewById(R.id.ll_my_setting);
        accountManagerText = (TextView) v.findViewById(R.id.tv_my_account_manager);
        callPhoneIcon = (ImageView) v.findViewById(R.id.iv_call_phone);
        chatIcon = (ImageView) v.findViewById(R.id.iv_to_chat);
        notLoginLayout = (LinearLayout) v.findViewById(R.id.ll_not_login);
        loginLayout = (LinearLayout) v.findViewById(R.id.ll_is_login);
        goneAllLayout = (LinearLayout) v.findViewById(R.id.ll_gone_all);
        line1 = v.findViewById(R.id.line_1);
        line2 = v.findViewById(R.id.line_2);
        notificationLayout = (LinearLayout) v.findViewById(R.id.ll_my_tongzhi);
        msgRedCircle = v.findViewById(R.id.view_msg_red_circle);
        prizesLayout = (LinearLayout) v.findViewById(R.id.ll_qctm_get_prizes);
    }

    private void loadUserInfo() {
        // Same lookup as in onClick: an empty string is sent when no token is stored.
        String token = LocalApplication.getInstance().prefs.getString("token", "");

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("token", token);

        new NetworkRequest().sendRequest(ApiEndpoints.userInfoUrl, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject json = new JSONObject(data.toString());
                    // Only the "info" object is mapped. The parsed bean replaces userInfo before
                    // it is drawn, so later clicks use the latest values.
                    userInfo = JSON.parseObject(
                            json.getJSONObject("info").toString(),
                            MyPageFragmentBean.class);
                    showUserInfo(userInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String exception) {
                // Failure only shows a toast; the displayed values stay as they were.
                showToast(exception);
            }
        });
    }

    private void showUserInfo(MyPageFragmentBean bean) {
        ImageDisplayUtils.displayAvatar(headImage, bean.head);
        userNameText.setText(bean.nick);
        // The balance is shown as gold followed by 元; for example, gold 25 gives "25元".
        balanceText.setText(bean.gold + "元");
        integralText.setText(bean.score);
        juniorMembersText.setText(bean.level);

        // Two fields drive the manager row. manager_name controls the consultant label and line1,
        // then manager_mess_name alone decides whether myAccountManagerLayout stays visible,
        // overriding this first block.
        if (TextUtils.isEmpty(bean.manager_name)) {
            certifiedConsultantText.setVisibility(View.GONE);
            myAccountManagerLayout.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        } else {
            myAccountManagerLayout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            certifiedConsultantText.setVisibility(View.VISIBLE);
            certifiedConsultantText.setText(bean.manager_name);
        }
        // Example: manager_name "A" with an empty manager_mess_name leaves line1 and the
        // consultant label visible but hides the manager row.
        if (TextUtils.isEmpty(bean.manager_mess_name)) {
            myAccountManagerLayout.setVisibility(View.GONE);
        } else {
            myAccountManagerLayout.setVisibility(View.VISIBLE);
            accountManagerText.setText(bean.manager_mess_name);
        }

        // show_type picks which entry points appear. 0 shows both the advisor and merchant
        // entries, 1 keeps only the merchant entry, and 2 hides both and shows the notification
        // entry. Any other value leaves the current visibility unchanged.
        switch (bean.show_type) {
            case 0:
                goneAllLayout.setVisibility(View.VISIBLE);
                upgradeAdvisorLayout.setVisibility(View.VISIBLE);
                joinMerchantLayout.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                notificationLayout.setVisibility(View.GONE);
                break;
            case 1:
                goneAllLayout.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                upgradeAdvisorLayout.setVisibility(View.GONE);
                joinMerchantLayout.setVisibility(View.VISIBLE);
                notificationLayout.setVisibility(View.GONE);
                break;
            case 2:
                goneAllLayout.setVisibility(View.GONE);
                upgradeAdvisorLayout.setVisibility(View.GONE);
                joinMerchantLayout.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
                notificationLayout.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Read on every click, so a login or logout since the view was built is reflected. Most
        // cases below open Login2Activity when the token is empty.
        String token = LocalApplication.getInstance().prefs.getString("token", "");
        Intent intent;
        switch (v.getId()) {
            // This entry is made visible only by show_type 2, and it opens the customer-buying
            // screen.
            case R.id.ll_my_tongzhi:
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, CustomersBuyingActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_my_setting:
                intent = new Intent(activity, SettingActivity.class);
                // Passes the invite code from the last loaded user info, without a token check.
                // Before any load, it is whatever the empty bean holds.
                intent.putExtra("invite_code", userInfo.invite_code);
                startActivity(intent);
                break;
            case R.id.ll_is_login:
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, MyProfileActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_not_login:     // 未登录，跳登录
                startActivity(new Intent(activity, Login2Activity.class));
                break;
            case R.id.ll_check_in:      // 签到
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, SignActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.iv_call_phone:    // 电话
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + userInfo.manager_phone);
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.iv_to_chat:       // 聊天
                // Chat needs a RongIM instance. manager_uid is turned into a string (42 becomes
                // "42"), and the same id is passed to updateServiceNum after the chat is started.
                if(RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(activity,
                            userInfo.manager_uid + "", userInfo.manager_name);
                    LoginRequest.newInstance().updateServiceNum(userInfo.manager_uid + "");
                }
                break;
            case R.id.ll_order:         // 订单
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, MyAllOrders2Activity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_account:       // 账号。财务
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, MyAccountInfoActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_integral:      // 积分
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, IntegralActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_account_manager:
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, MyAccountManagerActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_Collection:
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, MyCollectionActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_team:
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, MyTeamActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_message:
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, MsgListActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_customer_service:
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, CustomerServiceActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_qctm_get_prizes:
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, QctmGetPrizesActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_upgrade_advisor:
                if (!TextUtils.isEmpty(token)) {
                    // ds_id 0 sends the user to verification with their phone number. Any other
                    // value opens ApprovalDealerStatusActivity with type 1, while the merchant
                    // branch below uses type 2.
                    if (userInfo.ds_id == 0) {
                        intent = new Intent(activity, VerificationAdvisorActivity.class);
                        intent.putExtra("phone", userInfo.phone);
                        startActivity(intent);
                    } else {
                        intent = new Intent(activity, ApprovalDealerStatusActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_join_the_merchant:
                if (!TextUtils.isEmpty(token)) {
                    // Same pattern as the advisor entry: dealer_id 0 opens the merchant
                    // application, and any other value opens the shared status screen with type 2.
                    if (userInfo.dealer_id == 0) {
                        startActivity(new Intent(activity, JoinTheMerchantActivity.class));
                    } else {
                        intent = new Intent(activity, ApprovalDealerStatusActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_illegal_inquiries:
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, IllegalInquiriesActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            case R.id.ll_charge_flow:
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, ChargeFlowActivity.class));
                } else {
                    startActivity(new Intent(activity, Login2Activity.class));
                }
                break;
            default:
                break;
        }
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        // Five actions share one receiver, and onReceive tells them apart by action string.
        filter.addAction("auth_login_status_success");
        filter.addAction("auth_login_status_fail");
        filter.addAction("get_rongim_msg_count");
        filter.addAction("change_password_destory");
        filter.addAction("exit_login_state");
        // Priority only affects the delivery order of ordered broadcasts; this receiver takes the
        // highest value.
        filter.setPriority(Integer.MAX_VALUE);
        // Registered on the host activity rather than the fragment, so it stays active until
        // unregisterLoginReceiver runs in onDestroy.
        activity.registerReceiver(loginStatusReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this call depends on registerLoginReceiver having run in onCreateView.
        activity.unregisterReceiver(loginStatusReceiver);
    }

    /**
     * Initialised when the fragment object is constructed, before onCreateView runs, so
     * registerLoginReceiver never passes null.
     */
    private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // Login success, logout and password change all recheck the stored uid instead of
                // trusting the action, so any of them can take either branch.
                if (intent.getAction().equals("auth_login_status_success") ||
                        intent.getAction().equals("exit_login_state") ||
                        intent.getAction().equals("change_password_destory")) {
                    if (!LocalApplication.getInstance().prefs.getString("uid", "0").equals("0")) {
                        loginLayout.setVisibility(View.VISIBLE);
                        notLoginLayout.setVisibility(View.GONE);
                        myAccountManagerLayout.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                        // When logged in again, the layouts switch first, then fresh details
                        // arrive through loadUserInfo and showUserInfo.
                        loadUserInfo();
                    } else {
                        // When logged out, this resets to the same placeholders as onCreateView
                        // and restores the advisor and merchant entries that an earlier show_type
                        // may have hidden.
                        loginLayout.setVisibility(View.GONE);
                        notLoginLayout.setVisibility(View.VISIBLE);
                        headImage.setBackgroundResource(R.drawable.avatar_default);
                        balanceText.setText("--");
                        integralText.setText("--");
                        myAccountManagerLayout.setVisibility(View.GONE);
                        line1.setVisibility(View.GONE);
                        // 恢复升级顾问、加入商户入口
                        goneAllLayout.setVisibility(View.VISIBLE);
                        upgradeAdvisorLayout.setVisibility(View.VISIBLE);
                        joinMerchantLayout.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                    }
                }
                // Checked separately, so unread counts update whatever the login state. A missing
                // count defaults to 0 and hides the dot.
                if (intent.getAction() != null && intent.getAction().equals("get_rongim_msg_count")) {
                    int totalUnreadCount = intent.getIntExtra("totalUnreadCount", 0);
                    if (totalUnreadCount > 0) {
                        msgRedCircle.setVisibility(View.VISIBLE);
                    } else {
                        msgRedCircle.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView; the receiver is removed after the base
        // class teardown.
        unregisterLoginReceiver();
    }

    // 监听未读消息
    public RongIM.OnReceiveUnreadCountChangedListener unreadCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {

        // Receives the unread total for the conversation types given in registerUnreadListener. A
        // count of 0 hides the dot, and any other count shows it.
        @Override
        public void onMessageIncreased(int i) {
            if (i == 0) {
                msgRedCircle.setVisibility(View.GONE);
            } else {
                msgRedCircle.setVisibility(View.VISIBLE);
            }
        }
    };

    private void registerUnreadListener () {
        // Unread counts cover these six conversation types only, so messages of other types do not
        // affect the dot.
        final Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE};

        // Handler() binds to the looper of the thread running onCreateView, so the listener is set
        // on that thread 500 ms later. Until then, the dot changes only through the broadcast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadCountListener, conversationTypes);
            }
        }, 500);
    }
}
