// Part of the backend stand-in (see Backend): the home tab (city home page, special-price cars,
// topics, seckills) and the want-to-buy tab.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Backend.ok;
import static server.Store.all;
import static server.Store.byId;
import static server.Store.pick;
import static server.Store.where;

/**
 * Registers the handlers for the home page, the want-to-buy screens, search, the special-price
 * mall, topics and purchase requests. Most of them take the special-price cars from FindApi.cars
 * and cut them down to the fields listed in CAR with pick. The home handler fetches one city's
 * cars once, and topics, brandAreas, browsed and seckills then group that same list, so each group
 * holds only cars on sale there. search builds one paged section per source table, each kept to
 * rows that matches finds the key in, so an empty key leaves every section empty. auction and
 * groupbuy derive the current price and the price cut from bid and sign-up rows, and the history,
 * request and delete handlers add rows to or remove rows from Store tables.
 */
public class HomeApi {
	static final String CAR = "id,cpp_id,cpp_name,cpp_detail_id,cpp_detail_name,cpp_detail_image,car_detail_id,car_detail_name,"
			+ "current_price,zhi_dao_jia,shoufu,monthFor,price_type,ziying,yi_chu_shou,pNum,index_desc1,index_desc2,index_desc3";

	static void register(Map<String, Backend.Handler> m) {
		// 首页 (QcMainFragment) by cityId
		m.put("qctm/indexNew.x", r -> {
			int city = r.i("cityId", 2501);
			List<JSONObject> cars = FindApi.cars(city);
			JSONObject me = Store.me(r), cfg = StartApi.config();
			JSONObject info = new JSONObject(true);
			info.put("adverts", pick(StartApi.ads(10001), "id,apos,title,digest,cover_image,action"));
			info.put("qctmList", pick(StartApi.ads(10002), "id,apos,title,digest,cover_image,action,note"));
			JSONArray now = new JSONArray();
			for (JSONObject c : cars) if (c.getIntValue("now_day") == 1) now.add(pick(c, CAR));
			info.put("nowDayList", now);
			info.put("specialList", topics(cars));
			info.put("pinpaiList", brandAreas(cars));
			info.put("browseList", pick(browsed(cars), "id,cpp_name,cpp_detail_name,cpp_detail_image,reduced_price"));
			info.put("orderList", deals());
			info.put("seckills", seckills(cars));
			info.put("orderNum", cfg.get("order_num"));
			info.put("peoNum", cfg.get("peo_num"));
			info.put("tel", cfg.get("tel"));
			info.put("show_type", me != null && me.getIntValue("show_type") == 2 ? 2 : 1);
			info.put("dealer_id", me == null ? 0 : me.getIntValue("merchant_id"));
			JSONObject o = ok(info);
			o.put("serverTime", String.valueOf(System.currentTimeMillis()));
			return o;
		});
		// 我要买车 (WantBuyCarFragment): banners, shops, special cars
		m.put("seekpurchase/init_new.x", r -> {
			JSONObject info = new JSONObject(true);
			info.put("top_adv", adv(StartApi.ads(40001)));
			info.put("mid_adv", adv(StartApi.ads(40002)));
			info.put("apply_count", StartApi.config().get("apply_count"));
			JSONArray shops = new JSONArray();
			for (JSONObject d : all("dealers")) {
				JSONObject s = pick(d, "name,tel");
				s.put("head", FindApi.IMG + "dealer/" + d.get("id") + ".jpg");
				shops.add(s);
			}
			info.put("shopList", shops);
			JSONArray cars = pick(FindApi.cars(r.i("cityId", 0)), CAR);
			for (Object c : cars) ((JSONObject) c).put("price_type", priceType((JSONObject) c));
			info.put("tejiacheList", cars);
			return ok(info);
		});
		// 附近门店 (BuyCarShopActivity): dealers of the city and the adviser banner
		m.put("seekpurchase/consultantPage.x", r -> {
			JSONArray shops = new JSONArray();
			for (JSONObject d : Store.page(where("dealers", d -> r.i("cityId", 0) <= 0 || d.getIntValue("city_id") == r.i("cityId", 0)), r.i("pageNum", 1), r.i("pageSize", 10)))
				shops.add(Store.with(pick(d, "name,tel"), "head", FindApi.IMG + "dealer/" + d.get("id") + ".jpg"));
			return ok(Store.with(new JSONObject(), "shopList", shops, "consultant", adv(StartApi.ads(40002))));
		});
		// 车身颜色 of a style's series
		m.put("seekpurchase/colorList.x", r -> {
			JSONObject st = byId("styles", r.i("carDetailId", 0));
			int series = st == null ? 0 : st.getIntValue("series_id");
			List<JSONObject> l = where("colors", c -> c.getIntValue("series_id") == series);
			if (l.isEmpty()) l = where("colors", "series_id", 0);
			JSONArray a = new JSONArray();
			for (JSONObject c : l) a.add(Store.with(pick(c, "id,name,value"), "cpp_detail_id", String.valueOf(series)));
			return ok(a);
		});
		// 搜索: query.x gives the first three of each section and records the key; the others page one section
		m.put("zsmc4/query/query.x", r -> {
			if (r.i("uid", 0) > 0 && !r.s("key").isEmpty() && Store.first("searches", x -> x.getString("uid").equals(r.s("uid")) && x.getString("key").equals(r.s("key"))) == null)
				Store.add("searches", Store.with(new JSONObject(), "uid", r.i("uid", 0), "key", r.s("key")));
			return ok(search(r.s("key"), 1, 3));
		});
		for (String q : new String[] {"get_tejiashangcheng", "get_tuangou", "get_xunjiamaiche", "get_taoche", "get_temaihui"})
			m.put("zsmc4/query/" + q + ".x", r -> ok(search(r.s("key"), r.i("page", 1), r.i("pageSize", 10))));
		m.put("zsmc4/query/get_history.x", r -> {
			JSONArray mine = new JSONArray(), hot = new JSONArray();
			for (JSONObject x : where("searches", "uid", r.i("uid", 0))) mine.add(x.get("key"));
			for (JSONObject s : Store.page(where("series", x -> true), 1, 8)) hot.add(s.get("name"));
			return Store.with(ok(null), "uList", mine, "hotList", hot);
		});
		m.put("zsmc4/query/del_history.x", r -> {
			for (JSONObject x : where("searches", "uid", r.i("uid", 0))) Store.remove("searches", x);
			return ok(null);
		});
		// 特卖商城 (CarsShopListActivity): the filter menu, then the cars by ",a,b" filters or a key
		m.put("qctm/tejiache/menu.x", r -> {
			JSONObject info = new JSONObject(true);
			JSONArray levels = new JSONArray(), brands = new JSONArray();
			for (String l : new String[] {"紧凑型车:3", "中型车:4", "SUV:8"}) levels.add(item(l));
			for (JSONObject b : all("brands")) if (!where("tejiache", t -> FindApi.car(t).getIntValue("cpp_id") == b.getIntValue("id")).isEmpty()) brands.add(item(b.getString("name") + ":" + b.get("id")));
			JSONArray prices = new JSONArray(), finance = new JSONArray();
			for (String p : new String[] {"10万以下:0-10", "10-15万:10-15", "15-20万:15-20", "20-30万:20-30", "30万以上:30--1"}) prices.add(item(p));
			for (String f : new String[] {"直降:2", "无忧购:1", "一口价:0"}) finance.add(item(f));
			info.put("chexing", levels);
			info.put("jiage", prices);
			info.put("pinpai", brands);
			info.put("jinrong", finance);
			return ok(info);
		});
		m.put("qctm/tejiache/index.x", r -> {
			List<JSONObject> cars = FindApi.cars(0);
			List<String> type = CircleApi.list(r.s("type")), brand = CircleApi.list(r.s("cppId")), price = CircleApi.list(r.s("p")), jr = CircleApi.list(r.s("jr"));
			cars.removeIf(c -> !type.isEmpty() && !type.contains(String.valueOf(FindApi.levelCode(byId("series", c.get("cpp_detail_id")))))
					|| !brand.isEmpty() && !brand.contains(c.getString("cpp_id"))
					|| !jr.isEmpty() && !jr.contains(c.getString("price_type"))
					|| !price.isEmpty() && price.stream().noneMatch(p -> FindApi.in(p, c.getIntValue("current_price") / 10000.0))
					|| !r.s("key").isEmpty() && !matches(r.s("key"), c, CAR_TEXT));
			JSONObject info = new JSONObject(true);
			info.put("rows", pick(Store.page(cars, r.i("page", 1), 10), CAR));
			info.put("total", cars.size());
			if (cars.isEmpty()) info.put("hotList", pick(browsed(FindApi.cars(0)), CAR));
			return ok(info);
		});
		// 我要买车 (NeedBuyCarActivity): the count, the request, then matching cars
		m.put("seekpurchase/qctm/qg_count.x", r -> ok(Store.with(new JSONObject(), "apply_count", String.valueOf(StartApi.config().getIntValue("apply_count") + all("seeks").size()))));
		m.put("seekpurchase/qctm/qg_submit.x", r -> {
			if (r.s("phoneNum").length() != 11) return Backend.fail("请输入正确的手机号");
			Store.add("seeks", Store.with(r.fields(), "create_time", System.currentTimeMillis()));
			return ok("提交成功");
		});
		m.put("qctm/tejiache/maiche_list.x", r -> {
			List<JSONObject> cars = FindApi.cars(0);
			List<JSONObject> same = new ArrayList<>(cars);
			same.removeIf(c -> c.getIntValue("cpp_detail_id") != r.i("cppDetailId", 0));
			return ok(pick(Store.page(same.isEmpty() ? browsed(cars) : same, r.i("page", 1), 10), CAR));
		});
		// 新车专题 (ActTopicActivity)
		m.put("qctm/special/list.x", r -> {
			JSONObject t = byId("topics", r.i("sid", 0));
			if (t == null) return Backend.fail("专题不存在");
			JSONArray list = new JSONArray();
			for (String id : t.getString("tejiache_ids").split(",")) list.add(pick(FindApi.car(byId("tejiache", id)), CAR));
			JSONObject o = pick(t, "id,name");
			o.put("image", FindApi.IMG + "special/" + t.get("id") + ".jpg");
			o.put("start_time", String.valueOf(System.currentTimeMillis() - 86400000L));
			o.put("end_time", String.valueOf(System.currentTimeMillis() + 86400000L * 14));
			o.put("list", r.i("page", 1) > 1 ? new JSONArray() : list);
			return ok(o);
		});
		// 提交求购
		m.put("seekpurchase/submit.x", r -> {
			if (r.s("phoneNum").isEmpty() || r.s("name").isEmpty()) return Backend.fail("请填写手机号和姓名");
			JSONObject o = r.fields();
			JSONObject me = Store.me(r);
			o.put("uid", me == null ? 0 : me.get("id"));
			o.put("create_time", System.currentTimeMillis());
			Store.add("seeks", o);
			return ok("提交成功");
		});
	}

