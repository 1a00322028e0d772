/*
 * Fetches a list of comments for a msg request and passes it to a Handler. setParams posts through
 * FDHttpUtil and hands the reply to analysisData, which sets result and either fills dataList or
 * stores info. setParams then sends what 1 with the list, what 2 with the server's info text, or
 * what -1 on any exception.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.entity.Comment;
import com.norvitix.util.ListUtil;
import com.norvitix.util.httptest.FDHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拿到所有评论信息model类
 */
public class AsyncHttpPostComment {

	private String url = "http://www.appservice.example/requestmsg.x";
	private Handler handler;
	Map<String, String> params;
	/**
	 * Each successful parse appends here and nothing in this class clears it, so it holds the
	 * comments from every reply this instance has handled.
	 */
	private List<Comment> dataList;
	private int result;
	private String info;

	public AsyncHttpPostComment(Handler handler) {
		this.params = new HashMap<String, String>();
		this.dataList = ListUtil.newArrayList();
		this.handler = handler;
	}

	/**
	 * 函数：设置参数并发送请求
	 */
	public void setParams(String msg) {		
		this.params.put("msg", msg);
		try {
			String data = String.valueOf(FDHttpUtil.post(url, params));
			analysisData(data);
			if (result == 1) {
				Message message = handler.obtainMessage(result, dataList);
				handler.sendMessage(message);
			}else {
				Message message = handler.obtainMessage(result, info);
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
		// fastjson's getIntValue yields 0 when the key is absent, which the else branch then maps
		// to 2.
		result = jsonObject.getIntValue("result");
		if (result == 1) {
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			for (int i = 0; i < jsonArray.size(); i++) {
				// Each array element is bound by fastjson to a Comment.
				Comment comment = jsonArray.getObject(i, Comment.class);
				dataList.add(comment);
			}
		} else {
			// Every non-1 code, e.g. 0 or 3, is reported as 2 so the handler sees one rejection
			// code.
			result = 2;
			info = jsonObject.getString("info");
		}
	}

}
