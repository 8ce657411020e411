package com.gallano.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.gallano.account.UserInfo;
import com.gallano.push.PushManager;
import com.gallano.util.GlobalConfig;

/**
 * Keeps the push connection. It starts again when stopped, unless FStopReceiver cleared useF.
 */
public class FyzbPushService extends Service {

	public static boolean useF = true;

	/** The user restored, signed in or out (FyzbService): the alias follows the user. */
	private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("refresh_user".equals(intent.getStringExtra("reason"))) {
				bindUser();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		com.igexin.sdk.PushManager.getInstance().initialize(this);
		registerReceiver(userReceiver, new IntentFilter("android.intent.action.Fyzb_refresh_data"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		bindUser();
		return START_STICKY;
	}

	/** The alias is the signed-in user's uid, else the device's; the booked programs' tags again. */
	private void bindUser() {
		UserInfo user = GlobalConfig.instance().getUserInfo();
		PushManager.getInstance().updateJPushAlias(user.checkLogin() ? user.getUid() : GlobalConfig.instance().getUnloginAlias());
		PushManager.getInstance().ensureTagsSetted();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(userReceiver);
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
