/*
 * Stand-in for the Tencent QQ open SDK's token of the QQ account. The stand-in signs no one in
 * (see Tencent), so the token never holds an account.
 */
package com.tencent.connect.auth;

public class QQToken {
	final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
