/*
 * Runs a keyword search against the shouche endpoint and passes the matches to a Handler.
 * setParams stores the key, and keySearch posts it through FinalHttp; on success analysisData maps
 * the reply into KeyResult objects in dataList and the handler gets what 1 with that list, while a
 * transport failure sends what -1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.KeyResult;
import com.norvitix.util.ListUtil;

import java.io.IOException;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpPostKeySearch {

	private AjaxParams params;
	private Handler handler;
	private String url = "http://www.appservice.example/shouche/m_shouche.x";
	/**
	 * Appended to on every parse and not cleared in this class.
	 */
	private List<KeyResult> dataList;

	public AsyncHttpPostKeySearch(Handler handler) {
		this.params = new AjaxParams();
		this.dataList = ListUtil.newArrayList();
		this.handler = handler;
	}

	/**
	 * 函数：设置参数 参数：key
	 */
	public void setParams(String key) {
		params.put("key", key);
	}

	public void keySearch() {
		LocalApplication.getInstance().finalHttp.post(url, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// A parse failure leaves the list as it was, and what 1 is still sent.
						analysisData(t);
						Message msg = handler.obtainMessage(1, dataList);
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Message msg = handler.obtainMessage(-1);
						handler.sendMessage(msg);
					}
				});
	}

	// 解析数据
	public void analysisData(String data) {

		ObjectMapper om = new ObjectMapper();
		try {
			// Unlike the other parsers here, the whole body is read as a JSON array with no brace
			// trimming, e.g. [{...},{...}].
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Each element is re-serialized so Jackson can bind it to KeyResult.
				String str = jsonObject.toString();
				KeyResult keyResult = null;
				try {
					keyResult = om.readValue(str, KeyResult.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// An element Jackson cannot bind leaves keyResult null and is skipped, so one bad
				// entry does not drop the rest.
				if (keyResult != null) {
					dataList.add(keyResult);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
