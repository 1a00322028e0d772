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
        host.item("elv_carstore_address_list", 1);
        host.waitFor(500);
        ((android.view.ViewGroup) dialogView("gv_color")).getChildAt(1).performClick();
        dialogView("btn_dialog_to_buy").performClick();
        host.waitFor(1000);
        p("submit");
        host.type("et_user_name", "张三");
        host.type("et_user_phone_num", "13900001111");
        host.click("btn_pay_dingjin");
        host.waitFor(1500);
        p("pay");
        host.click("lay_ali");
        host.click("order_car_earnest_money_pay");
        host.waitFor(1500);
        p("paid");
        System.out.println("orders " + server.Store.all("orders"));
    }

    @Test
    public void probe2() throws Exception {
        host.toMain();
        host.click("norvitix_llyt_kanche");
        host.click("fragment_want_buy_car_more");
        host.waitFor(1500);
        p("shops");
        host.click("buy_car_shop_head_city_layout");
        host.waitFor(1000);
        host.item("selectcity_pinnedheader_lv", 2);
        host.waitFor(1500);
        p("shops2");
    }

    @Test
    public void probe4() throws Exception {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_favorable");
        host.waitFor(1500);
        p("circle");
    }

    @Test
    public void probe5() throws Exception {
        host.toMain();
        AppHost.app().startActivity(new Intent(AppHost.app(), com.norvitix.activity.talkcar.AddAutoTalkingActivity.class).putExtra("type", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.waitFor(1000);
        p("talk");
        host.click("add_auto_talking_choose_car_time_ll");
        host.waitFor(500);
        p("time");
        host.click("select_time_one_week");
        host.waitFor(500);
        p("talk2");
        host.click("add_auto_talking_choose_car_address_ll");
        host.waitFor(1500);
        p("poi");
        host.item("poi_search_listview", 0);
        host.waitFor(500);
        p("talk3");
    }

    private void frame() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            host.current().getWindow().getDecorView().draw(new android.graphics.Canvas(b));
            host.waitFor(100);
        }
    }

    @Test
    public void probe6() throws Exception {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1500);
        host.item("fragment_find_brand_lv", 6); host.waitFor(1000); frame();
        host.item("fragment_find_cover_lv", 0); host.waitFor(1500);
        p("advisers");
        host.item("adviser_list_listview", 1); host.waitFor(1500);
        p("adviser");
        host.click("adviser_detail_adviser_address_rl");
        host.waitFor(1000);
        p("map");
    }

    /** Taps the first shown view with that text (views the chat stand-in draws have no id). */
    private void tapText(String text) {
        android.view.View v = byText(host.current().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalArgumentException("no " + text);
        v.performClick();
        host.settle();
    }

    private static android.view.View byText(android.view.View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) v).getText()))) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = byText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void probe7() throws Exception {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("iv_to_chat");
        host.waitFor(1000);
        p("chat");
        tapText("位置");
        host.waitFor(1500);
        p("addr");
        host.item("poi_search_listview", 1);
        host.waitFor(1000);
        p("chat2");
    }
}
