package com.list.cls;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Browsing history in SharedPreferences. Each key is the save time in milliseconds as a string,
 * and each value is a Product's JSON.
 */
public class HistoryPreference {

	private static SharedPreferences sharedPref;
	private static Context context;
	private static HistoryPreference instanceHistoryPreference;
	private static int history_max_number = 15;

	public static HistoryPreference getInstance(Context _context) {
		// The context is replaced on every call, but the preferences file is opened with the first
		// context only.
		context = _context;
		if (instanceHistoryPreference == null) {
			instanceHistoryPreference = new HistoryPreference();
			sharedPref = context.getSharedPreferences("historyPrefrence", Context.MODE_PRIVATE);
		}

		return instanceHistoryPreference;
	}

	/**
	 * Drops any earlier entry with the same cid. When 15 or more other entries remain, it also drops the
	 * oldest, then stores the product under the current time. Any exception, such as a non-numeric
	 * key or bad JSON, skips the commit, so nothing is saved.
	 */
	public void saveProgram(Product product) {

		try {
			SharedPreferences.Editor editor = sharedPref.edit();
			Map<String, ?> savedProgram = sharedPref.getAll();
			long currentTime = System.currentTimeMillis();
			// keys are save timestamps; track the oldest one for eviction
			String shouldBeRemoved = "0";
			int duplicatesRemoved = 0;
			for (Entry<String, ?> entry : savedProgram.entrySet()) {
				if (Long.parseLong(entry.getKey()) < Long.parseLong(shouldBeRemoved) || shouldBeRemoved == "0") {
					shouldBeRemoved = entry.getKey();
				}
				if (Product.fromJson(entry.getValue().toString()).getCid().equals(product.getCid())) {
					editor.remove(entry.getKey());
					duplicatesRemoved++;
				}
			}
			if (savedProgram.size() - duplicatesRemoved >= history_max_number && shouldBeRemoved != null) {
				editor.remove(shouldBeRemoved);
			}
			// Two saves in the same millisecond share a key, and the later one replaces the
			// earlier.
			editor.putString(String.valueOf(currentTime), product.toJson());
			editor.commit();
		} catch (Exception e) {
		}

	}

	public ArrayList<Product> getHistoryList() {

		ArrayList<Product> sortedProgramList = new ArrayList<Product>();
		// If sorting fails the result is empty. If a value fails to parse, the items added before
		// it are still returned.
		try {
			Map<String, ?> savedProgram = sharedPref.getAll();

			List<Entry<String, ?>> list = new ArrayList<Entry<String, ?>>(savedProgram.entrySet());
			// newest first
			Collections.sort(list, new Comparator<Entry<String, ?>>() {

				public int compare(Entry<String, ?> o1, Entry<String, ?> o2) {
					return Long.compare(Long.parseLong(o2.getKey()), Long.parseLong(o1.getKey()));
				}
			});
			for (Entry<String, ?> entry : list) {
				sortedProgramList.add(Product.fromJson(entry.getValue().toString()));
			}
		} catch (Exception e) {
		}
		return sortedProgramList;
	}
}
