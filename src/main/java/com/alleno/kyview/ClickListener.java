/*
 * Click listener for the banner view. A click opens the ad only when it has a click URL and the
 * network is up. It goes through a confirmation dialog when the confirm flag is 1, and through
 * handleClick otherwise.
 */
package com.alleno.kyview;

import android.view.View;

import com.alleno.util.AdUtils;

final class ClickListener implements View.OnClickListener {
    private KyAdView ad;

    ClickListener(KyAdView kyAdView) {
        this.ad = kyAdView;
    }

    @Override
    public final void onClick(View v) {
        if (this.ad.adsBean.getClickUrl() != null && AdUtils.isNetworkAvailable(this.ad.getContext())) {
            if (this.ad.retAdBean.getConfirm() == 1) {
                this.ad.createConfirmDialog(this.ad.getContext(), null);
            } else {
                this.ad.handleClick(null, null);
            }
        }
    }
}
