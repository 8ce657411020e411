/*
 * Runs when the interstitial dialog is cancelled. It restores the orientation ShowListener saved
 * in savedOrientation, tells instlAdListener the ad closed, and clears onAdInstlListener. The
 * stored context must be an Activity, because it is cast for the orientation call.
 */
package com.alleno.kyview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.alleno.interfaces.OnAdInstlListener;

final class CancelListener implements DialogInterface.OnCancelListener {
    private Context context;
    private InstlAdView ad;

    CancelListener(InstlAdView instlAdView, Context activity) {
        this.ad = instlAdView;
        this.context = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Restore the orientation saved when the dialog was shown
        ((Activity) this.context).setRequestedOrientation(this.ad.savedOrientation);
        if (this.ad.instlAdListener != null) {
            this.ad.instlAdListener.onAdClose(this.ad);
        }
        if (this.ad.onAdInstlListener != null) {
            OnAdInstlListener listener = this.ad.onAdInstlListener;
            InstlAdView view = this.ad;
            this.ad.onAdInstlListener = null;
        }
    }
}
