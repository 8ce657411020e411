package com.gallano.util;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Holds the share and sign-in controller of the social SDK for one screen: setShareConfig hands it
 * out, setShareContent sets what postShare sends.
 */
public class CustomShareBoard {
	private static final String DESCRIPTOR = "com.umeng.share";

	private UMSocialService mController;

	public CustomShareBoard(Activity activity) {
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
	}

	public UMSocialService setShareConfig() {
		return mController;
	}

	/** The content already carries the link; a null title leaves the platform's own. */
	public void setShareContent(String title, String content, String link) {
		mController.setShareContent(StringUtils.isEmpty(title) ? content : title + " " + content);
	}
}
