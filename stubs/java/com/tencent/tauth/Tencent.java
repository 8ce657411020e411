/*
 * Stand-in for the Tencent QQ open SDK (QQ sign-in), a service that is not rebuilt here: every
 * sign-in answers as a user who cancels it in the QQ app, so the app's own code after it runs as
 * it does then.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** The user cancels; returns 0 as the SDK does when the sign-in was started. */
	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
		return 0;
	}

	public int reAuth(Activity activity, String scope, IUiListener listener) {
		return login(activity, scope, listener);
	}

	/** No QQ activity was started, so no result belongs to this SDK. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public QQToken getQQToken() {
		return token;
	}
}
