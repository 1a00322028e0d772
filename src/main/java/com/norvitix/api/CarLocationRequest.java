/*
 * Loads the summary data for one car detail id into a CarDescriptionLocation. As a side effect, it
 * writes a minimum dealer price onto the CollectCar given to the constructor. appendCppDetailId
 * sets the query and fetch sends it. On success, parseLocation runs before the Handler gets what 1
 * with the parsed location. Failure sends what -1. The CollectCar belongs to the caller and is
 * changed in place, so the caller sees the new minimum after a successful parse.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.CarDescriptionLocation;
import com.norvitix.entity.CollectCar;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆详情-综述请求
 */
public class CarLocationRequest extends NetworkRequest {
    private Handler handler;
    private String url = ApiEndpoints.apiBaseUrl + "m_zongshu.x";
    /**
     * Null until a reply maps. A caught parse error on the first fetch therefore sends what 1 with
     * a null obj, and on later fetches it resends the previous value.
     */
    private CarDescriptionLocation location;
    private CollectCar collectCar;
    public CarLocationRequest(Handler handler,CollectCar collectCar) {
        this.handler = handler;
        this.collectCar = collectCar;
    };

    public void appendCppDetailId(int cppDetaild) {
    	// Adds the only query parameter. Call it once and before fetch.
    	url += "?cppDetailId=" + cppDetaild;
    }

    public void fetch() {
        super.requestWithCallback(url, null, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                final String resultJson = result.toString();

                parseLocation(resultJson);

                Message msg = handler.obtainMessage(1, location);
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

    public void parseLocation(String resultJson) {
    	// 截取首尾大括号之间的JSON
    	if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
    		resultJson = resultJson.substring(resultJson.indexOf("{"), resultJson.lastIndexOf("}") + 1);
    	}
    	
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		try {
			JSONObject json = new JSONObject(resultJson);
			// getString on a nested object returns its JSON text, which Jackson then maps into
			// CarDescriptionLocation.
			String oneStr = json.getString("location");
			location = mapper.readValue(oneStr, CarDescriptionLocation.class);
				//添加最低货源价格
				if(location.getDealer_price().contains("-")){
					String[] stringArray = location.getDealer_price().split("-");
					String minPrice = stringArray[0].substring(0,stringArray[0].length()-1);
					collectCar.setMerchants_min(Double.parseDouble(minPrice));
				}else{
					collectCar.setMerchants_min(0.0);
				}
		} catch (JSONException e) {
			// A JSON or mapping error leaves both location and the CollectCar minimum untouched.
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
