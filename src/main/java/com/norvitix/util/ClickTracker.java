/*
 * Sends a StatService event named "click" with the given id as its label. Every public method here
 * ends in recordClick, so they all behave the same.
 */
package com.norvitix.util;

import com.baidu.mobstat.StatService;
import com.norvitix.application.LocalApplication;

/**
 * 广告、内容点击统计：以被点内容的 id 为标签上报一次 "click" 事件
 */
public class ClickTracker {

	public static void recordClick(String id) {
		StatService.onEvent(LocalApplication.getInstance(), "click", id);
	}

	public static void trackClick(String id) {
		recordClick(id);
	}

	public static void track(String id) {
		recordClick(id);
	}

	public static void trackAdClick(String id) {
		recordClick(id);
	}
}