	// ---- 搜索 (SearchSomethingActivity, MoreAcitivity) ----

	static boolean matches(String key, JSONObject o, String... fields) {
		if (key.isEmpty()) return false;
		for (String f : fields) if (String.valueOf(o.get(f)).toLowerCase().contains(key.toLowerCase())) return true;
		return false;
	}

	static final String[] CAR_TEXT = {"cpp_name", "cpp_detail_name", "car_detail_name", "second_name"};

	static JSONObject section(String name, List<JSONObject> all, String keys, int page, int size) {
		JSONObject o = new JSONObject(true);
		o.put("name", name);
		o.put("total", all.size());
		o.put("firstFlag", "0");
		o.put("list", pick(Store.page(all, page, size), keys));
		return o;
	}

	/** Every section of a search: news, sales, auctions, group buys, series, special cars. */
	static JSONObject search(String key, int page, int size) {
		JSONObject info = new JSONObject(true);
		List<JSONObject> news = where("news", n -> matches(key, n, "title", "digest", "menu_name"));
		news.replaceAll(ArticleApi::article);
		// forum posts (blogs) come as menu_id -9999 rows, their title as the digest
		for (JSONObject b : where("blogs", b -> matches(key, b, "title", "content")))
			news.add(Store.with(b, "menu_id", -9999, "digest", b.get("title"), "zan_random", CircleApi.list(b.getString("zan")).size(), "comment_count", where("bcomments", "bid", b.get("id")).size()));
		info.put("news", section("买车帮", news, "id,title,name=title,menu_id,menu_name,content=digest,cover_image,click_count,zan_count,like_count=zan_count,zan_random,comment_count,jing,hot,show_flag", page, size));
		List<JSONObject> sales = new ArrayList<>();
		for (JSONObject s : all("sales"))
			for (String st : s.getString("style_ids").split(",")) {
				JSONObject o = Store.with(FindApi.styleInfo(st), "id", s.get("id"));
				JSONObject series = byId("series", o.get("cpp_detail_id")), city = byId("cities", s.get("city_id"));
				o.put("level", series.get("level"));
				o.put("dealer_price", FindApi.cover(series).get("dealer_price"));
				o.put("picture", o.get("cpp_detail_image"));
				o.put("map_city", city == null ? "" : city.get("name"));
				o.put("map_province", city == null ? "" : city.get("province"));
				if (matches(key, o, CAR_TEXT) || matches(key, s, "title")) sales.add(o);
			}
		info.put("teMaiHuis", section("特卖汇", sales, "id,cpp_name,second_name,cpp_detail_name,car_detail_name,cpp_detail_id,dealer_price,zhi_dao_jia,level,cpp_detail_image,picture,map_province,map_city", page, size));
		List<JSONObject> auctions = where("auctions", a -> true);
		auctions.replaceAll(HomeApi::auction);
		auctions.removeIf(a -> !matches(key, a, CAR_TEXT));
		info.put("jingPais", section("竞拍", auctions, "id,cpp_name,cpp_detail_name,car_detail_name,current_price,end_time,chujia_count,cpp_detail_image,init_price", page, size));
		List<JSONObject> groups = where("groupbuys", g -> true);
		groups.replaceAll(HomeApi::groupbuy);
		groups.removeIf(g -> !matches(key, g, CAR_TEXT));
		info.put("tuanGous", section("团购", groups, "tid,tgcdid,car_detail_name,cpp_detail_name,cpp_name,cpp_detail_id,baoming_count,price1,price2,price3,u_count1,u_count2,u_count3,desc_price,desc_xc,desc_type,end_time", page, size));
		List<JSONObject> series = new ArrayList<>();
		for (JSONObject s : all("series")) {
			JSONObject st = Store.first("styles", "series_id", s.get("id"));
			JSONObject o = FindApi.styleInfo(st == null ? 0 : st.get("id"));
			o.put("picture", o.get("cpp_detail_image"));
			o.put("level", FindApi.levelCode(s));
			o.put("dealer_price", FindApi.cover(s).get("dealer_price"));
			if (matches(key, o, "cpp_name", "cpp_detail_name", "second_name")) series.add(o);
		}
		info.put("pinPais", section("询价买车", series, "cpp_detail_id,cpp_id,second_name,cpp_name,cpp_detail_name,picture,level,dealer_price", page, size));
		List<JSONObject> cars = FindApi.cars(0);
		cars.removeIf(c -> !matches(key, c, CAR_TEXT));
		info.put("teJiaChes", section("特价车", cars, "id,cpp_name,cpp_detail_name,car_detail_name,current_price,zhi_dao_jia,cpp_detail_image,ziying,shoufu,price_type,yi_chu_shou", page, size));
		return info;
	}

