/* Stand-in for the AdView mediation SDK's splash listener. */
package com.calleren.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface AdSpreadInterface {
	void onAdDisplayAd();

	void onAdReceived(View adView);

	void onAdSpreadPrepareClosed();

	void onAdClosedByUser();

	void onAdNotifyCustomCallback(ViewGroup notify, int time, int space);

	void onAdReceiveFailed(String reason);

	void onAdClosedAd();
}
