/*
 * Offers three ways to recommend the app, all built from the fixed title, text, download link and
 * logo URL held in fields. The WeChat row opens a WeixinShareDialog whose two callbacks share a
 * web page to WeChat chat or to Moments through ShareSDK. The QQ row opens OnekeyShare's editable
 * dialog for QQ. The message row opens the SMS composer with the text prefilled. ShareSDK results
 * reach FriendShareListener, which posts codes to a Handler that shows toasts.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvitix.activity.base.BaseActivity;
import com.norvitix.view.WeixinShareDialog;

import java.util.HashMap;

public class TellFridendActivity extends BaseActivity {
	private RelativeLayout weixinLayout;
	private RelativeLayout qqLayout;
	private RelativeLayout msgLayout;
	private String shareTitle="车易购-低价买好车";
	private String shareContent="内容：特价、团购、竞拍，线上预订享实惠，线下提车放心购";
	private String shareUrl="http://download.example/download/";
	private String shareImageUrl="http://images.example/file/a/applogo/logo_120.png";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tel_friend_main);
		initUIAcionBar("推荐给朋友");
		weixinLayout = (RelativeLayout)findViewById(R.id.norvitix_re_setting_weixin);
		// The activity is the click listener for all three rows; onClick dispatches on the view id
		// after calling super.onClick.
		weixinLayout.setOnClickListener(this);
		qqLayout = (RelativeLayout)findViewById(R.id.norvitix_re_setting_qq);
		qqLayout.setOnClickListener(this);
		msgLayout = (RelativeLayout)findViewById(R.id.norvitix_re_setting_msg);
		msgLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.norvitix_re_setting_weixin:
			WeixinShareDialog dialog=new WeixinShareDialog(mContext, new WeixinShareDialog.OnShareTargetListener() {
				
				@Override
				public void onFriendClick() {
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setUrl(shareUrl);
					sp.setTitle(shareTitle);
					sp.setText(shareContent);
					sp.setImageUrl(shareImageUrl);
					
					// The Wechat platform receives the web-page params, and a new
					// FriendShareListener is attached before each share.
					Platform sina_weibo = ShareSDK.getPlatform(Wechat.NAME);
					sina_weibo.setPlatformActionListener(new FriendShareListener());
					sina_weibo.share(sp);
				}
				
				@Override
				public void onCircleClick() {
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setUrl(shareUrl);
					// The Moments share uses shareContent as both the title and the text, while
					// the chat share uses shareTitle as its title.
					sp.setTitle(shareContent);
					sp.setText(shareContent);
					sp.setImageUrl(shareImageUrl);
					
					Platform sina_weibo = ShareSDK.getPlatform(WechatMoments.NAME);
					sina_weibo.setPlatformActionListener(new FriendShareListener());
					sina_weibo.share(sp);
				}
			});
			dialog.showDialog();
			break;
		case R.id.norvitix_re_setting_qq:
			OnekeyShare oks = new OnekeyShare();
			
			// Setting the platform limits OnekeyShare to QQ; with silent mode off and dialog mode
			// on, the user sees an editable dialog before anything is sent.
			oks.setPlatform(QQ.NAME);
			// 是否直接分享（true则直接分享）
			 oks.setSilent(false);
		
			// 直接分享回调接口
			 oks.setCallback(new FriendShareListener());

			// 以对话框形式显示
			oks.setDialogMode();
			
			oks.setText(shareContent);
			oks.setImageUrl(shareImageUrl);
			oks.setTitle(shareTitle);
			// For QQ the download link is passed as the title URL, so it is attached to the title.
			oks.setTitleUrl(shareUrl);
			oks.show(this);
			break;
		case R.id.norvitix_re_setting_msg:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The SMS body is the title, a full-width colon, the content, a newline, then the
			// link.
			intent.putExtra("sms_body", shareTitle+"："+shareContent+"\n"+shareUrl);

			// ACTION_VIEW with the "vnd.android-dir/mms-sms" type opens a messaging app;
			// startActivity throws ActivityNotFoundException if no app handles it.
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(TellFridendActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(TellFridendActivity.this, "分享失败，请先安装第三方客户端", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(TellFridendActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Each callback forwards a code only when the action code equals 9; unlike the error path
	 * elsewhere, the throwable here is neither logged nor shown.
	 */
	private class FriendShareListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform arg0, int arg1) {
			if (arg1 == 9) {
				handler.sendEmptyMessage(2);
			}
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			if (arg1 == 9) {
				handler.sendEmptyMessage(4);
			}
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			if (arg1 == 9) {
				handler.sendEmptyMessage(3);
			}
		}

	}
	
}
