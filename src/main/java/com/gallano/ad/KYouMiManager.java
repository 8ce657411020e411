package com.gallano.ad;

import android.app.Activity;

/**
 * The Youmi interstitial of the exit popup. The Youmi SDK is not in this build (ad services are
 * not rebuilt), so it holds no ad; the popup does not use it.
 */
public class KYouMiManager {

	public KYouMiManager(Activity activity) {
	}
}
