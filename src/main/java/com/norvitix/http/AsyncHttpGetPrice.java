/*
 * Fetches a page of car models filtered by a price value and passes them to a Handler. Call
 * setParams to build the query, then getResult, which sends an asynchronous GET through the
 * application's shared FinalHttp. On success, analysisData appends one FilterCar per row to
 * dataList and a matching entry to childList, and the Handler gets what 1 with both lists. A
 * failed request sends what -1 with no data.
 */
package com.norvitix.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.entity.FilterCar;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 按价格条件获取车型列表 */
public class AsyncHttpGetPrice {

	private String url = "http://www.autoportal.example/xuanche/m_tiaojianXuanche.x";
	/**
	 * Parsed rows, kept index-aligned with childList: entry i of each list belongs to the same
	 * row.
	 */
	private List<FilterCar> dataList = ListUtil.newArrayList();
	private List<List<CarSetPirce>> childList = ListUtil.newArrayList();
	/**
	 * Holds the one empty CarSetPirce added in the constructor; this same list instance is added
	 * to childList once per parsed row.
	 */
	private List<CarSetPirce> childItem = ListUtil.newArrayList();
	private Handler handler;

	public AsyncHttpGetPrice(Handler handler) {
		this.handler = handler;
		childItem.add(new CarSetPirce());
	}

	/**
	 * Appends the query to url, for example setParams("10-20", 1, 10) adds
	 * ?p=10-20&&page=1&pageSize=10.
	 */
	public void setParams(String price, int pageIndex, int pageSize) {
		this.url += "?p=" + price + "&&page=" + pageIndex + "&pageSize="
				+ pageSize;
	}

	public void getResult() {
		FinalHttp finalHttp = LocalApplication.getInstance().finalHttp;
		finalHttp.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				analysisData(t);
				Message message = handler.obtainMessage(1, dataList);
				Bundle bundle = new Bundle();
				// The cast is needed because putSerializable takes a Serializable and the List
				// interface does not extend it; the Handler reads this list back under the key
				// "child".
				bundle.putSerializable("child", (Serializable) childList);
				message.setData(bundle);
				handler.sendMessage(message);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(-1);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Reads the "rows" array with org.json and maps each element to FilterCar with Jackson. A row
	 * that Jackson cannot map goes into neither list, so the two lists stay aligned. If the "rows"
	 * key is missing or the body cannot be parsed, the lists are left as they were.
	 */
	public void analysisData(String resultJson) {
		// Keeps only the text from the first "{" to the last "}", so "cb({...})" becomes "{...}".
		// The check that the last "}" comes after the first "{" prevents an inverted substring;
		// otherwise the text goes to JSONObject unchanged.
		if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}
		ObjectMapper om = new ObjectMapper();
		
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			JSONArray jsonArray = jsonObject.getJSONArray("rows");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String string = jObject.toString();
				FilterCar filterCar = new FilterCar();
				try {
					filterCar = om.readValue(string, FilterCar.class);
					dataList.add(filterCar);
					childList.add(childItem);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
