/*
 * Signs order text with SHA1withRSA using a Base64 PKCS8 private key and returns the signature as
 * Base64 text.
 */
package com.norvitix.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：SHA1withRSA，私钥为 PKCS8 格式的 Base64 文本
 */
public class SignUtils {

	/**
	 * @return content 的 UTF-8 字节签名后的 Base64 文本；私钥无效等失败时返回 null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The key text is Base64-decoded to PKCS8 bytes; a malformed key throws, which the
			// catch below turns into null.
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// Encoded by Base64Util.base64Encode; any exception, including a null content, leads
			// to null.
			return Base64Util.base64Encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
