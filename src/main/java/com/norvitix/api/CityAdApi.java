/*
 * Advert, city and device-binding requests built on the inherited requestWithCallback and
 * requestWithAuthCallback. loadAdvert turns a reply whose result is 1 into a map and reports every
 * other outcome, parse errors included, as onFailure(null). loadCityList returns the parsed city
 * list. syncCities fetches the same city list but saves it into LocalApplication's db, and only
 * while the AllCity table there is empty. getRegionIdByName reads from that table, so it finds
 * nothing until a sync has stored rows. bindDevice posts the device and push token and ignores the
 * reply.
 */
package com.norvitix.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AllCity;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CityAdApi extends NetworkRequest {

    private CityAdApi() {
    }

    public static CityAdApi getInstance() {
        // Returns a fresh instance on each call; no state is kept between them.
        return new CityAdApi();
    }

    /**
     * 查询广告
     */
    public void loadAdvert(final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc2/queryad.x";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("apos", "30001");
        requestWithCallback(url, map, new ResponseCallback() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(dataStr);
                    int result = node.path("result").intValue();
                    // Any result other than 1 is reported as onFailure(null).
                    if (result == 1) {
                        // Only the first element of info is read. If info is missing or empty,
                        // get(0) returns null and the next get throws; the catch below turns this
                        // into onFailure(null).
                        JsonNode j_id = node.path("info").get(0).get("id");
                        JsonNode j_cover = node.path("info").get(0).get("cover_image");
                        JsonNode j_action = node.path("info").get(0).get("action");
                        JsonNode j_title = node.path("info").get(0).get("title");
                        // path followed by asInt gives 0 when show_ms is absent, so a missing
                        // value does not fail.
                        int showMs = node.path("info").get(0).path("show_ms").asInt();
                        // Only the cover is checked for null. A missing id, action or title makes
                        // asText throw, which also ends in onFailure(null).
                        if (j_cover == null) {
                            callback.onFailure(null);
                        } else {
                            String id = j_id.asText();
                            String cover_image = j_cover.asText();
                            String action = j_action.asText();
                            String title = j_title.asText();
                            // The image address is stored under the key url, not cover_image.
                            // Callers read url, show_ms, action, title and id from this map.
                            HashMap<String, Object> advert = new HashMap<String, Object>();
                            advert.put("url", cover_image);
                            advert.put("show_ms", showMs);
                            advert.put("action", action);
                            advert.put("title", title);
                            advert.put("id", id);
                            callback.onSuccess(advert);
                        }

                    } else {
                        callback.onFailure(null);
                    }
                } catch (Exception e) {
                    callback.onFailure(null);
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                // The transport message is dropped, so every failure from this method reaches the
                // caller as null.
                callback.onFailure(null);
            }
        });
    }


    /**
     * 同步城市信息
     */
    public void syncCities() {
        // Any stored row at all means no request is made. Once some cities are saved, this method
        // does nothing.
        List<AllCity> listAll = LocalApplication
                .getInstance().db.findAll(AllCity.class);

        if (listAll == null || listAll.size() == 0) {

            String url = ApiEndpoints.apiBaseUrl + "city/getAllCity.x";

            HashMap<String, String> map = new HashMap<String, String>();
            // Same endpoint and parameters as loadCityList.
            map.put("plat", "1");

            requestWithCallback(url, map, new ResponseCallback() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public void onSuccess(Object data) {
                    String dataStr = data.toString();
                    try {
                        JsonNode node = HttpHelper.mapper.readTree(dataStr);
                        int result = node.path("result").intValue();
                        if (result == 1) {
                            List<AllCity> list = HttpHelper.parseList(dataStr, "info", AllCity.class);
                            // Each city is saved as its own row, in the order the server listed
                            // them.
                            for (int i = 0; i < list.size(); i++) {
                                AllCity city = list.get(i);
                                LocalApplication.getInstance().db.save(city);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });
        }
    }

    /**
     * 城市列表
     */
    public void loadCityList(final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "city/getAllCity.x";

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("plat", "1");

        requestWithCallback(url, map, new ResponseCallback() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onSuccess(Object data) {
                String dataStr = data.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(dataStr);
                    int result = node.path("result").intValue();
                    // A result other than 1 is reported as onFailure(null).
                    if (result == 1) {
                        List<AllCity> list = HttpHelper.parseList(dataStr, "info", AllCity.class);
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure(null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Unlike the other failure paths here, a parse error passes e.toString()
                    // rather than null.
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure(null);
            }
        });
    }

    /**
     * 获取城市ID
     */
    public int getRegionIdByName(String regionName) {
        // The name must match exactly. When names repeat, ordering by id descending makes the row
        // with the highest id win.
        AllCity allCity = LocalApplication
                .getInstance().db.findOneBySql(AllCity.class, " region_name = ?", new String[]{regionName}, " id desc");
        if (allCity != null) {
            return allCity.getRegion_id();
        }
        // -1 means no stored city has that name, including when syncCities has not filled the
        // table yet.
        return -1;
    }

    // 绑定设备
    public void bindDevice(String device, String uid, String token) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("push_token", token);
        hashMap.put("device", device);
        hashMap.put("plat", "1");
        // An empty uid is left out of the request. push_token is also set before these checks, so
        // it is sent even when the token is empty.
        if (!"".equals(uid)) {
            hashMap.put("uid", uid);
        }
        if (!"".equals(token)) {
            hashMap.put("push_token", token);
        }
        // Both callback methods are empty, so the caller gets no sign of success or failure.
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "bindDevice.x", hashMap, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }
}
