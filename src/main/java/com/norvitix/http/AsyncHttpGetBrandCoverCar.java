/*
 * Fetches the detail entries for one car brand, given by parentId, and parses the JSON reply into
 * BrandCarCover objects. Call setParams before getCoverCar. The reply reaches the handler as a
 * message whose what is the server's result code and whose obj is the list, which is filled only
 * when that code is 1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BrandCarCover;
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

public class AsyncHttpGetBrandCoverCar {

	// 获取品牌详情
	private String url = "http://www.carportal.example/get/car/pinpai/detail.x";
	private List<BrandCarCover> dataList = ListUtil.newArrayList();
	private int status = -1;
	private Handler handler;

	public AsyncHttpGetBrandCoverCar(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int parentId) {
		// Appends to url rather than replacing it, so it must run before getCoverCar; a second
		// call would add a second query string.
		url += "?parentId=" + parentId;
	}

	public void getCoverCar() {
		LocalApplication.getInstance().finalHttp
				.get(url, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						analysisData(t);
						Message message = handler.obtainMessage(status,
								dataList);
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On a network failure the code is the current status, -1 unless a
						// previous reply on this instance set it.
						Message message = handler.obtainMessage(status);
						handler.sendMessage(message);
					}
				});
	}

	public void analysisData(String resultJson) {
		// Keeps only the text from the first "{" to the last "}", so a wrapper such as
		// "cb({...});" is dropped before parsing.
		if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}

		ObjectMapper om = new ObjectMapper();
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			status = Integer.parseInt(jsonObject.getString("result"));
			// Only result 1 reads "info"; any other value is passed through as the message code
			// with an empty list.
			if (status == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("info");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					String object = jObject.toString();
					BrandCarCover brandCarCover = new BrandCarCover();
					// A per-entry catch means one entry that cannot be mapped is logged and
					// skipped, and the others are kept.
					try {
						brandCarCover = om.readValue(object, BrandCarCover.class);
						dataList.add(brandCarCover);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
