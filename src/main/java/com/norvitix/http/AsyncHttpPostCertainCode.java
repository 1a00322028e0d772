/*
 * Posts a phone number and a code for verification and reports the numeric "result" the server
 * returns. Call setParams, then getCode. The Handler gets what 1 with the Integer result as obj,
 * or what -1 when no result could be read or the request fails.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvitix.application.LocalApplication;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 提交验证码 */
public class AsyncHttpPostCertainCode {

	private String url = "http://www.autoportal.example/user/validatephone.x";
	private AjaxParams params = new AjaxParams();
	private Handler handler;

	public AsyncHttpPostCertainCode(Handler handler) {
		this.handler = handler;
	}

	public void setParams(String phone, String code) {
		params.put("phone", phone);
		params.put("code", code);
	}

	public void getCode() {
		FinalHttp finalHttp = LocalApplication.getInstance().finalHttp;
		finalHttp.post(url, params, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				Integer result = analysisData(t);
				// Any parsed value, including 0, gives what 1, so the receiver must read obj to
				// get the verdict.
				Message message = handler.obtainMessage(result == null ? -1 : 1, result);
				handler.sendMessage(message);
				Log.v("AsyncHttpPostCode", t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(-1);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Trims the body to its outermost braces and reads "result" as text before parsing it as an
	 * int. For example, {"result":"2"} and {"result":2} both give 2. A missing key gives null; a
	 * non-numeric value throws NumberFormatException out of this method.
	 */
	public Integer analysisData(String resultJson) {

		resultJson = resultJson.substring(resultJson.indexOf("{"),
				resultJson.lastIndexOf("}") + 1);
		Integer result = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(resultJson);
			String tmp=jsonObject.getString("result");
			result = Integer.parseInt(tmp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("AsyncHttpPostCode","result:"+result);
		return result;
	}

}