	/** An auction with its car, its current price (highest bid) and bid count. */
	static JSONObject auction(JSONObject a) {
		JSONObject o = Store.with(a);
		o.putAll(FindApi.styleInfo(a.get("style_id")));
		List<JSONObject> bids = where("bids", "aid", a.get("id"));
		int price = a.getIntValue("init_price");
		for (JSONObject b : bids) price = Math.max(price, b.getIntValue("money"));
		o.put("current_price", price);
		o.put("chujia_count", String.valueOf(bids.size()));
		return o;
	}

	/** A group buy with its car and sign-up count; tgcdid is its id. */
	static JSONObject groupbuy(JSONObject g) {
		JSONObject o = Store.with(g);
		o.putAll(FindApi.styleInfo(g.get("style_id")));
		o.put("tgcdid", g.getString("id"));
		o.put("tid", g.getString("id"));
		int n = where("gbsignups", "gid", g.get("id")).size();
		o.put("baoming_count", n);
		int price = n >= g.getIntValue("u_count3") ? g.getIntValue("price3") : n >= g.getIntValue("u_count2") ? g.getIntValue("price2") : g.getIntValue("price1");
		o.put("desc_price", o.getIntValue("zhi_dao_jia") - price);
		o.put("desc_xc", 0);
		o.put("desc_type", 1);
		return o;
	}

