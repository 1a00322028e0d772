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
			info.put("tejiacheList", pick(FindApi.cars(r.i("cityId", 0)), CAR));
			return ok(info);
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

	/** 浏览排行: the most viewed cars. */
	static List<JSONObject> browsed(List<JSONObject> cars) {
		List<JSONObject> l = new ArrayList<>(cars);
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
