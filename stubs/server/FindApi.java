// Part of the backend stand-in (see Backend): the car catalogue (brands, series, styles) and the
// find-a-car paths; also the shaping of catalogue records that the other areas share.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Backend.ok;
import static server.Store.all;
import static server.Store.byId;
import static server.Store.pick;
import static server.Store.where;

/**
 * Registers handlers into the two maps passed to register: one keyed by request path, the other by
 * message number. Each handler is a lambda that reads request fields through Backend.Req and
 * builds fastjson replies from the brands, series, styles and special-price tables held in Store.
 * The helpers below shape those records, and HomeApi and other areas call them too: cover turns a
 * series into a list entry whose price range wan gives in ten-thousands, styleInfo joins a style
 * to its series and brand, and car lays a special-price record over styleInfo and adds price-cut
 * texts. The filter path reads the level, country, price, displacement and gearbox fields, and
 * keeps a series when it passes the level and country tests and at least one of its styles passes
 * the rest.
 */
public class FindApi {
	static final String IMG = "http://img.autoview.example/file/a/";
	static final String WEB = "http://www.carsale.example/";

	static void register(Map<String, Backend.Handler> m, Map<Integer, Backend.Handler> msg) {
		// 品牌列表 A-Z (AsyncHttpGetBrandCar)
		m.put("get/car/pinpai.x", r -> ok(brands()));
		// 品牌下的车系 (AsyncHttpGetBrandCoverCar)
		m.put("get/car/pinpai/detail.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject s : where("series", "brand_id", r.i("parentId", 0)))
				a.add(pick(cover(s), "id,alias_id,alias_name,name,dealer_price,offerCount,picture,create_time,image=picture"));
			return ok(a);
		});
		// 厂商 of a brand (AddChildBrandActivity)
		m.put("get/car/vendor.x", r -> {
			JSONObject b = byId("brands", r.i("parentId", 0));
			if (b == null) return Backend.fail("品牌不存在");
			JSONArray a = new JSONArray();
			for (JSONObject s : where("series", "brand_id", b.get("id")))
				if (a.stream().noneMatch(x -> ((JSONObject) x).getIntValue("id") == s.getIntValue("maker_id")))
					a.add(Store.with(new JSONObject(), "id", s.getIntValue("maker_id"), "name", s.get("maker"), "brandId", b.getString("id"), "brandName", b.get("name"), "isSelect", false));
			return ok(a);
		});
		// 品牌 grouped by initial, hot brands and the find-tab advert (ChooseCar)
		m.put("getaichetong/car/pinpai_hot.x", r -> {
			Map<String, JSONArray> groups = new java.util.TreeMap<>();
			for (Object b : brands()) groups.computeIfAbsent(((JSONObject) b).getString("nameSpell").substring(0, 1).toUpperCase(), k -> new JSONArray()).add(b);
			JSONArray pinpai = new JSONArray(), hot = new JSONArray();
			for (Map.Entry<String, JSONArray> e : groups.entrySet()) pinpai.add(Store.with(new JSONObject(), "key", e.getKey(), "value", e.getValue()));
			for (JSONObject b : where("brands", "hot", 1)) {
				JSONObject o = pick(b, "id,name,nameSpell=spell,hot");
				o.put("logoImage", brandLogo(b.getIntValue("id")));
				o.put("parentId", "0");
				o.put("yi_che_pin_pai_id", b.getString("id"));
				hot.add(o);
			}
			JSONObject o = ok(null);
			o.put("pinpai", pinpai);
			o.put("hot", hot);
			List<JSONObject> ads = StartApi.ads(50001);
			if (!ads.isEmpty()) o.put("advert", pick(ads.get(0), "id,apos,title,digest,cover_image,action"));
			return o;
		});
		// 上市新车: the newest series
		m.put("xuanche/new_car.x", r -> {
			List<JSONObject> l = all("series");
			l.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("id") % 100).thenComparingInt(s -> -s.getIntValue("views")));
			JSONArray a = new JSONArray();
			for (JSONObject s : Store.page(l, 1, r.i("pageSize", 10))) a.add(cover(s));
			return ok(a);
		});
		// 我的关注 (msgType 113: type 0 series) and 浏览历史 (118): series as covers under data.info
		msg.put(113, r -> {
			JSONObject u = Store.me(r);
			if (u == null) return Backend.msgFail("请先登录");
			int type = r.param().getIntValue("type");
			JSONArray a = new JSONArray();
			for (JSONObject x : where("attentions", x -> x.getIntValue("uid") == u.getIntValue("id") && x.getIntValue("type") == type)) {
				JSONObject o = favourite(type, x.get("value_id"));
				if (o != null) a.add(Store.with(o, "create_time", String.valueOf(System.currentTimeMillis())));
			}
			return Backend.msgOk(a);
		});
		msg.put(118, r -> {
			JSONObject u = Store.me(r);
			if (u == null) return Backend.msgFail("请先登录");
			JSONArray a = new JSONArray();
			for (JSONObject x : where("browses", "uid", u.get("id"))) {
				JSONObject s = byId("series", x.get("series_id"));
				if (s != null) a.add(cover(s));
			}
			return Backend.msgOk(a);
		});
		// 条件选车: the count, then the matching series (FilterCar rows at the top level)
		m.put("xuanche/m_total_tiaojianXuanche.x", r -> Store.with(new JSONObject(), "total", filter(r).size()));
		m.put("xuanche/m_tiaojianXuanche.x", r -> {
			List<JSONObject> l = filter(r);
			JSONArray rows = new JSONArray();
			for (JSONObject s : Store.page(l, r.i("page", 1), r.i("pageSize", 10))) {
				JSONObject o = pick(cover(s), "id,alias_name,dealer_price,picture");
				double best = 0;
				for (JSONObject t : all("tejiache"))
					if (seriesOf(t).getIntValue("id") == s.getIntValue("id")) best = Math.max(best, styleOf(t).getIntValue("price") - t.getIntValue("current_price"));
				o.put("jiang_jia_max", best / 10000.0);
				rows.add(o);
			}
			return Store.with(new JSONObject(), "rows", rows, "total", l.size());
		});
	}

	// ---- 条件选车: l level, p price "min-max" in 万 (-1 open), pl displacement "min-max", bsx gearbox, c country ("0"/"" any) ----

	static final Map<String, Integer> LEVELS = Map.of("微型", 1, "小型", 2, "紧凑型", 3, "中大型", 4, "中型", 5, "豪华", 6, "MPV", 7, "跑车", 9, "皮卡", 10);
	static final Map<String, Integer> COUNTRIES = Map.of("自主", 1, "德系", 2, "日系", 3, "美系", 9, "韩系", 10, "法系", 11, "欧系", 12);

	static int levelCode(JSONObject series) {
		String l = series.getString("level");
		if (l.contains("SUV")) return 8;
		String best = "";
		for (String k : LEVELS.keySet()) if (l.startsWith(k) && k.length() > best.length()) best = k;
		return best.isEmpty() ? 0 : LEVELS.get(best);
	}

	static boolean gearboxIs(String code, String gearbox) {
		switch (code) {
			case "1": return gearbox.contains("手动");
			case "3": return gearbox.contains("手自一体");
			case "4": return gearbox.contains("CVT");
			case "5": return gearbox.contains("双离合");
			case "6": return gearbox.contains("E-CVT");
			default: return !gearbox.contains("手动"); // 2, 100: 自动
		}
	}

	static boolean in(String range, double v) {
		if (range == null || range.isEmpty() || range.equals("0")) return true;
		int dash = range.indexOf('-', 1);
		double min = Double.parseDouble(range.substring(0, dash)), max = Double.parseDouble(range.substring(dash + 1));
		return v >= min && (max < 0 || v <= max);
	}

	/** The series with at least one style matching the filter fields of the request. */
	static List<JSONObject> filter(Backend.Req r) {
		String l = r.s("l"), p = r.s("p"), pl = r.s("pl"), bsx = r.s("bsx"), c = r.s("c");
		return where("series", s -> {
			JSONObject b = byId("brands", s.get("brand_id"));
			if (!l.isEmpty() && !l.equals("0") && !l.equals(String.valueOf(levelCode(s)))) return false;
			if (!c.isEmpty() && !c.equals("0") && !c.equals(String.valueOf(COUNTRIES.getOrDefault(b.getString("country"), 1000)))) return false;
			for (JSONObject st : where("styles", "series_id", s.get("id"))) {
				double litres = Double.parseDouble(st.getString("displacement").replaceAll("[^0-9.]", ""));
				if (in(p, st.getIntValue("price") / 10000.0) && in(pl, litres) && (bsx.isEmpty() || bsx.equals("0") || gearboxIs(bsx, st.getString("gearbox"))))
					return true;
			}
			return false;
		});
	}

	/** Brands sorted by their spelling: id, name, nameSpell, logo. */
	static JSONArray brands() {
		List<JSONObject> l = all("brands");
		l.sort(Comparator.comparing(b -> b.getString("spell")));
		JSONArray a = new JSONArray();
		for (JSONObject b : l) {
			JSONObject o = pick(b, "id,name,nameSpell=spell");
			a.add(o);
		}
		return a;
	}

	static String wan(int yuan) {
		return String.valueOf(Math.round(yuan / 100.0) / 100.0).replaceAll("\\.0$", "");
	}

	/** A series as the cover list shows it: maker as name, series as alias. */
	static JSONObject cover(JSONObject s) {
		JSONObject o = new JSONObject(true);
		o.put("id", s.get("id"));
		o.put("alias_id", s.get("id"));
		o.put("alias_name", s.get("name"));
		o.put("name", s.get("maker"));
		o.put("dealer_price", wan(s.getIntValue("min_price")) + "-" + wan(s.getIntValue("max_price")) + "万");
		// advisers quoting the series (the list opens AdviserListActivity when there are any)
		o.put("offerCount", where("quotes", q -> byId("styles", q.get("style_id")).getIntValue("series_id") == s.getIntValue("id")).stream().map(q -> q.get("adviser_id")).distinct().count());
		o.put("picture", seriesImage(s.getIntValue("id")));
		o.put("create_time", 1672502400000L);
		return o;
	}

	/** A favourite (CollectionBeen; type 0 also BrandCarCover): 0 a series, 1 an article, 2 a special car. */
	static JSONObject favourite(int type, Object id) {
		if (type == 0) {
			JSONObject s = byId("series", id);
			if (s == null) return null;
			JSONObject o = cover(s);
			o.put("merchants_min", s.getIntValue("min_price") / 10000.0);
			o.put("cppId", s.getString("brand_id"));
			o.put("level", s.get("level"));
			return o;
		}
		if (type == 1) {
			JSONObject n = byId("news", id);
			return n == null ? null : pick(ArticleApi.article(n), "id,title,cover_image,like_count=zan_count,comment_count");
		}
		JSONObject t = byId("tejiache", id);
		if (t == null) return null;
		JSONObject o = pick(car(t), "id,cpp_name,cpp_detail_name,car_detail_name,cpp_detail_image,current_price,zhi_dao_jia,shoufu,yg=monthFor,yi_chu_shou,pNum,ziying,cppId=cpp_id");
		o.put("price_type", HomeApi.priceType(t));
		return o;
	}

	static String seriesImage(int id) {
		return IMG + "carcover/" + id + ".jpg";
	}

	static String brandLogo(int id) {
		return IMG + "carlogo/" + id + ".png";
	}

	static JSONObject styleOf(JSONObject t) {
		JSONObject s = byId("styles", t.get("style_id"));
		return s == null ? new JSONObject() : s;
	}

	static JSONObject seriesOf(JSONObject t) {
		JSONObject s = byId("series", styleOf(t).get("series_id"));
		return s == null ? new JSONObject() : s;
	}

	/**
	 * The catalogue fields of a style under the names the app's beans use: cpp_* the brand,
	 * cpp_detail_* the series, car_detail_* the style; prices in yuan.
	 */
	static JSONObject styleInfo(Object styleId) {
		JSONObject st = byId("styles", styleId);
		if (st == null) st = new JSONObject();
		JSONObject se = byId("series", st.get("series_id"));
		if (se == null) se = new JSONObject();
		JSONObject b = byId("brands", se.get("brand_id"));
		JSONObject o = new JSONObject(true);
		o.put("cpp_id", se.getIntValue("brand_id"));
		o.put("cpp_name", b == null ? "" : b.getString("name"));
		o.put("cpp_logo", brandLogo(se.getIntValue("brand_id")));
		o.put("second_name", se.getString("maker"));
		o.put("cpp_detail_id", se.getIntValue("id"));
		o.put("cpp_detail_name", se.getString("name"));
		o.put("cpp_detail_image", seriesImage(se.getIntValue("id")));
		o.put("car_detail_id", st.getIntValue("id"));
		o.put("car_detail_name", st.getString("name"));
		o.put("zhi_dao_jia", st.getIntValue("price"));
		o.put("pailiang", st.getString("displacement"));
		o.put("bian_su_xiang", st.getString("gearbox") == null || st.getString("gearbox").contains("手动") ? 0 : 1);
		String img = seriesImage(se.getIntValue("id"));
		o.put("image_array", new JSONArray(java.util.List.<Object>of(img, img.replace(".jpg", "_2.jpg"), img.replace(".jpg", "_3.jpg"))).toJSONString());
		return o;
	}

	/** A special-price car (tejiache record) with its catalogue fields (styleInfo) and texts. */
	static JSONObject car(JSONObject t) {
		JSONObject o = Store.with(t);
		o.putAll(styleInfo(t.get("style_id")));
		int guide = o.getIntValue("zhi_dao_jia"), price = t.getIntValue("current_price");
		o.put("tid", t.get("id"));
		o.put("reduced_price", guide - price);
		o.put("pNum", t.getIntValue("yi_chu_shou"));
		o.put("index_desc1", o.getString("cpp_detail_name") + " " + String.valueOf(o.getString("car_detail_name")).replaceFirst("^\\d+款 ", ""));
		o.put("index_desc2", wan(price) + "万");
		o.put("index_desc3", "直降" + wan(guide - price) + "万");
		return o;
	}

	/** The special-price cars on sale in a city (its own and the nationwide ones), shaped by car(). */
	static List<JSONObject> cars(int cityId) {
		List<JSONObject> l = where("tejiache", t -> t.getIntValue("city_id") == 0 || cityId <= 0 || t.getIntValue("city_id") == cityId);
		l.replaceAll(FindApi::car);
		return l;
	}
}
