/*
 * Looks up the numeric id of the city whose name was given to the constructor. It fetches the same
 * province and city data as the city list request. On success, analysisData sets status from
 * "result" and, when it is 1, scans the nested city arrays for an exact name match. The Handler
 * then gets a message whose what is status and whose obj is cityCode. A failure sends status
 * alone.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.City;

import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGetCityCode {
	private String url = "http://www.carapp.example/city/shengshiinfo.x";
	private Handler handler;

	private String cityName;
	/**
	 * Stays null until a match is found, so a name that is not present is reported as a null obj.
	 */
	private Integer cityCode;
	private int status = -1;

	public AsyncHttpGetCityCode(Handler handler, String cityName) {
		this.handler = handler;
		this.cityName = cityName;
	}

	public void getCity() {

		LocalApplication.getInstance().finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				analysisData(t);

				// what is the parsed "result", or -1 if no body has been parsed yet; the caller
				// checks it before using obj.
				Message message = handler.obtainMessage(status, cityCode);
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(status);
				handler.sendMessage(message);
			}
		});
	}

	public void analysisData(String resultJson) {
		// 找到json中最外层的{}
		if (resultJson == null || resultJson.indexOf("{") < 0
				|| resultJson.lastIndexOf("}") < resultJson.indexOf("{")) {
			return;
		}
		String s = resultJson.substring(resultJson.indexOf("{"), resultJson.lastIndexOf("}") + 1);

		ObjectMapper om = new ObjectMapper();
		try {
			JSONObject jsonObject = new JSONObject(s);

			status = Integer.parseInt(jsonObject.getString("result"));
			if (status == 1) {

				JSONArray jsonArray = jsonObject.getJSONArray("info");
				for (int i = 0; i < jsonArray.length(); i++) {
					String object = jsonArray.getJSONObject(i).getString("citys");
					if (object.length() > 0) {
						JSONArray citysarray = new JSONArray(object);
						for (int j = 0; j < citysarray.length(); j++) {
							JSONObject cityobject = citysarray.getJSONObject(j);

							String objectStr = cityobject.toString();
							City city = new City();
							// Each city is mapped on its own, so a mapping error skips only that
							// city and the scan continues.
							try {
								city = om.readValue(objectStr, City.class);
								// break leaves only the inner loop, so later provinces are still
								// scanned: if two provinces list the same name, the later one's id
								// ends up in cityCode.
								if (city.getName().equals(cityName)) {
									cityCode = city.getId();
									break;
								}
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
