// Part of the backend stand-in (see Backend): sale events (特卖会): the list, an event's detail,
// sign-ups with their intended series, refunds, purchase verification, and the event's
// purchase coupon (抵用券) taken, looked at and refunded.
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

public class SaleApi {

	static void register(Map<String, Backend.Handler> m) {
		// 特卖会 list: events of the city first (tmhLocal), then the others (tmhList, 10 a page)
		m.put("tmh54/index.x", r -> {
			String key = r.s("searchKey"), city = r.s("cityId");
			int uid = uid(r);
			List<JSONObject> l = where("sales", s -> key.isEmpty() || s.getString("title").contains(key) || String.valueOf(s.get("address")).contains(key));
			JSONArray local = new JSONArray(), others = new JSONArray();
			for (JSONObject s : l) (s.getString("city_id").equals(city) ? local : others).add(sale(s, uid));
			JSONObject info = new JSONObject(true);
			info.put("head_introduce", Store.pick(StartApi.ads(60001), "id,apos,title,digest,cover_image,action"));
			info.put("national_litimg", new JSONArray());
			info.put("tmhLocal", r.i("pageNum", 1) == 1 ? local : new JSONArray());
			info.put("tmhList", Store.page(others, r.i("pageNum", 1), 10));
			return ok(info);
		});
		// 详情 (SaleWebDetailActivity, CarRegistrationActivity, RegistrationDetailsActivity): a flat object
		m.put("zsmc3/temaihuionedetail2.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			if (s == null) return fail("活动不存在");
			int uid = uid(r);
			JSONObject o = ok(null);
			o.put("title", s.get("title"));
			o.put("cover_image", FindApi.IMG + "sale/" + s.get("id") + ".jpg");
			o.put("status", System.currentTimeMillis() > s.getLongValue("end_time") ? 4 : 1);
			o.put("baoMingCount", String.valueOf(where("salesignups", "tid", s.get("id")).size()));
			o.put("maiCheCount", String.valueOf(where("saleverifies", x -> x.getIntValue("tid") == s.getIntValue("id") && x.getIntValue("audit_status") == 1).size()));
			o.put("yxjNum", s.getString("deposit"));
			o.put("bao_ming_flag", signup(s, uid) == null ? 0 : 1);
			o.put("yhq", coupon(s, uid));
			o.put("deposit_gift", "交" + s.get("deposit") + "元定金，到店购车再抵2000元");
			o.put("baoming_gift", gift(s));
			o.put("baoming_gift_bm_page", gift(s));
			return o;
		});
		// 报名: name, phone, buy mode (shop_way), intended series (cppdetail_ids), deposit order (pay_id)
		m.put("zsmc3/temaihuibaoming.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			if (s == null) return fail("活动不存在");
			if (uid(r) == 0) return CircleApi.needLogin();
			if (System.currentTimeMillis() > s.getLongValue("end_time")) return fail("活动已结束");
			if (r.s("u_name").isEmpty() || r.s("u_phone").length() != 11) return fail("请填写姓名和正确的手机号");
			if (signup(s, uid(r)) != null) return fail("您已报名");
			JSONObject o = Store.pick(r.fields(), "tid,uid,u_name,u_phone,shop_way,cppdetail_ids");
			o.put("pay_id", paid(r.s("pay_id")) ? r.s("pay_id") : "");
			if (r.s("cppdetail_ids").isEmpty()) o.put("cppdetail_ids", r.s("cpp_detail_id"));
			o.put("create_time", System.currentTimeMillis());
			Store.add("salesignups", o);
			return ok("报名成功");
		});
		// 报名详细: my sign-up, its series, my purchase verification
		m.put("zsmc3/temaihuigetuserinfo.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			JSONObject b = s == null ? null : signup(s, uid(r));
			if (b == null) return fail("您还没有报名");
			JSONObject info = new JSONObject(true);
			JSONObject bm = Store.pick(b, "id,tid,uid,u_name,u_phone,shop_way,pay_id,create_time");
			info.put("baoMingInfo", bm);
			JSONArray cars = new JSONArray();
			for (String id : CircleApi.list(b.getString("cppdetail_ids"))) {
				JSONObject se = byId("series", id);
				if (se != null) cars.add(Store.with(new JSONObject(), "cpp_detail_id", id, "cpp_detail_name", se.get("name")));
			}
			// the sign-up's car (SaleInvDetailActivity): its first series
			if (!cars.isEmpty()) bm.putAll(Store.pick(cars.getJSONObject(0), "cpp_detail_id,cpp_detail_name"));
			info.put("cheXiInfo", cars);
			info.put("yxjNum", s.getIntValue("deposit"));
			// 0: no deposit paid (pay_id empty), nothing to refund
			info.put("yxjStatus", b.getString("pay_id").isEmpty() ? 0 : b.getBooleanValue("refund") ? 2 : 1);
			JSONObject v = first("saleverifies", x -> x.getIntValue("tid") == s.getIntValue("id") && x.getIntValue("uid") == uid(r));
			info.put("maiCheInfo", v == null ? new JSONObject() : v);
			info.put("maiche_show", v == null ? 1 : 0);
			return ok(info);
		});
		// 修改意向车型
		m.put("zsmc3/temaihui/updatejuhuichexing.x", r -> {
			JSONObject b = byId("salesignups", r.i("bid", 0));
			if (b == null || b.getIntValue("tid") != r.i("tid", 0)) return fail("报名不存在");
			b.put("cppdetail_ids", r.s("cppdetail_ids"));
			return ok("修改成功");
		});
		// 退定金
		m.put("zsmc3/temaihuituikuan.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			JSONObject b = s == null ? null : signup(s, uid(r));
			if (b == null) return fail("您还没有报名");
			if (b.getString("pay_id").isEmpty()) return fail("您没有支付定金");
			b.put("refund", true);
			return ok("申请退款成功");
		});
		// 购车验证 (CarVerificationActivity; SaleCheckActivity's goucheyanzheng.x): stored for audit
		Backend.Handler check;
		m.put("zsmc3/temaihuigoucheyanzheng2.x", check = r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			if (s == null || signup(s, uid(r)) == null) return fail("您还没有报名");
			if (r.s("name").isEmpty() || r.s("phone").length() != 11) return fail("请填写姓名和正确的手机号");
			if (r.s("imgFile").isEmpty()) return fail("请上传购车发票");
			JSONObject old = first("saleverifies", x -> x.getIntValue("tid") == s.getIntValue("id") && x.getIntValue("uid") == uid(r));
			if (old != null) Store.remove("saleverifies", old);
			JSONObject v = Store.pick(r.fields(), "tid,uid,name,phone,cpp_id,cpp_name,cpp_detail_id,cpp_detail_name,car_detail_id,car_detail_name,seller_id,seller,luo_che_jia,address,car_invoice=imgFile");
			v.put("audit_status", 0);
			v.put("create_time", String.valueOf(System.currentTimeMillis()));
			Store.add("saleverifies", v);
			return ok("提交成功");
		});
		m.put("zsmc3/temaihuigoucheyanzheng.x", check);
		// 参展4S店 (the dealers of the event's city) and their advisers (SelectAdviserActivity)
		m.put("zsmc3/temaihui/get4sinfo.x", r -> {
			JSONObject s = byId("sales", r.i("tid", 0));
			JSONArray a = new JSONArray();
			for (JSONObject d : all("dealers"))
				if (s == null || d.getIntValue("city_id") == s.getIntValue("city_id"))
					a.add(Store.with(new JSONObject(), "tid", r.s("tid"), "s4id", d.getString("id"), "s4name", d.get("name"), "s4_city_id", d.getString("city_id")));
			return ok(a);
		});
		m.put("zsmc3/temaihui/getguwenlist.x", r -> {
			JSONObject d = byId("dealers", r.s("s4id"));
			JSONArray a = new JSONArray();
			for (JSONObject x : where("advisers", "dealer_id", r.s("s4id")))
				a.add(Store.with(Store.pick(x, "name,phone,service_num,service_score=score"), "id", x.getString("id"), "dealer_id", r.s("s4id"), "dealer_name", d == null ? "" : d.get("name")));
			return ok(a);
		});
		// 抵用券 (one per event, yid the event): take (free, or with a paid order pay_id), detail, refund
		m.put("zsmc3/yhq/buy.x", r -> {
			JSONObject y = byId("sales", r.i("yid", 0));
			if (y == null) return fail("抵用券不存在");
			if (uid(r) == 0) return CircleApi.needLogin();
			if (r.s("u_phone").length() != 11) return fail("请输入正确的手机号");
			if (mine(y, uid(r)) != null) return fail("您已领取过该抵用券");
			if (y.getDoubleValue("yhq_money") > 0 && !paid(r.s("pay_id"))) return fail("请先支付");
			Store.add("salecoupons", Store.with(new JSONObject(), "yid", y.getIntValue("id"), "uid", uid(r), "u_phone", r.s("u_phone"), "pay_id", r.s("pay_id"),
					"status", 0, "vali_code", "Y" + (100000 + y.getIntValue("id") * 1000 + uid(r)), "create_time", String.valueOf(System.currentTimeMillis())));
			return ok("领取成功");
		});
		m.put("zsmc3/yhq/onedetail.x", r -> {
			JSONObject y = byId("sales", r.i("yid", 0));
			if (y == null || mine(y, uid(r)) == null) return fail("抵用券不存在");
			return ok(coupon(y, uid(r)));
		});
		m.put("zsmc3/yhq/tuikuan.x", r -> {
			JSONObject y = byId("sales", r.i("yid", 0));
			JSONObject c = y == null ? null : mine(y, uid(r));
			if (c == null || c.getIntValue("status") != 0) return fail("该抵用券不能退款");
			c.put("status", 3);
			return ok("退款申请已提交");
		});
	}

	static int uid(Backend.Req r) {
		return r.i("uid", 0);
	}

	static JSONObject signup(JSONObject s, int uid) {
		return uid == 0 ? null : first("salesignups", x -> x.getIntValue("tid") == s.getIntValue("id") && x.getIntValue("uid") == uid);
	}

	static boolean paid(String payId) {
		JSONObject p = byId("payments", payId);
		return p != null && p.getBooleanValue("paid");
	}

	static JSONObject mine(JSONObject y, int uid) {
		return uid == 0 ? null : first("salecoupons", x -> x.getIntValue("yid") == y.getIntValue("id") && x.getIntValue("uid") == uid);
	}

	static String gift(JSONObject s) {
		return s.containsKey("gift") ? s.getString("gift") : "报名即送价值300元加油卡";
	}

	/** The event's coupon (CouponBeen), with my copy's state (status -1: not taken). */
	static JSONObject coupon(JSONObject s, int uid) {
		JSONObject c = mine(s, uid);
		JSONObject o = new JSONObject(true);
		o.put("id", s.getString("id"));
		o.put("aid", s.getString("id"));
		o.put("name", "购车抵用券");
		o.put("num", s.containsKey("yhq_num") ? s.getString("yhq_num") : "2000");
		o.put("money", s.containsKey("yhq_money") ? s.getString("yhq_money") : "0");
		o.put("con1", "限" + s.get("title") + "现场购车使用");
		o.put("con2", "适用全部参展车型");
		o.put("expire_time", s.getString("end_time"));
		o.put("type", 0);
		o.put("status", c == null ? -1 : c.getIntValue("status"));
		if (c != null) {
			o.put("uid", c.getString("uid"));
			o.put("u_phone", c.get("u_phone"));
			o.put("vali_code", c.get("vali_code"));
			o.put("create_time", c.get("create_time"));
		}
		return o;
	}

	/** An event as a list row (Sale). */
	static JSONObject sale(JSONObject s, int uid) {
		JSONObject c = byId("cities", s.get("city_id"));
		JSONObject o = Store.pick(s, "id,title,start_time,end_time,version");
		o.put("cover_image", FindApi.IMG + "sale/" + s.get("id") + ".jpg");
		o.put("baoming_gift", gift(s));
		o.put("deposit_gift", "交" + s.get("deposit") + "元定金，到店购车再抵2000元");
		o.put("is_baoming", signup(s, uid) == null ? 0 : 1);
		o.put("baoming_count", where("salesignups", "tid", s.get("id")).size());
		o.put("map_city_id", s.getIntValue("city_id"));
		o.put("map_city", c == null ? "" : c.get("name"));
		o.put("map_province", c == null ? "" : c.get("province"));
		o.put("map_name", s.get("address"));
		o.put("is_zhuanti", 0);
		return o;
	}
}
