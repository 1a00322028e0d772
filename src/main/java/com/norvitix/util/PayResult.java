/*
 * Parses a payment result string into its resultStatus and result values. memo and any other keys
 * are ignored.
 */
package com.norvitix.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，解析 PayTask 返回的 "resultStatus={9000};memo={...};result={...}"。
 * 缺项时对应值为 null；resultStatus 为 "9000" 才表示支付成功。
 */
public class PayResult {

	/** key={value}，value 到下一个 ";key={" 或结尾为止，可含 ; 和 } */
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			// A null input leaves both fields null.
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		// For example, "resultStatus={9000};memo={};result={a;b}" gives resultStatus "9000" and
		// result "a;b"; if a key repeats, the last match wins.
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	/**
	 * Same value as getResult.
	 */
	public String parse() {
		return getResult();
	}

	public String parseResult() {
		return getResult();
	}
}
