/*
 * Asks the server how many cars match the same filter values that the result search uses, and
 * gives the count to the Handler. getTotal sends the GET through the shared FinalHttp client. On
 * success, analysisData sets total and the count is posted as obj with what=1. A failure posts
 * what=-1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.util.StringUtil;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGetFilterTotal {

	private String url = "http://www.carapp.example/xuanche/m_total_tiaojianXuanche.x";
	private Handler handler;

	/**
	 * -1 until a count is parsed; a parse failure keeps the previous value, which the success
	 * message then sends.
	 */
	private int total = -1;

	public AsyncHttpGetFilterTotal(Handler handler) {
		this.handler = handler;
	}

	public void setParams(String level, String price, String pai, String bian) {
		url = url + "?l=" + level + "&p=" + price + "&pl=" + pai + "&bsx=" + bian;
	}

	public void getTotal() {

		LocalApplication.getInstance().finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				analysisData(t);

				Message message = handler.obtainMessage(1, total);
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

		try {
			JSONObject jsonObject = new JSONObject(s);

			// The value is read as a string and then parsed, so a quoted "12" and a bare 12 both
			// give 12, while "abc" throws NumberFormatException and leaves total as it was.
			total = Integer.parseInt(jsonObject.getString("total"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
