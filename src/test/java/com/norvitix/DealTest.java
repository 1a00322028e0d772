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
