/*
 * Submits a profile change by posting msg through FDHttpUtil and reports how the server answered.
 * The handler gets what 1 on success, what -1 with the server's info text on rejection, and what 0
 * when the post or the parse throws.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.norvitix.util.httptest.FDHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息model类
 * 
 */
public class AsyncHttpPostProfile {

	Map<String, String> params;
	private String url = "http://www.appservice.example/requestmsg.x";
	private Handler handler;

	public AsyncHttpPostProfile(Handler handler) {
		this.params = new HashMap<String, String>();
		this.handler = handler;
	}

	/**
	 * 函数：设置参数并发送请求
	 */
	public void setParams(String msg) {
		this.params.put("msg", msg);
		try {
			String data = FDHttpUtil.post(url, params);
			analysisData(data);
		} catch (Exception e) {
			Message message = handler.obtainMessage(0);
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}

	// 解析数据
	public void analysisData(String data) {
		// 去掉后台传来的无用字符串
		String json = data.substring(data.indexOf("{"), data.lastIndexOf("}") + 1);
		try {
			JSONObject jsonObject = new JSONObject(json);
			String str = jsonObject.getString("data");
			JSONObject jsonObject1 = new JSONObject(str);
			String str2 = jsonObject1.getString("result");
			// info is read before result is checked, so a reply that omits info goes to the what 0
			// catch even when result is 1.
			String info = jsonObject1.getString("info");
			// For {"data":{"result":"1","info":"ok"}} this yields 1 and only what 1 is sent.
			int result = Integer.parseInt(str2);

			if (result == 1) {
				Message message = handler.obtainMessage(1);
				handler.sendMessage(message);
			} else {
				Message message = handler.obtainMessage(-1, info);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			Message message = handler.obtainMessage(0);
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}

}
