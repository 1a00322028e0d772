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

/**
 * 校验手机号验证码请求
 */
public class PhoneValidateRequest extends NetworkRequest{
		private String url = ApiEndpoints.apiBaseUrl + "user/validatephone.x";
		private HashMap params = new HashMap();
		private Handler handler;
		
		public PhoneValidateRequest(Handler handler) {
			this.handler = handler;
		}
		
		public void setPhoneCode(String phone,String code) {
			params.put("phone", phone);
			params.put("code", code);
		}
		
		public void fetch() {
			requestWithAuthCallback(url, params, new ResponseCallback(){

				@Override
				public void onSuccess(Object result) {
					final String resultJson = result.toString();

					// what 1 only means the request completed. The verification outcome is the
					// Integer in obj; a reply without one is sent as what 0.
					Integer codeResult = parseResult(resultJson);
					Message msg = handler.obtainMessage(codeResult == null ? 0 : 1, codeResult);
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(String str) {
					Message msg = handler.obtainMessage(-1);
					// obj is the failure text passed to onFailure.
					msg.obj = str;
					handler.sendMessage(msg);
				}
				
			});
		}
		
		/**
		 * A reply without { and } is parsed as is. Returns null when JSON parsing fails or result
		 * is absent.
		 */
		public Integer parseResult(String resultJson) {
			String finalJson = resultJson;
			if (resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
				finalJson = resultJson.substring(resultJson.indexOf("{"),
						resultJson.lastIndexOf("}") + 1);
			}

			Integer codeResult = null;
			try {
				JSONObject json = new JSONObject(finalJson);
				codeResult = Integer.parseInt(json.getString("result"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.v("AsyncHttpPostCode", "result:" + codeResult);
			return codeResult;
		}
}
