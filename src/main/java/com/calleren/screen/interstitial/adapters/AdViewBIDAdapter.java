/*
 * Connects the bid interstitial view to the interstitial manager. load registers this class under
 * network type 998 when the bid view class can be loaded, initAdapter takes the manager's
 * activity, and handle builds the view and subscribes this adapter as its listener. The view's
 * callbacks then drive the manager: onReceivedAd hands over the dialog view and either shows it at
 * once or leaves it for a later showInstl or getContent call. The view is held in a static field,
 * so every instance shares whichever view was built or received last, while isRecieved marks an ad
 * that has arrived but has not been shown yet.
 */
package com.calleren.screen.interstitial.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alleno.KyAdBaseView;
import com.alleno.adbid.AdInstlBIDView;
import com.alleno.interfaces.OnAdListener;
import com.alleno.util.AdUtils;
import com.calleren.AdViewTargeting;
import com.calleren.common.AdLog;
import com.calleren.common.model.AdRation;
import com.calleren.AdapterRegistry;
import com.calleren.adapters.AdViewAdapter;
import com.calleren.screen.AdReporter;
import com.calleren.screen.interstitial.AdInstlManager;
import com.calleren.screen.interstitial.AdInstlReportManager;

import java.util.HashMap;

public class AdViewBIDAdapter extends AdViewAdapter implements OnAdListener {

	public static final int NOTIFYRECEIVEADOK = 0 ;
	public static final int NOTIFYRECEIVEADERROR = 1 ;
	public static final int NOTIFYREFRESHGIF = 2 ;
	public static HashMap reportMaps;

	public static AdInstlBIDView adInstlBIDView = null ;
	public static OnAdListener onAdListener = null ;
	
	private Context context = null ;
	
	private boolean isRecieved = false;
	private AdReporter adReportManager;
	/**
	 * Registration depends only on Class.forName succeeding; a ClassNotFoundException leaves the
	 * registry untouched, so type 998 gets no adapter.
	 */
	public static void load(AdapterRegistry registry) {
		try {
			Class viewClass = Class.forName("com.alleno.adbid.AdInstlBIDView");
			if (viewClass != null)
				registry.register(Integer.valueOf(networkType()), AdViewBIDAdapter.class);
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 998;
	}

	
	@Override
	public void clear() {
		try {
			// If adInstlBIDView is still null, the exception is swallowed here and AdDismiss is
			// never reached.
			adInstlBIDView.setDialogView(null);
			if (adInstlMgr != null)
				((AdInstlManager) adInstlMgr.get()).AdDismiss();
		} catch (Exception e) {
		}
		
	}

	@Override
	public View getContent() {
		// Reduces to isRecieved or USERCONTROL mode: in USERCONTROL the app pulls the dialog
		// itself whatever the flag says, while in other modes the result is null once the waiting
		// ad has been consumed.
		if(isRecieved||(AdViewTargeting.getInstlControlMode() == AdViewTargeting.InstlControlMode.USERCONTROL && isRecieved == false)){
			return adInstlBIDView.getDialogView() ;
		}else{
			return null ;
		}
	}

	@Override
	public void handle() {
		AdLog.log("Into AdBid");
		AdInstlManager manager = (AdInstlManager)adInstlMgr.get();
		if (manager != null) {
			boolean isclick = false;
			// isclick is true only for the CANCLOSED switcher and is passed into the view's
			// constructor.
			if (AdViewTargeting.getInstlSwitcher() == AdViewTargeting.InstlSwitcher.CANCLOSED) {
				isclick = true;
			}
			adInstlBIDView = new AdInstlBIDView(context, manager.keyAdView,
				networkType(), isclick);
			adInstlBIDView.setInstlAdListener(this);
		}
	}

	@Override
	public void initAdapter(AdInstlManager manager, AdRation adRation) {
		context = manager.activityReference;
	}

	@Override
	public void onAdClicked(KyAdBaseView view) {
		AdLog.log("onAdClicked");
		// The reporter is created lazily on the first click or impression and then reused; without
		// a manager reference the click is not reported.
		if(adReportManager == null && adInstlMgr != null){
			adReportManager = new AdInstlReportManager((AdInstlManager)adInstlMgr.get());
		}
		if(adReportManager != null){
			adReportManager.reportClick(ration);
		}
	}

	@Override
	public void onAdClose(KyAdBaseView view) {
		AdLog.log("onAdClose");
		if (adInstlMgr != null && adInstlMgr.get() != null)
			((AdInstlManager)adInstlMgr.get()).AdDismiss();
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
		// A connection failure calls the manager's rotateThreadedPri, the same step the other
		// interstitial adapters take on failure.
		if (adInstlMgr != null) {
			((AdInstlManager) adInstlMgr.get()).rotateThreadedPri();
		}
	}

	@Override
	public void onDisplayed(KyAdBaseView view) {
	}

	@Override
	public void onReceivedAd(KyAdBaseView view) {
		AdLog.log("onReceivedAd");
		isRecieved = true;
		// The view reported by the callback replaces the static one, so getContent and show use
		// that instance.
		adInstlBIDView = (AdInstlBIDView) view ;
		((AdInstlManager)adInstlMgr.get()).AdReceiveAd(ration.type, adInstlBIDView.getDialogView()
				);
		// isShow means a show was requested before the ad arrived; clearing it and isRecieved
		// makes this received ad serve that request exactly once.
		if(AdViewAdapter.isShow){
			isRecieved = false ;
			AdViewAdapter.isShow = false ;
			// Only UNSPECIFIED mode shows automatically, and show(null) passes no context to the
			// view.
			if (AdViewTargeting.getInstlControlMode() == AdViewTargeting.InstlControlMode.UNSPECIFIED) {
				show(null);
		    } else {
			  AdUtils.log("You've setted USERCONTROL Mode,please care about onRecieved interface's result or handle getContentView() method");
		     }
		}
	}
	@Override
	public void reportClickAd(){
		super.reportClickAd() ;
		// The click is forwarded to the bid view after the base class has handled it.
		adInstlBIDView.clickAd();
	}
	@Override
	public void reportImpressionAd() {
		super.reportImpressionAd();
		try{
			// Any exception, such as a null manager or view, is swallowed, and the log line runs
			// only if both reports complete.
			if(adReportManager == null){
				adReportManager = new AdInstlReportManager((AdInstlManager)adInstlMgr.get());
			}
			adReportManager.reportImpression(ration);
			adInstlBIDView.reportImpression();
			AdLog.log("reportImpressionAd");
		}catch(Exception e){
			
		}
	}
	
	public void show(Context context) {
		if(adReportManager == null){
			adReportManager = new AdInstlReportManager((AdInstlManager)adInstlMgr.get());
		}
		// The impression is reported before the view is asked to display, so it counts even when
		// showInstl returns false; AdDisplay fires only when it returns true.
		adReportManager.reportImpression(ration);
		boolean shown = adInstlBIDView.showInstl(context);
		if (shown)
			((AdInstlManager) adInstlMgr.get()).AdDisplay();
	}

	@Override
	public void showInstl(Context context) {
		// A waiting ad is consumed once: a second call finds isRecieved false and goes straight to
		// the base showInstl, which runs in every case.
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
