/*
 * Resolves a city name, given at construction, to its numeric id by scanning a province and city
 * listing from the server. fetch sends a request with no query. On success parseCityId stores the
 * reply's result code and the matching id, and the Handler gets what equal to that code and obj
 * equal to cityId. On failure the Handler gets the stored code with no obj. The name is compared
 * exactly against each city's name.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.City;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取城市id请求
 */
public class CityIdRequest extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "city/shengshiinfo.x";
	/**
	 * Starts at -1 and is overwritten by the reply's result field. It serves as what in both
	 * callbacks, so a failure before any successful parse sends -1.
	 */
	private int result = -1;
	private String cityName;
	/**
	 * Stays null when no city in the listing has exactly the requested name. In that case what can
	 * still be 1.
	 */
	private Integer cityId;

	public CityIdRequest(Handler handler, String name) {
		this.handler = handler;
		this.cityName = name;
	}

	;

	public void fetch() {
		super.requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				final String resultJson = result.toString();

				parseCityId(resultJson);

				Message msg = handler.obtainMessage(
						CityIdRequest.this.result, cityId);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String e) {
				// After a successful parse on the same instance, this resends that reply's code
				// rather than -1.
				Message msg = handler.obtainMessage(CityIdRequest.this.result);
				handler.sendMessage(msg);
			}
		});
	}

	public void parseCityId(String resultJson) {
		// A reply without { and } is parsed as is and fails in the JSON catch.
		String finalJson = resultJson;
		if (resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
			finalJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}

		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		try {
			JSONObject json = new JSONObject(finalJson);
			// The result field is read as text and parsed, so "1" becomes 1. Any other value skips
			// the search and is passed on unchanged as what.
			result = Integer.parseInt(json.getString("result"));

			if (result == 1) {
				JSONArray list = json.getJSONArray("info");
				for (int i = 0; i < list.length(); i++) {
					JSONObject jsonInfo = list.getJSONObject(i);
					// citys holds array text. getString on an array returns its JSON text, which
					// is parsed again below, and an empty string skips the province.
					String jsonCitys = jsonInfo.getString("citys");

					if (jsonCitys.length() > 0) {
						JSONArray citysList = new JSONArray(jsonCitys);

						for (int j = 0; j < citysList.length(); j++) {
							String oneStr = citysList.getJSONObject(j)
									.toString();

							City city = new City();
							try {
								city = mapper.readValue(oneStr, City.class);

								// equals makes this an exact, case-sensitive match against the
								// name given to the constructor.
								if (city.getName().equals(cityName)) {
									cityId = city.getId();
									// break stops scanning only the current province's cities.
									break;
								}

							} catch (JsonParseException e) {
								// A city that fails to map is skipped, and the scan of its
								// province continues.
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
