/*
 * Represents a banner entry that links to a live channel by its id. Tapping it records stat events
 * and starts playback of that channel. The caption and the type label are looked up in
 * ChannelHelper on each call rather than stored.
 */
package com.gallano.ui.Banner;

import android.app.Activity;
import android.content.Context;

import com.gallano.FyzbEventControler;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;

public class BannerChannelItem implements BannerItemInterface {
	public BannerChannelItem(String program,String cname, String _cid, String _message, String _imgurl)
	{
		mProgram = program;
		mCname=cname;
		mMessage=_message;
		mCid = _cid;
		mImgurl = _imgurl;
	}
	private String mProgram;
	private String mCname;
	private String mMessage;
	private String mCid;
	private String mImgurl;
	@Override
	public String GetImageUrl() {
		return mImgurl;
	}

	@Override
	public void OnClick(Context context) {
		FyzbStatProxy.instance().onEvent(context, StatEnum.BANNER, "player_banner");
		FyzbStatProxy.instance().onEvent(context, StatEnum.BANNER, "banner_count");
		FyzbStatService.instance().onPageView("chooseBanner");
		// The context must be an Activity, or this cast throws ClassCastException.
		FyzbEventControler.playChannel((Activity)(context),ChannelHelper.instance().getChannelInfo(mCid),false);
	}

	@Override
	public void OnSelectItem() {

	}

	@Override
	public String GetProgramText() {
		return mProgram;
	}

	@Override
	public String GetMessage() {
		// If no channel matches the id, the name stays empty, so a message 'Live' is shown as '
		// Live' with a leading space.
		String channelname="";
		Channel c=ChannelHelper.instance().getChannelInfo(mCid);
		if(c!=null)
		{
			channelname=c.getChannelName();
		}
		return channelname+ " " +mMessage;
	}

	@Override
	public String GetType() {
		return ChannelHelper.instance().getTypeStringByChannelId(mCid);
	}
}
