// Part of the backend stand-in (see Backend): users: SMS codes, login (password or code),
// registration, the my-page data, profiles.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Store.byId;
import static server.Store.first;
import static server.Store.where;

public class UserApi {

	static void register(Map<String, Backend.Handler> m, Map<Integer, Backend.Handler> msg) {
		// 短信验证码: msg is Base64 of {'content':'code','phone':...}
		m.put("smsserver.x", r -> {
			JSONObject sms = JSON.parseObject(new String(Base64.getMimeDecoder().decode(r.s("msg")), StandardCharsets.UTF_8));
			String phone = sms.getString("phone");
			if (phone == null || phone.length() != 11) return fail("手机号格式不正确");
			JSONObject c = first("codes", "phone", phone);
			if (c == null) c = Store.add("codes", new JSONObject());
			c.put("phone", phone);
			c.put("code", StartApi.config().getString("sms_code"));
			return ok("验证码已发送");
		});
		m.put("qctm/login.x", r -> {
			JSONObject u = first("users", "phone", r.s("phone"));
			if (u == null || !u.getString("pass").equals(r.s("pass"))) return fail("手机号或密码错误");
			return login(u, r, 1);
		});
		m.put("qctm/codeLogin.x", r -> {
			if (!codeOk(r.s("phone"), r.s("code"))) return fail("验证码错误");
			JSONObject u = first("users", "phone", r.s("phone"));
			if (u == null) u = newUser(r.s("phone"), "");
			return login(u, r, 2);
		});
		// 注册: verify the code of a new phone, then set its password (RegisteredUserActivity -> InputCodeActivity -> CreatePasswordActivity)
		m.put("qctm/regVaPhone.x", r -> {
			if (first("users", "phone", r.s("phone")) != null) return fail("该手机号已注册");
			return verify(r);
		});
		m.put("qctm/regSetPass.x", r -> {
			if (!verified(r.s("phone"))) return fail("请先验证手机号");
			if (first("users", "phone", r.s("phone")) != null) return fail("该手机号已注册");
			if (r.s("pass").length() < 6) return fail("密码至少6位");
			return login(newUser(r.s("phone"), r.s("pass")), r, 1);
		});
		// 找回密码 (InputCodeActivity -> NewPwdActivity)
		m.put("qctm/vaUserPhone.x", r -> {
			if (first("users", "phone", r.s("phone")) == null) return fail("该手机号未注册");
			return verify(r);
		});
		m.put("qctm/setUserPass.x", r -> {
			JSONObject u = first("users", "phone", r.s("phone"));
			if (u == null || !verified(r.s("phone"))) return fail("请先验证手机号");
			u.put("pass", r.s("pass"));
			return ok("修改成功");
		});
		// 修改登录/提现密码 (ChangePwdActivity)
		m.put("qctm/user/update_accountPassword.x", r -> changePass(r, "pass"));
		m.put("qctm/user/update_withdrawPassword.x", r -> changePass(r, "withdraw_pass"));
		// 第三方登录: a bound account logs in; else isVerify 1 with an id for binding a phone (PerfectInformationActivity)
		m.put("qctm/reginstAddons.x", r -> {
			JSONObject u = Store.first("users", x -> (r.s("source") + ":" + r.s("open_id")).equals(x.getString("open_id")));
			if (u != null) return login(u, r, 3);
			JSONObject o = ok(r.s("source") + ":" + r.s("open_id"));
			o.put("isVerify", 1);
			return o;
		});
		m.put("qctm/reginstAddonsPhone.x", r -> {
			if (!codeOk(r.s("phone"), r.s("code"))) return fail("验证码错误");
			JSONObject u = first("users", "phone", r.s("phone"));
			if (u == null) u = newUser(r.s("phone"), "");
			u.put("open_id", r.s("aid"));
			if (!r.s("nick").isEmpty() && u.getString("nick").startsWith("用户")) u.put("nick", r.s("nick"));
			if (!r.s("head").isEmpty() && !u.containsKey("head")) u.put("head", r.s("head"));
			return login(u, r, 3);
		});
		// 我的 (MyPageFragment)
		m.put("qctm/user/info.x", r -> {
			JSONObject u = Store.me(r);
			if (u == null) return CircleApi.needLogin();
			JSONObject o = profile(u);
			JSONObject mgr = byId("users", u.get("manager_uid"));
			o.put("manager_uid", mgr == null ? 0 : mgr.getIntValue("id"));
			o.put("manager_name", mgr == null ? "" : mgr.getString("nick"));
			o.put("manager_phone", mgr == null ? "" : mgr.getString("phone"));
			o.put("manager_mess_name", mgr == null ? "" : mgr.getString("nick"));
			o.put("team_num", where("users", "manager_uid", u.get("id")).size());
			o.put("dealer_id", u.getIntValue("merchant_id"));
			o.put("ds_id", u.getIntValue("ds_id"));
			o.put("show_type", u.getIntValue("show_type"));
			o.put("score", u.get("score"));
			o.put("level", u.get("level"));
			o.put("gold", u.get("gold"));
			o.put("sex", u.getString("sex"));
			o.put("is_delete", "0");
			o.put("is_disable", "0");
			return ok(o);
		});
		// 话车数、关注、粉丝 of a user (SelfFragment)
		m.put("zsmc2/userExt/getMyByUid.x", r -> {
			JSONObject u = byId("users", r.i(r.s("focusUid").isEmpty() ? "uid" : "focusUid", 0));
			if (u == null) return fail("用户不存在");
			JSONObject me = r.s("focusUid").isEmpty() ? Store.me(r) : byId("users", r.i("uid", 0));
			return ok(myUserInfo(u, me));
		});
		// 修改资料 (MyProfileActivity) and 头像 (multipart head; answers error 0 and the picture URL)
		m.put("zsmc2/userExt/update.x", r -> {
			JSONObject u = Store.me(r);
			if (u == null) u = byId("users", r.i("uid", 0));
			if (u == null) return CircleApi.needLogin();
			for (String[] f : new String[][] {{"nick", "nick"}, {"signature", "signature"}, {"birthday", "birthday"}, {"area_name", "city"}, {"aiche_name", "aiche_name"}, {"aiche_icon", "aiche_icon"}})
				if (r.p.containsKey(f[0])) u.put(f[1], r.s(f[0]));
			if (r.p.containsKey("sex")) u.put("sex", r.i("sex", 1));
			if (r.i("area_id", 0) > 0) u.put("city_id", r.i("area_id", 0));
			return ok("修改成功");
		});
		m.put("zsmc2/userExt/updateHead.x", r -> {
			JSONObject u = Store.me(r);
			if (u == null) u = byId("users", r.i("uid", 0));
			if (u == null) return CircleApi.needLogin();
			if (r.files.isEmpty()) return Store.with(fail("请选择图片"), "error", 1, "message", "请选择图片");
			u.put("head", CircleApi.upload("head"));
			return Store.with(ok(u.getString("head")), "error", 0);
		});
		// 关注 / 粉丝 of a user (AttentionFansActivity), follow and unfollow by uid
		m.put("zsmc2/userFocus/getUserFocusCoolByPageUid.x", r -> ok(attentions(r, true)));
		m.put("zsmc2/userFans/getUserFansByPageUid.x", r -> ok(attentions(r, false)));
		m.put("zsmc2/userFocus/addUserFocusCool.x", r -> {
			JSONObject me = Store.me(r), other = byId("users", r.i("focus_uid", 0));
			if (me == null) return CircleApi.needLogin();
			if (other == null) return fail("用户不存在");
			Object res = CircleApi.follow(r, true);
			return ((JSONObject) res).getIntValue("result") == 1 ? ok(myUserInfo(other, me)) : res;
		});
		m.put("zsmc2/userFocus/cancelFocusCool.x", r -> CircleApi.follow(r, false));
		// 聊天对象 (RongChatManager): a system sender by its id, or a user or adviser by chat id
		m.put("zsmc3_getDealerConsultantByDcId.x", r -> {
			JSONObject s = byId("senders", r.s("dcId"));
			if (s != null) return ok(Store.with(new JSONObject(), "chat_id", s.get("id"), "name", s.get("name")));
			JSONObject u = byId("users", r.i("dcId", 0));
			if (u == null) return fail("用户不存在");
			return ok(Store.with(new JSONObject(), "chat_id", u.getString("id"), "name", u.get("nick"), "image", CircleApi.head(u)));
		});
		m.put("zsmc3_updateConsultantServiceNum.x", r -> ok("ok"));
		m.put("qctm/transfer/bindWechat.x", r -> Store.me(r) == null ? CircleApi.needLogin() : ok("绑定成功"));
		// 某用户的话车 (MyProfileAction): the user's circle posts as AutoTalking, newest first, 10 after the cursor id
		m.put("zsmc2/getblogbyuid.x", r -> {
			JSONObject me = Store.me(r);
			List<JSONObject> l = where("fcircle", p -> p.getIntValue("uid") == r.i("uid", 0) && (r.i("id", 0) == 0 || p.getIntValue("id") < r.i("id", 0)));
			l.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
			JSONArray a = new JSONArray();
			for (JSONObject p : Store.page(l, 1, r.i("pageSize", 10))) {
				JSONObject c = CircleApi.post(p, me), o = new JSONObject(true);
				o.put("id", c.get("fcid"));
				o.put("uid", c.get("uid"));
				o.put("u_nick", c.get("nick"));
				o.put("u_head", c.get("head"));
				o.put("type", 0);
				o.put("content", c.get("message"));
				o.put("image", JSON.toJSONString(CircleApi.list(c.getString("pictures"))));
				o.put("create_time", c.get("create_time"));
				o.put("zan_count", c.get("zan_count"));
				o.put("isZan", c.get("is_zan"));
				o.put("comment_count", c.get("comment_count"));
				a.add(o);
			}
			return Store.with(ok(a), "index_t", 0);
		});
		// 话车数 by kind
		m.put("zsmc2/getblogcountsbyuid.x", r -> {
			int n = where("fcircle", "uid", r.i("uid", 0)).size();
			return ok(Store.with(new JSONObject(), "total0", n, "total1", 0, "total2", 0));
		});
		// 意见反馈
		m.put("zsmc2/opinionFeedback/add.x", r -> {
			if (r.s("content").isEmpty() && r.s("message").isEmpty()) return fail("请输入反馈内容");
			Store.add("feedbacks", r.fields());
			return ok("提交成功");
		});
		m.put("zsmc2/bindPhone.x", r -> {
			JSONObject u = Store.me(r);
			if (u == null) u = byId("users", r.i("uid", 0));
			if (u == null) return CircleApi.needLogin();
			if (!codeOk(r.s("phone"), r.s("code"))) return fail("验证码错误");
			u.put("phone", r.s("phone"));
			return ok("绑定成功");
		});
	}

