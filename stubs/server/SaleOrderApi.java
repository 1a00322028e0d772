// Part of the backend stand-in (see Backend): the special-sale event pages beside SaleApi: the
// event page of version 1 and 3 with its cars, buying a car at the event (order page, purchase
// record, order detail), my events, and the event coupon's list and second taking form. Uses the
// same records as SaleApi (sales, salesignups, salecoupons, saleverifies).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Store.all;
import static server.Store.byId;
import static server.Store.first;
import static server.Store.where;

public class SaleOrderApi {

	static void register(Map<String, Backend.Handler> m) {
		// 活动页 (v3, SaleDetailActivity): the event with its cars by series, pictures and articles
		m.put("zsmc3/temaihuionedetail3.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			if (s == null) return fail("活动不存在");
			JSONObject c = byId("cities", s.get("city_id"));
			JSONObject o = new JSONObject(true);
			o.put("title", s.get("title"));
			o.put("cover_image", FindApi.IMG + "sale/" + s.get("id") + ".jpg");
			o.put("top_img", FindApi.IMG + "sale/" + s.get("id") + "_top.jpg");
			o.put("start_time", s.getString("start_time"));
			o.put("end_time", s.getString("end_time"));
			o.put("map_city_id", s.getString("city_id"));
			o.put("map_province_id", c.getString("province_id"));
			o.put("map_city", c.get("name"));
			o.put("map_province", c.get("province"));
			o.put("map_name", s.get("address"));
			o.put("map_lat", 30.55);
			o.put("map_lng", 104.07);
			o.put("status", String.valueOf(status(s)));
			o.put("result", "1");
			o.put("deposit_gift", "交" + s.get("deposit") + "元定金，到店购车再抵2000元");
			o.put("baoming_gift", "报名即送价值300元加油卡");
			JSONArray cars = new JSONArray(), brands = new JSONArray();
			for (String st : CircleApi.list(s.getString("style_ids"))) {
				JSONObject i = FindApi.styleInfo(st);
				JSONObject group = null;
				for (Object g : cars) if (((JSONObject) g).getString("cpp_detail_id").equals(i.getString("cpp_detail_id"))) group = (JSONObject) g;
				if (group == null) {
					group = Store.with(new JSONObject(), "cpp_id", i.getString("cpp_id"), "cpp_detail_id", i.getString("cpp_detail_id"), "cpp_detail_name", i.get("cpp_detail_name"),
							"cpp_detail_image", i.get("cpp_detail_image"), "car_list", new JSONArray());
					cars.add(group);
				}
				group.getJSONArray("car_list").add(Store.with(Store.pick(i, "car_detail_id,car_detail_name,zhi_dao_jia"), "con1", "现场特价", "con2", "到场再享优惠"));
				if (brands.stream().noneMatch(b -> ((JSONObject) b).getString("id").equals(i.getString("cpp_id"))))
					brands.add(Store.with(new JSONObject(), "id", i.getString("cpp_id"), "name", i.get("cpp_name"), "logoImage", i.get("cpp_logo")));
			}
			o.put("juhui_chexing", cars);
			o.put("canzhan_cpp", brands.toJSONString());
			JSONArray pmd = new JSONArray();
			for (JSONObject x : where("salesignups", "tid", s.get("id"))) pmd.add(Store.with(new JSONObject(), "u_phone", x.getString("u_phone").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
			o.put("pmd_list", pmd.toJSONString());
			JSONArray pics = new JSONArray();
			for (int k = 1; k <= 3; k++) pics.add(Store.with(new JSONObject(), "id", String.valueOf(k), "tid", s.getString("id"), "url", FindApi.IMG + "sale/" + s.get("id") + "_" + k + ".jpg"));
			o.put("xianchangImage", pics);
			JSONArray news = new JSONArray();
			for (JSONObject n : Store.page(all("news"), 1, 2)) news.add(ArticleApi.item(n));
			o.put("zixunList", news);
			return ok(o);
		});
		// 活动页 (v1, SaleInfoActivity): the event, links and articles at the top level
		m.put("zsmc3/temaihuionedetail.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			if (s == null) return fail("活动不存在");
			JSONObject o = ok(null);
			JSONObject sponsor = Store.with(new JSONObject(), "name", "车卖网", "image", FindApi.IMG + "sponsor/1.png");
			JSONObject raffle = first("raffles", "city_id", s.get("city_id"));
			o.put("temaihui", Store.with(Store.pick(s, "id,title,start_time,end_time"), "zan_zhu", new JSONArray(List.<Object>of(sponsor)).toJSONString(), "raffle_id", raffle == null ? 0 : raffle.getIntValue("id"),
					"cover_image", FindApi.IMG + "sale/" + s.get("id") + ".jpg", "map_province", byId("cities", s.get("city_id")).get("province"), "map_city", byId("cities", s.get("city_id")).get("name"),
					"map_name", s.get("address"), "map_lat", 30.55, "map_lng", 104.07, "baoming_gift", "价值300元加油卡", "baoming_count_gm", where("salesignups", "tid", s.get("id")).size()));
			o.put("raffle", raffle == null ? null : RaffleApi.raffle(raffle));
			o.put("yxjNum", s.getIntValue("deposit"));
			JSONArray links = new JSONArray(), news = new JSONArray();
			for (JSONObject c : FindApi.cars(s.getIntValue("city_id")))
				if (links.size() < 3) links.add(Store.with(new JSONObject(), "id", c.getString("id"), "tid", s.getString("id"), "a_id", c.getString("id"), "a_title", c.get("index_desc1"),
						"a_url", FindApi.WEB + "wap/tejiache/" + c.get("id") + ".html", "a_image", c.get("cpp_detail_image"), "displayorder", "1", "create_time", System.currentTimeMillis()));
			for (JSONObject n : Store.page(all("news"), 1, 3))
				news.add(Store.with(Store.pick(ArticleApi.article(n), "id,title,cover_image,comment_count,like_count=zan_count,create_time"), "tid", s.getString("id")));
			o.put("youhuiList", links);
			o.put("zixunList", news);
			o.put("bao_ming_flag", signup(s, r.i("uid", 0)) == null ? 0 : 1);
			o.put("zs_phone", StartApi.config().get("tel"));
			o.put("zj_count", raffle == null ? 0 : where("prizes", "rid", raffle.get("id")).size());
			return o;
		});
		// 车型 at the event (CarInformationFragment), 下单页 (OrderWriteActivity), 提交 (goucheyanzheng3), 订单详情
		m.put("zsmc3/temaihui_cardetail.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			if (s == null || !CircleApi.list(s.getString("style_ids")).contains(r.s("car_detail_id"))) return fail("车型不存在");
			boolean ordered = first("saleverifies", x -> x.getIntValue("tid") == r.i("tid", 0) && x.getIntValue("uid") == r.i("uid", 0) && String.valueOf(x.get("car_detail_id")).equals(r.s("car_detail_id"))) != null;
			return ok(Store.with(new JSONObject(), "car_info", carInfo(s, r.s("car_detail_id")), "con2", "到场再享优惠", "flag", ordered ? 1 : 0));
		});
		m.put("zsmc3/temaihui_prepareorder.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			if (s == null || !CircleApi.list(s.getString("style_ids")).contains(r.s("car_detail_id"))) return fail("车型不存在");
			JSONObject me = signup(s, r.i("uid", 0)), u = byId("users", r.i("uid", 0));
			return ok(Store.with(new JSONObject(), "u_name", me != null ? me.get("u_name") : u == null ? "" : u.get("nick"), "u_phone", me != null ? me.get("u_phone") : u == null ? "" : u.get("phone"),
					"car_info", carInfo(s, r.s("car_detail_id")), "yhq_list", new JSONArray()));
		});
		m.put("zsmc3/temaihuigoucheyanzheng3.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			if (s == null) return fail("活动不存在");
			if (r.i("uid", 0) <= 0) return CircleApi.needLogin();
			JSONObject me = signup(s, r.i("uid", 0));
			JSONObject old = first("saleverifies", x -> x.getIntValue("tid") == s.getIntValue("id") && x.getIntValue("uid") == r.i("uid", 0));
			if (old != null) Store.remove("saleverifies", old);
			JSONObject v = Store.pick(r.fields(), "cpp_detail_id,cpp_detail_name,car_detail_id,car_detail_name,seller_id,seller,address,car_invoice=imgFile");
			v.put("tid", s.getIntValue("id"));
			v.put("uid", r.i("uid", 0));
			v.put("name", !r.s("name").isEmpty() || me == null ? r.s("name") : me.getString("u_name"));
			v.put("phone", !r.s("phone").isEmpty() || me == null ? r.s("phone") : me.getString("u_phone"));
			v.put("audit_status", 0);
			v.put("create_time", String.valueOf(System.currentTimeMillis()));
			Store.add("saleverifies", v);
			return ok("提交成功");
		});
		m.put("zsmc3/temaihui_orderdetail.x", r -> {
			JSONObject v = first("saleverifies", x -> x.getIntValue("tid") == r.i("tid", 0) && x.getIntValue("uid") == r.i("uid", 0));
			if (v == null) return fail("订单不存在");
			JSONObject i = FindApi.styleInfo(v.get("car_detail_id"));
			JSONObject order = Store.pick(i, "car_detail_id,cpp_detail_id,car_detail_name,cpp_detail_name,cpp_name,cpp_id,zhi_dao_jia,car_detail_image=cpp_detail_image");
			order.put("id", v.getIntValue("id"));
			order.put("tid", v.getIntValue("tid"));
			order.put("status", v.getIntValue("status"));
			order.put("audit_status", v.getIntValue("audit_status"));
			order.put("audit_content", "审核中");
			order.put("u_name", v.get("name"));
			order.put("u_phone", v.get("phone"));
			order.put("address", v.getString("address"));
			order.put("car_invoice", v.getString("car_invoice"));
			order.put("seller_id", v.getIntValue("seller_id"));
			order.put("sell", v.getString("seller"));
			order.put("con1", "现场特价");
			order.put("con2", "到场再享优惠");
			return ok(Store.with(new JSONObject(), "order", order, "yhq_list", new JSONArray()));
		});
		// 我的特卖会 (MySaleFragment): the events I signed up for
		m.put("zsmc3/mytemaihui.x", r -> {
			JSONObject me = Store.me(r);
			JSONArray a = new JSONArray();
			if (me != null)
				for (JSONObject s : all("sales"))
					if (signup(s, me.getIntValue("id")) != null) {
						JSONObject c = byId("cities", s.get("city_id"));
						a.add(Store.with(Store.pick(s, "id,title,start_time,end_time,version"), "cover_image", FindApi.IMG + "sale/" + s.get("id") + ".jpg", "is_baoming", 1,
								"map_city_id", s.getIntValue("city_id"), "map_city", c.get("name"), "map_name", s.get("address"), "status", status(s)));
					}
			return ok(Store.with(new JSONObject(), "all_city_tmh", a));
		});
		// 聚惠车型 (DiscountDetailActivity): one car of an event (tcdid is the style)
		m.put("zsmc3/temaihui/juhuiDetail.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			if (s == null) for (JSONObject x : all("sales")) if (s == null && CircleApi.list(x.getString("style_ids")).contains(r.s("tcdid"))) s = x;
			if (s == null) return fail("车型不存在");
			JSONObject o = Store.pick(carInfo(s, r.s("tcdid")), "cpp_id,cpp_name,cpp_detail_id,cpp_detail_name,cpp_detail_image,car_detail_id,car_detail_name,image_array,introduce,con1,con2");
			JSONObject me = signup(s, r.i("uid", 0));
			o.put("id", r.s("tcdid"));
			o.put("tid", s.getString("id"));
			// 0 not signed up, 1 signed up without this car's series, 2 with it
			o.put("status", me == null ? 0 : CircleApi.list(me.getString("cppdetail_ids")).contains(o.getString("cpp_detail_id")) ? 2 : 1);
			o.put("tmhstatus", status(s));
			o.put("deposit_gift", "交" + s.get("deposit") + "元定金，到店购车再抵2000元");
			o.put("baoming_gift", "报名即送价值300元加油卡");
			o.put("gouche_xuzhi", "到场购车凭报名短信享受特价。");
			o.put("yong_jin", "0");
			o.put("pay_id", me == null ? "" : me.getString("pay_id"));
			o.put("yxjNum", s.getIntValue("deposit"));
			return ok(o);
		});
		// 抵用券 of an event (one per event, its id is the event's): the list, my phone and series, taking it (form 2)
		m.put("zsmc3/yhq/index.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			JSONArray a = new JSONArray();
			if (s != null) {
				int taken = where("salecoupons", "yid", s.get("id")).size(), num = s.containsKey("yhq_num") ? s.getIntValue("yhq_num") : 2000;
				a.add(Store.with(new JSONObject(), "id", s.getString("id"), "aid", s.getString("id"), "name", "购车抵用券", "con1", "限" + s.get("title") + "现场购车使用",
						"con2", "适用全部参展车型", "num", String.valueOf(num), "type", "0", "money", s.getFloatValue("yhq_money"), "ku_cun", String.valueOf(num - taken),
						"use_count", String.valueOf(taken), "status", SaleApi.coupon(s, r.i("uid", 0)).getIntValue("status"), "create_time", s.getString("start_time"), "expire_time", s.getString("end_time")));
			}
			return ok(Store.with(new JSONObject(), "yhq", a, "deposit_gift", s == null ? "" : "交" + s.get("deposit") + "元定金，到店购车再抵2000元", "baoming_gift", "报名即送价值300元加油卡"));
		});
		m.put("zsmc3/yhq/buyyhqinfo.x", r -> {
			JSONObject s = byId("sales", r.i("yid", 0)), u = byId("users", r.i("uid", 0));
			JSONObject me = s == null ? null : signup(s, r.i("uid", 0));
			String series = me == null ? "" : CircleApi.list(me.getString("cppdetail_ids")).stream().findFirst().orElse("");
			JSONObject se = byId("series", series);
			return ok(Store.with(new JSONObject(), "phone", me != null ? me.get("u_phone") : u == null ? "" : u.get("phone"), "cpp_detail_id", series, "cpp_detail_name", se == null ? null : se.get("name")));
		});
		m.put("zsmc3/yhq/buy2.x", r -> {
			JSONObject s = byId("sales", r.i("yid", 0));
			if (s == null) return fail("抵用券不存在");
			if (r.i("uid", 0) <= 0) return CircleApi.needLogin();
			if (r.s("u_phone").length() != 11) return fail("请输入正确的手机号");
			if (first("salecoupons", x -> x.getIntValue("yid") == s.getIntValue("id") && x.getIntValue("uid") == r.i("uid", 0)) != null) return fail("您已领取过该抵用券");
			JSONObject p = byId("payments", r.s("pay_id"));
			if (s.getFloatValue("yhq_money") > 0 && (p == null || !p.getBooleanValue("paid"))) return fail("请先完成支付");
			Store.add("salecoupons", Store.with(new JSONObject(), "yid", s.getIntValue("id"), "uid", r.i("uid", 0), "u_phone", r.s("u_phone"), "pay_id", r.s("pay_id"),
					"cpp_detail_id", r.s("cpp_detail_id"), "status", 0, "vali_code", "Y" + (100000 + s.getIntValue("id") * 1000 + r.i("uid", 0)), "create_time", String.valueOf(System.currentTimeMillis())));
			return ok("领取成功");
		});
	}

	/** 0 not started, 1 on, 2 ended. */
	static int status(JSONObject s) {
		long now = System.currentTimeMillis();
		return now < s.getLongValue("start_time") ? 0 : now > s.getLongValue("end_time") ? 2 : 1;
	}

	static JSONObject signup(JSONObject s, int uid) {
		return s == null || uid <= 0 ? null : first("salesignups", x -> x.getIntValue("tid") == s.getIntValue("id") && x.getIntValue("uid") == uid);
	}

	/** A car of the event (CarInfoBean, OrderCarInfoBeen). */
	static JSONObject carInfo(JSONObject s, String style) {
		JSONObject i = FindApi.styleInfo(style);
		JSONObject o = Store.pick(i, "cpp_id,cpp_detail_id,car_detail_id,car_detail_name,cpp_detail_name,cpp_name,cpp_detail_image,image_array,zhi_dao_jia");
		o.put("id", i.getIntValue("car_detail_id"));
		o.put("tid", s.getIntValue("id"));
		o.put("introduce", i.getString("car_detail_name") + "，特卖会现场特价。");
		o.put("con1", "现场特价");
		o.put("con2", "到场再享优惠");
		o.put("displayorder", "1");
		return o;
	}
}
