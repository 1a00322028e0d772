/*
 * Robolectric tests that drive the app through AppHost, screen by screen, by clicking and typing
 * into views named by their id strings. They check what is shown and what reached the records read
 * through server.Store. Before each test, AppHost.backend() runs and the RongChatManager singleton
 * is cleared by reflection. The helpers read the saved uid, look up a user record by phone, find
 * shown views by class and text, resolve implicit intents, and send push broadcasts. Tests that
 * break the network restore it in finally.
 */
package com.norvitix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvitix.activity.adviser.AdviserDetailActivity;
import com.norvitix.activity.chat.ChatActivity;
import com.norvitix.activity.chat.MessageActivity;
import com.norvitix.activity.main.MainActivity;
import com.norvitix.activity.msg.MsgAmiShiActivity;
import com.norvitix.activity.msg.MsgDiscussionActivity;
import com.norvitix.activity.order.OrderDetailActivity;
import com.norvitix.activity.profile.AttentionFansActivity;
import com.norvitix.activity.profile.MyProfileActivity;
import com.norvitix.activity.profile.OtherProfileAction;
import com.norvitix.activity.wxapi.WXPayEntryActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CustomizeMessage;
import com.norvitix.host.AppHost;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.service.DownloadService;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.StorageUtil;
import com.norvitix.util.image.CircleDrawable;

