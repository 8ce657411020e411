/*
 * Handles any exception a thread does not catch: it logs the exception, shows an error toast and
 * relaunches the main activity from the application context. When the dying thread is the main
 * looper's thread, the process is then killed and exits with status 10.
 */
package com.gallano;

import air.fyzb3.R;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.gallano.activity.FyzbMainActivity2;
import com.gallano.util.GlobalConfig;
import com.gallano.util.UIUtils;

public class UncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("UncaughtExceptionHandler", "Uncaught exception in thread " + thread.getName(), ex);
		// There is no catch here, so if the toast or the activity start throws, the finally block
		// still runs before that exception propagates.
		try {
			Context c = GlobalConfig.instance().getApplicationContext();
			UIUtils.showToast(c, R.string.error_unknown);

			Intent i = new Intent(c, FyzbMainActivity2.class);
			// NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP
			// drops any activities that sit above an existing instance.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(i);
		} finally {
			// Only a dead main looper leaves the app frozen; a worker's death is recovered above.
			if (thread == Looper.getMainLooper().getThread()) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}
		}
	}
}
