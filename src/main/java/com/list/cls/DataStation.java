/*
 * Keeps product images in a bounded in-memory cache and also as PNG files, named after the product
 * ID, in the app's private files directory. The single instance is built in the static initializer
 * and handed out by getDataStation, and its constructor creates the static cache. getBitmap checks
 * the cache, then decodes the file and caches the result; setBitmap and saveBitmapToMemory write
 * PNGs, and getBitmapFromMemory decodes one without the cache. All file access goes through
 * HotActivity's static context and appFilesDir, which must be set before any of these methods is
 * called.
 */
package com.list.cls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.anenativeapp.HotActivity;
import com.log.LogOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class DataStation {
	private static final int CACHE_IMG_SIZE = 36; // 缓存头像数
	private static DataStation station;
	private static BitmapCache bitmapCache;
	public static Set<String> idSet;

	static {
		idSet = new HashSet<String>();
		station = new DataStation();
	}

	private DataStation() {
		bitmapCache = new BitmapCache(CACHE_IMG_SIZE);
	}

	public static DataStation getDataStation() {
		return station;
	}

	public void setBitmap(String productID, Bitmap bitmap) {

		FileOutputStream fout = null;
		try {
			fout = HotActivity.context.openFileOutput(productID + ".png", Context.MODE_PRIVATE);

		} catch (Exception e) {
			LogOut.log("DataStation", "FileOutputStream created Exception");
		}
		if (fout != null) {
			LogOut.log("DataStation", "FileOutputStream created");
		} else {
			LogOut.log("DataStation", "FileOutputStream created failed");
			return;
		}
		// PNG is lossless, so quality 100 has no effect; a false result is only logged, and the
		// stream is still flushed and closed.
		Boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
		if (!b) {
			LogOut.log("DataStation", "compress failed");
		} else {
			LogOut.log("DataStation", "compress success");
		}
		try {
			fout.flush();
		} catch (IOException e) {
			LogOut.log("DataStation", "flush");
		}
		try {
			fout.close();
		} catch (IOException e) {
			LogOut.log("DataStation", "close");
		}
	}

	public Bitmap getBitmap(String productID) {
		// Only decoded files enter the cache: a missing file or a failed decode returns null and
		// caches nothing, so the next call tries the disk again.
		Bitmap ret = bitmapCache.get(productID);
		if (ret == null) {
			// The name is productID plus ".png", the same name setBitmap writes.
			File file = new File(HotActivity.appFilesDir + "/" + productID + ".png");

			if (!file.exists()) {
				LogOut.log("DataStation", "file not exist");
				return null;
			}
			try {
				ret = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (ret == null) {
					LogOut.log("DataStation", "getBitmapFromMemory ret==null!!!");
				} else {
					bitmapCache.put(productID, ret);
					LogOut.log("DataStation", "getBitmapFromMemory ret!=null");
				}
			} catch (Exception e) {
				LogOut.log("DataStation", "openFileOutput Exception");
				return null;
			}
		}
		LogOut.log("DataStation_getBitmap", "Already exist:" + productID);
		return ret;
	}

	private Bitmap defaultBitmap = null;

	public Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}

	public void setDefaultBitmap(Bitmap defaultBitmap) {
		// The first non-null bitmap stored wins, and later calls leave it unchanged.
		if (this.defaultBitmap == null) {
			this.defaultBitmap = defaultBitmap;
		}
	}

	public Bitmap getBitmapFromMemory(String productID, File file) {
		LogOut.log("DataStation", "getBitmapFromMemory:" + file.getName() + ":"
				+ HotActivity.context.getFilesDir().getAbsolutePath());

		Bitmap ret = null;
		FileInputStream in = null;

		try {
			in = HotActivity.context.openFileInput(productID + ".png");
			// An undecodable stream gives null rather than an exception, and the result is never
			// put in the cache.
			ret = BitmapFactory.decodeStream(in);
			LogOut.log("DataStation", "decodeStream");
		} catch (Exception e) {
			LogOut.log("DataStation", "getBitmapFromMemory exception");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (ret == null) {
			LogOut.log("DataStation", "getBitmapFromMemory ret==null");
		} else
			LogOut.log("DataStation", "getBitmapFromMemory ret!=null");
		return ret;
	}

	public int saveBitmapToMemory(Bitmap bmp, String fname) {
		int ret = 0;

		LogOut.log("DataStation", "saveBitmapToMemory:" + HotActivity.context.getFilesDir().getAbsoluteFile() + "/"
				+ fname);
		LogOut.log("DataStation", "saveBitmapToMemory");
		LogOut.log("DataStation", "exec");
		FileOutputStream fout = null;
		try {
			// Unlike setBitmap, the name is used as given with no ".png" added, and if the file
			// cannot be opened the method returns the initial value.
			fout = HotActivity.context.openFileOutput(fname, Context.MODE_PRIVATE);

		} catch (Exception e) {
			LogOut.log("DataStation", "Exception");
		}
		LogOut.log("DataStation", "FileOutputStream");
		if (fout == null) {
			return ret;
		}
		Boolean b = bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
		if (!b) {
			LogOut.log("DataStation", "compress failed");
		} else {
			LogOut.log("DataStation", "compress success");
		}
		try {
			fout.flush();
		} catch (IOException e) {
			LogOut.log("DataStation", "flush");
		}
		try {
			fout.close();
		} catch (IOException e) {
			LogOut.log("DataStation", "close");
		}

		LogOut.log("DataStation", "return");
		return ret;
	}
}