	/** The kind the want-to-buy tab and the order screens show: a special price (0) or a loan (1); a price cut (2) is a special price. */
	static int priceType(JSONObject c) {
		return c.getIntValue("price_type") == 1 ? 1 : 0;
	}

	/** A special-price car as SpecialCar and the detail screens read it: car fields, dealer, stock, colours. */
	static JSONObject specialCar(JSONObject c) {
		JSONObject o = Store.with(c);
		JSONObject d = byId("dealers", c.get("dealer_id")), city = d == null ? null : byId("cities", d.get("city_id"));
		o.put("s4id", d == null ? 0 : d.getIntValue("id"));
		o.put("s4Name", d == null ? "平台直营" : d.get("name"));
		o.put("s4City_name", city == null ? "" : city.get("name"));
		o.put("s4Provinces_name", city == null ? "" : city.get("province"));
		o.put("ku_cun", c.getIntValue("stock"));
		o.put("ding_jin", 500);
		o.put("code", 1);
		o.put("order_flag", 0);
		o.put("ding_jin_status", 0);
		o.put("create_time", System.currentTimeMillis() - 86400000L * 3);
		o.put("start_time", System.currentTimeMillis() - 86400000L * 3);
		o.put("end_time", System.currentTimeMillis() + 86400000L * 30);
		o.put("jin_qi_xing_shi", "国VI");
		o.put("gouche_xuzhi", "支付定金后保留车辆7天，到店验车后支付尾款。");
		o.put("fu_jia_desc", "含购置税及上牌服务");
		o.put("introduce", o.getString("car_detail_name") + "，现车充足，欢迎到店试驾。");
		List<String> colors = new ArrayList<>();
		for (String id : CircleApi.list(c.getString("color_ids"))) colors.add(byId("colors", id).getString("name"));
		o.put("cheshen_color", String.join(",", colors));
		return o;
	}

