/*
 * Uploads an image file with type and args fields to the upload endpoint through FinalHttp and
 * reports the URL the server returns. Call setParams before getResult; on success the handler gets
 * what 1 with the URL, and on transport failure what -1.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvitix.application.LocalApplication;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpPostHead {

	private AjaxParams params;
	private Handler handler;
	private String url = "http://www.appservice.example/uploadserver.x";

	public AsyncHttpPostHead(Handler handler) {
		this.params = new AjaxParams();
		this.handler = handler;
	}

	/**
	 * 函数：设置参数 参数：type、args、上传的图片文件
	 */
	public void setParams(String type, String args, File file) {
		try {
			this.params.put("type", type);
			this.params.put("args", args);
			// If the file cannot be opened, put throws before imgFile is added, and the request
			// goes out with type and args only.
			this.params.put("imgFile", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 访问网络获取返回数据
	public void getResult() {
		LocalApplication.getInstance().finalHttp.post(url, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// what is 1 even when analysisData returned null, so the receiver must
						// check obj.
						Message message = handler.obtainMessage(1,
								analysisData(t));
						handler.sendMessage(message);
						Log.v("AsyncHttpPostHead", t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Message message = handler.obtainMessage(-1);
						handler.sendMessage(message);
					}
				});
	}

	// 解析数据
	public String analysisData(String data) {
		// 去掉后台传来的无用字符串
		String json = data.substring(data.indexOf("{"),
				data.lastIndexOf("}") + 1);
		// Stays null when the reply lacks a url key or is not valid JSON.
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			url = jsonObject.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
}
