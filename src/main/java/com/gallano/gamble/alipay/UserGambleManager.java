package com.gallano.gamble.alipay;

import android.content.Intent;

import com.gallano.account.UserInteractInfo;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;

/**
 * Keeps the signed-in user's gold and cash coupons (UserInteractInfo) in step with the game
 * server, and tells the screens with user_noney_changed.
 */
public class UserGambleManager {

	/** The user's game record; the code names no address for it, it sits beside the other gamble calls. */
	private static final String USER_INFO_URL = "http://control.gamble.example/gamble/user/info";

	private static UserGambleManager instance;

	public static synchronized UserGambleManager instance() {
		if (instance == null) {
			instance = new UserGambleManager();
		}
		return instance;
	}

	/** After a bet, a win collected or a gift: reason user_money_changed. */
	public void updateUserInteractInfo() {
		update("user_money_changed");
	}

	/** After a payment: reason user_recharge_money_changed. */
	public void updateRechargeUserInteractInfo() {
		update("user_recharge_money_changed");
	}

	private void update(final String reason) {
		new Thread() {
			@Override
			public void run() {
				UserInteractInfo info = UserInteractInfo.ParseInteractJson(HttpUtil.getRequest(USER_INFO_URL, null));
				if (info == null) {
					return;
				}
				GlobalConfig.instance().SetUserInteractInfo(info);
				Intent intent = new Intent("android.intent.action.user_noney_changed");
				intent.putExtra("reason", reason);
				GlobalConfig.instance().getApplicationContext().sendBroadcast(intent);
			}
		}.start();
	}
}
