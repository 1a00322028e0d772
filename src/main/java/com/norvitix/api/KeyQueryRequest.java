/*
 * Queries shouche/m_shouche.x with a key and a city id and returns KeyResult objects through the
 * caller's Handler. send posts the params; on success parseKeys reads the body as a top-level JSON
 * array and maps each element with Jackson into keyResults, and the list goes out with what 1. A
 * failure sends a bare what -1.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.KeyResult;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ListUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class KeyQueryRequest extends NetworkRequest {

	private String url;
	private HashMap params;
    /**
     * Appended to by every parse and never cleared, so one instance reused for several sends
     * returns all results gathered so far.
     */
    private List<KeyResult> keyResults;
    private Handler handler;

    public KeyQueryRequest(Handler handler) {
        url = ApiEndpoints.apiBaseUrl + "shouche/m_shouche.x";
        params = new HashMap();
        keyResults = ListUtil.newList();
        this.handler = handler;
    }

	public void setKey(String key) {
        params.put("key", key);
	}

    public void setCityId(String cityId) {
        params.put("cityId", cityId);
    }
    
	public void send() {
		requestWithAuthCallback(url, params, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				final String respBody = obj.toString();
                parseKeys(respBody);

                Message message = handler.obtainMessage(1, keyResults);
                handler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String err) {
				Message message = handler.obtainMessage(-1);
                handler.sendMessage(message);
			}
		});
	}
	
	public void parseKeys(String responseBody) {
        ObjectMapper om = new ObjectMapper();
        // Fields the server sends beyond KeyResult's are skipped rather than failing the element.
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            JSONArray ja = new JSONArray(responseBody);
            for (int i = 0; i < ja.length(); i++) {
                String s = ja.getJSONObject(i).toString();
                // If mapping throws, this empty KeyResult is still added, so the list keeps one
                // entry per array element: 3 elements with one bad give 3 results.
                KeyResult keyResult = new KeyResult();
                try {
                    keyResult = om.readValue(s, KeyResult.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                keyResults.add(keyResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
}
