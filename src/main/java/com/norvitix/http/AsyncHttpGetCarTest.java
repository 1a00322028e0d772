/*
 * Fetches a page of car test reports and gives them to a Handler. setParams adds the id and paging
 * to the URL, and getTest sends the GET through the shared FinalHttp client. On success,
 * analysisData trims the body to its outer braces, reads the "carreport" array and maps each
 * element to a CarTestReport in dataList, which is then posted as a what=1 message. A failure
 * posts what=-1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarTestReport;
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

public class AsyncHttpGetCarTest {

	private String url = "http://www.carapp.example/m_pingce.x";
	private Handler handler;

	/**
	 * Nothing here clears this list, so repeated parses append to the entries already collected,
	 * and the Handler gets this same instance.
	 */
	private List<CarTestReport> dataList = ListUtil.newArrayList();
	
	public AsyncHttpGetCarTest(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int cppDetailId, int pageIndex, int pageSize) {
		url = url + "?cppDetailId=" + cppDetailId + "&page=" + pageIndex
				+ "&pageSize=" + pageSize;
	}

	public void getTest() {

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
			// A missing "carreport" key or a body that is not an object throws JSONException;
			// dataList then stays as it was, and onSuccess still sends it with what=1.
			JSONArray jsonArray = new JSONObject(s).getJSONArray("carreport");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String object = jObject.toString();
				CarTestReport carTestReport = new CarTestReport();
				// A mapping failure affects only this element: an empty CarTestReport is added in
				// its place, so list positions still match array positions.
				try {
					carTestReport = om.readValue(object, CarTestReport.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataList.add(carTestReport);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
