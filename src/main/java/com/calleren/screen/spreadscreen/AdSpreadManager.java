package com.calleren.screen.spreadscreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.alleno.util.AdUtils;
import com.calleren.util.AdLog;
import com.calleren.adapters.AdViewAdapter;
import com.calleren.screen.AdReporter;
import com.calleren.screen.AdViewManager;

import java.lang.ref.SoftReference;
import java.util.concurrent.TimeUnit;

/**
 * Splash-screen ad manager. It picks the next ration from the config manager and hands it to the
 * adapter layer. Adapter events go to the spread interface held by the report manager.
 */
public class AdSpreadManager extends AdViewManager {
	/**
	 * Notify types saved by setSpreadNotifyType. That method stores any int without checking it
	 * against these values.
	 */
	public static final int NOTIFY_NULL = 0;
	public static final int NOTIFY_NUM = 1;
	public static final int NOTIFY_TEXT = 2;
	public static final int NOTIFY_CUSTOM = 3;

	@Override
	public void setBackgroundColor(int color) {
		setBackgroundDrawable(new ColorDrawable(color));
	}

	@Override
	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		this.spreadBackground = backgroundDrawable;
	}

	@Override
	public Drawable getSpreadBackgroundColor() {
		return spreadBackground;
	}

	@Override
	public SoftReference getSpreadLogoDrawable() {
		return spreadLogoDrawable;
	}

	@Override
	public void setLogo(int resId) {
		// Decodes the bitmap at call time, so context must already be set by the superclass
		// constructor.
		setLogo(new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId)));
	}

	@Override
	public void setLogo(Drawable logo) {
		this.spreadLogoDrawable = new SoftReference<Drawable>(logo);
	}

	public AdSpreadManager(Activity context, String keyAdView, ViewGroup spreadParentView) {
		super(context, keyAdView, spreadParentView);
		adSpreadReportManager = new AdSpreadReportManager(this);
		AdReporter.getAppInfo(context);
	}

	@Override
	public void impressionAdReport() {
	}

	@Override
	public void clickAdReport() {
	}

	public void notifySpreadAdStop() {
		AdViewAdapter.stopSpread();
	}

	public void setSpreadNotifyType(Context context, int type) {
		// Mode 0 is private. commit() writes synchronously, so the value is on disk before this
		// returns.
		SharedPreferences sp = context.getSharedPreferences("sp_spread_info", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("notify_type", type);
		editor.commit();
	}

	@Override
	public void handle() {
		try {
			if (nextRation == null) {
				AdLog.logDebug("nextRation is null!");
				AdFailed("AD_ALL_FAILED");
			} else {
				if (!AdUtils.isNetworkAvailable(context)) {
					AdLog.logInfo("network is unavailable");
					scheduler.schedule(new RotatePriTask(this), 5, TimeUnit.SECONDS);
				} else {
					AdLog.logDebug(String.format("Showing ad:\nname: %s", nextRation.name));
					AdViewAdapter.handleSpread(this, nextRation);
				}
			}
		} catch (Throwable e) {
			AdLog.logError("Caught an exception in adapter:", e);
			rollover();
		}
	}

	/**
	 * position is ignored. Each callback below does nothing when no spread interface is set.
	 */
	public void AdReceiveAd(int position, View ad) {
		if (adSpreadReportManager.getSpreadInterface() != null) {
			adSpreadReportManager.getSpreadInterface().onAdReceived(ad);
		}
	}

	public void AdReceiveAd(View ad) {
		if (adSpreadReportManager.getSpreadInterface() != null) {
			adSpreadReportManager.getSpreadInterface().onAdReceived(ad);
		}
	}

	public void AdDismiss() {
		if (adSpreadReportManager.getSpreadInterface() != null) {
			adSpreadReportManager.getSpreadInterface().onAdSpreadPrepareClosed();
		}
	}

	public void AdDismissByUser() {
		if (adSpreadReportManager.getSpreadInterface() != null) {
			adSpreadReportManager.getSpreadInterface().onAdClosedByUser();
		}
	}

	public void AdCustomNotify(ViewGroup notify, int time, int space) {
		if (adSpreadReportManager.getSpreadInterface() != null) {
			adSpreadReportManager.getSpreadInterface().onAdNotifyCustomCallback(notify, time, space);
		}
	}

	public void AdFailed(String reason) {
		if (adSpreadReportManager.getSpreadInterface() != null) {
			adSpreadReportManager.getSpreadInterface().onAdReceiveFailed(reason);
		}
	}

	@Override
	public void rollover() {
		nextRation = adSpreadcfglManager.getRollover();

		handler.post(new HandleTask(this));
	}

	@Override
	public void rotateAd() {
		AdLog.logInfo("Rotating Ad");
		nextRation = adSpreadcfglManager.getRation();

		handler.post(new HandleTask(this));
	}

	@Override
	public void rotatePriAd() {
		AdLog.logInfo("Rotating Pri Ad");
		nextRation = adSpreadcfglManager.getRollover();

		handler.post(new HandleTask(this));
	}

	@Override
	public void destroy() {
	}
}
