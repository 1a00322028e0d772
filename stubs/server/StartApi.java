// Part of the backend stand-in (see Backend): what the start calls: the loading ad and other ads,
// the version check, cities, device binding and the chat token.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Store.all;
import static server.Store.byId;
import static server.Store.pick;
import static server.Store.where;

public class StartApi {

	static void register(Map<String, Backend.Handler> m) {
		// 广告 by position (LoadingActivity: apos 30001)
		m.put("zsmc2/queryad.x", r -> ok(pick(ads(r.i("apos", 0)), "id,apos,title,digest,cover_image,action,show_ms")));
		// 版本 (VersionRequest, AsyncHttpGetVersion): a bare Version object
		m.put("m_version.x", r -> pick(config(), "version,update_content"));
		m.put("city/getAllCity.x", r -> {
			List<JSONObject> cities = all("cities");
			cities.sort(Comparator.comparing(c -> c.getString("spell")));
			return ok(pick(cities, "region_id=id,region_name=name,city_spell=spell"));
		});
		m.put("city/shengshiinfo.x", r -> ok(provinces()));
		m.put("bindDevice.x", r -> {
			JSONObject d = Store.first("devices", "device", r.s("device"));
			if (d == null) d = Store.add("devices", new JSONObject());
			d.put("device", r.s("device"));
			d.put("uid", r.s("uid"));
			d.put("push_token", r.s("push_token"));
			return ok(null);
		});
		// 聊天 token: info.result is itself JSON text holding the token
		m.put("chat/gettoken.x", r -> {
			JSONObject u = Store.me(r);
			if (u == null) u = byId("users", r.i("uid", 0));
			if (u == null) return fail("请先登录");
			JSONObject t = new JSONObject(true);
			t.put("code", 200);
			t.put("userId", String.valueOf(u.get("id")));
			t.put("token", String.valueOf(u.get("id"))); // the chat stand-in takes its token as the user id
			JSONObject info = new JSONObject();
			info.put("result", t.toJSONString());
			return ok(info);
		});
		// the app's update package
		m.put("file/d/amishii.apk", r -> "PK placeholder package".getBytes());
	}

	static JSONObject config() {
		return all("config").get(0);
	}

	/** Ads of a position, with their picture. */
	static List<JSONObject> ads(int apos) {
		List<JSONObject> l = where("ads", "apos", apos);
		l.replaceAll(a -> Store.with(a, "cover_image", FindApi.IMG + "ad/" + a.get("id") + ".jpg"));
		return l;
	}

	/** Provinces with their cities; citys is JSON text (the app parses it a second time). */
	static JSONArray provinces() {
		Map<Integer, JSONObject> ps = new LinkedHashMap<>();
		List<JSONObject> cities = all("cities");
		cities.sort(Comparator.comparing(c -> c.getIntValue("province_id")));
		for (JSONObject c : cities) {
			JSONObject p = ps.computeIfAbsent(c.getIntValue("province_id"), k -> {
				JSONObject o = new JSONObject(true);
				o.put("id", k);
				o.put("name", c.get("province"));
				o.put("list", new JSONArray());
				return o;
			});
			p.getJSONArray("list").add(pick(c, "id,name"));
		}
		JSONArray a = new JSONArray();
		for (JSONObject p : ps.values()) {
			p.put("citys", p.remove("list").toString());
			a.add(p);
		}
		return a;
	}
}
