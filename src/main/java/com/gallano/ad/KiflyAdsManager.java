package com.gallano.ad;

import android.app.Activity;

import com.iflytek.voiceads.NativeADDataRef;

/**
 * The exit popup's iFly native ad. The iFly SDK is not in this build (ad services are not
 * rebuilt): no request is sent and no ad is ever ready, so the popup falls back to the other
 * networks, its own apps or a joke.
 */
public class KiflyAdsManager {

	public KiflyAdsManager(Activity activity) {
	}

	public void requestADS() {
	}

	/** The ready ad, null while there is none. */
	public static NativeADDataRef getView() {
		return null;
	}
}
