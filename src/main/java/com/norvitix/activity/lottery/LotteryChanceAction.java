/*
 * Screen where the user shares their own invite code through WeChat, WeChat Moments, QQ or SMS,
 * and types in someone else's code to earn an extra lottery draw. onCreate reads the stored invite
 * code. If there is none, it opens the login screen and closes; otherwise it builds the share link
 * and binds the click and text listeners. Share results from ShareSDK reach ShareResultListener,
 * which passes a message code to the handler, and the handler shows a toast for it. A successful
 * code submission sends an ordered refresh broadcast and closes the screen.
 */
package com.norvitix.activity.lottery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvitix.api.RaffleApi;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Lottery;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.ApiEndpoints;

import java.util.HashMap;

/**
 * 功能：获取更多机会页面
 */
public class LotteryChanceAction extends BaseActivity implements TextWatcher{
    /**
     * The four share rows; each share builds its text as shareTitlePrefix + inviteCode +
     * shareTitleSuffix.
     */
    private RelativeLayout weixinLayout;
    private RelativeLayout weixinFriendLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout smsLayout;

    private Button submitButton;
    private Button signupButton;
    private EditText numberEdit;
    private TextView chanceNumberText;

    /**
     * Read again from prefs on every submit, defaulting to "0" when no "uid" is stored.
     */
    private String userId;
    private String inviteCode;
    /**
     * Set only when an invite code exists, e.g. code "AB12" gives apiBaseUrl + "raffle/AB12.html".
     */
    private String shareUrl;
    /**
     * Application-wide lottery that may be null; both submit and sign-up check it before use.
     */
    private Lottery lottery;
    //分享的文字内容
    private String shareTitlePrefix="快来参加星辰优选星辰优选汇抽奖活动，100%中奖；输入我的邀请码 ";
    private String shareTitleSuffix=" 还可增加额外抽奖次数。";
    private String shareImageUrl="http://www.raffle-shop.example/file/a/applogo/icon_120_zhi.png";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showToast("分享取消");
                    break;
                case 3:
                    showToast("分享失败，请先安装第三方客户端");
                    break;
                case 4:
                    showToast("分享成功");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_chance_action);
        initUIAcionBar("获得更多机会");
        lottery=LocalApplication.getInstance().lottery;
        initViews();
        inviteCode = LocalApplication.getInstance().prefs.getString("invite_code", "");
        // With no code the listeners are never bound, so the rows and buttons do nothing before
        // finish() takes effect.
        if (TextUtils.isEmpty(inviteCode)) {//如果邀请码为空，跳转到登录页面
            Intent intent = new Intent(mContext, Login2Activity.class);
            startActivity(intent);
            finish();
        } else {//已经有邀请码了，设置邀请码，绑定事件
            shareUrl=ApiEndpoints.apiBaseUrl+"raffle/"+inviteCode+".html";
            // The label shows the same stored invite code that goes into the share text.
            chanceNumberText.setText(LocalApplication.getInstance().prefs.getString("invite_code", ""));
            bindListeners();
        }
    }
    /**
     * 功能：加载控件
     */
    private void initViews(){
        chanceNumberText = (TextView) findViewById(R.id.lottery_chance_number);
        weixinLayout = (RelativeLayout) findViewById(R.id.lottery_chance_weixin_rl);
        weixinFriendLayout = (RelativeLayout) findViewById(R.id.lottery_chance_weixinfriend_rl);
        qqLayout = (RelativeLayout) findViewById(R.id.lottery_chance_qq_rl);
        smsLayout = (RelativeLayout) findViewById(R.id.lottery_chance_sms_rl);
        numberEdit = (EditText) findViewById(R.id.lottery_chance_num_edit);
        submitButton = (Button) findViewById(R.id.lottery_chance_submit);
        signupButton = (Button) findViewById(R.id.lottery_chance_signup);
    }

    /**
     * 功能：绑定监听
     */
    private void bindListeners(){
        weixinLayout.setOnClickListener(this);
        weixinFriendLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);
        numberEdit.addTextChangedListener(this);
    }
    @Override
    public void onClick(View v) {
        // The base class sees every click before this switch handles the screen's own ids.
        super.onClick(v);
        switch (v.getId()){
            case R.id.lottery_chance_weixin_rl://微信好友
                // WeChat friends share is sent straight through the platform as a web page with
                // link, title and image, and its result is reported to a new ShareResultListener.
                Platform.ShareParams weixinParams1 = new Platform.ShareParams();
                weixinParams1.setShareType(Platform.SHARE_WEBPAGE);
                weixinParams1.setUrl(shareUrl);
                weixinParams1.setTitle(shareTitlePrefix + inviteCode + shareTitleSuffix);
                weixinParams1.setImageUrl(shareImageUrl);
                Platform weixin1 = ShareSDK.getPlatform(Wechat.NAME);
                weixin1.setPlatformActionListener(new ShareResultListener());
                weixin1.share(weixinParams1);
                break;
            case R.id.lottery_chance_weixinfriend_rl://微信朋友圈
                Platform.ShareParams weixinParams2 = new Platform.ShareParams();
                weixinParams2.setShareType(Platform.SHARE_WEBPAGE);
                weixinParams2.setUrl(shareUrl);
                weixinParams2.setTitle(shareTitlePrefix + inviteCode + shareTitleSuffix);
                weixinParams2.setImageUrl(shareImageUrl);
                Platform weixin2 = ShareSDK.getPlatform(WechatMoments.NAME);
                weixin2.setPlatformActionListener(new ShareResultListener());
                weixin2.share(weixinParams2);
                break;
            case R.id.lottery_chance_qq_rl:
                // QQ goes through OnekeyShare in dialog mode and not silently, so the share UI is
                // shown; the link is passed with setTitleUrl rather than setUrl.
                OnekeyShare qqshare = new OnekeyShare();
                qqshare.setPlatform(QQ.NAME);
                qqshare.setSilent(false);
                qqshare.setCallback(new ShareResultListener());
                qqshare.setDialogMode();
                qqshare.setTitle(shareTitlePrefix + inviteCode + shareTitleSuffix);
                qqshare.setTitleUrl(shareUrl);
                qqshare.setImageUrl(shareImageUrl);
                qqshare.show(LotteryChanceAction.this);
                break;

            case R.id.lottery_chance_sms_rl:
                // "smsto:" with no number opens the SMS composer without a recipient, prefilled
                // through the "sms_body" extra with the share text, a label and shareUrl.
                Uri uri = Uri.parse("smsto:");
                Intent intent=new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body",shareTitlePrefix + inviteCode+ shareTitleSuffix+"详情"+shareUrl);
                startActivity(intent);
                break;
            case R.id.lottery_chance_submit:
                submitInvite();
                break;
            case R.id.lottery_chance_signup:
                // Opens EventActivity with the lottery's pid as "id" and a fixed "cid" of 0.
                if (lottery != null) {
                    Intent sign = new Intent(this, EventActivity.class);
                    sign.putExtra("id", lottery.pid);
                    sign.putExtra("cid", 0);
                    startActivity(sign);

                } else {
                    showToast("暂未获取到抽奖信息");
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
        // Reads the field itself rather than s. Zero characters gives a gray, disabled button; any
        // character, including a space, gives a red, enabled button.
        if(numberEdit.getText().toString().length()==0){
            submitButton.setBackgroundResource(R.color.gray);
            submitButton.setEnabled(false);
        } else {
            submitButton.setBackgroundResource(R.color.red);
            submitButton.setEnabled(true);
        }
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
//    提交邀请码
    private void submitInvite(){
        // The request needs lottery.id as "rid", so nothing is sent without a lottery.
        if (lottery == null) {
            showToast("暂未获取到抽奖信息");
            return;
        }
        userId = LocalApplication.getInstance().prefs.getString("uid", "0");
        RaffleApi raffleApi = RaffleApi.getInstance();
        // 创建提交参数
        HashMap params = new HashMap();
        params.put("uid", userId);
        params.put("rid", lottery.id);
        // The code is sent exactly as typed, without trimming.
        params.put("code", numberEdit.getText().toString());
        raffleApi.submitInviteCode(params, new ResponseCallback() {
            @Override
            public void onSuccess(Object datas) {
                showToast("恭喜您获得额外的一次抽奖机会！");
                // Clears the field, then sends the ordered "com.lottery.refresh" broadcast with no
                // permission so receivers can update the draw count, then closes.
                numberEdit.setText("");
                Intent intent = new Intent();
                intent.setAction("com.lottery.refresh");
                sendOrderedBroadcast(intent, null);
                finish();
            }
            @Override
            public void onFailure(String msg) {
                // Shows whatever message the API passes back.
                showToast(msg);
            }
        });
    }




    /**
     * Turns ShareSDK results into handler codes, but only for ACTION_SHARE; callbacks for other
     * actions send nothing.
     */
    private class ShareResultListener implements PlatformActionListener {
        @Override
        public void onCancel(Platform platform, int i) {
            if (i == Platform.ACTION_SHARE) {
                handler.sendEmptyMessage(2);
            }
        }
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            if (i == Platform.ACTION_SHARE) {
                handler.sendEmptyMessage(4);
            }
        }
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if (i == Platform.ACTION_SHARE) {
                handler.sendEmptyMessage(3);
                // Also logs the throwable's text under the "my" tag.
                LogUtils.log("my", "---------分享失败:" + throwable.toString());
            }
        }
    }
}
