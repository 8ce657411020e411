/*
 * Stand-in for the InMobi SDK's native ad (ad services are not rebuilt): every load answers "no
 * fill" on the main thread, so there is no content to show, bind or click.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class InMobiNative {
	public interface NativeAdListener {
		void onAdLoadSucceeded(InMobiNative ad);

		void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

		void onAdDismissed(InMobiNative ad);

		void onAdDisplayed(InMobiNative ad);

		void onUserLeftApplication(InMobiNative ad);
	}

	private final NativeAdListener listener;

	public InMobiNative(Activity activity, long placementId, NativeAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus("No fill"));
			}
		});
	}

	/** The loaded ad's JSON; none. */
	public Object getAdContent() {
		return null;
	}

	public static void bind(View view, InMobiNative ad) {
	}

	public static void unbind(View view) {
	}

	public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
	}
}
