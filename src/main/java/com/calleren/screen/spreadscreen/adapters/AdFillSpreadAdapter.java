package com.calleren.screen.spreadscreen.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.alleno.KyAdBaseView;
import com.alleno.adbid.AdSpreadBIDView;
import com.alleno.interfaces.OnAdListener;
import com.calleren.AdViewTargeting;
import com.calleren.AdapterRegistry;
import com.calleren.util.AdLog;
import com.calleren.util.model.AdRation;
import com.calleren.adapters.AdViewAdapter;
import com.calleren.screen.interstitial.AdInstlManager;
import com.calleren.screen.spreadscreen.AdSpreadManager;
import com.calleren.screen.spreadscreen.AdSpreadReportManager;

/**
 * Adapter for network type 997, backed by AdSpreadBIDView. The adapter acts as that view's
 * listener.
 */
public class AdFillSpreadAdapter extends AdViewAdapter implements OnAdListener {
	private AdSpreadBIDView adViewRTBSpread = null;
	private AdSpreadManager adSpreadManager;
	private AdSpreadReportManager adReportManager;

	/**
	 * Registers only when AdSpreadBIDView can be loaded. Otherwise ClassNotFoundException is
	 * swallowed and type 997 stays unregistered.
	 */
	public static void load(AdapterRegistry registry) {
		try {
			Class clazz = Class.forName("com.alleno.adbid.AdSpreadBIDView");
			if (clazz != null) {
				registry.register(networkType(), AdFillSpreadAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 997;
	}

	@Override
	public void handle() {
		this.adSpreadManager = (AdSpreadManager) this.adSpreadMgr.get();
		if (this.adSpreadManager != null) {
			Activity activity = this.adSpreadManager.activityReference;
			if (activity != null) {
				this.adViewRTBSpread = new AdSpreadBIDView(activity,
						this.adSpreadManager.keyAdView, (View) this.adSpreadManager.spreadParentView.get(),
						997);
				AdViewTargeting.AdSpreadSettleType type = AdViewTargeting.getAdSpreadSettleType();
				// Any settle type other than SPREAD_CPM is sent as CPC.
				this.adViewRTBSpread.setSpreadSettleType(type == AdViewTargeting.AdSpreadSettleType.SPREAD_CPM ? KyAdBaseView.SettleType.CPM : KyAdBaseView.SettleType.CPC);
				// The soft reference may be cleared. The logo is set only when both the reference
				// and its drawable exist.
				if (this.adSpreadManager.getSpreadLogoDrawable() != null && this.adSpreadManager.getSpreadLogoDrawable().get() != null) {
					this.adViewRTBSpread.setLogo((Drawable) this.adSpreadManager.getSpreadLogoDrawable().get());
				}

				if (this.adSpreadManager.getSpreadBackgroundColor() != null && this.adSpreadManager.getSpreadBackgroundColor() != null) {
					this.adViewRTBSpread.getParentLayout().setBackgroundDrawable(this.adSpreadManager.getSpreadBackgroundColor());
				}

				// The listener is attached after logo and background are applied.
				this.adViewRTBSpread.setSpreadAdListener(this);
			}
		}
	}

	@Override
	public void initAdapter(AdInstlManager adManager, AdRation ration) {
	}

	@Override
	public void onAdClicked(KyAdBaseView adView) {
		AdLog.logInfo("onAdClicked");
		if (this.adSpreadMgr != null) {
			// The report manager is created lazily on the first click or display, then reused.
			if (this.adReportManager == null) {
				this.adReportManager = new AdSpreadReportManager(
						(AdSpreadManager) this.adSpreadMgr.get());
			}
			this.adReportManager.reportClick(ration);
		}
	}

	@Override
	public void onAdClosedByUser(KyAdBaseView adView) {
		AdLog.logInfo("onAdClose");
		if (this.adSpreadManager != null) {
			this.adSpreadManager.AdDismissByUser();
		}
	}

	@Override
	public void onAdClose(KyAdBaseView adView) {
		AdLog.logInfo("onAdClose");
		if (this.adSpreadManager != null) {
			this.adSpreadManager.AdDismiss();
		}
	}

	@Override
	public void onAdNotifyCustomCallback(ViewGroup notify, int time, int space) {
		AdLog.logInfo("onAdCustomCallback");
		if (this.adSpreadManager != null) {
			this.adSpreadManager.AdCustomNotify(notify, time, space);
		}
	}

	@Override
	public void onConnectFailed(KyAdBaseView adView, String msg) {
		// msg must be non-null. REQUEST_TIMEOUT triggers no rotation, while any other failure
		// rotates through the priority chain.
		AdLog.logInfo("onConnectFailed:" + msg);
		if (this.adSpreadMgr != null && !msg.equals("REQUEST_TIMEOUT")) {
			((AdSpreadManager) this.adSpreadMgr.get())
					.rotateThreadedPri();
		}
	}

	@Override
	public void onDisplayed(KyAdBaseView adView) {
		if (this.adReportManager == null) {
			this.adReportManager = new AdSpreadReportManager((AdSpreadManager) this.adSpreadMgr.get());
		}
		this.adReportManager.reportImpression(ration);
	}

	@Override
	public void onReceivedAd(KyAdBaseView adView) {
		// Exceptions from the manager callback are printed and not passed back into the bid view.
		try {
			AdLog.logInfo("onReceivedAd");
			if (this.adSpreadManager != null) {
				this.adSpreadManager.AdReceiveAd(adView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopSpreadAd() {
		adViewRTBSpread.cancelAd();
	}

}
