/*
 * Posts a message and its sign to smsserver.x and forwards the server's verdict to the caller's
 * Handler. parseResponse stores the reply's result as resultCode and its info, which send then
 * uses as the message's what and obj. A transport failure sends -1 with the error text.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerifyRequest extends NetworkRequest {

	private String url;
	private HashMap params;
    /**
     * Hold the last successful parse; before any they are 0 and null, and a reply that fails to
     * parse leaves earlier values in place.
     */
    private int resultCode;
    private String info;
    private Handler handler;
	
    public SmsVerifyRequest(Handler handler) {
        url = ApiEndpoints.apiBaseUrl + "smsserver.x";
        params = new HashMap();
        this.handler = handler;
    }
    
	public void setMsgAndSign(String msg, String sign) {
        params.put("msg", msg);
        params.put("sign", sign);
	}
	
	public void send() {
		requestWithAuthCallback(url, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				final String respBody = obj.toString();
                parseResponse(respBody);

                // A reply {"result":"1","info":"ok"} becomes what 1 with obj "ok".
                Message message = handler.obtainMessage(resultCode, info);
                handler.sendMessage(message);

                Log.v("AsyncHttpPostCode", respBody);
			}

			@Override
			public void onFailure(String err) {
                Message message = handler.obtainMessage(-1);
                message.obj = err;
                handler.sendMessage(message);

			}
		});
	}

    public void parseResponse(String responseBody){
        // Keeps only the first '{' through the last '}', so a wrapped reply such as cb({...})
        // parses as {...}. A body without both braces in that order is parsed as is and fails in
        // the JSON catch.
        String JsonBody = responseBody;
        if (responseBody.indexOf("{") >= 0 && responseBody.lastIndexOf("}") > responseBody.indexOf("{")) {
            JsonBody = responseBody.substring(responseBody.indexOf("{"),responseBody.lastIndexOf("}")+1);
        }
        try {
            JSONObject jo = new JSONObject(JsonBody);
            // getString also returns a numeric result as text, so 1 and "1" both reach parseInt.
            String resultStr = jo.getString("result");
            info = jo.getString("info");
            resultCode = Integer.parseInt(resultStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
