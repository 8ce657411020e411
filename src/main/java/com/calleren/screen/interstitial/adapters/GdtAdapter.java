/*
 * Wraps the com.qq.e InterstitialAd as interstitial network type 24. initAdapter has to run first,
 * because it creates the ad object that handle then attaches a listener to and loads. The
 * listener's callbacks feed the manager: a received ad is reported with no view and shown at once
 * if a show is already pending. Clicks are reported and close the popup, a back press dismisses
 * the ad, and the no-argument failure triggers rotation.
 */
package com.calleren.screen.interstitial.adapters;

import android.app.Activity;

import com.calleren.AdViewTargeting;
import com.calleren.common.AdLog;
import com.calleren.common.model.AdRation;
import com.calleren.AdapterRegistry;
import com.calleren.adapters.AdViewAdapter;
import com.calleren.screen.AdReporter;
import com.calleren.screen.interstitial.AdInstlManager;
import com.calleren.screen.interstitial.AdInstlReportManager;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;

public class GdtAdapter extends AdViewAdapter {
	private Activity context ;
	//插屏广告
	InterstitialAd iad;
	boolean isRecieved = false;
	AdReporter adReportManager;

	public static void load(AdapterRegistry registry) {
		try {
			Class listenerClass = Class.forName("com.qq.e.ads.InterstitialAdListener");
			if (listenerClass != null)
				registry.register(Integer.valueOf(networkType()), GdtAdapter.class);
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 24;
	}

	@Override
	public void clear() {

	}

	@Override
	public void handle() {
		// iad is null until initAdapter has run, so handle relies on that call order.
		iad .setAdListener(new InterstitialAdListener() {

			@Override
			public void onFail() {
				// Only this no-argument failure rotates to another network; onFail(int) below only
				// logs the code.
				if(adInstlMgr!=null){
					// 轮序调度
					((AdInstlManager) adInstlMgr.get()).rotateThreadedPri();
				}
			}

			@Override
			public void onClicked() {
				AdLog.log("onAdClicked");
				if(adInstlMgr != null){
					if(adReportManager == null){
						adReportManager = new AdInstlReportManager((AdInstlManager)adInstlMgr.get());
					}
					adReportManager.reportClick(ration);
					// The popup is closed only after the click has been reported.
					iad.closePopupWindow();
				}
			}

			@Override
			public void onBack() {
				AdLog.log("onBack()-> AdDismiss()");
				if (adInstlMgr != null && adInstlMgr.get() != null)
					((AdInstlManager) adInstlMgr.get()).AdDismiss();
			}

			@Override
			public void onAdReceive() {
				isRecieved = true;
				AdLog.log("onAdReceive()");
				((AdInstlManager) adInstlMgr.get()).AdReceiveAd(ration.type, null);
				if(AdViewAdapter.isShow){
					isRecieved = false ;
					AdViewAdapter.isShow = false ;
					// Unlike the other two adapters, there is no control-mode check, so a pending
					// show is always served here.
					show() ;
				}
			}

			@Override
			public void onExposure() {

			}

			@Override
			public void onFail(int code) {
				AdLog.log("onFail:" + code);
			}
		});
		iad.loadAd();
	}

	@Override
	public void initAdapter(final AdInstlManager adInstlMgr, final AdRation ration) {
		context = adInstlMgr.activityReference ;
		AdRequest request=new AdRequest();//广告请求
		if(AdViewTargeting.getRunMode()==AdViewTargeting.RunMode.TEST){
			request.setTestAd(true);
		}else{
			request.setTestAd(false);
		}
		// The ad object is built from the manager's activity and the ration's key and key2.
		iad = new InterstitialAd(context, ration.key,
				ration.key2);// 第一个参数为应用的上下文
	}
	
	public void show() {
		// The impression is reported after iad.show() returns, whatever it displayed, and the
		// reporter is created lazily.
		iad.show();
		if(adReportManager == null){
			adReportManager = new AdInstlReportManager((AdInstlManager)adInstlMgr.get());
		}
		AdLog.log("show()->adReportManager.reportImpression");
		adReportManager.reportImpression(ration);
	}
}
