/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), a service that is not
 * rebuilt here. It keeps what it is given at init; events go nowhere.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
	private static String appKey;
	private static String channel;

	public static void init(Context context, String key, String channelName) {
		appKey = key;
		channel = channelName;
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