	static JSONArray attentions(Backend.Req r, boolean focus) {
		int uid = r.i("uid", 0);
		List<JSONObject> l = where("follows", focus ? "uid" : "focus_uid", uid);
		JSONArray a = new JSONArray();
		for (JSONObject f : Store.page(l, r.i("page", 1), r.i("pageSize", 10))) {
			JSONObject u = byId("users", f.get(focus ? "focus_uid" : "uid"));
			if (u == null) continue;
			JSONObject o = new JSONObject(true);
			o.put("focus_uid", u.getIntValue("id"));
			o.put("focus_name", u.get("nick"));
			o.put("focus_head", CircleApi.head(u));
			o.put("focus_signature", u.get("signature"));
			o.put("aiche_icon", u.getString("aiche_icon") == null ? "" : u.getString("aiche_icon"));
			o.put("status", CircleApi.following(u.getIntValue("id")).contains(String.valueOf(uid)) && CircleApi.following(uid).contains(u.getString("id")) ? 1 : 0);
			a.add(o);
		}
		return a;
	}

	/** A user as MyUserInfo reads it, seen by me (may be null). */
	static JSONObject myUserInfo(JSONObject u, JSONObject me) {
		JSONObject o = new JSONObject(true);
		o.put("uid", u.getIntValue("id"));
		o.put("nick", u.get("nick"));
		o.put("head", CircleApi.head(u));
		o.put("phone_num", u.get("phone"));
		o.put("email", u.get("email"));
		o.put("birthday", u.get("birthday"));
		o.put("signature", u.get("signature"));
		o.put("sex", u.getIntValue("sex"));
		o.put("area_id", u.getIntValue("city_id"));
		o.put("area_name", u.get("city"));
		o.put("focus", CircleApi.following(u.getIntValue("id")).size());
		o.put("fans", where("follows", "focus_uid", u.get("id")).size());
		o.put("article_num", where("fcircle", "uid", u.get("id")).size());
		o.put("is_focus", me != null && CircleApi.following(me.getIntValue("id")).contains(u.getString("id")) ? 1 : 0);
		o.put("status", 1);
		o.put("aiche_name", u.getString("aiche_name") == null ? "" : u.getString("aiche_name"));
		o.put("aiche_icon", u.getString("aiche_icon") == null ? "" : u.getString("aiche_icon"));
		o.put("email_bind", 0);
		return o;
	}