import io.rong.message.TextMessage;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1 login/logout, F2 register, F3 profile, F7 messages and chat, I1 what the host starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void backend() throws Exception {
        AppHost.backend();
        // each test is a new process: the chat manager of an earlier test is gone with its RongIM
        java.lang.reflect.Field f = com.norvitix.application.RongChatManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // A static field is set with null as the target object.
        f.set(null, null);
    }

    private static String uid() {
        // "0" is what the tests expect when no user is logged in.
        return LocalApplication.getInstance().prefs.getString("uid", "0");
    }

    private static JSONObject user(String phone) {
        // Returns the first users record whose phone field matches.
        return server.Store.first("users", "phone", phone);
    }

    private void loggedIn() {
        host.toMain();
        host.login("13800138000", "123456");
    }

    /** Runs a tap whose click starts an implicit intent, resolved through the manifest as Android does. */
    private void resolving(Runnable tap) {
        tap.run();
        Intent i = shadowOf(AppHost.app()).peekNextStartedActivity();
        // An intent without a component gets the activity the package manager resolves for it;
        // explicit intents are left alone.
        if (i != null && i.getComponent() == null) i.setComponent(i.resolveActivity(AppHost.app().getPackageManager()));
        host.settle();
    }

    /** The first shown view of a class (and text, if given) under v; the chat stand-in's rows have no ids. */
    private static <T extends View> T seek(View v, Class<T> cls, String text) {
        // When text is given, cls must be a TextView type, because the view is cast to TextView to
        // read its text.
        if (v.isShown() && cls.isInstance(v) && (text == null || String.valueOf(((TextView) v).getText()).contains(text))) return cls.cast(v);
        // Depth-first in child order, so the first match in layout order wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = seek(((ViewGroup) v).getChildAt(i), cls, text);
                if (f != null) return f;
            }
        return null;
    }

    private View screen() {
        return host.current().getWindow().getDecorView();
    }

    private void push(String action, String target) {
        // The broadcast carries a PushNotificationMessage aimed at target; the wait gives the
        // receiver time to act.
        AppHost.app().sendBroadcast(new Intent(action).putExtra("message", new PushNotificationMessage(target, "车友小王", "2", "顾问李明", "您有新消息")));
        host.waitFor(1000);
    }

    @Test
    public void smsCodeLoginThenLogout() {
        host.toMain();
        host.click("norvitix_llyt_self");
        host.click("ll_not_login");
        host.type("et_login_phone", "13800138000");
        host.click("btn_get_code");
        host.waitFor(500);
        // The code is read from the config record, so the test does not depend on its value.
        host.type("et_login_code", server.Store.all("config").get(0).getString("sms_code"));
        host.click("btn_to_login");
        host.waitFor(1000);
        assertTrue(host.current() instanceof MainActivity);
        assertEquals(user("13800138000").getString("id"), uid());
        assertEquals(user("13800138000").getString("nick"), host.text("tv_user_name"));

        host.click("ll_my_setting");
        host.click("norvitix_btn_setting_quit");
        // Confirms the quit dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.current() instanceof MainActivity);
        assertNotNull(host.find("ll_not_login"));
        assertEquals("0", uid());
    }

    @Test
    public void failedLoginsShowTheirErrors() {
        host.toMain();
        // A wrong password for a known phone must keep the user on the login screen.
        host.login("13800138000", "654321");
        assertTrue(host.current() instanceof Login2Activity);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        // The QQ login is expected to end in a cancelled authorisation here.
        host.click("norvitix_lv_login_qqlogin");
        host.waitFor(300);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof Login2Activity);
        assertEquals("0", uid());
    }

    @Test
    public void registerANewUser() {
        host.toMain();
        host.click("norvitix_llyt_self");
        host.click("ll_not_login");
        host.click("tv_new_user_registration");
        host.type("et_registered_phone", "13912345678");
        host.click("btn_next_step");
        host.waitFor(500);
        String code = server.Store.all("config").get(0).getString("sms_code");
        host.type("et_input_code", code);
        host.click("btn_input_code_next");
        host.waitFor(500);
        host.type("et_create_password", "abc123");
        host.click("btn_next_step");
        host.waitFor(500);
        // Finds the request in the TAG log; it must carry the SMS code entered on the step before.
        ShadowLog.LogItem sent = ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.contains("/qctm/regSetPass.x")).findFirst().get();
        assertTrue(sent.msg, sent.msg.contains("code=" + code));
        host.click("btn_bind_weixin_skip");
        host.click("btn_is_ok");
        host.waitFor(1000);
        assertTrue(host.current() instanceof MainActivity);
        assertEquals("abc123", user("13912345678").getString("pass"));
        assertEquals(user("13912345678").getString("id"), uid());
    }

    @Test
    public void editProfileAndSave() {
        // Keeps a copy of the user record's fields so they can be put back into it at the end.
        JSONObject me = user("13800138000"), before = (JSONObject) me.clone();
        loggedIn();
        host.click("ll_is_login");
        host.waitFor(500);
        host.click("norvitix_llyt_profile_nick");
        host.type("norvitix_re_profile_name_et", "老王");
        // Menu item id 1 first confirms the nick editor and, on the profile screen, saves the
        // profile.
        shadowOf(host.current()).clickMenuItem(1);
        host.settle();
        host.click("norvitix_llyt_profile_gender");
        host.click("profile_re_gender_woman");
        assertEquals("老王", host.text("norvitix_tv_profile_nick"));
        assertEquals("女", host.text("norvitix_tv_profile_gender"));
        shadowOf(host.current()).clickMenuItem(1);
        host.waitFor(500);
        assertTrue(host.current() instanceof MainActivity);
        assertEquals("老王", user("13800138000").getString("nick"));
        // Choosing 女 is stored as sex 0.
        assertEquals(0, user("13800138000").getIntValue("sex"));
        assertEquals("老王", host.text("tv_user_name"));
        me.putAll(before);
    }

    @Test
    public void headPhotoIsUploaded() {
        loggedIn();
        String before = LocalApplication.getInstance().prefs.getString("headUrl", "");
        host.click("ll_is_login");
        host.waitFor(500);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.click("norvitix_llyt_profile_head");
        host.click("ll_fromlocal");
        // the gallery hands back a picture, then the crop screen the cropped bitmap
        MyProfileActivity profile = (MyProfileActivity) host.current();
        // The results are delivered directly, with request codes 2 and 3, rather than through real
        // gallery and crop screens.
        profile.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        profile.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        host.waitFor(1000);
        String head = user("13800138000").getString("head");
        // The new head URL must appear both in the user record and in the prefs.
        assertFalse(head.equals(before));
        assertEquals(head, LocalApplication.getInstance().prefs.getString("headUrl", ""));
        user("13800138000").remove("head");
    }

    @Test
    public void cameraHeadPhotoAllowedInThePromptIsHandedToTheCameraAsAContentUri() {
        // imageDirUrl outlives a test in this JVM: point it at this test's external storage
        ApiEndpoints.imageDirUrl = StorageUtil.getSdCardPath() + "/norvitix/image/";
        loggedIn();
        host.click("ll_is_login");
        host.waitFor(500);
        host.click("norvitix_llyt_profile_head");
        MyProfileActivity profile = (MyProfileActivity) host.current();
        // 拍照, and the user allows both in the prompt; a file:// URI would throw FileUriExposedException on Android 7+
        profile.onRequestPermissionsResult(MyProfileActivity.REQUEST_CAMERA_PERMISSION, new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[2]);
        Intent camera = shadowOf(profile).peekNextStartedActivityForResult().intent;
        // The camera must be given a content URI as its output.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    @Test
    public void aProfileThatFailsToLoadClosesRatherThanBeSavedBlank() {
        loggedIn();
        System.setProperty("http.proxyPort", "1"); // the network is down
        try {
            host.click("ll_is_login");
            host.waitFor(500);
            assertEquals("连接服务器超时，请检查网络后重试", ShadowToast.getTextOfLatestToast());
            // A failed load must show the timeout toast and leave the profile screen.
            assertFalse(host.current() instanceof MyProfileActivity);
        } finally {
            // Runs even when an assertion fails.
            AppHost.backend();
        }
    }

    @Test
    public void theSignatureOfAUserWithNoNickIsHandedToItsEditor() {
        loggedIn();
        // With no nick stored, the signature must still reach its editor.
        user("13800138000").remove("nick");
        host.click("ll_is_login");
        host.waitFor(500);
        host.click("signature_layout");
        assertEquals("喜欢自驾游", host.text("norvitix_re_profile_name_et"));
    }

    @Test
    public void headPhotoShowsAsASquareOnTheMyTabAndTheProfile() {
        loggedIn();
        // a later launch, logged in: no placeholder behind the photo gives the view a size
        host.toMain();
        host.click("norvitix_llyt_self");
        host.waitFor(1000);
        ImageView my = (ImageView) host.find("iv_user_head_pic");
        assertTrue(my.getDrawable() instanceof CircleDrawable);
        // A width above 1 rules out an unsized view, and equal sides mean a square.
        assertTrue(my.getWidth() > 1 && my.getWidth() == my.getHeight());
        host.click("ll_is_login");
        host.waitFor(1000);
        ImageView profile = (ImageView) host.find("norvitix_iv_profile_head");
        assertTrue(profile.getDrawable() instanceof CircleDrawable);
        assertTrue(profile.getWidth() > 1 && profile.getWidth() == profile.getHeight());
    }

    @Test
    public void userPageFollowAndFans() {
        // an old-version screen (nothing live starts it): opened by intent
        loggedIn();
        // Opened with extras for the user id and the display name.
        host.current().startActivity(new Intent(host.current(), OtherProfileAction.class).putExtra("focusUid", "3").putExtra("name", "小雨"));
        host.waitFor(1000);
        assertEquals("小雨", host.text("header_username"));
        assertEquals("周末自驾去青城山，路况不错。", host.text("item_auto_talking_msg"));
        host.click("my_info_image");
        host.waitFor(500);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // A follow record from uid 1 to uid 3 shows the tap reached the backend.
        JSONObject follow = server.Store.first("follows", f -> f.getIntValue("uid") == 1 && f.getIntValue("focus_uid") == 3);
        assertNotNull(follow);
        host.click("fanslayout");
        host.waitFor(500);
        assertTrue(host.current() instanceof AttentionFansActivity);
        assertEquals(user("13800138000").getString("nick"), host.text("af_username"));
        // Removes the follow record created above.
        server.Store.remove("follows", follow);
    }

    @Test
    public void chatWithTheManagerAndSendALocation() {
        loggedIn();
        // The chat button starts an implicit intent, hence resolving.
        resolving(host.find("iv_to_chat")::performClick);
        host.waitFor(500);
        assertTrue(host.current() instanceof ChatActivity);
        host.type("rc_edit_text", "你好，想看速腾");
        host.click("rc_send");
        host.click("rc_location");
        host.waitFor(1000);
        // Picks row 1 of the location search results, which sends the location into the chat.
        host.item("poi_search_listview", 1);
        assertTrue(host.current() instanceof ChatActivity);
        assertNotNull(seek(screen(), TextView.class, "你好，想看速腾"));
        assertNotNull(seek(screen(), TextView.class, "[位置] 四川成都成都"));

        // Back on the main screen, the conversation list must show the chat and reopen it with the
        // sent text.
        host.back();
        host.click("ll_message");
        host.waitFor(1000);
        assertNotNull(seek(screen(), TextView.class, "顾问李明"));
        host.item("rc_conversation_list", 0);
        host.waitFor(500);
        assertTrue(host.current() instanceof ChatActivity);
        assertNotNull(seek(screen(), TextView.class, "你好，想看速腾"));
    }

    /** A phone set to Turkish: the conversation's link (.../conversation/private) still opens the chat. */
    @Test
    public void chatOpensInATurkishLocale() {
        loggedIn();
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            resolving(host.find("iv_to_chat")::performClick);
            host.waitFor(500);
            assertTrue(host.current() instanceof ChatActivity);
        } finally {
            // Restores the previous default locale even if an assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void systemMessageShownInItsConversation() {
        loggedIn();
        // the chat servers deliver the order notice
        host.im("sys_my_order", new CustomizeMessage("{\"title\":\"订单已确认\",\"str1\":\"速腾 2019款\",\"str2\":\"定金500元\",\"oid\":\"7\",\"type\":1,\"str6\":1560000000000}".getBytes()));
        host.click("ll_message");
        host.waitFor(500);
        assertNotNull(seek(screen(), TextView.class, "订单已确认"));
        assertNotNull(seek(screen(), TextView.class, "我的订单"));
        host.item("rc_conversation_list", 0);
        assertTrue(host.current() instanceof MessageActivity);
        assertEquals("我的订单", host.text("actionbar_title"));
        assertEquals("速腾 2019款", host.text("tv_content1"));
        assertEquals("定金500元", host.text("tv_content3"));
        host.item("rc_message_list", 0);
        assertTrue(host.current() instanceof OrderDetailActivity);
        // The oid from the message is handed on as crId.
        assertEquals("7", host.current().getIntent().getStringExtra("crId"));
        host.waitFor(1000);
        host.click("adviser_detail_adviser_phone");
        // Tapping the adviser's phone must leave the order screen open.
        assertTrue(host.current() instanceof OrderDetailActivity);
    }

    @Test
    public void anOfferOnAnAskOpensItsAdviser() {
        // Seeds an ask for uid 1 so the offer list has an entry to open.
        server.Store.add("asks", server.Store.with(new JSONObject(), "uid", 1, "uName", "张三", "uPhone", "13800138000", "cppDetailId", 401,
                "carDetailId", 0, "mapCityId", 2501, "create_time", System.currentTimeMillis()));
        loggedIn();
        host.im("sys_my_xunjia", TextMessage.obtain("您的询价有新报价"));
        host.click("ll_message");
        host.waitFor(500);
        host.item("rc_conversation_list", 0);
        host.waitFor(1000);
        host.item("lv_msg_ask_price", 1);
        host.waitFor(1000);
        assertEquals("速腾", host.text("tv_title"));
        host.item("lv_ask_price", 2);
        host.waitFor(1000);
        assertTrue(host.current() instanceof AdviserDetailActivity);
    }

    @Test
    public void unreadMessagesShowTheRedDotUntilRead() {
        loggedIn();
        assertNull(host.find("view_msg_red_circle")); // the red dot, on the tab bar and on the my tab
        host.im("2", TextMessage.obtain("好的，周六上午来店"));
        host.im("2", TextMessage.obtain("周六上午十点可以吗？"));
        host.im("sys_my_xunjia", TextMessage.obtain("您的询价有新报价"));
        assertNotNull(host.find("view_msg_red_circle", 1));
        assertNull(host.find("view_msg_red_circle", 2));
        host.click("ll_message");
        host.waitFor(500);
        host.item("rc_conversation_list", 1);
        assertTrue(host.current() instanceof ChatActivity);
        // A message arriving while its chat is open must appear there.
        host.im("2", TextMessage.obtain("停车场在店后面"));
        assertNotNull(seek(screen(), TextView.class, "停车场在店后面"));
        host.back();
        host.item("rc_conversation_list", 1);
        host.waitFor(1000);
        host.back();
        host.back();
        // Once both conversations have been opened, the red dot is gone.
        assertNull(host.find("view_msg_red_circle"));
    }

    @Test
    public void pushNoticesOpenTheMessageLists() {
        loggedIn();
        // A clicked notice must open the discussion list directly.
        push(PushMessageReceiver.MESSAGE_CLICKED, "sys_my_luntan");
        assertTrue(host.current() instanceof MsgDiscussionActivity);
        assertEquals("先定预算再选车型，多试驾。", host.text("item_msg_discussion_text_one"));
        host.back();

        // An arrived notice only posts a notification; sending its content intent opens the list.
        push(PushMessageReceiver.MESSAGE_ARRIVED, "sys_amishi");
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        try {
            shown.get(0).contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        host.waitFor(1000);
        assertTrue(host.current() instanceof MsgAmiShiActivity);
        assertEquals("欢迎使用车卖网", host.text("item_news_list_item_head_title"));
    }

    @Test
    public void wechatPayResultNeverShowsPaid() {
        host.toMain();
        // WeChat starts its result screen with its answer; the stand-in finds none in it
        host.current().startActivity(new Intent(host.current(), WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0));
        host.settle();
        assertTrue(host.current() instanceof WXPayEntryActivity);
        // The message text stays empty rather than reporting a payment.
        assertEquals("", host.text("wxpay_msg"));
        host.click("wxpay_ok");
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void updateDialogDownloadsTheApk() throws Exception {
        // Touches the application before permissions are granted on it.
        AppHost.app();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.toMain();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        Intent started = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built and started by hand.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        host.waitFor(1000);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        File apk = new File(ApiEndpoints.appPackageUrl);
        // The downloaded file must hold "APK " followed by the configured version.
        assertEquals("APK " + server.Store.all("config").get(0).getString("version"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // The isDownload flag must be cleared once the download succeeds.
        assertFalse(LocalApplication.getInstance().prefs.getBoolean("isDownload", true));
    }

    @Test
    public void aFailedUpdateDownloadClearsItsNoticeAndLetsTheUpdateBeOfferedAgain() {
        AppHost.app();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.toMain();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        Intent started = shadowOf(AppHost.app()).getNextStartedService();
        System.setProperty("http.proxyPort", "1"); // the network is down
        try {
            // A failed download must toast, clear its notification, reset isDownload and stop the
            // service.
            DownloadService service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
            host.waitFor(1000);
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            assertTrue(shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
            assertFalse(LocalApplication.getInstance().prefs.getBoolean("isDownload", true));
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            AppHost.backend();
        }
    }

    @Test
    public void aForgottenPasswordIsSetWithTheCheckedCode() {
        host.toMain();
        host.click("norvitix_llyt_self");
        host.click("ll_not_login");
        host.click("ll_password_login");
        host.click("tv_forget_password");
        host.type("et_forget_phone", "13800138000");
        host.click("btn_forget_next");
        host.waitFor(500);
        String code = server.Store.all("config").get(0).getString("sms_code");
        host.type("et_input_code", code);
        host.click("btn_input_code_next");
        host.waitFor(500);
        host.type("et_create_password", "abc123");
        host.click("btn_next_step");
        host.waitFor(500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // After the change the user is back on the login screen, and the stored password is the
        // new one.
        assertTrue(host.current() instanceof Login2Activity);
        assertEquals("abc123", user("13800138000").getString("pass"));
        // The request must carry the code checked on the step before.
        ShadowLog.LogItem sent = ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.contains("/qctm/setUserPass.x")).findFirst().get();
        assertTrue(sent.msg, sent.msg.contains("code=" + code));
    }
}
