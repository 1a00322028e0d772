/*
 * Robolectric tests that drive the app's main screen, search, topic and advert screens through an
 * AppHost helper, then check views, shared preferences, toasts, dialogs and the records kept in
 * Store tables. Before each test, backend() calls AppHost.backend(). Each test then uses host to
 * launch, click views by resource-name string, type, wait and read text, and finally asserts which
 * activity is current. The helpers at the bottom search fragment lists and view trees, so
 * assertions match on visibility, tags or text rather than on fixed ids alone. NoExit turns a
 * process exit into an exception that the exit test catches. The application is created lazily, on
 * first touch through AppHost.app() or a host call.
 */
package com.norvitix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.MoreAcitivity;
import com.norvitix.activity.MySetting_selectCityActivity;
import com.norvitix.activity.QuotationActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.SearchSomethingActivity;
import com.norvitix.activity.ShareTalkCarAction;
import com.norvitix.activity.buycar.WantBuyCarFragment;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.friendcircle.FriendCircleFragment;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.activity.qctmmain.QcMainFragment;
import com.norvitix.activity.special.SpecialCarNewDetailActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.Advert;
import com.norvitix.fragment.FindFragment;
import com.norvitix.host.AppHost;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.mypage.MyPageFragment;
import com.norvitix.selectcar.ActTopicActivity;
import com.norvitix.service.DownloadService;
import com.norvitix.view.PinnedHeaderListView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import io.rong.imlib.RongIMClient;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A2 MainActivity's background work, B1 home page and city picker, B2 search, B7 topic, B13 ad targets. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeTest {
    /**
     * JUnit creates a new HomeTest for each test method, so each test gets its own host and no
     * host state carries over between tests.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs before every test. A test that edits a Store record in place, like the pull-down test,
     * puts the old value back itself.
     */
    @Before
    public void backend() {
        AppHost.backend();
    }

    // ---- A2 ----

    @Test
    public void mainChecksTheVersionLocatesTheCityAndBindsTheDevice() {
        // Reaching the main screen already runs the location lookup, so the city code is stored
        // before any permission is granted.
        Activity main = host.toMain();
        // the first fix comes after the city table is filled: the located city's own code
        assertEquals(2501, LocalApplication.getInstance().prefs.getInt("selectCityCode", 0));
        // the system's permission dialog: the user allows storage
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Request code 1 with grant result 0, which is PackageManager.PERMISSION_GRANTED, feeds
        // the activity's callback as if the system dialog returned. The shadow grant above makes
        // later permission checks agree with it.
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {0});
        // Gives the work started by the callback time to finish before the city, the device
        // binding and the update dialog are checked.
        host.waitFor(500);
        assertEquals("成都", LocalApplication.getInstance().prefs.getString("selectCity", ""));
        assertEquals(2501, LocalApplication.getInstance().prefs.getInt("selectCityCode", 0));
        // A non-empty devices table shows the device was bound on the backend.
        assertFalse(Store.all("devices").isEmpty());
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(update).getMessage().toString().contains("发现新版本"));
        // Accepting the update is expected to start DownloadService and set isDownload.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // Reads the next service start recorded by the shadow application. The test expects it to
        // be the download service.
        Intent service = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertTrue(LocalApplication.getInstance().prefs.getBoolean("isDownload", false));
    }

    @Test
    public void loginConnectsTheChatWithTheServersToken() {
        host.toMain();
        // With the token empty before login, the value checked after login can only have come from
        // the login.
        assertTrue(LocalApplication.getInstance().chatToken.isEmpty());
        host.login("13800138000", "123456");
        // Login returns to MainActivity rather than leaving the login screen on top.
        assertTrue(host.current() instanceof MainActivity);
        // the token the server issued for user 1 connected the chat
        assertEquals("1", LocalApplication.getInstance().chatToken);
        // The chat client's current user id equals the token, "1".
        assertEquals("1", RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void aStoredPushOpensItsQuote() {
        host.toMain();
        // the device binding carried the id JPush registered with
        String token = LocalApplication.getInstance().prefs.getString("push_token", "");
        // The app must have saved a non-empty push id before it bound the device.
        assertFalse(token.isEmpty());
        assertEquals(token, Store.all("devices").get(0).getString("push_token")); // this phone's, the only binding
        // the user taps a push: JPush's broadcast to the app's receiver
        AppHost.app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(AppHost.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":2,\"type\":2}"));
        // settle lets the broadcast reach the receiver and brings up the activity it starts. The
        // payload's type 2 is expected to open QuotationActivity for id 2.
        host.settle();
        assertTrue(host.current() instanceof QuotationActivity);
        host.waitFor(500);
        WebView page = (WebView) host.find("quotation_webView");
        // The url ends in the payload's id: id 2 gives /wap/article/2.html.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/wap/article/2.html"));
        // A handled push leaves zsmc_push_id at -1. The default 0 would fail this check, so the
        // key must have been written.
        assertEquals(-1, LocalApplication.getInstance().prefs.getInt("zsmc_push_id", 0));
    }

    @Test
    public void aPushedQuoteThatIsGoneStillOpensItsShare() {
        host.toMain();
        host.login("13800138000", "123456");
        AppHost.app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(AppHost.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":999,\"type\":2}"));
        // Id 999 has no article on the backend, yet QuotationActivity still opens.
        host.settle();
        host.waitFor(500);
        assertTrue(host.current() instanceof QuotationActivity);
        // no page came back, so there is no url to share: the share screen opens without one
        host.menu(0);
        assertTrue(host.current() instanceof ShareTalkCarAction);
    }

    @Test
    public void fiveTabsAndBackTwiceToExit() throws InterruptedException {
        // The result is cast because visibleTab and isFinishing below need the MainActivity.
        MainActivity main = (MainActivity) host.toMain();
        // The two arrays pair by index: clicking tabs[i] must leave shown[i] visible. For example,
        // norvitix_llyt_self shows MyPageFragment.
        String[] tabs = {"norvitix_llyt_find", "norvitix_llyt_kanche", "norvitix_llyt_favorable", "norvitix_llyt_self", "norvitix_llyt_news"};
        Class<?>[] shown = {FindFragment.class, WantBuyCarFragment.class, FriendCircleFragment.class, MyPageFragment.class, QcMainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            host.click(tabs[i]);
            // The 300 ms wait lets the tab switch finish before visibleTab reads the fragment
            // manager.
            host.waitFor(300);
            assertEquals(shown[i], visibleTab(main).getClass());
        }
        // the phone turned: the app's loading screen over the main screen made again, which
        // keeps its one home fragment
        host.rotate();
        host.back();
        host.click("android:id/button2"); // the made-again screen asks about the update again: cancel
        // Rotation made a new activity, so main is read again from host.current(). The old
        // reference is the destroyed one, whose isFinishing would not reflect the exit below.
        main = (MainActivity) host.current();
        assertEquals(QcMainFragment.class, visibleTab(main).getClass());
        // The current security manager is saved, and restored in finally, so tests that run later
        // see the same manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            // The first back press shows the warning toast and starts the two-press timing.
            host.back();
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            // the app times the two presses by the wall clock: a second press after 2 s only warns again
            Thread.sleep(2100);
            // Clearing the toasts makes the next assertion prove a second warning was shown, not
            // the first one read again.
            ShadowToast.reset();
            host.back();
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            try {
                // This press comes well within 2 s of the previous one, so the app finishes and
                // calls System.exit, which NoExit turns into a SecurityException. Reaching the
                // throw means no exit was attempted.
                host.back();
                throw new AssertionError("no exit");
            } catch (SecurityException exit) {
                // finish() ran before the exit call, since isFinishing is already true when the
                // exception arrives.
                assertTrue(main.isFinishing());
            }
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void aTurnedPhoneOnTheMyTabShowsOnlyTheHomeTab() {
        host.toMain();
        host.click("norvitix_llyt_self");
        host.waitFor(300);
        // the screen made again (under the loading screen) opens its intent's tab, home; the
        // restored my tab is hidden
        host.rotate();
        host.back();
        // visibleTab also fails if more than one content fragment is visible, so the restored my
        // tab showing next to home would fail here too.
        assertEquals(QcMainFragment.class, visibleTab((MainActivity) host.current()).getClass());
    }

    // ---- B1 ----

    @Test
    public void homePageShowsTheCitysCars() {
        host.toMain();
        // The home page is built for the located city, 成都, from the first test's fix.
        assertEquals("成都", host.text("tv_main_address"));
        assertEquals("已成交1288单", host.text("tv_ok_order"));
        // The buyer's phone is masked, so only the **** part is checked, not the digits.
        assertTrue(host.text("tv_order_user").contains("****"));
        assertEquals("速腾 280TSI DSG 超越版", host.text("tv_qctm_car_name_1"));
        assertEquals("雅阁 260TURBO 精英版", host.text("tv_qctm_car_name_6"));
        // The ad pager's child count is the number of banner views laid out, three here.
        assertEquals(3, ((ViewGroup) host.find("adv_pager")).getChildCount());
        // count reads adapter items, so 2 is the data size even if fewer rows are on screen.
        assertEquals(2, count("dclv_brand_area"));
        assertEquals(2, count("dclv_new_cars"));
        // rankings() joins the names with commas, so contains matches one name anywhere in the
        // list.
        assertTrue(rankings().contains("比亚迪-宋PLUS"));
        assertTrue(host.text("tv_vp_maosha_price").startsWith("秒杀价:"));
        // Tapping the first ranking row opens the special car detail screen.
        host.item("rv_browse_rankings", 0);
        assertTrue(host.current() instanceof SpecialCarNewDetailActivity);
    }

    @Test
    public void pickingACityReloadsTheHomePageForIt() {
        host.toMain();
        host.click("ll_main_select_address");
        host.waitFor(500);
        assertTrue(host.current() instanceof MySetting_selectCityActivity);
        // Position 1 is expected to be 北京. Position 0 is the located-city row, used below.
        host.item("selectcity_pinnedheader_lv", 1);
        host.waitFor(1000);
        assertTrue(host.current() instanceof MainActivity);
        assertEquals("北京", host.text("tv_main_address"));
        // The rankings follow the city: 成都's 比亚迪-宋PLUS is gone and 北京's 宝马-宝马3系 is shown.
        assertFalse(rankings().contains("比亚迪-宋PLUS"));
        assertTrue(rankings().contains("宝马-宝马3系"));
        // a fix without a city: its row says so and is not taken as a city
        LocalApplication.getInstance().location.setCity("");
        host.click("ll_main_select_address");
        host.waitFor(500);
        // Row 0 is the located-city row. With an empty city it toasts the failure and the picker
        // stays open.
        host.item("selectcity_pinnedheader_lv", 0);
        assertEquals("定位未成功，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof MySetting_selectCityActivity);
    }

    @Test
    public void pullingDownReloadsTheHomePage() {
        // a phone used by touch: lists lay out from the top, the collapsed refresh bar included
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        host.toMain();
        // The first config record is edited in place. The finally block restores order_num so
        // other tests still see the original count.
        JSONObject config = Store.all("config").get(0);
        int orders = config.getIntValue("order_num");
        // If orders is 1288, as the home page shows in homePageShowsTheCitysCars, the refreshed
        // page should read 已成交1289单.
        config.put("order_num", orders + 1);
        try {
            View list = host.find("xlv_qc_main_fragment");
            long t = SystemClock.uptimeMillis();
            // A drag at x=100 from y=10 down to y=400 over 200 ms (down, move, up) is the gesture
            // the pull-down list reacts to.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
            // The 800 ms wait covers the reload request and the list's reset.
            host.waitFor(800);
            assertEquals("已成交" + (orders + 1) + "单", host.text("tv_ok_order"));
            // the refresh bar closes once the page is back
            assertFalse(shows((ViewGroup) list, "正在刷新..."));
        } finally {
            config.put("order_num", orders);
        }
    }

    // ---- B2 ----

    @Test
    public void searchShowsSectionsOpensMoreRecordsHistoryAndClearsIt() {
        host.toMain();
        // Logging in makes the search history belong to user 1, whose Store rows are checked at
        // the end.
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.click("ll_main_search");
        host.waitFor(500);
        assertTrue(host.current() instanceof SearchSomethingActivity);
        host.type("search_des", "大众");
        // With text typed, the cancel button reads 确定 and clicking it runs the search.
        assertEquals("确定", host.text("search_cancle"));
        host.click("search_cancle");
        host.waitFor(800);
        View cars = host.find("lv_search_result5");
        // The car section's title row counts four results for 大众.
        assertEquals("4条结果", ((TextView) cars.findViewById(host.id("tv_result"))).getText().toString());
        // 速腾: guide price 14.98万, sold at 12.88万
        assertEquals("厂价直降2.10万", ((TextView) cars.findViewById(host.id("tv_cars_shop_list_zhidaojia"))).getText().toString());
        // Tapping the section title opens the full result list for that section.
        cars.findViewById(host.id("ll_result_title")).performClick();
        host.waitFor(800);
        assertTrue(host.current() instanceof MoreAcitivity);
        // The full list has two non-car rows, so an adapter count of 6 gives 6 − 2 = 4 cars.
        assertEquals(4, ((AdapterView<?>) host.find("lv_more_list")).getAdapter().getCount() - 2);
        host.back();
        // Clearing the box turns the button back to 取消 and shows the history, which now holds 大众.
        host.click("iv_search_cancle");
        host.waitFor(500);
        assertEquals("取消", host.text("search_cancle"));
        assertTrue(shows((ViewGroup) host.find("search_history_list"), "大众"));
        // The delete button asks for confirmation, and btn_dialog_ok confirms it.
        host.click("ib_delete_hostory");
        host.click("btn_dialog_ok");
        host.waitFor(500);
        // host.find returns null once the history list has left the layout.
        assertNull(host.find("search_history_list"));
        assertTrue(Store.where("searches", "uid", 1).isEmpty());
    }

    @Test
    public void searchAgainKeepsOrDropsTheMoreRowAndSaysWhenNothingIsFound() {
        host.toMain();
        host.click("ll_main_search");
        host.waitFor(500);
        // 大众 finds 4 special cars (a "more" row under the first 3), twice; 速腾 finds 1
        for (String key : new String[] {"大众", "大众", "速腾"}) {
            host.type("search_des", key);
            host.click("search_cancle");
            host.waitFor(800);
            AdapterView<?> cars = (AdapterView<?>) host.find("lv_search_result5");
            // The key doubles as the assertion message. 大众 gives 1 non-car row + 3 cars + the more
            // row = 5, and 速腾 gives 1 + 1 car = 2. Repeating 大众 checks that the more row is not
            // added twice.
            assertEquals(key, key.equals("大众") ? 5 : 2, cars.getAdapter().getCount());
        }
        host.type("search_des", "无此车");
        host.click("search_cancle");
        host.waitFor(800);
        // A search with no match shows the failure layout.
        assertNotNull(host.find("ll_search_fail"));
    }

    // ---- B7 ----

    @Test
    public void topicPageListsItsCars() {
        host.toMain();
        host.click("ll_new_cars_more");
        host.waitFor(800);
        assertTrue(host.current() instanceof ActTopicActivity);
        assertEquals("大众直降专场活动", host.text("actionbar_title"));
        // three cars, two a row
        assertEquals(2, ((AdapterView<?>) host.find("xlv_act_topic")).getAdapter().getCount() - 3);
    }

    // ---- B13 ----

    @Test
    public void loadingAdOpensTheGroupBuyWhereALoggedInUserSignsUp() {
        // Touching the application creates it, which must happen before the prefs editor can be
        // used.
        AppHost.app();
        // The launch counter is seeded before launch. With it, the loading screen is expected to
        // show the ad image the test taps.
        LocalApplication.getInstance().editor.putInt("times", 2).commit();
        host.launch();
        host.waitFor(800);
        host.click("loading_iv_ad");
        host.waitFor(800);
        assertTrue(host.current() instanceof GroupBuyActivity);
        assertEquals("大众品牌团购会", host.text("preferential_title"));
        // Signing up while logged out sends the user to the login screen.
        signUpSecondCar();
        assertTrue(host.current() instanceof Login2Activity);
        host.click("ll_password_login");
        host.type("et_login_phone", "13600136000");
        host.type("et_login_password", "123456");
        host.click("btn_to_login");
        host.waitFor(1000);
        // After login the app returns to the group buy, not to the main screen.
        assertTrue(host.current() instanceof GroupBuyActivity);
        // The second tap, now logged in, opens the sign-up form.
        signUpSecondCar();
        host.click("changecar");
        host.type("mname", "王五");
        host.type("mphone", "13911112222");
        host.click("btn_ok");
        host.waitFor(800);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // The stored sign-up must match the typed phone, pcid 402 and shop_way 1, all three
        // together.
        assertNotNull(Store.first("eventsignups", s -> "13911112222".equals(s.getString("u_phone")) && s.getIntValue("pcid") == 402 && s.getIntValue("shop_way") == 1));
    }

    @Test
    public void eventBannerSignUpNeedsANameThenIsStored() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        tapBanner("周末团购会");
        host.waitFor(800);
        assertTrue(host.current() instanceof EventActivity);
        assertEquals("大众品牌团购会", host.text("preferential_title"));
        host.type("mphone", "13922223333");
        // Only the phone was typed, so the empty name is refused with a toast.
        host.click("registration");
        assertEquals("购车人姓名不能为空", ShadowToast.getTextOfLatestToast());
        host.type("mname", "赵六");
        host.click("credit_btn");
        host.click("registration");
        host.waitFor(800);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // Success swaps the form out: successLayout appears and registration leaves the layout.
        assertNotNull(host.find("successLayout"));
        assertNull(host.find("registration"));
        assertNotNull(Store.first("eventsignups", s -> "13922223333".equals(s.getString("u_phone")) && "赵六".equals(s.getString("u_name")) && s.getIntValue("shop_way") == 1));
    }

    @Test
    public void eventSignUpStartedBeforeLoginTellsAnAlreadySignedUpUser() {
        host.toMain();
        tapBanner("周末团购会");
        host.waitFor(800);
        assertTrue(host.current() instanceof EventActivity);
        host.type("mname", "小雨");
        host.type("mphone", "13722223333");
        // Registering without login opens the login screen.
        host.click("registration");
        assertTrue(host.current() instanceof Login2Activity);
        // 小雨 signed up for this event before
        host.click("ll_password_login");
        host.type("et_login_phone", "13700137000");
        host.type("et_login_password", "123456");
        host.click("btn_to_login");
        host.waitFor(1000);
        // After login the event screen is back and the sign-up is tried again for that user.
        assertTrue(host.current() instanceof EventActivity);
        assertEquals("该用户已报名", ShadowToast.getTextOfLatestToast());
        // No record is added for the phone typed before login, because the backend reports this
        // user as already signed up.
        assertNull(Store.first("eventsignups", s -> "13722223333".equals(s.getString("u_phone"))));
    }

    @Test
    public void webAdBannerOpensTheAdPage() {
        host.toMain();
        tapBanner("特价车节");
        // tapBanner has already settled, so no wait is needed before checking the activity.
        assertTrue(host.current() instanceof AdInfoAction);
        WebView page = (WebView) host.find("ad_info_webview");
        // The whole url is compared, not just its ending.
        assertEquals("http://www.carsale.example/wap/tjc.html", shadowOf(page).getLastLoadedUrl());
    }

    // ---- helpers ----

    /** The one tab fragment shown in MainActivity's content. */
    private Fragment visibleTab(FragmentActivity a) {
        Fragment shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.isVisible() && f.getId() == host.id("norvitix_flyt_content")) {
                assertNull(shown);
                shown = f;
            }
        // Returns null when none is visible, and callers' getClass then throws.
        return shown;
    }

    /** Whether a shown text view under the group has that text. */
    private static boolean shows(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            // Hidden views and everything under them are skipped, so text on a hidden view does
            // not count.
            if (!v.isShown()) continue;
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
            // Searches depth-first and returns true at the first shown match.
            if (v instanceof ViewGroup && shows((ViewGroup) v, text)) return true;
        }
        return false;
    }

    private int count(String list) {
        // Counts adapter items, which can be more than the rows laid out on screen.
        return ((AdapterView<?>) host.find(list)).getAdapter().getCount();
    }

    /** The browse-ranking names shown on the home page. */
    private String rankings() {
        StringBuilder sb = new StringBuilder();
        ViewGroup list = (ViewGroup) host.find("rv_browse_rankings");
        for (int i = 0; i < list.getChildCount(); i++)
            sb.append(((TextView) list.getChildAt(i).findViewById(host.id("tv_browse_rankings_car"))).getText()).append(',');
        return sb.toString();
    }

    /** Taps the home banner showing the advert with that title. */
    private void tapBanner(String title) {
        ViewGroup pager = (ViewGroup) host.find("adv_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            // Banners are matched by the Advert set as the view's tag, not by position. Pages
            // without an Advert tag are skipped.
            if (v.getTag() instanceof Advert && title.equals(((Advert) v.getTag()).title)) {
                v.performClick();
                host.settle();
                return;
            }
        }
        // No laid-out banner had that title.
        throw new AssertionError("no banner " + title);
    }

    /** Taps 立即报名 of the group buy's second car. */
    private void signUpSecondCar() {
        ViewGroup cars = (ViewGroup) host.find("carslistview");
        // Child 1 is the second laid-out row, so the list must already hold at least two rows.
        cars.getChildAt(1).findViewById(host.id("registration")).performClick();
        host.settle();
    }

    /** Stops System.exit (the app ends its process on exit), so the test sees it as a SecurityException. */
    private static class NoExit extends SecurityManager {
        /**
         * Allowing every other permission check lets the rest of the test run with this manager
         * installed. Only exit is refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status goes into the message so a failing run shows which exit code was used.
            throw new SecurityException("exit " + status);
        }
    }
    @Test
    public void cityPickerPinsTheLetterOfTheTopCity() throws Exception {
        host.toMain();
        host.click("ll_main_select_address");
        host.waitFor(500);
        // 广州 heads the G cities; no city starts with D, E or F
        AdapterView<?> list = (AdapterView<?>) host.find("selectcity_pinnedheader_lv");
        // The search starts at row 7, and 广州 must sit at or after that row.
        int row = 7;
        while (!"广州".equals(list.getItemAtPosition(row))) {
            row++;
        }
        // Putting 广州 at the top is expected to make the pinned header show its section letter.
        list.setSelection(row);
        host.waitFor(100);
        // headerView is a declared field of PinnedHeaderListView read by reflection, so the header
        // it draws can be checked.
        java.lang.reflect.Field pinned = PinnedHeaderListView.class.getDeclaredField("headerView");
        pinned.setAccessible(true);
        assertEquals("G", ((TextView) ((View) pinned.get(list)).findViewById(R.id.self_setting_list_header)).getText().toString());
    }
}
