/*
 * Lets page scripts call public static methods of a Java class. The constructor maps each suitable
 * method to a key of its name plus argument type codes, and builds a script that defines
 * window.<name>. onProgressChanged injects that script once per page load. Each JS call blocks in
 * prompt(); onJsPrompt looks up the method, converts the JSON arguments and replies with a JSON
 * answer. onReceivedTitle copies the page title to the optional TextView.
 */
package com.norvitix.util.jsbridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 让网页调用一个 Java 类的 public static 方法（第一个参数为 WebView，其余参数为 String、数字、boolean
 * 或 JSONObject）。页面加载过 25% 后注入 window.&lt;name&gt;，其中每个方法一个同名 JS 函数；调用时参数经
 * prompt() 以 JSON {method, types, args} 传来，onJsPrompt 按方法名和参数类型找到方法执行，
 * 答复 {"code":200,"result":返回值}，出错时 code 为 500、result 为错误信息（JS 端抛出）。
 * 给了 TextView 时用它显示网页标题。
 */
public class JsBridgeChromeClient extends WebChromeClient {

	/** 方法名_参数类型码 → 方法，类型码 s 字符串、n 数字、b 布尔、o 对象 */
	private final HashMap<String, Method> methods = new HashMap<String, Method>();
	/**
	 * Built once in the constructor, so bridge methods are fixed for the life of this client.
	 */
	private final String script;
	private TextView titleView;
	/**
	 * Reset when a new load starts so the script is injected again into the next page.
	 */
	private boolean injected;

	public JsBridgeChromeClient(String name, Class<?> bridgeClass) {
		StringBuilder names = new StringBuilder();
		// Example: foo(WebView, String, int, JSONObject) gets the key "foo_sno". Overloads with
		// equal codes share a key, and whichever getDeclaredMethods returns last wins.
		for (Method method : bridgeClass.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			int mod = method.getModifiers();
			// Only public static methods whose first parameter is a WebView are exposed.
			if (!Modifier.isStatic(mod) || !Modifier.isPublic(mod) || types.length == 0 || types[0] != WebView.class) {
				continue;
			}
			StringBuilder key = new StringBuilder(method.getName()).append('_');
			for (int i = 1; i < types.length; i++) {
				key.append(typeCode(types[i]));
			}
			methods.put(key.toString(), method);
			names.append(names.length() == 0 ? "'" : ",'").append(method.getName()).append('\'');
		}
		// Returns early if window.<name> already exists, so a repeated injection leaves the page's
		// object alone. t codes JS values, and null, undefined and arrays all code as 'o', so a
		// null argument only matches a parameter coded o.
		script = "javascript:(function(){if(window." + name + ")return;var o={};"
				+ "function t(v){var k=typeof v;return k=='string'?'s':k=='number'?'n':k=='boolean'?'b':'o';}"
				+ "function c(n,a){var s='',v=[];for(var i=0;i<a.length;i++){s+=t(a[i]);v.push(a[i]);}"
				+ "var r=JSON.parse(prompt(JSON.stringify({method:n,types:s,args:v})));"
				+ "if(r.code!=200)throw r.result;return r.result;}"
				+ "[" + names + "].forEach(function(n){o[n]=function(){return c(n,arguments);};});"
				+ "window." + name + "=o;})()";
	}

	public JsBridgeChromeClient(String name, Class<?> bridgeClass, TextView titleView) {
		this(name, bridgeClass);
		this.titleView = titleView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// 新页面开始加载时重新注入
		if (newProgress <= 25) {
			injected = false;
		} else if (!injected) {
			view.loadUrl(script);
			injected = true;
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
		super.onReceivedTitle(view, title);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		JSONObject call;
		try {
			call = new JSONObject(message);
		} catch (JSONException e) {
			// 不是本桥的调用，按普通 prompt 处理
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		result.confirm(invoke(view, call));
		return true;
	}

	private String invoke(WebView view, JSONObject call) {
		try {
			// A missing method or types field throws JSONException, which ends as a 500 answer.
			Method method = methods.get(call.getString("method") + "_" + call.getString("types"));
			if (method == null) {
				return answer(500, "no method " + call.getString("method") + " for types " + call.getString("types"));
			}
			JSONArray args = call.getJSONArray("args");
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			values[0] = view;
			for (int i = 1; i < types.length; i++) {
				Class<?> type = types[i];
				int j = i - 1;
				// A JSON null becomes null; for a primitive parameter, invoke then throws and the
				// caller gets a 500 answer.
				if (args.isNull(j)) {
					values[i] = null;
				} else if (type == String.class) {
					values[i] = args.getString(j);
				} else if (type == int.class || type == Integer.class) {
					// getInt truncates fractional numbers, e.g. 2.7 becomes 2.
					values[i] = args.getInt(j);
				} else if (type == long.class || type == Long.class) {
					values[i] = args.getLong(j);
				} else if (type == double.class || type == Double.class) {
					values[i] = args.getDouble(j);
				} else if (type == float.class || type == Float.class) {
					values[i] = (float) args.getDouble(j);
				} else if (type == boolean.class || type == Boolean.class) {
					values[i] = args.getBoolean(j);
				} else {
					// Any other parameter type is filled with a JSONObject.
					values[i] = args.getJSONObject(j);
				}
			}
			// Receiver is null because only static methods are registered; a void method answers
			// "result":null.
			return answer(200, method.invoke(null, values));
		} catch (Exception e) {
			e.printStackTrace();
			// When the bridge method itself throws, invoke wraps the exception, so the cause holds
			// the real error text.
			return answer(500, String.valueOf(e.getCause() != null ? e.getCause() : e));
		}
	}

	/**
	 * Strings are JSON-quoted and escaped. Numbers, booleans and JSONObjects are written with
	 * toString, and any other value goes through fastjson's JSON.toJSONString.
	 */
	private static String answer(int code, Object value) {
		String json;
		if (value == null) {
			json = "null";
		} else if (value instanceof String) {
			json = JSONObject.quote((String) value);
		} else if (value instanceof Number || value instanceof Boolean || value instanceof JSONObject) {
			json = String.valueOf(value);
		} else {
			json = JSON.toJSONString(value);
		}
		return "{\"code\":" + code + ",\"result\":" + json + "}";
	}

	/**
	 * Boolean is checked before the primitive test, so only non-boolean primitives such as int,
	 * long and char get 'n'.
	 */
	private static char typeCode(Class<?> type) {
		if (type == String.class) {
			return 's';
		}
		if (type == boolean.class || type == Boolean.class) {
			return 'b';
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
			return 'n';
		}
		return 'o';
	}
}
