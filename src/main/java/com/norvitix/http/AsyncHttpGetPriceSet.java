/*
 * Loads price-cut entries for a car detail id and a city within a record range. Call setParams to
 * build the query, then getPrice, which sends an asynchronous GET through the shared FinalHttp.
 * analysisData appends one CarSetPirce to dataList for each element of the "Datas" array. The
 * Handler gets what 2 with dataList on success, and what -1 when the request fails.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.util.ListUtil;

import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取车型降价列表 */
public class AsyncHttpGetPriceSet {

	private String url = "http://www.autoportal.example/m_jiangjia.x";
	private List<CarSetPirce> dataList = ListUtil.newArrayList();
	private Handler handler;

	public AsyncHttpGetPriceSet(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int cpp_detail_id, int cityid, int startRcord,
			int endRecord) {
		// For example, setParams(5, 1, 0, 10) appends
		// ?cpp_detail_id=5&cityId=1&startRcord=0&endRecord=10.
		this.url += "?cpp_detail_id=" + cpp_detail_id + "&cityId=" + cityid
				+ "&startRcord=" + startRcord + "&endRecord=" + endRecord;
	}

	public void getPrice() {
		FinalHttp finalHttp = LocalApplication.getInstance().finalHttp;
		finalHttp.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				analysisData(t);
				// Sent even when parsing throws inside analysisData, so the Handler then gets
				// whatever dataList already holds.
				Message message = handler.obtainMessage(2, dataList);
				handler.sendMessage(message);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(-1);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * No braces are trimmed here, so the body must itself be a JSON object. An element Jackson
	 * cannot map is still added, as the empty default object, so dataList keeps one entry per
	 * array element.
	 */
	public void analysisData(String resultJson) {
		ObjectMapper om = new ObjectMapper();

		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			JSONArray jsonArray = jsonObject.getJSONArray("Datas");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String string = jObject.toString();
				// Fallback that is added as-is when readValue throws.
				CarSetPirce carPirce = new CarSetPirce();
				try {
					carPirce = om.readValue(string, CarSetPirce.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataList.add(carPirce);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