	/** A filter item "key:value". */
	static JSONObject item(String kv) {
		int c = kv.lastIndexOf(':');
		return Store.with(new JSONObject(), "key", kv.substring(0, c), "value", kv.substring(c + 1), "type", 0, "isCheck", false);
	}

	static JSONObject adv(List<JSONObject> ads) {
		JSONObject o = new JSONObject(true);
		if (ads.isEmpty()) return o;
		JSONObject a = ads.get(0);
		o.put("pic", a.get("cover_image"));
		o.put("title", a.get("title"));
		o.put("url", JSONObject.parseObject(a.getString("action")).getString("url"));
		return o;
	}

	/** 直降好车: each topic with its cars on sale here (only topics with two or more). */
	static JSONArray topics(List<JSONObject> cars) {
		JSONArray a = new JSONArray();
		for (JSONObject t : all("topics")) {
			JSONArray list = new JSONArray();
			for (String id : t.getString("tejiache_ids").split(","))
				for (JSONObject c : cars) if (c.getString("id").equals(id)) list.add(pick(c, CAR));
			if (list.size() < 2) continue;
			JSONObject o = pick(t, "id,type,name,cpp_id=brand_id");
			o.put("image", FindApi.IMG + "special/" + t.get("id") + ".jpg");
			o.put("list", list);
			a.add(o);
		}
		return a;
	}

