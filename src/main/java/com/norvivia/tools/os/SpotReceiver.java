/*
 * Abstract broadcast receiver that accepts only actions ending in this app's id and routes them to
 * subclass callbacks. A data action delivers a non-empty SpotData extra to onDataReceived, and a
 * base action triggers onSpotAction. The two static builders produce the same action strings,
 * which SpotManager uses to register its filter and to look up declared receivers.
 */
package com.norvivia.tools.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvivia.tools.base.common.app.AppInfo;
import com.norvivia.tools.base.common.log.Logger;
import com.norvivia.tools.base.util.text.TextHelper;
import com.norvivia.tools.os.res.Messages;

import java.io.Serializable;

/**
 * 接收 SDK 的广播，并分发给子类的回调方法。
 */
public abstract class SpotReceiver extends BroadcastReceiver {

	protected abstract void onDataReceived(Context context, SpotData data);
	
	protected abstract void onSpotAction(Context context);

	/**
	 * Final so subclasses cannot bypass the filtering. Every failure, including a subclass
	 * callback throwing, ends in a catch rather than reaching the caller.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// Both actions end in the app id, so without it nothing can match.
			String source = AppInfo.getAppId(context);
			if (null == source) {
				Logger.warn(Messages.appIdMissing());
				return;
			}

			String act = TextHelper.clean(intent.getAction());
			if (null == act) {
				Logger.warn(Messages.actionMissing());
				return;
			}

			if (act.startsWith(Messages.dataActionPrefix())) {

				// Prefix match, then full match. With prefix P and app id abc, "Pabc" or "PABC" is
				// delivered, while "Pxyz" is logged and dropped.
				if (act.equalsIgnoreCase(Messages.dataActionPrefix() + source)) {

					try {

						// Reading or casting the extra happens inside a catch that drops failures
						// without logging.
						Serializable s = intent.getSerializableExtra(Messages
								.dataExtraKey());
						if (null == s) {
							Logger.warn(Messages.dataMissing());
							return;
						}

						if (s instanceof SpotData) {

							SpotData data = (SpotData) s;

							if (data.isEmpty()) {
								Logger.debug(Messages
										.dataEmpty());
								return;
							}

							// A subclass error is caught and logged here, so the delivered message
							// is still logged afterwards.
							try {
								onDataReceived(context, data);
							} catch (Throwable e1) {
								Logger.error(e1);
							}

							Logger.info(Messages
									.dataDelivered());
						} else {
							Logger.warn(Messages
									.dataTypeMismatch(),
									SpotData.class.getSimpleName());
						}
					} catch (Throwable e1) {
					}
				} else {
					Logger.warn(Messages.dataActionMismatch(), Messages.dataActionPrefix());
				}
			} else if (act.startsWith(Messages.baseActionPrefix())) {

				if (act.equalsIgnoreCase(Messages.baseActionPrefix() + source)) {

					try {
						onSpotAction(context);
					} catch (Throwable e1) {
						Logger.error(e1);
					}
				} else {
					Logger.warn(Messages.baseActionMismatch(), Messages.baseActionPrefix());
				}
			}

		} catch (Throwable e) {
		}
	}

	/**
	 * 返回数据广播的 action，获取失败时返回 null。
	 */
	public static String buildDataAction(Context context) {
		// Returns null when the app id is missing or its lookup throws, so callers must check for
		// null.
		String actionString = null;

		try {
			String source = AppInfo.getAppId(context);

			if (null != source) {
				actionString = Messages.dataActionPrefix() + source;
			}
		} catch (Throwable e1) {
		}

		return actionString;
	}

	/**
	 * 返回基础广播的 action，获取失败时返回 null。
	 */
	public static String buildBaseAction(Context context) {

		String actionString = null;

		try {
			String source = AppInfo.getAppId(context);

			if (null != source) {
				actionString = Messages.baseActionPrefix() + source;
			}
		} catch (Throwable e1) {
		}

		return actionString;
	}

}
