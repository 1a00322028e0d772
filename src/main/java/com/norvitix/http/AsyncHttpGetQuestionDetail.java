/*
 * Fetches one question's detail and its menu type by id, parsing with fastjson. Call setParams,
 * then getDetail. On success, analysisData sets questionDetail and menuType from the "question"
 * and "menuType" keys. The Handler gets what 1 with the QuestionDetail, plus the MenuType in the
 * Bundle under "type". It gets status (-1) when no question was parsed or the request fails.
 */
package com.norvitix.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.MenuType;
import com.norvitix.entity.QuestionDetail;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/** 获取问答详情 */
public class AsyncHttpGetQuestionDetail {

	private QuestionDetail questionDetail;
	private String url = "http://www.autoportal.example/m_wenda_detail.x";
	/**
	 * Failure code for every error path; nothing assigns it after initialisation.
	 */
	private int status = -1;
	private MenuType menuType;
	private Handler handler;

	public AsyncHttpGetQuestionDetail(Handler handler) {
		this.handler = handler;
	}

	public void setParams(Integer id) {
		this.url += "?id=" + id;
	}

	public void getDetail() {
		FinalHttp finalHttp = LocalApplication.getInstance().finalHttp;
		finalHttp.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				analysisData(t);
				// A missing question gives what -1 even if menuType was parsed. The Bundle can
				// carry a null "type".
				Message message = handler.obtainMessage(questionDetail == null ? status : 1, questionDetail);
				Bundle bundle = new Bundle();
				bundle.putSerializable("type", menuType);
				message.setData(bundle);
				handler.sendMessage(message);
				Log.v("AsyncHttpGetQuestionDetail", t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(status);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Returns early when fastjson throws or yields null, leaving questionDetail and menuType as an
	 * earlier call set them.
	 */
	public void analysisData(String resultJson) {

		JSONObject jsonObject;
		try {
			jsonObject = JSONObject.parseObject(resultJson);
		} catch (RuntimeException e) {
			return;
		}
		if (jsonObject == null) {
			return;
		}

		questionDetail = jsonObject.getObject("question", QuestionDetail.class);
		menuType = jsonObject.getObject("menuType", MenuType.class);

	}
}
