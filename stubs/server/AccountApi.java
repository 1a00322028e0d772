// Part of the backend stand-in (see Backend): the signed-in user's account: balance and withdrawal,
// applications to become an adviser or a merchant, team and manager, invite code, customers'
// purchase requests and system messages.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Store.all;
import static server.Store.byId;
import static server.Store.first;
import static server.Store.where;

public class AccountApi {

	interface UserHandler {
		Object handle(Backend.Req r, JSONObject me) throws Exception;
	}

	/** A handler for signed-in users only (others are sent to log in). */
	static Backend.Handler signedIn(UserHandler h) {
		return r -> {
			JSONObject me = Store.me(r);
			return me == null ? CircleApi.needLogin() : h.handle(r, me);
		};
	}

	static void register(Map<String, Backend.Handler> m) {
		// 账户: balance and withdrawal account, its password, bank of a card, a withdrawal
		m.put("qctm/transfer/getTransferInfo.x", signedIn((r, me) -> ok(Store.with(new JSONObject(), "Id", me.getString("id"), "gold", me.getString("gold"),
				"tixian_gold", me.getString("gold"), "withdraw_account", me.getString("withdraw_account") == null ? "" : me.getString("withdraw_account"),
				"withdraw_account_password", me.containsKey("withdraw_pass") ? "1" : ""))));
		m.put("qctm/transfer/update_withdraw_account.x", signedIn((r, me) -> {
			if (r.s("withdraw_account").isEmpty()) return fail("请输入提现账户");
			me.put("withdraw_account", r.s("withdraw_account"));
			return ok("保存成功");
		}));
		m.put("qctm/transfer/update_withdraw_password.x", signedIn((r, me) -> {
			if (r.s("account_password").length() < 6) return fail("密码至少6位");
			me.put("withdraw_pass", r.s("account_password"));
			return ok("设置成功");
		}));
		m.put("qctm/transfer/idCard.x", r -> {
			String card = r.s("transfer_account").replace(" ", "");
			if (card.length() < 12) return fail("卡号不正确");
			String[] banks = {"中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行"};
			// The bank is not looked up. It is picked from the five fixed names by the hash of the
			// card digits, so the same digits always give the same bank.
			return ok(banks[Math.abs(card.hashCode()) % banks.length]);
		});
		m.put("qctm/transfer/addTransferRecord.x", signedIn((r, me) -> {
			double money, gold = Double.parseDouble(me.getString("gold"));
			try {
				money = Double.parseDouble(r.s("money"));
			} catch (NumberFormatException e) {
				return fail("请输入提现金额");
			}
			if (money <= 0 || money > gold) return fail("余额不足");
			if (r.s("transfer_account").isEmpty() || r.s("transfer_name").isEmpty()) return fail("请填写收款账户");
			me.put("gold", String.format("%.2f", gold - money));
			JSONObject t = Store.add("transfers", Store.with(r.fields(), "uid", me.getIntValue("id"), "state", 0, "create_time", System.currentTimeMillis()));
			return Store.with(ok("提现申请已提交"), "oid", t.getString("id"));
		}));
		m.put("qctm/transfer/getTransferRecordInfo.x", signedIn((r, me) -> {
			JSONObject t = byId("transfers", r.i("oid", 0));
			if (t == null || t.getIntValue("uid") != me.getIntValue("id")) return fail("记录不存在");
			return ok(Store.with(Store.pick(t, "id,transfer_money=money,transfer_name,transfer_bank,transfer_account,transfer_status=state,uid,create_time"), "account_balance", me.getString("gold")));
		}));
		// 成为顾问: check, apply, update, status
		m.put("qctm/user/validate_dealerConsultant.x", signedIn((r, me) -> {
			if (!UserApi.codeOk(me.getString("phone"), r.s("code"))) return fail("验证码错误");
			return ok(me.getIntValue("role") == 1 ? 1 : 0);
		}));
		Backend.Handler advise = signedIn((r, me) -> {
			if (r.s("name").isEmpty() || r.s("idcar").length() < 15) return fail("请填写姓名和身份证号");
			JSONObject a = first("applications", x -> x.getIntValue("uid") == me.getIntValue("id") && "adviser".equals(x.getString("kind")));
			if (a == null) a = Store.add("applications", Store.with(new JSONObject(), "uid", me.getIntValue("id"), "kind", "adviser"));
			a.put("json", r.fields().toJSONString());
			a.put("state", 0);
			a.put("update_time", String.valueOf(System.currentTimeMillis()));
			me.put("ds_id", a.getIntValue("id"));
			return ok("提交成功，请等待审核");
		});
		m.put("qctm/user/addDealerConsultant.x", advise);
		m.put("qctm/user/updateDealerConsultant.x", advise);
		m.put("qctm/adviserRegist.x", advise);
		m.put("qctm/user/getDealerConsultant.x", signedIn((r, me) -> status(me, "adviser")));
		// 商家入驻: apply, update, status
		Backend.Handler merchant = signedIn((r, me) -> {
			if (r.s("fName").isEmpty() || r.s("tel").isEmpty()) return fail("请填写企业全称和联系电话");
			JSONObject a = first("applications", x -> x.getIntValue("uid") == me.getIntValue("id") && "merchant".equals(x.getString("kind")));
			if (a == null) a = Store.add("applications", Store.with(new JSONObject(), "uid", me.getIntValue("id"), "kind", "merchant"));
			JSONObject c = byId("cities", r.i("cityId", 0));
			a.put("json", Store.with(r.fields(), "cityName", c == null ? "" : c.get("name")).toJSONString());
			a.put("state", 0);
			a.put("update_time", String.valueOf(System.currentTimeMillis()));
			me.put("merchant_id", a.getIntValue("id"));
			return ok("提交成功，请等待审核");
		});
		m.put("qctm/user/addDealer.x", merchant);
		m.put("qctm/user/updateDealer.x", merchant);
		m.put("qctm/dealerRegist.x", merchant);
		m.put("qctm/user/getDealer.x", signedIn((r, me) -> status(me, "merchant")));
		// 我的团队, 我的客户经理
		m.put("qctm/user/team_list.x", signedIn((r, me) -> {
			JSONArray a = new JSONArray();
			for (JSONObject u : where("users", "manager_uid", me.get("id")))
				a.add(Store.with(new JSONObject(), "uid", u.getString("id"), "nick", u.get("nick"), "head", CircleApi.head(u), "phone", u.get("phone")));
			return ok(a);
		}));
		m.put("qctm/user/manager_list.x", signedIn((r, me) -> {
			JSONObject mgr = byId("users", me.get("manager_uid"));
			// A user with no manager gets user 2 as manager. The car series shown for every
			// manager are a fixed string.
			if (mgr == null) mgr = byId("users", 2);
			return ok(Store.with(new JSONObject(), "manager_uid", mgr.getString("id"), "manager_name", mgr.get("nick"), "manager_mess_name", mgr.get("nick"),
					"manager_phone", mgr.get("phone"), "manager_head", CircleApi.head(mgr), "manager_chexi", "速腾,帕萨特,途观L"));
		}));
		// 邀请码 (NewMumberActivity) and entering someone's code
		m.put("qctm/user/invite_code.x", signedIn((r, me) -> ok(Store.with(new JSONObject(), "invite_code", me.get("invite_code"),
				"invite_qrcode", FindApi.IMG + "qrcode/" + me.get("invite_code") + ".png"))));
		m.put("qctm/inputInviteCode.x", signedIn((r, me) -> {
			JSONObject owner = first("users", "invite_code", r.s("invite_code").isEmpty() ? r.s("code") : r.s("invite_code"));
			if (owner == null || owner == me) return fail("邀请码不正确");
			me.put("manager_uid", owner.getIntValue("id"));
			return ok("填写成功");
		}));
		// 客户求购 (for advisers) and 系统消息
		m.put("qctm/message/get_qiugou.x", signedIn((r, me) -> {
			JSONArray a = new JSONArray();
			for (JSONObject s : Store.page(all("seeks"), r.i("page", 1), r.i("pageSize", 10))) {
				JSONObject st = byId("styles", s.get("carDetailId")), col = byId("colors", s.get("colorId")), c = byId("cities", s.get("cityId"));
				if (st == null) st = byId("series", s.get("cppDetailId")); // 我要买车 asks for a series, no model
				a.add(Store.with(new JSONObject(), "id", s.getString("id"), "uid", s.getString("uid"), "name", s.get("name"), "phone", s.get("phoneNum"),
						"price", s.getString("price"), "remark", s.getString("remark"), "carDetailId", s.getString("carDetailId"), "carDetailName", st == null ? "" : st.get("name"),
						"colorId", s.getString("colorId"), "colorName", col == null ? "" : col.get("name"), "cityName", c == null ? "" : c.get("name"), "create_time", s.getString("create_time")));
			}
			return ok(a);
		}));
		m.put("qctm/message/get_sysmsg.x", signedIn((r, me) -> {
			JSONArray a = new JSONArray();
			for (JSONObject n : Store.page(all("sysmsgs"), r.i("page", 1), r.i("pageSize", 10)))
				a.add(Store.with(Store.pick(n, "id,title,digest,content,mess_type,point_to_url"), "cover_image", FindApi.IMG + "msg/" + n.get("id") + ".jpg",
						"create_time", n.getString("create_time"), "status", 1, "send_type", 0, "receive_type", 0, "parent_id", 0, "click_count", 0));
			return ok(a);
		}));
	}

