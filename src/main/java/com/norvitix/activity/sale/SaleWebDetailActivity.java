/*
 * Shows one sale's detail page in a WebView under a custom action bar that goes from transparent
 * to solid as the page scrolls. loadDetail fetches the sale as JSON, loads the detail page URL
 * with sale id and user id, and fills the count, gift and button texts. The stored flags decide
 * whether the button leads to registration or to the existing registration details. Login-success
 * and refresh broadcasts reload the page, and share only works after the detail has loaded.
 */
package com.norvitix.activity.sale;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.SaleWebDetailBeen;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.DensityUtil;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;

import java.util.HashMap;

/**
 * 特卖汇web端详情页
 */

public class SaleWebDetailActivity extends BaseActivity implements SaleWebDetailWebView.OnScrollChangedCallback {
	private SaleWebDetailWebView webView;
	private String saleId;
	private String url;
	private ActionBar actionBar;
	//头部的透明度
	private Drawable actionBarBackground;
	//头部显示的左上角的透明的遮罩
	private View blackBackground;
	//头部的标题
	private TextView titleText;
	//计算头部和图片的比例高度
	private int headerHeight;
	//显示数量的文本
	private TextView numText;
	//显示消息的文字
	private TextView msgText;
	//显示报名的文字
	private TextView buyText;
	//获取详情后的对象
	private SaleWebDetailBeen saleDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_web_detail);
		saleId = getIntent().getStringExtra("saleId");
		// The action bar must be set up before the listeners and the first load, because
		// onScrolled and the load callback write to its background, mask and title.
		initActionBar();
		initViews();
		initWebView();
		initListeners();
		registerLoginReceiver();
		loadDetail();
	}

	/**
	 * 初始化头部
	 */
	private void initActionBar(){
		headerHeight = DensityUtil.dip2px(this,220.0F);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View view = getLayoutInflater().inflate(R.layout.sale_web_detail_actionbar,null);
		actionBar.setCustomView(view);
		titleText = (TextView) view.findViewById(R.id.sale_web_detail_actionbar_title);
		View backView = view.findViewById(R.id.sale_web_detail_actionbar_back_layout);
		blackBackground = view.findViewById(R.id.sale_web_detail_actionbar_black_background);
		view.findViewById(R.id.sale_web_detail_actionbar_share).setOnClickListener(this);
		backView.setOnClickListener(this);
		actionBarBackground = getResources().getDrawable(R.drawable.red);
		// Alpha 0 makes the bar fully transparent at the top of the page.
		actionBarBackground.setAlpha(0);
		actionBar.setBackgroundDrawable(actionBarBackground);
	}

	/**
	 * 初始化webview和其他文字部分的ui
	 */
	private void initViews(){
		webView = (SaleWebDetailWebView) findViewById(R.id.sale_web_detail_webview);
		numText = (TextView) findViewById(R.id.sale_web_detail_num);
		msgText = (TextView) findViewById(R.id.sale_web_detail_msg);
		buyText = (TextView) findViewById(R.id.sale_web_detail_buy);
	}

	/**
	 * 添加监听器
	 */
	private void initListeners(){
		webView.setOnScrollChangedCallback(this);
		buyText.setOnClickListener(this);
		msgText.setOnClickListener(this);
	}

	/**
	 * 初始化webview
	 */
	private void initWebView(){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// Exposes JsBridge to page scripts under the name HostApp.
		webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
	}

	/**
	 * 处理webview的滚动事件
	 */
	@Override
	public void onScrolled(int l, int t, int oldl, int oldt) {
		int actionBarHeight = headerHeight - getActionBar().getHeight();
		// Scroll offset t is clamped to 0..actionBarHeight and scaled to 0..255. For example, a
		// header of 660px and a bar of 144px give a range of 516; at t = 258 barAlpha is 127, the
		// mask alpha is 0 and the mask is hidden.
		int barAlpha = (int) (((float) Math.min(Math.max(t, 0), actionBarHeight)) / actionBarHeight * 255);
		actionBarBackground.setAlpha(barAlpha);
		int minBlackAlpha = actionBarHeight / 2;
		// The mask fades over half the range: full alpha at t = 0, zero at t = actionBarHeight /
		// 2.
		int blackAlpha = 255 - (int) ((float) Math.min(Math.max(t, 0), minBlackAlpha) / minBlackAlpha * 255);
		if(blackAlpha >= 0)
			blackBackground.setAlpha(blackAlpha / 255f);
		if(barAlpha > 60)
			blackBackground.setVisibility(View.GONE);
		else
			blackBackground.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理点击事件
	 * @param view
     */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.sale_web_detail_actionbar_back_layout:
				finish();
				break;
			case R.id.sale_web_detail_actionbar_share:
				if (saleDetail == null)
					break;
				String shareTitle = saleDetail.title;
				String shareImage = saleDetail.cover_image;
				// Link shared to other apps: base URL, detail path and the sale id.
				String shareUrl = ApiEndpoints.apiBaseUrl + "wap/temaihui/detail_new" + "/" +saleId+ "/";
				Intent intent = new Intent(SaleWebDetailActivity.this,
						ShareAction.class);
				intent.putExtra("title", shareTitle);
				intent.putExtra("url", shareUrl);
				intent.putExtra("content", "O2O周末汽车展，低价买好车！");
				intent.putExtra("type",3);
				startActivity(intent);
				break;
			case R.id.sale_web_detail_buy:
			case R.id.sale_web_detail_msg:
				// A uid of "0" (also the fallback when absent) means no login, so both buttons go
				// to the login screen; otherwise bao_ming_flag 0 leads to registration and 1 to
				// the existing registration details.
				if(LocalApplication.getInstance().preferences.getString("uid","0").equals("0")){
					Intent loginIntent = new Intent(mContext,Login2Activity.class);
					loginIntent.putExtra("type",1);
					startActivity(loginIntent);
				}else if (saleDetail != null) {
					switch (saleDetail.bao_ming_flag) {
						case 0:
							Intent carIntent = new Intent(mContext, CarRegistrationActivity.class);
							carIntent.putExtra("id", saleId);
							startActivity(carIntent);
							break;
						case 1:
							Intent regIntent = new Intent(mContext, RegistrationDetailsActivity.class);
							regIntent.putExtra("id", saleId);
							startActivity(regIntent);
							break;
					}
				}
				break;
		}
	}

	/**
	 * api获取详情数据
	 */
	private void loadDetail(){
		showProcessDilaog();
		NetworkRequest request = NetworkRequest.getInstance();
		HashMap<String, String> params = new HashMap<>();
		params.put("tid",saleId);
		params.put("uid", LocalApplication.getInstance().preferences.getString("uid","0"));
		request.sendRequest(ApiEndpoints.temaihuiOneDetailUrl, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object o) {
				dissmissDialog();
				saleDetail = JSON.parseObject(o.toString(),SaleWebDetailBeen.class);
				// The page URL carries both tid and uid, so it is rebuilt and reloaded whenever
				// the login state changes (see the receiver).
				url = ApiEndpoints.apiBaseUrl + "wap/temaihui/app_temaihui_detail.x?tid="+saleId
						+"&uid="+LocalApplication.getInstance().preferences.getString("uid","0");
				webView.loadUrl(url);
				LogUtils.info("TAG","特卖汇详情web："+url);
				numText.setText("已有" + saleDetail.baoMingCount + "人报名，现场已售出"+saleDetail.maiCheCount +"台");

				if(TextUtils.isEmpty(saleDetail.baoming_gift)){
					msgText.setVisibility(View.GONE);
				}else {
					msgText.setVisibility(View.VISIBLE);
					msgText.setText(saleDetail.baoming_gift);
				}
				titleText.setText(saleDetail.title);
				// This switch runs after the gift check, so its visibility settings win. With flag
				// 0 and status 4 the sale has ended, and both texts become unclickable.
				switch (saleDetail.bao_ming_flag) {
					case 0:
						msgText.setVisibility(View.VISIBLE);
						if (saleDetail.status == 4) {
							msgText.setVisibility(View.GONE);
							buyText.setText("已结束");
							buyText.setClickable(false);
							msgText.setClickable(false);
						} else {
							buyText.setText("立即报名");
							buyText.setClickable(true);
							msgText.setClickable(true);
						}
						break;
					case 1:
						msgText.setVisibility(View.GONE);
						buyText.setText("已报名，查看报名详细");
						buyText.setClickable(true);
						msgText.setClickable(true);
						break;
				}
			}

			@Override
			public void onFailure(String msg) {
				dissmissDialog();
				showToast(msg);
			}
		});
	}

	/**
	 * A login success reloads the page with the new uid. The refresh action calls the page's
	 * youhuiquanhuidiao script and then refetches the detail through loadDetail.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("auth_login_status_success")) {
				url = ApiEndpoints.apiBaseUrl + "wap/temaihui/app_temaihui_detail.x?tid="+saleId
						+"&uid="+ LocalApplication.getInstance().preferences.getString("uid","0");
				webView.loadUrl(url);
			}

			if(intent.getAction().equals("com.refresh_salewebdetail.com")) {
				LogUtils.info("TAG", "支付成功刷新页面");
				webView.loadUrl("javascript:youhuiquanhuidiao()");
				loadDetail();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the registration in onCreate.
		unregisterLoginReceiver();
		super.onDestroy();
	}

	/**
	 * 注册接收登录成功和刷新详情的广播
	 */
	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("auth_login_status_success");
		filter.addAction("com.refresh_salewebdetail.com");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(receiver, filter);
	}

	/**
	 * 解除注册
	 */
	private void unregisterLoginReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}
