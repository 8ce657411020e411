/*
 * Stand-in for one native ad of the iFly ad SDK (ad services are not rebuilt). The app's
 * KiflyAdsManager never has one: the SDK serves no ad here.
 */
package com.iflytek.voiceads;

import android.view.View;

public interface NativeADDataRef {
	String getImage();

	boolean onExposured(View view);

	boolean onClicked(View view);
}
