/*
 * Fetches one page of pictures for a car model, filtered by part and colour, maps each entry of
 * the rows array to a CarPicture, and posts the list to the Handler. setQuery must run once before
 * load(). A response with any content posts what=1 with the list, and a failed request posts
 * what=-1.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.CarPicture;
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

public class CarPictureLoader extends NetworkRequest {

	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "chexing/picture.x";
	/**
	 * Never cleared, so repeated load() calls on the same instance append to earlier results.
	 */
	private List<CarPicture> pictures = ListUtil.newList();

	public CarPictureLoader(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Appends all five values to url in one step; another call appends a second query onto the
	 * first.
	 */
	public void setQuery(int cppDetailId, int part, int colorId, int page,
			int pageSize) {
		this.url += "?cppDetailId=" + cppDetailId + "&part=" + part
				+ "&colorId=" + colorId + "&page=" + page + "&pageSize="
				+ pageSize;
	}

	public void load() {
		requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object t) {
				String response = t.toString();
				parseResponse(response);
				Message msg = handler.obtainMessage(1, pictures);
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
			// Strips anything around the outermost braces before the text reaches JSONObject.
			s = s.substring(s.indexOf("{"),s.lastIndexOf("}")+1);
		}
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			JSONObject result = new JSONObject(s);
			JSONArray array = result.getJSONArray("rows");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj_1 = array.getJSONObject(i);
				String temp = obj_1.toString();
				CarPicture picture = new CarPicture();
				try {
					// Each row is mapped on its own, so a bad row costs only that row: an empty
					// CarPicture takes its place and the loop continues.
					picture = mapper.readValue(temp, CarPicture.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				pictures.add(picture);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
