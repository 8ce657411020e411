/*
 * Touch handler whose onAdTouch does nothing, so touches on a web view using it never open the ad
 * or report a click.
 */
package com.alleno.kyview;

import android.content.Context;
import android.view.MotionEvent;

import com.alleno.bean.AdsBean;
import com.alleno.bean.ApplyAdBean;
import com.alleno.bean.RetAdBean;
import com.alleno.util.AdWebView;

final class BlankTouchHandler extends AdWebView.AdTouchHandler {
    BlankTouchHandler(KyAdView kyAdView, Context context, AdsBean adsBean, RetAdBean retAdBean, ApplyAdBean applyAdBean) {
        super(context, adsBean, retAdBean, applyAdBean);
    }

    @Override
    public final void onAdTouch(MotionEvent event) {
    }
}
