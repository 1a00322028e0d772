package com.norvitix;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.norvitix.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** D: the want-to-buy tab; H4 pictures; H5 maps and places. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WantBuyTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        AppHost.backend();
    }

    @Test
    public void probe() {
        host.toMain();
        host.click("norvitix_llyt_kanche");
        host.login("13800138000", "123456");
        System.out.println(host.show());
        host.click("norvitix_llyt_kanche");
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor(1500);
        host.type("fragment_want_buy_car_phone", "13900001111");
        host.type("fragment_want_buy_car_name", "张三");
        host.click("fragment_want_buy_car_car");
        host.waitFor(1000);
        host.item("list_item_hot_grid", 3);
        for (int i = 0; i < 5; i++) { try { host.shot("/tmp/wb/x.png"); } catch (Exception e) { throw new RuntimeException(e); } host.waitFor(200); }
        host.item("select_car_cover_lv", 0);
        host.waitFor(1000);
        host.item("series_list_lv", 1);
        host.waitFor(500);
        host.click("fragment_want_buy_car_color");
        host.waitFor(1000);
        System.out.println(host.show());
        ((android.view.ViewGroup) host.find("dialog_select_color_flag")).getChildAt(1).performClick();
        host.click("dialog_select_color_submit");
        host.click("fragment_want_buy_car_city");
        host.waitFor(1000);
        host.item("selectcity_pinnedheader_lv", 2);
        host.waitFor(1000);
        host.type("fragment_want_buy_car_msg", "尽快");
        host.click("fragment_want_buy_car_submit");
        host.waitFor(1000);
        System.out.println(host.show());
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("seeks " + server.Store.all("seeks"));
    }

    /** A view of a showing dialog (the host's show/find see only the latest dialog). */
    private android.view.View dialogView(String name) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing()) {
                android.view.View v = d.getWindow().getDecorView().findViewById(host.id(name));
                if (v != null && v.isShown()) return v;
            }
        return null;
    }

    private void p(String tag) {
        System.out.println("== " + tag + "\n" + host.show() + "toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void probe3() throws Exception {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_kanche");
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor(1500);
        host.click("item_qctm_main_special_one_layout");
        host.waitFor(1500);
        p("detail");
        android.webkit.WebView wv = (android.webkit.WebView) host.find("wv_cars_style_new");
        System.out.println("url " + org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl());
        Object js = org.robolectric.Shadows.shadowOf(wv).getJavascriptInterface("HostApp");
        js.getClass().getMethod("getSpecification").invoke(js);
        host.settle();
        p("spec");
        host.click("ll_car_city");
        host.waitFor(1000);
        host.item("selectcity_pinnedheader_lv", 0);
        host.waitFor(1000);
        p("city");
        dialogView("ll_4S_store").performClick();
        host.settle();
        host.waitFor(1000);
        p("stores");
    }
}
