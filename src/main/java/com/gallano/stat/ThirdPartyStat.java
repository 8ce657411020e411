package com.gallano.stat;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;

/**
 * Hands the app's events to the two stat SDKs (Baidu mobstat and TalkingData), keyed by
 * StatEnum's key.
 */
public class ThirdPartyStat {

	public static void onEvent(Context context, StatEnum statEnum, String label, int times) {
		StatService.onEvent(context, statEnum.getKey(), label, times);
		TCAgent.onEvent(context, statEnum.getKey(), label);
	}

	public static void onEvent(Context context, StatEnum statEnum, String label) {
		onEvent(context, statEnum, label, 1);
	}

	public static void onEventStart(Context context, StatEnum statEnum, String label) {
		StatService.onEventStart(context, statEnum.getKey(), label);
	}

	public static void onEventEnd(Context context, StatEnum statEnum, String label) {
		StatService.onEventEnd(context, statEnum.getKey(), label);
	}

	public static void onEventDuration(Context context, StatEnum statEnum, String label, int durationTime) {
		StatService.onEventDuration(context, statEnum.getKey(), label, durationTime);
	}

	public static void onResume(Activity activity) {
		StatService.onResume(activity);
		TCAgent.onResume(activity);
	}

	public static void onPause(Activity activity) {
		StatService.onPause(activity);
		TCAgent.onPause(activity);
	}
}
