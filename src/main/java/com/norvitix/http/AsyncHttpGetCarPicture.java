/*
 * Fetches one page of pictures for a trim, filtered by part and colour, and posts them to a
 * Handler. setParams builds the query, getPicture sends the asynchronous GET, and onSuccess calls
 * analysisData to map each element of "rows" into dataList before posting what=1 with the list as
 * obj. A failed request posts what=-1 with no payload.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarPicture;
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

public class AsyncHttpGetCarPicture {
	private String url = "http://www.autoguide.example/chexing/picture.x";
	/**
	 * Filled by analysisData and sent as the message obj, so the Handler shares this list with the
	 * instance.
	 */
	private List<CarPicture> dataList = ListUtil.newArrayList();
	private Handler handler;

	public AsyncHttpGetCarPicture(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int cppDetailId, int part, int colorId,
			int pageIndex, int pageSize) {
		// pageIndex is sent under the name "page". The string is appended to url, so make one call
		// per instance.
		this.url += "?cppDetailId=" + cppDetailId + "&part=" + part
				+ "&colorId=" + colorId + "&page=" + pageIndex + "&pageSize="
				+ pageSize;
	}

	public void getPicture() {
		LocalApplication.getInstance().finalHttp
				.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						// A parse failure is only logged, so what=1 is posted even then, with an
						// empty list or the rows read before the error.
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
		if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
			// Drops anything outside the outermost braces, e.g. "x({\"rows\":[]})" becomes
			// "{\"rows\":[]}".
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}
		ObjectMapper om = new ObjectMapper();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(resultJson);
			JSONArray jsonArray = jsonObject.getJSONArray("rows");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String object = jObject.toString();
				CarPicture carPicture = new CarPicture();
				try {
					// If Jackson rejects a row, the default-constructed CarPicture is added
					// instead, so every "rows" element yields one entry.
					carPicture = om.readValue(object, CarPicture.class);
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