	static void registerMessages(Map<String, Backend.Handler> m) {
		// 消息: advisers' offers on my asks, system notices (as news items)
		m.put("msgkc/get_xujia_reply.x", signedIn((r, me) -> {
			JSONArray a = new JSONArray();
			for (JSONObject x : where("asks", "uid", me.get("id")))
				for (Object o : AdviserApi.askOffers(x)) {
					JSONObject q = (JSONObject) o;
					a.add(Store.with(new JSONObject(), "id", q.getIntValue("id"), "oid", x.getString("id"), "uid", me.getString("id"), "type", 1,
							"title", q.getString("name") + "给您报价了", "str1", x.getString("cppDetailName"), "str2", FindApi.wan((int) q.getFloatValue("price")) + "万",
							"str3", q.getString("phone"), "str4", q.getString("name"), "create_time", q.getLongValue("offer_time")));
				}
			// Offers from all of the user's asks are gathered, and then only the first page is
			// returned. The request's page value is not read here.
			return ok(Store.page(a, 1, r.i("pageSize", 10)));
		}));
		m.put("msgkc/get_sysmsg.x", signedIn((r, me) -> {
			JSONArray a = new JSONArray();
			// System notices are returned whole, with no paging, unlike get_qiugou.x above.
			for (JSONObject n : all("sysmsgs"))
				a.add(Store.with(Store.pick(n, "title,content"), "id", n.getString("id"), "cover_image", FindApi.IMG + "msg/" + n.get("id") + ".jpg", "menu_name", "系统消息"));
			return ok(a);
		}));
	}

	/** An application's state (ApprovalDealerStatusBean): 0 pending, 1 approved, 2 rejected. */
	static Object status(JSONObject me, String kind) {
		JSONObject a = first("applications", x -> x.getIntValue("uid") == me.getIntValue("id") && kind.equals(x.getString("kind")));
		if (a == null) return fail("尚未申请");
		// Every status reply names user 2 as manager and gives an empty reason, whatever the
		// application.
		JSONObject mgr = byId("users", 2);
		return ok(Store.with(new JSONObject(), "id", a.getString("id"), "json", a.get("json"), "state", a.getIntValue("state"), "reason", "",
				"update_time", a.get("update_time"), "manager_name", mgr.get("nick"), "manager_mess_name", mgr.get("nick")));
	}
}
