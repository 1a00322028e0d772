// Part of the backend stand-in (see Backend): user blog posts (新手/精华 posts): lists, a post,
// likes, comments and reply threads.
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
import static server.Store.where;

public class BlogApi {

	static void register(Map<String, Backend.Handler> m) {
		// lists: all newest first, 精华, recommended (info.list with total and video ids), a user's
		m.put("zsmc4/blog/get_blog_desc.x", r -> ok(items(all("blogs"), r.i("pageSize", 10))));
		m.put("zsmc4/blog/get_jing_blog.x", r -> ok(items(where("blogs", "jing", 1), r.i("pageSize", 10))));
		m.put("zsmc4/blog/get_tuijian_blog.x", r -> {
			List<JSONObject> l = where("blogs", "tuijian", 1);
			return ok(Store.with(new JSONObject(), "list", Store.page(items(l, 100), r.i("page", 1), r.i("pageSize", 10)), "total", l.size(), "video_ids", new JSONArray()));
		});
		m.put("zsmc4/blog/getuserbloglist.x", r -> ok(items(where("blogs", "uid", r.i("uid", 0)), r.i("pageSize", 10))));
		// 帖子 (NoviceDetailActivity)
		m.put("zsmc4/blog/blog_map_info.x", r -> {
			JSONObject b = byId("blogs", r.i("bid", 0));
			if (b == null) return fail("帖子已删除");
			List<String> zan = CircleApi.list(b.getString("zan"));
			JSONObject o = Store.pick(b, "title,content");
			o.put("id", b.getString("id"));
			o.put("uid", b.getString("uid"));
			o.put("cover_image", FindApi.IMG + "blog/" + b.get("id") + ".jpg");
			o.put("zan_count", zan.size());
			o.put("zan_random", 0);
			o.put("isZan", zan.contains(r.s("uid")) ? 1 : 0);
			o.put("comment_count", where("bcomments", "bid", b.get("id")).size());
			return ok(o);
		});
		m.put("zsmc2/addblogzan.x", r -> zan(r, true));
		m.put("zsmc2/delblogzan.x", r -> zan(r, false));
		m.put("zsmc2/delblog.x", r -> {
			JSONObject b = byId("blogs", r.i("bid", r.i("id", 0)));
			if (b == null || b.getIntValue("uid") != r.i("uid", 0)) return fail("只能删除自己的帖子");
			Store.remove("blogs", b);
			return ok("删除成功");
		});
		// 评论: add (info the new comment), list, reply thread, like, delete
		m.put("zsmc2/addblogcomment.x", r -> {
			JSONObject b = byId("blogs", r.i("bid", 0)), u = byId("users", r.i("uid", 0));
			if (u == null) return CircleApi.needLogin();
			if (b == null) return fail("帖子已删除");
			if (r.s("content").isEmpty()) return fail("请输入评论内容");
			JSONObject c = Store.add("bcomments", Store.with(new JSONObject(), "bid", b.getIntValue("id"), "uid", u.getIntValue("id"), "content", r.s("content"),
					"cid_reference", r.i("cid_reference", 0), "zan_count", 0, "create_time", System.currentTimeMillis()));
			return ok(comment(c));
		});
		m.put("zsmc2/getblogcomments.x", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : where("bcomments", "bid", r.i("bid", 0))) a.add(comment(c));
			return ok(a);
		});
		m.put("zsmc4/message/get_blog_replylist_by_topic.x", r -> {
			JSONObject c = byId("bcomments", r.i("topic_id", 0));
			if (c == null) return fail("评论不存在");
			JSONArray a = new JSONArray();
			for (JSONObject x : where("bcomments", "cid_reference", c.get("id"))) a.add(Store.with(ArticleApi.reply(x, c), "bid", x.getString("bid")));
			return Store.with(ok(a), "commentInfo", Store.with(ArticleApi.reply(c, null), "bid", c.getString("bid")));
		});
		m.put("zsmc4/blog/zan_comment.x", r -> {
			JSONObject c = byId("bcomments", r.i("cid", 0));
			if (c == null) return fail("评论不存在");
			c.put("zan_count", c.getIntValue("zan_count") + 1);
			return ok("点赞成功");
		});
		m.put("zsmc4/message/delete_blog_comment.x", r -> {
			JSONObject c = byId("bcomments", r.i("cid", 0)), u = Store.me(r);
			if (u == null) return CircleApi.needLogin();
			if (c == null || c.getIntValue("uid") != u.getIntValue("id")) return fail("只能删除自己的评论");
			Store.remove("bcomments", c);
			return ok("删除成功");
		});
	}

	static Object zan(Backend.Req r, boolean on) {
		JSONObject b = byId("blogs", r.i("bid", 0));
		if (r.i("uid", 0) <= 0) return CircleApi.needLogin();
		if (b == null) return fail("帖子已删除");
		List<String> zan = CircleApi.list(b.getString("zan"));
		zan.remove(r.s("uid"));
		if (on) zan.add(r.s("uid"));
		b.put("zan", String.join(",", zan));
		return ok(on ? "点赞成功" : "已取消");
	}

	/** Posts newest first as NoviceBeen. */
	static JSONArray items(List<JSONObject> l, int size) {
		l.sort(Comparator.comparingLong((JSONObject b) -> b.getLongValue("create_time")).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject b : Store.page(l, 1, size)) {
			JSONObject o = Store.pick(b, "id,content,menu_id,menu_name,jing,create_time");
			o.put("content", b.getString("title") + " " + b.getString("content"));
			o.put("image", FindApi.IMG + "blog/" + b.get("id") + ".jpg");
			o.put("zan_count", CircleApi.list(b.getString("zan")).size());
			o.put("comment_count", String.valueOf(where("bcomments", "bid", b.get("id")).size()));
			o.put("click_count", b.getString("click_count"));
			o.put("hot", b.getIntValue("click_count") > 300 ? 1 : 0);
			o.put("create_time", b.getString("create_time"));
			o.put("index_t", 0);
			a.add(o);
		}
		return a;
	}

	/** A blog comment (AutoComment). */
	static JSONObject comment(JSONObject c) {
		JSONObject u = byId("users", c.get("uid"));
		return Store.with(new JSONObject(), "id", c.getString("id"), "bid", c.getString("bid"), "uid", c.getString("uid"), "content", c.get("content"),
				"create_time", c.getString("create_time"), "u_nick", u == null ? "网友" : u.get("nick"), "u_head", u == null ? "" : CircleApi.head(u));
	}
}
