/*
 * Posts a single msg field to the request endpoint through FDHttpUtil and turns the reply into a
 * Handler message whose what is the server's result code and whose obj is its info text. The reply
 * is the return value of the post call, so the request, the parse and the report all happen inside
 * setParams.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.norvitix.util.httptest.FDHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpPostCollect {

	Map<String, String> params;
	private String url = "http://www.appservice.example/requestmsg.x";
	private Handler handler;
	private String info;
	private int result;

	public AsyncHttpPostCollect(Handler handler) {
		this.params = new HashMap<String, String>();
		this.handler = handler;
	}

	/**
	 * 函数：设置参数并发送请求
	 */
	public void setParams(String msg) {
		this.params.put("msg", msg);
		try {
			// String.valueOf turns a null reply into "null", which has no braces, so substring
			// throws and the catch below reports -1.
			String data = String.valueOf(FDHttpUtil.post(url, params));
			analysisData(data);
			Message message = handler.obtainMessage(result, info);
			handler.sendMessage(message);
		} catch (Exception e) {
			Message message = handler.obtainMessage(-1);
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}

	// 解析数据
	public void analysisData(String data) {
		// 去掉后台传来的无用字符串
		String json = data.substring(data.indexOf("{"),
				data.lastIndexOf("}") + 1);
		try {
			JSONObject datalJsonObject = new JSONObject(json);
			// The fields sit inside a nested object, e.g. {"data":{"result":"1","info":"ok"}}.
			JSONObject jsonObject = datalJsonObject.getJSONObject("data");
			String str = jsonObject.getString("result");
			result = Integer.parseInt(str);
			info = jsonObject.getString("info");
		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown unchecked so the catch in setParams turns a parse error into what -1.
			throw new RuntimeException(e);
		}

	}
}
