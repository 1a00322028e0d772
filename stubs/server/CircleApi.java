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
		// 车友圈 feed: type -1 all (hot first), else posts of that category; paged
		m.put("fcircle/list.x", r -> {
			int type = r.i("type", -1);
			JSONObject me = Store.me(r);
			List<JSONObject> l = where("fcircle", p -> type == -1 || p.getIntValue("cat") == type);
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
		m.put("zsmc2/userFocus/addUserFocusCoolQctm.x", r -> follow(r, true));
		m.put("zsmc2/userFocus/cancelFocusCoolQctm.x", r -> follow(r, false));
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
		JSONObject news = new JSONObject();
		news.put("count", 0);
		info.put("msg", news);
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
			o.put("isEnd", end < System.currentTimeMillis() ? 1 : 0);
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