	static boolean codeOk(String phone, String code) {
		JSONObject c = first("codes", "phone", phone);
		return c != null && c.getString("code").equals(code);
	}

	static JSONObject verify(Backend.Req r) {
		if (!codeOk(r.s("phone"), r.s("code"))) return fail("验证码错误");
		first("codes", "phone", r.s("phone")).put("verified", true);
		return ok("验证成功");
	}

	static boolean verified(String phone) {
		JSONObject c = first("codes", "phone", phone);
		return c != null && c.getBooleanValue("verified");
	}

	static Object changePass(Backend.Req r, String field) {
		JSONObject u = Store.me(r);
		if (u == null) return CircleApi.needLogin();
		if (u.containsKey(field) && !u.getString(field).equals(r.s("old_password"))) return fail("原密码错误");
		if (r.s("new_password").length() < 6) return fail("密码至少6位");
		u.put(field, r.s("new_password"));
		return ok("修改成功");
	}

	static JSONObject newUser(String phone, String pass) {
		JSONObject u = new JSONObject(true);
		u.put("phone", phone);
		u.put("pass", pass);
		u.put("nick", "用户" + phone.substring(phone.length() - 4));
		u.put("sex", 1);
		u.put("city_id", 2501);
		u.put("city", "成都");
		u.put("gold", "0.00");
		u.put("score", "0");
		u.put("level", "普通会员");
		u.put("signature", "");
		u.put("role", 0);
		u.put("show_type", 0);
		u.put("email", "");
		u = Store.add("users", u);
		u.put("invite_code", "QC" + (1000 + u.getIntValue("id")));
		return u;
	}

