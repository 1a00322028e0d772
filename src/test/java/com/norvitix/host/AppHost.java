package com.norvitix.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvitix.util.http.TaskRunner;

import net.tsz.afinal.FinalHttp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as a phone would: starts the backend
 * stand-in with the proxy setting that points the app at it, launches the manifest's launcher,
 * follows every activity started (results handed back; an intent without a class is resolved
 * through the manifest, or answered as the phone's gallery, camera and crop apps do), holds the
 * sticky network broadcast, lets the app have the permissions it asks for, tells web views' clients
 * that their pages finished loading, and finds, clicks and types into views by their id names (in
 * each showing dialog too). Used by the device runner and by the tests.
 */
public class AppHost {
    private static final String PKG = "com.norvitix.activity";
    /** Tasks given to the app's TaskRunner that have not yet run. */
    private static final AtomicInteger RUNNER_TASKS = new AtomicInteger();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The sticky network broadcast (a connected network), held as Android holds it from boot. */
    private final Intent network = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    private final Set<Object> told = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The load each web view's client was last told of: its URL and reload count. */
    private final Map<WebView, Object[]> loaded = new WeakHashMap<>();
    private int toastsSeen;
    private int pictures;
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
            int single = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
            for (int i = stack.size() - 1; (intent.getFlags() & single) == single && i >= 0; i--) {
                if (stack.get(i).get().getClass() != cls) continue;
                // the running one is brought forward: those above it end, and it gets the intent
                while (stack.size() > i + 1) {
                    requestCodes.remove(stack.size() - 1);
                    stack.remove(stack.size() - 1).destroy();
                }
                top().restart().start().newIntent(intent).resume();
                return;
            }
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
        boolean changed = sticky() | pages();
        for (int guard = 0; guard < 20; guard++) {
            Activity a = current();
            if (a == null) return changed;
            ShadowActivity sa = shadowOf(a);
            ShadowActivity.IntentForResult next = sa.getNextStartedActivityForResult();
            Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent intent = next != null ? next.intent : plain;
            if (intent != null && intent.getComponent() == null) intent.setComponent(intent.resolveActivity(app().getPackageManager()));
            if (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // the system asks; the user taps "allow"; the answer comes before the activity resumes
                String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                shadowOf(app()).grantPermissions(names);
                top().pause();
                sa.internalCallDispatchActivityResult("@android:requestPermissions:", next.requestCode, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
                top().resume();
                changed = true;
            } else if (intent != null && intent.getComponent() != null) {
                start(intent, next != null ? next.requestCode : -1);
                changed = true;
            } else if (next != null && systemApp(sa, next)) {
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

    /**
     * The phone's own apps, for what no activity of the manifest takes: the gallery hands back the
     * album's newest picture (cancelled on an empty album), the camera takes a small picture into
     * EXTRA_OUTPUT, the crop app writes the picture scaled to outputX x outputY to EXTRA_OUTPUT (and
     * hands it back as "data" if asked). The answer comes as the requester comes to the front again.
     */
    private boolean systemApp(ShadowActivity sa, ShadowActivity.IntentForResult next) {
        Intent in = next.intent, out = new Intent();
        String action = String.valueOf(in.getAction());
        Uri output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int code = Activity.RESULT_OK;
        try {
            if ((action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT))
                    && (String.valueOf(in.getType()).startsWith("image/") || MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(in.getData()))) {
                try (Cursor c = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, null, null, "date_modified desc")) {
                    if (c == null || !c.moveToFirst()) throw new FileNotFoundException("no picture in the album");
                    out.setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
                }
            } else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                save(picture(pictures), output);
                out = null;
            } else if (action.equals("com.android.camera.action.CROP")) {
                Bitmap b;
                try (InputStream pic = app().getContentResolver().openInputStream(in.getData())) {
                    b = BitmapFactory.decodeStream(pic);
                }
                if (b == null) throw new FileNotFoundException("no picture at " + in.getData());
                b = Bitmap.createScaledBitmap(b, in.getIntExtra("outputX", b.getWidth()), in.getIntExtra("outputY", b.getHeight()), true);
                if (output != null) save(b, output);
                if (in.getBooleanExtra("return-data", false)) out.putExtra("data", b);
                out.setData(output);
            } else {
                return false;
            }
        } catch (IOException e) {
            code = Activity.RESULT_CANCELED;
            out = null;
        }
        top().pause().stop();
        sa.internalCallDispatchActivityResult(null, next.requestCode, code, out);
        top().restart().start().resume();
        return true;
    }

    private static Bitmap picture(int n) {
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.HSVToColor(new float[] {n * 47 % 360, 0.6f, 0.9f}));
        return b;
    }

    private static void save(Bitmap b, Uri to) throws IOException {
        try (OutputStream out = app().getContentResolver().openOutputStream(to)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Hands the sticky network broadcast to each receiver newly registered for it, as Android does just after it registers. */
    private boolean sticky() {
        boolean any = false;
        List<Object> now = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (!w.intentFilter.matchAction(network.getAction())) continue;
            now.add(w.broadcastReceiver);
            if (told.add(w.broadcastReceiver)) {
                w.broadcastReceiver.onReceive(w.context, network);
                any = true;
            }
        }
        told.retainAll(now);
        return any;
    }

    /**
     * Tells each web view's client that its page started and finished, as a phone does once the page
     * it was given (loadUrl, or reload) has loaded; the page itself is not loaded here. A script run
     * by a javascript: URL loads no page.
     */
    private boolean pages() {
        List<View> trees = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) trees.add(c.get().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.getWindow() != null) trees.add(d.getWindow().getDecorView());
        boolean any = false;
        for (View root : trees) any |= pages(root);
        return any;
    }

    private boolean pages(View v) {
        boolean any = false;
        if (v instanceof WebView) {
            WebView web = (WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            int reloads = shadowOf(web).getReloadInvocations();
            Object[] was = loaded.get(web);
            // each loadUrl call hands its own string: the same one means no new load
            if (url != null && !url.startsWith("javascript:") && (was == null || was[0] != url || (int) was[1] != reloads)) {
                loaded.put(web, new Object[] {url, reloads});
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (client != null) {
                    client.onPageStarted(web, url, null);
                    client.onPageFinished(web, url);
                }
                any = true;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) any |= pages(((ViewGroup) v).getChildAt(i));
        return any;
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

    /**
     * Lets the main looper and pending requests run, with the clock moving on by millis a tenth of
     * a second at a time, settling at each step.
     */
    public void waitFor(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
        settle();
    }

    /** Runs the main looper, the clock standing, until the app has no work left off the main thread (or end passes). */
    private static void answers(long end) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            while (busy() && System.nanoTime() < end) {
                try { Thread.sleep(1); } catch (InterruptedException e) { return; }
                main.idle();
            }
        } while (!main.isIdle());
    }

    /**
     * Whether the app has work off the main thread: a request of the afinal stand-in or a task of
     * the app's TaskRunner not yet answered, a message due on another thread's looper, or a thread
     * of the app's that runs its code (or its image loader's) or is just starting, and is not a
     * pool thread or a looper waiting for work.
     */
    private static boolean busy() {
        TaskRunner runner = TaskRunner.getInstance();
        ExecutorService pool = ReflectionHelpers.getField(runner, "executor");
        if (!Proxy.isProxyClass(pool.getClass())) { // counts the tasks given to it, from when they are given until they have run
            ReflectionHelpers.setField(runner, "executor", Proxy.newProxyInstance(null, new Class<?>[] {ExecutorService.class}, (p, m, a) -> {
                if (!m.getName().equals("execute")) return m.invoke(pool, a);
                Runnable task = (Runnable) a[0];
                RUNNER_TASKS.incrementAndGet();
                pool.execute(() -> {
                    try { task.run(); } finally { RUNNER_TASKS.decrementAndGet(); }
                });
                return null;
            }));
        }
        if (FinalHttp.open() > 0 || RUNNER_TASKS.get() > 0) return true;
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l == Looper.getMainLooper() || !l.getThread().isAlive()) continue;
            // a looper is listed before its shadow has its control service: one still being made is busy
            if (ReflectionHelpers.getField(shadowOf(l), "looperControlService") == null || !shadowOf(l).isIdle()) return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // the threads the app starts are in the main thread's group; the JVM's and the renderer's are not
            if (e.getKey() == Thread.currentThread() || e.getKey().getThreadGroup() != Thread.currentThread().getThreadGroup()) continue;
            boolean app = false, starting = true, waiting = false;
            for (StackTraceElement f : e.getValue()) {
                String c = f.getClassName(), m = f.getMethodName();
                waiting |= c.equals("java.util.concurrent.ThreadPoolExecutor") && m.equals("getTask") || c.equals("android.os.MessageQueue") && m.equals("next");
                app |= c.startsWith("com.norvitix.") || c.startsWith("io.rong.") || c.startsWith("com.nostra13.");
                starting &= c.equals("java.lang.Thread");
            }
            if (!waiting && (app || starting)) return true;
        }
        return false;
    }

    /**
     * Runs what is due now, the answers of the requests in flight included (the clock stands while
     * they are made, however slow the machine; at most 10 s), and follows activity changes.
     */
    public void settle() {
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            answers(end);
        } while (follow());
    }

    /** The latest popup window, if it shows over the current activity. */
    public PopupWindow popup() {
        PopupWindow w = shadowOf(app()).getLatestPopupWindow();
        return w != null && w.isShowing() && onTop(w.getContentView().getContext()) ? w : null;
    }

    /** The topmost dialog that shows over the current activity, or null. */
    public Dialog dialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** Each dialog that shows over the current activity (an activity started over it hides it), the latest shown first. */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            Dialog d = all.get(i);
            if (!shown.contains(d) && d.isShowing() && d.getWindow() != null && onTop(d.getContext())) shown.add(d);
        }
        return shown;
    }

    private boolean onTop(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || c == current();
    }

    /** The view trees on screen, topmost first: a showing popup window, each showing dialog, then the activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (popup() != null) roots.add(popup().getContentView().getRootView());
        for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    public int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", PKG);
    }

    /** The first shown view with that id name, or null. */
    public View find(String name) {
        return find(name, 0);
    }

    /** The shown view with that id name that show lists n-th (from 0), or null. */
    public View find(String name, int n) {
        int id = id(name);
        if (id == 0) return null;
        int[] skip = {n};
        for (View root : roots()) {
            View v = findShown(root, id, skip);
            if (v != null) return v;
        }
        return null;
    }

    private static View findShown(View v, int id, int[] skip) {
        if (!v.isShown()) return null;
        if (v.getId() == id && skip[0]-- == 0) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findShown(g.getChildAt(i), id, skip);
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
        click(name, 0);
    }

    /** Taps the shown view with that id name that show lists n-th (from 0): a view of a later list row. */
    public void click(String name, int n) {
        View v = find(name, n);
        if (v == null) throw new IllegalArgumentException("no shown view " + n + " with id " + name);
        if (v.isEnabled()) v.performClick(); // a finger's tap on a disabled view does nothing
        settle();
    }

    /** A finger moves across the shown view at half its height, from one point to another (fractions 0-1 of its width), then lets go. */
    public void drag(String name, float from, float to) {
        View v = need(name);
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * v.getWidth(), y, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, (from + (to - from) * i / 10) * v.getWidth(), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to * v.getWidth(), y, 0));
        settle();
    }

    /** The car picker, opened from that view: a brand of that list (the hot grid or the A-Z list), then one of its series in the drawer. */
    public void pickSeries(String opener, String brands, int brand, int series) {
        click(opener);
        waitFor(1000);
        item(brands, brand);
        frames();
        item("select_car_cover_lv", series);
        waitFor(1000);
    }

    /** Taps the list row that holds the view (rows with their own click listener). */
    public void tapRow(String name) {
        View v = need(name);
        while (!(v.getParent() instanceof AdapterView)) {
            if (!(v.getParent() instanceof View)) throw new IllegalArgumentException(name + " is not in a list");
            v = (View) v.getParent();
        }
        if (v.isEnabled()) v.performClick();
        settle();
    }

    /**
     * The chat servers deliver a message from FROM to the signed-in user through the chat
     * stand-in's receive path: a system account's (sys_...) in a system conversation, a person's
     * in a private one.
     */
    public void im(String from, io.rong.imlib.model.MessageContent content) {
        io.rong.imlib.model.Conversation.ConversationType type = from.startsWith("sys_")
                ? io.rong.imlib.model.Conversation.ConversationType.SYSTEM : io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
        if (io.rong.imkit.RongIM.getInstance().receiveMessage(type, from, content) == null) throw new IllegalStateException("not connected to the chat servers");
        settle();
    }

    /** Taps the banner page showing the ad with that title (each page holds its ad as tag). */
    public void banner(String title) {
        ViewGroup pager = (ViewGroup) need("adv_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object tag = pager.getChildAt(i).getTag();
            if (tag instanceof com.norvitix.entity.Advert && title.equals(((com.norvitix.entity.Advert) tag).title)) {
                pager.getChildAt(i).performClick();
                break;
            }
        }
        settle();
    }

    /** Taps child N of the view (views without an id of their own: pages, tags, menu items). */
    public void child(String name, int n) {
        View v = ((ViewGroup) need(name)).getChildAt(n);
        if (v == null) throw new IllegalArgumentException("no child " + n + " in " + name);
        if (v.isEnabled()) v.performClick();
        settle();
    }

    /** Taps item N of the screen's options menu (the action bar's items). */
    public void menu(int n) {
        Menu m = shadowOf(current()).getOptionsMenu();
        if (m == null || n >= m.size()) throw new IllegalArgumentException("no menu item " + n);
        m.performIdentifierAction(m.getItem(n).getItemId(), 0);
        settle();
    }

    /**
     * Makes the call that the web page's script makes through the app's bridge, HostApp.METHOD(ARGS),
     * and returns its answer: to an object the page was given (addJavascriptInterface, called off
     * the main thread as a WebView does), else through prompt() as JsBridgeChromeClient reads it.
     */
    public String page(String name, String method, String args) throws Exception {
        WebView web = (WebView) need(name);
        JSONArray a = JSON.parseArray(args == null || args.isEmpty() ? "[]" : args);
        Object bridge = shadowOf(web).getJavascriptInterface("HostApp");
        String[] answer = {null};
        if (bridge != null) {
            for (Method m : bridge.getClass().getMethods()) {
                if (!m.getName().equals(method) || m.getParameterCount() != a.size() || !m.isAnnotationPresent(JavascriptInterface.class)) continue;
                Object[] values = new Object[a.size()];
                for (int i = 0; i < values.length; i++) values[i] = a.getObject(i, m.getParameterTypes()[i]);
                Thread bridgeThread = new Thread(() -> {
                    try {
                        answer[0] = JSON.toJSONString(m.invoke(bridge, values));
                    } catch (Exception e) {
                        answer[0] = String.valueOf(e.getCause() != null ? e.getCause() : e);
                    }
                });
                bridgeThread.start();
                bridgeThread.join();
            }
            if (answer[0] == null) throw new IllegalArgumentException("HostApp has no " + method + " for " + a.size() + " arguments");
        } else {
            StringBuilder types = new StringBuilder();
            for (Object v : a) types.append(v instanceof String ? 's' : v instanceof Number ? 'n' : v instanceof Boolean ? 'b' : 'o');
            JSONObject call = new JSONObject(true).fluentPut("method", method).fluentPut("types", types.toString()).fluentPut("args", a);
            shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), call.toJSONString(), "", new JsPromptResult(r -> { }) {
                @Override
                public void confirm(String result) {
                    answer[0] = result;
                }
            });
        }
        settle();
        return answer[0];
    }

    /** The texts of the toasts shown since the last call. */
    public List<String> toasts() {
        List<Toast> shown = shadowOf(app()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            String text = ReflectionHelpers.getField(shadowOf(shown.get(toastsSeen)), "text");
            texts.add(text != null ? text : words(shown.get(toastsSeen).getView()));
        }
        return texts;
    }

    /** The texts of a view's TextViews (a toast with a view of its own). */
    private static String words(View v) {
        if (v instanceof TextView) return String.valueOf(((TextView) v).getText());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(words(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Puts n more small pictures in the phone's album: JPEG files in its camera folder, listed by MediaStore. */
    public void album(int n) throws Exception {
        if (pictures == 0) Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 0; i < n; i++, pictures++) {
            File f = new File(dir, "IMG_" + pictures + ".jpg");
            save(picture(pictures), Uri.fromFile(f));
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, f.getPath());
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            v.put(MediaStore.Images.Media.DATE_MODIFIED, 1700000000L + pictures);
            app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        settle();
    }

    /** MediaStore's images table as the phone's album provider keeps it (content://media/external/images/media[/ID]). */
    public static class Album extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, _data text, mime_type text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean one = uri.getPathSegments().size() > 3;
            return db.query("images", projection, one ? "_id=?" : selection, one ? new String[] {uri.getLastPathSegment()} : args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
                if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Draws the screen while a second passes, as a phone draws frames (drawers and animations need them). */
    public void frames() {
        frames(1000);
    }

    /** Draws the screen while the time passes, a frame each tenth of a second. */
    public void frames(long millis) {
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 100) {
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

    /** The phone's back key, pressed and let go: to a showing popup that takes keys, else a showing dialog, else the activity. */
    public void back() {
        PopupWindow w = popup();
        Dialog d = dialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (w != null && w.isFocusable()) w.getContentView().getRootView().dispatchKeyEvent(key);
            else if (d != null) d.dispatchKeyEvent(key);
            else current().dispatchKeyEvent(key);
        }
        settle();
    }

    /** The current screen: activity, shown fragments, options menu items, then each shown view with an id. */
    public String show() {
        StringBuilder sb = new StringBuilder("screen " + current().getClass().getName() + "\n");
        if (current() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) sb.append("fragment ").append(f.getClass().getName()).append('\n');
            }
        }
        Menu m = shadowOf(current()).getOptionsMenu();
        for (int i = 0; m != null && i < m.size(); i++) {
            if (m.getItem(i).isVisible()) sb.append("menu ").append(i).append(" \"").append(m.getItem(i).getTitle()).append("\"\n");
        }
        for (View root : roots()) describe(root, sb, "");
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb, String indent) {
        if (!v.isShown()) return;
        String next = indent;
        if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
            sb.append(indent).append(v.getResources().getResourceEntryName(v.getId())).append(' ').append(v.getClass().getSimpleName()).append(v.isEnabled() ? "" : " (off)");
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
            if (v instanceof AdapterView) sb.append(" items=").append(((AdapterView<?>) v).getCount());
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) sb.append(" items=").append(((RecyclerView) v).getAdapter().getItemCount());
            sb.append('\n');
            next = indent + "  ";
        } else if ((v.getId() >>> 24) == 0x01 && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // the system's own texts (an alert's message and buttons), by their full id name
            sb.append(indent).append(v.getResources().getResourceName(v.getId())).append(' ').append(v.getClass().getSimpleName()).append(v.isEnabled() ? "" : " (off)").append(" \"").append(((TextView) v).getText()).append("\"\n");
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
        List<Dialog> shown = dialogs();
        for (int i = shown.size() - 1; i >= 0; i--) shown.get(i).getWindow().getDecorView().draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
