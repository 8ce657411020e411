/*
 * Represents a banner entry that opens a web page when tapped. Its type picks between two web view
 * screens. It stores the values that BannerDataManager parsed. OnClick records two stat events,
 * adds device, platform, version and client id query parameters to the stored page URL, and starts
 * the chosen activity with the page URL and the share URL as extras.
 */
package com.gallano.ui.Banner;

import android.content.Context;
import android.content.Intent;

import com.gallano.activity.FyzbWebviewActivity;
import com.gallano.activity.SignatureWebviewActivity;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;

public class BannerAdItem implements BannerItemInterface {
	
	public BannerAdItem(int _type,String program,String cname, String _cid, String _message, String _imgurl,String _describurl,String _shareUrl)
	{
		mType=_type;
		mProgram=program;
		mCname=cname;
		mMessage=_message;
		mCid = _cid;
		mImgurl = _imgurl;
		mDescriburl = _describurl;
		mShareUrl = _shareUrl;
	}
	private int mType;
	private String mProgram;
	private String mCname;
	private String mMessage;
	private String mCid;
	private String mImgurl;
	private String mDescriburl;
	private String mShareUrl;
	@Override
	public String GetImageUrl() {
		return mImgurl;
	}

	@Override
	public void OnClick(Context context) {
		// An empty or null page URL makes the click do nothing at all, not even record stats.
		if(!StringUtils.isEmpty(mDescriburl))
		{
		FyzbStatProxy.instance().onEvent(context, StatEnum.BANNER, "banner_count_ad");

		FyzbStatProxy.instance().onEvent(context, StatEnum.BANNER_DETAIL,mMessage);
		
		Intent intent = new Intent();
		// Type 100 opens the landscape web view, and every other type opens the standard one.
		if(mType==100){
			intent.setClass(context, SignatureWebviewActivity.class);
			intent.putExtra("KEY_IS_LANDSCAPE", true);
		}else{
			intent.setClass(context, FyzbWebviewActivity.class);
		}
		
		
		
		// Gets the URL ready for the next parameter: 'page' becomes 'page?', 'page?a=1' becomes
		// 'page?a=1&', and 'page?' stays as it is.
		if(mDescriburl.contains("?")){
			if(!mDescriburl.endsWith("?")){
				mDescriburl+="&";
			}
		}else{
			mDescriburl+="?";
		}
		// Each check looks for the word anywhere in the URL, so a parameter is skipped if that
		// word already appears there.
		if(!mDescriburl.contains("device")){
			mDescriburl+="device="+GlobalConfig.VERSIONTYPE.toString()+"&";
		}
		if(!mDescriburl.contains("platform")){
			mDescriburl+="platform="+GlobalConfig.instance().getPlatform()+"&";	
		}
		
		if(!mDescriburl.contains("version")){
			mDescriburl+="version="+GlobalConfig.instance().getClientVersion()+"&";	
		}
		if(!mDescriburl.contains("clientid")){
			mDescriburl+="clientid="+GlobalConfig.instance().getDeviceID()+"&";	
		}
		// Removes the trailing '&'. Because mDescriburl is overwritten, a second click finds every
		// parameter present, adds '&' and strips it again, so the URL stays the same.
		if(mDescriburl.endsWith("&")){
			mDescriburl=mDescriburl.substring(0,mDescriburl.length()-1);
		}


		intent.putExtra("KEY_URL", mDescriburl);
		intent.putExtra("KEY_SHARE_URL", mShareUrl);
		context.startActivity(intent);
		}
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
		return mMessage;
	}

	@Override
	public String GetType() {
		// Gives no type label, so the gallery's tag view gets null for ad items.
		return null;
	}

}
