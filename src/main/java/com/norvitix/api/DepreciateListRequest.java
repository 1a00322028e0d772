/*
 * Fetches one page of depreciation prices for a car detail id in a given city. appendQuery builds
 * the cppDetailId, cityId, page and pageSize query, and fetch sends it. On success parseList reads
 * info.list, and listFound decides the outcome. If the list was located, the Handler gets what 1
 * with priceList. If not, or if the network fails, it gets what -1. Unlike the sibling parsers,
 * the reply is parsed whole, with no trimming to the outer braces.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.CarSetPirce2;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ListUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆详情-保值率请求
 */
public class DepreciateListRequest extends NetworkRequest {
    private Handler handler;
    private String url = ApiEndpoints.apiBaseUrl + "zsmc3_getCppDetailDepreciate.x";
    /**
     * Not cleared between parses, so repeated fetches on one instance append to earlier pages.
     */
    private List<CarSetPirce2> priceList = ListUtil.newList();
    /**
     * Reset at the start of each parse and set once info.list is found. onSuccess uses it to
     * choose between what 1 and what -1.
     */
    private boolean listFound;

    public DepreciateListRequest(Handler handler) {
        this.handler = handler;
    }

    ;

    public void appendQuery(int cppId, int cityId, int page, int size) {
        // For example, appendQuery(7, 3, 1, 20) adds ?cppDetailId=7&cityId=3&page=1&pageSize=20.
        url += "?cppDetailId=" + cppId + "&cityId=" + cityId + "&page=" + page + "&pageSize=" + size;
    }

    public void fetch() {
        super.requestWithCallback(url, null, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                final String resultJson = result.toString();

                parseList(resultJson);

                // A reply that parses but lacks info or list sends what -1, the same code as a
                // network failure.
                if (!listFound) {
                    handler.sendMessage(handler.obtainMessage(-1));
                    return;
                }

                Message msg = handler.obtainMessage(1, priceList);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String e) {
                Message msg = handler.obtainMessage(-1);
                handler.sendMessage(msg);
            }
                           }

        );
    }

    public void parseList(String resultJson) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        listFound = false;
        try {
            // The whole reply must be a JSON object, because no text before the first { or after
            // the last } is removed here.
            JSONObject json = new JSONObject(resultJson);
            json = json.getJSONObject("info");
            JSONArray list = json.getJSONArray("list");
            // Set before the loop, so a JSONException on a later element still counts as found and
            // sends what 1 with the entries added so far.
            listFound = true;
            for (int i = 0; i < list.length(); i++) {
                String oneStr = list.getJSONObject(i).toString();
                CarSetPirce2 price = new CarSetPirce2();
                try {
                    // If mapping fails, price stays the default-constructed object and is still
                    // added. For example, three items with one bad item give three entries, one of
                    // them empty.
                    price = mapper.readValue(oneStr, CarSetPirce2.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                priceList.add(price);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
