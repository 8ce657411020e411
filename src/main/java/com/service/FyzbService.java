/*
 * Runs as a background service that, on creation, triggers a feedback sync once more than thirty
 * days have passed since the stored sync time. It also registers two receivers: one cancels a
 * pending error report, the other watches for the home key. A self-rescheduling task wipes the
 * image loader's memory and disk caches every fifteen minutes. The shared static handler carries
 * that task, and onDestroy unregisters both receivers and cancels the task before clearing the
 * caches once more.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.adobe.fre.FREContext;
import com.base.BasicToolUtil;
import com.base.GlobalConfig;
import com.base.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.quist.app.errorreporter.ReportingService;

public class FyzbService extends ReportingService {
	public static final String UPDATE_CLIENT_ACTION = "android.intent.action.Fyzb_Update_Client";
	public static final String CANCEL_REPORTING_SERVICE_ACTION = "android.intent.action.Fyzb_Canel_Report";
	private FyzbBinder mBinder;
	private BroadcastReceiver mBroadcastReceiver;
	private HomeKeyEventBroadCastReceiver mHomeKeyReceiver;
	/**
	 * Only the final literal is long, so the product 2,592,000,000 ms is computed in long
	 * arithmetic; as int it would exceed 2,147,483,647 and overflow.
	 */
	private final long FEEDBACK_CYCLE = 30 * 24 * 60 * 60 * 1000l;// 毫秒为单位
	/**
	 * 15 × 60 × 1000 = 900,000 ms between cache wipes.
	 */
	private final long UPDATE_IMAGE_CACHE = 15 * 60 * 1000;
	/**
	 * Static, so every instance posts to the same handler; onDestroy removes the runnable from it
	 * by identity.
	 */
	private static Handler mHandler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
			// Reposting itself keeps the wipe repeating until removeCallbacks stops it.
			mHandler.postDelayed(runnable, UPDATE_IMAGE_CACHE);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mBinder = new FyzbBinder(this);
		long now_time = System.currentTimeMillis();
		// The stored time defaults to now, so when no sync time was ever saved the difference is 0
		// and no feedback is sent.
		if (FEEDBACK_CYCLE < now_time
				- SharedPreferenceUtil.getlong(getApplicationContext(),
						"sync_record",
						"key_feedback_sync_time", now_time)) {// 距上次同步超过1个月
			BasicToolUtil.feedback(null);
		}
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getExceptionReporter().cancelReport();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(CANCEL_REPORTING_SERVICE_ACTION);
		// Receivers registered here must be unregistered in onDestroy, or the service leaks them.
		registerReceiver(mBroadcastReceiver, filter);
		mHomeKeyReceiver = new HomeKeyEventBroadCastReceiver();
		registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		mHandler.postDelayed(runnable, UPDATE_IMAGE_CACHE);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mHomeKeyReceiver);
		// Removing the callback first stops a pending wipe from running after the service is gone.
		mHandler.removeCallbacks(runnable);
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		super.onDestroy();
	}

	public static class FyzbBinder extends Binder {
		private FyzbService mService;

		public FyzbBinder(FyzbService service) {
			mService = service;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void stoptWork() {
		FREContext mFreContext = GlobalConfig.instance().getFREContext();
		if (mFreContext != null) {
			// Sends a "stop" status event to the native-extension context, but only when one is
			// set.
			GlobalConfig.instance().getFREContext()
					.dispatchStatusEventAsync("msg1", "stop");
		}
	}

	public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// A system-dialog close without a reason extra leaves reason null, so the null
				// check comes before comparing.
				if (reason != null
						&& reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					stoptWork();
				}
			}
		}
	};
}
