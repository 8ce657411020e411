package com.gallano.postbar;

import android.content.Context;

/**
 * An item of a bar's space banner (PostbarBanner): a space ("news" or "video") with its picture,
 * description and visit count; a tap opens it.
 */
public interface PostbarBannerItemInterface {
	String getName();

	long getVisit();

	String getDesc();

	String getPicUrl();

	void OnClick(Context context);
}
