// Stand-in for afinal's FinalHttp (library not served): makes the request with HttpURLConnection
// on a background thread and calls the AjaxCallBack on the main thread with the body decoded as
// UTF-8 (get/post) or the saved file (download). Counts the requests in flight for the host's waits.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FinalHttp {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});
	private static final AtomicInteger OPEN = new AtomicInteger();

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int timeout = 30 * 1000;

	/** Connect and read timeout in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** A header sent with every later request of this client. */
	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	/** Requests sent whose answer is not yet posted to the main thread. */
	public static int open() {
		return OPEN.get();
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		send(url, null, callBack, null, false);
	}

	public <T> void post(String url, AjaxCallBack<T> callBack) {
		send(url, new AjaxParams(), callBack, null, false);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(url, params == null ? new AjaxParams() : params, callBack, null, false);
	}

	/** Saves the body to target (continuing a partial file when isResume) and reports progress. */
	public void download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		send(url, null, callBack, new File(target), isResume);
	}

	private <T> void send(final String url, final AjaxParams params, final AjaxCallBack<T> cb,
			final File target, final boolean resume) {
		final Handler main = new Handler(Looper.getMainLooper());
		OPEN.incrementAndGet();
		POOL.execute(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
					long have = target != null && resume && target.isFile() ? target.length() : 0;
					if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
					if (params != null) {
						conn.setRequestMethod("POST");
						params.write(conn);
					}
					int code = conn.getResponseCode();
					if (code == 416 && have > 0) { // the partial file is already complete
						deliver(main, cb, (T) target);
						return;
					}
					if (code >= 300) {
						fail(main, cb, new IOException("HTTP " + code + " " + conn.getResponseMessage()), code);
						return;
					}
					InputStream in = conn.getInputStream();
					try {
						if (target == null) {
							deliver(main, cb, (T) new String(in.readAllBytes(), StandardCharsets.UTF_8));
						} else {
							save(main, cb, in, target, code == 206 ? have : 0, conn.getContentLengthLong());
							deliver(main, cb, (T) target);
						}
					} finally {
						in.close();
					}
				} catch (Throwable e) {
					fail(main, cb, e, 0);
				} finally {
					if (conn != null) conn.disconnect();
					OPEN.decrementAndGet();
				}
			}
		});
	}

	private static void save(Handler main, final AjaxCallBack<?> cb, InputStream in, File target, long have,
			long length) throws IOException {
		if (target.getParentFile() != null) target.getParentFile().mkdirs();
		final long total = length < 0 ? -1 : have + length;
		OutputStream out = new FileOutputStream(target, have > 0);
		try {
			byte[] buf = new byte[8192];
			long done = have, last = 0;
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				long now = System.currentTimeMillis();
				if (now - last >= 200 || done == total) {
					last = now;
					final long current = done;
					main.post(new Runnable() {
						public void run() {
							cb.onLoading(total < 0 ? current : total, current);
						}
					});
				}
			}
		} finally {
			out.close();
		}
	}

	private static <T> void deliver(Handler main, final AjaxCallBack<T> cb, final T t) {
		main.post(new Runnable() {
			public void run() {
				cb.onSuccess(t);
			}
		});
	}

	private static void fail(Handler main, final AjaxCallBack<?> cb, final Throwable e, final int code) {
		String name = e.getClass().getSimpleName();
		// e.g. "HTTP 500 Internal Server Error", or "unknownHostException: www.host.example" for a
		// host that cannot be resolved
		final String msg = code > 0 ? e.getMessage() : Character.toLowerCase(name.charAt(0)) + name.substring(1) + ": " + e.getMessage();
		main.post(new Runnable() {
			public void run() {
				cb.onFailure(e, code, msg);
			}
		});
	}
}
