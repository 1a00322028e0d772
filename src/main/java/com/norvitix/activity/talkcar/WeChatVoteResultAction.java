/*
 * Shows a vote's results page in a WebView, lets the user share the vote to WeChat friends or
 * Moments, and can close the vote on the server. onCreate reads the vote id, text and remaining
 * time from the launching intent, loads the results page keyed by vote id and stored user id, then
 * binds the three buttons to onClick. Sharing builds ShareSDK webpage parameters as the share
 * dialog does and reports outcomes through VoteShareListener and handler as toasts. Closing calls
 * BlogApi and finishes the activity on success.
 */
package com.norvitix.activity.talkcar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.BlogApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

public class WeChatVoteResultAction extends BaseActivity{
    private WebView webView;
    private TextView shareFriendView,shareCircleView,closeView;
    private String bid = "";
    private String content = "";
    /**
     * Filled from the intent's "time" extra, 0 when absent; only a negative value marks the vote
     * as ended.
     */
    private long voteTime = 0L;//投票剩余的时间
    /**
     * Results page address, built in onCreate from bid and the stored uid.
     */
    private String voteUrl = "";
    private String shareTitle = "我选了几款车，快来帮我投下票" ;
    private String shareImageUrl = "http://www.app-host.example/file/a/applogo/icon_120_zhi.png";
    private String shareUrlPrefix = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_OAUTH_APP_ID&redirect_uri=http://www.app-host.example/accredit.x&response_type=code&scope=snsapi_base&state=";
    private String shareUrlSuffix = "&connect_redirect=1#wechat_redirect";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_vote_result_action);
        initUIAcionBar("投票结果");
        bid = getIntent().getStringExtra("bid");
        content = getIntent().getStringExtra("content");
        voteTime = getIntent().getLongExtra("time",0L);
        // Must run before loadUrl and bindClickListeners, which use the views it looks up.
        initViews();
        // With bid 42 and a stored uid 7 this gives apiBaseUrl + "wap_voteResult.x?bid=42&uid=7";
        // uid falls back to "0" when none is saved.
        voteUrl = ApiEndpoints.apiBaseUrl+"wap_voteResult.x?bid="+bid + "&uid="+LocalApplication.getInstance().sharedPreferences.getString("uid", "0");
        webView.loadUrl(voteUrl);
        bindClickListeners();
        // A negative remaining time means voting has ended, so the close button is relabelled and
        // disabled; zero or more leaves it active.
        if(voteTime < 0){
            closeView.setText("投票结束");
            closeView.setEnabled(false);
         }
    }

    private void initViews(){
        webView = (WebView)findViewById(R.id.wechat_vote_result_webview);
        // JavaScript is enabled before onCreate loads the results page.
        webView.getSettings().setJavaScriptEnabled(true);
        shareFriendView = (TextView)findViewById(R.id.wechat_vote_result_share_friend);
        shareCircleView = (TextView)findViewById(R.id.wechat_vote_result_share_circle);
        closeView = (TextView)findViewById(R.id.wechat_vote_result_close);
    }
    private void bindClickListeners(){
        shareFriendView.setOnClickListener(this);
        shareCircleView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
                case 4: {
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                }
                case 2: {
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_LONG).show();
                    break;
                }
                case 3: {
                    Toast.makeText(mContext, "分享失败，请先安装第三方客户端", Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    };
    @Override
    public void onClick(View v) {
        // BaseActivity sees every click before the share and close cases here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wechat_vote_result_share_friend:
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // Same link form as the dialog: bid is the OAuth state value between the fixed
                // prefix and suffix.
                sp.setUrl(shareUrlPrefix + bid + shareUrlSuffix);
                sp.setTitle(shareTitle);
                sp.setText(content);
                sp.setImageUrl(shareImageUrl);
                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                wx.setPlatformActionListener(new VoteShareListener());// 设置分享事件回调
                wx.share(sp);// 执行分享
                // Unlike the dialog, the activity stays open after a share starts, so the result
                // toast appears over the results page.
                break;
            case R.id.wechat_vote_result_share_circle:
                Platform.ShareParams spc = new Platform.ShareParams();
                spc.setShareType(Platform.SHARE_WEBPAGE);
                spc.setUrl(shareUrlPrefix + bid + shareUrlSuffix);
                // content becomes the Moments title and no body text is set.
                spc.setTitle(content);
                spc.setImageUrl(shareImageUrl);
                Platform wc = ShareSDK.getPlatform(WechatMoments.NAME);
                wc.setPlatformActionListener(new VoteShareListener());// 设置分享事件回调
                wc.share(spc);// 执行分享
                break;
            case R.id.wechat_vote_result_close:
                closeVote();
                break;
            default:
                break;
        }
    }
    private void closeVote(){
        // The progress dialog is dismissed in both the success and the failure callback.
        showProcessDilaog();
        // Request parameters: the stored uid (or "0") and the vote id, built as an anonymous
        // HashMap subclass.
        BlogApi.newInstance().closeVoteResult(new HashMap<String, String>() {
            {
                put("uid", LocalApplication.getInstance().sharedPreferences.getString("uid", "0"));
                put("bid", bid);
            }
        }, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                dissmissDialog();
                showToast("投票关闭成功！");
                // On success the activity finishes, returning to the screen that opened it.
                finish();
            }

            @Override
            public void onFailure(String resString) {
                dissmissDialog();
                // On failure the server's message is shown and the page stays open so the user can
                // retry.
                showToast(resString);
            }
        });
    }

    private class VoteShareListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            // Only share actions post a message; other action types are ignored.
            if (action == Platform.ACTION_SHARE) {
                handler.sendEmptyMessage(4);
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            if (action == Platform.ACTION_SHARE) {
                handler.sendEmptyMessage(3);
                // The cause goes only to the log; the user sees the fixed install hint.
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
