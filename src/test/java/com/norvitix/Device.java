package com.norvitix;

import com.norvitix.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device runner: starts the app from its launcher with the backend stand-in up and drives it
 * from a plain text script (-Dscript=FILE), one command a line: show, click ID [N], type ID TEXT,
 * item LISTID POSITION, tap ID, child ID N, drag ID FROM TO, menu N, page WEBVIEWID METHOD [ARGS],
 * album N, back, rotate, push TYPE ID, im FROM TEXT, wait [SECONDS], shot FILE.png. New toasts are
 * printed after each command.
 * Run by name:
 * mvn -q test -Dtest=Device -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        AppHost.backend();
        AppHost host = new AppHost();
        host.launch();
        System.out.print(host.launchScreen);
        System.out.println("now " + host.current().getClass().getName());
        for (String t : host.toasts()) System.out.println("toast: " + t);
        if (script == null) return;
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+", 3);
            System.out.println("> " + line);
            try {
                switch (w[0]) {
                    case "show": System.out.print(host.show()); break;
                    case "click": host.click(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0); break;
                    case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "item": host.item(w[1], Integer.parseInt(w[2])); break;
                    case "tap": host.tapRow(w[1]); break;
                    case "child": host.child(w[1], Integer.parseInt(w[2])); break;
                    case "drag": String[] d = line.split("\\s+"); host.drag(d[1], Float.parseFloat(d[2]), Float.parseFloat(d[3])); break;
                    case "menu": host.menu(Integer.parseInt(w[1])); break;
                    case "page": String[] p = line.split("\\s+", 4); System.out.println("answer " + host.page(p[1], p[2], p.length > 3 ? p[3] : null)); break;
                    case "album": host.album(Integer.parseInt(w[1])); break;
                    case "back": host.back(); break;
                    case "rotate": host.rotate(); break;
                    case "wait": host.frames(w.length > 1 ? (long) (Double.parseDouble(w[1]) * 1000) : 1000); break;
                    case "shot": host.shot(w[1]); System.out.println("wrote " + w[1]); break;
                    case "im": host.im(w[1], io.rong.message.TextMessage.obtain(w[2])); break;
                    case "push": push(w[1], w[2]); host.settle(); System.out.println("opened " + host.current().getClass().getSimpleName() + " " + host.current().getIntent().getExtras()); break;
                    default: System.out.println("unknown command: " + w[0]);
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            for (String t : host.toasts()) System.out.println("toast: " + t);
            if (host.current() == null) { System.out.println("the app has closed"); break; }
        }
    }

    /** The user taps a JPush notification: JPush's broadcast carries the push's {"id":..,"type":..}. */
    private static void push(String type, String id) {
        AppHost.app().sendBroadcast(new android.content.Intent(cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(AppHost.app().getPackageName())
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, "{\"id\":" + id + ",\"type\":" + type + "}"));
    }
}
