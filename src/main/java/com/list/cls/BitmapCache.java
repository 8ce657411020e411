package com.list.cls;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the capacity most recently used bitmaps.
 */
public class BitmapCache {
	private final Map<String, Bitmap> map;

	public BitmapCache(final int capacity) {
		map = new LinkedHashMap<String, Bitmap>(capacity, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized Bitmap get(String key) {
		return map.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		map.put(key, bitmap);
	}
}
