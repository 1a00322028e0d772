/*
 * Fetches one page of evaluation reports for a car detail id. appendQuery builds the cppDetailId,
 * page and pageSize query, and fetch sends it. On success parseReports maps each element of the
 * reply's info array into a CarTestReport, and the Handler gets what 1 with the list. Network
 * failure sends what -1. A single item that fails to map does not stop the rest, so a page can
 * come back with fewer reports than the server listed.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.CarTestReport;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆详情-评测
 */
public class CarTestReportRequest extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "zsmc2/cardetail/m_pingce.x";
	/**
	 * Not cleared between parses, so fetching a second page on the same instance appends to the
	 * first page's reports.
	 */
	private List<CarTestReport> reportList = ListUtil.newList();

	public CarTestReportRequest(Handler handler) {
		this.handler = handler;
	};

	public void appendQuery(int cppId,int page,int size) {
		// For example, appendQuery(42, 2, 10) adds ?cppDetailId=42&page=2&pageSize=10.
		url += "?cppDetailId="+cppId+"&page="+page+"&pageSize="+size;
	}

	public void fetch() {
		super.requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				final String resultJson = result.toString();

				parseReports(resultJson);

				// Sent as what 1 even when the info array was missing, in which case the list is
				// empty.
				Message msg = handler.obtainMessage(1, reportList);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String e) {
				Message msg = handler.obtainMessage(-1);
				handler.sendMessage(msg);
			}
		});
	}

    public void parseReports(String resultJson) {
    	// 截取首尾大括号之间的JSON
    	if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0
    			&& resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
    		resultJson = resultJson.substring(resultJson.indexOf("{"), resultJson.lastIndexOf("}") + 1);
    	}
    	
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		try {
			JSONObject json = new JSONObject(resultJson);
			// info must be an array at the top level of the reply. If it is missing, the outer
			// catch ends the parse before any item is read.
			JSONArray list = json.getJSONArray("info");
			for (int i = 0; i < list.length(); i++) {
				String oneStr = list.getJSONObject(i).toString();
				// Starts as null so that a mapping failure below leaves it null, and the check
				// that follows can tell.
				CarTestReport report = null;
				try {
					report = mapper.readValue(oneStr, CarTestReport.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A report that fails to map is skipped.
				if (report != null) {
					reportList.add(report);
				}
			}
		} catch (JSONException e) {
			// A JSONException inside the loop, such as an element that is not an object, stops the
			// loop. The remaining elements are not read.
			e.printStackTrace();
		}
    }
}
