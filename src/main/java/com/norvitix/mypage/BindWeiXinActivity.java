/*
 * A registration step that offers to link a WeChat account. The bind button starts WeChat
 * authorization through ShareSDK, and a successful authorization hands the platform to the bind
 * request. Both skip and a successful bind open the finished-registration screen and close this
 * one.
 */
package com.norvitix.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.api.LoginRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

/**
 * 注册的一步：设置密码后可绑定微信，也可跳过；之后到 RegisterOkActivity。
 * 绑定与账号管理页相同：微信授权取到用户信息后调 LoginRequest.bindWechat（类型 3）。
 */
public class BindWeiXinActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_weixin);
		initUIAcionBar("绑定微信");
		findViewById(R.id.btn_bind_weixin).setOnClickListener(this);
		findViewById(R.id.btn_bind_weixin_skip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_bind_weixin:
			// The progress dialog stays up through both authorization and the bind request; every
			// ending path dismisses it.
			showProcessDilaog();
			Platform platform = ShareSDK.getPlatform(Wechat.NAME);
			platform.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
					// The platform callbacks may arrive off the main thread, so all UI work is
					// posted with runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bind(platform);
						}
					});
				}

				@Override
				public void onError(Platform platform, int action, Throwable t) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dissmissDialog();
							showToast("授权失败");
						}
					});
				}

				@Override
				public void onCancel(Platform platform, int action) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dissmissDialog();
							showToast("授权取消");
						}
					});
				}
			});
			platform.SSOSetting(false);
			// Requests the current user's profile; the outcome arrives at the listener set above.
			platform.showUser(null);
			break;
		case R.id.btn_bind_weixin_skip:
			toRegisterOk();
			break;
		}
	}

	private void bind(Platform platform) {
		LoginRequest.newInstance().bindWechat(new ResponseCallback() {
			@Override
			public void onSuccess(Object response) {
				dissmissDialog();
				showToast("绑定成功");
				toRegisterOk();
			}

			@Override
			public void onFailure(String error) {
				dissmissDialog();
				showToast(error);
			}
		}, platform, 3);
	}

	private void toRegisterOk() {
		startActivity(new Intent(mContext, RegisterOkActivity.class));
		// finish removes this step from the back stack, so pressing back on the next screen does
		// not return here.
		finish();
	}
}
