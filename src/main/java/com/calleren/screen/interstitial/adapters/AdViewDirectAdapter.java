/*
 * Connects the direct-fill interstitial view to the interstitial manager with the same callback
 * pattern as the bid adapter, registered under network type 995. handle styles an InstlAdView with
 * the manager's extra colours and the ration fields, puts it in test mode when the run mode is
 * TEST, and subscribes this adapter. The view is kept in the static adFillView only when
 * onReceivedAd fires, which also builds its dialog from the ad data and hands it to the manager.
 * The ad is shown at once if a show was already requested, or later through showInstl or
 * getContent.
 */
package com.calleren.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.alleno.KyAdBaseView;
import com.alleno.interfaces.OnAdListener;
import com.alleno.kyview.InstlAdView;
import com.alleno.util.AdUtils;
import com.calleren.AdViewTargeting;
import com.calleren.common.AdLog;
import com.calleren.common.model.AdExtraStyle;
import com.calleren.common.model.AdRation;
import com.calleren.AdapterRegistry;
import com.calleren.adapters.AdViewAdapter;
import com.calleren.screen.AdReporter;
import com.calleren.screen.interstitial.AdInstlManager;
import com.calleren.screen.interstitial.AdInstlReportManager;

import java.util.HashMap;

public class AdViewDirectAdapter extends AdViewAdapter implements OnAdListener {

	public static final int NOTIFYRECEIVEADOK = 0 ;
	public static final int NOTIFYRECEIVEADERROR = 1 ;
	public static final int NOTIFYREFRESHGIF = 2 ;
	public static HashMap reportMaps;

	public static InstlAdView adFillView = null ;
	public static OnAdListener onAdListener = null ;
	
	private Activity activity = null ;
	
	private boolean isRecieved = false;
	private AdReporter adReportManager;
	/**
	 * Registration is gated on com.alleno.adbid.AdInstlBIDView being loadable; if Class.forName
	 * throws, type 995 is not registered.
	 */
	public static void load(AdapterRegistry registry) {
		try {
			Class viewClass = Class.forName("com.alleno.adbid.AdInstlBIDView");
			if (viewClass != null)
				registry.register(Integer.valueOf(networkType()), AdViewDirectAdapter.class);
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 995;
	}

	
	@Override
	public void clear() {
		// The null check is needed because adFillView is assigned only when an ad arrives; unlike
		// the bid adapter, clear does not dismiss through the manager.
		if(adFillView != null){
			adFillView.setDialogView(null);
		}
	}

	@Override
	public View getContent() {
		// Returns the dialog only once adFillView exists and either an ad is waiting or the mode
		// is USERCONTROL, so callers get null before the first ad arrives.
		if(adFillView != null && (isRecieved||(AdViewTargeting.getInstlControlMode() == AdViewTargeting.InstlControlMode.USERCONTROL && isRecieved == false))){
			return adFillView.getDialogView() ;
		}else{
			return null ;
		}
	}

	@Override
	public void handle() {
		AdExtraStyle extra = ((AdInstlManager)adInstlMgr.get()).extra;
		// Each colour is packed from 0 to 255 channels into an opaque ARGB int; for example,
		// 255,0,0 gives 0xFFFF0000.
		int deepDlgBgColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
		int titleColor = Color.rgb(extra.titleRed, extra.titleGreen, extra.titleBlue);
		// adFillView is only set once the ad has been received
		InstlAdView instlAdView = new InstlAdView(activity,  ((AdInstlManager)adInstlMgr.get()).keyAdView,
				ration.key2,ration.type,deepDlgBgColor,titleColor,ration.logo,AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST);
		// This subscription routes the received, click, close and failure callbacks back to this
		// adapter.
		instlAdView.setInstlAdListener(this) ;
		instlAdView.setHorizontalScrollBarEnabled(false);
		instlAdView.setVerticalScrollBarEnabled(false);
	}

	@Override
	public void initAdapter(AdInstlManager manager, AdRation adRation) {
		activity = manager.activityReference;
	}

	@Override
	public void onAdClicked(KyAdBaseView view) {
		AdLog.log("onAdClicked");
		if(adInstlMgr != null){
			if(adReportManager == null){
				adReportManager = new AdInstlReportManager((AdInstlManager)adInstlMgr.get());
			}
			adReportManager.reportClick(ration);
		}
	}

	@Override
	public void onAdClose(KyAdBaseView view) {
		AdLog.log("onAdClose");
		// Any exception, for example when the manager reference is null, is swallowed, so a late
		// close does nothing.
		try{
			((AdInstlManager)adInstlMgr.get()).AdDismiss();
			
		}catch(Exception e){
			
		}
	}

	@Override
	public void onAdClosedByUser(KyAdBaseView view) {
	}

	@Override
	public void onAdNotifyCustomCallback(ViewGroup group, int i, int i1) {
		
	}

	@Override
	public void onConnectFailed(KyAdBaseView view, String msg) {
		AdLog.log("onConnectFailed:" + msg);
		if(adInstlMgr != null){
			((AdInstlManager) adInstlMgr.get()).rotateThreadedPri();
		}
	}

	@Override
	public void onDisplayed(KyAdBaseView view) {
	}

	@Override
	public void onReceivedAd(KyAdBaseView view) {
		AdLog.log("onReceivedAd");
		adFillView = (InstlAdView) view ;
		isRecieved = true;
		// The dialog is built from the received ad data before getDialogView is passed to the
		// manager.
		adFillView.createInstlDialog(view.adsBean);
		((AdInstlManager)adInstlMgr.get()).AdReceiveAd(ration.type, adFillView.getDialogView()
				);
		// A show requested before the ad arrived is served here once; both flags are cleared so
		// showInstl does not show it again.
		if(AdViewAdapter.isShow){
			isRecieved = false ;
			AdViewAdapter.isShow = false ;
			if (AdViewTargeting.getInstlControlMode() == AdViewTargeting.InstlControlMode.UNSPECIFIED) {
				show(null);
		    } else {
			  AdUtils.log("You've setted USERCONTROL Mode,please care about onRecieved interface's result or handle getContentView() method");
		     }
		}
	}
	
	
	public void show(Context context) {
		if(adReportManager == null){
			adReportManager = new AdInstlReportManager((AdInstlManager)adInstlMgr.get());
		}
		adReportManager.reportImpression(ration);
		// The impression is reported even if showInstl returns false, and AdDisplay is called only
		// when it returns true.
		boolean shown = adFillView.showInstl(context);
		if (shown)
			((AdInstlManager) adInstlMgr.get()).AdDisplay();
	}

	@Override
	public void showInstl(Context context) {
		// A waiting ad is consumed only once: a repeat call finds isRecieved false and only runs
		// the base showInstl.
		if(isRecieved){
			isRecieved = false ;
			if (AdViewTargeting.getInstlControlMode() == AdViewTargeting.InstlControlMode.UNSPECIFIED) {
				show(context);
			} else {
				AdUtils.log("You've setted USERCONTROL Mode,please care about onRecieved interface's result or handle getContentView() method");
			}
		}
		super.showInstl(context);
	}

	
}
