/*
 * Presents a share sheet for an image page, sending its title, link and image, all read from
 * intent extras, to QQ, QZone, WeChat friends, WeChat Moments or, through ShareSinaAction, Weibo.
 * The image falls back to a default when none is passed, and its URL is rewritten to another size
 * unless the ad extra is set. The type extra picks between fixed gallery text and the passed
 * digest. QQ and QZone use an OnekeyShare dialog, the WeChat targets call Platform.share, and each
 * button finishes the sheet right after. ShareImageActionCallback reports results through
 * shareHandler as toasts.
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
import com.norvitix.util.LogUtils;

import java.util.HashMap;

@SuppressLint({"HandlerLeak", "ShowToast"})
public class ShareImageAction extends BaseActivity {

    private String title;
    private String url;
    private String image;
    // From the "ad" extra, default 0; only 0 triggers the image size rewrite.
    private int adType;
    private String digest;
    // 0 shares the fixed gallery text; any other value shares digest, or a fixed fallback when
    // digest is empty.
    private int type = 0;

    private LinearLayout qqButton;
    private LinearLayout momentsButton;
    private LinearLayout wechatButton;
    private LinearLayout sinaButton;
    private LinearLayout qzoneButton;
    private TextView cancelButton;

    // Used whenever the image extra is null or empty, so image is never null after onCreate.
    private String defaultImageUrl = "http://www.carshop.example/file/a/applogo/amishi4_1_120.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image_action);

        ShareSDK.initSDK(this);

        url = this.getIntent().getStringExtra("url");
        title = this.getIntent().getStringExtra("shareTitle");
        digest = this.getIntent().getStringExtra("digest");
        // The extra is read twice; the second read happens only when the first was non-empty.
        image = TextUtils.isEmpty(this.getIntent().getStringExtra("image")) ? defaultImageUrl : this.getIntent().getStringExtra(
                "image");
        adType = this.getIntent().getIntExtra("ad", 0);
        if (!TextUtils.isEmpty(image) && adType == 0) {
            // Swaps the size marker in the URL, e.g. "car_6.jpg" becomes "car_w210.jpg". replace()
            // changes every occurrence, and names without the marker pass through unchanged.
            image = image.replace("_6.", "_w210.");
        }
        // Defaults to 0, the gallery text, when absent.
        type = this.getIntent().getIntExtra("type", 0);
        
        // Views must be found before listeners are bound, since bindClickListeners dereferences
        // every button field.
        initViews();
        bindClickListeners();

    }

    private void initViews() {
        qqButton = (LinearLayout) findViewById(R.id.share_qq);
        momentsButton = (LinearLayout) findViewById(R.id.share_moments);
        wechatButton = (LinearLayout) findViewById(R.id.share_wechat);
        sinaButton = (LinearLayout) findViewById(R.id.share_sina);
        qzoneButton = (LinearLayout) findViewById(R.id.share_qzone);
        cancelButton = (TextView) findViewById(R.id.share_cancel);
    }

    private void bindClickListeners() {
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
            case R.id.share_qq:
                //QQ好友
                OnekeyShare oks = new OnekeyShare();
                oks.setPlatform(QQ.NAME);
                // Not silent and in dialog mode, so the QQ share goes through the OnekeyShare
                // dialog.
                oks.setSilent(false);
                oks.setCallback(new ShareImageActionCallback());
                oks.setDialogMode();
                oks.setTitle(title);
                oks.setTitleUrl(url);
                // The text rule is shared by all four SDK branches: type 0 gives the fixed gallery
                // line; otherwise digest, or the fixed slogan when digest is null or empty.
                if(type==0){
                	oks.setText("外观、内饰实拍高清图片欣赏");
                }else{
                	if(!TextUtils.isEmpty(digest)){
                		oks.setText(digest);
                	}else{
                		oks.setText("低价买好车");
                	}
                }
                oks.setImageUrl(image);
                // The sheet finishes right after showing the dialog; results come back through
                // ShareImageActionCallback.
                oks.show(ShareImageAction.this);
                finish();
                break;
            case R.id.share_moments:
                //微信朋友圈
                Platform.ShareParams sp = new Platform.ShareParams();
                // Shared as a webpage, so url is the link target and image the thumbnail.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setUrl(url);
                sp.setTitle(title);
                if(type==0){
                	sp.setText("外观、内饰实拍高清图片欣赏");
                }else{
                	if(!TextUtils.isEmpty(digest)){
                		sp.setText(digest);
                	}else{
                		sp.setText("低价买好车");
                	}
                }
                sp.setImageUrl(image);
                // Looked up by name in the SDK initialised in onCreate; the callback is set before
                // share().
                Platform momentsPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                momentsPlatform.setPlatformActionListener(new ShareImageActionCallback());
                momentsPlatform.share(sp);
                finish();
                break;
            case R.id.share_wechat:
                //微信好友
                Platform.ShareParams wp = new Platform.ShareParams();
                wp.setShareType(Platform.SHARE_WEBPAGE);
                wp.setUrl(url);
                wp.setTitle(title);
                if(type==0){
                	wp.setText("外观、内饰实拍高清图片欣赏");
               }else{
               	if(!TextUtils.isEmpty(digest)){
               		wp.setText(digest);
               	}else{
               		wp.setText("低价买好车");
               	}
               }
               wp.setImageUrl(image);
                Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
                wechatPlatform.setPlatformActionListener(new ShareImageActionCallback());
                wechatPlatform.share(wp);
                finish();
                break;
            case R.id.share_qzone:
                //QZONE地址分享
                OnekeyShare qone = new OnekeyShare();
                qone.setPlatform(QZone.NAME);
                qone.setSilent(false);
                qone.setCallback(new ShareImageActionCallback());
                qone.setDialogMode();
                if(type==0){
                	qone.setText("外观、内饰实拍高清图片欣赏");
               }else{
               	if(!TextUtils.isEmpty(digest)){
               		qone.setText(digest);
               	}else{
               		qone.setText("低价买好车");
               	}
               }
                qone.setImageUrl(image);
                qone.setTitle(title);
                qone.setTitleUrl(url);
                qone.show(ShareImageAction.this);
                finish();
                break;
            case R.id.share_sina:
                //微博
                Intent sinaIntent = new Intent(mContext, ShareSinaAction.class);
                // Weibo text is only the title plus a fixed attribution suffix; type and digest
                // are not used here.
                sinaIntent.putExtra("content", title + "（分享来自@好车优选）");
                sinaIntent.putExtra("url",   url);
                sinaIntent.putExtra("image", image.replace("http://img", "http://www"));
                startActivity(sinaIntent);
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
    // is failure with an install hint, and 2 is cancel.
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
    private class ShareImageActionCallback implements PlatformActionListener {

        @Override
        public void onCancel(Platform platform, int arg1) {
            // Only action code 9 is reported; any other code is ignored. onComplete and onError
            // follow the same rule.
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
                // Logs the throwable's text after the failure toast is queued, and only for action
                // code 9.
                LogUtils.debug("my", "---------分享失败:" + arg2.toString());
            }
        }
    }

}
