/*
 * Loads a page of unresolved questions, either in general or for one car detail id. setParams or
 * setCarParams chooses the endpoint and query, and getQuestions sends the GET. analysisData reads
 * the "question" field as a JSON array and maps each element to QuestionWeijiejue. The Handler
 * gets what 1 with QuestionList, or what -1 when the body cannot be parsed or the request fails.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.QuestionWeijiejue;
import com.norvitix.util.ListUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/** 获取未解决问题列表 */
public class AsyncHttpGetWeijiejueQuestion {

	/**
	 * Base address only. Each setter appends both an endpoint path and a query, so calling both
	 * setters would join two paths.
	 */
	private String url = "http://www.autoportal.example/";
	private List<QuestionWeijiejue> QuestionList = ListUtil.newArrayList();
	private int status = -1;
	private Handler handler;
	private boolean parseFailed;

	public AsyncHttpGetWeijiejueQuestion(Handler handler) {
		this.handler = handler;
	}

	/**
	 * For example, setParams(0, 1, 20) appends m_wenda.x?replay=0&page=1&pageSize=20.
	 */
	public void setParams(Integer replay, Integer page, Integer pageSize) {
		this.url += "m_wenda.x?replay=" + replay + "&page=" + page
				+ "&pageSize=" + pageSize;
	}

	public void setCarParams(Integer replay, Integer cppDetailId, Integer page,
			Integer pageSize) {
		this.url += "m_wenda_cppdetail_list.x?replay=" + replay
				+ "&cppDetailId=" + cppDetailId + "&page=" + page + "&pageSize="
				+ pageSize;
	}

	public void getQuestions() {
		FinalHttp finalHttp = LocalApplication.getInstance().finalHttp;
		finalHttp.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				analysisData(t);
				// parseFailed describes only this response, because analysisData clears it before
				// parsing.
				Message message = parseFailed ? handler.obtainMessage(status)
						: handler.obtainMessage(1, QuestionList);
				handler.sendMessage(message);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(status);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Any exception stops the loop and sets parseFailed; questions mapped before the failure stay
	 * in QuestionList. One cause is a body with no braces: indexOf gives -1, so substring(-1, 0)
	 * throws.
	 */
	public void analysisData(String resultJson) {
		ObjectMapper om = new ObjectMapper();
		parseFailed = false;

		try {
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
			JSONObject jsonObject = new JSONObject(resultJson);
			// Android's org.json turns the value into text here, so the array is parsed again from
			// that text.
			String string1 = jsonObject.getString("question");
			org.json.JSONArray jsonArray = new JSONArray(string1);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String string = jObject.toString();
				QuestionWeijiejue question = new QuestionWeijiejue();
				question = om.readValue(string, QuestionWeijiejue.class);
				QuestionList.add(question);
			}
		} catch (Exception e) {
			e.printStackTrace();
			parseFailed = true;
		}
	}

}
