/*
 * Sends a "msg" form field with FDHttpUtil.post and reports the server's verdict to the Handler.
 * setParams both sends and parses: the response string it gets back is handed straight to
 * analysisData. The Handler gets what 1 for result 1, what 2 with the server's info text for any
 * other result, and what -1 when an exception occurs.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.util.httptest.FDHttpUtil;

import java.util.HashMap;
import java.util.Map;

/** 添加收藏 */
public class AsyncHttpPostAddLike {

	private String url = "http://www.autoportal.example/requestmsg.x";
	/**
	 * Reused map: each setParams call overwrites the "msg" entry.
	 */
	Map<String, String> params = new HashMap<String, String>();
	private Handler handler;
	private int result;
	private String info;
	
	public AsyncHttpPostAddLike(Handler handler){
		this.handler = handler;
	}
	
	public void setParams(String msg){
		params.put("msg", msg);
		try {
			String resultString = FDHttpUtil.post(url, params);
			analysisData(resultString);
			if(result == 1){
				Message message = handler.obtainMessage(1);
				handler.sendMessage(message);
			}else{
				Message message = handler.obtainMessage(result,info);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			Message message = handler.obtainMessage(-1);
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}
	
	/**
	 * For example, {"data":{"result":0,"info":"exists"}} gives result 2 and info "exists". A
	 * missing "data" object makes getIntValue throw, and setParams reports that as -1.
	 */
	public void analysisData(String resultJson) {
		
		resultJson = resultJson.substring(resultJson.indexOf("{"),
				resultJson.lastIndexOf("}") + 1);
		
		 JSONObject jsonObject1 = JSON.parseObject(resultJson);
		 JSONObject jsonObject = jsonObject1.getJSONObject("data");
		
		 result = jsonObject.getIntValue("result");
		 if(result!=1){
			 result = 2;
			 info = jsonObject.getString("info");
		 }
	}
	
	
}
