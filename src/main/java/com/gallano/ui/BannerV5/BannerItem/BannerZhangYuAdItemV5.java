package com.gallano.ui.BannerV5.BannerItem;

import android.app.Activity;
import android.content.Context;

import com.gallano.coolapp.CoolApp;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.zytv.ZYTVHelper;

/**
 * The partner app's promotion banner (first under "推荐" while the promotion is on): a click opens
 * the app's download page.
 */
public class BannerZhangYuAdItemV5 implements BannerItemInterfaceV5 {
	private String mImgurl;
	private CoolApp mApp;

	public BannerZhangYuAdItemV5(String imgUrl, CoolApp app) {
		mImgurl = imgUrl;
		mApp = app;
	}

	public String GetMessage() {
		return mApp.getCoolAppDescription();
	}

	public String getType() {
		return null;
	}

	public String GetImageUrl() {
		return mImgurl;
	}

	public void OnSelectItem() {
	}

	/** The context must be an Activity. */
	public void OnClick(Context context) {
		FyzbStatProxy.instance().onEvent(context, StatEnum.BANNER, "banner_count_ad");
		ZYTVHelper.gotoDownloadPageFromActivity((Activity) context);
	}
}
