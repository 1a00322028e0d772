/*
 * Fetches a car comparison reply and turns it into one flat list of CarSet entries for the
 * Handler. The caller sets the query with appendIds and then calls fetch. On success the callback
 * runs parseCarSets to fill carSetList and sends that list as obj of a what 1 Message. A network
 * failure sends what -1 with no obj. Each group in the reply has a title, which is copied as the
 * prefix onto every CarSet built from that group.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.CarSet;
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
 * 车型对比请求
 */
public class CarCompareRequest extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "m_chexingduibi.x";
	/**
	 * Filled only by parseCarSets and not cleared anywhere in this class, so a second parse on the
	 * same instance appends to the entries already held.
	 */
	private List<CarSet> carSetList = ListUtil.newList();

	public CarCompareRequest(Handler handler) {
		this.handler = handler;
	};

	public void appendIds(String ids) {
		// Adds the only query parameter. Call it once and before fetch, because fetch reads url at
		// the moment it is called.
		url += "?ids=" + ids;
	}

	public void fetch() {
		super.requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				final String resultJson = result.toString();

				parseCarSets(resultJson);

				// The Handler gets the same list object that parseCarSets filled. A caught parse
				// error still reaches this line, so what 1 can arrive with only the entries added
				// before the error.
				Message msg = handler.obtainMessage(1, carSetList);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String e) {
				Message msg = handler.obtainMessage(-1);
				handler.sendMessage(msg);
			}
		});
	}

	public void parseCarSets(String resultJson) {
		// 截取首尾大括号之间的JSON
		if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0) {
			// Keeps the text from the first { through the last }. For example, a reply
			// cb({"peizhi":[]}) becomes {"peizhi":[]}.
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}

		ObjectMapper mapper = new ObjectMapper();
		// With this setting, fields in an item that CarSet does not declare are ignored instead of
		// failing the mapping.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);

		try {
			JSONObject json = new JSONObject(resultJson);

			// Expected shape: a top-level peizhi array whose elements each hold a string t and an
			// array x of item objects. For example, {"peizhi":[{"t":"A","x":[{},{}]}]} yields two
			// CarSet entries, both with prefix A.
			JSONArray list = json.getJSONArray("peizhi");
			for (int i = 0; i < list.length(); i++) {
				JSONObject prefixJSON = list.getJSONObject(i);
				String prefix = prefixJSON.getString("t");

				JSONArray odList = prefixJSON.getJSONArray("x");
				for (int j = 0; j < odList.length(); j++) {
					String oneStr = odList.getJSONObject(j).toString();
					CarSet set = new CarSet();
					// Each item is serialized back to text and mapped by Jackson, so the CarSet
					// created on the line above is replaced.
					set = mapper.readValue(oneStr, CarSet.class);

					set.setPrefix(prefix);
					carSetList.add(set);
				}

			}
		} catch (JSONException e) {
			// Any JSON or mapping error ends both loops, and entries added before it stay in the
			// list.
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
