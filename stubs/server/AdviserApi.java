// Part of the backend stand-in (see Backend): sales advisers and their quotes, nearby dealers,
// adviser reviews, reserving a car from a quote (deposit, order, validation review), and the
// monthly sales ranking.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Store.all;
import static server.Store.byId;
import static server.Store.first;
import static server.Store.pick;
import static server.Store.where;

public class AdviserApi {
	/** sellrank.x type codes (SalesRankingFragment's pages) to level codes. */
	static final Map<Integer, Integer> RANK_TYPES = Map.of(339, 3, 321, 1, 338, 2, 340, 5, 341, 4, 424, 8, 425, 7);

	static void register(Map<String, Backend.Handler> m) {
		// 销量排行: the last month with data, then the series of a level by sales
		m.put("queryconfig.x", r -> ok(Store.with(new JSONObject(), r.s("key").isEmpty() ? "sell_rank_last_date" : r.s("key"),
				new SimpleDateFormat("yyyyMM").format(new Date(System.currentTimeMillis() - 30L * 86400000)))));
		m.put("zsmc2/sellrank.x", r -> {
			Integer level = RANK_TYPES.get(r.i("type", 339));
			int month = r.s("date").hashCode() % 7;
			// A type with no entry in RANK_TYPES gives a null level, which ranks every series.
			List<JSONObject> l = where("series", s -> level == null || FindApi.levelCode(s) == level);
			l.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("views")).reversed());
			JSONArray a = new JSONArray();
			for (JSONObject s : l) {
				JSONObject o = new JSONObject(true);
				o.put("CsId", s.getIntValue("id"));
				o.put("csName", s.get("name"));
				o.put("ImgUrl", FindApi.seriesImage(s.getIntValue("id")));
				o.put("advicePrice", FindApi.wan(s.getIntValue("min_price")) + "-" + FindApi.wan(s.getIntValue("max_price")));
				o.put("carlevel", s.get("level"));
				// The sales count is made up: views × 37, plus 11 × |hash of the date string mod
				// 7|. For example, 10 views with a remainder of 3 gives 370 + 33 = 403. The date
				// only shifts every count by the same amount, so the order by views holds.
				o.put("SellNum", String.valueOf(s.getIntValue("views") * 37 + Math.abs(month) * 11));
				a.add(o);
			}
			return ok(a);
		});
		// 顾问报价 of a series in a city, sorted by type, and the dealers nearby
		m.put("zsmc3_service_offer_cityId.x", r -> {
			int series = r.i("cppDetailId", 0), dealer = r.i("dealerId", 0);
			JSONArray a = new JSONArray();
			for (JSONObject ad : all("advisers")) {
				JSONObject d = byId("dealers", ad.get("dealer_id"));
				if (dealer > 0 && d.getIntValue("id") != dealer || r.i("cityId", 0) > 0 && d.getIntValue("city_id") != r.i("cityId", 0)) continue;
				List<JSONObject> q = offers(ad, series);
				if (q.isEmpty()) continue;
				JSONObject o = pick(SeriesApi.adviserQuote(ad, 0), "id,dealer_id,dealerName,service_num,service_score,bizmode_name,dc_id,dc_name,dc_image");
				// getAsInt cannot fail here, because advisers with no quotes were skipped above.
				o.put("minOffer", q.stream().mapToInt(x -> x.getIntValue("offer")).min().getAsInt());
				o.put("maxOffer", q.stream().mapToInt(x -> x.getIntValue("offer")).max().getAsInt());
				o.put("distance", distance(d, r));
				a.add(o);
			}
			// type: 0 nearest, 1 best rated, 2 cheapest, 3 most served (AdviserListActivity's sort popup)
			int type = r.i("type", 0);
			a.sort(Comparator.comparingDouble(x -> {
				JSONObject o = (JSONObject) x;
				return type == 1 ? -o.getFloatValue("service_score") : type == 2 ? o.getIntValue("minOffer") : type == 3 ? -o.getIntValue("service_num") : o.getIntValue("distance");
			}));
			return ok(Store.page(a, r.i("page", 1), r.i("pageSize", 10)));
		});
		m.put("zsmc3_NearDealerByCityIdCppId.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject d : where("dealers", d -> (r.i("cityId", 0) <= 0 || d.getIntValue("city_id") == r.i("cityId", 0)) && (r.i("cppId", 0) <= 0 || d.getIntValue("brand_id") == r.i("cppId", 0))))
				a.add(Store.with(pick(d, "name"), "id", d.getString("id"), "map_lat", d.getString("lat"), "map_lng", d.getString("lng"), "distance", distance(d, r)));
			return ok(a);
		});
		// 顾问详情 for a series (AdviserDetailActivity)
		m.put("zsmc3_service_offer_info.x", r -> {
			JSONObject ad = byId("advisers", r.i("dcId", 0));
			if (ad == null) return fail("顾问不存在");
			JSONObject o = adviser(ad);
			JSONObject s = byId("series", r.i("cppDetailId", 0));
			o.put("cpp_detail_id", s == null ? "" : s.getString("id"));
			o.put("cpp_detail_name", s == null ? "" : s.get("name"));
			List<JSONObject> q = offers(ad, r.i("cppDetailId", 0));
			JSONArray cars = new JSONArray();
			for (JSONObject x : q) {
				JSONObject st = byId("styles", x.get("style_id"));
				JSONObject c = new JSONObject(true);
				c.put("dsId", x.getString("id"));
				c.put("car_detail_id", st.getString("id"));
				c.put("yi_che_wang_id", st.getString("id"));
				c.put("cpp_detail_id", st.getString("series_id"));
				c.put("pinpai_desc", st.getString("name").replaceFirst("^\\d+款 ", ""));
				c.put("nian_xian", st.getString("year"));
				c.put("pai_liang", st.getString("displacement").replaceAll("[^0-9.]", ""));
				c.put("zui_da_ma_li", String.valueOf(SeriesApi.horsepower(st)));
				c.put("yi_che_re_du", "0");
				c.put("jia_ge", st.getIntValue("price"));
				c.put("offer", x.getIntValue("offer"));
				c.put("gift", ad.getString("gift"));
				cars.add(c);
			}
			o.put("carDetail", cars);
			o.put("minOffer", q.stream().mapToInt(x -> x.getIntValue("offer")).min().orElse(0));
			o.put("maxOffer", q.stream().mapToInt(x -> x.getIntValue("offer")).max().orElse(0));
			List<JSONObject> rv = where("areviews", "adviser_id", ad.get("id"));
			JSONArray list = new JSONArray();
			for (JSONObject x : Store.page(rv, 1, 3)) list.add(review(x));
			o.put("reviewList", list);
			o.put("reviewCount", String.valueOf(rv.size()));
			o.put("platform_gift", "平台赠送500元油卡");
			return ok(o);
		});
		// 顾问主页 (AdviserSubDetailActivity): reviews and the series they quote
		m.put("zsmc3_getDetailConsultantInfo.x", r -> {
			JSONObject ad = byId("advisers", r.i("dcId", 0));
			if (ad == null) return fail("顾问不存在");
			JSONObject o = adviser(ad);
			List<JSONObject> rv = where("areviews", "adviser_id", ad.get("id"));
			JSONArray list = new JSONArray();
			for (JSONObject x : Store.page(rv, r.i("page", 1), r.i("pageSize", 10))) list.add(review(x));
			o.put("reviewList", list);
			o.put("reviewCount", String.valueOf(rv.size()));
			JSONArray series = new JSONArray();
			for (JSONObject s : all("series")) {
				List<JSONObject> q = offers(ad, s.getIntValue("id"));
				if (q.isEmpty()) continue;
				series.add(Store.with(new JSONObject(), "id", s.getString("id"), "cpp_detail_id", s.getString("id"), "cpp_detail_name", s.get("name"),
						"minOffer", q.stream().mapToInt(x -> x.getIntValue("offer")).min().getAsInt(), "maxOffer", q.stream().mapToInt(x -> x.getIntValue("offer")).max().getAsInt()));
			}
			o.put("cppDetailList", series);
			return ok(o);
		});
		m.put("zsmc3_getReviewByCppdetailIdDcId.x", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject x : Store.page(where("areviews", "adviser_id", r.i("dcId", 0)), r.i("page", 1), r.i("pageSize", 10))) list.add(review(x));
			return ok(Store.with(new JSONObject(), "reviewList", list));
		});
		// 询底价: ask (BuyCarAskActivity), my asks, an ask with the advisers' offers
		m.put("zsmc3/index/add_uacRecord.x", r -> {
			if (r.s("uName").isEmpty() || r.s("uPhone").length() != 11) return fail("请填写姓名和手机号");
			if (byId("series", r.i("cppDetailId", 0)) == null) return fail("请选择车型");
			Store.add("asks", Store.with(r.fields(), "create_time", System.currentTimeMillis()));
			return ok("询价成功");
		});
		m.put("zsmc3/index/get_myUacRecord.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject x : Store.page(where("asks", "uid", r.i("uid", -1)), r.i("page", 1), r.i("size", 10))) a.add(ask(x));
			return ok(a);
		});
		m.put("zsmc3_getRecordInfo.x", r -> {
			JSONObject x = byId("asks", r.i("id", 0));
			if (x == null) return fail("询价不存在");
			return ok(Store.with(new JSONObject(), "record", ask(x), "orders", askOffers(x)));
		});
		m.put("zsmc3_getConOrderInfo.x", r -> {
			JSONObject x = byId("asks", r.i("id", 0));
			if (x == null) return fail("询价不存在");
			return Store.with(ok(null), "orders", Store.page(askOffers(x), r.i("page", 1), r.i("size", 10)));
		});
		// 预定 from a quote (dsId): the terms, the reservation, its detail, and its review
		m.put("zsmc3_getCarReservation_deposit.x", r -> {
			JSONObject q = byId("quotes", r.i("dsId", 0));
			if (q == null) return fail("报价不存在");
			JSONObject ad = byId("advisers", q.get("adviser_id")), st = byId("styles", q.get("style_id"));
			JSONObject o = adviser(ad);
			o.remove("reviewCount");
			o.put("offer", q.getIntValue("offer"));
			o.put("jia_ge", st.getIntValue("price"));
			// The deposit, the gifts and the fallback colours are fixed values, the same for every
			// quote.
			o.put("deposit", "500");
			o.put("deposit_gift", "付定金再送保养一次");
			o.put("gift", ad.getString("gift"));
			o.put("platform_gift", "平台赠送500元油卡");
			o.put("car_detail_id", st.getString("id"));
			o.put("cpp_detail_id", st.getString("series_id"));
			o.put("alias_name", byId("series", st.get("series_id")).get("name"));
			o.put("nian_xian", st.getString("year"));
			o.put("pinpai_desc", st.getString("name").replaceFirst("^\\d+款 ", ""));
			List<String> colors = new java.util.ArrayList<>();
			for (JSONObject c : where("colors", "series_id", st.get("series_id"))) colors.add(c.getString("name"));
			o.put("colors", String.join(",", colors.isEmpty() ? List.of("黑色", "白色", "银色") : colors));
			return ok(o);
		});
		m.put("zsmc3_addCarReserve.x", r -> {
			JSONObject ad = byId("advisers", r.i("dcId", 0)), st = byId("styles", r.i("carDetailId", 0));
			if (ad == null || st == null) return fail("报价不存在");
			JSONObject o = OrderApi.order(r, "reserve", ad.getIntValue("id"), st.getIntValue("id"), r.i("deposit", 0));
			if (o == null) return CircleApi.needLogin();
			for (String k : new String[] {"dealerId", "dealPrice", "color", "cityId", "shop_way", "daodian_time", "platformGift", "consultantGift", "depositGift"}) o.put(k, r.s(k));
			return ok(o.getIntValue("id"));
		});
		m.put("zsmc3_getCarReservationInfo.x", r -> {
			JSONObject o = byId("orders", r.i("crId", 0));
			if (o == null || !"reserve".equals(o.getString("kind"))) return fail("订单不存在");
			JSONObject ad = byId("advisers", o.get("ref_id")), st = byId("styles", o.get("style_id")), c = byId("cities", o.get("cityId"));
			JSONObject i = adviser(ad);
			i.remove("reviewCount");
			i.put("dealer_id", i.getString("dealerId"));
			i.put("id", o.getString("id"));
			// The order number is "CR" plus 100000 plus the order id, so id 42 gives CR100042.
			i.put("order_number", "CR" + (100000 + o.getIntValue("id")));
			i.put("status", o.getIntValue("status"));
			// 订金: -1 none, 0 unpaid, 1 paid (a payment for the order marked paid)
			i.put("yxjStatus", o.getIntValue("money") == 0 ? -1 : first("payments", x -> x.getString("aid").equals(o.getString("id")) && x.getBooleanValue("paid")) == null ? 0 : 1);
			i.put("deposit", o.getFloatValue("money"));
			i.put("jia_ge", st.getIntValue("price"));
			// Prefixing "0" lets an empty stored field parse as 0. For example, "" gives 0 and
			// "250000" gives 250000.
			i.put("deal_price", Integer.parseInt("0" + o.getString("dealPrice")));
			i.put("color", o.get("color"));
			i.put("nian_xian", st.getString("year"));
			i.put("pinpai_desc", st.getString("name").replaceFirst("^\\d+款 ", ""));
			i.put("car_detail_id", st.getString("id"));
			i.put("car_detail_name", st.get("name"));
			i.put("cpp_detail_id", st.getString("series_id"));
			i.put("alias_name", byId("series", st.get("series_id")).get("name"));
			i.put("car_detail_coverimg", FindApi.seriesImage(st.getIntValue("series_id")));
			i.put("consultant_gift", o.get("consultantGift"));
			i.put("deposit_gift", o.get("depositGift"));
			i.put("platform_gift", o.get("platformGift"));
			i.put("daodian_time", Integer.parseInt("0" + o.getString("daodian_time")));
			i.put("shop_way", Integer.parseInt("0" + o.getString("shop_way")));
			i.put("registration_city", c == null ? "" : c.get("name"));
			i.put("registration_city_id", c == null ? "" : c.getString("id"));
			i.put("create_time", o.getString("create_time"));
			JSONObject v = first("validations", x -> x.getIntValue("crId") == o.getIntValue("id"));
			if (v != null) i.put("validationList", pick(v, "id,address,car_invoice,owner_name,owner_phone,price,is_invoice,audit_content"));
			JSONObject rv = first("areviews", x -> x.getIntValue("crId") == o.getIntValue("id"));
			if (rv != null) i.put("reviewList", review(rv));
			i.put("car_validation_id", v == null ? 0 : v.getIntValue("id"));
			i.put("dealer_review_id", rv == null ? 0 : rv.getIntValue("id"));
			return ok(i);
		});
		// 取消预定 (OrderDetailActivity: crId; OrderDetailsActivity: the event order of tid and car_detail_id): the app's status 1 is cancelled
		m.put("zsmc3/temaihui_canceldetail.x", r -> {
			JSONObject u = Store.me(r), o = byId("orders", r.i("crId", 0));
			if (u == null) return CircleApi.needLogin();
			if (r.p.containsKey("tid")) o = first("saleverifies", x -> x.getIntValue("tid") == r.i("tid", 0) && x.getIntValue("uid") == u.getIntValue("id") && String.valueOf(x.get("car_detail_id")).equals(r.s("car_detail_id")));
			else if (o != null && !"reserve".equals(o.getString("kind"))) o = null;
			if (o == null || o.getIntValue("uid") != u.getIntValue("id")) return fail("订单不存在");
			o.put("status", 1);
			return ok("取消成功");
		});
		// 购车评价 and/or 验证 of a reservation (OrderAssessActivity type 0 review, 1 validation, 2 both; the invoice URL as imgFile)
		m.put("zsmc3_addreview_addvalidation.x", r -> {
			JSONObject o = byId("orders", r.i("crId", 0));
			if (o == null) return fail("订单不存在");
			// With no type given, both the review and the validation are written.
			int type = r.i("type", 2);
			if (type != 1 && r.s("content").isEmpty()) return fail("请填写评价内容");
			if (type != 1 && first("areviews", x -> x.getIntValue("crId") == o.getIntValue("id")) == null)
				Store.add("areviews", Store.with(new JSONObject(), "crId", o.getIntValue("id"), "adviser_id", o.getIntValue("ref_id"), "uid", o.getIntValue("uid"),
						"style_id", r.i("carDetailId", o.getIntValue("style_id")), "content", r.s("content"), "attitude", Math.max(1, r.i("attitude", 5)),
						"is_invoice", r.s("imgFile").isEmpty() ? 0 : 1, "city", "", "create_time", System.currentTimeMillis()));
			if (type != 0) {
				JSONObject v = first("validations", x -> x.getIntValue("crId") == o.getIntValue("id"));
				if (v == null) v = Store.add("validations", Store.with(new JSONObject(), "crId", o.getIntValue("id")));
				// is_invoice: 0 under review (1 rejected, 2 approved)
				v.putAll(Store.with(new JSONObject(), "address", r.s("address"), "car_invoice", r.s("imgFile"), "owner_name", r.s("ownerName"),
						"owner_phone", r.s("ownerPhone"), "price", r.i("price", 0), "is_invoice", 0, "audit_content", ""));
			}
			return ok("提交成功");
		});
	}

	/** An ask for a price (AskPrice). */
	static JSONObject ask(JSONObject x) {
		JSONObject s = byId("series", x.getIntValue("cppDetailId")), c = byId("cities", x.getIntValue("mapCityId"));
		JSONArray offers = askOffers(x);
		JSONObject o = new JSONObject(true);
		o.put("id", x.getIntValue("id"));
		o.put("uid", x.getIntValue("uid"));
		o.put("type", x.getIntValue("type"));
		o.put("u_name", x.get("uName"));
		o.put("cpp_id", s.getIntValue("brand_id"));
		o.put("cpp_name", byId("brands", s.get("brand_id")).get("name"));
		o.put("cpp_detail_id", s.getIntValue("id"));
		o.put("cpp_detail_name", s.get("name"));
		o.put("car_detail_id", x.getIntValue("carDetailId"));
		o.put("map_city_id", c == null ? 0 : c.getIntValue("id"));
		o.put("map_province_id", c == null ? 0 : c.getIntValue("province_id"));
		o.put("baojia_count", offers.size());
		// askOffers sorts cheapest first, so the first offer is the lowest price.
		o.put("last_offer", offers.isEmpty() ? 0f : ((JSONObject) offers.get(0)).getFloatValue("price"));
		o.put("reduce_price", offers.isEmpty() ? 0f : ((JSONObject) offers.get(0)).getFloatValue("reduce_price"));
		o.put("state", offers.isEmpty() ? 0 : 1);
		o.put("shijia_time", 0);
		return o;
	}

	/** The offers of the advisers quoting the asked series, cheapest first (AskPriceDetailItem). */
	static JSONArray askOffers(JSONObject x) {
		JSONArray a = new JSONArray();
		List<JSONObject> l = where("quotes", q -> byId("styles", q.get("style_id")).getIntValue("series_id") == x.getIntValue("cppDetailId")
				&& (x.getIntValue("carDetailId") <= 0 || q.getIntValue("style_id") == x.getIntValue("carDetailId")));
		l.sort(Comparator.comparingInt(q -> q.getIntValue("offer")));
		for (JSONObject q : l) {
			JSONObject ad = byId("advisers", q.get("adviser_id")), st = byId("styles", q.get("style_id"));
			JSONObject o = new JSONObject(true);
			o.put("id", q.getIntValue("id"));
			o.put("record_id", x.getIntValue("id"));
			o.put("offer_id", q.getIntValue("id"));
			o.put("con_id", ad.getIntValue("id"));
			o.put("dealer_id", ad.getIntValue("dealer_id"));
			o.put("name", ad.get("name"));
			o.put("phone", ad.get("phone"));
			o.put("chat_id", ad.getString("uid"));
			o.put("image", FindApi.IMG + "adviser/" + ad.get("id") + ".jpg");
			o.put("price", (float) q.getIntValue("offer"));
			o.put("reduce_price", (float) (st.getIntValue("price") - q.getIntValue("offer")));
			// The offer time is always ten minutes (600000 ms) after the ask. It is not when an
			// adviser actually quoted.
			o.put("offer_time", x.getLongValue("create_time") + 600000);
			o.put("create_time", x.getLongValue("create_time"));
			o.put("index_t", 0);
			a.add(o);
		}
		return a;
	}

	/** An adviser's quotes on a series (0: any). */
	static List<JSONObject> offers(JSONObject ad, int series) {
		return where("quotes", q -> q.getIntValue("adviser_id") == ad.getIntValue("id")
				&& (series <= 0 || byId("styles", q.get("style_id")).getIntValue("series_id") == series));
	}

	static int distance(JSONObject d, Backend.Req r) {
		// With no position sent, the fixed point 30.66, 104.06 is used. The distance is a flat
		// approximation: the degree difference, with longitude scaled by cos(latitude), times
		// 111000 metres. A dealer 0.01° due north is therefore 1110 m away.
		double lat = Double.parseDouble(r.s("mapLat").isEmpty() ? "30.66" : r.s("mapLat")), lng = Double.parseDouble(r.s("mapLng").isEmpty() ? "104.06" : r.s("mapLng"));
		return (int) (Math.hypot(d.getDoubleValue("lat") - lat, (d.getDoubleValue("lng") - lng) * Math.cos(Math.toRadians(lat))) * 111000);
	}

	/** An adviser with their dealer (AdviserDetailBeen, AdviserSubDetailBeen, OrderInfoBeen fields). */
	static JSONObject adviser(JSONObject ad) {
		JSONObject d = byId("dealers", ad.get("dealer_id"));
		JSONObject o = pick(SeriesApi.adviserQuote(ad, 0), "dc_id,dc_name,dc_image,bizmode_name,service_num,service_score,chat_id,dealerName");
		o.put("dc_phone", ad.get("phone"));
		o.put("dealerId", d.getString("id"));
		o.put("dealerAddress", d.get("address"));
		o.put("dealerMapLat", d.getDoubleValue("lat"));
		o.put("dealerMapLng", d.getDoubleValue("lng"));
		o.put("reviewCount", String.valueOf(where("areviews", "adviser_id", ad.get("id")).size()));
		return o;
	}

	/** An adviser review (AdviserDetailCommentBeen, AdviserSubDetailListBeen). */
	static JSONObject review(JSONObject x) {
		JSONObject u = byId("users", x.get("uid")), ad = byId("advisers", x.get("adviser_id")), st = byId("styles", x.get("style_id"));
		JSONObject o = new JSONObject(true);
		o.put("id", x.getString("id"));
		o.put("uid", x.getString("uid"));
		o.put("u_nick", u == null ? "网友" : u.get("nick"));
		o.put("u_image", u == null ? "" : CircleApi.head(u));
		o.put("content", x.get("content"));
		o.put("service_attitude", x.getFloatValue("attitude"));
		o.put("service_score", ad.getFloatValue("score"));
		o.put("is_invoice", x.getIntValue("is_invoice"));
		o.put("buy_city", x.get("city"));
		o.put("create_time", x.getString("create_time"));
		o.put("dc_id", ad.getString("id"));
		o.put("dc_name", ad.get("name"));
		o.put("dc_image", FindApi.IMG + "adviser/" + ad.get("id") + ".jpg");
		o.put("dealerName", byId("dealers", ad.get("dealer_id")).get("name"));
		o.put("bizmode_name", ad.getIntValue("bizmode"));
		o.put("service_num", ad.getString("service_num"));
		if (st != null) {
			o.put("car_detail", st.get("name"));
			o.put("cpp_detail_id", st.getString("series_id"));
			o.put("cpp_detail_name", byId("series", st.get("series_id")).get("name"));
		}
		return o;
	}
}
