// Part of the backend stand-in (see Backend): articles (news), their comments and likes.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static server.Store.where;

public class ArticleApi {

	static void register(Map<String, Backend.Handler> m) {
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
}
