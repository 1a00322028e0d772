// Part of the backend stand-in (see Backend): the signed-in user's discussion messages
// (MsgDiscussionActivity, MsgNewsActivity): others' comments on the user's blog posts and replies
// to the user's blog or article comments, newest first, paged after the cursor id; and the apk
// the update dialog downloads (DownloadService).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Backend.ok;
import static server.Store.byId;
import static server.Store.where;

public class MessageApi {

	static void register(Map<String, Backend.Handler> m) {
		m.put("zsmc4/message/get_blog_replylist_by_uid.x", r -> replies(r, "bcomments", "bid", "blogs"));
		m.put("zsmc4/message/get_article_replylist_by_uid.x", r -> replies(r, "ncomments", "aid", "news"));
		// 新版安装包 (ApkDownloader): some bytes standing for the apk of the version in config
		m.put("file/d/amishii.apk", r -> ("APK " + StartApi.config().getString("version")).getBytes(StandardCharsets.UTF_8));
	}

	/** MsgDiscussionBeen rows: topic_id 0 a comment on my post, else a reply to my comment (topic_id its id). */
	static Object replies(Backend.Req r, String comments, String postKey, String posts) {
		JSONObject me = Store.me(r);
		if (me == null) return CircleApi.needLogin();
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : where(comments, x -> !x.getString("uid").equals(me.getString("id")) && (r.i("id", 0) <= 0 || x.getIntValue("id") < r.i("id", 0)))) {
			JSONObject parent = byId(comments, c.get("cid_reference")), post = byId(posts, c.get(postKey));
			boolean mine = parent != null ? parent.getString("uid").equals(me.getString("id")) : post != null && me.getString("id").equals(post.getString("uid"));
			if (post != null && mine) l.add(Store.with(c, "parent", parent, "post", post));
		}
		l.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
		JSONArray a = new JSONArray();
		for (JSONObject c : Store.page(l, 1, r.i("pageSize", 10))) {
			JSONObject u = byId("users", c.get("uid")), parent = c.getJSONObject("parent"), post = c.getJSONObject("post");
			JSONObject o = Store.with(new JSONObject(true), "id", c.getIntValue("id"), "index_t", c.getIntValue("id"), "topic_id", parent == null ? 0 : parent.getIntValue("id"),
					"uid", c.getString("uid"), "u_name", u == null ? "网友" : u.get("nick"), "u_head", u == null ? "" : CircleApi.head(u),
					"content", c.get("content"), "create_time", c.getString("create_time"), postKey, c.getString(postKey));
			if (parent != null)
				o.putAll(Store.with(new JSONObject(), "r_uid", me.getString("id"), "r_u_name", me.get("nick"), "r_u_head", CircleApi.head(me), "r_content", parent.get("content"),
						"r_create_time", parent.getString("create_time")));
			if (posts.equals("blogs")) o.putAll(Store.with(new JSONObject(), "blog_title", post.get("title"), "blog_content", post.get("content")));
			else o.put("article_title", post.get("title"));
			a.add(o);
		}
		return ok(a);
	}
}
