/*
 * Fetches version information for a given type and maps it into a Version object. appendType sets
 * the query and fetch sends it. On success parseVersion trims the reply to its outer braces and
 * maps it, and the Handler gets what 1 with version. A network failure sends failCode with no obj.
 * Errors inside the try block are caught, and what 1 is still sent.
 */
package com.norvitix.api;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.Version;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import org.json.JSONObject;

/**
 * 版本请求
 */
public class VersionRequest extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "m_version.x";
	/**
	 * Always -1 in the shown code. Only onFailure uses it, as the what.
	 */
	private int failCode = -1;
	/**
	 * Null until a parse reaches the assignment below.
	 */
	private Version version;

	public VersionRequest(Handler handler) {
		this.handler = handler;
	}

	public void appendType(int type) {
		url += "?type=" + type;
	}

	public void fetch() {
		super.requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				final String resultJson = result.toString();

				parseVersion(resultJson);

				Message msg = handler.obtainMessage(1, version);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String e) {
				Message msg = handler.obtainMessage(failCode);
				handler.sendMessage(msg);
			}
		});
	}

	public void parseVersion(String resultJson) {
		String finalJson = "";

		if (StringUtil.isNotBlank(resultJson)) {
			int start = resultJson.indexOf("{");
			int end = resultJson.lastIndexOf("}");

			// Keeps the text from the first { through the last }.
			finalJson = resultJson.substring(start, end + 1);
		} else {
			finalJson = resultJson;
		}

		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			JSONObject json = new JSONObject(finalJson);
			// Round-trips the reply through JSONObject, so only text that parses as one JSON
			// object reaches Jackson.
			String oneStr = json.toString();

			version = new Version();
			// If readValue throws, version keeps the empty Version created on the line above. If
			// the JSONObject parse throws first, version keeps its previous value.
			version = mapper.readValue(oneStr, Version.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
