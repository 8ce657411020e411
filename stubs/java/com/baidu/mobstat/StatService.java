/*
 * Stand-in for the Baidu mobile stat SDK (com.baidu.mobstat), an analytics service that is not
 * rebuilt here. It keeps the app key and counts the events it is handed; nothing is sent.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StatService {
	private static String appKey;
	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static synchronized void onEvent(Context context, String eventId, String label, int times) {
		String key = eventId + "/" + label;
		Integer n = counts.get(key);
		counts.put(key, (n == null ? 0 : n) + times);
	}

	public static void onEventStart(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		onEvent(context, eventId, label, 1);
	}

	public static void onEventDuration(Context context, String eventId, String label, int duration) {
		onEvent(context, eventId, label, 1);
	}

	public static void setOn(Context context, int exceptionLog) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int days, boolean wifiOnly) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
