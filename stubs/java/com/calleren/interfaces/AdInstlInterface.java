/* Stand-in for the AdView mediation SDK's interstitial listener. */
package com.calleren.interfaces;

import android.view.View;

public interface AdInstlInterface {
	void onClickAd();

	void onAdDismiss();

	void onDisplayAd();

	void onReceivedAdFailed(String reason);

	void onReceivedAd(int adType, View adView);
}
