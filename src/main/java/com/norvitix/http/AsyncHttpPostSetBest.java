/*
 * Sends one msg parameter to the request endpoint, reads data.result from the JSON reply and
 * reports to the handler: what 1 on success, what 2 with data.info as obj for any other result,
 * and what -1 when the request or parsing throws. analysisData fills the result and info fields
 * that setParams reads right after, so the two must run in that order.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.util.httptest.FDHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class AsyncHttpPostSetBest{

	
	private String url="http://www.carnews.example/requestmsg.x";
	/**
	 * Kept across calls on the same instance, so a later setParams overwrites the msg key in this
	 * map.
	 */
	Map<String, String> params=new HashMap<String,String>();
	private Handler handler;
	private int result;
	private String info;

	public AsyncHttpPostSetBest(Handler handler){
		super();
		this.handler=handler;
	}
	public void setParams(String msg){
		params.put("msg", msg);
		try {
    		String resultString= FDHttpUtil.post(url, params);
    		analysisData(resultString);
    		if (result==1) {
 			   Message message = handler.obtainMessage(result);
 			   handler.sendMessage(message);
			}else {
				Message message = handler.obtainMessage(result, info);
				handler.sendMessage(message);
			}
    		 

		} catch (Exception e) {
			Message message = handler.obtainMessage(-1);
    		handler.sendMessage(message);
			e.printStackTrace();
		}
	}
	public void analysisData(String resultJson){
		resultJson = resultJson.substring(resultJson.indexOf("{"),
				resultJson.lastIndexOf("}") + 1);
		JSONObject jsonObject = JSON.parseObject(resultJson);
		JSONObject data = jsonObject.getJSONObject("data");
		result = data.getIntValue("result");
		
		if (result==1) {
			return;
		}else {
			result=2;
			info=data.getString("info");

		}
		

	}
}
