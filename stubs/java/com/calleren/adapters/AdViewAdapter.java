/*
 * Stand-in for the AdView mediation SDK's adapter layer (ad services are not rebuilt). No ad
 * network adapter is in this build, so a ration of any network finds none and the manager rolls
 * over to the next one until none is left ("All_AD_FAILED"): no ad is ever shown or counted.
 */
package com.calleren.adapters;

import android.content.Context;
import android.view.View;

import com.calleren.screen.interstitial.AdInstlManager;
import com.calleren.screen.spreadscreen.AdSpreadManager;
import com.calleren.util.model.AdRation;

public class AdViewAdapter {
	/** Show the interstitial as soon as it is received. */
	public static boolean isShow = false;

	public static void handleInstl(AdInstlManager manager, AdRation ration) {
		manager.rollover();
	}

	public static void handleSpread(AdSpreadManager manager, AdRation ration) {
		manager.rollover();
	}

	/** The received interstitial's view: none. */
	public static View getContentView() {
		return null;
	}

	public static void showAd(Context context) {
	}

	public static void reportInstlClick() {
	}

	public static void reportInstlImpression() {
	}

	public static void recyle() {
	}

	public static void stopSpread() {
	}
}
