/*
 * Loads news lists, news detail pages, and article and product details, and posts ad updates.
 * getNewsList and getNewsDetail parse their items with Jackson, then read each picture item's raw
 * "image_list" array with org.json and attach it as ImageItem objects. The article and product
 * methods check "result" with org.json and pass back the "info" object, as a JSONObject or as a
 * String. updateAd is the only authenticated call here; the others use requestWithCallback.
 */
package com.norvitix.api;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.ImageItem;
import com.norvitix.entity.NewsItemPic;
import com.norvitix.entity.NewsListItem;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ListUtil;
import com.norvitix.util.LogUtils;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsApi extends NetworkRequest {
    public static NewsApi newInstance() {
        return new NewsApi();
    }

    private NewsApi() {
    }

    /**
     * On success the callback receives a HashMap whose "news" key holds the news items and whose
     * "recommend" key holds the picture items.
     */
    public void getNewsList(HashMap map, final ResponseCallback callback) {
        requestWithCallback(ApiEndpoints.apiBaseUrl + "zsmc2/m_indexlist3.x", map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();

                // Starting with an empty list means a response without "picNews" still puts an
                // empty list, not null, under "recommend".
                List<NewsListItem> recommendList = new ArrayList<NewsListItem>();
                // This local map shadows the request parameter map; it is built only as the result
                // handed to onSuccess.
                HashMap<String, List> map = new HashMap<>();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(json);
                    // asInt converts text, so "result":"1" counts as success here, unlike intValue
                    // in the other API classes.
                    if (node.path("result").asInt() == 1) {
                        List<NewsListItem> list = HttpHelper.parseList(json, "news", NewsListItem.class);
                        if (node.has("picNews")) {
                            String recommendStr = node.path("picNews").toString();
                            recommendList = parseRecommendList(recommendStr);
                        }
                        map.put("news", list);
                        map.put("recommend", recommendList);
                        callback.onSuccess(map);
                    } else {
                        // The info node's JSON text is used, so a text message keeps its quotes.
                        String tip = node.path("info").toString();
                        callback.onFailure(tip);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure("数据异常");
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Turns a JSON array of picture news into NewsListItem objects, one per element, with their
     * image lists attached.
     */
    private List<NewsListItem> parseRecommendList(String json) {
        List<NewsListItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String picnewsStr = obj.toString();
                NewsListItem picnewsListItem = new NewsListItem();
                try {
                    // If Jackson cannot map the element, the blank item created above is kept, so
                    // one item is still added for that element.
                    picnewsListItem = mapper.readValue(picnewsStr, NewsListItem.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                List<ImageItem> imagelist = ListUtil.newList();
                // getString throws JSONException when "image_list" is missing. The outer catch
                // then ends the loop and returns only the items already added: with three elements
                // and the second lacking the key, one item comes back.
                String str = obj.getString("image_list");
                // An empty string or the text "null" means the item has no images, and its image
                // list is left as Jackson set it.
                if (str == null
                        || "".equals(str) || "null".equals(str)) {
                } else {
                    JSONArray ja = new JSONArray(str);
                    for (int j = 0; j < ja.length(); j++) {
                        String imageItemStr = ja.getJSONObject(j).toString();
                        ImageItem imageItem = new ImageItem();
                        try {
                            // An image that fails to map is still added, as an empty ImageItem.
                            imageItem = mapper.readValue(imageItemStr, ImageItem.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        imagelist.add(imageItem);
                        // The same list instance is set on each pass, so after the loop the item
                        // holds every image in order.
                        picnewsListItem.setImage_list(imagelist);
                    }
                }
                list.add(picnewsListItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The caller supplies the path after the base URL, so this one method serves several detail
     * endpoints; the full URL is logged first.
     */
    public void getNewsDetail(final String path, HashMap map, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + path;
        LogUtils.debug("TAG", url);
        requestWithCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    // Keeps only the text from the first "{" to the last "}" inclusive, so
                    // cb({"a":1}); becomes {"a":1}. If there is no "{", substring throws and the
                    // outer catch reports the fixed failure text.
                    if (StringUtil.isNotBlank(json)) {
                        // 过滤数据
                        String filter = json.substring(json.indexOf("{"),
                                json.lastIndexOf("}") + 1);
                        json = new String(filter.getBytes(), "UTF-8");
                    }
                    // A private mapper set to skip unknown properties, used only for ImageItem, so
                    // extra image fields do not make mapping fail.
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject respJson = new JSONObject(json);
                    List<NewsListItem> info = null;
                    List<NewsListItem> news = null;
                    // "info" and "picNews" are both parsed as NewsListItem lists; the picNews list
                    // is then enriched below.
                    info = HttpHelper.parseList(json, "info", NewsListItem.class);
                    news = HttpHelper.parseList(json, "picNews", NewsListItem.class);
                    // optJSONArray returns null when "picNews" is missing, which skips image
                    // attachment entirely.
                    JSONArray picnews = respJson.optJSONArray("picNews");
                    NewsItemPic newsItemPic = new NewsItemPic();
                    if (picnews != null) {
                        for (int i = 0; i < picnews.length(); i++) {
                            // Pairs raw array entries with parsed items by index, which relies on
                            // both coming from the same "picNews" array in the same order.
                            NewsListItem n = news.get(i);
                            List<ImageItem> imagelist = ListUtil.newList();
                            JSONObject obj = picnews.getJSONObject(i);
                            JSONObject obj2 = new JSONObject(obj.toString());
                            String str = obj2.optString("image_list");
                            if (str == null
                                    || "".equals(str) || "null".equals(str)) {
                            } else {
                                JSONArray ja = new JSONArray(str);
                                for (int j = 0; j < ja.length(); j++) {
                                    JSONObject object = ja.getJSONObject(j);
                                    String listStr = object.toString();
                                    ImageItem imageItem = new ImageItem();
                                    try {
                                        imageItem = objectMapper.readValue(listStr, ImageItem.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    imagelist.add(imageItem);
                                }
                            }
                            // Every picture item gets a list here, which is empty when it has no
                            // images.
                            n.setImage_list(imagelist);
                        }
                    }
                    // NewsItemPic carries both lists, the plain news and the picture news, to the
                    // caller in one object.
                    newsItemPic.newsList = info;
                    newsItemPic.picList = news;
                    callback.onSuccess(newsItemPic);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including malformed JSON or a missing "{", ends in the fixed
                    // failure text.
                    callback.onFailure("数据异常");
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * 文章详情
     */
    public void getArticleDetail(final int aid, final ResponseCallback callback) {
        // The numeric article id is sent as the string parameter "aid".
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/article_detail.x";
        HashMap map = new HashMap();
        map.put("aid", aid + "");
        requestWithCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("result");
                    if (status == 1) {
                        // getJSONObject throws if "info" is not an object. That JSONException is
                        // caught below and ends in onFailure(null).
                        JSONObject info = jsonObject.getJSONObject("info");
                        callback.onSuccess(info);
                    } else {
                        // Concatenating with "" turns any info value, such as text, a number or an
                        // object, into a message; get throws if "info" is absent.
                        callback.onFailure("" + jsonObject.get("info"));
                    }
                } catch (JSONException e) {
                    // Parse errors reach the caller as a null message, not as text.
                    callback.onFailure(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void getProDetail(final String id, final ResponseCallback callback) {
        // Sends the id as "aid" together with a fixed "plat" of "1". On success the "info" object
        // is passed back as a JSON String, not as a JSONObject.
        String url = ApiEndpoints.apiBaseUrl + "zsmc2_pro_detail.x";
        HashMap map = new HashMap();
        map.put("aid", id + "");
        map.put("plat", "1");
        requestWithCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("result");
                    if (status == 1) {
                        JSONObject info = jsonObject.getJSONObject("info");
                        callback.onSuccess(info.toString());
                    } else {
                        callback.onFailure("" + jsonObject.get("info"));
                    }
                } catch (JSONException e) {
                    callback.onFailure(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void updateAd(HashMap map, final ResponseCallback callback) {
        // No envelope check is done; the raw response text goes to onSuccess, and only transport
        // failures reach onFailure.
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/updatead.x";
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result.toString());
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }
}
