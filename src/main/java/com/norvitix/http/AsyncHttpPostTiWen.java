/*
 * Uploads a question (user, detail and menu ids, title, content, session and an optional picture)
 * as form fields plus file, and reports to the handler: what 1 when the top-level result is 1, -1
 * when it is 0, and 0 for any other result or any exception. The upload and the parse both run
 * inside setParams.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.norvitix.util.httptest.FDHttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AsyncHttpPostTiWen {
	private String url="http://www.carnews.example/m_add_question.x";
	Map<String, String> params=new HashMap<String,String>();
	private Handler handler;


	public AsyncHttpPostTiWen(Handler handler){
		super();
		this.handler=handler;
	}
	public void setParams(Integer uid,Integer cppDetailId,Integer menuId,String title,String content,String session,File picture){
		// Ids become text by concatenation, so a null id is sent as the string "null".
		params.put("uid", uid+"");
		params.put("cppDetailId", cppDetailId+"");
		params.put("menuId", menuId+"");
		params.put("title", title);
		params.put("content",content);
		params.put("session", session);
		try {
			// The picture is added under the field name picture only when given; otherwise a null
			// file map is passed to the upload.
			if (picture !=null) {
				Map<String, File> file=new HashMap<String,File>();
				file.put("picture", picture);
				  String resultString= FDHttpUtil.uploadFile(url,params,file);
				  analysisData(resultString);
			}else {
				  String resultString= FDHttpUtil.uploadFile(url,params,null);
				  analysisData(resultString);
			}
		} catch (Exception e) {
			Message message = handler.obtainMessage(0);
    		handler.sendMessage(message);
			e.printStackTrace();
		}
	}
	public void analysisData(String resultJson){
		resultJson = resultJson.substring(resultJson.indexOf("{"),
				resultJson.lastIndexOf("}") + 1);
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			 
			String result=jsonObject.getString("result");
					if (Integer.parseInt(result)==1) {
						Message message = handler.obtainMessage(1);
						handler.sendMessage(message);
					}else if (Integer.parseInt(result)==0) {
						Message message = handler.obtainMessage(-1);
						handler.sendMessage(message);
					}else {
						Message message = handler.obtainMessage(0);
						handler.sendMessage(message);
					}
			
		} catch (Exception e) {
			Message message = handler.obtainMessage(0);
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}
	
}
