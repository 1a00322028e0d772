/*
 * Loads the user's question-and-answer entries and passes them to a Handler as MyWenDa objects.
 * setParams posts msg through FDHttpUtil and hands the reply to analysisData, which unpacks
 * data.info into lists. The handler gets what 1 with the list, or what 0 when the post or the
 * parse fails.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.norvitix.entity.MyWenDa;
import com.norvitix.util.ListUtil;
import com.norvitix.util.httptest.FDHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取我的问答model类
 */

public class AsyncHttpPostMyQa {

	Map<String, String> params;
	private String url = "http://www.appservice.example/requestmsg.x";
	private Handler handler;
	/**
	 * Appended to on each parse and not cleared in this class.
	 */
	private List<MyWenDa> lists = ListUtil.newArrayList();

	public AsyncHttpPostMyQa(Handler handler) {
		this.params = new HashMap<String, String>();
		this.handler = handler;
	}

	public void setParams(String msg) {
		this.params.put("msg", msg);

		try {
			String data = FDHttpUtil.post(url, params);
			// Trimming happens outside analysisData's try, so a reply with no braces throws back
			// to this catch and also yields what 0.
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
		ObjectMapper om = new ObjectMapper();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Android's getString returns the value's text form, so data may be a nested object or
			// a string holding JSON.
			String str = jsonObject.getString("data");
			JSONObject jsonObject2 = new JSONObject(str);
			String str2 = jsonObject2.getString("info");
			JSONArray jsonArray = new JSONArray(str2);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				String str3 = jsonObject.toString();
				MyWenDa wenda = new MyWenDa();
				wenda = om.readValue(str3, MyWenDa.class);
				lists.add(wenda);
			}
			// Sent only after every element has been bound; one failing element sends what 0
			// instead.
			Message message = handler.obtainMessage(1, lists);
			handler.sendMessage(message);
		} catch (Exception e) {
			Message message = handler.obtainMessage(0);
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}
}
