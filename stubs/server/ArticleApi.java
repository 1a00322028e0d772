// Part of the backend stand-in (see Backend): articles (news), their likes and comments (the
// requestmsg messages 105 add, 106 like, 107 list, and the reply threads).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.msgFail;
import static server.Backend.msgOk;
import static server.Backend.ok;
import static server.Store.all;
import static server.Store.byId;
import static server.Store.where;

public class ArticleApi {

	static void register(Map<String, Backend.Handler> m, Map<Integer, Backend.Handler> msg) {
		// 资讯 list by menu (type or menu_id; 0 all), newest first, with picture news
		m.put("zsmc2/m_indexlist3.x", r -> {
			int menu = r.i("menu_id", r.i("type", 0));
			List<JSONObject> l = where("news", n -> menu <= 0 || n.getIntValue("menu_id") == menu);
			l.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("create_time")).reversed());
			JSONArray news = new JSONArray();
			for (JSONObject n : Store.page(l, r.i("page", 1), r.i("pageSize", 10))) news.add(item(n));
			JSONArray pics = new JSONArray();
			for (JSONObject n : Store.page(l, 1, 3)) pics.add(item(n));
			return Store.with(ok(null), "news", news, "picNews", pics);
		});
		m.put("zsmc2/article_detail.x", r -> {
			JSONObject n = byId("news", r.i("aid", 0));
			if (n == null) return fail("文章不存在");
			return ok(Store.pick(article(n), "id,title,digest,cover_image,comment_count,like_count=zan_count,click_count,create_time"));
		});
		// 点赞: the plain text true
		Backend.Handler like = r -> {
			JSONObject n = byId("news", r.i("aid", 0));
			if (n == null) return "false";
			n.put("zan_count", n.getIntValue("zan_count") + 1);
			return "true";
		};
		m.put("chexing/updatelikecount.x", like);
		// the video page's like reads the usual {"result":1}
		m.put("chexing/updatelikecount2.x", r -> "true".equals(like.handle(r)) ? ok("点赞成功") : fail("文章不存在"));
		// 视频详情的评论: the video's title and cover, the 3 most liked (3 likes or more) as hotList, then newest first, paged
		m.put("zsmc4/video/video_comment.x", r -> {
			JSONObject n = byId("news", r.i("aid", 0));
			if (n == null) return fail("视频不存在");
			List<JSONObject> l = where("ncomments", "aid", n.get("id"));
			l.sort(Comparator.comparingLong((JSONObject c) -> -c.getLongValue("create_time")));
			JSONArray hot = new JSONArray(), list = new JSONArray();
			if (r.i("page", 1) == 1)
				l.stream().filter(c -> c.getIntValue("zan_count") >= 3).sorted(Comparator.comparingInt((JSONObject c) -> -c.getIntValue("zan_count"))).limit(3).forEach(c -> hot.add(video(c)));
			for (JSONObject c : Store.page(l, r.i("page", 1), r.i("pageSize", 10))) list.add(video(c));
			return ok(Store.with(new JSONObject(), "title", n.get("title"), "cover_image", article(n).get("cover_image"), "hotList", hot, "commentList", list, "total", l.size()));
		});
		// 评论 (105: aid, content, cid_reference), 赞评论 (106: cid), 评论列表 (107: aid, ord 1 newest / 2 hottest, page)
		msg.put(105, r -> {
			JSONObject p = r.param(), u = Store.me(r);
			if (u == null) u = byId("users", r.msg.get("uid"));
			if (u == null) return msgFail("请先登录");
			if (byId("news", p.get("aid")) == null) return msgFail("文章不存在");
			String text = Backend.unescape(p.getString("content") == null ? "" : p.getString("content").replace("+", " "));
			if (text.trim().isEmpty()) return msgFail("请输入评论内容");
			Store.add("ncomments", Store.with(new JSONObject(), "aid", p.getIntValue("aid"), "uid", u.getIntValue("id"), "content", text,
					"cid_reference", p.getIntValue("cid_reference"), "zan_count", 0, "create_time", System.currentTimeMillis()));
			return msgOk("评论成功");
		});
		msg.put(106, r -> {
			JSONObject c = byId("ncomments", r.param().get("cid"));
			if (c == null) return msgFail("评论不存在");
			c.put("zan_count", c.getIntValue("zan_count") + 1);
			return msgOk("点赞成功");
		});
		msg.put(107, r -> {
			JSONObject p = r.param();
			List<JSONObject> l = where("ncomments", "aid", p.get("aid"));
			l.sort(p.getIntValue("ord") == 2 ? Comparator.comparingInt((JSONObject c) -> -c.getIntValue("zan_count"))
					: Comparator.comparingLong((JSONObject c) -> -c.getLongValue("create_time")));
			JSONArray a = new JSONArray();
			for (JSONObject c : Store.page(l, p.getIntValue("page"), p.getIntValue("pageSize"))) a.add(comment(c));
			return msgOk(a);
		});
		// 分享到侃车 (ShareTalkCarAction): a link post by the user, kept with the forum posts
		m.put("zsmc2/addlinkblog.x", r -> {
			JSONObject u = byId("users", r.i("uid", 0));
			if (u == null) return CircleApi.needLogin();
			Store.add("blogs", Store.with(new JSONObject(), "uid", u.getIntValue("id"), "menu_id", 0, "menu_name", "侃车", "title", r.s("title"), "content", r.s("content"),
					"link_id", r.s("newsId"), "link_args", r.s("newsArgs"), "img", r.s("img"), "zan", "", "click_count", 0, "create_time", System.currentTimeMillis()));
			return ok("分享成功");
		});
		// 评论的回复 (CommentNewsDetailActivity): the comment and the replies to it
		m.put("zsmc4/message/get_article_replylist_by_topic.x", r -> {
			JSONObject c = byId("ncomments", r.i("topic_id", 0));
			if (c == null) return fail("评论不存在");
			JSONArray a = new JSONArray();
			// paged by the id of the last reply shown
			for (JSONObject x : Store.page(where("ncomments", x -> x.getIntValue("cid_reference") == c.getIntValue("id") && x.getIntValue("id") > r.i("id", 0)), 1, r.i("pageSize", 10))) a.add(reply(x, c));
			return Store.with(ok(a), "commentInfo", reply(c, null));
		});
		m.put("zsmc4/message/delete_artilce_comment.x", r -> {
			JSONObject c = byId("ncomments", r.i("cid", 0)), u = Store.me(r);
			if (u == null) return CircleApi.needLogin();
			if (c == null || c.getIntValue("uid") != u.getIntValue("id")) return fail("只能删除自己的评论");
			Store.remove("ncomments", c);
			return ok("删除成功");
		});
		// 我的文章回复 (messages): comments replying to mine
		m.put("zsmc4/message/get_article_replylist_by_uid.x", r -> {
			JSONObject u = Store.me(r);
			if (u == null) return CircleApi.needLogin();
			JSONArray a = new JSONArray();
			for (JSONObject c : all("ncomments")) {
				JSONObject parent = byId("ncomments", c.get("cid_reference"));
				if (parent != null && parent.getIntValue("uid") == u.getIntValue("id")) a.add(reply(c, parent));
			}
			return ok(a);
		});
	}

	/** A news record with its picture and counts, as the news beans read it. */
	static JSONObject article(JSONObject n) {
		JSONObject o = Store.with(n);
		o.put("id", n.getString("id"));
		o.put("cover_image", FindApi.IMG + "news/" + n.get("id") + ".jpg");
		o.put("comment_count", where("ncomments", "aid", n.get("id")).size());
		o.put("hot", n.getIntValue("click_count") > 1000 ? 1 : 0);
		o.put("jing", 0);
		o.put("show_flag", 0);
		return o;
	}

	/** A list item (NewsListItem). */
	static JSONObject item(JSONObject n) {
		JSONObject a = article(n);
		JSONObject o = Store.pick(a, "title,title_simple=title,name=menu_name,cover_image,comment_count,like_count=zan_count,create_time");
		o.put("id", n.getIntValue("id"));
		// imgs: the text of a JSON array of the title pictures, for an article with several (pics); empty for one cover
		JSONArray imgs = new JSONArray();
		for (int k = 1; k <= n.getIntValue("pics"); k++) imgs.add(FindApi.IMG + "news/" + n.get("id") + "_" + k + ".jpg");
		o.put("imgs", imgs.isEmpty() ? "" : imgs.toJSONString());
		o.put("point_to_url", FindApi.WEB + "moblie/app_new_article.x?aid=" + n.get("id"));
		o.put("set_type", 0);
		o.put("source_id", 1);
		o.put("extended_id1", 0);
		return o;
	}

	/** A comment (Comment bean): the comment itself as the first part, the one it replies to as the second. */
	static JSONObject comment(JSONObject c) {
		JSONObject u = byId("users", c.get("uid")), parent = byId("ncomments", c.get("cid_reference"));
		JSONObject o = new JSONObject(true);
		o.put("id", c.getIntValue("id"));
		o.put("aid", c.getIntValue("aid"));
		o.put("uid", c.getIntValue("uid"));
		o.put("nick", u == null ? "网友" : u.get("nick"));
		o.put("head", u == null ? "" : CircleApi.head(u));
		o.put("zan_count", c.getIntValue("zan_count"));
		o.put("create_time", c.getLongValue("create_time"));
		o.put("fristId", c.getIntValue("id"));
		o.put("fristContent", c.get("content"));
		if (parent != null) {
			JSONObject pu = byId("users", parent.get("uid"));
			o.put("secendId", parent.getIntValue("id"));
			o.put("secendContent", parent.get("content"));
			o.put("s_nick", pu == null ? "网友" : pu.get("nick"));
			o.put("s_head", pu == null ? "" : CircleApi.head(pu));
		}
		return o;
	}

	/** A comment under a video (VideoDetailBeen). */
	static JSONObject video(JSONObject c) {
		JSONObject u = byId("users", c.get("uid"));
		return Store.with(new JSONObject(), "id", c.getIntValue("id"), "aid", c.getIntValue("aid"), "topic_id", c.getIntValue("id"), "uid", c.getString("uid"),
				"nick", u == null ? "网友" : u.get("nick"), "head", u == null ? "" : CircleApi.head(u), "content", c.get("content"), "zan_count", c.getIntValue("zan_count"),
				"comment_count", where("ncomments", "cid_reference", c.get("id")).size(), "create_time", c.getString("create_time"));
	}

	/** A comment in a reply thread (CommentInfoBeen / CommentInfoListBeen). */
	static JSONObject reply(JSONObject c, JSONObject to) {
		JSONObject u = byId("users", c.get("uid"));
		JSONObject o = new JSONObject(true);
		o.put("id", c.getIntValue("id"));
		o.put("aid", c.getString("aid"));
		o.put("topic_id", to == null ? c.getString("id") : to.getString("id"));
		o.put("uid", c.getString("uid"));
		o.put("u_name", u == null ? "网友" : u.get("nick"));
		o.put("u_nick", o.get("u_name"));
		o.put("nick", o.get("u_name"));
		o.put("u_head", u == null ? "" : CircleApi.head(u));
		o.put("head", o.get("u_head"));
		o.put("content", c.get("content"));
		o.put("create_time", c.getString("create_time"));
		o.put("zan_count", c.getIntValue("zan_count"));
		o.put("comment_count", String.valueOf(where("ncomments", "cid_reference", c.get("id")).size()));
		o.put("cid_reference", c.getString("cid_reference"));
		o.put("index_t", 0);
		if (to != null) {
			JSONObject tu = byId("users", to.get("uid"));
			o.put("r_uid", to.getString("uid"));
			o.put("uid_reference", to.getString("uid"));
			o.put("r_u_name", tu == null ? "网友" : tu.get("nick"));
			o.put("r_u_head", tu == null ? "" : CircleApi.head(tu));
			o.put("r_content", to.get("content"));
			o.put("r_create_time", to.getString("create_time"));
		}
		return o;
	}
}
