/*
 * Stand-in for the Tencent QQ open SDK's profile request. With no signed-in account (see
 * Tencent) the request fails.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	/** The open API's code for a token that holds no account. */
	private static final int NOT_SIGNED_IN = 100030;

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError(NOT_SIGNED_IN, "not signed in", null));
	}
}
