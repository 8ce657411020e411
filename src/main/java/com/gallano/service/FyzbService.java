package com.gallano.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.gallano.FyzbCookie;
import com.gallano.account.UserInfo;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;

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
	public void onCreate() {
		super.onCreate();
		startUserSession();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra(EXTRA_REFRESH_USER, false)) restoreUser();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(userChangeReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// ---- the user session: the cookie (uid, y_id) is the session; the user is copied from it

	/** Login and logout, sent by the login screens and UserInfo.logout. */
	private final BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			if ("logout".equals(reason)) {
				GlobalConfig.instance().getGlobalCookie().clearCookie();
			}
			if ("login".equals(reason) || "logout".equals(reason)) {
				restoreUser();
			}
		}
	};

	private void startUserSession() {
		restoreUser();
		registerReceiver(userChangeReceiver, new IntentFilter("android.intent.action.Fyzb_User_Change"));
	}

	/** Copies the cookie's account into the user, then tells the screens that wait for it. */
	private void restoreUser() {
		FyzbCookie cookie = GlobalConfig.instance().getGlobalCookie();
		UserInfo user = GlobalConfig.instance().getUserInfo();
		user.setUid(StringUtils.ensureNoNull(cookie.getUid()));
		user.setYid(StringUtils.ensureNoNull(cookie.getYid()));
		user.restoreFromCookie(this);
		Intent refresh = new Intent("android.intent.action.Fyzb_refresh_data");
		refresh.putExtra("reason", "refresh_user");
		sendBroadcast(refresh);
	}
}
