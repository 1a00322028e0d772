/*
 * Searches questions by keyword and passes the matches to a Handler. setParams stores the text
 * under the key field, getResult posts it through FinalHttp, and on success analysisData binds the
 * top-level info array into SerchQuestion objects. The parseError flag then chooses what -1 or
 * what 1 with questionList; a transport failure also sends -1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.SerchQuestion;
import com.norvitix.util.ListUtil;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索问题model类
 * 
 */
public class AsyncHttpPostSerchQuestion {

	private AjaxParams params;
	private String url = "http://www.appservice.example/m_query_question.x";
	private Handler handler;
	/**
	 * Appended to on each parse and not cleared in this class.
	 */
	private List<SerchQuestion> questionList = ListUtil.newArrayList();
	/**
	 * Cleared in onSuccess before each parse and set only in analysisData's catch.
	 */
	private boolean parseError;

	public AsyncHttpPostSerchQuestion(Handler handler) {
		this.params = new AjaxParams();
		this.handler = handler;
	}

	/**
	 * 函数：设置参数 参数：key
	 */
	public void setParams(String msg) {
		this.params.put("key", msg);
	}

	public void getResult() {
		LocalApplication.getInstance().finalHttp.post(url, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// Must be reset before analysisData, since the parser only ever sets the
						// flag, never clears it.
						parseError = false;
						analysisData(t);
						Message msg = parseError ? handler.obtainMessage(-1)
								: handler.obtainMessage(1, questionList);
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
		// 去掉后台传来的无用字符串
		String json = data.substring(data.indexOf("{"),
				data.lastIndexOf("}") + 1);
		ObjectMapper om = new ObjectMapper();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Unlike the other msg replies, info is read from the top level with no data wrapper,
			// e.g. {"info":[{...}]}.
			String str2 = jsonObject.getString("info");
			JSONArray jsonArray = new JSONArray(str2);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String str = jsonObject2.toString();
				SerchQuestion question = new SerchQuestion();
				question = om.readValue(str, SerchQuestion.class);
				questionList.add(question);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Questions bound before the failure remain in questionList, but the handler receives
			// -1.
			parseError = true;
		}
	}

}
