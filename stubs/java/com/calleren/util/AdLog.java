/*
 * Stand-in for the AdView mediation SDK's log, device helpers and server addresses (ad services
 * are not rebuilt). The mediation servers can't be had: their addresses here lie under the
 * reserved .invalid domain, so every config fetch and ping fails at once and the SDK serves no
 * ad. The SDK's fragments import this class from three packages; this one is the one they all
 * use here.
 */
package com.calleren.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class AdLog {
	private static final String TAG = "AdView";
	private static final String HOST = "http://adview.invalid";
	/** Config: key, appId, simulator, location, appId. */
	public static String instlConfigUrl = HOST + "/agent/instl?k=%s&a=%s&s=%s&l=%s&p=%s";
	public static String spreadConfigUrl = HOST + "/agent/spread?k=%s&a=%s&s=%s&l=%s&p=%s";
	/** App reports: key, imei, device, os, resolution, carrier, net, channel, platform, time, sdk, config. */
	public static String appReportUrl = HOST + "/agent/app?k=%s&i=%s&d=%s&o=%s&r=%s&c=%s&n=%s&ch=%s&p=%s&t=%s&v=%s&cv=%s";
	public static String spreadReportUrl = HOST + "/agent/spreadapp?k=%s&i=%s&d=%s&o=%s&r=%s&c=%s&n=%s&ch=%s&p=%s&t=%s&v=%s&cv=%s";
	/** Counts: key, ad, type, imei, country, app version, simulator, imei, time, sdk, config. */
	public static String instlClickUrl = HOST + "/agent/click?k=%s&a=%s&t=%s&i=%s&c=%s&v=%s&s=%s&u=%s&ts=%s&sv=%s&cv=%s";
	public static String spreadClickUrl = instlClickUrl.replace("/click?", "/spreadclick?");
	public static String instlImpressionUrl = instlClickUrl.replace("/click?", "/show?");
	public static String spreadImpressionUrl = instlClickUrl.replace("/click?", "/spreadshow?");
	public static String[] channels = { "OTHER" };
	public static double afpRatio = 0;
	/** 0 picks rations by weight, else in order. */
	public static int dispatchMode = 0;
	public static int requestCount = 0;

	/** The config's report address; the stand-in keeps its own. */
	public static void setReportUrl(String url) {
	}

	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getSimulator(Context context) {
		return 0;
	}

	public static boolean isLocationForeign(Context context) {
		return false;
	}

	public static void logDebug(String s) {
		Log.d(TAG, String.valueOf(s));
	}

	public static void logInfo(String s) {
		Log.i(TAG, String.valueOf(s));
	}

	public static void logError(String s) {
		Log.e(TAG, String.valueOf(s));
	}

	public static void logError(String s, Throwable t) {
		Log.e(TAG, s, t);
	}

	public static void logException(String s, Throwable t) {
		Log.e(TAG, s, t);
	}
}
