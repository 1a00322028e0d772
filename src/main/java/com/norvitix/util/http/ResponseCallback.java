/*
 * Callback pair: raw reply on success, message string on failure.
 */
package com.norvitix.util.http;

public interface ResponseCallback {
	/** true或者通过了服务端返回的result */
	void onSuccess(Object obj);
	
	/** false或者未能通过服务端返回的result */
	void onFailure(String info);
}
