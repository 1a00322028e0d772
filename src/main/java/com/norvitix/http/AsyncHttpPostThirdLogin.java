/*
 * Sends a third-party login msg and, when data.result is 1, stores session, uid, sex, nick and
 * head URL in the app's shared preferences. setParams posts, lets analysisData fill the result and
 * info fields, then sends what 1, or what equal to result with info as obj; any exception,
 * including the JSON error rethrown by analysisData, becomes what -1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.httptest.FDHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpPostThirdLogin {
	
	private String url="http://www.carnews.example/requestmsg.x";
	Map<String, String> params=new HashMap<String,String>();
	private Handler handler;
	private int result;
	private String info;
	public AsyncHttpPostThirdLogin(Handler handler){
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
		// Keeps only the text from the first { to the last }, so a leading word or trailing
		// newline around the JSON is dropped; a reply with no { makes substring throw, which
		// setParams reports as what -1.
		resultJson = resultJson.substring(resultJson.indexOf("{"),
				resultJson.lastIndexOf("}") + 1);
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
			result = Integer.parseInt(dataJson.getString("result"));
			if (result==1) {
				String session= dataJson.getString("session");
				String uid = new JSONObject(dataJson.getString("info").toString()).getString("id");
				String sex = new JSONObject(dataJson.getString("info").toString()).getString("sex");
				// Sex 1 is saved as 男 and any other number as 女; this is written before nick and
				// head are read, so a missing nick leaves sex saved while session and uid are not.
				if (Integer.parseInt(sex)==1) {
					LocalApplication.getInstance().sharereferences.edit()
					.putString("sex", "男").commit();
				}else {
					LocalApplication.getInstance().sharereferences.edit()
					.putString("sex", "女").commit();
				}
				String nick = new JSONObject(dataJson.getString("info").toString()).getString("nick");
				String headUrl = new JSONObject(dataJson.getString("info").toString()).getString("head");
				LocalApplication.getInstance().sharereferences.edit()
				.putString("session", session).commit();
				LocalApplication.getInstance().sharereferences.edit()
				.putString("uid", uid).commit();
				LocalApplication.getInstance().sharereferences.edit()
				.putString("nick", nick).commit();
				LocalApplication.getInstance().sharereferences.edit()
				.putString("headUrl", headUrl).commit();
			}else {
				info=dataJson.getString("info");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown so setParams reports what -1; without it, a result already set to 1 before
			// a missing key would be sent as success.
			throw new RuntimeException(e);
		}
	}
}
