/*
 * Logs a user in by posting msg through FDHttpUtil and, on success, stores the returned session
 * and profile in the application's shared preferences. The handler receives what 1 after the
 * values are saved, what -1 with the server's info text on rejection, and what 0 for any
 * exception, including a failed post or malformed reply.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.httptest.FDHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆模型类
 */
public class AsyncHttpPostLogin {

	Map<String, String> params;
	private String url = "http://www.appservice.example/requestmsg.x";
	private Handler handler;

	public AsyncHttpPostLogin(Handler handler) {
		this.params = new HashMap<String, String>();
		this.handler = handler;
	}

	/**
	 * 函数：设置参数并发送请求
	 */
	public void setParams(String msg) {
		this.params.put("msg", msg);

		try {
			// analysisData runs inside this try, so its parse exceptions also end in the what 0
			// message.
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
		String json = data.substring(data.indexOf("{"),
				data.lastIndexOf("}") + 1);
		JSONObject datalJsonObject = JSON.parseObject(json);
		JSONObject jsonObject = datalJsonObject.getJSONObject("data");
		// A missing result key makes getInteger return null, and intValue then throws into the
		// caller's what 0 branch.
		int result = jsonObject.getInteger("result").intValue();

		if (result == 1) {
			String session = jsonObject.getString("session");
			JSONObject info = jsonObject.getJSONObject("info");
			String uid = info.getString("id");
			int sex = info.getIntValue("sex");
			// Only 1 is stored as 男; any other value, including a missing one, is stored as 女.
			if (sex == 1) {
				LocalApplication.getInstance().sharereferences.edit()
						.putString("sex", "男").commit();
			} else {
				LocalApplication.getInstance().sharereferences.edit()
						.putString("sex", "女").commit();
			}
			String nick = info.getString("nick");
			String head = info.getString("head");
			// Each value gets its own edit and commit, so every key is written before the what 1
			// message is sent.
			LocalApplication.getInstance().sharereferences.edit()
					.putString("session", session).commit();
			LocalApplication.getInstance().sharereferences.edit()
					.putString("uid", uid).commit();
			LocalApplication.getInstance().sharereferences.edit()
					.putString("nick", nick).commit();
			LocalApplication.getInstance().sharereferences.edit()
					.putString("headUrl", head).commit();

			Message message = handler.obtainMessage(1);
			handler.sendMessage(message);

		} else {		
			String info = jsonObject.getString("info");
			Message message = handler.obtainMessage(-1, info);// 登录失败
			handler.sendMessage(message);
		}
	}
}
