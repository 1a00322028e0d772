/*
 * Submits a price-inquiry order form. setParams fills the AjaxParams, and askPrice posts them
 * asynchronously through the shared FinalHttp. A body of exactly "true" sends what 1; any other
 * body that passes the StringUtil check sends what 0. A failed request sends the current result.
 */
package com.norvitix.http;

import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.util.StringUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/** 提交询价信息 */
public class AsyncHttpPostAskPrice {

	private String url = "http://www.autoportal.example/add/yiCheOrder.x";
	private AjaxParams params = new AjaxParams();
	/**
	 * Starts at -1 and only analysisData changes it, so a failure on a fresh instance reports -1.
	 */
	private int result = -1;
	private Handler handler;

	public AsyncHttpPostAskPrice(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int orderTypeID, int carId, String userName,
			String mobile, String dealerIds, int locationID) {
		params.put("orderTypeID", String.valueOf(orderTypeID));
		params.put("carId", String.valueOf(carId));
		params.put("userName", userName);
		params.put("mobile", mobile);
		params.put("dealerIds", dealerIds);
		params.put("locationID", String.valueOf(locationID));
	}

	public void askPrice() {
		FinalHttp finalHttp = LocalApplication.getInstance().finalHttp;
		finalHttp.post(url, params, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				analysisData(t);
				Message message = handler.obtainMessage(result);
				handler.sendMessage(message);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(result);
				handler.sendMessage(message);
			}
		});
	}

	public void analysisData(String resultJson) {
		// A body that fails the StringUtil check leaves result unchanged. The comparison is exact,
		// so " true" or "TRUE" gives 0.
		if (StringUtil.isNotBlank(resultJson)) {
			if(resultJson.equals("true")){
				result = 1;
			}else{
				result = 0;
			}
		}
	}

}
