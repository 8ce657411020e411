/*
 * Loads one native ad and routes its outcome to a load listener. The constructor validates its
 * inputs and builds a requester and an action manager around a main-thread handler. loadNativeAd
 * hands that handler to the requester, and the messages that come back are split by the sign of
 * arg1 into error handling or response handling. A successful response fills nativeAdData and
 * clickUrl, which handleAction and trackImpression then use, so they belong after onLoadSuccess.
 * destroy drops the handler and the context and releases both helpers.
 */
package com.gallano.dm.android.nativeads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.gallano.dm.android.action.ActionManager;
import com.gallano.dm.android.device.ClientInfo;
import com.gallano.dm.android.model.request.AdParameter;
import com.gallano.dm.android.model.request.TrackingRequest;
import com.gallano.dm.android.model.response.AdCreativeInfo;
import com.gallano.dm.android.request.AdRequester;
import com.gallano.dm.android.request.AdRequesterFactory;
import com.gallano.dm.android.request.AdResponse;
import com.gallano.dm.android.stat.AdReporter;
import com.gallano.dm.android.util.Logger;

import java.lang.ref.WeakReference;

public class NativeAd {

	private static Logger logger = new Logger(
			NativeAd.class.getSimpleName());

	public interface NativeAdEventListener {
		public void onAdOverlayPresented(NativeAd activator);

		public void onAdOverlayDismissed(NativeAd activator);

		public void onLeaveApplication(NativeAd activator);
	}

	public interface NativeAdDataLoadListener {
		public void onLoadSuccess(NativeAd nativeAd);

		public void onLoadFailer(String errorCode);
	}

	/**
	 * Held weakly so this object does not keep the activity alive; trackImpression checks it
	 * before reporting.
	 */
	private final WeakReference<Context> contextRef;

	private AdRequester adRequester;

	private ActionManager actionManager;

	/**
	 * Copied from nativeAdData.clickActionUrl on a successful load and null before that.
	 */
	private String clickUrl;

	private NativeAdDataLoadListener loadListener;

	/**
	 * Set from every AdResponse message, including ones that carry a server error.
	 */
	private AdResponse adResponse;

	public NativeAdData nativeAdData;

	NativeAdEventListener eventListener;

	int loadCount = 0;

	public void setOnNativeAdEventListener(NativeAdEventListener listener) {
		this.eventListener = listener;
	}

