package com.norvitix;

import android.view.View;
import com.norvitix.host.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Temporary probe of the circle helper (to be deleted). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleProbe {
    AppHost host = new AppHost();
    void row(String id) { ((View) host.find(id).getParent()).performClick(); host.settle(); }
    void p(String s) { System.out.println("PROBE " + s); }
    @Test
    public void run() throws Exception {
        AppHost.backend();
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_favorable");
        host.waitFor(1500);
        android.view.ViewGroup arc = (android.view.ViewGroup) host.find("fragment_friend_circle_write_image");
        arc.getChildAt(arc.getChildCount() - 1).performClick();
        host.settle();
        arc.getChildAt(1).performClick();
        host.waitFor(500);
        host.click("create_friend_circle_vote_time_layout");
        host.waitFor(300);
        p(host.show());
        host.click("vote_time_forever");
        host.item("create_friend_circle_vote_gridview", 0);
        host.waitFor(1000);
        host.item("select_car_brand_lv", 3);
        host.waitFor(3000);
        p(host.show());
        host.item("select_car_cover_lv", 0);
        host.waitFor(1000);
        p(host.show());
        host.item("create_friend_circle_vote_gridview", 1);
        host.waitFor(1000);
        host.item("select_car_brand_lv", 4);
        host.waitFor(1000);
        host.item("select_car_cover_lv", 0);
        host.waitFor(1000);
        host.type("create_friend_circle_vote_edit", "选哪个");
        host.click("create_circle_actionbar_submit");
        host.waitFor(1500);
        p("toast " + ShadowToast.getTextOfLatestToast());
        p(host.show());
        p("posts " + server.Store.all("fcircle"));
    }
}
