package com.norvitix;

import android.Manifest;
import android.app.Activity;

import com.norvitix.application.LocalApplication;
import com.norvitix.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        AppHost.backend();
    }

    private void tapBanner(String title) {
        android.view.ViewGroup pager = (android.view.ViewGroup) host.find("adv_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View v = pager.getChildAt(i);
            if (v.getTag() instanceof com.norvitix.entity.Advert && title.equals(((com.norvitix.entity.Advert) v.getTag()).title)) {
                v.performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no banner " + title);
    }

    @Test
    public void probeEvent() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(500);
        tapBanner("周末团购会");
        host.waitFor(1500);
        System.out.println("PROBE " + host.show());
        host.type("mname", "张三");
        host.type("mphone", "13900001111");
        host.click("credit_btn");
        host.click("registration");
        host.waitFor(1000);
        System.out.println("PROBE " + host.show());
        System.out.println("PROBE toast " + ShadowToast.getTextOfLatestToast() + server.Store.all("eventsignups"));
    }

    @Test
    public void probeAd() {
        AppHost.app();
        LocalApplication.getInstance().editor.putInt("times", 2).commit();
        host.launch();
        host.waitFor(800);
        host.click("loading_iv_ad");
        host.waitFor(2000);
        System.out.println("PROBE " + host.show());
        System.out.println("PROBE toast " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void probeCity() {
        host.toMain();
        host.click("ll_main_select_address");
        host.waitFor(2000);
        android.widget.ListView l = (android.widget.ListView) host.find("selectcity_pinnedheader_lv");
        System.out.println("PROBE list " + l.getWidth() + "x" + l.getHeight() + " children " + l.getChildCount() + " layoutReq " + l.isLayoutRequested() + " parent " + ((android.view.View) l.getParent()).getHeight());
        android.view.View root = host.current().getWindow().getDecorView();
        System.out.println("PROBE root " + root.getWidth() + "x" + root.getHeight() + " req " + root.isLayoutRequested());
    }

    @Test
    public void probe() {
        Activity a = host.toMain();
        System.out.println("PROBE current " + a + " perm " + shadowOf(a).getLastRequestedPermission());
        System.out.println("PROBE dialog " + ShadowDialog.getLatestDialog());
        System.out.println("PROBE toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("PROBE version " + LocalApplication.getInstance().version + " city " + LocalApplication.getInstance().prefs.getString("selectCity", "?") + LocalApplication.getInstance().prefs.getInt("selectCityCode", -9));
        System.out.println("PROBE devices " + server.Store.all("devices"));
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        host.waitFor(1500);
        System.out.println("PROBE dialog " + ShadowDialog.getLatestDialog() + " " + host.show());
        System.out.println("PROBE city " + LocalApplication.getInstance().prefs.getString("selectCity", "?") + LocalApplication.getInstance().prefs.getInt("selectCityCode", -9));
    }
}
