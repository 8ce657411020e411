package com.gallano.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.gallano.Constants;
import com.gallano.FyzbCookie;
import com.gallano.ParamConstants;
import com.gallano.account.UserInfo;
import com.gallano.channel.ChannelHelper;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.alipay.UserGambleManager;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.program.MainPageChannelProgramData;
import com.gallano.push.PushManager;
import com.gallano.ui.BannerV5.BannerDataManagerV5;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The back-end service: loads the channel list and the home page from the servers, keeps the
 * channel list in prefs fyzb_all_channels/all_channels_data, hands the saved favourites and
 * history to ChannelHelper, and answers the screens' refresh requests (Fyzb_refresh_data) with
 * Fyzb_Update_Channel_data. It also keeps the user session (from the cookie) and the forum's bars
 * and hot topics (PostBarManager).
 */
public class FyzbService extends Service {

	/** Reload the whole channel list (the caller did not find a channel). */
	public static final String EXTRA_RELOAD_CHANNELS = "reload_channels";
	/** Restore or refresh the signed-in user. */
	public static final String EXTRA_REFRESH_USER = "refresh_user";

	public static final String ACTION_REFRESH_DATA = "android.intent.action.Fyzb_refresh_data";
	public static final String ACTION_UPDATE_CHANNEL_DATA = "android.intent.action.Fyzb_Update_Channel_data";

	private HandlerThread worker;
	private Handler handler;

