package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.FilterCar;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选车型请求
 */
public class FilterCarRequest extends NetworkRequest {
    /**
     * Fetches one page of cars matching filter criteria and sends them as a list. appendFilters
     * builds the query from level, price, the two further filters, page, pageSize and city, and
     * fetch sends it. On success parseFilterCars reads the rows array. parseFailed makes onSuccess
     * send what -1 when the reply could not be read as JSON, and otherwise what 1 with filterList.
     * Network failure also sends what -1. A row that fails to map is still added as an empty
     * FilterCar, so the list length matches the rows read.
     */
    private Handler handler;
    private String url = ApiEndpoints.apiBaseUrl + "xuanche/m_tiaojianXuanche.x";
    /**
     * Not cleared between parses, so loading further pages on one instance appends to the earlier
     * rows.
     */
    private List<FilterCar> filterList = ListUtil.newList();
    /**
     * Reset at the start of each parse and set only when a JSONException ends it. A mapping error
     * on a single row leaves it false.
     */
    private boolean parseFailed;

    public FilterCarRequest(Handler handler) {
        this.handler = handler;
    };
    public void appendFilters(String level,String price,String liangliang,String biansuxiang,int page,int pageSize,String city) {
        // Each argument is concatenated after its key, so for example level "a" and page 1 produce
        // ?l=a&p=...&page=1. Call it once and before fetch.
        url += "?l="+level+"&p="+price+"&pl="+liangliang+"&bsx="+biansuxiang+"&page="+page+"&pageSize="+pageSize+"&c="+city;
    }

    public void fetch() {
        super.requestWithCallback(url, null, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                final String resultJson = result.toString();

                parseFilterCars(resultJson);
                // A JSON failure sends what -1 even if some rows were already added, so the caller
                // never sees a partial list from a failed parse.
                if (parseFailed) {
                    handler.sendMessage(handler.obtainMessage(-1));
                    return;
                }

                Message msg = handler.obtainMessage(1, filterList);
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

    public void parseFilterCars(String resultJson) {
    	// 截取首尾大括号之间的JSON
    	if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
    		// Trims only when a } follows the first {. Otherwise the reply is parsed as it is.
    		resultJson = resultJson.substring(resultJson.indexOf("{"), resultJson.lastIndexOf("}") + 1);
    	}
    	
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		parseFailed = false;
		try {
			JSONObject json = new JSONObject(resultJson);
			// The rows array must be at the top level of the reply. If it is missing, parseFailed
			// is set.
			JSONArray list = json.getJSONArray("rows");
			for (int i = 0; i < list.length(); i++) {
				String oneStr = list.getJSONObject(i).toString();
				FilterCar fc = new FilterCar();
				try {
					// If mapping fails, fc keeps its default-constructed value and is still added
					// below.
					fc = mapper.readValue(oneStr, FilterCar.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				filterList.add(fc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// This flag is set after rows may already have been added to filterList.
			parseFailed = true;
		}
    }
}
