/*
 * Presents a share sheet whose buttons send a title, text, link and image, all read from intent
 * extras, to QQ, QZone, WeChat friends, WeChat Moments, Weibo, or an in-app post screen. The type
 * extra selects the image and, for type 5, appends a fixed promotional sentence to the text. QQ
 * and QZone go through an OnekeyShare dialog, the two WeChat targets call Platform.share directly,
 * and Weibo and the in-app post are handed to other activities. Each button finishes the sheet
 * right after handing off. ShareActionCallback turns platform results into messages for
 * shareHandler, which shows the toasts.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvitix.activity.base.BaseActivity;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.LogUtils;

import java.util.HashMap;

@SuppressLint({"HandlerLeak", "ShowToast"})
public class ShareAction extends BaseActivity {

    private String title;
    private String content;
    private String url;
    private String image;
    private String id;
    // -1 when the extra is absent; 1, 2 and 3 choose the image in onCreate, and 5 extends the
    // share text.
    private int type;
    private String price;
    // Read from the commentType extra and only passed through to ShareTalkCarAction.
    private boolean commentFlag;

    private LinearLayout buycarButton;
    private LinearLayout qqButton;
    private LinearLayout momentsButton;
    private LinearLayout wechatButton;
    private LinearLayout sinaButton;
    private LinearLayout qzoneButton;
    private TextView cancelButton;

    //新年默认logo图片
    private String newYearLogoUrl = "http://www.carshop.example/file/a/applogo/newyear_120.png";
    // Fixed images that replace the passed one: the banner for type 2, the logo for type 3, and
    // the new-year logo above for type 1 only when no image was passed.
    private String bannerImageUrl = "http://www.carshop.example/resources/images/dazhongkance.png";
    private String logoUrl = "http://www.carshop.example/file/a/applogo/logo_120.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_action);

        // The SDK is initialised before any button can call ShareSDK.getPlatform.
        ShareSDK.initSDK(this);

        title = this.getIntent().getStringExtra("title");
        content = this.getIntent().getStringExtra("content");
        url = this.getIntent().getStringExtra("url");
        image = this.getIntent().getStringExtra("image");
        id = this.getIntent().getStringExtra("id");
        price = this.getIntent().getStringExtra("price");
        commentFlag = this.getIntent().getBooleanExtra("commentType", false);

        type = this.getIntent().getIntExtra("type", -1);

        // For example, type 2 with image "x.png" still shares the banner, while type 1 with
        // "x.png" keeps "x.png"; any other type keeps whatever came in, possibly null.
        if (type == 2) {
            image = bannerImageUrl;
        }
        if (type == 1 && TextUtils.isEmpty(image)) {
            image = newYearLogoUrl;
        }
        if (type == 3) {
            image = logoUrl;
        }

        // Views must be found before listeners are bound, since bindClickListeners dereferences
        // every button field.
        initViews();
        bindClickListeners();

        LogUtils.info("TAG", "share_url:" + url);

    }

    private void initViews() {
        buycarButton = (LinearLayout) findViewById(R.id.share_buycar);
        qqButton = (LinearLayout) findViewById(R.id.share_qq);
        momentsButton = (LinearLayout) findViewById(R.id.share_moments);
        wechatButton = (LinearLayout) findViewById(R.id.share_wechat);
        sinaButton = (LinearLayout) findViewById(R.id.share_sina);
        qzoneButton = (LinearLayout) findViewById(R.id.share_qzone);
        cancelButton = (TextView) findViewById(R.id.share_cancel);
    }

    private void bindClickListeners() {
        // The activity itself is the listener; onClick below calls BaseActivity's onClick before
        // dispatching on the view id.
        buycarButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share_buycar:
                // A missing or empty uid in preferences counts as logged out, which sends the user
                // to login and closes the sheet.
                if (TextUtils.isEmpty(mApp.preferences.getString("uid", ""))) {
                    startActivity(new Intent(ShareAction.this, Login2Activity.class));
                    finish();
                } else {
                    // Passes the title under "name", plus id, price, image, the comment flag, type
                    // and url, so the post screen gets the whole shared item.
                    Intent intent = new Intent(ShareAction.this, ShareTalkCarAction.class);
                    intent.putExtra("name", title);
                    intent.putExtra("id", id);
                    intent.putExtra("price", price);
                    intent.putExtra("image", image);
                    intent.putExtra("commentType", commentFlag);
                    intent.putExtra("type", type);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.share_qq:
                //QQ好友
                OnekeyShare oks = new OnekeyShare();
                oks.setPlatform(QQ.NAME);
                // Not silent and in dialog mode, so OnekeyShare shows its dialog before sending to
                // QQ.
                oks.setSilent(false);
                oks.setCallback(new ShareActionCallback());
                oks.setDialogMode();
                oks.setTitle(title);
                oks.setTitleUrl(url);
                // Type 5 adds the same fixed promotional sentence and newline used by every
                // platform branch; the image is the same either way.
                if (type == 5) {
                    oks.setText(content + "最新报价、车主口碑、参数配置、实拍高清图片，底价买车。\n");
                    oks.setImageUrl(image);
                } else {
                    oks.setText(content);
                    oks.setImageUrl(image);
                }
                // The dialog is shown and the sheet finishes at once; the outcome arrives later
                // through ShareActionCallback.
                oks.show(ShareAction.this);
                finish();
                break;
            case R.id.share_moments:
                //微信朋友圈
                Platform.ShareParams sp = new Platform.ShareParams();
                // Shared as a webpage, so url is the link target and image the thumbnail.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                LogUtils.debug("my", "---" + url + "---image" + image);
                sp.setUrl(url);
                sp.setTitle(title);
                if (type == 5) {
                    sp.setText(content + "最新报价、车主口碑、参数配置、实拍高清图片，底价买车。\n");
                    sp.setImageUrl(image);
                } else {
                    sp.setText(content);
                    sp.setImageUrl(image);
                }
                // The platform is looked up by name in the SDK initialised in onCreate, and it
                // gets its own callback before share() is called.
                Platform momentsPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                momentsPlatform.setPlatformActionListener(new ShareActionCallback());
                momentsPlatform.share(sp);
                finish();
                break;
            case R.id.share_wechat:
                //微信好友
                Platform.ShareParams wp = new Platform.ShareParams();
                wp.setShareType(Platform.SHARE_WEBPAGE);
                wp.setUrl(url);
                wp.setTitle(title);
                if (type == 5) {
                    wp.setText(content + "最新报价、车主口碑、参数配置、实拍高清图片，底价买车。\n");
                    wp.setImageUrl(image);
                } else {
                    wp.setText(content);
                    wp.setImageUrl(image);
                }
                Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
                wechatPlatform.setPlatformActionListener(new ShareActionCallback());
                wechatPlatform.share(wp);
                finish();
                break;
            case R.id.share_qzone:
                //QZONE地址分享
                OnekeyShare qone = new OnekeyShare();
                qone.setPlatform(QZone.NAME);
                qone.setSilent(false);
                qone.setCallback(new ShareActionCallback());
                qone.setDialogMode();
                qone.setTitle(title);
                qone.setTitleUrl(url);
                if (type == 5) {
                    qone.setText(content + "最新报价、车主口碑、参数配置、实拍高清图片，底价买车。\n");
                    qone.setImageUrl(image);
                } else {
                    qone.setText(content);
                    qone.setImageUrl(image);
                }
                qone.show(ShareAction.this);
                finish();
                break;
            case R.id.share_sina:
                //微博
                Intent intent = new Intent(mContext, ShareSinaAction.class);
                if (type == 5) {
                    intent.putExtra("content", title + "最新报价、车主口碑、参数配置、实拍高清图片，底价买车。\n（分享来自@好车优选）");
                } else {
                    intent.putExtra("content", title + "（分享来自@好车优选）");
                }
                intent.putExtra("url", url);
                intent.putExtra("image", image == null ? null : image.replace("http://img", "http://www"));
                startActivity(intent);
                finish();
                break;
            case R.id.share_cancel:
                finish();
                // The dialog animation is applied after finish(), the same pair that onBackPressed
                // uses.
                overridePendingTransition(R.anim.share_dialog_open, R.anim.share_dialog_close);
                break;
        }
    }

    // Created on the activity's thread, so callback results become toasts there: 4 is success, 3
    // is failure with a hint to install the client, and 2 is cancel.
    @SuppressLint("HandlerLeak")
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    showToast("分享成功");
                    break;
                case 3:
                    showToast("分享失败，请先安装第三方客户端");
                    break;
                case 2:
                    showToast("分享取消");
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {    // back键操作
        super.onBackPressed();
        // Back closes the sheet with the same animation as the cancel button.
        overridePendingTransition(R.anim.share_dialog_open, R.anim.share_dialog_close);
    }

    // 各平台分享实现的接口
    private class ShareActionCallback implements PlatformActionListener {

        @Override
        public void onCancel(Platform platform, int arg1) {
            // Only action code 9 is reported; cancels with any other code are ignored. onComplete
            // and onError follow the same rule.
            if (arg1 == 9) {
                shareHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
            if (arg1 == 9) {
                shareHandler.sendEmptyMessage(4);
            }
        }

        @Override
        public void onError(Platform platform, int arg1, Throwable arg2) {
            if (arg1 == 9) {
                shareHandler.sendEmptyMessage(3);
                // The error is logged only for action code 9, after the failure toast is queued.
                LogUtils.debug("my", "---------分享失败:" + arg2.toString());
            }
        }
    }

}
