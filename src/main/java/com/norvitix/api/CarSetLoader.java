/*
 * Fetches the configuration table for one car model and flattens it into CarSet rows. The peizhi
 * array holds groups, each with a title t and an item array x; Jackson maps every item to a
 * CarSet, which is then tagged with its group's title as prefix. load() posts what=1 with the list
 * after any response, and what=-1 on request failure.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.CarSet;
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

public class CarSetLoader extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "m_peizhi.x";
	private List<CarSet> sets = ListUtil.newList();

	public CarSetLoader(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Appends cppDetailId to url; call it once, before load().
	 */
	public void setQuery(int cppDetailId) {
		this.url += "?cppDetailId=" + cppDetailId;
	}

	public void load() {
		requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object t) {
				String response = t.toString();
				parseResponse(response);
				Message msg = handler.obtainMessage(1, sets);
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
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			JSONObject result = new JSONObject(s);
			JSONArray array = result.getJSONArray("peizhi");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj_1 = array.getJSONObject(i);
				String prefix = obj_1.getString("t");
				JSONArray array_1 = obj_1.getJSONArray("x");
				for (int j = 0; j < array_1.length(); j++) {
					JSONObject obj = array_1.getJSONObject(j);
					String temp = obj.toString();
					CarSet set = new CarSet();
					// Mapping errors are caught outside both loops, so one bad item ends the parse
					// and every item after it is lost.
					set = mapper.readValue(temp, CarSet.class);
					// Set after readValue, so the group title replaces any prefix value Jackson
					// read from the item.
					set.setPrefix(prefix);
					sets.add(set);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
