/*
 * Holds static constants shared across the app: timing intervals, table-name tags, a search
 * authority string and small count limits. Every field is static final, so the class keeps no
 * state and callers read values directly as ParamConstants.NAME. The time values are written as
 * products ending in 1000, so they read as milliseconds. Most are long, but a few are int.
 */
package com.gallano;

public class ParamConstants {
	/**
	 * 60*1000 is computed in int arithmetic and then widened to long, giving 60,000 ms, or one
	 * minute.
	 */
	public final static long TIME_TO_WAKE_UP = 60*1000;
	public final static long TIME_WAIT_FOR_NETWORK = 5000;
	public final static long TIME_WAIT_FOR_WELCOME = 2000;
	public final static long TIME_WAIT_REQUEST_FAIL=1000;
	public final static long TIME_TO_SHAKE=2000;
	public final static String TAG_CRASH_FEEDBACK_TABLE_NAME = "andnative_crash";
	public static final long TIME_TO_REMIND = 5 * 60 * 1000L;
	public static final long TIME_TO_CHECK_BUFFER = 500;
	/**
	 * 12 * 60 * 60 * 1000L = 43,200,000 ms, or twelve hours; the L suffix makes the whole product
	 * long arithmetic.
	 */
	public static final long TIME_TO_CHECK_UPDATE = 12 * 60 * 60 * 1000L;
	public final static String TAG_FEEDBACK_TABLE_NAME = "andnative";
	
	public final static String TAG_AUTO_TABLE_NAME = "andnative_auto";
	
	public final static String TAG_USER_FEEDBACK_TABLE_NAME = "andnative_user";
	
	public final static long SIZE_PROGRAM_CACHE = 10;

	/**
	 * This interval is declared int rather than long, and holds 16,000 ms.
	 */
	public final static int TIME_CYCLE_DAQ = 16000;
	/**
	 * The WIFI and 3G variants differ only in length: 15 minutes (900,000 ms) for the WIFI values
	 * against 30 minutes (1,800,000 ms) for the 3G values below.
	 */
	public final static long TIME_CYCLE_UPDATE_HOMEPAGE_WIFI = 15 * 60 * 1000L;
	public final static long TIME_CYCLE_UPDATE_PLAYBILL_WIFI = 15 * 60 * 1000L;
	public final static long TIME_CYCLE_USER_DATA_WIFI = 15 * 60 * 1000L;
	public final static long TIME_CYCLE_UPDATE_USER_CHANNEL = 2 * 60 * 60 * 1000L;
	public final static long TIME_CYCLE_SUB_CATEGORY = 24 * 60 * 60 * 1000L;
	public final static long TIME_CYCLE_UPDATE_HOMEPAGE_3G = 30 * 60 * 1000L;
	public final static long TIME_CYCLE_UPDATE_PLAYBILL_3G= 30 * 60 * 1000L;
	public final static long TIME_CYCLE_USER_DATA_3G = 30 * 60 * 1000L;
	/**
	 * This is Long.MAX_VALUE, so no elapsed time held in a long can exceed this cycle, unlike the
	 * one-hour (3,600,000 ms) WIFI value below.
	 */
	public final static long TIME_CYCLE_CLICK_3G = Long.MAX_VALUE;
	public final static long TIME_CYCLE_CLICK_WIFI = 60 * 60 * 1000L;
	public final static long TIME_CYCLE_CLICK__EVENT_WIFI = 24 * 60 * 60 * 1000L;
	
	public static final String VERSION_TO_SHOW_CHANGE = "5.8.0";
	
	public static final int TIME_WAIT_UPDATE_WELCOME_BG = 10000;
	
	public static final int SEARCH_MODE = 1;
	public static final String SEARCH_AUTHORITY = "com.example.android.apis.SuggestionProvider";
	
	public final static long LENGTH_SEARCH_RECORD = 20;
	
	public final static int MAX_RETRY_TIME = 3;
	
	public final static int NUM_TO_SHOW_OF_SHAKING = 3;
	public final static int RECENT_NUM_OF_SHAKING = 10;
	public final static int LIMIT_OF_HOT = 50;
	public final static int LIMIT_OF_PROMOTION = 1;
	
	
	public final static long TIME_CYCLE_AUTOLOGIN = 10 *60* 1000L;	
	
	/**
	 * The logged-in and unlogged pairs differ in length: 3 minutes (180,000 ms) here against 50
	 * minutes (3,000,000 ms) for the unlogged variant.
	 */
	public static final long TIME_CYCLE_GAMBLE_ALL_UPDATE = 60 * 3 * 1000L;	
	public static final long TIME_CYCLE_UNLOGIN_GAMBLE_ALL_UPDATE = 60 * 50 * 1000L;
	
	public static final long TIME_CYCLE_GAMBLE_MATCH_INFO_UPDATE = 60 * 15 * 1000L;	
	public static final long TIME_CYCLE_HOTSWORDS_UPDATE = 60 * 10 * 1000L;

	public static final long TIME_CYCLE_POSTBARS_UPDATE = 60 * 10 * 1000L;	
	public static final long TIME_CYCLE_UNLOGIN_POSTBARS_UPDATE = 60 * 30 * 1000L;
	
	/**
	 * 60 * 60 * 24 * 1000L = 86,400,000 ms, or one day.
	 */
	public static final long TIME_CYCLE_SUPERDANMAKU_UPDATE = 60 * 60 * 24 * 1000L;
}
