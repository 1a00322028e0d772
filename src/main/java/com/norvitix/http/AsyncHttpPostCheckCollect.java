/*
 * Fetches the user's favourite cars by posting a "msg" field with FDHttpUtil.post inside
 * setParams, then parsing the reply at once. analysisData reads the "data" envelope and its
 * "result". When result is 1, Jackson maps each element of "info" to a CollectCar in dataList;
 * otherwise "info" is kept as text. The Handler gets what 1 with dataList, what result with info
 * for other values, or what -1 when an exception reaches setParams.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.norvitix.entity.CollectCar;
import com.norvitix.util.ListUtil;
import com.norvitix.util.httptest.FDHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取用户收藏 */
public class AsyncHttpPostCheckCollect {

	private String url = "http://www.autoportal.example/requestmsg.x";
	Map<String, String> params = new HashMap<String, String>();
	private Handler handler;
	private List<CollectCar> dataList = ListUtil.newArrayList();
	/**
	 * Set from data.result, or to -1 when org.json fails; it stays 0 if no response has been
	 * parsed yet.
	 */
	private int result;
	private String info;

	public AsyncHttpPostCheckCollect(Handler handler) {
		this.handler = handler;
	}

	public void setParams(String msg) {
		params.put("msg", msg);
		try {
			String resultString = FDHttpUtil.post(url, params);
			this.analysisData(resultString);

			if (result == 1) {
				Message message = handler.obtainMessage(result, dataList);
				handler.sendMessage(message);
			} else {
				// Covers -1 from a JSONException too; info then holds whatever an earlier call
				// left, null at first.
				Message message = handler.obtainMessage(result, info);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			Message message = handler.obtainMessage(-1);
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}

	/**
	 * For example, {"data":{"result":"1","info":[{...},{...}]}} adds two CollectCar entries. A
	 * Jackson failure keeps result at 1, so cars mapped before it stay and the Handler still gets
	 * what 1.
	 */
	public void analysisData(String resultJson) {

		resultJson = resultJson.substring(resultJson.indexOf("{"),
				resultJson.lastIndexOf("}") + 1);

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(resultJson);
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			// getString accepts both "1" and 1. A non-numeric value throws NumberFormatException,
			// which is not caught here and reaches setParams, giving what -1.
			result = Integer.parseInt(jsonObject1.getString("result"));

			if (result == 1) {
				ObjectMapper om = new ObjectMapper();
				org.json.JSONArray jsonArray = jsonObject1.getJSONArray("info");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					String string = jObject.toString();
					CollectCar collectCar = new CollectCar();
					collectCar = om.readValue(string, CollectCar.class);
					dataList.add(collectCar);
				}
			} else {
				info = jsonObject1.getString("info");
			}
		} catch (JSONException e) {
			result = -1;
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
