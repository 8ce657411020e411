/*
 * Wraps one InMobi native ad for one of two placements and reports its state through public flags
 * that callers poll. The constructor builds the ad with a listener. load() requests an ad at most
 * once per 20 seconds and resets both load flags. On success the icon URL is parsed from the ad's
 * JSON content. For the fullscreen placement, a background task then posts AD_SHOW, one
 * AD_SHOWTIME_SUB per second, and finally AD_SHOW_END to the caller's Handler. Failure, dismissal,
 * display and leaving the app set LOAD_NOT_SUCCESS, which ends that countdown early, and also post
 * AD_SHOW_END for fullscreen.
 */
package com.gallano.ad;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.gallano.util.LogOut;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiAdsManager {
    private static final String TAG = "inMobiTest";
    /**
     * Indexed by placement type: FULLSCREEN_AD (0) and EXIT_AD (1). Any other type makes the
     * constructor throw ArrayIndexOutOfBoundsException.
     */
    private static final long placementID[] = {
            1487251770600L,//fullscreen
            1490831897371L, //exit
    };

    public static final int FULLSCREEN_AD = 0;
    public static final int EXIT_AD = 1;

    private InMobiNative mNativeAds;
    /**
     * Becomes true only after the icon URL has been read from the ad content. A JSON error leaves
     * it false.
     */
    public boolean LOAD_SUCCESS = false;
    /**
     * Set by the failure, dismiss, display and leave-application callbacks. The countdown loop
     * also reads it as its stop signal, and load() clears it.
     */
    public boolean LOAD_NOT_SUCCESS = false;
    public boolean IS_BIND = false;
    public String imageUrl = "";
    private int OwnplacementTYPE = FULLSCREEN_AD;
    /**
     * Starts at -1 so the first load() always passes the 20-second gap check.
     */
    private long lastLoadTime = -1;
    /**
     * Message codes posted to the caller's Handler; they are only sent for the fullscreen
     * placement.
     */
    public static final int AD_SHOW_END = 10;
    public static final int AD_SHOWTIME_SUB = 11;
    public static final int AD_SHOW = 12;

    /**
     * mHandler may be null, in which case no messages are sent. AD_SHOW_TIME is the number of
     * one-second countdown ticks.
     */
    public InMobiAdsManager(Activity context, final int placementTYPE, final Handler mHandler, final int AD_SHOW_TIME) {
        OwnplacementTYPE = placementTYPE;
        InMobiNative nativeAd = new InMobiNative(context,
                placementID[placementTYPE],
                new InMobiNative.NativeAdListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                        LogOut.i(TAG, "onAdLoadSucceeded " + placementTYPE);
                        try {
                            // The ad content must be a JSON string holding an "icon" object with a
                            // "url" key. If either is missing, a JSONException is logged and no
                            // countdown starts.
                            JSONObject contentJson = new JSONObject((String) inMobiNative.getAdContent());
                            JSONObject icon = contentJson.getJSONObject("icon");
                            imageUrl = icon.getString("url");
                            LOAD_SUCCESS = true;

                            if (placementTYPE == FULLSCREEN_AD && mHandler != null) {
                                //开始倒计时
                                AsyncTask<Object, Object, Object> confirmTask = new AsyncTask<Object, Object, Object>() {
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        try {

                                            mHandler.sendEmptyMessage(AD_SHOW);

                                            int AD_SHOWTIME_RES = AD_SHOW_TIME;
                                            // For example, with AD_SHOW_TIME 5 and no stop, the
                                            // handler gets five AD_SHOWTIME_SUB messages about a
                                            // second apart, then AD_SHOW_END. If a callback sets
                                            // LOAD_NOT_SUCCESS during the third sleep, the loop
                                            // exits after that sleep. Because that callback also
                                            // sent AD_SHOW_END, the handler can see AD_SHOW_END
                                            // twice. A value of 0 or less sends AD_SHOW and then
                                            // AD_SHOW_END at once.
                                            while (AD_SHOWTIME_RES > 0 && !LOAD_NOT_SUCCESS) {
                                                AD_SHOWTIME_RES--;
                                                mHandler.sendEmptyMessage(AD_SHOWTIME_SUB);
                                                Thread.sleep(1000);
                                            }

                                            // Skipped if the sleep throws, because the exception
                                            // is caught silently.
                                            mHandler.sendEmptyMessage(AD_SHOW_END);
                                        } catch (Exception e) {
                                        }
                                        return null;
                                    }
                                };
                                confirmTask.execute();
                            }
                        } catch (JSONException jsonException) {
                            LogOut.i(TAG, jsonException.toString());
                        }
                    }

                    @Override
                    public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                        LogOut.i(TAG, "Failed to load ad. " + placementTYPE + inMobiAdRequestStatus.getMessage());
                        LOAD_NOT_SUCCESS = true;

                        if (placementTYPE == FULLSCREEN_AD && mHandler != null) {
                            //通知结束
                            mHandler.sendEmptyMessage(AD_SHOW_END);
                        }
                    }

                    @Override
                    public void onAdDismissed(InMobiNative inMobiNative) {
                        LogOut.i(TAG, "onAdDismissed. " + placementTYPE);
                        LOAD_NOT_SUCCESS = true;

                        if (placementTYPE == FULLSCREEN_AD && mHandler != null) {
                            //通知结束
                            mHandler.sendEmptyMessage(AD_SHOW_END);
                        }
                    }

                    @Override
                    public void onAdDisplayed(InMobiNative inMobiNative) {
                        LogOut.i(TAG, "onAdDisplayed. " + placementTYPE);
                        // Display is treated like dismissal: it stops any running countdown and
                        // ends the show for the handler.
                        LOAD_NOT_SUCCESS = true;

                        if (placementTYPE == FULLSCREEN_AD && mHandler != null) {
                            //通知结束
                            mHandler.sendEmptyMessage(AD_SHOW_END);
                        }
                    }

                    @Override
                    public void onUserLeftApplication(InMobiNative inMobiNative) {
                        LogOut.i(TAG, "onUserLeftApplication. " + placementTYPE);
                        LOAD_NOT_SUCCESS = true;

                        if (placementTYPE == FULLSCREEN_AD && mHandler != null) {
                            //通知结束
                            mHandler.sendEmptyMessage(AD_SHOW_END);
                        }
                    }
                });
        mNativeAds = nativeAd;
    }

    public void load() {
        // Throttles requests to one per 20 seconds. Calls inside that window are ignored, and both
        // flags keep their old values.
        if (mNativeAds != null && System.currentTimeMillis() - lastLoadTime > 20000L) {
            LOAD_SUCCESS = false;
            LOAD_NOT_SUCCESS = false;
            lastLoadTime = System.currentTimeMillis();
            LogOut.i(TAG, "load " + OwnplacementTYPE);
            mNativeAds.load();
        }
    }

    public void bind(View root) {
        // IS_BIND makes repeated bind calls no-ops until unbind() runs.
        if (mNativeAds != null && !IS_BIND) {
            LogOut.i(TAG, "bind " + OwnplacementTYPE);
            InMobiNative.bind(root, mNativeAds);
            IS_BIND = true;
        }
    }

    public void unbind(View root) {
        if (mNativeAds != null && IS_BIND) {
            LogOut.i(TAG, "unbind " + OwnplacementTYPE);
            // Unbinding takes only the view, so it must be the same root that was passed to
            // bind().
            InMobiNative.unbind(root);
            IS_BIND = false;
        }
    }

    public void reportAdClickAndOpenLandingPage() {
        if (mNativeAds != null) {
            LogOut.i(TAG, "report " + OwnplacementTYPE);
            // Passes null as the argument, so no extra click parameters are reported.
            mNativeAds.reportAdClickAndOpenLandingPage(null);
        }
    }
}
