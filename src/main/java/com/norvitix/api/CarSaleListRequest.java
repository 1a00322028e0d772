/*
 * Fetches the sale entries for one car detail id and sends them as one flat list. appendQuery sets
 * cppDetailId and fetch sends the request. On success parseSales fills saleList, and the Handler
 * gets what 1 with that list and an empty Bundle as data. Network failure sends what -1. In the
 * reply, entries sit in nested arrays, and the parser flattens them in order.
 */
package com.norvitix.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.CarDescriptionSale;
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

public class CarSaleListRequest extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "zsmc2/cardetail/saleList.x";
	/**
	 * Only parseSales adds to this list and nothing here clears it, so repeated parses on one
	 * instance accumulate entries.
	 */
	private List<CarDescriptionSale> saleList = ListUtil.newList();

	public CarSaleListRequest(Handler handler) {
		this.handler = handler;
	}

	;

	public void appendQuery(int cppDetail) {
		// Adds the only query parameter. Call it once and before fetch.
		url += "?cppDetailId=" + cppDetail;
	}

	public void fetch() {
		super.requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				final String resultJson = result.toString();
				parseSales(resultJson);
				Message msg = handler.obtainMessage(1, saleList);
				// The attached Bundle is empty, so a receiver that calls getData finds no extras
				// rather than a Bundle made on demand.
				msg.setData(new Bundle());
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String e) {
				Message msg = handler.obtainMessage(-1);
				handler.sendMessage(msg);
			}
		});
	}

	public void parseSales(String resultJson) {
		// 截取首尾大括号之间的JSON
		if (StringUtil.isNotBlank(resultJson) && resultJson.contains("{")) {
			// The guard here checks only for a {. The kept text runs from the first { through the
			// last }.
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}

		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);

		try {
			JSONObject json = new JSONObject(resultJson);
			// Expected shape: an info object holding saleList, an array of arrays. For example,
			// {"info":{"saleList":[[a,b],[c]]}} adds a, b and c in that order.
			JSONObject jsob = json.getJSONObject("info");
			JSONArray list = jsob.getJSONArray("saleList");
			for (int i = 0; i < list.length(); i++) {
				JSONArray al = list.getJSONArray(i);
				for (int j = 0; j < al.length(); j++) {
					String oneStr = al.getJSONObject(j).toString();
					CarDescriptionSale sale = new CarDescriptionSale();
					// The sale created on the line above is replaced by the mapped one.
					sale = mapper.readValue(oneStr, CarDescriptionSale.class);

					saleList.add(sale);
				}
			}
		} catch (JSONException e) {
			// The first JSON or mapping error stops both loops. Entries added before it are still
			// sent with what 1.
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
