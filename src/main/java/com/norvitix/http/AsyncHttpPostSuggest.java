/*
 * Posts a user's feedback (uid and content) and reports to the handler with what 1 when the
 * top-level result is 1, -1 for any other result, and 0 when the request fails or the reply can't
 * be read. The parse step inside setParams sends the success and failure messages itself.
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

public class AsyncHttpPostSuggest {
	private String url="http://www.carnews.example/feedback/add.x";
	Map<String, String> params=new HashMap<String,String>();
	private Handler handler;

	public AsyncHttpPostSuggest(Handler handler){
		super();
		this.handler=handler;
	}
	public void setParams(String uid,String content){
		params.put("uid", uid);
		params.put("content", content);
		try {
    		String resultString= FDHttpUtil.post(url, params);
    		analysisData(resultString);
		} catch (Exception e) {
			Message message = handler.obtainMessage(0);
    		handler.sendMessage(message);
			e.printStackTrace();
		}
	}
	public void analysisData(String resultJson){
		resultJson = resultJson.substring(resultJson.indexOf("{"),
				resultJson.lastIndexOf("}") + 1);
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			String result = jsonObject.getString("result");
			// A non-numeric result throws NumberFormatException, which the JSONException catch
			// does not cover; it reaches setParams and becomes what 0.
			Integer i = Integer.parseInt(result);
			if (i==1) {
	 			   Message message = handler.obtainMessage(1);
	 			   handler.sendMessage(message);
			}else {
				Message message = handler.obtainMessage(-1);
	    		handler.sendMessage(message);
			}
		} catch (JSONException e) {
			Message message = handler.obtainMessage(0);
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}
}
