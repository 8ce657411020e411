/*
 * Keeps a set of video ads described by a JSON config, downloads each ad's video and picture into
 * a private ads directory, and hands out one ready ad at a time. update runs parseConfig and then
 * updateLocalTpAds on one worker thread: parseConfig swaps in a new id-to-ad map with display
 * counts restored from shared preferences, and updateLocalTpAds deletes files of dropped ads and
 * downloads the missing ones. Callers use acquireFyTpAdMaterial, then adDisplayed, then
 * releaseFyTpAdMaterial; the ad id held between acquire and release is not deleted by cleanup.
 * Per-ad display state is stored in the "fytpad" preferences under ID_ plus the ad id.
 */
package com.gallano.fytpad;

import android.app.Activity;

import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FyTpAdManager {
	private static FyTpAdManager instance = null;

	private static String AD_DIRECTORY = "fyTpAds";
	private static String AD_VIDEO_SUFFIX = ".mp4";
	private static String AD_PIC_SUFFIX = ".jpg";
	private static String ID_PREFIX = "ID_";
	/**
	 * Default daily cap per ad, used when the config omits displayTimePerDay.
	 */
	private static int DISPLAY_TIME_PER_DAY = 1;

	private File adsDirectoryFile = null;

	private boolean enableTpAd = false;
	private Object fyTpMapSync = new Object();
	private Object workerThreadSync = new Object();
	private Thread workerThread = null;
	/**
	 * Id of the ad last handed out by acquireFyTpAdMaterial; cleanup skips its files until
	 * releaseFyTpAdMaterial clears it.
	 */
	private String lockTpAdId = null;
	private Object lockTpAdIdSync = new Object();

	/**
	 * Replaced as a whole by parseConfig, so readers holding fyTpMapSync see either the old map or
	 * the new one.
	 */
	private LinkedHashMap<String, FyTpAd> fyTpMap = new LinkedHashMap<String, FyTpAd>();
	private int DisplayTimePerDay = DISPLAY_TIME_PER_DAY;

	private FyTpAdManager() {
		adsDirectoryFile = new File(GlobalConfig.instance()
				.getApplicationContext().getFilesDir().getAbsoluteFile(),
				AD_DIRECTORY);
		if (!adsDirectoryFile.exists())
			adsDirectoryFile.mkdir();
	}

	public static FyTpAdManager i() {
		if (instance == null) {
			instance = new FyTpAdManager();
		}
		return instance;
	}

	/**
	 * At most one worker runs; a call made while one is running is dropped along with its JSON.
	 */
	public void update(final JSONObject jo) {
		synchronized (workerThreadSync) {
			if (workerThread == null) {
				workerThread = new Thread() {
					@Override
					public void run() {
						if (parseConfig(jo)) {
							updateLocalTpAds();
						}
						// Cleared under the same lock so the next update call can start a new
						// worker.
						synchronized (workerThreadSync) {
							workerThread = null;
						}
					}
				};
				workerThread.start();
			}
		}
	}
	
	public class FyTpAdMaterial {
		public String id;
		public String videoPath;
		public String mainPicPath;
		public CoolApp coolApp;
	}
	
	/**
	 * Lock order here is fyTpMapSync then lockTpAdIdSync, the same as in updateLocalTpAds.
	 */
	public FyTpAdMaterial acquireFyTpAdMaterial() {
		if (!enableTpAd)
			return null;
		synchronized (fyTpMapSync) {
			synchronized (lockTpAdIdSync) {
				Iterator<FyTpAd> it = fyTpMap.values().iterator();
				ArrayList<FyTpAd> list = new ArrayList<FyTpAd>();
				while (it.hasNext()) {
					FyTpAd adx = it.next();
					// With the default cap of 1, each downloaded ad qualifies once per day.
					if (adx.displayInfo.isReady
							&& adx.displayInfo.DisplayNum < this.DisplayTimePerDay)
						list.add(adx);
				}
				if (list.isEmpty())
					return null;

				int size = list.size();
				// Math.random() is in [0, 1), so the index stays in range; e.g. 3 candidates and
				// 0.7 give index 2.
				FyTpAd ad = list.get((int) (Math.random() * size));

				FyTpAdMaterial material = new FyTpAdMaterial();
				material.id = ad.id;
				material.videoPath = new File(
						adsDirectoryFile, ad.id + AD_VIDEO_SUFFIX)
						.getAbsolutePath();
				material.mainPicPath = new File(
						adsDirectoryFile, ad.id + AD_PIC_SUFFIX)
						.getAbsolutePath();
				material.coolApp = CoolAppDownloadManager.getInstance().getCoolAppById(ad.coolAppId);
				
				// No ad id is locked when the linked app is not found.
				if (material.coolApp == null) {
					return null;
				} else {
					lockTpAdId = ad.id;
					return material;
				}
			}
		}
	}
	
	/**
	 * Takes the id from the acquired material; unknown ids are ignored. The raised count is saved
	 * so the daily cap holds across restarts.
	 */
	public void adDisplayed(String id) {
		synchronized (fyTpMapSync) {
			FyTpAd ad = fyTpMap.get(id);
			if (ad == null)
				return;
			ad.displayInfo.lastDisplayTime = System.currentTimeMillis();
			ad.displayInfo.DisplayNum++;
			SharedPreferenceUtil.saveString(
					GlobalConfig.instance().getApplicationContext(),
					"fytpad", ID_PREFIX + ad.id, ad.displayInfo.toJsonString());
		}
	}
	
	public FyTpAdView getFyTpAdView(Activity activity, FyTpAdMaterial fyTpAdMaterial) {
		return new FyTpAdView(activity, fyTpAdMaterial);
	}
	
	public void releaseFyTpAdMaterial() {
		synchronized (lockTpAdIdSync) {
			lockTpAdId = null;
		}
	}

	/**
	 * Runs on the worker thread after parseConfig. It returns at once when ads are disabled, so
	 * files are kept in that case.
	 */
	private void updateLocalTpAds() {
		if (!enableTpAd)
			return;

		File[] adsFiles = adsDirectoryFile.listFiles();

		synchronized (fyTpMapSync) {
			for (int i = 0; i < adsFiles.length; i++) {
				File file = adsFiles[i];
				// The id is the file name up to its last dot, e.g. "abc.mp4" gives "abc", so an
				// ad's video and picture map to the same id.
				String id = file.getName().substring(0,
						file.getName().lastIndexOf("."));
				if (!fyTpMap.containsKey(id)) {
					synchronized (lockTpAdIdSync) {
						if (StringUtils.notEquals(id, lockTpAdId)) {
							delFile(file);
							SharedPreferenceUtil.removeKey(GlobalConfig.instance()
									.getApplicationContext(), "fytpad",
									ID_PREFIX + id);
						}
					}
				}
			}
		}

		adsFiles = adsDirectoryFile.listFiles();

		int errorTime = 0;
		// Each pass picks the first ad in map order that is not ready. A failed download leaves
		// that ad not ready, so it is picked again, and the loop stops after three failures in
		// total.
		while (true) {
			FyTpAd tpAdx = null;
			synchronized (fyTpMapSync) {
				Iterator<FyTpAd> it = fyTpMap.values().iterator();
				while (it.hasNext()) {
					FyTpAd tpx = it.next();
					if (!tpx.displayInfo.isReady) {
						tpAdx = tpx;
						break;
					}
				}
			}

			if (tpAdx == null)
				return;

			if (!downloadFytpAd(tpAdx)) {
				errorTime++;
			}

			if (errorTime >= 3)
				break;
		}
	}

	/**
	 * Old files are deleted first so no stale copy is used. The picture is fetched only after the
	 * video succeeds, and only when both succeed is the ad marked ready with a zero count and
	 * saved.
	 */
	private boolean downloadFytpAd(FyTpAd fyTpAd) {
		boolean rs = true;
		File fyTpAdVideoFile = new File(adsDirectoryFile, fyTpAd.id
				+ AD_VIDEO_SUFFIX);
		File fyTpAdPicFile = new File(adsDirectoryFile, fyTpAd.id
				+ AD_PIC_SUFFIX);
		if (fyTpAdVideoFile.exists())
			fyTpAdVideoFile.delete();
		if (fyTpAdPicFile.exists())
			fyTpAdPicFile.delete();
		if (download(fyTpAd.videoUrl, fyTpAdVideoFile)
				&& download(fyTpAd.mainPicUrl, fyTpAdPicFile)) {
			makeReadable(fyTpAdVideoFile);
			makeReadable(fyTpAdPicFile);
			fyTpAd.displayInfo.isReady = true;
			fyTpAd.displayInfo.DisplayNum = 0;
			fyTpAd.displayInfo.lastDisplayTime = 0;
			SharedPreferenceUtil.saveString(GlobalConfig.instance()
					.getApplicationContext(), "fytpad", ID_PREFIX + fyTpAd.id,
					fyTpAd.displayInfo.toJsonString());
		} else {
			rs = false;
		}
		return rs;
	}

	/** chmod 644, waiting for the command to end. A failure is ignored. */
	private static void makeReadable(File file) {
		try {
			Process p = Runtime.getRuntime().exec("chmod 644 " + file.getAbsolutePath());
			try {
				p.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				p.destroy();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Succeeds only if the bytes read equal the Content-Length header; a missing header gives -1,
	 * which never matches. Both timeouts are 5 seconds.
	 */
	private boolean download(String urlstr, File file) {
		boolean success = false;
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		int fileSize = 0;
		int readSize = 0;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;

		try {
			url = new URL(urlstr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.connect();
			fileSize = conn.getContentLength();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			fos = new FileOutputStream(file);

			byte[] buffer = new byte[1024];
			int len;
			while (-1 != (len = bis.read(buffer))) {
				fos.write(buffer, 0, len);
				readSize += len;
			}
			if (fileSize == readSize)
				success = true;
			else
				success = false;
		} catch (Exception e) {
			if (file.exists())
				file.delete();
			success = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogOut.trace("Error while closing inputstream");
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					LogOut.trace("Error while closing bis");
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogOut.trace("Error while closing fos");
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					LogOut.trace("Error while disconnect HttpURLConnection");
				}
			}
		}

		return success;
	}

	/**
	 * Loads saved state for the ad and resets the count when the last display fell on a different
	 * day of the year, e.g. day 40 against today's day 41 gives 0, saved back at once.
	 */
	private int getDisplayInfo(FyTpAd fyTpAd) {
		String value = SharedPreferenceUtil.getString(GlobalConfig.instance()
				.getApplicationContext(), "fytpad", ID_PREFIX + fyTpAd.id, null);
		fyTpAd.displayInfo = FyTpDisplayInfo.fromJsonString(value);
		Calendar c = Calendar.getInstance();
		int nowday = c.get(Calendar.DAY_OF_YEAR);
		c.setTimeInMillis(fyTpAd.displayInfo.lastDisplayTime);
		int perday = c.get(Calendar.DAY_OF_YEAR);
		if (nowday != perday) {
			fyTpAd.displayInfo.DisplayNum = 0;
			SharedPreferenceUtil.saveString(GlobalConfig.instance()
					.getApplicationContext(), "fytpad", ID_PREFIX + fyTpAd.id,
					fyTpAd.displayInfo.toJsonString());
			return 0;
		} else
			return fyTpAd.displayInfo.DisplayNum;
	}

	static class FyTpDisplayInfo {
		boolean isReady;
		long lastDisplayTime;
		int DisplayNum;

		String toJsonString() {
			JSONObject jo = new JSONObject();
			try {
				jo.put("isReady", isReady);
				jo.put("lastDisplayTime", lastDisplayTime);
				jo.put("DisplayNum", DisplayNum);
			} catch (JSONException e) {
				return null;
			}
			return jo.toString();
		}

		/**
		 * If parsing throws, the defaults stay: not ready, time 0, count 0, so the ad is
		 * downloaded again.
		 */
		static FyTpDisplayInfo fromJsonString(String jsonString) {
			FyTpDisplayInfo i = new FyTpDisplayInfo();
			try {
				JSONObject jo = new JSONObject(jsonString);
				i.isReady = jo.optBoolean("isReady", false);
				i.lastDisplayTime = jo.optLong("lastDisplayTime", 0);
				i.DisplayNum = jo.optInt("DisplayNum", 0);
			} catch (Exception e) {
			}
			return i;
		}
	}

	public class FyTpAd {
		String id;
		String videoUrl;
		String coolAppId;
		String mainPicUrl;
		FyTpDisplayInfo displayInfo;

		public FyTpAd(String id, String videoUrl, String mainPicUrl,
				String coolAppId) {
			this.id = id;
			this.videoUrl = videoUrl;
			this.mainPicUrl = mainPicUrl;
			this.coolAppId = coolAppId;
		}
	}

	/**
	 * Compares canonical paths, so an id that holds path parts such as ".." and resolves outside
	 * the ads directory is rejected.
	 */
	private boolean isInAdsDirectory(File file) {
		try {
			String base = adsDirectoryFile.getCanonicalPath();
			String parent = file.getCanonicalFile().getParent();
			return base.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}

	private void delFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * "enabled" and, when enabled, "fyTpAdList" are required; if either is missing, or any other
	 * step throws, ads are disabled, the map is emptied and false stops the update.
	 */
	private boolean parseConfig(JSONObject wholeJsonObject) {
		try {
			enableTpAd = wholeJsonObject.getBoolean("enabled");
			DisplayTimePerDay = wholeJsonObject.optInt("displayTimePerDay",
					DISPLAY_TIME_PER_DAY);

			// When disabled, the old map is left in place and updateLocalTpAds returns without
			// work.
			if (!enableTpAd)
				return true;

			JSONArray jsonArray = wholeJsonObject.getJSONArray("fyTpAdList");
			LinkedHashMap<String, FyTpAd> temHashMap = new LinkedHashMap<String, FyTpAd>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tpAdJsonObject = jsonArray.getJSONObject(i);
				String id = tpAdJsonObject.optString("id", null);
				String videoUrl = tpAdJsonObject.optString("videoUrl", null);
				String coolAppId = tpAdJsonObject.optString("coolAppId",
						null);
				String mainPicUrl = tpAdJsonObject
						.optString("mainPicUrl", null);

				// Entries missing any of the four fields are skipped, not treated as errors.
				if (StringUtils.isEmpty(id) || StringUtils.isEmpty(videoUrl)
						|| StringUtils.isEmpty(coolAppId)
						|| StringUtils.isEmpty(mainPicUrl))
					continue;
				if (!isInAdsDirectory(new File(adsDirectoryFile, id
						+ AD_VIDEO_SUFFIX))
						|| !isInAdsDirectory(new File(adsDirectoryFile, id
								+ AD_PIC_SUFFIX)))
					continue;
				FyTpAd tpAd = new FyTpAd(id, videoUrl, mainPicUrl, coolAppId);
				getDisplayInfo(tpAd);
				temHashMap.put(id, tpAd);
			}

			// The new map is built outside the lock and swapped in one step; a duplicate id keeps
			// the last entry.
			synchronized (fyTpMapSync) {
				fyTpMap = temHashMap;
			}
		} catch (Exception e) {
			enableTpAd = false;
			synchronized (fyTpMapSync) {
				fyTpMap.clear();
			}
			return false;
		}

		return true;
	}
}
