// Part of the backend stand-in (see Backend): auctions (bids need a paid deposit) and group buys
// (detail, dealers by province and city, sign-up orders).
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
import static server.Store.first;
import static server.Store.where;

public class DealApi {

	static void register(Map<String, Backend.Handler> m) {
		// 竞拍 list, mine, detail and a bid
		m.put("zsmc3/paimai/index.x", r -> ok(auctions(all("auctions"), r)));
		m.put("auction4/index_new.x", m.get("zsmc3/paimai/index.x"));
		m.put("zsmc3/paimai/mypaimai.x", r -> {
			int uid = r.i("uid", 0);
			return ok(auctions(where("auctions", a -> first("bids", b -> b.getIntValue("aid") == a.getIntValue("id") && b.getIntValue("uid") == uid) != null), r));
		});
		m.put("zsmc3/paimai/detail.x", r -> {
			JSONObject a = byId("auctions", r.i("aid", 0));
			if (a == null) return fail("竞拍不存在");
			JSONObject o = Store.pick(HomeApi.auction(a), "cpp_id,cpp_name,cpp_detail_id,cpp_detail_name,car_detail_id,car_detail_name,init_price,current_price,"
					+ "start_time,end_time,chujia_count,cpp_detail_image,pailiang,bian_su_xiang,tiche_citys,shangpai_citys,image_array,zhi_dao_jia");
			o.put("id", a.getString("id"));
			o.put("current_price", o.getString("current_price"));
			o.put("bzj_num", a.getString("deposit"));
			o.put("code", "JP" + a.get("id"));
			o.put("create_time", a.getLongValue("start_time") - 86400000L);
			o.put("serverTime", System.currentTimeMillis());
			o.put("cheshen_color", "黑色,白色");
			o.put("introduce", o.getString("car_detail_name") + "，全新未上牌。");
			o.put("jingpai_guize", "缴纳保证金后方可出价，每次加价不低于" + a.get("step") + "元，价高者得。");
			List<JSONObject> bids = where("bids", "aid", a.get("id"));
			bids.sort(Comparator.comparingInt((JSONObject b) -> b.getIntValue("money")).reversed());
			JSONArray records = new JSONArray();
			for (JSONObject b : bids) records.add(Store.with(new JSONObject(), "id", b.getString("id"), "aid", b.getString("aid"), "uid", b.getString("uid"), "money", b.getString("money"), "create_time", b.getString("create_time")));
			o.put("records", records);
			o.put("jinpai_user_count", String.valueOf(bids.stream().map(b -> b.get("uid")).distinct().count()));
			o.put("chujian_flag", deposit(a, r.i("uid", 0)) ? 1 : -1);
			return ok(o);
		});
		m.put("zsmc3/paimai/addjingjia.x", r -> {
			JSONObject a = byId("auctions", r.i("aid", 0));
			if (a == null) return fail("竞拍不存在");
			long now = System.currentTimeMillis();
			if (now < a.getLongValue("start_time") || now > a.getLongValue("end_time")) return fail("不在竞拍时间内");
			if (!deposit(a, r.i("uid", 0))) return Store.with(fail("请先缴纳保证金"), "result", 2);
			int money = r.i("money", 0), current = HomeApi.auction(a).getIntValue("current_price");
			if (money < current + a.getIntValue("step")) return fail("出价须高于当前价" + a.get("step") + "元以上");
			Store.add("bids", Store.with(new JSONObject(), "aid", a.getIntValue("id"), "uid", r.i("uid", 0), "money", money, "create_time", now));
			return ok("出价成功");
		});
		// 团购 list (by brand), detail, dealers and sign-up
		m.put("tuangou4/index_new.x", r -> {
			List<JSONObject> l = where("groupbuys", g -> true);
			l.replaceAll(HomeApi::groupbuy);
			JSONArray brands = new JSONArray();
			for (JSONObject g : l)
				if (brands.stream().noneMatch(b -> ((JSONObject) b).getString("cpp_id").equals(g.getString("cpp_id"))))
					brands.add(Store.with(new JSONObject(), "cpp_id", g.getString("cpp_id"), "cpp_name", g.get("cpp_name"), "cpp_logo", g.get("cpp_logo")));
			if (!r.s("cpp_id").isEmpty() && !r.s("cpp_id").equals("0")) l.removeIf(g -> !g.getString("cpp_id").equals(r.s("cpp_id")));
			JSONArray rows = new JSONArray();
			for (JSONObject g : Store.page(l, r.i("page", 1), r.i("pageSize", 10))) {
				JSONObject o = Store.pick(g, "id,tid,cpp_detail_name,cpp_detail_id,car_detail_name,car_detail_id,cpp_detail_image,cpp_name,start_time,end_time,zhi_dao_jia,baoming_count,desc_xc,desc_price,desc_type");
				o.put("type", 1);
				o.put("price_tg", g.getIntValue("price3"));
				o.put("timeDiffer", g.getLongValue("end_time") - System.currentTimeMillis());
				rows.add(o);
			}
			return ok(Store.with(new JSONObject(), "pinPaiList", brands, "rows", rows, "total", l.size()));
		});
		m.put("tuangou/onedetail.x", r -> {
			JSONObject g = byId("groupbuys", r.i("tgcdid", 0));
			if (g == null) return fail("团购不存在");
			JSONObject o = HomeApi.groupbuy(g), d = byId("dealers", g.get("dealer_id")), city = d == null ? null : byId("cities", d.get("city_id"));
			o.put("id", g.getString("id"));
			o.put("cpp_id", o.getString("cpp_id"));
			o.put("cpp_detail_id", o.getString("cpp_detail_id"));
			o.put("price_yq", g.getIntValue("price3"));
			o.put("tuangou_xuzhi", g.get("xuzhi"));
			o.put("introduce", o.getString("car_detail_name") + " 团购，人越多越便宜。");
			o.put("cheshen_color", "黑色,白色,银色");
			o.put("jin_qi_xing_shi", "国VI");
			o.put("serverTime", System.currentTimeMillis());
			o.put("map_city_id", city == null ? "" : city.getString("id"));
			o.put("map_city_name", city == null ? "" : city.get("name"));
			o.put("s4id", d == null ? "" : d.getString("id"));
			o.put("s4_name", d == null ? "" : d.get("name"));
			o.put("s4_city_name", city == null ? "" : city.get("name"));
			o.put("s4_provinces_name", city == null ? "" : city.get("province"));
			o.put("s4_sale_address", d == null ? "" : d.get("address"));
			o.put("s4_map_lat", d == null ? 0 : d.getDoubleValue("lat"));
			o.put("s4_map_lng", d == null ? 0 : d.getDoubleValue("lng"));
			JSONObject mine = first("orders", x -> "groupbuy".equals(x.getString("kind")) && x.getIntValue("ref_id") == g.getIntValue("id") && x.getIntValue("uid") == r.i("uid", 0) && r.i("uid", 0) > 0);
			o.put("bao_ming_flag", mine == null ? 0 : 1);
			o.put("order_id", mine == null ? "" : mine.getString("id"));
			return ok(o);
		});
		Backend.Handler provinces = r -> {
			JSONArray a = new JSONArray();
			for (JSONObject d : dealersFor(r)) {
				String p = byId("cities", d.get("city_id")).getString("province");
				if (a.stream().noneMatch(x -> ((JSONObject) x).getString("provinces_name").equals(p))) a.add(Store.with(new JSONObject(), "provinces_name", p));
			}
			return ok(a);
		};
		Backend.Handler cities = r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : all("cities")) {
				if (!r.s("proName").isEmpty() && !r.s("proName").equals(c.getString("province"))) continue;
				JSONArray dl = new JSONArray();
				for (JSONObject d : dealersFor(r))
					if (d.getIntValue("city_id") == c.getIntValue("id"))
						dl.add(Store.with(Store.pick(d, "id,name,sale_address=address"), "id", d.getString("id"), "map_lat", d.getDoubleValue("lat"), "map_lng", d.getDoubleValue("lng")));
				if (!dl.isEmpty()) a.add(Store.with(new JSONObject(), "city_id", c.getString("id"), "city_name", c.get("name"), "num", dl.size(), "s4_info", dl));
			}
			return ok(a);
		};
		m.put("tuangou/provinces_4s.x", provinces);
		m.put("tejiache/provinces_4s.x", provinces);
		m.put("tuangou/citys_4s.x", cities);
		m.put("tejiache/citys_4s.x", cities);
		// 团购 places to pick the car up (SelectAddressActivity): provinces, then cities
		m.put("tuangou/provinces_sp.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : all("cities"))
				if (a.stream().noneMatch(x -> ((JSONObject) x).getString("provinces_id").equals(c.getString("province_id"))))
					a.add(Store.with(new JSONObject(), "provinces_id", c.getString("province_id"), "provinces_name", c.get("province")));
			return ok(a);
		});
		m.put("tuangou/citys_sp.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : where("cities", "province_id", r.i("provinces_id", 0))) a.add(Store.with(new JSONObject(), "city_id", c.getString("id"), "city_name", c.get("name")));
			return ok(a);
		});
		// 我的团购: the group buys I signed up for
		m.put("tuangou4/mytuangou.x", r -> {
			JSONObject me = Store.me(r);
			int uid = me == null ? r.i("uid", 0) : me.getIntValue("id");
			JSONArray rows = new JSONArray();
			for (JSONObject g : all("groupbuys")) {
				if (first("gbsignups", x -> x.getIntValue("gid") == g.getIntValue("id") && x.getIntValue("uid") == uid) == null) continue;
				JSONObject x = HomeApi.groupbuy(g);
				JSONObject o = Store.pick(x, "id,tid,cpp_detail_name,cpp_detail_id,car_detail_name,car_detail_id,cpp_detail_image,cpp_name,start_time,end_time,zhi_dao_jia,baoming_count");
				o.put("type", 1);
				o.put("price_tg", g.getIntValue("price3"));
				rows.add(o);
			}
			return ok(Store.with(new JSONObject(), "rows", rows, "total", rows.size()));
		});
		m.put("tuangou/addorder.x", r -> {
			JSONObject g = byId("groupbuys", r.i("tgcdid", 0));
			if (g == null) return fail("团购不存在");
			if (r.s("u_name").isEmpty() || r.s("u_phone").length() != 11) return fail("请填写姓名和手机号");
			JSONObject o = OrderApi.order(r, "groupbuy", g.getIntValue("id"), g.getIntValue("style_id"), Integer.parseInt(g.getString("ding_jin")));
			if (o == null) return CircleApi.needLogin();
			o.put("pay_id", r.s("pay_id"));
			Store.add("gbsignups", Store.with(new JSONObject(), "gid", g.getIntValue("id"), "uid", o.get("uid"), "name", r.s("u_name"), "phone", r.s("u_phone"), "create_time", System.currentTimeMillis()));
			return ok(o.getString("id"));
		});
	}

	/** Dealers selling the brand of the series (cpp_detail_id) asked for. */
	static List<JSONObject> dealersFor(Backend.Req r) {
		JSONObject s = byId("series", r.i("cpp_detail_id", 0));
		return where("dealers", d -> s == null || d.getIntValue("brand_id") == s.getIntValue("brand_id"));
	}

	static boolean deposit(JSONObject a, int uid) {
		return first("deposits", d -> d.getIntValue("aid") == a.getIntValue("id") && d.getIntValue("uid") == uid && d.getBooleanValue("paid")) != null;
	}

	/** Auctions as list rows (CarMallItemBeen) under info.rows. */
	static JSONObject auctions(List<JSONObject> l, Backend.Req r) {
		JSONArray rows = new JSONArray();
		for (JSONObject a : Store.page(l, r.i("page", 1), r.i("pageSize", 10))) {
			JSONObject x = HomeApi.auction(a);
			JSONObject o = Store.pick(x, "cpp_detail_name,cpp_detail_id,car_detail_name,car_detail_id,cpp_detail_image,cpp_name,start_time,end_time,zhi_dao_jia,init_price,current_price,chujia_count");
			o.put("id", a.getString("id"));
			o.put("type", 2);
			o.put("jinpai_user_count", String.valueOf(where("bids", "aid", a.get("id")).stream().map(b -> b.get("uid")).distinct().count()));
			o.put("timeDiffer", a.getLongValue("end_time") - System.currentTimeMillis());
			rows.add(o);
		}
		return Store.with(new JSONObject(), "rows", rows, "total", l.size(), "serverTime", System.currentTimeMillis());
	}
}
