/*
 * Publishes a comment by posting msg through FDHttpUtil and reports the outcome to a Handler.
 * analysisData sets result and, on failure, info. setParams then sends what 1 with no obj, what 2
 * with info, or what -1 when any step throws.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.util.httptest.FDHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class AsyncHttpPostPublishComment { // 发表评论 上传参数


	Map<String, String> params;
	private String url = "http://www.appservice.example/requestmsg.x";
	private Handler handler;
	/**
	 * Written only on rejection, so after a success it still holds the text of an earlier failed
	 * reply.
	 */
	private String info;
	private int result;

	public AsyncHttpPostPublishComment(Handler handler) {
		this.params = new HashMap<String, String>();
		this.handler = handler;
	}

	/**
	 * 函数：设置参数并发送请求
	 */
	public void setParams(String msg) {
		params.put("msg", msg);

		try {
			String data = FDHttpUtil.post(url, params);
			analysisData(data);
			if (result == 1) {
				// No obj is attached on success.
				Message message = handler.obtainMessage(result);
				handler.sendMessage(message);
			}else {
				Message message = handler.obtainMessage(result,info);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			Message message = handler.obtainMessage(-1);
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}

	// 解析数据
	public void analysisData(String data) {
		// 去掉后台传来的无用字符串
		String json = data.substring(data.indexOf("{"),
				data.lastIndexOf("}") + 1);
		JSONObject datalJsonObject = JSON.parseObject(json);
		JSONObject jsonObject = datalJsonObject.getJSONObject("data");
		result = jsonObject.getIntValue("result");
		if (result != 1) {
			// Any code other than 1 is folded into 2, as in AsyncHttpPostComment.
			result = 2;
			info = jsonObject.getString("info");
		} 
	}

}
