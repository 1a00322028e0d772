// Part of the backend stand-in (see Backend): the car-buyer raffle: prize records, invite codes,
// purchase data with an invoice photo, and file uploads.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Store.byId;
import static server.Store.first;
import static server.Store.where;

public class RaffleApi {

	static void register(Map<String, Backend.Handler> m) {
		// 中奖记录 (type 0 all of the raffle, else mine)
		m.put("raffle/getawardrecord.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject p : where("prizes", x -> x.getIntValue("rid") == r.i("rid", 0) && (r.i("type", 0) == 0 || x.getIntValue("uid") == r.i("uid", 0)))) {
				JSONObject u = byId("users", p.get("uid"));
				JSONObject o = Store.pick(p, "id,rid,uid,g_name,code,type");
				o.put("gid", p.getString("id"));
				o.put("g_image", FindApi.IMG + "prize/" + p.get("id") + ".jpg");
				o.put("u_nick", u == null ? "" : u.get("nick"));
				o.put("u_head", u == null ? "" : CircleApi.head(u));
				o.put("phone", u == null ? "" : u.getString("phone").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
				o.put("create_time", p.getString("create_time"));
				o.put("open_time", p.getString("create_time"));
				o.put("award_time", p.getString("create_time"));
				o.put("sources", 1);
				a.add(o);
			}
			return ok(a);
		});
		m.put("raffle/sureaward.x", r -> {
			JSONObject p = byId("prizes", r.i("id", r.i("gid", 0)));
			if (p == null || p.getIntValue("uid") != r.i("uid", 0)) return fail("奖品不存在");
			p.put("confirmed", true);
			return ok("领取成功");
		});
		// 邀请码: another user's invite code adds a chance
		m.put("raffle/inputinvitecode.x", r -> {
			JSONObject owner = first("users", "invite_code", r.s("code"));
			if (owner == null) return fail("邀请码不存在");
			if (owner.getIntValue("id") == r.i("uid", 0)) return fail("不能填写自己的邀请码");
			if (first("invites", x -> x.getIntValue("uid") == r.i("uid", 0) && x.getIntValue("rid") == r.i("rid", 0)) != null) return fail("您已填写过邀请码");
			Store.add("invites", Store.with(new JSONObject(), "uid", r.i("uid", 0), "rid", r.i("rid", 0), "owner", owner.getIntValue("id")));
			return ok("填写成功，获得一次抽奖机会");
		});
		// 购车人信息 (CarInformationAction)
		m.put("raffle/addgouchereninfo.x", r -> {
			if (r.i("uid", 0) <= 0) return CircleApi.needLogin();
			if (r.s("name").isEmpty() || r.s("phone").length() != 11) return fail("请填写姓名和手机号");
			JSONObject old = first("buyers", x -> x.getIntValue("uid") == r.i("uid", 0) && x.getIntValue("rid") == r.i("rid", 0));
			if (old != null) Store.remove("buyers", old);
			JSONObject o = r.fields();
			o.put("audit_status", 0);
			o.put("create_time", String.valueOf(System.currentTimeMillis()));
			Store.add("buyers", o);
			return ok("提交成功");
		});
		m.put("raffle/getgouchereninfo_inputed.x", r -> {
			JSONObject b = first("buyers", x -> x.getIntValue("uid") == r.i("uid", 0) && x.getIntValue("rid") == r.i("rid", 0));
			if (b == null) return fail("未填写");
			JSONObject o = Store.pick(b, "id,uid,rid,name,phone,seller,address,car_invoice,audit_status,create_time,cpp_id=cppId,cpp_name=cppName,cpp_detail_id=cppDetailId,cpp_detail_name=cppDetailName");
			o.put("audit_content", "审核中");
			return ok(o);
		});
		// 文件上传 (uploadserver.x): answers error 0 and the file's URL
		m.put("uploadserver.x", r -> {
			if (r.files.isEmpty()) return Store.with(fail("请选择文件"), "error", 1, "message", "请选择文件");
			String url = CircleApi.upload("file");
			return Store.with(ok(url), "error", 0, "url", url);
		});
	}

	/** A raffle as Lottery reads it. */
	static JSONObject raffle(JSONObject x) {
		JSONObject o = Store.pick(x, "id,title,city_id,city_name,province_id,province_name,map_address,map_lat,map_lng,status,award_count,audit_count");
		o.put("id", x.getString("id"));
		o.put("pid", x.getString("id"));
		o.put("image", FindApi.IMG + "raffle/" + x.get("id") + ".jpg");
		o.put("purl", FindApi.WEB + "raffle/index.x?id=" + x.get("id"));
		o.put("create_time", String.valueOf(System.currentTimeMillis()));
		o.put("raffle_end_time", x.getString("raffle_end_time"));
		o.put("award_start_time", x.getString("award_start_time"));
		o.put("award_end_time", x.getString("award_end_time"));
		return o;
	}
}
