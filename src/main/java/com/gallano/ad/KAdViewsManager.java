package com.gallano.ad;

import android.app.Activity;

import com.calleren.screen.interstitial.AdInstlManager;

/**
 * The exit popup's interstitial through the AdView mediation SDK: one manager per popup, asked
 * for an ad on request and read through getAdInstlManager().getContentView() (null while no ad
 * was received).
 */
public class KAdViewsManager {
	private static final String KEY_ADVIEW = "adview-app-key";
	private AdInstlManager adInstlManager;

	public KAdViewsManager(Activity activity) {
		adInstlManager = new AdInstlManager(activity, KEY_ADVIEW);
	}

	public AdInstlManager getAdInstlManager() {
		return adInstlManager;
	}

	/** mayShowFirst: show the ad as soon as it is received. */
	public void requestADS(boolean mayShowFirst) {
		if (mayShowFirst) {
			adInstlManager.requestAndshow();
		} else {
			adInstlManager.requestAd();
		}
	}

	/** Drops the pending retries and config refreshes; the next request starts anew. */
	public void cancelRetry() {
		if (adInstlManager.scheduler != null) {
			adInstlManager.scheduler.shutdownNow();
			adInstlManager.scheduler = null;
		}
	}
}
