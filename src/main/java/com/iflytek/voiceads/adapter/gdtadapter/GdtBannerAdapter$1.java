/*
 * Relays banner ad events to the owning GdtBannerAdapter's mListener. Click, exposure and receipt
 * map to click, show and readyToShow, and a no-ad event with a code maps to error. The
 * banner-closed event and the no-ad event without a code do nothing.
 */
package com.iflytek.voiceads.adapter.gdtadapter;

import com.iflytek.voiceads.util.LogUtil;
import com.qq.e.ads.AdListener;

class GdtBannerAdapter$1
  implements AdListener
{
  final GdtBannerAdapter this$0;

  GdtBannerAdapter$1(GdtBannerAdapter paramGdtBannerAdapter)
  {
    this$0 = paramGdtBannerAdapter;
  }

  @Override
  public void onAdClicked()
  {
    this$0.mListener.click();
    LogUtil.info("GDT", "onAdClicked");
  }

  @Override
  public void onAdExposure()
  {
    LogUtil.info("GDT", "onAdExposure");
    this$0.mListener.show();
  }

  @Override
  public void onAdReceiv()
  {
    this$0.mListener.readyToShow();
  }

  @Override
  public void onBannerClosed()
  {
  }

  @Override
  public void onNoAd()
  {
  }

  @Override
  public void onNoAd(int paramInt)
  {
    LogUtil.info("GDT", "onNoAd" + paramInt);
    this$0.mListener.error();
  }
}
