/*
 * Loads one page of sale history. getTemaihuiHistory sends the time, the page number and a fixed
 * page size of 5 with authentication. On a "result" of 1 it parses the "info" array into Sale
 * objects; otherwise it passes the info text to onFailure.
 */
package com.norvitix.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.entity.Sale;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 特卖会历史列表
 */
public class TemaihuiHistoryApi extends NetworkRequest {

    /**
     * The page number is sent as a string, and pageSize is always "5", so each call asks for at
     * most five entries.
     */
    public void getTemaihuiHistory(String time, int page, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "zsmc3/temaihuihistory.x";
        HashMap map = new HashMap<>();
        map.put("time", time);
        map.put("page", page + "");
        map.put("pageSize", "5");
        requestWithAuthCallback(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JsonNode node = HttpHelper.mapper.readTree(json);
                    if (node.path("result").intValue() == 1) {
                        List<Sale> info = HttpHelper.parseList(json, "info", Sale.class);
                        callback.onSuccess(info);
                    } else {
                        // asText gives the bare text, so "info":"none" arrives as none without
                        // quotes, unlike the toString used in the other API classes.
                        callback.onFailure(node.path("info").asText());
                    }
                } catch (IOException e) {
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
