/*
 * Requests one page of the news list and passes the parsed items to a Handler. setParams adds page
 * and pageSize to the url, and getNewsList starts the afinal GET. On success analysisData appends
 * one NewsListItem per element of the reply's "news" array to dataList, and the handler gets what
 * 1 with that same list. On failure it gets what -1 and no object.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.NewsListItem;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;

import java.io.IOException;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步HTTP获取新闻列表
 */
public class AsyncHttpGetNewsList {

	private String url = "http://www.autonews.example/m_indexnewslist.x";
	/**
	 * Only ever appended to, so reusing an instance for a later page returns earlier pages too.
	 */
	private List<NewsListItem> dataList = ListUtil.newArrayList();;
	private Handler handler;

	public AsyncHttpGetNewsList(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int pageIndex, int pageSize) {

		// Appends to the url, so it must be called once per instance, before getNewsList.
		url += "?page=" + pageIndex + "&pageSize=" + pageSize;
	}

	public void getNewsList() {
		LocalApplication.getInstance().finalHttp.get(url,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						analysisData(t);
						Message message = handler
								.obtainMessage(1, dataList);
						handler.sendMessage(message);

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Message message = handler.obtainMessage(-1);
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * 解析JSON数据
	 */
	public void analysisData(String resultJson) {
		// Strips text outside the first '{' and last '}', so 'cb({"news":[]});' becomes
		// '{"news":[]}'; text with no brace pair is parsed unchanged.
		if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}
		ObjectMapper om = new ObjectMapper();
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			JSONArray jsonArray = jsonObject.getJSONArray("news");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String object = jObject.toString();
				NewsListItem newsListItem = new NewsListItem();
				try {
					// A mapping failure still adds the default item, so the list stays as long as
					// the array.
					newsListItem = om.readValue(object, NewsListItem.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				dataList.add(newsListItem);
			}
		} catch (JSONException e) {
			// A missing "news" array or a non-object element ends the loop; items added so far
			// remain, and what 1 is still sent.
			e.printStackTrace();
		}
	}

}
