package com.norvitix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norvitix.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountProbe {
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        AppHost.backend();
    }

    private void tapResolving(String id) {
        host.find(id).performClick();
        Intent i = shadowOf(AppHost.app()).peekNextStartedActivity();
        if (i != null && i.getComponent() == null) i.setComponent(i.resolveActivity(AppHost.app().getPackageManager()));
        host.settle();
    }

    private android.view.View byText(android.view.View v, String cls, String text) {
        if (v.getClass().getSimpleName().equals(cls) && (text == null || text.equals(String.valueOf(((android.widget.TextView) v).getText())))) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = byText(((android.view.ViewGroup) v).getChildAt(i), cls, text);
            if (f != null) return f;
        }
        return null;
    }

    private void push(String action, String target) {
        AppHost.app().sendBroadcast(new Intent(action).putExtra("message", new io.rong.push.notification.PushNotificationMessage(target, "我", "2", "顾问李明", "您有新消息")));
        host.waitFor(1000);
    }

    @Test
    public void msgs() {
        host.toMain();
        host.login("13800138000", "123456");
        push(io.rong.push.notification.PushMessageReceiver.MESSAGE_CLICKED, "sys_my_luntan");
        System.out.println(host.show());
        host.back();
        push(io.rong.push.notification.PushMessageReceiver.MESSAGE_CLICKED, "sys_my_taoche");
        System.out.println(host.show());
        host.back();
        push(io.rong.push.notification.PushMessageReceiver.MESSAGE_ARRIVED, "sys_my_xunjia");
        android.app.NotificationManager nm = (android.app.NotificationManager) AppHost.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        java.util.List<android.app.Notification> ns = shadowOf(nm).getAllNotifications();
        System.out.println("NOTES " + ns.size());
        try { ns.get(0).contentIntent.send(); } catch (Exception e) { throw new RuntimeException(e); }
        host.waitFor(1000);
        System.out.println(host.show());
        host.back();
        push(io.rong.push.notification.PushMessageReceiver.MESSAGE_ARRIVED, "sys_amishi");
        try { shadowOf(nm).getAllNotifications().get(0).contentIntent.send(); } catch (Exception e) { throw new RuntimeException(e); }
        host.waitFor(1000);
        System.out.println(host.show());
        host.back();
        push(io.rong.push.notification.PushMessageReceiver.MESSAGE_CLICKED, "2");
        System.out.println(host.show());
    }

    @Test
    public void chat() {
        host.toMain();
        host.login("13800138000", "123456");
        tapResolving("iv_to_chat");
        host.waitFor(1000);
        android.view.View root = host.current().getWindow().getDecorView();
        ((android.widget.EditText) byText(root, "EditText", null)).setText("你好，想看速腾");
        byText(root, "Button", "发送").performClick();
        host.settle();
        System.out.println(host.show());
        byText(root, "Button", "位置").performClick();
        host.waitFor(1000);
        System.out.println(host.show());
        host.item("poi_search_listview", 1);
        host.waitFor(500);
        System.out.println(host.show());
        System.out.println("MSGS " + io.rong.imkit.RongIM.getInstance().getMessages(null, null).size());
        host.back();
        host.click("ll_message");
        host.waitFor(500);
        System.out.println(host.show());
    }

    @Test
    public void userPage() {
        host.toMain();
        host.login("13800138000", "123456");
        host.current().startActivity(new Intent(host.current(), com.norvitix.activity.profile.OtherProfileAction.class).putExtra("focusUid", "3").putExtra("name", "小雨"));
        host.waitFor(1000);
        System.out.println(host.show());
        host.click("my_info_image");
        host.waitFor(500);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + server.Store.all("follows"));
        host.click("fanslayout");
        host.waitFor(500);
        System.out.println(host.show());
        host.item("attention_fans_lv", 0);
        host.waitFor(1000);
        System.out.println(host.show());
    }

    @Test
    public void avatar() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("ll_is_login");
        host.waitFor(500);
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        host.click("norvitix_llyt_profile_head");
        System.out.println(host.show());
        host.click("ll_fromlocal");
        Activity a = host.current();
        ((com.norvitix.activity.profile.MyProfileActivity) a).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        host.settle();
        Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        ((com.norvitix.activity.profile.MyProfileActivity) a).onActivityResult(3, Activity.RESULT_OK, crop);
        host.waitFor(1500);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("HEAD " + server.Store.first("users", "phone", "13800138000"));
        System.out.println(host.show());
        host.click("norvitix_llyt_profile_phone");
        System.out.println(host.show());
    }
}
