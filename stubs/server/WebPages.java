// Part of the backend stand-in (see Backend): the web pages the app opens in a WebView (rules,
// agreements, car details, topics...): a small HTML page naming what was asked for.
package server;

import java.util.Map;

public class WebPages {

	static void register(Map<String, Backend.Handler> m) {
		for (String dir : new String[] {"wap/", "qctm/app/", "tejiache4/wap/", "app/detail/", "zsmc4/share_blog_info/", "zsmc4/share_video_info/", "download/", "m_yirenjiadao/", "app/hangqing/", "tejiache4/share_tejiache_info/", "systemMessage/", "m_article/", "raffle/"})
			m.put(dir, WebPages::page);
		m.put("qctm/zhuanti/qctm_receive.x", WebPages::page);
		m.put("kanke/articles/page.x", WebPages::page);
		for (String p : new String[] {"raffle/index.x", "raffle/rafflerules.x", "zsmc4/blog/wap/blog_info.x", "moblie/kk_article.x", "moblie/app_new_article.x", "chexing/articleDetail.shtm", "qctm/user/myBill.x", "qctm/user/myJifen.x", "qctm/user/integral_rule.x", "qctm/user/jifen_record.x", "qctm/user/customer.x",
				"fcircle/detailnew.x", "wap_voteResult.x", "zsmc4/video/wap/video_info.x", "moblie/app_dutu.x", "moblie/app_kk_article.x", "charge/flow.x", "charge/peccancy.x"}) m.put(p, WebPages::page);
	}

	static Object page(Backend.Req r) {
		String title = r.path.replaceAll("\\.(x|html)$", "").replaceAll(".*/", "");
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3><p>" + r.p.toString().replace("<", "&lt;") + "</p></body></html>";
	}
}
