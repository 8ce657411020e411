package com.calleren.screen.spreadscreen;

import android.view.View;

import com.calleren.util.model.AdRation;
import com.calleren.screen.AdReporter;

/**
 * Maps reporter events onto the spread interface. Failure and click notifications are not
 * forwarded.
 */
public class AdSpreadReportManager extends AdReporter {

	public AdSpreadReportManager(final AdSpreadManager adViewMgr) {
		super(adViewMgr);
	}

	@Override
	public void notifyDisplayAd(View ration) {
		if (getSpreadInterface() != null) {
			getSpreadInterface().onAdDisplayAd();
		}
	}

	@Override
	public void notifyReceiveAd(int state, View ration) {
		if (getSpreadInterface() != null) {
			getSpreadInterface().onAdReceived(ration);
		}
	}

	@Override
	public void notifyFailedAd(String errMsg) {
	}

	@Override
	public void notifyFailedAd() {
	}

	@Override
	public void notifyClickAd() {
	}

	@Override
	public void notifyDismissAd() {
		if (getSpreadInterface() != null) {
			getSpreadInterface().onAdClosedAd();
		}
	}

	@Override
	public void reportImpression(AdRation ration) {
		super.reportImpression(ration);
	}

	@Override
	public void reportClick(AdRation ration) {
		super.reportClick(ration);
	}
}
