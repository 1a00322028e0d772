// Stand-in for afinal's AjaxParams (library not served): form fields (and files) of a FinalHttp
// POST; sent as application/x-www-form-urlencoded, or multipart/form-data when a file is put.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) params.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) throw new FileNotFoundException(String.valueOf(file));
		// Only the File is kept here, and it is opened and read when write runs; afinal's own
		// put(String, File) opens a FileInputStream right away, so there a file removed after put
		// fails at put time, while here it fails only when the request is sent.
		files.put(key, file);
	}

	/** Used by FinalHttp: sets the content type of the connection and writes the body. */
	public void write(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		if (files.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
			}
			byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----AjaxParams" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		byte[] buf = new byte[8192];
		for (Map.Entry<String, File> e : files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			InputStream in = new FileInputStream(e.getValue());
			try {
				for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	private static String enc(String s) throws IOException {
		// Spaces as %20 rather than '+', so a server that reads '+' literally still gets the value.
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}
}
