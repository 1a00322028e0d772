// Part of the backend stand-in (see Backend): the merchant area: car sources published by
// merchants, wanted cars, search and details.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Store.all;
import static server.Store.byId;
import static server.Store.where;

public class MerchantApi {

	static void register(Map<String, Backend.Handler> m) {
		// 商家首页: banners, own-brand cars, latest sources and wanted cars
		m.put("merchant/index.x", r -> {
			JSONObject info = new JSONObject(true);
			info.put("topAdv", Store.pick(StartApi.ads(10001), "id,apos,title,digest,cover_image,action"));
			info.put("tel", StartApi.config().get("tel"));
			JSONArray self = new JSONArray();
			for (JSONObject c : Store.page(FindApi.cars(0), 1, 4))
				self.add(Store.with(Store.pick(c, "carDetailName=car_detail_name,reduced_price,cover_img=cpp_detail_image,cppName=cpp_name,cppdName=cpp_detail_name"), "car_self_id", c.getString("id")));
			info.put("self_support", self);
			info.put("latest_source", list(newest(all("sources")), r.i("pageNum", 1), false));
			info.put("demand_info", list(newest(all("demands")), 1, true));
			return ok(info);
		});
		m.put("merchant/list/carSource.x", r -> ok(list(newest(filter(all("sources"), r)), r.i("pageNum", 1), false)));
		m.put("merchant/list/selfCarSource.x", r -> {
			JSONObject me = Store.me(r);
			if (me == null) return CircleApi.needLogin();
			return ok(list(newest(filter(where("sources", "uid", me.get("id")), r)), r.i("pageNum", 1), false));
		});
		m.put("merchant/list/sourceSearch.x", r -> {
			List<JSONObject> l = newest(all("sources"));
			l.removeIf(x -> !HomeApi.matches(r.s("searchKey"), FindApi.styleInfo(x.get("style_id")), HomeApi.CAR_TEXT));
			return ok(list(l, r.i("pageNum", 1), false));
		});
		m.put("merchant/source/detail.x", r -> {
			JSONObject x = byId("sources", r.i("carSourceId", 0));
			if (x == null) return fail("车源不存在");
			JSONObject o = item(x, false), u = byId("users", x.get("uid"));
			o.put("tel400", StartApi.config().get("tel"));
			o.put("contact_number", u == null ? "" : u.get("phone"));
			return ok(o);
		});
		m.put("merchant/seek/detail.x", r -> {
			JSONObject x = byId("demands", r.i("carDemandId", 0));
			if (x == null) return fail("求购不存在");
			JSONObject o = item(x, true), u = byId("users", x.get("uid"));
			o.put("carDemandId", x.getString("id"));
			o.put("city_id", x.getString("city_id"));
			o.put("effective_days", x.getString("days"));
			o.put("remark", x.get("remark"));
			o.put("contact_number", u == null ? "" : u.get("phone"));
			return ok(o);
		});
		// 发布车源 / 发布求购
		m.put("merchant/publish/carSource.x", r -> {
			JSONObject me = Store.me(r);
			if (me == null) return CircleApi.needLogin();
			if (byId("styles", r.i("carDetailId", 0)) == null) return fail("请选择车款");
			if (r.i("realPrice", 0) <= 0) return fail("请填写价格");
			Store.add("sources", Store.with(new JSONObject(), "uid", me.getIntValue("id"), "style_id", r.i("carDetailId", 0), "real_price", r.i("realPrice", 0),
					"color", r.s("colorString"), "scope", r.s("enableSaleScope"), "belonging", r.s("carsBelonging"), "inventory", r.s("inventory"), "remark", r.s("remark"),
					"create_time", System.currentTimeMillis()));
			return ok("发布成功");
		});
		m.put("merchant/publish/seek.x", r -> {
			JSONObject me = Store.me(r);
			if (me == null) return CircleApi.needLogin();
			if (byId("styles", r.i("carDetailId", 0)) == null) return fail("请选择车款");
			Store.add("demands", Store.with(new JSONObject(), "uid", me.getIntValue("id"), "style_id", r.i("carDetailId", 0), "city_id", r.i("cityId", 0),
					"color", r.s("colorString"), "inventory", r.s("inventory"), "days", r.i("expireDays", 7), "remark", r.s("remark"), "create_time", System.currentTimeMillis()));
			return ok("发布成功");
		});
	}

	static List<JSONObject> newest(List<JSONObject> l) {
		l.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("create_time")).reversed());
		return l;
	}

	static List<JSONObject> filter(List<JSONObject> l, Backend.Req r) {
		int series = r.i("cppDetailId", 0);
		JSONObject city = byId("cities", r.i("cityId", 0));
		l.removeIf(x -> series > 0 && FindApi.styleInfo(x.get("style_id")).getIntValue("cpp_detail_id") != series);
		l.removeIf(x -> city != null && !city.getString("name").equals(x.getString("belonging")));
		return l;
	}

	static JSONArray list(List<JSONObject> l, int page, boolean demand) {
		JSONArray a = new JSONArray();
		for (JSONObject x : Store.page(l, page, 10)) a.add(item(x, demand));
		return a;
	}

	/** A car source (type 0) or wanted car (type 1) as LatestSource reads it. */
	static JSONObject item(JSONObject x, boolean demand) {
		JSONObject s = FindApi.styleInfo(x.get("style_id")), c = byId("cities", x.get("city_id"));
		JSONObject o = new JSONObject(true);
		o.put(demand ? "car_demand_id" : "car_source_id", x.getString("id"));
		o.put("type", demand ? 1 : 0);
		o.put("cppId", s.getString("cpp_id"));
		o.put("cppName", s.get("cpp_name"));
		o.put("cppDetailId", s.getString("cpp_detail_id"));
		o.put("cppdName", s.get("cpp_detail_name"));
		o.put("carDetailId", s.getString("car_detail_id"));
		o.put("carDetailName", s.get("car_detail_name"));
		o.put("cover_img", s.get("cpp_detail_image"));
		o.put("guide_price", s.getIntValue("zhi_dao_jia"));
		o.put("real_price", x.getIntValue("real_price"));
		o.put("reduced_price", x.getIntValue("real_price") > 0 ? s.getIntValue("zhi_dao_jia") - x.getIntValue("real_price") : 0);
		o.put("inventory", x.getString("inventory"));
		o.put("color_string", x.get("color"));
		o.put("city_string", c == null ? x.getString("belonging") : c.getString("name"));
		o.put("cars_belonging", x.getString("belonging"));
		o.put("enable_sale_scope", x.getString("scope"));
		o.put("publish_time", x.getString("create_time"));
		return o;
	}
}
