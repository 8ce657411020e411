/*
 * Close-button handler for the interstitial. It cancels the dialog only if it is showing, which
 * also runs the dialog's CancelListener.
 */
package com.alleno.kyview;

import android.view.View;

final class DialogCancelListener implements View.OnClickListener {
    private InstlAdView ad;

    DialogCancelListener(InstlAdView kyAdView) {
        this.ad = kyAdView;
    }

    @Override
    public final void onClick(View v) {
        if (this.ad.dialog != null && this.ad.dialog.isShowing()) {
            this.ad.dialog.cancel();
        }
    }
}
