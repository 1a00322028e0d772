// Part of the backend stand-in (see Backend): the series page and its tabs (summary with styles and
// adviser quotes, word of mouth, price cuts, test reports, fuel use, colours) and series follows.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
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

public class SeriesApi {
	static final String[] SCORES = {"wai_guan_score", "nei_shi_score", "kong_jian_score", "dong_li_score", "cao_kong_score", "pei_zhi_score", "shu_shi_du_score", "xing_jia_bi_score"};
	/** addkoubei.x score fields, in the order of SCORES. */
	static final String[] SCORE_FIELDS = {"wgs", "nss", "kjs", "dls", "cks", "pzs", "ssd", "xjbs"};

	static void register(Map<String, Backend.Handler> m, Map<Integer, Backend.Handler> msg) {
		// 综述 (CarSetInfoFragment2): styles grouped by engine with quotes, same-level series, reviews
		for (String p : new String[] {"zsmc3/m_zongshu.x", "zsmc2/m_zongshu.x", "m_zongshu.x", "zsmc2/cardetail/m_zongshu.x", "zsmc2/cardetail/saleList.x"}) m.put(p, SeriesApi::summary);
		// 口碑 scores and tags, then its review list
		Backend.Handler koubei = r -> {
			JSONObject s = byId("series", r.i("cppDetailId", 0));
			if (s == null) return fail("车系不存在");
			List<JSONObject> rv = reviews(s.getIntValue("id"));
			JSONObject o = new JSONObject(true);
			o.put("goodTag", tags(rv, "good"));
			o.put("badTag", tags(rv, "bad"));
			o.put("location", location(s));
			JSONArray list = new JSONArray();
			for (JSONObject x : Store.page(rv, r.i("page", 1), r.i("pageSize", 10))) list.add(review(x, Store.me(r)));
			o.put("reviewList", list);
			return o;
		};
		m.put("m_koubei.x", koubei);
		// CarMouthFragment (NetworkRequest) reads the same under info, with result 1
		m.put("zsmc2/cardetail/m_koubei.x", r -> {
			JSONObject o = (JSONObject) koubei.handle(r);
			return o.containsKey("result") ? o : ok(o);
		});
		// type 1: newest first, else most agreed first
		m.put("zsmc2/cardetail/m_koubei_list.x", r -> {
			List<JSONObject> rv = reviews(r.i("cppDetailId", 0));
			if (r.i("type", 0) != 1) rv.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("agree")).reversed());
			JSONArray list = new JSONArray();
			for (JSONObject x : Store.page(rv, r.i("page", 1), r.i("pageSize", 10))) list.add(review(x, Store.me(r)));
			return Store.with(ok(list), "total", rv.size());
		});
		m.put("zsmc2/cardetail/koubei_addzan.x", r -> {
			JSONObject x = byId("reviews", r.i("id", 0));
			if (x == null) return fail("口碑不存在");
			x.put("agree", x.getIntValue("agree") + 1);
			return ok("点赞成功");
		});
		m.put("zsmc2/cardetail/addkoubei.x", r -> {
			JSONObject u = Store.me(r);
			if (u == null) return CircleApi.needLogin();
			JSONObject st = byId("styles", r.i("carDetailId", 0));
			if (st == null) st = Store.first("styles", "series_id", r.i("cppDetailId", 0));
			if (st == null) return fail("请选择车型");
			if (r.s("content").length() < 5) return fail("口碑内容太短");
			JSONArray scores = new JSONArray();
			for (String f : SCORE_FIELDS) scores.add(Math.max(1, Math.min(5, r.i(f, 5))));
			Store.add("reviews", Store.with(new JSONObject(), "uid", u.getIntValue("id"), "style_id", st.getIntValue("id"), "title", "",
					"content", r.s("content"), "scores", scores, "good", r.s("goodTag"), "bad", r.s("badTag"), "agree", 0, "create_time", System.currentTimeMillis()));
			return ok("提交成功");
		});
		// 降价 (CarPriceFragment): adviser quotes of the series' styles, cheapest first
		m.put("zsmc3_getCppDetailDepreciate.x", r -> {
			List<JSONObject> l = quotes(r.i("cppDetailId", 0), r.i("cityId", 0));
			l.sort(Comparator.comparingInt(q -> q.getIntValue("offer")));
			JSONObject info = new JSONObject();
			info.put("list", Store.page(l, r.i("page", 1), r.i("pageSize", 10)));
			info.put("total", l.size());
			return ok(info);
		});
		// 评测 (CarTestFragment): the series' articles
		m.put("zsmc2/cardetail/m_pingce.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject n : Store.page(where("news", "series_id", r.i("cppDetailId", 0)), r.i("page", 1), r.i("pageSize", 10))) {
				JSONObject o = pick(ArticleApi.article(n), "id,title,cover_image,create_time,comment_count,like_count=zan_count");
				o.put("content", new JSONArray(List.<Object>of(n.getString("digest"))));
				a.add(o);
			}
			return ok(a);
		});
		// 油耗 of each style
		m.put("zsmc2/cardetail/youhao.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject st : where("styles", "series_id", r.i("cppDetailId", 0))) {
				float oil = Float.parseFloat(st.getString("oil").replace("L", ""));
				JSONObject o = new JSONObject(true);
				o.put("id", st.getString("id"));
				o.put("pinpai_desc", st.getString("name").replaceFirst("^\\d+款 ", ""));
				o.put("nian_xian", st.getIntValue("year"));
				o.put("zonghe", oil);
				o.put("shiqu", Math.round(oil * 12.5f) / 10f);
				o.put("shijiao", Math.round(oil * 8.5f) / 10f);
				o.put("wangyou", Math.round(oil * 11.5f) / 10f);
				a.add(o);
			}
			return ok(a);
		});
		// 车身颜色 with picture counts
		m.put("zsmc2/cardetail/picture_color.x", r -> {
			int sid = r.i("cppDetailId", 0);
			List<JSONObject> l = where("colors", "series_id", sid);
			if (l.isEmpty()) l = where("colors", "series_id", 0);
			JSONArray a = new JSONArray();
			for (JSONObject c : l) {
				JSONObject o = pick(c, "id,name,value");
				o.put("cpp_detail_id", sid);
				o.put("default_car_image", FindApi.seriesImage(sid));
				o.put("count_of_part_wai_guan", 8);
				o.put("count_of_part_nei_shi", 6);
				o.put("count_of_part_kong_jian", 4);
				o.put("image_total", 18);
				a.add(o);
			}
			return ok(a);
		});
		// 车款 (CarStyleDetailActivity): one style, its loan and local offers
		m.put("zsmc3/m_cardetailid.x", r -> {
			JSONObject st = byId("styles", r.i("carDetailId", 0));
			if (st == null) return fail("车款不存在");
			JSONObject se = byId("series", st.get("series_id")), b = byId("brands", se.get("brand_id"));
			JSONObject l = new JSONObject(true);
			l.put("chekuanid", st.getIntValue("id"));
			l.put("chekuanname", st.get("name"));
			l.put("yiChekuanId", st.getIntValue("id"));
			l.put("pdid", se.getIntValue("id"));
			l.put("chexingname", se.get("name"));
			l.put("pid", b.getIntValue("id"));
			l.put("pingpainame", b.get("name"));
			l.put("firstid", b.getIntValue("id"));
			l.put("firstname", b.get("name"));
			l.put("plogo", FindApi.brandLogo(b.getIntValue("id")));
			l.put("picture", FindApi.seriesImage(se.getIntValue("id")));
			l.put("jiage", st.getIntValue("price"));
			l.put("minprice", se.getIntValue("min_price") / 10000.0);
			l.put("maxprice", se.getIntValue("max_price") / 10000.0);
			l.put("jibie", FindApi.levelCode(se));
			l.put("nianxian", st.getIntValue("year"));
			l.put("pailiang", st.get("displacement"));
			l.put("biansuxiang", st.getString("gearbox").contains("手动") ? 0 : 1);
			l.put("youhao", Double.parseDouble(st.getString("oil").replace("L", "")));
			l.put("baoxiu", "3年或10万公里");
			l.put("jin_qi_xing_shi", "国VI");
			List<JSONObject> q = quotes(se.getIntValue("id"), r.i("cityId", 0));
			q.removeIf(x -> x.getIntValue("car_detail_id") != st.getIntValue("id"));
			int min = 0, max = 0;
			for (JSONObject x : q) {
				min = min == 0 ? x.getIntValue("offer") : Math.min(min, x.getIntValue("offer"));
				max = Math.max(max, x.getIntValue("offer"));
			}
			JSONObject info = new JSONObject(true);
			info.put("location", l);
			info.put("platform_gift", "");
			info.put("dk", Store.with(new JSONObject(), "shoufu", Math.round(st.getIntValue("price") * 0.3f), "yg", Math.round(st.getIntValue("price") * 0.7f / 36)));
			info.put("qk", (float) st.getIntValue("price"));
			info.put("reserveCount", where("orders", "style_id", st.get("id")).size());
			info.put("cityMinOffer", min);
			info.put("cityMaxOffer", max);
			return ok(info);
		});
		// 车款的顾问报价 (CarStyleDescriptionFragment): type 1 by price (asc 1 ascending), else by score
		m.put("zsmc3_cardetailServiceOfferList.x", r -> {
			JSONObject st = byId("styles", r.i("carDetailId", 0));
			if (st == null) return fail("车款不存在");
			List<JSONObject> l = quotes(st.getIntValue("series_id"), 0);
			l.removeIf(q -> !q.getString("car_detail_id").equals(st.getString("id")));
			Comparator<JSONObject> c = r.i("type", 0) == 1 ? Comparator.comparingInt(q -> q.getIntValue("offer")) : Comparator.comparingDouble(q -> -q.getFloatValue("service_score"));
			l.sort(r.i("asc", 1) == 1 || r.i("type", 0) != 1 ? c : c.reversed());
			return Store.with(ok(Store.page(l, r.i("page", 1), r.i("pageSize", 10))), "total", l.size());
		});
		// 经销商报价 of a series (AskPriceActivity): the dealers quoting it, cheapest first; asking them answers true
		m.put("chexing/getDealersInfo.x", r -> {
			Map<String, JSONObject> byDealer = new LinkedHashMap<>();
			List<JSONObject> l = quotes(r.i("cppDetailId", 0), r.i("cityId", 0));
			l.sort(Comparator.comparingInt(q -> q.getIntValue("offer")));
			for (JSONObject q : l) {
				JSONObject d = byId("dealers", q.get("dealer_id"));
				JSONObject o = byDealer.computeIfAbsent(d.getString("id"), k -> Store.with(new JSONObject(), "dealerId", k, "dealerShortName", d.get("name"), "address", d.get("address"),
						"tel400", d.get("tel"), "longitude", d.getString("lng"), "latitude", d.getString("lat"), "bizMode", "4S店", "saleRange", "本市",
						"minPrice", FindApi.wan(q.getIntValue("offer")), "vendorPrice", FindApi.wan(q.getIntValue("jia_ge")), "promotePrice", FindApi.wan(q.getIntValue("jia_ge") - q.getIntValue("offer")),
						"newsTitle", q.getString("pinpai_desc") + " 限时优惠", "newsRemainingDays", "7", "newsUrl", FindApi.WEB + "wap/article/1.html"));
				o.put("maxPrice", FindApi.wan(q.getIntValue("offer")));
			}
			return ok(Store.page(new ArrayList<>(byDealer.values()), r.i("page", 1), r.i("pageSize", 10)));
		});
		m.put("add/yiCheOrder.x", r -> r.s("mobile").length() == 11 && !r.s("userName").isEmpty() ? "true" : "false");
		// 图片 of a series by part (1 外观, 2 内饰, 3 空间; 0 all) and colour: rows
		m.put("chexing/picture.x", r -> {
			int sid = r.i("cppDetailId", 0), part = r.i("part", 0), color = r.i("colorId", 0);
			JSONArray rows = new JSONArray();
			int n = 0;
			for (JSONObject st : where("styles", "series_id", sid))
				for (int p = 1; p <= 3; p++)
					for (int k = 1; k <= 3; k++) {
						n++;
						if (part > 0 && p != part) continue;
						JSONObject o = new JSONObject(true);
						o.put("id", st.getIntValue("id") * 100 + n);
						o.put("car_detail_id", st.getIntValue("id"));
						o.put("cpp_detail_id", sid);
						o.put("color_id", color);
						o.put("part_type", p);
						o.put("image_of_part_type", p);
						o.put("status", 1);
						o.put("pinpai_desc", st.getString("name"));
						o.put("yi_che_url", FindApi.IMG + "carpic/" + st.get("id") + "_" + p + "_" + k + ".jpg");
						rows.add(o);
					}
			List<Object> page = Store.page(rows, r.i("page", 1), r.i("pageSize", 20));
			return Store.with(new JSONObject(), "rows", page, "total", rows.size());
		});
		// 降价详情 of a series at a dealer (CarPriceLoader): Datas
		m.put("m_jiangjia_single.x", r -> {
			int sid = r.i("cpp_detail_id", 0), dealer = r.i("dealerid", 0);
			JSONArray a = new JSONArray();
			for (JSONObject q : quotes(sid, 0)) {
				if (dealer > 0 && q.getIntValue("dealer_id") != dealer) continue;
				JSONObject d = byId("dealers", q.get("dealer_id")), se = byId("series", sid), b = byId("brands", se.get("brand_id"));
				JSONObject st = byId("styles", q.get("car_detail_id")), c = byId("cities", d.get("city_id"));
				JSONObject o = new JSONObject(true);
				o.put("carId", st.getIntValue("id"));
				o.put("carName", st.get("name"));
				o.put("carYearType", st.getIntValue("year"));
				o.put("carTransmissionType", st.get("gearbox"));
				o.put("cbId", b.getIntValue("id"));
				o.put("cbName", b.get("name"));
				o.put("csId", sid);
				o.put("csShowName", se.get("name"));
				o.put("csLevelId", FindApi.levelCode(se));
				o.put("carImage", FindApi.seriesImage(sid));
				o.put("carReferPrice", st.getIntValue("price") / 10000.0);
				o.put("vendorprice", q.getIntValue("offer") / 10000.0);
				o.put("salePrice", q.getIntValue("offer") / 10000.0);
				o.put("favorablePrice", (st.getIntValue("price") - q.getIntValue("offer")) / 10000.0);
				o.put("discount", Math.round(q.getIntValue("offer") * 100.0 / st.getIntValue("price")) / 10.0);
				o.put("vendorId", d.getIntValue("id"));
				o.put("dealerName", d.get("name"));
				o.put("vendorSaleAddr", d.get("address"));
				o.put("dealerTel400", Long.parseLong(d.getString("tel").replace("-", "")));
				o.put("ciytID", c.getIntValue("id"));
				o.put("cItyName", c.get("name"));
				o.put("longitude", d.getString("lng"));
				o.put("latitude", d.getString("lat"));
				o.put("startDateTime", "2023-10-01");
				o.put("endDateTime", "2023-12-31");
				o.put("storeState", 1);
				o.put("isPresent", q.getString("gift").isEmpty() ? 0 : 1);
				a.add(o);
			}
			int from = Math.max(0, r.i("startRcord", 1) - 1);
			return Store.with(new JSONObject(), "Datas", a.subList(Math.min(from, a.size()), Math.min(a.size(), Math.max(from, r.i("endRecord", 100)))), "total", a.size());
		});
		// 全部购车评价 (CarSetCommentAllActivity): info.reviewList
		m.put("zsmc3_gouchepingjia.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject x : Store.page(reviews(r.i("cppDetailId", 0)), r.i("page", 1), r.i("pageSize", 10))) {
				JSONObject u = byId("users", x.get("uid"));
				a.add(Store.with(new JSONObject(), "id", x.getString("id"), "uid", x.getString("uid"), "u_nick", u == null ? "网友" : u.get("nick"),
						"content", x.get("content"), "create_time", x.getString("create_time")));
			}
			return ok(Store.with(new JSONObject(), "reviewList", a));
		});
		// 配置: one style (m_chexingxiangxi.x: xiangxi of {t, x:[{k, v}]}) or several compared (m_chexingduibi.x: peizhi of {t, x:[{k, v:[..]}]})
		m.put("m_chexingxiangxi.x", r -> {
			JSONObject st = byId("styles", r.i("chekuanId", r.i("id", 0)));
			if (st == null) return fail("车款不存在");
			JSONArray groups = new JSONArray();
			for (Map.Entry<String, List<String[]>> g : config(st).entrySet()) {
				JSONArray x = new JSONArray();
				for (String[] kv : g.getValue()) x.add(Store.with(new JSONObject(), "k", kv[0], "v", kv[1]));
				groups.add(Store.with(new JSONObject(), "t", g.getKey(), "x", x));
			}
			return Store.with(ok(null), "xiangxi", groups);
		});
		m.put("m_chexingduibi.x", r -> {
			List<JSONObject> styles = new ArrayList<>();
			for (String id : CircleApi.list(r.s("ids"))) if (byId("styles", id) != null) styles.add(byId("styles", id));
			JSONArray groups = new JSONArray();
			if (!styles.isEmpty())
				for (Map.Entry<String, List<String[]>> g : config(styles.get(0)).entrySet()) {
					JSONArray x = new JSONArray();
					for (int i = 0; i < g.getValue().size(); i++) {
						JSONArray v = new JSONArray();
						for (JSONObject st : styles) v.add(config(st).get(g.getKey()).get(i)[1]);
						x.add(Store.with(new JSONObject(), "k", g.getValue().get(i)[0], "v", v));
					}
					groups.add(Store.with(new JSONObject(), "t", g.getKey(), "x", x));
				}
			return Store.with(new JSONObject(), "peizhi", groups);
		});
		// 关注车系 (msgType 102: valueId, type 0; answers the new record's id) and 取消 (104: id)
		msg.put(102, r -> {
			JSONObject u = Store.me(r);
			if (u == null) return Backend.msgFail("请先登录");
			JSONObject p = r.param();
			JSONObject a = Store.first("attentions", x -> x.getIntValue("uid") == u.getIntValue("id") && x.getIntValue("type") == p.getIntValue("type")
					&& x.getIntValue("value_id") == p.getIntValue("valueId"));
			if (a == null) a = Store.add("attentions", Store.with(new JSONObject(), "uid", u.getIntValue("id"), "type", p.getIntValue("type"), "value_id", p.getIntValue("valueId")));
			return Backend.msgOk(a.getIntValue("id"));
		});
		msg.put(104, r -> {
			JSONObject u = Store.me(r), a = byId("attentions", r.param().getIntValue("id"));
			if (u == null) return Backend.msgFail("请先登录");
			if (a != null && a.getIntValue("uid") == u.getIntValue("id")) Store.remove("attentions", a);
			return Backend.msgOk("取消成功");
		});
	}

	/** A style's configuration table: group title to [key, value] rows (same rows for every style). */
	static Map<String, List<String[]>> config(JSONObject st) {
		JSONObject se = byId("series", st.get("series_id")), b = byId("brands", se.get("brand_id"));
		Map<String, List<String[]>> c = new LinkedHashMap<>();
		c.put("基本参数", List.of(new String[] {"车型名称", se.getString("name") + " " + st.getString("name")}, new String[] {"厂商", se.getString("maker")},
				new String[] {"品牌", b.getString("name")}, new String[] {"级别", se.getString("level")}, new String[] {"厂商指导价", FindApi.wan(st.getIntValue("price")) + "万"},
				new String[] {"年款", st.getString("year") + "款"}));
		c.put("发动机", List.of(new String[] {"排量", st.getString("displacement")}, new String[] {"最大功率", st.getString("power")},
				new String[] {"最大马力", horsepower(st) + "马力"}, new String[] {"燃料形式", st.getString("fuel")}, new String[] {"环保标准", "国VI"}));
		c.put("变速箱", List.<String[]>of(new String[] {"变速箱", st.getString("gearbox")}));
		c.put("车身", List.of(new String[] {"座位数", st.getString("seats") + "座"}, new String[] {"车身结构", se.getString("level").contains("SUV") ? "5门SUV" : "4门三厢车"}));
		c.put("油耗", List.<String[]>of(new String[] {"综合油耗", st.getString("oil")}));
		c.put("保修", List.<String[]>of(new String[] {"整车质保", "3年或10万公里"}));
		return c;
	}

	static List<JSONObject> reviews(int series) {
		List<JSONObject> l = where("reviews", x -> FindApi.styleInfo(x.get("style_id")).getIntValue("cpp_detail_id") == series);
		l.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("create_time")).reversed());
		return l;
	}

	static double score(List<JSONObject> rv, int i) {
		double sum = 0;
		for (JSONObject x : rv) sum += x.getJSONArray("scores").getDoubleValue(i);
		return rv.isEmpty() ? 4.0 : Math.round(sum / rv.size() * 10) / 10.0;
	}

	/** Tags from the reviews' good or bad texts, most used first. */
	static JSONArray tags(List<JSONObject> rv, String field) {
		Map<String, Integer> n = new LinkedHashMap<>();
		for (JSONObject x : rv) for (String t : CircleApi.list(x.getString(field))) n.merge(t, 1, Integer::sum);
		List<String> keys = new ArrayList<>(n.keySet());
		keys.sort(Comparator.comparingInt(k -> -n.get(k)));
		JSONArray a = new JSONArray();
		for (String k : keys) a.add(Store.with(new JSONObject(), "name", k, "check", false));
		return a;
	}

	/** The series header (CarDescriptionLocation, CarAlibiLocation): names, scores, price range. */
	static JSONObject location(JSONObject s) {
		JSONObject b = byId("brands", s.get("brand_id"));
		List<JSONObject> rv = reviews(s.getIntValue("id"));
		JSONObject o = new JSONObject(true);
		o.put("firstId", b.getIntValue("id"));
		o.put("firstName", b.get("name"));
		o.put("yi_che_pin_pai_id", b.getIntValue("id"));
		o.put("secondId", s.getIntValue("maker_id"));
		o.put("secondName", s.get("maker"));
		o.put("thirdId", s.getIntValue("id"));
		o.put("thirdName", s.get("name"));
		o.put("ycppdid", s.getIntValue("id"));
		double all = 0;
		for (int i = 0; i < SCORES.length; i++) {
			o.put(SCORES[i], score(rv, i));
			all += score(rv, i);
		}
		o.put("zong_he_score", (float) (Math.round(all / SCORES.length * 10) / 10.0));
		o.put("picture", FindApi.seriesImage(s.getIntValue("id")));
		o.put("logo_logo_image", FindApi.brandLogo(b.getIntValue("id")));
		o.put("level", FindApi.levelCode(s));
		o.put("dealer_price", FindApi.cover(s).get("dealer_price"));
		o.put("image_total", 18);
		o.put("review_count", rv.size());
		return o;
	}

	/** A review as CarAlibiReview reads it. */
	static JSONObject review(JSONObject x, JSONObject me) {
		JSONObject u = byId("users", x.get("uid")), info = FindApi.styleInfo(x.get("style_id"));
		JSONObject o = new JSONObject(true);
		o.put("id", x.getIntValue("id"));
		o.put("uid", x.getIntValue("uid"));
		o.put("userName", u == null ? "网友" : u.get("nick"));
		o.put("head", u == null ? "" : CircleApi.head(u));
		o.put("cpp_detail_id", info.get("cpp_detail_id"));
		o.put("car_detail_id", info.get("car_detail_id"));
		o.put("cppName", info.get("cpp_detail_name"));
		o.put("carName", info.getString("car_detail_name").replaceFirst("^\\d+款 ", ""));
		o.put("nian_xian", byId("styles", x.get("style_id")).getIntValue("year"));
		o.put("title", x.get("title"));
		o.put("content", x.get("content"));
		o.put("array_content", x.get("content"));
		double all = 0;
		for (int i = 0; i < SCORES.length; i++) {
			o.put(SCORES[i], x.getJSONArray("scores").getDoubleValue(i));
			all += x.getJSONArray("scores").getDoubleValue(i);
		}
		o.put("zong_he_score", Math.round(all / SCORES.length * 10) / 10.0);
		o.put("level", o.get("zong_he_score"));
		o.put("agree_count", x.getIntValue("agree"));
		o.put("disagree_count", 0);
		o.put("click_count", x.getIntValue("agree") * 10 + 30);
		o.put("create_time", x.getLongValue("create_time"));
		o.put("isVote", false);
		JSONArray tags = new JSONArray();
		for (String t : CircleApi.list(x.getString("good"))) tags.add(Store.with(new JSONObject(), "name", t, "type", 1));
		for (String t : CircleApi.list(x.getString("bad"))) tags.add(Store.with(new JSONObject(), "name", t, "type", 2));
		o.put("tagList", tags);
		return o;
	}

	/** Adviser quotes of a series' styles (CarSetPirce2 fields), local advisers only when a city is given. */
	static List<JSONObject> quotes(int series, int city) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject q : all("quotes")) {
			JSONObject st = byId("styles", q.get("style_id"));
			if (st == null || st.getIntValue("series_id") != series) continue;
			JSONObject a = byId("advisers", q.get("adviser_id")), d = byId("dealers", a.get("dealer_id"));
			if (city > 0 && d.getIntValue("city_id") != city) continue;
			JSONObject o = adviserQuote(a, q.getIntValue("offer"));
			o.put("id", q.getString("id"));
			o.put("dsId", q.getString("id"));
			o.put("car_detail_id", st.getString("id"));
			o.put("yi_che_wang_id", st.getString("id"));
			o.put("pinpai_desc", st.getString("name").replaceFirst("^\\d+款 ", ""));
			o.put("nian_xian", st.getString("year"));
			o.put("pai_liang", st.getString("displacement").replaceAll("[^0-9.]", ""));
			o.put("zui_da_ma_li", String.valueOf(horsepower(st)));
			o.put("jia_ge", st.getIntValue("price"));
			o.put("yi_che_re_du", String.valueOf(byId("series", series).getIntValue("views")));
			out.add(o);
		}
		return out;
	}

	/** An adviser with an offer (AdviserBaoJia fields). */
	static JSONObject adviserQuote(JSONObject a, int offer) {
		JSONObject d = byId("dealers", a.get("dealer_id"));
		JSONObject o = new JSONObject(true);
		o.put("id", a.getString("id"));
		o.put("dc_id", a.getString("id"));
		o.put("chat_id", a.getString("uid"));
		o.put("dc_name", a.get("name"));
		o.put("dc_image", FindApi.IMG + "adviser/" + a.get("id") + ".jpg");
		o.put("dealer_id", d.getString("id"));
		o.put("dealerName", d.get("name"));
		o.put("service_score", a.getFloatValue("score"));
		o.put("service_num", a.getString("service_num"));
		o.put("bizmode_name", a.getIntValue("bizmode"));
		o.put("offer", offer);
		o.put("gift", a.getString("gift"));
		return o;
	}

	static int horsepower(JSONObject st) {
		return Math.round(Integer.parseInt(st.getString("power").replace("kW", "")) * 1.36f);
	}

	static Object summary(Backend.Req r) {
		JSONObject s = byId("series", r.i("cppDetailId", 0));
		if (s == null) return fail("车系不存在");
		int sid = s.getIntValue("id"), city = r.i("cityId", 0);
		JSONObject me = Store.me(r);
		if (me != null && Store.first("browses", x -> x.getIntValue("uid") == me.getIntValue("id") && x.getIntValue("series_id") == sid) == null)
			Store.add("browses", Store.with(new JSONObject(), "uid", me.getIntValue("id"), "series_id", sid));
		JSONObject info = new JSONObject(true);
		info.put("location", location(s));
		info.put("jiage", Store.with(new JSONObject(), "min", s.getDoubleValue("min_price"), "max", s.getDoubleValue("max_price")));
		// styles grouped by displacement and power
		Map<String, JSONArray> groups = new LinkedHashMap<>();
		List<JSONObject> styles = where("styles", "series_id", sid);
		float oilMin = 99, oilMax = 0;
		List<String> engines = new ArrayList<>();
		for (JSONObject st : styles) {
			float oil = Float.parseFloat(st.getString("oil").replace("L", ""));
			oilMin = Math.min(oilMin, oil);
			oilMax = Math.max(oilMax, oil);
			if (!engines.contains(st.getString("displacement"))) engines.add(st.getString("displacement"));
			List<JSONObject> q = quotes(sid, 0);
			q.removeIf(x -> !x.getString("car_detail_id").equals(st.getString("id")));
			int min = st.getIntValue("price"), max = 0, local = 0;
			JSONArray advisers = new JSONArray();
			for (JSONObject x : q) {
				min = Math.min(min, x.getIntValue("offer"));
				max = Math.max(max, x.getIntValue("offer"));
				if (city <= 0 || byId("dealers", x.get("dealer_id")).getIntValue("city_id") == city) {
					local = local == 0 ? x.getIntValue("offer") : Math.min(local, x.getIntValue("offer"));
					advisers.add(pick(x, "id,dealer_id,service_score,dc_name,dc_id,dealerName,bizmode_name,service_num,offer,gift,dc_image"));
				}
			}
			JSONObject o = new JSONObject(true);
			o.put("id", st.getIntValue("id"));
			o.put("car_detail_id", st.getIntValue("id"));
			o.put("yi_che_wang_id", st.getIntValue("id"));
			o.put("cpp_detail_id", sid);
			o.put("pinpai_desc", st.getString("name").replaceFirst("^\\d+款 ", ""));
			o.put("nian_xian", st.getIntValue("year"));
			o.put("pai_liang", Double.parseDouble(st.getString("displacement").replaceAll("[^0-9.]", "")));
			o.put("bian_su_xiang", st.getString("gearbox").contains("手动") ? 0 : 1);
			o.put("dang_shu", Integer.parseInt("0" + st.getString("gearbox").replaceAll("[^0-9]", "")));
			o.put("zui_da_ma_li", horsepower(st));
			o.put("jia_ge", (double) st.getIntValue("price"));
			o.put("merchants_min", min);
			o.put("merchants_max", Math.max(max, min));
			o.put("cityMinOffer", local);
			o.put("reserveCount", where("orders", "style_id", st.get("id")).size());
			o.put("consultantList", advisers);
			groups.computeIfAbsent(st.getString("displacement") + "/" + st.getString("power"), k -> new JSONArray()).add(o);
		}
		info.put("saleList", new JSONArray(new ArrayList<>(groups.values())));
		JSONObject model = new JSONObject(true);
		model.put("youhao_min", styles.isEmpty() ? 0 : oilMin);
		model.put("youhao_max", oilMax);
		model.put("bsx_min", 6);
		model.put("bsx_max", 8);
		model.put("baoxiu", "3年或10万公里");
		model.put("pai_liang", String.join("/", engines));
		info.put("carmodel", model);
		JSONArray same = new JSONArray();
		for (JSONObject o : where("series", x -> x.getIntValue("id") != sid && FindApi.levelCode(x) == FindApi.levelCode(s)))
			same.add(pick(FindApi.cover(o), "id,alias_name,picture,dealer_price"));
		info.put("sameLevelCarList", same);
		List<JSONObject> rv = reviews(sid);
		JSONArray comments = new JSONArray();
		for (JSONObject x : Store.page(rv, 1, 3)) {
			JSONObject u = byId("users", x.get("uid"));
			comments.add(Store.with(new JSONObject(), "id", x.getString("id"), "uid", x.getString("uid"), "u_nick", u == null ? "网友" : u.get("nick"),
					"content", x.get("content"), "create_time", x.getString("create_time")));
		}
		info.put("reviewList", comments);
		info.put("reviewCount", rv.size());
		JSONArray pre = new JSONArray();
		for (JSONObject g : all("groupbuys")) {
			JSONObject gi = FindApi.styleInfo(g.get("style_id"));
			if (gi.getIntValue("cpp_detail_id") == sid) pre.add(Store.with(new JSONObject(), "type", 0, "pid", g.getString("id"), "title", gi.getString("car_detail_name") + " 团购最低" + FindApi.wan(g.getIntValue("price3")) + "万"));
		}
		JSONObject special = null;
		for (JSONObject c : FindApi.cars(city))
			if (c.getIntValue("cpp_detail_id") == sid) {
				if (special == null) special = c;
				pre.add(Store.with(new JSONObject(), "type", 1, "pid", c.getString("id"), "title", c.getString("index_desc1") + " 特价" + c.getString("index_desc2")));
			}
		info.put("preList", pre);
		if (special != null) info.put("tejiache", HomeApi.specialCar(special));
		info.put("platform_gift", "");
		JSONObject a = me == null ? null : Store.first("attentions", x -> x.getIntValue("uid") == me.getIntValue("id") && x.getIntValue("type") == 0 && x.getIntValue("value_id") == sid);
		info.put("favorit", a == null ? 0 : a.getIntValue("id"));
		return ok(info);
	}
}
