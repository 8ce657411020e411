/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), not rebuilt here: it takes the timed
 * events it is handed and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onEventBegin(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}
}