	/*************
	 * Receives the network callbacks on the main thread
	 **************/
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// negative arg1 values are load error codes
			if (msg.arg1 < 0) {
				handleLoadError(msg);
			} else {
				// A non-negative arg1 (for example 0) means msg.obj should carry an AdResponse.
				handleLoadResponse(msg);
			}
		}
	};

	/*************
	 * handler onAction
	 **************/
	public void handleAction() {
		if (actionManager != null) {
			// Uses the click URL and response from the latest load; before any successful load
			// both are null.
			actionManager.performAction(clickUrl, adResponse);
		} else {
			logger.error("NativeAd ActionManage is null !");
		}
	}

	public NativeAd(Activity context, String publishId, String placementId,
			NativeAdDataLoadListener listener) {

		if (context == null) {
			throw new IllegalArgumentException("Context may not be null.");
		}
		if (TextUtils.isEmpty(publishId)) {
			throw new IllegalArgumentException("publishId may not be null.");
		}
		if (TextUtils.isEmpty(placementId)) {
			throw new IllegalArgumentException("placementId may not be null.");
		}
		if (listener == null) {
			throw new IllegalArgumentException(
					"NativeNetworkListener may not be null.");
		}
		contextRef = new WeakReference<Context>(context);
		// The constructor rejects a null listener, so the listener checks below always pass.
		loadListener = listener;
		Class<AdRequester> implClass = AdRequester.class;
		// The requester and client info get the application context, while ActionManager gets the
		// activity plus the same main-thread handler used for loading.
		ClientInfo clientInfo = new ClientInfo(context.getApplicationContext());
		adRequester = AdRequesterFactory.create(implClass, context.getApplicationContext(), clientInfo,
				publishId, placementId);
		actionManager = new ActionManager(context, handler,
				clientInfo, publishId, placementId);
	}

	/**
	 * 释放资源
	 */
	public void destroy() {
		try {
			if (handler != null) {
				// After destroy the handler and requester are null, so loadNativeAd must not be
				// called again.
				handler = null;
			}
			if (contextRef != null) {
				contextRef.clear();
			}
			if (actionManager != null) {
				actionManager.release();
			}
			if (adRequester != null) {
				adRequester.release();
				adRequester = null;
			}
		} catch (Exception e) {
			// Exceptions thrown while releasing are logged and not rethrown, so destroy does not
			// propagate them.
			logger.printException(e);
		}
	}

	/*************
	 * Handles the loaded ad response
	 * 
	 * @param msg
	 **************/
	final void handleLoadResponse(Message msg) {
		if (msg.obj instanceof AdResponse) {
			adResponse = (AdResponse) msg.obj;
			if (adResponse != null) {
				// For a server error, the shared enum's message becomes the code and the text
				// joined by " || ". For example, code 500 with message "x" gives "500 || x".
				if (adResponse.error != null) {
					String errorMsg=adResponse.error.getMessage();
					NativeAdError.SERVER_RETURN_ERROR.setMessage(""+adResponse.code+" || "+errorMsg);
					if (loadListener != null) {
						loadListener.onLoadFailer(NativeAdError.SERVER_RETURN_ERROR.toString());
						return ;
					}
				}
				// Success needs both creativeInfo and its nativeAdData to be non-null; otherwise
				// control falls through to the generic failure below.
				if (adResponse.creativeInfo != null && adResponse != null) {
					nativeAdData = adResponse.creativeInfo.nativeAdData;
					if (nativeAdData != null) {
						clickUrl = nativeAdData.clickActionUrl;
						if (loadListener != null) {
							loadListener.onLoadSuccess(this);
							return ;
						}
					}
				}
			}
		}
		// Reached when msg.obj is not an AdResponse or the response holds no usable ad data.
		if (loadListener != null) {
			loadListener.onLoadFailer(NativeAdError.CALLBACK_NULLPOINTEREXCEPTION.toString());
		}
	}

	/*************
	 * CallBack Error
	 * 
	 * @param msg
	 **************/
	final void handleLoadError(Message msg) {
		if (loadListener != null) {
			int errorCode=msg.arg1;
			logger.debug("callBackLoadError error code :"+errorCode);
			// Any code outside -1 to -8, for example -9, is reported as UNSPECIFIED.
			NativeAdError adError=NativeAdError.UNSPECIFIED;
			switch (errorCode) {
				case -1:
					adError=NativeAdError.CONNECTION_ERROR;
					break;
				case -2:
					adError=NativeAdError.INVALID_REQUEST_URL;
					break;
				case -3:
					adError=NativeAdError.UNEXPECTED_RESPONSE_CODE;
					break;
				case -4:
					adError=NativeAdError.UNSPECIFIED;
					break;
				case -5:
					adError=NativeAdError.RECEIVE_BODY_IOEXCEPTION;
					break;
				case -6:
					adError=NativeAdError.CONNECTION_TIMEOUT;
					break;
				case -7:
					adError=NativeAdError.INVALID_JSON;
					break;
				case -8:
					adError=NativeAdError.EMPTY_AD_RESPONSE;
					break;
				default:
					break;
			}
			loadListener.onLoadFailer(adError.toString());
		}
	}

	/*************
	 * ImpressionUrl
	 **************/
	public void trackImpression() {
		// Needs a live context and a loaded response with creative info, so it only works after a
		// successful load.
		if (contextRef.get() != null && adResponse != null
				&& adResponse.creativeInfo != null) {
			AdCreativeInfo acreative = adResponse.creativeInfo;
			TrackingRequest.Event metrics = new TrackingRequest()
					.newEvent();
			// An empty impression URL sends nothing, and the report below is skipped too.
			if (TextUtils.isEmpty(acreative.impressionUrl)) {
				logger.error("trackImpression imp url is null ");
			} else {
				metrics.setUrl(acreative.impressionUrl);
				metrics.setExtra(acreative.impressionExtra);
				metrics.setTag("");
				adRequester.sendTracking(metrics);
				// This report goes out separately from the tracking request sent just above.
				AdReporter.report(contextRef.get(), adResponse.creativeInfo.reportInfo);
			}
		} else {
			logger.error("trackImpression context is null or mAdResponse is null or AdCreativeInfo is null");
		}
	}

	public NativeAdData getNativeAdData() {
		return nativeAdData;
	}

	public void loadNativeAd() {
		AdParameter adParameter = new AdParameter();
		adParameter.extra="";
		// The result arrives later through the handler on the main thread, not as a return value.
		adRequester.loadAd(handler,adParameter);
	}

	public Bitmap loadBitmap(String iconImgUrl) {
		// Returns null once destroy has cleared the requester.
		if (adRequester != null) {
			return adRequester.loadBitmap(iconImgUrl);
		}
		return null;
	}

}
