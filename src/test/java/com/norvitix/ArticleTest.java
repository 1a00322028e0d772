/*
 * Robolectric tests that drive the app through one AppHost from its main screen to article, video
 * and forum-post detail pages, tapping views by resource name and then checking both the screen
 * and the rows in server.Store. Each test starts after the @Before call to AppHost.backend(), goes
 * to the main screen and logs in where a write needs it. The private helpers share the host field:
 * openBannerArticle and search lead to a detail page, comment posts through the discussion dialog
 * that all detail pages share, and shows walks the visible views for an exact text match.
 */
package com.norvitix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.ShareAction;
import com.norvitix.activity.ShareTalkCarAction;
import com.norvitix.activity.cnews.CommentAction;
import com.norvitix.activity.cnews.CommentNewsDetailActivity;
import com.norvitix.activity.cnews.KeynoteActivity;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.cnews.NoviceDetailActivity;
import com.norvitix.activity.cnews.VideoWebDetailActivity;
import com.norvitix.entity.Advert;
import com.norvitix.host.AppHost;
import com.norvitix.mypage.Login2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** G1, G2: articles from the home banner, videos and forum posts from the site search, their comments. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleTest {
    private final AppHost host = new AppHost();

    /**
     * Runs before every test; the fixed numbers asserted below, such as two comments on the
     * article or a like count reaching 37, expect the Store data as it stands after this call.
     */
    @Before
    public void backend() throws Exception {
        AppHost.backend();
    }

    /** Taps the home banner's advert that opens an article. */
    private void openBannerArticle() {
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        ViewGroup pager = (ViewGroup) host.find("adv_pager");
        // Clicks the first pager page whose Advert tag has an action containing the JSON fragment
        // "type":1 and skips other advert kinds; if no page matches, nothing is clicked and the
        // caller's instanceof check fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((Advert) page.getTag()).action.contains("\"type\":1")) {
                page.performClick();
                break;
            }
        }
        host.waitFor(1500);
    }

    /** The comment count in the article's action bar. */
    private String commentCount() {
        // Finds the count TextView inside its layout rather than globally, and returns its text as
        // a String so it compares with values such as "2".
        return String.valueOf(((TextView) host.find("car_test_detail_tv_count_layout").findViewById(host.id("car_test_detail_tv_count"))).getText());
    }

    /**
     * Opens the search from the news tab and submits the key through search_cancle; the results
     * are then opened with host.tapRow.
     */
    private void search(String key) {
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_main_search");
        host.type("search_des", key);
        host.click("search_cancle");
        host.waitFor(1000);
    }


    /** Whether a view on screen shows the text. */
    private boolean shows(String text) {
        for (View root : host.roots()) if (shows(root, text)) return true;
        return false;
    }

    /**
     * Depth-first walk that stops at any view that is not shown, so hidden subtrees never match;
     * only equality with the whole text counts, not a substring.
     */
    private static boolean shows(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Each detail page has its own trigger layout, so the caller passes its id, while the dialog's
     * edit and submit ids are the same on every page.
     */
    private void comment(String layoutId, String text) {
        host.click(layoutId);
        host.type("dialog_msg_discussion_edittext", text);
        host.click("dialog_msg_discussion_submit");
        host.waitFor(1500);
    }

    @Test
    public void articleFromTheBannerLikeCommentListAndShare() {
        host.toMain();
        host.login("13800138000", "123456");
        openBannerArticle();
        assertTrue(host.current() instanceof NewsDetailAction);
        // The article starts at "2" comments; one posted comment must make it "3" and add exactly
        // one ncomments row with aid 1.
        assertEquals("2", commentCount());
        host.click("car_test_detail_iv_like");
        host.waitFor(1000);
        assertEquals(37, Store.byId("news", 1).getIntValue("zan_count"));
        comment("car_test_detail_iv_comment_layout", "油耗真低");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", commentCount());
        assertEquals(1, Store.where("ncomments", c -> c.getIntValue("aid") == 1 && "油耗真低".equals(c.getString("content"))).size());
        host.click("car_test_detail_tv_count_layout");
        host.waitFor(2000);
        assertTrue(host.current() instanceof CommentAction);
        assertTrue(shows("油耗真低"));
        assertTrue(shows("双擎确实省油，我的也是4个多。"));
        host.back();
        host.click("car_test_detail_iv_share");
        assertTrue(host.current() instanceof ShareAction);
        host.click("share_buycar");
        assertTrue(host.current() instanceof ShareTalkCarAction);
        assertNull(host.find("share_talkcar_checkbox"));
    }

    @Test
    public void commentingOnAnArticleNeedsALogin() {
        host.toMain();
        openBannerArticle();
        host.click("car_test_detail_iv_comment_layout");
        assertEquals("登录以后才能发表评论", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof Login2Activity);
    }

    @Test
    public void videoFromTheSearchLikeCommentAndReplyThread() {
        host.toMain();
        host.login("13800138000", "123456");
        search("视频");
        host.tapRow("tv_taoche_title_two");
        host.waitFor(1500);
        assertTrue(host.current() instanceof VideoWebDetailActivity);
        host.click("video_web_detail_like");
        host.waitFor(1000);
        assertEquals(19, Store.byId("news", 6).getIntValue("zan_count"));
        comment("video_web_detail_content_layout", "拍得好");
        assertTrue(shows("拍得好"));
        // Tapping a comment row opens its reply thread; a reply posted there is stored with
        // cid_reference 20, pointing at the main comment shown in the head.
        host.tapRow("item_video_detail_content");
        host.waitFor(1500);
        assertTrue(host.current() instanceof CommentNewsDetailActivity);
        assertEquals("纯电续航够用，油耗很低。", host.text("fragment_comment_detail_head_content"));
        comment("comment_news_detail_content_layout", "同意");
        assertEquals("同意", host.text("item_comment_news_detail_content"));
        assertEquals(20, Store.first("ncomments", "content", "同意").getIntValue("cid_reference"));
        // Delete on the own reply, cancelled, then like: the like goes to the main comment.
        int likes = Store.byId("ncomments", 20).getIntValue("zan_count");
        host.click("item_comment_news_detail_reply");
        host.click("dialog_prompt_cancle");
        host.click("comment_news_detail_like");
        host.waitFor(1000);
        // Exactly one more like on record 20 shows the cancelled prompt left the thread open and
        // the tap counted once.
        assertEquals(likes + 1, Store.byId("ncomments", 20).getIntValue("zan_count"));
    }

    @Test
    public void forumPostFromTheSearchLikeAndComment() {
        host.toMain();
        host.login("13800138000", "123456");
        search("买车");
        host.tapRow("tv_tiezi_title");
        host.waitFor(1500);
        assertTrue(host.current() instanceof NoviceDetailActivity);
        host.click("novice_detail_web_detail_like");
        host.waitFor(1000);
        // Likes on blogs record 1 are kept in the string field zan, so the check is a substring
        // test for "1", not a count.
        assertTrue(Store.byId("blogs", 1).getString("zan").contains("1"));
        comment("novice_detail_web_detail_content_layout", "多试驾");
        assertEquals("2", host.text("novice_detail_web_detail_comment_num"));
        assertEquals(1, Store.where("bcomments", c -> "多试驾".equals(c.getString("content"))).size());
    }

    @Test
    public void aCommentLikedWithoutALoginStaysLiked() {
        host.toMain();
        openBannerArticle();
        host.click("car_test_detail_tv_count_layout");
        host.waitFor(2000);
        // Sums zan_count over all comments of article 1, so the check holds whichever row's
        // comment_iv_count_layout is tapped.
        int likes = Store.where("ncomments", "aid", 1).stream().mapToInt(c -> c.getIntValue("zan_count")).sum();
        host.click("comment_iv_count_layout");
        host.waitFor(1000);
        host.click("comment_iv_count_layout"); // the same comment again
        host.waitFor(1000);
        // Two taps on one comment while logged out add one like in total: a sum of 5 before must
        // be 6 after, not 7.
        assertEquals(likes + 1, Store.where("ncomments", "aid", 1).stream().mapToInt(c -> c.getIntValue("zan_count")).sum());
    }

    /** G2: the post editor (nothing live opens it: started by intent) turns to its write tab by itself. */
    @Test
    public void postEditorTurnsToItsWriteTab() throws Exception {
        host.toMain();
        host.login("13800138000", "123456");
        host.current().startActivity(new Intent(host.current(), KeynoteActivity.class));
        host.waitFor(100); // laid out, as a phone's first frame is, before its Timer fires (200 ms of real time)
        // Waits 500 ms of real time, more than the 200 ms noted above, so the Timer has fired
        // before host.settle and the check.
        Thread.sleep(500);
        host.settle();
        // The write tab counts as active only if its background is a ColorDrawable of exactly
        // 0xFF212121; another drawable type fails the cast.
        assertEquals(0xFF212121, ((ColorDrawable) host.find("keynote_write_layout").getBackground()).getColor()); // black_back: the active tab
    }
}
