/*
 * Retrieves version information for a numeric type. Call setParams, then getVersion to send the
 * GET. analysisData trims the body to its outermost braces, parses it with org.json and maps its
 * text onto Version with Jackson. The Handler gets what 1 with the Version, or what -1 when
 * parsing or the request fails.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Version;
import com.norvitix.util.StringUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/** 获取版本信息 */
public class AsyncHttpGetVersion {

	private Version banben;
	private String url = "http://www.autoportal.example/m_version.x";
	private int status = -1;
	private Handler handler;

	public AsyncHttpGetVersion(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int type) {
		this.url += "?type=" + type;
	}
	
	public void getVersion() {
		FinalHttp finalHttp = LocalApplication.getInstance().finalHttp;
		finalHttp.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				analysisData(t);
				// banben is null here only when analysisData caught an exception, so the failure
				// code is sent.
				if (banben == null) {
					handler.sendMessage(handler.obtainMessage(status));
					return;
				}
				Message message = handler.obtainMessage(1, banben);
				handler.sendMessage(message);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(status);
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Parsing first with JSONObject makes any body that is not a single JSON object throw before
	 * Jackson runs. On any exception, banben is reset to null so that a Version from an earlier
	 * call is not reported.
	 */
	public void analysisData(String resultJson) {
		if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}
		try {
			ObjectMapper om = new ObjectMapper();
			
			JSONObject jsonObject = new JSONObject(resultJson);
			String string = jsonObject.toString();
			banben = new Version();
			banben = om.readValue(string, Version.class);
		} catch (Exception e) {
			e.printStackTrace();
			banben = null;
		}
	}
	
	
}
