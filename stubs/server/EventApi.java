// Part of the backend stand-in (see Backend): offline events and group-buy meetings (preferential
// activities), their sign-ups, price-quote pushes and the preferential lists.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Store.all;
import static server.Store.byId;
import static server.Store.where;

public class EventApi {

	static void register(Map<String, Backend.Handler> m) {
		// 团购会 (GroupBuyActivity): the meeting and its series
		m.put("zsmc2/preferential_tuangou.x", r -> {
			JSONObject e = byId("events", r.i("id", 0));
			if (e == null) return fail("活动不存在");
			return ok(Store.with(new JSONObject(), "tuangou", event(e), "chexi", series(e, r.i("uid", 0))));
		});
		// 活动 (EventActivity): the event, whether I signed up, its series by brand
		m.put("zsmc2/preferential_huodong.x", r -> {
			JSONObject e = byId("events", r.i("id", 0));
			if (e == null) return fail("活动不存在");
			Map<Integer, JSONObject> brands = new java.util.LinkedHashMap<>();
			for (Object o : series(e, 0)) {
				JSONObject c = (JSONObject) o, s = byId("series", c.get("cpp_detail_id")), b = byId("brands", s.get("brand_id"));
				brands.computeIfAbsent(b.getIntValue("id"), k -> Store.with(new JSONObject(), "cpp_id", k, "cpp_name", b.get("name"), "chexiList", new JSONArray()))
						.getJSONArray("chexiList").add(Store.pick(c, "id,cid,pid,cpp_detail_id,cpp_detail_name"));
			}
			int mine = r.i("uid", 0) > 0 && Store.first("eventsignups", x -> x.getIntValue("pid") == e.getIntValue("id") && x.getIntValue("uid") == r.i("uid", 0)) != null ? 1 : 0;
			return ok(Store.with(new JSONObject(), "huodong", event(e), "isBaoming", mine, "pinpaiList", new JSONArray(new java.util.ArrayList<>(brands.values()))));
		});
		// 报名 (pid event, pcid or cppDetailId the series)
		m.put("zsmc2/add_huodong_baoming.x", r -> {
			JSONObject e = byId("events", r.i("pid", 0));
			if (e == null) return fail("活动不存在");
			if (e.getLongValue("activity_time") < System.currentTimeMillis()) return fail("活动已结束");
			if (r.s("u_name").isEmpty() || r.s("u_phone").length() != 11) return fail("请填写姓名和手机号");
			int series = r.i("pcid", r.i("cppDetailId", 0));
			if (Store.first("eventsignups", x -> x.getIntValue("pid") == e.getIntValue("id") && x.getString("u_phone").equals(r.s("u_phone")) && x.getIntValue("pcid") == series) != null)
				return fail("您已报名");
			Store.add("eventsignups", Store.with(new JSONObject(), "pid", e.getIntValue("id"), "pcid", series, "uid", r.i("uid", 0), "u_name", r.s("u_name"),
					"u_phone", r.s("u_phone"), "shop_way", r.i("shop_way", 0)));
			return ok("报名成功");
		});
		// 行情推送 (QuotationActivity): an article as a quote
		m.put("zsmc2/hangqingbyid.x", r -> {
			JSONObject n = byId("news", r.i("pid", 0));
			if (n == null) return fail("内容不存在");
			return ok(Store.with(new JSONObject(), "id", n.getIntValue("id"), "cid", 0, "title", n.get("title"), "type", 1, "type2", 1,
					"cover_image", ArticleApi.article(n).get("cover_image"), "point_to_url", FindApi.WEB + "wap/article/" + n.get("id") + ".html"));
		});
		// 优惠 lists: events and quotes (type 9 all, 3/4 my sign-ups, else one type)
		Backend.Handler list = r -> {
			int uid = r.i("uid", 0);
			JSONArray a = new JSONArray();
			for (JSONObject e : all("events")) {
				boolean signed = Store.first("eventsignups", x -> x.getIntValue("pid") == e.getIntValue("id") && x.getIntValue("uid") == uid && uid > 0) != null;
				if (r.path.contains("baoming") && !signed) continue;
				JSONObject o = Store.pick(event(e), "id,title,cover_image,activity_time,sponsor,already_total_count,cid");
				o.put("type", e.getIntValue("type"));
				o.put("type2", 0);
				o.put("isBaoming", signed ? 1 : 0);
				List<String> names = new java.util.ArrayList<>();
				for (Object c : series(e, 0)) names.add(((JSONObject) c).getString("cpp_detail_name"));
				o.put("cppdetail_names", String.join(" ", names));
				o.put("point_to_url", FindApi.WEB + "app/detail/" + e.get("id") + "/0/");
				a.add(o);
			}
			if (!r.path.contains("baoming"))
				for (JSONObject n : all("news")) {
					JSONObject o = Store.pick(ArticleApi.article(n), "id,title,cover_image");
					o.put("type", 1);
					o.put("type2", 1);
					o.put("activity_time", n.getLongValue("create_time"));
					o.put("sponsor", n.get("menu_name"));
					o.put("point_to_url", FindApi.WEB + "wap/article/" + n.get("id") + ".html");
					a.add(o);
				}
			JSONObject info = Store.with(new JSONObject(), "source", r.i("source", 0), "index_t", -1, "timeType", r.i("timeType", 0), "list", a);
			JSONObject o = ok(info);
			List<JSONObject> raffles = all("raffles");
			if (!raffles.isEmpty()) o.put("raffle", RaffleApi.raffle(raffles.get(0)));
			return o;
		};
		m.put("zsmc2/preferential_list.x", list);
		m.put("zsmc2/get_baoming_byuid.x", list);
		m.put("zsmc2/preferential_type_list.x", list);
	}

	/** An event as Tuangou / Huodong read it. */
	static JSONObject event(JSONObject e) {
		JSONObject o = Store.pick(e, "id,title,digest,sponsor,address,set_total_count,activity_time,cid=city_id");
		o.put("cover_image", FindApi.IMG + "event/" + e.get("id") + ".jpg");
		o.put("already_total_count", where("eventsignups", "pid", e.get("id")).size());
		o.put("status", e.getLongValue("activity_time") < System.currentTimeMillis() ? 1 : 0);
		o.put("disable_content", "活动已结束，感谢关注");
		return o;
	}

	/** The event's series (Chexi): id is the series id. */
	static JSONArray series(JSONObject e, int uid) {
		JSONArray a = new JSONArray();
		for (String sid : CircleApi.list(e.getString("series_ids"))) {
			JSONObject s = byId("series", sid);
			if (s == null) continue;
			List<JSONObject> signed = where("eventsignups", x -> x.getIntValue("pid") == e.getIntValue("id") && x.getString("pcid").equals(sid));
			JSONObject o = new JSONObject(true);
			o.put("id", s.getIntValue("id"));
			o.put("pid", e.getIntValue("id"));
			o.put("cid", e.getIntValue("city_id"));
			o.put("cpp_detail_id", s.getIntValue("id"));
			o.put("cpp_detail_name", s.get("name"));
			o.put("cpp_detail_logo", FindApi.seriesImage(s.getIntValue("id")));
			o.put("already_count", signed.size());
			o.put("isBaoming", uid > 0 && signed.stream().anyMatch(x -> x.getIntValue("uid") == uid) ? 1 : 0);
			o.put("create_time", e.getLongValue("activity_time") - 86400000L * 30);
			o.put("index_t", 0);
			a.add(o);
		}
		return a;
	}
}
