/*
 * Submits an order with type, car, user name, mobile, optional dealer ids and location as
 * parameters through requestWithAuthCallback. parseResult turns the plain-text body into a code in
 * result. Both callbacks send that code as what, with no obj.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.util.HashMap;

/**
 * 发送订单请求
 */
public class OrderRequest extends NetworkRequest{
	private String url = ApiEndpoints.apiBaseUrl + "add/yiCheOrder.x";
	private HashMap params = new HashMap();
	/**
	 * Starts at -1 and is not reset between calls. A blank body leaves it unchanged.
	 */
	private int result =-1;
	private Handler handler;
	
	public OrderRequest(Handler handler) {
		this.handler = handler;
	}
	
	public void setOrderParams(int orderType,int carId,String userName,
			String mobile,String dealerId,int locationId) {
		params.put("orderTypeID", String.valueOf(orderType));
		params.put("carId", String.valueOf(carId));
		params.put("userName",userName );
		params.put("mobile", mobile);
		// dealerIds is sent only when the given id text is non-empty. An empty string omits the
		// parameter.
		if(!dealerId.equals("")){
			params.put("dealerIds", dealerId);
		}
		params.put("locationID", String.valueOf(locationId));
	}
	
	public void fetch() {
		requestWithAuthCallback(url, params, new ResponseCallback(){

			@Override
			public void onSuccess(Object result) {
				final String resultJson = result.toString();
				parseResult(resultJson);

				Message msg = handler.obtainMessage(OrderRequest.this.result);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String str) {
				// Failure sends the current result: -1 on a first fetch, or the previous reply's
				// code on a reused instance.
				Message msg = handler.obtainMessage(OrderRequest.this.result);
				handler.sendMessage(msg);
			}
			
		});
	}
	
	public void parseResult(String resultJson) {
    	if(StringUtil.isNotBlank(resultJson)) {
    		// For example, "true" gives 1, "false" gives 0, and a blank body on a first fetch
    		// leaves -1.
    		if(resultJson.equals("true")) {
    			result = 1;
    		} else {
    			result = 0;
    		}
    	}
    }
}
