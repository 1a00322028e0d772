package io.rong.imlib.ipc;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Rong IM SDK's crash handler (the SDK can't be had here): logs an uncaught
 * exception and hands it on to the default handler that was in place before this one.
 */
public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public RongExceptionHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("RongExceptionHandler", "uncaught in " + thread.getName(), ex);
        if (previous != null) previous.uncaughtException(thread, ex);
    }
}
