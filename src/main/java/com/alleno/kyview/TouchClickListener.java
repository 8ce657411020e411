/*
 * Touch listener on the interstitial's image web view. On a touch with action code 1, it opens the
 * ad through the confirmation dialog or handleClick. It reads the click URL from the AdsBean
 * passed in and the confirm flag from the view's retAdBean.
 */
package com.alleno.kyview;

import android.view.MotionEvent;
import android.view.View;

import com.alleno.bean.AdsBean;
import com.alleno.util.AdUtils;

final class TouchClickListener implements View.OnTouchListener {
    private InstlAdView ad;
    private AdsBean adBean;

    TouchClickListener(InstlAdView instlAdView, AdsBean adsBean) {
        this.ad = instlAdView;
        this.adBean = adsBean;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 1) {
            if (this.adBean.getClickUrl() != null && AdUtils.isNetworkAvailable(this.ad.getContext())) {
                if (this.ad.retAdBean.getConfirm() == 1) {
                    this.ad.createConfirmDialog(this.ad.getContext(), null);
                } else {
                    this.ad.handleClick(null, null);
                }
            }
        }
        // The touch is never consumed, so the view's own handling still runs.
        return false;
    }
}
