/*
 * Intercepts link navigation in a banner ad's web view. When the ad's redirect value is positive,
 * no link loads in place, and a confirmation dialog opens instead if the network is up. Otherwise
 * the web view loads the link itself.
 */
package com.alleno.kyview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alleno.util.AdUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class AdUrlClient extends WebViewClient {
    private KyAdView ad;

    AdUrlClient(KyAdView kyAdView) {
        super();
        this.ad = kyAdView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        String myUrl = null;
        if (this.ad.adsBean.getTemplate().intValue() == 4) {
            try {
                if (-1 != url.indexOf("?url=")) {
                    myUrl = url.substring(0, url.indexOf("?url="));
                    url = url.substring(url.indexOf("?url=") + 5);
                    myUrl = myUrl + "?url=";
                    url = URLEncoder.encode(url, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // True is returned even when offline, so the page still does not navigate and nothing
        // opens.
        if (this.ad.adsBean.getRedirect().intValue() > 0) {
            if (AdUtils.isNetworkAvailable(this.ad.getContext())) {
                this.ad.createConfirmDialog(this.ad.getContext(), null);
            }
            return true;
        }
        return false;
    }
}
