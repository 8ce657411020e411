package com.log;

/**
 * The AIR screens' log call; msg may be null (e.g. an exception's message).
 */
public class LogOut extends com.gallano.util.LogOut {
	public static void log(String tag, String msg) {
		d(tag, String.valueOf(msg));
	}
}
