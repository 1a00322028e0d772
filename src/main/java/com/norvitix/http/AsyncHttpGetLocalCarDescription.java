/*
 * Fetches one car's description by id, maps its "location" object and derives a minimum dealer
 * price into the CollectCar given at construction. Call setParams once, then getDescription, and
 * the shared afinal client runs the GET and calls back onSuccess or onFailure. On success
 * analysisData fills location and updates collectCar in place, then the handler gets what 1 with
 * location, which stays null on a fresh instance if parsing fails. A failed request sends what -1
 * with no object.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarDescriptionLocation;
import com.norvitix.entity.CollectCar;
import com.norvitix.util.StringUtil;

import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGetLocalCarDescription {
	
	private String url = "http://www.autonews.example/m_zongshu.x";
	private CarDescriptionLocation location;
	private Handler handler;
	private CollectCar collectCar;

	public AsyncHttpGetLocalCarDescription(Handler handler, CollectCar collectCar) {
		this.handler = handler;
		this.collectCar = collectCar;
	}

	public void setParams(int cppDetailId) {
		// Each call appends another query string, so call it once per instance and before
		// getDescription.
		url += "?cppDetailId=" + cppDetailId;
	}

	public void getDescription() {
		LocalApplication.getInstance().finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				analysisData(t);
				Message message = handler.obtainMessage(1, location);
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(-1);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 解析JSON数据
	 */
	public void analysisData(String resultJson) {
		// Keeps only the text from the first '{' to the last '}', so a wrapped reply like
		// 'cb({...});' becomes '{...}'; text without such a pair is parsed as it is.
		if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
			resultJson = resultJson.substring(resultJson.indexOf("{"), resultJson.lastIndexOf("}") + 1);
		}
		ObjectMapper om = new ObjectMapper();
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			String locationStr =  jsonObject.getString("location");
			try {
				location = om.readValue(locationStr, CarDescriptionLocation.class);
				if(location != null && location.getDealer_price() != null && location.getDealer_price().contains("-")){

					String[] tmp=location.getDealer_price().split("-");
					// 去掉最低价末尾的单位字符
					String minPrice=tmp[0].substring(0,tmp[0].length()-1);
					collectCar.setMerchants_min(Double.parseDouble(minPrice));
				}else{
					collectCar.setMerchants_min(0.0);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				// An empty or non-numeric low part ends here or in the next catch, and
				// merchants_min keeps its earlier value.
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			// A missing "location" key or unparsable text ends here, and collectCar is left
			// untouched.
			e.printStackTrace();
		}
	}
}
