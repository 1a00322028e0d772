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
        p("after login " + host.current() + " state " + com.norvitix.application.LocalApplication.getInstance().prefs.getBoolean("loginState", false));
        host.click("norvitix_llyt_news");
        host.waitFor(1000);
        android.view.ViewGroup pager = (android.view.ViewGroup) host.find("adv_pager");
        for (int k = 0; k < pager.getChildCount(); k++) {
            Object tag = pager.getChildAt(k).getTag();
            if (tag instanceof com.norvitix.entity.Advert && ((com.norvitix.entity.Advert) tag).action.contains("\"type\":1")) { pager.getChildAt(k).performClick(); break; }
        }
        host.waitFor(1500);
        p(host.show());
        host.click("car_test_detail_iv_like");
        host.waitFor(1000);
        p("toast " + ShadowToast.getTextOfLatestToast());
        p("before comment " + com.norvitix.application.LocalApplication.getInstance().prefs.getBoolean("loginState", false) + " zan " + server.Store.byId("news", 1));
        host.click("car_test_detail_iv_comment_layout");
        host.waitFor(500);
        host.type("dialog_msg_discussion_edittext", "油耗真低");
        host.click("dialog_msg_discussion_submit");
        host.waitFor(1500);
        p("toast " + ShadowToast.getTextOfLatestToast());
        p("ncomments " + server.Store.all("ncomments"));
        p(host.show());
        host.click("car_test_detail_tv_count_layout");
        host.waitFor(1500);
        p(host.show());
        host.shot("/tmp/circ/comments.png");
        p("toast " + ShadowToast.getTextOfLatestToast());
    }
    public static class Photos extends android.content.ContentProvider {
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(p);
            c.addRow(new Object[] {path});
            return c;
        }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
