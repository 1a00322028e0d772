package com.norvitix.util;

/**
 * 上传相关类型
 */
public class UploadHelper {

	/**
	 * 上传前交给 CarReserveApi.setUser 的监听，不含回调方法
	 */
	public interface UploadListener {
	}
}
