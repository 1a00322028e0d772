package com.norvitix.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as a phone would: starts the backend
 * stand-in with the proxy setting that points the app at it, launches the manifest's launcher,
 * follows every activity started (results handed back), and finds, clicks and types into views
 * by their id names. Used by the device runner and by the tests.
 */
public class AppHost {
    private static final String PKG = "com.norvitix.activity";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The launcher's screen as it first showed, before any activity it started. */
    public String launchScreen;

    /** Starts the backend stand-in once, back at its seed, and points HttpURLConnection at it. */
    public static void backend() {
        int port = server.Backend.start();
        try {
            server.Store.reset();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The application, created on first use (tests run with a lazy application). */
    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Launches the app through the manifest's launcher intent, as Android would.
     */
    public Activity launch() {
        app();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        main.setComponent(new ComponentName(PKG, found.get(0).activityInfo.name));
        start(main, -1);
        launchScreen = show();
        settle();
        return current();
    }

    /** A later launch (the guide already seen): the ad screen, then skip to MainActivity. */
    public Activity toMain() {
        app();
        com.norvitix.application.LocalApplication.getInstance().editor.putInt("times", 2).commit();
        launch();
        waitFor(500);
        if (find("loading_iv_skip") != null) click("loading_iv_skip");
        waitFor(1000);
        return current();
    }

    /** Logs in from the "my" tab with the backend's registered user (phone and password). */
    public void login(String phone, String password) {
        click("norvitix_llyt_self");
        waitFor(500);
        click("ll_not_login");
        click("ll_password_login");
        type("et_login_phone", phone);
        type("et_login_password", password);
        click("btn_to_login");
        waitFor(1500);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) top().pause().stop();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            requestCodes.add(requestCode);
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("not built: " + intent.getComponent().getClassName(), e);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** Follows started and finished activities until nothing changes. */
    private boolean follow() {
        boolean changed = false;
        for (int guard = 0; guard < 20; guard++) {
            Activity a = current();
            if (a == null) return changed;
            ShadowActivity sa = shadowOf(a);
            ShadowActivity.IntentForResult next = sa.getNextStartedActivityForResult();
            Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent intent = next != null ? next.intent : plain;
            if (intent != null && intent.getComponent() != null) {
                start(intent, next != null ? next.requestCode : -1);
                changed = true;
            } else if (a.isFinishing() || a.isDestroyed()) {
                int code = requestCodes.remove(requestCodes.size() - 1);
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                if (!a.isDestroyed()) done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    if (code >= 0) shadowOf(current()).receiveResult(done.getIntent(), sa.getResultCode(), sa.getResultIntent());
                    top().restart().start().resume();
                }
                changed = true;
            } else {
                sweep();
                return changed;
            }
        }
        return changed;
    }

    /** Drops finished activities that lie under the top one. */
    private void sweep() {
        for (int i = stack.size() - 2; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                if (!a.isDestroyed()) stack.get(i).destroy();
                stack.remove(i);
                requestCodes.remove(i);
            }
        }
    }

    /** Lets the main looper and pending requests run, with the clock moving on by millis. */
    public void waitFor(long millis) {
        long step = 100;
        for (long t = 0; t < millis; t += step) {
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            follow();
        }
        settle();
    }

    /** Runs what is due now and follows activity changes. */
    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (follow());
    }

    /** The view trees on screen, topmost first: a showing dialog, then the activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    public int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", PKG);
    }

    /** The first shown view with that id name, or null. */
    public View find(String name) {
        int id = id(name);
        if (id == 0) return null;
        for (View root : roots()) {
            View v = findShown(root, id);
            if (v != null) return v;
        }
        return null;
    }

    private static View findShown(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findShown(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private View need(String name) {
        View v = find(name);
        if (v == null) throw new IllegalArgumentException("no shown view with id " + name);
        return v;
    }

    public void click(String name) {
        need(name).performClick();
        settle();
    }

    /** Taps the list row that holds the view (rows with their own click listener). */
    public void tapRow(String name) {
        View v = need(name);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** Draws the screen while a second passes, as a phone draws frames (drawers and animations need them). */
    public void frames() {
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            current().getWindow().getDecorView().draw(new Canvas(b));
            waitFor(100);
        }
    }

    public void type(String name, String text) {
        ((TextView) need(name)).setText(text);
        settle();
    }

    public String text(String name) {
        return String.valueOf(((TextView) need(name)).getText());
    }

    /** Taps the item at a position of a list (AdapterView or RecyclerView), or swipes a pager to that page. */
    public void item(String name, int position) {
        View v = need(name);
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            View child = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(child, position, list.getItemIdAtPosition(position));
        } else if (v instanceof RecyclerView) {
            RecyclerView.ViewHolder h = ((RecyclerView) v).findViewHolderForAdapterPosition(position);
            if (h == null) throw new IllegalArgumentException("no item " + position + " shown in " + name);
            h.itemView.performClick();
        } else if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(position);
        } else {
            throw new IllegalArgumentException(name + " is no list");
        }
        settle();
    }

    /**
     * Turns the phone: Android saves the top activity's state, ends it and makes it again from that
     * state. An activity that ends the process as it goes (System.exit) is made again all the same,
     * as Android does when it starts the process anew.
     */
    public void rotate() {
        boolean land = app().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        ActivityController<? extends Activity> old = top();
        android.os.Bundle state = new android.os.Bundle();
        old.pause().stop().saveInstanceState(state);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            old.destroy();
        } catch (RuntimeException e) {
            Throwable t = e;
            while (t != null && !(t instanceof SecurityException)) t = t.getCause();
            if (t == null) throw e;
        } finally {
            System.setSecurityManager(before);
        }
        ActivityController<? extends Activity> again = Robolectric.buildActivity(old.get().getClass(), old.getIntent());
        stack.set(stack.size() - 1, again);
        again.setup(state);
        settle();
    }

    public void back() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.onBackPressed();
        else current().onBackPressed();
        settle();
    }

    /** The current screen: activity, shown fragments, then each shown view with an id. */
    public String show() {
        StringBuilder sb = new StringBuilder("screen " + current().getClass().getName() + "\n");
        if (current() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) sb.append("fragment ").append(f.getClass().getName()).append('\n');
            }
        }
        for (View root : roots()) describe(root, sb, "");
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb, String indent) {
        if (!v.isShown()) return;
        String next = indent;
        if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
            sb.append(indent).append(v.getResources().getResourceEntryName(v.getId())).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
            if (v instanceof AdapterView) sb.append(" items=").append(((AdapterView<?>) v).getCount());
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) sb.append(" items=").append(((RecyclerView) v).getAdapter().getItemCount());
            sb.append('\n');
            next = indent + "  ";
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb, next);
        }
    }

    /** Draws the screen to a PNG file (needs native graphics). */
    public void shot(String file) throws Exception {
        View root = current().getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) d.getWindow().getDecorView().draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
