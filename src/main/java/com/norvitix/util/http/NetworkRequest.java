/*
 * Wraps the inherited HTTP helpers so each request carries the saved login token. For the callback
 * variants, it turns the server's JSON reply into a success or failure for the caller. The async
 * paths read a "result" code from "data" when that field is non-empty and from the top level
 * otherwise, and code 1 means success. Some failure codes, or a failure with an empty "info",
 * reset the stored uid to "0" and send the user to login through AppManager.
 * requestWithAuthCallback can also clear the token and send a broadcast. The fetch methods return
 * the raw reply without these checks.
 */
package com.norvitix.util.http;

import android.content.Intent;
import android.text.TextUtils;

import com.norvitix.application.LocalApplication;
import com.norvitix.exception.AppManager;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class NetworkRequest extends HttpHelper {

	/**
	 * Builds a new instance on each call rather than sharing one; the class keeps no fields of its
	 * own.
	 */
	public static NetworkRequest getInstance() {
		return new NetworkRequest();
	}

	public void requestWithCallback(String url, Map map,
			final ResponseCallback callback) {
		// The token is read from shared prefs, defaulting to "" when none is saved, and is written
		// into the caller's own map. A null map is passed on with no token.
		if (map != null) {
			map.put("token", LocalApplication.getInstance().prefs.getString(
					"token", ""));
		}

		postAsync(url, map, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				String result = String.valueOf(obj);
				LogUtils.log("TAG", "网络访问成功:" + result);
				try {
					// A bare "true" body counts as success without JSON parsing. Any other body
					// must parse as a JSON object, or the catch reports onFailure("").
					if ("true".equals(result)) {
						callback.onSuccess(result);
					}else {

						String resultCode = "";
						// optString returns "" when "data" is absent, so {"result":"1"} reads the
						// top-level code. A non-empty "data" must be an object, or getJSONObject
						// throws.
						if(TextUtils.isEmpty(new JSONObject(obj.toString()).optString("data"))){
							resultCode = new JSONObject(obj.toString()).optString(
									"result");
						}else {
							resultCode = new JSONObject(obj.toString()).getJSONObject("data").optString(
										"result");
						}
						// Unlike requestWithAuthCallback, a reply with no result code is treated
						// as success here.
						if (TextUtils.isEmpty(resultCode)) {
							callback.onSuccess(result);
						} else if (Integer.valueOf(resultCode) == 1) {
							callback.onSuccess(result);
						} else {
							String info = "";
		                    info = new JSONObject(obj.toString()).optString("info");

							// info为空时清除uid并跳转登录
							 if ("".equals(info)) {
							 LocalApplication.getInstance().prefs.edit()
							 .putString("uid", "0").commit();
							 AppManager.getInstance().goToLogin();
							 }
							callback.onFailure(info);
						}
					}
				} catch (Exception e) {
					// The catch also covers exceptions thrown by the caller's own onSuccess, and
					// the caller then receives onFailure("") as well.
					e.printStackTrace();
					callback.onFailure("");
				}
			}

			@Override
			public void onFailure(String msg) {
				// The transport's message is dropped, so callers get an empty string here.
				callback.onFailure("");
			}

			
		});

	}

	// Other names callers use for requestWithAuthCallback
	public void sendRequest(String url, Map map, ResponseCallback callback) { requestWithAuthCallback(url, map, callback); }
	public void request(String url, Map map, ResponseCallback callback) { requestWithAuthCallback(url, map, callback); }
	public void loadRequest(String url, Map map, ResponseCallback callback) { requestWithAuthCallback(url, map, callback); }
	public void postRequest(String url, Map map, ResponseCallback callback) { requestWithAuthCallback(url, map, callback); }
	public void send(String url, Map map, ResponseCallback callback) { requestWithAuthCallback(url, map, callback); }
	public void requestWithParams(String url, Map map, ResponseCallback callback) { requestWithAuthCallback(url, map, callback); }

	public void requestWithAuthCallback(final String url,
			Map map, final ResponseCallback callback) {
		if (map != null) {
			map.put("token", LocalApplication.getInstance().prefs.getString(
					"token", ""));
		}

		postAsync(url, map, new ResponseCallback() {

			@Override
			public void onSuccess(Object obj) {
				String result = String.valueOf(obj);
				LogUtils.log("TAG", "网络访问成功:" + result);
				try {
					int msgType = 0;
					String resultCode ="";
					// The length check above 1 means a lone "[" skips this branch, fails JSON
					// parsing and ends in onFailure("").
					if((obj.toString()).length()>1 && ((obj.toString()).substring(0,1).equals("["))){
						// 数组回复没有 result 字段，按成功处理
						resultCode="1";
					}else {
						// optInt gives 0 when msgType is absent, so only an explicit 99 can take
						// the re-login branch below.
						msgType = new JSONObject(obj.toString())
								.optInt("msgType");
						if(TextUtils.isEmpty(new JSONObject(obj.toString()).optString("data"))){
							resultCode = new JSONObject(obj.toString()).optString(
									"result");
						}else {
							resultCode = new JSONObject(obj.toString()).getJSONObject("data").optString(
										"result");
						}
					}
					// An empty result code throws NumberFormatException here. So, unlike
					// requestWithCallback, a reply with no code fails with onFailure("").
					if (Integer.valueOf(resultCode) == 1) {
						callback.onSuccess(result);
					} else {
						// 99+2 或者 -1 清除登录状态和用户信息，重新登录
						if ((msgType == 99 && Integer.valueOf(resultCode) == 2)
								|| (Integer.valueOf(resultCode) == -1)) {
							// The broadcast goes out before uid and token are reset. The caller
							// then gets onFailure(info) ahead of the jump to login.
							Intent intent = new Intent();
							intent.setAction("auth_login_status_success");
							LocalApplication.getInstance()
									.getApplicationContext().sendBroadcast(
											intent);
							LocalApplication.getInstance().prefs.edit()
									.putString("uid", "0").commit();
							// 清除token
							LocalApplication.getInstance().prefs.edit()
									.putString("token", "").commit();
							String info = new JSONObject(obj.toString())
									.optString("info");
							callback.onFailure(info);
							AppManager.getInstance().goToLogin();
						} else {
							String info = new JSONObject(obj.toString())
									.optString("info");
							// Falls back to data.info. If "data" is not an object this throws, and
							// the catch sends onFailure("") without clearing uid.
							if(TextUtils.isEmpty(info)){
								info = new JSONObject(obj.toString()).getJSONObject("data").optString("info");
							}
							// 只有非绑定设备的接口才清除信息
							if ("".equals(info)
									&& !(ApiEndpoints.apiBaseUrl + "bindDevice.x")
											.equals(url)) {
								LocalApplication.getInstance().prefs.edit()
										.putString("uid", "0").commit();
								AppManager.getInstance().goToLogin();
							}
							callback.onFailure(info);
						}
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
					callback.onFailure("");

				}
			}

			@Override
			public void onFailure(String e) {
				LogUtils.log("TAG", "" + e);
				// The transport message is only logged; the caller receives "".
				callback.onFailure("");

			}
		});
	}

	/**
	 * Returns get2's reply as is, with no result-code check, login handling or callback.
	 */
	public String fetchString(String url, Map map) {
		if (map != null) {
			map.put("token", LocalApplication.getInstance().prefs.getString(
					"token", ""));
		}
		return get2(url, map);
	}

	public String fetchData(String url, Map map) {
		if (map != null) {
			map.put("token", LocalApplication.getInstance().prefs.getString(
					"token", ""));
		}
		// Returns post's reply unchecked.
		return post(url, map);
	}

	/**
	 * head goes to upload separately from the token-bearing map.
	 */
	public String fetchDataWithHeaders(String url, Map map,
			Map head) {
		if (map != null) {
			map.put("token", LocalApplication.getInstance().prefs.getString(
					"token", ""));
		}
		return upload(url, map, head);
	}

	public void fetchWithCallback(String url, Map map,
								  Map head, final ResponseCallback callback) {
		if (map != null) {
			map.put("token", LocalApplication.getInstance().prefs.getString(
					"token", ""));
		}

		// Follows requestWithAuthCallback but sends through uploadAsync with headers. Its handling
		// is narrower: no array-reply shortcut, no -1 code, no token clearing or broadcast, and no
		// bindDevice exemption.
		uploadAsync(url, map, head, new ResponseCallback() {

			@Override
			public void onSuccess(Object obj) {
				String result = String.valueOf(obj);
				LogUtils.log("TAG", "网络访问成功:" + result);
				try {
					// msgType is parsed before any other check, so an array or non-JSON reply
					// throws, and the catch reports the exception text instead of "".
					int msgType = new JSONObject(obj.toString())
							.optInt("msgType");
					String resultCode = "";
					if(TextUtils.isEmpty(new JSONObject(obj.toString()).optString("data"))){
						resultCode = new JSONObject(obj.toString()).optString(
								"result");
					}else {
						resultCode = new JSONObject(obj.toString()).getJSONObject("data").optString(
								"result");
					}
					if (Integer.valueOf(resultCode) == 1) {

						callback.onSuccess(result);
					} else {
						// 99+2 清除uid，重新登录
						if (msgType == 99 && Integer.valueOf(resultCode) == 2) {
							LocalApplication.getInstance().prefs.edit()
									.putString("uid", "0").commit();
							String info = new JSONObject(obj.toString())
									.optString("info");
							callback.onFailure(info);
							AppManager.getInstance().goToLogin();
						} else {
							String info = new JSONObject(obj.toString())
									.optString("info");
							if ("".equals(info)) {
								LocalApplication.getInstance().prefs.edit()
										.putString("uid", "0").commit();

								AppManager.getInstance().goToLogin();
							}
							callback.onFailure(info);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

					callback.onFailure("" + e.toString());
				}
			}

			@Override
			public void onFailure(String e) {
				LogUtils.log("TAG", "" + e);
				callback.onFailure("");

			}
		});

	}
}
