package com.norvitix;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvitix.activity.main.MainActivity;
import com.norvitix.activity.profile.MyProfileActivity;
import com.norvitix.application.LocalApplication;
import com.norvitix.host.AppHost;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.mypage.RegisterOkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1 login/logout, F2 register, F3 profile, F7 messages and chat, I1 what the host starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        AppHost.backend();
    }

    private String uid() {
        return LocalApplication.getInstance().prefs.getString("uid", "0");
    }

    private void loggedIn() {
        host.toMain();
        host.login("13800138000", "123456");
    }

    @Test
    public void smsCodeLoginThenLogout() {
        host.toMain();
        host.click("norvitix_llyt_self");
        host.click("ll_not_login");
        host.type("et_login_phone", "13800138000");
        host.click("btn_get_code");
        host.waitFor(500);
        host.type("et_login_code", server.Store.all("config").get(0).getString("sms_code"));
        host.click("btn_to_login");
        host.waitFor(1000);
        assertTrue(host.current() instanceof MainActivity);
        assertEquals("车友小王", host.text("tv_user_name"));

        host.click("ll_my_setting");
        host.click("norvitix_btn_setting_quit");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.current() instanceof MainActivity);
        assertNotNull(host.find("ll_not_login"));
        assertEquals("0", uid());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        host.toMain();
        host.login("13800138000", "654321");
        assertTrue(host.current() instanceof Login2Activity);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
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
        host.type("et_input_code", "123456");
        host.click("btn_input_code_next");
        host.waitFor(500);
        host.type("et_create_password", "abc123");
        host.click("btn_next_step");
        host.waitFor(500);
        host.click("btn_bind_weixin_skip");
        assertTrue(host.current() instanceof RegisterOkActivity);
        host.click("btn_is_ok");
        host.waitFor(1000);
        System.out.println(host.show());
        assertNotNull(server.Store.first("users", "phone", "13912345678"));
    }

    @Test
    public void editNickAndSave() {
        loggedIn();
        host.click("ll_is_login");
        host.waitFor(500);
        host.click("norvitix_llyt_profile_nick");
        host.type("norvitix_re_profile_name_et", "老王");
        shadowOf(host.current()).clickMenuItem(1);
        host.settle();
        assertEquals("老王", host.text("norvitix_tv_profile_nick"));
        shadowOf(host.current()).clickMenuItem(1);
        host.waitFor(500);
        System.out.println(host.show());
        assertEquals("老王", server.Store.first("users", "phone", "13800138000").getString("nick"));
    }
}
