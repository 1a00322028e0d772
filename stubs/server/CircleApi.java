// Part of the backend stand-in (see Backend): the car friends' circle (posts, comments, likes,
// votes, follows).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Store.all;
import static server.Store.byId;
import static server.Store.where;

public class CircleApi {

	static void register(Map<String, Backend.Handler> m) {
		// 车友圈 feed: type -1 all (hot first), else posts of that category; newest first, paged
		m.put("fcircle/list.x", r -> {
			int type = r.i("type", -1);
			JSONObject me = Store.me(r);
			List<JSONObject> l = where("fcircle", p -> type == -1 || p.getIntValue("cat") == type);
			l.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("create_time")).reversed());
			if (type == -1) l.sort(Comparator.comparingInt((JSONObject p) -> p.getIntValue("hot")).reversed());
			return ok(feed(me, l, r));
		});
		// 关注的人的动态
		m.put("fcircle/followList.x", r -> {
			JSONObject me = Store.me(r);
			List<String> follows = me == null ? new ArrayList<>() : following(me.getIntValue("id"));
			return ok(feed(me, where("fcircle", p -> follows.contains(p.getString("uid"))), r));
		});
		// 点赞 op 1, 取消 op 0
		m.put("fcircle/zan.x", r -> {
			JSONObject me = Store.me(r), p = byId("fcircle", r.s("fcid"));
			if (me == null) return needLogin();
			if (p == null) return fail("动态不存在");
			List<String> zan = list(p.getString("zan"));
			zan.remove(me.getString("id"));
			if (r.i("op", 1) == 1) zan.add(me.getString("id"));
			p.put("zan", String.join(",", zan));
			return ok(r.i("op", 1) == 1 ? "点赞成功" : "已取消");
		});
		// 动态详情 and its comments
		m.put("fcircle/fcdetail.x", r -> {
			JSONObject p = byId("fcircle", r.s("fcid"));
			if (p == null) return fail("动态已删除");
			return ok(Store.with(new JSONObject(), "fcdetail", post(p, Store.me(r))));
		});
		m.put("fcircle/commentList.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : Store.page(where("fcomments", "fcid", r.s("fcid")), r.i("pageNum", 1), r.i("pageSize", 10))) a.add(comment(c));
			return ok(a);
		});
		m.put("fcircle/comment.x", r -> {
			JSONObject me = Store.me(r), p = byId("fcircle", r.s("fcid"));
			if (me == null) return needLogin();
			if (p == null) return fail("动态已删除");
			if (r.s("message").isEmpty()) return fail("请输入评论内容");
			Store.add("fcomments", Store.with(new JSONObject(), "fcid", p.getIntValue("id"), "uid", me.getIntValue("id"), "message", r.s("message"),
					"parentid", r.i("parentid", 0), "create_time", System.currentTimeMillis()));
			return ok("评论成功");
		});
		m.put("fcircle/fvote.x", r -> {
			JSONObject me = Store.me(r), p = byId("fcircle", r.s("fcid"));
			if (me == null) return needLogin();
			if (p == null || p.getIntValue("type") != 3) return fail("投票不存在");
			if (!list(p.getString("vote_series")).contains(r.s("fcvid"))) return fail("选项不存在");
			if (Store.first("votes", v -> v.getString("fcid").equals(p.getString("id")) && v.getString("uid").equals(me.getString("id"))) != null) return fail("您已经投过票了");
			Store.add("votes", Store.with(new JSONObject(), "fcid", p.getIntValue("id"), "series_id", r.i("fcvid", 0), "uid", me.getIntValue("id")));
			return ok("投票成功");
		});
		m.put("fcircle/fdelete.x", r -> {
			JSONObject me = Store.me(r), p = byId("fcircle", r.s("fcid"));
			if (me == null) return needLogin();
			if (p == null || !p.getString("uid").equals(me.getString("id"))) return fail("只能删除自己的动态");
			Store.remove("fcircle", p);
			return ok("删除成功");
		});
		// 发帖 (multipart: type, message, file1..; a vote post: type 3, cppdids, days)
		Backend.Handler publish = r -> {
			JSONObject me = Store.me(r);
			if (me == null) return needLogin();
			int type = r.i("type", 0);
			if (r.s("message").isEmpty() && r.files.isEmpty()) return fail("请输入内容");
			List<String> pics = new ArrayList<>();
			for (String f : r.files.keySet()) pics.add(upload(f));
			// the feed's filters: 1 优惠, 2 吐槽, 3 询车 (votes)
			JSONObject p = Store.with(new JSONObject(), "uid", me.getIntValue("id"), "type", type, "cat", type, "hot", 0, "message", r.s("message"),
					"pictures", String.join(",", pics), "zan", "", "create_time", System.currentTimeMillis());
			if (type == 3) {
				if (list(r.s("cppdids")).size() < 2) return fail("请至少选择两款车");
				p.put("vote_series", r.s("cppdids"));
				p.put("vote_days", r.i("days", 7));
			}
			Store.add("fcircle", p);
			return ok("发布成功");
		};
		m.put("fcircle/newPublish.x", publish);
		m.put("fcircle/mpublish.x", publish);
		// 个人车友圈
		m.put("fcircle/personNew.x", r -> {
			JSONObject u = byId("users", r.s("uid")), me = Store.me(r);
			if (u == null) return fail("用户不存在");
			JSONObject info = feed(me, where("fcircle", "uid", u.get("id")), r);
			info.put("userInfo", user(u));
			info.put("focusCount", following(u.getIntValue("id")).size());
			info.put("fansCount", where("follows", "focus_uid", u.get("id")).size());
			info.put("bg", u.containsKey("bg") ? u.getString("bg") : FindApi.IMG + "fcircle/bg.jpg");
			boolean i = me != null && following(me.getIntValue("id")).contains(u.getString("id"));
			boolean they = me != null && following(u.getIntValue("id")).contains(me.getString("id"));
			info.put("watched", i ? (they ? 2 : 1) : 0);
			return ok(info);
		});
		m.put("fcircle/person.x", m.get("fcircle/personNew.x"));
		m.put("fcircle/setbg.x", r -> {
			JSONObject me = Store.me(r);
			if (me == null) return needLogin();
			if (r.files.isEmpty()) return fail("请选择图片");
			me.put("bg", upload(r.files.keySet().iterator().next()));
			return ok(me.getString("bg"));
		});
		// 关注 / 粉丝 lists of the signed-in user
		m.put("fcircle/focusList.x", r -> people(r, true));
		m.put("fcircle/fansList.x", r -> people(r, false));
		// 车友圈消息: comments and likes on my posts since they were last cleared, now read; flushMsg clears them
		m.put("fcircle/msg.x", r -> {
			JSONObject me = Store.me(r);
			if (me == null) return needLogin();
			List<JSONObject> l = news(me, me.getLongValue("msg_cleared"));
			me.put("msg_read", System.currentTimeMillis());
			return ok(Store.with(new JSONObject(), "list", Store.page(l, r.i("pageNum", 1), r.i("pageSize", 10)), "count", l.size()));
		});
		m.put("fcircle/flushMsg.x", r -> {
			JSONObject me = Store.me(r);
			if (me == null) return needLogin();
			me.put("msg_cleared", System.currentTimeMillis());
			return ok("ok");
		});
		m.put("zsmc2/userFocus/addUserFocusCoolQctm.x", r -> follow(r, true));
		m.put("zsmc2/userFocus/cancelFocusCoolQctm.x", r -> follow(r, false));
	}

	private static int uploads;

	/** An uploaded picture: its URL (pictures are served as placeholders). */
	static synchronized String upload(String field) {
		return "http://img.carsale.example/file/a/upload/" + System.currentTimeMillis() + "_" + (++uploads) + ".jpg";
	}

	/** The users the signed-in user follows (focus) or who follow them (fans), as FriendCircleFollowFansBean. */
	static Object people(Backend.Req r, boolean focus) {
		JSONObject me = Store.me(r);
		if (me == null) return needLogin();
		List<JSONObject> l = where("follows", focus ? "uid" : "focus_uid", me.get("id"));
		JSONArray a = new JSONArray();
		for (JSONObject f : Store.page(l, r.i("pageNum", 1), r.i("pageSize", 10))) {
			String other = f.getString(focus ? "focus_uid" : "uid");
			JSONObject u = byId("users", other);
			if (u == null) continue;
			JSONObject o = new JSONObject(true);
			o.put("id", f.getString("id"));
			o.put("uid", me.getString("id"));
			o.put("focus_uid", other);
			o.put("focus_name", u.get("nick"));
			o.put("focus_head", head(u));
			o.put("role", u.getIntValue("role"));
			o.put("status", following(u.getIntValue("id")).contains(me.getString("id")) && following(me.getIntValue("id")).contains(other) ? 1 : 0);
			o.put("create_time", String.valueOf(System.currentTimeMillis()));
			a.add(o);
		}
		return ok(a);
	}

	/** Likes (type 1) and comments (type 2) by others on the user's posts, newest first. */
	static List<JSONObject> news(JSONObject me, long since) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : where("fcircle", "uid", me.get("id"))) {
			for (String z : list(p.getString("zan")))
				if (!z.equals(me.getString("id"))) out.add(notice(p, byId("users", z), 1, "", p.getLongValue("create_time")));
			for (JSONObject c : where("fcomments", "fcid", p.get("id")))
				if (!c.getString("uid").equals(me.getString("id"))) out.add(notice(p, byId("users", c.get("uid")), 2, c.getString("message"), c.getLongValue("create_time")));
		}
		out.removeIf(n -> n.getLongValue("create_time") <= since);
		out.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("create_time")).reversed());
		return out;
	}

	static JSONObject notice(JSONObject p, JSONObject u, int type, String comment, long time) {
		JSONObject o = new JSONObject(true);
		o.put("fcid", p.getString("id"));
		o.put("fmessage", p.get("message"));
		o.put("pictures", p.getString("pictures"));
		o.put("opuid", u == null ? "" : u.getString("id"));
		o.put("nick", u == null ? "" : u.get("nick"));
		o.put("head", u == null ? "" : head(u));
		o.put("type", type);
		o.put("comment", comment);
		o.put("create_time", String.valueOf(time));
		return o;
	}

	static JSONObject needLogin() {
		JSONObject o = fail("请先登录");
		o.put("result", -1);
		return o;
	}

	static List<String> list(String csv) {
		List<String> l = new ArrayList<>();
		if (csv != null) for (String s : csv.split(",")) if (!s.isEmpty()) l.add(s);
		return l;
	}

	/** The uids a user follows. */
	static List<String> following(int uid) {
		List<String> l = new ArrayList<>();
		for (JSONObject f : where("follows", "uid", uid)) l.add(f.getString("focus_uid"));
		return l;
	}

	static Object follow(Backend.Req r, boolean on) {
		JSONObject me = Store.me(r);
		if (me == null) return needLogin();
		int other = r.i("focus_uid", 0);
		if (byId("users", other) == null) return fail("用户不存在");
		for (JSONObject f : where("follows", f -> f.getIntValue("uid") == me.getIntValue("id") && f.getIntValue("focus_uid") == other))
			Store.remove("follows", f);
		if (on) {
			JSONObject f = new JSONObject();
			f.put("uid", me.getIntValue("id"));
			f.put("focus_uid", other);
			Store.add("follows", f);
		}
		return ok(on ? "关注成功" : "取消关注成功");
	}

	/** The feed page: header data and the posts, newest first within the given order. */
	static JSONObject feed(JSONObject me, List<JSONObject> posts, Backend.Req r) {
		JSONObject info = new JSONObject(true);
		List<JSONObject> ads = StartApi.ads(20001);
		if (!ads.isEmpty()) info.put("adv", Store.pick(ads.get(0), "id,apos,title,digest,cover_image,action"));
		info.put("sysdate", String.valueOf(System.currentTimeMillis()));
		JSONObject notes = new JSONObject();
		List<JSONObject> unread = me == null ? new ArrayList<>() : news(me, me.getLongValue("msg_read"));
		notes.put("count", unread.size());
		if (!unread.isEmpty()) notes.put("head", unread.get(0).get("head"));
		info.put("msg", notes);
		if (me != null) {
			info.put("userInfo", user(me));
			info.put("focusCount", following(me.getIntValue("id")).size());
			info.put("fansCount", where("follows", "focus_uid", me.get("id")).size());
			info.put("bg", FindApi.IMG + "fcircle/bg.jpg");
		}
		JSONArray a = new JSONArray();
		for (JSONObject p : Store.page(posts, r.i("pageNum", 1), r.i("pageSize", 10))) a.add(post(p, me));
		info.put("fcircleList", a);
		return info;
	}

	static JSONObject user(JSONObject u) {
		JSONObject o = new JSONObject(true);
		o.put("uid", u.getString("id"));
		o.put("nick", u.get("nick"));
		o.put("head", head(u));
		o.put("role", u.getIntValue("role"));
		return o;
	}

	static String head(JSONObject u) {
		return u.containsKey("head") ? u.getString("head") : FindApi.IMG + "head/" + u.get("id") + ".jpg";
	}

	/** A post as FriendCircleBean reads it, seen by me (may be null). */
	static JSONObject post(JSONObject p, JSONObject me) {
		JSONObject u = byId("users", p.get("uid"));
		String myId = me == null ? "" : me.getString("id");
		List<String> zan = list(p.getString("zan"));
		JSONObject o = u == null ? new JSONObject(true) : user(u);
		o.put("fcid", p.getString("id"));
		o.put("uid", p.getString("uid"));
		o.put("type", p.getIntValue("type"));
		o.put("message", p.get("message"));
		o.put("pictures", p.getString("pictures") == null ? "" : p.getString("pictures"));
		o.put("create_time", p.getString("create_time"));
		o.put("zan_count", zan.size());
		o.put("is_zan", zan.contains(myId) ? 1 : 0);
		o.put("isDelete", myId.equals(p.getString("uid")));
		o.put("watched", me != null && following(me.getIntValue("id")).contains(p.getString("uid")) ? 1 : 0);
		List<JSONObject> comments = where("fcomments", "fcid", p.get("id"));
		o.put("comment_count", comments.size());
		JSONArray cl = new JSONArray();
		for (JSONObject c : comments) cl.add(comment(c));
		o.put("commentList", cl);
		if (p.getIntValue("type") == 3) {
			long end = p.getLongValue("create_time") + p.getLongValue("vote_days") * 86400000L;
			// 0 days is a vote without end (永久)
			o.put("isEnd", p.getLongValue("vote_days") > 0 && end < System.currentTimeMillis() ? 1 : 0);
			JSONArray vl = new JSONArray();
			int all = 0;
			for (String sid : list(p.getString("vote_series"))) {
				JSONObject s = byId("series", sid), b = s == null ? null : byId("brands", s.get("brand_id"));
				List<JSONObject> votes = where("votes", v -> v.getString("fcid").equals(p.getString("id")) && v.getString("series_id").equals(sid));
				all += votes.size();
				JSONObject v = new JSONObject(true);
				v.put("id", sid);
				v.put("fcid", p.getString("id"));
				v.put("cppdid", sid);
				v.put("cppdname", s == null ? "" : s.get("name"));
				v.put("cppid", b == null ? "" : b.getString("id"));
				v.put("cppname", b == null ? "" : b.get("name"));
				v.put("cover_img", FindApi.seriesImage(Integer.parseInt(sid)));
				v.put("vote_count", votes.size());
				v.put("isVote", votes.stream().anyMatch(x -> x.getString("uid").equals(myId)) ? 1 : 0);
				v.put("create_time", p.getString("create_time"));
				vl.add(v);
			}
			o.put("voteList", vl);
			o.put("allVoteCount", all);
		}
		return o;
	}

	static JSONObject comment(JSONObject c) {
		JSONObject u = byId("users", c.get("uid"));
		JSONObject o = u == null ? new JSONObject(true) : user(u);
		o.remove("role");
		o.put("cid", c.getIntValue("id"));
		o.put("fcid", c.getString("fcid"));
		o.put("uid", c.getString("uid"));
		o.put("message", c.get("message"));
		o.put("create_time", c.getString("create_time"));
		o.put("parentid", c.getIntValue("parentid"));
		JSONObject parent = byId("fcomments", c.get("parentid"));
		if (parent != null && parent != c) o.put("parentInfo", comment(parent));
		return o;
	}

}
