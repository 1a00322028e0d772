/*
 * Fetches a page of car style pictures and gives them to a Handler as a list. setParams puts the
 * filter and paging values into the URL, and getPicture sends the GET through the shared FinalHttp
 * client. On success, analysisData appends one CarStylePicture per array element to dataList, and
 * the list is posted as a what=1 message. A failure posts what=-1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStylePicture;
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

public class AsyncHttpGetCarStylePicture {

	private String url = "http://www.carapp.example/m_chekuantu.x";
	private Handler handler;

	/**
	 * Accumulates across analysisData calls, because nothing here clears it, and this same list
	 * instance is what the Handler receives.
	 */
	private List<CarStylePicture> dataList = ListUtil.newArrayList();

	public AsyncHttpGetCarStylePicture(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int carDetailId, int part, int colorId, int pageIndex, int pageSize) {
		url = url + "?carDetailId=" + carDetailId + "&part=" + part + "&colorId=" + colorId + "&page=" + pageIndex
				+ "&pageSize=" + pageSize;
	}

	public void getPicture() {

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

		ObjectMapper om = new ObjectMapper();
		try {
			// The body is parsed as a bare JSON array with no brace trimming, unlike the other
			// fetchers.
			JSONArray jsonArray = new JSONArray(resultJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String object = jObject.toString();
				CarStylePicture carPicture = new CarStylePicture();
				// If Jackson fails on one element, the default-constructed CarStylePicture is
				// still added, so each array element yields one list entry until any JSONException
				// ends the loop.
				try {
					carPicture = om.readValue(object, CarStylePicture.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				dataList.add(carPicture);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
