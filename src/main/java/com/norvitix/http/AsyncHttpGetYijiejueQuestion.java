/*
 * Loads a page of resolved questions, either in general or for one car detail id. setParams or
 * setCarParams chooses the endpoint and query, and getQuestions sends the GET. analysisData maps
 * each element of the "question" array to Question. The Handler gets what 1 with QuestionList, or
 * what -1 when parsing or the request fails.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Question;
import com.norvitix.util.ListUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/** 获取已解决问题列表 */
public class AsyncHttpGetYijiejueQuestion {

	private String url = "http://www.autoportal.example/";
	private List<Question> QuestionList = ListUtil.newArrayList();
	private int status = -1;
	/**
	 * Cleared in onSuccess before each parse and set by analysisData on any exception.
	 * analysisData never clears it itself.
	 */
	private boolean parseError;
	private Handler handler;

	public AsyncHttpGetYijiejueQuestion(Handler handler) {
		this.handler = handler;
	}

	public void setParams(Integer replay, Integer page, Integer pageSize) {
		this.url += "m_wenda.x?replay=" + replay + "&page=" + page
				+ "&pageSize=" + pageSize;
	}

	/**
	 * For example, setCarParams(1, 7, 2, 10) appends
	 * m_wenda_cppdetail_list.x?replay=1&cppDetailId=7&page=2&pageSize=10.
	 */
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
				// Must be cleared before analysisData runs; otherwise one failed parse would mark
				// every later response as failed.
				parseError = false;
				analysisData(t);
				if (parseError) {
					handler.sendMessage(handler.obtainMessage(status));
					return;
				}
				Message message = handler.obtainMessage(1, QuestionList);
				handler.sendMessage(message);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(status);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Keeps the text from the first "{" to the last "}", so "x{...}y" becomes "{...}". A body with
	 * no braces throws at substring and is reported as a parse error. Questions added before a
	 * failure stay in the list.
	 */
	public void analysisData(String resultJson) {
		ObjectMapper om = new ObjectMapper();

		try {
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
			JSONObject jsonObject = new JSONObject(resultJson);
			String string1 = jsonObject.getString("question");
			org.json.JSONArray jsonArray = new JSONArray(string1);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String string = jObject.toString();
				Question question = new Question();
				question = om.readValue(string, Question.class);
				QuestionList.add(question);
			}
		} catch (Exception e) {
			parseError = true;
			e.printStackTrace();
		}
	}

}
