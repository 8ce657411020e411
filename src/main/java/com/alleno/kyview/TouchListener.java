/*
 * Touch listener for the banner view. It acts like ClickListener but only on touch events with
 * action code 1, so other steps of a gesture are ignored.
 */
package com.alleno.kyview;

import android.view.MotionEvent;
import android.view.View;

import com.alleno.util.AdUtils;

final class TouchListener implements View.OnTouchListener {
    private KyAdView ad;

    TouchListener(KyAdView kyAdView) {
        this.ad = kyAdView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 1) {
            if (this.ad.adsBean.getClickUrl() != null && AdUtils.isNetworkAvailable(this.ad.getContext())) {
                if (this.ad.retAdBean.getConfirm() == 1) {
                    this.ad.createConfirmDialog(this.ad.getContext(), null);
                } else {
                    this.ad.handleClick(null, null);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
