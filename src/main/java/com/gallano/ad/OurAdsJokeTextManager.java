package com.gallano.ad;

import air.fyzb3.R;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The jokes the exit popup shows when no ad is ready: the app's own list (array exit_jokes),
 * read once. It is never empty.
 */
public class OurAdsJokeTextManager {
	private static ArrayList<String> jokes = new ArrayList<String>();

	public static void init(Activity activity) {
		if (jokes.isEmpty()) {
			jokes.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.exit_jokes)));
		}
	}

	public static ArrayList<String> getJokesList() {
		return jokes;
	}
}
