/*
 * Fetches brand detail covers for a parent id and a city, maps each item of the response's info
 * array to a BrandCarCover, and posts the list to the Handler. Call setQuery once, then load();
 * the callback parses the response and sends a message whose what is the server's result code and
 * whose obj is the accumulated list.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.BrandCarCover;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandCarDetailLoader extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl
			+ "get/car/pinpai/detail.x";
	private List<BrandCarCover> coverList = ListUtil.newList();
	/**
	 * Starts at -1, and a failed request reports whatever this holds: -1 unless an earlier
	 * response on this instance set it.
	 */
	private int result = -1;

	public BrandCarDetailLoader(Handler handler) {
		this.handler = handler;
	}
	/**
	 * Each call appends to url, so a second call adds another '?' section; call it once per
	 * instance, before load().
	 */
	public void setQuery(int parentId, int cityId){
		this.url +="?parentId="+parentId+"&cityId="+cityId;
	}
	public void load() {
		requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object t) {
				String response = t.toString();
				parseResponse(response);
				Message msg = handler.obtainMessage(result, coverList);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String strMsg) {
				Message msg = handler.obtainMessage(result);
				handler.sendMessage(msg);
			}
		});
	}

	public void parseResponse(String s) {
		// Keeps only the text from the first '{' to the last '}', so a wrapper such as
		// cb({"result":"1"}); becomes {"result":"1"}.
		if(StringUtil.isNotBlank(s) && s.indexOf("{") >= 0 && s.lastIndexOf("}") > s.indexOf("{")) {
			s = s.substring(s.indexOf("{"),s.lastIndexOf("}")+1);
		}
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			JSONObject result = new JSONObject(s);
			// Only a code of 1 lets the info array be read; any other code adds nothing to
			// coverList.
			this.result = Integer.parseInt(result.getString("result"));
			if (this.result == 1) {
				JSONArray array = result.getJSONArray("info");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String temp = obj.toString();
					BrandCarCover cover = new BrandCarCover();
					try {
						cover = mapper.readValue(temp, BrandCarCover.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A failed mapping still adds the default BrandCarCover, so the list keeps one
					// entry per info item; the list is never cleared between loads.
					coverList.add(cover);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
