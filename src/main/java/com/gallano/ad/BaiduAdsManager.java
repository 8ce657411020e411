package com.gallano.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * The exit popup's Baidu ad. The Baidu ad SDK is not in this build (ad services are not
 * rebuilt): no ad is ever loaded, so isLoadAdReady() stays false and the popup never shows one.
 */
public class BaiduAdsManager {
	public interface OnAdDismissedListener {
		void onDismissed();
	}

	public interface OnAdShowListener {
		void onShow();
	}

	public static void init(Activity activity) {
	}

	public static void requestADS() {
	}

	public static Boolean isLoadAdReady() {
		return false;
	}

	/** Puts the loaded ad into parent; without one it stays empty. */
	public static void ShowAd(RelativeLayout parent) {
	}

	/** Told when the shown ad closes itself; with no ad, never. */
	public static void setOnAdDismissedListener(OnAdDismissedListener l) {
	}

	public static void removeOnAdDismissedListener() {
	}

	/** Told when the ad shows; with no ad, never. */
	public static void setOnAdShowListener(OnAdShowListener l) {
	}
}
