/*
 * Fetches the list of collected cars. getCollectCarList builds the request parameters from a
 * series id and the caller's map with the inherited buildMessage, then posts them with
 * authentication to the shared request-message endpoint. In the success callback it takes the
 * "data" node and parses that node's "info" array into CollectCar objects. It reads no result
 * code, so any body that parses counts as success.
 */
package com.norvitix.api;

import com.norvitix.entity.CollectCar;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectCarApi extends NetworkRequest {

    public static CollectCarApi newInstance() {
        return new CollectCarApi();
    }

    private CollectCarApi() {
    }


    public void getCollectCarList(int serieId, final Map map, final ResponseCallback callback) {
        // buildMessage is inherited, and its output is the only parameter map sent; the caller's
        // map goes through it.
        HashMap param = buildMessage(serieId, map);
        requestWithAuthCallback(ApiEndpoints.apiBaseUrl + "requestmsg.x", param, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    // The list sits under data.info, so the data node is turned back into its own
                    // JSON text before parseList looks up "info" in it.
                    String dataJson = HttpHelper.mapper.readTree(json).path("data").toString();
                    List<CollectCar> collectCars = HttpHelper.parseList(dataJson, "info", CollectCar.class);
                    callback.onSuccess(collectCars);

                } catch (IOException e) {
                    e.printStackTrace();
                    // getMessage can be null, in which case onFailure receives null.
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }
}
