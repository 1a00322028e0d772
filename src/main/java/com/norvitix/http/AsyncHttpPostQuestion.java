/*
 * Fetches the answer list for a question and passes it to a Handler. setParams stores msg,
 * getAnswers posts it through FinalHttp, and on success analysisData binds data.info into Answer
 * objects. The parsed flag tells the callback whether to send what 1 with answerList or what -1; a
 * transport failure also sends -1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Answer;
import com.norvitix.util.ListUtil;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取回答列表model类
 * 
 */
public class AsyncHttpPostQuestion {

	private AjaxParams params;
	private String url = "http://www.appservice.example/requestmsg.x";
	private Handler handler;
	/**
	 * Appended to on each parse and not cleared in this class.
	 */
	private List<Answer> answerList = ListUtil.newArrayList();
	/**
	 * Reset at the start of each parse and set only when every element has been bound, so it is
	 * false after any exception.
	 */
	private boolean parsed;

	public AsyncHttpPostQuestion(Handler handler) {
		this.params = new AjaxParams();
		this.handler = handler;
	}

	/**
	 * 函数：设置参数 参数 msg
	 */
	public void setParams(String msg) {
		this.params.put("msg", msg);
	}

	public void getAnswers() {
		LocalApplication.getInstance().finalHttp.post(url, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						analysisData(t);
						// Reads parsed right after analysisData returns, because both run in this
						// callback.
						Message msg = parsed ? handler.obtainMessage(1,
								answerList) : handler.obtainMessage(-1);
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
		parsed = false;
		ObjectMapper om = new ObjectMapper();
		try {
			// 去掉后台传来的无用字符串
			String json = data.substring(data.indexOf("{"),
					data.lastIndexOf("}") + 1);
			JSONObject jsonObject = new JSONObject(json);
			String str = jsonObject.getString("data");
			JSONObject jsonObject2 = new JSONObject(str);
			String str2 = jsonObject2.getString("info");
			JSONArray jsonArray = new JSONArray(str2);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				String str3 = jsonObject.toString();
				Answer answer = new Answer();
				answer = om.readValue(str3, Answer.class);
				// Answers bound before a failing element stay in the list even though the handler
				// receives -1.
				answerList.add(answer);
			}
			parsed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
