/*
 * Wraps four adviser endpoints behind the shared authenticated request helper. Each method appends
 * an endpoint name to ApiEndpoints.apiBaseUrl and hands requestWithAuthCallback a wrapper around
 * the caller's callback. The wrapper reads the reply text into a Jackson tree to get the result
 * code. The two list calls then bind the "info" array with HttpHelper.parseList. The two detail
 * calls pull the "info" object out with org.json and bind it with fastjson. Transport errors pass
 * to the caller unchanged.
 */
package com.norvitix.api;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.entity.AdviserDealerBeen;
import com.norvitix.entity.AdviserDetailBeen;
import com.norvitix.entity.AdviserListBeen;
import com.norvitix.entity.AdviserSubDetailBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Each call posts params through requestWithAuthCallback and parses the reply. A reply with result
 * 1 goes to onSuccess; any other result goes to onFailure. If parsing throws, the list calls report
 * it through onFailure; the detail calls only print it.
 */
public class AdviserRequest extends com.norvitix.util.http.NetworkRequest {

    /**
     * Private, so instances come only from newInstance.
     */
    private AdviserRequest(){

    }

    /**
     * Returns a new instance on each call.
     */
    public static AdviserRequest newInstance() {
        return new AdviserRequest();
    }

    /**
     * Posts the caller's params and delivers a List of AdviserListBeen built from the reply's
     * "info" array.
     */
    public void fetchServiceOffers(HashMap params, final ResponseCallback callback) {

        String url = ApiEndpoints.apiBaseUrl + "zsmc3_service_offer_cityId.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // The reply is kept as text because it is parsed twice: once as a tree for
                // "result", and once by parseList.
                String value = data.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(value);
                    // intValue gives 0 for a missing or non-numeric "result", so a reply such as
                    // {"result":"1"} takes the failure branch.
                    int result = node.path("result").intValue();
                    if (result == 1) {// JSON数据获取成功
                        // The list is raw, so callers cast each element to AdviserListBeen
                        // themselves.
                        List datas = HttpHelper.parseList(value, "info", AdviserListBeen.class);
                        callback.onSuccess(datas);
                    } else {
                        // A text "info" reaches the caller as plain text; other values keep
                        // their JSON form.
                        String info = node.path("info").isTextual() ? node.path("info").asText() : node.path("info").toString();
                        callback.onFailure(info);
                    }
                } catch (IOException e) {
                    // Malformed JSON ends here and is reported through onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }

            // A transport-level failure is forwarded with its text unchanged.
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Same flow as fetchServiceOffers, but items are bound to AdviserDealerBeen from this
     * endpoint.
     */
    public void fetchNearbyDealers(HashMap params, final ResponseCallback callback) {

        String url = ApiEndpoints.apiBaseUrl + "zsmc3_NearDealerByCityIdCppId.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String value = data.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(value);
                    int result = node.path("result").intValue();

                    if (result == 1) {// JSON数据获取成功
                        List datas = HttpHelper.parseList(value, "info", AdviserDealerBeen.class);
                        callback.onSuccess(datas);
                    } else {
                        // Unlike fetchServiceOffers, a text "info" keeps its JSON quoting here:
                        // info "x" reaches the caller as "\"x\"".
                        String info = node.path("info").toString();
                        callback.onFailure(info);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * On result 1, delivers one AdviserDetailBeen bound from the reply's "info" object.
     */
    public void fetchServiceOfferDetail(HashMap params, final ResponseCallback callback) {

        String url = ApiEndpoints.apiBaseUrl + "zsmc3_service_offer_info.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String value = data.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(value);
                    int result = node.path("result").intValue();
                    if (result == 1) {// JSON数据获取成功
                        // The same text is parsed a second time with org.json, only to isolate the
                        // "info" object.
                        JSONObject jsonObject = new JSONObject(value);
                        // optJSONObject gives null when "info" is absent or not an object; that
                        // case is reported through onFailure.
                        JSONObject infoObject = jsonObject.optJSONObject("info");
                        if (infoObject == null) {
                            callback.onFailure(node.path("info").toString());
                            return;
                        }
                        // The object is turned back into text so that fastjson can bind it to the
                        // bean.
                        AdviserDetailBeen adviserDetailBeen = JSON.parseObject(infoObject.toString(), AdviserDetailBeen.class);
                        callback.onSuccess(adviserDetailBeen);
                    } else {
                        String info = node.path("info").toString();
                        callback.onFailure(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Same flow as fetchServiceOfferDetail, with this endpoint's "info" object bound to
     * AdviserSubDetailBeen.
     */
    public void fetchConsultantDetail(HashMap params, final ResponseCallback callback) {

        String url = ApiEndpoints.apiBaseUrl + "zsmc3_getDetailConsultantInfo.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String value = data.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(value);
                    int result = node.path("result").intValue();
                    if (result == 1) {// JSON数据获取成功
                        JSONObject jsonObject = new JSONObject(value);
                        JSONObject infoObject = jsonObject.optJSONObject("info");
                        if (infoObject == null) {
                            callback.onFailure(node.path("info").toString());
                            return;
                        }
                        AdviserSubDetailBeen adviserSubDetailBeen = JSON.parseObject(infoObject.toString(), AdviserSubDetailBeen.class);
                        callback.onSuccess(adviserSubDetailBeen);
                    } else {
                        // A non-1 result, including a missing one, reports "info" in its JSON
                        // form.
                        String info = node.path("info").toString();
                        callback.onFailure(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }


}
