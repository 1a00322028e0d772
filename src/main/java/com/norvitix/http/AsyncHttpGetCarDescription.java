/*
 * Fetches the summary of one car trim: dealer sale offers plus colour text, a favourite flag, a
 * price block and a location block. setParams or setLoginParams builds the query, getDescription
 * sends the asynchronous GET, and onSuccess runs analysisData to fill the instance fields before
 * packing them into one Message. The list goes in obj with what=1 and the other four values go in
 * a Bundle; a failed request posts what=-1 alone.
 */
package com.norvitix.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarDescriptionJiaGe;
import com.norvitix.entity.CarDescriptionLocation;
import com.norvitix.entity.CarDescriptionSale;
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

public class AsyncHttpGetCarDescription {
	private String url = "http://www.autoguide.example/m_zongshu.x";
	private List<CarDescriptionSale> saleList = ListUtil.newArrayList();
	private String colorInfo;
	/**
	 * Stays 0 unless analysisData reaches the "favorit" read.
	 */
	private Integer favorit = 0;
	private CarDescriptionJiaGe jiaGe;
	private CarDescriptionLocation location;
	private Handler handler;

	public AsyncHttpGetCarDescription(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int cppDetailId) {
		this.url += "?cppDetailId=" + cppDetailId;
	}

	/**
	 * Both setters start the query with "?", so use exactly one of them, once, per instance.
	 */
	public void setLoginParams(int cppDetailId, String uid) {
		this.url += "?cppDetailId=" + cppDetailId + "&uid=" + uid;
	}

	public void getDescription() {
		LocalApplication.getInstance().finalHttp
				.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						analysisData(result);
						Message message = handler.obtainMessage(
								1, saleList);
						Bundle bundle = new Bundle();
						bundle.putInt("favorit", favorit);
						bundle.putString("colorInfo", colorInfo);
						bundle.putSerializable("jiage", jiaGe);
						bundle.putSerializable("location", location);
						message.setData(bundle);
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
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}
		ObjectMapper om = new ObjectMapper();
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			// Fields are read in the order colorInfo, favorit, jiage, location, saleList, and the
			// first failure stops the rest. The Bundle then carries the values set so far, with
			// null or 0 for the others.
			colorInfo = jsonObject.getString("colorInfo");
			favorit = jsonObject.getInt("favorit");
			// getString hands back the nested object's JSON text, which Jackson then maps into the
			// entity class.
			String jiageStr = jsonObject.getString("jiage");
			jiaGe = om.readValue(jiageStr, CarDescriptionJiaGe.class);
			String locationStr = jsonObject.getString("location");
			location = om.readValue(locationStr, CarDescriptionLocation.class);

			JSONArray jsonArray = jsonObject.getJSONArray("saleList");
			// saleList is an array of arrays, flattened in order: [[a,b],[c]] yields a, b, c.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONArray jsonArray2 = jsonArray.getJSONArray(i);
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject jObject = jsonArray2.getJSONObject(j);
					String object = jObject.toString();
					CarDescriptionSale sale = new CarDescriptionSale();
					sale = om.readValue(object, CarDescriptionSale.class);
					saleList.add(sale);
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
