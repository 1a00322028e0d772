package com.norvitix.util.httptest;

import com.norvitix.util.http.HttpHelper;

import java.io.File;
import java.util.Map;

/**
 * 同步的 post 与文件上传，返回响应正文的第一行（失败时见 HttpHelper.post / upload），
 * 请求由 HttpHelper 完成。须在有 Looper 的线程调用（HttpHelper 创建时带一个 Handler）。
 */
public class FDHttpUtil {

	/** HttpHelper 的同步请求是 protected 的，经子类调用 */
	private static class Request extends HttpHelper {
		String doPost(String url, Map<String, String> params) {
			return post(url, params);
		}

		String doUpload(String url, Map<String, String> params, Map<String, File> files) {
			return upload(url, params, files);
		}
	}

	public static String post(String url, Map<String, String> params) {
		return new Request().doPost(url, params);
	}

	public static String uploadFile(String url, Map<String, String> params, Map<String, File> files) {
		return new Request().doUpload(url, params, files);
	}
}