	private final Runnable reloadCycle = new Runnable() {
		@Override
		public void run() {
			reload();
			handler.postDelayed(this, BasicToolUtil.isWifiState(FyzbService.this)
					? ParamConstants.TIME_CYCLE_UPDATE_HOMEPAGE_WIFI : ParamConstants.TIME_CYCLE_UPDATE_HOMEPAGE_3G);
		}
	};

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String reason = intent.getStringExtra("reason");
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (StringUtils.isEquals(reason, "refresh_history")) {
						sendUpdate("history");
					} else if (StringUtils.isEquals(reason, "refresh_subscriber")) {
						sendUpdate("subscriber");
					} else if (StringUtils.isEquals(reason, "refresh_homepage")
							|| StringUtils.isEquals(reason, "refresh_daquan")) {
						reload();
					}
				}
			});
		}
	};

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
		worker = new HandlerThread("FyzbService");
		worker.start();
		handler = new Handler(worker.getLooper());
		registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH_DATA));
		handler.post(new Runnable() {
			@Override
			public void run() {
				restoreSavedData();
			}
		});
		handler.post(reloadCycle);
		startUserSession();
		startGambles();
		startPostBars();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra(EXTRA_RELOAD_CHANNELS, false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					reload();
				}
			});
		}
		if (intent != null && intent.getBooleanExtra(EXTRA_REFRESH_USER, false)) {
			restoreUser();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		unregisterReceiver(userChangeReceiver);
		unregisterReceiver(gambleRefreshReceiver);
		unregisterReceiver(postBarReceiver);
		postBarWorker.quit();
		handler.removeCallbacksAndMessages(null);
		worker.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The saved channel list, favourites and history, until the servers answer. */
	private void restoreSavedData() {
		applyChannelData(SharedPreferenceUtil.getString(this, "fyzb_all_channels", "all_channels_data", null));
		ChannelHelper.instance().updateSubscriberData(
				SharedPreferenceUtil.getString(this, "fyzb_subscriber", "subscriber_data", null));
		ChannelHelper.instance().updateHistoryData(
				SharedPreferenceUtil.getString(this, "fyzb_history", "history_data", null));
	}

	/**
	 * Loads the cool-app catalogue, the channel list and the home page (programs and banners,
	 * after the channels they name); a list that does not come (server down) leaves the saved one
	 * in place.
	 */
	private void reload() {
		loadCoolApps();
		String channels = HttpUtil.getRequest(Constants.SERVICE.CHANNEL_LIST_URL, new HashMap<String, String>());
		if (applyChannelData(channels)) {
			SharedPreferenceUtil.saveString(this, "fyzb_all_channels", "all_channels_data", channels);
		}
		MainPageChannelProgramData.instance().parseMainPageChannelProgramData(
				HttpUtil.getRequest(Constants.SERVICE.MAIN_PAGE_PROGRAM_URL, new HashMap<String, String>()));
		BannerDataManagerV5.instance().parseBanner(
				HttpUtil.getRequest(Constants.SERVICE.BANNER_V5_URL, new HashMap<String, String>()));
		sendUpdate("all_channels");
	}

	/**
	 * Fetches the app wall into prefs cool_app/cool_app_data, applies the ad settings it carries,
	 * builds CoolAppDownloadManager's lists from it (the guide reads them before any list screen
	 * exists) and sends update_coolapp. A failed fetch keeps what is stored.
	 */
	private void loadCoolApps() {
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
		SharedPreferenceUtil.saveString(this, SharedPreferenceUtil.FILE_COOL_APP,
				SharedPreferenceUtil.KEY_COOL_APP_DATA, json);
		CoolAppDownloadManager.getInstance().updateCoolAppData();
		sendBroadcast(new Intent("android.intent.action.update_coolapp"));
	}

	/** {"channelList":[...],"secTypes":[...],"categories":[...]} into ChannelHelper. */
	private boolean applyChannelData(String json) {
		if (StringUtils.isEmpty(json)) {
			return false;
		}
		try {
			JSONObject obj = new JSONObject(json);
			ChannelHelper helper = ChannelHelper.instance();
			if (!helper.updateDaquanChannels(obj.getJSONArray("channelList"))) {
				return false;
			}
			helper.updateClassifyData(obj.optJSONArray("secTypes"));
			helper.updateCategory(obj.optJSONArray("categories"));
			return true;
		} catch (Exception e) {
			LogOut.trace("channel list", e);
			return false;
		}
	}

	private void sendUpdate(String reason) {
		Intent intent = new Intent(ACTION_UPDATE_CHANNEL_DATA);
		intent.putExtra("reason", reason);
		sendBroadcast(intent);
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
		onGambleSession(user);
		if (user.checkLogin()) {
			PushManager.getInstance().initUserRemindDate();
		}
		Intent refresh = new Intent("android.intent.action.Fyzb_refresh_data");
		refresh.putExtra("reason", "refresh_user");
		sendBroadcast(refresh);
	}

	// ---- the guess game: the current matches for the Discover tab and the player

	public static final String ACTION_REFRESH_GAMBLE_MATCHS = "android.intent.action.Fyzb_refresh_gamble_matchs";
	public static final String ACTION_GAMBLE_ALL_UPDATED = "android.intent.action.Fyzb_gamble_all_updated";

	/** Reloads the matches on the ParamConstants gamble cycle (shorter while signed in). */
	private final Runnable gambleCycle = new Runnable() {
		@Override
		public void run() {
			updateGambles();
			handler.postDelayed(this, GlobalConfig.instance().getUserInfo().checkLogin()
					? ParamConstants.TIME_CYCLE_GAMBLE_ALL_UPDATE : ParamConstants.TIME_CYCLE_UNLOGIN_GAMBLE_ALL_UPDATE);
		}
	};

	/** The match list's pull to refresh. */
	private final BroadcastReceiver gambleRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateGambles();
				}
			});
		}
	};

	private void startGambles() {
		registerReceiver(gambleRefreshReceiver, new IntentFilter(ACTION_REFRESH_GAMBLE_MATCHS));
		handler.post(gambleCycle);
	}

	/** The current matches, then Fyzb_gamble_all_updated; a signed-in user's new results too. */
	private void updateGambles() {
		GambleManager.getInstance().updateCurrentGambleMatchs();
		sendBroadcast(new Intent(ACTION_GAMBLE_ALL_UPDATED));
		if (GlobalConfig.instance().getUserInfo().checkLogin()) {
			GambleManager.getInstance().checkNewCloseGambleMatch();
		}
	}

	/** A signed-in session: live odds for the traced match, and the user's gold and coupons. */
	private void onGambleSession(UserInfo user) {
		if (user.checkLogin()) {
			GambleManager.getInstance().onLogin();
			UserGambleManager.instance().updateUserInteractInfo();
		}
	}

	// ---- the forum: the bars (with the user's own) and the hot topics, on request and on a cycle,
	// on a worker of their own (a server that does not answer is retried and must not hold up the
	// channel data)

	private static final String ACTION_GO_REFRESH_POSTBARS = "android.intent.action.Fyzb_go_refresh_postbars";

	private HandlerThread postBarWorker;
	private Handler postBarHandler;

	/** A pull on the forum home, a join or exit (bars); a pull on the hot topics. */
	private final BroadcastReceiver postBarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			postBarHandler.post(new Runnable() {
				@Override
				public void run() {
					if ("android.intent.action.Fyzb_go_refresh_hottopics".equals(intent.getAction())) {
						refreshHotTopics();
					} else {
						refreshPostBars();
					}
				}
			});
		}
	};

	private final Runnable postBarCycle = new Runnable() {
		@Override
		public void run() {
			refreshPostBars();
			refreshHotTopics();
			postBarHandler.postDelayed(this, GlobalConfig.instance().getUserInfo().checkLogin()
					? ParamConstants.TIME_CYCLE_POSTBARS_UPDATE : ParamConstants.TIME_CYCLE_UNLOGIN_POSTBARS_UPDATE);
		}
	};

	private void startPostBars() {
		postBarWorker = new HandlerThread("FyzbService-postbar");
		postBarWorker.start();
		postBarHandler = new Handler(postBarWorker.getLooper());
		IntentFilter filter = new IntentFilter(ACTION_GO_REFRESH_POSTBARS);
		filter.addAction("android.intent.action.Fyzb_go_refresh_hottopics");
		registerReceiver(postBarReceiver, filter);
		postBarHandler.post(postBarCycle);
	}

	/** Sends Fyzb_has_refresh_postbars when the server's bars came. */
	private void refreshPostBars() {
		if (PostBarManager.getInstance().updatePostBars()) {
			sendBroadcast(new Intent("android.intent.action.Fyzb_has_refresh_postbars"));
		}
	}

	/** Sends Fyzb_has_refresh_hottopics when the server's hot topics came. */
	private void refreshHotTopics() {
		if (PostBarManager.getInstance().updateHotTopics()) {
			sendBroadcast(new Intent("android.intent.action.Fyzb_has_refresh_hottopics"));
		}
	}
}
