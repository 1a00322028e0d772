/*
 * Wraps four auction endpoints, each posting the caller's params through requestWithAuthCallback
 * and reading "result" from the reply first. The detail, list and my-auctions calls pull the
 * "info" object out with org.json and bind it with fastjson. Detail is bound to AuctionDetailBeen,
 * while list and my-auctions are both bound to AuctionBeen. placeBid returns no data and only
 * tells success from two kinds of failure. Parse errors reach onFailure as e.toString(), which is
 * the exception class name followed by its message.
 */
package com.norvitix.api;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.entity.AuctionBeen;
import com.norvitix.entity.AuctionDetailBeen;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private constructor plus newInstance; no fields are shown here, so each instance only carries
 * the endpoint methods.
 */
public class AuctionRequest extends NetworkRequest {

    private AuctionRequest() {

    }

    public static AuctionRequest newInstance() {
        return new AuctionRequest();
    }

    /**
     * Delivers one AuctionDetailBeen built from the "info" object of a result-1 reply.
     */
    public void fetchAuctionDetail(HashMap params, final ResponseCallback callback) {

        String url = ApiEndpoints.apiBaseUrl + "zsmc3/paimai/detail.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String value = data.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(value);
                    // A missing or non-numeric "result" reads as 0 and falls to the failure
                    // branch.
                    int result = node.path("result").intValue();
                    if (result == 1) {// JSON数据获取成功
                        JSONObject jsonObject = new JSONObject(value);
                        JSONObject infoObject = jsonObject.optJSONObject("info");
                        // optJSONObject returns the "info" value only when it is a JSON object;
                        // toString re-serializes it for fastjson.
                        AuctionDetailBeen auction = JSON.parseObject(infoObject.toString(), AuctionDetailBeen.class);
                        callback.onSuccess(auction);
                    } else {
                        String info = node.path("info").toString();
                        callback.onFailure(info);
                    }
                } catch (IOException e) {
                    // Parse errors are printed and reported to the caller's onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                } catch (JSONException e) {
                    // The org.json constructor throws JSONException on malformed text, and that
                    // failure is reported in the same way as a Jackson IOException.
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Same parsing as fetchAuctionDetail, but the "info" object is bound to AuctionBeen, the type
     * fetchMyAuctions also returns.
     */
    public void fetchAuctionList(HashMap params, final ResponseCallback callback) {

        String url = ApiEndpoints.apiBaseUrl + "zsmc3/paimai/index.x";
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
                        AuctionBeen auction = JSON.parseObject(infoObject.toString(), AuctionBeen.class);
                        callback.onSuccess(auction);
                    } else {
                        // Failure text keeps JSON form, so a text "info" arrives wrapped in
                        // quotes.
                        String info = node.path("info").toString();
                        callback.onFailure(info);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Same parsing as fetchAuctionList, but here catch Exception also turns runtime errors from
     * binding into onFailure. The two methods above catch only IOException and JSONException.
     */
    public void fetchMyAuctions(HashMap params, final ResponseCallback callback) {

        String url = ApiEndpoints.apiBaseUrl + "zsmc3/paimai/mypaimai.x";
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
                        AuctionBeen auction = JSON.parseObject(infoObject.toString(), AuctionBeen.class);
                        callback.onSuccess(auction);
                    } else {
                        String info = node.path("info").toString();
                        callback.onFailure(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Result 1 calls onSuccess(null), so callers learn of success and get no data.
     */
    public void placeBid(HashMap params, final ResponseCallback callback) { // 竞价
        String url = ApiEndpoints.apiBaseUrl + "zsmc3/paimai/addjingjia.x";
        requestWithAuthCallback(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String value = data.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(value);
                    int result = node.path("result").intValue();
                    if (result == 1) {// JSON数据获取成功
                        callback.onSuccess(null);
                    } else if(result == 2){
                        // The marker is appended so callers can tell result 2 apart by checking
                        // the suffix: info "m" becomes "\"m\"result=2".
                        String info = node.path("info").toString() + "result=2";
                        callback.onFailure(info);
                    }else {
                        // Any other result, including a missing one read as 0, reports "info" in
                        // plain JSON form.
                        String info = node.path("info").toString();
                        callback.onFailure(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }


}
