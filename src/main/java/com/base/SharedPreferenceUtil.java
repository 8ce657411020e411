/*
 * Wraps SharedPreferences with one save and one get method per value type, and each call opens the
 * named file in MODE_PRIVATE. Saves use commit(), which writes synchronously before returning, so
 * they block the calling thread. Getters catch any exception and return the caller's default, so
 * an absent key, or a key holding a different type, reads as defValue.
 */
package com.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	public static final String KEY_PREFIX_SYNC_TIME = "key_prefix_sync_time_";
	public static final String KEY_PREFIX_DATA = "key_prefix_data_";
	public static final String KEY_FEEDBACK_SYNC_TIME = "key_feedback_sync_time";
	
	public static final String FILE_UI_PARAMETER = "ui_parameter";
	public static final String FILE_SYNC_RECORD = "sync_record";
	public static final String FILE_PLAY_RECORD = "play_record";
	public static final String FILE_REQUEST_RECORD = "request_record";
	public static final String KEY_PLAYING_CHANNEL_ID = "playing_channel_id";
	public static final String KEY_PLAYING_CHANNEL_NAME = "playing_channel_name";
	public static final String KEY_PLAYING_STATE = "playing_state";
	
	/**
	 * Save methods catch nothing, so a null context throws here, unlike the getters. commit's
	 * boolean result is discarded, so a failed write is not reported.
	 */
	public static void saveString(Context context, String shardName, String key,
			String value) {
		SharedPreferences shared = context.getSharedPreferences(shardName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();// 获取编辑器
		editor.putString(key, value);
		// commit() is used instead of apply(), so the value is on disk when this method returns.
		editor.commit();// 提交
	}

	/**
	 * Same as the other getters, except that the file name parameter is called shareName here.
	 */
	public static String getString(Context context, String shareName,
			String key, String defValue) {
		try {
			SharedPreferences shared = context.getSharedPreferences(shareName,
					Context.MODE_PRIVATE);
			// A key stored as another type makes getString throw ClassCastException, which the
			// catch turns into defValue.
			return shared.getString(key, defValue);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 提交单个long型值
	 * 
	 * @param context
	 * @param shardName
	 * @param key
	 * @param value
	 */
	public static void savelong(Context context, String shardName, String key,
			long value) {
		SharedPreferences shared = context.getSharedPreferences(shardName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();// 获取编辑器
		editor.putLong(key, value);//提交long值
		editor.commit();// 提交
	}

	/**
	 * 获得单个long型值
	 * 
	 * @param context
	 * @param shardName
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static long getlong(Context context, String shardName, String key,
			long defValue) {
		try {
			SharedPreferences shared = context.getSharedPreferences(shardName,
					Context.MODE_PRIVATE);
			// A key written with saveInt holds an Integer, so getLong throws ClassCastException
			// here. The catch then returns defValue even though a value exists.
			return shared.getLong(key, defValue);
		} catch (Exception e) {

		}
		return defValue;
	}
	
	public static void saveInt(Context context, String shardName, String key,
			int value) {
		SharedPreferences shared = context.getSharedPreferences(shardName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();// 获取编辑器
		// Ints, longs and floats are stored as distinct types, so a value must be read back with
		// the getter that matches how it was saved.
		editor.putInt(key, value);
		editor.commit();// 提交
	}

	public static int getInt(Context context, String shardName, String key,
			int defValue) {
		try {
			SharedPreferences shared = context.getSharedPreferences(shardName,
					Context.MODE_PRIVATE);
			return shared.getInt(key, defValue);
		} catch (Exception e) {

		}
		return defValue;
	}
	
	public static void saveFloat(Context context, String shardName, String key,
			float value) {
		SharedPreferences shared = context.getSharedPreferences(shardName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();// 获取编辑器
		editor.putFloat(key, value);
		editor.commit();// 提交
	}

	public static float getFloat(Context context, String shardName, String key,
			float defValue) {
		try {
			SharedPreferences shared = context.getSharedPreferences(shardName,
					Context.MODE_PRIVATE);
			// A value saved by saveInt is not converted to float. The caller gets defValue
			// instead.
			return shared.getFloat(key, defValue);
		} catch (Exception e) {

		}
		return defValue;
	}
	
	public static void saveBoolean(Context context, String shardName, String key,
			boolean value) {
		SharedPreferences shared = context.getSharedPreferences(shardName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();// 获取编辑器
		editor.putBoolean(key, value);
		editor.commit();// 提交
	}

	public static boolean getBoolean(Context context, String shardName, String key,
			boolean defValue) {
		try {
			SharedPreferences shared = context.getSharedPreferences(shardName,
					Context.MODE_PRIVATE);
			// Same fallback rule: an absent key or a non-boolean value yields defValue.
			return shared.getBoolean(key, defValue);
		} catch (Exception e) {
		}
		return defValue;
	}
	

}