	/** 品牌城: brands with three or more cars on sale here. */
	static JSONArray brandAreas(List<JSONObject> cars) {
		JSONArray a = new JSONArray();
		for (JSONObject b : all("brands")) {
			JSONArray list = new JSONArray();
			for (JSONObject c : cars) if (c.getIntValue("cpp_id") == b.getIntValue("id")) list.add(pick(c, CAR));
			if (list.size() < 3) continue;
			JSONObject o = new JSONObject(true);
			o.put("id", b.get("id"));
			o.put("cpp_id", b.get("id"));
			o.put("name", b.get("name"));
			o.put("type", 1);
			o.put("image", FindApi.IMG + "brandarea/" + b.get("id") + ".jpg");
			o.put("list", list);
			a.add(o);
		}
		return a;
	}

	/** 浏览排行: the most viewed cars, one a series. */
	static List<JSONObject> browsed(List<JSONObject> cars) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : cars) if (l.stream().noneMatch(x -> x.getIntValue("cpp_detail_id") == c.getIntValue("cpp_detail_id"))) l.add(c);
		l.sort(Comparator.comparingInt((JSONObject c) -> FindApi.seriesOf(c).getIntValue("views")).reversed());
		return Store.page(l, 1, 5);
	}

	/** 最近成交 ticker. */
	static JSONArray deals() {
		JSONArray a = new JSONArray();
		for (JSONObject d : all("deals")) {
			JSONObject t = byId("tejiache", d.get("tejiache_id"));
			JSONObject o = pick(d, "u_phone");
			o.put("cppDetailName", t == null ? "" : FindApi.seriesOf(t).getString("name"));
			a.add(o);
		}
		return a;
	}

	static JSONArray seckills(List<JSONObject> cars) {
		JSONArray a = new JSONArray();
		for (JSONObject s : all("seckills")) {
			JSONObject c = null;
			for (JSONObject x : cars) if (x.getIntValue("id") == s.getIntValue("tejiache_id")) c = x;
			if (c != null) a.add(seckill(s, c));
		}
		return a;
	}

	static JSONObject seckill(JSONObject s, JSONObject c) {
		JSONObject o = pick(c, "cpp_id,cpp_name,cpp_detail_id,cpp_detail_name,cpp_detail_image,car_detail_id,car_detail_name,zhi_dao_jia");
		o.putAll(pick(s, "id,current_price,bao_ming,ding_jin,status,end_time,cheshen_color=color"));
		o.put("toid", c.get("id"));
		o.put("start_time", String.valueOf(s.get("start_time")));
		o.put("create_time", String.valueOf(s.get("start_time")));
		o.put("timedif", Math.max(0, s.getLongValue("end_time") - System.currentTimeMillis()));
		String img = c.getString("cpp_detail_image");
		o.put("shouye_image", new JSONArray(List.<Object>of(img, img.replace(".jpg", "_2.jpg"))).toJSONString());
		o.put("image_array", o.get("shouye_image"));
		o.put("cusPhone", StartApi.config().get("tel"));
		return o;
	}
}
