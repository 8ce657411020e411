/*
 * Makes AdReporter's abstract notify methods and click and impression reports forward to the
 * interstitial listener, each doing nothing while no listener is set.
 */
package com.calleren.screen.interstitial;

import android.view.View;

import com.calleren.util.model.AdRation;
import com.calleren.screen.AdReporter;

public class AdInstlReportManager extends AdReporter {

	public AdInstlReportManager(AdInstlManager instlManager) {
		super(instlManager);
	}

	public void notifyClickAd() {
		if (getInstlInterface() != null) {
			getInstlInterface().onClickAd();
		}

	}

	public void notifyDismissAd() {
		if (getInstlInterface() != null) {
			getInstlInterface().onAdDismiss();
		}

	}

	public void notifyDisplayAd(View paramView) {

		if (getInstlInterface() != null) {
			getInstlInterface().onDisplayAd();
		}

	}

	public void notifyFailedAd() {

		if (getInstlInterface() != null) {
			// Without a message, the listener receives an empty string.
			getInstlInterface().onReceivedAdFailed("");
		}

	}

	public void notifyFailedAd(String paramString) {

		if (getInstlInterface() != null) {
			getInstlInterface().onReceivedAdFailed(paramString);
		}

	}

	public void notifyReceiveAd(int paramInt, View paramView) {

		if (getInstlInterface() != null) {
			getInstlInterface().onReceivedAd(paramInt, paramView);
		}

	}

	public void reportClick(AdRation paramAdRation) {
		super.reportClick(paramAdRation);
		// The soft reference may already be cleared, so the manager is used only when get()
		// returns it.
		AdInstlManager localAdInstlManager = (AdInstlManager) getAdInstlManager()
				.get();
		// 插屏广生的clicked动作，非内置广生的点击
		if (localAdInstlManager != null) {
			localAdInstlManager.AdClicked();
		}

	}

	public void reportImpression(AdRation paramAdRation) {
		super.reportImpression(paramAdRation);
	}
}
