/*
 * Static wrappers over android.util.Log that pass messages on only while LogSwitch is true. Each
 * one-argument overload logs under the shared TAG. The trace methods send to Log.e, and
 * trace(String) creates a new Throwable so that the caller's stack is printed.
 */
package com.gallano.util;

import android.util.Log;

/**
 * 主要负责处理打印输出
 */
public class LogOut {
	protected static final String TAG = "Debug";// 自定义模块tag标识

	public static final String CANNOT_BEAR_TO_LOOK = "不忍直视  ";
	public static final String TRACE = "跟踪  ";

	/**
	 * Private and set only at its declaration. While it is false, every method in the class
	 * returns without logging.
	 */
	private static boolean LogSwitch = false;

	public static final void v(final String tag, final String content) {
		if (LogSwitch) {
			Log.v(tag, content);
		}
	}

	public static final void v(final String content) {
		v(TAG, content);
	}

	public static final void d(final String tag, final String content) {
		if (LogSwitch) {
			Log.d(tag, content);
		}
	}

	public static final void d(final String content) {
		d(TAG, content);
	}

	public static final void i(final String tag, final String content) {
		if (LogSwitch) {
			Log.i(tag, content);
		}
	}

	public static final void i(final String content) {
		i(TAG, content);
	}

	public static final void w(final String tag, final String content) {
		if (LogSwitch) {
			Log.w(tag, content);
		}
	}

	public static final void w(final String content) {
		w(TAG, content);
	}

	public static final void e(final String tag, final String content) {
		if (LogSwitch) {
			Log.e(tag, content);
		}
	}

	public static final void e(final String content) {
		e(TAG, content);
	}

	public static void trace(String msg) {
		trace(msg, new Throwable());
	}

	public static void trace(Throwable e) {
		trace(null, e);
	}

	public static void trace(String msg, Throwable e) {
		if (LogSwitch) {
			Log.e(TAG, msg, e);
		}
	}

}
