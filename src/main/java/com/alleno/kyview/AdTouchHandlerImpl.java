/*
 * Handles touches on the web view of an HTML interstitial. If the network is up, a touch opens the
 * ad, either through a confirmation dialog or straight through handleClick, depending on the
 * server's confirm flag.
 */
package com.alleno.kyview;

import android.content.Context;
import android.view.MotionEvent;

import com.alleno.bean.AdsBean;
import com.alleno.bean.ApplyAdBean;
import com.alleno.bean.RetAdBean;
import com.alleno.util.AdUtils;
import com.alleno.util.AdWebView;

final class AdTouchHandlerImpl extends AdWebView.AdTouchHandler {
    private InstlAdView ad;

    AdTouchHandlerImpl(InstlAdView kyAdView, Context context, AdsBean adsBean, RetAdBean retAdBean, ApplyAdBean applyAdBean) {
        super(context, adsBean, retAdBean, applyAdBean);
        this.ad = kyAdView;
    }

    @Override
    public final void onAdTouch(MotionEvent event) {
        // Touches while offline are dropped, so nothing opens and no click is reported.
        if (AdUtils.isNetworkAvailable(this.ad.getContext())) {
            if (this.ad.retAdBean.getConfirm() == 1) {
                this.ad.createConfirmDialog(this.ad.getContext(), null);
            } else {
                this.ad.handleClick(null, null);
            }
        }
    }
}
