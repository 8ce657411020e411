package com.gallano.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The back-end service: keeps the app's data from the servers.
 */
public class FyzbService extends Service {

	/** Reload the whole channel list (the caller did not find a channel). */
	public static final String EXTRA_RELOAD_CHANNELS = "reload_channels";
	/** Restore or refresh the signed-in user. */
	public static final String EXTRA_REFRESH_USER = "refresh_user";

	public static void ensureServiceStart(Context context, boolean reloadChannels) {
		ensureServiceStart(context, reloadChannels, false);
	}

	public static void ensureServiceStart(Context context, boolean reloadChannels, boolean refreshUser) {
		Intent intent = new Intent(context, FyzbService.class);
		intent.putExtra(EXTRA_RELOAD_CHANNELS, reloadChannels);
		intent.putExtra(EXTRA_REFRESH_USER, refreshUser);
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
