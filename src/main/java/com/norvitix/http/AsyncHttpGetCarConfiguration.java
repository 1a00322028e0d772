/*
 * Fetches the configuration rows of one car trim and hands them to a UI Handler. setParams builds
 * the query, getConfiguration sends an asynchronous GET through the application's shared FinalHttp
 * client, and the callback runs analysisData to fill dataList before posting it. On success the
 * Handler gets what=1 with the list as obj; when the request fails it gets what=-1 with no
 * payload.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarConfiguration;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGetCarConfiguration {

	private String url = "http://www.autoguide.example/m_chexingxiangxi.x";
	private List<CarConfiguration> dataList = ListUtil.newArrayList();
	private Handler handler;

	public AsyncHttpGetCarConfiguration(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int chekuanId) {
		// Appends to url rather than replacing it, so call it once per instance and before
		// getConfiguration.
		this.url += "?chekuanId=" + chekuanId;
	}

	public void getConfiguration() {
		LocalApplication.getInstance().finalHttp
				.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						// Parsing runs before the post and a parse error is only logged, so what=1
						// still arrives, carrying whatever rows were added before the error.
						analysisData(result);
						Message message = handler.obtainMessage(
								1, dataList);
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
			// Keeps the outermost braces, so "cb({\"xiangxi\":[]});" becomes "{\"xiangxi\":[]}".
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			JSONArray jsonArray = jsonObject.getJSONArray("xiangxi");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				// Each group's "t" becomes the prefix of every key/value row in its "x" array, so
				// two groups of 3 and 2 rows flatten into 5 entries.
				String prefix = jObject.getString("t");
				JSONArray jArray = jObject.getJSONArray("x");
				for (int j = 0; j < jArray.length(); j++) {
					JSONObject jObject2 = jArray.getJSONObject(j);
					CarConfiguration carConfiguration = new CarConfiguration();
					carConfiguration.setPrefix(prefix);
					carConfiguration.setKey(jObject2.getString("k"));
					carConfiguration.setValue(jObject2.getString("v"));
					dataList.add(carConfiguration);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
