package com.norvitix;

import android.support.v4.view.ViewPager;

import com.norvitix.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B3-B6, B8: flash sale, special-offer car, special-price mall, purchase request, merchant area. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DealTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        AppHost.backend();
    }

    /** Taps the shown page of the home tab's seckill pager. */
    private void tapSeckill() {
        ViewPager pager = (ViewPager) host.find("bvp_main_fragment");
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0 || pager.getChildCount() == 1) { page.performClick(); break; }
        }
        host.settle();
    }

    private void show() {
        System.out.println(host.show() + "toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** What the detail page's script does: calls the bridge (HostApp.method(args)) through prompt(). */
    private void page(String id, String method, String types, String args) {
        android.webkit.WebView web = (android.webkit.WebView) host.find(id);
        org.robolectric.Shadows.shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(),
                "{\"method\":\"" + method + "\",\"types\":\"" + types + "\",\"args\":[" + args + "]}", "", new android.webkit.JsPromptResult(null) {
                    @Override public void confirm(String r) { System.out.println("bridge " + r); }
                });
        host.settle();
    }

    /** Taps the list's item whose text is that (as a user taps the row reading it). */
    private void pick(String listId, String text) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) host.find(listId);
        for (int i = 0; i < list.getCount(); i++)
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) { host.item(listId, i); return; }
        throw new AssertionError("no item " + text + " in " + listId);
    }

    /** A shown view with that id in any showing dialog, else on screen. */
    private android.view.View find(String id) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            android.view.View v = d.getWindow().getDecorView().findViewById(host.id(id));
            if (v != null && v.isShown()) return v;
        }
        return host.find(id);
    }

    private void tap(String id) {
        find(id).performClick();
        host.settle();
    }

    /** Taps a view of the popup window shown last. */
    private void popup(String id) {
        android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(AppHost.app()).getLatestPopupWindow();
        w.getContentView().findViewById(host.id(id)).performClick();
        host.settle();
    }

    /** Taps an item of a list in the popup window shown last. */
    private void popupItem(String listId, int pos) {
        android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(AppHost.app()).getLatestPopupWindow();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) w.getContentView().findViewById(host.id(listId));
        list.performItemClick(list.getChildAt(pos), pos, pos);
        host.settle();
    }

    /** Pulls a list down with a finger, as for pull-to-refresh. */
    private void pull(String id) {
        android.view.View v = host.find(id);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 600; y += 50) v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
        host.waitFor(1000);
    }

    /** Lets the drawer animations run: a phone draws frames, the host doesn't. */
    private void frames() {
        for (int i = 0; i < 10; i++) {
            android.view.View root = host.current().getWindow().getDecorView();
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            host.waitFor(100);
        }
    }

    @Test
    public void probe8() throws Exception {
        host.toMain();
        host.login("13600136000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        pull("xlv_qc_main_fragment");
        host.click("ll_my_shangjia");
        host.waitFor(1000);
        host.shot("/tmp/deal/b8main.png");
        host.item("swipe_target", 0);
        host.waitFor(1000);
        show();
        host.back();
        host.click("ll_business_qiugou_info");
        host.waitFor(500);
        host.item("swipe_target", 0);
        host.waitFor(1000);
        show();
        host.back();
        host.click("ll_release_car_source");
        host.waitFor(1000);
        host.click("ll_launch_vehicle_car_style");
        host.waitFor(1000);
        host.item("list_item_hot_grid", 3);
        frames();
        host.item("select_car_cover_lv", 0);
        host.waitFor(1000);
        show();
    }

    @Test
    public void probe5() {
        host.toMain();
        host.click("ll_temai_shangcheng");
        host.waitFor(1000);
        host.click("ll_select_3");
        popupItem("lv_select_list", 0);
        host.waitFor(1000);
        show();
        host.click("ll_select_2");
        popupItem("lv_select_list", 4);
        host.waitFor(1000);
        show();
        host.click("ll_dialog_select_brand");
        host.waitFor(1000);
        host.item("list_item_hot_grid", 3);
        host.waitFor(500);
        frames();
        show();
        host.item("select_car_cover_lv", 0);
        host.waitFor(500);
        host.click("ll_dialog_select_city");
        host.waitFor(1000);
        pick("selectcity_pinnedheader_lv", "成都");
        host.waitFor(1000);
        host.type("et_dialog_phone", "13800138000");
        host.type("et_dialog_price", "12");
        show();
        host.click("btn_dialog_submit");
        host.waitFor(1000);
        show();
        System.out.println(server.Store.all("seeks"));
    }

    @Test
    public void probe4() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        host.click("ll_qctm_car_info_1");
        host.waitFor(1000);
        show();
        host.click("special_detail_contrast_ll");
        host.click("special_detail_buy_ll");
        host.waitFor(500);
        show();
        popup("pop_buy_go_shop");
        host.waitFor(1000);
        show();
        host.back();
        page("fragment_special_car_new_webview", "getSpecification", "", "");
        show();
        ((android.view.ViewGroup) host.find("dialog_special_detail_color")).getChildAt(0).performClick();
        host.click("dialog_special_detail_city_LL");
        host.waitFor(1000);
        pick("selectcity_pinnedheader_lv", "成都");
        host.waitFor(1000);
        show();
        tap("dialog_special_detail_address_ll");
        host.waitFor(1000);
        host.item("elv_carstore_address_list", 1);
        host.waitFor(500);
        System.out.println("address " + ((android.widget.TextView) find("dialog_special_detail_address")).getText());
        tap("dialog_special_detail_ok");
        host.waitFor(1000);
        host.click("my_ca_order_first_ll");
        show();
        host.item("calculator_select_listview", 2);
        host.click("my_ca_order_year_ll");
        show();
        host.item("calculator_select_listview", 1);
        host.click("my_ca_order_money_ll");
        show();
        host.back();
        host.click("my_ca_order_insurance_ll");
        show();
        host.back();
        show();
        host.click("my_ca_order_ok");
        host.waitFor(1000);
        show();
        host.type("special_order_pay_name", "张三");
        host.type("special_order_pay_phone", "13800138000");
        host.click("special_order_pay_btn");
        host.waitFor(1000);
        show();
        host.click("lay_ali");
        host.click("order_car_earnest_money_pay");
        host.waitFor(1000);
        show();
    }

    @Test
    public void probe() {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        tapSeckill();
        host.waitFor(1000);
        System.out.println(host.show() + "toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.click("btn_seckill_detail");
        host.waitFor(500);
        host.type("et_seckill_name", "张三");
        host.type("et_seckill_phone", "13800138000");
        host.click("ll_seckill_city");
        host.waitFor(1000);
        host.item("selectcity_pinnedheader_lv", 2);
        host.waitFor(500);
        host.click("ll_seckill_other");
        host.waitFor(1000);
        System.out.println(host.show() + "toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.item("list_item_hot_grid", 3);
        host.waitFor(1000);
        System.out.println(host.show() + "toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) { android.view.View root = host.current().getWindow().getDecorView(); root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888))); host.waitFor(100); }
        android.support.v4.widget.DrawerLayout dl = (android.support.v4.widget.DrawerLayout) host.find("select_car_brand_drawer_layout");
        System.out.println("drawer " + dl.isDrawerOpen(android.view.Gravity.RIGHT) + " " + dl.getChildAt(1).getVisibility() + " " + dl.getChildAt(1).getLeft()+ " " + dl.getWidth());
        host.item("select_car_cover_lv", 0);
        host.waitFor(1000);
        System.out.println(host.show() + "toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.click("btn_join_seckill");
        host.waitFor(1000);
        System.out.println(host.show() + "toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.click("lay_ali");
        host.click("order_car_earnest_money_pay");
        host.waitFor(1000);
        System.out.println(host.show() + "toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
