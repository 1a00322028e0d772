/*
 * Sends a text message to the server through requestWithAuthCallback, with the text as the msg
 * parameter. On success the body is not read and the Handler gets what 1. On failure it gets what
 * -1 with the failure text as obj.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

/**
 * 发送消息请求
 */

public class MessageRequest extends NetworkRequest{
	private String url = ApiEndpoints.apiBaseUrl + "requestmsg.x";
	/**
	 * Holds request parameters. setMessage must run before fetch for msg to be sent.
	 */
	private HashMap params = new HashMap();
	private String tag2;
	private Handler handler;
	
	public MessageRequest(Handler handler) {
		this.handler = handler;
	}
	
	public void setMessage(String msg) {
		params.put("msg", msg);
	}
	
	public void fetch() {
		requestWithAuthCallback(url, params, new ResponseCallback(){

			@Override
			public void onSuccess(Object result) {
				final String resultJson = result.toString();
				

				Message msg = handler.obtainMessage(1);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String str) {
				// obtainMessage sets obj to tag2, but the next line overwrites it, so the Handler
				// receives the failure text.
				Message msg = handler.obtainMessage(-1, tag2);
				msg.obj = str;
				handler.sendMessage(msg);
			}
			
		});
	}
}
