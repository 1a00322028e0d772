/*
 * Shows a dialog for sharing a vote link to WeChat friends or WeChat Moments through ShareSDK,
 * then reports the result as a toast. The constructor stores the vote id and text, onCreate
 * inflates the layout and wires the three buttons to onClick, and onClick builds webpage share
 * parameters for the chosen platform. DialogShareListener turns the ShareSDK callback into a
 * numbered message for handler, which shows the matching toast on the thread that created the
 * dialog. The dialog dismisses itself as soon as a share starts, so the toast appears after it is
 * gone.
 */
package com.norvitix.activity.talkcar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvitix.activity.R;
import com.norvitix.util.LogUtils;

import java.util.HashMap;

public class WeChatShareDialog extends Dialog implements View.OnClickListener{
    /**
     * Used for the result toasts, which are shown after the dialog has already been dismissed.
     */
    private Context context;
    /**
     * Vote id; it becomes the value of the OAuth state parameter in the shared link.
     */
    private String bid;
    /**
     * Shared text: the body line for friend shares, and the title for Moments shares.
     */
    private String content;
    private TextView titleView,friendView,circleView,cancelView;
    private String shareTitle = "我选了几款车，快来帮我投下票" ;
    private String shareImageUrl = "http://www.app-host.example/file/a/applogo/icon_120_zhi.png";
    /**
     * The shared link is shareUrlPrefix + bid + shareUrlSuffix; bid 42 gives
     * ...&state=42&connect_redirect=1#wechat_redirect, and under OAuth 2 the state value is passed
     * back unchanged to the redirect page.
     */
    private String shareUrlPrefix = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_OAUTH_APP_ID&redirect_uri=http://www.app-host.example/accredit.x&response_type=code&scope=snsapi_base&state=";
    private String shareUrlSuffix = "&connect_redirect=1#wechat_redirect";

    public WeChatShareDialog(Context context, String bid, String content){
        // Only the values are stored here; views and listeners are set up in onCreate, which runs
        // when the dialog is first shown.
        super(context, R.style.ShareWechatDialog);
        this.context = context;
        this.bid = bid;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_wechat);
        // Outside touches are ignored, so the buttons decide how the dialog closes.
        setCanceledOnTouchOutside(false);
        titleView = (TextView)findViewById(R.id.share_wechat_title);
        friendView = (TextView)findViewById(R.id.share_wechat_friend);
        circleView = (TextView)findViewById(R.id.share_wechat_circle);
        cancelView = (TextView)findViewById(R.id.share_wechat_cancel);
        // Fake bold draws the title heavier without needing a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        cancelView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        circleView.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            // Codes come from DialogShareListener: 4 on completion, 2 on cancel, 3 on error; other
            // values are ignored.
            switch (msg.what) {
                case 4: {
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                }
                case 2: {
                    Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
                    break;
                }
                case 3: {
                    Toast.makeText(context, "分享失败，请先安装第三方客户端", Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wechat_friend:
                // Friend share: shareTitle is the heading and content the body, under a webpage
                // link with the app icon.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setUrl(shareUrlPrefix + bid + shareUrlSuffix);
                sp.setTitle(shareTitle);
                sp.setText(content);
                sp.setImageUrl(shareImageUrl);
                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                wx.setPlatformActionListener(new DialogShareListener());// 设置分享事件回调
                wx.share(sp);// 执行分享
                // Dismissed right after share() starts, before any result arrives.
                dismiss();
                break;
            case R.id.share_wechat_circle:
                Platform.ShareParams spc = new Platform.ShareParams();
                spc.setShareType(Platform.SHARE_WEBPAGE);
                LogUtils.log("my", "---"+shareUrlPrefix + bid + shareUrlSuffix+"---");
                spc.setUrl(shareUrlPrefix + bid + shareUrlSuffix);
                // Unlike the friend share, content becomes the title and no body text is set.
                spc.setTitle(content);
                spc.setImageUrl(shareImageUrl);
                Platform wc = ShareSDK.getPlatform(WechatMoments.NAME);
                wc.setPlatformActionListener(new DialogShareListener());// 设置分享事件回调
                wc.share(spc);// 执行分享
                dismiss();
                break;
            case R.id.share_wechat_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    private class DialogShareListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            // Callbacks for actions other than sharing are dropped without a toast.
            if (action == Platform.ACTION_SHARE) {
                handler.sendEmptyMessage(4);
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            if (action == Platform.ACTION_SHARE) {
                handler.sendEmptyMessage(3);
                // The toast always suggests installing the client; the actual cause only goes to
                // the log.
                LogUtils.log("my","---------分享失败:"+t.toString());
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (action == Platform.ACTION_SHARE) {
                handler.sendEmptyMessage(2);
            }
        }
    }

}
