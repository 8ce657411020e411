package com.gallano.util;

import android.content.Context;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * Platform checks of the player screens.
 */
public class AndroidUtil {

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isICSOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** A device without hardware back and home keys shows an on-screen navigation bar. */
	public static boolean hasNavBar() {
		return isICSOrLater() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
				&& !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
	}

	/** Honeycomb-era tablets (API 11-16, 600dp and wider) have one bar for status and navigation. */
	public static boolean hasCombBar(Context context) {
		return isHoneycombOrLater() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
				&& context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
