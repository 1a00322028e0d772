/*
 * Robolectric tests, with native graphics, of the car friends' circle tab: its feed and filters,
 * likes, follows, votes, reports and deletes, sharing, post comments, writing picture and vote
 * posts, personal pages, notifications and a page cover upload. Each test runs after
 * AppHost.backend() and usually begins with toCircle, which goes to the main screen, logs in when
 * asked and opens the tab. The other helpers count the feed's posts, drive the write menu and pick
 * cars for a vote. Checks compare what the views show with the rows in server.Store.
 */
package com.norvitix;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.norvitix.activity.ShareAction;
import com.norvitix.activity.circle.CircleNewsActivity;
import com.norvitix.activity.circle.CreateCircleActivity;
import com.norvitix.activity.friendcircle.FriendCircleDetailActivity;
import com.norvitix.activity.friendcircle.PersonFriendCircleActivity;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.host.AppHost;
import com.norvitix.mypage.Login2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1-E6 and H3: the car friends' circle (tab 3), from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() throws Exception {
        AppHost.backend();
    }

    /**
     * Tests that only read the feed or expect a login prompt pass false; tests that write pass
     * true.
     */
    private void toCircle(boolean login) {
        host.toMain();
        if (login) host.login("13800138000", "123456");
        host.click("norvitix_llyt_favorable");
        host.waitFor(1500);
    }

    /** The posts in the square's list. */
    private int posts() {
        // The ListView's adapter is a HeaderViewListAdapter whose count includes header and footer
        // views, so the posts are counted on the wrapped adapter: one header and four posts give 5
        // outside and 4 here.
        ListView list = (ListView) host.find("fragment_friend_circle_list_listview");
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Opens the write menu and taps its item i (0 吐槽, 1 帮我选车, 2 优惠). */
    private void writeMenu(int i) {
        // The arc's last child opens the menu; host.settle runs before item i, counted from the
        // first child, is clicked, so i must stay below the child count minus one.
        ViewGroup arc = (ViewGroup) host.find("fragment_friend_circle_write_image");
        arc.getChildAt(arc.getChildCount() - 1).performClick();
        host.settle();
        arc.getChildAt(i).performClick();
        host.waitFor(500);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns null once the post is gone, which the delete test asserts.
     */
    private static JSONObject post(int id) {
        return Store.byId("fcircle", id);
    }

    @Test
    public void feedListsPostsByHotAndFilter() {
        toCircle(false);
        assertEquals(4, posts());
        assertEquals("顾问李明", host.text("item_friend_circle_name"));
        // The xc filter narrows the feed to one vote post; tapping it while logged out leads to
        // Login2Activity instead of the post.
        host.click("fragment_friend_circle_xc_layout");
        host.waitFor(1000);
        assertEquals(1, posts());
        assertEquals("20万预算买哪台？", host.text("item_friend_circle_vote_two_content"));
        host.tapRow("item_friend_circle_vote_two_content");
        assertTrue(host.current() instanceof Login2Activity);
    }

    @Test
    public void followingTabListsPostsOfFollowedUsers() {
        toCircle(true);
        host.click("fragment_friend_circle_selected_layout");
        host.waitFor(1000);
        ViewGroup pager = (ViewGroup) host.find("fragment_friend_circle_viewpager");
        ListView following = null;
        // Each pager page holds a list with the same id, so the following list is told apart as
        // the one with exactly one header view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView l = (ListView) pager.getChildAt(i).findViewById(host.id("fragment_friend_circle_list_listview"));
            if (l.getHeaderViewsCount() == 1) following = l;
        }
        assertEquals(1, ((HeaderViewListAdapter) following.getAdapter()).getWrappedAdapter().getCount());
        // getItem(1) on the outer adapter skips that one header and returns the first post, which
        // must come from uid "2".
        assertEquals("2", ((com.norvitix.entity.FriendCircleBean) following.getAdapter().getItem(1)).uid);
    }

    @Test
    public void likeFollowAndVoteFromTheFeed() {
        toCircle(true);
        host.click("item_friend_circle_zan");
        host.waitFor(1000);
        // The row's shown count and the stored zan field hold different values, "1" against "3",
        // so both are checked.
        assertEquals("1", host.text("item_friend_circle_zan_num"));
        assertEquals("3", post(1).getString("zan"));
        host.click("item_friend_circle_follow");
        host.waitFor(1000);
        // After the tap the button shows its follow label again and no follows row links uid 1 to
        // focus_uid 2.
        assertEquals("+ 关注", host.text("item_friend_circle_follow"));
        assertTrue(Store.where("follows", f -> f.getIntValue("uid") == 1 && f.getIntValue("focus_uid") == 2).isEmpty());
        host.click("fragment_friend_circle_xc_layout");
        host.waitFor(1000);
        // A vote for the second car makes it "2 票" and stores one votes row for series 502; a vote
        // for the other car of the same post is refused with a toast.
        host.click("item_friend_circle_vote_two_two_car_vote");
        host.waitFor(1000);
        assertEquals("2 票", host.text("item_friend_circle_vote_two_two_car_vote_num"));
        assertEquals(1, Store.where("votes", v -> v.getIntValue("uid") == 1 && v.getIntValue("series_id") == 502).size());
        host.click("item_friend_circle_vote_two_one_car_vote");
        host.waitFor(1000);
        assertEquals("您已经投过票了", toast());
    }

    @Test
    public void deleteOwnPostAndReportAnother() {
        toCircle(true);
        // Report opens a popup window rather than a dialog, so its item is taken from
        // Robolectric's latest popup and clicked directly.
        host.click("item_friend_circle_report");
        ((View) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(host.id("pop_report_text"))).performClick();
        assertEquals("举报成功", toast());
        // Deleting needs the confirm dialog's OK; post 2 leaves the store and the feed drops from
        // 4 to 3 posts.
        host.click("item_friend_circle_delete");
        host.click("btn_dialog_ok");
        host.waitFor(1000);
        assertNull(post(2));
        assertEquals(3, posts());
    }

    /** H3: sharing goes through ShareSDK, which has no platform here and reports cancelled. */
    @Test
    public void shareAPostToWechatIsCancelled() {
        toCircle(false);
        host.click("item_friend_circle_share");
        assertTrue(host.current() instanceof ShareAction);
        // The cancel toast appears and the current activity is MainActivity again, so the share
        // screen has closed.
        host.click("share_wechat");
        host.waitFor(200);
        assertEquals("分享取消", toast());
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void commentOnAPostInItsDetail() {
        toCircle(true);
        host.tapRow("item_friend_circle_content");
        host.waitFor(1000);
        assertTrue(host.current() instanceof FriendCircleDetailActivity);
        assertEquals("评论（2）", host.text("friend_circle_detail_head_comment"));
        // Submitting an empty dialog is refused with a toast while the dialog stays open, so the
        // same dialog takes the typed text next.
        host.click("fragment_friend_circle_detail_content");
        host.click("dialog_msg_discussion_submit");
        assertEquals("请输入评论内容", toast());
        host.type("dialog_msg_discussion_edittext", "周末去试驾");
        host.click("dialog_msg_discussion_submit");
        host.waitFor(1500);
        assertEquals("评论（3）", host.text("friend_circle_detail_head_comment"));
        assertEquals(1, Store.where("fcomments", c -> c.getIntValue("fcid") == 1 && "周末去试驾".equals(c.getString("message"))).size());
        ListView comments = (ListView) host.find("fragment_friend_circle_detail_listview");
        // Tapping the first comment row, past the header views, opens the dialog as a reply,
        // stored with parentid 1.
        host.item("fragment_friend_circle_detail_listview", comments.getHeaderViewsCount());
        host.type("dialog_msg_discussion_edittext", "几点到");
        host.click("dialog_msg_discussion_submit");
        host.waitFor(1500);
        assertEquals(1, Store.first("fcomments", "message", "几点到").getIntValue("parentid"));
    }

    /** E3: a 吐槽 post with a picture from the phone's album, then shown in the feed. */
    @Test
    public void writeAPostWithAPicture() throws Exception {
        // The album is prepared and read-storage permission granted before any screen opens, so
        // the photo wall can list the picture.
        host.album(1);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        toCircle(true);
        writeMenu(0);
        host.click("create_circle_actionbar_submit");
        host.waitFor(1000);
        assertEquals("请输入内容", toast());
        host.type("create_friend_circle_edit", "新车提回家了");
        // Cell 0 opens the photo wall; after one photo is checked and confirmed the grid holds 2
        // cells.
        host.item("create_friend_circle_gridview", 0);
        host.click("photo_wall_item_cb");
        host.click("photo_wall_ok");
        host.waitFor(1500);
        assertEquals(2, ((AdapterView<?>) host.find("create_friend_circle_gridview")).getCount());
        host.click("create_circle_actionbar_submit");
        host.waitFor(1500);
        // The post is stored with type 2 and a pictures value ending in .jpg, and the tc filter
        // then shows its text first.
        JSONObject p = Store.first("fcircle", "message", "新车提回家了");
        assertEquals(2, p.getIntValue("type"));
        assertTrue(p.getString("pictures").endsWith(".jpg"));
        assertTrue(host.current() instanceof MainActivity);
        host.click("fragment_friend_circle_tc_layout");
        host.waitFor(1000);
        assertEquals("新车提回家了", host.text("item_friend_circle_content"));
    }

    private void pickCar(int brand) {
        // Taps the vote grid's last cell to start a car pick, then brand row brand, then the first
        // cover entry, with host.frames() run before the cover list is used.
        host.item("create_friend_circle_vote_gridview", ((AdapterView<?>) host.find("create_friend_circle_vote_gridview")).getCount() - 1);
        host.waitFor(1000);
        host.item("select_car_brand_lv", brand);
        host.waitFor(1000);
        host.frames();
        host.item("select_car_cover_lv", 0);
        host.waitFor(500);
    }

    /** E4: a vote post with two cars and no end, then shown open in the 询车 filter. */
    @Test
    public void writeAVotePost() {
        toCircle(true);
        writeMenu(1);
        host.type("create_friend_circle_vote_edit", "十五万买哪台");
        // The forever option shows "永久" and is stored as vote_days 0.
        host.click("create_friend_circle_vote_time_layout");
        host.click("vote_time_forever");
        assertEquals("永久", host.text("create_friend_circle_vote_time"));
        // With one car the submit is refused with a toast; a second car from another brand row
        // lets it through, stored as two comma-separated series.
        pickCar(3);
        host.click("create_circle_actionbar_submit");
        assertEquals("请至少选择2款不同车辆", toast());
        pickCar(4);
        host.click("create_circle_actionbar_submit");
        host.waitFor(1500);
        JSONObject p = Store.first("fcircle", "message", "十五万买哪台");
        assertEquals(3, p.getIntValue("type"));
        assertEquals(0, p.getIntValue("vote_days"));
        assertEquals(2, p.getString("vote_series").split(",").length);
        host.click("fragment_friend_circle_xc_layout");
        host.waitFor(1000);
        assertEquals("十五万买哪台", host.text("item_friend_circle_vote_two_content"));
        // A new vote post starts with no votes, so one vote shows "1 票".
        host.click("item_friend_circle_vote_two_one_car_vote");
        host.waitFor(1000);
        assertEquals("1 票", host.text("item_friend_circle_vote_two_one_car_vote_num"));
    }

    /** E5: my circle page with its follow and fan lists; another user's page, followed from there. */
    @Test
    public void personPagesFollowsAndFans() {
        toCircle(true);
        host.click("fragment_friend_circle_square_personal_layout");
        host.waitFor(1500);
        assertTrue(host.current() instanceof PersonFriendCircleActivity);
        assertEquals("车友小王", host.text("personal_head_name"));
        assertEquals("刚提了卡罗拉双擎，百公里油耗4个多，很满意。", host.text("item_friend_circle_content"));
        // The follow list and the fan list open from the page head; going back between them
        // returns to the personal page.
        host.click("personal_head_follow_layout");
        host.waitFor(1000);
        assertEquals("顾问李明", host.text("item_friend_follow_fans_name"));
        host.back();
        host.click("personal_head_fen_layout");
        host.waitFor(1000);
        assertEquals("小雨", host.text("item_friend_follow_fans_name"));
        // A fan's row opens that user's page, where the button turns from "关注" to "已关注" and a
        // follows row from uid 1 to focus_uid 3 is stored.
        host.tapRow("item_friend_follow_fans_name");
        host.waitFor(1500);
        assertEquals("周末自驾去青城山，路况不错。", host.text("item_friend_circle_content"));
        assertEquals("关注", host.text("person_friend_circle_follow"));
        host.click("person_friend_circle_follow");
        host.waitFor(1000);
        assertEquals("已关注", host.text("person_friend_circle_follow"));
        assertFalse(Store.where("follows", f -> f.getIntValue("uid") == 1 && f.getIntValue("focus_uid") == 3).isEmpty());
    }

    /** Unfollow tapped twice on a row of my follow list before the first answer: only that user leaves the list. */
    @Test
    public void unfollowTappedTwiceRemovesOnlyThatUser() {
        // Adds a follow of uid 3 so the follow list starts with two rows; the later check that one
        // row remains needs that starting count.
        JSONObject follow = new JSONObject();
        follow.put("uid", 1);
        follow.put("focus_uid", 3);
        Store.add("follows", follow);
        toCircle(true);
        host.click("fragment_friend_circle_square_personal_layout");
        host.waitFor(1500);
        host.click("personal_head_follow_layout");
        host.waitFor(1000);
        String tapped = host.text("item_friend_follow_fans_name");
        View unfollow = host.find("item_friend_follow_fans_image");
        // Both clicks reach the first row's unfollow control before host.waitFor; one row must
        // remain, and its name must differ from the tapped one.
        unfollow.performClick();
        unfollow.performClick();
        host.waitFor(1000);
        assertEquals(1, ((HeaderViewListAdapter) ((ListView) host.find("friend_circle_follow_listview")).getAdapter()).getWrappedAdapter().getCount());
        assertFalse(tapped.equals(host.text("item_friend_follow_fans_name")));
    }

    /** E6: the feed tells of new likes and comments on my posts; opening them marks them read. */
    @Test
    public void circleNotifications() {
        toCircle(true);
        // The feed head reports two new messages before any is opened.
        assertEquals("2条新消息", host.text("circle_head_num_image"));
        host.click("circle_head_news_layout");
        host.waitFor(1000);
        assertTrue(host.current() instanceof CircleNewsActivity);
        assertEquals("恭喜提车！", host.text("item_circle_news_content"));
        host.tapRow("item_circle_news_content");
        host.waitFor(1000);
        assertEquals("刚提了卡罗拉双擎，百公里油耗4个多，很满意。", host.text("friend_circle_detail_head_content"));
        // Back on the feed after two back steps, the news head is no longer found, so opening the
        // messages marked them read.
        host.back();
        host.back();
        host.waitFor(1000);
        assertNull(host.find("circle_head_news_layout"));
    }

    /** E3: the photo wall opened on an empty album; a picture taken meanwhile, picked by its folder, fills the wall. */
    @Test
    public void photoWallOpenedOnAnEmptyAlbumLoadsAFolder() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        toCircle(true);
        writeMenu(0);
        // The wall opens before host.album(1) adds a picture; going back to the folder list and
        // picking folder 0 reloads it, and its grid then counts 2 cells.
        host.item("create_friend_circle_gridview", 0);
        host.album(1);
        host.click("topbar_left_btn");
        host.item("photo_album_lv", 0);
        assertEquals(2, ((AdapterView<?>) host.find("photo_wall_grid")).getCount());
    }

    /** E3: the older post editor (nothing live opens it: started by intent) turns to its write tab by itself. */
    @Test
    public void circleEditorTurnsToItsWriteTab() throws Exception {
        host.toMain();
        host.login("13800138000", "123456");
        host.current().startActivity(new Intent(host.current(), CreateCircleActivity.class));
        host.waitFor(100); // laid out, as a phone's first frame is, before its Timer fires (200 ms of real time)
        // Waits past the Timer's 200 ms of real time before host.settle; the same
        // keynote_write_layout id is found on this editor's screen.
        Thread.sleep(500);
        host.settle();
        assertEquals(0xFF212121, ((ColorDrawable) host.find("keynote_write_layout").getBackground()).getColor()); // black_back: the active tab
    }

    /** E5: a new cover for my circle page from the album is uploaded (multipart) and kept as my cover. */
    @Test
    public void myCirclePageCoverFromTheAlbumIsUploaded() throws Exception {
        host.album(1);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        toCircle(true);
        host.click("fragment_friend_circle_square_personal_layout");
        host.waitFor(1500);
        // The head image opens a bottom menu whose item 0 leads to the photo wall; confirming a
        // photo must leave the user's bg value ending in .jpg.
        host.click("personal_head_image");
        host.item("dialog_bottonmenu_list", 0);
        host.waitFor(1000);
        host.click("photo_wall_item_cb");
        host.click("photo_wall_ok");
        host.waitFor(2000);
        assertTrue(String.valueOf(Store.first("users", "phone", "13800138000").get("bg")).endsWith(".jpg"));
    }
}
