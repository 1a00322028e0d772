/*
 * Fetches the equipment list of a trim, grouped by category, and posts it to a Handler. setParams
 * builds the query, getSet sends the asynchronous GET, and onSuccess runs analysisData to flatten
 * every group into dataList before posting what=1 with the list. A failed request posts what=-1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarSet;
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

public class AsyncHttpGetCarSet {
	private String url = "http://www.autoguide.example/m_peizhi.x";
	private List<CarSet> dataList = ListUtil.newArrayList();
	private Handler handler;

	public AsyncHttpGetCarSet(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Appends to url, so call it once per instance, before getSet.
	 */
	public void setParams(int cppDetailId) {
		this.url += "?cppDetailId=" + cppDetailId;
	}

	public void getSet() {
		LocalApplication.getInstance().finalHttp
				.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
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
			// Trims to the outermost braces: "cb({\"peizhi\":[]})" becomes "{\"peizhi\":[]}".
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}
		ObjectMapper om = new ObjectMapper();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(resultJson);
			// Each "peizhi" element holds a title "t" and rows "x": [{t:A,x:[r1,r2]},{t:B,x:[r3]}]
			// gives three CarSets with prefixes A, A, B.
			JSONArray jsonArray = jsonObject.getJSONArray("peizhi");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String prefix = jObject.getString("t");
				JSONArray jArray = jObject.getJSONArray("x");

				for (int j = 0; j < jArray.length(); j++) {
					JSONObject jObject2 = jArray.getJSONObject(j);
					String tmp = jObject2.toString();
					CarSet carSet = new CarSet();
					// Here a Jackson failure ends the whole parse, not just one row. Rows already
					// added stay, and what=1 is still posted.
					carSet = om.readValue(tmp, CarSet.class);
					// Set after mapping, so the group title is what each row carries.
					carSet.setPrefix(prefix);
					dataList.add(carSet);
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
