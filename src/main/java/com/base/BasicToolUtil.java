package com.base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The AIR side's device helpers; the shared ones (getNetworkTypeName, ...) are the app's.
 */
public class BasicToolUtil extends com.gallano.util.BasicToolUtil {
	private static final String FEEDBACK_URL = "http://feedback.app.example/datamonitor/feedbackUpdate?platform=android&partner=fyzb3";

	/** Total RAM in bytes, from the first line of /proc/meminfo ("MemTotal: 2048000 kB"); 0 if unreadable. */
	public static long getTotalMemory() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line = reader.readLine();
			reader.close();
			return Long.parseLong(line.split("\\s+")[1]) * 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Size of the internal storage (data partition) in bytes. */
	public static long getTotalRomMemroy() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}

	/** Free internal storage in bytes. */
	public static long getAvailableRomMemroy() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	/**
	 * Sends the device's details to the feedback server on a thread. Once it answers, the time is
	 * kept in sync_record/key_feedback_sync_time, from which FyzbService counts the next month.
	 * handler, if given, gets what 1 on success and 0 on failure.
	 */
	public static void feedback(final Handler handler) {
		final Context context = GlobalConfig.instance().getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("id", GlobalConfig.instance().getUserId());
					json.put("version", GlobalConfig.instance().getClientVersion());
					json.put("model", Build.MODEL);
					json.put("sdk", Build.VERSION.SDK_INT);
					json.put("release", Build.VERSION.RELEASE);
					json.put("totalmemory", getTotalMemory());
					json.put("totalRomSize", getTotalRomMemroy());
					json.put("availableRomSize", getAvailableRomMemroy());
				} catch (Exception e) {
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("app", "android");
				params.put("data", json.toString());
				String ret = HttpUtil.postRequest(FEEDBACK_URL, params);
				if (ret != null) {
					SharedPreferenceUtil.savelong(context, SharedPreferenceUtil.FILE_SYNC_RECORD,
							SharedPreferenceUtil.KEY_FEEDBACK_SYNC_TIME, System.currentTimeMillis());
				}
				if (handler != null) {
					handler.sendEmptyMessage(ret == null ? 0 : 1);
				}
			}
		}.start();
	}
}
