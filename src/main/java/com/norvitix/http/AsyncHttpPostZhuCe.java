/*
 * Posts a registration msg, parses data.result and sends the handler message from inside
 * analysisData: what 1 on success, what equal to result with data.info as obj otherwise, and -1 on
 * a failed request or JSON error. analysisData also returns the parsed result.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.norvitix.util.httptest.FDHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpPostZhuCe {
	
	private String url="http://www.carnews.example/requestmsg.x";
	Map<String, String> params=new HashMap<String,String>();
	private Handler handler;
	private String info;
	public AsyncHttpPostZhuCe(Handler handler){
		super();
		this.handler=handler;
	}
	public void setParams(String msg){
		params.put("msg", msg);
		try {
    		String resultString= FDHttpUtil.post(url, params);
    		analysisData(resultString);
		} catch (Exception e) {
			Message message = handler.obtainMessage(-1);
    		handler.sendMessage(message);
			e.printStackTrace();
		}
	}
	public Integer analysisData(String resultJson){
		resultJson = resultJson.substring(resultJson.indexOf("{"),
				resultJson.lastIndexOf("}") + 1);
		// Stays null if the JSON fails before result is read; if only info is missing, the parsed
		// value is returned while what -1 is sent.
		Integer result = null;
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
			result = Integer.parseInt(dataJson.getString("result"));
			if (result==1) {
	 			   Message message = handler.obtainMessage(result);
	 			   handler.sendMessage(message);
			}else {
				    info=dataJson.getString("info");
			 		Message message = handler.obtainMessage(result,info);
			 		handler.sendMessage(message);
			}
		} catch (JSONException e) {
			Message message = handler.obtainMessage(-1);
			handler.sendMessage(message);
			e.printStackTrace();
		}
		Log.v("result", result+"");
		return result;
	}
}
