// Part of the backend stand-in (see Backend): buying: special-price car detail, cart, orders,
// seckills and payments. Payments are created but never confirmed here (no payment provider), so
// every order stays unpaid unless a test marks its payment paid.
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
import static server.Store.pick;
import static server.Store.where;

public class OrderApi {

	static void register(Map<String, Backend.Handler> m) {
		// 特价车详情 (SpecialCarNewDetailActivity): CarStyleDetailBean
		m.put("qctm/tejiache/onedetail.x", r -> {
			JSONObject t = byId("tejiache", r.i("tid", 0));
			if (t == null) return fail("该车已下架");
			JSONObject c = HomeApi.specialCar(FindApi.car(t)), me = Store.me(r), d = byId("dealers", t.get("dealer_id"));
			JSONObject o = pick(c, "id,s4id,car_detail_id,cpp_name,cpp_id,car_detail_name,code,ding_jin,ding_jin_status,cpp_detail_image,current_price,"
					+ "cpp_detail_id,cpp_detail_name,monthFor,s4Name,s4City_name,pNum,ziying,shoufu,zhi_dao_jia,yi_chu_shou,ku_cun,image_array,price_type,create_time,start_time,end_time");
			o.put("price_type", HomeApi.priceType(t));
			o.put("status", 1);
			o.put("s4City_id", d == null ? 0 : d.getIntValue("city_id"));
			o.put("sale_address", d == null ? "" : d.get("address"));
			o.put("map_lng", d == null ? "" : d.getString("lng"));
			o.put("map_lat", d == null ? "" : d.getString("lat"));
			o.put("cusPhone", StartApi.config().get("tel"));
			o.put("yg", String.valueOf(t.getIntValue("monthFor")));
			o.put("minPrice", t.getIntValue("current_price"));
			o.put("maxPrice", c.getIntValue("zhi_dao_jia"));
			o.put("con1", "现车");
			o.put("con2", "可分期");
			JSONArray colors = new JSONArray();
			for (String id : CircleApi.list(t.getString("color_ids"))) {
				JSONObject col = byId("colors", id);
				colors.add(Store.with(new JSONObject(), "color", col.get("name"), "value", col.getString("value").replace("#", "")));
			}
			o.put("colors", colors);
			o.put("s4color", c.get("cheshen_color"));
			JSONObject fav = me == null ? null : Store.first("attentions", x -> x.getIntValue("uid") == me.getIntValue("id") && x.getIntValue("type") == 2 && x.getIntValue("value_id") == t.getIntValue("id"));
			o.put("favoritId", fav == null ? 0 : fav.getIntValue("id"));
			o.put("shareTitle", c.getString("index_desc1") + " 特价" + c.getString("index_desc2"));
			o.put("shareDesc", c.getString("index_desc3"));
			o.put("shareImage", c.get("cpp_detail_image"));
			o.put("shareUrl", FindApi.WEB + "wap/tejiache/" + t.get("id") + ".html");
			return ok(o);
		});
		m.put("tejiache4/onedetail_new.x", m.get("qctm/tejiache/onedetail.x"));
		// 特价车下单 (SubmitOrder2Activity): the order id at the top level
		Backend.Handler add4 = r -> {
			JSONObject t = byId("tejiache", r.i("tid", 0));
			if (t == null) return fail("该车已下架");
			if (r.s("u_name").isEmpty() || r.s("u_phone").length() != 11) return fail("请填写姓名和手机号");
			JSONObject o = order(r, "tejiache", t.getIntValue("id"), t.getIntValue("style_id"), 500);
			if (o == null) return CircleApi.needLogin();
			o.put("invite_code", r.s("code"));
			o.put("color_value", r.s("colorValue"));
			o.put("use_score", r.i("num", 0));
			return Store.with(ok(o.getString("id")), "order_id", o.getString("id"));
		};
		m.put("tejiache4/addorder_new.x", add4);
		m.put("tejiache4/addorder.x", add4);
		// 提车门店 of a special car in a city
		m.put("tejiache4/citys_4s.x", r -> {
			JSONObject t = byId("tejiache", r.i("tid", 0));
			if (t == null) return fail("该车已下架");
			JSONObject c = FindApi.car(t);
			JSONArray a = new JSONArray();
			for (JSONObject city : all("cities")) {
				if (r.i("city_id", 0) > 0 && city.getIntValue("id") != r.i("city_id", 0)) continue;
				JSONArray list = new JSONArray();
				for (JSONObject d : where("dealers", x -> x.getIntValue("city_id") == city.getIntValue("id") && x.getIntValue("brand_id") == c.getIntValue("cpp_id"))) {
					JSONObject o = new JSONObject(true);
					o.put("tid", t.getString("id"));
					o.put("s4id", d.getIntValue("id"));
					o.put("s4name", d.get("name"));
					o.put("city_name", city.get("name"));
					o.put("s4_city_id", city.getString("id"));
					o.put("sale_address", d.get("address"));
					o.put("map_lng", d.getString("lng"));
					o.put("map_lat", d.getString("lat"));
					o.put("price", t.getIntValue("current_price"));
					o.put("shoufu", t.getString("shoufu"));
					o.put("yg", t.getString("monthFor"));
					list.add(o);
				}
				if (!list.isEmpty()) a.add(Store.with(new JSONObject(), "cityName", city.get("name"), "list", list));
			}
			return ok(a);
		});
		// 购物车
		m.put("shoppcart/addCart.x", r -> {
			JSONObject me = Store.me(r), t = byId("tejiache", r.i("tid", 0));
			if (me == null) return CircleApi.needLogin();
			if (t == null) return fail("该车已下架");
			if (Store.first("carts", x -> x.getIntValue("uid") == me.getIntValue("id") && x.getIntValue("tid") == t.getIntValue("id")) == null)
				Store.add("carts", Store.with(new JSONObject(), "uid", me.getIntValue("id"), "tid", t.getIntValue("id")));
			return ok("已加入购物车");
		});
		m.put("shoppcart/getByUid.x", r -> {
			JSONObject me = Store.me(r);
			if (me == null) return CircleApi.needLogin();
			int last = r.i("lastId", 0);
			List<JSONObject> l = where("carts", x -> x.getIntValue("uid") == me.getIntValue("id") && (last <= 0 || x.getIntValue("id") < last));
			l.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("id")).reversed());
			l = Store.page(l, 1, r.i("size", 20));
			JSONArray a = new JSONArray();
			for (JSONObject x : l) {
				JSONObject t = byId("tejiache", x.get("tid"));
				if (t == null) continue;
				JSONObject o = pick(FindApi.car(t), "tid=id,current_price,car_detail_name,cpp_detail_name,cpp_name,cpp_detail_image,yi_chu_shou,ku_cun=stock");
				o.put("id", x.getIntValue("id"));
				a.add(o);
			}
			return Store.with(ok(a), "lastId", l.isEmpty() ? 0 : l.get(l.size() - 1).getIntValue("id"));
		});
		m.put("shoppcart/delCartByIds.x", r -> {
			JSONObject me = Store.me(r);
			if (me == null) return CircleApi.needLogin();
			for (String id : CircleApi.list(r.s("ids"))) {
				JSONObject x = byId("carts", id);
				if (x != null && x.getIntValue("uid") == me.getIntValue("id")) Store.remove("carts", x);
			}
			return ok("删除成功");
		});
		// 预定特价车: the loan choice, the deposit terms, then the order
		m.put("qctm/tejiache/record_order.x", r -> Store.me(r) == null ? CircleApi.needLogin() : ok("ok"));
		m.put("qctm/tejiache/detail_submit.x", r -> {
			JSONObject me = Store.me(r), t = byId("tejiache", r.i("tid", 0));
			if (me == null) return CircleApi.needLogin();
			if (t == null) return fail("该车已下架");
			return ok(Store.with(new JSONObject(), "ding_jin", "500", "type", 0, "score", Integer.parseInt(me.getString("score"))));
		});
		m.put("qctm/tejiache/add_order_new.x", r -> {
			JSONObject t = byId("tejiache", r.i("tid", 0));
			if (t == null) return fail("该车已下架");
			if (r.s("u_name").isEmpty() || r.s("u_phone").length() != 11) return fail("请填写姓名和手机号");
			JSONObject o = order(r, "tejiache", t.getIntValue("id"), t.getIntValue("style_id"), 500);
			if (o == null) return CircleApi.needLogin();
			o.put("sf_num", r.s("sfNum"));
			o.put("fq_year", r.s("fqYear"));
			return ok(o.getString("id"));
		});
		// 秒杀
		m.put("qctm/seckill/detail.x", r -> {
			JSONObject s = byId("seckills", r.i("tsid", 0));
			if (s == null) return fail("秒杀不存在");
			JSONObject t = byId("tejiache", s.get("tejiache_id")), me = Store.me(r);
			JSONObject item = HomeApi.seckill(s, FindApi.car(t));
			JSONObject mine = me == null ? null : Store.first("orders", x -> x.getIntValue("uid") == me.getIntValue("id") && "seckill".equals(x.getString("kind")) && x.getIntValue("ref_id") == s.getIntValue("id"));
			long now = System.currentTimeMillis();
			int pay = now > s.getLongValue("end_time") ? 3 : mine == null || mine.getIntValue("status") != 1 ? 0 : now < s.getLongValue("start_time") ? 1 : 2;
			item.put("start_time", s.getLongValue("start_time"));
			item.put("create_time", s.getLongValue("start_time"));
			item.put("ding_jin", String.valueOf(s.get("ding_jin")));
			item.put("def_bao_ming", s.getIntValue("bao_ming"));
			item.put("oid", mine == null ? 0 : mine.getIntValue("id"));
			item.put("pay_id", mine == null ? "" : mine.getString("pay_id"));
			item.put("u_name", mine == null ? "" : mine.get("name"));
			item.put("payOrder", pay);
			return ok(Store.with(new JSONObject(), "seckill", item, "payOrder", pay));
		});
		m.put("qctm/seckill/add.x", r -> {
			JSONObject s = byId("seckills", r.i("tid", 0));
			if (s == null) return fail("秒杀不存在");
			if (r.s("name").isEmpty() || r.s("phone").length() != 11) return fail("请填写姓名和手机号");
			JSONObject t = byId("tejiache", s.get("tejiache_id"));
			JSONObject o = order(r, "seckill", s.getIntValue("id"), t.getIntValue("style_id"), s.getIntValue("ding_jin"));
			if (o == null) return CircleApi.needLogin();
			o.put("cppd_id", r.i("cppdId", 0));
			o.put("cppd_name", r.s("cppdName"));
			s.put("bao_ming", s.getIntValue("bao_ming") + 1);
			return ok(o.getString("id"));
		});
		// 支付: a payment record for an order; the provider never confirms it here
		Backend.Handler wechat = r -> {
			JSONObject p = payment(r);
			if (p == null) return CircleApi.needLogin();
			JSONObject o = new JSONObject(true);
			o.put("oid", p.getString("id"));
			// In this stub appid, partnerid and sign are empty and the prepay id is made up from
			// the payment id. A real WeChat Pay app payment instead carries the merchant's app id
			// and partner id, a prepay id issued by WeChat, and a signature over these fields, and
			// the WeChat client checks them before it opens the payment.
			o.put("appid", "");
			o.put("partnerid", "");
			o.put("prepayid", "prepay" + p.get("id"));
			o.put("package_c", "Sign=WXPay");
			o.put("noncestr", Long.toHexString(p.getLongValue("create_time")));
			o.put("timestamp", String.valueOf(p.getLongValue("create_time") / 1000));
			o.put("sign", "");
			return ok(o);
		};
		m.put("weixin/pay/addorder.x", wechat);
		m.put("weixin/pay/addorder_qctm.x", wechat);
		Backend.Handler alipay = r -> {
			JSONObject p = payment(r);
			if (p == null) return CircleApi.needLogin();
			return ok(Store.with(new JSONObject(), "oid", p.getString("id"), "bzj_num", p.getString("id"), "notify_url", FindApi.WEB + "alipaynotify.x", "private_key", SIGN_KEY));
		};
		m.put("alipayaddorder.x", alipay);
		m.put("alipayaddorder_qctm.x", alipay);
		Backend.Handler query = r -> {
			JSONObject p = byId("payments", r.s(r.p.containsKey("oid") ? "oid" : r.p.containsKey("out_trade_no") ? "out_trade_no" : "order_id"));
			return p != null && p.getBooleanValue("paid") ? ok("支付成功") : fail("订单未支付");
		};
		m.put("weixin/pay/queryorder.x", query);
		m.put("alipay_trade_query.x", query);
		m.put("tejiache/updateorder.x", r -> {
			JSONObject o = byId("orders", r.s("order_id")), p = byId("payments", r.s("pay_id"));
			if (o == null) return fail("订单不存在");
			if (p == null || !p.getBooleanValue("paid")) return fail("订单未支付");
			o.put("status", 1);
			o.put("pay_id", p.getString("id"));
			return ok("支付成功");
		});
	}

	/** The signing key the app signs Alipay orders with (PKCS8, Base64), made once at start. */
	static final String SIGN_KEY;
	static {
		try {
			// This stub makes a fresh 1024-bit RSA key on each start, and no Alipay account has it
			// registered. Real Alipay orders must be signed with the private key whose public half
			// the merchant registered with Alipay, which is why Alipay checks the signature
			// against that registered key.
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			SIGN_KEY = java.util.Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Order kinds as the order lists' type codes. */
	static final Map<String, Integer> TYPES = Map.of("auction", 0, "reserve", 2, "tejiache", 3, "groupbuy", 5, "seckill", 10);

	static void registerLists(Map<String, Backend.Handler> m) {
		// 我的订单 (MyAllOrders2Activity): all but seckills, newest first; seckills separately
		Backend.Handler mine = r -> {
			JSONObject me = Store.me(r);
			if (me == null) return CircleApi.needLogin();
			List<JSONObject> l = where("orders", o -> o.getIntValue("uid") == me.getIntValue("id") && !"seckill".equals(o.getString("kind")));
			l.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("create_time")).reversed());
			JSONArray a = new JSONArray();
			for (JSONObject o : Store.page(l, r.i("page", 1), r.i("size", 10))) a.add(detail(o));
			return Store.with(ok(a), "server_time", System.currentTimeMillis());
		};
		m.put("zsmc3/index/getUserOrdersByPage2.x", mine);
		m.put("qctm/seckill/order_list.x", r -> {
			JSONObject me = Store.me(r);
			if (me == null) return CircleApi.needLogin();
			JSONArray a = new JSONArray();
			for (JSONObject o : Store.page(where("orders", o -> o.getIntValue("uid") == me.getIntValue("id") && "seckill".equals(o.getString("kind"))), r.i("page", 1), r.i("size", 10))) {
				JSONObject s = byId("seckills", o.get("ref_id"));
				JSONObject x = HomeApi.seckill(s, FindApi.car(byId("tejiache", s.get("tejiache_id"))));
				x.put("oid", o.getIntValue("id"));
				x.put("u_name", o.get("name"));
				x.put("pay_id", o.getString("pay_id"));
				x.put("payOrder", o.getIntValue("status") == 1 ? 1 : 0);
				x.put("start_time", s.getLongValue("start_time"));
				x.put("create_time", o.getLongValue("create_time"));
				x.put("ding_jin", String.valueOf(s.get("ding_jin")));
				a.add(x);
			}
			return ok(a);
		});
		// 订单详情 (OrderFormCondition2Activity): under "order"
		m.put("tejiache4/orderdetail.x", r -> {
			JSONObject o = byId("orders", r.i("order_id", 0)), me = Store.me(r);
			if (me == null) return CircleApi.needLogin();
			if (o == null || o.getIntValue("uid") != me.getIntValue("id")) return fail("订单不存在");
			return Store.with(ok(null), "order", detail(o));
		});
		m.put("qctm/tejiache/comment/add.x", r -> {
			JSONObject me = Store.me(r), o = byId("orders", r.i("oid", 0));
			if (me == null) return CircleApi.needLogin();
			if (o == null || o.getIntValue("uid") != me.getIntValue("id")) return fail("订单不存在");
			if (r.s("con").isEmpty()) return fail("请填写评价内容");
			o.put("comment", r.s("con"));
			return ok("评价成功");
		});
		m.put("tejiache4/deleteorder_new.x", r -> change(r, -1));
		m.put("tejiache4/cancelorder_new.x", r -> change(r, 2));
		m.put("tejiache/cancelorder.x", r -> change(r, 2));
	}

	/** Cancels (2; 3 when paid: refunding) or deletes (-1) an order of mine. */
	static Object change(Backend.Req r, int status) {
		JSONObject me = Store.me(r), o = byId("orders", r.i("oid", r.i("order_id", 0)));
		if (me == null) return CircleApi.needLogin();
		if (o == null || o.getIntValue("uid") != me.getIntValue("id")) return fail("订单不存在");
		if (o.getIntValue("status") >= 2 && status != -1) return fail("订单已取消");
		if (status == -1) Store.remove("orders", o);
		else {
			o.put("status", o.getIntValue("status") == 1 ? 3 : status); // a paid order is refunded
			o.put("cancel_reason", r.s("con"));
		}
		return ok(status == -1 ? "删除成功" : "取消成功");
	}

	/** An order with its car, dealer and payment state (MyAllOrder, OrderFormConditionBean fields). */
	static JSONObject detail(JSONObject o) {
		JSONObject car = FindApi.styleInfo(o.get("style_id")), d = byId("dealers", o.get("s4_id")), c = byId("cities", o.get("city_id"));
		JSONObject t = "tejiache".equals(o.getString("kind")) ? byId("tejiache", o.get("ref_id")) : null;
		JSONObject x = new JSONObject(true);
		x.put("id", o.getIntValue("id"));
		x.put("oid_id", o.getString("id"));
		x.put("uid", o.getIntValue("uid"));
		x.put("type", TYPES.getOrDefault(o.getString("kind"), 3));
		x.put("ass_id", o.getString("id"));
		x.put("tid", o.getString("ref_id"));
		x.put("u_name", o.get("name"));
		x.put("u_phone", o.get("phone"));
		x.put("create_time", o.getLongValue("create_time"));
		x.put("pay_create_time", o.getLongValue("create_time"));
		x.put("server_time", System.currentTimeMillis());
		// the app's status 1 is cancelled; pay_status 0 unpaid, 1 paid, 3 refunding
		int st = o.getIntValue("status");
		x.put("status", st >= 2 ? 1 : 0);
		x.put("state", st);
		x.put("pay_status", st == 1 ? 1 : st == 3 ? 3 : 0);
		x.put("ding_jin_status", o.getIntValue("status") == 1 ? 1 : 0);
		x.put("pay_id", o.getString("pay_id") == null ? "" : o.getString("pay_id"));
		x.put("ding_jin", o.getIntValue("money"));
		x.put("price", o.getFloatValue("money"));
		x.put("real_pay", o.getIntValue("status") == 1 ? o.getFloatValue("money") : 0f);
		x.put("number", 1);
		x.put("audit_status", o.getIntValue("audit_status"));
		x.put("invite_code", o.getString("invite_code") == null ? "" : o.getString("invite_code"));
		x.put("use_score", o.getIntValue("use_score"));
		x.put("vali_code", "");
		x.put("vali_code_status", 0);
		x.put("commentType", o.containsKey("comment") ? 1 : 0);
		x.put("cheshen_color", o.getString("color"));
		x.put("car_detail_id", car.getIntValue("car_detail_id"));
		x.put("car_detail_name", car.get("car_detail_name"));
		x.put("car_detail_coverimg", car.get("cpp_detail_image"));
		x.put("cpp_detail_id", car.getString("cpp_detail_id"));
		x.put("cpp_detail_name", car.get("cpp_detail_name"));
		x.put("cpp_detail_image", car.get("cpp_detail_image"));
		x.put("zhi_dao_jia", car.getIntValue("zhi_dao_jia"));
		x.put("current_price", t == null ? car.getIntValue("zhi_dao_jia") : t.getIntValue("current_price"));
		x.put("shoufu", t == null ? 0 : t.getIntValue("shoufu"));
		x.put("monthFor", t == null ? "" : t.getString("monthFor"));
		x.put("price_type", t == null ? 0 : HomeApi.priceType(t));
		x.put("ziying", t == null ? 0 : t.getIntValue("ziying"));
		x.put("pNum", t == null ? "0" : t.getString("yi_chu_shou"));
		x.put("s4_id", d == null ? 0 : d.getIntValue("id"));
		x.put("s4_name", d == null ? "" : d.get("name"));
		x.put("s4_sale_address", d == null ? "" : d.get("address"));
		x.put("s4_map_lat", d == null ? 0 : d.getDoubleValue("lat"));
		x.put("s4_map_lng", d == null ? 0 : d.getDoubleValue("lng"));
		x.put("s4_city_name", c == null ? "" : c.get("name"));
		x.put("city_id", c == null ? "" : c.getString("id"));
		x.put("city_name", c == null ? "" : c.get("name"));
		x.put("seller_phone", StartApi.config().get("tel"));
		return x;
	}

	/** A new order of the signed-in user (null when none): kind, the record it is for, name, phone, deposit. */
	static JSONObject order(Backend.Req r, String kind, int ref, int style, int money) {
		JSONObject me = Store.me(r);
		if (me == null) return null;
		JSONObject o = new JSONObject(true);
		o.put("uid", me.getIntValue("id"));
		o.put("kind", kind);
		o.put("ref_id", ref);
		o.put("style_id", style);
		o.put("name", first(r, "u_name", "name"));
		o.put("phone", first(r, "u_phone", "phone"));
		o.put("city_id", r.i("city_id", r.i("city", 0)));
		o.put("s4_id", r.i("s4_id", 0));
		o.put("color", r.s("color"));
		o.put("money", money);
		o.put("status", 0);
		o.put("create_time", System.currentTimeMillis());
		return Store.add("orders", o);
	}

	static String first(Backend.Req r, String... keys) {
		for (String k : keys) if (!r.s(k).isEmpty()) return r.s(k);
		return "";
	}

	static JSONObject payment(Backend.Req r) {
		JSONObject me = Store.me(r);
		if (me == null) me = byId("users", r.i("uid", 0));
		if (me == null) return null;
		return Store.add("payments", Store.with(new JSONObject(), "uid", me.getIntValue("id"), "aid", r.s("aid"), "order_type", r.s("order_type"),
				"money", r.s("total_fee"), "paid", false, "create_time", System.currentTimeMillis()));
	}
}
