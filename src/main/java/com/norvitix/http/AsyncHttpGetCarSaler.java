/*
 * Fetches one page of dealers offering a trim in a city and posts them to a Handler. setParams
 * builds the query, getSaler sends the asynchronous GET, and onSuccess runs analysisData to map
 * each "info" element into dataList with Jackson. It then posts what=1 with the list as obj; a
 * failed request posts what=-1 with no payload.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarPirce;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;

import java.io.IOException;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGetCarSaler {
	private String url = "http://www.autoguide.example/chexing/getDealersInfo.x";
	/**
	 * Never cleared, and it is the same object handed to the Handler, so a second fetch on this
	 * instance appends to the earlier rows.
	 */
	private List<CarPirce> dataList = ListUtil.newArrayList();
	private Handler handler;

	public AsyncHttpGetCarSaler(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int yiCheKuanId, int cityId, int pageIndex,
			int pageSize) {
		// pageIndex travels as "page". The string is appended to url, so call this once before
		// getSaler.
		this.url += "?yiCheKuanId=" + yiCheKuanId + "&cityId=" + cityId
				+ "&page=" + pageIndex + "&pageSize=" + pageSize;
	}

	public void getSaler() {
		LocalApplication.getInstance().finalHttp
				.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						analysisData(result);
						Message message = handler.obtainMessage(
								1,
								dataList);
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Message message = handler
								.obtainMessage(-1);
						handler.sendMessage(message);
					}
				});
	}

	public void analysisData(String resultJson) {
		if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
			// Keeps the text between the first "{" and the last "}", e.g. "cb({\"info\":[]});"
			// gives "{\"info\":[]}".
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}
		ObjectMapper om = new ObjectMapper();
		JSONObject jsonObject = null;
		try {
			// A body that is not a JSON object, or that lacks "info", is logged here and leaves
			// dataList unchanged, yet onSuccess still posts what=1.
			jsonObject = new JSONObject(resultJson);
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String object = jObject.toString();
				// A row Jackson cannot map is kept as an empty CarPirce, so the list size matches
				// "info".
				CarPirce carSaler = new CarPirce();
				try {
					carSaler = om.readValue(object, CarPirce.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataList.add(carSaler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
