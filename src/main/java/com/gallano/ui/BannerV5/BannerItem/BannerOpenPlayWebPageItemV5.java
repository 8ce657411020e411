/*
 * A banner entry that opens a web page when tapped. The page opens either in the app's play web
 * view or in whichever external handler the system picks for the URL.
 */
package com.gallano.ui.BannerV5.BannerItem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gallano.activity.FyzbPlayWebViewActivity;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.util.StringUtils;

public class BannerOpenPlayWebPageItemV5 implements BannerItemInterfaceV5 {
	private String mImgurl;
	private String mWebPageUrl;
	private String mMessage;
	private boolean mIsLandscape; // 是否横屏
	private boolean jumpOut; //是否外跳
	public BannerOpenPlayWebPageItemV5(String Message, String imgUrl, String webPageUrl, boolean jumpOut, String orientation) {
		mMessage = Message;
		mImgurl = imgUrl;
		mWebPageUrl = webPageUrl;
		this.jumpOut = jumpOut;
		
		// Only the exact value "landscape" selects landscape; any other orientation gives
		// portrait.
		mIsLandscape = StringUtils.isEquals(orientation, "landscape");
	}

	public String GetImageUrl() {
		return mImgurl;
	}

	public void OnClick(Context context) {
		// With no page URL, a tap does nothing, not even the two stat events.
		if (!StringUtils.isEmpty(mWebPageUrl)) {
			FyzbStatProxy.instance().onEvent(context, StatEnum.BANNER, "banner_count_ad");
			FyzbStatProxy.instance().onEvent(context, StatEnum.BANNER_DETAIL, mMessage);
			// The in-app path passes the URL and the landscape flag as extras. The external path
			// sends an ACTION_VIEW intent with the URL as its data.
			if (!jumpOut) {
				Intent intent = new Intent();
				intent.setClass(context, FyzbPlayWebViewActivity.class);
				intent.putExtra("KEY_URL", mWebPageUrl);
				intent.putExtra("KEY_IS_LANDSCAPE",
						mIsLandscape);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setData(Uri.parse(mWebPageUrl));
				intent.setAction(Intent.ACTION_VIEW);
				context.startActivity(intent);
			}
		}
	}

	public void OnSelectItem() {
	}

	public String GetMessage() {
		return mMessage;
	}
	@Override
	public String getType() {
		return null;
	}

}
