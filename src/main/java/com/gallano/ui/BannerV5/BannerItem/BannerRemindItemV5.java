package com.gallano.ui.BannerV5.BannerItem;

import android.content.Context;
import android.content.Intent;

import com.gallano.activity.FyzbLoginActivity;
import com.gallano.channel.ChannelHelper;
import com.gallano.push.PushManager;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.util.GlobalConfig;

/**
 * Banner of a program to come: a click books its reminder (the program's push tag) for a signed-in
 * user, as the clock on a home-page program row does; a signed-out user is sent to sign in.
 */
public class BannerRemindItemV5 implements BannerItemInterfaceV5 {
	private String mMessage;
	private String mImgurl;
	private String mCid;
	private String mTitleUp;
	private String mPushTag;

	public BannerRemindItemV5(String message, String imgUrl, String cid, String titleup, String pushtag) {
		mMessage = message;
		mImgurl = imgUrl;
		mCid = cid;
		mTitleUp = titleup;
		mPushTag = pushtag;
	}

	/** The message, else the program's title. */
	public String GetMessage() {
		return mMessage != null ? mMessage : mTitleUp;
	}

	public String getType() {
		return ChannelHelper.instance().getTypeStringByChannelId(mCid);
	}

	public String GetImageUrl() {
		return mImgurl;
	}

	public void OnSelectItem() {
	}

	public void OnClick(Context context) {
		FyzbStatProxy.instance().onEvent(context, StatEnum.BANNER, "banner_count");
		if (GlobalConfig.instance().getUserInfo().checkLogin()) {
			PushManager.getInstance().addTagIfNeed(mPushTag);
		} else {
			FyzbLoginActivity.from = "playbill";
			context.startActivity(new Intent(context, FyzbLoginActivity.class));
		}
	}
}
