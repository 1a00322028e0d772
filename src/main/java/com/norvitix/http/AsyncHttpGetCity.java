/*
 * Downloads the province and city data and gives the Handler a list of city names sorted by
 * PinyinComparator. getCity sends the GET through the shared FinalHttp client. On success,
 * analysisData reads the response status and, when it is 1, collects every city name, and the list
 * is then posted with what=1. On failure the last parsed status is sent as the what code.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.util.ListUtil;
import com.norvitix.util.PinyinComparator;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGetCity {

	private String url = "http://www.carapp.example/city/shengshiinfo.x";
	private Handler handler;

	private List<String> cityList = ListUtil.newArrayList();
	/**
	 * Starts at -1 and changes only when a response's "result" is parsed, so a failure after an
	 * earlier successful parse reports that parsed status rather than -1.
	 */
	private int status = -1;

	public AsyncHttpGetCity(Handler handler) {
		this.handler = handler;
	}

	public void getCity() {

		LocalApplication.getInstance().finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				analysisData(t);

				Message message = handler.obtainMessage(1, cityList);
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
		if (resultJson == null || resultJson.indexOf("{") < 0 || resultJson.lastIndexOf("}") < resultJson.indexOf("{")) {
			return;
		}
		String s = resultJson.substring(resultJson.indexOf("{"), resultJson.lastIndexOf("}") + 1);

		try {
			JSONObject jsonObject = new JSONObject(s);

			String tmp = jsonObject.getString("result");
			// The value must be a decimal integer string; only JSONException is caught in this
			// method.
			status = Integer.parseInt(tmp);
			if (status == 1) {

				JSONArray jsonArray = jsonObject.getJSONArray("info");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each entry's "citys" is itself a string holding a JSON array, so it is
					// parsed a second time; an empty string skips that entry.
					String object = jsonArray.getJSONObject(i).getString("citys");
					if (object.length() > 0) {
						JSONArray citysarray = new JSONArray(object);
						for (int j = 0; j < citysarray.length(); j++) {
							JSONObject cityobject = citysarray.getJSONObject(j);
							cityList.add(cityobject.getString("name"));
						}
					}
				}

				// The success message uses what=1 even when status is not 1, in which case
				// cityList is sent unchanged.
				Collections.sort(cityList, new PinyinComparator());

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
