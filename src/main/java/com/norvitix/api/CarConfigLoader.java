/*
 * Fetches the detailed parameter table for one car style and flattens it into CarConfiguration
 * rows. The JSON holds groups under xiangxi, each with a title t and an array x of k/v pairs.
 * Every pair becomes one row that carries its group's title as prefix.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.norvitix.entity.CarConfiguration;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarConfigLoader extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "m_chexingxiangxi.x";
	private List<CarConfiguration> configurations = ListUtil.newList();

	public CarConfigLoader(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Appends chekuanId to url; call it once, before load().
	 */
	public void setQuery(int chekuanId) {
		this.url += "?chekuanId=" + chekuanId;
	}

	public void load() {
		requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object t) {
				String response = t.toString();
				parseResponse(response);
				// Sent with what=1 after any response, including one that failed to parse.
				Message msg = handler.obtainMessage(1, configurations);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String strMsg) {
				Message msg = handler.obtainMessage(-1);
				handler.sendMessage(msg);
			}
		});
	}
	
	public void parseResponse(String s) {
		if(StringUtil.isNotBlank(s) && s.indexOf("{") >= 0 && s.lastIndexOf("}") > s.indexOf("{")) {
			s = s.substring(s.indexOf("{"),s.lastIndexOf("}")+1);
		}
		try {
			JSONObject result = new JSONObject(s);
			// For example,
			// {"xiangxi":[{"t":"Engine","x":[{"k":"Power","v":"100"},{"k":"Torque","v":"200"}]}]}
			// yields two rows, both with prefix Engine.
			JSONArray array = result.getJSONArray("xiangxi");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj_1 = array.getJSONObject(i);
				String prefix = obj_1.getString("t");
				JSONArray array_1 = obj_1.getJSONArray("x");
				for (int j = 0; j < array_1.length(); j++) {
					JSONObject obj = array_1.getJSONObject(j);
					CarConfiguration configuration = new CarConfiguration();
					configuration.setPrefix(prefix);
					configuration.setKey(obj.getString("k"));
					configuration.setValue(obj.getString("v"));
					configurations.add(configuration);
				}
			}
		} catch (JSONException e) {
			// A missing t, x, k or v stops parsing here; rows already added stay in the list.
			e.printStackTrace();
		}
	}
}
