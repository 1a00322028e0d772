/*
 * Only a message is kept; there is no constructor that takes a cause.
 */
package com.norvitix.exception;

/**
 * 应用内部错误（不需声明捕获）。
 */
public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}
}
