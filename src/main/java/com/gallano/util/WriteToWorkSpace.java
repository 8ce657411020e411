package com.gallano.util;

import android.app.Activity;

/**
 * Prepares the app's work space at start: its files folder, where the splash image and the
 * player's libraries are kept.
 */
public class WriteToWorkSpace {

	public WriteToWorkSpace(Activity activity) {
		activity.getFilesDir().mkdirs();
	}
}
