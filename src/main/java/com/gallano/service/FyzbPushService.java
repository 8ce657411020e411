package com.gallano.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the push connection. It starts again when stopped, unless FStopReceiver cleared useF.
 */
public class FyzbPushService extends Service {

	public static boolean useF = true;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (useF) {
			startService(new Intent(this, FyzbPushService.class));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
