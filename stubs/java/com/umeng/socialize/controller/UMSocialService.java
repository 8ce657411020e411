/*
 * Stand-in for the Umeng social SDK's controller (Weibo sign-in and sharing to Weibo, QQ and
 * WeChat). These services are not rebuilt here: every sign-in answers as a user who cancels it,
 * and every share fails, so the app's own code after them runs as it does then.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	/** Status of a share that did not go out. */
	public static final int SHARE_FAILED = 40000;

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** The user cancels the authorization. */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onCancel(platform);
	}

	/** No authorized account, so no profile. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		listener.onComplete(SHARE_FAILED, null);
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, SHARE_FAILED, new SocializeEntity(shareContent));
	}
}
