/*
 * Shows one event fetched by id and category, lets the user sign up with a name, a phone number
 * and an optional car choice, and shows the event's detail page in an embedded WebView. onCreate
 * reads the extras, binds views, requests the event and then registers a receiver for login
 * results. The success callback of loadEventData fills the views, chooses which of the sign-up
 * form, success panel or ended panel is visible, and loads the WebView. Tapping register while the
 * stored uid is "0" sets pendingSignup and opens the login screen. A login-success broadcast
 * reloads the event, and that reload's callback validates and submits the saved form; uid, cid,
 * shopWay and the car fields are shared state filled by these steps and read by
 * submitRegistration.
 */
package com.norvitix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.api.PreferentialApi;
import com.norvitix.activity.base.BaseActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Event;
import com.norvitix.entity.SubmitReturns;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.util.image.ImageDisplayUtils;
import com.norvitix.util.jsbridge.JsBridge;
import com.norvitix.util.jsbridge.JsBridgeChromeClient;
import com.norvitix.util.ApiEndpoints;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class EventActivity extends BaseActivity implements View.OnClickListener {
	public ImageView preferentialImage;
	public TextView preferentialTitle, eventDigest;
	private WebView webView;
	public TextView caveatText, carChooseText, eventDetailsText;
	public TextView eventSponsor, alreadyTotalCount, eventTime, eventAddress;
	private EditText nameEdit, phoneEdit;
	private Event event;
	private String buyerName;
	private String buyerPhone;
	private RelativeLayout caveatRelative;
	private LinearLayout carChooseLayout, editLayout, successLayout, caveatLayout, eventEndLayout, selectBrandLayout;
	private ScrollView scrollView;
	private PopupWindow popupWindow;
	public Menu menu;
	private String shareUrl;
	/**
	 * Sent as shop_way; the full button sets it to 0 and the credit button to 1, and it stays 0 if
	 * neither is tapped.
	 */
	private int shopWay;
	/**
	 * Starts as the caller's extra and is replaced by the category id of the loaded event, which
	 * later detail and sign-up requests use.
	 */
	private String cid;
	private String eventId;
	/**
	 * "0" marks a user who is not logged in; this is re-read from preferences before each load and
	 * each sign-up attempt.
	 */
	private String uid;
	/**
	 * Filled only by onActivityResult after the car picker returns RESULT_OK, and null until then.
	 */
	private String cppId, cppDetailId, cppName, cppDetailName;
	private Button fullButton, creditButton, registrationButton;
	private String from, detailUrl;
	private String currentUrl = "";
	/**
	 * Set when register is tapped without a login; the next successful load clears it and performs
	 * the sign-up.
	 */
	private boolean pendingSignup;
	/**
	 * The caller's list position, sent back in the "com.have.signed" broadcast after a successful
	 * sign-up.
	 */
	public int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		readIntentExtras();
		initViews();
		loadEventData();
		registerLoginReceiver();
	}

	/**
	 * Every extra is optional; without a bundle, cid and eventId stay null and are sent that way
	 * in the first request.
	 */
	public void readIntentExtras() {
		if (getIntent().getExtras() != null) {
			cid = getIntent().getExtras().getString("cid");
			eventId = getIntent().getExtras().getString("id");
			from = getIntent().getExtras().getString("my");
			position = getIntent().getExtras().getInt("position");
		}
		initUIAcionBar(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Item id 1 is the share entry that onOptionsItemSelected matches.
		menu.add(0, 1, 0, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			// Sharing needs a stored uid and is ignored until the event has loaded. For example,
			// cid "5" and id "12" give mainWebsiteUrl + "wap/huodong_detail/5_12_0/".
			if (TextUtils.isEmpty(mApp.preferences.getString("uid", ""))) {
				startActivity(new Intent(this, Login2Activity.class));
			} else if (event != null) {
				shareUrl = ApiEndpoints.mainWebsiteUrl + "wap/huodong_detail/" + cid + "_" + eventId + "_0/";
				Intent intent = new Intent(this, ShareAction.class);
				intent.putExtra("title", event.huodong.title);
				intent.putExtra("content", " ");
				intent.putExtra("url", shareUrl);
				intent.putExtra("id", event.huodong.id + "");
				intent.putExtra("price", "");
				intent.putExtra("image", event.huodong.cover_image);
				intent.putExtra("commentType", false);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		// uid is read before the views are bound so that a guest ("0") sees the form even before
		// the event arrives.
		uid = LocalApplication.getInstance().preferences.getString("uid", "0");
		preferentialImage = (ImageView) findViewById(R.id.preferential_image);
		preferentialTitle = (TextView) findViewById(R.id.preferential_title);
		eventDigest = (TextView) findViewById(R.id.event_digest);
		eventSponsor = (TextView) findViewById(R.id.event_sponsor);
		alreadyTotalCount = (TextView) findViewById(R.id.event_already_total_count);
		eventTime = (TextView) findViewById(R.id.event_time);
		eventAddress = (TextView) findViewById(R.id.event_address);
		editLayout = (LinearLayout) findViewById(R.id.editextLayout);
		successLayout = (LinearLayout) findViewById(R.id.successLayout);
		if (uid.equals("0")) {
			editLayout.setVisibility(View.VISIBLE);
			successLayout.setVisibility(View.GONE);
		}
		nameEdit = (EditText) findViewById(R.id.mname);
		phoneEdit = (EditText) findViewById(R.id.mphone);
		registrationButton = (Button) findViewById(R.id.registration);
		registrationButton.setOnClickListener(this);
		caveatLayout = (LinearLayout) findViewById(R.id.caveat_linear);
		caveatText = (TextView) findViewById(R.id.caveat_text);
		eventDetailsText = (TextView) findViewById(R.id.event_details);
		eventDetailsText.setOnClickListener(this);
		caveatRelative = (RelativeLayout) findViewById(R.id.caveat_relati);
		webView = (WebView) findViewById(R.id.quotation_webView);
		carChooseLayout = (LinearLayout) findViewById(R.id.carchooselayout);
		carChooseLayout.setOnClickListener(this);
		carChooseText = (TextView) findViewById(R.id.carchoosetext);
		fullButton = (Button) findViewById(R.id.full_btn);
		fullButton.setOnClickListener(this);
		creditButton = (Button) findViewById(R.id.credit_btn);
		creditButton.setOnClickListener(this);
		eventEndLayout = (LinearLayout) findViewById(R.id.event_end_layout);
		selectBrandLayout = (LinearLayout) findViewById(R.id.select_brand_layout);
		scrollView = (ScrollView) findViewById(R.id.content_scrollview);
		// Starts the page at the top.
		scrollView.smoothScrollTo(0, 0);
	}

	private void loadEventData() {
		// The uid is re-read because this also runs after login, so that the server's isBaoming
		// answer matches the current user.
		uid = LocalApplication.getInstance().preferences.getString("uid", "0");
		PreferentialApi api = PreferentialApi.newInstance();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("id", eventId);
		params.put("uid", uid);
		params.put("cid", cid);
		Log.e("EventActivity", uid);
		api.getHuodong(params, new ResponseCallback() {
			@Override
			public void onSuccess(Object data) {
				event = (Event) data;
				ImageDisplayUtils.displayLowQualityBasic(preferentialImage, event.huodong.cover_image);
				preferentialTitle.setText(event.huodong.title);
				eventDigest.setText(event.huodong.digest);
				eventSponsor.setText(event.huodong.sponsor);
				alreadyTotalCount.setText(String.valueOf(event.huodong.already_total_count));
				eventAddress.setText(event.huodong.address);
				// isBaoming 0 means this user has not signed up, so the form is shown; any other
				// value shows the success panel.
				if (event.isBaoming == 0) {
					editLayout.setVisibility(View.VISIBLE);
					successLayout.setVisibility(View.GONE);
				} else {
					editLayout.setVisibility(View.GONE);
					successLayout.setVisibility(View.VISIBLE);
				}
				long currentTimeMillis = System.currentTimeMillis();
				// activity_time is compared with epoch milliseconds. When it is in the past, the
				// ended panel replaces both the form and the success panel.
				if (event.huodong.activity_time < currentTimeMillis) {
					eventTime.setText(formatDate(event.huodong.activity_time));
					eventEndLayout.setVisibility(View.VISIBLE);
					successLayout.setVisibility(View.GONE);
					editLayout.setVisibility(View.GONE);
				} else {
					eventTime.setText(formatDate(event.huodong.activity_time));
					eventEndLayout.setVisibility(View.GONE);
					if (event.isBaoming == 0) {
						editLayout.setVisibility(View.VISIBLE);
					} else {
						editLayout.setVisibility(View.GONE);
					}
				}
				// The caveat is shown only when the caller passed "my" as the "my" extra and the
				// event status is 1.
				if (from != null && from.equals("my") && event.huodong.status == 1) {
					caveatLayout.setVisibility(View.VISIBLE);
					caveatText.setText(event.huodong.disable_content);
				}
				caveatRelative.setVisibility(View.VISIBLE);
				// The server's category id overrides the extra, so the detail URL and the sign-up
				// use it.
				cid = "" + event.huodong.cid;
				loadDetailWebView();
				// A sign-up started before login is sent once the reload for the new user returns.
				if (pendingSignup) {
					pendingSignup = false;
					// The checks run in the same order as the register button path: already signed
					// up, then empty fields, then an 11-character phone number.
					if (event.isBaoming != 0) {
						showToast("该用户已报名");
					} else if (validateInput()) {
						if (buyerPhone.length() != 11) {
							showToast("请输入正确手机号");
						} else {
							submitRegistration();
						}
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(msg);
			}
		});
	}

	/**
	 * Reads buyerName and buyerPhone as validateInput last stored them, so it must run after a
	 * successful validateInput.
	 */
	private void submitRegistration() {
		PreferentialApi api = PreferentialApi.newInstance();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("pid", eventId);
		params.put("u_name", buyerName);
		params.put("u_phone", buyerPhone);
		params.put("uid", uid);
		params.put("cid", cid);
		params.put("shop_way", shopWay + "");
		params.put("cppId", cppId + "");
		params.put("cppDetailId", cppDetailId + "");
		params.put("cppName", cppName);
		params.put("cppDetailName", cppDetailName);
		api.addHuodongSignup(params, new ResponseCallback() {
			@Override
			public void onSuccess(Object data) {
				SubmitReturns submitReturns = (SubmitReturns) data;
				// The ordered "com.lottery.refresh" broadcast goes out whatever the result is.
				Intent intent = new Intent();
				intent.setAction("com.lottery.refresh");
				sendOrderedBroadcast(intent, null);
				// result 1 means the sign-up was accepted: the success panel is shown and
				// "com.have.signed" carries the position back. Any other value keeps the form and
				// shows the server's info text.
				if (submitReturns.result == 1) {
					editLayout.setVisibility(View.GONE);
					successLayout.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(), "报名成功", Toast.LENGTH_SHORT).show();
					Intent submitIntent = new Intent("com.have.signed");
					submitIntent.putExtra("position", position);
					mContext.sendBroadcast(submitIntent);
				} else {
					editLayout.setVisibility(View.VISIBLE);
					successLayout.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), submitReturns.info, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(msg);
			}
		});
	}


	/**
	 * Trims and stores both fields for later use, and shows a toast only for the first empty one.
	 * The phone length is not checked here; both callers require exactly 11 characters.
	 */
	public boolean validateInput() {
		boolean validate = false;
		buyerName = nameEdit.getText().toString().trim();
		buyerPhone = phoneEdit.getText().toString().trim();
		if (buyerName == null || buyerName.equals("")) {
			Toast.makeText(getApplicationContext(), "购车人姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (buyerPhone == null || buyerPhone.equals("")) {
			Toast.makeText(getApplicationContext(), "购车人手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			validate = true;
		}
		return validate;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_back_layout:
			finish();
			break;
		case R.id.event_details:
			// For example, eventId "12" and cid "5" give apiBaseUrl + "app/detail/12/5/".
			detailUrl = ApiEndpoints.apiBaseUrl + "app/detail/" + eventId + "/" + cid + "/";
			Intent intent = new Intent(EventActivity.this, ViewEventDetailsActivity.class);
			intent.putExtra("url", detailUrl);
			startActivity(intent);
			break;
		case R.id.carchooselayout:
			intent = new Intent(mContext, SelectCarAction.class);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.full_btn:
			// The two buttons swap red and white so that the selected way is highlighted.
			shopWay = 0;
			fullButton.setBackgroundResource(R.color.red);
			fullButton.setTextColor(getResources().getColor(R.color.white));
			creditButton.setBackgroundResource(R.color.white);
			creditButton.setTextColor(getResources().getColor(R.color.red));
			break;
		case R.id.credit_btn:
			shopWay = 1;
			fullButton.setBackgroundResource(R.color.white);
			fullButton.setTextColor(getResources().getColor(R.color.red));
			creditButton.setBackgroundResource(R.color.red);
			creditButton.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.registration:
			// The form is validated before the login check, so a guest's entries stay in the edit
			// texts and are validated again after the reload that follows login.
			if (validateInput()) {
				uid = String.valueOf(LocalApplication.getInstance().preferences.getString("uid", "0"));
				if (!uid.equals("0")) {
					if (buyerPhone.length() != 11) {
						showToast("请输入正确手机号");
					} else {
						submitRegistration();
					}
				} else {
					pendingSignup = true;
					startActivity(new Intent(this, Login2Activity.class));
				}
			}
			break;

		case R.id.mainwindow:
			popupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Rebuilds the WebView setup and loads the detail page on each event load, with JavaScript
	 * enabled.
	 */
	private void loadDetailWebView() {
		detailUrl = ApiEndpoints.apiBaseUrl + "app/detail/" + eventId + "/" + cid + "/";
		webView.setVisibility(View.VISIBLE);
		webView.setDownloadListener(new DownloadStartListener());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links outside the app hosts go to whatever handles ACTION_VIEW, and an error
				// from that launch is only logged. Returning true in both branches stops the
				// WebView's default handling. App-host links load in place, record currentUrl and
				// refresh the options menu.
				if (!isAppHost(url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				currentUrl = url;
				getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new JsBridgeChromeClient("HostApp", JsBridge.class));
		webView.requestFocus();
		currentUrl = detailUrl;
		webView.loadUrl(detailUrl);

	}

	/**
	 * Accepts only http or https URLs whose host matches, ignoring case, the host of apiBaseUrl or
	 * mainWebsiteUrl; the port and path are not compared. For example, a mailto link or a URL
	 * without a host returns false.
	 */
	private boolean isAppHost(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (host == null || scheme == null
				|| !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		return host.equalsIgnoreCase(Uri.parse(ApiEndpoints.apiBaseUrl).getHost())
				|| host.equalsIgnoreCase(Uri.parse(ApiEndpoints.mainWebsiteUrl).getHost());
	}

	/**
	 * Downloads are not handled in the app; the URL goes to ACTION_VIEW, and an error from that is
	 * logged.
	 */
	private class DownloadStartListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Uri uri;
			Intent intent;
			try {
				uri = Uri.parse(url);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone, using a new
	 * formatter on each call.
	 */
	public String formatDate(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(time);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerLoginReceiver in onCreate, and runs before super.
		unregisterLoginReceiver();
		super.onDestroy();
	}

	private void registerLoginReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("auth_login_status_success");
		intentFilter.addAction("auth_login_status_fail");
		// The highest priority places this receiver first among ordered receivers for these
		// actions.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(loginReceiver, intentFilter);
	}

	private void unregisterLoginReceiver() {
		unregisterReceiver(loginReceiver);
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == null) {
				return;
			}
			// Only success is handled: the reload with the new uid finishes any pending sign-up.
			// On failure pendingSignup stays set.
			if (intent.getAction().equals("auth_login_status_success")) {
				uid = LocalApplication.getInstance().preferences.getString("uid", "0");
				loadEventData();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 1:
			// A cancelled pick keeps the previous car choice. The label shows the name and detail
			// name separated by a tab.
			if (resultCode == RESULT_OK) {
				cppId = intent.getStringExtra("cppId");
				cppName = intent.getStringExtra("cppName");
				cppDetailId = intent.getStringExtra("cpp_DID");
				cppDetailName = intent.getStringExtra("cpp_DName");
				carChooseText.setText(cppName + "\t" + cppDetailName);
			}
			break;

		default:
			break;
		}
	}
}
