package com.norvitix;

import com.norvitix.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** C: tab 1, find a car. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FindTest {
    private final AppHost host = new AppHost();

    @Before
    public void backend() {
        AppHost.backend();
    }

    /** Draws the screen a few times, as a phone's frames do (the drawer slides open while drawn). */
    private void frame() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            host.current().getWindow().getDecorView().draw(new android.graphics.Canvas(b));
            host.waitFor(100);
        }
    }

    /** Drags a thumb of the price slider from one mark to another (13 marks, 0 to 100+). */
    private void drag(String id, int from, int to) {
        android.view.View v = host.find(id);
        float r = 10 * v.getResources().getDisplayMetrics().density, y = v.getHeight() / 2f;
        float step = (v.getWidth() - 2 * r) / 12;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, r + from * step, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, r + to * step, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, r + to * step, y, 0));
        host.waitFor(500);
    }

    private void step(String what, Runnable r) {
        System.out.println("==== " + what);
        try {
            r.run();
            host.waitFor(1500);
            System.out.println(host.show());
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
    }

    private void toSeries(int brandPos, int coverPos) {
        host.toMain();
        host.click("norvitix_llyt_find");
        host.waitFor(1500);
        host.item("fragment_find_brand_lv", brandPos);
        host.waitFor(1000);
        frame();
        host.item("fragment_find_cover_lv", coverPos);
        host.waitFor(2000);
    }

    /** A shown view with that id in any window (popups too), or null. */
    private android.view.View popupView(String name) {
        android.view.WindowManagerGlobal g = android.view.WindowManagerGlobal.getInstance();
        for (String root : g.getViewRootNames()) {
            android.view.View v = g.getRootView(root).findViewById(host.id(name));
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    @Test
    public void probe() throws Exception {
        host.toMain();
        host.login("13800138000", "123456");
        host.click("norvitix_llyt_find");
        host.waitFor(1500);
        host.item("fragment_find_brand_lv", 2); host.waitFor(1000); frame();
        host.item("fragment_find_cover_lv", 1); host.waitFor(2000);
        step("follow", () -> { org.robolectric.Shadows.shadowOf(host.current()).clickMenuItem(1); host.waitFor(1000); System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); });
        System.out.println(server.Store.all("attentions"));
        step("back", () -> { host.back(); frame(); });
        step("attention", () -> { host.click("choose_car_head_attention"); host.waitFor(1000); frame(); });
        step("history", () -> { host.click("choose_car_head_history"); host.waitFor(1000); frame(); });
        step("newcar", () -> { host.click("choose_car_head_newcar"); host.waitFor(1000); frame(); });
    }

    private void toSeriesLoggedIn(int brandPos, int coverPos) {
        host.click("norvitix_llyt_find");
        host.waitFor(1500);
        host.click("fragment_find_tv_filter");
        host.waitFor(500);
        host.click("filter_find_car_guo1");
        drag("filter_find_car_price_seekBar", 2, 12);
        host.click("filter_find_car_result");
        host.waitFor(1500);
        host.item("find_result_lv_result", 0);
        host.waitFor(1500);
    }
}
