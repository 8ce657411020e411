/*
 * Runs when the interstitial dialog appears. It reports an impression, saves the activity's
 * requested orientation into savedOrientation, and requests a fixed orientation matching the
 * current display rotation. CancelListener later restores the saved value. The stored context must
 * be an Activity.
 */
package com.alleno.kyview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.alleno.KyAdBaseView;
import com.alleno.interfaces.OnAdInstlListener;

final class ShowListener implements DialogInterface.OnShowListener {
    private Context context;
    private InstlAdView ad;

    ShowListener(InstlAdView instlAdView, Context activity) {
        this.ad = instlAdView;
        this.context = activity;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        KyAdBaseView.reportImpression(this.ad.adsBean, this.ad.retAdBean, this.ad.applyAdBean);
        if (this.ad.onAdInstlListener != null) {
            OnAdInstlListener listener = this.ad.onAdInstlListener;
            InstlAdView view = this.ad;
        }
        // Lock the orientation to the current rotation while the dialog is shown
        this.ad.savedOrientation = ((Activity) this.context).getRequestedOrientation();
        // Each of the four rotation values maps to one fixed orientation request. Any other value
        // leaves the orientation unlocked, though savedOrientation is still overwritten.
        switch (((Activity) this.context).getWindowManager().getDefaultDisplay().getRotation()) {
            case 0:
                ((Activity) this.context).setRequestedOrientation(1);
                return;
            case 1:
                ((Activity) this.context).setRequestedOrientation(0);
                return;
            case 2:
                ((Activity) this.context).setRequestedOrientation(9);
                return;
            case 3:
                ((Activity) this.context).setRequestedOrientation(8);
                return;
            default:
                return;
        }
    }
}
