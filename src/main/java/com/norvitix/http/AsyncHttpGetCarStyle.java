/*
 * Fetches one car style's details over HTTP and passes them to a Handler. The caller calls
 * setParams to add the query, then getStyle sends an asynchronous GET through the application's
 * shared FinalHttp client. On success, analysisData fills the colorInfo, imgTotal and
 * carStyleLocation fields, and the callback packs them into a what=2 message. A failure sends an
 * empty what=-1 message.
 */
package com.norvitix.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarStyleLocation;
import com.norvitix.util.StringUtil;

import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGetCarStyle {

	/**
	 * setParams appends the query to this field, so it must run before getStyle, and each call
	 * adds onto the current value.
	 */
	private String url = "http://www.carapp.example/m_chekuan_detail.x";
	private Handler handler;

	private CarStyleLocation carStyleLocation;
	private String colorInfo;
	private int imgTotal;

	public AsyncHttpGetCarStyle(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int yiche_car_id) {
		url = url + "?yiche_car_id=" + yiche_car_id;
	}

	public void getStyle() {

		LocalApplication.getInstance().finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				analysisData(t);

				// The location object travels in msg.obj while the two scalars go in the Bundle;
				// if parsing failed, these fields keep whatever they held before (null and 0 on a
				// first call).
				Message message = handler.obtainMessage(2, carStyleLocation);
				Bundle bundle = new Bundle();
				bundle.putString("colorInfo", colorInfo);
				bundle.putInt("imgTotal", imgTotal);
				message.setData(bundle);
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message message = handler.obtainMessage(-1);
				handler.sendMessage(message);
			}
		});
	}

	public void analysisData(String resultJson) {

		// 找到json中最外层的{}
		String s = resultJson;
		// Cuts away any text around the outermost braces, e.g. a body cb({...}); becomes {...}; if
		// no such pair exists the string is parsed unchanged.
		if (StringUtil.isNotBlank(s) && s.indexOf("{") >= 0 && s.lastIndexOf("}") > s.indexOf("{")) {
			s = s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1);
		}

		ObjectMapper om = new ObjectMapper();
		// Errors are only printed, so fields assigned before the failing step keep their new
		// values and the later ones keep their old ones.
		try {
			JSONObject jsonObject = new JSONObject(s);
			colorInfo = jsonObject.getString("colorInfo");
			imgTotal = jsonObject.getInt("imgTotal");

			String location = jsonObject.getString("location");
			carStyleLocation = om.readValue(location, CarStyleLocation.class);

		} catch (JSONException e) {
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
