/*
 * Fetches configuration entries for the ids given to setParams and flattens them into a list of
 * CarSet objects for a Handler. getResult sends the GET through the shared FinalHttp client. On
 * success, analysisData walks the grouped JSON and fills dataList, which is posted as what=1. A
 * failure posts what=-1.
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

public class AsyncHttpGetCheXingDuiBi {

	private String url = "http://www.carapp.example/m_chexingduibi.x";
	private Handler handler;

	private List<CarSet> dataList = ListUtil.newArrayList();
	
	public AsyncHttpGetCheXingDuiBi(Handler handler) {
		this.handler = handler;
	}

	/**
	 * ids is inserted verbatim, with no URL encoding.
	 */
	public void setParams(String ids) {
		url = url + "?ids=" + ids;
	}

	public void getResult() {

		LocalApplication.getInstance().finalHttp.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				analysisData(t);

				Message message = handler.obtainMessage(1, dataList);
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(-1);
				handler.sendMessage(message);
			}
		});
	}

	public void analysisData(String resultJson) {

		// 找到json中最外层的{}
		String s = resultJson;
		if (StringUtil.isNotBlank(s) && s.indexOf("{") >= 0 && s.lastIndexOf("}") > s.indexOf("{")) {
			s = s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1);
		}

		ObjectMapper om = new ObjectMapper();
		try {
			// Expected shape: "peizhi" is an array of groups, each with a string "t" and an array
			// "x". Every entry of "x" becomes one CarSet whose prefix is its group's "t"; e.g.
			// [{t:"A",x:[e1,e2]},{t:"B",x:[e3]}] yields three CarSets with prefixes A, A, B.
			JSONArray jsonArray = new JSONObject(s).getJSONArray("peizhi");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String prefix = jObject.getString("t");
				JSONArray jArray = jObject.getJSONArray("x");
				for (int j = 0; j < jArray.length(); j++) {
					JSONObject jObject2 = jArray.getJSONObject(j);
					String tmp = jObject2.toString();

					CarSet carSet = new CarSet();
					// Mapping errors here are caught outside both loops, so the first one ends all
					// parsing; entries added before it remain in dataList.
					carSet = om.readValue(tmp, CarSet.class);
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
