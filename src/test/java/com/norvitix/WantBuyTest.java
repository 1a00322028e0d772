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
        System.out.println(host.show());
    }
}
