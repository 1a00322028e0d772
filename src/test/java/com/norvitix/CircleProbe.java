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
        for (String b : new String[] {"share_sina", "share_buycar"}) {
            host.click("item_friend_circle_share");
            host.click(b);
            host.waitFor(500);
            org.robolectric.shadows.ShadowActivity sa = org.robolectric.Shadows.shadowOf(host.current());
            android.view.Menu menu = sa.getOptionsMenu();
            p(b + " menu " + menu);
            if (menu != null && menu.size() > 0) host.current().onOptionsItemSelected(menu.getItem(0));
            else host.current().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
            host.waitFor(1500);
            p(b + " -> " + host.current().getClass().getSimpleName() + " toast " + ShadowToast.getTextOfLatestToast());
            if (!(host.current() instanceof com.norvitix.activity.main.MainActivity)) { host.back(); host.waitFor(300); }
        }
        p("blogs " + server.Store.all("blogs"));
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
