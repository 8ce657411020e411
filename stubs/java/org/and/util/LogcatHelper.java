/*
 * Stand-in for the log-saving helper (org.and.util.LogcatHelper), which copied the device's logcat
 * into a file while a channel played (only when GlobalConfig.saveLog is on). The device log is not
 * read here: start and stop only mark the session.
 */
package org.and.util;

import android.content.Context;

public class LogcatHelper {
	private static LogcatHelper instance;

	private String session;

	public static void init(Context context) {
		getInstance(context);
	}

	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper();
		}
		return instance;
	}

	public void start(String name) {
		session = name;
	}

	public void stop() {
		session = null;
	}
}
