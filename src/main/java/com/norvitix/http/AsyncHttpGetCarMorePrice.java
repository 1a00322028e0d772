/*
 * Fetches one page of price records for a trim at a single dealer and posts them to a Handler.
 * setParams builds the query, getPriceMore sends the asynchronous GET, and on success analysisData
 * maps each element of "Datas" into dataList before what=1 is posted with the list. A failed
 * request posts what=-1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarSetPirce;
import com.norvitix.util.ListUtil;

import java.io.IOException;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGetCarMorePrice {
	private String url = "http://www.autoguide.example/m_jiangjia_single.x";
	private List<CarSetPirce> dataList = ListUtil.newArrayList();
	private Handler handler;

	public AsyncHttpGetCarMorePrice(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int cpp_detail_id, int dealerid, int startRcord,
			int endRecord) {
		// Parameter names go into the query as written, startRcord included; each call appends to
		// url, so call it once.
		this.url += "?cpp_detail_id=" + cpp_detail_id + "&dealerid="
				+ dealerid + "&startRcord=" + startRcord + "&endRecord="
				+ endRecord;
	}

	public void getPriceMore() {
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
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Message message = handler.obtainMessage(
								-1);
						handler.sendMessage(message);
					}
				});
	}

	public void analysisData(String resultJson) {
		ObjectMapper om = new ObjectMapper();
		JSONObject jsonObject = null;
		try {
			// No trimming to the outer braces happens here, so the body must already be a bare
			// JSON object. Otherwise the JSONException is logged and the list stays empty.
			jsonObject = new JSONObject(resultJson);
			JSONArray jsonArray = jsonObject.getJSONArray("Datas");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String object = jObject.toString();
				CarSetPirce carPirce = new CarSetPirce();
				try {
					// A row Jackson cannot map still adds an empty CarSetPirce, which keeps the
					// list size equal to the "Datas" length.
					carPirce = om.readValue(object, CarSetPirce.class);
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
