package com.gallano.ui.BannerV5.BannerItem;

import android.app.Activity;
import android.content.Context;

import com.gallano.FyzbEventControler;
import com.gallano.channel.ChannelHelper;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;

/**
 * Banner of a program on air: a click plays its channel (the V5 twin of Banner.BannerChannelItem).
 */
public class BannerPlayItemV5 implements BannerItemInterfaceV5 {
	private String mMessage;
	private String mImgurl;
	private String mCid;

	public BannerPlayItemV5(String message, String imgUrl, String cid) {
		mMessage = message;
		mImgurl = imgUrl;
		mCid = cid;
	}

	public String GetMessage() {
		return mMessage;
	}

	/** The channel's type name, shown on the banner's corner. */
	public String getType() {
		return ChannelHelper.instance().getTypeStringByChannelId(mCid);
	}

	public String GetImageUrl() {
		return mImgurl;
	}

	public void OnSelectItem() {
	}

	/** The context must be an Activity. */
	public void OnClick(Context context) {
		FyzbStatProxy.instance().onEvent(context, StatEnum.BANNER, "player_banner");
		FyzbStatProxy.instance().onEvent(context, StatEnum.BANNER, "banner_count");
		FyzbStatService.instance().onPageView("chooseBanner");
		FyzbEventControler.playChannel((Activity) context, ChannelHelper.instance().getChannelInfo(mCid), false);
	}
}
