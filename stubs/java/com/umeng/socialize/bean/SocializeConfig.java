/*
 * Stand-in for the Umeng social SDK's configuration, which holds the SSO handler of each
 * authorization in progress. The stand-in starts none (see UMSocialService), so no request code
 * has a handler.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
