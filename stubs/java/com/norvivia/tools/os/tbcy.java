/*
 * Stand-in for the Youmi offers-wall SDK behind the Discover tab's "free gold", an ad service that
 * is not rebuilt here. It keeps the user id it is given and shows no wall: there are no offers.
 */
package com.norvivia.tools.os;

import android.content.Context;

public class tbcy {
	private static tbcy instance;
	private static boolean serverCallback;
	private String userId;

	public static synchronized tbcy getInstance(Context context) {
		if (instance == null) {
			instance = new tbcy();
		}
		return instance;
	}

	/** The user the offers' rewards go to. */
	public void bemg(String userId) {
		this.userId = userId;
	}

	/** Rewards reported to the app's server rather than kept by the SDK. */
	public static void beyg(boolean enabled) {
		serverCallback = enabled;
	}

	/** Shows the offers wall: no offers, nothing to show. */
	public void bfag() {
	}
}
