/*
 * Requests one page of picture news and passes the parsed items to a Handler. setParams puts page
 * and pageSize on the url, and getNewsList starts the afinal GET. On success analysisData appends
 * one NewsListItem per element of the reply's "news" array to dataList, and gives every item its
 * own ImageItem list mapped from "image_list", which may be empty. The handler then gets what 1
 * with that same list; a failed request sends what -1 with no object.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.ImageItem;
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

public class AsyncHttpGetNewsPicture {

	private String url = "http://www.autonews.example/m_tujie.x";
	/**
	 * Never cleared, so a second request on one instance appends after the first page.
	 */
	private List<NewsListItem> dataList = ListUtil.newArrayList();;
	private Handler handler;

	public AsyncHttpGetNewsPicture(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int pageIndex, int pageSize) {

		// Appends to the url, so call it once per instance, before getNewsList.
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
		// Keeps only the text from the first '{' to the last '}', so 'cb({"news":[]});' becomes
		// '{"news":[]}'.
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
					// If mapping fails the default item is kept and still receives an image list
					// below.
					newsListItem = om.readValue(object, NewsListItem.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

					// A fresh list for every item, so each one ends up with a non-null image list
					// that replaces anything the mapper set.
					List<ImageItem> imageItems = ListUtil.newArrayList();
					// A missing or blank image_list leaves this item with an empty image list.
					String tmp=jObject.optString("image_list");
					// Non-blank text that is not a JSON array throws JSONException, ending the
					// whole loop before this item is added.
					JSONArray imageArray = StringUtil.isNotBlank(tmp) ? new JSONArray(tmp)
							: new JSONArray();
					for (int j = 0; j < imageArray.length(); j++) {
						// An element that is not an object also throws JSONException and ends
						// parsing of the page.
						String image = imageArray.getJSONObject(j).toString();
						ImageItem item = new ImageItem();
						try {
							// A failed image mapping still adds a default ImageItem, so image
							// positions match the array.
							item = om.readValue(image, ImageItem.class);
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						imageItems.add(item);
					}
					newsListItem.setImage_list(imageItems);

				dataList.add(newsListItem);
			}
		} catch (JSONException e) {
			// A missing "news" array or malformed entry ends parsing; items added before stay, and
			// the handler still gets what 1.
			e.printStackTrace();
		}
	}

}
