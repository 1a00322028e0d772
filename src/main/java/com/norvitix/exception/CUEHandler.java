/*
 * A crash handler meant to be the single process-wide default uncaught-exception handler.
 * getInstance returns the shared instance. init must run before any crash, because save reads the
 * context that init stores. On an uncaught exception the handler logs the throwable and writes a
 * timestamped report under the app files directory. It then passes the exception to the handler
 * that was the default before, so the usual crash ending still follows.
 */
package com.norvitix.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写进日志和应用目录下的 crash 文件，再交给原来的默认处理器。
 */
public class CUEHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CUEHandler";

	private static CUEHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private boolean installed;

	public static synchronized CUEHandler getInstance() {
		if (instance == null) {
			instance = new CUEHandler();
		}
		return instance;
	}

	/**
	 * 第一次调用时设为默认处理器，之后的调用只更新 context。
	 */
	public synchronized void init(Context context) {
		// Keeps the application context rather than the caller's, so an activity passed in is not
		// held after it is gone.
		this.context = context.getApplicationContext();
		if (!installed) {
			installed = true;
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// A failure while writing the file is only logged, so the earlier default handler below
		// still runs.
		try {
			save(thread, ex);
		} catch (Exception e) {
			Log.e(TAG, "crash file not written", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void save(Thread thread, Throwable ex) throws IOException {
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
		try {
			pw.println(time + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " thread " + thread.getName());
			ex.printStackTrace(pw);
		} finally {
			pw.close();
		}
	}
}
