package com.norvitix;

import com.norvitix.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Temporary exploration of the "my" tab (removed when done). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyPageProbe {
    private final AppHost host = new AppHost();

    private void p(Object o) {
        System.out.println("PROBE " + o);
    }

    private void frames() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            host.current().getWindow().getDecorView().draw(new android.graphics.Canvas(b));
        }
        host.settle();
    }

    private void show() {
        System.out.print(host.show());
        p("toast " + ShadowToast.getTextOfLatestToast());
    }

    private void dumpList(String id) {
        android.widget.ListView l = (android.widget.ListView) host.find(id);
        p(id + " h=" + l.getHeight() + " children=" + l.getChildCount() + " count=" + l.getCount() + " first=" + l.getFirstVisiblePosition());
        for (int i = 0; i < l.getChildCount(); i++) { android.view.View c = l.getChildAt(i); p("  child " + i + " " + c.getClass().getSimpleName() + " top=" + c.getTop() + " h=" + c.getHeight() + " vis=" + c.getVisibility()); }
    }

    @Test
    public void old() throws Exception {
        AppHost.backend();
        host.toMain();
        host.login("13800138000", "123456");
        String[] cs = {"com.norvitix.activity.my.MyAskPriceActivity", "com.norvitix.activity.my.MyEventActivity", "com.norvitix.activity.profile.MyCarActivity", "com.norvitix.activity.my.MyOrdersActivity", "com.norvitix.activity.MySettingActivity", "com.norvitix.activity.my.MyAuctionActivity", "com.norvitix.activity.PreferentialListActivity", "com.norvitix.activity.profile.AccountManagementActivity", "com.norvitix.activity.MySetttingSuggestActivity"};
        for (String c : cs) {
            try {
                android.app.Activity a = org.robolectric.Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(c)).setup().get();
                host.waitFor(1500);
                p("OPEN " + c);
            } catch (Throwable t) {
                p("CRASH " + c + " " + t);
                StackTraceElement[] st = t.getStackTrace();
                for (int k = 0; k < Math.min(6, st.length); k++) p("   " + st[k]);
            }
        }
    }

    @Test
    public void pk() throws Exception {
        AppHost.backend();
        host.toMain();
        host.login("13800138000", "123456");
        host.click("ll_Collection");
        host.waitFor(1000);
        show();
        ((android.widget.ListView) host.find("my_collection_listview")).getChildAt(1).performClick();
        host.settle();
        host.waitFor(1500);
        show();
        host.click("start_pk_tv");
        host.waitFor(500);
        show();
        host.click("norvitix_btn_mycarpk_add");
        host.waitFor(1500);
        host.item("select_car_brand_lv", 5);
        host.waitFor(1500);
        frames();
        host.item("select_car_cover_lv", 1);
        host.waitFor(1500);
        show();
        host.item("series_list_lv", 0);
        host.waitFor(1000);
        show();
        host.click("norvitix_btn_mycarpk_add");
        host.waitFor(1500);
        host.item("select_car_brand_lv", 5);
        host.waitFor(1500);
        frames();
        host.item("select_car_cover_lv", 0);
        host.waitFor(1500);
        host.item("series_list_lv", 0);
        host.waitFor(1000);
        show();
        host.item("car_add_listview", 0);
        host.item("car_add_listview", 1);
        host.click("norvitix_btn_mycarpk_pk");
        host.waitFor(2000);
        show();
        host.shot("/tmp/mypage/pk.png");
    }

    @Test
    public void lists() throws Exception {
        AppHost.backend();
        host.toMain();
        host.login("13900139000", "123456");
        host.click("ll_team");
        host.waitFor(1000);
        dumpList("xlv_my_team");
        android.view.ViewGroup root = (android.view.ViewGroup) host.find("xlv_my_team").getParent();
        p("root " + root.getClass().getSimpleName() + " h=" + root.getHeight() + " lp=" + root.getLayoutParams().height);
        for (android.view.ViewParent v = root; v instanceof android.view.View; v = v.getParent()) p(" up " + v.getClass().getSimpleName() + " h=" + ((android.view.View) v).getHeight() + " mh=" + ((android.view.View) v).getMeasuredHeight() + " lr=" + ((android.view.View) v).isLayoutRequested());
        for (int i = 0; i < root.getChildCount(); i++) p("  " + root.getChildAt(i).getClass().getSimpleName() + " h=" + root.getChildAt(i).getHeight() + " mh=" + root.getChildAt(i).getMeasuredHeight() + " vis=" + root.getChildAt(i).getVisibility());
        host.shot("/tmp/mypage/team.png");
        host.back();
        host.click("ll_Collection");
        host.waitFor(1000);
        dumpList("my_collection_listview");
    }

    @Test
    public void team() throws Exception {
        AppHost.backend();
        host.toMain();
        host.login("13900139000", "123456");
        show();
        host.click("ll_team");
        host.waitFor(1000);
        show();
        host.click("tv_new_member");
        host.waitFor(1000);
        show();
        host.click("share_wechat_ll");
        host.waitFor(500);
        show();
        host.back();
        host.back();
        host.click("ll_account_manager");
        host.waitFor(1000);
        show();
        host.back();
        host.click("ll_customer_service");
        host.waitFor(1000);
        p(shadowOf((android.webkit.WebView) host.find("wv_customer_service")).getLastLoadedUrl());
        host.back();
        host.click("ll_qctm_get_prizes");
        host.waitFor(1000);
        p(shadowOf((android.webkit.WebView) host.find("wv_qctm_prizes")).getLastLoadedUrl());
        host.back();
        host.click("ll_integral");
        host.waitFor(1000);
        show();
        host.back();
        host.click("ll_check_in");
        host.waitFor(1000);
        show();
        host.back();
        show();
        host.click("ll_charge_flow");
        host.waitFor(1000);
        show();
        host.back();
        host.click("ll_illegal_inquiries");
        host.waitFor(1000);
        show();
    }

    @Test
    public void dealer() throws Exception {
        AppHost.backend();
        host.toMain();
        host.login("13600136000", "123456");
        show();
        host.click("ll_my_tongzhi");
        host.waitFor(1000);
        show();
    }

    @Test
    public void merchant() throws Exception {
        AppHost.backend();
        host.toMain();
        host.login("13800138000", "123456");
        host.click("ll_join_the_merchant");
        host.type("et_legal_person_name", "王小明");
        host.type("et_legal_person_phone", "13800138000");
        host.type("et_company_name", "成都好车汽车销售有限公司");
        host.type("et_company_simple_name", "好车汽车");
        host.click("ll_car_dealers_style");
        host.item("dialog_bottonmenu_list", 0);
        host.click("ll_main_brand");
        host.click("add_brand_add");
        host.waitFor(1000);
        host.item("find_brand_lv", 2);
        host.waitFor(1000);
        host.item("add_child_brand_listview", 0);
        host.click("add_child_brand_submit");
        show();
        shadowOf(host.current()).clickMenuItem(1);
        host.settle();
        show();
        host.click("ll_select_address");
        host.waitFor(500);
        host.item("selectcity_pinnedheader_lv", 1);
        host.click("creat_dealer_mark_map");
        host.waitFor(1000);
        show();
        host.item("select_map_listview", 1);
        shadowOf(host.current()).clickMenuItem(1);
        host.settle();
        show();
        host.type("et_company_address", "成都市武侯区天府大道100号");
        host.click("ll_submit");
        host.waitFor(1000);
        show();
        p(server.Store.all("applications"));
        host.back();
        host.waitFor(1000);
        host.click("ll_join_the_merchant");
        host.waitFor(1000);
        show();
        host.click("btn_modify");
        host.waitFor(1000);
        show();
    }
}