	/** The common profile fields (MyPageFragmentBean, LoginInfo). */
	static JSONObject profile(JSONObject u) {
		JSONObject o = new JSONObject(true);
		o.put("id", u.getString("id"));
		o.put("nick", u.get("nick"));
		o.put("head", CircleApi.head(u));
		o.put("phone", u.get("phone"));
		o.put("email", u.get("email"));
		o.put("birthday", u.get("birthday"));
		o.put("signature", u.get("signature"));
		o.put("invite_code", u.get("invite_code"));
		o.put("cityId", u.get("city_id"));
		o.put("cityName", u.get("city"));
		o.put("focus", String.valueOf(CircleApi.following(u.getIntValue("id")).size()));
		o.put("fans", String.valueOf(where("follows", "focus_uid", u.get("id")).size()));
		return o;
	}

	/** A login answer (LoginInfo): a new session token, also set as the cookie. */
	static JSONObject login(JSONObject u, Backend.Req r, int type) {
		String token = Store.signIn(u);
		u.put("device", r.s("device"));
		JSONObject o = profile(u);
		o.put("token", token);
		o.put("session", token);
		o.put("sex", u.getIntValue("sex"));
		o.put("gold", (int) Double.parseDouble(u.getString("gold")));
		o.put("level", u.getIntValue("role"));
		o.put("loginType", type);
		o.put("serverTime", System.currentTimeMillis());
		o.put("info", Store.pick(o, "id,nick,head,phone,email,token,sex,gold,level,invite_code,cityId,cityName,focus,fans"));
		return ok(o);
	}
}
