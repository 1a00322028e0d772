/*
 * Loads the front-page headline items and passes them to a Handler with what 2, or what -2 on a
 * failed request. getNewsHead starts the afinal GET on a fixed url that takes no parameters. On
 * success analysisData appends one NewsListItem per element of the reply's "news" array to
 * dataList, and for entries with a non-blank "image_list" it also maps each image into an
 * ImageItem and sets that list on the item. The handler receives the same dataList instance each
 * time.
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

public class AsyncHttpGetNewsHead {

	private String url = "http://www.autonews.example/m_indextuijian.x";
	/**
	 * Never cleared, so calling getNewsHead twice on one instance sends both replies' items in one
	 * list.
	 */
	private List<NewsListItem> dataList = ListUtil.newArrayList();
	private Handler handler;

	public AsyncHttpGetNewsHead(Handler handler) {
		this.handler = handler;
	}

	public void getNewsHead() {
		LocalApplication.getInstance().finalHttp.get(url,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						analysisData(t);
						Message message = handler
								.obtainMessage(2, dataList);
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Message message = handler.obtainMessage(-2);
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * 解析JSON数据
	 */
	public void analysisData(String resultJson) {
		// Cuts the reply down to the span from the first '{' to the last '}', so
		// 'cb({"news":[]});' becomes '{"news":[]}'.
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
				// If mapping fails the default item is kept and still gets its images below.
				try {
					newsListItem = om.readValue(object, NewsListItem.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// A missing image_list gives blank text, so the item is still kept.
				String tmp = jObject.optString("image_list");
				if (StringUtil.isNotBlank(tmp)) {
					List<ImageItem> imageItems = ListUtil.newArrayList();
					// Text that is not a JSON array throws JSONException here, which ends the
					// whole loop before this item is added.
					JSONArray imageArray = new JSONArray(tmp);
					for (int j = 0; j < imageArray.length(); j++) {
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
					// Replaces any image list the mapper may have set from the same field.
					newsListItem.setImage_list(imageItems);
				}
				dataList.add(newsListItem);
			}
		} catch (JSONException e) {
			// A missing "news" array or malformed entry stops parsing; items added before stay,
			// and the handler still gets what 2.
			e.printStackTrace();
		}
	}
}
