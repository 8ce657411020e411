package com.gallano.ad;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.util.GlobalConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The app's own ad: one prefetched screenshot of a VIP cool app. Like OurAdsJokeImgManager, each
 * bitmap is handed out once and the next fetch starts; getCurrentApp names the app of the
 * bitmap last handed out.
 */
public class OurAdsCoolAppManager {
	private static Bitmap bitMap = null;
	private static CoolApp loadedApp = null;
	private static CoolApp currentApp = null;
	private static boolean downloading = false;
	private static RequestQueue mQueue;
	private static final Random random = new Random();

	public static void init() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(GlobalConfig.instance().getApplicationContext());
		}
		DownloadImage();
	}

	public static Bitmap getLoacalBitmap() {
		Bitmap tempBitmap = bitMap;
		currentApp = loadedApp;
		bitMap = null;
		DownloadImage();
		return tempBitmap;
	}

	public static CoolApp getCurrentApp() {
		return currentApp;
	}

	/** Picks one screenshot of one VIP app at random; at most one request in flight. */
	private static void DownloadImage() {
		if (downloading || mQueue == null) {
			return;
		}
		List<CoolApp> apps = new ArrayList<CoolApp>();
		List<CoolApp> vipApps = CoolAppDownloadManager.getInstance().getVipApps();
		if (vipApps != null) {
			for (CoolApp app : vipApps) {
				if (app.getImageUrls() != null && app.getImageUrls().length > 0) {
					apps.add(app);
				}
			}
		}
		if (apps.isEmpty()) {
			return;
		}
		final CoolApp app = apps.get(random.nextInt(apps.size()));
		String[] urls = app.getImageUrls();
		downloading = true;
		ImageRequest imageRequest = new ImageRequest(urls[random.nextInt(urls.length)],
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						bitMap = response;
						loadedApp = app;
						downloading = false;
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						downloading = false;
					}
				});
		imageRequest.setShouldCache(false);
		mQueue.add(imageRequest);
	}
}
