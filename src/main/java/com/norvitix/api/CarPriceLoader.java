/*
 * Fetches price-cut records for a car model at one dealer, within a record range, and posts them
 * to the Handler as a list of CarSetPirce. parseResponse reads the Datas array and maps each item
 * with Jackson. load() sends what=1 with the list after any response, and what=-1 on a failed
 * request.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ListUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarPriceLoader extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "m_jiangjia_single.x";
	private List<CarSetPirce> prices = ListUtil.newList();

	public CarPriceLoader(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Appends the model, dealer and record-range values to url; call it once per instance, before
	 * load().
	 */
	public void setQuery(int cpp_detail_id, int dealerid, int startRcord,
			int endRecord) {
		this.url += "?cpp_detail_id=" + cpp_detail_id + "&dealerid=" + dealerid
				+ "&startRcord=" + startRcord + "&endRecord=" + endRecord;
	}

	public void load() {
		requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object t) {
				String response = t.toString();
				parseResponse(response);
				Message msg = handler.obtainMessage(1, prices);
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
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			// No text is trimmed before parsing here, so the response must be a bare JSON object;
			// any prefix or wrapper raises JSONException and leaves the list empty.
			JSONObject result = new JSONObject(s);
			JSONArray array = result.getJSONArray("Datas");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj_1 = array.getJSONObject(i);
				String temp = obj_1.toString();
				CarSetPirce carSetPirce = new CarSetPirce();
				try {
					carSetPirce = mapper.readValue(temp, CarSetPirce.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed readValue still adds the empty CarSetPirce created above, keeping one
				// entry per Datas item.
				prices.add(carSetPirce);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
