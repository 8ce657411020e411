package com.gallano.account.sns;

import android.content.Context;

import com.gallano.account.UserInfo;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;

import org.json.JSONObject;

/**
 * Keeps what a social sign-in returns: the QQ token and the platform's profile in the "fyzb_sns"
 * prefs, and the account the app's server answered in the current user.
 */
public class FyzbSnsManager {
	private static final String FILE_SNS = "fyzb_sns";

	/** The server's answer to openregist: uid, y_id, nickname, figureurl. */
	public static void keepUserInfo(Context context, String serverJson) {
		try {
			JSONObject json = new JSONObject(serverJson);
			UserInfo user = GlobalConfig.instance().getUserInfo();
			user.setUid(json.optString("uid"));
			user.setYid(json.optString("y_id"));
			user.setUserName(json.optString("nickname"));
			user.setFigureUrl(json.optString("figureurl"));
			user.storeToCookie(context);
		} catch (Exception e) {
			LogOut.trace(e);
		}
	}

	/** The profile the platform gave (Weibo, or QQ through the same call). */
	public static void keepUserInfoForWeibo(Context context, JSONObject profile) {
		SharedPreferenceUtil.saveString(context, FILE_SNS, "sns_profile", profile.toString());
	}

	/** QQ's sign-in answer: access_token, openid, expires_in. */
	public static void keepAccessTokenForQQ(Context context, JSONObject values) {
		SharedPreferenceUtil.saveString(context, FILE_SNS, "qq_token", values.toString());
	}
}
