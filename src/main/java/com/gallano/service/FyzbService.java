package com.gallano.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.gallano.Constants;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.SharedPreferenceUtil;

import org.json.JSONObject;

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
		loadCoolApps();
	}

	/**
	 * Fetches the app wall into prefs cool_app/cool_app_data, applies the ad settings it carries
	 * and sends update_coolapp. A failed fetch keeps what is stored.
	 */
	private void loadCoolApps() {
		new Thread() {
			@Override
			public void run() {
				String json = HttpUtil.getRequest(Constants.SERVICE.COOL_APP_URL, null);
				try {
					JSONObject ad = new JSONObject(json).optJSONObject("adConfig");
					GlobalConfig config = GlobalConfig.instance();
					if (ad != null) {
						config.adView_weight = ad.optInt("adViewWeight", config.adView_weight);
						config.xiaozi_weight = ad.optInt("xiaoziWeight", config.xiaozi_weight);
						config.xunfei_weight = ad.optInt("xunfeiWeight", config.xunfei_weight);
						config.ourAdRatio = ad.optDouble("ourAdRatio", config.ourAdRatio);
						config.useCombinedApp = ad.optBoolean("useCombinedApp", config.useCombinedApp);
						config.jokeURL = ad.optString("jokeURL", config.jokeURL);
						config.setCanShowAD(ad.optBoolean("canShowAD", config.isCanShowAD()));
					}
				} catch (Exception e) {
					return;
				}
				SharedPreferenceUtil.saveString(FyzbService.this, SharedPreferenceUtil.FILE_COOL_APP,
						SharedPreferenceUtil.KEY_COOL_APP_DATA, json);
				sendBroadcast(new Intent("android.intent.action.update_coolapp"));
			}
		}.start();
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
