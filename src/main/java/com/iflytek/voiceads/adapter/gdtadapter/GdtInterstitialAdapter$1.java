/*
 * Relays interstitial ad events to the owning GdtInterstitialAdapter's mListener. It shows the ad
 * as soon as the ad arrives, and back, click and exposure map to close, click and show.
 */
package com.iflytek.voiceads.adapter.gdtadapter;

import com.iflytek.voiceads.util.LogUtil;
import com.qq.e.ads.InterstitialAdListener;

class GdtInterstitialAdapter$1
  implements InterstitialAdListener
{
  final GdtInterstitialAdapter this$0;

  GdtInterstitialAdapter$1(GdtInterstitialAdapter paramGdtInterstitialAdapter)
  {
    this$0 = paramGdtInterstitialAdapter;
  }

  @Override
  public void onAdReceive()
  {
    // readyToShow is reported before showAsPopupWindown displays the ad.
    this$0.mListener.readyToShow();
    this$0.iad.showAsPopupWindown();
  }

  @Override
  public void onBack()
  {
    this$0.mListener.close();
  }

  @Override
  public void onClicked()
  {
    this$0.mListener.click();
  }

  @Override
  public void onExposure()
  {
    this$0.mListener.show();
  }

  @Override
  public void onFail()
  {
  }

  /**
   * Only the failure with a code is logged and passed on as error; the failure without a code does
   * nothing.
   */
  @Override
  public void onFail(int paramInt)
  {
    LogUtil.error("gdt InterstitialAd", "" + paramInt);
    this$0.mListener.error();
  }
}
