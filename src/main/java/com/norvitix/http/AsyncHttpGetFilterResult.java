/*
 * Runs a filtered car search and gives the Handler one page of FilterCar results. setParams puts
 * the level, price, pai, bian and paging values into the URL, and getResult sends the GET through
 * the shared FinalHttp client. On success, analysisData trims the body to its outer braces, maps
 * each entry of "rows" into dataList and posts the list with what=1. A failure posts what=-1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.FilterCar;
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

public class AsyncHttpGetFilterResult {

	private String url = "http://www.carapp.example/xuanche/m_tiaojianXuanche.x";
	private Handler handler;

	/**
	 * Never cleared here, so pages parsed by the same instance accumulate, and the Handler
	 * receives this instance.
	 */
	private List<FilterCar> dataList = ListUtil.newArrayList();
	
	public AsyncHttpGetFilterResult(Handler handler) {
		this.handler = handler;
	}

	public void setParams(String level, String price, String pai, String bian, int pageIndex, int pageSize) {
		// Values are concatenated without URL encoding; e.g. level "a", price "b", pai "c", bian
		// "d", page 2, size 10 gives ?l=a&p=b&pl=c&bsx=d&page=2&pageSize=10.
		url = url + "?l=" + level + "&p=" + price + "&pl=" + pai + "&bsx=" + bian + "&page=" + pageIndex
				+ "&pageSize=" + pageSize;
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
			// A missing "rows" key throws JSONException, which leaves dataList unchanged, and
			// what=1 is still sent.
			JSONArray jsonArray = new JSONObject(s).getJSONArray("rows");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String object = jObject.toString();
				FilterCar filterCar = new FilterCar();
				// If one row fails to map, an empty FilterCar stands in for it, so the list keeps
				// one entry per row.
				try {
					filterCar = om.readValue(object, FilterCar.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataList.add(filterCar);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
