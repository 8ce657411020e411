/*
 * Stand-in for the Umeng social SDK's platform names (com.umeng.socialize); the sign-in and share
 * services are not rebuilt here (see UMSocialService).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, QQ, WEIXIN, WEIXIN_CIRCLE
}
