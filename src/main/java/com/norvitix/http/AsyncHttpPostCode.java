/*
 * Sends msg and sign to the SMS endpoint through the application's shared FinalHttp client and
 * passes the outcome to the caller's Handler. Call setParams before getCode; the success callback
 * runs analysisData, then sends result as what and info as obj.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvitix.application.LocalApplication;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码模型类
 */
public class AsyncHttpPostCode {

	private AjaxParams params;
	private String url = "http://www.appservice.example/smsserver.x";
	private Handler handler;
	/**
	 * Hold the last parsed response, written by analysisData and read right after it in onSuccess.
	 */
	private String info;
	private int result;

	public AsyncHttpPostCode(Handler handler) {
		this.params = new AjaxParams();
		this.handler = handler;
	}

	// 设置参数
	public void setParams(String msg, String sign) {
		params.put("msg", msg);
		params.put("sign", sign);
	}

	// 访问网络获取返回数据
	public void getCode() {
		LocalApplication.getInstance().finalHttp.post(url, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						analysisData(t);
						Message msg = handler.obtainMessage(result, info);
						handler.sendMessage(msg);
						Log.v("AsyncHttpPostCode", t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A transport failure carries what -1 and no obj.
						Message msg = handler.obtainMessage(-1);
						handler.sendMessage(msg);
					}
				});
	}

	// 解析数据
	public void analysisData(String data) {
		// 去掉后台传来的无用字符串
		String json = data.substring(data.indexOf("{"), data.lastIndexOf("}") + 1);

		// For a reply such as ok{"result":"1","info":"sent"} the trimmed text is the bare object,
		// giving result 1 and info "sent".
		try {
			JSONObject jsonObject = new JSONObject(json);
			String str = jsonObject.getString("result");
			info = jsonObject.getString("info");
			result = Integer.parseInt(str);			
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed object reports what -1 with a null obj, the same what a network failure
			// sends.
			result = -1;
			info = null;
		}

	}

}
