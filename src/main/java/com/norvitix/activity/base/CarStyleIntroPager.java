/*
 * Page that shows a car style's introduction in a WebView. initView inflates the layout and calls
 * loadIntroduce, which posts tid (the dealerId), the stored uid ("0" when none is saved) and
 * car_detail_id. On success the response's "info" object is parsed into CarStyleBean, and a rules
 * page built from apiBaseUrl and car_info.id is loaded with JavaScript on and caching off. The
 * loading dialog stays up until that page finishes loading or an error toast is shown.
 */
package com.norvitix.activity.base;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvitix.activity.R;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStyleBean;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarStyleIntroPager extends BasePager {
	private WebView webView;
	private int carDetailId;
	private final String logTag="haha";
	private CarStyleBean carStyle;
	private int dealerId;

	public CarStyleIntroPager(Activity activity, int carDetailId,int dealerId ) {
		super(activity);
		this.carDetailId = carDetailId;
		this.dealerId=dealerId;
		Log.e(logTag, "car_detail_id introduce  == " + this.carDetailId );
		initView();
	}

	public void initView() {
		contentFrame.removeAllViews();
		// The old WebView reference is dropped so that a repeated initView works only with the
		// newly inflated one.
		webView = null;
		dismissProcessDialog();
		View view = View.inflate(activity, R.layout.car_style_introduce, null);
		webView = (WebView) view.findViewById(R.id.wv_car_style);
		loadIntroduce();
		contentFrame.addView(view);
	}

	/**
	 * 加载车款介绍
	 */
	private void loadIntroduce() {
		// This dialog is closed in onPageFinished, onFailure or when handling the response fails,
		// so it also covers the page load, not just the API call.
		showProcessDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		Log.e(logTag, "特卖汇ID introduce = "+dealerId+"用户ID = "+LocalApplication.getInstance().prefs.getString("uid", "0")+"车款ID = "+carDetailId);
		params.put("tid", dealerId);
		// Falls back to "0" when no uid has been saved in prefs.
		params.put("uid", LocalApplication.getInstance().prefs.getString("uid", "0"));
		params.put("car_detail_id", carDetailId);
		new NetworkRequest().requestWithAuthCallback(ApiEndpoints.temaihuiCarDetailUrl, params,
				new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						Log.e(logTag, "哈哈哈哈Object = " + object);
						try {
							JSONObject carStyleInfoobj = new JSONObject(
									object.toString());

							// Only the "info" object is mapped; when it is missing, getJSONObject
							// throws JSONException, which the outer catch turns into a toast.
							carStyle = JSON.parseObject(carStyleInfoobj
									.getJSONObject("info").toString(),
									CarStyleBean.class);

							webView.getSettings().setJavaScriptEnabled(true);// 可用JS
							webView.removeAllViews();
							webView.getSettings().setCacheMode(
									WebSettings.LOAD_NO_CACHE);// 不走缓存，只从网络获取数据
							try {
								// For example, with car_info.id 12 this gives apiBaseUrl +
								// "wap/tejiache/rules.x?id=12&type=2".
								String id = ApiEndpoints.apiBaseUrl + "wap/tejiache/rules.x?"
										+ "id=" + carStyle.car_info.id + "&type=2";
								Log.e(logTag, "id introduce = " + id);
								if (webView != null) {
									// The client is set before loadUrl so that onPageFinished
									// fires for this load and closes the dialog; with a client
									// set, links also open inside the WebView.
									webView.setWebViewClient(new WebViewClient() {
										@Override
										public void onPageFinished(WebView view,
												String url) {
											dismissProcessDialog();
										}
									});
									webView.loadUrl(id);
								}
							} catch (Exception e) {
								e.printStackTrace();
								dismissProcessDialog();
								Toast.makeText(activity, "网络访问错误",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissProcessDialog();
							Toast.makeText(activity, "网络访问错误",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(String message) {
						dismissProcessDialog();
						// The failure message from the request layer is shown to the user as it
						// is.
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
