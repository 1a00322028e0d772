/*
 * Fetches one page of dealers selling a car model in a city, maps each entry of the info array to
 * a CarPirce, and posts the list to the Handler. setQuery adds the query and must run once before
 * load(). A response with any content posts what=1 with salers, and a request failure posts
 * what=-1 with no object.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.CarPirce;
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

public class CarSalerLoader extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl
			+ "chexing/getDealersInfo.x";

	/**
	 * Accumulates across loads on the same instance; nothing clears it.
	 */
	private List<CarPirce> salers = ListUtil.newList();


	public CarSalerLoader(Handler handler) {
		this.handler = handler;
	}

	public void setQuery(int cppDetailId, int cityId, int page, int pageSize) {
		this.url += "?cppDetailId=" + cppDetailId + "&cityId=" + cityId
				+ "&page=" + page + "&pageSize=" + pageSize;
	}

	public void load() {
		requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object t) {
				String response = t.toString();
				parseResponse(response);
				Message msg = handler.obtainMessage(1, salers);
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
		if(StringUtil.isNotBlank(s)) {
			// The text is cut only when a '{' exists and a '}' follows it; for example
			// x{"info":[]}y becomes {"info":[]}. Text without braces reaches JSONObject unchanged
			// and fails there.
			int start = s.indexOf("{");
			int end = s.lastIndexOf("}");
			if (start >= 0 && end > start) {
				s = s.substring(start, end + 1);
			}
		}
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			JSONObject result = new JSONObject(s);
			// A missing info key, or an item that is not an object, ends the loop through
			// JSONException; items added before it are kept.
			JSONArray array = result.getJSONArray("info");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj_1 = array.getJSONObject(i);
				String temp = obj_1.toString();
				CarPirce saler = new CarPirce();
				try {
					saler = mapper.readValue(temp, CarPirce.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Added even when mapping failed, as an empty CarPirce, so the list keeps one
				// entry per info item.
				salers.add(saler);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
