/*
 * Fetches one page of questions and answers for a trim with fastjson and posts them to a Handler.
 * setCarParams completes the query on the base url and getQuestions sends the asynchronous GET.
 * onSuccess posts what=1 with QuestionList only when analysisData finishes without error.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarQuestion;
import com.norvitix.util.ListUtil;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class AsyncHttpGetCarQuestion {
	private String url = "http://www.autoguide.example/";
	private List<CarQuestion> QuestionList = ListUtil.newArrayList();
	private Handler handler;
	/**
	 * Used as the what code for both request failure and parse failure; nothing shown changes it
	 * from -1.
	 */
	private int status = -1;

	public AsyncHttpGetCarQuestion(Handler handler) {
		this.handler = handler;
	}

	public void setCarParams(Integer replay, Integer cppDetailId, Integer page,
			Integer pageSize) {
		// The endpoint path is part of this string, so getQuestions needs this called first, and
		// only once.
		this.url += "m_wenda_cppdetail_list.x?replay=" + replay
				+ "&cppDetailId=" + cppDetailId + "&page=" + page
				+ "&pageSize=" + pageSize;
	}

	public void getQuestions() {
		LocalApplication.getInstance().finalHttp
				.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						try {
							analysisData(result);
						} catch (RuntimeException e) {
							// Rows added before the error stay in QuestionList but are not sent.
							handler.sendMessage(handler.obtainMessage(status));
							return;
						}
						Message message = handler.obtainMessage(
								1,
								QuestionList);
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Message message = handler
								.obtainMessage(status);
						handler.sendMessage(message);
					}
				});
	}

	public void analysisData(String resultJson) {
		// Nothing is caught here: onSuccess catches a parse error and posts the status message instead.
		JSONObject jsonObject = JSONObject.parseObject(resultJson);
		JSONArray jsonArray = jsonObject.getJSONArray("question");
		for (int i = 0; i < jsonArray.size(); i++) {
			CarQuestion ques = jsonArray.getObject(i, CarQuestion.class);
			QuestionList.add(ques);
		}
	}
}
