/*
 * Lets the user edit a prefilled message and post it to Sina Weibo through ShareSDK, together with
 * a link and an image taken from the launching Intent. onCreate reads the "content", "url" and
 * "image" extras, binds the views and then fills them. The activity registers itself as a
 * TextWatcher to keep a character counter current. Choosing the single menu item builds web-page
 * share params, hands them to the platform and finishes at once. The platform listener reports the
 * result through a Handler that shows a toast.
 */
package com.norvitix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.norvitix.activity.base.BaseActivity;
import com.norvitix.util.LogUtils;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.HashMap;

public class ShareSinaAction extends BaseActivity implements TextWatcher {
	private EditText contentEdit;
	private TextView numberText;
	private TextView urlText;
	private ImageView imageView;

	private String imageUrl;
	private String content;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_sina_action);
		initUIAcionBar("分享到新浪微博");
		// The extras are read before initViews and initData because initData pushes them into the
		// views; a missing extra leaves the field null.
		content = this.getIntent().getStringExtra("content");
		url = this.getIntent().getStringExtra("url");
		imageUrl = this.getIntent().getStringExtra("image");
		initViews();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "分享").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			shareToSina();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.share_sina_content);
		numberText = (TextView) findViewById(R.id.share_sina_number);
		urlText = (TextView) findViewById(R.id.share_sina_url);
		imageView = (ImageView) findViewById(R.id.share_sina_image);
		// The watcher is attached before initData calls setText, so the prefilled text already
		// updates the counter.
		contentEdit.addTextChangedListener(this);
	}

	private void initData() {
		ImageDisplayUtils.displayUnscaled(imageView, imageUrl);
		contentEdit.setText(content);
		urlText.setText(url);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The counter is refreshed only while the text is at most 120 characters; past that it
		// keeps the last value shown, such as "120/120".
		if (contentEdit.length() <= 120) {
			numberText.setText(contentEdit.length() + "/120");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void shareToSina() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(url);
		sp.setText(contentEdit.getText().toString() + url);
		sp.setImageUrl(imageUrl);

		Platform sina_weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		sina_weibo.setPlatformActionListener(new SinaShareListener());

		sina_weibo.share(sp);
		// The activity finishes right after share() is called, so the listener's callbacks can
		// arrive after it has begun finishing.
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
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

	/**
	 * Each callback forwards to the Handler only when the action code equals 9, so the toast is
	 * shown on the Handler's thread rather than on the thread that made the callback.
	 */
	private class SinaShareListener implements PlatformActionListener {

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
				// The error callback also logs the throwable's text, next to the failure toast.
				LogUtils.error("my", "---------分享失败:" + arg2.toString());
			}
		}

	}
}
