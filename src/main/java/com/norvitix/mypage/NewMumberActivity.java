/*
 * Loads the user's invite code and shows it both as text and as a QR code, then builds a share
 * link from it for the three share buttons. loadInviteInfo fills memberBean and shareUrl on
 * success; until then shareUrl is null and each share button does nothing. The WeChat and QQ paths
 * go through ShareSDK, and the Sina path opens a separate share activity. Outcomes reported to
 * ShareListener are passed as message codes to shareHandler, which turns them into toasts.
 */
package com.norvitix.mypage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareSinaAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.NewMumberBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************
 * 描    述：邀请新成员
 *************************************************************/
public class NewMumberActivity extends BaseActivity {

	private LinearLayout backLayout,
			shareLayout; // 返回 ，分享
	private	LinearLayout	 wechatLayout, sinaLayout, qqLayout;// wetCaht,sina,QQ
	private ImageView qrCodeImage; //二维码
	private TextView invitationCodeText; // 邀请码
	/**
	 * Starts as an empty bean and is replaced by the parsed server response in loadInviteInfo.
	 */
	private NewMumberBean memberBean = new NewMumberBean();
	/**
	 * shareUrl has no initial value and is set only after the invite code arrives; the other three
	 * values are fixed share content.
	 */
	private String shareUrl, shareTitle = "好车汇，2亿人的购车平台", shareText = "\"国内领先的汽车OAO平台，线上选车、线下车展、专业顾问、门店体验，提车买车就找好车汇\\n\"", shareImageUrl = "http://www.carmall.example/file/a/applogo/app_newyear_120.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_mumber);
		initUIAcionBar("邀请新成员");
		initViews();
		loadInviteInfo();
		setListeners();
	}
	private void setListeners() {
		backLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
	}
	private void initViews() {
		qrCodeImage = (ImageView) findViewById(R.id.iv_QR_code);
		invitationCodeText = (TextView) findViewById(R.id.tv_Invitation_code);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		shareLayout = (LinearLayout) findViewById(R.id.ll_new_number_share);
		wechatLayout = (LinearLayout) findViewById(R.id.share_wechat_ll);
		sinaLayout = (LinearLayout) findViewById(R.id.share_sina_ll);
		qqLayout = (LinearLayout) findViewById(R.id.share_qq_ll);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share_wechat_ll:
			// Keeps sharing from starting before the invite code has loaded.
			if (!TextUtils.isEmpty(shareUrl)) {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setUrl(shareUrl); // 这个链接是自定义的，根据自身情况写
				sp.setTitle(shareTitle);
				sp.setText(shareText);
				sp.setImageUrl(shareImageUrl);							
				// Shared as a web page card that carries the invite link; the outcome comes back
				// through ShareListener.
				final Platform mWechat = ShareSDK.getPlatform(Wechat.NAME);
				mWechat.setPlatformActionListener(new ShareListener()); // 设置分享事件回调
				mWechat.share(sp);
			}
			break;
		case R.id.share_sina_ll:
			if (!TextUtils.isEmpty(shareUrl)) {
				// Sina sharing goes through a separate activity, which receives the title, invite
				// link and image address as intent extras.
				Intent intent = new Intent(mContext, ShareSinaAction.class);
				intent.putExtra("content", shareTitle + "（分享来自@好车汇）");
				intent.putExtra("url", shareUrl);
				// 将原图地址替换为缩略图地址
				intent.putExtra("image", shareImageUrl.replace("http://img",
						"http://www"));
				startActivity(intent);
			}
			break;
		case R.id.share_qq_ll:
			if (!TextUtils.isEmpty(shareUrl)) {
				// QQ sharing uses the OnekeyShare helper fixed to the QQ platform, and its result
				// goes to the same ShareListener.
				final OnekeyShare oks = new OnekeyShare();
				oks.setPlatform(QQ.NAME);
				oks.setSilent(false);
				oks.setCallback(new ShareListener());
				oks.setDialogMode();
				// title标题，微信、QQ和QQ空间等平台使用
				oks.setTitle(shareTitle);
				// titleUrl QQ和QQ空间跳转链接
				oks.setTitleUrl(shareUrl);
				// text是分享文本，所有平台都需要这个字段
				oks.setText(shareText);
				oks.setImageUrl(shareImageUrl);
				oks.show(NewMumberActivity.this);
			}
			break;
		}
	}
	/**
	 * Reports share actions only; each outcome becomes a message code (2 cancel, 3 error, 4
	 * success) that shareHandler turns into a toast.
	 */
	private class ShareListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int action) {
			if (action == Platform.ACTION_SHARE) {
				shareHandler.sendEmptyMessage(2);
			}
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			if (action == Platform.ACTION_SHARE) {
				shareHandler.sendEmptyMessage(4);
			}
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			if (action == Platform.ACTION_SHARE) {
				shareHandler.sendEmptyMessage(3);
				LogUtils.log("my", "---------分享失败:" + throwable.toString());
			}
		}
	}
	
	/**
	 * Created during field initialization, so it is bound to the looper of the thread that
	 * constructs the activity, and toasts are shown there whatever thread a share callback runs
	 * on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler shareHandler = new Handler() {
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
			default:
				break;
			}
		}
	};
	
	/**
	 * 生成二维码图片
	 * @param text 要生成的二维码图片含义的字符串
	 * @param qrWidth 要生成的二维码图片的宽度
	 * @param qrHeight 要生成的二维码图片的高度
	 * @return 返回生成的二维码图片的Bitmap 对象，内容为空或编码失败时返回null
	 */
	public static Bitmap createQrCode(String text, int qrWidth, int qrHeight) {
		Bitmap bitmap = null;
		try {
			// Null or empty text returns null without encoding, so a missing invite code yields no
			// bitmap.
			if (text == null || "".equals(text) || text.length() < 1) {
				return bitmap;
			}
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// UTF-8 is set so that non-ASCII text is encoded correctly.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();

			// A row-major pixel array: module (x, y) goes to index y * width + x, so in a 400-wide
			// matrix the module at x=3, y=2 lands at index 803.
			int[] pixels = new int[width * height];
			// 逐个生成二维码图片的像素，两个for循环是图片横向遍历的过程
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						// Set modules become opaque black and unset ones opaque white.
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB, 模板设置图片
			Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
			bitmap = Bitmap.createBitmap(width, height, cfg);
			// The stride equals width because pixels holds the rows back to back with no padding.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/***
	 * 获取邀请码信息
	 */
	private void loadInviteInfo() {
		showProcessDilaog();
		String token = LocalApplication.getInstance().prefs.getString("token",
				"");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		NetworkRequest request = new NetworkRequest();
		request.requestWithAuthCallback(ApiEndpoints.inviteCodeUrl, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object responseInfo) {
						dissmissDialog();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.toString());
							// The invite data sits under the "info" key; a missing key throws
							// JSONException, which is caught and leaves the code, the QR image and
							// shareUrl unset.
							JSONObject informationObject = jsonObject.getJSONObject("info");
							memberBean = JSON.parseObject(informationObject.toString(), NewMumberBean.class);
							invitationCodeText.setText(memberBean.invite_code);
							qrCodeImage.setImageBitmap(createQrCode(memberBean.invite_code, 400, 400));
							// shareUrl is assigned last, so the share buttons become active only
							// after the code text and the QR image are filled.
							shareUrl = ApiEndpoints.mobileDownloadUrl + "?inviteCode=" + memberBean.invite_code;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errorMessage) {
						dissmissDialog();
						showToast(errorMessage);
					}
				});
	}
}
